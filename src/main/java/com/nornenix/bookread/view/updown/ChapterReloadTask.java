/*
 * UI-thread step once the displayed chapter is fetched: closes the progress dialog, then reloads
 * the current chapter.
 */
package com.nornenix.bookread.view.updown;

class ChapterReloadTask implements Runnable {

    final ChapterDetailCallback callback;

    ChapterReloadTask(ChapterDetailCallback cb) {
        this.callback = cb;
    }

    @Override
    public void run() {
        ReadChapterPresenter.dismissProgressDialogFor(this.callback.presenter);
        ReadChapterPresenter.getReader(this.callback.presenter).reloadCurrentChapter();
    }
}
