/*
 * Shows a search page in a WebView inside a pull-to-refresh layout. The web view's load callbacks
 * drive the refresh spinner and switch between the page and an error view, with errorShown
 * recording which one is visible. Pulling to refresh loads the home page or reloads the current
 * one, depending on the URL. Keyboard requests from the page are packed into a string message and
 * acted on later in onHandleMessage.
 */
package com.nornenix.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.nornenix.animation.AnimationHelper;
import com.nornenix.util.AppConfig;
import com.nornenix.bookread.DeviceInfo;
import com.nornenix.Logger;
import com.nornenix.ToastUtil;
import com.nornenix.R;
import com.nornenix.base.XXSYFragmentBase;
import com.nornenix.bookdetail.XXSYBookDetailActivity;
import com.nornenix.view.XXSYWebView;

import java.util.Locale;

public class XXSYSearchFragment extends XXSYFragmentBase implements View.OnClickListener,
        XXSYWebView.OnStartKeyboardListener, XXSYWebView.WebViewCallback {

    private static final Logger.LogConfig TAG = new SearchLogTag();

    /**
     * These message codes are used both when sending and as case labels in onHandleMessage, and
     * they must stay compile-time constants for the switch to compile.
     */
    private final int loadingMessage = 33751040;
    private final int showKeyboardMessage = 33751041;
    /**
     * Set from AppConfig.HOME_URL in the constructor and used for the first load and for
     * pull-to-refresh; reload and goBack read AppConfig.HOME_URL directly.
     */
    String homeUrl;

    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private XXSYWebView webView;
    private LinearLayout errorView = null;
    /**
     * Keeps showErrorView and restoreWebView idempotent, so repeated failures or retries don't
     * toggle visibility twice.
     */
    private boolean errorShown = false;

    public XXSYSearchFragment() {
        homeUrl = AppConfig.HOME_URL;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.d(TAG, "search fragment oncreatview");
        rootView = inflater.inflate(R.layout.search_xxsy, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.search_refresh_layout);
        // A non-null URL that contains none of the home marker, "53kf.com", "alipay" or "qq.com"
        // goes back home; anything else reloads in place. For example, a URL containing
        // "pay.alipay.com" reloads, and a null URL reaches reload, which then loads the home URL.
        SwipeRefreshLayout.OnRefreshListener listener = () -> {
            if (DeviceInfo.isNetworkAvailable(mActivity)) {
                if (webView != null) {
                    String url = webView.getUrl();
                    if (url != null
                            && (!url.contains(AppConfig.HOME_URL_PART))
                            && (!url.toLowerCase(Locale.US).contains("53kf.com"))
                            && (!url.toLowerCase(Locale.US).contains("alipay"))
                            && (!url.toLowerCase(Locale.US).contains("qq.com"))) {
                        //如果当前不是书城首页加载书城首页,否则就刷新该页面
                        loadUrl(homeUrl);
                    } else {
                        reload();
                    }
                }
            } else {
                showNetworkError();
                // Without network no load callback will arrive, so the spinner has to be stopped
                // here.
                setRefreshing(false);
            }
        };
        refreshLayout.setOnRefreshListener(listener);
        webView = new XXSYWebView(mActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setFocusable(true);
        webView.requestFocus();
        webView.setIWebView(this);
        webView.setOnStartKeyboardListener(this);
        loadUrl(homeUrl);
        refreshLayout.removeView(webView);
        refreshLayout.addView(webView);
        initErrorView(view);
        refreshLayout.setColorSchemeResources(R.color.holo_blue_bright,
                R.color.holo_green_light, R.color.holo_orange_light,
                R.color.holo_red_light);
    }


    private void initErrorView(View view) {
        errorView = (LinearLayout) view.findViewById(R.id.search_error);
        errorView.setOnClickListener(this);
    }

    /**
     * The layout is touched only while the activity is alive, and only when the requested state
     * differs from the current one.
     */
    private void setRefreshing(boolean refreshing) {
        if (mActivity != null && !mActivity.isFinishing() && refreshLayout != null) {
            if (refreshing && !refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(true);
            } else if (!refreshing && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }

    }

    /**
     * Cache, form data and back history are cleared before every load, so navigation started here
     * begins with an empty back list.
     */
    private void loadUrl(String url) {
        if (webView != null) {
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();
            webView.loadUrl(url);
        }
    }

    public String getCurrentUrl() {
        return webView != null ? webView.getUrl() : AppConfig.HOME_URL;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Retry shows the web view again before reloading; without network, the error view
            // stays and only a toast appears.
            case R.id.search_error:
                if (DeviceInfo.isNetworkAvailable(mActivity)) {
                    restoreWebView();
                    reload();
                } else {
                    showNetworkError();
                }
                break;
        }
    }

    private void restoreWebView() {
        if (errorShown) {
            webView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            errorShown = false;
        }
    }

    private void reload() {
        if (webView != null) {
            // A null URL means nothing has loaded yet, so the home page is loaded instead of a
            // reload.
            if (webView.getUrl() != null) {
                webView.reload();
            } else {
                loadUrl(AppConfig.HOME_URL);
            }
        }
    }

    @Override
    protected void onRequestFailed() {

    }

    @Override
    public void onLoading(int current) {
        // Any progress report turns the spinner on, and onLoadSuccess turns it off.
        setRefreshing(true);
    }

    @Override
    public void onLoadSuccess() {
        setRefreshing(false);
    }

    @Override
    public void onLoadFailed() {
        if (mActivity != null && !mActivity.isFinishing()) {
            //网络获取数据失败时隐藏webview,显示重试按钮
            showNetworkError();
            // Hiding the page and showing the error view is what gives the user the retry target
            // handled in onClick.
            showErrorView();
            webView.stopLoading();
        }
    }

    private void showNetworkError() {
        ToastUtil.show(R.string.network_error);
    }

    /**
     * This relies on initViews having created the web view; with no history it falls back to
     * loading the home page.
     */
    public void goBack() {
        Logger.d(TAG, "mWebView URL: " + webView.getUrl());
        if (webView.canGoBack()) {
            Logger.d(TAG, "mWebView  URL: " + webView.getUrl());
            webView.goBack();
            restoreWebView();
        } else {
            loadUrl(AppConfig.HOME_URL);
        }
    }

    private void showErrorView() {
        if (!errorShown) {
            webView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            errorShown = true;
        }
    }


    @Override
    public void onLoadEnd() {

    }

    @Override
    public void toBookDetailActivity(String url) {
        // The detail screen receives the URL under "web_activity_url" and a flag asking it to use
        // a close icon, then slides in from the right.
        Intent intent = new Intent(mActivity, XXSYBookDetailActivity.class);
        intent.putExtra("web_activity_url", url);
        intent.putExtra("use_icon_close", true);
        startActivity(intent);
        AnimationHelper.enterFromRight(mActivity);
    }

    @Override
    public void onReceivedTitle(String url) {
    }

    @Override
    public void onStartKeyboard(boolean showKeyBoard, String url) {
        // The flag and URL are joined as "flag#url", and a null URL becomes empty, so (true, null)
        // is sent as "true#".
        sendMsg(showKeyboardMessage, showKeyBoard + "#" + (url == null ? "" : url));
    }


    @Override
    public boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case showKeyboardMessage:
                Logger.d(TAG, "onHandleMessage: SHOW_KEYBOARD_MSG");
                try {
                    String obj = (String) msg.obj;
                    // The part before the first '#' is compared to "true", so any other text is
                    // treated as hide.
                    boolean showKeyBoard = "true".equals(obj.split("#")[0]);
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    Logger.i(TAG, "showKeyBoard:" + showKeyBoard + ";imm.isActive(): " + imm.isActive());
                    if (showKeyBoard) {
                        if (imm.isActive()) {
                            if (webView != null) {
                                webView.setFocusable(true);
                                webView.requestFocus();
                                // limit 2 keeps an empty url and any '#' inside the url
                                String url = obj.split("#", 2)[1];
                                if (!TextUtils.isEmpty(url)) {
                                    webView.loadUrl(url);
                                }
                            }
                            // Reached only when the input method is active; the web view part is
                            // skipped when it is null.
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    } else {
                        if (webView != null && imm.isActive()) {
                            imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
        }
        // Every message, including the keyboard one, is also passed on to the base class handler.
        return super.onHandleMessage(msg);
    }
}
