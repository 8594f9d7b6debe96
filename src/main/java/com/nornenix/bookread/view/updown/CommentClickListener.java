/*
 * Handles a tap on the menu's comment entry. A logged-out user is sent to login. Once the tip is
 * skipped, paragraph comments open directly; otherwise the tip dialog is shown. Every path then
 * closes the adapter's auto-turn popup.
 */
package com.nornenix.bookread.view.updown;

import android.view.View;

import com.nornenix.UserSession;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.login.LoginHelper;

class CommentClickListener implements View.OnClickListener {
    CommentClickListener(UpDownMenu menu) {
        this.menu = menu;
    }

    final UpDownMenu menu;

    @Override
    public void onClick(View view) {
        if (!UserSession.isLoggedIn()) {
            new LoginHelper(UpDownMenu.contextOf(menu));
        } else {
            if (ReadSettings2.getReadManager().isTipSkipped()) {
                menu.openParagraphComment();
            } else {
                new CommentTipDialog(this, UpDownMenu.contextOf(menu)).show();
            }
        }
        UpDownMenu.adapter(menu).dismissAutoTurnPopup();
    }
}
