/*
 * Shows the favorite-failed toast when the server answered with a code other than 0 or 2, using
 * the same text as FavoriteFailToastRunnable.
 */
package com.nornenix.bookread.view;

import com.nornenix.bookread.ReaderToast;

class FavoriteFailUiRunnable implements Runnable {
    final BookcaseSetCallback this$1;

    FavoriteFailUiRunnable(BookcaseSetCallback this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        ReaderToast.makeText(BookReadView.getContext(this.this$1.this$0), "收藏失败", 0).show();
    }
}
