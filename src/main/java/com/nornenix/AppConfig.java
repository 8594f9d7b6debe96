package com.nornenix;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.nornenix.bookread.DisplayUtil;
import com.nornenix.bookread.ReadSettings2;

/**
 * How the reader's windows meet the system bars on this device. The status bar is translucent, so
 * the reader draws under it; full screen follows the reader's setting. On a screen with a cutout
 * (a notch) full screen is locked off and the page keeps clear of the cutout by the status bar's
 * height.
 */
public class AppConfig {

    private static final AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    public static AppConfig getImmersiveHelper() {
        return instance;
    }

    public static AppConfig getWindowHelper() {
        return instance;
    }

    /** The platform describes a built-in cutout for the main display */
    public static boolean hasNotch() {
        int id = Resources.getSystem().getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
        return id > 0 && !TextUtils.isEmpty(Resources.getSystem().getString(id));
    }

    /** Lets the window reach into the cutout on the short edges */
    public static void adaptNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
    }

    public static boolean isFullScreenEnabled() {
        return ReadSettings2.getInstance().isFullScreen();
    }

    public static boolean shouldAdjustWindow() {
        return isFullScreenEnabled();
    }

    public static void enableFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void adjustWindow(Activity activity) {
        enableFullScreen(activity);
    }

    public boolean isTranslucentStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public void initSystemBars(Activity activity, Window window) {
        if (isTranslucentStatusBar()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void setup(Activity activity, Window window) {
        initSystemBars(activity, window);
    }

    public void setStatusBarVisible(Context context, Window window, boolean visible) {
        if (visible) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** The window follows the reader's full-screen setting */
    public void setFullScreen(Context context, Window window) {
        setStatusBarVisible(context, window, !isFullScreenEnabled());
    }

    public void updateStatusBar(Context context, Window window) {
        setFullScreen(context, window);
    }

    public void applyFullScreen(Context context, Window window) {
        setFullScreen(context, window);
    }

    public void applyWindowFix(Context context, Window window) {
        setFullScreen(context, window);
    }

    public boolean isFullScreenLocked() {
        return hasNotch();
    }

    public boolean isSpecialPaddingEnabled() {
        return hasNotch();
    }

    public boolean isSpecialMarginEnabled() {
        return hasNotch();
    }

    public int getSpecialPadding() {
        return DisplayUtil.getStatusBarHeight();
    }
}
