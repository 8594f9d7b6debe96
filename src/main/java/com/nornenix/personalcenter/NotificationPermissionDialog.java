/*
 * Dialog asking the user to turn on system notifications, showing the given title and message in a
 * shared tip layout inflated from the activity's context. The confirm button is relabelled and
 * wired to GoSettingsClickListener, which reads the activity field to open the settings page. The
 * other button only cancels the dialog.
 */
package com.nornenix.personalcenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nornenix.R;
import com.nornenix.view.BaseDialog;

class NotificationPermissionDialog extends BaseDialog {
	
	final XXSYSettingActivity activity;
	final String title;
	final String message;
	
	NotificationPermissionDialog(XXSYSettingActivity activity, Context context, String title, String message){
		super(context);
		this.activity  = activity;
		this.title = title;
		this.message = message;
	}

	@Override
	protected View getContentView() {
		return View.inflate(XXSYSettingActivity.contextOf(activity), R.layout.read_open_paragraph_comment_tip_dialog, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		((TextView)findViewById(R.id.dialog_title)).setText(title);
		((TextView)findViewById(R.id.dialog_content)).setText(message);
		TextView ok = (TextView) findViewById(R.id.ok);
		ok.setText("去开启");
		ok.setOnClickListener(new GoSettingsClickListener(this));
		findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

}
