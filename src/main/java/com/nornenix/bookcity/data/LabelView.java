/*
 * Shows a clickable label whose text is the cell's Title param.
 */
package com.nornenix.bookcity.data;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.nornenix.R;

public class LabelView extends CellBaseView{

    private TextView titleView;

    private void initView(){
        FrameLayout.inflate(getContext(), R.layout.label, this);
        titleView = findViewById(R.id.label_title);
    }

    public LabelView(Context context) {
        super(context);
        initView();
    }

    @Override
    public void cellInited(final BaseCell cell) {
        // The click listener is set only here, at cell init; postBindView changes nothing but the
        // title text.
        setOnClickListener(cell);
    }

    @Override
    public void postBindView(BaseCell cell) {

        titleView.setText(cell.optStringParam("Title"));

    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
