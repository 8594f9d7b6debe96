/*
 * Handles the paragraph response requested by ParagraphsLoader. When paragraphs come back, it
 * takes the book and chapter ids from the first one and stores the comment total and the
 * paragraphs as JSON. When none come back, it uses the loader's pending chapter id, clears any
 * stored paragraphs and still stores the total. If anything changed and the chapter is the one
 * open, it updates the read params, merges paragraph info into the controller and invalidates on
 * the UI thread.
 */
package com.nornenix.bookread;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentApi;

class ParagraphsCallback extends WebWrapper.GetChapterParagraphsCb {
    final ParagraphsLoader loader;

    ParagraphsCallback(ParagraphsLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onGetChapterParagraphs(int resultCode, WebWrapper.GetChapterParagraphsRsp rsp) {
        // The response is ignored entirely once the activity is finishing.
        if (!((Activity) ChapterLoader.getContext(this.loader.chapterLoader)).isFinishing()) {
            boolean refresh = false;
            if (0 == resultCode && rsp != null && 0 == rsp.Attachments) {
                // An empty default makes the later TextUtils.isEmpty check block a refresh when no
                // chapter id is known.
                String changedChapterId = "";
                String bid;
                if (rsp.Paragraphs != null && !rsp.Paragraphs.isEmpty()) {
                    refresh = true;
                    // Only the first paragraph's ids are used to decide which chapter the whole
                    // list is saved under.
                    changedChapterId = rsp.Paragraphs.get(0).ChapterID;
                    bid = rsp.Paragraphs.get(0).BookID;
                    AppGlobals.getDataManager().saveChapterCommentTotal(bid, changedChapterId, rsp.ChapterCommentTotal);
                    ParagraphCommentApi.Companion.saveParagraphs(bid, changedChapterId, (new Gson()).toJson(rsp.Paragraphs));
                } else {
                    // With no paragraphs, a refresh is needed only if some were stored before.
                    // Those are cleared by saving null.
                    changedChapterId = ChapterLoader.getPendingChapterIdFor(this.loader.chapterLoader);
                    if (ParagraphCommentApi.Companion.hasParagraphs(ChapterLoader.getReadController(this.loader.chapterLoader).getReadParams().getBookId(), changedChapterId)) {
                        refresh = true;
                        ParagraphCommentApi.Companion.saveParagraphs(ChapterLoader.getReadController(this.loader.chapterLoader).getReadParams().getBookId(), changedChapterId, null);
                    }

                    AppGlobals.getDataManager().saveChapterCommentTotal(ChapterLoader.getReadController(this.loader.chapterLoader).getReadParams().getBookId(), changedChapterId, rsp.ChapterCommentTotal);
                }

                // All three conditions must hold: something changed, a chapter id is known, and it
                // matches the chapter currently open.
                if (refresh && !TextUtils.isEmpty(changedChapterId) && changedChapterId.equals(ChapterLoader.getReadController(this.loader.chapterLoader).getReadParams().getChapterId())) {
                    ChapterLoader.getReadController(this.loader.chapterLoader).getReadParams().setChapterCommentTotal(rsp.ChapterCommentTotal);
                    ChapterLoader.getReadController(this.loader.chapterLoader).getReadParams().setParagraphs(rsp.Paragraphs);
                    ChapterLoader.getReadController(this.loader.chapterLoader).mergeParagraphInfo(rsp.Paragraphs);
                    ((Activity) ChapterLoader.getContext(this.loader.chapterLoader)).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Invalidation runs inside runOnUiThread because the redraw is posted
                            // to the UI thread.
                            ChapterLoader.getReadController(ParagraphsCallback.this.loader.chapterLoader).invalidate();
                        }
                    });
                }

            }
        }
    }
}
