/*
 * Listener for an OnlineFeeDialog2 purchase, holding the reader and the page index to return to.
 * On success it hides the dialog and queues PurchaseUiRunnable on the activity's UI thread to
 * redraw that page. On failure it passes a fixed message string to the reader's runReadCommand.
 */
package com.nornenix.bookread.view;

import android.app.Activity;

import com.nornenix.online.OnlineFeeDialog2;

class PurchaseCallback implements OnlineFeeDialog2.PurchaseListener {
    final BookReadView readView;
    final OnlineFeeDialog2 dialog;
    final int pageIndex;

    PurchaseCallback(BookReadView readView, OnlineFeeDialog2 dialog, int pageIndex) {
        this.readView = readView;
        this.dialog = dialog;
        this.pageIndex = pageIndex;
    }

    @Override
    public void purchaseFailed() {
        readView.runReadCommand("包月失败");
    }

    @Override
    public void purchaseSuccess() {
        // The dialog is hidden here on the calling thread, and the reader redraw is posted to the
        // UI thread because the listener may be called from elsewhere.
        dialog.hideDialog();
        ((Activity) BookReadView.getContext(readView)).runOnUiThread(new PurchaseUiRunnable(PurchaseCallback.this));
    }
}
