/*
 * Handles the server's answer to posting a new comment on a paragraph. Nothing is done once the
 * activity is finishing. Success needs error 0, a response Code of 0 and non-null Data. Otherwise
 * the view's dialog is closed on the UI thread, and a toast shows the server Message or a fixed
 * failure text.
 */
package com.nornenix.bookread.paragraphcomment;

import android.text.TextUtils;

import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentDialog;

import org.greenrobot.eventbus.EventBusWrapper;
import org.greenrobot.eventbus.UpdateDataEvent;

class SendChapterCommentCallback extends WebWrapper.SendChapterCommentCb {
    private final ParagraphCommentView view;
    private final int paragraphIndex;
    private final ParagraphCommentDialog dialog;
    private final long ccId;

    SendChapterCommentCallback(ParagraphCommentView view, int paragraphIndex,
            ParagraphCommentDialog dialog, long ccId) {
        super();
        this.view = view;
        this.paragraphIndex = paragraphIndex;
        this.dialog = dialog;
        this.ccId = ccId;
    }

    @Override
    public void onSendChapterComment(int err, WebWrapper.SendChapterCommentRsp response) {
        if (view.activity.isFinishing()) {
            return;
        }
        if (err == 0 && response != null && response.Code == 0 && response.Data != null) {
            // The new comment Data and the paragraph index go to the view as a message.
            view.sendMessage(67436548, response.Data, paragraphIndex);
            view.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    dialog.refreshComments();
                    UpdateDataEvent event = new UpdateDataEvent();
                    // The event uses index -1 rather than paragraphIndex, together with ccId, the
                    // view's chapter index and the send code.
                    event.setIndex(-1);
                    event.setCcId(ccId);
                    event.setGroupPosition(view.chapterIndex);
                    event.setCode("send_paragraph_comment");
                    EventBusWrapper.post(event);
                }
            });
            return;
        }
        view.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                view.dismissDialog();
            }
        });
        if (response != null && !TextUtils.isEmpty(response.Message)) {
            view.showToast(response.Message);
        } else {
            view.showToast("发表失败");
        }
    }
}
