/*
 * Debounces view size changes and applies them to the reading model. onSizeChanged stores the
 * sizes in one shared runnable and posts it 200 ms later on the root view. The runnable then calls
 * resizeScreen with the new size and the size it last applied. resizeScreen skips a missing,
 * finishing or empty model, hides the menu and sets the new size. It then refreshes a ready
 * layout, or reloads in scroll mode. The multi-window check compares sizes with the initial height
 * and the previous size, allowing one status-bar height of difference.
 */
package com.nornenix.bookread;

import android.app.Activity;
import android.view.View;

import com.nornenix.bookread.ReadModel;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.bookread.view.PageMode;
import com.nornenix.bookread.view.ReadViewEventListener;
import com.nornenix.Logger;

public class ScreenResizeHelper {

    protected static final Logger.LogConfig logConfig = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return ScreenResizeHelper.class.getSimpleName();
        }
    };

    private ReadModel pageView;
    private ReadViewEventListener pager;
    private ResizeRunnable resizeTask = new ResizeRunnable();

    /**
     * True only when neither dimension matches the initial height, the height is not unchanged,
     * and the sides are not swapped, each within one status-bar height. Example: initial 2000, bar
     * 50, old 1080x2000: a new 1080x1950 matches 2000-50 and gives false, while 1080x900 matches
     * nothing and gives true.
     */
    private boolean isInMultiWindowMode(int w, int h, int oldw, int oldh) {
        boolean isInit = false;
        boolean isSwitchNotifi = false;
        boolean isSwitchScreen = false;
        int initHeight = ReadSettings2.getInstance().getScreenHeight();//初始化高度
        int statusBarHeight = DisplayUtil.getStatusBarHeight();//状态栏高度
        if (h == initHeight || h == (initHeight - statusBarHeight) || h == (initHeight + statusBarHeight) ||
                w == initHeight || w == (initHeight - statusBarHeight) || w == (initHeight + statusBarHeight)) {
            isInit = true;
        }
        if (h == oldh || h == (oldh - statusBarHeight) || h == (oldh + statusBarHeight)) {
            isSwitchNotifi = true;
        }
        if ((h == oldw || h == (oldw - statusBarHeight) || h == (oldw + statusBarHeight)) &&
                (w == oldh || w == (oldh - statusBarHeight) || w == (oldh + statusBarHeight))) {
            isSwitchScreen = true;
        }
        Logger.log(logConfig,"isInMultiWindowMode w:" + w + " h:" + h +  "oldw:" + oldw + " oldh:" + oldh + " statusBarHeight:" + statusBarHeight + " initHeight:" + initHeight);
        Logger.log(logConfig,"isInMultiWindowMode isInit:" + isInit + " isSwitchNotifi:" + isSwitchNotifi + " isSwitchScreen:" + isSwitchScreen);
        return !isInit && !isSwitchNotifi && !isSwitchScreen;
    }

    private void resizeScreen(int w, int h, int oldw, int oldh) {

        Logger.log(logConfig,"resizeScreen------------w:" + w + " h:" + h + "， oldW:" + oldw + " oldH:" + oldh);
        try {
            if (pageView == null) {
                return;
            }

            if (pageView.getContext() == null) {
                return;
            }

            if (((Activity) pageView.getContext()).isFinishing()) {
                return;
            }

            Logger.log(logConfig,"reloadPageByChangeScreenSize---------- w:" + w + " h:" + h);

            // An empty model gets no size, yet run still records this size as applied afterwards.
            if (pageView.getPageCount() == 0) {
                return;
            }
            if (pager != null && pager.isMenuVisible()) {
                pager.hideMenu();
            }

            // The size is set before the page is redrawn or reloaded, so both see the new
            // dimensions. The scroll-mode reload runs only when the layout is not ready.
            pageView.setSize(w, h);
            if (pageView.isLayoutReady()) {
                pageView.refresh();
            } else if (PageMode.MODE_SCROLL == PageMode.fromValue(ReadSettings2.getInstance().getPageTurningMode())) {
                pageView.reload();
            }
        } catch (Throwable t) {
            t.printStackTrace();

        }
    }
    public ScreenResizeHelper(ReadModel pageView, ReadViewEventListener pager) {
        this.pageView = pageView;
        this.pager = pager;
    }

    public void onSizeChanged(View rootView, int w, int h, int oldw, int oldh) {
        resizeTask.setSize(w, h, oldw, oldh);
        // Calls within 200 ms overwrite the same runnable's fields, but each call posts it again,
        // so it can run several times, always with the latest size.
        rootView.postDelayed(resizeTask, 200);
    }

    class ResizeRunnable implements Runnable {
        /**
         * -1 marks that no size has been applied yet; only in that state is the caller's old size
         * adopted.
         */
        private int oldWidth = -1;
        private int oldHeight = -1;
        private int newWidth;
        private int newHeight;

        /**
         * Later old-size arguments are ignored, so the baseline stays whatever run last applied,
         * and several quick changes compare against the size before the first of them.
         */
        public void setSize(int w, int h, int minW, int minH) {
            this.newWidth = w;
            this.newHeight = h;
            if (oldWidth == -1 || oldHeight == -1) {
                oldWidth = minW;
                oldHeight = minH;
            }
        }

        @Override
        public void run() {
            resizeScreen(newWidth, newHeight, oldWidth, oldHeight);
            // Recorded after resizeScreen, so the next comparison uses this size even when the
            // resize returned early.
            oldWidth = newWidth;
            oldHeight = newHeight;
        }
    }
}
