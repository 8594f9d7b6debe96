/*
 * Receives the single-paragraph response and passes it, with the error code and its own ccId, to a
 * ReplyEventRunnable on the panel's handler.
 */
package com.nornenix.bookread.paragraphcomment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nornenix.app.webservice.WebWrapper;

class GetParagraphSingleCallback extends WebWrapper.GetChapterParagraphSingleCb {

    @NonNull final ParagraphCommentPanel panel;

    final long ccId;

    GetParagraphSingleCallback(@NonNull final ParagraphCommentPanel panel, final long ccId) {
        this.panel = panel;
        this.ccId = ccId;
    }

    @Override
    public void onGetChapterParagraphSingle(int errCode, @Nullable final WebWrapper.GetChapterParagraphSingleRsp rsp) {
        // The error code fills the runnable's position argument, so position 0 there means the
        // request succeeded.
        panel.handler.post(new ReplyEventRunnable(this, errCode, rsp));
    }
}
