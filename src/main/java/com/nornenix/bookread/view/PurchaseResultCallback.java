/*
 * Receives the outcome of a monthly purchase from OnlineFeeDialog2. Success hides the dialog and
 * posts PurchaseSuccessUiRunnable with the captured chapter index. Failure only passes a failure
 * message to runReadCommand on the callback's thread and does not hide the dialog.
 */
package com.nornenix.bookread.view;

import android.app.Activity;

import com.nornenix.online.OnlineFeeDialog2;

class PurchaseResultCallback implements OnlineFeeDialog2.PurchaseListener {
    final BookReadView this$0;
    final OnlineFeeDialog2 val$dialog;
    final int val$index;

    PurchaseResultCallback(BookReadView bookReadView, OnlineFeeDialog2 onlineFeeDialog2, int index) {
        this.this$0 = bookReadView;
        this.val$dialog = onlineFeeDialog2;
        this.val$index = index;
    }

    @Override
    public void purchaseSuccess() {
        this.val$dialog.hideDialog();
        ((Activity) BookReadView.getContext(this.this$0)).runOnUiThread(new PurchaseSuccessUiRunnable(this));
    }

    @Override
    public void purchaseFailed() {
        this.this$0.runReadCommand("包月失败");
    }
}
