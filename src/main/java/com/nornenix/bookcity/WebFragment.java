/*
 * Hosts a web page in a fragment, with pull-to-refresh, an error view and a bridge for share
 * results. newInstance stores the URL and tab position in the arguments and sets a static pager.
 * onCreate registers a broadcast receiver, onCreateView builds the views, and setUserVisibleHint
 * copies the arguments into fields and loads the page once the tab is shown. The web view reports
 * load progress and share requests back through the callbacks this class implements. Share
 * broadcasts are then passed to the most recent callback that the page supplied.
 */
package com.nornenix.bookcity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.app.XXSYSearchActivity;
import com.nornenix.app.base.XXSYFragmentBase;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.simplejsbridge.app.JavaInterfaces4JS;
import com.nornenix.thirdplatform.SharePlatform;
import com.nornenix.AppConstants;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.view.XXSYPagerSlidingTabStrip;
import com.nornenix.view.XXSYWebView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.Locale;

/**
 * 加载网页的fragment，支持下拉刷新和分享回调
 */
public class WebFragment extends XXSYFragmentBase implements View.OnClickListener, XXSYWebView.WebViewCallback,
        XXSYWebView.ShareListener {


    /**
     * Log settings for this class: tagged with the simple class name, at debug level.
     */
    private static final Logger.LogConfig logger3 = new Logger.LogConfig() {
        public String tag() {
            return WebFragment.class.getSimpleName();
        }

        public int logLevel() {
            return Logger.DEBUG_LEVEL;
        }
    };
    /**
     * Static, so it is shared by every instance; each newInstance call overwrites it, and each
     * fragment's web view gets whichever pager was set last before its views were built.
     */
    private static NoScrollViewPager viewPager;
    private final int flags = 33751040;
    /**
     * Set in onShare and read by the receiver, so a share result goes to the latest callback the
     * page supplied.
     */
    private JavaInterfaces4JS.IShareCallback shareCallback;

    private View rootView;
    private XXSYWebView webView;
    private LinearLayout errorView;
    private int currentPosition;
    private String url;
    private PtrClassicFrameLayout pullToRefreshLayout;

    /**
     * Records whether the error view is showing instead of the web view, so showError and
     * showWebView only switch visibility on a real change.
     */
    private boolean errorShown = false;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it outlives the web view, which is
     * destroyed earlier in onDestroyView.
     */
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.nornenix.share".equals(action)) {
                Logger.log(logger3, "onReceive: Constants.SHARE_ACTIVITY_BROCASTRECEIVER");
                if (shareCallback != null) {
                    String platName = null;
                    // Maps the share platform name to a lowercase identifier for the page; an
                    // unmatched name leaves platName null, and success is still reported.
                    if ("WEIXIN_CIRCLE".equals(SharePlatform.platformName)) {
                        platName = "wechattimeline";
                    } else if ("WEIXIN".equals(SharePlatform.platformName)) {
                        platName = "wechat";
                    } else if ("QQ".equals(SharePlatform.platformName)) {
                        platName = "qq";
                    } else if ("QZONE".equals(SharePlatform.platformName)) {
                        platName = "qzone";
                    } else if ("SINA".equals(SharePlatform.platformName)) {
                        platName = "weibo";
                    }
                    // Code 0 with a success message reports a completed share to the page.
                    shareCallback.callback(0, "分享成功", platName);
                }
            } else if ("com.nornenix.share.fail".equals(action)) {
                if (shareCallback != null) {
                    // Code 1 reports a failed share; no platform name is sent.
                    shareCallback.callbackResponse(1, "分享失败");
                }
            } else if ("bookcity_web_resume_refresh".equals(action)) {
                // The web view is null after onDestroyView while the receiver is still registered,
                // so this broadcast is ignored then.
                if (null == webView) {
                    return;
                }
                // Calls a refreshJS function that the loaded page is expected to define.
                webView.loadUrl("javascript:refreshJS()");
            }
        }
    };

    private PtrHandler ptrDefaultHandler = new PtrHandler() {
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // Pull-to-refresh starts only when the progress overlay is hidden and the web view
            // itself, not the header's content view, is scrolled to the top.
            return progressBar.getVisibility() != View.VISIBLE && PtrDefaultHandler
                    .checkContentCanBePulledDown(frame, WebFragment.this.webView, header);
        }

        public void onRefreshBegin(PtrFrameLayout frame) {
            if (NetworkUtil.isNetworkAvailable()) {
                if (null == webView) {
                    return;
                }
                String tWeb = webView.getUrl();
                // A null URL, a site-keyword URL or one of the listed hosts is reloaded in place.
                // Any other page is replaced by the fragment's own start URL, with the cache
                // cleared by loadUrl.
                if (tWeb == null
                        || tWeb.contains(AppConstants.SITE_KEYWORD)
                        || tWeb.toLowerCase(Locale.US).contains("53kf.com")
                        || tWeb.toLowerCase(Locale.US).contains("alipay")
                        || tWeb.toLowerCase(Locale.US).contains("qq.com")) {
                    WebFragment.this.reload();
                } else {
                    loadUrl(url);
                }
            } else {
                // When offline, shows the network toast and ends the pull animation so it does not
                // keep spinning.
                showNetworkErrorView();
                showProgress(false);
            }
        }
    };
    protected LinearLayout progressBar;

    /**
     * The URL and position go into the arguments; setUserVisibleHint reads them back into the
     * fields.
     */
    public static WebFragment newInstance(String url, int currentPosition, NoScrollViewPager viewPager) {
        WebFragment.viewPager = viewPager;
        WebFragment fragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("position", currentPosition);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 重新加载
     */
    private void reload() {
        if (webView == null) {
            return;
        }
        // A web view that has never loaded a page has no URL to reload, so the start URL is loaded
        // instead.
        if (webView.getUrl() != null) {
            webView.reload();
        } else {
            loadUrl(url);
        }
    }

    private void showError() {
        if (!this.errorShown) {
            this.webView.setVisibility(View.GONE);
            this.errorView.setVisibility(View.VISIBLE);
            this.errorShown = true;
        }
    }

    private void showWebView() {
        if (this.errorShown) {
            this.webView.setVisibility(View.VISIBLE);
            this.errorView.setVisibility(View.GONE);
            this.errorShown = false;
        }
    }

    private void showNetworkErrorView() {
        ToastUtil.show(R.string.network_error);
    }

    /**
     * 加载Url
     * 带清缓存
     *
     * @param url
     */
    private void loadUrl(String url) {
        Logger.log(logger3, "load(Url): url:" + url);
        // With no web view or an empty URL, clears any progress indicator and asks the user to
        // retry from the recommendation tab.
        if (webView == null || TextUtils.isEmpty(url)) {
            showProgress(false);
            ToastUtil.show("请回到推荐tab刷新重试");
            return;
        }
        // Clearing history before the load means goBack cannot return to pages visited before this
        // load.
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        webView.loadUrl(url);
    }

    private void showProgress(boolean value) {
        // Does nothing once the activity is gone, because the views may already be torn down.
        if (this.activity == null || this.activity.isFinishing())
            return;

        if (value) {
            // The overlay is not shown during a pull refresh, so only one loading indicator is
            // visible at a time.
            if (!pullToRefreshLayout.isRefreshing() && progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
            // Hiding progress also ends an active pull refresh, so one call finishes both kinds of
            // loading.
            if (pullToRefreshLayout.isRefreshing()) {
                pullToRefreshLayout.refreshComplete();
            }
        }
    }

    private void initErrorView(View rootView) {
        this.errorView = (LinearLayout) rootView.findViewById(R.id.find_error);
        errorView.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews(View rootView) {
        progressBar = (LinearLayout) rootView.findViewById(R.id.heartbeat_progress_bar);
        //下拉刷新
        pullToRefreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.pull_to_refresh);
        // Allows a new pull-to-refresh right after the previous one completes, and keys the
        // last-update time to this fragment.
        pullToRefreshLayout.setEnabledNextPtrAtOnce(true);
        pullToRefreshLayout.setLastUpdateTimeRelateObject(this);
        pullToRefreshLayout.setPtrHandler(ptrDefaultHandler);

        webView = (XXSYWebView) rootView.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Routes the web view's load and share events to this fragment's callback methods.
        webView.setIWebView(this);
        webView.setViewPager(viewPager);
        webView.setOnShareListener(this);
        initErrorView(rootView);
        // Only the tab whose position equals the tab strip's isClick loads right away; other tabs
        // load in setUserVisibleHint when they are shown.
        if (currentPosition == XXSYPagerSlidingTabStrip.isClick) {
            loadUrl(url);
        }
    }

    public void goBack() {
        Logger.log(logger3, "mWebView URL: " + webView.getUrl());
        // Restores the web view after stepping back, because the error view may be covering it
        // after a failed load.
        if (webView.canGoBack()) {
            Logger.log(logger3, "mWebView  URL: " + webView.getUrl());
            webView.goBack();
            showWebView();
        }
    }

    @Override
    public boolean handleMessage2(Message msg) {
        switch (msg.what) {
            // This message code triggers reload; every other message goes to the base class.
            case 50331648:
                reload();
                return true;
        }
        return super.handleMessage2(msg);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Tapping the error view retries only when a network is available, and otherwise shows
            // the network toast.
            case R.id.find_error:
                if (NetworkUtil.isNetworkAvailable()) {
                    showWebView();
                    reload();
                } else {
                    showNetworkErrorView();
                }
                break;
            case R.id.find_search_img:
                // Without an activity there is nothing to start the search screen from, so the
                // user is asked to refresh.
                if (null == activity) {
                    ToastUtil.show("刷新页面后重试！");
                    return;
                }
                Intent intent = new Intent(activity, XXSYSearchActivity.class);
                activity.startActivity(intent);
                ActivityHelper.applyTransition(activity);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nornenix.share");
        filter.addAction("com.nornenix.share.fail");
        filter.addAction("bookcity_web_resume_refresh");
        // From API 33 on, the receiver is registered as not exported, so broadcasts from other
        // apps are not delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(shareReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(shareReceiver, filter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(logger3, "web fragment oncreatview");
        rootView = inflater.inflate(R.layout.web_fragment, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, done before the base teardown.
        if (null != shareReceiver) {
            activity.unregisterReceiver(shareReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the reference after destroy makes the null checks in the receiver and the
        // refresh handler skip the dead view.
        if (null != webView) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onLoadFailed() {
        // Swaps to the error view and stops the load, so the error view stays up until the user
        // taps it.
        if (activity == null || activity.isFinishing())
            return;

        showNetworkErrorView();
        showError();
        webView.stopLoading();
    }

    @Override
    public void onLoadSuccess() {
        // Hides the overlay and finishes any active pull refresh.
        showProgress(false);
    }

    @Override
    public void onLoadEnd() {
    }

    @Override
    public void onLoading(int value) {
        // Called on each progress update; showProgress ignores the request while the overlay is
        // already shown or a pull refresh is running.
        showProgress(true);
    }

    @Override
    public void onReceivedTitle(String title) {
    }

    @Override
    public void onRefreshEnable(boolean enabled) {
        // Lets the web view turn pull-to-refresh on or off; the check covers calls made before the
        // views exist.
        if (pullToRefreshLayout != null)
            pullToRefreshLayout.setEnabled(enabled);
    }

    @Override
    public void onShare(JavaInterfaces4JS.IShareCallback callback) {
        shareCallback = callback;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Fields are refreshed from the arguments on every visibility change. Whenever the
        // fragment becomes visible to the user while its view is shown, the start URL is loaded
        // again with the cache cleared.
        url = getArguments().getString("url");
        currentPosition = getArguments().getInt("position");
        Logger.log(logger3, "WebFragment: isClick:" + XXSYPagerSlidingTabStrip.isClick + ";isVisible:" + isVisible() + ";isVisibleToUser:" + isVisibleToUser + ";mCurrentPos:" + currentPosition + ";url:" + url);
        if (isVisibleToUser && isVisible()) {
            loadUrl(url);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void toBookDetailActivity(String url) {
        // Opens the given URL in a separate container activity, passing false for use_txt_close,
        // with the app's transition.
        Intent w = new Intent(activity, WebEmptyContainerActivity.class);
        w.putExtra("web_activity_url", url);
        w.putExtra("use_txt_close", false);
        startActivity(w);
        ActivityHelper.applyTransition(activity);
    }

}
