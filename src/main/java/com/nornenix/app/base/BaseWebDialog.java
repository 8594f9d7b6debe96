/*
 * Shows a full-screen dialog that hosts an XXSYWebView inside a pull-to-refresh layout, with a
 * title bar, close and back buttons, and an error panel with a retry button. The constructor
 * builds the views, creates the dialog, shows it and loads the URL, in that order; the dialog's
 * content is the inflated view, so view setup must come first. Web view callbacks switch the
 * refresh spinner and the error panel. The back key and the back button both go through
 * handleBack. Cancelling the dialog destroys the web view and calls the subclass close hook. Most
 * steps catch Throwable and do nothing when the activity is null or finishing.
 */
package com.nornenix.app.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.AppConstants;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.R;
import com.nornenix.view.XXSYWebView;

import java.util.Locale;

/**
 * Receives page events because initViews registers this object on the web view with setIWebView.
 */
public class BaseWebDialog implements XXSYWebView.WebViewCallback {

    protected Dialog dialog;
    protected XXSYWebView webView;
    protected Activity activity;

    private View dialogView;
    private TextView titleView;
    private TextView closeButton;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The starting URL: loaded at construction, reloaded by retry when the web view has no current
     * URL, and reloaded by pull-to-refresh on pages outside the listed hosts.
     */
    private String url = "";
    private String title = "";
    /**
     * Takes effect only in closeDialog, and only when the dialog was showing at that moment.
     */
    private boolean finishActivityOnClose = false;
    private ImageButton backButton = null;

    protected LinearLayout errorView = null;
    /**
     * Records whether the error panel is replacing the web view, so showErrorView and
     * hideErrorView switch visibility only once; the cancel listener resets it to false.
     */
    private boolean errorShown = false;

    protected final static Logger.LogConfig logger = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return BaseWebDialog.class.getSimpleName();
        }
    };


    public BaseWebDialog(Activity context, String url, String title) {
        this.activity = context;
        this.url = url;
        this.title = title;

        initViews();
        createDialog();
        showDialog();
        loadUrl(this.url);
    }

    /**
     * With no network, only a toast is shown and the error panel stays up; otherwise the panel is
     * hidden before the page is retried.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (view.getId() == R.id.web_dialog_error_retry) {
                if (NetworkUtil.isNetworkAvailable()) {
                    hideErrorView();
                    retry();
                } else {
                    showNetworkError();
                }
            }
        }
    };


    private void initViews() {
        dialogView = View.inflate(activity, R.layout.web_dialog_layout, null);

        titleView = (TextView) dialogView.findViewById(R.id.web_dialog_title);
        // Starts with the caller's title; onLoadEnd replaces it with the page title when that
        // title is non-empty.
        titleView.setText(this.title);

        closeButton = (TextView) dialogView.findViewById(R.id.web_dialog_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The subclass hook runs after the dialog has been asked to cancel.
                closeDialog();
                onBeforeClose();
            }
        });

        backButton = (ImageButton) dialogView.findViewById(R.id.web_dialog_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) dialogView.findViewById(R.id.web_dialog_swipe_refresh_layout);
        // With network, a null current URL or one containing the app domain or one of the listed
        // hosts is reloaded in place through retry. Any other page, for example a third-party link
        // the user followed, is dropped in favour of the starting URL, loaded with caches cleared.
        // Without network, a toast is shown and the spinner is stopped.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                try {
                    if (NetworkUtil.isNetworkAvailable()) {
                        if (webView == null) {
                            return;
                        }

                        String baseUrl = webView.getUrl();

                        if (baseUrl == null ||
                                (baseUrl != null &&
                                        (baseUrl.contains(AppConstants.DOMAIN)
                                                || baseUrl.toLowerCase(Locale.US).contains("53kf.com")
                                                || baseUrl.toLowerCase(Locale.US).contains("alipay")
                                                || baseUrl.toLowerCase(Locale.US).contains("qq.com")))) {

                            retry();
                        } else {
                            loadUrlOf(BaseWebDialog.this, getUrl(BaseWebDialog.this));
                        }
                    } else {
                        notifyNetworkError(BaseWebDialog.this);
                        setLoadingState(BaseWebDialog.this, false);
                    }

                } catch (Throwable e) {
                }
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);

        // The web view is created here, so the null checks elsewhere in this class only return
        // early if a later step clears the field.
        webView = new XXSYWebView(activity);
        webView.setIWebView(this);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);

        swipeRefreshLayout.removeView(webView);
        swipeRefreshLayout.addView(webView);

        initErrorView();
    }

    private void createDialog() {
        dialog = new Dialog(activity, R.style.dialog_full_title);
        dialog.getWindow().setWindowAnimations(R.style.Anim_Horizontal);

        final BaseWebDialog self = this;
        dialog.setContentView(dialogView);
        // Back is acted on only on ACTION_UP but consumed on both down and up, so the dialog never
        // handles back itself; the menu key is swallowed as well.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            dispatchBack(BaseWebDialog.this);
                        }
                        return true;
                    case KeyEvent.KEYCODE_MENU:
                        return true;
                    default:
                        return false;
                }
            }
        });
        // Runs for every cancel, whether from closeDialog, dismiss or the framework. The web view
        // is destroyed first, even when the activity is finishing; the subclass hook and the state
        // resets run only while the activity is alive.
        dialog.setOnCancelListener(new Dialog.OnCancelListener() {
            public void onCancel(DialogInterface iface) {
                try {
                    if (webView != null) {
                        webView.destroy();
                    }

                    if (!checkActivityAlive(BaseWebDialog.this)) {
                        return;
                    }

                    Logger.d(logger, "dialog cancel");
                    self.onCloseCompleted();
                    BaseWebDialog.setErrorShown(BaseWebDialog.this, false);
                    setLoadingState(BaseWebDialog.this, false);

                    Logger.d(logger, "GC---------------");
                    System.gc();
                } catch (Throwable e) {
                    Logger.e(logger, "Receiver not registered");
                    BaseWebDialog.setErrorShown(BaseWebDialog.this, false);
                    System.gc();
                }
            }
        });

    }

    private void initErrorView() {
        errorView = (LinearLayout) dialogView.findViewById(R.id.web_dialog_error);
        // In Android, setting a click listener, even null, makes the panel clickable, so taps on
        // it are consumed instead of reaching views behind it.
        errorView.setOnClickListener(null);

        dialogView.findViewById(R.id.web_dialog_error_retry).setOnClickListener(retryListener);
    }

    /**
     * Stops the current load before cancelling, and cancelling fires the cancel listener above.
     * The activity is finished only if the dialog was actually showing and finishActivityOnClose
     * is set.
     */
    protected final void closeDialog() {
        try {
            if (!isActivityAlive()) {
                return;
            }

            if (webView != null) {
                webView.cancelLoading();
            }

            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.cancel();

                    if (finishActivityOnClose) {
                        this.activity.finish();
                    }
                }
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Reloads the current page if there is one. Otherwise it loads the starting URL through
     * loadUrl, which clears caches and history first.
     */
    protected void retry() {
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

    public final void setFinishActivityOnClose(boolean enable) {
        finishActivityOnClose = enable;
    }


    /**
     * Shows the dialog only if it is not already showing, so repeated calls have no effect.
     */
    private void showDialog() {

        try {
            if (!isActivityAlive()) {
                return;
            }

            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Clearing history before loading means canGoBack is false on the new page, so the first back
     * press closes the dialog instead of navigating.
     */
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

    /**
     * Like closeDialog, but it never finishes the activity and calls no subclass hook; the cancel
     * listener still runs.
     */
    public final void dismiss() {
        try {
            if (!isActivityAlive()) {
                return;
            }

            if (webView != null) {
                webView.cancelLoading();
            }

            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * The spinner is stopped outside the try block, so it stops even when reading the title throws
     * or the activity is finishing.
     */
    public void onLoadEnd() {
        Logger.d(logger, "onLoadEnd");

        try {
            if (!isActivityAlive()) {
                return;
            }

            if (webView != null && titleView != null) {
                String title = webView.getTitle();
                if (title != null && title.length() > 0) {
                    titleView.setText(title);
                }
            }
        } catch (Throwable e) {
        }

        setLoadingState(this, false);
    }

    /**
     * Shows a toast, swaps in the error panel, then stops the web view loading.
     */
    public void onLoadFailed() {
        Logger.d(logger, "onLoadFailed");
        this.showNetworkError();
        this.showErrorView();
        this.stopWebLoading();
    }

    public void onLoadSuccess() {
        Logger.d(logger, "onLoadSuccess");
        setLoadingState(this, false);
    }

    /**
     * The progress value is ignored: any report turns the spinner on until load end, load success,
     * cancel or a refresh without network turns it off.
     */
    public void onLoading(int progress) {
        Logger.d(logger, "onLoading");
        setLoadingState(this, true);
    }

    public void onReceivedTitle(String title) {

    }

    public void onRefreshEnable(boolean enable) {
    }

    public void toBookDetailActivity(String bookId) {
    }

    /**
     * Called after the close button has cancelled the dialog.
     */
    protected void onBeforeClose() {
    }

    /**
     * Called only when back closes the dialog because there is no page history left.
     */
    protected void onAfterClose() {
    }

    /**
     * Called from the cancel listener while the activity is still alive.
     */
    protected void onCloseCompleted() {
    }

    private boolean isActivityAlive() {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        return true;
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


    private void hideErrorView() {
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

    private void stopWebLoading() {
        try {
            if (webView != null) {
                webView.stopLoading();
            }
        } catch (Throwable e) {
        }
    }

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
     * Changes the spinner only when its state differs from the requested one.
     */
    private void showLoading(boolean enable) {
        try {
            if (!isActivityAlive()) {
                return;
            }

            if (swipeRefreshLayout == null) {
                return;
            }

            if ((enable) && (!swipeRefreshLayout.isRefreshing())) {
                swipeRefreshLayout.setRefreshing(true);
            } else if ((!enable) && (swipeRefreshLayout.isRefreshing())) {
                swipeRefreshLayout.setRefreshing(false);
            }

        } catch (Throwable e) {
        }
    }


    /**
     * Treats a visible refresh spinner as "loading"; it gives false if the layout is missing or
     * the check throws.
     */
    private boolean isLoading() {
        boolean result = false;

        try {
            if (swipeRefreshLayout == null) {
                return false;
            }

            result = swipeRefreshLayout.isRefreshing();
        } catch (Throwable e) {
        }

        return result;
    }

    /**
     * Back has three outcomes. While the spinner shows, it stops the load and stays on the page.
     * If the page has history, it goes back and hides any error panel. Otherwise it closes the
     * dialog and calls onAfterClose.
     */
    private void handleBack() {
        try {
            if (webView == null) {
                return;
            }

            if (isLoading()) {
                showLoading(false);
                webView.stopLoading();
                webView.cancelLoading();
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();

                    hideErrorView();
                } else {
                    closeDialog();
                    this.onAfterClose();
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * These static helpers let the anonymous listeners above call this class's private members
     * through an explicit instance.
     */
    static void dispatchBack(BaseWebDialog self) {
        self.handleBack();
    }

    static void notifyNetworkError(BaseWebDialog self) {
        self.showNetworkError();
    }


    static boolean checkActivityAlive(BaseWebDialog self) {
        return self.isActivityAlive();
    }

    static void loadUrlOf(BaseWebDialog self, String url) {
        self.loadUrl(url);
    }

    static String getUrl(BaseWebDialog self) {
        return self.url;
    }

    /**
     * Returns the value it was given, not the previous state.
     */
    static boolean setErrorShown(BaseWebDialog self, boolean shown) {
        self.errorShown = shown;
        return shown;
    }

    static void setLoadingState(BaseWebDialog self, boolean enable) {
        self.showLoading(enable);
    }

    static void hideErrorViewOf(BaseWebDialog self) {
        self.hideErrorView();
    }

}
