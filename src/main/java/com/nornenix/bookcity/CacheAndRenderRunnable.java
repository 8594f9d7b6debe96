/*
 * Applies a fresh book city layout when BookcityDataCallback posts it. It converts the Gson array
 * to an org.json array for the Tangram engine, renders it, and writes the raw JSON to the
 * book_city_<index> file that loadLocalData reads on a later start. For the first tab it rebuilds
 * bannerUrls from the items of the first card and prunes the color cache to match them. It then
 * ends the loading state, returns the list to the top and resets paging.
 */
package com.nornenix.bookcity;

import com.google.gson.JsonArray;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CacheAndRenderRunnable implements Runnable {
    final BookcityDataCallback callback;
    final JsonArray jsonArray;

    CacheAndRenderRunnable(BookcityDataCallback callback, JsonArray jsonArray) {
        this.callback = callback;
        this.jsonArray = jsonArray;
    }

    @Override
    public void run() {
        try {
            JSONArray arForm = new JSONArray(jsonArray.toString());
            callback.fragment.tangramEngine.setData(arForm);

            NetworkUtil.writeFile(jsonArray.toString(), "book_city_"+callback.fragment.getIndex(),
                    "nornenix");
            if (callback.fragment.getIndex() == 0) {
                JSONObject swiper = arForm.optJSONObject(0);
                JSONArray arItems = swiper != null ? swiper.optJSONArray("items") : null;
                if (arItems == null) {
                    arItems = new JSONArray();
                }
                Logger.debug(callback.fragment.logger2, "load items size:"+arItems.length());
                callback.fragment.bannerUrls.clear();
                for (int i = 0; i < arItems.length(); i++) {
                    JSONObject itemObj = arItems.optJSONObject(i);
                    String imgUrl = itemObj.optString("Src");
                    Logger.debug(callback.fragment.logger2, "load items url:"+imgUrl);
                    callback.fragment.bannerUrls.add(imgUrl);
                }
                callback.fragment.syncColorCache();
            }
            callback.fragment.setLoadingState(false);
            callback.fragment.tangramEngine.scrolledY = 0;
            callback.fragment.recyclerView.scrollToPosition(0);
            // Back at zero, the next loadPageData asks the server for the first recommendation
            // page again.
            callback.fragment.loadPageCount = 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
