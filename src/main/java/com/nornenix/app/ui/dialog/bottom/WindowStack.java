/*
 * Keeps the windows shown over one Activity in an insertion-ordered map from id to window and
 * treats the last entry as the top one. showWindow gives a window its id, attaches it full screen
 * to the Activity content, installs this stack's WindowStateChangeListener and calls show. When
 * the window later reports dismissal, that listener removes its view and map entry on the UI
 * thread and then tells the window's own OnWindowStateChangedListener. A static lock guards adding
 * and removing, and the Back key is routed to the top window.
 */
package com.nornenix.app.ui.dialog.bottom;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.nornenix.app.AppGlobals;
import com.nornenix.Logger;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class WindowStack {
    protected static final Logger.LogConfig LOG = new Logger.LogConfig() {

        @Override
        public int logLevel() {
            return Logger.LEVEL_DEBUG;
        }

        @Override
        public String tag() {
            return WindowStack.class.getSimpleName();
        }
    };
    /**
     * Static, so one lock is shared by every WindowStack in the process.
     */
    public static final ReentrantLock lock = new ReentrantLock();
    private FrameLayout.LayoutParams layoutParams;
    private Activity activity;
    /**
     * Insertion order matches the order in which views are added to the content, so the last entry
     * is the window drawn on top.
     */
    private LinkedHashMap<Integer, AbsWindow> windows;
    private WindowStateChangeListener windowStateListener;

    public WindowStack(Activity activity) {
        this.activity = activity;
        this.windows = new LinkedHashMap<>();
        this.layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.windowStateListener = new WindowStateChangeListener() {
            @Override
            public void onWindowDismiss(int windowId, AbsWindow window) {
                Logger.debug(LOG, "---------onWindowDismiss-------");
                // Called on the UI thread, runOnUiThread removes the view at once, before the
                // outside callback below; from any other thread the removal is queued and the
                // callback runs first.
                removeWindowView(windowId);
                if (window != null && window.getOnWindowStateChangedListener() != null) {
                    window.getOnWindowStateChangedListener().onWindowDismiss(windowId);
                }
            }

            @Override
            public void onWindowShow(int windowId, AbsWindow window) {
                Logger.debug(LOG, "----------onWindowShow-----------");
                if (window.getOnWindowStateChangedListener() != null) {
                    window.getOnWindowStateChangedListener().onWindowShow(windowId);
                }
            }
        };
    }

    private void addWindowView(final int windowId, AbsWindow window) {
        Logger.info(LOG, "---------------addWindowView--------->id: " + windowId);
        try {
            lock.lock();
            // Skips the add when the id is already mapped but no view with that id is in the
            // window; otherwise the entry is put, replacing any earlier window for that id.
            if (
                    this.activity.getWindow().findViewById(windowId) == null &&
                            this.windows.get(windowId) != null) {
                return;
            }
            this.windows.put(windowId, window);
            // The listener has to be set before show, because with animation off show reports to
            // it immediately.
            window.setIWindowStateChange(this.windowStateListener);
            this.activity.getWindow().addContentView(window, this.layoutParams);
            window.show();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure both the map entry and the attached view are undone, so the stack
            // holds no window that is not on screen.
            this.windows.remove(windowId);
            ViewGroup parent = (ViewGroup) window.getParent();
            if (parent != null) {
                parent.removeView(window);
            }
        } finally {
            lock.unlock();
        }
    }

    private void removeWindowView(final int windowId) {
        try {
            // Once the Activity is finishing nothing is removed, and the map entry stays as well.
            if (this.activity == null || this.activity.isFinishing()) {
                return;
            }
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (lock != null && windows != null) {
                        lock.lock();
                        AbsWindow window = windows.get(windowId);
                        if (window != null) {
                            ViewGroup vg = (ViewGroup) window.getParent();
                            if (vg != null) {
                                Logger.debug(LOG, "----------removeView------------");
                                vg.removeView(window);
                            }
                            windows.remove(windowId);
                        }
                        lock.unlock();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            // If scheduling on the Activity threw, the same removal is posted through the app's
            // main handler instead.
            if (AppGlobals.getMainHandler() != null) {
                AppGlobals.getMainHandler().post(new Runnable() {
                    public void run() {
                        if (lock != null && windows != null) {
                            try {
                                lock.lock();
                                AbsWindow window = windows.get(windowId);
                                if (window != null) {
                                    Logger.warn(LOG, "--------removeView------error------");
                                    ViewGroup vg = (ViewGroup) window.getParent();
                                    if (vg != null) {
                                        vg.removeView(window);
                                    }
                                    windows.remove(windowId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }finally {
                                lock.unlock();
                            }
                        }
                    }
                });
            }
        }
    }

    public boolean isHomeOrEmpty() {
        LinkedHashMap<Integer, AbsWindow> map = this.windows;
        // 900000000 is the id of the home window
        if (map.containsKey(900000000)) {
            return true;
        }
        return this.windows.containsKey(900000000) || this.windows.isEmpty();
    }

    public void dismissWindow(int windowId) {
        // Looks the view up in the Activity window rather than in the map; a view with this id
        // that is not an AbsWindow makes the cast throw ClassCastException.
        View view = this.activity.getWindow().findViewById(windowId);
        if (view != null) {
            ((AbsWindow) view).dismiss();
        }
    }

    public boolean isTopWindowHome() {
        Iterator<Map.Entry<Integer, AbsWindow>> iterator = this.windows.entrySet().iterator();

        // The -1 start means an empty map gives false; the loop leaves lastKey at the last inserted
        // key.
        int lastKey = -1;
        while (iterator.hasNext()) {
            lastKey = iterator.next().getKey();
        }

        // Example: keys inserted as 900000000 and then 7 leave lastKey at 7, so the result is
        // false.
        return lastKey == 900000000;
    }

    public boolean containsWindow(int windowId) {
        try {
            return this.windows.containsKey(windowId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean hasWindows() {
        return this.windows.size() != 0;
    }

    public void showWindow(int windowId, AbsWindow window) {
        // A null window or an id that is already mapped is ignored; setting the view id lets
        // addWindowView and dismissWindow find the window later through findViewById.
        if (window != null && !containsWindow(windowId)) {
            Logger.debug(LOG, "----------show------------");
            window.setWindowId(windowId);
            addWindowView(windowId, window);
        }
    }


    public void clearWindows() {
        // Only empties the map: attached views stay in the content, and a later dismissal of one
        // of them finds no entry and leaves its view in place.
        windows.clear();
    }

    public AbsWindow getHomeWindow() {
        return getWindow(900000000);
    }

    public AbsWindow getWindow(int windowId) {
        return this.windows.get(windowId);
    }

    public boolean hasHomeWindow() {
        return windows.containsKey(900000000);
    }

    /**
     * Both non-empty branches give false, so the result always equals windows.isEmpty().
     */
    public boolean isStackEmpty() {
        boolean result = false;
        if (this.windows.isEmpty()) {
            result = true;
        } else if (windows.containsKey(900000000)) {
            result = false;
        } else if (windows.size() > 0) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    public boolean handleBackKey(KeyEvent event) {
        if (this.windows.isEmpty()) {
            return false;
        }
        int action = event.getAction();
        if ((action == KeyEvent.ACTION_DOWN) || (action == KeyEvent.ACTION_UP)) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // The press is acted on at ACTION_DOWN; the matching ACTION_UP is reported as
                // handled without doing anything more.
                if (KeyEvent.ACTION_UP == action) {
                    return true;
                }
                AbsWindow window = null;
                // The loop leaves window at the last inserted entry, the top window, which gets
                // onBackPressed and then dismiss.
                for (Map.Entry<Integer, AbsWindow> entry : windows.entrySet()) {
                    window = entry.getValue();
                }
                if (window != null) {
                    window.onBackPressed();
                    window.dismiss();
                    return true;
                }
            }
        }
        return false;
    }

}
