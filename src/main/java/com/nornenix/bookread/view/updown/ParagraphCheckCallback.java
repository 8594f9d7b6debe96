/*
 * Handles a chapter-detail reply used to refresh a chapter's paragraph comment data. When the
 * reply carries paragraphs, the chapter is saved. When it carries none, stored comments for the
 * chapter are deleted and only the comment total is saved. Whenever stored data changed, it posts
 * PageRefreshTask to the read view 800 ms later.
 */
package com.nornenix.bookread.view.updown;

import android.app.Activity;

import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentApi;

class ParagraphCheckCallback extends WebWrapper.GetChapteDetailCb {

    final ReadChapterPresenter presenter;

    ParagraphCheckCallback(ReadChapterPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onGetChapteDetail(int result, WebWrapper.GetChapteDetailRsp response) {
        if (ReadChapterPresenter.getReader(this.presenter) != null && !((Activity) ReadChapterPresenter.getContext(this.presenter)).isFinishing()) {
            // As in ChapterDetailCallback, loading ends only after the last chapter-detail thread
            // finishes, though here it precedes the cloud progress check.
            if (WebWrapper.getChapterDetailThreads.isEmpty()) {
                ReadChapterPresenter.getReader(this.presenter).setLoadingState(false);
                ReadChapterPresenter.checkCloudProgressFor(this.presenter);
            }
            // A failed result, a null response or nonzero Attachments are ignored, with no message
            // shown.
            if (result == 0 && response != null && response.Attachments == 0) {
                Entity.Chapter chapter = response.Data;
                if (chapter != null) {
                    // Set only when stored data changed, so a chapter with no paragraphs and no
                    // stored comments triggers no refresh.
                    boolean isAdd = false;
                    chapter.chapterCommentTotal = response.ChapterCommentTotal;
                    chapter.paragraphs = response.Paragraphs;
                    if (chapter.paragraphs == null || chapter.paragraphs.isEmpty()) {
                        if (ParagraphCommentApi.INSTANCE.hasComment(chapter.BookId, chapter.Id)) {
                            ParagraphCommentApi.INSTANCE.deleteComment(chapter.BookId, chapter.Id, null);
                            isAdd = true;
                        }
                        AppGlobals.getDataManager().saveCommentTotal(chapter.BookId, chapter.Id, response.ChapterCommentTotal);
                    } else {
                        ReadChapterPresenter.saveChapterFor(this.presenter, chapter);
                        isAdd = true;
                    }
                    if (isAdd && ReadChapterPresenter.getReader(this.presenter).getReadView() != null) {
                        ReadChapterPresenter.getReader(this.presenter).getReadView().postDelayed(new PageRefreshTask(this), 800L);
                    }
                }
            }
        }
    }
}
