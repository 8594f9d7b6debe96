package com.nornenix.bookread.view;

import com.nornenix.bookread.page.PagePosition;

/**
 * Always takes the up/down reload path, chapter val$index and then the current page, with no
 * page-mode check.
 */
class PurchaseRefreshRunnable implements Runnable {
    final MonthlyPurchaseCallback this$1;

    PurchaseRefreshRunnable(MonthlyPurchaseCallback this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        BookReadView.getReader(this.this$1.this$0).reloadChapter(this.this$1.val$index);
        BookReadView.getReader(this.this$1.this$0).getPageLoader()
                .loadPage(PagePosition.CURRENT, true);
    }
}
