/*
 * Extends the smtt WebView into a page host that exposes a JavascriptAction object and a
 * SimpleJavaJsBridge to pages, and forwards each page event to whichever listener the screen has
 * set. Each loadUrl adds session and device headers and picks http or https for the service host.
 * Page start blocks network images and starts a TimeoutTask that fails the load after 20 seconds;
 * page finish or an error cancels it. Window GONE schedules a PauseCheckTask 5 seconds out, and
 * VISIBLE cancels it and resumes the view. destroy tears down the timers, bridge and references.
 */
package com.nornenix.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.nornenix.app.AppGlobals;
import com.nornenix.GlobalSettings;
import com.nornenix.UserSession;
import com.nornenix.ActivityHelper;
import com.nornenix.AppConstants;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.R;
import com.nornenix.app.XXSYLoadPageActivity;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookcity.NoScrollViewPager;
import com.nornenix.javascript.JavascriptAction;
import com.nornenix.simplejsbridge.SimpleJavaJsBridge;
import com.nornenix.simplejsbridge.app.JavaInterfaces4JS;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each JavascriptAction listener interface implemented here is registered on the view's own
 * JavascriptAction in setWebView, so page calls land in the matching methods below.
 */
public class XXSYWebView extends WebView implements JavascriptAction.OnAlipayListener, JavascriptAction.OnDownloadListener
        , JavascriptAction.OnViewpagerScrollListener, JavascriptAction.OnPurchaseListener
        , JavascriptAction.OnRechargeListener, JavascriptAction.OnEnableSwipeLayoutListener, JavascriptAction.OnExcellentListener
        , JavascriptAction.OnThirdPartyAuthourListener, JavascriptAction.OnFindPWSuccessListener
        , JavascriptAction.OnRegisterSuccessListener, JavascriptAction.OnCloseHdongListener, JavascriptAction.OnWebLoginSuccess
        , JavascriptAction.OnQQLoginListener
        , JavascriptAction.OnModifyUserNameListener
        , JavascriptAction.OnPhoneServiceListener, JavascriptAction.OnRefreshEnableListener
        , JavascriptAction.OnOneKeyRegisterListener, JavascriptAction.OnModifyNickNameListener
        , JavascriptAction.OnWXLoginListener, JavascriptAction.OnStartKeyboardListener
        , JavascriptAction.OnSetWidthHeightListener, JavascriptAction.OnLoadAdsListener {
    /**
     * Logger reads this on each call: the level follows the global Logger.LOG_LEVEL and the tag is
     * this class's simple name.
     */
    protected final Logger.LogConfig logConfig = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return XXSYWebView.class.getSimpleName();
        }
    };
    /**
     * Set in setWebView and cleared in destroy; code below casts it to Activity, so it must be an
     * Activity, and null is treated as already destroyed.
     */
    private Context hostContext = null;
    /**
     * Cached from getSettings(); the web client toggles network-image blocking on it at page start
     * and finish.
     */
    private WebSettings webSettings = null;
    private BrowserWebViewClient webViewClient = null;
    private BrowserChromeClient webChromeClient = null;
    private JavascriptAction javascriptAction;
    private SimpleJavaJsBridge jsBridge;
    /**
     * Static, so shared by all instances: once isAppOnForeground sets it, every view decides
     * foreground from the top running task only, and nothing resets it.
     */
    private static boolean isSpecialDevice;
    private final long timeoutMillis = 20000L;
    /**
     * Period of the timeout ticks; TimeoutTask adds its own literal 1000 per tick, so the counter
     * matches elapsed milliseconds only while the two agree.
     */
    private final long timeoutPeriod = 1000L;
    /**
     * Milliseconds counted by TimeoutTask on the Timer thread; reset to 0 by each
     * startTimeoutTimer.
     */
    private int timeoutCounter = 0;
    /**
     * Replaced by a new Timer on every page start and cancelled on finish, error, timeout and
     * destroy.
     */
    private Timer timeoutTimer;
    /**
     * Timer running the PauseCheckTask scheduled on GONE; it is cancelled and cleared on VISIBLE,
     * after a pause, and in destroy.
     */
    private Timer resumeTimer = null;
    /**
     * Both are fetched on the first GONE and used only by the foreground check; its first branch
     * treats a null activityManager as background.
     */
    private ActivityManager activityManager = null;
    private KeyguardManager keyguardManager = null;
    private boolean refreshEnabled = true;
    private PurchaseListener purchaseListener = null;
    private RechargeListener rechargeListener = null;
    private ExcellentListener excellentListener = null;
    private BarrageListener barrageListener;
    private RoleIdListener roleIdListener;
    private WebViewCallback webViewCallback;
    private DownloadListener downloadListener;
    private SwipeLayoutListener swipeLayoutListener;
    private ThirdPartyAuthourListener thirdPartyAuthourListener;
    private FindPWSuccessListener findPWSuccessListener;
    private RegisterSuccessListener registerSuccessListener;
    private CloseBackListener closeBackListener;
    private WebLoginListener webLoginListener;
    private QQLoginListener qqLoginListener;
    private ModifyUserNameListener modifyUserNameListener;
    private ModifyNickNameListener modifyNickNameListener;
    private PhoneServiceListener phoneServiceListener;
    private OneKeyRegisterListener oneKeyRegisterListener;
    private KeyboardListener keyboardListener;
    private WXLoginListener wxLoginListener;
    private ShareListener shareListener;
    private WXMinProListener wxMinProListener;
    private LoginListener loginListener;
    private SetHeadMenuListener setHeadMenuListener;
    private NoScrollViewPager viewPager;
    private ViewpagerScrollListener viewpagerScrollListener;
    private WidthHeightListener widthHeightListener;
    private LoadAdsListener loadAdsListener;
    private ScrollChangeListener scrollChangeListener;
    private LoadFailedListener loadFailedListener;
    private LoadSuccessListener loadSuccessListener;

    /**
     * Must run before initJsBridge, which reads hostContext. Everything after the client creation
     * sits in one try whose exceptions are dropped, so a failure part-way leaves the later
     * settings, the JavascriptAction and the client installation undone.
     */
    @SuppressLint("NewApi")
    public void setWebView(Context context) {
        try {
            // Keeps the static BrowserFrame.sConfigCallback field so destroy can clear it; where
            // the class or field does not exist, the exception is ignored, the field stays null
            // and the WebCore handler tweak is skipped as well.
            configCallbackField = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sConfigCallback");
            configCallbackField.setAccessible(true);
            tweakWebCoreHandlerIfNeeded();
        } catch (Exception e) {
        }
        // The clients are created before the try below, so getBrowserWebViewClient returns them
        // even if later configuration throws.
        this.hostContext = context;
        this.webSettings = getSettings();
        webViewClient = new BrowserWebViewClient();
        webChromeClient = new BrowserChromeClient();
        try {
            // Web contents debugging follows the app's FLAG_DEBUGGABLE bit, so a build without
            // that flag leaves it off.
            boolean webDebuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setWebContentsDebuggingEnabled(webDebuggable);
            }
            // Appends " XXSYReaderAndroid/" and the app version to the current user agent; every
            // call to setWebView appends it again.
            webSettings.setUserAgentString(webSettings.getUserAgentString() + " XXSYReaderAndroid/" + NetworkUtil.getVersionName());
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setSavePassword(false);
            webSettings.setSaveFormData(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setTextZoom(100);
            // clearCache(true) also removes disk files, so together with clearFormData each new
            // view starts with an empty cache and no saved form data.
            clearCache(true);
            clearFormData();

            // Reused when already present, so a repeated setWebView keeps the same object and
            // points every listener at this view again.
            if (javascriptAction == null) {
                javascriptAction = new JavascriptAction(hostContext);
            }
            javascriptAction.setOnAlipayListener(XXSYWebView.this);
            javascriptAction.setOnDownloadListener(XXSYWebView.this);
            javascriptAction.setOnPurchaseListener(XXSYWebView.this);
            javascriptAction.setOnRechargeListener(XXSYWebView.this);
            javascriptAction.setOnEnableSwipeLayoutListener(XXSYWebView.this);
            javascriptAction.setOnExcellentListener(XXSYWebView.this);
            javascriptAction.setOnThirdPartyAuthourListener(XXSYWebView.this);
            javascriptAction.setOnFindPWSuccessListener(XXSYWebView.this);
            javascriptAction.setOnRegisterSuccessListener(XXSYWebView.this);
            javascriptAction.setOnCloseHdongListener(XXSYWebView.this);
            javascriptAction.setOnWebLoginSuccess(XXSYWebView.this);
            javascriptAction.setOnQQLoginListener(XXSYWebView.this);
            javascriptAction.setOnModifyUserNameListener(XXSYWebView.this);
            javascriptAction.setOnPhoneServiceListener(XXSYWebView.this);
            javascriptAction.setOnOneKeyRegisterListener(XXSYWebView.this);
            javascriptAction.setOnModifyNickNameListener(XXSYWebView.this);
            javascriptAction.setOnStartKeyboardListener(XXSYWebView.this);
            javascriptAction.setOnWXLoginListener(XXSYWebView.this);
            javascriptAction.setOnRefreshEnableListener(XXSYWebView.this);
            javascriptAction.setOnSetWidthHeightListener(XXSYWebView.this);
            javascriptAction.setOnViewpagerScrollListener(XXSYWebView.this);
            javascriptAction.setOnLoadAdsListener(XXSYWebView.this);
            // Pages reach the listener methods below through this object under the
            // AppConstants.jsBridgeName name; destroy removes it by the same name.
            addJavascriptInterface(javascriptAction, AppConstants.jsBridgeName);

            setHorizontalScrollBarEnabled(false);
            setVerticalScrollBarEnabled(false);
            setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            // Installing the two inner clients routes page start, finish, error, URL loading,
            // progress and prompt events into the classes below.
            setWebViewClient(webViewClient);
            setWebChromeClient(webChromeClient);

            applyMiLayerWorkaround();

            // Sets debugging again through a reflective lookup of
            // setWebContentsDebuggingEnabled(boolean); if the lookup or call fails, the exception
            // is only printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    Method method1 = WebView.class.getMethod("setWebContentsDebuggingEnabled", Boolean.TYPE);
                    if (method1 != null) {
                        method1.invoke(this, webDebuggable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    }

    /**
     * Builds the bridge around a JavaInterfaces4JS bound to the host context and this view, with
     * the JavaScript function name and scheme pair given here; messages from pages arrive through
     * onJsPrompt in BrowserChromeClient.
     */
    public void initJsBridge() {
        JavaInterfaces4JS javaInterfaces4JS = new JavaInterfaces4JS(hostContext, this);
        jsBridge = new SimpleJavaJsBridge.Builder().addJavaInterface4JS(javaInterfaces4JS)
                .setWebView(this).setJSMethodName4Java("_JSNativeBridge._handleMessageFromNative")
                .setProtocol("xxsyscheme", "xxsyreceive").create();
    }

    /**
     * Hands the page's callback to the listener, which answers it; with no listener set the
     * request is dropped and the callback never runs.
     */
    public void setHeaderMenu(JavaInterfaces4JS.ISetHeaderMenuCallback headerMenuCallback, boolean showMenu, String menuTitle) {
        if (setHeadMenuListener != null) {
            setHeadMenuListener.onSetMenu(headerMenuCallback, showMenu, menuTitle);
        }
    }

    /**
     * Stops the timeout ticks from outside the load callbacks; the field is kept, and the next
     * startTimeoutTimer replaces it with a fresh Timer.
     */
    public void cancelTimeoutTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
        }
    }

    // Software rendering for early Xiaomi models.
    @SuppressLint("NewApi")
    private void applyMiLayerWorkaround() {
        try {
            String model = NetworkUtil.getDeviceModel();
            // Matches on a prefix of the lower-cased model name, so a model string such as "MI 2S"
            // also gets software layers.
            if (model != null && (model.toLowerCase().startsWith("mi 1") || model.toLowerCase().startsWith("mi 2"))) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static: set only when BrowserFrame exists, and destroy writes null into the static field it
     * names, which is shared by every view in the process.
     */
    private static Field configCallbackField;
    /**
     * Set once by tweakWebCoreHandler, with a plain Handler as fallback, so the tweak never runs
     * twice for this view.
     */
    private Handler webCoreHandler = null;

    private void tweakWebCoreHandlerIfNeeded() {
        // Only on API level ICE_CREAM_SANDWICH_MR1 exactly; every other level keeps the stock
        // handler.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            tweakWebCoreHandler();
        }
    }

    // Replaces the static WebCore handler with a proxy that swallows exceptions from handleMessage.
    private void tweakWebCoreHandler() {
        if (webCoreHandler != null) {
            return;
        }
        try {
            Class<?> webViewCoreClazz = Class.forName("android.webkit.WebViewCore");
            Field f = webViewCoreClazz.getDeclaredField("sWebCoreHandler");
            f.setAccessible(true);
            // Reads the static handler, then its messenger through Handler.getIMessenger(), before
            // any field is changed.
            Object sHandler = f.get(null);
            Method m = Handler.class.getDeclaredMethod("getIMessenger");
            m.setAccessible(true);
            Object origWebViewCoreMessenger = m.invoke(sHandler);
            // The proxy shares the original handler's looper; copying the original messenger into
            // its mMessenger field makes both hand out the same messenger.
            webCoreHandler = new WebCoreProxyHandler((Handler) sHandler);
            if (origWebViewCoreMessenger != null) {
                Field messengerField = Handler.class.getDeclaredField("mMessenger");
                messengerField.setAccessible(true);
                messengerField.set(webCoreHandler, origWebViewCoreMessenger);
            }
            // Swapping the static field is the last step, so a failure at any earlier step leaves
            // the original handler in place.
            f.set(null, webCoreHandler);
        } catch (Throwable e) {
            Logger.error(logConfig, "tweakWebCoreHandle------exception: " + e);
        }
        if (webCoreHandler == null) {
            webCoreHandler = new Handler();
        }
    }

    /**
     * Called from onPageStarted on each navigation: resets the counter, replaces any earlier
     * Timer, since a cancelled java.util.Timer cannot take new tasks, and schedules a TimeoutTask
     * at once and then every timeoutPeriod. Errors are only printed, and that load then has no
     * timeout.
     */
    private void startTimeoutTimer() {
        try {
            timeoutCounter = 0;
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer.purge();
                timeoutTimer = null;
                timeoutTimer = new Timer();
            } else {
                timeoutTimer = new Timer();
            }
            TimerTask timerTask = new TimeoutTask(this);
            timeoutTimer.schedule(timerTask, 0, timeoutPeriod);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Package-private accessors for TimeoutTask, PauseCheckTask and their runnables, which read
     * and change this view's state from Timer threads and the UI thread without locking.
     */
    int getTimeoutCounter() {
        return timeoutCounter;
    }

    void setTimeoutCounter(int counter) {
        timeoutCounter = counter;
    }

    Context getHostContext() {
        return hostContext;
    }

    Timer getTimeoutTimer() {
        return timeoutTimer;
    }

    WebViewCallback getWebCallback() {
        return webViewCallback;
    }

    BrowserWebViewClient getBrowserWebViewClient() {
        return webViewClient;
    }

    boolean checkAppOnForeground() {
        return isAppOnForeground();
    }

    Timer getResumeTimer() {
        return resumeTimer;
    }

    void setResumeTimer(Timer timer) {
        resumeTimer = timer;
    }

    /**
     * On an ordinary device the app counts as in front when its own process is foreground or
     * visible, or the keyguard is in restricted input mode; when no listed process is foreground
     * at all, the device is marked special and the top running task decides from then on. An
     * exception counts as background, and so does a missing manager in the first branch, while in
     * the special branch a missing manager reads as foreground because isTopActivityOtherApp then
     * returns false.
     */
    private boolean isAppOnForeground() {
        try {
            if (isSpecialDevice) {
                Logger.debug(logConfig, "isAppOnForeground  device is special3333333");
                return !isTopActivityOtherApp();
            } else {
                if (activityManager == null || hostContext == null) {
                    Logger.debug(logConfig, "isAppOnForeground  mActivityManager is null");
                    return false;
                }
                String packageName = hostContext.getPackageName();
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                if (appProcesses == null) {
                    Logger.debug(logConfig, "isAppOnForeground  app processes is null");
                    return false;
                }
                // Stays true when no process reports foreground importance (devices that hide other processes).
                boolean is = true;
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    // Only the process named after the package is tested for itself; because
                    // keyguard restricted input mode also returns true, a locked screen never
                    // leads PauseCheckTask to pause the view.
                    if (appProcess.processName.equals(packageName)) {
                        Logger.debug(logConfig, "isAppOnForeground  process name: " + appProcess.processName + ", " + appProcess.importance);
                        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                                || (keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode())) {
                            return true;
                        }
                    }
                    // Any process at foreground importance clears the flag; for example, with this
                    // app's process cached and another app's process foreground, the loop ends
                    // with the flag false and the method returns false.
                    if (is && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        is = false;
                    }
                }
                // Example: a list holding only this app's process at background importance keeps
                // the flag true, so the device is marked special and the top-task check decides.
                if (is) {
                    Logger.debug(logConfig, "isAppOnForeground  device is special111111");
                    isSpecialDevice = true;
                    return !isTopActivityOtherApp();
                } else {
                    Logger.debug(logConfig, "isAppOnForeground  device is special222222222");
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only when the first entry of getRunningTasks(1) belongs to another package; an empty
     * list, or a missing manager or context, gives false, which callers read as foreground.
     */
    private boolean isTopActivityOtherApp() {
        if (activityManager == null || hostContext == null) return false;
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (!tasks.isEmpty() && !tasks.get(0).topActivity.getPackageName().equals(hostContext.getPackageName())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * GONE starts a delayed pause check and VISIBLE cancels it and resumes; INVISIBLE changes
     * nothing. Repeated GONE events replace the pending check, so only the latest one runs.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Logger.debug(logConfig, "onWindowVisibilityChanged  visibility: " + visibility);
        if (visibility == View.GONE) {
            Logger.debug(logConfig, "onWindowVisibilityChanged  gone");
            try {
                // The system services are fetched here, on the first GONE, so the foreground check
                // has them by the time the delayed task runs.
                if ((activityManager == null || keyguardManager == null) && hostContext != null) {
                    activityManager = (ActivityManager) hostContext.getSystemService(Context.ACTIVITY_SERVICE);
                    keyguardManager = (KeyguardManager) hostContext.getSystemService(Context.KEYGUARD_SERVICE);
                }
                if (resumeTimer != null) {
                    resumeTimer.cancel();
                    resumeTimer.purge();
                    resumeTimer = null;
                    resumeTimer = new Timer();
                } else {
                    resumeTimer = new Timer();
                }
                // If VISIBLE arrives within these 5000 ms, the timer is cancelled and the view is
                // never paused.
                resumeTimer.schedule(new PauseCheckTask(this), 5000);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (visibility == View.VISIBLE) {
            try {
                if (resumeTimer != null) {
                    resumeTimer.cancel();
                    resumeTimer.purge();
                    resumeTimer = null;
                }
                // onResume is looked up and invoked reflectively, as onPause is in PauseRunnable;
                // the view and its timers are resumed on every VISIBLE, whether or not it was
                // paused.
                WebView.class.getMethod("onResume").invoke(this);
                resumeTimers();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * These bridge entry points pass the page's callback to the listener, which must answer it;
     * with no listener set, the request is dropped.
     */
    public void getRoleId(long userId, JavaInterfaces4JS.IGetRoleIDCallback getRoleIDCallback) {
        if (roleIdListener != null) {
            roleIdListener.onGetRoleId(userId, getRoleIDCallback);
        }
    }

    public void shareWXMinPro(JavaInterfaces4JS.WXMinPro wxMinPro, JavaInterfaces4JS.IShareMinProback iShareMinProback) throws IOException {
        if (wxMinProListener != null) {
            wxMinProListener.onShareWXMinPro(wxMinPro, iShareMinProback);
        }
    }

    /**
     * From here on, callbacks from JavascriptAction mostly forward straight to the matching
     * listener and do nothing when none is set.
     */
    @Override
    public void authourize(String accessToken, String openId, String nickName, int sex) {
        if (thirdPartyAuthourListener != null) {
            thirdPartyAuthourListener.authourize(accessToken, openId, nickName, sex);
        }
    }

    @Override
    public void close() {
        if (closeBackListener != null) {
            closeBackListener.close();
        }
    }

    @Override
    public void goback() {
        if (closeBackListener != null) {
            closeBackListener.goback();
        }
    }

    /**
     * Tear-down order: detach from the parent, stop loading and JavaScript, remove the bridge
     * object, clear history, children and cache, cancel both timers, destroy the
     * SimpleJavaJsBridge, clear the static config callback, drop references, then call
     * super.destroy(). All of it runs in one try, so a throwable at any step skips the rest,
     * super.destroy() included.
     */
    @Override
    public void destroy() {
        Logger.debug(logConfig, "destroy");
        try {
            ViewParent viewParent = getParent();
            // The parent is cast to ViewGroup, so a parent of any other ViewParent type throws
            // here and ends tear-down.
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(this);
            }
            stopLoading();
            getSettings().setJavaScriptEnabled(false);
            removeJavascriptInterface(AppConstants.jsBridgeName);
            clearHistory();
            removeAllViews();
            clearCache(true);
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer.purge();
            }
            if (this.jsBridge != null) {
                this.jsBridge.destroy();
            }
            if (resumeTimer != null) {
                resumeTimer.cancel();
                resumeTimer.purge();
            }
            if (configCallbackField != null) {
                configCallbackField.set(null, null);
            }
            // With hostContext null, later Timer tasks, URL routing, startLoadPageActivity and
            // payFailed all return without touching the activity.
            hostContext = null;
            // A second destroy finds javascriptAction null here, and the caught exception skips
            // the remaining steps, super.destroy() included.
            javascriptAction.setContext(null);
            javascriptAction = null;
            timeoutTimer = null;
            resumeTimer = null;
            activityManager = null;
            keyguardManager = null;
            super.destroy();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void downloading(int total, int loaded, String name) {
        if (downloadListener != null) {
            downloadListener.downloading(total, loaded, name);
        }
    }

    @Override
    public void enableSwipeLayout(boolean enable) {
        if (swipeLayoutListener != null) {
            swipeLayoutListener.enableSwipeLayout(enable);
        }
    }

    @Override
    public void findPWSuccess() {
        if (findPWSuccessListener != null) {
            findPWSuccessListener.findPWSuccess();
        }
    }

    @Override
    public void finishDownload(String fileName, String errorMsg) {
        if (downloadListener != null) {
            downloadListener.finishDownload(fileName, errorMsg);
        }
    }

    public JavascriptAction getJs() {
        return this.javascriptAction;
    }

    public SimpleJavaJsBridge getSimpleJavaJsBridge() {
        return this.jsBridge;
    }

    @Override
    public void loadAds(String url) {
        Logger.debug(logConfig, "webview loadAds>>>" + url);
        if (loadAdsListener != null) {
            loadAdsListener.loadAds(url);
        }
    }

    /**
     * Overrides the one-argument loadUrl so every call through it, including the client's in-view
     * routing and javascript: URLs, goes to the two-argument loadUrl with these headers; a null or
     * empty url builds the headers and loads nothing.
     */
    @Override
    public void loadUrl(String url) {
        Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
        additionalHttpHeaders.put("xxsyimei", NetworkUtil.getImei());
        additionalHttpHeaders.put("xxsysessioncode", UserSession.getSessionCode(AppGlobals.getContext()));
        additionalHttpHeaders.put("xxsychannel", NetworkUtil.getChannel());
        additionalHttpHeaders.put("xxsysite", "6");
        additionalHttpHeaders.put("xxsysys", "Android");
        additionalHttpHeaders.put("xxsysysversion", Build.VERSION.SDK_INT + "");
        additionalHttpHeaders.put("xxsyversion", NetworkUtil.getVersionName());
        additionalHttpHeaders.put("xxsyphone", Build.BRAND + ":" + Build.MODEL);
        additionalHttpHeaders.put("xxsyinvite", GlobalSettings.getInviteCode());
        // xxsytime carries the current epoch milliseconds as a decimal string, passed through
        // NetworkUtil.encodeValue.
        String time = Calendar.getInstance().getTimeInMillis() + "";
        additionalHttpHeaders.put("xxsytime", NetworkUtil.encodeValue(time));
        Logger.info(logConfig, "webview >> xxsyimei:" + additionalHttpHeaders.get("xxsyimei") + "; xxsychannel:" + additionalHttpHeaders.get("xxsychannel") + "; xxsyversion:" + additionalHttpHeaders.get("xxsyversion")
                + "; xxsyinvite:" + additionalHttpHeaders.get("xxsyinvite") + "; xxsytime:" + additionalHttpHeaders.get("xxsytime"));
        if (!TextUtils.isEmpty(url)) {
            String originalUrl;
            // Rewrites every occurrence of the service host's http prefix to https when https is
            // enabled, and the reverse otherwise; URLs on other hosts pass through unchanged.
            // Example: with https off, an https link to that host is loaded over http.
            if (GlobalSettings.isHttpsEnabled()) {
                originalUrl = url.replace("http://android.novelsite.example", "https://android.novelsite.example");
            } else {
                originalUrl = url.replace("https://android.novelsite.example", "http://android.novelsite.example");
            }
            Logger.debug(logConfig, "loadUrl>>> urlResult:" + originalUrl);
            // Calls the two-argument overload, not this method, so there is no recursion.
            loadUrl(originalUrl, additionalHttpHeaders);
        }
    }

    @Override
    public void modifyNickName(String nickName) {
        if (modifyNickNameListener != null) {
            modifyNickNameListener.modifyNickName(nickName);
        }
    }

    @Override
    public void modifySuccess(String nickName, String imgUrl) {
        if (modifyUserNameListener != null) {
            modifyUserNameListener.modifySuccess(nickName, imgUrl);
        }
    }

    @Override
    public void onMoreBaoyue() {
        if (excellentListener != null) {
            excellentListener.onMoreBaoyue();
        }
    }

    @Override
    public void onMoreFree() {
        if (excellentListener != null) {
            excellentListener.onMoreFree();
        }
    }

    /**
     * Also reached reflectively from PauseRunnable, since Method.invoke dispatches to this
     * override; it only adds a log line.
     */
    @Override
    @TargetApi(11)
    public void onPause() {
        super.onPause();
        Logger.debug(logConfig, "onPause");
    }

    /**
     * Lets a page switch swiping of the enclosing NoScrollViewPager on or off; ignored until
     * setViewPager has been called.
     */
    @Override
    public void onScrollable(boolean scrollable) {
        if (viewPager != null) {
            viewPager.setScroll(scrollable);
        }
    }

    @Override
    public void oneKeyRegister(String nickName, String imgUrl) {
        if (oneKeyRegisterListener != null) {
            oneKeyRegisterListener.oneKeyRegister(nickName, imgUrl);
        }
    }

    /**
     * Runs a function in the page through the overridden loadUrl on the UI thread, so the headers
     * map is built for it too; skipped when the host is gone or finishing.
     */
    @Override
    public void payFailed() {
        if (hostContext != null) {
            if (((Activity) hostContext).isFinishing()) {
                return;
            }
            ((Activity) hostContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    loadUrl("javascript:gotoAlipay()");
                }
            });
        }
    }

    @Override
    public void paySuccess() {
    }

    @Override
    public void phoneService(String servicePhone) {
        if (phoneServiceListener != null) {
            phoneServiceListener.phoneService(servicePhone);
        }
    }

    @Override
    public void purchaseFailed() {
        Logger.debug(logConfig, "purchaseFailed");
        if (purchaseListener != null) {
            purchaseListener.purchaseFailed();
        }
    }

    @Override
    public void purchaseSuccess() {
        Logger.debug(logConfig, "purchaseSuccess");
        if (purchaseListener != null) {
            purchaseListener.purchaseSuccess();
        }
    }

    @Override
    public void qqLogin() {
        if (qqLoginListener != null) {
            qqLoginListener.qqLogin();
        }
    }

    @Override
    public void qqWebLogin(String url) {
        if (qqLoginListener != null) {
            qqLoginListener.qqWebLogin(url);
        }
    }

    @Override
    public void rechargeFailed() {
        Logger.debug(logConfig, "rechargeFailed");
        if (rechargeListener != null) {
            rechargeListener.rechargeFailed();
        }
    }

    @Override
    public void rechargeSuccess() {
        Logger.debug(logConfig, "rechargeSuccess");
        if (rechargeListener != null) {
            rechargeListener.rechargeSuccess();
        }
    }

    @Override
    public void registerSuccess() {
        if (registerSuccessListener != null) {
            registerSuccessListener.registerSuccess();
        }
    }

    public void setGift(Entity.Barrage barrage) {
        if (barrageListener != null) {
            barrageListener.onGetGift(barrage);
        }
    }

    public void setIScrollY(ViewpagerScrollListener iScrollYListener) {
        viewpagerScrollListener = iScrollYListener;
    }

    public void setIWebView(WebViewCallback iWebViewCallback) {
        webViewCallback = iWebViewCallback;
    }

    public void setLoginCallback(JavaInterfaces4JS.ILoginCallback loginCallback) {
        if (loginListener != null) {
            loginListener.onLogin(loginCallback);
        }
    }

    public void setOnCloseHdongListener(CloseBackListener listener) {
        this.closeBackListener = listener;
    }

    public void setOnDownloadListener(DownloadListener listener) {
        downloadListener = listener;
    }

    public void setOnEnableSwipeLayoutListener(SwipeLayoutListener listener) {
        swipeLayoutListener = listener;
    }

    public void setOnExcellentListener(ExcellentListener listener) {
        this.excellentListener = listener;
    }

    public void setOnFindPWSuccessListener(FindPWSuccessListener listener) {
        findPWSuccessListener = listener;
    }

    public void setOnGetGiftListener(BarrageListener barrageListener) {
        this.barrageListener = barrageListener;
    }

    public void setOnGetRoleListener(RoleIdListener roleIdListener) {
        this.roleIdListener = roleIdListener;
    }

    public void setOnLoadAdsListener(LoadAdsListener loadAdsListener) {
        this.loadAdsListener = loadAdsListener;
    }

    public void setOnLoadFailedListener(LoadFailedListener loadFailedListener) {
        this.loadFailedListener = loadFailedListener;
    }

    public void setOnLoadSuccessListener(LoadSuccessListener loadSuccessListener) {
        this.loadSuccessListener = loadSuccessListener;
    }

    public void setOnLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setOnModifyNickNameListener(ModifyNickNameListener listener) {
        modifyNickNameListener = listener;
    }

    public void setOnModifyUserNameListener(ModifyUserNameListener listener) {
        this.modifyUserNameListener = listener;
    }

    public void setOnOneKeyRegisterListener(OneKeyRegisterListener listener) {
        oneKeyRegisterListener = listener;
    }

    public void setOnPurchaseListener(PurchaseListener listener) {
        purchaseListener = listener;
    }

    public void setOnQQLoginListener(QQLoginListener listener) {
        qqLoginListener = listener;
    }

    public void setOnRegisterSuccessListener(RegisterSuccessListener listener) {
        registerSuccessListener = listener;
    }

    public void setOnScrollChangeListener(ScrollChangeListener scrollChangeListener) {
        this.scrollChangeListener = scrollChangeListener;
    }

    public void setOnSetHeadMenuListener(SetHeadMenuListener setHeadMenuListener) {
        this.setHeadMenuListener = setHeadMenuListener;
    }

    public void setOnSetWidthHeightListener(WidthHeightListener listener) {
        widthHeightListener = listener;
    }

    public void setOnShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setOnShareWXMinProListener(WXMinProListener wxMinProListener) {
        this.wxMinProListener = wxMinProListener;
    }

    public void setOnStartKeyboardListener(KeyboardListener listener) {
        keyboardListener = listener;
    }

    public void setOnThirdPartyAuthourListener(ThirdPartyAuthourListener listener) {
        thirdPartyAuthourListener = listener;
    }

    public void setOnWXLoginListener(WXLoginListener listener) {
        wxLoginListener = listener;
    }

    public void setOnWebLoginSuccess(WebLoginListener listener) {
        webLoginListener = listener;
    }

    public void setRechargeListener(RechargeListener listener) {
        rechargeListener = listener;
    }

    /**
     * Stores the flag, then uses View.post so the callback runs on the UI thread whichever thread
     * calls this; with no callback set, only the flag changes.
     */
    @Override
    public void setRefreshEnable(final boolean enable) {
        refreshEnabled = enable;
        if (webViewCallback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    webViewCallback.onRefreshEnable(enable);
                }
            });
        }
    }

    public void setShareCallback(JavaInterfaces4JS.IShareCallback shareCallback) {
        if (shareListener != null) {
            shareListener.onShare(shareCallback);
        }
    }

    public void setViewPager(NoScrollViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void setWidthHeight(int height, int width) {
        if (widthHeightListener != null) {
            widthHeightListener.setWidthHeight(height, width);
        }
    }

    public void setmOnPhoneServiceListener(PhoneServiceListener listener) {
        phoneServiceListener = listener;
    }

    @Override
    public void showKeyBoard(boolean show, String text) {
        if (keyboardListener != null) {
            keyboardListener.showKeyBoard(show, text);
        }
    }

    @Override
    public void webLoginSuccess(String nickName, String imgUrl, int userId) {
        if (webLoginListener != null) {
            webLoginListener.webLoginSuccess(nickName, imgUrl, userId);
        }
    }

    @Override
    public void wxLogin(String userId, int flay) {
        if (wxLoginListener != null) {
            wxLoginListener.wxLogin(userId, flay);
        }
    }

    /**
     * Shares the target's looper, so messages still run on the target's thread, and only the
     * target's handleMessage is called for each one.
     */
    class WebCoreProxyHandler extends Handler {
        final Handler target;

        public WebCoreProxyHandler(Handler target) {
            super(target.getLooper());
            this.target = target;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                target.handleMessage(msg);
            } catch (Throwable e) {
                Logger.error(logConfig, "WebCoreProxyHandler--handleMessage---exception: " + e);
            }
        }
    }

    /**
     * Inner class so it can read this view's timers, settings and listeners directly; created once
     * in setWebView and also called by TimeoutRunnable to report timeouts.
     */
    class BrowserWebViewClient extends WebViewClient {
        private BrowserWebViewClient() {
            super();
        }

        @Override
        public void onLoadResource(WebView webView, String resId) {
            Logger.debug(logConfig, "onPage onLoadResource:" + resId);
            super.onLoadResource(webView, resId);
        }

        /**
         * Undoes onPageStarted: cancels the timeout ticks and lifts the network-image block set
         * there, so images are fetched only after the page finishes.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.info(logConfig, "onPageFinished:" + url);
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer.purge();
            }
            if (webViewCallback != null) {
                webViewCallback.onLoadEnd();
            }
            webSettings.setBlockNetworkImage(false);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.info(logConfig, "onPageStarted:" + url);
            // Only onPageFinished lifts this block, and each page start restarts the timeout from
            // a zero counter.
            webSettings.setBlockNetworkImage(true);
            startTimeoutTimer();
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Also reached from TimeoutRunnable with code -6; both the WebViewCallback and the
         * LoadFailedListener hear about each failure.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer.purge();
            }
            Logger.warn(logConfig, "onReceivedError: errorCode:" + errorCode + "; description:" + description + "; failingUrl:" + failingUrl);
            // On failure, report it; https is not switched off.
            if (webViewCallback != null) {
                webViewCallback.onLoadFailed();
            }
            if (loadFailedListener != null) {
                loadFailedListener.onLoadFailed();
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @SuppressLint("NewApi")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, final String url) {
            try {
                // Any request whose URL contains this fragment gets an empty response with no MIME
                // type, encoding or body instead of going to the network; returning null lets
                // every other request load normally. A null url throws inside the try and also
                // ends with null.
                if (url.contains("adpro.cn")) {
                    Logger.debug(logConfig, "shouldInterceptRequest---->url: " + url);
                    return new WebResourceResponse(null, null, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /** An http(s) page on neither this service's hosts nor API_HOST's; other schemes stay in the view. */
        private boolean isOutsidePage(Uri uri) {
            String host = uri.getHost();
            if (host == null || !("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))) {
                return false;
            }
            // The host is lower-cased with Locale.US, but DOMAIN_SUFFIX and API_HOST's host are
            // compared as stored, so they must be lower case to match. Example: a host equal to
            // API_HOST's host returns false and loads in the view.
            host = host.toLowerCase(Locale.US);
            return !host.endsWith(AppConstants.DOMAIN_SUFFIX) && !host.equals(Uri.parse(AppConstants.API_HOST).getHost());
        }

        /**
         * Opens the URL in a separate XXSYLoadPageActivity, passing url, title and 0 as
         * WebViewParams under the "web" extra, then plays the enter animation on the host
         * activity.
         */
        private void startLoadPageActivity(String url, String title) {
            if (hostContext == null) {
                return;
            }
            Intent intent = new Intent(hostContext, XXSYLoadPageActivity.class);
            Entity.WebViewParams webViewParams = new Entity.WebViewParams(url, title, 0);
            intent.putExtra("web", webViewParams);
            XXSYWebView.this.hostContext.startActivity(intent);
            ActivityHelper.applyEnterAnimation((Activity) hostContext);
        }

        /**
         * Every path returns true, which consumes the navigation, except sign and charge links
         * when the login status is "0"; those return false so the view loads them itself, without
         * the headers loadUrl adds. The checks run in order and the first match wins.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.info(logConfig, "shouldOverrideUrlLoading---" + url);
            // indexOf matches these schemes anywhere in the URL, in all lower or all upper case
            // only; such links are consumed and nothing is launched.
            if (url.indexOf("tel:") >= 0 || url.indexOf("TEL:") >= 0 || url.indexOf("sms:") >= 0 || url.indexOf("SMS:") >= 0) {
                return true;
            }
            // Without a network, only a toast is shown and nothing loads.
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.showToast(R.string.network_error);
                return true;
            }
            if (hostContext == null) {
                return true;
            }
            // A URL ending in .apk is handed to an ACTION_VIEW intent, and the host activity then
            // finishes.
            if (url.endsWith(".apk")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                XXSYWebView.this.hostContext.startActivity(intent);
                ((Activity) hostContext).finish();
                return true;
            }
            // True only when getLoginStatus() returns exactly "0"; a null status gives false.
            boolean isLoggedin = "0".equals(UserSession.getLoginStatus());
            // Book detail links, matched case-insensitively on "/Info?bookid=", go to the callback
            // unless the host is already XXSYBookDetailActivity; there they fall through to the
            // later checks. With no callback set, the link is consumed and nothing happens.
            if (url.toLowerCase(Locale.US).contains("/Info?bookid=".toLowerCase(Locale.US))
                    && !"XXSYBookDetailActivity".equals(hostContext.getClass().getSimpleName())) {
                if (webViewCallback != null) {
                    webViewCallback.toBookDetailActivity(url);
                }
            } else if (url.toLowerCase(Locale.US).contains(AppConstants.signPath.toLowerCase(Locale.US))) {
                // When the status is "0", the sign page loads in place; otherwise it opens in a
                // separate activity titled with the sign string.
                if (isLoggedin) {
                    return false;
                }
                startLoadPageActivity(url, hostContext.getString(R.string.sign));
            } else if (url.toLowerCase(Locale.US).contains(AppConstants.chargePath.toLowerCase(Locale.US))) {
                if (isLoggedin) {
                    return false;
                }
                startLoadPageActivity(url, hostContext.getString(R.string.charge));
            } else if (url.toLowerCase(Locale.US).contains(AppConstants.jingpinPath.toLowerCase(Locale.US))) {
                // Each remaining path constant opens its own page activity with a matching title
                // string; both sides are lower-cased before the contains test.
                startLoadPageActivity(url, hostContext.getString(R.string.more_jingpin));
            } else if (url.toLowerCase(Locale.US).contains(AppConstants.hotPath.toLowerCase(Locale.US))) {
                startLoadPageActivity(url, hostContext.getString(R.string.more_hot));
            } else if (url.toLowerCase(Locale.US).contains(AppConstants.ancientPath.toLowerCase(Locale.US))) {
                startLoadPageActivity(url, hostContext.getString(R.string.more_ancient));
            } else if (url.toLowerCase(Locale.US).contains(AppConstants.modernPath.toLowerCase(Locale.US))) {
                startLoadPageActivity(url, hostContext.getString(R.string.more_modern));
            } else if (url.toLowerCase(Locale.US).contains(AppConstants.fantasyPath.toLowerCase(Locale.US))) {
                startLoadPageActivity(url, hostContext.getString(R.string.more_fantasy));
            } else if (isOutsidePage(Uri.parse(url))) {
                // Pages of other sites open in the browser, without the session headers and the bridge.
                try {
                    // If no app can view the URL, the exception is printed and the link is still
                    // consumed.
                    XXSYWebView.this.hostContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // Remaining URLs are reloaded through the overridden loadUrl, so they carry the
                // app headers and the http/https rewrite.
                XXSYWebView.this.loadUrl(url);
            }
            return true;
        }
    }

    class BrowserChromeClient extends WebChromeClient {
        BrowserChromeClient() {
            super();
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // A prompt whose default value the bridge accepts as a message is cancelled and
            // reported as handled, so no dialog appears; other prompts, and any prompt before the
            // bridge exists, get the default handling.
            if (jsBridge != null && jsBridge.parseJsonFromJs(defaultValue)) {
                result.cancel();
                return true;
            }
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress of 100 or more reports success to both the callback and
            // LoadSuccessListener; lower values go to onLoading only.
            if (newProgress >= 100) {
                if (webViewCallback != null) {
                    webViewCallback.onLoadSuccess();
                }
                if (loadSuccessListener != null) {
                    loadSuccessListener.onLoadSuccess();
                }
            } else {
                if (webViewCallback != null) {
                    webViewCallback.onLoading(newProgress);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (webViewCallback != null) {
                webViewCallback.onReceivedTitle(title);
            }
        }
    }

    /**
     * Chains to the three-argument constructor with no attributes and style 0.
     */
    public XXSYWebView(Context context) {
        this(context, null);
    }

    public XXSYWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Removes any interfaces registered under these three names before setWebView adds the app's
     * own, then builds the bridge; initJsBridge must follow setWebView because it reads
     * hostContext.
     */
    public XXSYWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        setWebView(context);
        initJsBridge();
    }

    public interface SwipeLayoutListener {
        void enableSwipeLayout(boolean enable);
    }

    public interface RechargeListener {
        void rechargeFailed();

        void rechargeSuccess();
    }

    public interface PurchaseListener {
        void purchaseFailed();

        void purchaseSuccess();
    }

    public interface ViewpagerScrollListener {
        void onViewpagerScroll(float scrollX);
    }

    public interface BarrageListener {
        void onGetGift(Entity.Barrage barrage);
    }

    public interface DownloadListener {
        void downloading(int total, int loaded, String name);

        void finishDownload(String fileName, String errorMsg);
    }

    /**
     * Receives both close() and goback() from the page; goback only forwards here and does not
     * move this view's history by itself.
     */
    public interface CloseBackListener {
        void close();

        void goback();
    }

    /**
     * authourize passes accessToken, openId, nickName and sex into userId, openId, sessionCode and
     * loginMethod, in that order.
     */
    public interface ThirdPartyAuthourListener {
        void authourize(String userId, String openId, String sessionCode, int loginMethod);
    }

    public interface FindPWSuccessListener {
        void findPWSuccess();
    }

    public interface RegisterSuccessListener {
        void registerSuccess();
    }

    public interface WebLoginListener {
        void webLoginSuccess(String nickName, String imgUrl, int userId);
    }

    public interface QQLoginListener {
        void qqLogin();

        void qqWebLogin(String url);
    }

    /**
     * modifySuccess passes the nick name and image URL into userName and message.
     */
    public interface ModifyUserNameListener {
        void modifySuccess(String userName, String message);
    }

    public interface ModifyNickNameListener {
        void modifyNickName(String nickName);
    }

    public interface PhoneServiceListener {
        void phoneService(String servicePhone);
    }

    /**
     * oneKeyRegister passes the nick name and image URL into account and pwd.
     */
    public interface OneKeyRegisterListener {
        void oneKeyRegister(String account, String pwd);
    }

    /**
     * onLoadEnd comes from page finish and timeout, onLoadFailed from errors and timeout,
     * onLoadSuccess and onLoading from progress, onRefreshEnable through View.post, and
     * toBookDetailActivity from book links.
     */
    public interface WebViewCallback {
        void onLoadEnd();

        void onLoadFailed();

        void onLoadSuccess();

        void onLoading(int progress);

        void onReceivedTitle(String title);

        void onRefreshEnable(boolean enable);

        void toBookDetailActivity(String url);
    }

    public interface WXLoginListener {
        void wxLogin(String userId, int flay);
    }

    public interface LoadAdsListener {
        void loadAds(String url);
    }

    /**
     * Height comes first, matching the setWidthHeight override above that forwards to it.
     */
    public interface WidthHeightListener {
        void setWidthHeight(int height, int width);
    }

    public interface KeyboardListener {
        void showKeyBoard(boolean show, String text);
    }

    public interface SetHeadMenuListener {
        void onSetMenu(JavaInterfaces4JS.ISetHeaderMenuCallback headerMenuCallback, boolean showMenu, String menuTitle);
    }

    public interface LoginListener {
        void onLogin(JavaInterfaces4JS.ILoginCallback loginCallback);
    }

    public interface ShareListener {
        void onShare(JavaInterfaces4JS.IShareCallback shareCallback);
    }

    public interface ExcellentListener {
        void onMoreBaoyue();

        void onMoreFree();
    }

    public interface RoleIdListener {
        void onGetRoleId(long id, JavaInterfaces4JS.IGetRoleIDCallback getRoleIDCallback);
    }

    /**
     * May throw IOException, which shareWXMinPro passes on to its caller.
     */
    public interface WXMinProListener {
        void onShareWXMinPro(JavaInterfaces4JS.WXMinPro wxMinPro, JavaInterfaces4JS.IShareMinProback iShareMinProback) throws IOException;
    }

    /**
     * An extra hook called right after WebViewCallback.onLoadFailed for every error and timeout.
     */
    public interface LoadFailedListener {
        void onLoadFailed();
    }

    /**
     * Called right after WebViewCallback.onLoadSuccess whenever progress reaches 100.
     */
    public interface LoadSuccessListener {
        void onLoadSuccess();
    }

    public interface ScrollChangeListener {
        void onScrollChanged(boolean showTitlebar);
    }
}
