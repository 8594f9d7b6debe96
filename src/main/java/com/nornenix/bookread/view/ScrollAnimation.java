/*
 * Draws a horizontal page turn in which the pages slide side by side, and starts the settling
 * scroll when a gesture ends. Touch positions, page bitmaps, view size, the scroller and the fling
 * runnable all come from the ReadViewDataAccess passed to setDataAccess, so that call must come
 * before any draw, stop or start call; only drawCurrentPage checks for it being null. While
 * dragging, drawPrePage and drawNextPage place two bitmaps from the drag distance, limited by
 * clampOffset. startAnimation passes a scroll distance from startFling to the fling runnable.
 */
package com.nornenix.bookread.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.widget.Scroller;

import com.nornenix.bookread.view.ReadView;
import com.nornenix.bookread.view.ReadViewDataAccess;
import com.nornenix.Logger;

/**
 * 水平 左右 翻页动画
 * @hide
 */
public class ScrollAnimation extends PageAnimation
{
    /**
     * Logging settings: the global log level, with the simple class name as the tag.
     */
    protected static final Logger.LogConfig LOG_CONFIG = new Logger.LogConfig()
    {
        @Override
        public int logLevel()
        {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag()
        {
            return ScrollAnimation.class.getSimpleName();
        }
    };
    /**
     * Scroller taken from the data access in setDataAccess; stopAnimation aborts it while it runs.
     */
    private Scroller scroller;
    private ReadViewDataAccess dataAccess;


    /**
     *
     * @param toEdge 是否是按一定的速度拔到底部，不回弹的那种
     */
    private void startFling(boolean toEdge)
    {
        // viewWidth is refreshed first, because every distance below is measured against it.
        onSizeChanged();

        float downX = dataAccess.getDownX();
        float lastX = dataAccess.getLastX();

        int direction = dataAccess.getDirection();
        float dx = dataAccess.getDx();

        ReadView.FlingRunnable flingRunnable = dataAccess.getFlingRunnable();

        int scrollL = 0;
        if (direction == 6)
        {//上一页
            // Both inner branches give the same value, downX - lastX - viewWidth; for example,
            // width 1080, downX 100 and lastX 400 give -1380.
            if (dx <= 0)
            { //last<pass--->回弹回去-右滑回弹
                if ((downX - lastX) > 0)
                { //last<down
                    scrollL = (int) (downX - lastX - this.viewWidth);
                }
                else
                { //last>down and last<pass
                    scrollL = (int) (-this.viewWidth + downX - lastX);
                }
            }
            else
            { //last>pass右滑完成--不需要回弹--->动画滚动至完全显示上一页
                // With a positive dx a distance is set only when lastX is left of downX; otherwise
                // scrollL stays 0.
                if ((downX - lastX) - 0 > 0)
                { //last<down
                    scrollL = (int) (downX - lastX);
                }
            }

        }
        else if (direction == 5)
        {//下一页
            if (dx < 0)
            {
                if ((downX - lastX) - 0 < 0)
                { //last>down
                    scrollL = (int) (downX - lastX);
                }
            }
            else
            {
                // Example: width 1080, downX 900 and lastX 500 give 1080 + 400 = 1480.
                scrollL = (int) (this.viewWidth + downX - lastX);
            }
        }

        // A fling to the edge ignores scrollL and scrolls a fixed view width plus 20 px, positive
        // for direction 5 and negative for 6; any other direction starts nothing.
        if (toEdge)
        {
            if (direction == 5)
            {
                flingRunnable.startDefaultScroll(viewWidth+20);
            }
            else if (direction == 6)
            {
                flingRunnable.startDefaultScroll(-viewWidth - 20);
            }

        }
        else
        {
            // A zero distance is sent as 1, so a scroll of at least one pixel is still started.
            flingRunnable.startDefaultScroll(scrollL==0 ? 1 : scrollL);
        }

    }


    public ScrollAnimation(Context context)
    {
        super(context);
    }

    @Override
    public void stopAnimation()
    {
        // Only a running scroller is aborted.
        if (!scroller.isFinished())
        {
            scroller.abortAnimation();
        }
    }

    @Override
    public void drawCurrentPage(Canvas canvas)
    {
        if (dataAccess == null)
        {
            return;
        }
        if (dataAccess.getCurrentBitmap() != null && !dataAccess.getCurrentBitmap().isRecycled())
        {
            canvas.drawBitmap(dataAccess.getCurrentBitmap(), 0, 0, null);
        }
    }

    @Override
    public void drawPrePage(Canvas canvas)
    {
        onSizeChanged();
        // Drag distance, positive when the finger is right of where it went down.
        float offsetX = dataAccess.getMoveX() - dataAccess.getDownX();

        // Shifting by one width puts the previous page just off the left edge at zero drag; for
        // example, width 1080 and a 300 px drag give -780, so its right 300 px show and the
        // current page is drawn at 300.
        offsetX = clampOffset(offsetX - viewWidth, viewWidth);
        float lastX = offsetX;
        if (dataAccess.getCurrentBitmap() != null && !dataAccess.getCurrentBitmap().isRecycled())
        {
            lastX += (viewWidth);
            if (lastX > viewWidth)
            {
                lastX = 0;
            }

            canvas.drawBitmap(dataAccess.getCurrentBitmap(), lastX, 0, null);
        }


        if (dataAccess.getPreBitmap() != null && !dataAccess.getPreBitmap().isRecycled())
        {
            canvas.drawBitmap(dataAccess.getPreBitmap(), offsetX, 0, null);
        }
    }

    @Override
    public void onSizeChanged()
    {
        // Size is read again on every drag draw and every fling, so a resized view is picked up
        // without a separate call.
        viewWidth = dataAccess.getViewWidth();
        viewHeight = dataAccess.getViewHeight();
    }

    @Override
    public void startAnimation(boolean isMoved)
    {
        // A gesture without movement flings a full page to the edge; a drag settles by the
        // distance computed from the touch points.
        if (!isMoved)
        {
            startFling(true);
        }
        else
        {
            startFling(false);
        }
    }

    @Override
    public void drawNextPage(Canvas canvas)
    {
        onSizeChanged();
        if (dataAccess.getCurrentBitmap() == null || dataAccess.getCurrentBitmap().isRecycled())
        {
            return;
        }
        // Example: width 1080 and a 300 px drag to the left give -300, so the current page sits at
        // -300 and the next page at 780.
        float offsetX = clampOffset(dataAccess.getMoveX() - dataAccess.getDownX(), viewWidth);

        if (dataAccess.getNextBitmap() != null && !dataAccess.getNextBitmap().isRecycled())
        {
            float nextX = offsetX + viewWidth;

            if (nextX > viewWidth)
            {
                nextX = 0;
            }

            canvas.drawBitmap(dataAccess.getNextBitmap(), nextX, 0, null);
        }
        else
        {
            // Without a next bitmap the current page does not move, so a drag shows no shift.
            offsetX = 0;
        }


        canvas.drawBitmap(dataAccess.getCurrentBitmap(), offsetX, 0, null);
    }

    @Override
    public Bitmap getCurrentBitmap(RectF rect)
    {
        // The rect is not used; the current bitmap is always returned.
        return dataAccess.getCurrentBitmap();
    }

    @Override
    public void setDataAccess(ReadViewDataAccess dataAccess)
    {
        this.dataAccess = dataAccess;
        // The scroller cached here is the one that stopAnimation checks.
        this.scroller=dataAccess.getScroller();

        onSizeChanged();
    }

    /**
     * Limits a value to the range -width to 0: with width 1080, -1500 becomes -1080 and 200
     * becomes 0.
     */
    private float clampOffset(float value,float width){
        if (value < -width){
            value = -width;
        }
        else if (value > 0){
            value = 0;
        }
        return value;
    }

    @Override
    public void release()
    {

    }
}
