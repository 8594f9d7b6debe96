package com.nornenix.bookcity.data.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * A TabLayout whose tabs carry the titles the book city cell adds, kept when a ViewPager is joined:
 * selecting a tab shows its page (the pager's own listener moves the tab back).
 */
public class EnhanceTabLayout extends FrameLayout {
    private final TabLayout tabLayout;
    private TabLayout.ViewPagerOnTabSelectedListener pagerListener;

    public EnhanceTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabLayout = new TabLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public void removeAllTabs() {
        tabLayout.removeAllTabs();
    }

    public void addTab(String title) {
        tabLayout.addTab(tabLayout.newTab().setText(title));
    }

    public void setupWithViewPager(ViewPager viewPager) {
        if (pagerListener != null) {
            tabLayout.removeOnTabSelectedListener(pagerListener);
        }
        pagerListener = new TabLayout.ViewPagerOnTabSelectedListener(viewPager);
        tabLayout.addOnTabSelectedListener(pagerListener);
    }
}
