/*
 * Handles the reply to a chapter-detail request. If the reader is still open, it stores the
 * fetched chapter and may request the following chapter. It then posts either a reload of the
 * current chapter or an error report to the UI thread. The presenter is reached only through
 * ReadChapterPresenter's static accessors. The chapterId and loadNext values captured at
 * construction decide which follow-up runs, and ChapterReloadTask and ChapterErrorTask read them
 * back through this object.
 */
package com.nornenix.bookread.view.updown;

import android.app.Activity;

import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.Logger;

class ChapterDetailCallback extends WebWrapper.GetChapteDetailCb {

    final ReadChapterPresenter presenter;
    final String chapterId;
    /**
     * When true, a successful save may request the following chapter; that request passes false,
     * so the chain stops one chapter ahead.
     */
    final boolean loadNext;

    ChapterDetailCallback(ReadChapterPresenter presenter, String chapterId, boolean loadNext) {
        this.presenter = presenter;
        this.chapterId = chapterId;
        this.loadNext = loadNext;
    }

    @Override
    public void onGetChapteDetail(int result, WebWrapper.GetChapteDetailRsp response) {
        // Replies that arrive after the reader is gone or the activity is finishing are dropped,
        // so a closed screen is never touched.
        if (ReadChapterPresenter.getReader(this.presenter) != null
                && !((Activity) ReadChapterPresenter.getContext(this.presenter)).isFinishing()) {
            // Loading is switched off and cloud progress checked only when no chapter-detail
            // threads remain, so parallel requests keep the loading state until the last reply.
            if (WebWrapper.getChapterDetailThreads.isEmpty()) {
                ReadChapterPresenter.checkCloudProgressFor(this.presenter);
                ReadChapterPresenter.getReader(this.presenter).setLoadingState(false);
            }
            // A failing result or a null response takes the error branch, which, like the reload,
            // reacts only for the chapter on screen.
            if (result == 0 && response != null) {
                if (response.Attachments == 0) {
                    Entity.Chapter chapter = response.Data;
                    // A null chapter or one with Flag 1 ends handling here, so it is neither
                    // saved, reloaded nor reported as an error.
                    if (chapter == null || chapter.Flag == 1) {
                        return;
                    }
                    chapter.chapterCommentTotal = response.ChapterCommentTotal;
                    chapter.paragraphs = response.Paragraphs;
                    ReadChapterPresenter.saveChapterFor(this.presenter, chapter);
                    if (response.EndLink != null) {
                        ReadChapterPresenter.getReader(this.presenter).getBookInfo().saveEndLink(this.chapterId, response.EndLink);
                    }
                    // When loading ahead, loadChapterDetail gets the next chapter id if that
                    // chapter is not stored yet.
                    if (this.loadNext && !AppGlobals.getDataManager().hasChapter(chapter.NextId)) {
                        this.presenter.loadChapterDetail(chapter.NextId, false);
                    }
                }
                // Replies for prefetched chapters only save; the view reloads only for the chapter
                // the page is showing. A reply with nonzero Attachments skips the save but still
                // reaches this check.
                if (this.chapterId.equals(ReadChapterPresenter.getReader(this.presenter).getPageState().getChapterId())) {
                    Logger.debug(ReadChapterPresenter.getLogger(this.presenter), "cache--------->reload chapter----");
                    if (ReadChapterPresenter.getContext(this.presenter) != null) {
                        ((Activity) ReadChapterPresenter.getContext(this.presenter)).runOnUiThread(new ChapterReloadTask(this));
                    }
                }
            } else if (this.chapterId.equals(ReadChapterPresenter.getReader(this.presenter).getPageState().getChapterId())
                    && ReadChapterPresenter.getContext(this.presenter) != null) {
                ((Activity) ReadChapterPresenter.getContext(this.presenter)).runOnUiThread(new ChapterErrorTask(this, result, response));
            }
        }
    }
}
