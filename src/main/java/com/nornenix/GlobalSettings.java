/*
 * Keeps app-wide settings as key-value pairs in one private SharedPreferences file, which it
 * reaches through the application Context from AppGlobals, so callers need no Context of their
 * own. Each setter opens the file, writes one key through an Editor and commits it on the calling
 * thread. Each getter reads the same key with a fixed default that is returned when nothing was
 * stored. The later group of methods only forwards to the first group, so several caller names
 * land on one key and share its value. Message counts alone use a key built from the current user
 * id rather than a constant.
 */
package com.nornenix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import com.nornenix.app.AppGlobals;

/**
 * 全局设置的缓存工具
 */

public class GlobalSettings {
	/**
	 * Name of the preferences file on disk; changing it opens an empty file, so every getter would
	 * fall back to its default while earlier values stay behind in the old file.
	 */
	private static final String PREF_NAME = "gloable_setting";
	/**
	 * Keys within that file. Each key is written with one type, and its getter must read it with
	 * the same type, since SharedPreferences throws ClassCastException when a key holds a value of
	 * another type.
	 */
	private final static String REWARD_DIALOG_TIMES = "reward_dialog_times";
	private final static String SHARE_DIALOG_TIMES = "share_dialog_times";
	private final static String SHOW_SPLASH_ADS = "show_splash_ads";
	private final static String DELETE_GUIDE = "delete_guide";
	private final static String AD_TYPE = "ad_type";
	private final static String WEB_LAUNCHER_PARAMS = "web_launcher_params";
	private final static String OUT_METHOD = "out_method";
	private final static String PUSH_NOTIFY = "push_notify";
	private final static String NOT_READ_SECRET = "not_read_secret";
	private final static String RECOMMEND_INTO_HIS = "recommend_into_his";
	private final static String AUTO_SIGN = "auto_sign";
	private final static String AGREE_TIME = "agree_time";
	private final static String LOAD_COUNT = "load_count";
	private final static String SHARE_INVITE = "share_invite";
	private final static String REMOVE_RECOMMEND_BOOK = "remove_recommend_book";
	private final static String INTO_READ_BOOKID = "into_read_bookid";
	private final static String IS_API_HTTPS = "is_api_https";
	private final static String IS_NET_HTTPS = "is_net_https";
	private final static String HUODONG_TIME = "huodong_time";
	private final static String MSG_COUNT = "msg_count";
	private final static String READ_CHEER_HINT = "read_cheer_hint";
	private final static String THIRD_SPLASH_STATE = "third_splash_state";
	private final static String SPLASH = "splash";

	public static void setRewardDialogTimes(String times) {
		// getSharedPreferences returns the same instance for the same name within the process, so
		// opening it again in every method does not reload the file each time.
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(GlobalSettings.REWARD_DIALOG_TIMES, times);
		// commit writes to disk synchronously on the calling thread and returns whether it
		// succeeded; here and in every setter below that result is dropped.
		editor.commit();
	}

	public static void setShareDialogTimes(String times) {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(GlobalSettings.SHARE_DIALOG_TIMES, times);
		editor.commit();
	}

	/**
	 * Holds the string that getSplash and getSplashJson read back, which is an empty string until
	 * this is first called.
	 */
	public static void setSplash(String times) {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(GlobalSettings.SPLASH, times);
		editor.commit();
	}

	public static String getRewardDialogTimes() {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getString(GlobalSettings.REWARD_DIALOG_TIMES, "0");
	}

	public static void setWebLauncherParams(String params) {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(GlobalSettings.WEB_LAUNCHER_PARAMS, params);
		editor.commit();
	}

	public static String getShareDialogTimes() {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getString(GlobalSettings.SHARE_DIALOG_TIMES, "0");
	}

	public static String getSplash() {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getString(GlobalSettings.SPLASH, "");
	}

	public static void setShowSplashAds(boolean show) {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean(GlobalSettings.SHOW_SPLASH_ADS, show);
		editor.commit();
	}

	/**
	 * The int written here is what getAdType and getAdMode return, 0 until first set.
	 */
	public static void setAdType(int adType) {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putInt(GlobalSettings.AD_TYPE, adType);
		editor.commit();
	}

	/**
	 * Stored as free text; getAutoSign returns a fixed eight-digit string until this is first
	 * called.
	 */
	public static void setAutoSign(String timestamp) {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(GlobalSettings.AUTO_SIGN, timestamp);
		editor.commit();
	}

	/**
	 * getAgreeTime and getHuodongTime both default to the same fixed timestamp string, so neither
	 * ever returns null.
	 */
	public static void setAgreeTime(String timestamp) {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(GlobalSettings.AGREE_TIME, timestamp);
		editor.commit();
	}

	/**
	 * Writes the LOAD_COUNT key, which saveVersionKey and saveSessionId also write, so
	 * getLoadCount, getSavedVersionKey and getLastSessionId all return whichever value was saved
	 * last.
	 */
	public static void setLoadCount(String timestamp) {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(GlobalSettings.LOAD_COUNT, timestamp);
		editor.commit();
	}

	/**
	 * SHARE_INVITE is the single value behind getShareInvite, getCachedWelfare, getInviteCode and
	 * getInviteValue.
	 */
	public static void setShareInvite(String count) {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(GlobalSettings.SHARE_INVITE, count);
		editor.commit();
	}

	public static String getAgreeTime() {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getString(GlobalSettings.AGREE_TIME, "2010-10-01 12:00:00");
	}

	public static String getLoadCount() {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getString(GlobalSettings.LOAD_COUNT, "0");
	}

	/**
	 * Defaults to true, unlike the other flags here, so splash ads count as shown until
	 * setShowSplashAds(false) is stored.
	 */
	public static boolean isShowSplashAds() {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(GlobalSettings.SHOW_SPLASH_ADS, true);
	}

	public static void setDeleteGuide(boolean show) {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean(GlobalSettings.DELETE_GUIDE, show);
		editor.commit();
	}

	public static void setHuodongTime(String times) {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(GlobalSettings.HUODONG_TIME, times);
		editor.commit();
	}

	public static void setMsgCount(int count) {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		// The key is "M" followed by the user id, so user 5 gives "M5" and each user keeps their
		// own count. getMsgCount must build the same key, and it reads 0 for another user.
		editor.putInt("M" + UserSession.getUserId(), count);
		editor.commit();
	}

	public static void setOutMethod(int count) {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putInt(GlobalSettings.OUT_METHOD, count);
		editor.commit();
	}

	/**
	 * Takes no argument and always stores true; no method in this class stores false, so once this
	 * runs isPushNotify and isPushEnabled keep returning true.
	 */
	public static void setPushNotify() {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();

		editor.putBoolean(GlobalSettings.PUSH_NOTIFY, true);
		editor.commit();
	}

	public static void setNotReadSecret(boolean read) {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean(GlobalSettings.NOT_READ_SECRET, read);
		editor.commit();
	}

	public static void setReadCheerHint(String cheerHint) {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(GlobalSettings.READ_CHEER_HINT, cheerHint);
		editor.commit();
	}

	/**
	 * Like setPushNotify, this only ever stores true; isRecommendIntoHis reads false until it
	 * runs.
	 */
	public static void setRecommendIntoHis() {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean(GlobalSettings.RECOMMEND_INTO_HIS, true);
		editor.commit();
	}

	/**
	 * Stores "0", while getRemoveRecommendBook returns "1" for a key never written, so an empty
	 * file reads "1" and any read after this call reads "0".
	 */
	public static void resetRemoveRecommendBook() {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(GlobalSettings.REMOVE_RECOMMEND_BOOK, "0");
		editor.commit();
	}

	/**
	 * The int here is read back by getThirdSplashState and by getSplashMaxTimes, 0 until set.
	 */
	public static void setThirdSplashState(int state) {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putInt(GlobalSettings.THIRD_SPLASH_STATE, state);
		editor.commit();
	}

	public static void setIntoReadBookId(String bookId) {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(GlobalSettings.INTO_READ_BOOKID, bookId);
		editor.commit();
	}

	/**
	 * IS_API_HTTPS and IS_NET_HTTPS are separate flags, both false until set; isHttpsEnabled reads
	 * only the IS_NET_HTTPS one.
	 */
	public static void setIsApiHttps(boolean isHttps) {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean(GlobalSettings.IS_API_HTTPS, isHttps);
		editor.commit();
	}

	public static void setIsNetHttps(boolean isHttps) {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean(GlobalSettings.IS_NET_HTTPS, isHttps);
		editor.commit();
	}

	public static int getAdType() {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getInt(GlobalSettings.AD_TYPE, 0);
	}

	public static String getAutoSign() {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getString(GlobalSettings.AUTO_SIGN, "20121012");
	}

	public static String getShareInvite() {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		// Returns null, not an empty string, when nothing was stored, so the four methods that
		// read this key can all hand null to their callers.
		return prefs.getString(GlobalSettings.SHARE_INVITE, null);
	}

	public static boolean isDeleteGuide() {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(GlobalSettings.DELETE_GUIDE, false);
	}

	public static String getHuodongTime() {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getString(GlobalSettings.HUODONG_TIME, "2010-10-01 12:00:00");
	}

	public static int getMsgCount() {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		// Builds the same key as setMsgCount and returns 0 when nothing is stored for the current
		// user.
		return prefs.getInt("M" + UserSession.getUserId(), 0);

	}

	/**
	 * 0 when unset; getShelfMode returns this same value.
	 */
	public static int getOutMethod() {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getInt(GlobalSettings.OUT_METHOD, 0);

	}

	public static boolean isPushNotify() {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(GlobalSettings.PUSH_NOTIFY, false);
	}

	public static boolean isNotReadSecret() {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(GlobalSettings.NOT_READ_SECRET, false);
	}

	public static String getReadCheerHint() {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getString(GlobalSettings.READ_CHEER_HINT, "");
	}

	public static boolean isRecommendIntoHis() {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(GlobalSettings.RECOMMEND_INTO_HIS, false);
	}

	public static String getRemoveRecommendBook() {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getString(GlobalSettings.REMOVE_RECOMMEND_BOOK, "1");
	}

	public static int getThirdSplashState() {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getInt(GlobalSettings.THIRD_SPLASH_STATE, 0);
	}

	public static String getIntoReadBookId() {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getString(GlobalSettings.INTO_READ_BOOKID, "0");
	}

	public static String getWebLauncherParams() {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getString(GlobalSettings.WEB_LAUNCHER_PARAMS, "");
	}

	public static boolean isApiHttps() {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(GlobalSettings.IS_API_HTTPS, false);
	}

	public static boolean isNetHttps() {
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(GlobalSettings.IS_NET_HTTPS, false);
	}

	// The names the callers use, each handing on to the member above that keeps the value
	public static String getSplashJson() {
		return getSplash();
	}
	/**
	 * Reads the THIRD_SPLASH_STATE int, so setThirdSplashState is what changes the result.
	 */
	public static int getSplashMaxTimes() {
		return getThirdSplashState();
	}
	public static int getAdMode() {
		return getAdType();
	}
	public static void setAdMode(int adMode) {
		setAdType(adMode);
	}
	public static int getMessageCount() {
		return getMsgCount();
	}
	public static void setMessageCount(int count) {
		setMsgCount(count);
	}
	/**
	 * Only the IS_NET_HTTPS flag is consulted; setIsApiHttps has no effect on this result.
	 */
	public static boolean isHttpsEnabled() {
		return isNetHttps();
	}
	public static void setHuodongUpdateTime(String times) {
		setHuodongTime(times);
	}
	public static boolean isPushEnabled() {
		return isPushNotify();
	}
	/**
	 * Delegates to setPushNotify, which stores true, so isPushEnabled returns true from then on.
	 */
	public static void closePushGuide() {
		setPushNotify();
	}
	public static String getCheerHint() {
		return getReadCheerHint();
	}
	/**
	 * getCachedWelfare, getInviteCode and getInviteValue all read SHARE_INVITE and return the same
	 * value, null until setShareInvite is called.
	 */
	public static String getCachedWelfare() {
		return getShareInvite();
	}
	public static String getInviteCode() {
		return getShareInvite();
	}
	public static String getInviteValue() {
		return getShareInvite();
	}
	public static void saveJumpUrl(String url) {
		setWebLauncherParams(url);
	}
	/**
	 * These four pair with the REWARD_DIALOG_TIMES and SHARE_DIALOG_TIMES keys: a date saved with
	 * setLastWelfareDate comes back from getLastWelfareDate, and "0" comes back before any save.
	 */
	public static String getLastWelfareDate() {
		return getRewardDialogTimes();
	}
	public static void setLastWelfareDate(String date) {
		setRewardDialogTimes(date);
	}
	public static String getLastNewUserDate() {
		return getShareDialogTimes();
	}
	public static void setLastNewUserDate(String date) {
		setShareDialogTimes(date);
	}
	/**
	 * Version key and session id share LOAD_COUNT, so saving one replaces the other; for example
	 * saveVersionKey("a") then saveSessionId("b") makes getSavedVersionKey return "b".
	 */
	public static String getSavedVersionKey() {
		return getLoadCount();
	}
	public static void saveVersionKey(String key) {
		setLoadCount(key);
	}
	public static String getLastSessionId() {
		return getLoadCount();
	}
	public static void saveSessionId(String sessionId) {
		setLoadCount(sessionId);
	}
	public static int getShelfMode() {
		return getOutMethod();
	}
	/**
	 * Resets only the REMOVE_RECOMMEND_BOOK key to "0"; every other key in the file keeps its
	 * value.
	 */
	public static void clearSettings() {
		resetRemoveRecommendBook();
	}
	/**
	 * Writes the NOT_READ_SECRET flag, so isNotReadSecret returns whatever was passed here.
	 */
	public static void setFirstStart(boolean firstStart) {
		setNotReadSecret(firstStart);
	}
}
