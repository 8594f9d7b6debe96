/*
 * Handles a chapter-detail response for a ChapterLoader, but only while its read controller exists
 * and the activity is not finishing. When no detail requests remain pending, it clears the loading
 * state and dismisses the progress dialog. It then stores the chapter's comment total and
 * paragraphs. If the chapter is the one currently open, it pushes them into the read params and
 * controller and schedules a ChapterDetailInvalidator redraw 700 ms later.
 */
package com.nornenix.bookread;

import android.app.Activity;

import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentApi;

class ChapterDetailCallback extends WebWrapper.GetChapteDetailCb {
    final ChapterLoader loader;

    ChapterDetailCallback(ChapterLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onGetChapteDetail(int resultCode, WebWrapper.GetChapteDetailRsp reponse) {
        if (ChapterLoader.getReadController(this.loader) != null && !((Activity) ChapterLoader.getContext(this.loader)).isFinishing()) {
            // The loading state is cleared only once the shared set of detail requests is empty,
            // so overlapping requests keep the indicator showing.
            if (WebWrapper.getChapterDetailThreads.isEmpty()) {
                ChapterLoader.getReadController(this.loader).setLoadingState(false);
                ChapterLoader.dismissProgressDialogOnUi2(this.loader);
            }

            // Only a successful result code with zero Attachments is processed. A null Data ends
            // handling here.
            if (resultCode == 0 && reponse != null && 0 == reponse.Attachments) {
                Entity.Chapter cpt = reponse.Data;
                if (cpt == null) {
                    return;
                }

                cpt.chapterCommentTotal = reponse.ChapterCommentTotal;
                cpt.paragraphs = reponse.Paragraphs;
                boolean hasParagraphs = false;
                // Non-empty paragraphs are cached through cacheChapterFor. Otherwise any
                // previously stored paragraphs are cleared by saving null, and the comment total
                // is saved directly.
                if (cpt.paragraphs != null && !cpt.paragraphs.isEmpty()) {
                    hasParagraphs = true;
                    ChapterLoader.cacheChapterFor(this.loader, cpt);
                } else {
                    if (ParagraphCommentApi.Companion.hasParagraphs(cpt.BookId, cpt.Id)) {
                        hasParagraphs = true;
                        ParagraphCommentApi.Companion.saveParagraphs(cpt.BookId, cpt.Id, null);
                    }

                    AppGlobals.getDataManager().saveChapterCommentTotal(cpt.BookId, cpt.Id, reponse.ChapterCommentTotal);
                }

                // The reader is updated only when this response's chapter id matches the chapter
                // currently open, so a late reply for another chapter only lands in storage.
                if (hasParagraphs && cpt.Id.equals(ChapterLoader.getReadController(this.loader).getReadParams().getChapterId())) {
                    ChapterLoader.getReadController(this.loader).getReadParams().setChapterCommentTotal(cpt.chapterCommentTotal);
                    ChapterLoader.getReadController(this.loader).getReadParams().setParagraphs(cpt.paragraphs);
                    ChapterLoader.getReadController(this.loader).mergeParagraphInfo(cpt.paragraphs);
                    if (ChapterLoader.getReadController(this.loader).getReadView() != null) {
                        // The redraw is delayed by 700 ms, and the invalidator rechecks the
                        // activity state before drawing.
                        ChapterLoader.getReadController(this.loader).getReadView().postDelayed(new ChapterDetailInvalidator(this), 700L);
                    }
                }

            }
        }
    }
}
