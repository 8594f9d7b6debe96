/*
 * Runnable that requests paragraph data for the loader's pending chapter on behalf of the current
 * user, with null and "0" as the remaining request arguments. The result goes to a
 * ParagraphsCallback. The pending chapter id is read when run executes, not when the runnable is
 * built.
 */
package com.nornenix.bookread;

import com.nornenix.UserSession;
import com.nornenix.app.webservice.WebWrapper;

class ParagraphsLoader implements Runnable {
    final ChapterLoader chapterLoader;

    ParagraphsLoader(ChapterLoader loader) {
        this.chapterLoader = loader;
    }

    @Override
    public void run() {
        String uid = UserSession.getUserId();
        String id = ChapterLoader.getPendingChapterIdFor(this.chapterLoader);
        WebWrapper.GetChapterParagraphsReq req = new WebWrapper.GetChapterParagraphsReq(uid, id, null, "0");
        ParagraphsCallback cb = new ParagraphsCallback(this);
        WebWrapper.getChapterParagraphs(req, cb);
    }
}
