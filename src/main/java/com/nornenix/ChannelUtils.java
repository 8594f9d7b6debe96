/*
 * Reports whether the app may post notifications, with areNotificationsEnabled choosing a check by
 * platform level. From Android O up it gets the notification service object through reflection and
 * asks it about this package and uid. From KitKat to below O it asks AppOpsManager for the
 * post-notification op, also through reflection. Below KitKat it reports true. On failure the
 * service path falls back to true and the app-ops path to false. checkChannel and isPushEnabled
 * only forward to areNotificationsEnabled.
 */
package com.nornenix;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import androidx.annotation.RequiresApi;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import com.nornenix.Logger.LogConfig;

public class ChannelUtils {
	private static final LogConfig logConfig = new LogConfig() {
		@Override
		public int logLevel() {
			return Logger.LEVEL_DEBUG;
		}

		@Override
		public String tag() {
			return ChannelUtils.class.getSimpleName();
		}
	};

	private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
	private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

	/**
	 * Starts as true so that any reflection or invoke failure leaves the answer as enabled.
	 */
	private static boolean isNotificationEnabledByService(Context context) {
		boolean enable = true;

		ApplicationInfo appInfo = context.getApplicationInfo ();
		String packageName = context.getApplicationContext ().getPackageName ();
		int uid = appInfo.uid;

		try {

			NotificationManager service = (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);
			Class<?> clazz = service.getClass ();
			Method method = clazz.getDeclaredMethod ("getService");
			method.setAccessible (true);
			// getService is looked up by name on the manager's runtime class, and its result is
			// the object that answers per-package queries.
			Object iNotificationManager = method.invoke (service);

			clazz = iNotificationManager.getClass ();
			Class<?>[] parameterTypes = new Class[2];
			parameterTypes[0] = String.class;
			parameterTypes[1] = Integer.TYPE;
			// The lookup needs the exact (String, int) signature, so packageName and uid must be
			// passed in that order.
			method = clazz.getDeclaredMethod ("areNotificationsEnabledForPackage", parameterTypes);
			method.setAccessible (true);
			enable = (Boolean) method.invoke (iNotificationManager, packageName, uid);


		} catch (Exception e) {
			// reflection failed: assume notifications are enabled
		}

		return enable;
	}

	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static boolean isNotificationEnabledByAppOps(Context context) {
		AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService (Context.APP_OPS_SERVICE);
		ApplicationInfo appInfo = context.getApplicationInfo ();
		String packageName = context.getApplicationContext ().getPackageName ();
		int uid = appInfo.uid;

		try {
			Class<?> appOpsManagerClass = Class.forName (AppOpsManager.class.getName ());
			Method checkOpNoThrowMethod = appOpsManagerClass.getMethod (CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
			Field opPostNotificationValue = appOpsManagerClass.getDeclaredField (OP_POST_NOTIFICATION);

			// The field is static, so the argument to get is ignored and the field's own int value
			// is read.
			int value = (Integer) opPostNotificationValue.get (Integer.class);
			// Only MODE_ALLOWED counts as enabled, and any other mode gives false.
			return ((Integer) checkOpNoThrowMethod.invoke (appOpsManager, value, uid, packageName) == AppOpsManager.MODE_ALLOWED);

		} catch (Exception e) {
			e.printStackTrace ();
		}

		return false;
	}

	public static boolean areNotificationsEnabled(Context context) {
		if (null == context) {
			return false;
		}

		// O and above take the service path, so the app-ops path runs only from KitKat up to but
		// not including O.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return isNotificationEnabledByService (context);

		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return isNotificationEnabledByAppOps (context);
		}

		return true;
	}

	// The names the callers use
	public static boolean checkChannel(Context context) {
		return areNotificationsEnabled (context);
	}

	public static boolean isPushEnabled(Context context) {
		return areNotificationsEnabled (context);
	}
}
