/*
 * Listener for an OnlineFeeDialog2 subscription purchase, holding the reader and the page index to
 * return to. On success it hides the dialog and queues SubscribeUiRunnable on the UI thread. On
 * failure it passes a fixed message string to the reader's runReadCommand.
 */
package com.nornenix.bookread.view;

import android.app.Activity;

import com.nornenix.online.OnlineFeeDialog2;

class SubscribePurchaseCallback implements OnlineFeeDialog2.PurchaseListener {
    final BookReadView readView;
    final OnlineFeeDialog2 dialog;
    final int pageIndex;

    SubscribePurchaseCallback(BookReadView readView, OnlineFeeDialog2 dialog, int pageIndex) {
        this.readView = readView;
        this.dialog = dialog;
        this.pageIndex = pageIndex;
    }

    @Override
    public void purchaseFailed() {
        // The failure text here differs from PurchaseCallback's; otherwise the two listeners
        // behave the same.
        readView.runReadCommand("订阅失败");
    }

    @Override
    public void purchaseSuccess() {
        dialog.hideDialog();
        ((Activity) BookReadView.getContext(readView)).runOnUiThread(new SubscribeUiRunnable(SubscribePurchaseCallback.this));
    }
}
