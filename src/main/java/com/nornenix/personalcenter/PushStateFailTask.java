/*
 * Runs after a failed push-state request: it closes the progress dialog, shows a retry toast and
 * reverts the switcher, so state 0 sets it on and 1 off.
 */
package com.nornenix.personalcenter;

import com.nornenix.ToastUtil;

class PushStateFailTask implements Runnable {
	final PushStateCallback callback;
	

	PushStateFailTask(PushStateCallback callback){
		this.callback = callback;
	}
	
	@Override
	public void run() {
		XXSYSettingActivity.dismissProgressDialog(callback.activity);
		ToastUtil.showToast("同步状态失败,请重试");
		// rollback
		XXSYSettingActivity.getUpdateSwitcher(callback.activity).setChecked(callback.state == 0 ? true : false);
		XXSYSettingActivity.getUpdateSwitcher(callback.activity).invalidate();
	}
}
