/*
 * Wraps a web view in a pull-to-refresh layout with a progress bar and an error layout. The
 * constructor inflates the layout, registers a login-success receiver and wires the views; callers
 * take getRootView, start with loadInitialUrl, and call onDestroyView to unregister the receiver
 * and destroy the web view. The web view reports progress through the callback methods, which
 * toggle the progress bar and close the pull header. refreshPage and error-layout clicks swap
 * between the error layout and the web view depending on connectivity, and subclasses hook in
 * through onPageCreated, onAfterRefresh and onReceivedTitle.
 */
package com.nornenix.app.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.nornenix.R;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.view.XXSYHeartbeatProgressBar;
import com.nornenix.view.XXSYWebView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.Locale;

/**
 * 一般的封装浏览器的的页面容器
 */
public class WebViewPage extends BaseWebContainer implements XXSYWebView.WebViewCallback, View.OnClickListener {

    /**
     * Level comes from Logger.LEVEL; the tag is always "WebViewPage", subclasses included, since
     * it reads the class literal.
     */
    protected static final Logger.LogConfig LOG_CONFIG = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LEVEL;
        }

        @Override
        public String tag() {
            return WebViewPage.class.getSimpleName();
        }
    };
    //-------------Controls--------------
    protected View rootView;
    protected PtrClassicFrameLayout refreshLayout;
    protected XXSYHeartbeatProgressBar progressBar;
    protected XXSYWebView webView;
    protected LinearLayout errorLayout;

    /**
     * Registered in the constructor and unregistered in onDestroyView.
     */
    private LoginSuccessReceiver loginReceiver;

    /**
     * Starting address: loadInitialUrl loads it, and refreshPage and reloadPage fall back to it
     * rather than to the page currently shown.
     */
    protected String url;

    /**
     * Hiding always applies; showing is skipped while refreshLayout.isRefreshing() is true. Any
     * exception, including a null refreshLayout, is caught and printed.
     */
    private void setProgressVisible(boolean visible) {
        try {
            if (!visible) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                // 如果是下拉刷新，不显示进度条
                if(!refreshLayout.isRefreshing()){
                    if (progressBar != null) {
                        // onLoading calls this on every progress tick, so visibility is only set
                        // when it actually changes.
                        if (progressBar.getVisibility() != View.VISIBLE) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite the name this reloads nothing: it hides the web view and shows the error layout, and
     * does nothing when the error layout is already visible.
     */
    private void refreshWebView() {
        try {
            if (errorLayout != null && errorLayout.getVisibility() == View.GONE) {
                webView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after rootView is inflated; it expects the layout to hold all four views plus
     * add_gift, otherwise the calls below fail on null.
     */
    private void initViews() {
        webView = (XXSYWebView) rootView.findViewById(R.id.web_view);
        progressBar = (XXSYHeartbeatProgressBar) rootView.findViewById(R.id.heartbeat_progress_bar);
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.pull_to_refresh);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.online_error_layout);

        //-----------------控件初始化-----------
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A completed pull starts refreshPage; onLoadEnd or the offline branch later
                // closes the header.
                refreshPage();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed only while no load shows the progress bar and the web view is
                // scrolled to its top.
                return progressBar.getVisibility() != View.VISIBLE && in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, webView, header);
            }
        });
        // A release past 1.2 times the header height triggers refresh (not while still pulling),
        // and the header stays shown until refreshComplete.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setEnabledNextPtrAtOnce(true);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        // Makes this page the web view's callback, so the load events below drive the progress bar
        // and pull header.
        webView.setIWebView(this);
        // 错误页面点击重新加载
        errorLayout.setOnClickListener(this);
        // 点击领取礼物
        rootView.findViewById(R.id.add_gift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gift button reuses the onAfterRefresh hook.
                onAfterRefresh();
            }
        });
    }

    // 隐藏错误页面，显示浏览器
    private void showWebView() {
        // Inverse of refreshWebView; acts only while the error layout is visible.
        try {
            if (errorLayout != null && errorLayout.getVisibility() == View.VISIBLE) {
                webView.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * 注册登录成功监听
     */
    private void registerLoginReceiver() {
        // The same action string is checked again in LoginSuccessReceiver.onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nornenix.loginsuccess");
        loginReceiver = new LoginSuccessReceiver();
        activity.registerReceiver(loginReceiver, intentFilter);
    }

    /**
     * 初始化
     *
     * @param activity
     * @param url
     */
    public WebViewPage(Activity activity, String url) {
        // activity must be set first: inflation, receiver registration and later toasts all use
        // it, and initViews needs rootView already inflated.
        this.activity = activity;
        this.url = url;
        rootView = LayoutInflater.from(this.activity)
                .inflate(R.layout.web_view_base, null);
        // 注册登录成功广播 刷新页面
        registerLoginReceiver();
        initViews();
    }

    /**
     * 停止加载
     */
    protected void stopLoading2() {
        try {
            if (webView != null) {
                webView.stopLoading();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 第一次加载url
     */
    protected void loadInitialUrl() {
        // A null or empty url loads nothing and leaves the progress bar untouched.
        if (url == null || url.length() == 0) {
            return;
        }
        if (progressBar != null) {
            // Shown directly, skipping setProgressVisible's check for an ongoing pull refresh.
            progressBar.setVisibility(View.VISIBLE);
        }
        clearCacheAndLoad(url);
    }

    /**
     * 刷新浏览器
     */
    public void refreshPage() {
        // Offline: show the error layout, hide the bar and close the pull header without loading
        // anything.
        if (!NetworkUtil.isConnected()) {
            refreshWebView();
            setProgressVisible(false);
            refreshLayout.refreshComplete();
        } else {
            if (webView == null) {
                // Returning here also skips onPageCreated and leaves any pull header open.
                return;
            }
            // 得到当前页面的URL
            String currentUrl = webView.getUrl();
            // 判断当前浏览器页面是否需要清除缓存重新加载，如果是登录、充值页面，跳过
            if (currentUrl == null
                    || currentUrl.contains("android.reader.example")
                    || currentUrl.toLowerCase(Locale.US).contains("53kf.com")
                    || currentUrl.toLowerCase(Locale.US).contains("alipay")
                    || currentUrl.toLowerCase(Locale.US).contains("qq.com")) {
                // A null current page, or one matching any listed marker, reloads in place; any
                // other page is replaced by a cache-cleared load of url, e.g. after following a
                // link from url, a refresh returns to url.
                reloadPage();
            } else {
                clearCacheAndLoad(url);
            }
            // Runs once the load has been started, not when it finishes.
            onPageCreated();
        }
    }

    /**
     * 重新加载或者加载最新的地址
     */
    protected void reloadPage() {
        try {
            if (webView == null) return;
            if (webView.getUrl() != null) {
                // Reloads the page shown; with none yet loaded it falls back to a fresh load of
                // url.
                webView.reload();
            } else {
                clearCacheAndLoad(url);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public View getRootView() {
        return rootView;
    }

    /**
     * 清空缓存 加载url
     *
     * @param pageUrl
     */
    protected void clearCacheAndLoad(String pageUrl) {
        try {
            if (webView == null) {
                return;
            }
            // true also clears cached files on disk; form data and back/forward history are
            // cleared before pageUrl loads.
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();
            webView.loadUrl(pageUrl);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onDestroyView() {
        if (loginReceiver != null) {
            // Unregisters from the same activity the constructor registered with.
            activity.unregisterReceiver(loginReceiver);
        }
        if (webView != null) {
            webView.destroy();
        }
    }

    /**
     * 点击领取礼物时调用，由子类实现
     */
    protected void onAfterRefresh() {
        // implement by YourSubClass
    }

    @Override
    public void onLoadFailed() {
        // Swaps in the error layout, then stops the web view's current load.
        refreshWebView();
        stopLoading2();
    }

    @Override
    public void onLoading(int progress) {
        // The progress value is not used; each tick only ensures the bar is shown.
        setProgressVisible(true);
    }

    @Override
    public void onLoadSuccess() {
        setProgressVisible(false);
    }

    @Override
    public void onLoadEnd() {
        // Besides the offline branch of refreshPage, this is where a pull refresh completes.
        setProgressVisible(false);
        // 刷新完毕后 隐藏头部标题
        refreshLayout.refreshComplete();
    }

    @Override
    public void onReceivedTitle(String title) {
        // implemented by yourself
    }

    @Override
    public void onRefreshEnable(boolean enable) {
        // Lets the web view turn pull-to-refresh on or off.
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enable);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.online_error_layout) {
            // Online: bring back the web view and reload; offline the error layout stays and a
            // toast asks to connect.
            if (NetworkUtil.isConnected()) {
                showWebView();
                reloadPage();
            } else {
                showToast("链接网络后重试");
            }
        }
    }

    /**
     * 刷新页面后调用，由子类实现
     */
    public void onPageCreated() {
    }

    /**
     * 监听浏览器中的登录成功通知
     */
    private class LoginSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Guards against an intent with no action before comparing it to the filtered login
            // action.
            if (action == null) {
                return;
            }
            if (action.equals("com.nornenix.loginsuccess")) {
                reloadPage();
            }
        }

    }

    @Override
    public void toBookDetailActivity(String bookId) {

    }
}
