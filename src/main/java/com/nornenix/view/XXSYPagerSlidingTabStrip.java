/*
 * Builds one tab view per adapter page inside a horizontal LinearLayout and paints an underline
 * beneath the current tab, sliding it between tabs as the pager scrolls. setViewPager adds a
 * page-change listener that feeds the scroll position and offset to onDraw and sends selections
 * through choose, then passes each callback on to the optional delegate. Taps and swipes both end
 * in choose, which writes the shared statics, restyles the tabs and centres the chosen tab.
 * notifyDataSetChanged reads pager, so setViewPager must come first, and a change in the adapter's
 * pages needs another notifyDataSetChanged to rebuild the row.
 */
package com.nornenix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

/**
 * A row of tabs above a ViewPager with a line under the current tab. A tab shows the page title, or
 * what the adapter's provider interfaces give for it (text, icon, image, width, description).
 * The position last chosen, by a tap or a swipe, is kept in the statics the pages read.
 */
public class XXSYPagerSlidingTabStrip extends HorizontalScrollView {

    public interface IconTabProvider {
        int getPageIconResId(int position);

        int getPageSelectedIconResId(int position);
    }

    public interface IconUrlTabProvider {
        String getPageIconUrl(int position);
    }

    public interface ContentDescriptionProvider {
        String getPageContentDescription(int position);
    }

    public interface TabProvider {
        String getTabText(int index);

        int getTabIconResId(int index);
    }

    public interface TabWidthProvider {
        int getTabWidth(int index);
    }

    public interface HeaderTabProvider {
        String getPageImageUrl(int position);

        int getPageTitleType(int position);
    }

    public interface TabStyleProvider {
        int getPageType(int position);
    }

    /** The tab last chosen; the book-city pages load only when they are this tab. */
    public static int clickPosition;
    /**
     * Set together with clickPosition by choose; all three are static, so they hold the last
     * choice made in any strip instance, not only this one.
     */
    public static int isClick;
    public static int selectedTab;

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private final int tabPadding;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegateListener;
    /**
     * Page at the pager's left edge while scrolling, or the chosen page; onDraw starts the
     * underline at this tab and updateTabStyles marks it selected.
     */
    private int currentPosition;
    /**
     * Fraction from 0 to 1 of the way to the next page, as onPageScrolled reports it; choose
     * resets it to 0.
     */
    private float currentOffset;
    private int textColor = 0xff666666;
    private int selectedTextColor = 0xffed6b89;

    public XXSYPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public XXSYPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to at least the strip's width when the tabs together are narrower.
        setFillViewport(true);
        // Keeps onDraw running, and onDraw is where the underline is painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // 2dp and 12dp in pixels; at a density of 3.0 these are 6 and 36, with the int cast
        // truncating any fraction.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        // The underline starts in the default selected colour; setTabTextColors does not change
        // it, only setIndicatorColor does.
        indicatorPaint.setColor(selectedTextColor);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // Each call adds one more listener to the given pager.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Storing position and offset and then invalidating lets onDraw move the underline
                // in step with the finger.
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
                if (delegateListener != null) {
                    delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe takes the same path as a tab tap, so the statics and the centring follow
                // either way.
                choose(position);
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
        // The tabs are built only at this point, because notifyDataSetChanged reads pager.
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegateListener = listener;
    }

    public void setTabTextColors(int normalColor, int selectedColor) {
        textColor = normalColor;
        selectedTextColor = selectedColor;
        updateTabStyles();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        // The old tabs go first, so a rebuild never doubles them; with no adapter the row stays
        // empty and onDraw finds no tab to underline.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            tabsContainer.addView(newTab(adapter, i));
        }
        // The selection starts again from the pager's page, not from the last tap.
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private View newTab(PagerAdapter adapter, final int position) {
        View tab;
        // Image sources in order: the header image URL, then the icon URL when that one is null or
        // empty; a non-empty URL gives an image tab, otherwise a text tab.
        String imageUrl = adapter instanceof HeaderTabProvider ? ((HeaderTabProvider) adapter).getPageImageUrl(position) : null;
        if (adapter instanceof IconUrlTabProvider && TextUtils.isEmpty(imageUrl)) {
            imageUrl = ((IconUrlTabProvider) adapter).getPageIconUrl(position);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageView image = new ImageView(getContext());
            image.setAdjustViewBounds(true);
            // The image tab has no text, so updateTabStyles only flags it as selected.
            Glide.with(getContext()).load(imageUrl).into(image);
            tab = image;
        }
        else {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setSingleLine();
            CharSequence title = adapter.getPageTitle(position);
            int icon = 0;
            // A non-null TabProvider text replaces the page title; its icon is shown on the left
            // only for an id above 0.
            if (adapter instanceof TabProvider) {
                String tabText = ((TabProvider) adapter).getTabText(position);
                if (tabText != null) {
                    title = tabText;
                }
                icon = ((TabProvider) adapter).getTabIconResId(position);
            }
            text.setText(title);
            if (icon > 0) {
                text.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            }
            tab = text;
        }
        if (adapter instanceof ContentDescriptionProvider) {
            tab.setContentDescription(((ContentDescriptionProvider) adapter).getPageContentDescription(position));
        }
        // A width above 0 fixes the tab at that many pixels; 0, a negative value or no provider
        // lets the tab wrap its content.
        int width = adapter instanceof TabWidthProvider ? ((TabWidthProvider) adapter).getTabWidth(position) : 0;
        tab.setLayoutParams(new LinearLayout.LayoutParams(width > 0 ? width : LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // choose runs before setCurrentItem because ViewPager fires onPageSelected only
                // when the page changes, so a tap on the current tab still records it and
                // re-centres it; for a new page choose runs twice with the same result.
                choose(position);
                pager.setCurrentItem(position);
            }
        });
        return tab;
    }

    private void choose(int position) {
        clickPosition = position;
        isClick = position;
        selectedTab = position;
        currentPosition = position;
        currentOffset = 0;
        updateTabStyles();
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab: on a 1080px strip, a tab at left 900 with width 200 gives 900 -
            // (1080 - 200) / 2 = 460; smoothScrollTo clamps targets outside the scroll range, so
            // tabs near the ends stop at the edges.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    private void updateTabStyles() {
        // Before setViewPager the adapter is null, so only text colours and selection change.
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            boolean selected = i == currentPosition;
            tab.setSelected(selected);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(selected ? selectedTextColor : textColor);
                // Per-state icons replace any TabProvider icon, but an id of 0 or below leaves the
                // current drawable in place.
                if (adapter instanceof IconTabProvider) {
                    IconTabProvider icons = (IconTabProvider) adapter;
                    int icon = selected ? icons.getPageSelectedIconResId(i) : icons.getPageIconResId(i);
                    if (icon > 0) {
                        ((TextView) tab).setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                    }
                }
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no tabs, or a position past the last tab, nothing is drawn.
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Between pages the underline blends the edges of two tabs: tab 0 at 0..200 and tab 1 at
        // 200..500 with offset 0.5 give left 100 and right 350; on the last tab there is no next
        // tab and the underline stays put.
        if (currentOffset > 0f && next != null) {
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        // The tab coordinates fit this canvas, which is already shifted by the scroll, so the bar
        // moves with the tabs.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
