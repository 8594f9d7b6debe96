package com.nornenix.bookread.view;

import android.app.Activity;

import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.ReaderConstants;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.view.PageMode;

/**
 * Result of the auto-buy request sent after a recharge. errcode and rsp are not checked, so the
 * reader is refreshed whether or not the request succeeded.
 */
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
                if (PageMode.MODE_UPDOWN
                        == PageMode.fromMode(ReadSettings2.getReadManager().getPageMode())) {
                    // The chapter is reloaded before jumping, so pageIndex is applied to the
                    // reloaded content before the current page is redrawn.
                    BookReadView.getReader(rechargeCallback.readView).reloadChapter();
                    BookReadView.getReader(rechargeCallback.readView).jumpToPage(rechargeCallback.pageIndex);
                    BookReadView.getReader(rechargeCallback.readView).getPageView().switchPageMode(ReaderConstants.ReadAction.CURRENT, false);
                } else {
                    BookReadView.getReader(rechargeCallback.readView).refresh();
                }
            }
        });
    }
}
