/*
 * Shows a web page for buying or recharging in a dialog anchored by its window offset, and passes
 * the page's load, purchase, recharge and download events on to callbacks the caller sets.
 * showDialog must come first: it stores the activity, inflates the views, builds and shows the
 * dialog, then loads the start url with cleared cache. Load events drive the pull-to-refresh
 * spinner, and a failed load swaps the web view for an error layout with a retry button. Closing
 * stops the web view's timeout timer and cancels the dialog, whose cancel listener destroys the
 * web view and resets the state flags. The static download flag is shared by every instance.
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

import com.nornenix.AppConstants;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.R;
import com.nornenix.bookread.ReadSettings;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.view.XXSYWebView;

import java.util.Locale;

/**
 * The web view built in initDialogViews registers this object for all four of these listener
 * roles.
 */
public class OnlineFeeDialog implements XXSYWebView.WebViewCallback, XXSYWebView.PurchaseListener,
        XXSYWebView.DownloadListener, XXSYWebView.RechargeListener {
    /**
     * Log settings for this class, tagged with its simple name and using the app-wide log level.
     */
    protected static final Logger.LogConfig log = new Logger.LogConfig() {

        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return OnlineFeeDialog.class.getSimpleName();
        }

    };
    /**
     * Blocks showDialog from building a second dialog while set; only the cancel listener clears
     * it, and only while the activity is not finishing.
     */
    public boolean isShowing = false;
    protected Activity activity;
    protected Dialog dialog;
    protected XXSYWebView webView;
    protected LinearLayout errorLayout = null;
    protected LinearLayout hintLayout;
    protected TextView hintText;
    /**
     * Static, so every instance reads and writes one flag: set by a matching progress event,
     * cleared by any finish event or a back press.
     */
    public static boolean isDownloading = false;
    private View contentView;
    private LinearLayout feeFrame;
    private View nightView;
    private String url;
    /**
     * True while the error layout replaces the web view, so showErrorLayout and hideErrorLayout
     * each swap visibility only once per change.
     */
    private boolean errorShown = false;
    private TextView titleText;
    private ImageView closeButton;
    private PurchaseCallback purchaseCallback = null;
    private RechargeCallback rechargeCallback = null;
    private DownloadFinishCallback downloadCallback = null;
    private String title;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Only download events whose book id equals this value reach the hint bar; a back press sets
     * it to "0", so later events for the book are ignored.
     */
    private String downloadBookId;

    /**
     * Reports false when the refresh layout is not built yet or the query throws.
     */
    private boolean isSwipeRefreshing() {
        boolean result = false;
        try {
            if (swipeRefreshLayout == null) {
                return false;
            }
            result = swipeRefreshLayout.isRefreshing();
        } catch (Throwable ignored) {
        }
        return result;
    }

    private void showNetworkErrorToast() {
        try {
            if (!isActivityValid()) {
                return;
            }
            ToastUtil.show("亲，您的网络不给力哦");
        } catch (Throwable ignored) {
        }
    }

    private void stopWebLoading() {
        try {
            if (webView != null) {
                webView.stopLoading();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Clearing cache, form data and history first makes the page load anew, and back-navigation
     * cannot return to pages seen before.
     */
    private void loadFreshUrl(String url) {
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
     * Changes the spinner only when its state differs from the request, and does nothing once the
     * activity is finishing.
     */
    private void setRefreshing(boolean isRefresh) {
        try {
            if (!isActivityValid()) {
                return;
            }
            if (swipeRefreshLayout == null) {
                return;
            }
            if ((isRefresh) && (!swipeRefreshLayout.isRefreshing())) {
                swipeRefreshLayout.setRefreshing(true);
            } else if ((!isRefresh) && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } catch (Throwable es) {
        }
    }

    /**
     * Shows the dialog only when the activity is still live and the dialog is not already visible.
     */
    private void showDialogSafely() {
        try {
            if (!isActivityValid()) {
                Logger.log(log, "show" + "-----activity is inlegal");
                return;
            }
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Throwable ignored) {
        }
    }

    private void showErrorLayout() {
        try {
            if (!isActivityValid()) {
                return;
            }
            if (!errorShown) {
                webView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorShown = true;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Both hint views are null until initDialogViews runs, so calls before then are ignored.
     */
    private void showHintText(String hint) {
        if (hintLayout != null && hintText != null) {
            hintLayout.setVisibility(View.VISIBLE);
            hintText.setText(hint);
        }
    }

    private void hideHintLayout() {
        Logger.log(log, "cancelProgressDialog: Cancel Hint Layout");
        if (hintLayout != null && hintLayout.getVisibility() == View.VISIBLE) {
            hintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Needs contentView from initDialogViews. Sizing, for a 1080x1920 portrait screen: width 1080,
     * height 1920/4*3 = 1440 (integer division first); landscape 1920x1080 gives width 960 and
     * height 1080.
     */
    private void createDialog() {
        dialog = new Dialog(activity, R.style.bottom_dialog);
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        WindowManager windowManager = activity.getWindowManager();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display defaultDisplay = windowManager.getDefaultDisplay();

        defaultDisplay.getMetrics(displayMetrics);
        // The vertical offset is set to the full screen height.
        lp.y = displayMetrics.heightPixels;
        if (ReadSettings2.getInstance().isPortrait()) {
            lp.width = displayMetrics.widthPixels;
            lp.height = displayMetrics.heightPixels / 4 * 3;
        } else {
            lp.width = displayMetrics.widthPixels / 2;
            lp.height = displayMetrics.heightPixels;
        }
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.Animation_Dialog_Default);
        // The back key is consumed on both down and up but acted on only at up, so one press runs
        // handleBackPressed once and the dialog's own cancel-on-back never fires; menu is
        // swallowed.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            handleBackPressed();
                        }
                        return true;

                    case KeyEvent.KEYCODE_MENU:
                        return true;
                }
                return false;
            }

        });

        // The web view is destroyed before the activity check, so it is torn down even when the
        // activity is finishing; the flag resets are then skipped.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    if (webView != null) {
                        webView.destroy();
                    }
                    if (!isActivityValid()) {
                        return;
                    }
                    Logger.log(log, "dialog cancel");
                    isShowing = false;
                    errorShown = false;
                    setRefreshing(false);
                    Logger.log(log, "GC---------------");
                    // An exception in the steps above still clears errorShown here, but isShowing
                    // keeps its value.
                    System.gc();
                } catch (Throwable e) {
                    Logger.logError(log, "Receiver not registered");
                    errorShown = false;
                    System.gc();
                }
            }

        });
    }

    private boolean isActivityValid() {
        return (activity != null) && (!activity.isFinishing());
    }

    /**
     * Steps in priority order: a running refresh is stopped with its timer, else the web history
     * goes back one page, else the dialog closes. The download id and flag are reset first in
     * every case.
     */
    private void handleBackPressed() {
        try {
            if (webView == null) {
                return;
            }
            hideHintLayout();
            downloadBookId = "0";
            isDownloading = false;
            if (isSwipeRefreshing()) {
                setRefreshing(false);
                webView.stopLoading();
                webView.cancelTimeoutTimer();
            } else if (webView.canGoBack()) {
                webView.goBack();
                // Going back to a history page leaves the error screen, so the restored page is
                // visible.
                hideErrorLayout();
            } else {
                cancelDialog();
            }
        } catch (Throwable ignored) {
        }
    }

    private void hideErrorLayout() {
        try {
            if (!isActivityValid()) {
                return;
            }
            if (errorShown) {
                webView.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                errorShown = false;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * The error layout gets a null click listener; only its retry button reacts, through
     * retryListener.
     */
    private void bindErrorRetryListener() {
        errorLayout = (LinearLayout) contentView.findViewById(R.id.web_dialog_error);
        errorLayout.setOnClickListener(null);
        contentView.findViewById(R.id.web_dialog_error_retry).setOnClickListener(retryListener);
    }

    /**
     * Must run before createDialog, which hands contentView to the dialog. The web view is made
     * here in code, wired to this object and put inside the refresh layout so a pull gesture
     * triggers onRefresh.
     */
    private void initDialogViews() {
        contentView = View.inflate(activity, R.layout.online_fee, null);
        feeFrame = (LinearLayout) contentView.findViewById(R.id.online_fee_frame);
        titleText = (TextView) contentView.findViewById(R.id.tv_order_title);
        titleText.setText(title);
        closeButton = (ImageView) contentView.findViewById(R.id.online_fee_x);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelDialog();
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.web_dialog_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                try {
                    // Without a network the spinner started by the pull is stopped at once, and a
                    // toast is shown.
                    if (NetworkUtil.isNetworkAvailable()) {
                        if (webView == null) {
                            return;
                        }
                        String urlNow = webView.getUrl();
                        // Pages of excluded hosts are reloaded in place instead of reopening the start url
                        if (urlNow != null
                                && !urlNow.contains(AppConstants.EXCLUDED_URL_PART)
                                && !urlNow.toLowerCase(Locale.US).contains("53kf.com")
                                && !urlNow.toLowerCase(Locale.US).contains("alipay")
                                && !urlNow.toLowerCase(Locale.US).contains("qq.com")) {
                            // Pages outside the excluded hosts go back to the start url with
                            // cleared cache rather than reloading the current page.
                            loadFreshUrl(url);
                        } else {
                            reloadUrl();
                        }
                    } else {
                        showNetworkErrorToast();
                        setRefreshing(false);
                    }
                } catch (Throwable ignored) {
                }
            }

        });
        swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);
        webView = new XXSYWebView(activity);
        webView.setIWebView(this);
        webView.setOnPurchaseListener(this);
        webView.setOnDownloadListener(this);
        webView.setRechargeListener(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);
        // Removing before adding keeps the web view from being added to the layout twice.
        swipeRefreshLayout.removeView(webView);
        swipeRefreshLayout.addView(webView);
        nightView = contentView.findViewById(R.id.dialog_sub_night);
        hintLayout = (LinearLayout) contentView.findViewById(R.id.hint_layout);
        hintText = (TextView) contentView.findViewById(R.id.hint_text);
        // The overlay can be sized only after the frame is laid out; the listener removes itself
        // on the first call and gives the night overlay the frame's measured height.
        ViewTreeObserver vto = feeFrame.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressWarnings("deprecation")
                public void onGlobalLayout() {
                    // Below Jelly Bean only the older removal method exists.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        feeFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        feeFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, feeFrame.getHeight());
                    nightView.setLayoutParams(layoutParam);
                }

            });
        }
        // Night mode is read once here; later changes need setNightViewVisible.
        setNightViewVisible(ReadSettings.getInstance().isNightMode());
        bindErrorRetryListener();
    }

    /**
     * Retry hides the error layout before reloading, so the new load shows in the web view;
     * offline it only shows the toast.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.web_dialog_error_retry) {
                if (NetworkUtil.isNetworkAvailable()) {
                    hideErrorLayout();
                    reloadUrl();
                } else {
                    showNetworkErrorToast();
                }
            }
        }

    };

    @Override
    public void toBookDetailActivity(String url) {
    }

    /**
     * Only stores values; no view or dialog exists until showDialog.
     */
    public OnlineFeeDialog(String url, String title, String bookId) {
        this.url = url;
        this.title = title;
        this.downloadBookId = bookId;
    }

    public interface PurchaseCallback {
        void purchaseSuccess();

        void purchaseFailed();
    }

    public interface RechargeCallback {
        void rechargeSuccess();

        void rechargeFailed();
    }

    public interface DownloadFinishCallback {
        void onFinished();
    }

    public void setDownloadCallback(DownloadFinishCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    public void setRechargeCallback(RechargeCallback rechargeCallback) {
        this.rechargeCallback = rechargeCallback;
    }

    /**
     * Does nothing while isShowing is set. Any exception during setup is printed and swallowed,
     * and isShowing stays true.
     */
    public void showDialog(Activity activity) {
        Logger.log(log, "showDialog" + "-----isShowing: " + isShowing);
        if (!isShowing) {
            try {
                this.isShowing = true;
                this.activity = activity;
                Logger.log(log, "showDialog" + "---->" + url);
                initDialogViews();
                createDialog();
                showDialogSafely();
                loadFreshUrl(url);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRefreshEnable(boolean isEnable) {
    }

    /**
     * Reloads the current page when one is loaded; with no url yet it loads the start url fresh.
     */
    protected void reloadUrl() {
        try {
            if (webView == null) {
                return;
            }
            if (webView.getUrl() != null) {
                webView.reload();
            } else {
                loadFreshUrl(url);
            }
        } catch (Throwable ignored) {
        }
    }

    public void setPurchaseCallback(PurchaseCallback paySuccessCallback) {
        this.purchaseCallback = paySuccessCallback;
    }

    /**
     * nightView is null before initDialogViews, so the call then throws and is ignored.
     */
    protected void setNightViewVisible(boolean isNight) {
        try {
            if (isNight) {
                nightView.setVisibility(View.VISIBLE);
            } else {
                nightView.setVisibility(View.GONE);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * release, dismiss and cancelDialog run the same steps. The timeout timer is stopped before
     * cancel, and cancel runs the cancel listener, which destroys the web view. cancelDialog does
     * nothing once the activity is finishing; release and dismiss still close the dialog then.
     */
    public final void release() {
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
     * Same steps as release.
     */
    public void dismiss() {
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

    // The names the reader's purchase and recharge callbacks use for dismiss().
    public void hideDialog() {
        dismiss();
    }

    /**
     * Another name for dismiss.
     */
    public void closeDialog() {
        dismiss();
    }

    /**
     * Used by the close button and the back key when no history is left.
     */
    protected final void cancelDialog() {
        try {
            if (!isActivityValid()) {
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
     * A finished load stops the spinner.
     */
    @Override
    public void onLoadSuccess() {
        setRefreshing(false);
    }

    /**
     * Every progress event turns the spinner on; setRefreshing skips it if already spinning.
     */
    @Override
    public void onLoading(int progress) {
        setRefreshing(true);
    }

    @Override
    public void onLoadEnd() {
        Logger.log(log, "onLoadEnd");
        setRefreshing(false);
    }

    /**
     * Order: toast, then swap to the error layout, then stop the web view so the failed load ends.
     */
    @Override
    public void onLoadFailed() {
        Logger.log(log, "onLoadFaied");
        showNetworkErrorToast();
        showErrorLayout();
        stopWebLoading();
    }

    /**
     * An empty or null title keeps the title given to the constructor.
     */
    @Override
    public void onReceivedTitle(String title) {
        try {
            if (!TextUtils.isEmpty(title) && titleText != null) {
                titleText.setText(title);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Each purchase and recharge result is forwarded only if the matching callback has been set.
     */
    @Override
    public void purchaseFailed() {
        Logger.log(log, "purchaseFailed");
        if (purchaseCallback != null) {
            purchaseCallback.purchaseFailed();
        }
    }

    @Override
    public void purchaseSuccess() {
        Logger.log(log, "purchaseSuccess");
        if (purchaseCallback != null) {
            purchaseCallback.purchaseSuccess();
        }
    }

    /**
     * Ignores events for other books. The hint views are changed on the UI thread; index 3 of 10
     * shows "(3/10)" in the hint bar.
     */
    @Override
    public void downloading(int currentDownloadIndex, int total, String bookId) {
        Logger.log(log, "downloading: currentDownloadIndex:" + currentDownloadIndex + "; total:" + total
                + "; bookId:" + bookId + "; mCurrentDownloadBookId:" + downloadBookId);
        if (!bookId.equals(downloadBookId)) {
            return;
        }
        isDownloading = true;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showHintText("正在下载章节(" + currentDownloadIndex + "/" + total + ")");
            }

        });
    }

    /**
     * The shared flag clears before the id check, so any finish clears it. A msg of "0" shows the
     * done toast; any other msg is shown as given.
     */
    @Override
    public void finishDownload(String bookId, final String msg) {
        Logger.log(log, "finishDownload bookId:" + bookId + ";msg:" + msg);
        isDownloading = false;
        if (!bookId.equals(downloadBookId)) {
            return;
        }
        // The hint bar is hidden and the finish callback runs on the UI thread.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                hideHintLayout();
                if (downloadCallback != null) {
                    downloadCallback.onFinished();
                }
            }

        });
        if ("0".equals(msg)) {
            ToastUtil.show("下载完成");
        } else {
            ToastUtil.show(msg);
        }
    }

    /**
     * Recharge failure goes to the recharge callback when one is set.
     */
    @Override
    public void rechargeFailed() {
        Logger.log(log, "rechargeFailed");
        if (rechargeCallback != null) {
            rechargeCallback.rechargeFailed();
        }
    }

    @Override
    public void rechargeSuccess() {
        Logger.log(log, "rechargeSuccess");
        if (rechargeCallback != null) {
            rechargeCallback.rechargeSuccess();
        }
    }
}
