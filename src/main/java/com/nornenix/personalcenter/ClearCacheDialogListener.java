/*
 * Handles the two buttons of the clear-cache bottom dialog. Confirm closes the dialog, then starts
 * a ClearCacheTask on the main cache path when either the main or the backup path exists;
 * otherwise it only shows a toast. Cancel just closes the dialog. The activity is kept so the task
 * can reach it through this listener.
 */
package com.nornenix.personalcenter;

import android.view.View;

import com.nornenix.R;
import com.nornenix.AppConstants;
import com.nornenix.FileUtils;
import com.nornenix.Logger;
import com.nornenix.ToastUtil;
import com.nornenix.view.BottomAlertDialog;

class ClearCacheDialogListener implements View.OnClickListener {

	final XXSYSettingActivity activity;
	final BottomAlertDialog dialog;

	ClearCacheDialogListener(XXSYSettingActivity xxsySettingActivity,
			BottomAlertDialog dialog) {
		activity = xxsySettingActivity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_alert_dialog_confirm:
			dialog.cancel();
			String path = AppConstants.CACHE_PATH;
			String backupPath = AppConstants.CACHE_PATH_BACKUP;
			// Either path existing is enough to start the task, but only the main path is handed
			// to it, so the backup path is not deleted here.
			if (FileUtils.isFileExists(path)
					|| FileUtils.isFileExists(backupPath)) {
				Logger.log(XXSYSettingActivity.getLogConfig(), "文件存在的······");
				new ClearCacheTask(this, path).execute();
			} else {
				ToastUtil.showToast("已清除!");
			}
			break;
		case R.id.bottom_alert_dialog_cancel:
			dialog.cancel();
			break;
		default:
			break;
		}
	}

}
