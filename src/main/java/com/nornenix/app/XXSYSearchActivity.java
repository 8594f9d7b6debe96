/*
 * Shows a search page in a web view inside a pull-to-refresh layout: onCreate builds the page
 * address from intent extras, then initView creates the web view, loads that address and wires the
 * listeners. Web view callbacks drive the refresh spinner and an error panel that replaces the web
 * view after a failed load. Back and keyboard requests from the page are posted with sendMsg and
 * handled later in onHandleMessage, where a flag set before a reload turns the next keyboard
 * request into a hide. pageStatistic stores a page record in ReadApplicationLike.tempPageInfo,
 * whose PID onCreate adds to the address as a referrer id.
 */
package com.nornenix.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.app.base.XXSYActvityBase;
import com.nornenix.app.webservice.Entity;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.UserSession;
import com.nornenix.AppConstants;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.view.XXSYWebView;

import java.net.URLEncoder;
import java.util.Locale;

public class XXSYSearchActivity extends XXSYActvityBase implements
        View.OnClickListener, XXSYWebView.WebViewCallback, XXSYWebView.KeyboardListener, XXSYWebView.CloseBackListener {
    private final Logger.LogConfig logger = new Logger.LogConfig() {
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        public String tag() {
            return XXSYSearchActivity.class.getSimpleName();
        }
    };

    /**
     * These ints also serve as message codes in onHandleMessage: backMsg routes a back request and
     * noDomainRes carries keyboard requests, so they must stay distinct from each other and from
     * the other case label there.
     */
    private final int loadErrorRes = android.R.raw.loaderror, noDomainRes = android.R.raw.nodomain, backMsg = 17825794;

    /**
     * Search address built in onCreate; pull-to-refresh reloads it, and pageStatistic derives its
     * page key from it.
     */
    String url;
    private XXSYWebView webView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout errorView = null;
    /**
     * Guards showErrorView and hideErrorView so repeated calls do not toggle visibility again.
     */
    private boolean errorShown = false;

    /**
     * Set by the reload message and consumed by the next keyboard message, which is then treated
     * as a hide request.
     */
    private boolean skipKeyboard = false; // 是否无视键盘弹出

    /**
     * Needs initErrorView to have run first, since errorView starts out null.
     */
    private void hideErrorView() {
        if (errorShown) {
            webView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            errorShown = false;
        }
    }

    private void initErrorView() {
        errorView = (LinearLayout) findViewById(R.id.search_error);
        errorView.setOnClickListener(this);
    }

    private void initView() {
        mStatusBarView.setBackgroundResource(R.color.title_bg);

        final XXSYSearchActivity activity = this;
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.search_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the spinner is stopped at once because no load will arrive to stop it.
                if (!NetworkUtil.isConnected()) {
                    activity.showNetErrorToast();
                    activity.setRefresh(false);
                } else {
                    if (activity.webView == null) {
                        return;
                    }
                    String loadurl = activity.webView.getUrl();
                    // With no page or on the excluded host or one of the listed hosts, the current
                    // page is reloaded; any other page is replaced by the search address, so
                    // pulling down on a result page returns to the search.
                    if (loadurl == null || loadurl.contains(AppConstants.EXCLUDED_HOST) || loadurl.toLowerCase(Locale.US).contains("53kf.com") || loadurl.toLowerCase(Locale.US).contains("alipay") ||
                            loadurl.toLowerCase(Locale.US).contains("qq.com")) {
                        activity.reload();
                    } else {
                        activity.loadUrl(activity.url);
                    }

                }
            }
        });

        // Created in code rather than from the layout, then placed into the refresh layout below.
        webView = new XXSYWebView(XXSYSearchActivity.this);
        // WARNING: regard as unsafe
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setFocusable(true);
        webView.requestFocus();
        webView.setIWebView(this);
        webView.setOnStartKeyboardListener(this);
        webView.setOnCloseHdongListener(this);
        loadUrl(url);

        // Removing first keeps addView from failing if the view already has this layout as its
        // parent.
        refreshLayout.removeView(webView);
        refreshLayout.addView(webView);
        initErrorView();

        // refresh head
        refreshLayout.setColorSchemeResources(R.color.holo_blue_bright,
                R.color.holo_green_light, R.color.holo_orange_light,
                R.color.holo_red_light);
    }

    /**
     * Clears cache, form data and history before every load, so each refresh starts the page
     * fresh.
     */
    private void loadUrl(String weburl) {
        if (webView == null) {
            return;
        }
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        webView.loadUrl(weburl);
    }

    /**
     * Before any page has loaded, falls back to the bare base address, without the isboy, keywords
     * or referrer parameters.
     */
    private void reload() {
        if (webView == null) {
            return;
        }
        if (webView.getUrl() != null) {
            webView.reload();
        } else {
            loadUrl(AppConstants.baseUrl);
        }
    }

    /**
     * Changes the spinner only when its state differs, and does nothing while finishing or before
     * initView has found the layout.
     */
    private void setRefresh(boolean requestDataRefresh) {
        if (this.isFinishing()) {
            return;
        }
        if (refreshLayout == null) {
            return;
        }
        if (requestDataRefresh && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        } else if (!requestDataRefresh && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void showErrorView() {
        if (!errorShown) {
            webView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            errorShown = true;
        }
    }

    private void showNetErrorToast() {
        ToastUtil.show(R.string.network_error);
    }

    /**
     * Before the web view exists this answers with the base address, not the built search address.
     */
    public String getCurrentUrl() {
        if (webView != null) {
            return webView.getUrl();
        }
        return AppConstants.baseUrl;
    }

    @Override
    protected String getActivityClassName() {
        return XXSYSearchActivity.class.getSimpleName().toLowerCase();
    }

    @Override
    protected View getContentView() {
        return View.inflate(this, R.layout.search_xxsy, null);
    }

    @Override
    public void goback() {
        // Posted rather than handled directly; onHandleMessage later calls onBackPressed for this
        // code.
        sendMsg(backMsg, null);
    }

    @Override
    public void onBackPressed() {
        // Steps back through page history first and only leaves the activity once none remains;
        // going back also removes the error panel.
        if (webView.canGoBack()) {
            Logger.log(logger, "mWebView  URL: " + webView.getUrl());
            webView.goBack();
            hideErrorView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.search_error:
                // Tapping the error panel retries only when a connection exists; otherwise it just
                // shows the network toast.
                if (NetworkUtil.isConnected()) {
                    hideErrorView();
                    reload();
                } else {
                    showNetErrorToast();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default kept when the extras are missing, because getExtras then returns null and the
        // call below throws into the catch.
        int isboy = 2;

        try {
            isboy = getIntent().getExtras().getInt("isboy");
            String keywords = getIntent().getExtras().getString("keywords");

            // Example: base address B, isboy 1 and keywords "a b" give "b?isboy=1&keywords=a+b",
            // and the referrer step below appends "&xxrefid=0" when no page record exists yet.
            if (TextUtils.isEmpty(keywords)) {
                // Lowercasing applies to the base url only; keywords are encoded as given.
                url = (AppConstants.baseUrl + "?isboy=" + isboy).toLowerCase();
            } else {
                url = (AppConstants.baseUrl + "?isboy=" + isboy).toLowerCase() + "&keywords=" + URLEncoder.encode(keywords, "UTF-8");
            }

            // The referrer id is the PID of the last page record, or 0 when none has been stored.
            if (!url.toLowerCase().contains("xxrefid")) {
                if (url.contains("?")) {
                    url = url + "&xxrefid=" + (ReadApplicationLike.tempPageInfo == null ? 0 : ReadApplicationLike.tempPageInfo.PID);
                } else {
                    url = url + "?xxrefid=" + (ReadApplicationLike.tempPageInfo == null ? 0 : ReadApplicationLike.tempPageInfo.PID);
                }
            }

            Logger.log(logger, "XXSYSearchActivity: url:" + url);
        } catch (Exception e) {
            // When reading the extras fails, the address is built without keywords, using whatever
            // isboy value was read before the failure.
            if (TextUtils.isEmpty("")) {
                url = (AppConstants.baseUrl + "?isboy=" + isboy).toLowerCase();
            } else {
                url = (AppConstants.baseUrl + "?isboy=" + isboy + "&keywords=" + "").toLowerCase();
            }

            if (!url.toLowerCase().contains("xxrefid")) {
                if (url.contains("?")) {
                    url = url + "&xxrefid=" + (ReadApplicationLike.tempPageInfo == null ? 0 : ReadApplicationLike.tempPageInfo.PID);
                } else {
                    url = url + "?xxrefid=" + (ReadApplicationLike.tempPageInfo == null ? 0 : ReadApplicationLike.tempPageInfo.PID);
                }
            }

            Logger.log(logger, "XXSYSearchActivity: url:" + url);

        }

        // Must follow the address building, since initView loads url straight away.
        initView();

    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the base class finishes its own teardown.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onHandleMessage(Message msg) {
        boolean result = true;
        switch (msg.what) {
            case backMsg:
                onBackPressed();
                break;
            case noDomainRes:
                Logger.log(logger, "onHandleMessage: SHOW_KEYBOARD_MSG");
                try {
                    String content = (String) msg.obj;
                    // The payload is "<flag>#<keyword>" as built by showKeyBoard. An empty keyword
                    // leaves an empty second part after split, which is not loaded.
                    boolean showKeyBoard = "true".equals(content.split("#")[0]);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    Logger.debug(logger, "showKeyBoard:" + showKeyBoard + ";imm.isActive(): " + imm.isActive());
                    // The skip flag applies to one message only and is cleared as soon as it is
                    // used.
                    if (skipKeyboard) {
                        skipKeyboard = false;
                        showKeyBoard = false;
                    }
                    if (showKeyBoard) {
                        // The page is loaded and the keyboard toggled only while the input method
                        // is active.
                        if (imm.isActive()) {
                            if (webView != null) {
                                webView.setFocusable(true);
                                webView.requestFocus();
                                // The split limit of 2 keeps any later '#' in the keyword part, so
                                // "true#a#b" loads "a#b".
                                String url = content.split("#", 2)[1];
                                if (!TextUtils.isEmpty(url)) {
                                    webView.loadUrl(url);
                                }
                            }
                            // Toggles the soft keyboard after the web view has taken focus.
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    } else {
                        if (webView != null && imm.isActive()) {
                            imm.hideSoftInputFromWindow(webView.getWindowToken(),
                                    0);
                        }
                    }
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
                break;
            // Marks the next keyboard request to be ignored, then reloads the page.
            case 0x3020000:
                skipKeyboard = true;
                reload();
                break;
            default:
                // Codes this class does not handle are passed to the base class, and its answer is
                // returned.
                result = super.onHandleMessage(msg);
                break;
        }
        return result;
    }

    @Override
    public void onLoadEnd() {
    }

    @Override
    public void onLoadFailed() {
        // Skipped while finishing, so no toast or view change happens on a closing screen.
        if (this.isFinishing()) {
            return;
        }
        showNetErrorToast();
        showErrorView();
        webView.stopLoading();
    }

    @Override
    public void onLoadSuccess() {
        // Any successful load stops the spinner started by onLoading.
        setRefresh(false);
    }

    @Override
    public void onLoading(int progress) {
        // Any progress report starts the spinner; setRefresh ignores it when already spinning.
        setRefresh(true);
    }

    @Override
    public void onReceivedTitle(String title) {
    }

    @Override
    public void onRefreshEnable(boolean enable) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void netError() {
    }

    @Override
    protected void pageStatistic() {

        Logger.log(logger, "pageStatistic mUrl:" + url);
        String urlKey = "/";
        if (url != null) {
            urlKey = url.split("\\?")[0].replaceFirst("^[a-z]+://[^/]*", "");
            Logger.log(logger, "url key: " + urlKey);
        }

        Entity.PageInfo pageInfo = new Entity.PageInfo();
        // PID comes from the shared page table by that key, or 0 when the table is missing or
        // lacks the key.
        pageInfo.PID = ReadApplicationLike.page != null && ReadApplicationLike.page.has(urlKey) ? ReadApplicationLike.page.get(urlKey).getAsInt() : 0;
        // RID must be read before the record is replaced below, because it takes the previous
        // page's PID.
        pageInfo.RID = ReadApplicationLike.tempPageInfo == null ? 0 : ReadApplicationLike.tempPageInfo.PID;
        pageInfo.UID = UserSession.getUserId();
        pageInfo.UDID = NetworkUtil.getUdid();
        pageInfo.ISPC = 6;
        pageInfo.BID = "0";
        pageInfo.CID = "0";
        pageInfo.SID = 0;
        pageInfo.AT = NetworkUtil.formatNow("yyyy-MM-dd HH:mm:ss");

        // onCreate of the next search screen reads this record's PID as its referrer id.
        ReadApplicationLike.tempPageInfo = pageInfo;

    }

    @Override
    public void showKeyBoard(boolean showKeyBoard, String keyWord) {
        // A null keyword is sent as empty, so the payload is always "<flag>#<keyword>".
        sendMsg(noDomainRes, showKeyBoard + "#" + (keyWord == null ? "" : keyWord));
    }

    @Override
    public void toBookDetailActivity(String bookAuthor) {
        // The given string is passed on as the address for the web container screen.
        Intent intent = new Intent(this, WebEmptyContainerActivity.class);
        intent.putExtra("web_activity_url", bookAuthor);
        intent.putExtra("use_txt_close", false);
        startActivity(intent);
        ActivityHelper.playEnterAnimation(this);
    }

    @Override
    public void close() {
    }

}
