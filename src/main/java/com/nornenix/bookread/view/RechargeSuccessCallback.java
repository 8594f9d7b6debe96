/*
 * Listener for an OnlineFeeDialog recharge. On success it dismisses the dialog and queues
 * AutoBuyRunnable on the activity's UI thread, which reloads the chapter at the stored page index.
 */
package com.nornenix.bookread.view;

import android.app.Activity;

import com.nornenix.online.OnlineFeeDialog;

class RechargeSuccessCallback implements OnlineFeeDialog.RechargeCallback {
    final BookReadView readView;
    final OnlineFeeDialog dialog;
    final int pageIndex;

    RechargeSuccessCallback(BookReadView readView, OnlineFeeDialog dialog, int pageIndex) {
        this.readView = readView;
        this.dialog = dialog;
        this.pageIndex = pageIndex;
    }

    /**
     * Left empty, so a failed recharge leaves the dialog and reader unchanged.
     */
    @Override
    public void rechargeFailed() {
    }

    @Override
    public void rechargeSuccess() {
        dialog.dismiss();
        ((Activity) BookReadView.getContext(readView)).runOnUiThread(new AutoBuyRunnable(RechargeSuccessCallback.this));
    }
}
