/*
 * Draws pages with no transition: each draw call copies the whole current, previous or next bitmap
 * from the data access to the canvas origin, and the animation hooks do nothing. setDataAccess
 * must be called first; the draw methods skip drawing while it is null, but onSizeChanged and
 * getCurrentBitmap use it without a check.
 */
package com.nornenix.bookread.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.nornenix.bookread.view.ReadViewDataAccess;
import com.nornenix.Logger;

/**
 * 示例 无效果页面动画类
 *
 */
public class NoEffectPageAnimation extends PageAnimation {

    protected static final Logger.LogConfig LOG_CONFIG = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return NoEffectPageAnimation.class.getSimpleName();
        }
    };
    private ReadViewDataAccess dataAccess;

    public NoEffectPageAnimation(Context context) {
        super(context);
    }

    /**
     * draw current page
     */
    @Override
    public void drawCurrentPage(Canvas canvas) {
        // Draws only when the data access is set and the bitmap exists and is not recycled;
        // otherwise the canvas is left as it is. The null paint draws the bitmap with default
        // settings.
        if (dataAccess != null && dataAccess.getCurrentBitmap() != null
                && !dataAccess.getCurrentBitmap().isRecycled()) {
            Logger.log(LOG_CONFIG, "drawCurrentPage------------->>>>");
            canvas.drawBitmap(dataAccess.getCurrentBitmap(), 0, 0, null);
        }
    }

    /**
     * draw pre page
     */
    @Override
    public void drawPrePage(Canvas canvas) {
        if (dataAccess != null && dataAccess.getPreBitmap() != null
                && !dataAccess.getPreBitmap().isRecycled()) {
            Logger.log(LOG_CONFIG, "drawPrePage------------->>>>");
            canvas.drawBitmap(dataAccess.getPreBitmap(), 0, 0, null);
        }
    }

    /**
     * size changed
     */
    @Override
    public void onSizeChanged() {
        // Copies the size into the inherited fields; this throws if setDataAccess has not been
        // called.
        viewWidth = dataAccess.getViewWidth();
        viewHeight = dataAccess.getViewHeight();
    }

    /**
     * draw next page
     */
    @Override
    public void drawNextPage(Canvas canvas) {
        if (dataAccess != null && dataAccess.getNextBitmap() != null
                && !dataAccess.getNextBitmap().isRecycled()) {
            Logger.log(LOG_CONFIG, "drawNextPage------------->>>>");
            canvas.drawBitmap(dataAccess.getNextBitmap(), 0, 0, null);
        }
    }

    @Override
    public Bitmap getCurrentBitmap(RectF rectF) {
        // Ignores the requested region and returns the whole current bitmap, which may be null or
        // recycled.
        return dataAccess.getCurrentBitmap();
    }

    /**
     * start animation
     */
    @Override
    public void startAnimation(boolean moved) {

    }

    /**
     * stop animation
     *
     */
    @Override
    public void stopAnimation() {

    }

    /**
     * There is no auto turning here, so the flag is ignored, like startAnimation and
     * stopAnimation.
     */
    @Override
    public void setAutoTurning(boolean value) {

    }

    @Override
    public void setDataAccess(ReadViewDataAccess dataAccess) {
        this.dataAccess = dataAccess;
    }
}
