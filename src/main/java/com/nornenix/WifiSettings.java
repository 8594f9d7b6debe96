/*
 * Saves, reads and removes one wifi string in a private preferences file named "setting", kept
 * apart from the global settings file, using the Context each caller passes in.
 */
package com.nornenix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Wifi存储工具
 */

public class WifiSettings {
	private static final String PREF_NAME = "setting";
	private final static String KEY_WIFI = "wifi";

	public static void clearWifi(Context context) {
		if (context == null) {
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.remove(KEY_WIFI);
		editor.commit();
	}

	public static String getWifi(Context context) {
		if (context == null) {
			return null;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		// There are two ways to get no value: null for a null Context, and the four-letter string
		// "null" when nothing is stored, so callers must check for both.
		return prefs.getString(KEY_WIFI, "null");
	}

	public static void setWifi(Context context, String wifi) {
		// An empty string is ignored rather than stored, so clearWifi is the only way to remove
		// the value.
		if (context == null || wifi.isEmpty()) {
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(KEY_WIFI, wifi);
		editor.commit();
	}
}
