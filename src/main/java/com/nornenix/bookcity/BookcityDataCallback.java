/*
 * Handles the server reply for one tab's book city layout. A successful reply with data sets the
 * global exposure flag from Attachments, where only the value 1 enables it, and posts a
 * CacheAndRenderRunnable. Any other reply only posts HideLoadingRunnable. Separately, on the first
 * tab, a pending header-update flag is cleared and the header refresh message is sent.
 */
package com.nornenix.bookcity;

import com.google.gson.JsonArray;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.ReadApplicationLike;
import com.nornenix.app.webservice.WebWrapper;

class BookcityDataCallback extends WebWrapper.BookcityDataCb {
    final DataFragment fragment;

    BookcityDataCallback(DataFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBookcityData(final int result, WebWrapper.BookcityDataRsp rsp) {
        if (result == 0 && rsp != null && rsp.Data != null) {
            if (rsp.Attachments == 1) {
                AppGlobals.setExposeEnabled(true);
            } else {
                AppGlobals.setExposeEnabled(false);
            }
            final JsonArray jsonArray = rsp.Data;
            fragment.postRunnable(new CacheAndRenderRunnable(this, jsonArray));
        } else {
            fragment.postRunnable(new HideLoadingRunnable(this));
        }

        if (ReadApplicationLike.needUpdateBookCityHead && fragment.getIndex() == 0) {
            ReadApplicationLike.needUpdateBookCityHead = false;
            fragment.broadcastMessage(50593792, null);
        }
    }
}
