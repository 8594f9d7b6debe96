/*
 * Runs after the push state was saved. It closes the progress dialog and shows a short toast:
 * reminders off for state 0, on for any other state.
 */
package com.nornenix.personalcenter;

import android.widget.Toast;

import com.nornenix.bookread.ReaderToast;

class PushStateSuccessTask implements Runnable {
	
	final PushStateCallback callback;
	

	PushStateSuccessTask(PushStateCallback callback){
		this.callback = callback;
	}
	
	@Override
	public void run() {
		XXSYSettingActivity.dismissProgressDialog(callback.activity);
		if (callback.state == 0) {
			ReaderToast toast = ReaderToast.makeText(callback.activity, "已关闭更新提醒", Toast.LENGTH_SHORT);
			toast.show();
		} else {
			ReaderToast toast = ReaderToast.makeText(callback.activity, "已开启更新提醒", Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}
