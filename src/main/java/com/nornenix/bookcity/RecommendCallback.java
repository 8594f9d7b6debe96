/*
 * Receives the recommendation reply for loadPageData and carries the Tangram callback, card and
 * page that PageDataRunnable needs. Each reply clears isLoadingMore and posts the footer hide. A
 * non-zero result finishes the load with true without touching any cells, while a zero result
 * hands the JSON to PageDataRunnable.
 */
package com.nornenix.bookcity;

import com.tmall.wireless.tangram.dataparser.concrete.Card;
import com.tmall.wireless.tangram.support.async.AsyncPageLoader;
import com.nornenix.app.webservice.WebWrapper;

class RecommendCallback extends WebWrapper.BookcityRecommendCb {
    final DataFragment fragment;
    final AsyncPageLoader.LoadedCallback loadedCallback;
    final Card card;
    final int page;

    RecommendCallback(DataFragment fragment, AsyncPageLoader.LoadedCallback loadedCallback, Card card, int page) {
        this.fragment = fragment;
        this.loadedCallback = loadedCallback;
        this.card = card;
        this.page = page;
    }

    @Override
    public void onBookcityRecommend(int result, String json) {
        fragment.isLoadingMore = false;
        fragment.postRunnable(new HideLoadingViewRunnable(this));
        if (result != 0) {
            loadedCallback.finish(true);
            return;
        }

        fragment.postRunnable(new PageDataRunnable(this, json));
    }
}
