/*
 * Handles the server's answer to sending a reply on a paragraph comment. A send succeeds only with
 * error 0, a response Code of 0 and non-null Data. On success the sending dialog reloads its
 * comments on the UI thread, and the returned Data goes to the view's handler as a message. On
 * failure the progress dialog is closed and a toast is shown.
 */
package com.nornenix.bookread.paragraphcomment;

import android.text.TextUtils;

import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentDialog;

class ParagraphViewSendReplyCallback extends WebWrapper.SendReplyCb {
    final ParagraphCommentView view;
    final ParagraphCommentDialog dialog;
    final int paragraphIndex;
    final int commentIndex;

    ParagraphViewSendReplyCallback(ParagraphCommentView view, ParagraphCommentDialog dialog,
            int paragraphIndex, int commentIndex) {
        super();
        this.view = view;
        this.dialog = dialog;
        this.paragraphIndex = paragraphIndex;
        this.commentIndex = commentIndex;
    }

    @Override
    public void onSendReply(int err, WebWrapper.SendReplyRsp response) {
        if (err == 0 && response != null && response.Code == 0 && response.Data != null) {
            view.activity.runOnUiThread(new RefreshWebTask(this));
            // The view reads arg1 as the comment index and arg2 as the paragraph index.
            view.handler.obtainMessage(67436549, commentIndex, paragraphIndex, response.Data).sendToTarget();
        } else {
            view.activity.runOnUiThread(new DismissProgressTask(this));
            // The server's own Message is preferred; the fixed failure text is used when the
            // response is null or its Message is empty.
            if (response != null && !TextUtils.isEmpty(response.Message)) {
                view.showToast(response.Message);
            } else {
                view.showToast("发表失败");
            }
        }
    }
}
