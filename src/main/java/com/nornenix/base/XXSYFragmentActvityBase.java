/*
 * Provides a base FragmentActivity that sets a shared base layout, puts the subclass's view from
 * getContentView() into its content container, and adds a status-bar spacer, a night-mode overlay,
 * a pop-up shadow and swipe-back support around it. onCreate registers the activity with
 * EventBusHelper and with the application, and onDestroy undoes both, so the two must stay paired.
 * Messages on the foreground path go to onHandleMessage, which turns the network error ids into
 * toasts and a day/night message into an overlay change. Subclasses extend it and return false for
 * ids they leave unhandled. onResume re-reads the night-mode setting, so the overlay matches it
 * each time the page comes back.
 */
package com.nornenix.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornenix.ToastUtil;
import com.nornenix.bookread.DeviceInfo;
import com.nornenix.Logger;
import com.nornenix.R;
import com.nornenix.animation.AnimationHelper;
import com.nornenix.app.ReadApplication;
import com.nornenix.bookread.view.setting.ReadSettings;
import com.nornenix.callback.ActivityResultHandler;
import com.nornenix.db.DatabaseHelper;
import com.nornenix.message.EventBusHelper;
import com.nornenix.message.MessageHandler;
import com.nornenix.stat.PageTracker;
import com.nornenix.view.swipeback.SwipeBackHelper;
import com.nornenix.view.swipeback.SwipeBackLayout;

public abstract class XXSYFragmentActvityBase extends FragmentActivity implements View.OnClickListener, MessageHandler {

    /**
     * log tag of this page
     */
    private static final Logger.LogConfig logTag = new FragmentActivityLogTag();

    /**
     * Message ids handled in onHandleMessage. Each is just above MSG_BASE (0x1000000), so
     * NET_ERROR is MSG_BASE + 1.
     */
    public static final int NET_ERROR = 0x1000001;
    public static final int CONNET_TIMEOUT = 0x1000002;
    public static final int HOST_ERROR = 0x1000003;

    protected Context mContext;
    private static final int MSG_BASE = 0x1000000;
    /**
     * Equals MSG_BASE + 4 = 0x1000004, the next id after the three error ids; onHandleMessage has
     * no case for it.
     */
    public static final int QQ_AUTHORIZECODE = MSG_BASE + 4;
    public View mStatusBarView;
    private Animation mPopEnterAnimation;
    private Animation mPopOutAnimation;

    private TextView mShadow;
    protected RelativeLayout mConteiner;
    protected DatabaseHelper mDBHelper;
    protected View mNightView;
    protected int mStatusBarHeight;

    protected SwipeBackHelper mSwipeBackHelper;

    /**
     * Falls back to the swipe-back helper when the activity's own hierarchy has no view with that
     * id. onCreate calls this before it creates mSwipeBackHelper, and the null check keeps those
     * early lookups on the plain framework path.
     */
    @Override
    public View findViewById(int id) {
        View view = super.findViewById(id);
        if (view == null && mSwipeBackHelper != null) {
            return mSwipeBackHelper.findViewById(id);
        }
        return view;
    }

    /**
     * Needs onCreate to have run, because mSwipeBackHelper is only created there.
     */
    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackHelper.getSwipeBackLayout();
    }

    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    /**
     * Runs after onCreate has finished, including a subclass's own onCreate code, so the helper
     * built in onCreate already exists when its post-create step runs.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeBackHelper.onPostCreate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layout must be set first, because every lookup below and the container that
        // receives the subclass view come from it.
        setContentView(R.layout.base);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mNightView = findViewById(R.id.night);

        mConteiner = (RelativeLayout) findViewById(R.id.content_container);
        mStatusBarView = findViewById(R.id.status_bar_bg);

        // mContext must be set before the KitKat branch below, which passes it to
        // DeviceInfo.getStatusBarHeight.
        mContext = this;
        mSwipeBackHelper = new SwipeBackHelper(this);
        mSwipeBackHelper.init();

        mPopEnterAnimation = AnimationUtils.loadAnimation(this, R.anim.pop_enter_alpha);
        mPopOutAnimation = AnimationUtils.loadAnimation(this, R.anim.pop_out_alpha);
        mShadow = (TextView) findViewById(R.id.base_shadow);

        // getContentView is called from inside super.onCreate of any subclass, so it runs before
        // the rest of that subclass's onCreate body and cannot rely on fields that body sets.
        View view = getContentView();
        view.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        ));

        mConteiner.addView(view);
        mDBHelper = ReadApplication.getInstance().getDB();

        // From here on, bus messages reach onHandleMessageOnFL and onHandleMessageOnBL. onDestroy
        // removes this registration again.
        EventBusHelper.register((MessageHandler) this);
        ReadApplication.getInstance().registerActivity(this);

        // On API 19 and up the status bar is made translucent, so content would draw beneath it.
        // The spacer view is sized to the real status bar height to push content below it. On
        // older versions the height is 0 and the spacer is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            mStatusBarHeight = DeviceInfo.getStatusBarHeight(mContext);
            mStatusBarView.setVisibility(View.VISIBLE);
        } else {
            mStatusBarHeight = 0;
            mStatusBarView.setVisibility(View.GONE);
        }

        // Uses mStatusBarHeight in both branches, so below KitKat the spacer's layout height is 0.
        RelativeLayout.LayoutParams statusLl = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, mStatusBarHeight);
        mStatusBarView.setLayoutParams(statusLl);
    }

    /**
     * Visibility changes at once, and the pop enter or out animation plays on the shadow view on
     * top of that change.
     */
    protected void setBaseBackGroundShadow(boolean isShow) {
        if (isShow) {
            mShadow.setVisibility(View.VISIBLE);
            mShadow.startAnimation(mPopEnterAnimation);
        } else {
            mShadow.setVisibility(View.GONE);
            mShadow.startAnimation(mPopOutAnimation);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log(logTag, "onDestroy");
        EventBusHelper.unregister(this);
        ReadApplication.getInstance().unregisterActivity(this);
    }

    /**
     * template method for set activity content.
     *
     * @return view for content of this activity
     * @see Activity#setContentView(android.view.View)}
     */
    protected abstract View getContentView();


    private boolean needNightModeChangeAnimation = false;
    private View mDayNightModeView = null;

    private Animation mAlphaInAnimation;
    private Animation mAlphaOutAnimation;

    /**
     * The fade plays only when the flag is set, and it is cleared here, so one day/night message
     * animates once. Calls from onResume, where the flag is false, only change visibility.
     */
    private void switchDayNightMode(boolean nightMode) {
        try {
            if (nightMode) {
                mNightView.setVisibility(View.VISIBLE);
                if (needNightModeChangeAnimation) {
                    needNightModeChangeAnimation = false;
                    mAlphaInAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
                    mNightView.startAnimation(mAlphaInAnimation);
                }
            } else {
                mNightView.setVisibility(View.GONE);
                if (needNightModeChangeAnimation) {
                    needNightModeChangeAnimation = false;
                    mAlphaOutAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
                    mNightView.startAnimation(mAlphaOutAnimation);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing here; subclasses override it and may call super.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * generic handle method for message from this page running on foreground thread.
     *
     * @param msg last message received.
     * @return true for message handled by this method, otherwise false
     * @see #onHandleMessage(android.os.Message)
     */
    @Override
    public boolean onHandleMessageOnFL(Message msg) {
        return onHandleMessage(msg);
    }

    /**
     * generic handle method for message from this page running on background thread.
     *
     * @param msg last message received.
     * @return true for message handled by this method, otherwise false
     * @see #onHandleMessage(android.os.Message)
     */
    @Override
    public boolean onHandleMessageOnBL(Message msg) {
        // always return false
        return false;
    }

    /**
     * generic handle method for message from this page.
     *
     * @param msg last message received.
     * @return true for message handled by this method, otherwise false
     */
    public boolean onHandleMessage(Message msg) {
        // ret starts true and only the default branch sets it false, so every listed id counts as
        // handled.
        boolean ret = true;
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
            // Sets the animation flag before switching, so a day/night change sent as a message
            // fades. msg.obj must be a non-null Boolean, because it is unboxed into the boolean
            // parameter.
            case 33685510:
                needNightModeChangeAnimation = true;
                switchDayNightMode((Boolean) msg.obj);
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    /**
     * Default reactions to the three error ids. Subclasses can override them.
     */
    protected void netError() {
        ToastUtil.show(R.string.net_error);
    }

    protected void timeOut() {
        ToastUtil.show(R.string.connect_timeout);
    }

    protected void hostError() {
        ToastUtil.show(R.string.host_error);
    }

    public void postDelayed(Runnable r, long delay) {
        EventBusHelper.postDelayed(r, delay);
    }

    /**
     * Builds a fresh Message for EventBusHelper.post. broadcastMsg instead takes one from the
     * Message pool and passes it to EventBusHelper.broadcast.
     */
    public void sendMsg(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        EventBusHelper.post(msg);
    }

    public void broadcastMsg(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        EventBusHelper.broadcast(msg);
    }

    /**
     * Does not call super, so the fragment back stack is not popped; each back press finishes the
     * page and applies the right-exit transition.
     */
    @Override
    public void onBackPressed() {
        finish();
        AnimationHelper.exitFromRight(this);
    }

    @Override
    protected void onResume() {
        Logger.log(logTag, "onResume");
        super.onResume();
        PageTracker.start(this);
        // Re-applies the saved night-mode setting on every resume, with no fade because the
        // animation flag is false at this point.
        switchDayNightMode(ReadSettings.getInstance(this).isNightMode());
    }

    @Override
    protected void onPause() {
        Logger.log(logTag, "onPause");
        super.onPause();
        PageTracker.stop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to ActivityResultHandler after the framework has dispatched it
        // to fragments.
        ActivityResultHandler.handle(requestCode, resultCode, data);
    }
}
