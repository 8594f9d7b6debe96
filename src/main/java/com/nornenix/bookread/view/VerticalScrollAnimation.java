/*
 * Draws continuous vertical scrolling, with pages stacked one above another and moved by a
 * distance read from the ReadViewDataAccess. drawNextPage does all of the drawing through
 * drawScroll. drawScroll splits the distance into a remainder within one page height and a page
 * count modulo 3, writes both back to the data access, then chooses which two bitmaps to draw and
 * where by the sign of the distance and the scroll direction. getCurrentBitmap repeats the same
 * split to find which bitmap covers the middle of the content area. A moved gesture ends by
 * passing the tracked vertical velocity to the shared fling runnable, and setDataAccess must run
 * first because sizes, runnable and tracker all come from it.
 */
package com.nornenix.bookread.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.VelocityTracker;

import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.view.ReadView;
import com.nornenix.bookread.view.ReadViewDataAccess;
import com.nornenix.Logger;

/**
 * 上下滚动 翻页动画
 * @hide
 */
public class VerticalScrollAnimation extends PageAnimation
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
            return VerticalScrollAnimation.class.getSimpleName();
        }
    };
    /**
     * Height of the band between the top and bottom title margins, where pages are laid out and
     * clipped.
     */
    private int pageHeight;

    private ReadViewDataAccess dataAccess;
    private ReadView.FlingRunnable flingRunnable;

    /**
     * Screen y of the boundary between the two pages drawn: the remainder of distance by
     * pageHeight, plus the top margin.
     */
    private float offset;

    /**
     * Whole pages scrolled, modulo 3; it ranges from -2 to 2 because Java's integer cast and %
     * keep the sign of the distance.
     */
    private int scrollRate;

    private VelocityTracker velocityTracker;


    /**
     * Last scroll distance read from the data access; positive and negative values lay the pages
     * out differently.
     */
    private float distance = 0;


    /**
     * Draws a bitmap at x, y, limited to the band between the two title margins; save and restore
     * keep the clip from affecting later drawing. Null or recycled bitmaps are skipped.
     */
    private void drawPageClipped(Bitmap bitmap, Canvas canvas, float x, float y)
    {
        if (bitmap != null && !bitmap.isRecycled())
        {
            canvas.save();
            canvas.clipRect(0, ReadSettings2.scrollTitleMargin, viewWidth, viewHeight - ReadSettings2.scrollTitleMargin);
            canvas.drawBitmap(bitmap, x, y, null);
            canvas.restore();
        }
    }

    private void flingWithVelocity()
    {
        // A unit of 1000 gives the velocity in pixels per second; it is cut to an int for the
        // runnable.
        velocityTracker.computeCurrentVelocity(1000);
        float velocity = velocityTracker.getYVelocity();
        flingRunnable.setYVelocity((int) velocity);
    }

    private void drawScroll(Canvas canvas)
    {
        distance = dataAccess.getDistance();

        // Example: pageHeight 1000, margin 50 and distance 2300 give rate 2 and offset 350;
        // distance -1300 gives rate -1 and offset -250; distance 3300 wraps to rate 0 with offset
        // 350.
        scrollRate = ((int) (distance / pageHeight)) % 3;
        offset = distance % pageHeight + ReadSettings2.scrollTitleMargin;

        // The data access gets the new offset and rate on every draw, before any bitmap is placed.
        dataAccess.setOffset(offset);
        dataAccess.setRate(scrollRate);

        //是否是向上滚动--不影响拖拽时的状态
        int direction = dataAccess.getDirection();
        float lastLength = dataAccess.getLastLength();
        boolean isUpScroll = false;
        // An unchanged distance has no sign to read, so direction decides: anything but DIRECTION_PREVIOUS counts
        // as upward.
        if (distance == lastLength)
        {
            isUpScroll = direction != ReadView.DIRECTION_PREVIOUS;
        }
        else
        {
            // A falling distance counts as scrolling up.
            isUpScroll = (distance - lastLength) < 0;
        }

        Logger.log(LOG_CONFIG,
                "PageTurnScroll---drawPage-->-1-1-1-1-->lastLength,length,isUpScroll,mScrollRate: " +
                        lastLength + ", " + distance + ""
                        + ", " + isUpScroll + ", " + scrollRate);
        // Rate 0 with a positive distance is laid out like rates 1 and 2, and with a negative
        // distance like rates -1 and -2; zero distance has its own case below.
        if(this.scrollRate==0){
            if(this.distance>0){
                // Upper page at offset - pageHeight, lower page at offset: previous above current
                // when not scrolling up, current above next when scrolling up.
                if(!isUpScroll){
                    Logger.log(LOG_CONFIG,"PageTurnScroll---drawPage-->0000000");
                    drawPageClipped(dataAccess.getPreBitmap(), canvas, 0,
                            offset - pageHeight);
                    drawPageClipped(dataAccess.getCurrentBitmap(), canvas, 0, offset);
                }else{
                    Logger.log(LOG_CONFIG,"PageTurnScroll---drawPage-->1111111");
                    drawPageClipped(dataAccess.getCurrentBitmap(), canvas, 0,
                            offset - pageHeight);
                    drawPageClipped(this.dataAccess.getNextBitmap(), canvas, 0, offset);
                }
            }else{
                if(isUpScroll){
                    Logger.log(LOG_CONFIG,"PageTurnScroll---drawPage-->222222-->offset,pageheight: "
                            + "" + offset + ", " + pageHeight);
                    drawPageClipped(dataAccess.getCurrentBitmap(), canvas, 0, offset);
                    drawPageClipped(dataAccess.getNextBitmap(), canvas, 0, offset + pageHeight);
                }else{
                    Logger.log(LOG_CONFIG,"PageTurnScroll---drawPage-->333333-->mDistance: " +
                            "" + distance);
                    // At distance 0 the offset equals the top margin, so the current page fills
                    // the band and the previous page sits one page height above it.
                    if(this.distance==0){
                        drawPageClipped(dataAccess.getPreBitmap(), canvas, 0,
                                offset - pageHeight);
                        drawPageClipped(dataAccess.getCurrentBitmap(), canvas, 0, offset);
                    }else{

                        drawPageClipped(dataAccess.getPreBitmap(), canvas, 0, offset);
                        drawPageClipped(dataAccess.getCurrentBitmap(), canvas, 0,
                                offset + pageHeight);
                    }
                }
            }
        }else if(this.scrollRate==-1||this.scrollRate==-2){
            // With a negative distance the offset lies above the top margin, so the upper page is
            // drawn at offset and the lower one a page height below.
            if(!isUpScroll){
                Logger.log(LOG_CONFIG,"PageTurnScroll---drawPage-->4444444");
                drawPageClipped(dataAccess.getPreBitmap(), canvas, 0, offset);
                drawPageClipped(dataAccess.getCurrentBitmap(), canvas, 0, offset + pageHeight);

            }else{
                Logger.log(LOG_CONFIG,"PageTurnScroll---drawPage-->5555555-->offset,pageheight:" +
                        " " + offset + ", " + pageHeight);
                drawPageClipped(dataAccess.getCurrentBitmap(), canvas, 0, offset);
                drawPageClipped(dataAccess.getNextBitmap(), canvas, 0, offset + pageHeight);
            }
        }else if(this.scrollRate==1||this.scrollRate==2){
            // Same placement as a positive distance at rate 0.
            if(!isUpScroll){
                Logger.log(LOG_CONFIG,"PageTurnScroll---drawPage-->88888");
                drawPageClipped(dataAccess.getPreBitmap(), canvas, 0,
                        offset - pageHeight);
                drawPageClipped(dataAccess.getCurrentBitmap(), canvas, 0, offset);
            }else{
                Logger.log(LOG_CONFIG,"PageTurnScroll---drawPage-->999999");
                drawPageClipped(dataAccess.getCurrentBitmap(), canvas, 0,
                        offset - pageHeight);
                drawPageClipped(this.dataAccess.getNextBitmap(), canvas, 0, offset);
            }

        }
    }


    public VerticalScrollAnimation(Context context)
    {
        super(context);
    }

    /**
     * Does nothing; this class holds no scroller of its own.
     */
    @Override
    public void stopAnimation()
    {

    }

    @Override
    public void drawCurrentPage(Canvas canvas)
    {
        if (dataAccess == null)
        {
            return;
        }
        // Without a usable current bitmap the stored distance is left unchanged.
        if (dataAccess.getCurrentBitmap() == null || dataAccess.getCurrentBitmap().isRecycled())
        {
            return;
        }

        // This resets the scroll distance. The resting page is drawn at y scrollTitleMargin, as
        // during scrolling, still inside the margin clip.
        distance = 0;
        drawPageClipped(dataAccess.getCurrentBitmap(), canvas, 0, ReadSettings2.scrollTitleMargin);
    }

    @Override
    public void drawPrePage(Canvas canvas)
    {
        //不做任何处理
    }

    @Override
    public void onSizeChanged()
    {
        viewWidth = dataAccess.getViewWidth();
        viewHeight = dataAccess.getViewHeight();
        // Example: view height 1100 and margin 50 give pageHeight 1000.
        pageHeight = viewHeight -ReadSettings2.scrollTitleMargin-ReadSettings2.scrollTitleMargin;
    }

    @Override
    public void startAnimation(boolean isMoved)
    {
        Logger.log(LOG_CONFIG, "scroll--controllTouchPointWhenUp---111111-->isMoved: " + isMoved);
        // Only a moved gesture flings, using the velocity tracked during the drag.
        if (isMoved)
        {
            flingWithVelocity();
        }//else 原地滑一下--不做操作
    }

    @Override
    public void drawNextPage(Canvas canvas)
    {
        // All scroll drawing happens here, whichever way the page is moving.
        drawScroll(canvas);
    }

    @Override
    public Bitmap getCurrentBitmap(RectF bookRect)
    {
        Logger.log(LOG_CONFIG, "PageTurnScroll---getCurrentPageBitmap-->0000000");
        // Repeats drawScroll's split of the distance so the answer matches the layout, and writes
        // offset and rate to the data access again.
        distance = dataAccess.getDistance();

        scrollRate = ((int) (distance / pageHeight)) % 3;
        offset = distance % pageHeight + ReadSettings2.scrollTitleMargin;

        dataAccess.setOffset(offset);
        dataAccess.setRate(scrollRate);
        //是否是向上滚动--不影响拖拽时的状态
        int direction = dataAccess.getDirection();
        float lastLength = dataAccess.getLastLength();
        boolean isUpScroll = false;
        // Same direction test as in drawScroll.
        if (distance == lastLength)
        {
            isUpScroll = direction != ReadView.DIRECTION_PREVIOUS;
        }
        else
        {
            isUpScroll = (distance - lastLength) < 0;
        }

        // contentCenter is the middle of bookRect moved down by the top margin, halfCover is the
        // space from there to the bottom of the view, and offset1 is the offset measured from the
        // top of the band.
        float contentHeight = bookRect.bottom - bookRect.top;
        float contentCenter = contentHeight / 2 + bookRect.top + ReadSettings2.scrollTitleMargin;
        float halfCover = viewHeight - contentCenter;
        float offset1 = offset - ReadSettings2.scrollTitleMargin;

        // Each case returns the page covering the content middle; with a positive distance the
        // lower page wins while offset1 is strictly between 0 and halfCover. Example: viewHeight
        // 1100, margin 50 and bookRect 0 to 900 give contentCenter 500 and halfCover 600, so when
        // not scrolling up, distance 300 returns the current page and 700 the previous one.
        if(this.scrollRate==0){
            if(this.distance>0){
                if(!isUpScroll){
                    if(offset1<halfCover&&offset1>0){
                        return dataAccess.getCurrentBitmap();
                    }else{
                        return dataAccess.getPreBitmap();
                    }

                }else{
                    if(offset1<halfCover&&offset1>0){
                        return this.dataAccess.getNextBitmap();
                    }else{
                        return dataAccess.getCurrentBitmap();
                    }
                }
            }else{
                // With a zero or negative distance the upper page wins while offset1 is between
                // -contentCenter and 0; at distance 0 offset1 is 0, so the current page is
                // returned when contentCenter is positive.
                if(isUpScroll){
                    if(offset1>-contentCenter&&offset1<=0){
                        return dataAccess.getCurrentBitmap();
                    }else{
                        return this.dataAccess.getNextBitmap();
                    }
                }else{
                    if(offset1<=-contentCenter||offset1>=0){
                        return dataAccess.getCurrentBitmap();
                    }else{
                        return dataAccess.getPreBitmap();
                    }
                }
            }
        }else if(this.scrollRate==-1||this.scrollRate==-2){
            if(!isUpScroll){
                if(offset1>-contentCenter&& offset1<0){
                    return dataAccess.getPreBitmap();
                }else{
                    return dataAccess.getCurrentBitmap();
                }

            }else{
                if(offset1>-contentCenter&&offset1<0){
                    return dataAccess.getCurrentBitmap();
                }else{
                    return dataAccess.getNextBitmap();
                }
            }
        }else if(this.scrollRate==1||this.scrollRate==2){
            if(!isUpScroll){
                if(offset1<halfCover&&offset1>0){
                    return dataAccess.getCurrentBitmap();
                }else{
                    return dataAccess.getPreBitmap();
                }
            }else{
                if(offset1<halfCover&&offset1>0){
                    return this.dataAccess.getNextBitmap();
                }else{
                    return dataAccess.getCurrentBitmap();
                }
            }
        }
        return null;
    }


    @Override
    public void setDataAccess(ReadViewDataAccess dataAccess)
    {
        // Sizes must be set before pageHeight and the layout in drawScroll can be used; the fling
        // runnable and velocity tracker are objects of the data access that flingWithVelocity
        // uses.
        this.dataAccess = dataAccess;
        onSizeChanged();

        pageHeight = viewHeight -ReadSettings2.scrollTitleMargin-ReadSettings2.scrollTitleMargin;
        flingRunnable = dataAccess.getFlingRunnable();
        velocityTracker = dataAccess.getVelocityTracker();
    }

    @Override
    public void release()
    {

    }
}
