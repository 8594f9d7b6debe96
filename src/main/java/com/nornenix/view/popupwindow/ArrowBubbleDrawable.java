/*
 * Wraps an ArrowBubbleShape in a ShapeDrawable and keeps the drawable's reported padding in step
 * with the shape's geometry. Each setter forwards its value to the shape. setArrowFlags also
 * recomputes the padding, adding the arrow height to the side that carries the arrow.
 * setBubblePadding stores the base padding, reapplies the flags and passes the same insets to the
 * shape. The shape only rebuilds its paths in onResize, so changes to flags, insets or offset
 * appear after the next bounds change or a call to updateShapeBounds.
 */
package com.nornenix.view.popupwindow;

import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

import androidx.annotation.Nullable;

public class ArrowBubbleDrawable extends ShapeDrawable {
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private int arrowFlags;
    private int arrowSize;

    public ArrowBubbleDrawable(float radius, int arrowWidth, int arrowHeight, int arrowMargin, int arrowFlags, float cornerRadius) {
        // A zero radius yields null radii, which makes the shape a plain rectangle; any other
        // value rounds all four corners equally, with two entries per corner.
        this(radius == 0 ? null : new float[]{radius, radius, radius, radius, radius, radius, radius, radius},
                arrowWidth, arrowHeight, arrowMargin, arrowFlags, cornerRadius);
    }

    public ArrowBubbleDrawable(@Nullable float[] radii, int arrowWidth, int arrowHeight, int arrowMargin, int arrowFlags, float cornerRadius) {
        super(new ArrowBubbleShape(radii, arrowWidth, arrowHeight, arrowFlags, arrowMargin, cornerRadius));
        // Assigned before setArrowFlags, which reads it to pad the arrow side; it is the arrow
        // height, the depth the arrow sticks out from the body.
        arrowSize = arrowHeight;
        setArrowFlags(arrowFlags);
    }

    /**
     * Rebuilds the shape's paths from the current bounds, which is needed after changing flags,
     * insets or offset when the bounds themselves have not changed.
     */
    public void updateShapeBounds() {
        Shape shape = getShape();
        if (shape instanceof ArrowBubbleShape) {
            Rect bounds = getBounds();
            ((ArrowBubbleShape) shape).onResize(bounds.width(), bounds.height());
        }
    }

    public void setArrowFlags(int flags) {
        arrowFlags = flags;
        Shape shape = getShape();
        if (shape instanceof ArrowBubbleShape) {
            ((ArrowBubbleShape) shape).setArrowFlags(flags);
            // the arrow side gets extra padding for the arrow
            switch (flags & 0xF) {
                // Example: flags 2 (top), arrowSize 12 and a base top padding of 8 give a top
                // padding of 20; a side value outside 1 to 4 adds nothing to any side.
                case 1:
                    setPadding(arrowSize + paddingLeft, paddingTop, paddingRight, paddingBottom);
                    break;
                case 2:
                    setPadding(paddingLeft, arrowSize + paddingTop, paddingRight, paddingBottom);
                    break;
                case 3:
                    setPadding(paddingLeft, paddingTop, arrowSize + paddingRight, paddingBottom);
                    break;
                case 4:
                    setPadding(paddingLeft, paddingTop, paddingRight, arrowSize + paddingBottom);
                    break;
                default:
                    setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    break;
            }
        }
    }

    public void setShadowRadius(float radius) {
        Shape shape = getShape();
        if (shape instanceof ArrowBubbleShape) {
            ((ArrowBubbleShape) shape).setShadowRadius(radius);
        }
    }

    public void setArrowOffset(int offset) {
        Shape shape = getShape();
        if (shape instanceof ArrowBubbleShape) {
            ((ArrowBubbleShape) shape).setArrowOffset(offset);
        }
    }

    public void setBubblePadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;

        // Recomputes the drawable padding from the new base values, since setArrowFlags is where
        // the arrow height gets added.
        setArrowFlags(arrowFlags);

        Shape shape = getShape();
        if (shape instanceof ArrowBubbleShape) {
            ((ArrowBubbleShape) shape).setInsets(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    public void setBubbleColor(int color) {
        // Both paints take the color, because the drawable's paint fills the bubble body and the
        // shape's own paint fills only the arrow.
        getPaint().setColor(color);
        Shape shape = getShape();
        if (shape instanceof ArrowBubbleShape) {
            ((ArrowBubbleShape) shape).setColor(color);
        }
    }
}
