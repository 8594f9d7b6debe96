/*
 * Extends ScrollView so that when the content sits at its scroll top and the finger drags
 * downward, a header view and the first child are laid out lower by a damped amount, then slide
 * back with a short animation on release or cancel. onInterceptTouchEvent records the down
 * position and the header's rest bounds. handleMove shifts both views while the drag lasts.
 * animateBack restores them and may fire the turn callback. Scroll offsets and over-scroll are
 * reported to a listener, and setHeader must be called before the first touch because header
 * bounds are read on each down event.
 */
package com.nornenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

import com.nornenix.Logger;
import com.nornenix.R;

public class PullScrollView extends ScrollView {

    /**
     * Scales finger travel into view travel; together with the 0.8 factor in handleMove the header
     * moves 0.4 times and the content 0.5 times the finger distance.
     */
    private static final float DRAG_FACTOR = 0.5f;
    private static final int TURN_THRESHOLD = 50;
    private View headerView;
    private View contentView;

    /**
     * Scroll offset at or above which onScrollPositionChanged reports true; read from styled
     * attribute index 1 (-1 if unset), and stays 0 when there are no attrs.
     */
    private int scrollThreshold;
    private OnScrollStateChangedListener scrollListener;
    private OnTurnListener turnListener;
    /**
     * Upper bound in pixels on the header's downward shift during a pull, read from styled
     * attribute index 2.
     */
    private int maxDragDistance;
    /**
     * Header top and bottom for the latest drag frame; animateBack compares currentTop with
     * headerTop for the animation distance and the turn check.
     */
    private int currentTop;

    /**
     * Y the drag is measured from: set on each down event and re-based in handleMove when the
     * content first reaches scroll offset 0.
     */
    private float touchDownY;
    private int headerBottomOrigin;
    private int headerTopOrigin = 0;
    /**
     * True while a downward pull is in progress, which makes onTouchEvent consume events instead
     * of letting ScrollView scroll.
     */
    private boolean pulled = false;
    /**
     * Content bounds before the current pull; empty means nothing has been moved since the last
     * restore.
     */
    private Rect originRect = new Rect();
    private boolean moving = false;
    private int currentBottom;
    /**
     * Header bounds at the last down event: the rest position that every pull offset is added to
     * and that animateBack returns to.
     */
    private int headerTop;
    private int headerBottom;
    /**
     * Direction locked by the first move after NORMAL; it holds until a move or release sees
     * scroll offset 0.
     */
    private PullState state = PullState.NORMAL;
    /**
     * Set when scrolling reaches offset 0 so that the next move re-bases touchDownY there instead
     * of at the original down point.
     */
    private boolean atTop = false;
    private static final Logger.LogConfig LOG_CONFIG = new Logger.LogConfig() {

        @Override
        public String tag() {
            return PullScrollView.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return Logger.DEBUG;
        }
    };

    public PullScrollView(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public PullScrollView(Context context,
                          AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public PullScrollView(Context context,
                          AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PullScrollView);
            if (null != typedArray) {
                scrollThreshold = (int) typedArray.getDimension(1,
                        -1);
                maxDragDistance = (int) typedArray.getDimension(2,
                        -1);
                typedArray.recycle();
            }
        }
    }

    public void setHeader(View headerView) {
        this.headerView = headerView;
    }

    public void setScrollThreshold(int threshold) {
        this.scrollThreshold = threshold;
    }

    public void setOnScrollStateChanged(OnScrollStateChangedListener listener) {
        this.scrollListener = listener;
    }

    public void setOnTurnListener(OnTurnListener listener) {
        this.turnListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
        super.onFinishInflate();
    }

    /**
     * Down events pass through intercept before any child sees them, so the baseline is captured
     * even when a child consumes the touch.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownY = event.getY();
            headerTop = headerView.getTop();
            currentTop = headerTop;

            headerBottom = headerView.getBottom();
            currentBottom = headerBottom;

            // Origin bounds are taken only while headerTopOrigin is still 0.
            if (headerTopOrigin == 0) {
                headerTopOrigin = headerView.getTop();
                headerBottomOrigin = headerView.getBottom();
            }
            Logger.info(LOG_CONFIG, "onInterceptTouchEvent: mTouchDownY：" + touchDownY + ";mCurrent:" + currentTop + ";mCurrentBottom:" + currentBottom);
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Reports every vertical over-scroll offset, and onReachBottom once the visible bottom edge
     * reaches the scroll range.
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        scrollListener.onOverScroll(scrollY);
        if (getScrollY() + getHeight() >= computeVerticalScrollRange()) {
            scrollListener.onReachBottom();
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    /**
     * 检测滚动change
     *
     * @param l 相对与当前容器的dx
     * @param t 相对于当前容器的dy, 0代表为顶部
     */
    @Override
    protected void onScrollChanged(int l,
                                   int t,
                                   int oldl,
                                   int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (getScrollY() == 0) {
            atTop = true;
        }
        // With a threshold of 200, an offset of 250 reports true and an offset of 150 reports
        // false.
        if (getScrollY() >= scrollThreshold) {
            scrollListener.onScrollPositionChanged(true, getScrollY());
        } else {
            scrollListener.onScrollPositionChanged(false, getScrollY());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.debug(LOG_CONFIG, "PullScrollerView: onTouchEvent");
        // Pull handling runs only when a first child exists; the return value keeps ScrollView
        // from scrolling while a pull is active.
        if (contentView != null) {
            handleAction(event);
        }
        /**
         * 如果scrollview 已经拉伸，不需要进行onTouchEvent的事件， 只需要不断的去执行上面的逻辑即可
         */
        return pulled || super.onTouchEvent(event);
    }

    private void handleAction(MotionEvent event) {
        int actionMasked = event.getAction();
        switch (actionMasked) {
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Restores only when this gesture actually moved the views and captured
                // originRect.
                if (needsRestore()) {
                    animateBack(actionMasked == MotionEvent.ACTION_UP);
                }
                // The direction resets only at scroll top; elsewhere it carries into the next
                // gesture until handleMove sees offset 0.
                if (getScrollY() == 0) {
                    state = PullState.NORMAL;
                }
                moving = false;
                pulled = false;
                break;
        }
    }

    private boolean needsRestore() {
        return !originRect.isEmpty() && moving;
    }

    /**
     * Both views are laid out at rest immediately, and the animations start displaced so they
     * appear to slide back over 200 ms. For example, a header rest top of 300 and a currentTop of
     * 340 start the header 40 px lower.
     */
    private void animateBack(boolean released) {
        TranslateAnimation headerAnim = new TranslateAnimation(0, 0, Math.abs(headerTop - currentTop),
                0);
        final int animateDuration = 200;
        headerAnim.setDuration(animateDuration);
        headerView.startAnimation(headerAnim);
        headerView.layout(headerView.getLeft(), headerTop, headerView.getRight(), headerBottom);

        TranslateAnimation contentAnim = new TranslateAnimation(0, 0, contentView.getTop(),
                originRect.top);
        contentAnim.setDuration(animateDuration);
        contentView.startAnimation(contentAnim);
        contentView.layout(originRect.left, originRect.top, originRect.right, originRect.bottom);
        // Clearing lets the next pull capture fresh bounds and makes needsRestore false until
        // then.
        originRect.setEmpty();

        // onTurn fires only on release, when the header was pulled more than 50 px below its rest
        // top; a cancelled gesture only springs back.
        if (released && currentTop > headerTop + TURN_THRESHOLD && turnListener != null) {
            turnListener.onTurn();
        }
    }

    private void handleMove(MotionEvent event) {
        if (getScrollY() == 0) {
            state = PullState.NORMAL;
            if (atTop) {
                atTop = false;
                touchDownY = event.getY();
            }
        }
        float currentY = event.getY();
        Logger.info(LOG_CONFIG, "doActionMove: event.getY():" + event.getY() + ";mTouchDownY:" + touchDownY);
        float deltaY = currentY - touchDownY;
        Logger.debug(LOG_CONFIG, "doActionMove:" + deltaY + "mState:" + state);
        // The first move decides the direction: with touchDownY 500 and current Y 480, the delta
        // is -20 and UP is locked.
        if (deltaY < 0 && state == PullState.NORMAL) {
            state = PullState.UP;
        } else if (deltaY >= 0 && state == PullState.NORMAL) {
            state = PullState.DOWN;
        }

        Logger.debug(LOG_CONFIG, "mState:" + state);

        if (state == PullState.UP) {
            // An upward gesture never pulls, so ScrollView scrolls normally.
            if (!(deltaY < 0f)) {
                deltaY = 0f;
            }
            moving = false;
            pulled = false;
        } else if (state == PullState.DOWN) {
            Logger.debug(LOG_CONFIG, "getScrollY():" + getScrollY() + ";deltaY:" + deltaY);
            // A pull starts once downward travel reaches the current scroll offset; at offset 0,
            // any non-negative delta starts it.
            if (getScrollY() <= deltaY) {
                pulled = true;
                moving = true;
            }
            // Moving back above the start point clamps the delta to 0, so the views return to rest
            // rather than rising above it.
            if (deltaY < 0f) {
                deltaY = 0f;
            }
        }
        if (moving) {
            // Content bounds are captured once per pull, on its first moving frame.
            if (originRect.isEmpty()) {
                logSimpleRect();
                originRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(),
                        contentView.getBottom());
            }
            // A delta of 100 gives originDeltaY 40 (capped at maxDragDistance) and realDeltaY 50,
            // so the header moves 40 and the content 50.
            float originDeltaY = deltaY * 0.8f * DRAG_FACTOR;
            if (originDeltaY >= maxDragDistance) {
                originDeltaY = maxDragDistance;
            }
            currentTop = (int) (headerTop + originDeltaY);
            currentBottom = (int) (headerBottom + originDeltaY);
            float realDeltaY = (float) (originDeltaY / 0.8);
            // Both views are laid out only while the content top stays at or above currentBottom
            // minus maxDragDistance; otherwise this frame leaves them where they are.
            int headerMaxTop = currentBottom - maxDragDistance;

            int contentViewTop = (int) (originRect.top + realDeltaY);
            int contentViewBottom = (int) (originRect.bottom + realDeltaY);
            if (contentViewTop <= headerMaxTop) {
                contentView.layout(originRect.left, contentViewTop, originRect.right, contentViewBottom);
                headerView.layout(headerView.getLeft(), currentTop, headerView.getRight(), currentBottom);
            }
        }
    }

    private void logSimpleRect() {
        Logger.debug(LOG_CONFIG, "doActionMove: left:" + contentView.getLeft() + ";top:" + contentView.getTop() + ";right:" + contentView.getRight() + ";bottom:" + contentView.getBottom());
    }

    private enum PullState {

        UP,
        DOWN,
        NORMAL;

        private static final PullState[] ALL_STATES = {UP, DOWN, NORMAL};
    }

    /**
     * Its methods are called without a null check from the scroll callbacks, so a listener must be
     * set before any scrolling.
     */
    public interface OnScrollStateChangedListener {

        void onReachBottom();

        /**
         * The first argument tells whether the offset has reached scrollThreshold; the second is
         * the offset itself.
         */
        void onScrollPositionChanged(boolean top,
                                     int top1);

        void onOverScroll(int scrollY);
    }

    /**
     * Notified from animateBack after a released pull passes the turn threshold.
     */
    public interface OnTurnListener {

        void onTurn();
    }
}
