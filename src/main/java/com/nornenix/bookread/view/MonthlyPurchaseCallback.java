/*
 * When the fee dialog reports that its download has finished, closes the dialog on the callback's
 * thread and posts PurchaseRefreshRunnable, which reloads using the chapter index captured here.
 */
package com.nornenix.bookread.view;

import android.app.Activity;

import com.nornenix.online.OnlineFeeDialog;

class MonthlyPurchaseCallback implements OnlineFeeDialog.DownloadFinishCallback {
    final BookReadView this$0;
    final OnlineFeeDialog val$dialog;
    final int val$index;

    MonthlyPurchaseCallback(BookReadView bookReadView, OnlineFeeDialog onlineFeeDialog, int index) {
        this.this$0 = bookReadView;
        this.val$dialog = onlineFeeDialog;
        this.val$index = index;
    }

    @Override
    public void onFinished() {
        this.val$dialog.dismiss();
        ((Activity) BookReadView.getContext(this.this$0)).runOnUiThread(new PurchaseRefreshRunnable(this));
    }
}
