/*
 * An ImageView that center-crops its image and always reports BookCityLayout.getCardWidth() by
 * BookCityLayout.getPagePaddingB() as its measured size, whatever its layout params say.
 */
package com.nornenix.bookcity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public class BookImageView extends ImageView {
    public BookImageView(Context context) {
        super(context);
        applyCenterCrop();
    }

    public void applyCenterCrop() {
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure still runs, then setMeasuredDimension replaces whatever size it chose.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(BookCityLayout.getCardWidth(), BookCityLayout.getPagePaddingB());
    }

    public BookImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyCenterCrop();
    }

    public BookImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCenterCrop();
    }
}
