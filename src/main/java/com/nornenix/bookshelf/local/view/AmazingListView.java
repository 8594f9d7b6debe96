/*
 * Pins a section header over the list: init installs an internal scroll listener on the base
 * class, which recomputes the header on every scroll and then forwards the event to the caller's
 * listener. The header view is not a child of the list, so this class measures it in onMeasure,
 * lays it out in onLayout and configureHeaderView, and draws it itself after the rows in
 * dispatchDraw. The current section and the push-out offset come from the adapter's SectionIndexer
 * methods, and the adapter fills the header and its fade through setPinnedHeaderAlpha.
 */
package com.nornenix.bookshelf.local.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose SectionListAdapter sections keep their header pinned at the top while their
 * rows scroll; the next section's first row pushes it out.
 */
public class AmazingListView extends ListView {
    private View headerView;
    private boolean headerVisible;
    private boolean headerShown;
    private int headerWidth;
    private int headerHeight;
    /**
     * -1 means no section pinned yet; setAdapter resets it so the new adapter is never told a
     * section of the old one was detached.
     */
    private int pinnedSection = -1;
    private SectionListAdapter sectionAdapter;
    /**
     * The caller's listener; the base class only ever holds the internal listener from init.
     */
    private OnScrollListener delegateListener;

    public AmazingListView(Context context) {
        super(context);
        init();
    }

    public AmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AmazingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // super is needed here because the override below only stores a delegate and never reaches
        // the base class.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (delegateListener != null) {
                    delegateListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                configureHeaderView(firstVisibleItem);
                if (delegateListener != null) {
                    delegateListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        delegateListener = listener;
    }

    public void setPinnedHeaderView(View view) {
        headerView = view;
        if (headerView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    /**
     * Only drawing is affected: configureHeaderView copies this flag into headerShown, which
     * dispatchDraw checks.
     */
    public void setmHeaderViewVisible(boolean visible) {
        headerVisible = visible;
        configureHeaderView(getFirstVisiblePosition());
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        sectionAdapter = adapter instanceof SectionListAdapter ? (SectionListAdapter) adapter : null;
        pinnedSection = -1;
        super.setAdapter(adapter);
    }

    private void configureHeaderView(int firstVisibleItem) {
        // A missing header, an adapter that is not a SectionListAdapter or an empty adapter all
        // hide the header.
        if (headerView == null || sectionAdapter == null || sectionAdapter.getCount() == 0) {
            headerShown = false;
            return;
        }
        int section = sectionAdapter.getSectionForPosition(firstVisibleItem);
        if (section != pinnedSection) {
            // Nothing is reported the first time, when no section was pinned.
            if (pinnedSection != -1) {
                sectionAdapter.onSectionDetached(pinnedSection);
            }
            pinnedSection = section;
        }
        int y = 0;
        int alpha = 255;
        View first = getChildAt(0);
        // The header is pushed up only while the next section starts at the second visible row and
        // that row's top has entered the header's area; headerHeight > 0 also keeps the division
        // below from running before the header is measured.
        if (first != null && headerHeight > 0
                && sectionAdapter.getPositionForSection(section + 1) == firstVisibleItem + 1
                && first.getBottom() < headerHeight) {
            y = first.getBottom() - headerHeight;
            // For example, with headerHeight 40 and the first row's bottom at 30, y is -10 and
            // alpha is 255 * 30 / 40 = 191; a bottom at 0 gives y -40 and alpha 0.
            alpha = 255 * (headerHeight + y) / headerHeight;
        }
        sectionAdapter.setPinnedHeaderAlpha(headerView, firstVisibleItem, alpha);
        headerView.layout(0, y, headerWidth, headerHeight + y);
        headerShown = headerVisible;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // The list's own measure specs are used, so the header is at most as wide as the list.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (headerView != null) {
            headerView.layout(0, 0, headerWidth, headerHeight);
            // The layout above puts the header at the top; this call then reapplies the push-out
            // offset for the rows just laid out.
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerShown && headerView != null) {
            // Drawn after the rows so the header covers them.
            drawChild(canvas, headerView, getDrawingTime());
        }
    }
}
