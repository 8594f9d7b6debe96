/*
 * Wraps an Android Dialog so a screen can build, show, handle keys for and close it through one
 * holder object. setup creates the inner CustomDialog and must run before any method that touches
 * dialog, or that call throws NullPointerException. CustomDialog keeps its show, cancel and
 * dismiss listeners in its own fields and installs them on the platform dialog only when show or
 * showWithListeners runs. show adds the dialog to DialogTracker.showing, and dismiss removes it
 * through DialogTracker.remove. An optional TouchKeyListener sees each touch and key event before
 * the dialog does.
 */
package com.nornenix.bookread.paragraphcomment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nornenix.R;

public class BaseDialog {
    public CustomDialog dialog;

    private boolean keepShowing;

    private Activity activity;

    /**
     * CustomDialog.onKeyDown reads this field to decide whether the Menu and headset-hook keys
     * cancel the dialog. setCancelable changes the platform dialog's flag and does not change this
     * field.
     */
    public boolean cancelable = true;

    private boolean pendingFlag = false;
    private int themeResId;

    /**
     * Requires setup to have run. The new listener replaces any earlier one.
     */
    public void setKeyListener(TouchKeyListener listener) {
        this.dialog.setKeyListener(listener);
    }

    /**
     * Takes effect only for a dialog built by a later setup call, because setup reads themeResId
     * when it constructs CustomDialog.
     */
    public void setThemeResId(int resId) {
        this.themeResId = resId;
    }

    public BaseDialog() {
        keepShowing = true;
        themeResId = R.style.ReadBaseDialog;
    }

    public void setGravity(int gravity) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.gravity = gravity;
    }

    /**
     * Uses view as the content when it is given, and otherwise inflates layout res. The theme
     * argument is not read; the dialog takes its theme from themeResId. With keepWidth the dialog
     * copies the activity window's width value, so MATCH_PARENT (-1) stays -1.
     */
    public void setup(Activity ctx, View view, int res, int theme, boolean keepWidth) {
        dialog = new CustomDialog(ctx, themeResId);
        if (view == null) {
            dialog.setContentView(res);
        } else {
            dialog.setContentView(view);
        }
        dialog.setCanceledOnTouchOutside(true);
        activity = ctx;
        // The attributes are read, optionally changed, and then written back with setAttributes so
        // that the width change reaches the window.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        if (keepWidth) {
            lp.width = activity.getWindow().getAttributes().width;
        }
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Skips showing once the activity is finishing, because adding a window to a finishing
     * activity can fail. Any failure is printed rather than thrown.
     */
    public void show2() {
        try {
            if (!activity.isFinishing()) {
                dialog.show();
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Returns null until setup has created the dialog.
     */
    public Window getWindow2() {
        if (dialog != null) {
            return dialog.getWindow();
        }
        return null;
    }

    /**
     * CustomDialog.dismiss calls this after each dismiss that returns normally. It is empty here,
     * so a subclass can override it to free its own resources.
     */
    public void release() {
    }

    /**
     * Because this is an inner (non-static) class, it reads the outer cancelable field and calls
     * the outer release.
     */
    public class CustomDialog extends Dialog {
        private TouchKeyListener keyListener = null;

        /**
         * The listener setters below only store into these fields. Each show or showWithListeners
         * installs them on the platform dialog, so a listener set after showing takes effect at
         * the next show.
         */
        private OnShowListener showListener;
        private OnCancelListener cancelListener;

        private Context context;
        private OnDismissListener dismissListener;

        public TouchKeyListener getKeyListener() {
            return keyListener;
        }

        public CustomDialog(Context context, int id) {
            super(context, id);
            this.context = context;
        }

        public void setKeyListener(TouchKeyListener listener) {
            keyListener = listener;
        }


        /**
         * Installs the stored listeners and shows, as show does, but skips the focus-flag handling
         * and DialogTracker registration and lets any failure propagate.
         */
        public void showWithListeners() throws Exception {
            if (showListener != null) {
                super.setOnShowListener(showListener);
            }
            if (cancelListener != null) {
                super.setOnCancelListener(cancelListener);
            }
            if (dismissListener != null) {
                super.setOnDismissListener(dismissListener);
            }
            super.show();
        }

        @Override
        public void show() {
            if (showListener != null) {
                super.setOnShowListener(showListener);
            }
            if (cancelListener != null) {
                super.setOnCancelListener(cancelListener);
            }
            if (dismissListener != null) {
                super.setOnDismissListener(dismissListener);
            }
            // The window is added while flagged not focusable, and the flag is cleared right
            // after, so it becomes focusable only once shown. If super.show throws, the failure is
            // printed and the dialog is never added to DialogTracker.
            try {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                super.show();
                DialogTracker.showing.add(this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * The finally block removes the tracker entry even if super.dismiss or release throws.
         * release runs only when super.dismiss returns normally.
         */
        @Override
        public void dismiss() {
            try {
                super.dismiss();
                release();
            } finally {
                DialogTracker.remove(this);
            }
        }

        /**
         * The listener sees every touch first but cannot consume it: its result is ignored and the
         * event still reaches the dialog. An exception from either call reports the event as
         * unhandled.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            try {
                if (keyListener != null) {
                    keyListener.dispatchTouchEvent(ev);
                }
                return super.dispatchTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * If the listener returns true, it consumes the key. Otherwise, Menu and headset-hook keys
         * cancel the dialog when the outer cancelable is true and the dialog is showing; this also
         * fires the cancel listener installed at show. Every other key falls through to the
         * default handling.
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // 用户处理按键
            if (keyListener != null && keyListener.onKeyDown(keyCode, event)) {
                return true;
            }
            // 系统处理按键
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    if (cancelable && isShowing()) {
                        cancel();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    if (cancelable && isShowing()) {
                        cancel();
                        return true;
                    }
                    break;
            }
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public void setOnCancelListener(OnCancelListener listener) {
            cancelListener = listener;
        }

        @Override
        public void setOnDismissListener(OnDismissListener listener) {
            dismissListener = listener;
        }

        @Override
        public void setOnShowListener(OnShowListener listener) {
            showListener = listener;
        }

    }

    /**
     * Returns the CustomDialog's listener typed as Object. Requires setup to have run.
     */
    public Object getKeyListener() {
        return dialog.getKeyListener();
    }


    public interface TouchKeyListener {
        boolean onKeyDown(int keyCode, KeyEvent event);
        void dispatchTouchEvent(MotionEvent ev);
    }

    public Context getContext() {
        return dialog.getContext();
    }

    /**
     * Does nothing before setup or while the dialog is not showing. cancel fires whichever cancel
     * listener the last show installed.
     */
    public void cancel2() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isShowing2() {
        return dialog.isShowing();
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    /**
     * Goes through CustomDialog's override, so the listener is only stored and gets installed at
     * the next show.
     */
    public void setOnCancelListener2(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Any exception from dismissing is logged with its message and swallowed.
     */
    public void dismiss2() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Throwable e) {
            Log.e("BaseDialog dismiss", e.getMessage());
        }
    }

    public View findViewById(int id) {
        return dialog.findViewById(id);
    }

    /**
     * Dismisses only when setup has set the activity and that activity is not finishing. Otherwise
     * the dialog is left as it is.
     */
    public void dismissIfActive() {
        if (getActivity() != null
                && !getActivity().isFinishing()) {
            dismiss2();
        }
    }

    public void setKeepShowing(boolean flag) {
        keepShowing = flag;
    }


    /**
     * Stored in the same way as the cancel listener; it becomes active from the next show.
     */
    public void setOnDismissListener2(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void setOnShowListener2(DialogInterface.OnShowListener listener) {
        dialog.setOnShowListener(listener);
    }

}
