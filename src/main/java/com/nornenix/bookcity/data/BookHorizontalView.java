/*
 * Shows one book as a wide row: a rounded cover beside title, author, class, status and an intro
 * line. Constructors inflate the layout and replace the layout params and text sizes of its parts
 * with pixel values from BookCityLayout. cellInited makes the cell the click listener.
 * postBindView copies the cell's params into the views and reports an exposure through AppGlobals
 * when the cell carries a positive TId.
 */
package com.nornenix.bookcity.data;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.bookcity.BookCityLayout;
import com.makeramen.roundedimageview.RoundedImageView;

public class BookHorizontalView extends CellBaseView {

    public static final float SCALE_RATIO = 0.3f;
    private final float aspectRatio = 2.969072f;
    private RoundedImageView coverImage;
    private TextView titleText, introText, authorText, classText, statusText;
    private LinearLayout hLayout;

    /**
     * Must run after the superclass constructor, because it uses getContext and inflates into this
     * view; every constructor calls it once.
     */
    private void initViews() {
        FrameLayout.inflate(getContext(), R.layout.bookcity_horizontal, this);
        hLayout = findViewById(R.id.h_layout);

        titleText = findViewById(R.id.book_name);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbHeightA);
        introText = findViewById(R.id.book_intro);
        introText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbWidthB);
        authorText = findViewById(R.id.book_author);
        authorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.rowGapG);
        classText = findViewById(R.id.book_type);
        classText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.rowGapG);
        coverImage = findViewById(R.id.cover_img);
        statusText = findViewById(R.id.book_status);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.dpSubtitleSize);

        // The outer row fills the width and wraps its height, with side margins of thumbHeightA
        // and a bottom gap of rowGapD; the typed params assume a FrameLayout parent.
        FrameLayout.LayoutParams hLayoutLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        hLayoutLP.setMargins(BookCityLayout.thumbHeightA, 0, BookCityLayout.thumbHeightA, BookCityLayout.rowGapD);
        hLayout.setLayoutParams(hLayoutLP);
        // RelativeLayout params fix the cover at columnCountA pixels wide and coverWidthA pixels
        // tall.
        RelativeLayout.LayoutParams coverLP = new RelativeLayout.LayoutParams(BookCityLayout.columnCountA, BookCityLayout.coverWidthA);
        coverImage.setLayoutParams(coverLP);

        LinearLayout.LayoutParams cellLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One params object is shared by name_layout and author_layout, giving both a left margin
        // of thumbWidthA.
        cellLP.setMargins(BookCityLayout.thumbWidthA, 0, 0, 0);
        findViewById(R.id.name_layout).setLayoutParams(cellLP);
        findViewById(R.id.author_layout).setLayoutParams(cellLP);
        // A new object is built before setting other margins; changing the shared one would also
        // move the name and author rows.
        cellLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cellLP.setMargins(BookCityLayout.thumbHeightB, BookCityLayout.dpSubtitleSize, 0, BookCityLayout.dpSubtitleSize);
        findViewById(R.id.book_intro).setLayoutParams(cellLP);
        cellLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Centers the text block vertically beside the cover within its LinearLayout parent.
        cellLP.gravity = Gravity.CENTER_VERTICAL;
        findViewById(R.id.book_text_layout).setLayoutParams(cellLP);
    }

    public BookHorizontalView(Context context) {
        super(context);
        initViews();
    }

    public BookHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BookHorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    public void cellInited(BaseCell cell) {
        setOnClickListener(cell);
    }

    @Override
    public void postBindView(BaseCell cell) {
        authorText.setText(cell.optStringParam("AuthorName"));
        titleText.setText(cell.optStringParam("Title"));
        introText.setText(cell.optStringParam("Intro"));
        classText.setText(cell.optStringParam("ClassName"));
        statusText.setText(cell.optStringParam("Status"));
        ImageUtils.doLoadImageUrl(coverImage, cell.optStringParam("BigCover"));
        // The exposure is recorded only for cells with a TId above zero; a cell with TId 0 or
        // below skips the call, while BookId is passed as read without a check.
        final String bid = cell.optStringParam("BookId");
        final int tid = cell.optIntParam("TId");
        if(tid > 0) AppGlobals.addExposeBid(tid, bid);
    }
}
