/*
 * Hosts a web page inside the base activity layout: a header with back and close controls and a
 * title, a pull-to-refresh layout wrapping an XXSYWebView created in code, and an error panel.
 * onCreate builds the views, lets subclasses add JavaScript bindings through setJSInterface, and
 * then loads the URL from the intent extra, or a bundled asset page when mHasInternet is false.
 * The web view reports progress through onLoading, onLoadSuccess, onLoadEnd and onLoadFailed,
 * which drive the refresh spinner and the error panel. A back press first stops a running load,
 * then steps back in history, then closes the page. Most view operations catch and drop
 * exceptions.
 */
package com.nornenix.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornenix.util.AppConfig;
import com.nornenix.ToastUtil;
import com.nornenix.bookread.DeviceInfo;
import com.nornenix.Logger;
import com.nornenix.R;
import com.nornenix.animation.AnimationHelper;
import com.nornenix.app.ReadApplication;
import com.nornenix.view.XXSYWebView;

import java.util.Locale;

public class XXSYWebBaseActivity extends XXSYActvityBase implements
        XXSYWebView.OnStartKeyboardListener {

    private static final Logger.LogConfig logTag = new WebActivityLogTag();

    /**
     * Starts empty, but onCreate overwrites it with the intent extra, which can be null. reload
     * and the refresh listener fall back to this value.
     */
    protected String mUrl = "";
    protected XXSYWebView mWebView;
    protected com.nornenix.db.DatabaseHelper mDataBaseHelper;
    protected SwipeRefreshLayout mSwipeLayout;
    protected TextView mTitleTextView;

    private LinearLayout mErrorView = null;
    protected LinearLayout mHintLayout = null;
    protected TextView mHintTextView = null;
    protected RelativeLayout mHeaderLayout = null;
    /**
     * Read once in onCreate. When it is false, the bundled asset page is loaded and
     * pull-to-refresh is disabled.
     */
    protected boolean mHasInternet = true;
    /**
     * Lets showErrorView and hideErrorView act only when the panel is in the opposite state.
     */
    private boolean isErrorViewShowing = false;
    /**
     * Set from the web_is_set_title extra, default true. When it is false, onReceivedTitle ignores
     * titles reported by the page.
     */
    private boolean isSetReceivedTitle = true;

    @Override
    protected View getContentView() {
        View view = View.inflate(this, R.layout.web_layout, null);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // super.onCreate has already inserted web_layout, so the lookups in initView can find its
        // views.
        super.onCreate(savedInstanceState);
        mDataBaseHelper = ReadApplication.getInstance().getDB();

        initView();
        // Runs after initView, so mWebView exists for subclass bindings, and before the first page
        // load.
        setJSInterface();
        Intent intent = getIntent();
        isSetReceivedTitle = intent.getBooleanExtra("web_is_set_title", true);
        mUrl = intent.getStringExtra("web_activity_url");
        // With a null URL extra, nothing is loaded.
        if (mHasInternet) {
            if(mUrl!=null&&mUrl.length()>=0) {
                loadUrl(mUrl);
            }
        } else {
            mUrl = "file:///android_asset/read_no_next_chapter.html";
            loadUrl(mUrl);
            if (mSwipeLayout != null) {
                mSwipeLayout.setEnabled(false);
            }
        }
    }

    protected void setTitle(String title) {
        if (title != null && title.length() > 0 && !"unknown".equals(title)) {
            if (mTitleTextView != null) {
                mTitleTextView.setText(title);
            }
        }
    }

    protected void setUrl(String url) {
        if (url != null && url.length() > 0) {
            loadUrl(url);
        }
    }

    private void initView() {
        Intent intent = getIntent();
        // The icon wins: if both extras are true, only close_img is shown. In either case the
        // whole close area gets the click listener.
        boolean useIconClose = intent.getBooleanExtra("use_icon_close", false);
        boolean useTxtClose = intent.getBooleanExtra("use_txt_close", false);

        if (useIconClose || useTxtClose) {
            findViewById(R.id.close).setVisibility(View.VISIBLE);
            findViewById(R.id.close).setOnClickListener(this);
            if (useIconClose) {
                findViewById(R.id.close_img).setVisibility(View.VISIBLE);
            } else if (useTxtClose) {
                findViewById(R.id.close_txt).setVisibility(View.VISIBLE);
            }
        }

        findViewById(R.id.back_img).setOnClickListener(this);

        mHeaderLayout = (RelativeLayout) findViewById(R.id.head);
        mHintLayout = (LinearLayout) findViewById(R.id.hint_layout);
        mHintTextView = (TextView) findViewById(R.id.hint_text);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        // When online, a null current URL, a page on AppConfig.SITE_HOST or one of the other
        // listed hosts is reloaded in place. Any other page is dropped, and mUrl is loaded again
        // through loadUrl, which also clears history. A null URL ends up in loadUrl(mUrl) as well,
        // because reload checks getUrl again. When offline, the spinner is stopped at once, since
        // no load will end it.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (DeviceInfo.isNetworkAvailable(mContext)) {
                    if (mWebView != null) {
                        String url = mWebView.getUrl();
                        if (url == null
                                || url.contains(AppConfig.SITE_HOST)
                                || url.toLowerCase(Locale.US).contains("53kf.com")
                                || url.toLowerCase(Locale.US).contains("alipay")
                                || url.toLowerCase(Locale.US).contains("qq.com")) {
                            reload();
                        } else {
                            loadUrl(mUrl);
                        }
                    }
                } else {
                    showNetErrorToast();
                    setRefresh(false);
                }

            }
        });

        mSwipeLayout.setColorSchemeResources(R.color.holo_blue_bright,
                R.color.holo_green_light, R.color.holo_orange_light,
                R.color.holo_red_light);


        // Created in code with mContext and sized to fill the refresh layout. setIWebView(this)
        // sends its load and title callbacks to this activity.
        mWebView = new XXSYWebView(mContext);
        mWebView.setIWebView(this);
        mSwipeLayout.removeView(mWebView);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(layoutParams);
        mSwipeLayout.addView(mWebView);
        mTitleTextView = (TextView) findViewById(R.id.web_title);
        initErrorView();
    }

    ;

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log(logTag, "onResume");
    }

    ;

    @Override
    protected void onPause() {
        Logger.log(logTag, "onPause");
        super.onPause();
    }

    ;

    @Override
    protected void onDestroy() {
        Logger.log(logTag, "onDestory");
        // Removes the web view from its parent before destroying it, then nulls the field so the
        // null checks in later callbacks skip it. super.onDestroy runs last.
        try {
            if (mWebView != null) {
                if (mSwipeLayout != null) {
                    mSwipeLayout.removeView(mWebView);
                }
                mWebView.hideKeyboard();
                mWebView.removeAllViews();
                mWebView.destroy();
                mWebView = null;
            }
        } catch (Exception | Error e) {
        }
        super.onDestroy();
    }

    ;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The error panel checks connectivity again before hiding itself and reloading; when
        // offline it only shows the toast.
        switch (v.getId()) {
            case R.id.back_img:
                onBackPressed();
                break;
            case R.id.online_error_layout:
                DeviceInfo.hideSoftInput(this);
                if (DeviceInfo.isNetworkAvailable(mContext)) {
                    hideErrorView();
                    reload();
                } else {
                    showNetErrorToast();
                }
                break;
            // Unlike back, close ends the page without walking back through web history.
            case R.id.close:
                finish();
                AnimationHelper.exitFromRight(this);
                break;
        }
    }

    ;

    @Override
    public void onBackPressed() {
        Logger.log(logTag, "onBackPressed");
        // Order of precedence: a running refresh is cancelled first, then web history is stepped
        // back, and only with no history is the page closed.
        if (mWebView != null && isRefreshing()) {
            setRefresh(false);
            mWebView.stopLoading();
            mWebView.hideKeyboard();
        } else {
            if (mWebView != null && mWebView.canGoBack()) {
                Logger.log(logTag, "url:" + mWebView.getUrl());
                mWebView.goBack();
                hideErrorView();
            } else {
                finish();
                AnimationHelper.exitFromRight(this);
            }
        }

    }

    ;

    protected void setJSInterface() {
    }

    /**
     * just load a new url
     */
    final void loadUrl(String url) {
        // Clears cache, form data and history before every load. After loadUrl, canGoBack has
        // nothing to return to, so the next back press closes the activity.
        try {
            if (mWebView != null) {
                mWebView.clearCache(true);
                mWebView.clearFormData();
                mWebView.clearHistory();
                mWebView.loadUrl(url);
            }
        } catch (Exception | Error e) {
        }

    }

    /**
     * refresh page
     */
    protected void reload() {
        // Reloads the current page if the web view has one; otherwise it starts over from mUrl.
        try {
            if (mWebView != null) {
                if (mWebView.getUrl() != null) {
                    mWebView.reload();
                } else {
                    loadUrl(mUrl);
                }
            }
        } catch (Exception | Error e) {
        }

    }

    private boolean isLegalActivity() {
        // Only checks isFinishing. Callers use it to skip UI changes on a page that is closing.
        return !isFinishing();
    }

    private boolean isRefreshing() {
        boolean isRefreshing = false;
        try {
            if (mSwipeLayout != null) {
                isRefreshing = mSwipeLayout.isRefreshing();
            }
        } catch (Exception | Error e) {
        }
        return isRefreshing;
    }

    final void setRefresh(boolean refresh) {
        try {
            if (isLegalActivity() && mSwipeLayout != null) {
                // setRefreshing is called only when the requested state differs from the current
                // one, so the repeated onLoading calls made while a page loads do not restart the
                // spinner.
                if (refresh && !mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(true);
                } else if (!refresh && mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
            }
        } catch (Exception | Error e) {
        }
    }

    private void initErrorView() {
        mErrorView = (LinearLayout) findViewById(R.id.online_error_layout);
        mErrorView.setOnClickListener(this);
    }

    private void showErrorView() {
        try {
            // Hides the web view and shows the panel at most once until hideErrorView resets the
            // flag.
            if (isLegalActivity() && !isErrorViewShowing) {
                mWebView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.VISIBLE);
                isErrorViewShowing = true;
            }
        } catch (Exception | Error e) {
        }
    }

    private void hideErrorView() {
        try {
            if (isLegalActivity() && isErrorViewShowing) {
                mWebView.setVisibility(View.VISIBLE);
                mErrorView.setVisibility(View.GONE);
                isErrorViewShowing = false;
            }
        } catch (Exception | Error e) {
        }
    }

    final void showNetErrorToast() {
        try {
            if (isLegalActivity()) {
                ToastUtil.show(R.string.network_error);
            }
        } catch (Exception | Error e) {
        }
    }

    @Override
    public void onLoading(int progress) {
        // The progress value is ignored; every call just keeps the spinner on.
        setRefresh(true);
    }

    @Override
    public void onLoadSuccess() {
        setRefresh(false);
    }

    @Override
    public void onLoadFailed() {
        // Shows the toast, swaps in the error panel, then stops the web view's loading.
        Logger.log(logTag, "onLoadFailed");
        showNetErrorToast();
        showErrorView();
        stopLoad();
    }

    protected void stopLoad() {
        try {
            if (mWebView != null) {
                mWebView.stopLoading();
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void onLoadEnd() {
        setRefresh(false);
    }

    ;

    /**
     * @override 找到相关书籍，转到书籍详情页面。
     */
    @Override
    public void toBookDetailActivity(String bid) {
    }

    /**
     * Unlike setTitle, this accepts the literal "unknown" and only rejects null or empty titles.
     */
    @Override
    public void onReceivedTitle(String title) {
        try {
            if (isSetReceivedTitle) {
                if (mTitleTextView != null && title != null && title.length() > 0) {
                    mTitleTextView.setText(title);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
