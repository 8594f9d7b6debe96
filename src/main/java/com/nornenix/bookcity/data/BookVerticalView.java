/*
 * Vertical book tile built from the bookcity_grid_item_v layout, with a cover over a title and an
 * author. initView sizes the text and the cover shadow container from
 * NetworkUtil.getScreenWidth(), so tiles scale with that width and not with BookCityLayout.
 * cellInited makes the Tangram cell the click target. postBindView sets the title and author and
 * loads BigCover into the rounded cover image.
 */
package com.nornenix.bookcity.data;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.NetworkUtil;
import com.nornenix.R;
import com.nornenix.view.CardShadowLayout;
import com.makeramen.roundedimageview.RoundedImageView;

public class BookVerticalView extends CellBaseView {

    /**
     * Fraction of getScreenWidth() used as the tile width. With a width of 1080 it gives
     * (int)239.76 = 239 px.
     */
    public static final float COVER_WIDTH_RATIO = 0.222f;
    private TextView nameView, authorView;
    private RoundedImageView coverView;
    private CardShadowLayout coverShadowView;
    private Context context;

    public BookVerticalView(Context context) {
        super(context);
        initView(context);
    }

    public BookVerticalView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public BookVerticalView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(getContext(), R.layout.bookcity_grid_item_v, this);
        nameView = (TextView) findViewById(R.id.book_name);
        // The text sizes are in pixels: the title uses one twenty-fifth of the width and the
        // author one twenty-seventh, so the author text is slightly smaller.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, NetworkUtil.getScreenWidth() / 25);
        authorView = (TextView) findViewById(R.id.book_author);
        authorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, NetworkUtil.getScreenWidth() / 27);

        coverView = (RoundedImageView) findViewById(R.id.cover_img);
        coverShadowView = (CardShadowLayout) findViewById(R.id.cover_shadow);

        // Only the shadow container gets explicit dimensions, so the cover image inside it fills
        // whatever the layout XML allows.
        int coverWidth = (int) (COVER_WIDTH_RATIO * NetworkUtil.getScreenWidth());
        // The height is 1.357 times the width. A width of 239 gives (int)324.3 = 324 px.
        coverShadowView.setLayoutParams(new LinearLayout.LayoutParams(coverWidth, (int) (coverWidth * 1.357f)));
        // name and author share one LayoutParams instance
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(coverWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        nameView.setLayoutParams(textParams);
        authorView.setLayoutParams(textParams);
    }

    @Override
    public void cellInited(final BaseCell cell) {
        setOnClickListener(cell);
    }

    @Override
    public void postBindView(BaseCell cell) {
        nameView.setText(cell.optStringParam("Title"));
        authorView.setText(cell.optStringParam("AuthorName"));
        String coverUrl = cell.optStringParam("BigCover");
        // The cover is loaded directly from the BigCover URL string, and nothing in this class
        // checks the string.
        ImageUtils.doLoadImageUrl(coverView, coverUrl);
    }
}
