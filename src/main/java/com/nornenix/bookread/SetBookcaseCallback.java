/*
 * Takes the server reply to the bookcase request sent by AddToBookcaseClickListener. It logs the
 * reply and, only when errCode and rsp.Code are both 0, saves the bookcase state for that book and
 * user.
 */
package com.nornenix.bookread;

import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.app.webservice.WebWrapper;

class SetBookcaseCallback extends WebWrapper.SetBookcaseCb {

    final AddToBookcaseClickListener outer;

    SetBookcaseCallback(AddToBookcaseClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onSetBookcase(int errCode, WebWrapper.SetBookcaseRsp rsp) {
        Logger.log(outer.activity.logConfig, "setBookcase   onSetBookcase");
        if (errCode == 0 && rsp != null && rsp.Code == 0) {
            NetworkUtil.saveBookcaseState(outer.bookId, outer.userId);
        }
    }
}
