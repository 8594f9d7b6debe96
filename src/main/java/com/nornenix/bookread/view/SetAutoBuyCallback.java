/*
 * Receives the reply to the set-auto-buy request sent by RechargeCallback and redraws the reader
 * on the activity's UI thread. It reloads the chapter and returns to the page index stored in
 * RechargeCallback. Neither errcode nor rsp is examined, so the redraw happens whatever the server
 * answered.
 */
package com.nornenix.bookread.view;

import android.app.Activity;

import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.ReadModel;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.view.PageMode;
import com.nornenix.bookread.view.updown.ReadPagePresenter;

class SetAutoBuyCallback extends WebWrapper.SetAutoBuyCb {
    final RechargeCallback rechargeCallback;

    SetAutoBuyCallback(RechargeCallback rechargeCallback) {
        this.rechargeCallback = rechargeCallback;
    }

    @Override
    public void onSetAutoBuy(int errcode, WebWrapper.SetAutoBuyRsp rsp) {
        ((Activity) BookReadView.getContext(rechargeCallback.readView)).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Up-down mode reloads the chapter before applying the page index, then reloads
                // that page. Other modes cast the reader to ReadModel and refresh it.
                if (PageMode.MODE_UPDOWN
                        == PageMode.fromValue(ReadSettings2.getReadManager().getPageMode())) {
                    ((ReadPagePresenter) BookReadView.getReader(rechargeCallback.readView)).reloadCurrentChapter();
                    ((ReadPagePresenter) BookReadView.getReader(rechargeCallback.readView)).updatePageIndex(rechargeCallback.pageIndex);
                    ((ReadPagePresenter) BookReadView.getReader(rechargeCallback.readView)).reloadCurrentPage();
                } else {
                    ((ReadModel) BookReadView.getReader(rechargeCallback.readView)).refresh();
                }
            }
        });
    }
}
