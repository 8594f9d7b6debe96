/*
 * Manages one full-width dialog built from contentView and a lazily created loading dialog for one
 * activity. Subclasses set contentView before calling showDialog, which builds the dialog on first
 * use and shows it. dismissDialog cancels it, and the cancel listener then drops both the dialog
 * and the activity reference. dismissDialog, setDialogCancelable and showDialog first check that
 * the activity is present and not finishing. These three and isDialogShowing catch every Exception
 * and Error, so they don't throw to the caller.
 */
package com.nornenix.app.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nornenix.R;
import com.nornenix.view.LoadingDialog;

public class DialogHelper {
    protected Dialog dialog;
    /**
     * Built by the first showLoading or showLoadingMessage call, and then shared by both.
     */
    protected LoadingDialog loadingDialog = null;
    protected Activity activity;
    protected View contentView;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    public final void dismissDialog() {
        try {
            if (!isActivityAlive())
                return;
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Also false after a cancel, because the cancel listener clears activity.
     */
    protected boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }

    public void setDialogCancelable(boolean cancelable) {
        try {
            if (!isActivityAlive())
                return;
            if (dialog != null) {
                dialog.setCancelable(cancelable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    protected void showLoading(int tips_string_id) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show(tips_string_id);
    }

    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    /**
     * contentView must be set first.
     */
    protected void createDialog() {
        dialog = new Dialog(activity);
        dialog.setContentView(contentView);
        Window m_window = dialog.getWindow();
        WindowManager windowManager = activity.getWindowManager();
        WindowManager.LayoutParams p = m_window.getAttributes();
        DisplayMetrics d = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(d);
        p.y = d.heightPixels;
        p.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度为全屏
        p.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度为自适应
        m_window.setAttributes(p);
        m_window.setWindowAnimations(R.style.bottom_dialog_anim);
        m_window.setBackgroundDrawableResource(R.drawable.blank); // 设置window背景
        dialog.setCanceledOnTouchOutside(true);
        final DialogHelper helper = this;
        // Back is consumed on both press and release but dismisses only on release, so one press
        // closes the dialog once. Menu is consumed with no action, and other keys fall through to
        // default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        helper.dismissDialog();
                    }
                    return true;
                } else {
                    return keyCode == KeyEvent.KEYCODE_MENU;
                }
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    // If the activity is already finishing, both references are kept. Otherwise
                    // both are cleared, so a later showDialog finds no activity and returns
                    // without building a new dialog.
                    if (!helper.isActivityAlive())
                        return;
                    if (helper.dialog != null) {
                        helper.dialog = null;
                    }
                    if (helper.activity != null) {
                        helper.activity = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean isDialogShowing() {
        try {
            if (dialog != null) {
                return dialog.isShowing();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reuses the same dialog across show and hide until a cancel clears it. A dialog that is
     * already showing is not shown again.
     */
    public void showDialog() {
        try {
            if (!isActivityAlive())
                return;
            if (dialog == null) {
                createDialog();
            }
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    protected void showSharingLoading() {
        showLoadingMessage("分享中...");
    }

    protected void showLoadingMessage(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.showMessage(msg);
    }
}
