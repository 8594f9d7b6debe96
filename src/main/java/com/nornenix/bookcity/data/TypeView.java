/*
 * Displays a single text value as a centred black label on a white background. initView builds a
 * TextView in code, sizes it from BookCityLayout's card width and adds it to this view. Each bind
 * sets the text from the cell's Content parameter and routes clicks to the cell, which cellInited
 * also does.
 */
package com.nornenix.bookcity.data;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.nornenix.R;
import com.nornenix.bookcity.BookCityLayout;

public class TypeView extends CellBaseView {

    private TextView contentView;

    public TypeView(Context context) {
        super(context);
        initView();
    }

    public TypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        contentView = new TextView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.width = BookCityLayout.getCardWidth();
        // Height is three fifths of the card width, multiplied before the integer division. For
        // example, a 333 px card gives 999 / 5 = 199 px.
        params.height = BookCityLayout.getCardWidth() * 3 / 5;
        contentView.setLayoutParams(params);
        contentView.setTextColor(Color.parseColor("#000000"));
        contentView.setBackgroundResource(R.color.white);
        // The footer height value is reused as the text size, applied in raw pixels rather than
        // scaled units.
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.getDpFooterHeight());
        contentView.setGravity(Gravity.CENTER);
        addView(contentView);
    }


    @Override
    public void postBindView(BaseCell cell) {
        contentView.setText(cell.optStringParam("Content"));
        setOnClickListener(cell);
    }

    @Override
    public void cellInited(BaseCell cell) {
        setOnClickListener(cell);
    }
}
