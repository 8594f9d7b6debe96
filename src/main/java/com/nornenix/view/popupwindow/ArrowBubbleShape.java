/*
 * Computes and draws a speech-bubble outline made of a rectangle or rounded-rectangle body plus a
 * five-point arrow on one edge. onResize is the one place the geometry is built. It shrinks the
 * size by the arrow height on the arrow side and by the insets, builds bubblePath from the result,
 * then places the arrow by side, alignment, margin and clamped offset. draw fills the arrow with
 * this shape's own paint and the body with the paint passed in by the drawable, so a color set on
 * one paint does not reach the other. The setters only store values, so they take effect on the
 * next onResize.
 */
package com.nornenix.view.popupwindow;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ArrowBubbleShape extends Shape {
    /**
     * Body rectangle left after the arrow and inset shrinking; getOutline also reads it.
     */
    private RectF bounds = new RectF();
    private Path bubblePath = new Path();
    private Path arrowPath = new Path();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private int arrowOffset;
    private int arrowFlags;
    private int arrowMargin;
    private int arrowWidth, arrowHeight;
    private float[] radii;
    private float shadowRadius;
    private float cornerRadius;

    ArrowBubbleShape(@Nullable float[] radii, int arrowWidth, int arrowHeight, int arrowFlags, int arrowMargin, float cornerRadius) {
        this.radii = radii;
        paint.setStyle(Paint.Style.FILL);
        this.cornerRadius = cornerRadius;
        // A positive corner radius rounds the arrow's joints through a path effect on this paint,
        // which draws only the arrow.
        if (cornerRadius > 0) {
            paint.setPathEffect(new CornerPathEffect(cornerRadius));
        }
        this.arrowWidth = arrowWidth;
        this.arrowHeight = arrowHeight;
        this.arrowFlags = arrowFlags;
        this.arrowMargin = arrowMargin;
    }

    public void setArrowOffset(int offset) {
        arrowOffset = offset;
    }

    public void setInsets(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setShadowRadius(float radius) {
        shadowRadius = radius;
        // Puts a shadow layer with a fixed color on the arrow paint; a zero or negative radius
        // clears it.
        if (radius > 0) {
            paint.setShadowLayer(shadowRadius, 0, 0, 0x37000000);
        } else {
            paint.clearShadowLayer();
        }
    }

    public void setArrowFlags(int flags) {
        arrowFlags = flags;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas, Paint shadowPaint) {
        // The arrow is drawn first and the body second, so the body paints over the area where the
        // two meet at the edge.
        canvas.drawPath(arrowPath, paint);
        canvas.drawPath(bubblePath, shadowPaint);
    }

    @TargetApi(21)
    @Override
    public void getOutline(@NonNull Outline outline) {
        // The outline covers the body only. Equal radii, or none (radius 0), give a rounded rect,
        // and any differing entry falls back to the body path as a convex outline.
        float radius = 0;
        if (radii != null) {
            radius = radii[0];
            for (int i = 1; i < 8; i++) {
                if (radii[i] != radius) {
                    outline.setConvexPath(bubblePath);
                    return;
                }
            }
        }
        // Rounding left and top up and right and bottom down keeps the integer outline inside
        // fractional bounds.
        outline.setRoundRect((int) Math.ceil(bounds.left), (int) Math.ceil(bounds.top), (int) Math.floor(bounds.right),
                (int) Math.floor(bounds.bottom), radius);
    }

    @Override
    public void onResize(float width, float height) {
        // Example: a 200x100 size with flags 2, arrowHeight 12 and insets of 4 on every side gives
        // a body from (4,16) to (196,96).
        bounds.set(0, 0, width, height);
        // low nibble of the flags: arrow side (1 left, 2 top, 3 right, 4 bottom)
        switch (arrowFlags & 0xF) {
            case 1:
                bounds.left += arrowHeight;
                break;
            case 2:
                bounds.top += arrowHeight;
                break;
            case 3:
                bounds.right -= arrowHeight;
                break;
            case 4:
                bounds.bottom -= arrowHeight;
                break;
        }
        bounds.left += paddingLeft;
        bounds.top += paddingTop;
        bounds.right -= paddingRight;
        bounds.bottom -= paddingBottom;
        bubblePath.reset();
        if (radii != null) {
            bubblePath.addRoundRect(bounds, radii, Path.Direction.CW);
        } else {
            bubblePath.addRect(bounds, Path.Direction.CW);
        }
        // Side 0 means no arrow is built.
        if ((arrowFlags & 0xF) == 0) {
            return;
        }
        arrowPath.reset();
        float x1, y1, x2, y2, x3, y3, x4, y4, x5, y5, halfWidth;
        // Integer division, so an odd width loses a pixel: a width of 15 gives halfWidth 7.
        halfWidth = arrowWidth / 2;
        // high nibble of the flags: arrow alignment (16 end, 32 center, otherwise start)
        if ((arrowFlags & 0xF) == 1 || (arrowFlags & 0xF) == 3) {
            // arrow on the left or right edge
            if ((arrowFlags & 0xF) == 1) {
                // Points run from 1 to 5 along the edge with the tip at point 3, pushed out by
                // arrowHeight. Points 1-2 and 4-5 are 2-pixel base segments lying on the body
                // edge.
                x1 = bounds.left;
                x3 = x1 - arrowHeight;
            } else {
                x1 = bounds.right;
                x3 = arrowHeight + x1;
            }
            x2 = x4 = x5 = x1;
            switch (arrowFlags & 0xF0) {
                case 32:
                    y3 = (bounds.top + bounds.bottom) / 2;
                    y2 = y3 + halfWidth;
                    y4 = y3 - halfWidth;
                    y5 = y4 - 2;
                    y1 = y2 + 2;
                    break;
                case 16:
                    y1 = bounds.bottom - arrowMargin;
                    y2 = y1 - 2;
                    y3 = y2 - halfWidth;
                    y4 = y3 - halfWidth;
                    y5 = y4 - 2;
                    break;
                default:
                    // Start alignment example: top 0, margin 10 and width 20 give y5=10, y4=12,
                    // y3=22, y2=32 and y1=34. End alignment mirrors this from the far edge, and
                    // center alignment puts the tip on the midpoint.
                    y5 = bounds.top + arrowMargin;
                    y4 = y5 + 2;
                    y3 = y4 + halfWidth;
                    y2 = y3 + halfWidth;
                    y1 = y2 + 2;
                    break;
            }
        } else {
            // arrow on the top or bottom edge
            if ((arrowFlags & 0xF) == 2) {
                y5 = bounds.top;
                y3 = y5 - arrowHeight;
            } else {
                y5 = bounds.bottom;
                y3 = arrowHeight + y5;
            }
            y1 = y2 = y4 = y5;
            switch (arrowFlags & 0xF0) {
                case 32:
                    x3 = (bounds.left + bounds.right) / 2;
                    x2 = x3 - halfWidth;
                    x1 = x2 - 2;
                    x4 = x3 + halfWidth;
                    x5 = x4 + 2;
                    break;
                case 16:
                    x5 = bounds.right - arrowMargin;
                    x4 = x5 - 2;
                    x3 = x4 - halfWidth;
                    x2 = x3 - halfWidth;
                    x1 = x2 - 2;
                    break;
                default:
                    x1 = bounds.left + arrowMargin;
                    x2 = x1 + 2;
                    x3 = x2 + halfWidth;
                    x4 = x3 + halfWidth;
                    x5 = x4 + 2;
                    break;
            }
        }

        //处理箭头偏移逻辑
        if (arrowOffset != 0) {
            if ((arrowFlags & 0xF) == 1
                    || (arrowFlags & 0xF) == 3) {
                // The offset is clamped so the arrow stays within margin of the body edges. With a
                // body from 0 to 100, margin 10 and a start-aligned arrow from 10 to 34, an offset
                // of 80 gives 80+34 > 90, so it becomes 56 and y1 lands on 90. An offset of -20 is
                // clamped to 0.
                int offset = arrowOffset;
                if (offset + y5 < bounds.top + arrowMargin) {
                    offset = (int) (bounds.top + arrowMargin - y5);
                }
                if (offset + y1 > bounds.bottom - arrowMargin) {
                    offset = (int) (bounds.bottom - arrowMargin - y1);
                }
                y1 += offset;
                y2 += offset;
                y3 += offset;
                y4 += offset;
                y5 += offset;
            } else {// top or bottom arrow
                // Same clamp along x. If the arrow is wider than the room between the margins, the
                // second clamp wins and the arrow can pass the start margin.
                int offset = arrowOffset;
                if (offset + x1 < bounds.left + arrowMargin) {
                    offset = (int) (bounds.left + arrowMargin - x1);
                }
                if (offset + x5 > bounds.right - arrowMargin) {
                    offset = (int) (bounds.right - arrowMargin - x5);
                }
                x1 += offset;
                x2 += offset;
                x3 += offset;
                x4 += offset;
                x5 += offset;
            }
        }

        // Closed five-point polygon with a flat base on the body edge and the tip outside it.
        arrowPath.moveTo(x1, y1);
        arrowPath.lineTo(x2, y2);
        arrowPath.lineTo(x3, y3);
        arrowPath.lineTo(x4, y4);
        arrowPath.lineTo(x5, y5);
        arrowPath.close();
    }
}
