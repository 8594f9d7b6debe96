/*
 * Web activity that shows pages opened from a push. It takes its title from the "activityName"
 * extra and, on resume, loads and clears any URL in the static pushUrl. finish starts
 * WelcomeActivity first when the top running task's package differs from this app's.
 */
package com.nornenix.push;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.nornenix.ActivityHelper;
import com.nornenix.app.WelcomeActivity;
import com.nornenix.app.base.XXSYWebBaseActivity;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.Logger;

import java.util.List;

public class XXSYPushActivity extends XXSYWebBaseActivity {
	/**
	 * Static hand-off slot: the next onResume loads a non-empty value once and then sets it to
	 * null.
	 */
	public static String pushUrl;
	private static final Logger.LogConfig logConfig = new Logger.LogConfig() {

		@Override
		public int logLevel() {
			return Logger.DEFAULT_LEVEL;
		}

		@Override
		public String tag() {
			return XXSYPushActivity.class.getSimpleName();
		}
	};

	private boolean isAppForeground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first task is checked; an empty list throws from get(0), which the catch in
		// finish absorbs.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		ActivityManager.RunningTaskInfo task = tasks.get(0);
		ComponentName topActivity = task.topActivity;
		String currentPackageName = topActivity.getPackageName();
		// 包名相同，说明是自己应用在前台
		if (!TextUtils.isEmpty(currentPackageName)
				&& currentPackageName.equals(getPackageName())) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The welcome launch is best effort: any exception is ignored, and super.finish always runs.
	 */
	@Override
	public void finish() {
		
		try {
			if(!isAppForeground(this)){
				Intent intent = new Intent(this,
						WelcomeActivity.class);
				startActivity(intent);
				ActivityHelper.applyExitTransition(XXSYPushActivity.this);
			}
			
		} catch (Exception e) {
		}
		
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Missing extras throw here and are caught, leaving the title unset. mTitleTextView
			// and mUrl are inherited from the base class.
			String title = getIntent().getExtras().getString("activityName");
			mTitleTextView.setText(title);
			Logger.info(logConfig, "url:" + mUrl);
			
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls see it.
		setIntent(intent);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!TextUtils.isEmpty(pushUrl)) {

			loadUrl(pushUrl);
			pushUrl = null;
		}
	}

	@Override
	public void toBookDetailActivity(String bookId) {
		Logger.debug(logConfig, "toBookDetailActivity-----url: "+bookId);
		Intent intent = new Intent(this,WebEmptyContainerActivity.class);
		intent.putExtra("web_activity_url", bookId);
		intent.putExtra("use_txt_close", false);
		startActivity(intent);
		ActivityHelper.applyExitTransition(XXSYPushActivity.this);
	
	}
}
