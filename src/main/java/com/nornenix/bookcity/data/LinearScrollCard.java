/*
 * Turns a Tangram card's parsed cells into one horizontally scrolling block by moving them into a
 * single LinearScrollCell that becomes the card's only cell. parseWith lets the base class parse,
 * sets up the scroll cell as "container-scroll2", then moves the parsed cells into it; setCells
 * does the same for cells supplied later. Header and footer are stored on the scroll cell rather
 * than on the card. parseStyle copies paging, indicator, margin, gap and row and column settings
 * onto it. The layout helper is a one-column grid whose item count is the card's own cell count.
 */
package com.nornenix.bookcity.data;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.tmall.wireless.tangram.MVHelper;
import com.tmall.wireless.tangram.dataparser.concrete.Card;
import com.tmall.wireless.tangram.dataparser.concrete.Style;
import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.structure.cell.LinearScrollCell;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tangram card that moves all of its cells into one LinearScrollCell, so the card itself holds
 * either that one scroll cell or nothing.
 */
public class LinearScrollCard extends Card {

    private static final String TAG = "LinearScrollCard2";

    /**
     * One instance lives as long as the card; cells, header, footer and style all accumulate on
     * it, and parseWith appends to its cell list rather than replacing it.
     */
    private LinearScrollCell scrollCell = new LinearScrollCell();

    @Override
    @Nullable
    public LayoutHelper convertLayoutHelper(@Nullable LayoutHelper layoutHelper) {
        // The passed helper is ignored and a new one-column grid is built on each call; its item
        // count is 1 once cells are wrapped and 0 when the card is empty.
        GridLayoutHelper gridLayoutHelper = new GridLayoutHelper(1);
        gridLayoutHelper.setItemCount(this.getCells().size());
        // The aspect ratio is copied only when a style exists and its ratio is a number; NaN is
        // treated as unset.
        if (style != null && !Float.isNaN(style.aspectRatio)) {
            gridLayoutHelper.setAspectRatio(style.aspectRatio);
        }
        return gridLayoutHelper;
    }


    @Override
    protected void parseHeaderCell(@NonNull MVHelper resolver, @Nullable JSONObject data) {
        scrollCell.mHeader = Card.createCell(this, resolver, data, serviceManager, false);
        // Only a valid header is linked to this card and given position 0 and an "index" of 0; an
        // invalid one is still stored but left unlinked.
        if (scrollCell.mHeader.isValid()) {
            scrollCell.mHeader.parent = this;
            scrollCell.mHeader.parentId = this.id;
            scrollCell.mHeader.pos = 0;
            try {
                scrollCell.mHeader.extras.put("index", 0);
            } catch (JSONException e) {
                // ignore
            }
        }
    }

    // add footerCell to linearscrollCell
    @Override
    protected void parseFooterCell(@NonNull MVHelper resolver, @Nullable JSONObject data) {
        scrollCell.mFooter = Card.createCell(this, resolver, data, serviceManager, false);
        if (scrollCell.mFooter.isValid()) {
            scrollCell.mFooter.parent = this;
            scrollCell.mFooter.parentId = this.id;
            // The footer follows all cells and moves back one slot when a valid header exists. For
            // example, 5 cells with a header give pos 6, without one pos 5. This reads
            // scrollCell.mHeader, so the header must already be parsed.
            scrollCell.mFooter.pos = scrollCell.mHeader.isValid() ? getCells().size() + 1 : getCells().size();
            try {
                // The "index" extra mirrors pos; a failing put is ignored, leaving only pos set.
                scrollCell.mFooter.extras.put("index", scrollCell.mFooter.pos);
            } catch (JSONException e) {
                // ignore
            }
        }
    }


    // wrap the cells into the scroll cell
    @Override
    public void setCells(@Nullable List<BaseCell> cells) {
        // Null and empty input are handled alike: the card's list is cleared, while the scroll
        // cell keeps any cells it already had.
        if (cells != null && !cells.isEmpty()) {
            scrollCell.setCells(cells);
            super.setCells(Collections.singletonList(scrollCell));
        } else {
            super.setCells(null);
        }

        // Listeners are notified in both branches, including when the card was cleared.
        notifyDataChange();
    }

    // parse the scroll cell and move the card's cells into it
    @Override
    public void parseWith(@NonNull JSONObject data, @NonNull MVHelper resolver) {
        super.parseWith(data, resolver);

        JSONObject jsonObject = new JSONObject();
        try {
            // The type string selects how the resolver parses the scroll cell, and bizId ties it
            // to this card's id.
            jsonObject.put("type", "container-scroll2");
            jsonObject.put("bizId", this.id);
            resolver.parseCell(scrollCell, jsonObject);

            // Cells move only if the base parse produced some; for example, 4 parsed cells end up
            // inside scrollCell and the card holds just 1.
            if (!super.getCells().isEmpty()) {
                scrollCell.cells.addAll(super.getCells());
                // add scrollCell in Card
                super.setCells(Collections.singletonList(scrollCell));
            }
        } catch (Exception e) {
            // Any exception, including one from parseCell, is logged and empties the card through
            // setCells(null), which also notifies.
            Log.e(TAG, Log.getStackTraceString(e));
            setCells(null);
        }
    }

    // parse the scroll cell's style
    @Override
    public void parseStyle(@Nullable JSONObject data) {
        super.parseStyle(data);

        if (data != null) {
            // Each Style.parseSize call gets its fallback as the second argument; these sizes come
            // through optStringParam, while bgColor, retainScrollState and the scroll margins
            // below are read straight from data.
            scrollCell.pageWidth = Style.parseSize(optStringParam("pageWidth"), 0);
            scrollCell.pageHeight = Style.parseSize(optStringParam("pageHeight"), 0);
            scrollCell.defaultIndicatorColor = parseColor(optStringParam("defaultIndicatorColor"), LinearScrollCell.DEFAULT_DEFAULT_INDICATOR_COLOR);
            scrollCell.indicatorColor = parseColor(optStringParam("indicatorColor"), LinearScrollCell.DEFAULT_INDICATOR_COLOR);
            // hasIndicator and footerType are overwritten only when their key is present, so
            // otherwise the scroll cell's own defaults stay.
            if (data.has("hasIndicator")) {
                scrollCell.hasIndicator = data.optBoolean("hasIndicator");
            }
            scrollCell.indicatorHeight = Style.parseSize(optStringParam("indicatorHeight"), LinearScrollCell.DEFAULT_INDICATOR_HEIGHT);
            scrollCell.indicatorWidth = Style.parseSize(optStringParam("indicatorWidth"), LinearScrollCell.DEFAULT_INDICATOR_WIDTH);
            scrollCell.defaultIndicatorWidth = Style.parseSize(optStringParam("defaultIndicatorWidth"), LinearScrollCell.DEFAULT_DEFAULT_INDICATOR_WIDTH);
            scrollCell.indicatorMargin = Style.parseSize(optStringParam("indicatorMargin"), LinearScrollCell.DEFAULT_INDICATOR_MARGIN);
            if (data.has("footerType")) {
                scrollCell.footerType = data.optString("footerType");
            }
            // data["bgColor"], color of cell background
            scrollCell.bgColor = parseColor(data.optString("bgColor"), Color.TRANSPARENT);
            // A missing key yields true here, and maxRows and maxCols below default to 1 and 0.
            scrollCell.retainScrollState = data.optBoolean("retainScrollState", true);
            scrollCell.scrollMarginLeft = Style.parseSize(data.optString("scrollMarginLeft"), 0);
            scrollCell.scrollMarginRight = Style.parseSize(data.optString("scrollMarginRight"), 0);

            scrollCell.hGap = Style.parseSize(this.optStringParam("hGap"), 0);

            scrollCell.vGap = Style.parseSize(this.optStringParam("vGap"), 0);

            scrollCell.maxRows = data.optInt("maxRows", 1);

            scrollCell.maxCols = data.optInt("maxCols", 0);
        }

    }

    // get color or the given fallback
    private int parseColor(String colorString, int transparent) {
        // Null or empty strings skip parsing; Color.parseColor throws IllegalArgumentException on
        // text it cannot read, which is caught so the fallback is returned, for example
        // "#80FFFFFF" parses while "not-a-color" gives the fallback.
        if (!TextUtils.isEmpty(colorString)) {
            try {
                return Color.parseColor(colorString);
            } catch (Exception e) {
                // ignore
            }
        }
        return transparent;

    }

    /**
     * Counts the cells inside the scroll cell, not the card's own list, which holds at most one.
     */
    public int getCellCount() {
        return scrollCell.cells.size();
    }

}
