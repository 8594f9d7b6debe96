/*
 * Deletes the cache folder off the main thread and reports the outcome. onPreExecute shows the
 * activity's clearing progress dialog. doInBackground deletes the folder if present, then clears
 * account data through the activity's BookDatabase. onPostExecute closes the dialog, picks a toast
 * and sets two flags on XXSYBookShelfFragmentNew. The listener is the task's only route back to
 * the activity.
 */
package com.nornenix.personalcenter;

import android.os.AsyncTask;

import com.nornenix.bookshelf.XXSYBookShelfFragmentNew;
import com.nornenix.FileUtils;
import com.nornenix.Logger;
import com.nornenix.ToastUtil;

class ClearCacheTask extends
		AsyncTask<Boolean, Boolean, Boolean> {

	final ClearCacheDialogListener listener;
	String path;

	ClearCacheTask(ClearCacheDialogListener listener,
			String path) {
		super();
		this.listener = listener;
		this.path = path;
	}

	@Override
	protected Boolean doInBackground(Boolean... params) {
		Logger.log(XXSYSettingActivity.getLogConfig(), "执行删除操作········");
		// The result is true only when the path existed and its folder was deleted. clearData runs
		// either way, and an exception leaves the result false.
		boolean isSuccess = false;
		try {
			if (FileUtils.isFileExists(path)) {

				isSuccess = FileUtils.deleteCacheDir(path);
			}
			XXSYSettingActivity.getAccountHelper(listener.activity).clearData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isSuccess) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Logger.log(XXSYSettingActivity.getLogConfig(), "删除完成·······");
		try {
			if (result) {
				XXSYSettingActivity.dismissProgressDialog(listener.activity);
				ToastUtil.showToast("清除成功！");
			} else {
				XXSYSettingActivity.dismissProgressDialog(listener.activity);
				// A false result still counts as success when the folder is gone by now, for
				// example when the path did not exist at the start and no delete ran.
				if (FileUtils.isFileExists(path)) {
					ToastUtil.showToast("清除失败！！");
				} else {

					ToastUtil.showToast("清除成功！");
				}
			}
			// Both shelf flags are set after every outcome, success or failure.
			XXSYBookShelfFragmentNew.bookOpened = true;
			XXSYBookShelfFragmentNew.bookCollectChanged = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute() {
		Logger.log(XXSYSettingActivity.getLogConfig(), "执行Dialig······");
		XXSYSettingActivity.showClearingProgress(listener.activity);
	}
}
