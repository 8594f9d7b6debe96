package com.nornenix.bookcity.data;

import android.util.Log;

import androidx.annotation.NonNull;

import com.tmall.wireless.tangram.MVHelper;
import com.tmall.wireless.tangram.structure.BaseCell;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tangram's banner card whose banner cell is typed "container-banner2", so that BannerView2 (and
 * with it the book city's BannerListenerRegistry) shows it instead of Tangram's own banner view.
 */
public class BannerCard extends com.tmall.wireless.tangram.structure.card.BannerCard {

    private static final String TAG = "BannerCard2";

    @Override
    public void parseWith(@NonNull JSONObject data, @NonNull MVHelper resolver) {
        super.parseWith(data, resolver);

        // The parent card wraps all cells into one banner cell; only its type changes here.
        List<BaseCell> cells = getCells();
        if (!cells.isEmpty()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", "container-banner2");
                jsonObject.put("bizId", id);
                resolver.parseCell(cells.get(0), jsonObject);
            } catch (JSONException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    }
}
