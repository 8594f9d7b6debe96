/*
 * Hosts a third-party authorization page in the shared web view screen. The web view calls back
 * into authourize with the user id, open id, session code and login method. Those values are
 * packed into RESULT_OK extras and the screen closes. Back closes without setting a result, so the
 * caller sees RESULT_CANCELED. When the loaded URL is the authorize address, the swipe layout is
 * disabled. The title comes from the "bookName" extra.
 */
package com.nornenix.login;

import android.content.Intent;
import android.os.Bundle;

import com.nornenix.ActivityHelper;
import com.nornenix.app.base.XXSYWebBaseActivity;
import com.nornenix.AppConstants;
import com.nornenix.Logger;
import com.nornenix.view.XXSYWebView;

/**
 * 
 * 文件描述: 第三方授权
 * 
 */
public class XXSYQQAuthorizeActivity extends XXSYWebBaseActivity implements XXSYWebView.ThirdPartyAuthourListener {

    /**
     * logger
     */
    private static final Logger.LogConfig LOGGER = new Logger.LogConfig() {
        @Override
        public String tag() {
            return XXSYQQAuthorizeActivity.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return Logger.LEVEL_DEBUG;
        }
    };

    @Override
    public void authourize(String userid, String openid, String sessionCode, int loginMethod) {
        Logger.info(LOGGER, "authourize" + ": userid:" + userid + ";openid:" + openid);
        Intent data = new Intent();
        data.putExtra("userid", userid);
        data.putExtra("openid", openid);
        // The login method travels as an int extra under "loginmethod"; the session code goes
        // under "sessionCode".
        data.putExtra("loginmethod", loginMethod);
        data.putExtra("sessionCode", sessionCode);
        setResult(RESULT_OK, data);
        finish();
        ActivityHelper.applyExitAnimation(this);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling super, so no result is set and the exit animation
        // still plays.
        finish();
        ActivityHelper.applyExitAnimation(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mUrl is the page the base screen loads; only the exact authorize URL turns the swipe
        // layout off.
        if (AppConstants.AUTHORIZE_URL.equals(mUrl)) {
            mSwipeLayout.setEnabled(false);
        }

        mWebView.setOnThirdPartyAuthourListener(this);

        String bookName = getIntent().getStringExtra("bookName");
        mTitleTextView.setText(bookName);
    }
}
