/*
 * Receives the server reply to setting the push state. It posts a success or failure runnable to
 * the update switcher. Success needs errCode 0, a non-null reply and reply code 0.
 */
package com.nornenix.personalcenter;

import com.nornenix.app.webservice.WebWrapper.SetBookUpdPushCb;
import com.nornenix.app.webservice.WebWrapper.SetBookUpdPushRsp;

class PushStateCallback extends SetBookUpdPushCb{

	final XXSYSettingActivity activity;
	final int state;
	PushStateCallback(XXSYSettingActivity activity, int state){
		this.activity = activity;
		this.state = state;
	}
	
	@Override
	public void onSetBookUpdPush(int errCode, SetBookUpdPushRsp rsp) {
		if (errCode == 0 && rsp != null && rsp.Code == 0) {
			XXSYSettingActivity.getUpdateSwitcher(activity).post(new PushStateSuccessTask(this));
		} else {
			XXSYSettingActivity.getUpdateSwitcher(activity).post(new PushStateFailTask(this));
		}
	}
}
