/*
 * Turns one recommendation reply into cells for a paged card. It parses Data.items from the JSON
 * through the Tangram engine. On success it advances loadPageCount, then either replaces the
 * card's cells on page 1 or appends them on later pages, finishes the loaded callback and tells
 * the card its data changed.
 */
package com.nornenix.bookcity;

import com.alibaba.android.vlayout.Range;
import com.tmall.wireless.tangram.core.adapter.GroupBasicAdapter;
import com.tmall.wireless.tangram.dataparser.concrete.Card;
import com.tmall.wireless.tangram.structure.BaseCell;
import com.nornenix.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class PageDataRunnable implements Runnable {
    final RecommendCallback callback;
    final String json;

    PageDataRunnable(RecommendCallback callback, String json) {
        this.callback = callback;
        this.json = json;
    }

    @Override
    public void run() {
        Logger.verbose(callback.fragment.logger2, "loadPageData------>" + callback.card.load + " page "+(callback.page - 1));
        List<BaseCell> cells = null;
        try {
            JSONObject root = new JSONObject(json);
            JSONObject dataObj = root.optJSONObject("Data");
            JSONArray arItems = dataObj.optJSONArray("items");

            cells = callback.fragment.tangramEngine.parseComponent(arItems);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // An empty or unparsable page reports a retryable failure, and loadPageCount does not
        // advance.
        if (cells == null || cells.size() == 0) {
            callback.loadedCallback.fail(true);
            return;
        }
        callback.fragment.loadPageCount++;
        // On page 1 the placeholder rows are swapped without a full refresh: the adapter rebuilds
        // its cells silently, then reports one removal at the card's first row and an insertion of
        // cells.size() rows there. Example: a card starting at row 5 with 10 new cells reports a
        // removal at 5 and an insertion of rows 5 through 14.
        if (callback.card.page == 1) {
            GroupBasicAdapter<Card, ?> groupBasicAdapter = callback.fragment.tangramEngine.getGroupBasicAdapter();
            callback.card.setCells(cells);
            groupBasicAdapter.refreshWithoutNotify();
            Range<Integer> range = groupBasicAdapter.getCardRange(callback.card);
            groupBasicAdapter.notifyItemRemoved(range.getLower());
            groupBasicAdapter.notifyItemRangeInserted(range.getLower(), cells.size());
        } else {
            callback.card.addCells(cells);
        }
        callback.loadedCallback.finish(true);
        callback.card.notifyDataChange();
    }
}
