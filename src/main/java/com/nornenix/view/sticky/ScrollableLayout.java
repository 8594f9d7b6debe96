/*
 * Scrolls this whole layout, not its children, by an amount clamped to 0..maxScrollY, so the
 * header slides off the top while the content, measured to the layout's full height, moves up to
 * fill the space. Touch handling starts a drag only when takesDrag allows it and scrolls by the
 * finger's movement; on release, a fast enough gesture starts a Scroller fling that computeScroll
 * steps each frame. computeScroll stops a fling at either end and, at the bottom end, passes the
 * unused distance and time on. maxScrollY starts at 0, so nothing moves until setMaxScrollY is
 * called.
 */
package com.nornenix.view.sticky;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A vertical layout whose first child is a header that scrolls away above the last child, the
 * content. The content is as tall as this layout, so once the header is scrolled off (up to
 * maxScrollY) the content fills it. A drag moves the header while the content cannot scroll further
 * towards its top (asked through the CanScrollVerticallyDelegate); a fling that reaches maxScrollY
 * hands its rest to the OnFlingOverListener.
 */
public class ScrollableLayout extends LinearLayout {

    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;

    /**
     * Upper bound for scrollY; 0 turns off dragging and pins the layout at the top.
     */
    private int maxScrollY;
    private boolean headerVisible = true;
    private boolean dragging;
    /**
     * Y of the last down event; the slop and the drag direction are measured from here.
     */
    private float downY;
    /**
     * Y of the last applied move; each drag step scrolls by the distance since this point.
     */
    private float lastY;

    private CanScrollVerticallyDelegate canScrollVerticallyDelegate;
    private OnFlingOverListener onFlingOverListener;
    private OnScrollChangedListener onScrollChangedListener;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
        this.canScrollVerticallyDelegate = delegate;
    }

    public void setOnFlingOverListener(OnFlingOverListener listener) {
        this.onFlingOverListener = listener;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.onScrollChangedListener = listener;
    }

    public void setMaxScrollY(int maxScrollY) {
        // Negative values become 0, and a current scroll past the new limit is pulled back to it
        // at once.
        this.maxScrollY = Math.max(0, maxScrollY);
        if (getScrollY() > this.maxScrollY) {
            scrollTo(0, this.maxScrollY);
        }
    }

    public int getMaxScrollY() {
        return maxScrollY;
    }

    /** A hidden header does not scroll: the layout goes back to the top and stays there. */
    public void setHeaderVisible(boolean visible) {
        this.headerVisible = visible;
        if (!visible) {
            scroller.abortAnimation();
            scrollTo(0, 0);
        }
    }

    public void setScrollY(int x, int y) {
        scroller.abortAnimation();
        // The x value passes through unchanged; only y is clamped by scrollTo.
        scrollTo(x, y);
    }

    /** Starts at scroll fromY and moves smoothly by dy (within 0..maxScrollY). */
    public void setOffsets(int fromY, int dy) {
        scroller.abortAnimation();
        scrollTo(0, fromY);
        // dy goes into the scroller unclamped and computeScroll applies the limit: from 50 with dy
        // 200 and maxScrollY 120, the final value 250 passes the end, so at 120 onFlingOver gets
        // the remaining 130 pixels and the time left.
        scroller.startScroll(0, getScrollY(), 0, dy);
        postInvalidateOnAnimation();
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll path, including scrollBy and the scroller, passes through this clamp.
        int top = headerVisible ? Math.max(0, Math.min(y, maxScrollY)) : 0;
        if (top != getScrollY() || x != getScrollX()) {
            super.scrollTo(x, top);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(t, oldt, maxScrollY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The content gets this layout's whole height, not what the header leaves of it.
        if (getChildCount() > 1) {
            View content = getChildAt(getChildCount() - 1);
            // With a 1920px layout and a 600px header the content is still measured 1920 tall, so
            // once the 600 are scrolled off it fills the layout; maxScrollY is not derived from
            // this and comes only from setMaxScrollY.
            int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            content.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(),
                    content.getLayoutParams().width), MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
        }
    }

    private boolean contentCanScrollUp() {
        return canScrollVerticallyDelegate != null && canScrollVerticallyDelegate.canScrollVertically(-1);
    }

    /** dy is the finger's move: negative up (header scrolls away), positive down. */
    private boolean takesDrag(float dy) {
        // No drag with a hidden header or with no scroll range; an upward move is taken until the
        // header is fully off, and a downward move only when the header is partly off and the
        // content is at its own top, so the content scrolls back first.
        if (!headerVisible || maxScrollY == 0) {
            return false;
        }
        if (dy < 0) {
            return getScrollY() < maxScrollY;
        }
        return getScrollY() > 0 && !contentCanScrollUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running fling, so the finger catches the header where it is.
                downY = lastY = ev.getY();
                dragging = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                trackVelocity(ev, true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, so the slop counts total travel since the touch,
                // not travel per event.
                float dy = ev.getY() - downY;
                if (!dragging && Math.abs(dy) > touchSlop && takesDrag(dy)) {
                    dragging = true;
                    // Resetting lastY here keeps the first drag step from jumping by the slop
                    // distance.
                    lastY = ev.getY();
                    if (getParent() != null) {
                        // Stops ancestors from taking over the gesture once this layout owns it.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                trackVelocity(ev, false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the children and sends it to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                trackVelocity(ev, true);
                // Consuming the down event keeps later events coming when no child took the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                if (!dragging && Math.abs(ev.getY() - downY) > touchSlop && takesDrag(ev.getY() - downY)) {
                    dragging = true;
                    lastY = ev.getY();
                }
                if (dragging) {
                    // A finger moving up 30px gives lastY - y = 30, a scroll of +30, so the header
                    // moves up; scrollTo clamps the result.
                    scrollBy(0, (int) (lastY - ev.getY()));
                    lastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                trackVelocity(ev, false);
                if (dragging && velocityTracker != null) {
                    // Pixels per second, capped at the system maximum.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocityY = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > minFlingVelocity) {
                        // Negated because an upward finger gives a negative velocity but must
                        // raise scrollY; only drags fling, and slower releases just stop.
                        fling(-velocityY);
                    }
                }
                endDrag();
                return true;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
            default:
                return true;
        }
    }

    private void trackVelocity(MotionEvent ev, boolean reset) {
        if (velocityTracker == null) {
            // Obtained lazily and cleared on each down event so movements from an earlier gesture
            // do not bias the velocity.
            velocityTracker = VelocityTracker.obtain();
        } else if (reset) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }

    private void endDrag() {
        dragging = false;
        if (velocityTracker != null) {
            // Recycled and cleared so the next gesture obtains a new tracker.
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void fling(int velocityY) {
        // With bounds this wide the scroller never stops short on its own; computeScroll decides
        // where the fling ends.
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset()) {
            return;
        }
        int y = scroller.getCurrY();
        // Flung from 100 towards a final 800 with maxScrollY 300: once the current y reaches 300,
        // the listener gets 500 pixels and the time left (duration minus elapsed, floored at 0).
        if (y >= maxScrollY && scroller.getFinalY() > maxScrollY) {
            // The header is at its end; the content takes over the rest of the fling.
            int rest = scroller.getFinalY() - maxScrollY;
            long duration = Math.max(0, scroller.getDuration() - scroller.timePassed());
            scroller.abortAnimation();
            scrollTo(0, maxScrollY);
            if (onFlingOverListener != null && rest > 0) {
                onFlingOverListener.onFlingOver(rest, duration);
            }
        } else if (y <= 0 && scroller.getFinalY() < 0) {
            scroller.abortAnimation();
            scrollTo(0, 0);
        } else {
            scrollTo(0, y);
            // Asks for the next frame so computeScroll keeps stepping until the scroller finishes.
            postInvalidateOnAnimation();
        }
    }
}
