package com.nornenix.bookread.view;

import com.nornenix.bookread.ReaderConstants;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.view.PageMode;

/**
 * Runs on the UI thread after a successful subscription. In up-down mode it returns to the page
 * being read and redraws it; any other mode just refreshes.
 */
class SubscribeUiRunnable implements Runnable {
    final SubscribePurchaseCallback callback;

    SubscribeUiRunnable(SubscribePurchaseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (PageMode.MODE_UPDOWN
                == PageMode.fromMode(ReadSettings2.getReadManager().getPageMode())) {
            BookReadView.getReader(callback.readView).jumpToPage(callback.pageIndex);
            BookReadView.getReader(callback.readView).getPageView().switchPageMode(ReaderConstants.ReadAction.CURRENT, false);
        } else {
            BookReadView.getReader(callback.readView).refresh();
        }
    }
}
