/*
 * Builds and fills a section-header cell for a Tangram list. Every constructor calls initViews,
 * which inflates the layout, caches the child views and sizes text, a label image and a free image
 * from BookCityLayout values and drawable sizes. Because of this, the fields are set before
 * Tangram calls cellInited or postBindView. postBindView then sets the title and shows or hides
 * the more text, the head image and the label image from the cell's "Title", "Href", "Content" and
 * "Label" params.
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

public class HeadView3 extends CellBaseView {

    private TextView titleView;
    private TextView moreView;
    private ImageView headImage;
    private ImageView titleLabelImage;
    private ImageView freeImage;
    private LinearLayout rootLayout;

    public HeadView3(Context context) {
        super(context);
        initViews();
    }

    public HeadView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HeadView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {

        // Inflating with this as the root attaches the layout to this view, so every findViewById
        // below searches it and must come after this call.
        inflate(getContext(), R.layout.bookcity_head3, this);

        rootLayout = (LinearLayout) findViewById(R.id.bookcity_head3);

        titleView = (TextView) findViewById(R.id.head_name);
        // The typeface is a static shared across the application; when it is null the layout's
        // default font stays.
        if (ReadApplicationLike.typeface != null) {
            titleView.setTypeface(ReadApplicationLike.typeface);
        }
        // Both sizes are passed as raw pixels, not sp, so they skip the user's font scaling.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.getCoverHeightB());

        headImage = (ImageView) findViewById(R.id.head_img);

        moreView = (TextView) findViewById(R.id.more);
        moreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbHeightB);

        titleLabelImage = (ImageView) findViewById(R.id.title_lable_img);
        freeImage = (ImageView) findViewById(R.id.free_image);

        // 获取图片宽度
        Drawable drawable = AppGlobals.getApplication().getResources().getDrawable(R.drawable.bookcity_title_img);
        if (drawable != null) {
            // Sizes the label image to the drawable's intrinsic pixels and adds a right margin of
            // half its width; a 40×20 drawable gives 40×20 params and a 20 px right margin.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            layoutParams.rightMargin = drawable.getIntrinsicWidth() / 2;
            titleLabelImage.setLayoutParams(layoutParams);
        }
        Drawable drawable2 = AppGlobals.getApplication().getResources().getDrawable(R.drawable.bookcity_free);
        if (drawable2 != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight());
            freeImage.setLayoutParams(layoutParams);
        }

        // The resource id, turned into a string, is passed as the image URL.
        ImageUtils.doLoadImageUrl(freeImage, String.valueOf(R.drawable.bookcity_free));
        ImageUtils.doLoadImageUrl(titleLabelImage, String.valueOf(R.drawable.bookcity_title_img));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Left and right margins are thumbHeightA, the top is coverHeightA and the bottom is
        // rowGapB, with full width and wrapped height.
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

        // A null or empty Href hides both the more text and the head image. Content is read only
        // when they are shown, so a hidden view keeps its old text.
        String href = cell.optStringParam("Href");
        if (href != null && href.length() != 0) {
            moreView.setVisibility(VISIBLE);
            headImage.setVisibility(VISIBLE);
            moreView.setText(cell.optStringParam("Content"));
        } else {
            headImage.setVisibility(GONE);
            moreView.setVisibility(GONE);
        }
        String label = cell.optStringParam("Label");

        // Comparing against the literal is null-safe; any Label other than "1", null included,
        // hides the label image.
        if ("1".equals(label)) {
            titleLabelImage.setVisibility(VISIBLE);
        } else {
            titleLabelImage.setVisibility(GONE);
        }

        // The cell is registered again on every bind, so a recycled view's click goes to the cell
        // it now shows.
        setOnClickListener(cell);
    }
}
