/*
 * Handles the server's answer to posting a new paragraph comment and sorts it into three outcomes.
 * A transport error or a null response dismisses the dialog on the UI thread and shows a toast
 * chosen by error code. A server-side error dismisses the dialog and shows the server's message or
 * a fallback. On success it hands the new data to the panel, then clears the input and broadcasts
 * an update event.
 */
package com.nornenix.bookread.paragraphcomment;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentDialog;

class ParagraphPanelSendChapterCommentCallback extends WebWrapper.SendChapterCommentCb {

    @NonNull final ParagraphCommentPanel panel;

    @NonNull final ParagraphCommentDialog dialog;

    final long ccId;

    ParagraphPanelSendChapterCommentCallback(@NonNull final ParagraphCommentPanel panel, @NonNull final ParagraphCommentDialog dialog,
                               final long ccId) {
        this.panel = panel;
        this.dialog = dialog;
        this.ccId = ccId;
    }

    public void onSendChapterComment(int errCode, @Nullable final WebWrapper.SendChapterCommentRsp rsp) {
        // If the activity is finishing, handling ends silently, so neither the dialog nor any
        // toast is touched.
        if (this.panel.activity != null && this.panel.activity.isFinishing()) {
            return;
        }
        boolean isHttpFail = true;
        if (errCode == 0) {
            isHttpFail = false;
        }

        if (isHttpFail || rsp == null) {
            this.panel.activity.runOnUiThread(new ParagraphPanelSendCommentFailRunnable(this));
            // Codes 9996 to 9999 each get their own toast. Any other code falls to the default
            // toast, including 0 when only the response is null.
            switch (errCode) {
                case 9996:
                    this.panel.showToast("\u7f51\u7edc\u5f02\u5e38");
                    break;
                case 9997:
                    this.panel.showToast("\u8bf7\u6c42\u8d85\u65f6");
                    break;
                case 9998:
                    this.panel.showToast("\u65e0\u7f51\u7edc\uff0c\u8bf7\u8fde\u63a5\u7f51\u7edc");
                    break;
                case 9999:
                    this.panel.showToast("\u672a\u77e5\u9519\u8bef");
                    break;
                default:
                    this.panel.showToast("\u8bf7\u6c42\u5931\u8d25");
                    break;
            }
            return;
        }

        // 服务端处理错误
        if (rsp.Code != 0 || rsp.Data == null) {
            this.panel.activity.runOnUiThread(new SendCommentDismissRunnable(this));
            // The server's own message is preferred; an empty or null message falls back to a
            // fixed toast.
            if (!TextUtils.isEmpty(rsp.Message)) {
                this.panel.showToast(rsp.Message);
            } else {
                this.panel.showToast("\u53d1\u8868\u5931\u8d25");
            }
            return;
        }
        // 发表评论成功
        // 第一步，发送消息给面板
        this.panel.sendMessage(68222980, rsp.Data);

        // 第二步，清除输入并通知段落更新
        this.panel.activity.runOnUiThread(new ParagraphPanelSendCommentPostRunnable(this));
    }
}
