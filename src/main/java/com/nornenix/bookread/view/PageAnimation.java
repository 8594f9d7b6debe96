package com.nornenix.bookread.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.nornenix.bookread.view.ReadViewDataAccess;

/**
 * 示例页面动画类
 *
 */
public abstract class PageAnimation {

    /**
     * direction
     */
    public int direction = 0;

    /**
     * view width
     */
    public int viewWidth;

    /**
     * view height
     */
    public int viewHeight;

    protected Context context;

    /**
     * Subclasses keep the context and receive their data later through setDataAccess.
     */
    public PageAnimation(Context context) {
        this.context = context;
    }

    /**
     * draw current page
     *
     * @param canvas canvas object
     */
    public abstract void drawCurrentPage(Canvas canvas);

    /**
     * draw next page
     *
     * @param canvas canvas object
     */
    public abstract void drawNextPage(Canvas canvas);

    /**
     * draw pre page
     *
     * @param canvas canvas object
     */
    public abstract void drawPrePage(Canvas canvas);

    /**
     * start animation
     *
     * @param moved whether the finger moved before release
     */
    public abstract void startAnimation(boolean moved);

    /**
     * follow the finger while it moves
     */
    public void onMove() {
    }

    /**
     * size changed
     */
    public abstract void onSizeChanged();

    /**
     * stop animation
     *
     */
    public abstract void stopAnimation();

    /**
     * setAutoTurning
     *
     * @param value value
     */
    public void setAutoTurning(boolean value) {
    }

    public void release() {
    }

    /**
     * 获取当前书页的某个区域的bitmap
     * @param viewRect 区域位置
     * @return 该区域bitmap
     */
    public abstract Bitmap getCurrentBitmap(RectF viewRect);

    /**
     * Supplies the page bitmaps and view size. NoEffectPageAnimation needs it before onSizeChanged
     * or getCurrentBitmap.
     */
    public abstract void setDataAccess(ReadViewDataAccess dataAccess);

}
