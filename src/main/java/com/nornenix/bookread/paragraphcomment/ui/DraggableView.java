/*
 * Wraps ViewDragHelper so that one child, found by id, can be dragged along one axis and then
 * settles either off the container or back where the drag began. initDrag must be called first.
 * Until then, or while the view is disabled, touches fall through to FrameLayout. Interception and
 * touch handling both go to the helper, computeScroll runs the settle animation frame by frame,
 * and DragCallback clamps positions and decides what happens on release. Once the closing flag is
 * set, no child can be captured again, so each instance closes only once.
 */
package com.nornenix.bookread.paragraphcomment.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Holds a comment panel that the user can drag away: down, or to the left when setScrollToLeft(true).
 * A drag past a third of the panel, or a fast fling, slides it out and tells the listener to close;
 * a shorter drag lets it spring back.
 */
public class DraggableView extends FrameLayout {

    public interface DraggableListener {
        void onDragClose();

        void onFlingClose();

        void onDragStart();

        void onDragRelease();
    }

    /**
     * Null until initDrag. Every touch and scroll method checks for this.
     */
    private ViewDragHelper dragHelper;
    /**
     * Zero means no drag view is set, so no child can be captured.
     */
    private int dragViewId;
    private View dragView;
    private boolean scrollToLeft;
    private DraggableListener listener;
    private boolean closing;

    public DraggableView(Context context) {
        super(context);
    }

    public DraggableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initDrag() {
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    /**
     * Clears the cached view so the next lookup uses the new id.
     */
    public void setDragViewId(int id) {
        this.dragViewId = id;
        this.dragView = null;
    }

    public void setScrollToLeft(boolean scrollToLeft) {
        this.scrollToLeft = scrollToLeft;
    }

    public void setDraggableListener(DraggableListener listener) {
        this.listener = listener;
    }

    /**
     * Looks the child up when it is first needed and caches it. If the id is 0 or not found, the
     * result is null, tryCaptureView refuses every child, and the lookup is retried next time.
     */
    private View getDragView() {
        if (dragView == null && dragViewId != 0) {
            dragView = findViewById(dragViewId);
        }
        return dragView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragHelper == null || !isEnabled()) {
            return super.onInterceptTouchEvent(ev);
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragHelper == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returns true so the rest of the gesture keeps arriving even when the helper captured
        // nothing.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each call moves the settle animation one step, and the view is invalidated again until
        // the helper reports that it is done.
        if (dragHelper != null && dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        /**
         * Position of the panel when it was captured. Clamping and the release test are measured
         * from here.
         */
        private int startLeft;
        private int startTop;

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return !closing && child == getDragView();
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            startLeft = capturedChild.getLeft();
            startTop = capturedChild.getTop();
            if (listener != null) {
                listener.onDragStart();
            }
        }

        /**
         * In vertical mode the panel moves only downward from its start, and its left edge stays
         * fixed. In left mode the top stays fixed.
         */
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return scrollToLeft ? startTop : Math.max(startTop, top);
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return scrollToLeft ? Math.min(startLeft, left) : startLeft;
        }

        /**
         * Only one axis has a nonzero range, so the helper treats drags on that axis alone.
         */
        @Override
        public int getViewVerticalDragRange(View child) {
            return scrollToLeft ? 0 : getHeight();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return scrollToLeft ? getWidth() : 0;
        }

        @Override
        public void onViewReleased(View child, float xvel, float yvel) {
            if (listener != null) {
                listener.onDragRelease();
            }
            // Velocity and distance are signed so that a positive value means toward closing.
            // Example: a 900 px panel dragged 320 px down gives 320 > 900/3 = 300, so it closes. A
            // 290 px drag springs back.
            float velocity = scrollToLeft ? -xvel : yvel;
            int moved = scrollToLeft ? startLeft - child.getLeft() : child.getTop() - startTop;
            int size = scrollToLeft ? child.getWidth() : child.getHeight();
            // A fling needs more than eight times the helper's minimum fling velocity.
            boolean fling = velocity > dragHelper.getMinVelocity() * 8;
            if (fling || moved > size / 3) {
                // Set before settling, so a touch during the slide-out cannot capture the panel
                // again.
                closing = true;
                if (scrollToLeft) {
                    // The target is a full container width to the left, or the container's bottom
                    // edge, which places the panel entirely outside.
                    dragHelper.settleCapturedViewAt(startLeft - getWidth(), startTop);
                } else {
                    dragHelper.settleCapturedViewAt(startLeft, getHeight());
                }
                if (listener != null) {
                    if (fling) {
                        listener.onFlingClose();
                    } else {
                        listener.onDragClose();
                    }
                }
            } else {
                dragHelper.settleCapturedViewAt(startLeft, startTop);
            }
            // Requests the redraw that makes computeScroll start the settle.
            invalidate();
        }
    }
}
