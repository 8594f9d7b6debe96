/*
 * Binds a second Tangram header style. init inflates its own layout, sets the title typeface when
 * the app has one, sizes the title and edit-words text in pixels, and applies the same outer
 * margins as HeadView. postBindView then copies the Title and editWords params into the two text
 * views.
 */
package com.nornenix.bookcity.data;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.nornenix.R;
import com.nornenix.app.ReadApplicationLike;
import com.nornenix.bookcity.BookCityLayout;

public class HeadView2 extends CellBaseView {


    private void init(){
        inflate(getContext(), R.layout.bookcity_head2, this);
        headLayout = findViewById(R.id.bookcity_head2);
        titleView = findViewById(R.id.head_name);
        // When the shared typeface is null, the title keeps the typeface from the layout.
        Typeface typeface = ReadApplicationLike.typeface;
        if(typeface!=null) {
            titleView.setTypeface(typeface);
        }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.getCoverHeightB());
        editWordsView = findViewById(R.id.edit_words);
        // Unlike HeadView's content line, this second line is sized by getDpHeaderHeight, and its
        // visibility is never changed in this class.
        editWordsView.setTextSize(TypedValue.COMPLEX_UNIT_PX,BookCityLayout.getDpHeaderHeight());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Same pixel margins as HeadView: one value for the left and right sides, and two others
        // for the top and bottom.
        params.setMargins(BookCityLayout.thumbWidthA, BookCityLayout.coverHeightA,BookCityLayout.thumbWidthA,BookCityLayout.rowGapB);
        headLayout.setLayoutParams(params);
    }

    public HeadView2(@NonNull Context context) {
        super(context);
        init();
    }

    public HeadView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeadView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private LinearLayout headLayout ;
    private TextView titleView;
    private TextView editWordsView;

    @Override
    public void cellInited(BaseCell cell) {
        // Only cellInited calls setOnClickListener(cell); unlike HeadView, postBindView does not
        // repeat it.
        setOnClickListener(cell);
    }

    @Override
    public void postBindView(BaseCell cell) {
        // Both views are rewritten on every bind, so a recycled view does not keep the previous
        // cell's text.
        titleView.setText(cell.optStringParam("Title"));
        editWordsView.setText(cell.optStringParam("editWords"));
    }
}
