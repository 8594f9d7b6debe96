/*
 * Shows an activity page in the web view that XXSYWebBaseActivity supplies, with the header
 * hidden. The activity answers three callbacks from that view: close, go back and report a changed
 * user name. It posts each callback onto mHeaderLayout's UI queue. Two events reload the page: a
 * share broadcast, caught by a receiver registered in onCreate and unregistered in onDestroy, and
 * one handled message code.
 */
package com.nornenix.online;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.nornenix.ActivityHelper;
import com.nornenix.Logger;
import com.nornenix.R;
import com.nornenix.app.base.XXSYWebBaseActivity;
import com.nornenix.view.XXSYWebView;

/**
 * @ClassName: XXSYHdongActivity
 * @Description: 活动H5 webview
 */
public class XXSYHdongActivity extends XXSYWebBaseActivity implements XXSYWebView.CloseBackListener, XXSYWebView.ModifyUserNameListener {
    /**
     * Logging settings used by every log call in this class. Entries use the app-wide level and
     * are tagged with the simple class name.
     */
    private static final Logger.LogConfig logger = new Logger.LogConfig() {

		@Override
		public int logLevel() {
			return Logger.LOG_LEVEL;
		}

		@Override
		public String tag() {
			return XXSYHdongActivity.class.getSimpleName();
		}
	};

    public static boolean isActive = false;

    @Override
    public void close() {
        Logger.log(logger, "close()");
        // View.post runs the work on the UI thread, so finish and the exit animation happen there
        // whichever thread called this web view callback.
        mHeaderLayout.post(new Runnable() {
            @Override
            public void run() {
                XXSYHdongActivity.this.finish();
                ActivityHelper.exitWithAnimation(XXSYHdongActivity.this);
            }
        });
    }

    @Override
    public void goback() {
        Logger.log(logger, "goback");
        // Posted for the same reason as close, so onBackPressed always runs on the UI thread.
        mHeaderLayout.post(new Runnable() {
            @Override
            public void run() {
                XXSYHdongActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void modifySuccess(final String username, final String sessionCode) {
        Logger.log(logger, "modifySuccess: username:" + username);
        // The result is only stored here, not sent. The caller gets modifiedName and sesstionCode
        // when this activity later finishes.
        mHeaderLayout.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("modifiedName", username);
                intent.putExtra("sesstionCode", sessionCode);
                setResult(Activity.RESULT_OK, intent);
            }
        });
    }

    @Override
    public boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            // This code reloads the page and reports the message as consumed. Any other code is
            // passed to the base class.
            case 50331648: // login broadcast
                Logger.log(logger, "onHandleMessage:MSG_BASE_BROADCAST_LOGIN");
                reload();
                return true;

            default:
                return super.onHandleMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStatusBarView.setBackgroundResource(R.color.title_bg);
        findViewById(R.id.divide_head).setVisibility(View.GONE);
        // 注册分享自己的receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nornenix.share");
        // The receiver field is already set here because field initializers run before onCreate.
        // This registration must be matched by the unregister in onDestroy.
        registerReceiver(shareReceiver, filter);

        // The header is hidden, but it is still the view that the callbacks above post to.
        mHeaderLayout.setVisibility(View.GONE);
        mWebView.setOnCloseHdongListener(this);
        mWebView.setOnModifyUserNameListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before the base teardown, so no share broadcast reaches a
        // destroyed activity.
        if (shareReceiver != null) {
            unregisterReceiver(shareReceiver);
        }
        super.onDestroy();
    }

    // 接收分享后带来的回调
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter already admits only this action.
            if ("com.nornenix.share".equals(intent.getAction())) {
                Logger.log(logger, "onReceive: Constants.SHARE_ACTIVITY_BROCASTRECEIVER");
                reload();
            }
        }
    };
}
