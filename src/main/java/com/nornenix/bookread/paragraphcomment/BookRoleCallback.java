package com.nornenix.bookread.paragraphcomment;

import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.paragraphcomment.tools.BaseToolItem;
import com.nornenix.bookread.role.commentdialog.RolesTab;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to the book's roles request of a comment dialog. When the book has roles, a roles tab
 * joins the dialog's tools, and the tools' buttons go in its bar, on the UI thread. Otherwise
 * nothing changes.
 */
class BookRoleCallback extends WebWrapper.GetBookRoleDataCb {
    final ParagraphCommentDialog dialog;
    final List<BaseToolItem> tools;

    BookRoleCallback(ParagraphCommentDialog dialog, List<BaseToolItem> tools) {
        this.dialog = dialog;
        this.tools = tools;
    }

    @Override
    public void onGetBookRole(int errNo, WebWrapper.GetBookRoleDataRsp rsp) {
        if (errNo != 0 || rsp == null || rsp.Code != 0 || rsp.Data == null
                || rsp.Data.bookRole == null || rsp.Data.bookRole.isEmpty()) {
            return;
        }
        final Entity.BookRoleData data = rsp.Data;
        dialog.ownerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<BaseToolItem> list = tools != null ? tools : new ArrayList<BaseToolItem>();
                // enableSend 1: the user may comment as one of the roles.
                list.add(new RolesTab(false, data.bookRole, data.enableSend == 1, dialog.getBookId()));
                dialog.tools = list;
                for (BaseToolItem item : list) {
                    dialog.addTool(item);
                }
            }
        });
    }
}
