/*
 * Finishes a comment deletion on the panel's handler. It dismisses the dialog, shows a toast and
 * posts an UpdateDataEvent for the paragraph. The event's code and payload depend on whether the
 * single-paragraph fetch returned data.
 */
package com.nornenix.bookread.paragraphcomment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nornenix.app.webservice.WebWrapper;

import org.greenrobot.eventbus.EventBusWrapper;
import org.greenrobot.eventbus.UpdateDataEvent;

class ReplyEventRunnable implements Runnable {
    @NonNull final GetParagraphSingleCallback callback;

    /**
     * Holds the fetch's error code passed in by GetParagraphSingleCallback, so 0 means the request
     * succeeded.
     */
    final int position;

    @Nullable
    final WebWrapper.GetChapterParagraphSingleRsp singleRsp;

    ReplyEventRunnable(@NonNull final GetParagraphSingleCallback getParagraphSingleCallback, final int position,
                       @Nullable final WebWrapper.GetChapterParagraphSingleRsp getChapterParagraphSingleRsp) {
        this.callback = getParagraphSingleCallback;
        this.position = position;
        this.singleRsp = getChapterParagraphSingleRsp;
    }

    @Override
    public void run() {
        // 消除对话框
        callback.panel.dismissDialog();
        // 给出删除成功的提示
        callback.panel.showToast("\u5220\u9664\u6210\u529f");

        // With error code 0, a response code of 0 and non-null Data, the event carries the
        // paragraph under delete_paragraph_comment. Any other case, such as a null response, sends
        // send_paragraph_comment without a paragraph.
        UpdateDataEvent event = new UpdateDataEvent();
        // 成功获取到段落信息时，随事件一并带上
        if (position == 0 && singleRsp != null && singleRsp.Code == 0 && singleRsp.Data != null) {
            // 构造事件
            event.setParagraph(singleRsp.Data);
            event.setCode("delete_paragraph_comment");
        } else {
            event.setCode("send_paragraph_comment");
        }

        event.setGroupPosition(ParagraphCommentPanel.getPosition(callback.panel).groupPosition);

        event.setCcId(callback.ccId);
        event.setIndex(ParagraphCommentPanel.getPosition(callback.panel).index);
        // This flag is false on both the delete and the send code paths.
        event.setIsIncreasedComment(false);

        // 通知段落更新
        EventBusWrapper.post(event);
    }
}
