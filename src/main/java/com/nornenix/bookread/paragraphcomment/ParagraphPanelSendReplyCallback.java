/*
 * Handles the server's answer to sending a reply. Any failure, including a missing Data payload,
 * posts a dialog dismissal and shows the server's message or a fallback toast. On success it tags
 * the reply with the parent comment's position, posts ReplySuccessRunnable to clear the input,
 * then sends the data to the panel as message 68222981.
 */
package com.nornenix.bookread.paragraphcomment;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentDialog;

class ParagraphPanelSendReplyCallback extends WebWrapper.SendReplyCb {

    @NonNull
    final ParagraphCommentPanel panel;
    /**
     * 被回复评论在列表中的位置
     */
    final int position;

    @NonNull
    final ParagraphCommentDialog dialog;

    ParagraphPanelSendReplyCallback(@NonNull final ParagraphCommentPanel panel, final int position,
                      @NonNull final ParagraphCommentDialog dialog) {
        this.panel = panel;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onSendReply(int errCode, @Nullable final WebWrapper.SendReplyRsp rsp) {
        if (errCode != 0 || rsp == null || rsp.Code != 0 || rsp.Data == null) {
            // (1) 网络异常无法回复，或者服务器端回复失败
            this.panel.handler.post(new ParagraphPanelReplyFailRunnable(this));
            // rsp may be null on this path, so it is checked before Message is read.
            if (rsp != null && !TextUtils.isEmpty(rsp.Message)) {
                this.panel.showToast(rsp.Message);
            } else {
                this.panel.showToast("\u53d1\u8868\u5931\u8d25");
            }
            return;
        }

        // 服务段回复成功
        // 记录被回复评论在列表中的位置
        rsp.Data.parentPos = this.position;
        // (2) 清除输入内容
        this.panel.handler.post(new ReplySuccessRunnable(this));
        // (3) 发送回复成功的消息给面板
        this.panel.sendMessage(68222981, rsp.Data);
    }
}
