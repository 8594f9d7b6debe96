/*
 * Keeps URL-encoded device identifiers in static fields. init fills them in, and recoverState runs
 * init again while deviceId is empty.
 */
package com.nornenix.bookread;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.URLEncoder;

public class DeviceInfo {
	public static String manufacturer = "";
	public static String brand = "";
	public static String model = "";
	public static String deviceId = "";

	public static void init(Context context) {
		// Without phone-state permission, getDeviceId throws SecurityException, and the catch then
		// skips the encoding steps below, so all four fields keep their earlier values.
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			deviceId = telephonyManager.getDeviceId();
			if (TextUtils.isEmpty(deviceId)) {
				// An empty ID is stored as null, which isDeviceIdEmpty also counts as empty.
				deviceId = null;
			} else {
				// Encoding with UTF-8 turns spaces into "+" and other unsafe characters into %XX
				// escapes.
				deviceId = URLEncoder.encode(deviceId, "UTF-8");
			}
			manufacturer = URLEncoder.encode(android.os.Build.MANUFACTURER,
					"UTF-8");
			brand = URLEncoder.encode(android.os.Build.BRAND, "UTF-8");
			model = URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isDeviceIdEmpty() {
		return TextUtils.isEmpty(deviceId);
	}

	/** The values above live only as long as the process; a new process reads them again. */
	public static boolean shouldRecover() {
		return isDeviceIdEmpty();
	}

	public static void recoverState(Context context) {
		init(context);
	}
}
