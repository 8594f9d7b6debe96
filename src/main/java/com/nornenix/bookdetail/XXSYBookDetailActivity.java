/*
 * A web-based book detail screen built on the shared web activity. On resume it calls the page's
 * shoucang(true) script once when the static collected flag is set. It reloads when request 10
 * returns RESULT_OK or when message code 50331648 arrives. Any other message goes to the base
 * class.
 */
package com.nornenix.bookdetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.nornenix.analytics.Statistics;
import com.nornenix.Logger;
import com.nornenix.base.XXSYWebBaseActivity;

public class XXSYBookDetailActivity extends XXSYWebBaseActivity {
    private static final Logger.LogConfig tag = new BookDetailLogTag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is static, so other classes can set it. It is cleared right after the script
        // call, so the call runs once for each time the flag is set.
        if (collected) {
            mWebView.loadUrl("javascript:shoucang(true)");
            collected = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Reloads only when the screen opened with request code 10 comes back with RESULT_OK.
            // Other results leave the page as it is.
            case 10:
                if (resultCode == Activity.RESULT_OK) {
                    reload();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onHandleMessage(Message msg) {
        boolean result = true;
        switch (msg.what) {
            case 50331648:
                reload();
                break;

            default:
                // The base class decides whether messages not handled here count as handled.
                result = super.onHandleMessage(msg);
                break;
        }

        return result;
    }

    /**
     * Takes the id from the launch URL's bookid parameter. For example, "x?bookid=12&y=3" splits
     * into "x?" and "12&y=3", and cutting at "&" leaves "12". The URL extra must exist and contain
     * "bookid=", or the split or the index throws.
     */
    private void reportBookId() {
        String urlString = getIntent().getStringExtra("web_activity_url");
        String[] split = urlString.split("bookid=");
        String bookid = split[1];
        if (bookid != null && bookid.contains("&")) {
            bookid = bookid.split("&")[0];
        }

        Statistics.getInstance().onEvent("6_bookdetail", bookid);
    }

    @Override
    protected void onDestroy() {
        Logger.d(tag, "onDestroy-----");
        super.onDestroy();
    }

    /**
     * A shared static flag read and cleared in onResume.
     */
    public static boolean collected = false;
}
