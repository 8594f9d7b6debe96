/*
 * Shows a bottom dialog holding a web view that loads a chapter subscribe page for one book and
 * chapter, and passes the page's purchase and recharge results on to listeners set by the caller.
 * showDialog builds the content view, then the dialog, shows it and only then loads the URL; the
 * web view reports progress and failures back through the callback methods, which drive a
 * pull-to-refresh spinner and swap between the web view and an error panel with a retry button.
 * Three flags are shared: showing blocks a second showDialog until the cancel listener clears it,
 * errorShown records which of web view and error panel is visible, and pageOpen records whether
 * the user closed the dialog, the only case that notifies cancelListener. release, closeDialog and
 * dismissDialog each close through dialog.cancel, so teardown happens in one place, the cancel
 * listener.
 */
package com.nornenix.online;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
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

import com.nornenix.AppConstants;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.R;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.ReadActivity;
import com.nornenix.view.XXSYWebView;

import java.util.Locale;

/**
 * Registered on each new web view as its load callback, purchase listener and recharge listener,
 * so the web view calls straight into the methods below.
 */
public class SubscribeDialog implements XXSYWebView.WebViewCallback, XXSYWebView.PurchaseListener, XXSYWebView.RechargeListener {
    /**
     * Logger
     */
    protected static final Logger.LogConfig logger = new Logger.LogConfig() {

        public String tag() {
            return SubscribeDialog.class.getSimpleName();
        }

        public int logLevel() {
            return Logger.DEBUG;
        }

    };

    /**
     * Fixed heading text set on the title view each time the content view is built.
     */
    private static final String title = "章节订阅";
    protected Activity activity;
    protected Dialog dialog;

    private LinearLayout dialogFrame;

    protected XXSYWebView webView;
    public boolean showing = false;

    private TextView titleView;
    private ImageView closeButton;

    public interface CancelListener {
        void onCancel();
    }

    public void setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }

    public interface PurchaseListener {
        void purchaseSuccess();

        void purchaseFailed();
    }

    public interface RechargeListener {
        void rechargeSuccess();

        void rechargeFailed();
    }

    /**
     * Retry button on the error panel: with a network it hides the panel and reloads, otherwise it
     * only shows the toast and the panel stays up.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.web_dialog_error_retry:
                    if (NetworkUtil.isNetworkAvailable()) {
                        showWebView();
                        reloadPage();
                    } else {
                        showNetworkError();
                    }
            }
        }
    };


    /* Network Error */
    protected LinearLayout errorView = null;
    /**
     * True while the error panel replaces the web view; showWebView and showErrorView act only
     * when it differs from what they want, so repeated calls do nothing.
     */
    private boolean errorShown = false;
    private View contentView;

    /**
     * Set false by the close button and by back with no history left; the cancel listener calls
     * cancelListener only when it is false and then resets it to true, so release and
     * dismissDialog close without notifying.
     */
    private boolean pageOpen = true;

    /**
     * Subscribe page address built by showDialog, reused by reloadPage as a fallback and by
     * pull-to-refresh as the page to start over from.
     */
    private String url = "";
    private CancelListener cancelListener = null;
    private PurchaseListener purchaseListener = null;
    private RechargeListener rechargeListener = null;

    private View nightView;

    public SubscribeDialog() {

    }

    /**
     * Reloads the current page when the web view has one; when getUrl is null, as before anything
     * has loaded, it loads the stored subscribe url instead.
     */
    protected void reloadPage() {
        try {
            if (webView == null) {
                return;
            }
            if (webView.getUrl() != null) {
                webView.reload();
            } else {
                loadUrl(url);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * The stat_page value is the only part that depends on the caller: p501 when the activity is a
     * ReadActivity, p502 otherwise. For bookid 12 and chapter 34 the url ends in
     * "/Chapter/DingYue?bookid=12&chapterid=34&stat_page=6_subscribe_p501".
     */
    public void showDialog(Activity activity, String bookid, String chapterID) {
        Logger.d(logger, "showDialog-----isShowing: " + showing);
        // showing is cleared only in the cancel listener, so a later call returns here until that
        // cancel has run.
        if (showing) return;
        try {
            showing = true;

            this.activity = activity;
            if (activity instanceof ReadActivity) {
                url = AppConstants.BASE_URL + "/Chapter/DingYue?bookid=" + bookid + "&chapterid=" + chapterID + "&stat_page=6_subscribe_p501";
            } else {
                url = AppConstants.BASE_URL + "/Chapter/DingYue?bookid=" + bookid + "&chapterid=" + chapterID + "&stat_page=6_subscribe_p502";
            }
            Logger.d(logger, "showDialog---->" + url);
            // Order matters: createDialog sets contentView as the dialog content, so the view must
            // exist first, and loading starts only after the window is shown.
            createContentView();
            createDialog();
            showDialogWindow();
            loadUrl(url);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Called before createContentView has run, nightView is null and the exception is swallowed,
     * so nothing changes.
     */
    protected void setNightVisible(boolean visible) {
        try {
            if (visible) {
                nightView.setVisibility(View.VISIBLE);
            } else {
                nightView.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
        }
    }

    @SuppressWarnings("deprecation")
    public final void release() {
        // closeDialog and dismissDialog act the same; release also runs while the activity is
        // finishing. Cancelling the dialog runs the cancel listener, which destroys the web view
        // and clears showing.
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
        } catch (Throwable e) {
        }
    }

    /**
     * Does nothing once the activity is finishing; callers that want cancelListener notified must
     * set pageOpen to false first.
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
        } catch (Throwable e) {
        }
    }

    /**
     * Leaves pageOpen unchanged, so cancelListener is not called unless a close or back already
     * set it false.
     */
    public void dismissDialog() {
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
        } catch (Throwable e) {
        }
    }


    @Override
    public void onLoadSuccess() {
        setRefreshing(false);
    }

    /**
     * A failed load shows the network toast, replaces the web view with the error panel and stops
     * any remaining load.
     */
    @Override
    public void onLoadFailed() {
        Logger.d(logger, "onLoadFaied");
        showNetworkError();
        showErrorView();
        stopWebLoading();
    }

    @Override
    public void onRefreshEnable(boolean enable) {

    }

    @Override
    public void onReceivedTitle(String title) {

    }

    @Override
    public void onLoadEnd() {
        Logger.d(logger, "onLoadEnd");
        setRefreshing(false);
    }

    /**
     * Every progress report turns the spinner on; setRefreshing skips the call when it is already
     * spinning.
     */
    @Override
    public void onLoading(int progress) {
        setRefreshing(true);
    }

    /**
     * The result is forwarded unchanged; with no listener set it is only logged.
     */
    @Override
    public void purchaseSuccess() {
        Logger.d(logger, "purchaseSuccess");
        if (purchaseListener != null) {
            purchaseListener.purchaseSuccess();
        }


    }

    @Override
    public void purchaseFailed() {
        Logger.d(logger, "purchaseFailed");
        if (purchaseListener != null) {
            purchaseListener.purchaseFailed();
        }

    }

    public void setPurchaseListener(PurchaseListener listener) {
        this.purchaseListener = listener;
    }

    @Override
    public void rechargeSuccess() {
        Logger.d(logger, "rechargeSuccess");
        if (rechargeListener != null) {
            rechargeListener.rechargeSuccess();
        }

    }

    @Override
    public void rechargeFailed() {
        Logger.d(logger, "rechargeFailed");
        if (rechargeListener != null) {
            rechargeListener.rechargeFailed();
        }

    }

    public void setRechargeListener(RechargeListener listener) {
        this.rechargeListener = listener;
    }

    @Override
    public void toBookDetailActivity(String bookId) {

    }

    /**
     * Clearing history right before loading makes the subscribe page the first history entry, so
     * back from it closes the dialog instead of going to an earlier page. The true argument also
     * clears disk cache.
     */
    @SuppressWarnings("deprecation")
    private void loadUrl(String url) {
        try {
            if (webView == null) {
                return;
            }
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();
            webView.loadUrl(url);
        } catch (Throwable e) {
        }
    }

    private void stopWebLoading() {
        try {
            if (webView != null) {
                webView.stopLoading();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Only the retry button gets a handler; the panel itself gets none.
     */
    private void bindErrorViews() {
        errorView = (LinearLayout) contentView.findViewById(R.id.web_dialog_error);
        errorView.setOnClickListener(null);
        contentView.findViewById(R.id.web_dialog_error_retry).setOnClickListener(retryClickListener);
    }

    private void createContentView() {
        contentView = View.inflate(activity, R.layout.online_fee, null);

        dialogFrame = (LinearLayout) contentView.findViewById(R.id.online_fee_frame);

        titleView = (TextView) contentView.findViewById(R.id.tv_order_title);
        titleView.setText(title);

        closeButton = (ImageView) contentView.findViewById(R.id.online_fee_x);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks a user close so the cancel listener notifies cancelListener.
                pageOpen = false;
                closeDialog();
            }
        });
        initSwipeRefreshLayout();

        // A new web view is made on every showDialog because the cancel listener destroys the
        // previous one.
        webView = new XXSYWebView(activity);
        webView.setIWebView(this);
        webView.setOnPurchaseListener(this);//购买回调
        webView.setRechargeListener(this);//充值回调
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        dialogFrame.removeView(webView);
        dialogFrame.addView(webView);


        //夜间模式
        nightView = contentView.findViewById(R.id.dialog_sub_night);
        // The frame's height is known only after layout, so the night overlay is sized in a layout
        // listener that removes itself first and thus runs once; below JELLY_BEAN the older
        // removal method name is needed.
        ViewTreeObserver observer = dialogFrame.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        dialogFrame
                                .getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    } else {
                        dialogFrame
                                .getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                    // The overlay gets full width and the frame's measured height, covering the
                    // web content area.
                    int height = dialogFrame.getHeight();
                    int width = ViewGroup.LayoutParams.MATCH_PARENT;
                    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(width, height);
                    nightView.setLayoutParams(frameLayoutParams);
                }
            });
        }

        // Night mode is read once, when the view is built; later changes to the setting do not
        // reach an open dialog.
        setNightVisible(ReadSettings2.getInstance().isNightMode());

        bindErrorViews();
    }

    private SwipeRefreshLayout swipeRefreshLayout;

    private void initSwipeRefreshLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.web_dialog_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    if (NetworkUtil.isNetworkAvailable()) {
                        if (webView == null) {
                            return;
                        }
                        // A null url also takes the reload branch, and reloadPage then loads the
                        // stored subscribe url.
                        String url = webView.getUrl();
                        // on other pages start over from the subscribe page; on the site's own,
                        // customer-service, alipay or qq pages reload in place
                        if (url != null &&
                                !url.contains(AppConstants.BASE_URL) &&
                                !url.toLowerCase(Locale.US).contains("53kf.com") &&
                                !url.toLowerCase(Locale.US).contains("alipay") &&
                                !url.toLowerCase(Locale.US).contains("qq.com")) {
                            loadUrl(SubscribeDialog.this.url);
                        } else {
                            reloadPage();
                        }
                    } else {
                        // Offline, the spinner started by the pull is turned off here, since no
                        // load will end it.
                        showNetworkError();
                        setRefreshing(false);
                    }
                } catch (Throwable e) {
                }
            }
        });
        swipeRefreshLayout.setColorSchemeResources(
                R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);
    }

    private void createDialog() {
        dialog = new Dialog(activity, R.style.bottom_dialog);
        dialog.setContentView(contentView);

        Window window = dialog.getWindow();
        WindowManager wm = activity.getWindowManager();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        lp.y = dm.heightPixels;
        lp.width = dm.widthPixels;
        // Integer division runs before the multiply: a 1920 pixel screen gives 480 * 3 = 1440, and
        // 1001 gives 250 * 3 = 750, dropping the remainder.
        lp.height = (dm.heightPixels / 4 * 3);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.Animation_Dialog_Default);


        // Back is handled only on key up but true is returned for both down and up, so the
        // dialog's own back handling never cancels it; onBackPressed decides instead. Menu is
        // swallowed.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            onBackPressed();
                        }
                        return true;
                    case KeyEvent.KEYCODE_MENU:
                        return true;
                }
                return false;
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // The web view is destroyed and showing cleared before the activity check, so
                // both happen even while the activity is finishing.
                try {
                    if (webView != null) {
                        webView.destroy();
                    }
                    showing = false;
                    if (!isActivityAlive()) {
                        return;
                    }
                    Logger.d(logger, "dialog cancel");
                    // Reset so the next showDialog, whose fresh content view starts with the web
                    // view visible, agrees with the flag.
                    errorShown = false;
                    if (!pageOpen) {
                        pageOpen = true;
                        if (cancelListener != null) {
                            cancelListener.onCancel();
                        }
                    }
                    setRefreshing(false);
                    Logger.d(logger, "GC---------------");
                    // The catch branch also resets errorShown and requests collection, so a
                    // failure part way still leaves the flag cleared.
                    System.gc();
                } catch (Throwable e) {
                    Logger.e(logger, "Receiver not registered");
                    errorShown = false;
                    System.gc();
                }
            }
        });
    }

    private boolean isWebRefreshing() {
        try {
            if (swipeRefreshLayout == null) {
                return false;
            }
            return swipeRefreshLayout.isRefreshing();
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * A back press while a load is spinning only stops that load and its timeout; the next back
     * goes back in history, or, with none left, marks a user close and closes the dialog.
     */
    private void onBackPressed() {
        try {
            if (webView == null) {
                return;
            }
            if (isWebRefreshing()) {
                setRefreshing(false);
                webView.stopLoading();
                webView.cancelTimeoutTimer();
                return;
            }

            if (webView.canGoBack()) {
                webView.goBack();
                // Going back also hides the error panel if it was up, so the earlier page is
                // visible.
                showWebView();
            } else {
                pageOpen = false;
                closeDialog();
            }
        } catch (Throwable e) {
        }
    }

    @SuppressWarnings("deprecation")
    private void setRefreshing(boolean refreshing) {
        try {
            if (!isActivityAlive()) {
                return;
            }
            if (swipeRefreshLayout == null) {
                return;
            }
            if (refreshing) {
                if (!swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(true);
                }
            } else {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Assumes bindErrorViews has set errorView; any exception is swallowed.
     */
    private void showWebView() {
        try {
            if (!isActivityAlive()) {
                return;
            }
            if (errorShown) {
                webView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                errorShown = false;
            }
        } catch (Throwable e) {

        }
    }

    private void showErrorView() {
        try {
            if (!isActivityAlive()) {
                return;
            }
            if (!errorShown) {
                webView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                errorShown = true;
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Only shows the toast; which view is visible is left to showErrorView and showWebView.
     */
    private void showNetworkError() {
        try {
            if (!isActivityAlive()) {
                return;
            }
            ToastUtil.show("亲，您的网络不给力哦");
        } catch (Throwable e) {
        }
    }

    /**
     * Skips showing when the activity is missing or finishing, since the dialog needs a live
     * activity window.
     */
    private void showDialogWindow() {
        try {
            if (!isActivityAlive()) {
                Logger.d(logger, "show-----activity is inlegal");
                return;
            }

            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * False both before the first showDialog, when activity is still null, and once the activity
     * has begun finishing.
     */
    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }
}
