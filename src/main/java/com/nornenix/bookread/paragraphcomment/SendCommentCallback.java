/*
 * Handles the server's answer to posting a paragraph comment. On success it passes the returned
 * comment to the panel through sendMessage and posts SendCommentPostRunnable to the UI thread.
 * When the server rejects the comment, it dismisses the dialog via SendCommentFailRunnable and
 * toasts the server's message. A transport failure only toasts a message chosen by code.
 */
package com.nornenix.bookread.paragraphcomment;

import android.text.TextUtils;

import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentDialog;

class SendCommentCallback extends WebWrapper.SendChapterCommentCb {
    @Override
    public void onSendChapterComment(int code, WebWrapper.SendChapterCommentRsp rsp) {
        // Nothing is done once the activity is finishing, so no UI work is queued for a closing
        // screen.
        if (panel.activity.isFinishing()) {
            return;
        }

        if (code == 0 && rsp != null) {
            if (rsp.Code == 0 && rsp.Data != null) {
                Entity.ChapterComment comment = rsp.Data;
                panel.sendMessage(67371012, comment);
                panel.activity.runOnUiThread(new SendCommentPostRunnable(this));
                return;
            }

            panel.activity.runOnUiThread(new SendCommentFailRunnable(this));

            // A null or empty Message falls back to the generic failure text.
            if (!TextUtils.isEmpty(rsp.Message)) {
                panel.showToast(rsp.Message);
            } else {
                panel.showToast("发表失败");
            }
        } else {
            // non-zero codes report transport failures
            switch (code) {
                // Codes 9996 to 9999 get their own texts. Any other non-zero code, or code 0 with
                // a null rsp, gets the generic one.
                default:
                    panel.showToast("请求失败");
                    break;
                case 9998:
                    panel.showToast("无网络，请连接网络");
                    break;
                case 9996:
                    panel.showToast("网络异常");
                    break;
                case 9997:
                    panel.showToast("请求超时");
                    break;
                case 9999:
                    panel.showToast("未知错误");
                    break;
            }
        }
    }

    SendCommentCallback(ChapterCommentPanel panel, ParagraphCommentDialog dialog, long ccId) {
        super();
        this.panel = panel;
        this.dialog = dialog;
        this.ccId = ccId;
    }

    final ChapterCommentPanel panel;
    final ParagraphCommentDialog dialog;
    final long ccId;
}
