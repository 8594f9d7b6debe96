/*
 * Base fragment that takes part in EventBus messaging while it is attached: it registers in
 * onAttach, unregisters in onDetach, and gives subclasses helpers to send or post Messages and
 * Runnables through EventBus. Messages arriving on the FL path go to handleMessage2, which
 * subclasses override, while the BL path is always reported as unhandled. It also brackets each
 * resumed period with analytics page tracking.
 */
package com.nornenix.app.base;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.nornenix.app.AppGlobals;
import com.nornenix.app.BookDatabase;
import com.nornenix.EventBus;
import com.nornenix.MessageListener;
import com.nornenix.thirdplatform.AnalyticsTracker;
import com.nornenix.Logger;

/**
 * @describe 所有Fragment的基类，为fragment登录消息
 */
public abstract class XXSYFragmentBase extends Fragment implements MessageListener, View.OnClickListener {


    /**
     * MSG_BROADCAST and MSG_LOCAL are this base plus 1 and plus 2.
     */
    private static final int MSG_BASE = 33554432;
    public static final int MSG_BROADCAST = MSG_BASE + 1;
    public static final int MSG_LOCAL = MSG_BASE + 2;



    protected Activity activity;

    protected BookDatabase appConfig;
    private final Logger.LogConfig logger = new Logger.LogConfig() {
        @Override
        public String tag() {
            return XXSYFragmentBase.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return Logger.LEVEL_DEBUG;
        }
    };

    public void postRunnable(Runnable runnable) {
        EventBus.post(runnable);
    }

    /**
     * Builds a fresh Message and hands it to EventBus.send, whereas broadcastMessage takes one
     * from Android's Message pool and goes through EventBus.post.
     */
    public void sendMessage(int what, Object obj) {
        Logger.debug(logger, "message model.");
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        EventBus.send(msg);
    }

    public void broadcastMessage(int what, Object obj) {
        Logger.debug(logger, "broadcast model.");
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        EventBus.post(msg);
    }

    public void postRunnableDelayed(Runnable runnable, long durationMillis) {
        EventBus.postDelayed(runnable, durationMillis);
    }


    protected void dispatchMessage(Message msg) {
        EventBus.dispatch(msg);
    }

    public boolean handleMessage2(Message msg) {
        // Not handled here: the message goes on to the next listener (the page it was meant for).
        return false;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appConfig = AppGlobals.getInstance();
        // The cast throws ClassCastException if the fragment is attached to a Context that is not
        // an Activity.
        activity = (Activity) context;
        // 注册到消息分发器
        EventBus.register(this);
    }

    @Override
    public void onDetach() {
        // Undoes the registration made in onAttach before the fragment leaves its Activity.
        EventBus.unregister(this);
        super.onDetach();
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public boolean onHandleMessageOnFL(Message msg) {
        // Messages on this path go to handleMessage2, which by default reports them as not handled;
        // subclasses override it to act on them.
        return handleMessage2(msg);
    }

    @Override
    public boolean onHandleMessageOnBL(Message msg) {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page tracking started in onResume, so each visible period is one start and end
        // pair.
        AnalyticsTracker.endPageTracking(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.startPageTracking(this);
    }
}
