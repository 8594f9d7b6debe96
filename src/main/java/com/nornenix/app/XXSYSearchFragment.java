/*
 * Shows a search page in a web view inside a pull-to-refresh layout, and swaps the web view for an
 * error panel when loading fails. The web view reports progress, success and failure through the
 * callback methods. These drive the refresh spinner and the errorShown flag, which restoreWebView
 * and showErrorView keep in step with visibility. Keyboard requests from the web view are posted
 * as messages and handled later in handleMessage2, where a flag set by a reload message can turn
 * the next show request into a hide. Refreshing reloads the current page for some URLs and
 * otherwise clears state and returns to homeUrl.
 */
package com.nornenix.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.nornenix.R;
import com.nornenix.animation.AnimationHelper;
import com.nornenix.app.base.XXSYFragmentBase;
import com.nornenix.online.XXSYBookDetailActivity;
import com.nornenix.thirdplatform.AnalyticsTracker;
import com.nornenix.AppConstants;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.view.XXSYWebView;

import java.util.Locale;

public class XXSYSearchFragment extends XXSYFragmentBase implements View.OnClickListener, XXSYWebView.KeyboardListener, XXSYWebView.WebViewCallback {

    private final static Logger.LogConfig log = new Logger.LogConfig() {
        @Override
        public String tag() {
            return XXSYSearchFragment.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return 0;
        }
    };

    private final int pageLoadMsgWhat = 33751040;
    private final int keyboardMsgWhat = 33751041;

    private SwipeRefreshLayout refreshLayout;

    private View rootView;

    private XXSYWebView webView;

    String homeUrl = AppConstants.DEFAULT_URL;

    private LinearLayout errorView = null;
    /**
     * True while the error panel replaces the web view, so showErrorView and restoreWebView skip
     * work when the views are already in the wanted state.
     */
    private boolean errorShown = false;

    /**
     * Set by the reload message in handleMessage2 and cleared by the first keyboard message that
     * follows, which is then treated as a hide.
     */
    private boolean keyboardSuppressed = false;

    public XXSYSearchFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(log, "search fragment oncreatview");
        rootView = inflater.inflate(R.layout.search_xxsy, container, false);
        initViews(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews(View rootView) {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.search_refresh_layout);
        final XXSYSearchFragment fragment = this;
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the spinner started by the swipe is stopped here, since no
                // page load will report success and stop it.
                if (NetworkUtil.isNetworkAvailable(activity)) {
                    if (fragment.webView != null) {
                        String url = fragment.webView.getUrl();
                        // A null URL, or one matching the excluded host or any of the listed
                        // lowercase fragments, is reloaded in place. Any other page is dropped and
                        // homeUrl is loaded fresh.
                        if (url == null ||
                                url.contains(AppConstants.EXCLUDED_HOST) ||
                                url.toLowerCase(Locale.US).contains("53kf.com") ||
                                url.toLowerCase(Locale.US).contains("alipay") ||
                                url.toLowerCase(Locale.US).contains("qq.com")) {
                            fragment.reloadPage();
                        } else {
                            fragment.resetAndLoad(homeUrl);
                        }
                    }
                } else {
                    fragment.toastNetworkError();
                    fragment.setRefreshingState(false);
                }
            }
        });
        // The web view is built in code rather than taken from the layout, and this fragment is
        // registered for both its page callbacks and its keyboard requests before the first load.
        webView = new XXSYWebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setFocusable(true);
        webView.requestFocus();
        webView.setIWebView(this);
        webView.setOnStartKeyboardListener(this);
        resetAndLoad(homeUrl);
        // Removing first keeps the view from being added to the layout twice; removeView does
        // nothing when the view is absent.
        refreshLayout.removeView(webView);
        refreshLayout.addView(webView);
        initErrorView(rootView);

        refreshLayout.setColorSchemeResources(R.color.holo_blue_bright,
                R.color.holo_green_light, R.color.holo_orange_light,
                R.color.holo_red_light);
    }

    private void initErrorView(View rootView) {
        errorView = (LinearLayout) rootView.findViewById(R.id.search_error);
        errorView.setOnClickListener(this);
    }

    private void setRefreshingState(boolean refreshing) {
        // Changes the spinner only while the host activity is alive, and only when the wanted
        // state differs from the current one.
        if (activity != null && !activity.isFinishing() && refreshLayout != null) {
            if (refreshing && !refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(true);
            } else if (!refreshing && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Clears cache, form data and history before loading, so going back cannot return to pages
     * shown before the reset.
     */
    private void resetAndLoad(String url) {
        if (webView != null) {
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();
            webView.loadUrl(url);
        }
    }

    /**
     * Falls back to the default URL only when there is no web view; otherwise the web view's URL
     * is returned as is, which can be null before a page has loaded.
     */
    public String getCurrentUrl() {
        return webView != null ? webView.getUrl() : AppConstants.DEFAULT_URL;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.search_error: {
                // The error panel acts as a retry button: with a network it swaps the web view
                // back in and reloads, otherwise it only shows the toast.
                if (NetworkUtil.isNetworkAvailable(activity)) {
                    restoreWebView();
                    reloadPage();
                } else {
                    toastNetworkError();
                }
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

    /**
     * Reloads the page already shown; when the web view has no URL yet there is nothing to reload,
     * so state is cleared and the default URL is loaded.
     */
    private void reloadPage() {
        if (webView != null) {
            String url = webView.getUrl();

            if (url != null) {
                webView.reload();
            } else {
                resetAndLoad(AppConstants.DEFAULT_URL);
            }
        }
    }

    protected void onInvisible() {
    }

    @Override
    public void onLoading(int progress) {
        // Each progress report asks for the spinner; setRefreshingState ignores repeats while it
        // is already on.
        this.setRefreshingState(true);
    }

    @Override
    public void onLoadSuccess() {
        this.setRefreshingState(false);
    }

    @Override
    public void onLoadFailed() {
        // Only acts while the activity is alive: the error panel replaces the web view and the
        // failed load is stopped.
        if (activity != null && !activity.isFinishing()) {
            toastNetworkError();
            showErrorView();
            webView.stopLoading();
        }
    }

    private void toastNetworkError() {
        ToastUtil.showToast(R.string.network_error);
    }

    /**
     * Steps back in the web history and hides any error panel; with no history left the view is
     * reset to the default URL instead.
     */
    public void goBack() {
        Logger.d(log, "mWebView URL: " + webView.getUrl());
        if (webView.canGoBack()) {
            Logger.d(log, "mWebView  URL: " + webView.getUrl());
            webView.goBack();
            restoreWebView();
        } else {
            resetAndLoad(AppConstants.DEFAULT_URL);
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
        // The book URL is passed under the web_activity_url extra together with a flag for the
        // close icon, and the new screen slides in from the right.
        Intent intent = new Intent(activity, XXSYBookDetailActivity.class);
        intent.putExtra("web_activity_url", url);
        intent.putExtra("use_icon_close", true);
        startActivity(intent);
        AnimationHelper.enterFromRight(activity);
    }

    @Override
    public void onReceivedTitle(String title) {
    }

    @Override
    public void onRefreshEnable(boolean enable) {
        // Lets the web page switch pull-to-refresh on or off.
        refreshLayout.setEnabled(enable);
    }

    @Override
    public void showKeyBoard(boolean isShow, String url) {
        // The literal equals keyboardMsgWhat. The request is packed as "<isShow>#<url>":
        // showKeyBoard(true, null) posts "true#", so handleMessage2 reads "true" and an empty URL
        // and loads nothing.
        this.sendMessage(33751041, isShow + "#" + (url == null ? "" : url));
    }

    @Override
    public boolean handleMessage2(Message msg) {
        boolean result = true;
        switch (msg.what) {
            case keyboardMsgWhat: {
                Logger.d(log, "onHandleMessage: SHOW_KEYBOARD_MSG");
                try {
                    final String msgObj = (String) msg.obj;
                    // Only the text before the first '#' decides; any '#' inside the URL stays in
                    // sUrl, because sUrl is taken from just after the first '#'.
                    boolean showKeyBoard = "true".equals(msgObj.split("#")[0]);
                    InputMethodManager imm = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    Logger.i(log, "showKeyBoard:" + showKeyBoard + ";imm.isActive(): " + imm.isActive());
                    if (keyboardSuppressed) {
                        // 如果被控制，只执行hide操作，不执行show操作，即关闭键盘
                        keyboardSuppressed = false;
                        showKeyBoard = false;
                    }
                    if (showKeyBoard) {
                        // The web view is focused, and loaded if a URL came with the request,
                        // before the keyboard is toggled; nothing happens while isActive is false.
                        if (imm.isActive()) {
                            if (webView != null) {
                                webView.setFocusable(true);
                                webView.requestFocus();
                                String sUrl = msgObj.substring(msgObj.indexOf('#') + 1);
                                if (!TextUtils.isEmpty(sUrl)) {
                                    webView.loadUrl(sUrl);
                                }
                            }
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    } else {
                        if (webView != null && imm.isActive()) {
                            imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
                        }
                    }
                } catch (Throwable e) {
                    // A null or non-string obj ends here as an exception; result stays true, so
                    // the message still counts as handled.
                    e.printStackTrace();
                }
            }
            break;
            // Scrolls the page by running its goTop script function, then records two analytics
            // events.
            case android.R.dimen.system_app_widget_background_radius: {
                if (webView != null) {
                    webView.loadUrl("javascript:goTop()");
                }

                AnalyticsTracker.trackEventInContext(activity, "6_search_a3");
                AnalyticsTracker.trackEventInContext(activity, "search_go_top");
            }
            break;

            case 50462720: {
                // the next keyboard request after this reload is not shown
                keyboardSuppressed = true;
                reloadPage();
            }
            break;

            default:
                // Unknown messages go to the base class, and its return value is passed on.
                result = super.handleMessage2(msg);
        }
        return result;
    }
}
