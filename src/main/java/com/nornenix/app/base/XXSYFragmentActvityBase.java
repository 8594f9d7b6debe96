/*
 * Abstract FragmentActivity base built on the same pattern. onCreate sets a shared layout, applies
 * StatusBarHelper to the window, adds the subclass's getContentView() to the content container,
 * sets up swipe-back, registers with EventBus and sizes the status-bar spacer for the API level.
 * onResume refreshes the navigation-bar spacer and sets the night overlay from ReadSettings
 * without animation, while a day/night bus message switches the overlay with a fade. It also
 * exposes a gift container and a shadow view toggled with pop animations, and it gives access to
 * the swipe-back layout so the gesture can be turned on or off.
 */
package com.nornenix.app.base;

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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.umeng.message.PushAgent;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.util.StatusBarHelper;
import com.nornenix.ToastUtil;
import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.BookDatabase;
import com.nornenix.bookread.ReadSettings;
import com.nornenix.EventBus;
import com.nornenix.MessageListener;
import com.nornenix.ActivityHelper;
import com.nornenix.thirdplatform.ShareDialog2;
import com.nornenix.view.swipeback.SwipeBackHelper;
import com.nornenix.view.swipeback.SwipeBackLayout;

public abstract class XXSYFragmentActvityBase extends FragmentActivity implements MessageListener, View.OnClickListener {
    protected SwipeBackHelper swipeBackHelper;//滑动返回
    protected Context mContext;
    protected BookDatabase mDBHelper;
    protected RelativeLayout mConteiner;

    /**
     * Every log line from this class and its subclasses uses this base class's simple name as its
     * tag.
     */
    private static final Logger.LogConfig LOG = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }
        @Override
        public String tag() {
            return XXSYFragmentActvityBase.class.getSimpleName();
        }
    };

    /**
     * Same values as the plain activity base, so NET_ERROR is 0x01000001 (16777217) through
     * QQ_AUTHORIZECODE at 0x01000004, and a code posted once is handled alike by both bases.
     */
    private static final int MSG_BASE = 0x01000000;

    public static final int NET_ERROR = MSG_BASE + 1;
    public static final int CONNET_TIMEOUT = MSG_BASE + 2;
    public static final int HOST_ERROR = MSG_BASE + 3;
    public static final int QQ_AUTHORIZECODE = MSG_BASE + 4;


    protected View mStatusBarView;
    protected View mNavigationBarView;
    /**
     * Recomputed on each onResume; 0 when no navigation bar is visible.
     */
    protected int navigationBarHeight;
    /**
     * Set once in onCreate; 0 below KitKat.
     */
    protected int statusBarHeight;
    /**
     * Looked up from the base layout in onCreate and left for subclasses to use.
     */
    protected FrameLayout mGiftLayout;

    /** 背景蒙板 **/
    protected View mNightView;

    /** 是否应该动画 **/
    private boolean shouldAnimate = false;

    private View contentView = null;
    /**
     * Loaded once in onCreate; toggleShadow needs these and shadowView, so it may only be called
     * after onCreate.
     */
    private Animation  popEnterAnimation,popOutAnimation;
    private TextView   shadowView;

    /**
     * Searches the window first and asks the swipe-back helper only when nothing is found; before
     * the helper exists, only the window is searched.
     */
    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        if (v == null && swipeBackHelper != null) {
            return swipeBackHelper.findViewById(id);
        }
        return v;
    }

    /**
     * Called once from onCreate after swipe-back and shadow setup but before mDBHelper is
     * assigned; it must return a non-null view that has no parent yet.
     */
    protected abstract View getContentView();

    /**
     * Any exception from showing the toast propagates to the caller.
     */
    protected void hostError() {
        ToastUtil.showToast(R.string.host_error);
    }

    /**
     * Results go only to ShareDialog2, after the framework has handled them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareDialog2.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // 默认关闭没有任何扩展功能
        finish();
        ActivityHelper.applyPopAnimation(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        Logger.log(LOG,"XXSYFragmentActvityBase: onCreate");
        // The layout must be set before the lookups below, which run before swipeBackHelper exists
        // and so search only the window.
        setContentView(R.layout.fragment_activity_base);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Applied right after the layout, before the views are looked up and before the status-bar
        // flags below.
        StatusBarHelper.getInstance().applyTo(getWindow());

        mNightView = findViewById(R.id.night);
        mConteiner = (RelativeLayout) findViewById(R.id.content_container);
        mStatusBarView = findViewById(R.id.status_bar_bg);
        mNavigationBarView = findViewById(R.id.navigation_bar_bg);
        mContext = this;
        mGiftLayout = (FrameLayout) findViewById(R.id.gift);
        // Created before getContentView, so subclasses can use it while building their view;
        // onPostCreate and getSwipeBackLayout rely on it.
        swipeBackHelper = new SwipeBackHelper(this);
        swipeBackHelper.init();


        popEnterAnimation = AnimationUtils.loadAnimation(this, R.anim.pop_enter_alpha);
        popOutAnimation = AnimationUtils.loadAnimation(this, R.anim.pop_out_alpha);
        shadowView = (TextView) findViewById(R.id.base_shadow);
        /** 获取当前布局 **/
        View v = getContentView();
        // addView throws IllegalStateException if the returned view is already attached elsewhere.
        v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mConteiner.addView(v);
        // Assigned only after getContentView, so subclass view-building code cannot rely on it.
        mDBHelper = AppGlobals.getDataManager();
        EventBus.register(this);
        //初始化状态栏
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop and later get a transparent status bar, with the spacer covering the strip
            // underneath it.
            Window window = getWindow();
            // Clear translucent status flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Lay out behind the status bar
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // Draw full screen
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Transparent status bar
            window.setStatusBarColor(Color.TRANSPARENT);

            statusBarHeight = NetworkUtil.getStatusBarHeight(this);
            mStatusBarView.setVisibility(View.VISIBLE);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // KitKat only has the translucent-status flag; below KitKat the spacer is hidden with
            // zero height.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            statusBarHeight = NetworkUtil.getStatusBarHeight(mContext);
            mStatusBarView.setVisibility(View.VISIBLE);
        } else {
            statusBarHeight = 0;
            mStatusBarView.setVisibility(View.GONE);
        }

        // Applied in every branch, so the spacer's height always matches statusBarHeight,
        // including 0.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        mStatusBarView.setLayoutParams(params);
    }
    protected void timeOut() {
        ToastUtil.showToast(R.string.connect_timeout);
    }

    protected void netError() {
        ToastUtil.showToast(R.string.net_error);
    }

    /**
     * hasDone starts true, and only the default branch clears it, so each listed code counts as
     * handled.
     */
    public boolean onHandleMessage(Message msg) {
        boolean hasDone = true;
        switch (msg.what) {
            case NET_ERROR:
                netError();
                break;
            case CONNET_TIMEOUT:
                timeOut();
                break;
            case HOST_ERROR:
                hostError();
                break;
            // For this code msg.obj must be a non-null Boolean giving the new mode; shouldAnimate
            // is raised first so that switchDayNightMode plays the fade once.
            case 33685510: // 日夜模式切换
                shouldAnimate = true;
                switchDayNightMode(((Boolean)msg.obj));
                break;

            default:
                hasDone = false;
        }
        return hasDone;
    }

    @Override
    public boolean onHandleMessageOnFL(Message msg) {
        return onHandleMessage(msg);
    }

    @Override
    public boolean onHandleMessageOnBL(Message msg) {
        // Declines every message by default.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log(LOG,"onDestroy");
        // Paired with EventBus.register in onCreate.
        EventBus.unregister(this);
    }

    @Override
    protected void onPause() {
        Logger.log(LOG,"onPause");
        super.onPause();
        // Pauses the session resumed in onResume.
        com.nornenix.thirdplatform.AnalyticsTracker.pauseSession(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Needs the helper created in onCreate.
        swipeBackHelper.onPostCreate();
    }

    /**
     * 延时执行代码
     */
    public void postDelayed(Runnable runnable, long time) {
        // Schedules through EventBus rather than through a handler owned by this activity.
        EventBus.postDelayed(runnable, time);
    }

    public void broadcastMsg(int what, Object objs) {
        // A pooled Message goes through EventBus.post, while sendMsg below builds a new Message
        // for EventBus.send.
        Message  msg = Message.obtain();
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
    /**
     * Visibility is switched first and the matching pop animation is then started on shadowView;
     * both need onCreate to have run.
     */
    protected void toggleShadow(boolean visible) {
        if (visible) {
            
            shadowView.setVisibility(View.VISIBLE);
            shadowView.startAnimation(popEnterAnimation);
        } else {
            
            shadowView.setVisibility(View.GONE);
            shadowView.startAnimation(popOutAnimation);
        }
    }

    /**
     * 重新设置导航栏和夜间模式
     */
    @Override
    protected void onResume() {
        Logger.log(LOG,"onResume");
        super.onResume();
        com.nornenix.thirdplatform.AnalyticsTracker.resumeSession(this);
        // Both checks must pass; otherwise the navigation spacer is hidden with zero height.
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
            navigationBarHeight = NetworkUtil.getNavigationBarHeight(this);
            mNavigationBarView.setVisibility(View.VISIBLE);
        } else {
            navigationBarHeight = 0;
            mNavigationBarView.setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, navigationBarHeight);
        mNavigationBarView.setLayoutParams(params);

        mNavigationBarView.setBackgroundResource(R.color.black);
        //更新主题
        ReadSettings readSettings = ReadSettings.getInstance();
        boolean isNightMode = readSettings.isNightMode();
        // The message handler clears shouldAnimate in its own call, so this resume-time switch
        // normally happens without the fade.
        switchDayNightMode(isNightMode);
    }

    /**
     * Reloaded on each animated switch rather than cached.
     */
    private Animation showAnimation, hideAnimation;

    /**
     * shouldAnimate is cleared before the fade starts, so one day/night message gives exactly one
     * animation; exceptions are printed and ignored.
     */
    private void switchDayNightMode(boolean night) {
        try {
            if (night) {
                mNightView.setVisibility(View.VISIBLE);
                if (shouldAnimate) {
                    shouldAnimate = false;
                    showAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
                    mNightView.startAnimation(showAnimation);
                }
            } else {
                mNightView.setVisibility(View.GONE);
                if (shouldAnimate) {
                    shouldAnimate = false;
                    hideAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
                    mNightView.startAnimation(hideAnimation);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Valid only after onCreate has created swipeBackHelper.
     */
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackHelper.getLayout();
    }

    /**
     * Turns the swipe-back gesture on or off through the layout that getSwipeBackLayout returns.
     */
    public void setGestureEnabled(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }
}
