/*
 * Callbacks the role pager uses to report taps and decide selection.
 */
package com.nornenix.bookread.role.commentdialog;

import com.nornenix.app.webservice.Entity;

public interface RolesPanelListener {
    boolean isAnonymousPosting();
    void sendBackspace();
    void onRoleClicked(Entity.BookRole role);
    boolean allowsRoles();
}
