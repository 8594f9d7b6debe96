/*
 * Tangram header cell that shows a title and a subtitle on a background picked from the cell's
 * Label param. initView inflates bookcity_head6 once, applies the shared typeface if there is one,
 * sizes both texts in pixels from BookCityLayout and sets the outer margins. postBindView then
 * fills the texts and chooses the background on each bind. cellInited is empty, so no click
 * handling is attached here.
 */
package com.nornenix.bookcity.data;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.nornenix.R;
import com.nornenix.app.ReadApplicationLike;
import com.nornenix.bookcity.BookCityLayout;
import com.nornenix.NetworkUtil;

public class HeadView6 extends CellBaseView {
    private TextView titleView;
    private TextView subTitleView;

    private LinearLayout rootLayout;

    /**
     * The title size and the outer margins use the same BookCityLayout values as HeadView5's
     * header row, so the two headers line up.
     */
    private void initView() {
        FrameLayout.inflate(getContext(), R.layout.bookcity_head6, this);
        titleView = (TextView) findViewById(R.id.head_name);
        rootLayout = (LinearLayout) findViewById(R.id.bookcity_head6);
        Typeface typeFace = ReadApplicationLike.typeface;
        if (typeFace != null) {
            titleView.setTypeface(typeFace);
        }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.getCoverHeightB());
        subTitleView = (TextView) findViewById(R.id.sub_title);
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.rowGapE);
        FrameLayout.LayoutParams fullHeadLayoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fullHeadLayoutParams.setMargins(BookCityLayout.thumbHeightA, BookCityLayout.coverHeightA, BookCityLayout.thumbHeightA, 0);
        rootLayout.setLayoutParams(fullHeadLayoutParams);
    }


    public HeadView6(Context context) {
        super(context);
        initView();
    }

    @Override
    public void cellInited(BaseCell cell) {

    }

    @Override
    public void postBindView(BaseCell cell) {
        titleView.setText(cell.optStringParam("Title"));
        subTitleView.setText(cell.optStringParam("SubTitle"));
        // Label "2" and "3" each select their own drawable; any other value, including a missing
        // one, falls back to titleview6_1.
        String action = cell.optStringParam("Label");
        if ("2".equals(action)) {
            NetworkUtil.setBackgroundRes(rootLayout, R.drawable.titleview6_2);
        } else if ("3".equals(action)) {
            NetworkUtil.setBackgroundRes(rootLayout, R.drawable.titleview6_3);
        } else {
            NetworkUtil.setBackgroundRes(rootLayout, R.drawable.titleview6_1);
        }
    }

    public HeadView6(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HeadView6(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();

    }
}
