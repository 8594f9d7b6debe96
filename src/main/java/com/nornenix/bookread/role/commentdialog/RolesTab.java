/*
 * A toolbar tab for the comment editor that shows a RolesPanel and ties its role taps to the
 * host's text field. getView builds the panel once, on the first call that has a host, and wires a
 * RolesPanelListener to that host; later calls reuse it. Picking a role tags the EditText with
 * that role and loads its avatar into the text. A null pick strips the tag and the spans off
 * again.
 */
package com.nornenix.bookread.role.commentdialog;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.nornenix.R;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.ReaderToast;
import com.nornenix.bookread.paragraphcomment.CommentTextHelper;
import com.nornenix.bookread.paragraphcomment.tools.BaseToolItem;

import java.util.List;

public class RolesTab extends BaseToolItem {
    private RolesPanel panel;
    /**
     * The full role list, handed to the panel once; the panel splits it into pages.
     */
    private final List<Entity.BookRole> roles;
    /**
     * Returned by allowsRoles; when false, role taps open the explain page instead of attaching a
     * role.
     */
    private boolean anonymous;
    private String bookId;

    public RolesTab(boolean keyboard, List<Entity.BookRole> roles, boolean anonymous, String bookId) {
        super(keyboard);
        this.roles = roles;
        this.anonymous = anonymous;
        this.bookId = bookId;
    }

    @Override
    public boolean setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Always reports false, whatever state is requested.
        return false;
    }

    @Override
    public View getView() {
        final RolesTab tab = this;
        // Without a host no panel is built and null is returned.
        if (panel == null && host != null) {
            panel = new RolesPanel(host.getActivity(), roles, host.getSelectedRoleId(), bookId, new RolesPanelListener() {
                @Override
                public boolean isAnonymousPosting() {
                    return tab.host.isAnonymous();
                }

                @Override
                public void sendBackspace() {
                    // Sends a delete key-down to the EditText, which removes text the way a
                    // backspace press would.
                    tab.host.getEditText().onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                }

                @Override
                public void onRoleClicked(Entity.BookRole role) {
                    // A null role means the selection was cleared: spans are removed, surrounding
                    // whitespace is trimmed and the role tag is dropped.
                    if (role == null) {
                        EditText editText = tab.host.getEditText();
                        editText.getText().clearSpans();
                        editText.setText(editText.getText().toString().trim());
                        editText.setTag(null);
                        return;
                    }
                    // RolesViewPagerAdapter then clears its selection, because allowsRoles returns
                    // this same false value.
                    if (!anonymous) {
                        if (panel != null) {
                            panel.openExplainPage(host.getActivity());
                        }
                        return;
                    }
                    // With isAnonymous true a toast is shown instead of attaching the role.
                    if (host.isAnonymous()) {
                        ReaderToast.makeText(host.getActivity(), "匿名发表不支持段评角色", 0).show();
                    } else {
                        // The role is kept in the EditText's tag, which the null branch above
                        // resets.
                        CommentTextHelper.loadAvatar(host.getActivity(), host.getEditText(), role);
                        tab.host.getEditText().setTag(role);
                    }
                }

                @Override
                public boolean allowsRoles() {
                    return tab.anonymous;
                }
            });
        } else if (panel != null) {
            // For a reused panel, the host's selected role id is pushed to the pager and the
            // pages are rebuilt so highlights match.
            ViewPager pager = panel.getViewPager();
            if (pager != null && pager.getAdapter() != null) {
                if (host != null) {
                    ((RolesViewPagerAdapter) pager.getAdapter()).setSelectedRoleId(host.getSelectedRoleId());
                }
                pager.getAdapter().notifyDataSetChanged();
            }
        }
        return panel;
    }

    @Override
    public boolean isToggleable() {
        return true;
    }

    @Override
    protected String getActiveLabel() {
        return null;
    }

    @Override
    protected int getDisabledIcon() {
        return R.drawable.emoji_unchecked_day;
    }

    @Override
    protected String getDisabledLabel() {
        return null;
    }

    @Override
    protected String getLabel() {
        return null;
    }

    @Override
    protected int getActiveIcon() {
        // While active, the tab shows a keyboard icon.
        return R.drawable.keyboard;
    }

    @Override
    protected int getIcon() {
        return 0;
    }

    @Override
    protected boolean hasTips() {
        return false;
    }
}
