/*
 * Shows a caller-supplied view as a full-width popup anchored to the bottom of the reading
 * activity's window. Each show() call dismisses the old popup, builds a new PopupWindow around the
 * given view, then posts a delayed message. The Handler then toggles the popup: it dismisses it if
 * showing, otherwise shows it. The compact flag and dismiss listener are read when the popup is
 * built, so setCompact and setOnDismissListener must be called before show().
 */
package com.nornenix.bookread.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.nornenix.R;
import com.nornenix.bookread.ReadActivity;

/**
 * 阅读的菜单
 *
 */

public class ReadMenu {
    private static final int MSG_SHOW = 0;
    private ReadActivity activity = null;
    private View menuView;
    private View parentView = null;
    private PopupWindow popupWindow = null;
    private boolean compact = false;//默认非压缩界面模式
    private Handler h;
    private PopupWindow.OnDismissListener dismissListener = null;

    /**
     * Builds a new PopupWindow each call. Both modes use full width and wrap-content height and
     * differ only in animation style. The dismiss listener is attached only in non-compact mode.
     */
    private void initPopupWindow(boolean compact) {
        if (compact) {
            popupWindow = new PopupWindow(menuView, LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(R.style.Anim_Vertical);
        } else {
            popupWindow = new PopupWindow(menuView, LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(R.style.bottom_dialog_anim);
            if (dismissListener != null) {
                popupWindow.setOnDismissListener(dismissListener);
            }
        }
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * ctx must be a ReadActivity, otherwise the cast throws ClassCastException. The no-argument
     * Handler binds to the calling thread's Looper, so the menu must be built on a thread that has
     * one, normally the UI thread.
     */
    public ReadMenu(Context ctx) {
        this.activity = (ReadActivity)ctx;

        h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SHOW:
                        if (popupWindow == null) {
                            return;
                        }
                        // A second MSG_SHOW while the popup is up closes it instead of showing it
                        // again.
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        } else {
                            // The decor view is fetched at show time, so the popup is anchored to
                            // the activity's whole window at its bottom edge.
                            parentView = activity.getWindow().getDecorView();
                            try {
                                popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                            } catch (Exception e) {
                            }
                        }
                        break;
                }
            }
        };
    }

    public final void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public final boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Dismissing first keeps the previous popup from being left open when popupWindow is replaced
     * by initPopupWindow.
     */
    public void show(View view) {
        dismiss();
        menuView = view;
        initPopupWindow(compact);
        if (!compact) {
            // Showing is deferred through the Handler, 200 ms in normal mode and 300 ms in compact
            // mode, rather than done immediately.
            h.sendEmptyMessageDelayed(MSG_SHOW, 200);
        } else {
            h.sendEmptyMessageDelayed(MSG_SHOW, 300);
        }
    }

    /**
     * Takes effect only for popups built by later show() calls, and only in non-compact mode.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }
}
