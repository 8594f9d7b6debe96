/*
 * Resizes an activity's content view as the soft keyboard shows or hides. The constructor adds a
 * global layout listener to the first child of android.R.id.content. After setLoadEnd's 200 ms
 * delay clears firstInto, a layout pass more than 200 ms after the last handled one runs
 * possiblyResizeChildOfContent. That method measures the visible frame and sets the child's height
 * to the visible height or back to the full screen height.
 */
package com.nornenix.javascript;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.nornenix.Logger;
import com.nornenix.util.showBelowWithOffset;

import java.util.Calendar;

/**
 * 软键盘弹出时内容布局高度计算的bug修复<br/>
 */
public class AndroidBug5497Workaround {

    /**
     * Time of the last handled layout callback; starts at 0, so the first pass after firstInto
     * clears is never throttled.
     */
    private long lastLoadTime;

    private View mChildOfContent;
    /**
     * Starts at 0, so the first handled pass resizes unless the measured height is also 0.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    int statusBarHeight;
    /**
     * Set by setLoadEnd and only written to the log, as is webviewHeight.
     */
    int headHeight;
    int webviewHeight;
    Activity activity;
    /**
     * Read once here and used as the height with no keyboard shown.
     */
    private int screenHeight;
    boolean loadEnd=false;

    /**
     * While true, every layout callback is ignored.
     */
    boolean firstInto= true;

    private final Logger.LogConfig logSpec = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return AndroidBug5497Workaround.class.getSimpleName();
        }
    };

    public AndroidBug5497Workaround(Activity activity, int statusbarHeight) {
        statusBarHeight = statusbarHeight;
        this.activity = activity;

        screenHeight = showBelowWithOffset.getScreenHeight();


        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (!firstInto) {
                    /*
                    * 距离上次回调的时间不超过200ms时,直接返回
                    * **/
                    final long nowTime = Calendar.getInstance().getTimeInMillis();
                    if (nowTime - lastLoadTime <= 200) {
                        return;
                    } else {
                        lastLoadTime = nowTime;
                        Logger.log(logSpec, "OnGlobalLayoutListener");
                        possiblyResizeChildOfContent();
                    }
                }
            }
        });
        // Cached once; each resize mutates this same object, and requestLayout applies it.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);

        Rect r1 = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r1);

        Logger.log(logSpec, "computeUsableHeight:" + mChildOfContent.getHeight() + "; r.bottom:" + r.bottom + "statusBarHeight:" + statusBarHeight + ";headHeight:" + headHeight + ";" +
                 "screenHeihgt:" + showBelowWithOffset.getScreenHeight() + ";" +
                "webviewheight:" + webviewHeight + "; 可见区域:" + r1.bottom);

        // With a positive status bar height the bottom edge alone counts, so the status bar strip
        // is included; otherwise only the visible frame's height. E.g. top 60 and bottom 1200 give
        // 1200 or 1140.
        return (statusBarHeight > 0) ? (r.bottom) : (r.bottom - r.top);
    }

    /**
     * 是否弹出了输入法
     */
    private boolean isSoftShowing() {
        int screenHeight = showBelowWithOffset.getScreenHeight();
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        Logger.log(logSpec, "isSoftShowing:" + (((screenHeight - r.bottom) != 0)) + ";" +
                "screenHeihgt:" + screenHeight + ";" +
                "rect.bottom:" + r.bottom);
        return (screenHeight - r.bottom) != 0;
    }


    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // Nothing changes unless the visible height moved since the last resize.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = screenHeight;
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // E.g. screen 1920 gives a threshold of 480: usable 1100 means a difference of 820, so
            // the height becomes 1100; usable 1800 means a difference of 120, so the height
            // returns to 1920.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            // Recorded only after a resize, so repeated equal measurements cause no further
            // layouts.
            usableHeightPrevious = usableHeightNow;
        }
    }

    public void setLoadEnd(boolean loadEnd, int headviewHeight, int webviewHeight) {
        this.headHeight = headviewHeight;
        this.webviewHeight = webviewHeight;

        // A main-looper handler runs the reset on the UI thread whichever thread calls this, and
        // callbacks during the 200 ms wait stay ignored.
        new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {  //200ms后开始才消除掉标志位
            @Override
            public void run() {
                firstInto=false;
            }
        },200);
    }
}
