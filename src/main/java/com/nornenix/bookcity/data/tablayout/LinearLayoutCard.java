/*
 * A Tangram card that lays its cells out as one linear list; it ignores the helper passed in and
 * returns a new LinearLayoutHelper each time.
 */
package com.nornenix.bookcity.data.tablayout;

import androidx.annotation.Nullable;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.BaseLayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.tmall.wireless.tangram.dataparser.concrete.Card;

import org.json.JSONObject;

public class LinearLayoutCard extends Card {

    @Nullable
    @Override
    public LayoutHelper convertLayoutHelper(LayoutHelper helper) {
        BaseLayoutHelper linearLayoutHelper = new LinearLayoutHelper();
        // The item count is read from getCells() at the moment of conversion.
        linearLayoutHelper.setItemCount(getCells().size());
        return linearLayoutHelper;
    }

    @Override
    public void parseStyle(@Nullable JSONObject data) {
        super.parseStyle(data);
    }
}
