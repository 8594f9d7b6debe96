/*
 * Run on the UI thread when sending fails before a usable response; it only hides the menu's
 * loading.
 */
package com.nornenix.bookread.view.updown;

class ShowNetworkErrorTask implements Runnable {
    ShowNetworkErrorTask(SendCommentCallback outer) {
        this.outer = outer;
    }

    private final SendCommentCallback outer;

    @Override
    public void run() {
        UpDownMenu.hideLoading(outer.menu);
    }
}
