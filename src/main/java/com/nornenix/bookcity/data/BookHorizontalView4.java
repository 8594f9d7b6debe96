/*
 * Horizontal book row built from the bookcity_horizontal4 layout. The cover size comes from
 * BookCityLayout constants, and the margins and line limits are set in code. Each constructor
 * calls initView, which inflates the layout, sizes the cover and applies margins, line counts and
 * end ellipsis to the title, author and class texts. cellInited makes the bound Tangram cell the
 * click listener. postBindView fills the three texts and loads the BigCover URL. It reports no
 * BookId or TId.
 */
package com.nornenix.bookcity.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.bookcity.BookCityLayout;
import com.nornenix.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class BookHorizontalView4 extends CellBaseView {

    private TextView nameView, typeView, authorView;
    private RoundedImageView coverView;

    public BookHorizontalView4(Context context) {
        super(context);
        initView();
    }

    public BookHorizontalView4(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    public BookHorizontalView4(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initView();
    }

    /**
     * Sizes are applied in code after inflation, so any values in the XML for these views are
     * overwritten.
     */
    private void initView() {
        inflate(getContext(), R.layout.bookcity_horizontal4, this);
        nameView = (TextView) findViewById(R.id.book_name);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.rowGapF);
        authorView = (TextView) findViewById(R.id.book_author);
        authorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.dpTitleSize);
        typeView = (TextView) findViewById(R.id.book_type);
        typeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.dpTitleSize);

        // The cover is columnCountB wide and pagePaddingA high, the same box used by the other
        // horizontal row.
        coverView = (RoundedImageView) findViewById(R.id.cover_img);
        RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(BookCityLayout.columnCountB, BookCityLayout.pagePaddingA);
        coverView.setLayoutParams(coverParams);

        // The title, author and class texts each get their own params instance, so their bottom
        // margins can differ: rowGapD below the title, rowGapF below the author and none below the
        // class.
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The left margin dpSubtitleSize puts a gap between the cover and every text line.
        nameParams.setMargins(BookCityLayout.dpSubtitleSize, 0, 0, BookCityLayout.rowGapD);
        nameView.setLayoutParams(nameParams);
        // With setLines(2) the title always takes two lines, even when it is short. Rows then keep
        // one height, and longer titles end in an ellipsis.
        nameView.setLines(2);
        nameView.setEllipsize(TextUtils.TruncateAt.END);

        LinearLayout.LayoutParams authorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        authorParams.setMargins(BookCityLayout.dpSubtitleSize, 0, 0, BookCityLayout.rowGapF);
        authorView.setLayoutParams(authorParams);
        // With at most one line, a long author name is cut with an ellipsis and does not push the
        // class line down.
        authorView.setMaxLines(1);
        authorView.setEllipsize(TextUtils.TruncateAt.END);

        LinearLayout.LayoutParams typeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        typeParams.setMargins(BookCityLayout.dpSubtitleSize, 0, 0, 0);
        typeView.setLayoutParams(typeParams);
        typeView.setMaxLines(1);
        typeView.setEllipsize(TextUtils.TruncateAt.END);

        // The text block wraps its content and is centred vertically in its LinearLayout parent,
        // so the short text column sits in the middle beside the taller cover.
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        findViewById(R.id.book_text_layout).setLayoutParams(textLayoutParams);
    }

    @Override
    public void cellInited(final BaseCell cell) {
        // BaseCell implements View.OnClickListener, so clicks on the whole row go to the bound
        // cell.
        setOnClickListener(cell);
    }

    @Override
    public void postBindView(BaseCell cell) {
        authorView.setText(cell.optStringParam("AuthorName"));
        nameView.setText(cell.optStringParam("Title"));
        // Missing parameters come back from optStringParam as the cell's default string, so a row
        // can show empty fields.
        typeView.setText(cell.optStringParam("ClassName"));
        ImageUtils.doLoadImageUrl(coverView, cell.optStringParam("BigCover"));
    }
}
