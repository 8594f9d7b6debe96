/*
 * Draws a 30-pixel-tall vertical gradient strip across the host's width, with its top edge at the
 * host's current scroll offset. attach must run before draw, because draw uses the gradient, paint
 * and width that attach sets. attach builds a top-to-bottom linear gradient from the host's colors
 * and stores the host's paint and view width. draw only moves the strip to the current offset and
 * paints it.
 */
package com.nornenix.bookread.voice;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

public class PageShadowDrawer {
    private GradientDrawable shadowDrawable;
    private Paint paint;
    private ShadowHost host;
    private int width;

    public void draw(Canvas canvas) {
        // The width is read once in attach, so draw keeps using the old width if the host view is
        // later resized.
        paint.reset();
        shadowDrawable.setBounds(0, (int)this.host.getScrollOffset(), width,
                (int)this.host.getScrollOffset() + 30);
        shadowDrawable.draw(canvas);
    }

    public interface ShadowHost {
        Paint getPaint();

        int getViewHeight();

        float getScrollOffset();

        int getViewWidth();

        int[] getShadowColor();

    }

    public void attach(ShadowHost host){
        this.host = host;
        this.shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,host.getShadowColor());
        shadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        shadowDrawable.setDither(true);
        this.paint = host.getPaint();
        this.width = host.getViewWidth();
    }
}
