/*
 * Renders one navigation entry of a Tangram page as an icon with a title. Every constructor
 * inflates the layout through initView, and postBindView then fills it from the cell's "Src" and
 * "Title" params. Taps go to the bound cell, which is set as the click listener both when the cell
 * is inited and on each bind.
 */
package com.nornenix.bookcity.data;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.bookcity.BookCityLayout;
import com.nornenix.NetworkUtil;
import com.nornenix.R;

public class NavigateItemView extends CellBaseView {

    private ImageView iconView;

    private TextView titleView;

    private void initView() {
        inflate(getContext(), R.layout.bookcity_category_item, this);
        titleView = (TextView) findViewById(R.id.category_name);
        // The size is given in raw pixels and reuses the row gap value, so the title text scales
        // with whatever BookCityLayout computes.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.rowGapF);
        iconView = (ImageView) findViewById(R.id.category_img);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The icon is a square one ninth of the screen width, truncated by integer division; a
        // 1080 px wide screen gives a 120 x 120 px icon.
        params.width = params.height = NetworkUtil.getScreenWidth() / 9;
        iconView.setLayoutParams(params);
    }

    public NavigateItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public NavigateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NavigateItemView(Context context) {
        super(context);
        initView();
    }

    @Override
    public void cellInited(BaseCell cell) {
        setOnClickListener(cell);
    }

    @Override
    public void postBindView(BaseCell cell) {
        String src = cell.optStringParam("Src");
        String text = cell.optStringParam("Title");
        titleView.setText(text);
        ImageUtils.doLoadImageUrl(iconView, src);
        // Set again on every bind because a recycled view may now show a different cell.
        setOnClickListener(cell);
    }
}
