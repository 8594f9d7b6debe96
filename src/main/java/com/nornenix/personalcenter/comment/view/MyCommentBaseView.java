/*
 * Builds a two-page swipeable screen with a comments page and a replies page under a sliding tab
 * strip. The constructor inflates the container and wires the pager, adapter and strip, and the
 * strip sends page events back here. When a swipe settles, the visible page index is stored in
 * currentTab and that page reloads with the mode given at construction. resetState and
 * onItemUpdated act on whichever page currentTab names, and resetState also reads and clears
 * pending-update static fields kept on MyCommentView.
 */
package com.nornenix.personalcenter.comment.view;

import android.app.Activity;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nornenix.R;
import com.nornenix.app.base.BookOpenHelper;
import com.nornenix.Logger;
import com.nornenix.view.PagerSlidingTabStripLine;

import java.util.ArrayList;

public class MyCommentBaseView
        extends BookOpenHelper
        implements ViewPager.OnPageChangeListener {

    /**
     * Logging config that subclasses can use, with its level taken from Logger.LOG_LEVEL.
     */
    protected static final Logger.LogConfig logger = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return MyChapterCommentView.class.getSimpleName();
        }
    };
    /**
     * 传给评论页和回复页加载方法的模式参数。
     */
    protected int mode;
    /**
     * Cached tab header views, one per page, filled lazily by getTabView.
     */
    protected View[] tabViews = new View[2];
    protected TextView[] tabTitleViews = new TextView[2];
    protected final int textColor = 0xffef75b6;
    protected final int textSize = 14;
    protected View tabContainerView;
    protected PagerSlidingTabStripLine tabStrip;
    protected ViewPager viewPager;
    protected MyCommentView commentListView;
    protected MyReplyCommentView replyListView;
    protected ArrayList<View> pageViews = new ArrayList<>();
    protected String[] tabTitles = {"评论", "回复"};
    protected MyPagerAdapter pagerAdapter;
    protected int currentTab;

    /**
     * activity is the field inherited from BookOpenHelper, and it must be set before initViews,
     * which inflates layouts with it.
     */
    public MyCommentBaseView(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        tabContainerView = inflater.inflate(R.layout.my_chapter_view, null);
        tabStrip = tabContainerView.findViewById(R.id.directory_tabs);
        viewPager = tabContainerView.findViewById(R.id.my_viewpager);
        commentListView = new MyCommentView(activity);
        replyListView = new MyReplyCommentView(activity);
        // pageViews must be filled before the adapter is attached, since getCount reads its size;
        // index 0 is comments and index 1 is replies, matching tabTitles.
        pageViews.add(commentListView.getRootView());
        pageViews.add(replyListView.getView());
        pagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setShouldExpand(true);
        tabStrip.setOnPageChangeListener(this);
    }

    /**
     * On the comments tab a pending update is applied, or else the pending position and actions
     * are cleared; on the replies tab any pending update is dropped entirely, including the reply
     * count.
     */
    public void resetState() {
        if (currentTab == 0) {
            if (MyCommentView.pendingUpdate) {
                commentListView.applyPendingUpdate();
            } else {
                MyCommentView.pendingPosition = -1;
                MyCommentView.pendingActions = null;
            }
        } else {
            if (MyCommentView.pendingUpdate) {
                MyCommentView.pendingUpdate = false;
                MyCommentView.pendingPosition = -1;
                MyCommentView.pendingActions = null;
                MyCommentView.pendingReplyCount = 0;
            }
        }
    }

    /**
     * Reloads only the comments page, whichever tab is showing.
     */
    public void refresh() {
        commentListView.loadTab(mode);
    }

    /**
     * Removes the item at position from the list on the current tab; for example, currentTab 1
     * removes it from the replies list.
     */
    public void onItemUpdated(int position) {
        if (currentTab == 0) {
            commentListView.removeComment(position);
        } else {
            replyListView.removeReply(position);
        }
    }

    @Override
    public void onMessage(Message msg) {
        // No message codes are handled, so every message reaches default and throws
        // IllegalStateException.
        switch (msg.what) {
            default:
                throw new IllegalStateException("Unexpected value: " + msg.what);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 0 is ViewPager's idle state, so the current page is read and reloaded once a swipe
        // or tab switch settles, not during the drag.
        if (state == 0) {
            currentTab = viewPager.getCurrentItem();
            refreshCurrentTab();
        }
    }

    private void refreshCurrentTab() {
        if (currentTab == 0) {
            commentListView.loadTab(mode);
        } else {
            replyListView.reload(mode);
        }
    }

    public View getContentView() {
        return tabContainerView;
    }

    /**
     * 评论与回复两页的 ViewPager 适配器
     */
    public final class MyPagerAdapter
            extends PagerAdapter
            implements PagerSlidingTabStripLine.TabViewProvider {

        @Override
        public View getTabView(int position) {
            // Each header is inflated once per position and reused, while its text, color and size
            // are reapplied on every call.
            if (tabViews[position] == null) {
                tabViews[position] = activity.getLayoutInflater()
                        .inflate(R.layout.sliding_tab_title_item, null);
            }
            tabTitleViews[position] = tabViews[position].findViewById(R.id.sliding_tab_title);

            tabTitleViews[position].setText(tabTitles[position]);
            // The color is opaque ARGB, and size 14 goes through setTextSize(float), which treats
            // it as scaled pixels.
            tabTitleViews[position].setTextColor(textColor);
            tabTitleViews[position].setTextSize(textSize);
            return tabViews[position];
        }

        @Override
        public void onTabClicked(int index) {
        }

        @Override
        public int getCount() {
            return pageViews != null ? pageViews.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the page view itself as the key
            // object.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int positon) {
            // Adds the prebuilt page view rather than creating one; destroyItem only detaches it,
            // so the same view objects are reused when a page comes back.
            container.addView(pageViews.get(positon), 0);
            return pageViews.get(positon);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }
    }
}
