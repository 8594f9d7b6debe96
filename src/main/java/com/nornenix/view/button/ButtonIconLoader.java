package com.nornenix.view.button;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nornenix.NetworkUtil;

/**
 * Puts a button's icon into its image view, tinted with the colour of the button's text in its
 * current state.
 */
final class ButtonIconLoader {

    private ButtonIconLoader() {
    }

    static void loadIcon(Context context, ImageView iconView, Drawable icon, int color) {
        iconView.setImageDrawable(NetworkUtil.tintDrawable(icon, color));
    }
}
