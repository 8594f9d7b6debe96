/*
 * Shows rsp.Data as a ReaderToast with a duration of 2000. FreeTimeLeftCallback posts it to the UI
 * thread.
 */
package com.nornenix.bookread;

import com.nornenix.app.webservice.WebWrapper;

class StartFreeTimeCountDownRunnable implements Runnable {

    final FreeTimeLeftCallback outer;

    final WebWrapper.GetAllBookFreeTimeLeftRsp rsp;

    StartFreeTimeCountDownRunnable(FreeTimeLeftCallback outer, WebWrapper.GetAllBookFreeTimeLeftRsp rsp) {
        this.outer = outer;
        this.rsp = rsp;
    }

    @Override
    public void run() {
        ReaderToast.makeText(outer.activity, rsp.Data, 2000).show();
    }
}
