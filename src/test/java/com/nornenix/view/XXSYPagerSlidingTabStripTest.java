/*
 * Builds an XXSYPagerSlidingTabStrip over a ViewPager with three titled pages inside a live
 * activity's LinearLayout, then taps the third tab. It checks that the strip made one tab per page
 * from the page titles, that the tap turned the pager to page 2, that the static clickPosition and
 * isClick fields hold 2, and that the tapped tab is selected and drawn in the selected text
 * colour.
 */
package com.nornenix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A tap on a tab turns the pager to its page and records it as the chosen tab, which the book-city
 * pages compare with their own position before they load.
 */
@RunWith(RobolectricTestRunner.class)
public class XXSYPagerSlidingTabStripTest {

    @Test
    public void tappedTabTurnsPagerAndIsRecorded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        activity.setContentView(root);
        XXSYPagerSlidingTabStrip strip = new XXSYPagerSlidingTabStrip(activity);
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        root.addView(strip);
        root.addView(pager);
        final String[] titles = {"精选", "女生", "男生"};
        // Minimal adapter: each page is a plain View added to and removed from the container, and
        // getPageTitle supplies the tab texts.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // The second colour, 0xffed6b89, is the one the tapped tab must show at the end.
        strip.setTabTextColors(0xff000000, 0xffed6b89);
        strip.setViewPager(pager);

        // The tabs are the children of the strip's first child.
        ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("男生", ((TextView) tabs.getChildAt(2)).getText().toString());

        tabs.getChildAt(2).performClick();

        assertEquals(2, pager.getCurrentItem());
        // Static fields, so the values persist for anything that reads them after this tap.
        assertEquals(2, XXSYPagerSlidingTabStrip.clickPosition);
        assertEquals(2, XXSYPagerSlidingTabStrip.isClick);
        assertTrue(tabs.getChildAt(2).isSelected());
        assertEquals(0xffed6b89, ((TextView) tabs.getChildAt(2)).getCurrentTextColor());
    }
}
