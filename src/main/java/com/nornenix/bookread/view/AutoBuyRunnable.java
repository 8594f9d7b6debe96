package com.nornenix.bookread.view;

import com.nornenix.bookread.ReaderConstants;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.view.PageMode;

/**
 * Runs on the UI thread after a recharge through OnlineFeeDialog. In up-down mode it reloads the
 * chapter before jumping to pageIndex and redrawing; any other mode just refreshes.
 */
class AutoBuyRunnable implements Runnable {
    final RechargeSuccessCallback callback;

    AutoBuyRunnable(RechargeSuccessCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (PageMode.MODE_UPDOWN
                == PageMode.fromMode(ReadSettings2.getReadManager().getPageMode())) {
            BookReadView.getReader(callback.readView).reloadChapter();
            BookReadView.getReader(callback.readView).jumpToPage(callback.pageIndex);
            BookReadView.getReader(callback.readView).getPageView().switchPageMode(ReaderConstants.ReadAction.CURRENT, false);
        } else {
            BookReadView.getReader(callback.readView).refresh();
        }
    }
}
