/*
 * Shows a clickable activity text line whose text is the cell's Title param.
 */
package com.nornenix.bookcity.data;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.nornenix.R;

public class HuodongTxtView extends CellBaseView {

    private TextView titleView;

    private void initView(){
        FrameLayout.inflate(getContext(), R.layout.bookcity_huodong_txt, this);
        titleView = findViewById(R.id.huodong);
    }

    public HuodongTxtView(Context context) {
        super(context);
        initView();
    }

    @Override
    public void cellInited(BaseCell cell) {
        // setOnClickListener is also called in postBindView, so a recycled view is handed each
        // cell it is bound to, not only the one from init.
        setOnClickListener(cell);
    }

    @Override
    public void postBindView(BaseCell cell) {
        titleView.setText(cell.optStringParam("Title"));

        setOnClickListener(cell);
    }

    public HuodongTxtView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HuodongTxtView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
