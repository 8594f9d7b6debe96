/*
 * Shows one book as a horizontal item with cover, title, author, intro, a class label and an
 * optional mark image. Constructors inflate the layout and set pixel text sizes from
 * BookCityLayout, and cellInited makes the cell the click listener. postBindView fills the views
 * from the cell's params and keeps the class label visible even when ClassName is empty.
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

public class BookHorizontalView2 extends CellBaseView {

    private ImageView coverImage, markImage;
    private TextView titleText, authorText, introText, classNameText;
    /**
     * Label color as inflated, read before any bind alters it, so a cell without a usable
     * ClassColor resets the label after an earlier colored bind.
     */
    private ColorStateList defaultClassColor;

    /**
     * Called once from each constructor after super, since it needs getContext and inflates into
     * this view.
     */
    private void initViews() {
        FrameLayout.inflate(getContext(), R.layout.bookcity_horizontal2, this);
        titleText = findViewById(R.id.book_name);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.getDpFooterHeight());
        introText = findViewById(R.id.book_intro);
        introText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.getCellHeight());
        authorText = findViewById(R.id.book_author);
        authorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.getLineHeight());
        classNameText = findViewById(R.id.book_type);
        classNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.getPadding());
        defaultClassColor = classNameText.getTextColors();
        coverImage = findViewById(R.id.book_cover);
        markImage = findViewById(R.id.book_finished);

        // LinearLayout params, so book_text_layout is assumed to sit in a LinearLayout; its height
        // is fixed to getPagePaddingB() pixels while its width wraps.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        lp1.height = BookCityLayout.getPagePaddingB();
        findViewById(R.id.book_text_layout).setLayoutParams(lp1);

    }

    public BookHorizontalView2(Context context) {
        super(context);
        initViews();
    }

    public BookHorizontalView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BookHorizontalView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    public void cellInited(BaseCell cell) {
        // The bound cell serves as the click listener for the whole item.
        setOnClickListener(cell);
    }

    @Override
    public void postBindView(BaseCell cell) {
        authorText.setText(cell.optStringParam("AuthorName"));
        titleText.setText(cell.optStringParam("Title"));
        introText.setText(cell.optStringParam("Intro"));
        classNameText.setText(cell.optStringParam("ClassName"));
        // ClassColor is parsed on every bind; a missing or invalid value falls back to the layout's
        // color so the mark and cover still load.
        final String classColor = cell.optStringParam("ClassColor");
        try {
            // For example "#FF8800" parses to an orange color, while a malformed value such as
            // "#12" makes Color.parseColor throw and lands in the catch.
            if (TextUtils.isEmpty(classColor)) classNameText.setTextColor(defaultClassColor);
            else classNameText.setTextColor(Color.parseColor(classColor));
        } catch (IllegalArgumentException e) {
            classNameText.setTextColor(defaultClassColor);
        }

        final String markUrl = cell.optStringParam("MarkUrl");
        if (!TextUtils.isEmpty(markUrl)) {
            markImage.setVisibility(View.VISIBLE);
            ImageUtils.doLoadImageUrl(markImage, markUrl);
        } else markImage.setVisibility(View.GONE);
        ImageUtils.doLoadImageUrl(coverImage, cell.optStringParam("BigCover"));
    }
}
