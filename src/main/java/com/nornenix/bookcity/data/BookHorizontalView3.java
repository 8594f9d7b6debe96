/*
 * Horizontal book row for a Tangram list, built from the bookcity_horizontal3 layout. Each
 * constructor runs initView, which inflates the layout and gives fixed pixel sizes to the text and
 * cover views and to the child layouts. These sizes come from BookCityLayout constants and from
 * fractions of NetworkUtil.getScreenWidth(). When Tangram attaches a cell, cellInited routes
 * clicks to that cell. postBindView then fills the title, author and class texts, loads the cover
 * and mark images, and reports a positive TId with the BookId to AppGlobals.addExposeBid.
 */
package com.nornenix.bookcity.data;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.app.AppGlobals;
import com.nornenix.bookcity.BookCityLayout;
import com.nornenix.NetworkUtil;
import com.nornenix.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class BookHorizontalView3 extends CellBaseView {

    private TextView nameView, typeView, authorView;
    private RoundedImageView coverView;
    private ImageView discountImageView;

    public BookHorizontalView3(Context context) {
        super(context);
        initView();
    }

    public BookHorizontalView3(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    public BookHorizontalView3(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initView();
    }

    /**
     * Text sizes use COMPLEX_UNIT_PX, so each BookCityLayout value is taken as a raw pixel count
     * and is not scaled by density again.
     */
    private void initView() {
        inflate(getContext(), R.layout.bookcity_horizontal3, this);

        discountImageView = (ImageView) findViewById(R.id.discount_img);

        nameView = (TextView) findViewById(R.id.book_name);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.rowGapF);

        authorView = (TextView) findViewById(R.id.book_author);
        authorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.dpTitleSize);

        typeView = (TextView) findViewById(R.id.book_type);
        typeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.dpTitleSize);

        coverView = (RoundedImageView) findViewById(R.id.cover_img);
        // Each LayoutParams class here has to match the type of that view's parent in the inflated
        // layout, or the parent rejects or misreads it at layout time.
        RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(BookCityLayout.columnCountB, BookCityLayout.pagePaddingA);
        coverView.setLayoutParams(coverParams);

        // The height is shared by the text block and the gray backing so the two line up. With a
        // width of 1080 the extra part is (int)(0.012153 * 1080) = (int)13.12 = 13, so tinyH =
        // pagePaddingA + 13.
        int tinyH = BookCityLayout.pagePaddingA + (int) (0.012153f * NetworkUtil.getScreenWidth());
        findViewById(R.id.book_text_layout).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, tinyH));

        // The gray block is 2.25 times the cover width, truncated to int.
        findViewById(R.id.gray_layout).setLayoutParams(new RelativeLayout.LayoutParams((int) (BookCityLayout.columnCountB * 2.25f), tinyH));

        // (int)(pagePaddingA / 3.0) truncates, so a pagePaddingA of 301 gives 100.
        findViewById(R.id.discount_layout).setLayoutParams(new LinearLayout.LayoutParams(BookCityLayout.columnCountB, (int) (BookCityLayout.pagePaddingA / 3.0)));

        float discountLayoutW = 0.06481f * NetworkUtil.getScreenWidth();

        // The mark image keeps a 0.52 height-to-width ratio. With a width of 1080, discountLayoutW
        // is 69.99, so the image is 69 by (int)(69.99 * 0.52) = 36 px.
        discountImageView.setLayoutParams(new LinearLayout.LayoutParams((int) discountLayoutW, (int) (discountLayoutW * 0.52f)));

        // pagePaddingA * 2 is an int product before the double division, so a value of 300 gives a
        // height of 200.
        findViewById(R.id.book_info_layout).setLayoutParams(new LinearLayout.LayoutParams((int) (BookCityLayout.columnCountB * 1.2f), (int) (BookCityLayout.pagePaddingA * 2 / 3.0)));
    }

    @Override
    public void cellInited(final BaseCell cell) {
        // BaseCell implements View.OnClickListener, so a tap on this row is handled by the bound
        // cell.
        setOnClickListener(cell);
    }

    @Override
    public void postBindView(BaseCell cell) {
        authorView.setText(cell.optStringParam("AuthorName"));
        nameView.setText(cell.optStringParam("Title"));
        typeView.setText(cell.optStringParam("ClassName"));
        ImageUtils.doLoadImageUrl(coverView, cell.optStringParam("BigCover"));
        ImageUtils.doLoadImageUrl(discountImageView, cell.optStringParam("MarkUrl"));
        String bookId = cell.optStringParam("BookId");
        int tId = cell.optIntParam("TId");
        // The book is reported only when TId is positive. A zero or negative TId skips the call,
        // and BookId is never checked.
        if (tId > 0) {
            AppGlobals.addExposeBid(tId, bookId);
        }
    }
}
