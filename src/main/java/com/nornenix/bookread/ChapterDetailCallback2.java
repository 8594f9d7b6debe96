/*
 * Handles the server reply to a ChapterLoader's chapter-detail request, reaching the loader's
 * controller, context and helpers through static accessors. It returns early if the controller is
 * gone or the activity is finishing. Once no detail requests remain, it clears the loading state
 * and progress dialog. A successful chapter is cached and may trigger a fetch of the next one.
 * When the requested chapter is the displayed one but differs from the stored read position, it
 * schedules a UI-thread redraw on success or an error runnable on failure.
 */
package com.nornenix.bookread;

import android.app.Activity;

import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.Logger;

class ChapterDetailCallback2 extends WebWrapper.GetChapteDetailCb {

    final ChapterLoader loader;
    final String chapterId;
    final boolean preloadNext;

    ChapterDetailCallback2(ChapterLoader loader,String chapterId,boolean preloadNext){
        this.loader=loader;
        this.chapterId=chapterId;
        this.preloadNext=preloadNext;
    }

    @Override
    public void onGetChapteDetail(int result, WebWrapper.GetChapteDetailRsp rsp) {
        if (ChapterLoader.getReadController(loader) == null) {
            return;
        }

        if (((Activity) ChapterLoader.getContext(loader)).isFinishing()) {
            return;
        }
        // Loading is ended only once this shared collection is empty, so one finished request does
        // not end the indicator while others are pending.
        if (WebWrapper.getChapterDetailThreads.isEmpty()) {
            ChapterLoader.getReadController(loader).setLoadingState(false);
            ChapterLoader.dismissProgressDialogOnUi2(loader);
        }

        if (result == 0 && rsp != null) {
            // Only an Attachments value of 0 is cached; other values skip caching but still reach
            // the redraw check below.
            if (rsp.Attachments == 0) {
                Entity.Chapter chapter = rsp.Data;
                // A null chapter or a Flag of 1 returns before caching and before the redraw
                // check.
                if (chapter == null || chapter.Flag == 1) {
                    return;
                }

                // The comment total and paragraphs arrive on the response rather than the chapter,
                // so they are copied in before caching.
                chapter.chapterCommentTotal = rsp.ChapterCommentTotal;
                chapter.paragraphs = rsp.Paragraphs;
                ChapterLoader.cacheChapterFor(loader, chapter);

                if (rsp.EndLink != null) {
                    ChapterLoader.getReadController(loader).getBookInfo().saveEndLink(chapterId, rsp.EndLink);
                }

                // Preloading goes one chapter ahead only, because the nested fetch passes false.
                if (preloadNext && !AppGlobals.getDataManager().isChapterCached(chapter.NextId)) {
                    loader.fetchChapter(chapter.NextId, false);
                }
            }

            // the loaded chapter is the one on screen but not the read position: redraw it
            if (!ChapterLoader.getReadController(loader).getReadParams().getChapterId().equals(ChapterLoader.getReadController(loader).getCurrentChapter().getChapterId())
                    && chapterId.equals(ChapterLoader.getReadController(loader).getCurrentChapter().getChapterId())) {

                Logger.print(ChapterLoader.getLogger(loader),"cache--------->reload chapter----");
                if (ChapterLoader.getContext(loader) != null) {
                    ((Activity) ChapterLoader.getContext(loader)).runOnUiThread(new RefreshRunnable(ChapterDetailCallback2.this));
                }
            }
        } else if (!ChapterLoader.getReadController(loader).getReadParams().getChapterId().equals(ChapterLoader.getReadController(loader).getCurrentChapter().getChapterId())
                && chapterId.equals(ChapterLoader.getReadController(loader).getCurrentChapter().getChapterId())) {

            // A failed request is shown as an error only for the chapter on screen; other failures
            // get just the loading cleanup above.
            Logger.print(ChapterLoader.getLogger(loader),"cache--------->reload chapter----");
            if (ChapterLoader.getContext(loader) != null) {
                ((Activity) ChapterLoader.getContext(loader)).runOnUiThread(new ChapterLoadRunnable(ChapterDetailCallback2.this, result, rsp));
            }
        }
    }
}
