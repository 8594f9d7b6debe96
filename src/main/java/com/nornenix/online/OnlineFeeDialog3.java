/*
 * Shows a web page in a dialog that takes two thirds of the screen height in portrait or half its
 * width in landscape, with pull-to-refresh and an error panel that replaces the page when loading
 * fails. The constructor only stores the start URL and title. show(Activity) then builds the
 * views, creates the dialog around them, shows it and loads the URL, in that order, because
 * createDialog needs the view that inflateView builds. Load callbacks from the web view drive the
 * refresh spinner and switch between page and error panel, with errorShown tracking which one is
 * visible. Each closing method ends in dialog.cancel(). Its listener destroys the web view and,
 * while the activity is alive, clears isShowing and errorShown.
 */
package com.nornenix.online;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nornenix.R;
import com.nornenix.bookread.ReadSettings;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.AppConstants;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.view.XXSYWebView;

import java.util.Locale;

/**
 * 底部弹出的在线网页对话框，加载失败时显示错误界面
 */
public class OnlineFeeDialog3 implements XXSYWebView.WebViewCallback {
    /**
     * Replaced by a new dialog on each show(Activity) call; null until the first one.
     */
    protected Dialog dialog;
    protected Activity activity;
    /**
     * 网页外层布局
     */
    private LinearLayout feeFrame;
    /**
     * Start page: loaded on show, by a pull-to-refresh on a page matching none of the listed URL
     * substrings, and by reloadPage when the web view has no current URL.
     */
    private String url;

    private SwipeRefreshLayout refreshLayout;
    protected XXSYWebView webView;

    //标题栏文字
    private TextView titleView;
    /**
     * Shown in the title bar until the page reports a non-empty title of its own.
     */
    private String title;

    protected final Logger.LogConfig logger = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.DEBUG_LEVEL;
        }

        @Override
        public String tag() {
            return OnlineFeeDialog3.class.getSimpleName();
        }
    };

    /**
     * Set on entry to show(Activity) and cleared by the cancel listener; while true, a further
     * show(Activity) call rebuilds nothing.
     */
    public boolean isShowing = false;

    private ImageView closeButton;

    /**
     * Needs inflateView to have run first, since dialogView becomes the dialog content.
     */
    private void createDialog() {
        dialog = new Dialog(activity, R.style.bottom_dialog);
        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();
        WindowManager wm = activity.getWindowManager();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metric = new DisplayMetrics();
        display.getMetrics(metric);
        int statusBarHeight = metric.heightPixels;
        layoutParams.y = statusBarHeight;
        // Portrait uses full width and two thirds of the height, divided first in integers, so a
        // height of 1920 gives 1920 / 3 * 2 = 1280 and 1000 gives 333 * 2 = 666; landscape uses
        // half the width (2400 becomes 1200) and full height.
        if (ReadSettings2.getReadManager().isPortrait()) {
            layoutParams.width = metric.widthPixels;
            layoutParams.height = metric.heightPixels / 3 * 2;
        } else {
            layoutParams.width = metric.widthPixels / 2;
            layoutParams.height = metric.heightPixels;
        }
        window.setAttributes(layoutParams);
        window.setWindowAnimations(R.style.Animation_Dialog_Default);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed on both key down and key up but acted on only on up, so one
                // press runs handleBack once; the menu key is consumed with no action, and all
                // other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        handleBack();
                    }
                    return true;
                }
                return keyCode == KeyEvent.KEYCODE_MENU;
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                try {
                    // The web view is destroyed even when the activity is finishing; the flag
                    // resets after the alive check run only while it is not.
                    if (webView != null) {
                        webView.destroy();
                    }
                    if (!isActivityAlive()) {
                        return;
                    }
                    Logger.log(logger, "dialog cancel");
                    isShowing = false;
                    errorShown = false;
                    updateRefreshing(false);
                    Logger.log(logger, "GC---------------");
                    System.gc();
                } catch (Throwable e) {
                    Logger.error(logger, "Receiver not registered");
                    errorShown = false;
                    System.gc();
                }
            }
        });
    }

    /**
     * Back works in steps: an active load is stopped first, then web history is walked, and only
     * with no history left does the dialog close.
     */
    private void handleBack() {
        try {
            if (webView == null) {
                return;
            }
            if (isRefreshing()) {
                updateRefreshing(false);
                webView.stopLoading();
                webView.cancelTimeoutTimer();
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                    // Going back after a failure may land on a loaded page, so the error panel is
                    // swapped out if it was showing.
                    showWebView();
                } else {
                    closeDialog();
                }
            }
        } catch (Throwable ignored) {

        }
    }

    /**
     * Looks up the error panel and its retry button inside dialogView, so it must run after
     * inflation; the panel's own click listener is cleared and only the retry button reacts.
     */
    private void bindErrorView() {
        errorView = (LinearLayout) dialogView.findViewById(R.id.web_dialog_error);
        errorView.setOnClickListener(null);
        View v = dialogView.findViewById(R.id.web_dialog_error_retry);
        v.setOnClickListener(retryListener);
    }

    /**
     * Reports false when the layout is missing or the call throws.
     */
    private boolean isRefreshing() {
        try {
            if (refreshLayout == null) {
                return false;
            }
            return refreshLayout.isRefreshing();
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Calls setRefreshing only when the requested state differs from the current one, and does
     * nothing once the activity is finishing.
     */
    private void updateRefreshing(boolean refresh) {
        try {
            if (!isActivityAlive()) {
                return;
            }
            if (refreshLayout == null) {
                return;
            }
            if (refresh && !refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(true);
            } else if (!refresh && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        } catch (Throwable ignored) {

        }
    }

    /**
     * R.layout.online_fee
     */
    private void inflateView() {
        // Each call builds a fresh view tree and a new web view, so nothing from an earlier show
        // carries over.
        dialogView = View.inflate(activity, R.layout.online_fee, null);
        feeFrame = dialogView.findViewById(R.id.online_fee_frame);
        titleView = dialogView.findViewById(R.id.tv_order_title);
        titleView.setText(title);
        closeButton = (ImageView) dialogView.findViewById(R.id.online_fee_x);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        refreshLayout = (SwipeRefreshLayout) dialogView.findViewById(R.id.web_dialog_swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // Without a network, the spinner that the pull started is stopped at once and
                    // a toast is shown.
                    if (!NetworkUtil.isNetworkAvailable()) {
                        showNetworkError();
                        updateRefreshing(false);
                        return;
                    }
                    if (webView == null) {
                        return;
                    }
                    String url = webView.getUrl();
                    // A null URL, the service URL, or one of the fixed substrings (compared in
                    // lower case) reloads the current page, and reloadPage loads the start URL
                    // when the URL is null; any other page restarts at the start URL with cache
                    // and history cleared.
                    if (url == null || (url.contains(AppConstants.SERVICE_URL))
                            || (url.toLowerCase(Locale.US).contains("53kf.com"))
                            || (url.toLowerCase(Locale.US).contains("alipay"))
                            || (url.toLowerCase(Locale.US).contains("qq.com"))) {
                        reloadPage();
                    } else {
                        loadUrl5(OnlineFeeDialog3.this.url);
                    }
                } catch (Throwable ignored) {

                }
            }
        });
        int colorRes = R.color.holo_blue_bright;
        refreshLayout.setColorSchemeResources(colorRes, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);
        webView = new XXSYWebView(activity);
        // The web view reports its load events back here through the callback methods further
        // down.
        webView.setIWebView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        refreshLayout.removeView(webView);
        refreshLayout.addView(webView);
        nightMask = dialogView.findViewById(R.id.dialog_sub_night);    //夜间模式遮罩
        // The night mask can only take feeFrame's height after layout, when that height is known;
        // the listener removes itself so it runs once, using the older method name below API 16.
        ViewTreeObserver observer = feeFrame.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        feeFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        feeFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, feeFrame.getHeight());
                    nightMask.setLayoutParams(layoutParams);
                }
            });
        }
        // Must come after nightMask is assigned, since setNightMode uses it.
        setNightMode(ReadSettings.getInstance().isNightMode());
        bindErrorView();
    }


    /**
     * Root of the inflated layout; every view lookup in this class goes through it.
     */
    private View dialogView;


    /**
     * 加载网络出现问题的时候所展示的错误界面
     */
    protected LinearLayout errorView = null;
    /**
     * webView当前是否处在加载error界面上
     */
    private boolean errorShown = false;

    /**
     * True only when an activity has been set and is not finishing; most view updates here return
     * early otherwise.
     */
    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }

    /**
     * With a network, the page view is restored before reloading, which clears errorShown so a
     * repeated failure can show the panel again; without one, only a toast appears.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewid = view.getId();
            if (viewid == R.id.web_dialog_error_retry) {
                if (NetworkUtil.isNetworkAvailable()) {
                    showWebView();
                    reloadPage();

                } else {
                    showNetworkError();
                }
            }
        }
    };

    /**
     * Wipes the cache (disk files included), form data and back history before loading the given
     * URL.
     */
    private void loadUrl5(String url) {
        try {
            if (webView == null) {
                return;
            }
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();
            webView.loadUrl(url);
        } catch (Throwable ignored) {

        }
    }

    /**
     * Only stores values; the views, dialog and web view are built by show(Activity).
     */
    public OnlineFeeDialog3(String url, String title) {
        this.url = url;
        this.title = title;
    }

    /**
     * Skips when the activity is gone or the dialog is already on screen.
     */
    private void show() {
        try {
            if (!isActivityAlive()) {
                Logger.log(logger, "show-----activity is inlegal");
                return;
            }
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Throwable ignored) {

        }
    }

    public void show(Activity activity) {
        Logger.log(logger, "showDialog-----isShowing: " + isShowing);
        if (!isShowing) {
            try {
                isShowing = true;
                this.activity = activity;
                Logger.log(logger, "showDialog---->" + url);
                // Order matters: views first, then the dialog that hosts them, then showing it,
                // then the load.
                inflateView();
                createDialog();
                show();
                loadUrl5(url);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses cancel() rather than dismiss() so the cancel listener runs, destroying the web view and
     * resetting state. dismiss and hide also run while the activity is finishing.
     */
    public final void dismiss() {
        try {
            if (activity == null) {
                return;
            }
            if (webView != null) {
                webView.cancelTimeoutTimer();
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
        } catch (Throwable ignored) {

        }
    }

    public void hide() {
        try {
            if (activity == null) {
                return;
            }
            if (webView != null) {
                webView.cancelTimeoutTimer();
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
        } catch (Throwable ignored) {

        }
    }

    /**
     * Unlike dismiss and hide, does nothing once the activity is finishing; used by the close
     * button and by back when no history is left.
     */
    protected final void closeDialog() {
        try {
            if (!isActivityAlive()) {
                return;
            }
            if (webView != null) {
                webView.cancelTimeoutTimer();
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
        } catch (Throwable ignored) {

        }
    }

    /**
     * Shows or removes the mask over the page; called before inflateView, it hits a null mask and
     * the exception is swallowed.
     */
    protected void setNightMode(boolean isNight) {
        try {
            if (isNight) {
                nightMask.setVisibility(View.VISIBLE);
            } else {
                nightMask.setVisibility(View.GONE);
            }
        } catch (Throwable ignored) {

        }
    }

    /**
     * Every progress report turns the spinner on; onLoadEnd, onLoadSuccess or back turns it off.
     */
    @Override
    public void onLoading(int newProgress) {
        updateRefreshing(true);
    }

    @Override
    public void onLoadEnd() {
        Logger.log(logger, "onLoadEnd");
        updateRefreshing(false);
    }

    @Override
    public void onLoadSuccess() {
        updateRefreshing(false);
    }

    /**
     * Shows a toast and the error panel, then stops any loading still in progress.
     */
    @Override
    public void onLoadFailed() {
        Logger.log(logger, "onLoadFaied");
        showNetworkError();
        showError();
        stopWebLoading();
    }

    private void stopWebLoading() {
        try {
            if (webView != null) {
                webView.stopLoading();
            }
        } catch (Throwable ignored) {

        }
    }

    @Override
    public void onReceivedTitle(String title) {
        // Null or empty titles are ignored, so the title passed to the constructor stays.
        try {
            if (!TextUtils.isEmpty(title) && titleView != null) {
                titleView.setText(title);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void toBookDetailActivity(String bookName) {

    }

    @Override
    public void onRefreshEnable(boolean enable) {

    }

    /**
     * Assigned in inflateView; null before the first show.
     */
    private View nightMask;

    /**
     * A null current URL means nothing has loaded yet, so the start URL is loaded fresh instead of
     * reloading.
     */
    protected void reloadPage() {
        try {
            if (webView == null) {
                return;
            }
            String url = webView.getUrl();
            if (url != null) {
                webView.reload();
            } else {
                loadUrl5(this.url);
            }
        } catch (Throwable ignored) {

        }
    }

    /**
     * Toast only; which view is visible is left unchanged.
     */
    private void showNetworkError() {
        try {
            if (!isActivityAlive()) {
                return;
            }
            ToastUtil.show("亲，您的网络不给力哦");
        } catch (Throwable ignored) {

        }
    }

    private void showError() {
        try {
            if (!isActivityAlive()) {
                return;
            }
            // errorShown makes repeated failures swap the views only once.
            if (!errorShown) {
                webView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                errorShown = true;
            }
        } catch (Throwable ignored) {

        }
    }

    private void showWebView() {
        try {
            if (!isActivityAlive()) {
                return;
            }
            // Mirrors showError: swaps back only when the error panel is showing.
            if (errorShown) {
                webView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                errorShown = false;
            }
        } catch (Throwable ignored) {

        }
    }
}
