/*
 * Shared base for the app's activities: each registers itself as the current activity in
 * AppGlobals when it has no parent, owns a lazily built WindowStack and a WeakHandler that routes
 * messages back to handleMessage, and reports page and session timing to AnalyticsTracker around
 * pause and resume. The handler and window stack start null, so onCreate must run before either is
 * used.
 */
package com.nornenix.bookread;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.umeng.message.PushAgent;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.WeakHandler;
import com.nornenix.app.ui.dialog.bottom.WindowStack;
import com.nornenix.bookread.DeviceInfo;
import com.nornenix.thirdplatform.AnalyticsTracker;

/**
 * activity基类
 *
 */
public abstract class ActivityBase extends Activity implements WeakHandler.Callback{
    protected WeakHandler handler;
    protected WindowStack uiHelper;

    public WindowStack getWindowStack() {
        return uiHelper;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Empty by default; subclasses override it to receive messages posted through handler.
     */
    @Override
    public void handleMessage(Message msg) {

    }

    protected void initUiHelper() {
        // Built once, so the repeated initActivity calls from onResume keep the same stack.
        if (uiHelper == null) {
            uiHelper = new WindowStack(this);
        }
    }
    protected void initActivity() {
        // Only a top-level activity becomes the global one; an embedded child leaves its parent
        // registered.
        if (null == getParent()) {
            AppGlobals.setActivity(this);
        }
        initUiHelper();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PushAgent.getInstance(this).onAppStart();
        initActivity();
        handler = new WeakHandler(this);
       
        // The device details are read again both on recreation and whenever the device id is
        // missing, even on a fresh start.
        if (savedInstanceState != null || DeviceInfo.isDeviceIdEmpty()) {
            DeviceInfo.init(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the global activity only when AppGlobals' handler is this activity's own handler;
        // otherwise the registration is left alone.
        if (AppGlobals.getHandler() == handler) {
            AppGlobals.setActivity(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.endPageTracking(this);
        AnalyticsTracker.pauseSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.startPageTracking(this);
        AnalyticsTracker.resumeSession(this);
        // Runs on every resume, so returning to this activity registers it as the global one
        // again.
        initActivity();
    }
}
