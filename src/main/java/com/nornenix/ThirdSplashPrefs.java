package com.nornenix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.nornenix.app.AppGlobals;

/** 第三方启屏记录 */
public class ThirdSplashPrefs {
	
	/**
	 * This file is separate from SplashPrefs, so matching key names never clash, and resetShownCount empties
	 * only this file.
	 */
	private static final String PREFS_NAME = "third_splash";
	
	/** 存 */
	public static void setShownCount(String key, int value) {
		SharedPreferences pref = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, 
				Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		ed.putInt(key, value);
		ed.commit();
	}
	
	/** 取 */
	public static int getShownCount(String key) {
		SharedPreferences pref = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, 
				Context.MODE_PRIVATE);
		// A key that was never stored reads as 0.
		return pref.getInt(key, 0);
	}
	
	/** 清除 */
	public static void resetShownCount() {
		SharedPreferences pref = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, 
				Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		ed.clear();
		ed.commit();
	}

}
