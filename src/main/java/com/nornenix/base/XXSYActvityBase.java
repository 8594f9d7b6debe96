/*
 * Base activity that hosts a subclass's content view. onCreate inflates the shared base layout,
 * creates the swipe-back helper, inserts the view from getContentView, registers with the event
 * bus and the application, and sizes the status-bar background for translucent status bars.
 * Event-bus messages arrive through onHandleMessageOnFL and reach onHandleMessage, which turns
 * three error codes into toasts. onResume reapplies the night overlay and reports to PageTracker;
 * onPause reports again; onDestroy undoes both registrations.
 */
package com.nornenix.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.nornenix.bookread.DeviceInfo;
import com.nornenix.Logger;
import com.nornenix.ToastUtil;
import com.nornenix.R;
import com.nornenix.app.ReadApplication;
import com.nornenix.db.DatabaseHelper;
import com.nornenix.event.EventBusHelper;
import com.nornenix.event.MessageHandler;
import com.nornenix.callback.ActivityResultHandler;
import com.nornenix.analytics.PageTracker;
import com.nornenix.animation.AnimationHelper;
import com.nornenix.bookread.view.settings.ReadSettings;
import com.nornenix.view.swipeback.SwipeBackHelper;

public abstract class XXSYActvityBase extends Activity implements View.OnClickListener, MessageHandler {

    /**
     * Error codes start from 0x1000000, so NET_ERROR is 0x1000001 up to QQ_AUTHORIZECODE at
     * 0x1000004, well above small codes that subclasses may pick.
     */
    private static final int MSG_BASE = 0x1000000;
    public static final int NET_ERROR = MSG_BASE + 1;
    public static final int CONNET_TIMEOUT = MSG_BASE + 2;
    public static final int HOST_ERROR = MSG_BASE + 3;
    public static final int QQ_AUTHORIZECODE = MSG_BASE + 4;

    protected DatabaseHelper mDBHelper;

    /**
     * Called once from onCreate, before the subclass's own onCreate body continues, so it must not
     * rely on fields set there; it must return a non-null view with no parent, or setLayoutParams
     * or addView fails.
     */
    protected abstract View getContentView();

    protected RelativeLayout mConteiner;
    private static final Logger.LogConfig logger = new ActivityLogTag();
    protected View mStatusBarView;
    protected Context mContext;
    protected int mStatusBarHeight;
    /**
     * Created in onCreate and used in onPostCreate and findViewById, so onCreate must have run
     * before either relies on it.
     */
    protected SwipeBackHelper mSwipeBackHelper;

    protected View mNightView;

    //网络错误
    protected void netError() {
        ToastUtil.show(R.string.net_error);
    }

    //超时
    protected void timeOut() {
        ToastUtil.show(R.string.connect_timeout);
    }

    //域名错误
    protected void hostError() {
        ToastUtil.show(R.string.host_error);
    }

    /**
     * Views are looked up in the activity first and only then in the swipe-back helper; during
     * onCreate the helper is still null, so the lookups there use only the activity's own
     * hierarchy.
     */
    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);

        if (v == null && mSwipeBackHelper != null) {
            v = mSwipeBackHelper.findViewById(id);
        }

        return v;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate follows onCreate in the lifecycle, so the helper created there is already
        // set.
        mSwipeBackHelper.onPostCreate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.base);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mConteiner = (RelativeLayout) findViewById(R.id.content_container);
        mStatusBarView = findViewById(R.id.status_bar_bg);
        mNightView = findViewById(R.id.night);
        mContext = this;

        // The helper is created and initialized before getContentView is called, so the subclass
        // view is added after swipe-back setup.
        mSwipeBackHelper = new SwipeBackHelper(this);
        mSwipeBackHelper.init();

        View parent = getContentView();
        parent.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mConteiner.addView(parent);
        mDBHelper = ReadApplication.getInstance().getDB();
        // Registration is undone in onDestroy; without that pairing the bus would keep a reference
        // to a destroyed activity.
        EventBusHelper.register(this);//注册成观察者
        ReadApplication.getInstance().registerActivity(this);

        // 4.4以上的沉浸式状态栏
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // With a translucent status bar, content draws under the bar, so the status_bar_bg
            // view is shown at the bar's height to fill that strip.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            mStatusBarHeight = DeviceInfo.getStatusBarHeight(mContext);
            mStatusBarView.setVisibility(View.VISIBLE);
        } else {
            mStatusBarHeight = 0;
            mStatusBarView.setVisibility(View.GONE);
        }
        // The background view's height is mStatusBarHeight, which is 0 below KitKat, so there it
        // takes no space even apart from being GONE.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mStatusBarHeight);
        mStatusBarView.setLayoutParams(params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log(logger, "onDestroy");
        EventBusHelper.unregister(this);
        ReadApplication.getInstance().unregisterActivity(this);
    }

    /**
     * The night overlay view is shown or hidden; any exception, such as a missing overlay view, is
     * printed and the screen keeps its previous state.
     */
    private void switchDayNightMode(boolean isNight) {
        try {
            if (isNight) {
                mNightView.setVisibility(View.VISIBLE);
            } else {
                mNightView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FL messages go through onHandleMessage, so overriding that method is how subclasses receive
     * them; BL messages are always reported unhandled.
     */
    @Override
    public boolean onHandleMessageOnFL(Message msg) {
        return onHandleMessage(msg);
    }

    @Override
    public boolean onHandleMessageOnBL(Message msg) {
        return false;
    }

    /**
     * Returns true only for the three error codes: for example what = NET_ERROR shows the
     * net_error toast and returns true, while QQ_AUTHORIZECODE or any other value returns false,
     * so overriding subclasses can call super and handle the rest.
     */
    public boolean onHandleMessage(Message msg) {
        boolean needScrollUp = true;

        switch (msg.what) {
            case CONNET_TIMEOUT:
                timeOut();
                break;
            case HOST_ERROR:
                hostError();
                break;
            case NET_ERROR:
                netError();
                break;
            default:
                needScrollUp = false;
                break;
        }

        return needScrollUp;
    }

    /**
     * 子线程执行完事件要处理的事件，将会在主线程执行
     *
     * @param runnable 具体实现的内容
     * @param delay    延时执行时间
     */
    public void postDelayed(Runnable runnable, long delay) {
        EventBusHelper.postDelayed(runnable, delay);
    }

    /**
     * 发送msg给本对象,主线程发送
     *
     * @param what msg的what
     * @param obj  msg的obj
     */
    public void sendMsg(int what, Object obj) {
        // The message carries what and obj and is handed to EventBusHelper.sendMessage.
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        EventBusHelper.sendMessage(msg);
    }

    /**
     * 广播msg给本对象
     *
     * @param what msg的what
     * @param obj  msg的obj
     */
    public void broadcastMsg(int what, Object obj) {
        // Built the same way as in sendMsg but taken from Message.obtain and passed to
        // EventBusHelper.broadcastMessage.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        EventBusHelper.broadcastMessage(msg);
    }

    @Override
    public void onBackPressed() {
        // The exit animation is applied right after finish so the closing transition slides out to
        // the right.
        finish();
        AnimationHelper.exitFromRight(this);
    }

    @Override
    protected void onResume() {
        Logger.log(logger, "onResume");
        super.onResume();
        PageTracker.onPageResume(this);
        PageTracker.onActivityResume(this);
        // isDayMode holds the result of isNightMode(), so true shows the night overlay; it is read
        // on every resume, so a mode change made elsewhere applies when the screen returns.
        boolean isDayMode = ReadSettings
                .getInstance(getApplicationContext()).isNightMode();
        switchDayNightMode(isDayMode);
    }

    @Override
    public void onClick(View v) {
        Logger.log(logger, "onClick");
    }

    @Override
    protected void onPause() {
        Logger.log(logger, "onPause");
        super.onPause();
        PageTracker.onPagePause(this);
        PageTracker.onActivityPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is also passed to ActivityResultHandler after
        // the default handling.
        ActivityResultHandler.handleResult(requestCode, resultCode, data);
    }
}
