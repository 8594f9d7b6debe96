/*
 * Turns a page through the presenter, then posts UiRunnable to the UI thread; presenter.context
 * must be an Activity or the cast throws.
 */
package com.nornenix.bookread;

import android.app.Activity;

class PageTurnTask implements Runnable{
    final ReadPresenter presenter;

    PageTurnTask(ReadPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.turnPage(false, true);

        ((Activity)presenter.context).runOnUiThread(new UiRunnable(this));
    }
}
