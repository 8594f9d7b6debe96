/*
 * Turns the result of sending a chapter comment into UI work on the menu's activity. On success it
 * hides loading and updates the comment count. When the server rejects the comment it toasts the
 * server message or a fallback. On a transport failure it toasts a text chosen by the what code.
 * UpdateCommentCountTask reads the dialog and line stored here.
 */
package com.nornenix.bookread.view.updown;

import android.app.Activity;
import android.text.TextUtils;

import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentDialog;

class SendCommentCallback extends WebWrapper.SendChapterCommentCb {
    final UpDownMenu menu;
    final ParagraphCommentDialog dialog;
    final TextLine line;

    SendCommentCallback(UpDownMenu menu, ParagraphCommentDialog dialog, TextLine line) {
        this.menu = menu;
        this.dialog = dialog;
        this.line = line;
    }

    @Override
    public void onSendChapterComment(int what, WebWrapper.SendChapterCommentRsp rsp) {
        // Nothing is updated for an activity that is finishing. The menu's context is cast to
        // Activity here and below.
        if (((Activity) UpDownMenu.contextOf(menu)).isFinishing()) {
            return;
        }
        // Only what 0 with a non-null rsp reaches the Code check. Anything else goes to the
        // switch, including what 0 with a null rsp, which falls to the default message.
        if (what == 0 && rsp != null) {
            if (rsp.Code == 0) {
                if(UpDownMenu.adapter(menu) != null) {
                    UpDownMenu.adapter(menu).postDelayed(new PublishSuccessDelayedTask(this), 2000);
                } else {
                    ((Activity) UpDownMenu.contextOf(menu)).runOnUiThread(new RefreshCommentsTask(this));
                }
                ((Activity) UpDownMenu.contextOf(menu)).runOnUiThread(new UpdateCommentCountTask(this));
            } else {
                ((Activity) UpDownMenu.contextOf(menu)).runOnUiThread(new ShowPublishFailureTask(this));
                if (!TextUtils.isEmpty(rsp.Message)) {
                    UpDownMenu.toast(menu, rsp.Message);
                } else {
                    UpDownMenu.toast(menu, "发表失败");
                }
            }
        } else {
            ((Activity) UpDownMenu.contextOf(menu)).runOnUiThread(new ShowNetworkErrorTask(this));
            // Each code from 9996 to 9999 has its own toast text; any other code gets the generic
            // failure text.
            switch (what) {
                case 9996:
                    UpDownMenu.toast(menu, "网络异常");
                    break;

                case 9997:
                    UpDownMenu.toast(menu, "请求超时");
                    break;

                case 9998:
                    UpDownMenu.toast(menu, "无网络，请连接网络");
                    break;

                case 9999:
                    UpDownMenu.toast(menu, "未知错误");
                    break;

                default:
                    UpDownMenu.toast(menu, "请求失败");
                    break;
            }

        }
    }
}
