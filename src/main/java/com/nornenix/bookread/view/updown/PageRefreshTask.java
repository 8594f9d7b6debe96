/*
 * Posted by ParagraphCheckCallback to the read view. It reloads the page view only if the reader
 * and its context still exist and the activity is not finishing.
 */
package com.nornenix.bookread.view.updown;

import android.app.Activity;

/**
 * Runs 800 ms after posting, so reader, context and activity are checked again.
 */
class PageRefreshTask implements Runnable {

    final ParagraphCheckCallback callback;

    PageRefreshTask(ParagraphCheckCallback cb) {
        this.callback = cb;
    }

    @Override
    public void run() {
        if (ReadChapterPresenter.getReader(this.callback.presenter) != null
                && ReadChapterPresenter.getContext(this.callback.presenter) != null
                && !((Activity) ReadChapterPresenter.getContext(this.callback.presenter)).isFinishing()) {
            ReadChapterPresenter.getReader(this.callback.presenter).reloadPageView();
        }
    }
}
