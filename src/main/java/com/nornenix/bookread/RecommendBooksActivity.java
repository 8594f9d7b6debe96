/*
 * Web activity for recommended books. It closes or goes back when its web view calls the listener,
 * swaps to a local asset page when loading fails, and opens book links in
 * WebEmptyContainerActivity. The header is shown only on that local page.
 */
package com.nornenix.bookread;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.app.base.XXSYWebBaseActivity;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.view.XXSYWebView;

public class RecommendBooksActivity extends XXSYWebBaseActivity implements XXSYWebView.CloseBackListener {

    /**
     * Logs use the global level and the class's simple name as tag.
     */
    private static final Logger.LogConfig LOG_CONFIG = new Logger.LogConfig() {

        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return RecommendBooksActivity.class.getSimpleName();
        }
    };

    @Override
    public void close() {
        Logger.log(LOG_CONFIG, "close()");
        final RecommendBooksActivity activity = this;
        // View.post runs finish and the exit animation on the main thread, whichever thread calls
        // close.
        mHeaderLayout.post(new Runnable() {
            @Override
            public void run() {
                activity.finish();
                ActivityHelper.applyExitAnimation(activity);
            }
        });
    }

    @Override
    public void goback() {
        Logger.log(LOG_CONFIG, "goback");
        final RecommendBooksActivity context = this;
        mHeaderLayout.post(new Runnable() {
            @Override
            public void run() {
                context.onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.log(LOG_CONFIG, "onCreate");
        // This is set before super.onCreate, so the value is already in place while the base class
        // runs its setup.
        if (!NetworkUtil.hasInternet()) {
            mHasInternet = false;
        }
        super.onCreate(savedInstanceState);
        mStatusBarView.setBackgroundResource(R.color.title_bg);
        findViewById(R.id.divide_head).setVisibility(View.GONE);
        // mUrl is read after super.onCreate. The header appears only for the no-next-chapter asset
        // page, matching onLoadFailed, which shows it before loading that page.
        if ("file:///android_asset/read_no_next_chapter.html".equals(mUrl)) {
            mHeaderLayout.setVisibility(View.VISIBLE);
        } else {
            mHeaderLayout.setVisibility(View.GONE);
        }
        // This activity registers itself to receive the web view's close and back calls.
        mWebView.setOnCloseHdongListener(this);
    }

    @Override
    protected void onDestroy() {
        Logger.log(LOG_CONFIG, "onDestroy-----");
        super.onDestroy();
    }

    @Override
    public void onLoadFailed() {
        // Any exception here is swallowed, so a failed fallback leaves the page as it was.
        try {
            if (mWebView != null) {
                mWebView.stopLoading();
                mHeaderLayout.setVisibility(View.VISIBLE);
                // Loading stops before the local page loads, so the failed request does not
                // replace it.
                mWebView.loadUrl("file:///android_asset/read_no_next_chapter.html");
                if (null != mSwipeLayout)
                    mSwipeLayout.setEnabled(false);
            }
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void toBookDetailActivity(String url) {
        Logger.log(LOG_CONFIG, "toBookDetailActivity-----url: " +  url);
        Intent intent = new Intent(this, WebEmptyContainerActivity.class);
        // The URL is passed through the "web_activity_url" extra, and "use_txt_close" is false.
        intent.putExtra("web_activity_url", url);
        intent.putExtra("use_txt_close", false);
        startActivity(intent);
        ActivityHelper.applyEnterAnimation(this);
    }
}
