/*
 * Reloads the reader on the UI thread once SubscribeResultCallback gets code 0, passing along the
 * chapter index it captured.
 */
package com.nornenix.bookread.view;

import com.nornenix.bookread.ReadModel;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.view.updown.ReadPagePresenter;
import com.nornenix.bookread.view.PageMode;

/**
 * Same reload rule as PurchaseSuccessUiRunnable.
 */
class SubscribeSuccessUiRunnable implements Runnable {
    final SubscribeResultCallback this$1;

    SubscribeSuccessUiRunnable(SubscribeResultCallback this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        // The page-turn setting decides the cast, so up/down mode needs a ReadPagePresenter reader
        // and any other mode a ReadModel. The pending index is set before the page reload.
        if (PageMode.MODE_UPDOWN == PageMode.fromValue(ReadSettings2.getInstance().getPageTurnMode())) {
            ((ReadPagePresenter) BookReadView.getReader(this.this$1.this$0)).setPendingChapterIndex(this.this$1.val$index);
            ((ReadPagePresenter) BookReadView.getReader(this.this$1.this$0)).reloadCurrentPage();
            // The early return keeps reload from also running in up/down mode.
            return;
        }
        ((ReadModel) BookReadView.getReader(this.this$1.this$0)).reload();
    }
}
