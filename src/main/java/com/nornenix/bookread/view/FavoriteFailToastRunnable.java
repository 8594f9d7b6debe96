/*
 * Shows the favorite-failed toast when the bookcase call failed or returned no body.
 */
package com.nornenix.bookread.view;

import com.nornenix.bookread.ReaderToast;

class FavoriteFailToastRunnable implements Runnable {
    final BookcaseSetCallback this$1;

    FavoriteFailToastRunnable(BookcaseSetCallback this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        ReaderToast.makeText(BookReadView.getContext(this.this$1.this$0), "收藏失败", 0).show();
    }
}
