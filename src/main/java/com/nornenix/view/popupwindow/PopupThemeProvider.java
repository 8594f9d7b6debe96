/*
 * Supplies popup typefaces, a bitmap built for a given width and a colour resolved from an
 * attribute, where resolveColor also accepts a null context.
 */
package com.nornenix.view.popupwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

public interface PopupThemeProvider {

    Typeface getTypeface();

    Bitmap getBitmap(Context context, int width);

    Typeface getBoldTypeface();

    @ColorInt
    int resolveColor(@Nullable Context context, int attr);
}
