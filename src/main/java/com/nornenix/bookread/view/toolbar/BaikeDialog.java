/*
 * Shows a bottom dialog holding an XXSYWebView that looks up a word on a search page, with back,
 * forward, refresh, close and retry controls. show(Activity, String) builds the search URL, then
 * runs initViews, createDialog and show, and then loads the URL. That order matters: initViews
 * inflates contentView and creates webView, createDialog needs contentView, and loadUrl needs
 * webView. The web view reports progress through the WebViewCallback methods, which drive the
 * refresh spinner and switch between web view and error panel using the errorVisible flag. Every
 * cancel path runs one cancel listener, which destroys the web view and, while the activity is
 * valid, clears showing so a later show can proceed.
 */
package com.nornenix.bookread.view.toolbar;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nornenix.R;
import com.nornenix.bookread.ReadSettings;
import com.nornenix.AppConstants;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.view.XXSYWebView;

import java.util.Locale;

/**
 * XXSYWebView reports progress, success and failure back through this class once initViews
 * registers the instance with setIWebView.
 */
public class BaikeDialog implements XXSYWebView.WebViewCallback {

    /**
     * Logger configuration that tags messages with the simple class name and uses the app-wide log
     * level.
     */
    protected static final Logger.LogConfig LOG = new Logger.LogConfig() {
        @Override
        public String tag() {
            return BaikeDialog.class.getSimpleName();
        }


        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }
    };

    /**
     * Holds the spinner shown during loads; it is null until initViews runs, which is why
     * setRefreshing and isRefreshing check for it.
     */
    private SwipeRefreshLayout refreshLayout;
    
    protected XXSYWebView webView;
    protected Dialog dialog;
    
    /**
     * Guards against a second show while one is open: it is set at the start of show(Activity,
     * String) and cleared only in the cancel listener.
     */
    public boolean showing = false; 
    protected Activity activity;
    
    /**
     * Holds the search URL for the current word; refresh and reload fall back to it when the web
     * view has no URL or is on a host outside the allowed list.
     */
    private String url = "";
    
    protected LinearLayout errorView = null;

    /**
     * Records whether the error panel is replacing the web view, so resetErrorView and
     * hideErrorView only act when the state actually changes.
     */
    private boolean errorVisible = false;


    /**
     * 弹出webview时要把顶部蒙版加上，夜间模式的话
     */
    private View nightMask;
    private View contentView;
    private LinearLayout frameLayout;
    private ImageButton closeButton;

    public BaikeDialog() {
        super();
    }
    
    /**
     * Reloads the current page if the web view already has a URL; if it has none yet, it loads the
     * stored search URL through loadUrl instead.
     */
    protected void reload(){
        try {
            if(this.webView == null){
                return ;
            }
            if(webView.getUrl() != null){
                webView.reload();
            } else {
                loadUrl(this.url);
            }
        } catch (Throwable e) {
        }
    }
    
    /**
     * Each accepted call inflates new views, builds a new Dialog and a new web view. A call made
     * while showing is true is ignored.
     */
    public void show(Activity activity, String url) {
        Logger.log(LOG, "showDialog-----isShowing: " + this.showing);
        if (!this.showing) {
            try {
                showing = true;
                this.activity = activity;
                // The word is trimmed and then URI-encoded into the word parameter. For example "
                // big cat " becomes "big%20cat", and non-ASCII characters become percent-encoded
                // UTF-8.
                this.url = String.format("http://baike.baidu.com/search/word?word=%s&pic=1&enc=utf8", Uri.encode(url.trim()));
                Logger.log(LOG, "showDialog---->" + this.url);
                // initViews must come first: it creates contentView, which createDialog installs,
                // and webView, which loadUrl uses.
                initViews();
                createDialog();
                show();
                loadUrl(this.url);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 夜晚模式的时候跟webview显示的蒙版
     */
    protected void setNightMaskVisible(boolean visible) {
        // nightMask is null before initViews runs; the resulting exception is caught and ignored,
        // so in that case the call does nothing.
        try {
            if (visible) {
                nightMask.setVisibility(View.VISIBLE);
            } else {
                nightMask.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Cancels the dialog, which triggers the cleanup in the cancel listener. It also runs while
     * the activity is finishing, so the dialog and WebView are released during teardown.
     */
    public void dismiss() {
        // Does nothing before show has stored an activity. The timeout timer is stopped before
        // cancel because the cancel listener destroys the web view.
        try {
            if (this.activity == null) {
                return;
            }
            if (this.webView != null) {
                this.webView.cancelTimeoutTimer();
            }
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.cancel();
            }
        } catch (Throwable e) {
        }
    }
    
    /**
     * Runs the same steps as dismiss(), but is final, so subclasses cannot override it.
     */
    public final void close2() {
        try {
            if (this.activity == null) {
                return;
            }
            if (this.webView != null) {
                this.webView.cancelTimeoutTimer();
            }
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.cancel();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Same steps as dismiss(), but skipped once the activity is finishing. Back, forward and close
     * use it when there is nowhere left to go.
     */
    protected final void hideDialog() {
        try {
            if (!isActivityValid()) {
                return;
            }
            if (this.webView != null) {
                this.webView.cancelTimeoutTimer();
            }
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.cancel();
            }
        } catch (Throwable e) {
        }
    }
    
    /**
     * The activity counts as usable only when it is set and not finishing; most UI updates here
     * return early otherwise.
     */
    private boolean isActivityValid() {
        return this.activity != null  && !this.activity.isFinishing();
    }
    
    /**
     * Load finished: hide the spinner.
     */
    @Override
    public void onLoadEnd() {
        Logger.log(LOG, "onLoadEnd");
        setRefreshing(false);
    }
    
    /**
     * On failure it shows a toast, swaps the web view for the error panel, and then stops the
     * current load.
     */
    @Override
    public void onLoadFailed() {
        
        Logger.log(LOG, "onLoadFaied");
        showNetworkError();
        resetErrorView();
        stopWebLoading();
        
    }
    
    @Override
    public void onLoadSuccess() {
        setRefreshing(false);
    }
    
    /**
     * These callbacks are intentionally empty: this dialog ignores book-detail navigation, page
     * titles and refresh-enable requests.
     */
    @Override
    public void toBookDetailActivity(String newUrl) {
    }
    
    /**
     * Any progress value, even 100, turns the spinner on; only onLoadEnd or onLoadSuccess turns it
     * off.
     */
    @Override
    public void onLoading(int progress) {
        setRefreshing(true);
    }
    
    @Override
    public void onReceivedTitle(String title) {
        
    }

    @Override
    public void onRefreshEnable(boolean enable) {

    }

    private void showNetworkError() {
        try {
            if (!this.isActivityValid()) {
                return;
            }
            ToastUtil.show("亲，您的网络不给力哦");
        } catch (Throwable e) {
        }
    }
    
    /**
     * Changes the spinner only on a state change. For example, refreshing=true while it is already
     * spinning does nothing.
     */
    private void setRefreshing(boolean refreshing) {
        try {
            if (!this.isActivityValid()) {
                return;
            }
            if(refreshLayout == null){
                return ;
            }
            if (refreshing && !refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(true);
            } else if(!refreshing && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Shows the dialog only if it was created, is not already showing, and the activity is still
     * usable.
     */
    private void show(){
        try {
            if (!isActivityValid()) {
                Logger.log(LOG, "show-----activity is inlegal");
                return;
            }
            if (this.dialog != null && !this.dialog.isShowing()) {
                this.dialog.show();
            }
        } catch (Throwable e) {
        }
    }
    
    /**
     * Hides the web view and shows the error panel the first time only; further failures while
     * errorVisible is true change nothing.
     */
    private void resetErrorView() {
        try {
            if (!isActivityValid()) {
                return;
            }
            if (!this.errorVisible) {
                this.webView.setVisibility(View.GONE);
                this.errorView.setVisibility(View.VISIBLE);
                this.errorVisible = true;
            }
        } catch (Throwable e) {
        }
    }

    private void stopWebLoading() {
        try {
            if (this.webView != null) {
                this.webView.stopLoading();
            }
        } catch (Throwable e) {
        }
    }
    
    /**
     * A press while loading only stops the load and the timeout timer. The next press goes back if
     * there is history, hiding the error panel; otherwise it closes the dialog through hideDialog.
     */
    private void goBack() {
        try {
            if (this.webView == null) {
                return;
            }
            if (this.isRefreshing()) { //如果progressBar在loading， 点击回退就停止加载
                setRefreshing(false);
                webView.stopLoading();
                webView.cancelTimeoutTimer();
                return;
            }
            if (this.webView.canGoBack()) { //如果webview能够回退
                this.webView.goBack();
                hideErrorView();
            } else {
                hideDialog();
            }
        } catch (Throwable e) {
        }
    }
    
    /**
     * Mirrors goBack: a press while loading only stops the load, and with no forward history the
     * dialog closes, just as it does for back.
     */
    private void forward() {
        try {
            if (this.webView == null) {
                return;
            }
            if (this.isRefreshing()) { //如果progressBar在loading， 点击前进就停止加载
                setRefreshing(false);
                webView.stopLoading();
                webView.cancelTimeoutTimer();
                return;
            }
            if (this.webView.canGoForward()) { //如果可以前进
                this.webView.goForward();
                hideErrorView();
            } else {
                hideDialog();
            }
        } catch (Throwable e) {
        }
    }
    
    /**
     * Returns false when the layout is missing or the call throws.
     */
    private boolean isRefreshing() {
        boolean result = false;
        try {
            if(this.refreshLayout == null){
                return result;
            }
            result = this.refreshLayout.isRefreshing();
        } catch (Throwable e) {
        }
        return result;
    }
    
    /**
     * Builds the dialog around contentView, sizes and animates its window, and installs the key
     * and cancel listeners.
     */
    private void createDialog() {
        this.dialog = new Dialog(this.activity, R.style.bottom_dialog);
        this.dialog.setContentView(contentView);
        Window window = this.dialog.getWindow();
        
        WindowManager windowManager = this.activity.getWindowManager();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Sets y to the full screen height and the height to three quarters of it. For 1920 px,
        // y=1920 and height=(1920/4)*3=1440. The division truncates first, so 1923 px also gives
        // 1440.
        lp.y =  metrics.heightPixels;
        lp.width = metrics.widthPixels;
        lp.height =  (lp.y/4) * 3;
        
        window.setAttributes(lp);
        
        window.setWindowAnimations(R.style.Animation_Dialog_Default);
        
        // The Menu key is consumed and ignored. Back is consumed on both down and up but acts only
        // on up, so one press triggers one goBack instead of the default cancel.
        this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MENU:
                        return true;

                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            goBack();
                        }
                        return true;
                }
                return false;
            }
        });
        // Every cancel path ends here. The web view is destroyed first whatever the activity
        // state, but the showing, errorVisible and spinner resets only happen while the activity
        // is usable.
        this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    if (BaikeDialog.this.webView != null) {
                        BaikeDialog.this.webView.destroy();
                    }
                    if (!BaikeDialog.this.isActivityValid()) {
                        return;
                    }
                    Logger.log(LOG, "dialog cancel");
                    
                    BaikeDialog.this.showing = false;
                    BaikeDialog.this.errorVisible = false;

                    BaikeDialog.this.setRefreshing(false);
                    
                    Logger.log(LOG, "GC---------------");
                    System.gc();
                } catch (Throwable e) {
                    // On any exception the error flag is still cleared and a GC is still
                    // requested.
                    Logger.warn(LOG, "Receiver not registered");
                    BaikeDialog.this.errorVisible = false;
                    System.gc();
                }
            }
        });
    }
    
    /**
     * Inflates the layout, wires the close, back, forward and refresh controls, places a new web
     * view inside the refresh layout, sizes the night mask and sets up the error panel.
     */
    private void initViews() {
        contentView = View.inflate(activity, R.layout.baike_web_view, null);
        frameLayout = (LinearLayout) contentView.findViewById(R.id.online_fee_frame);

        closeButton = (ImageButton) contentView.findViewById(R.id.general_web_window_view_close);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });
        contentView.findViewById(R.id.general_web_window_view_back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                });
        contentView.findViewById(R.id.general_web_window_view_forward).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        forward();
                    }
                });
        contentView.findViewById(R.id.general_web_window_view_refresh).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            if (NetworkUtil.isNetworkAvailable()) {
                                if (webView == null) {
                                    return;
                                }
                                String url = webView.getUrl();
                                // The URL is matched case-sensitively against the app domain and
                                // case-insensitively against the listed hosts. A page on any of
                                // them, or a null URL, goes through reload(). Any other page, such
                                // as an outside site reached by a link, is replaced by the stored
                                // search URL.
                                if (url != null
                                    && !url.contains(AppConstants.DOMAIN)
                                    && !url.toLowerCase(Locale.US).contains("53kf.com") 
                                    && !url.toLowerCase(Locale.US).contains("alipay") 
                                    && !url.toLowerCase(Locale.US).contains("qq.com")
                                    && !url.toLowerCase(Locale.US).contains("baike.baidu.com")) {
                                    loadUrl(BaikeDialog.this.url);
                                } else {
                                    reload();
                                }
                            } else {
                                showNetworkError();
                                setRefreshing(false);
                            }
                        } catch (Throwable e) {
                        }
                    }
                });

        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.web_dialog_swipe_refresh_layout);

        // Swipe-to-refresh applies the same URL rule as the refresh button.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                try {
                    if (NetworkUtil.isNetworkAvailable()) {
                        if (webView == null) {
                            return;
                        }
                        String url = webView.getUrl();
                        if (url != null
                                && !url.contains(AppConstants.DOMAIN)
                                && !url.toLowerCase(Locale.US).contains("53kf.com")
                                && !url.toLowerCase(Locale.US).contains("alipay")
                                && !url.toLowerCase(Locale.US).contains("qq.com")
                                && !url.toLowerCase(Locale.US).contains("baike.baidu.com")) {
                            loadUrl(BaikeDialog.this.url);
                        } else {
                            reload();
                        }
                    } else {
                        // The swipe has already started the spinner, so it is turned off again
                        // when there is no network.
                        showNetworkError();
                        setRefreshing(false);
                    }
                } catch (Throwable e) {
                }
            }
        });
        refreshLayout.setColorSchemeResources(
                R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);


        // A fresh web view is created on every show, because the cancel listener destroyed the
        // previous one.
        this.webView = new XXSYWebView(this.activity);
        this.webView.setIWebView(this);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        this.webView.setLayoutParams(lp);
        refreshLayout.removeView(this.webView);
        refreshLayout.addView(this.webView);

        nightMask = contentView.findViewById(R.id.dialog_sub_night);
        // The mask copies frameLayout's height after the first layout pass, when getHeight returns
        // a real value. The listener removes itself so it runs only once.
        final ViewTreeObserver vto = frameLayout.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // The older method name is used before API 16, where
                    // removeOnGlobalLayoutListener does not exist.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        frameLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    } else {
                        frameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    }

                    // Makes the mask as wide as its parent and as tall as the measured frame.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, frameLayout.getHeight());
                    nightMask.setLayoutParams(params);
                }
            });
        }
        // 如果当前是夜间模式，显示夜间蒙层
        setNightMaskVisible(ReadSettings.getInstance().isNightMode());
        
        this.initErrorView();
    }
    
    /**
     * Clears cache, form data and history before every load, so earlier pages drop out of back
     * history. After a search-URL load, back therefore closes the dialog.
     */
    private void loadUrl(String urlStr) {
        try {
            if (this.webView == null) {
                return;
            }
            this.webView.clearCache(true);
            this.webView.clearFormData();
            this.webView.clearHistory();
            
            this.webView.loadUrl(urlStr);
        } catch (Throwable e) {
        }
    }

    
    /**
     * Reverses resetErrorView: it shows the web view again and hides the error panel, only if the
     * panel is currently up.
     */
    private void hideErrorView() {
        try {
            if (!isActivityValid()) {
                return;
            }
            if (this.errorVisible) {
                this.webView.setVisibility(View.VISIBLE);
                this.errorView.setVisibility(View.GONE);
                this.errorVisible = false;
            }
        } catch (Throwable e) {
        }
    }
    
    /**
     * Looks up the error panel and attaches the retry handler; this must run after contentView has
     * been inflated.
     */
    private void initErrorView() {
        this.errorView = (LinearLayout) contentView.findViewById(R.id.web_dialog_error);
        // Passing null still marks the panel clickable, so the panel itself takes the taps.
        this.errorView.setOnClickListener(null); // 防止事件穿透
        contentView.findViewById(R.id.web_dialog_error_retry).setOnClickListener(this.retryListener);
    }
    
    /**
     * Field initializers run during construction, so this listener already exists when
     * initErrorView attaches it. Retry hides the error panel and reloads, or shows a toast when
     * there is no network.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.web_dialog_error_retry) {
                if (NetworkUtil.isNetworkAvailable()) {
                    hideErrorView();
                    reload();
                } else {
                    showNetworkError();
                }
            }
        }
    };
}
