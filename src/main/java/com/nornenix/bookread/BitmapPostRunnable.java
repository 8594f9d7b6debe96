/*
 * Draws a Glide-loaded bitmap into the target's canvas rectangle, aligned top-left, then notifies
 * the target's callback when one is set.
 */
package com.nornenix.bookread;

import android.graphics.Bitmap;

/**
 * 绘制加载好的位图并通知回调
 */
class BitmapPostRunnable implements Runnable {

    /**
     * Supplies canvas, rect, key, scale and the optional callback.
     */
    final DrawableTarget outer;
    final Bitmap bitmap;
    BitmapPostRunnable(DrawableTarget outer, Bitmap bitmap) {
        this.outer = outer;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        BitmapRenderer.drawBitmapWithLabel(outer.canvas, bitmap, outer.rect, outer.key, outer.scale, BitmapRenderer.Alignment.LEFT_TOP);
        if (outer.callback != null) {
            outer.callback.onSuccess();
        }
    }
}
