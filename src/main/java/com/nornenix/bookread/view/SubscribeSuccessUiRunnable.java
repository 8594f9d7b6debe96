package com.nornenix.bookread.view;

import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.page.PagePosition;
import com.nornenix.bookread.view.PageMode;

/**
 * Same reload rule as PurchaseSuccessUiRunnable, except the current page is loaded with true.
 */
class SubscribeSuccessUiRunnable implements Runnable {
    final SubscribeResultCallback this$1;

    SubscribeSuccessUiRunnable(SubscribeResultCallback this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        if (PageMode.MODE_UPDOWN == PageMode.fromValue(ReadSettings2.getInstance().getPageTurnMode())) {
            BookReadView.getReader(this.this$1.this$0).reloadChapter(this.this$1.val$index);
            BookReadView.getReader(this.this$1.this$0).getPageLoader()
                    .loadPage(PagePosition.CURRENT, true);
            // The early return keeps reloadContent from also running in up/down mode.
            return;
        }
        BookReadView.getReader(this.this$1.this$0).reloadContent();
    }
}
