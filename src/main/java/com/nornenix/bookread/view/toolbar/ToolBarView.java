/*
 * Shows a bar made of a center content area and an arrow image, which fades and scales in each
 * time it is attached or becomes visible. ToolBarView is the outer FrameLayout and holds one inner
 * ToolBarBar. It passes content, arrow images, offsets and size caps to the bar, and in its own
 * layout it pushes the current mode and the bar's center x into the bar before laying it out.
 * ToolBarBar measures its center container and both arrows, then shows one arrow: below the
 * content in down mode and above it otherwise, overlapping the content by the bottom or top
 * offset. The entrance animation comes from the outer createAnimation and uses the outer
 * mAnimDuration.
 */
package com.nornenix.bookread.view.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nornenix.Logger;

public class ToolBarView extends FrameLayout {
    /**
     * Logging settings tagged with ToolBarBar's simple name, at the shared Logger level.
     */
    protected static final Logger.LogConfig logConfig = new Logger.LogConfig() {
        @Override
        public String tag() {
            return ToolBarBar.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }
    };

    /**
     * Children are added as container, down arrow, up arrow, so both arrows draw over the
     * container where they overlap it.
     */
    class ToolBarBar extends FrameLayout {
        private final ImageView mDownArrow, mUpArrow;
        private final ViewGroup mCenterContainer;
        /**
         * Left and right keep the arrow at least that far from the bar's edges; top and bottom are
         * how far the arrow overlaps the container in up and down mode.
         */
        private int mLeftOffset, mTopOffset, mRightOffset, mBottomOffset;
        /**
         * Integer.MAX_VALUE means no cap, since Math.min in onMeasure then keeps the measured
         * size.
         */
        private int mMaxWidth = Integer.MAX_VALUE, mMaxHeight = Integer.MAX_VALUE;
        /**
         * Horizontal arrow center in the parent's coordinates; onLayout subtracts the bar's left
         * edge to make it local.
         */
        private int mCenterX;
        private boolean mDownMode = true;

        /**
         * Runs the animation on the first pre-draw after registration, when layout has already set
         * mCenterX and mDownMode. The listener removes itself, so each call animates once, and
         * returning false cancels that frame so the bar is not drawn at full size before the
         * animation starts.
         */
        private final void animateOnPreDraw() {
            final ToolBarBar bar = this;
            bar.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            AnimationSet animationSet = createAnimation(
                                    mCenterX, mDownMode);
                            animationSet.setDuration(mAnimDuration);
                            startAnimation(animationSet);
                            bar.getViewTreeObserver().removeOnPreDrawListener(
                                    this);
                            return false;
                        }
                    });

        }

        public ToolBarBar(Context context) {
            super(context, null);
            // Being clickable makes the bar consume touches inside its bounds instead of letting
            // them reach views behind it.
            setClickable(true);

            mCenterContainer = new FrameLayout(context);
            addView(mCenterContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mDownArrow = new ImageView(context);
            addView(mDownArrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mUpArrow = new ImageView(context);
            addView(mUpArrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        public View getCenterChild() {
            // Gives the content only when the container holds exactly one child; an empty
            // container, or one holding several children, gives null.
            return mCenterContainer.getChildCount() == 1 ? mCenterContainer.getChildAt(0)
                    : null;
        }

        public void setCenterView(View view, LayoutParams params) {
            // A null view is ignored and the current content is kept.
            if (view == null)
                return;
            mCenterContainer.removeAllViews();
            if (params == null)
                params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
            mCenterContainer.addView(view, params);
        }

        /**
         * No layout is requested here, so new offsets take effect on the next measure and layout
         * pass.
         */
        public void setOffsets(int left, int top, int right, int bottom) {
            mLeftOffset = left;
            mTopOffset = top;
            mRightOffset = right;
            mBottomOffset = bottom;
        }

        public void setDownArrowResource(int resId) {
            // A zero id leaves the image unchanged; the image goes to mUpArrow, which is the arrow
            // shown below the content in down mode.
            if (resId != 0)
                mUpArrow.setImageResource(resId);
        }

        public void setDownMode(boolean downMode) {
            mDownMode = downMode;
        }

        public void setMaxSize(int maxWidth, int maxHeight) {
            mMaxWidth = maxWidth;
            mMaxHeight = maxHeight;
            // The caps are read in onMeasure, so a new layout pass is needed.
            requestLayout();
        }

        public void setCenterLayoutResource(int resId) {
            if (resId != 0) {
                mCenterContainer.removeAllViews();
                // Inflating with the container as root attaches the inflated views to it.
                LayoutInflater.from(getContext()).inflate(resId,
                        mCenterContainer);
            }
        }

        public void setCenterX(int centerX) {
            mCenterX = centerX;
        }

        public void setUpArrowResource(int resId) {
            // A zero id leaves the image unchanged; the image goes to mDownArrow, which is the
            // arrow shown above the content in up mode.
            if (resId != 0)
                mDownArrow.setImageResource(resId);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Plays the entrance animation on the first draw after attaching.
            animateOnPreDraw();
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            if (mDownMode) {
                mDownArrow.setVisibility(View.INVISIBLE);
                mUpArrow.setVisibility(View.VISIBLE);

                // Centers the arrow on mCenterX in local coordinates, e.g. center 200, arrow 20
                // wide, bar left 50 gives 200 - 10 - 50 = 140.
                int left = mCenterX - mUpArrow.getMeasuredWidth() / 2 - l;
                if (left < mLeftOffset)
                    left = mLeftOffset;
                // This clamp runs after the left one, so when the bar is too narrow for both, the
                // right offset wins.
                if (left + mUpArrow.getMeasuredWidth() > (r - l) - mRightOffset)
                    left = (r - l) - mRightOffset - mUpArrow.getMeasuredWidth();

                // The arrow's top edge sits bottomOffset pixels above the container's bottom, so
                // the two overlap.
                mUpArrow.layout(left, mCenterContainer.getMeasuredHeight()
                                - mBottomOffset, left + mUpArrow.getMeasuredWidth(),
                        mCenterContainer.getMeasuredHeight() - mBottomOffset
                                + mUpArrow.getMeasuredHeight());

                // Remeasures the container at the full bar width, keeping the height found in
                // onMeasure, so its content spans the bar.
                mCenterContainer.measure(MeasureSpec.makeMeasureSpec(r - l,
                        MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                        mCenterContainer.getMeasuredHeight(),
                        MeasureSpec.EXACTLY));
                mCenterContainer.layout(0, 0, r - l,
                        mCenterContainer.getMeasuredHeight());

            } else {
                mDownArrow.setVisibility(View.VISIBLE);
                mUpArrow.setVisibility(View.INVISIBLE);
                int left = mCenterX - mDownArrow.getMeasuredWidth() / 2 - l;
                if (left < mLeftOffset)
                    left = mLeftOffset;
                if (left + mDownArrow.getMeasuredWidth() > (r - l) - mRightOffset)
                    left = (r - l) - mRightOffset - mDownArrow.getMeasuredWidth();

                mDownArrow.layout(left, 0, left + mDownArrow.getMeasuredWidth(),
                        mDownArrow.getMeasuredHeight());

                // The container starts topOffset pixels above the arrow's bottom edge; e.g. a
                // 20-pixel arrow with offset 4 gives top 16.
                int top = mDownArrow.getMeasuredHeight() - mTopOffset;

                int bottom = top + mCenterContainer.getMeasuredHeight();

                mCenterContainer.measure(MeasureSpec.makeMeasureSpec(r - l,
                        MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                        bottom - top, MeasureSpec.EXACTLY));

                mCenterContainer.layout(0, top, r - l, bottom);
            }

        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // An UNSPECIFIED spec sets no limit, so the children may take their natural size.
            int widthMax = Integer.MAX_VALUE;
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED)
                widthMax = MeasureSpec.getSize(widthMeasureSpec);
            int heightMax = Integer.MAX_VALUE;
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED)
                heightMax = MeasureSpec.getSize(heightMeasureSpec);

            // measureChildWithMargins needs margin layout params, which the FrameLayout params
            // added in the constructor provide.
            measureChildWithMargins(mDownArrow,
                    MeasureSpec.makeMeasureSpec(widthMax, MeasureSpec.AT_MOST),
                    0, MeasureSpec.makeMeasureSpec(heightMax,
                            MeasureSpec.AT_MOST), 0);

            measureChildWithMargins(mCenterContainer,
                    MeasureSpec.makeMeasureSpec(widthMax, MeasureSpec.AT_MOST),
                    0, MeasureSpec.makeMeasureSpec(heightMax,
                            MeasureSpec.AT_MOST), 0);

            measureChildWithMargins(mUpArrow,
                    MeasureSpec.makeMeasureSpec(widthMax, MeasureSpec.AT_MOST),
                    0, MeasureSpec.makeMeasureSpec(heightMax,
                            MeasureSpec.AT_MOST), 0);

            // Takes the taller of the two arrangements, e.g. down arrow 20, container 100, top
            // offset 4 gives 116, and up arrow 20 with bottom offset 2 gives 118, so the height is
            // 118.
            int height = Math.max(mDownArrow.getMeasuredHeight()
                            + mCenterContainer.getMeasuredHeight() - mTopOffset,
                    mUpArrow.getMeasuredHeight()
                            + mCenterContainer.getMeasuredHeight() - mBottomOffset);

            // Width follows the container alone, since each arrow is placed inside that width.
            int width = mCenterContainer.getMeasuredWidth();
            setMeasuredDimension(Math.min(width, mMaxWidth),
                    Math.min(height, mMaxHeight));
        }

        @Override
        protected void onVisibilityChanged(View changedView, int visibility) {
            super.onVisibilityChanged(changedView, visibility);
            // Also called when an ancestor's visibility changes, so the animation replays every
            // time the bar becomes visible again.
            if (visibility == View.VISIBLE)
                animateOnPreDraw();
        }

    }

    /**
     * Animation length in milliseconds, read each time createAnimation builds a set.
     */
    private int mAnimDuration = 500;
    private final ToolBarBar mBar;

    private int mCenterOffsetX;
    /**
     * Top edge of the bar within this view, used in onLayout.
     */
    private int mCenterOffsetY;
    private boolean mDownMode = true;

    public ToolBarView(Context context) {
        this(context, null);
    }

    public void setBarOffset(int maxBarWidth, int maxBarHeight) {
        mBar.setMaxSize(maxBarWidth, maxBarHeight);
    }

    /**
     * Requests layout so onLayout pushes the new mode into the bar; the new duration applies only
     * to animations started afterwards.
     */
    public void configure(int centerOffsetX, int centerOffsetY,
                          boolean downMode, int animDuration) {
        mCenterOffsetX = centerOffsetX;
        mCenterOffsetY = centerOffsetY;
        mDownMode = downMode;
        mAnimDuration = animDuration;
        requestLayout();
        invalidate();
    }

    /**
     * Builds a fade from transparent to opaque combined with a scale from zero to full size about
     * the horizontal middle of the bar.
     */
    protected AnimationSet createAnimation(int cx, boolean down) {
        // Passing false lets each child keep its own interpolator, so only the scale overshoots
        // and the fade stays linear.
        AnimationSet set = new AnimationSet(false);
        final AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
        final ScaleAnimation scale = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                down ? 1f : 0f);
        scale.setDuration(mAnimDuration);
        scale.setInterpolator(new OvershootInterpolator(1.2f));
        alpha.setDuration(mAnimDuration);
        set.addAnimation(scale);
        set.addAnimation(alpha);
        set.setDuration(mAnimDuration);
        return set;
    }

    public void setCenterView(View view, LayoutParams params) {
        mBar.setCenterView(view, params);
    }

    public void setBarPadding(int left, int top, int right, int bottom) {
        mBar.setOffsets(left, top, right, bottom);
    }

    protected View getBarView() {
        return mBar;
    }

    public View getCenterView() {
        return mBar.getCenterChild();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The mode must reach the bar before its layout runs, so that it places and shows the
        // matching arrow.
        mBar.setDownMode(mDownMode);
        // Centers the bar horizontally, e.g. width 400 and bar 300 gives left 50 and center x 200,
        // which the bar turns into local 150, its own middle.
        int left = ((r - l) / 2 - mBar.getMeasuredWidth() / 2);
        int top = mCenterOffsetY;
        mBar.setCenterX(left + mBar.getMeasuredWidth() / 2);
        mBar.layout(left, top, left + mBar.getMeasuredWidth(), top
                + mBar.getMeasuredHeight());
    }

    public void setCenterViewResource(int layoutResId) {
        mBar.setCenterLayoutResource(layoutResId);
    }

    public void setDownArrow(int resId) {
        mBar.setDownArrowResource(resId);
    }

    public void setUpArrow(int resId) {
        mBar.setUpArrowResource(resId);
    }

    public ToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBar = new ToolBarBar(context);
        // The bar is this view's only child, sized by its own onMeasure.
        addView(mBar, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
    }

}
