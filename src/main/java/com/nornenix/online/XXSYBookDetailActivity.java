/*
 * Web detail screen that acts on its inherited web view in response to three triggers. A static
 * flag set before the screen resumes makes onResume run the page's shoucang script with true once
 * and then clear the flag. A result for request code 10 with RESULT_OK reloads the page, and so
 * does the one handler message code this class matches itself. Any other message goes to the
 * superclass.
 */
package com.nornenix.online;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.nornenix.Logger;
import com.nornenix.app.base.XXSYWebBaseActivity;

public class XXSYBookDetailActivity extends XXSYWebBaseActivity {

    private static final Logger.LogConfig logger = new Logger.LogConfig() {

        @Override
        public String tag() {
            return XXSYBookDetailActivity.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

    };

    /**
     * Static, so it can be set without an instance of this screen; onResume reads it and clears
     * it, so each setting runs the script at most once.
     */
    public static boolean pendingFavorite = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        Logger.log(logger, "onDestroy-----");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingFavorite) {
            mWebView.loadUrl("javascript:shoucang(" + true + ")");
            pendingFavorite = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code with RESULT_OK triggers a reload; a cancelled or unrelated result
        // leaves the page as it is.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            reload();
        }
    }

    @Override
    public boolean onHandleMessage(Message msg) {
        // Starts as true so a matched code is reported as consumed; an unmatched code reports
        // whatever the superclass returns instead.
        boolean handled = true;
        switch (msg.what) {
            // reload request for the web view
            case 50331648: {
                reload();
                break;
            }
            default:
                handled = super.onHandleMessage(msg);
        }
        return handled;

    }

}
