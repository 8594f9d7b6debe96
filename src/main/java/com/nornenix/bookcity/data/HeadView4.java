/*
 * Builds and fills a section-header cell for a Tangram list with a coloured subtitle in place of a
 * label image. Every constructor runs initViews, which inflates the layout, caches its views,
 * sizes text and the label image, and sets outer margins. postBindView then sets the title,
 * toggles the more text and head image on "Href", and picks the subtitle style from "Label".
 */
package com.nornenix.bookcity.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.ReadApplicationLike;
import com.nornenix.bookcity.BookCityLayout;
import com.nornenix.NetworkUtil;

public class HeadView4 extends CellBaseView {

    private TextView titleView;
    private TextView moreView;
    private ImageView titleLabelImage;
    private ImageView headImage;
    private TextView subTitleView;
    private LinearLayout rootLayout;

    public HeadView4(Context context) {
        super(context);
        initViews();
    }

    public HeadView4(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HeadView4(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {
        // Every findViewById below searches this inflated tree, so the lookups must follow the
        // inflate call.
        inflate(getContext(), R.layout.bookcity_head4, this);

        titleView = (TextView) findViewById(R.id.head_name);
        rootLayout = (LinearLayout) findViewById(R.id.bookcity_head4);
        // A null shared typeface leaves the layout's default font in place.
        if (ReadApplicationLike.typeface != null) {
            titleView.setTypeface(ReadApplicationLike.typeface);
        }
        // Sizes are given in raw pixels, so the user's font scale doesn't change them.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.getCoverHeightB());

        headImage = (ImageView) findViewById(R.id.head_img);

        moreView = (TextView) findViewById(R.id.more);
        moreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbHeightB);

        subTitleView = (TextView) findViewById(R.id.sub_title);
        titleLabelImage = (ImageView) findViewById(R.id.title_lable_img);

        // 获取图片宽度
        Drawable drawable = AppGlobals.getApplication().getResources().getDrawable(R.drawable.bookcity_title_img);
        if (drawable != null) {
            // The label image gets the drawable's intrinsic size and a right margin of half its
            // width; a 40 px wide drawable gets a 20 px margin. Nothing in this class shows or
            // hides the label image.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            layoutParams.rightMargin = drawable.getIntrinsicWidth() / 2;
            titleLabelImage.setLayoutParams(layoutParams);
        }

        // The image loader gets the resource id as a string in place of a URL.
        ImageUtils.doLoadImageUrl(titleLabelImage, String.valueOf(R.drawable.bookcity_title_img));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Side margins are thumbHeightA, the top is coverHeightA and the bottom is rowGapB.
        params.setMargins(BookCityLayout.thumbHeightA, BookCityLayout.coverHeightA, BookCityLayout.thumbHeightA, BookCityLayout.rowGapB);
        rootLayout.setLayoutParams(params);
    }

    @Override
    public void cellInited(BaseCell cell) {
        setOnClickListener(cell);
    }

    @Override
    public void postBindView(BaseCell cell) {
        titleView.setText(cell.optStringParam("Title"));

        String href = cell.optStringParam("Href");
        // Null or empty Href hides the more text and head image; Content is read only when they
        // are shown.
        if (href != null && href.length() != 0) {
            moreView.setVisibility(VISIBLE);
            headImage.setVisibility(VISIBLE);
            moreView.setText(cell.optStringParam("Content"));
        } else {
            headImage.setVisibility(GONE);
            moreView.setVisibility(GONE);
        }
        String label = cell.optStringParam("Label");

        // "1" and "2" differ only in background drawable; both show the SubTitle param. The
        // comparisons are null-safe.
        if ("1".equals(label)) {
            subTitleView.setVisibility(VISIBLE);
            NetworkUtil.setBackgroundRes(subTitleView, R.drawable.bookcity_head_subtitle_pink_bg);
            subTitleView.setText(cell.optStringParam("SubTitle"));
        } else if ("2".equals(label)) {
            subTitleView.setVisibility(VISIBLE);
            NetworkUtil.setBackgroundRes(subTitleView, R.drawable.bookcity_head_subtitle_blue_bg);
            subTitleView.setText(cell.optStringParam("SubTitle"));
        } else {
            // INVISIBLE rather than GONE keeps the subtitle's space, so the header height stays
            // the same with or without a subtitle.
            subTitleView.setVisibility(INVISIBLE);
        }

        // The cell is set again on each bind, so recycled views click through to their current
        // cell.
        setOnClickListener(cell);
    }
}
