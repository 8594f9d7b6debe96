/*
 * Draws a horizontal slide page turn. The current or previous page bitmap is offset by the
 * finger's drag distance over the stationary page beneath it, with a gradient shadow along the
 * moving page's right edge. setDataAccess must run first. It supplies the bitmaps, touch
 * coordinates, view size, Scroller, shadow colours and fling runnable that every other method
 * reads. When the finger lifts, startAnimation picks a scroll distance from the drag direction and
 * offset and hands it to the ReadView fling runnable.
 */
package com.nornenix.bookread.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.widget.Scroller;

import com.nornenix.R;
import com.nornenix.bookread.view.ReadView;
import com.nornenix.bookread.view.ReadViewDataAccess;
import com.nornenix.Logger;

public class SlidePageAnimation extends PageAnimation {
    private Scroller scroller;
    private GradientDrawable shadowDrawable; // shadow along the edge of the sliding page
    /**
     * Logs at the global Logger level, tagged with this class's simple name.
     */
    private static final Logger.LogConfig LOG_CONFIG = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return SlidePageAnimation.class.getSimpleName();
        }
    };
    private ReadViewDataAccess dataAccess;

    /**
     * Page size is refreshed from the data access before each previous or next draw. The shadow
     * width comes from a dimension resource.
     */
    private int shadowWidth;
    private int pageWidth;
    private int pageHeight;
    private int bookEdgeWidth;

    @Override
    public void release() {

    }

    /**
     * scroller is the data access's own Scroller, so aborting here also stops the ReadView's
     * scroll.
     */
    @Override
    public void stopAnimation() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
    }

    public SlidePageAnimation(Context context){
        super(context);
    }
    @Override
    public void drawCurrentPage(final Canvas canvas) {
        Logger.log(LOG_CONFIG, "drawCurrentPage----->>>>>>>>");
        if (dataAccess != null && dataAccess.getCurrentBitmap() != null && !dataAccess.getCurrentBitmap().isRecycled()) {
            canvas.drawBitmap(dataAccess.getCurrentBitmap(), 0, 0, null);
        }
    }

    @Override
    public void drawPrePage(final Canvas canvas) {

        onSizeChanged();

        if (dataAccess.getCurrentBitmap() != null && !dataAccess.getCurrentBitmap().isRecycled())
            canvas.drawBitmap(dataAccess.getCurrentBitmap(), 0, 0, null);

        if (dataAccess.getPreBitmap() != null && !dataAccess.getPreBitmap().isRecycled()) {
            // The previous page starts a full width off-screen to the left and follows the finger.
            // For example, with width 1080, down at 100 and move at 500, dx is -680, so its right
            // edge sits at 400.
            float dx = dataAccess.getMoveX() - dataAccess.getDownX() - pageWidth;
            dx = clampOffset(dx, pageWidth);
            drawLeftShadow(canvas, dx);
            canvas.drawBitmap(dataAccess.getPreBitmap(), dx, 0, null);
        }
    }

    @Override
    public void onSizeChanged() {
        this.pageWidth = dataAccess.getViewWidth();
        this.pageHeight = dataAccess.getViewHeight();
    }

    /**
     * A non-fling release goes to flingPage(true), which uses the fixed full-page distances. A
     * fling uses the offset computed from the drag.
     */
    @Override
    public void startAnimation(boolean isFling) {
        if (!isFling) {
            flingPage(true);
        } else {
            flingPage(false);
        }
    }

    @Override
    public void drawNextPage(final Canvas canvas) {

        onSizeChanged();

        // Without a valid current bitmap nothing is drawn, not even the next page.
        if (dataAccess.getCurrentBitmap() == null || dataAccess.getCurrentBitmap().isRecycled()) return;

        float dx = 0;
        if (dataAccess.getNextBitmap() != null && !dataAccess.getNextBitmap().isRecycled()) {
            canvas.drawBitmap(dataAccess.getNextBitmap(), 0, 0, null);
            // The current page slides left with the drag. For example, with down at 900 and move
            // at 400, dx is -500, so it is drawn at x = -500 over the next page at 0.
            dx = dataAccess.getMoveX() - dataAccess.getDownX();
            dx = clampOffset(dx, pageWidth);

            drawLeftShadow(canvas, dx);
        }

        // If no next bitmap exists, dx stays 0 and the current page is drawn unmoved.
        canvas.drawBitmap(dataAccess.getCurrentBitmap(), dx, 0, null);
    }

    @Override
    public Bitmap getCurrentBitmap(final RectF bmpRawSize) {
        return dataAccess.getCurrentBitmap();
    }

    /**
     * Must be called before any draw or animation call, because it sets the scroller, the shadow
     * drawable, the page size and the edge and shadow widths that other methods use.
     */
    @Override
    public void setDataAccess(final ReadViewDataAccess dataAccess) {
        this.dataAccess = dataAccess;
        createShadow(dataAccess.getShadowColor());
        scroller = dataAccess.getScroller();
        onSizeChanged();
        this.bookEdgeWidth = dataAccess.getBookEdgeWidth();

        shadowWidth = context.getResources().getDimensionPixelSize(R.dimen.page_animation_slide_shandow_width);
    }

    /**
     * Keeps dx in [-pageWidth, 0], so a page never slides right of its rest position or further
     * than fully off-screen.
     */
    private float clampOffset(float dx, float pageWidth) {
        if (dx < -pageWidth) dx = -pageWidth;
        else if (dx > 0) dx = 0;
        return dx;
    }

    private void drawLeftShadow(Canvas canvas, float dx) {
        // While the finger is still down, the shadow is drawn only if the page effect is enabled.
        // After release, it is drawn regardless.
        if (dataAccess != null && !dataAccess.isTouchReleased() && !dataAccess.isPageEffectEnabled()){
            return;
        }

        final int dxInt = Math.round(dx);
        // No shadow when the page has not moved left or when it has moved a full width off-screen.
        if (dxInt >= 0) return;
        if (Math.floor(dx) <= -pageWidth) return;

        // Puts the shadow's left side on the moving page's right edge. For example, with width
        // 1080 and dx -500 it starts at x = 579.
        final int start = pageWidth - 1 + (int) dx;
        shadowDrawable.setBounds(start, 0, start + shadowWidth, pageHeight);
        shadowDrawable.draw(canvas);
    }

    private void createShadow(int[] colors) {
        shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        shadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        shadowDrawable.setDither(true);
    }

    /**
     * The distance passed to startDefaultScroll depends on direction and drag. With cancel set,
     * fixed distances of about a page are used, 20 pixels beyond a page, with bookEdgeWidth
     * subtracted for the previous direction. Otherwise offsetScroll is derived from downX - lastX
     * and pageWidth.
     */
    private void flingPage(boolean cancel) {

        final float downX = dataAccess.getDownX();
        final float lastX = dataAccess.getLastX();
        final int direction = dataAccess.getDirection();
        final float dx = dataAccess.getDx();
        final ReadView.FlingRunnable flingRunnable = dataAccess.getFlingRunnable();

        // DIRECTION_NEXT and DIRECTION_PREVIOUS are the two page-turn direction codes reported by the data access
        int offsetScroll = 0;
        if (direction == ReadView.DIRECTION_NEXT) {
            if (dx <= 0) {
                final float diff = downX - lastX;
                if ((diff - 0) > 0) {
                    // For example, with width 1080, down at 900 and last at 400, diff is 500 and
                    // offsetScroll is -580. The else branch computes the same value, diff -
                    // pageWidth.
                    offsetScroll = (int) (diff - pageWidth);
                } else {
                    offsetScroll = (int) (-pageWidth + downX - lastX);
                }
            } else {
                final float diff = (downX - lastX);
                if (diff - 0 > 0) {
                    offsetScroll = (int) (diff);
                }
            }
        } else if (direction == ReadView.DIRECTION_PREVIOUS) {
            if (dx < 0) {
                final float diff = downX - lastX;
                if (diff - 0 < 0) {
                    offsetScroll = (int) (diff);
                }
            } else {
                // For example, with width 1080, down at 100 and last at 500, offsetScroll is 1080
                // - 400 = 680.
                offsetScroll = (int) (pageWidth + downX - lastX);
            }
        }
        if (cancel) {
            if (direction == ReadView.DIRECTION_PREVIOUS) {
                flingRunnable.startDefaultScroll(pageWidth + 20 - bookEdgeWidth);
            } else if (direction == ReadView.DIRECTION_NEXT) {
                flingRunnable.startDefaultScroll(-pageWidth - 20);
            }
        } else {
            // A zero offset becomes 1 before bookEdgeWidth is subtracted, so the value passed is
            // never just 0 - bookEdgeWidth.
            flingRunnable.startDefaultScroll((offsetScroll != 0 ? offsetScroll : 1) - bookEdgeWidth);
        }
    }
}
