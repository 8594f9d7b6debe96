/*
 * Web screen that, after base setup, uses the "bookName" intent extra as its title when one is
 * given.
 */
package com.nornenix.comment;

import android.content.Intent;
import android.os.Bundle;

import com.nornenix.Logger;
import com.nornenix.base.XXSYWebBaseActivity;

public class XXSYCheerActivity extends XXSYWebBaseActivity {
	private static final Logger.LogConfig tag = new CheerLogTag();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String bookName = intent.getStringExtra("bookName");
		// Without the extra, the title set by the base class stays.
		if (bookName != null) {
			mTitleTextView.setText(bookName);
		}
	}
}
