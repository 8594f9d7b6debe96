/*
 * Posted by NextChapterDirectoryCallback once a changed directory gives the reader a next page; it
 * loads that chapter.
 */
package com.nornenix.bookread.view.updown;

class NextChapterLoadTask implements Runnable {

    final NextChapterDirectoryCallback callback;

    NextChapterLoadTask(NextChapterDirectoryCallback cb) {
        this.callback = cb;
    }

    @Override
    public void run() {
        ReadChapterPresenter.getReader(this.callback.presenter).loadNextChapter();
    }
}
