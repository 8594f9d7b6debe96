/*
 * Runs on the comment view's handler once a single-paragraph reload answers. It closes the dialog,
 * shows the delete-success toast and broadcasts an UpdateDataEvent on the event bus.
 */
package com.nornenix.bookread.paragraphcomment;

import com.nornenix.app.webservice.WebWrapper;

import org.greenrobot.eventbus.EventBusWrapper;
import org.greenrobot.eventbus.UpdateDataEvent;

class PostUpdateEventTask implements Runnable {
    private final GetParagraphCallback callback;
    private final int code;
    private final WebWrapper.GetChapterParagraphSingleRsp response;

    PostUpdateEventTask(GetParagraphCallback callback, int code,
            WebWrapper.GetChapterParagraphSingleRsp response) {
        this.callback = callback;
        this.code = code;
        this.response = response;
    }

    @Override
    public void run() {
        callback.view.dismissDialog();
        callback.view.showToast("删除成功");
        UpdateDataEvent event = new UpdateDataEvent();
        // With a usable response, the event carries the reloaded paragraph under the delete code;
        // otherwise it carries no paragraph and uses the send code.
        if (code == 0 && response != null && response.Code == 0 && response.Data != null) {
            event.setParagraph(response.Data);
            event.setCode("delete_paragraph_comment");
        } else {
            event.setCode("send_paragraph_comment");
        }
        // Both outcomes carry the view's chapter index and the callback's ccId and index, and both
        // mark the comment count as not increased.
        event.setGroupPosition(callback.view.chapterIndex);
        event.setCcId(callback.ccId);
        event.setIndex(callback.index);
        event.setIsIncreasedComment(false);
        EventBusWrapper.post(event);
    }
}
