package com.nornenix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.nornenix.app.AppGlobals;

/** 启屏记录 */
public class SplashPrefs {
	
	/**
	 * Holds only int values written by putInt; getInt would throw ClassCastException on a key of
	 * another type.
	 */
	private static final String PREFS_NAME = "splash";
	
	/** 存 */
	public static void putInt(String key, int value) {
		SharedPreferences pref = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, 
				Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		ed.putInt(key, value);
		ed.commit();
	}
	
	/** 取 */
	public static int getInt(String key) {
		SharedPreferences pref = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, 
				Context.MODE_PRIVATE);
		return pref.getInt(key, 0);
	}
	
	/** 清除 */
	public static void clear() {
		SharedPreferences pref = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, 
				Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		// Removes every splash key, so later getInt calls return 0.
		ed.clear();
		ed.commit();
	}

}
