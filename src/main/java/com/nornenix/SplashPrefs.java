package com.nornenix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.nornenix.app.AppGlobals;

/** 启屏记录 */
public class SplashPrefs {
	
	/**
	 * Holds only int values written by setShownCount; getShownCount would throw ClassCastException on a key of
	 * another type.
	 */
	private static final String PREFS_NAME = "splash";
	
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
		return pref.getInt(key, 0);
	}
	
	/** 清除 */
	public static void resetShownCount() {
		SharedPreferences pref = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, 
				Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		// Removes every splash key, so later getShownCount calls return 0.
		ed.clear();
		ed.commit();
	}

}
