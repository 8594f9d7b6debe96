/*
 * Runs on the UI thread after a recharge through OnlineFeeDialog succeeds, and redraws the reader
 * for the current page mode. It reads the dialog's page index and BookReadView from the
 * RechargeSuccessCallback that queued it.
 */
package com.nornenix.bookread.view;

import com.nornenix.bookread.ReadModel;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.view.PageMode;
import com.nornenix.bookread.view.updown.ReadPagePresenter;

class AutoBuyRunnable implements Runnable {
    final RechargeSuccessCallback callback;

    AutoBuyRunnable(RechargeSuccessCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // In up-down mode the chapter is reloaded first, then the saved page index is applied and
        // that page is reloaded. Any other mode casts the reader to ReadModel and only calls
        // refresh.
        if (PageMode.MODE_UPDOWN
                == PageMode.fromValue(ReadSettings2.getReadManager().getPageMode())) {
            ((ReadPagePresenter) BookReadView.getReader(callback.readView)).reloadCurrentChapter();
            ((ReadPagePresenter) BookReadView.getReader(callback.readView)).updatePageIndex(callback.pageIndex);
            ((ReadPagePresenter) BookReadView.getReader(callback.readView)).reloadCurrentPage();
        } else {
            ((ReadModel) BookReadView.getReader(callback.readView)).refresh();
        }
    }
}
