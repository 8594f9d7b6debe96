/*
 * Shows an Android dialog that hosts an XXSYWebView page, with pull-to-refresh, an error panel
 * with a retry button, a night-mode overlay, and forwarding of the web view's recharge and
 * purchase results to listeners set by the caller. show(activity) inflates the views, builds and
 * sizes the dialog window from the display metrics, shows it, and then loads the initial URL. Web
 * view callbacks then drive the refresh spinner, the title, and the switch between web view and
 * error panel. The back key steps through the web history before closing. Every close path cancels
 * the dialog, and the cancel listener destroys the web view and resets the showing and errorShown
 * flags.
 */
package com.nornenix.online;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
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

public class OnlineFeeDialog2 implements XXSYWebView.WebViewCallback, XXSYWebView.RechargeListener,
        XXSYWebView.PurchaseListener {
    /**
     * Log settings for every Logger call in this class: the level comes from Logger.LOG_LEVEL and
     * the tag is the class's simple name.
     */
    protected static final Logger.LogConfig logger = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return OnlineFeeDialog2.class.getSimpleName();
        }
    };

    protected Activity activity;
    protected Dialog dialog;
    /**
     * Set at the start of show() so that repeat calls return early. Only the cancel listener
     * clears it, and only while the activity is still valid.
     */
    public boolean showing = false;

    private View dialogView;
    private LinearLayout feeFrame;
    private TextView titleView;
    private ImageView backImage;
    private ImageView closeImage;
    private View nightView;
    /**
     * Chooses the sizing branch in createDialog: true gives full screen height in both
     * orientations.
     */
    private boolean fullWidth = false;
    /**
     * When true, the header shows the back arrow instead of the close icon and centres the title.
     */
    private boolean compactError = false;

    protected XXSYWebView webView;
    protected LinearLayout errorLayout = null;
    /**
     * Records whether the error panel is currently replacing the web view. showError and
     * showWebView only swap visibility when this flag differs, so repeated calls do nothing.
     */
    private boolean errorShown = false;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RechargeListener rechargeListener = null;
    private PurchaseListener purchaseListener = null;

    /**
     * Initial page. show() loads it, and it is also the fallback when the web view has no current
     * URL.
     */
    private String url;

    private String title;

    /**
     * fullWidth and compactError keep their false defaults here.
     */
    public OnlineFeeDialog2(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public OnlineFeeDialog2(String url, String title, boolean fullWidth) {
        this.url = url;
        this.title = title;
        this.fullWidth = fullWidth;
    }

    public OnlineFeeDialog2(String url, String title, boolean fullWidth, boolean compactError) {
        this.url = url;
        this.title = title;
        this.fullWidth = fullWidth;
        this.compactError = compactError;
    }

    /**
     * Any Throwable is swallowed, so a failure to stop loading never escapes the load-failure
     * callback.
     */
    private void stopLoading4() {
        try {
            if (webView != null) {
                webView.stopLoading();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Wipes the web view's cache, form data and history before loading, so each load starts
     * without cached content. Does nothing if the web view has not been created yet.
     */
    private void loadPage(String url) {
        try {
            if (webView == null) {
                return;
            }

            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();

            //加载需要显示的网页
            webView.loadUrl(url);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Only calls setRefreshing when the requested state differs from the current one. Skipped
     * entirely once the activity is null or finishing.
     */
    private void setRefreshing(boolean refreshing) {
        try {
            if (!isActivityValid()) {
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
        } catch (Throwable ignored) {
        }
    }

    /**
     * With a network, the retry button swaps the error panel back to the web view before
     * reloading. Without one, only the toast appears and the panel stays.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.web_dialog_error_retry) {
                if (NetworkUtil.isNetworkAvailable()) {
                    showWebView();
                    reloadPage();
                } else {
                    showNetworkError();
                }
            }
        }
    };

    private void showNetworkError() {
        try {
            if (!isActivityValid()) {
                return;
            }
            ToastUtil.show("亲，您的网络不给力哦");
        } catch (Throwable ignored) {
        }
    }

    /**
     * Reloads the current page if the web view reports a URL. If getUrl() returns null, it loads
     * the initial url instead.
     */
    protected void reloadPage() {
        try {
            if (webView == null) {
                return;
            }
            String url = webView.getUrl();
            if (url != null) {//有url就刷新
                webView.reload();
            } else {
                loadPage(this.url);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * 显示需求充值弹窗
     */
    public void show(Activity activity) {
        // Guard against stacking a second dialog while one is already open.
        Logger.log(logger, "showDialog-----isShowing: " + showing);
        if (showing) {
            return;
        }

        try {
            showing = true;
            this.activity = activity;
            Logger.log(logger, "showDialog---->" + url);

            // The order matters: createDialog passes dialogView to setContentView, and loadPage
            // needs the web view that inflateFeeView creates.
            inflateFeeView();
            createDialog();
            showDialogSafely();

            loadPage(this.url);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 将show显示流程单独分离出来，并保证activity状态合法。
     */
    private void showDialogSafely() {
        try {
            if (!isActivityValid()) {
                Logger.log(logger, "show-----activity is inlegal");
                return;
            }
            if (dialog == null) {
                return;
            }

            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * 设置切换日夜间模式后，弹窗相关效果的显示更新（目前只有sub_night)
     * 该函数可以被子类覆写。
     */
    protected void setNightVisible(boolean visible) {
        // nightView is assigned in inflateFeeView. A call before that hits null, and the catch
        // swallows it.
        try {
            if (visible) {
                nightView.setVisibility(View.VISIBLE);
            } else {
                nightView.setVisibility(View.GONE);
            }
        } catch (Throwable ignored) {
        }
    }

    private void inflateFeeView() {
        dialogView = View.inflate(activity, R.layout.online_fee, null);
        feeFrame = (LinearLayout) dialogView.findViewById(R.id.online_fee_frame);
        titleView = (TextView) dialogView.findViewById(R.id.tv_order_title);
        titleView.setText(title);
        backImage = (ImageView) dialogView.findViewById(R.id.back_img);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDialog();
            }
        });
        closeImage = (ImageView) dialogView.findViewById(R.id.online_fee_x);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDialog();
            }
        });
        // Equal dp45 padding on both sides keeps the centred title clear of the back icon and
        // still visually centred.
        if (compactError) {
            backImage.setVisibility(View.VISIBLE);
            closeImage.setVisibility(View.GONE);
            int padding = activity.getResources().getDimensionPixelSize(R.dimen.dp45);
            titleView.setPadding(padding, 0, padding, 0);
            titleView.setGravity(Gravity.CENTER);
        }

        //找到布局文件中的SwipeRefreshLayout组件
        swipeRefreshLayout = (SwipeRefreshLayout) dialogView.findViewById(R.id.web_dialog_swipe_refresh_layout);
        // Offline, the listener shows a toast and stops the spinner itself. Online, if the current
        // URL is non-null and matches none of the listed substrings, it reloads the start url. For
        // a matching page (for example any URL containing "alipay") or a null URL, reloadPage
        // refreshes in place. EXCLUDED_URL is matched case-sensitively; the other three are
        // matched on the URL lowercased with Locale.US.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    if (NetworkUtil.isNetworkAvailable()) {
                        if (webView == null) {
                            return;
                        }
                        String cururl = webView.getUrl();
                        //这些页面只刷新当前页，其余页面重新加载初始地址
                        if (cururl != null && !cururl.contains(AppConstants.EXCLUDED_URL) &&
                                !cururl.toLowerCase(Locale.US).contains("53kf.com") &&
                                !cururl.toLowerCase(Locale.US).contains("alipay") &&
                                !cururl.toLowerCase(Locale.US).contains("qq.com")) {
                            loadPage(url);
                        } else {
                            reloadPage();
                        }
                    } else {
                        showNetworkError();
                        setRefreshing(false);
                    }
                } catch (Throwable ignored) {
                }
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright,
                R.color.holo_green_light,
                R.color.holo_orange_light,
                R.color.holo_red_light);
        // The web view is built in code and reports page, purchase and recharge events back to
        // this object through the three listener registrations below.
        webView = new XXSYWebView(activity);
        webView.setIWebView(this);
        webView.setOnPurchaseListener(this);
        webView.setRechargeListener(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        webView.setLayoutParams(params);
        swipeRefreshLayout.removeView(webView);
        swipeRefreshLayout.addView(webView);
        nightView = dialogView.findViewById(R.id.dialog_sub_night);

        // After the first layout pass, the listener removes itself using the pre- or
        // post-JELLY_BEAN method name. It then gives nightView full width and feeFrame's measured
        // height, so the overlay covers exactly the content frame.
        ViewTreeObserver vto = feeFrame.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        feeFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        feeFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            feeFrame.getHeight());
                    nightView.setLayoutParams(params);
                }
            });
        }

        // Initial overlay state comes from the reading settings' night mode when the views are
        // built.
        setNightVisible(ReadSettings.getInstance().isNightMode());

        bindErrorViews();
    }

    private void bindErrorViews() {
        errorLayout = (LinearLayout) dialogView.findViewById(R.id.web_dialog_error);
        // Setting a null click listener still makes the panel clickable in Android, so taps on it
        // are consumed rather than passed to views beneath.
        errorLayout.setOnClickListener(null);
        dialogView.findViewById(R.id.web_dialog_error_retry).setOnClickListener(retryListener);
    }

    private void createDialog() {
        // Width and height come from the display metrics and the orientation in ReadSettings2.
        // Example, 1080x1920 portrait, not fullWidth: width 1080, height 1920/3*2 = 640*2 = 1280
        // (integer division first). In landscape 1920x1080, width is 1920/2 = 960 and height is
        // 1080. With fullWidth, portrait takes the whole screen and landscape takes half the width
        // at full height.
        dialog = new Dialog(activity, R.style.bottom_dialog);
        dialog.setContentView(dialogView);

        //设置弹窗大小相关参数。
        Window windowdlg = dialog.getWindow();
        WindowManager windowmgr = activity.getWindowManager();
        WindowManager.LayoutParams wlp = windowdlg.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        windowmgr.getDefaultDisplay().getMetrics(dm);

        //直接通过设置y,实现从底部外面显示
        wlp.y = dm.heightPixels;
        if (fullWidth) {
            if (ReadSettings2.getInstance().isPortrait()) {
                wlp.width = dm.widthPixels;
            } else {
                wlp.width = dm.widthPixels / 2;
            }
            wlp.height = dm.heightPixels;
        } else {

            if (ReadSettings2.getInstance().isPortrait()) {
                wlp.width = dm.widthPixels;
                wlp.height = dm.heightPixels / 3 * 2;
            } else {
                wlp.width = dm.widthPixels / 2;
                wlp.height = dm.heightPixels;
            }
        }
        windowdlg.setAttributes(wlp);

        windowdlg.setWindowAnimations(R.style.Animation_Dialog_Default);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The menu key is swallowed. Back is consumed on both down and up, so the dialog's
                // default cancel-on-back never runs; handleBack acts once, on key up.
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // 拦截返回或后退
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        handleBack();
                    }
                    return true;
                }
                return false;
            }
        });

        // The web view is destroyed first, even when the activity is finishing. The flag resets
        // and spinner stop below only happen while the activity is valid. The catch path still
        // clears errorShown.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                try {
                    if (null != webView) {
                        webView.destroy();
                    }

                    if (!isActivityValid()) {
                        return;
                    }

                    Logger.log(logger, "dialog cancel");
                    showing = false;
                    errorShown = false;
                    setRefreshing(false);

                    Logger.log(logger, "GC---------------");
                    System.gc();
                } catch (Throwable ignored) {
                    Logger.warn(logger, "Receiver not registered");
                    errorShown = false;
                    System.gc();
                }
            }
        });
    }


    /**
     * Every UI-changing helper checks this first, so callbacks that arrive after the activity
     * starts finishing change nothing.
     */
    private boolean isActivityValid() {
        return activity != null && !activity.isFinishing();
    }

    /**
     * Hides the web view and shows the error panel once; errorShown blocks repeats until
     * showWebView clears it.
     */
    private void showError() {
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
     * Back has three outcomes, checked in order. While the spinner runs, back stops the load and
     * the timeout timer and stays on the page. Otherwise it steps back in web history and restores
     * the web view if the error panel was up. With no history left, it cancels the dialog.
     */
    private void handleBack() {
        try {
            if (webView == null) {
                return;
            }
            if (isRefreshing()) {
                setRefreshing(false);
                webView.stopLoading();
                webView.cancelTimeoutTimer();
                return;
            }
            if (webView.canGoBack()) {
                webView.goBack();
                showWebView();
            } else {
                cancelDialog();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns false if the layout is not created yet or throws.
     */
    private boolean isRefreshing() {
        try {
            if (swipeRefreshLayout == null) {
                return false;
            }
            return swipeRefreshLayout.isRefreshing();
        } catch (Throwable ignore) {
        }
        return false;
    }

    /**
     * Reverses showError; does nothing if the web view is already visible.
     */
    private void showWebView() {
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
     * Ignored, so pull-to-refresh stays enabled whatever the web view requests.
     */
    @Override
    public void onRefreshEnable(boolean enable) {
    }

    /**
     * Both load-end and load-success stop the spinner.
     */
    @Override
    public void onLoadEnd() {
        Logger.log(logger, "onLoadEnd");
        setRefreshing(false);
    }

    /**
     * A failed load shows the toast and the error panel, then stops loading. The spinner is left
     * as it is here.
     */
    @Override
    public void onLoadFailed() {
        Logger.log(logger, "onLoadFaied");
        showNetworkError();
        showError();
        stopLoading4();
    }

    @Override
    public void onLoadSuccess() {
        setRefreshing(false);
    }

    /**
     * Every progress report, whatever its value, turns the spinner on; setRefreshing skips the
     * call when it is already on.
     */
    @Override
    public void onLoading(int progress) {
        setRefreshing(true);
    }

    /**
     * The page title replaces the constructor title, except when the page reports an empty or null
     * title.
     */
    @Override
    public void onReceivedTitle(String title) {
        try {
            //防止标题为空的情况
            if (!TextUtils.isEmpty(title)) {
                if (titleView != null) {
                    titleView.setText(title);
                }
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * No action is taken for this callback.
     */
    @Override
    public void toBookDetailActivity(String bookid) {

    }

    /**
     * Cancelling, rather than dismissing, runs the OnCancelListener, which destroys the web view
     * and resets showing. It also runs while the activity is finishing.
     */
    protected final void cancelDialog() {
        try {
            if (activity == null) {
                return;
            }
            // The timer is stopped here because the cancel listener only destroys the web view.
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
     * Performs the same steps as cancelDialog, so it also destroys the web view through the cancel
     * listener rather than just hiding.
     */
    public void hideDialog() {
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
     * 取消弹窗
     */
    public final void dismiss() {
        // Calls cancel, not Dialog.dismiss, so the cancel listener's cleanup runs here too.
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
     * Receives recharge outcomes that the web view reports through this dialog.
     */
    public interface RechargeListener {
        void rechargeSuccess();

        void rechargeFailed();
    }

    /**
     * Receives purchase outcomes that the web view reports through this dialog.
     */
    public interface PurchaseListener {
        void purchaseFailed();

        void purchaseSuccess();
    }

    /**
     * Null is allowed; recharge events are then only logged.
     */
    public void setRechargeListener3(RechargeListener rechargeListener) {
        this.rechargeListener = rechargeListener;
    }

    /**
     * Null is allowed; purchase events are then only logged.
     */
    public void setPurchaseListener(PurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    /**
     * Each of these four callbacks logs the event and forwards it to the matching listener, if one
     * is set.
     */
    @Override
    public void rechargeSuccess() {
        Logger.log(logger, "rechargeSuccess");
        if (rechargeListener != null) {
            rechargeListener.rechargeSuccess();
        }
    }

    @Override
    public void rechargeFailed() {
        Logger.log(logger, "rechargeFailed");
        if (rechargeListener != null) {
            rechargeListener.rechargeFailed();
        }
    }

    @Override
    public void purchaseFailed() {
        Logger.log(logger, "purchaseFailed");
        if (purchaseListener != null) {
            purchaseListener.purchaseFailed();
        }
    }

    @Override
    public void purchaseSuccess() {
        Logger.log(logger, "purchaseSuccess");
        if (purchaseListener != null) {
            purchaseListener.purchaseSuccess();
        }
    }
}
