/*
 * Base class for dialogs that show a subclass-supplied layout with the bottom_dialog style. show()
 * builds the Dialog lazily through initDialog. show, setCancelable and cancelDialog act only while
 * the owning Activity is non-null and not finishing, and they swallow any Exception or Error.
 * Cancelling releases the dialog and activity references, so show() does nothing afterwards on the
 * same instance. A separate, reused LoadingDialog gives subclasses a progress indicator.
 */
package com.nornenix.app.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nornenix.R;
import com.nornenix.view.LoadingDialog;

public class XXSYBaseDialog {

	protected Dialog mDialog;
	protected Activity mActivity;
	/**
	 * Passed to setContentView in initDialog, so subclasses must assign it before the first
	 * show().
	 */
	protected View mLayoutView;
	/**
	 * Created on the first showProgressDialog call and then reused; only its hint text changes
	 * between calls.
	 */
	protected LoadingDialog mProgressDialog = null;

	public XXSYBaseDialog(Activity activity) {
		mActivity = activity;
	}

	/** 判断activity是否有效, 可防止activity已经destroy后还调用的异常. */
	private boolean isLegalActivity() {
		if ((mActivity != null) && (!mActivity.isFinishing())) {
			return true;
		}
		return false;
	}

	/** 设置样式 */
	protected void initDialog() {
		mDialog = new Dialog(mActivity, R.style.bottom_dialog);
		mDialog.setContentView(mLayoutView);
		Window window = mDialog.getWindow();

		WindowManager windowManager = mActivity.getWindowManager();

		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(dm);

		// Sets the vertical offset to the full display height in pixels, for example 1920 on a
		// 1080x1920 screen; where the window ends up follows from the gravity the style supplies.
		lp.y = dm.heightPixels;

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		window.setAttributes(lp);

		window.setWindowAnimations(R.style.Animation_menuAnim);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// MENU and BACK return true on both key down and key up, so the system never
				// handles them. BACK cancels only on ACTION_UP, once per press. Every other key
				// returns false and keeps its default handling.
				switch (keyCode) {
				case KeyEvent.KEYCODE_MENU: // 监听按键〝menu〞
					break;
				case KeyEvent.KEYCODE_BACK: // 监听按键〝back〞
					if (event.getAction() == KeyEvent.ACTION_UP) {
						cancelDialog();
					}
					break;
				default:
					return false;
				}
				return true;
			}
		});

		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				try {
					// References are cleared only while the activity is still usable. Afterwards
					// isLegalActivity fails, so no method touches the old dialog again.
					if (isLegalActivity()) {
						if (mDialog != null) {
							mDialog = null;
						}
						if (mActivity != null) {
							mActivity = null;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 显示窗口 */
	public void show() {
		try {
			if (isLegalActivity()) {
				// The first show builds the dialog; later calls reuse it, and a dialog that is
				// already showing is not shown twice.
				if (mDialog == null) {
					initDialog();
				}
				if (mDialog != null) {
					if (!mDialog.isShowing()) {
						mDialog.show();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public boolean isShowing() {
		try {
			if (mDialog != null)
				return mDialog.isShowing();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		// Returns false when no dialog exists yet, after a cancel, or if isShowing throws.
		return false;
	}

	public void setCancelable(boolean flag) {
		try {
			if (isLegalActivity()) {
				// Has no effect before the first show(), because mDialog is only created there.
				if (mDialog != null)
					mDialog.setCancelable(flag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/** 关闭窗口 */
	public final void cancelDialog() {
		try {
			if (isLegalActivity()) {
				if (mDialog != null) {
					if (mDialog.isShowing()) {
						// cancel, unlike dismiss, fires the OnCancelListener set in initDialog,
						// which releases the references.
						mDialog.cancel();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/*************************************
	 * 等待框
	 ***********************************/
	/** 显示进度框,带默认文字 */
	protected void showProgressDialog() {
		showProgressDialog("分享中...");
	}

	/** 显示进度框,带文字 */
	protected void showProgressDialog(int resId) {
		// A single LoadingDialog is created lazily and reused.
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(mActivity);
		}
		mProgressDialog.show(mActivity.getString(resId));
	}

	/** 显示进度框,带文字 */
	protected void showProgressDialog(String hint) {
		// Lazily creates the LoadingDialog exactly as the resource-id overload does, then shows
		// the hint unchanged.
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(mActivity);
		}
		mProgressDialog.show(hint);
	}

	/** 关闭进度框 */
	protected void cancelProgressDialog() {
		// Does nothing when no progress dialog was ever created or it is already hidden.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
	}
}
