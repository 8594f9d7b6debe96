/*
 * Checks connectivity and, when offline, shows a confirm dialog saying there is no network, with
 * one button that opens the system settings and one that closes it. Both methods return true when
 * offline and the dialog is shown, and false when connected. The second form has no back-key
 * handler and can also finish the calling activity on cancel.
 */
package com.nornenix.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.nornenix.NetworkUtil;
import com.nornenix.R;

public class NetworkDialogHelper {
	private static NetworkDialogHelper instance = null;
	/**
	 * The single instance is created on the first call and reused afterwards.
	 */
	public static NetworkDialogHelper getInstance() {
		if (instance == null) {
			instance = new NetworkDialogHelper();
		}
		return instance;
	}
	/**
	 * 显示无网络提示框
	 * @param activity 上下文
	 */
	public boolean showNoNetworkDialog(final Activity activity) {
		if (!NetworkUtil.isNetworkConnected()) {
			final TextConfirmDialog dialog = new TextConfirmDialog(activity);
			dialog.setTitleText(R.string.title_dialog);
			dialog.setContentText(R.string.no_network);
			// Touching outside does not close it, leaving the buttons and the back key.
			dialog.setCanceledOnTouchOutside(false);
			// Runs for every back key event, press and release alike, and returns false so the
			// dialog's default key handling still runs.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						dialog.cancel();
						break;
					}
					return false;
				}
			});
			dialog.setConfirmButton(R.string.set_network, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.cancel();
					Intent i = new Intent();
                    // SDK levels above GINGERBREAD_MR1 open the main settings screen, e.g. 21
                    // gives ACTION_SETTINGS; 10 and lower open the wireless settings.
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
                        i.setAction(Settings.ACTION_SETTINGS);
                    } else {
                        i.setAction(Settings.ACTION_WIRELESS_SETTINGS);
                    }
                    activity.startActivity(i);
				}
			});
			dialog.setCancelButton(R.string.cancel, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			dialog.show();
			return true;
		}
		return false;
	}

	public boolean showNoNetworkDialog(final Activity activity, final boolean finishActivity) {
		if (!NetworkUtil.isNetworkConnected()) {
			final TextConfirmDialog dialog = new TextConfirmDialog(activity);
			dialog.setTitleText(R.string.title_dialog);
			dialog.setContentText(R.string.no_network);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setConfirmButton(R.string.set_network, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.cancel();
					Intent i = new Intent();
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
                        i.setAction(Settings.ACTION_SETTINGS);
                    } else {
                        i.setAction(Settings.ACTION_WIRELESS_SETTINGS);
                    }
                    activity.startActivity(i);
				}
			});
			dialog.setCancelButton(R.string.cancel, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.cancel();
					// The cancel button ends the calling activity only when finishActivity is
					// true.
					if (finishActivity) {
						activity.finish();
					}
				}
			});
			dialog.show();
			return true;
		}
		return false;
	}

}
