/*
 * Listener for an OnlineFeeDialog2 recharge. On success it hides the dialog and sends a
 * set-auto-buy request for the reader's current book with the current session. SetAutoBuyCallback
 * then redraws the reader at the stored page index. A failed recharge does nothing.
 */
package com.nornenix.bookread.view;

import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.online.OnlineFeeDialog2;
import com.nornenix.UserSession;

class RechargeCallback implements OnlineFeeDialog2.RechargeListener {
    final BookReadView readView;
    final OnlineFeeDialog2 dialog;
    final int autoBuyType;
    final int pageIndex;

    RechargeCallback(BookReadView readView, OnlineFeeDialog2 dialog, int autoBuyType, int pageIndex) {
        this.readView = readView;
        this.dialog = dialog;
        this.autoBuyType = autoBuyType;
        this.pageIndex = pageIndex;
    }

    /**
     * Left empty: the dialog stays open and no request is sent.
     */
    @Override
    public void rechargeFailed() {
    }

    @Override
    public void rechargeSuccess() {
        dialog.hideDialog();

        // Only autoBuyType 1 maps to "1"; every other value maps to "2". For example, 0 and 3 both
        // send "2".
        String auto = String.valueOf(autoBuyType == 1 ? 1 : 2);

        WebWrapper.setAutoBuy(new WebWrapper.SetAutoBuyReq(UserSession.getInstance(), BookReadView.getReader(readView).getBookId(), auto), new SetAutoBuyCallback(RechargeCallback.this));
    }
}
