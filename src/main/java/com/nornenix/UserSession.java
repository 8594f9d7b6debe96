/*
 * Keeps the signed-in user's profile, counters, cookie and flags in the private SharedPreferences
 * file "user_info" and reads them back. saveUser writes a whole Entity.User in one commit, getUser
 * rebuilds one with a fixed default for each missing key, and the small setters and getters each
 * touch one key. A stored user id of "0", which is also the default, means nobody is logged in.
 * Methods that take a Context return a default or do nothing when it is null, while the rest use
 * AppGlobals.getContext(). Many alias methods at the end only delegate to these readers and
 * writers.
 */
package com.nornenix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;
import com.nornenix.NetworkUtil;

/**
 * 本次会话期间的用户数据，可以让用户方便地操作用户资料
 * 
 */
public class UserSession {
	
	/**
	 * The user id value that means no login; getCookie also returns it when no cookie is stored.
	 */
	private static final String ZERO = "0";
	
	/**
	 * Every key below lives in this one file, so clearUserInfo wipes all of them at once.
	 */
	private static final String PREFS_NAME = "user_info";
	
	/**
	 * Each key is written with one type and must be read with that same type, because
	 * SharedPreferences getters throw ClassCastException on a mismatch; for example KEY_NEXT_FANS
	 * is a long, KEY_LEVEL an int and KEY_FANS a String.
	 */
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_IS_LOGIN = "is_login";
	private static final String KEY_MOBILE = "mobile";
	private static final String KEY_ACCOUNT = "account";
	private static final String KEY_COOKIE = "cookie";
	private static final String KEY_FANS = "fans";
	private static final String KEY_MONTH_TICKETS = "month_tickets";
	private static final String KEY_TI_YAN_BI = "ti_yan_bi";
	private static final String KEY_YUAN_BAO = "yuan_bao";
	private static final String KEY_SHU_QUAN = "shu_quan";
	private static final String KEY_ASSESS_TICKETS = "assess_tickets";
	private static final String KEY_LEVEL = "level";
	private static final String KEY_IS_BIND_PHONE = "is_bind_phone";
	private static final String KEY_HAS_COMMENT_MEDAL = "has_comment_medal";
	private static final String KEY_HAS_MONTH_MEDAL = "has_month_medal";
	private static final String KEY_HAS_ZHENG_MEDAL = "has_zheng_medal";
	private static final String KEY_ASSESS_GIVED = "assess_gived";
	private static final String KEY_NEXT_FANS = "next_fans";
	private static final String KEY_NEXT_ASS_CON = "next_ass_con";
	private static final String KEY_NEXT_MON_CON = "next_mon_con";
	private static final String KEY_NICK_NAME = "nick_name";
	private static final String KEY_THIRD_LOGIN_METHOD = "third_login_method";
	private static final String KEY_NAME_COLOR = "name_color";
	private static final String KEY_TIPPING_NOTIFY = "tipping_notify";
	private static final String KEY_CREATE_TIME = "create_time";
	private static final String KEY_LOGIN_TIME = "login_time";
	private static final String KEY_IS_SIGN = "isSign";
	
	
	
	
	
	/** 使用者是否已登入 */
	public static boolean isLoggedIn() {
		// Login is judged from the user id alone, not from KEY_IS_LOGIN. Any stored id other than
		// exactly "0", even an empty string, counts as logged in. A null id passed to putString
		// removes the key, so the default "0" is read back.
		return !ZERO.equals(getAppUserId());
	}

	/** 使用者ID，0 = 未登入 */
	public static String getAppUserId() {
		SharedPreferences pref = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, 
				Context.MODE_PRIVATE);
		return pref.getString(KEY_USER_ID, ZERO);
	}
	
	/** 使用者等級 */
	public static int getLevel(Context context) {
		// A null context gives level 1, the same value as when no level was ever saved.
		if(context == null) {
			return 1;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, 
				Context.MODE_PRIVATE);
		return pref.getInt(KEY_LEVEL, 1);
	}
	
	/**
	 * Reads the same key as getAppUserId, but through the caller's context, so it can return "0"
	 * early instead of needing AppGlobals.
	 */
	public static String getUserId(Context context) {
		if(context == null) {
			return "0";
		}
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, 
				Context.MODE_PRIVATE);
		return pref.getString(KEY_USER_ID, "0");
	}

	/** 使用者物件 */
	public static Entity.User getUser() {
		// Each field falls back to a fixed value when its key is absent, for example after
		// clearUserInfo: id "0", level 1, cookie "unLogin", loginMethod -1, name color "#ffffff".
		Entity.User u = new Entity.User();

		SharedPreferences pref = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, 
				Context.MODE_PRIVATE);

		u.Name    = pref.getString(KEY_USER_NAME, "");
		u.Id      = pref.getString(KEY_USER_ID, "0");
		u.bLogin  = pref.getBoolean(KEY_IS_LOGIN, false);
		u.Mobile  = pref.getString(KEY_MOBILE, "");
		u.Account = pref.getString(KEY_ACCOUNT, "0");
		u.Fans    = pref.getString(KEY_FANS, "0");

		u.Montickets = pref.getInt(KEY_MONTH_TICKETS, 0);
		u.Assesstickets = pref.getInt(KEY_ASSESS_TICKETS, 0);
		u.Ingot = pref.getInt(KEY_YUAN_BAO, 0);
		u.Tiyanbi = pref.getInt(KEY_TI_YAN_BI, 0);
		u.BookTicket = pref.getInt(KEY_SHU_QUAN, 0);
		u.IsBindingMobile = pref.getInt(KEY_IS_BIND_PHONE, 0);

		u.Level = pref.getInt(KEY_LEVEL, 1);
		u.bComMedal = pref.getBoolean(KEY_HAS_COMMENT_MEDAL, false);
		u.bMonMedal = pref.getBoolean(KEY_HAS_MONTH_MEDAL, false);
		u.bZhenMedal = pref.getBoolean(KEY_HAS_ZHENG_MEDAL, false);

		u.AssessGived = pref.getBoolean(KEY_ASSESS_GIVED, false);
		u.GiveAssessSurplusConsume = pref.getInt(KEY_NEXT_ASS_CON, 0);
		u.GiveNextMonSurplusConsume = pref.getInt(KEY_NEXT_MON_CON, 0);
		// Read as a long to match the putLong in saveUser.
		u.LevelUpSurplusFans = pref.getLong(KEY_NEXT_FANS, 0);

		// The default here is "unLogin", while getCookie returns "0" for the same missing key, so
		// the two readers report a missing cookie differently.
		u.cookie = pref.getString(KEY_COOKIE, "unLogin");
		
		u.Nickname = pref.getString(KEY_NICK_NAME, "");
		
		u.loginMethod = pref.getInt(KEY_THIRD_LOGIN_METHOD, -1);
		
		u.NameColor = pref.getString(KEY_NAME_COLOR, "#ffffff");
		
		u.IsCloseBigGiftNotice = pref.getInt(KEY_TIPPING_NOTIFY, 0);
		
		u.CreateTime = pref.getString(KEY_CREATE_TIME, "2000-07-01 00:00:00");
		
		// saveUser never writes this key; only saveLoginTime sets it.
		u.LastLoginTimeLocal = pref.getString(KEY_LOGIN_TIME, "1911-01-01 00:00:00");
		
		u.isSign = pref.getInt(KEY_IS_SIGN, 0);
		
		
		return u;
	}

	/** 存入Nickname */
	public static void setNickname(Context context, String nickname) {
		// A null or empty nickname is ignored and the earlier value stays.
		if(context == null || TextUtils.isEmpty(nickname)) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, 
				Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		ed.putString(KEY_NICK_NAME, nickname);
		ed.commit();
	}
	
	/** 存入打賞訊息提醒狀態 */
	public static void setTippingNotify(int notify) {
		SharedPreferences pref = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, 
				Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		ed.putInt(KEY_TIPPING_NOTIFY, notify);
		ed.commit();
	}
	
	/** 存入使用者物件 */
	public static void saveUser(Context context, Entity.User user) {
		if(context == null || user == null) {
			return;
		}
		// Every put below goes into one editor, so the values are applied together when commit
		// runs, and commit writes them synchronously.
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor ed = pref.edit();

		String cookie;

		ed.putString(KEY_USER_NAME, user.Name);
		ed.putString(KEY_USER_ID, user.Id);
		ed.putBoolean(KEY_IS_LOGIN, user.bLogin);
		ed.putString(KEY_MOBILE, user.Mobile);
		ed.putString(KEY_ACCOUNT, user.Account);
		ed.putString(KEY_FANS, user.Fans);

		ed.putInt(KEY_MONTH_TICKETS, user.Montickets);
		ed.putInt(KEY_YUAN_BAO, user.Ingot);
		ed.putInt(KEY_TI_YAN_BI, user.Tiyanbi);
		ed.putInt(KEY_SHU_QUAN, user.BookTicket);
		ed.putInt(KEY_ASSESS_TICKETS, user.Assesstickets);
		ed.putInt(KEY_IS_BIND_PHONE, user.IsBindingMobile);

		ed.putInt(KEY_LEVEL, user.Level);
		ed.putBoolean(KEY_HAS_COMMENT_MEDAL, user.bComMedal);
		ed.putBoolean(KEY_HAS_MONTH_MEDAL, user.bMonMedal);
		ed.putBoolean(KEY_HAS_ZHENG_MEDAL, user.bZhenMedal);

		ed.putBoolean(KEY_ASSESS_GIVED, user.AssessGived);
		ed.putLong(KEY_NEXT_FANS, user.LevelUpSurplusFans);
		ed.putInt(KEY_NEXT_ASS_CON, user.GiveAssessSurplusConsume);
		ed.putInt(KEY_NEXT_MON_CON, user.GiveNextMonSurplusConsume);
		
		ed.putString(KEY_NICK_NAME, user.Nickname);
		
		ed.putInt(KEY_THIRD_LOGIN_METHOD, user.loginMethod);
		
		ed.putString(KEY_NAME_COLOR, user.NameColor);
		
		// The notice is stored as closed (1) only when the user asked for it and the level is
		// above 3. For example, IsCloseBigGiftNotice 1 with Level 3 stores 0, and with Level 4 it
		// stores 1. Any value other than 1 stores 0.
		int closeNotify = 0;
		if(user.IsCloseBigGiftNotice == 1 && user.Level > 3) {
			// 不显示
			closeNotify = 1;
		}
		ed.putInt(KEY_TIPPING_NOTIFY, closeNotify);
		
		// Only the create time is written here. KEY_LOGIN_TIME is left alone, so the value from
		// saveLoginTime survives a saveUser.
		ed.putString(KEY_CREATE_TIME, user.CreateTime);
		
		ed.putInt(KEY_IS_SIGN, user.isSign);

		// The cookie is replaced only when it is non-null and not "0", so a user object without a
		// cookie keeps the one already stored.
		cookie = user.cookie;
		if (null != cookie && !"0".equals(cookie))
		{
			ed.putString(KEY_COOKIE, user.cookie);
		}
		ed.commit();
	}
	
	/** save tickets */
	public static void saveTickets(Context context, String account, 
			int montickets, int assessTickets) {
		// Updates only the account and the two ticket counts and leaves every other key as it was.
		if(context == null) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		ed.putString(KEY_ACCOUNT, account);
		ed.putInt(KEY_MONTH_TICKETS, montickets);
		ed.putInt(KEY_ASSESS_TICKETS, assessTickets);
		ed.commit();
	}
	
	/**
	 * Reads both preserved values before clearing them. Within one editor, clear is applied before
	 * the puts, so the two values survive. FIRST_START falls back to true if it was never set.
	 */
	public static void clearUserInfo() {
		SharedPreferences pref = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, 
				Context.MODE_PRIVATE);
		// WelcomeActivity keeps the start's version and first-start flag in this file too.
		pref.edit().clear().putString("versionname", pref.getString("versionname", null))
				.putBoolean("FIRST_START", pref.getBoolean("FIRST_START", true)).commit();
	}

	/** 存入Cookie */
	public static void setCookie(Context context, String cookie){
		// A null or empty cookie is ignored and the stored one stays.
		if (context == null || TextUtils.isEmpty(cookie)) {
			return;
		}

		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		ed.putString(KEY_COOKIE, cookie);

		ed.commit();
	}
	
	/** 取出cookie */
	public static String getCookie(Context context){
		// Returns null for a null context but "0" when no cookie is stored, so callers see two
		// different "no cookie" values.
		if (context == null) {
			return null;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return pref.getString(KEY_COOKIE, ZERO);
	}
	
	/** 当前创建天数*/
	public static int getCreateDays(){
		SharedPreferences pref = AppGlobals.getContext().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// When no create time was saved, this fixed default string is passed to
		// NetworkUtil.daysSince instead of a missing value.
		String time = pref.getString(KEY_CREATE_TIME, "2000-07-01 00:00:00");
		return NetworkUtil.daysSince(time);
	}
	
	/** 当前第三方登录方式**/
	public static int getThirdLoginMethod(Context context){
		if (context == null) {
			return -1;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// Both a null context and a missing key give -1.
		int method = pref.getInt(KEY_THIRD_LOGIN_METHOD, -1);
		return method;
	}

	/** 当前月票数量 */
	public static int getMonthTickets() {
		SharedPreferences pref = AppGlobals.getContext().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return pref.getInt(KEY_MONTH_TICKETS, 0);
	}

	/** 取得打賞訊息提醒狀態 */
	public static int getTippingNotify() {
		SharedPreferences pref = AppGlobals.getContext().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return pref.getInt(KEY_TIPPING_NOTIFY, 0);
	}

	/** 记录登錄時間*/
	public static void saveLoginTime(){
		SharedPreferences pref  = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		// Stores the string from NetworkUtil.currentDateTime. Until this has been called once,
		// getLoginTime returns its fixed default.
		ed.putString(KEY_LOGIN_TIME, NetworkUtil.currentDateTime());
		ed.commit();
	}

	/** 取得登錄時間 */
	public static String getLoginTime(){
		SharedPreferences pref  = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, 
				Context.MODE_PRIVATE);
		return pref.getString(KEY_LOGIN_TIME, "1911-01-01 00:00:00");
	}

	/** 當前簽到狀態*/
	public static int getIsSign(){
		SharedPreferences pref  = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, 
				Context.MODE_PRIVATE);
		return pref.getInt(KEY_IS_SIGN, 0);
	}

	/** 存入簽到狀態 */
	public static void setIsSign(int sign) {
		SharedPreferences pref = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, 
				Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		ed.putInt(KEY_IS_SIGN, sign);
		ed.commit();
	}

	/** 使用者ID (0 = 未登入) under the names the callers use */
	public static String getUserId() {
		// Each alias here returns exactly what getAppUserId returns. They read through AppGlobals'
		// context, so they have no null-context early return.
		return getAppUserId();
	}

	public static String getUid() {
		return getAppUserId();
	}

	public static String getCurrentUserId() {
		return getAppUserId();
	}

	public static String getLoginUserId() {
		return getAppUserId();
	}

	public static String getUserKey() {
		return getAppUserId();
	}

	public static String getUserKeyForCipher() {
		return getAppUserId();
	}

	public static String getDefaultSource() {
		return getAppUserId();
	}

	public static String getLoginStatus() {
		return getAppUserId();
	}

	public static String getLoginType() {
		return getAppUserId();
	}

	public static String getInstance() {
		return getAppUserId();
	}

	public static String getSessionKey() {
		return getAppUserId();
	}

	public static String getToken() {
		return getAppUserId();
	}

	/**
	 * These overloads delegate to getUserId(Context), so each returns "0" when the context is
	 * null.
	 */
	public static String getToken(Context context) {
		return getUserId(context);
	}

	public static String getUserToken(Context context) {
		return getUserId(context);
	}

	public static String getTokenFor(Context context) {
		return getUserId(context);
	}

	public static String getUserIdFrom(Context context) {
		return getUserId(context);
	}

	public static String getLoginUserId(Context context) {
		return getUserId(context);
	}

	public static String userIdFor(Context context) {
		return getUserId(context);
	}

	public static String get(Context context) {
		return getUserId(context);
	}

	/**
	 * This overload returns the user id string, while the no-argument getLoginState returns the
	 * tipping notify int.
	 */
	public static String getLoginState(Context context) {
		return getUserId(context);
	}

	/** 使用者物件 */
	public static Entity.User getCurrentUser() {
		return getUser();
	}

	public static Entity.User getSession() {
		return getUser();
	}

	/**
	 * The context argument is ignored; the user is read through AppGlobals like getUser().
	 */
	public static Entity.User getUser(Context context) {
		return getUser();
	}

	/** 使用者是否已登入 */
	public static boolean isLogin() {
		return isLoggedIn();
	}

	public static boolean isSessionValid() {
		return isLoggedIn();
	}

	/** The session code the server handed out is the stored cookie */
	public static String getSessionCode(Context context) {
		// Gives null for a null context and "0" when no cookie is stored.
		return getCookie(context);
	}

	public static String encode(Context context) {
		return getCookie(context);
	}

	/**
	 * An empty or null session code is ignored by setCookie.
	 */
	public static void saveSessionCode(Context context, String sessionCode) {
		setCookie(context, sessionCode);
	}

	/** 打賞訊息提醒狀態: 1 = closed */
	public static int getPushState() {
		return getTippingNotify();
	}

	/**
	 * Returns the tipping notify value, 0 when unset.
	 */
	public static int getLoginState() {
		return getTippingNotify();
	}

	/**
	 * Stores the value as given, without the level-above-3 rule that saveUser applies.
	 */
	public static void setCloseBigGiftNotice(int notify) {
		setTippingNotify(notify);
	}

	/** Other names */
	public static void clear() {
		// Like clearUserInfo, this keeps versionname and FIRST_START.
		clearUserInfo();
	}

	public static void clearSession() {
		clearUserInfo();
	}

	public static void setSignState(int sign) {
		setIsSign(sign);
	}

	public static void saveNickName(Context context, String nickname) {
		setNickname(context, nickname);
	}

	public static int getUserLevel(Context context) {
		return getLevel(context);
	}

	public static int getLoginMethod(Context context) {
		return getThirdLoginMethod(context);
	}

	public static int getDaysSinceRegister() {
		return getCreateDays();
	}

	/** The page sends gender and age too; the session keeps only the nickname */
	public static void updateUserInfo(Context context, String nickname, int gender, int age) {
		// Gender and age are dropped, and an empty nickname leaves the stored one unchanged.
		setNickname(context, nickname);
	}
}
