/*
 * Applies a colour to an overlay layout or hides it, invoking the callback when hiding completes.
 */
package com.nornenix.bookread.paragraphcomment.ui;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public interface OverlayAnimation {
    public void setColor(@NonNull FrameLayout layout,  int color,  boolean animate);
    public void hide(@NonNull FrameLayout layout,  boolean animate, @NonNull OverlayThemeHelper.HideCallback callback);
}
