/*
 * Abstract base for the app's plain activities. onCreate sets a shared base layout, puts the
 * subclass's getContentView() into its content container, sets up swipe-back, registers with
 * EventBus and sizes a status-bar spacer for the API level. onResume sizes the navigation-bar
 * spacer, shows or hides the night overlay from ReadSettings, and records a page-statistics entry
 * whose referrer is the previously resumed page. Bus messages reach onHandleMessage through
 * onHandleMessageOnFL, which turns three network error codes into toasts. onPause and onDestroy
 * close the analytics session and the bus registration that onResume and onCreate opened.
 */
package com.nornenix.app.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.message.PushAgent;
import com.nornenix.ToastUtil;
import com.nornenix.NetworkUtil;
import com.nornenix.Logger;
import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.ReadApplicationLike;
import com.nornenix.app.XXSYMainActivity;
import com.nornenix.app.BookDatabase;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.ReadSettings;
import com.nornenix.EventBus;
import com.nornenix.MessageListener;
import com.nornenix.ActivityHelper;
import com.nornenix.thirdplatform.AnalyticsTracker;
import com.nornenix.thirdplatform.ShareDialog2;
import com.nornenix.thirdplatform.SharePlatform;
import com.nornenix.UserSession;
import com.nornenix.view.swipeback.SwipeBackHelper;

public abstract class XXSYActvityBase extends Activity implements MessageListener, View.OnClickListener {
    protected com.nornenix.view.swipeback.SwipeBackHelper mSwipeBackHelper;
    protected Context mContext;
    protected BookDatabase mDBHelper;
    protected RelativeLayout mConteiner;
    /**
     * Logger config used by every log call here; the level follows the global Logger.LOG_LEVEL,
     * and the tag is always this base class's simple name, so subclasses log under the same tag.
     */
    private static final Logger.LogConfig LOG = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return XXSYActvityBase.class.getSimpleName();
        }
    };

    /**
     * Replaced by pageStatistic on every onResume, so it holds the entry for this activity's
     * latest resume.
     */
    protected Entity.PageInfo activityPageInfo;
    /**
     * Set once in onCreate: the helper's status-bar height on KitKat and later, 0 below; it also
     * becomes the height of mStatusBarView.
     */
    protected int mStatusBarHeight;
    /**
     * Recomputed on each onResume; 0 when the device has no visible navigation bar.
     */
    protected int mNavigationBarHeight;
    protected View mStatusBarView;
    protected View mNavigationBarView;
    protected View mNightView;

    /**
     * Codes are offsets from MSG_BASE, so NET_ERROR is 0x01000001 (16777217) up to
     * QQ_AUTHORIZECODE at 0x01000004; a subclass code equal to one of the first three would be
     * handled here as a network error.
     */
    private static final int MSG_BASE = 0x01000000;
    public static final int NET_ERROR = MSG_BASE + 1;
    public static final int CONNET_TIMEOUT = MSG_BASE + 2;
    public static final int HOST_ERROR = MSG_BASE + 3;
    public static final int QQ_AUTHORIZECODE = MSG_BASE + 4;


    /**
     * Searches the window first and uses the swipe-back helper's lookup only when that returns
     * null; before onCreate creates the helper, only the window is searched. The unchecked cast
     * means a wrong target type fails with ClassCastException at the caller's assignment.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        T v = super.findViewById(id);
        if (v == null && mSwipeBackHelper != null) {
            return (T) mSwipeBackHelper.findViewById(id);
        }
        return v;
    }

    /**
     * Called once from onCreate, after setContentView and swipe-back setup but before mDBHelper is
     * assigned; it must return a non-null view, which is stretched to fill and added to
     * mConteiner.
     */
    protected abstract View getContentView();

    /**
     * Key that pageStatistic uses to look up this page's PID in ReadApplicationLike.page.
     */
    protected abstract String getActivityClassName();

    /**
     * Any Throwable raised while showing the toast is discarded, so message handling continues.
     */
    protected void hostError() {
        try {
            ToastUtil.showToast(R.string.host_error);
        } catch (Throwable e) {
        }
    }

    protected void netError() {

        try {
            ToastUtil.showToast(R.string.net_error);
        } catch (Throwable e) {
        }
    }

    /**
     * Every result is forwarded to both share helpers after the framework handles it; a subclass
     * overriding this should call super to keep share callbacks working.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareDialog2.handleActivityResult(requestCode, resultCode, data);
        SharePlatform.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // 默认关闭没有任何扩展功能
        finish();
        ActivityHelper.applyPopAnimation(this);
    }

    @Override
    public void onClick(View v) {
        Logger.log(LOG,"onClick");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        // The base layout must be set before the lookups below; they run before mSwipeBackHelper
        // exists, so they search only the window.
        setContentView(R.layout.base);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mConteiner = (RelativeLayout) findViewById(R.id.content_container);
        mStatusBarView = findViewById(R.id.status_bar_bg);
        mNavigationBarView = findViewById(R.id.navigation_bar_bg);
        mNightView = findViewById(R.id.night);

        mContext = this;

        // Created before getContentView, so subclasses can use it while building their view;
        // onPostCreate relies on it being non-null.
        mSwipeBackHelper = new SwipeBackHelper(this);
        mSwipeBackHelper.init();

        /** 获取当前布局 **/
        View v = getContentView();
        // The view must not already have a parent, because addView throws IllegalStateException
        // for an attached child.
        v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mConteiner.addView(v);
        // Assigned only after getContentView, so view-building code in subclasses cannot rely on
        // mDBHelper yet.
        mDBHelper = AppGlobals.getDataManager();

        // Paired with unregister in onDestroy; bus messages then arrive through
        // onHandleMessageOnFL.
        EventBus.register(this);
        //初始化状态栏
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop and later get a transparent status bar with content laid out beneath it;
            // mStatusBarView, sized to the bar height below, fills that strip.
            Window window = getWindow();
            // Clear translucent status flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Lay out behind the status bar
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // Draw full screen
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Transparent status bar
            window.setStatusBarColor(Color.TRANSPARENT);

            mStatusBarHeight = NetworkUtil.getStatusBarHeight(this);
            mStatusBarView.setVisibility(View.VISIBLE);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat offers only the translucent-status flag, so that is used instead of a bar
            // color.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            mStatusBarHeight = NetworkUtil.getStatusBarHeight(this);
            mStatusBarView.setVisibility(View.VISIBLE);
        } else {
            // Below KitKat the spacer is hidden and gets zero height.
            mStatusBarHeight = 0;
            mStatusBarView.setVisibility(View.GONE);
        }
        // Applied in every branch, so on an API 16 device the spacer ends up GONE with height 0.
        LinearLayout.LayoutParams statusBarParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mStatusBarHeight);
        mStatusBarView.setLayoutParams(statusBarParams);

        // setSystemUiVisibility replaces the whole flag set, so on Marshmallow and later
        // LAYOUT_STABLE set above is not kept, and LIGHT_STATUS_BAR requests dark status-bar
        // icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 将对象强制转换为目标类型
     */
    @SuppressWarnings("unchecked")
    protected <T> T cast(Object arg) {
        // The cast is erased, so a type mismatch surfaces as ClassCastException where the caller
        // stores the result.
        return (T) arg;
    }

    /**
     * Returns true after showing the toast for NET_ERROR, CONNET_TIMEOUT or HOST_ERROR, and false
     * for every other code, QQ_AUTHORIZECODE included; subclasses that override it should fall
     * back to super for codes they leave alone.
     */
    public boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case NET_ERROR:
                netError();
                return true;
            case CONNET_TIMEOUT:
                timeOut();
                return true;
            case HOST_ERROR:
                hostError();
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onHandleMessageOnFL(Message msg) {
        return onHandleMessage(msg);
    }

    /**
     * Declines every message by default.
     */
    @Override
    public boolean onHandleMessageOnBL(Message msg) {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log(LOG, "onDestroy");
        if (mSwipeBackHelper != null) {
            mSwipeBackHelper.onDestroy();
        }
        EventBus.unregister(this);
    }

    @Override
    protected void onPause() {
        Logger.log(LOG, "onPause");
        super.onPause();
        // Closes the page tracking and session that onResume opens.
        AnalyticsTracker.endPageTracking(this);
        AnalyticsTracker.pauseSession(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Needs the helper created in onCreate.
        mSwipeBackHelper.onPostCreate();
    }

    /**
     * 重新设置导航栏和夜间模式，并做页面统计
     */
    @Override
    protected void onResume() {
        Logger.log(LOG, "onResume");
        super.onResume();
        AnalyticsTracker.startPageTracking(this);
        AnalyticsTracker.resumeSession(this);
        // Both checks must pass; otherwise the navigation spacer collapses to zero height and is
        // hidden.
        if (NetworkUtil.hasNavigationBar(this) && NetworkUtil.isNavigationBarVisible(this)) {
            Window window = getWindow();
            // Clear translucent navigation flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Lay out behind the navigation bar
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // Draw full screen
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Transparent navigation bar
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.setNavigationBarColor(Color.TRANSPARENT);
            }
            // Recomputed on every resume rather than cached from onCreate.
            mNavigationBarHeight = NetworkUtil.getNavigationBarHeight(this);
            mNavigationBarView.setVisibility(View.VISIBLE);
        } else {
            mNavigationBarHeight = 0;
            mNavigationBarView.setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams navigationBarParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mNavigationBarHeight);
        mNavigationBarView.setLayoutParams(navigationBarParams);
        mNavigationBarView.setBackgroundResource(R.color.black);
        /** 更新主题 **/
        boolean isNightMode = ReadSettings.getInstance().isNightMode();
        // Re-read on each resume, so a mode changed elsewhere is applied when this activity
        // returns to the front.
        switchDayNightMode(isNightMode);

        // 页面统计
        pageStatistic();
    }

    protected void updateSkin(boolean night) {
    }

    /**
     * Only shows or hides the overlay; exceptions are printed and ignored.
     */
    private void switchDayNightMode(boolean night) {
        try {
            if (night) {
                mNightView.setVisibility(View.VISIBLE);
            } else {
                mNightView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void pageStatistic() {
        String classname = getActivityClassName();
        // 页面统计
        Logger.log(LOG, "Activity key: " + classname);
        activityPageInfo = new Entity.PageInfo();
        // PID comes from ReadApplicationLike.page keyed by getActivityClassName(), falling back to
        // 0 when the map is null or lacks the key.
        activityPageInfo.PID = (ReadApplicationLike.page != null && ReadApplicationLike.page.has(classname)) ? ReadApplicationLike.page.get(classname).getAsInt() : 0;
        // 上一个页面的PID
        activityPageInfo.RID = ReadApplicationLike.tempPageInfo != null ? ReadApplicationLike.tempPageInfo.PID : 0;
        activityPageInfo.UID = UserSession.getUserId();
        activityPageInfo.UDID = NetworkUtil.getUdid();
        activityPageInfo.ISPC = 6;
        // Subclasses tied to a book override getBookId; the default is "0".
        activityPageInfo.BID = getBookId();
        activityPageInfo.CID = "0";
        activityPageInfo.SID = 0;
        activityPageInfo.AT = NetworkUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss");

        // Storing the entry makes it the next page's referrer: if page A with PID 5 resumes and
        // then page B with PID 8, B gets RID 5; resuming A again then gives A RID 8.
        ReadApplicationLike.tempPageInfo = activityPageInfo;
        XXSYMainActivity.setTempPageInfo(ReadApplicationLike.tempPageInfo);
    }

    protected String getBookId() {
        return "0";
    }

    /**
     * 延时执行代码
     */
    public void postDelayed(Runnable runnable, long time) {
        // Schedules through EventBus rather than through a handler owned by this activity.
        EventBus.postDelayed(runnable, time);
    }

    public void broadcastMsg(int what, Object objs) {
        // broadcastMsg takes a pooled Message and calls EventBus.post, while sendMsg below builds
        // a new Message and calls EventBus.send; both put the code in what and the payload in obj.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = objs;
        EventBus.post(msg);
    }

    public void sendMsg(int what, Object objs) {
        Message message = new Message();
        message.what = what;
        message.obj = objs;
        EventBus.send(message);
    }

    protected void timeOut() {
        try {
            ToastUtil.showToast(R.string.connect_timeout);
        } catch (Throwable e) {
        }
    }
}
