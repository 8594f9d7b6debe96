/*
 * Shows short toast messages through one shared Toast held in ToastDisplay, taking either a string
 * resource id or text. The public entry points strip a leading "error:" or " error:" prefix and
 * then hand the text to ToastDisplay. ToastDisplay creates the Toast on first use and then reuses
 * it, changing its text only when the message differs from the last one. Resource ids are turned
 * into strings through the context from AppGlobals.
 */
package com.nornenix;

import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Toast;

import com.nornenix.Logger.LogConfig;
import com.nornenix.app.AppGlobals;

public class ToastUtil {
	private static final LogConfig logConfig = new LogConfig() {
		@Override
		public int logLevel() {
			return Logger.LEVEL_DEBUG;
		}

		@Override
		public String tag() {
			return ToastUtil.class.getSimpleName();
		}
	};

	public static void showResource(final int resId) {
		ToastDisplay.showResource (resId);
	}

	public static void show(String msg) {
		if (msg == null) {
			Logger.log (logConfig, "showToast input string is null");
			return;
		}
		// The cut lengths match the prefixes: "error:timeout" and " error:timeout" both become
		// "timeout", and other text passes unchanged.
		if (msg.startsWith ("error:")) {
			msg = msg.substring (6);
		} else if (msg.startsWith (" error:")) {
			msg = msg.substring (7);
		}
		ToastDisplay.show (msg);
	}

	// The other names the callers use, each handing on to showResource or show
	public static void show(int resId) {
		showResource (resId);
	}

	public static void showRes(int resId) {
		showResource (resId);
	}

	public static void showToastRes(int resId) {
		showResource (resId);
	}

	public static void showToast(int resId) {
		showResource (resId);
	}

	public static void showToast(String msg) {
		show (msg);
	}

	public static void showMessage(String msg) {
		show (msg);
	}

	public static void showError(String msg) {
		show (msg);
	}

	/**
	 * Does the same null check and prefix stripping as show, but keeps the caller's gravity
	 * instead of the fixed bottom offset.
	 */
	public static void showWithGravity(String msg, int gravity) {
		if (msg == null) {
			Logger.log (logConfig, "showToast input string is null");
			return;
		}
		if (msg.startsWith ("error:")) {
			msg = msg.substring (6);
		} else if (msg.startsWith (" error:")) {
			msg = msg.substring (7);
		}
		ToastDisplay.showWithGravity (msg, gravity);
	}

	private static class ToastDisplay {

		/**
		 * These fields are shared by both show methods, so a message shown through one affects the
		 * repeat check of the other.
		 */
		private static Toast toast;
		private static long lastShowTime;
		private static String lastMessage;
		private static long currentTime;

		public static void showResource(final int resId) {
			String msg = AppGlobals.getContext ().getString (resId);
			show (msg);
		}

		public static void show(final String msg) {
			// Converts 64 dp to pixels for the current screen; at density 2.0 this gives 128 px
			// above the bottom edge.
			int yOffset =  (int)TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, 64, AppGlobals.getContext ().getResources ().getDisplayMetrics ());
			if (toast == null) {
				toast = Toast.makeText (AppGlobals.getContext (), msg, Toast.LENGTH_SHORT);
				toast.setGravity (Gravity.BOTTOM, 0, yOffset);
				toast.show ();
				lastShowTime = System.currentTimeMillis ();
			} else {
				toast.setGravity (Gravity.BOTTOM, 0, yOffset);
				currentTime = System.currentTimeMillis ();
				// A repeated message only re-shows the existing toast, and only once the clock has
				// moved past the last recorded time. A new message replaces the text first.
				if (msg.equals (lastMessage)) {
					if (currentTime - lastShowTime > 0) {
						toast.show ();
					}
				} else {
					lastMessage = msg;
					toast.setText (msg);
					toast.show ();
				}

			}

			lastShowTime = currentTime;
		}

		public static void showWithGravity(final String msg, int gravity) {
			if (toast == null) {
				toast = Toast.makeText (AppGlobals.getContext (), msg, Toast.LENGTH_SHORT);
				toast.setGravity (gravity, 0, 0);
				toast.show ();
				lastShowTime = System.currentTimeMillis ();
			} else {
				toast.setGravity (gravity, 0, 0);
				currentTime = System.currentTimeMillis ();
				if (msg.equals (lastMessage)) {
					if (currentTime - lastShowTime > 0) {
						toast.show ();
					}
				} else {
					lastMessage = msg;
					toast.setText (msg);
					toast.show ();
				}

			}

			lastShowTime = currentTime;
		}
	}
}
