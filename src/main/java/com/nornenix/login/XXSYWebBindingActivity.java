/*
 * Web screen for account binding that waits for the web view to report a login through
 * webLoginSuccess. Empty user JSON or an empty session code is logged and ignored, so no result is
 * set. Otherwise the work is posted as a UserLoginRunnable. That runnable writes the parsed user
 * back through the static getUser/setUser pair and sets the activity result. The title shows the
 * "bookName" extra only when present.
 */
package com.nornenix.login;

import android.os.Bundle;
import android.text.TextUtils;

import com.nornenix.app.base.XXSYWebBaseActivity;
import com.nornenix.app.webservice.Entity;
import com.nornenix.Logger;
import com.nornenix.view.XXSYWebView;

/**
 * 
 * 绑定界面
 * 
 */
public class XXSYWebBindingActivity extends XXSYWebBaseActivity implements XXSYWebView.WebLoginListener {

    /**
     * Written only by UserLoginRunnable through setUser; it is null until a login arrives.
     */
    private Entity.User user;

    /**
     * logger
     */
    private static final Logger.LogConfig LOGGER = new Logger.LogConfig() {
        @Override
        public String tag() {
            return XXSYWebBindingActivity.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return Logger.LEVEL_DEBUG;
        }
    };

    // Accessors used by UserLoginRunnable
    static Entity.User getUser(XXSYWebBindingActivity activity) {
        return activity.user;
    }

    /**
     * Returns the same user it stores, so a caller can chain the value.
     */
    static Entity.User setUser(XXSYWebBindingActivity activity, Entity.User user) {
        activity.user = user;
        return user;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWebView.setOnWebLoginSuccess(this);

        String bookName = getIntent().getStringExtra("bookName");
        if (bookName != null) {
            mTitleTextView.setText(bookName);
        }
    }

    @Override
    public void webLoginSuccess(String userJson, String sesstionCode, int isClose) {
        Logger.debug(LOGGER, "userJson:" + userJson + ";isClose" + isClose);
        // Both values are required; with either empty, the caller gets no result from this path.
        if (TextUtils.isEmpty(userJson) || TextUtils.isEmpty(sesstionCode)) {
            Logger.warn(LOGGER, "webLoginSuccess: userJSon or sesstionCode is null");
            return;
        }
        // View.post runs the runnable on the main thread, where setResult and finish are made.
        mTitleTextView.post(new UserLoginRunnable(this, userJson, sesstionCode, isClose));
    }
}
