/*
 * Posted by PageTurnTask to the UI thread; tells the presenter the page changed, then resets its
 * page navigator.
 */
package com.nornenix.bookread;

class UiRunnable implements Runnable{
    final PageTurnTask task;

    UiRunnable(PageTurnTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.presenter.onPageChanged();
        task.presenter.pageNavigator.reset();
    }
}
