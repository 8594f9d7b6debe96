/*
 * Vertical book tile that reuses the bookcity_grid_item_v layout but takes its sizes from
 * BookCityLayout constants. initView sets the pixel text sizes, gives the cover a fixed box and
 * sets a 5dp left margin on the title and author. cellInited routes clicks to the cell.
 * postBindView fills the texts, loads BigCover and, when TId is positive, passes TId and BookId to
 * AppGlobals.addExposeBid.
 */
package com.nornenix.bookcity.data;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.app.AppGlobals;
import com.nornenix.bookcity.BookCityLayout;
import com.nornenix.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class BookVerticalView2 extends CellBaseView {

    /**
     * COVER_RATIO is not read anywhere in this class. The cover box uses BookCityLayout values.
     */
    public static final float COVER_RATIO = 0.3f;
    private TextView nameView, authorView;
    private RoundedImageView coverView;
    private Context context;

    public BookVerticalView2(Context context) {
        super(context);
        initView(context);
    }

    public BookVerticalView2(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public BookVerticalView2(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(getContext(), R.layout.bookcity_grid_item_v, this);
        nameView = (TextView) findViewById(R.id.book_name);
        // Both sizes are raw pixels from BookCityLayout: thumbWidthB for the title and tinyGap for
        // the author.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbWidthB);
        authorView = (TextView) findViewById(R.id.book_author);
        authorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.tinyGap);

        coverView = (RoundedImageView) findViewById(R.id.cover_img);

        // Converts 5dp to pixels with the display density. At density 3.0 that is 15 px, truncated
        // to int.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
        // This layout assigns a RelativeLayout.LayoutParams to cover_img. The parent of cover_img
        // in bookcity_grid_item_v has to be a RelativeLayout for it to take effect.
        RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(BookCityLayout.columnCountA, BookCityLayout.coverWidthA);
        coverView.setLayoutParams(coverParams);

        // name and author share one LayoutParams instance
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(BookCityLayout.columnCountA, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Because the params are shared, the one setMargins call indents both labels by the same
        // 5dp and gives both the columnCountA width.
        textParams.setMargins(margin, 0, 0, 0);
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
        ImageUtils.doLoadImageUrl(coverView, coverUrl);
        String bookId = cell.optStringParam("BookId");
        int tId = cell.optIntParam("TId");
        // An exposure is recorded only for a positive TId, and a bind with zero or a negative TId
        // records nothing. Each bind with a positive TId calls addExposeBid again.
        if (tId > 0) {
            AppGlobals.addExposeBid(tId, bookId);
        }
    }
}
