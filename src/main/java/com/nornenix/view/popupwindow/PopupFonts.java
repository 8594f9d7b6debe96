/*
 * Gives static access to theme resources through an optional provider. Without a provider,
 * typefaces and bitmaps come back null and colors come back 0. getSymbolTypeface returns the
 * provider's bold typeface.
 */
package com.nornenix.view.popupwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

public class PopupFonts {

    /**
     * Shared by every caller and null until assigned.
     */
    private static PopupThemeProvider provider;

    public static Typeface getTypeface() {
        if (provider != null) {
            return provider.getTypeface();
        }
        return null;
    }

    public static int getColor(Context context, int attr) {
        if (provider != null) {
            return provider.resolveColor(context, attr);
        }
        return 0;
    }

    public static Typeface getSymbolTypeface() {
        if (provider != null) {
            return provider.getBoldTypeface();
        }
        return null;
    }

    public static Bitmap getBitmap(Context context, int resId) {
        if (provider != null) {
            return provider.getBitmap(context, resId);
        }
        return null;
    }
}
