/*
 * Shows one book as a compact tile: a cover image, title, author, an optional class label and an
 * optional corner mark image. Every constructor inflates the layout and applies pixel sizes from
 * BookCityLayout. Tangram then calls cellInited to hook clicks and postBindView to fill the views
 * from the cell's string params.
 */
package com.nornenix.bookcity.data;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.R;
import com.nornenix.bookcity.BookCityLayout;

public class BookHorizontalShortView extends CellBaseView {

    private ImageView coverImage, finishedImage;
    private TextView titleText, authorText, classNameText;
    /**
     * Text color of the class label as inflated, captured before any bind changes it so a later
     * bind can restore it.
     */
    private ColorStateList defaultClassColor;

    /**
     * Runs after the superclass constructor in each constructor, since it needs getContext and
     * inflates into this view. Text sizes are given in pixels and override whatever sizes the
     * layout file sets.
     */
    private void initViews() {
        FrameLayout.inflate(getContext(), R.layout.bookcity_grid_item_h, this);
        titleText = findViewById(R.id.book_name);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.getDpFooterHeight());
        authorText = findViewById(R.id.book_author);
        authorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.getLineHeight());
        classNameText = findViewById(R.id.book_type);
        classNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.getPadding());
        defaultClassColor = classNameText.getTextColors();
        coverImage = findViewById(R.id.cover);
        finishedImage = findViewById(R.id.finished);

        // Typed as LinearLayout params, so book_text_layout must sit in a LinearLayout; its width
        // wraps while its height is fixed to BookCityLayout.getPagePaddingB() pixels.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        lp1.height = BookCityLayout.getPagePaddingB();
        findViewById(R.id.book_text_layout).setLayoutParams(lp1);

    }

    public BookHorizontalShortView(Context context) {
        super(context);
        initViews();
    }

    public BookHorizontalShortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BookHorizontalShortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    public void cellInited(BaseCell cell) {
        // The cell itself is the click listener, so taps are handled by the bound cell rather than
        // by this view.
        setOnClickListener(cell);
    }

    @Override
    public void postBindView(BaseCell cell) {
        authorText.setText(cell.optStringParam("AuthorName"));
        titleText.setText(cell.optStringParam("Title"));
        final String markName = cell.optStringParam("ClassName");
        // INVISIBLE rather than GONE keeps the label's space, so the other text does not shift
        // when a book has no class name.
        if (TextUtils.isEmpty(markName)) {
            classNameText.setVisibility(View.INVISIBLE);
        } else {
            classNameText.setVisibility(View.VISIBLE);
            classNameText.setText(markName);
            // ClassColor is parsed only when a label shows; a missing or invalid value falls back
            // to the layout's color.
            final String classColor = cell.optStringParam("ClassColor");
            try {
                if (TextUtils.isEmpty(classColor)) classNameText.setTextColor(defaultClassColor);
                else classNameText.setTextColor(Color.parseColor(classColor));
            } catch (IllegalArgumentException e) {
                classNameText.setTextColor(defaultClassColor);
            }
        }
        ImageUtils.doLoadImageUrl(coverImage, cell.optStringParam("BigCover"));
        final String markUrl = cell.optStringParam("MarkUrl");
        // Both branches set visibility, so a mark shown for an earlier cell does not linger when
        // this cell has no MarkUrl; GONE also frees its space.
        if (!TextUtils.isEmpty(markUrl)) {
            finishedImage.setVisibility(View.VISIBLE);
            ImageUtils.doLoadImageUrl(finishedImage, markUrl);
        } else finishedImage.setVisibility(View.GONE);
    }
}
