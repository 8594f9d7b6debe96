/*
 * UI-thread redraw after a subscription purchase, using the page index stored in
 * SubscribePurchaseCallback. It does not reload the chapter first, matching the purchase path
 * rather than the recharge paths.
 */
package com.nornenix.bookread.view;

import com.nornenix.bookread.ReadModel;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.view.PageMode;
import com.nornenix.bookread.view.updown.ReadPagePresenter;

class SubscribeUiRunnable implements Runnable {
    final SubscribePurchaseCallback callback;

    SubscribeUiRunnable(SubscribePurchaseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Up-down mode applies the saved page index and reloads only that page. Other modes
        // refresh the ReadModel.
        if (PageMode.MODE_UPDOWN
                == PageMode.fromValue(ReadSettings2.getReadManager().getPageMode())) {
            ((ReadPagePresenter) BookReadView.getReader(callback.readView)).updatePageIndex(callback.pageIndex);
            ((ReadPagePresenter) BookReadView.getReader(callback.readView)).reloadCurrentPage();
        } else {
            ((ReadModel) BookReadView.getReader(callback.readView)).refresh();
        }
    }
}
