/*
 * Reloads the reader on the UI thread after MonthlyPurchaseCallback finishes.
 */
package com.nornenix.bookread.view;

import com.nornenix.bookread.ReadModel;
import com.nornenix.bookread.ReadBookData;
import com.nornenix.bookread.view.updown.ReadPagePresenter;

/**
 * Up/down reading reloads chapter val$index and then the current page; paged reading reloads the
 * current chapter.
 */
class PurchaseRefreshRunnable implements Runnable {
    final MonthlyPurchaseCallback this$1;

    PurchaseRefreshRunnable(MonthlyPurchaseCallback this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        ReadBookData reader = BookReadView.getReader(this.this$1.this$0);
        // The branch follows the reader's runtime type, not the saved page-turn mode. The pending
        // chapter index is set before reloadCurrentPage so the reload can use it, and any reader
        // that is not a ReadPagePresenter must be a ReadModel.
        if (reader instanceof ReadPagePresenter) {
            ((ReadPagePresenter) reader).setPendingChapterIndex(this.this$1.val$index);
            ((ReadPagePresenter) reader).reloadCurrentPage();
        } else {
            ((ReadModel) reader).reload();
        }
    }
}
