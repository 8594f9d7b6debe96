/*
 * A TextView whose setTextColor(int) swaps any requested color for one fixed value while
 * AppGlobals.isExposeEnabled() is true and otherwise passes the color through; the constructors
 * only delegate to TextView.
 */
package com.nornenix.bookcity;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.nornenix.app.AppGlobals;

public class BookCityTextView extends TextView {
    public BookCityTextView(Context context) {
        super(context);
    }

    @Override
    public void setTextColor(int color) {
        // The flag is read on every call, so a change only affects colors set after it.
        if (AppGlobals.isExposeEnabled()) {
            color = -11579569;
        }

        super.setTextColor(color);
    }

    public BookCityTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BookCityTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BookCityTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
