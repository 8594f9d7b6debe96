/*
 * Binds a Tangram header cell. init inflates the header layout, applies the app-wide typeface to
 * the title when one has been loaded, and sets pixel text sizes and outer margins from
 * BookCityLayout. postBindView fills in the title and decides from the Href param whether the head
 * image and the content text appear.
 */
package com.nornenix.bookcity.data;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.nornenix.R;
import com.nornenix.app.ReadApplicationLike;
import com.nornenix.bookcity.BookCityLayout;

public class HeadView extends CellBaseView {


    private void init(){
        inflate(getContext(), R.layout.bookcity_head, this);
        headLayout = findViewById(R.id.bookcity_head);
        titleView = findViewById(R.id.head_name);
        // ReadApplicationLike.typeface may be null, in which case the title keeps the layout's own
        // typeface.
        Typeface typeface = ReadApplicationLike.typeface;
        if(typeface!=null) {
            titleView.setTypeface(typeface);
        }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.getCoverHeightB());
        headImg = findViewById(R.id.head_img);
        contentView = (TextView) findViewById(R.id.more);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX,BookCityLayout.thumbHeightB);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // The left and right margins share one value, while the top and bottom use two others, all
        // in pixels.
        params.setMargins(BookCityLayout.thumbWidthA, BookCityLayout.coverHeightA,BookCityLayout.thumbWidthA,BookCityLayout.rowGapB);
        headLayout.setLayoutParams(params);
    }

    public HeadView(@NonNull Context context) {
        super(context);
        init();
    }

    public HeadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Assigned in init, which each constructor calls right after super.
     */
    private LinearLayout headLayout ;
    private TextView titleView;
    private TextView contentView;
    private ImageView headImg ;

    @Override
    public void cellInited(BaseCell cell) {
        // setOnClickListener(cell) runs here and again at the end of postBindView, so it is
        // repeated for every newly bound cell.
        setOnClickListener(cell);
    }

    @Override
    public void postBindView(BaseCell cell) {
        titleView.setText(cell.optStringParam("Title"));
        String href = cell.optStringParam("Href");
        // Href controls visibility only. With a null or empty Href, the head image and the Content
        // text are both hidden and Content is not written. Otherwise both are shown and Content is
        // copied in.
        if (href == null || href.length()==0) {
            headImg.setVisibility(GONE);
            contentView.setVisibility(GONE);
        } else {
            contentView.setVisibility(VISIBLE);
            headImg.setVisibility(VISIBLE);
            contentView.setText(cell.optStringParam("Content"));
        }

        setOnClickListener(cell);
    }
}
