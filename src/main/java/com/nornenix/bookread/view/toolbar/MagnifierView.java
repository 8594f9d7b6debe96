/*
 * Draws a magnifying lens: a width×size window of a source view, cut out around the touch point
 * and painted above it (or below when there is no room above), framed by a nine-patch.
 * setSourceView() sets the source, records its on-screen position and recomputes the lens size
 * from the reading settings. setPoint() then moves the lens, and onDraw() draws nothing until both
 * have been set.
 */
package com.nornenix.bookread.view.toolbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.nornenix.R;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.Logger;

public class MagnifierView extends View {

    protected static final Logger.LogConfig LOG = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return MagnifierView.class
                    .getSimpleName();
        }
    };

    private View sourceView;
    private Point touchPoint;
    private int width, size;
    private Bitmap bitmap;
    private NinePatch ninePatch;
    /**
     * Frame margins: the content sits insetX in from the left and right edges of the nine-patch
     * rect, and insetY in from the top and bottom.
     */
    private int insetY = DisplayUtil.dp(11f);
    private int insetX = DisplayUtil.dp(8f);
    private int offsetAbove = DisplayUtil.dp(30f);
    private int sourceX, sourceY;

    /**
     * The lens height is twice the screen padding but at least 60dp, and the width is always twice
     * the height. For example, a padding of 20px at density 2 gives max(40, 120) = 120 high and
     * 240 wide.
     */
    private void computeSize() {
        int dp = ReadSettings2.getInstance().getScreenPadding();
        if (ReadSettings2.getInstance().isPortrait()) {
            size = Math.max(dp * 2, DisplayUtil.dp(60f));
            width = size * 2;
        } else {
            size = Math.max(dp * 2, DisplayUtil.dp(60f));
            width = size * 2;
        }
    }

    public MagnifierView(Context context) {
        super(context);
        computeSize();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The field is nulled here, so onDraw() decodes the frame again if the view is drawn after
        // being reattached.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceView != null && touchPoint != null) {
            // Left edge of the lens, centred on the touch x and clamped into [0, source width −
            // 2·insetX − width]. For example, width 240 and touch x 100 give max(0, −20) = 0.
            int l = Math.max(0, touchPoint.x - width / 2);
            if (l + width > sourceView.getWidth() - insetX * 2) {
                l = Math.max(
                        0,
                        sourceView.getWidth() - insetX * 2
                                - width);
            }
            // The lens top sits above the touch point by the lens height, insetY, offsetAbove, a
            // further 50px and the top padding. With size 120, insetY 22, offsetAbove 60, padding
            // 0 and touch y 500: 500 − 202 − 50 = 248. At 0 or less the lens flips below the
            // finger, 2·offsetAbove down, and is pulled back up if it would pass the source's
            // bottom.
            int t = touchPoint.y - (size + insetY + offsetAbove) - 50 - ReadSettings2.getInstance().getPaddingTop();
            if (t <= 0) {
                t = touchPoint.y
                        + offsetAbove * 2;
                if (t + size > sourceView.getHeight()) {
                    t = sourceView.getHeight() - size - insetY;
                }
            }
            // Adding the source's screen position moves the lens from source coordinates to this
            // view's canvas.
            final int longTapX = l + sourceX;
            final int longTapY = t + sourceY;
            canvas.save();
            final Rect clipBounds = canvas.getClipBounds();
            // The clip is the frame's inner content area, width×size, offset by the insets from
            // the lens origin.
            clipBounds.set(clipBounds.left + longTapX + insetX, clipBounds.top
                    + longTapY + insetY, clipBounds.left + longTapX
                            + insetX + width, clipBounds.top + longTapY
                            + insetY + size);
            canvas.clipRect(clipBounds);

            // The region shown is width×size centred on the touch point and clamped inside the
            // source. Horizontally this equals l, so the x shift reduces to sourceX. Vertically,
            // the region's top (touch y − size/2, clamped) is mapped onto the lens top.
            int x = Math.max(0, touchPoint.x - width / 2);
            int y = Math.max(0, touchPoint.y - size / 2);
            canvas.translate(
                    -(x + width > sourceView.getWidth() - insetX
                            * 2 ? Math.max(
                            0,
                            sourceView.getWidth() - insetX
                                    * 2
                                    - width)
                            : x)
                            + longTapX,
                    -(y
                            + size > sourceView.getHeight()
                            - insetY * 2 ? Math
                            .max(0,
                                    sourceView.getHeight()
                                            - insetY
                                            * 2
                                            - size)
                            : y)
                            + longTapY);
            // The source is drawn under the clip and translation, and restore() runs before the
            // frame is drawn, so the frame itself is not clipped.
            sourceView.draw(canvas);
            canvas.restore();
            // The frame is decoded lazily on the first draw; its nine-patch chunk decides how it
            // stretches to fill the lens rect.
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getContext()
                        .getResources(), R.drawable.magnifier);
                ninePatch = new NinePatch(bitmap, bitmap
                        .getNinePatchChunk(), null);
            }
            final Rect rect = new Rect(longTapX, longTapY,
                    longTapX + width + insetX * 2, longTapY + size
                    + insetY * 2);
            ninePatch.draw(canvas, rect);
        }
    }

    /**
     * Only stores the reference. Nothing is invalidated here, so the caller must trigger the
     * redraw.
     */
    public void setPoint(Point point) {
        touchPoint = point;
    }

    /**
     * A null view keeps the previous source and its screen position, but the size is still
     * recomputed from the current settings.
     */
    public void setSourceView(View view) {
        if (view != null) {
            sourceView = view;
        }
        computeSize();
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            sourceX = location[0];
            sourceY = location[1];
        }
    }
}
