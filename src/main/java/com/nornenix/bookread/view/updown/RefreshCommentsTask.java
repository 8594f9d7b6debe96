/*
 * Run on the UI thread after a successful publish when there is no adapter; it only hides loading.
 */
package com.nornenix.bookread.view.updown;

class RefreshCommentsTask implements Runnable {
    RefreshCommentsTask(SendCommentCallback outer) {
        this.outer = outer;
    }

    private final SendCommentCallback outer;

    @Override
    public void run() {
        UpDownMenu.hideLoading(outer.menu);
    }
}
