/*
 * Web activity on the shared web base that titles itself with the book name from its intent and
 * reloads its page on the login broadcast message, passing all other messages to the base class.
 */
package com.nornenix.online;

import android.os.Bundle;
import android.os.Message;

import com.nornenix.Logger;
import com.nornenix.app.base.XXSYWebBaseActivity;

public class XXSYCheerActivity extends XXSYWebBaseActivity {

    private final static Logger.LogConfig logger = new Logger.LogConfig() {

        @Override
        public int logLevel() {
            return Logger.DEBUG_LEVEL;
        }

        @Override
        public String tag() {
            return XXSYCheerActivity.class.getSimpleName();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String bookName = getIntent().getStringExtra("bookName");
        // When the extra is absent, the title view is left untouched.
        if (bookName != null) {
            mTitleTextView.setText(bookName);
        }
    }

    @Override
    public boolean onHandleMessage(Message msg) {
        boolean result;
        switch (msg.what) {
            // login broadcast message
            case 50331648:
                Logger.log(logger, "onHandleMessage:MSG_BASE_BROADCAST_LOGIN");
                reload();
                result = true;
                break;
            default:
                result = super.onHandleMessage(msg);
                break;
        }
        return result;
    }
}
