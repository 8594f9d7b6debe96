/*
 * Confirm button of the notification permission dialog: it closes the dialog, then opens the
 * system notification settings for the dialog's activity.
 */
package com.nornenix.personalcenter;

import android.view.View;

class GoSettingsClickListener implements View.OnClickListener {
	
	final NotificationPermissionDialog dialog;
	
	GoSettingsClickListener(NotificationPermissionDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.cancel();
		XXSYSettingActivity.openNotificationSettings(dialog.activity);
	}

}
