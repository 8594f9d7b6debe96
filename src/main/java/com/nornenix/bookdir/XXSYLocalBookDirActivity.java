/*
 * Shows a two-page book directory screen: a table-of-contents page and a bookmark page in a
 * ViewPager with a sliding tab strip. onCreate reads the launch intent's action. If an intent is
 * present, it binds the title bar and builds both pages; otherwise it shows a toast and closes.
 * Both page objects get the same Handler, and dispatchMessage routes each message it receives
 * either to the loading dialog or to the page whose message constant matches. The starting action,
 * resumes and page changes all become handler messages for the page currently shown, and a
 * finish_bookdirectory broadcast closes the screen.
 */
package com.nornenix.bookdir;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nornenix.R;
import com.nornenix.animation.AnimationHelper;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.base.XXSYActvityBase;
import com.nornenix.app.BookDatabase;
import com.nornenix.Logger;
import com.nornenix.Logger.LogConfig;
import com.nornenix.ToastUtil;
import com.nornenix.view.PagerSlidingTabStripLine;
import com.nornenix.view.LoadingDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 书籍目录页
 */
public class XXSYLocalBookDirActivity extends XXSYActvityBase {

    /**
     * Message codes for showing and hiding the loading dialog; the show message carries its text
     * as a String in msg.obj.
     */
    public static final int MSG_SHOW_PROGRESS = 300000;
    public static final int MSG_CANCEL_PROGRESS = MSG_SHOW_PROGRESS + 1;
    /**
     * Logging settings for this screen: debug level, tagged with the simple class name.
     */
    private static final LogConfig LOG2 = new LogConfig() {
        @Override
        public int logLevel() {
            return Logger.DEBUG_LEVEL;
        }

        @Override
        public String tag() {
            return XXSYLocalBookDirActivity.class.getSimpleName();
        }

    };
    private RelativeLayout headLayout;
    private ViewPager viewPager;
    /**
     * Tab captions indexed by page position; the two arrays below are also sized 2, one slot per
     * page.
     */
    private String[] tabTitles = new String[] { "目录", "书签" };
    /**
     * Filled lazily by MPagerAdapter.getTabView and reused afterwards; onPageSelected toggles
     * their selected state.
     */
    private View[] tabViews = new View[2];
    private TextView[] tabTitleViews = new TextView[2];
    private MPagerAdapter pagerAdapter = null;
    private LocalBookDirView bookDirPage = null;
    private BookmarkView bookMarkPage = null;
    private PagerSlidingTabStripLine tabStrip = null;
    private PageScroller pageScroller = null;
    private String action;
    /**
     * Shared with both page objects; every message it receives is handed to dispatchMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            XXSYLocalBookDirActivity.this.dispatchMessage(msg);
        }
    };

    @Override
    protected String getActivityClassName() {
        return XXSYLocalBookDirActivity.class.getSimpleName().toLowerCase();
    }

    @Override
    protected View getContentView() {
        return View.inflate(this, R.layout.book_directory_layout, null);
    }

    /**
     * Progress codes drive the shared LoadingDialog, and directory or bookmark codes are forwarded
     * to their page object. The pages are null until initView runs, so forwarding is skipped
     * before then, and unknown codes are ignored. Java requires the case constants to be distinct,
     * so the two pages' codes cannot share values with each other or with the progress codes.
     */
    private void dispatchMessage(android.os.Message msg) {
        switch (msg.what) {
            case MSG_SHOW_PROGRESS: {
                String message = (String) msg.obj;
                showProgressDialog(message);
                break;
            }
            case MSG_CANCEL_PROGRESS:
                cancelProgressDialog();
                break;
            // 目录页消息
            case LocalBookDirView.MSG_SCAN_STATUS:
            case LocalBookDirView.MSG_REFRESH_BOOKMARK:
            case LocalBookDirView.MSG_CHECK_EMPTY:
            case LocalBookDirView.MSG_LOAD_FAILED:
                if (bookDirPage != null) {
                    bookDirPage.handleMessage(msg);
                }
                break;
            // 书签页消息
            case BookmarkView.MSG_CHECK_EMPTY:
            case BookmarkView.MSG_LOAD_BOOKMARK:
                if (bookMarkPage != null) {
                    bookMarkPage.handleMessage(msg);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appManager = AppGlobals.getAppManager();
        // Only a null intent fails here; a missing or unrecognised action still goes on, and
        // initView falls back to the directory page.
        if (readIntentAction()) {
            bindTitleBar();
            initView();
        } else {
            ToastUtil.show("数据获取失败");
            finish();
            // The slide-out animation follows finish, the same way the back button and the back
            // key close the screen.
            AnimationHelper.exitFromRight(this);
        }
    }

    /**
     * 设置标题相关控件事件监听器
     */
    private void bindTitleBar() {
        final XXSYLocalBookDirActivity activity=this;
        findViewById(R.id.bookdir_back).setOnClickListener(new View.OnClickListener() {//返回

            @Override
            public void onClick(View v) {
                activity.finish();
                AnimationHelper.exitFromRight(activity);
            }
        });
        // The title comes from the bookname extra; if the extra is absent, setText receives null
        // and the title shows empty.
        nameView = (TextView) findViewById(R.id.bookdir_name);
        nameView.setText(getIntent().getStringExtra("bookname"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The receiver is registered only in onResume, so unregistering can throw if
            // registration never happened, for example when onCreate closed early; any failure is
            // only printed.
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed and does nothing. The back key closes with the same animation
        // as the back button, and other keys get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                return true;
            case KeyEvent.KEYCODE_BACK:
                finish();
                AnimationHelper.exitFromRight(this);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering on resume lets another component close this screen with a
        // finish_bookdirectory broadcast.
        IntentFilter filter = new IntentFilter();
        filter.addAction("finish_bookdirectory");
        registerReceiver(finishReceiver, filter);

        // viewPager stays null when onCreate closed early. Otherwise the page in view is
        // refreshed: position 0 sends LocalBookDirView.MSG_REFRESH_BOOKMARK and position 1 sends
        // BookmarkView.MSG_LOAD_BOOKMARK.
        if (viewPager != null) {
            if (viewPager.getCurrentItem() == 0) {
                handler.sendEmptyMessage(LocalBookDirView.MSG_REFRESH_BOOKMARK);
            }
            if (viewPager.getCurrentItem() == 1) {
                handler.sendEmptyMessage(BookmarkView.MSG_LOAD_BOOKMARK);
            }
        }
    }

    LoadingDialog progressDialog = null;

    /**
     * Does nothing if no dialog was ever created; the dialog object is kept for reuse by
     * showProgressDialog.
     */
    private void cancelProgressDialog() {
        Logger.log(LOG2, "cancel progress dialog------");
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    /**
     * 初始化页面布局
     */
    private void initView() {
        headLayout = (RelativeLayout) findViewById(R.id.dir_head);

        // The order of adding fixes the positions: 0 is the directory and 1 the bookmarks.
        // tabTitles, onResume and PageChangeListener all rely on this order.
        List<View> pagerViews = new ArrayList<View>();
        bookDirPage = new LocalBookDirView(this, handler, appManager);
        bookMarkPage = new BookmarkView(this, handler, appManager);
        pagerViews.add(bookDirPage.getContentView());
        pagerViews.add(bookMarkPage.getContentView());

        pagerAdapter = new MPagerAdapter(pagerViews);

        viewPager = (ViewPager) findViewById(R.id.directory_viewPager);
        viewPager.setAdapter(pagerAdapter);
        // With two pages the limit is 1, so both page views stay attached and neither is destroyed
        // while swiping.
        viewPager.setOffscreenPageLimit(pagerViews.size() - 1);
        try {
            // 替换 ViewPager 的滚动器以固定翻页时长
            pageScroller = new PageScroller(viewPager.getContext());
            // This works only if ViewPager has a private field named mScroller. On
            // NoSuchFieldException, IllegalArgumentException or IllegalAccessException, the
            // default scroller stays and only a log line is written.
            final Field declaredField = ViewPager.class.getDeclaredField("mScroller");
            declaredField.setAccessible(true);
            declaredField.set(viewPager, pageScroller);
            if (viewPager.getAdapter() == null) {
                throw new IllegalStateException("ViewPager does not have adapter instance.");
            }
        } catch (final NoSuchFieldException e) {
            Logger.log(LOG2, " " + e);
        } catch (final IllegalArgumentException e) {
            Logger.log(LOG2, " " + e);
        } catch (final IllegalAccessException e) {
            Logger.log(LOG2, " " + e);
        }

        tabStrip = (PagerSlidingTabStripLine) findViewById(R.id.directory_tabs);
        // Expanding spreads the two tabs across the full width of the strip.
        tabStrip.setShouldExpand(true);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new PageChangeListener());
        tabStrip.setIndicatorColorResource(R.color.brown);
        tabStrip.notifyDataSetChanged();
        // book_directory, or any other action including null, opens the directory and asks it to
        // check for emptiness. book_mark opens the bookmarks without a check here, because the
        // onResume that follows sends MSG_LOAD_BOOKMARK for position 1.
        if ("book_directory".equals(action)) {
            viewPager.setCurrentItem(0);
            this.handler.sendEmptyMessage(LocalBookDirView.MSG_CHECK_EMPTY);
        } else if ("book_mark".equals(action)) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
            this.handler.sendEmptyMessage(LocalBookDirView.MSG_CHECK_EMPTY);
        }
    }

    /**
     * Scroller that ignores any requested duration and runs every scroll started through either
     * startScroll overload for its own 800 ms.
     */
    private class PageScroller extends Scroller {
        final XXSYLocalBookDirActivity owner = XXSYLocalBookDirActivity.this;
        private int duration = 800;

        public PageScroller(Context context) {
            super(context);
        }

        public PageScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void abortAnimation() {
            super.abortAnimation();
        }

        @Override
        public final void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        /**
         * The duration parameter is ignored in favour of the field; a ViewPager request for 200 ms
         * still runs for 800 ms.
         */
        @Override
        public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }

    /**
     * Sends one emptiness check for the page just landed on. onPageSelected sets userDragging, and
     * the next idle scroll state uses it up and clears it.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        final XXSYLocalBookDirActivity owner = XXSYLocalBookDirActivity.this;
        private boolean userDragging = false;

        public void setUserDragging(boolean dragging) {
            userDragging = dragging;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Example: swiping from 0 to 1 calls onPageSelected(1), which sets the flag. When the
            // scroll settles to IDLE the current item is 1, so BookmarkView.MSG_CHECK_EMPTY is
            // sent and the flag is cleared. A drag that springs back to the same page does not
            // select a page, so nothing is sent.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (userDragging) {
                    switch (owner.viewPager.getCurrentItem()) {
                        case 0:
                            owner.handler.sendEmptyMessage(LocalBookDirView.MSG_CHECK_EMPTY);
                            break;

                        case 1:
                            owner.handler.sendEmptyMessage(BookmarkView.MSG_CHECK_EMPTY);
                            break;
                    }
                    userDragging = false;
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only the tab at position is marked selected, and all others are cleared.
            for (int i = 0; i < tabViews.length; i++) {
                if (i == position) {
                    tabViews[i].setSelected(true);
                } else {
                    tabViews[i].setSelected(false);
                }
            }
            userDragging = true;
        }
    }

    private BookDatabase appManager;
    private TextView nameView;
    /**
     * Closes this screen when a finish_bookdirectory broadcast arrives while it is registered,
     * that is from onResume until onDestroy.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String receivedAction = intent.getAction();
            if (receivedAction.equals("finish_bookdirectory")) {
                // This finishes without calling AnimationHelper.exitFromRight, unlike the back
                // paths.
                finish();
            }
        }
    };

    /**
     * Serves the fixed list of page views to the pager and supplies tab captions and tab views to
     * the strip. Each page's key object is the view itself, which is what isViewFromObject
     * compares against.
     */
    public final class MPagerAdapter extends PagerAdapter implements PagerSlidingTabStripLine.TabViewProvider {
        final XXSYLocalBookDirActivity owner = XXSYLocalBookDirActivity.this;
        private List<View> views = new ArrayList<View>();

        public void setViews(List<View> views) {
            this.views = views;
        }

        @Override
        public final int getCount() {
            return views.size();
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Index 0 puts the page first in the container's child list, and the same view
            // instance is returned as the page key.
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed from the container but kept in the list, so instantiateItem can
            // add the same instance again later.
            container.removeView(views.get(position));
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public MPagerAdapter(List<View> views) {
            super();
            this.views = views;
        }

        // view pager tab adapter
        @Override
        public final CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public View getTabView(int position) {
            // The inflated tab view is cached per position so repeated calls reuse it, while the
            // caption is bound again on every call.
            if (tabViews[position] == null) {
                tabViews[position] = getLayoutInflater().inflate(R.layout.sliding_tab_title_item, null);
            }
            tabTitleViews[position] = (TextView) tabViews[position].findViewById(R.id.sliding_tab_title);
            tabTitleViews[position].setText(tabTitles[position]);
            return tabViews[position];
        }

        @Override
        public void onTabClicked(int index) {
        }

    }

    private void showProgressDialog() {
        // Default loading text used when no message is given.
        showProgressDialog("加载中，请稍候...");
    }

    /**
     * Creates the dialog if needed and only sets its message; unlike the String overload, it does
     * not call show.
     */
    private void showProgressDialog(int id) {
        if (progressDialog == null)
            progressDialog = new LoadingDialog(this);
        progressDialog.setMessage(id);
    }

    private void showProgressDialog(String message) {
        if (progressDialog == null)
            progressDialog = new LoadingDialog(this);
        progressDialog.show(message);
    }

    private boolean readIntentAction() {
        // Returns false only when there is no intent. The action may still be null, which initView
        // treats as the directory page.
        if (getIntent() != null) {
            action = getIntent().getAction();
            return true;
        }
        return false;
    }

}
