/*
 * setViewPager hooks a page listener that keeps currentPosition and currentOffset, redraws the
 * line and forwards every callback to the listener set with setOnPageChangeListener, then builds
 * the tabs. notifyDataSetChanged builds one tab per adapter page, but only when the adapter
 * implements TabViewProvider; otherwise the strip stays empty. onDraw draws the line under the
 * current tab and slides it toward the next tab as the page offset grows. setShouldExpand takes
 * effect only on the next rebuild, so it must come before setViewPager or a notifyDataSetChanged
 * call.
 */
package com.nornenix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs above a ViewPager with a line under the current tab. The pager's adapter gives
 * each tab's view and is told when a tab is tapped.
 */
public class PagerSlidingTabStripLine extends HorizontalScrollView {

    public interface TabViewProvider {
        View getTabView(int position);

        void onTabClicked(int index);
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegateListener;
    private boolean shouldExpand;
    private int currentPosition;
    private float currentOffset;

    public PagerSlidingTabStripLine(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStripLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the tab row to the strip's width when the tabs are narrower,
        // which the equal-width mode relies on.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this the indicator line would never be
        // drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 2dp in pixels, for example 6 pixels at a density of 3.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    }

    /** With true, the tabs share the strip's width equally. */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
    }

    public void setIndicatorColorResource(int resId) {
        indicatorPaint.setColor(getResources().getColor(resId));
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegateListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page on the left of the swipe, and positionOffset is its
                // fraction, from 0 to 1, toward position + 1.
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
                if (delegateListener != null) {
                    delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Resets the offset to 0, so the line jumps to the selected tab until the next
                // scroll callback moves it.
                updateSelection(position);
                if (delegateListener != null) {
                    delegateListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegateListener != null) {
                    delegateListener.onPageScrollStateChanged(state);
                }
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        // Clearing first means that an adapter without TabViewProvider, or no pager at all, leaves
        // no stale tabs.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (!(adapter instanceof TabViewProvider)) {
            return;
        }
        final TabViewProvider provider = (TabViewProvider) adapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tab = provider.getTabView(i);
            // addView throws for a view that already has a parent, so a tab view kept from another
            // layout is detached first.
            if (tab.getParent() != null) {
                ((LinearLayout) tab.getParent()).removeView(tab);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pager moves before the provider hears of the tap; position is the loop
                    // index captured for each tab.
                    pager.setCurrentItem(position);
                    provider.onTabClicked(position);
                }
            });
            // Width 0 with weight 1 splits the width equally among the tabs; otherwise each tab is
            // as wide as its content and the row may scroll.
            tabsContainer.addView(tab, shouldExpand
                    ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        updateSelection(pager.getCurrentItem());
    }

    private void updateSelection(int position) {
        currentPosition = position;
        currentOffset = 0;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // The selected state lets tab views with state-based backgrounds or colours show the
            // current tab; a position out of range selects none.
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        // No line is drawn when there are no tabs or when currentPosition has no tab.
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (currentOffset > 0f && next != null) {
            // Example: a current tab from 0 to 200, a next tab from 200 to 360 and an offset of
            // 0.5 give a left of 100 and a right of 280.
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
