/*
 * Checks whether the app holds a runtime permission. A null context gives false, and before
 * Android M every permission counts as held. On M and later it reads the app's targetSdkVersion
 * and picks the check: Context.checkSelfPermission for 23 and up, PermissionChecker otherwise.
 * hasPermission and checkPermission only forward to isPermissionGranted.
 */
package com.nornenix;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.PermissionChecker;

import com.nornenix.Logger.LogConfig;

public class PermissionUtils {
	private static final LogConfig logConfig = new LogConfig() {
		@Override
		public int logLevel() {
			return Logger.LEVEL_DEBUG;
		}

		@Override
		public String tag() {
			return "PermissionUtil";
		}
	};
	public static boolean isPermissionGranted(Context context, String permission) {
		if (context == null) {
			return false;
		}

		// Below API 23 permissions are granted at install time
		boolean hasPermission = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Defaults to 22 so that a failed package lookup sends the check down the
			// PermissionChecker branch.
			int targetSdkVersion = 22;
			try {
				final PackageInfo info = context.getPackageManager().getPackageInfo (context.getPackageName (), 0);
				targetSdkVersion = info.applicationInfo.targetSdkVersion;
				Logger.debug (logConfig, "selfPermissionGranted: targetSdkVersion:" + targetSdkVersion);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace ();
			}

			if (targetSdkVersion >= 23) {
				hasPermission = context.checkSelfPermission (permission) == PackageManager.PERMISSION_GRANTED;
			} else {
				// For targets below 23, PermissionChecker also takes the app-op state into
				// account, not only the granted flag.
				hasPermission = PermissionChecker.checkSelfPermission (context, permission) == PermissionChecker.PERMISSION_GRANTED;
			}
		}

		Logger.debug (logConfig, "selfPermissionGranted: hasPermission:" + hasPermission);

		return hasPermission;
	}

	// The names the callers use
	public static boolean hasPermission(Context context, String permission) {
		return isPermissionGranted(context, permission);
	}

	public static boolean checkPermission(Context context, String permission) {
		return isPermissionGranted(context, permission);
	}
}
