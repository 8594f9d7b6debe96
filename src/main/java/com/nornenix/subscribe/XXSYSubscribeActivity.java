/*
 * Shows the subscription web page for one chapter: onCreate reads the bookid and chapterid intent
 * extras, appends them as query parameters to the base-URL subscription path and sets the title;
 * the other hooks only delegate upward.
 */
package com.nornenix.subscribe;

import android.os.Bundle;

import com.nornenix.Logger;
import com.nornenix.util.AppConfig;
import com.nornenix.base.XXSYWebBaseActivity;

public class XXSYSubscribeActivity extends XXSYWebBaseActivity {
	private static final Logger.LogConfig helper = new DefaultLogTag();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String bookid = this.getIntent().getStringExtra("bookid");
		String chapterid = this.getIntent().getStringExtra("chapterid");
		setUrl(AppConfig.BASE_URL + "/Chapter/DingYue?bookid="
				+ bookid + "&chapterid=" + chapterid);
		setTitle("作品订阅");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
