/*
 * Item decoration for a RecyclerView with a LinearLayoutManager. In getItemOffsets it reserves a
 * gap of dividerSize pixels after items, and around both ends when includeEdge is set. In onDraw
 * it paints a ColorDrawable into those gaps. Offsets follow the orientation that the layout
 * manager reports at layout time, while drawing follows the orientation given to the constructor.
 * A dividerSize of 0 or less disables both.
 */
package com.nornenix.view.popupwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int dividerSize;
    private int orientation;
    private boolean includeEdge;
    private int leftOffset;
    private int rightOffset;

    /**
     * Any orientation other than VERTICAL or HORIZONTAL throws. Horizontal lists start with
     * includeEdge on and vertical lists with it off.
     */
    public RecyclerViewDivider(Context context, int orientation) {
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            includeEdge = true;
        } else {
            includeEdge = false;
        }
    }

    /**
     * dividerSize is used directly as a pixel count for offsets and drawing.
     */
    public RecyclerViewDivider(Context context, int orientation, int dividerSize, int colorResId) {
        this(context, orientation);
        this.dividerSize = dividerSize;
        // -1 表示不绘制分隔线
        if (colorResId != -1) {
            divider = new ColorDrawable(colorResId);
        }
    }

    /**
     * Returns this so that it can be chained after the constructor.
     */
    public RecyclerViewDivider setIncludeEdge(boolean includeEdge) {
        this.includeEdge = includeEdge;
        return this;
    }

    public void setRightOffset(int rightOffset) {
        this.rightOffset = rightOffset;
    }

    /**
     * 设置分隔线开宽或者高
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        if (dividerSize <= 0) {
            return;
        }

        // Any layout manager that is not a LinearLayoutManager makes this cast throw
        // ClassCastException.
        LinearLayoutManager manager = (LinearLayoutManager) parent.getLayoutManager();

        if (manager.getOrientation() == LinearLayoutManager.VERTICAL) {
            // Every item except the last gets a gap below it; with includeEdge the last one does
            // too, and the first also gets a gap above. Example: three items, size 2, includeEdge
            // → tops 2,0,0 and bottoms 2,2,2.
            if (includeEdge || parent.getChildAdapterPosition(view) != manager.getItemCount() - 1) {
                outRect.bottom = dividerSize;
            }
            if (includeEdge && parent.getChildAdapterPosition(view) == 0) {
                outRect.top = dividerSize;
            } else {
                outRect.top = 0;
            }
            outRect.left = 0;
            outRect.right = 0;
        } else {
            // Same rule along the horizontal axis: right gaps after items, plus a left gap before
            // the first item when includeEdge is set.
            if (includeEdge || parent.getChildAdapterPosition(view) != manager.getItemCount() - 1) {
                outRect.right = dividerSize;
            }
            outRect.top = 0;
            if (includeEdge && parent.getChildAdapterPosition(view) == 0) {
                outRect.left = dividerSize;
            } else {
                outRect.left = 0;
            }
            outRect.bottom = 0;
        }
    }

    /**
     * 绘制分隔线
     */
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        // Without a drawable (color -1) nothing is painted, but getItemOffsets still reserves the
        // gaps.
        if (divider == null || dividerSize <= 0) {
            return;
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(canvas, parent);
        } else {
            drawHorizontal(canvas, parent);
        }
    }

    /**
     * For each attached child, paints a band dividerSize tall starting just below the child's
     * bottom margin, across the width inside padding and the left and right offsets.
     */
    private void drawVertical(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft() + leftOffset;
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight() - rightOffset;
        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + layoutParams.bottomMargin;
            final int bottom = top + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }

    /**
     * For each attached child, paints a strip dividerSize wide to the right of its right margin,
     * spanning the height inside padding; the left and right offsets are not used here.
     */
    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + layoutParams.rightMargin;
            final int right = left + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }
}
