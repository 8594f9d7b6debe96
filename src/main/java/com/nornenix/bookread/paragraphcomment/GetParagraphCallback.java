/*
 * Receives the single-paragraph reload response and passes the result code and response, together
 * with its ccId and index, to PostUpdateEventTask on the comment view's handler thread.
 */
package com.nornenix.bookread.paragraphcomment;

import com.nornenix.app.webservice.WebWrapper;

class GetParagraphCallback extends WebWrapper.GetChapterParagraphSingleCb {
    final ParagraphCommentView view;
    final long ccId;
    final int index;

    GetParagraphCallback(ParagraphCommentView view, long ccId, int index) {
        super();
        this.view = view;
        this.ccId = ccId;
        this.index = index;
    }

    @Override
    public void onGetChapterParagraphSingle(int code, WebWrapper.GetChapterParagraphSingleRsp response) {
        view.handler.post(new PostUpdateEventTask(this, code, response));
    }
}
