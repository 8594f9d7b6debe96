/*
 * Handles the web service's reply to sending a chapter comment, for a given reader and paragraph
 * comment dialog. It does nothing once the activity is finishing. When the server accepts the
 * comment, it schedules a success toast (or just hides the loading dialog) and reloads the
 * chapter. A server rejection shows the server's message or a default one. A transport failure
 * shows a toast chosen by error code.
 */
package com.nornenix.bookread.view;

import android.app.Activity;
import android.text.TextUtils;

import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentDialog;

class SendChapterCommentCallback extends WebWrapper.SendChapterCommentCb {
    final BookReadView readView;
    final ParagraphCommentDialog dialog;

    SendChapterCommentCallback(BookReadView readView, ParagraphCommentDialog dialog) {
        this.readView = readView;
        this.dialog = dialog;
    }

    @Override
    public void onSendChapterComment(int errcode, WebWrapper.SendChapterCommentRsp rsp) {
        // Skipping a finishing activity avoids posting dialog and toast work to a screen that is
        // closing.
        if (((Activity) BookReadView.getContext(readView)).isFinishing()) {
            return;
        }

        // Both conditions are needed: errcode 0 with a null rsp falls to the transport branch and
        // shows the generic default toast.
        if (errcode == 0 && rsp != null) {
            if (rsp.Code == 0) {//success

                // Without a read view there is nothing to post a delayed task to, so only the
                // loading dialog is hidden and no success toast appears.
                if (BookReadView.getReader(readView).getReadView() != null) {
                    // The success toast is delayed by 2000 ms, but ReloadAfterCommentRunnable below is
                    // queued at once. The chapter is therefore re-entered before the toast
                    // appears.
                    BookReadView.getReader(readView).getReadView().postDelayed(new ShowPublishSuccessRunnable(SendChapterCommentCallback.this), 2000);
                } else {
                    ((Activity) BookReadView.getContext(readView)).runOnUiThread(new HideLoadingRunnable(SendChapterCommentCallback.this));
                }

                ((Activity) BookReadView.getContext(readView)).runOnUiThread(new ReloadAfterCommentRunnable(SendChapterCommentCallback.this));

            } else {//fail

                ((Activity) BookReadView.getContext(readView)).runOnUiThread(new ShowPublishFailRunnable(SendChapterCommentCallback.this));

                // A rejected comment shows the server's message when it is non-empty, otherwise a
                // fixed fallback text.
                if (!TextUtils.isEmpty(rsp.Message)) {
                    BookReadView.showToastFor(readView, rsp.Message);
                } else {
                    BookReadView.showToastFor(readView, "发表失败");
                }
            }

        } else {
            ((Activity) BookReadView.getContext(readView)).runOnUiThread(new HideProgressAfterSendRunnable(SendChapterCommentCallback.this));

            // Each of the four listed codes has its own toast; any other errcode, including 0 with
            // a null reply, gets the generic default.
            switch (errcode) {
                case 9999:
                    BookReadView.showToastFor(readView, "未知错误");
                    break;

                case 9996:
                    BookReadView.showToastFor(readView, "网络异常");
                    break;

                case 9998:
                    BookReadView.showToastFor(readView, "无网络，请连接网络");
                    break;

                case 9997:
                    BookReadView.showToastFor(readView, "请求超时");
                    break;

                default:
                    BookReadView.showToastFor(readView, "请求失败");
                    break;
            }
        }
    }
}
