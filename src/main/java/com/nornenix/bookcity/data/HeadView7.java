/*
 * Tangram header cell with a single label, filled from the cell's Title param on each bind.
 * initView inflates bookcity_head7 once, and cellInited hands the cell to the inherited
 * setOnClickListener overload.
 */
package com.nornenix.bookcity.data;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.nornenix.R;
import com.nornenix.bookcity.BookCityLayout;

public class HeadView7 extends CellBaseView {
    private TextView labelView;

    private LinearLayout rootLayout;


    private void initView() {
        FrameLayout.inflate(getContext(), R.layout.bookcity_head7, this);
        rootLayout = (LinearLayout) findViewById(R.id.bookcity_head7);
        labelView = (TextView) findViewById(R.id.label);
        // The label size is given in pixels from thumbHeightA, the same value HeadView5 uses for
        // the book name.
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbHeightA);
    }

    public HeadView7(Context context) {
        super(context);
        initView();
    }

    @Override
    public void cellInited(BaseCell cell) {
        setOnClickListener(cell);
    }

    @Override
    public void postBindView(BaseCell cell) {
        labelView.setText(cell.optStringParam("Title"));
    }

    public HeadView7(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HeadView7(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();

    }
}
