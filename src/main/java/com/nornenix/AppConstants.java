/*
 * Holds the app's fixed values in one static class: build facts, storage paths, broadcast actions,
 * string keys, integer codes, tab names, server URLs and a default configuration JSON. The static
 * block works out the paths once, when the class is first used, and needs the application object
 * from AppGlobals at that moment; fields declared below the block read what it set. Most URLs
 * start from API_HOST, which the system property nornenix.api.host can replace, and onApiHost
 * moves full page URLs onto that same host. Many later fields copy an earlier value under another
 * name, and each copy is taken once, at class load.
 */
package com.nornenix;

import android.os.Environment;

/**
 * Fixed build values (DEBUG is false for this release build of the all flavor), storage paths,
 * keys and the server's URLs.
 */
public final class AppConstants {
	/**
	 * All eight build fields are compile-time constants, so javac copies their values into every
	 * class that reads them, and reading them does not run the static block; a changed value here
	 * needs those classes rebuilt too.
	 */
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "all";
	public static final String PACKAGE_NAME = "com.nornenix";
	public static final boolean DEBUG = false;
	public static final String BASE_APK_NOTE = "I am the base apk";
	public static final String BASE_VERSION_NAME = "6.76";
	/**
	 * VERSION_CODE and VERSION_NAME are separate literals (676 and "6.76"), so a version change
	 * must edit both.
	 */
	public static final int VERSION_CODE = 676;
	public static final String VERSION_NAME = "6.76";

	/**
	 * Blank final: the static block must assign it exactly once on every path, which is why the
	 * null fallback reassigns the local filesDir rather than this field.
	 */
	public static final String APP_FILES_DIR;
	/**
	 * 默认下载路径
	 */
	public static final String APP_DOWNLOAD_DIR;
	/**
	 * No trailing slash here, unlike APP_DOWNLOAD_DIR, so a file name needs a "/" in front of it.
	 */
	public static final String LOG_DIR;
	
	/**
	 * Built on the shared storage root, not the app's own folder, so it and every path under it
	 * lie outside APP_FILES_DIR; a root of /storage/emulated/0 gives /storage/emulated/0/nornenix.
	 */
	public static final String SDCARD_ROOT_DIR;
	public static final String IMG_CACHE_DIR;
	public static final String PATCH_DIR;// 补丁下载目录
	/**
	 * HEAD_IMG_DIR, UPDATE_DIR and SD_DOWNLOAD_DIR are not final, so any class may reassign them
	 * after the static block, but fields copied from them at load time, such as APK_DIR, keep the
	 * first value.
	 */
	public static String HEAD_IMG_DIR;// 头像图片保存目录
	public static String UPDATE_DIR;
	public static String SD_DOWNLOAD_DIR;
	

	static {
		

		// Runs once, when the class is first touched, so AppGlobals.getApplication() must already
		// be set. getExternalFilesDir can return null when shared storage is unavailable; the
		// internal files directory is used then.
		java.io.File filesDir = com.nornenix.app.AppGlobals.getApplication().getExternalFilesDir("");
		if (filesDir == null) {
			filesDir = com.nornenix.app.AppGlobals.getApplication().getFilesDir();
		}
		// filesDir is non-null here, being either the external files directory or the internal
		// one.
		APP_FILES_DIR = filesDir.getAbsolutePath();
		// With an external files directory of /storage/emulated/0/Android/data/com.nornenix/files
		// this gives .../files/nornenix/download/, ending in a slash.
		APP_DOWNLOAD_DIR =APP_FILES_DIR + "/nornenix/download/";
		LOG_DIR = APP_FILES_DIR + "/nornenix/xxsylog";
		
		// The path string is built whether or not shared storage is mounted, and nothing in this
		// class creates any of these directories, so a writer must create them first.
		SDCARD_ROOT_DIR = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/nornenix";
		HEAD_IMG_DIR = SDCARD_ROOT_DIR + "/head/img/";
		UPDATE_DIR = SDCARD_ROOT_DIR + "/update/";
		SD_DOWNLOAD_DIR = SDCARD_ROOT_DIR + "/download/";
		PATCH_DIR = SDCARD_ROOT_DIR + "/patch/";
		// No trailing slash, like LOG_DIR; CACHE_PATH_BACKUP copies this value as it is.
		IMG_CACHE_DIR = SDCARD_ROOT_DIR + "/imgcache";
	}

	/**
	 * Must stay below the static block: initializers run in textual order, and SDCARD_ROOT_DIR
	 * only gets its value in that block.
	 */
	public static final String CHAPTER_CONTENT_DIR = SDCARD_ROOT_DIR + "/chaptercontent/";

	/**
	 * Holds a whole name=value pair rather than a bare id.
	 */
	public static final String APP_ID = "appid=YOUR_APP_ID";
	
	/**
	 * Not tied to nornenix.api.host: it keeps this host name even when API_HOST is moved
	 * elsewhere.
	 */
	public static final String HOST = "android.novelsite.example";
	public static final int CIPHER_VERSION = 6;
	public static final String CHARSET_NAME = "UTF-8";
	public static final String SIGN_KEY_NAME = "XXSYCODE";
	/**
	 * The leading dot makes a suffix test match android.novelsite.example but not a host that
	 * merely ends in "novelsite.example" without the dot.
	 */
	public static final String DOMAIN_SUFFIX = ".novelsite.example";
	/**
	 * Evaluates to ".novelsite.example,.qq.com,.wx.com"; splitting on "," yields three suffixes,
	 * each starting with a dot.
	 */
	public static final String DOMAIN_WHITELIST =
			DOMAIN_SUFFIX+ "," + ".qq.com" + "," + ".wx.com";
	/**
	 * These *_DIR_NAME values are relative and have no leading slash, so they need a root joined
	 * in front; DCIM_DIR, by contrast, starts with "/".
	 */
	public static final String FOLDER_DIR_NAME = "nornenix/folder";
	public static final String STATISTIC_DIR_NAME = "nornenix/statistic";
	public static final String DOWNLOAD_DIR_NAME = "nornenix/download";
	public static final String THEME_DIR_NAME = "nornenix/theme";
	public static final String SORT_DIR_NAME = "nornenix/sort";
	public static final String DCIM_DIR = "/DCIM";
	public static final String PATCH_FILE_NAME = "patch.zip";
	public static final String APP_PREFIX = "xxsy";
	
	/**
	 * Held as a String, so a caller that needs the number must parse it.
	 */
	public static final String PAGE_LIMIT = "50";// 每页查询数量
	/**
	 * It equals the folder name in SDCARD_ROOT_DIR and in the *_DIR_NAME values, but those are
	 * separate literals and do not change if this does.
	 */
	public static final String APP_DIR_NAME = "nornenix";//文件夹名字
	/* 系统拍照保存的目录*/
	public static final String CAMERA_DIR = DCIM_DIR + "/Camera/";
	/*登录成功*/
	public static final String ACTION_LOGIN_SUCCESS = "com.nornenix.loginsuccess";
	/*微信登录获取code*/
	public static final String ACTION_WX_LOGIN_CODE = "com.nornenix.wx_login_code";
	/* Held by this app alone (signature level, see the manifest): below API 33, which has no
	 * RECEIVER_NOT_EXPORTED, a receiver that asks for it takes no other app's broadcast */
	public static final String PERMISSION_NOT_EXPORTED = "com.nornenix.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
	
	/**
	 * Sender and receiver must use the identical string, and the "com.nornenix." prefix keeps
	 * these apart from other apps' actions.
	 */
	public static final String ACTION_CHANGE_SKIN = "com.nornenix.change.skin";
	public static final String ACTION_DOWNLOADING_YUJI = "com.nornenix.downloading.yuji";
	public static final String ACTION_SHARE = "com.nornenix.share";
	public static final String ACTION_SHARE_FAIL = "com.nornenix.share.fail";
	public static final String ACTION_WX_AUTHORIZE_CODE = "com.nornenix.wx_authorize_code";
	//新消息
	public static final String ACTION_MSG_NEW = "com.nornenix.msg_new";
	public static final String ACTION_READ = "com.nornenix.read";
	
	//关键字
	/*已导入文件夹路径*/
	public static final String KEY_DIR_IMPORTED_PATHS = "dirImportedPaths";
	/*用户信息对象*/
	public static final String KEY_USER = "user";
	/**
	 * A different string from KEY_USER ("user"), so anything stored under one name is not found
	 * under the other.
	 */
	public static final String KEY_USER_INFO = "user_info";
	/*Cookie字符串*/
	public static final String KEY_COOKIE = "cookie";
	/*网页活动URL*/
	public static final String KEY_WEB_ACTIVITY_URL = "web_activity_url";
	public static final String KEY_BOOK_ID = "bookid";
	public static final String KEY_WEB = "web";
	public static final String KEY_USE_TXT_CLOSE = "use_txt_close";
	public static final String KEY_WEB_TITLE = "web_title";
	public static final String KEY_PAGE_ENGLISH_NAME = "page_english_name";
	/*是否设置网页标题*/
	public static final String KEY_WEB_IS_SET_TITLE = "web_is_set_title";
	public static final String KEY_TO_LOGIN_PAGE_SRC = "to_login_page_src";
	public static final String KEY_GUIDE = "guide";
	/**
	 * Unlike the other keys this value is upper case; string comparison is case-sensitive, so
	 * "first_start" would name a different entry.
	 */
	public static final String KEY_FIRST_START = "FIRST_START";
	// 是否是第一次进入"历史"界面的key
	public static final String KEY_HISTORY_FIRST_LAUNCH = "historyfirstlaunch";
	/**
	 * Each short key here has a longer KEY_PREFER_ partner with a different value; the two are not
	 * interchangeable.
	 */
	public static final String KEY_PREFER_HISTORY_FIRST_LAUNCH = "prefercehistoryfirstlaunch";
	public static final String KEY_LOCAL_FORMAT = "localformat";
	public static final String KEY_PREFER_LOCAL_BOOK_FORMAT = "prefercelocalbookformat";// 本地txt的显示方式
	public static final String KEY_LOCAL_SORTED = "localsorted";
	public static final String KEY_PREFER_LOCAL_BOOK_SORTED = "prefercelocalbooksorted";// 本地txt的排序方式
	/**
	 * No KEY_ prefix, but it is a plain string like the keys around it.
	 */
	public static final String LOCAL_BOOK = "LocalBook";
	public static final String KEY_PREPATH = "prepath";
	public static final String KEY_PREFER_LOCAL_BOOK_PREPATH = "prefercelocalbookprepath";
	public static final String KEY_PREFER_SELECTED_BG = "preferceSelectedBg";
	//CODE（十六进制命名的值按高位分组）
	public static final int CODE_9996 = 9996;
	/**
	 * These four are consecutive values, 9996 through 9999.
	 */
	public static final int CODE_9997 = 9997;
	public static final int CODE_9998 = 9998;
	public static final int CODE_9999 = 9999;
	public static final int CODE_0 = 0;
	public static final int CODE_99 = 99;
	public static final int CODE_25000 = 25000;
	/**
	 * Same value as CODE_25000, so a switch cannot hold case labels for both; either name matches
	 * the same number.
	 */
	public static final int CODE_25000_ALT = 25000;
	public static final int CODE_16 = 16;
	/**
	 * Each CODE_xxxxxxxx equals its digits read as hexadecimal: 0x01000000 = 16777216.
	 */
	public static final int CODE_01000000 = 16777216;
	/**
	 * These nine take their value from android.R, whose public ids are fixed by the platform; each
	 * is the first id of its resource type, 0x01TT0000, matching the hex digits in its name.
	 */
	public static final int CODE_01010000 = android.R.attr.theme;
	public static final int CODE_01020000 = android.R.id.background;
	public static final int CODE_01030000 = android.R.style.Animation;
	public static final int CODE_01040000 = android.R.string.cancel;
	public static final int CODE_01050000 = android.R.dimen.app_icon_size;
	public static final int CODE_01060000 = android.R.color.darker_gray;
	public static final int CODE_01070000 = android.R.array.emailAddressTypes;
	public static final int CODE_01080000 = android.R.drawable.alert_dark_frame;
	public static final int CODE_01090000 = android.R.layout.activity_list_item;
	/**
	 * From here the names count in hex, so 0x01100000 = 17825792, and CODE_01190000 (18415616) to
	 * CODE_01200000 (18874368) is a step of 0x70000, not 0x10000.
	 */
	public static final int CODE_01100000 = 17825792;
	public static final int CODE_01110000 = 17891328;
	public static final int CODE_01120000 = 17956864;
	public static final int CODE_01130000 = 18022400;
	public static final int CODE_01140000 = 18087936;
	public static final int CODE_01150000 = 18153472;
	public static final int CODE_01160000 = 18219008;
	public static final int CODE_01170000 = 18284544;
	public static final int CODE_01180000 = 18350080;
	public static final int CODE_01190000 = 18415616;
	public static final int CODE_01200000 = 18874368;
	public static final int CODE_01210000 = 18939904;
	public static final int CODE_01220000 = 19005440;
	public static final int CODE_01230000 = 19070976;
	public static final int CODE_01240000 = 19136512;
	public static final int CODE_01250000 = 19202048;
	public static final int CODE_01260000 = 19267584;
	/**
	 * The 02 group starts at 0x02000000 = 33554432 and goes up in steps of 0x10000 = 65536.
	 */
	public static final int CODE_02000000 = 33554432;
	public static final int CODE_02010000 = 33619968;
	public static final int CODE_02020000 = 33685504;
	public static final int CODE_02030000 = 33751040;
	public static final int CODE_02040000 = 33816576;
	/**
	 * The 03 group follows the same rule: 0x03000000 = 50331648.
	 */
	public static final int CODE_03000000 = 50331648;
	public static final int CODE_03010000 = 50397184;
	public static final int CODE_03020000 = 50462720;
	public static final int CODE_03030000 = 50528256;
	public static final int CODE_03040000 = 50593792;
	public static final int CODE_03050000 = 50659328;
	public static final int CODE_03060000 = 50724864;
	public static final int CODE_03070000 = 50790400;
	public static final int CODE_101 = 101;
	public static final int CODE_03080000 = 50855936;
	public static final int CODE_03090000 = 50921472;
	public static final int CODE_03100000 = 51380224;
	/**
	 * Same value as CODE_0, so a switch cannot hold case labels for both.
	 */
	public static final int CODE_0_ALT = 0;
	/**
	 * 0x04010000 = 67108864 + 65536 = 67174400; CODE_04100000 jumps by 0x70000 from CODE_04090000,
	 * as in the 01 group.
	 */
	public static final int CODE_04010000 = 67174400;
	public static final int CODE_04020000 = 67239936;
	public static final int CODE_04030000 = 67305472;
	public static final int CODE_04040000 = 67371008;
	public static final int CODE_04050000 = 67436544;
	public static final int CODE_04060000 = 67502080;
	public static final int CODE_04070000 = 67567616;
	public static final int CODE_04080000 = 67633152;
	public static final int CODE_04090000 = 67698688;
	public static final int CODE_04100000 = 68157440;
	public static final int CODE_04110000 = 68222976;
	public static final int CODE_32 = 32;

	//TAB
	public static final String TAB_BOOKCITY = "bookcity";
	/**
	 * The four tab values match keys in the "page" object of CONFIG_JSON ("bookcity", "bookshelf",
	 * "personalcenter", "find"), so a tab renamed here no longer matches there.
	 */
	public static final String TAB_BOOKSHELF = "bookshelf";
	public static final String TAB_PERSONAL_CENTER = "personalcenter";
	public static final String TAB_FIND = "find";
	
	//URL
	/**域名: read once from the system property nornenix.api.host, so a run or a test can point it at this machine*/
	public static String API_HOST = System.getProperty("nornenix.api.host", "http://android.novelsite.example");
	/**统计域名: the statistics host, API_HOST too when nornenix.api.host is set*/
	public static String STATS_HOST = System.getProperty("nornenix.api.host", "https://stats.example");
	/** A page, image or download host of this service; moved onto API_HOST when nornenix.api.host is set */
	private static String onApiHost(String url) {
		return System.getProperty("nornenix.api.host") == null ? url
				: url.replaceFirst("^https?://[a-z]+\\.novelsite\\.example", API_HOST);
	}
	/**官方版下载路径*/
	public static String OFFICIAL_DOWNLOAD_URL = onApiHost("https://android.novelsite.example/download/reader.apk?version=");
	/**渠道下载路径*/
	public static String CHANNEL_DOWNLOAD_URL = onApiHost("https://down.novelsite.example/reader_" + NetworkUtil.getChannel()+".apk?version=");
	/**补丁包下载路径*/
	public static String ANDROID_PATCH_URL = API_HOST + "/AppPatch/reader_android_patch.zip?version=";
	/**版本更新URL*/
	public static String VERSION_URL = API_HOST + "/version";
	/**获取用户信息URL*/
	public static String USER_INFO_URL = API_HOST + "/member/appvaluserinfo?userid=";
	/**默认书籍*/
	public static String DEFAULT_BOOK_URL = API_HOST + "/book/default";
	/**
	 * Field initializers run from top to bottom, so every onApiHost field must stay below
	 * API_HOST; above it, with the property set, replaceFirst would get a null replacement and
	 * throw.
	 */
	public static String TASK_URL = onApiHost("https://hd.novelsite.example/app/task?ispc=6");
	public static String NOTICE_URL= onApiHost("https://hd.novelsite.example/publicpage/notice?ispc=6");
	public static String NEW_USER_WEAL_URL = onApiHost("https://hd.novelsite.example/app/newuserweal?ispc=6");
	public static String HOMEPAGE_URL = onApiHost("https://hd.novelsite.example/publicpage/homepage?ispc=6");
	public static String MY_TIYANBI_URL = onApiHost("https://android.novelsite.example/acount/mytiyanbi");
	/**
	 * jsBridgeName copies this value at load, so reassigning this field later does not change that
	 * copy.
	 */
	public static String XIAOXIANG_JS = "XiaoXiangJS";
	/**配置URL*/
	public static String CONFIGURE_URL = API_HOST + "/Version/configure";
	/**
	 * Every API_HOST + path field is built once, at class load, so assigning API_HOST later
	 * changes none of them.
	 */
	public static String MONTICKET_DEC_URL = API_HOST + "/acount/MonticketDec";

	/**登录接口*/
	public static String LOGIN_URL = API_HOST + "/Member/Login";
	public static String REGISTER_URL = API_HOST + "/acount/Register";// 注册的URL
	public static String FIND_PASSWORD_URL = API_HOST + "/acount/FindPassword";
	/**
	 * Ends in "bookid=" so the caller appends the id: id 123 gives
	 * .../Chapter/BatchDingYue?bookid=123.
	 */
	public static String BATCH_DINGYUE_URL = API_HOST + "/Chapter/BatchDingYue?bookid=";
	/**书籍信息*/
	public static String infoUrl = API_HOST + "/Info?bookid=";
	/**我的包月*/
	public static String mineMonthlyUrl = onApiHost("https://hd.novelsite.example/appmonthly/mine?ispc=6");
	/**包月*/
	public static String baoyueUrl = API_HOST + "/member/baoyue?app=1";
	/**全本*/
	public static String quanbenUrl = API_HOST + "/member/quanben?app=1&bookid=";
	/**书评*/
	public static String commentUrl = API_HOST + "/Book/Comment?bookid=";
	/**搜索*/
	public static String searchUrl = API_HOST + "/Book/Search";
	/**
	 * Like the fields around it, this has no parameter at the end and is used as built.
	 */
	public static String signatureUrl = API_HOST + "/Acount/UserSignature";
	public static String chongZhiUrl = API_HOST + "/Acount/ChongZhi";
	public static String levelRuleUrl = API_HOST + "/Acount/LevelRule";
	public static String jingPinType4Url = API_HOST + "/Book/MoreJingPin?type=4";
	/**
	 * Only type 3 carries a second parameter, sort=1.
	 */
	public static String jingPinType3Url = API_HOST + "/Book/MoreJingPin?type=3&sort=1";
	public static String jingPinType0Url = API_HOST + "/Book/MoreJingPin?type=0";
	public static String jingPinType1Url = API_HOST + "/Book/MoreJingPin?type=1";
	public static String jingPinType2Url = API_HOST + "/Book/MoreJingPin?type=2";
	// 作者主页
	public static String authorIndexUrl = onApiHost("https://hd.novelsite.example/app/authorindex?ispc=6&xxrefid=122&authorid=");
	/**角色打赏页 and 角色介绍页 of the reader's role tab*/
	public static String ROLE_GIFT_URL = onApiHost("https://hd.novelsite.example/publicpage/bookrolesectiongift?ispc=6");
	public static String ROLE_DEC_URL = onApiHost("https://hd.novelsite.example/publicpage/bookroledec?ispc=6");
	/**
	 * API_HOST is appended last, as the value of redirect_uri; the rest of the URL is fixed text.
	 */
	public static String qqLoginUrl = "http://xui.ptlogin2.qq.com/cgi-bin/xlogin?appid=YOUR_PTLOGIN_APP_ID&pt_3rd_aid=YOUR_QQ_APP_ID&style=35&s_url=http%3A%2F%2Fconnect.qq.com&refer_cgi=authorize&which=&response_type=code&client_id=YOUR_QQ_APP_ID&state=mnovelsite&scope=get_user_info&redirect_uri=" + API_HOST + "/acount/QQAuthorizeLogin";
	public static String jiayouUrl = API_HOST + "/Info/Jiayou?bookid=";
	public static String findUrl = API_HOST + "/book/find";
	/**
	 * onApiHost's regex accepts both http and https, so the image hosts below move with the
	 * others.
	 */
	public static String listenBookHelpUrl = onApiHost("https://android.novelsite.example/helppage/listenbook/answer1.html");
	/**
	 * Ends in a slash, so an image file name is appended directly.
	 */
	public static String bookImageUrl = onApiHost("http://images.novelsite.example/bimg/");
	public static String smallImageUrl = onApiHost("http://images.novelsite.example/simg/");
	/**用户协议*/
	public static String agreementUrl = API_HOST + "/acount/Xieyi";
	/**建议*/
	public static String suggestUrl = API_HOST + "/Acount/UserSuggest";
	/**新手栏目*/
	public static String newGuideUrl = onApiHost("http://hd.novelsite.example/publicpage/newguide?ispc=6");

	/*
	 * The names the callers read. Most stand for a value above under another name; the rest are
	 * built on API_HOST.
	 */
	public static String BASE_URL = API_HOST;
	/**
	 * The names below copy their source field once, at load; reassigning the source later leaves
	 * each copy pointing at the old string.
	 */
	public static String OFFICIAL_APK_URL = OFFICIAL_DOWNLOAD_URL;
	public static String CHANNEL_APK_URL = CHANNEL_DOWNLOAD_URL;
	public static String PATCH_URL = ANDROID_PATCH_URL;
	public static String AUTHORIZE_URL = qqLoginUrl;
	public static String AUTHOR_PAGE_URL = authorIndexUrl;
	public static String BATCH_SUBSCRIBE_URL = BATCH_DINGYUE_URL;
	public static String BOOK_DETAIL_URL = infoUrl;
	public static String COMMENT_URL = commentUrl;
	public static String BOOK_COMMENTS_URL = commentUrl;
	public static String GIFT_URL = jiayouUrl;
	public static String HOME_URL = HOMEPAGE_URL;
	public static String REWARD_URL = MY_TIYANBI_URL;
	public static String RECHARGE_URL = chongZhiUrl;
	public static String MONTHLY_URL = baoyueUrl;
	public static String MONTHLY_PURCHASE_URL = baoyueUrl;
	public static String WHOLE_BOOK_URL = quanbenUrl;
	public static String NEW_WELFARE_URL = NEW_USER_WEAL_URL;
	public static String WELFARE_URL = NEW_USER_WEAL_URL;
	public static String newUserWelfareUrl = NEW_USER_WEAL_URL;
	public static String PRIVACY_URL = agreementUrl;
	public static String URL_PRIVACY_POLICY = agreementUrl;
	public static String SERVICE_URL = suggestUrl;
	public static String URL_SERVICE = suggestUrl;
	public static String HELP_URL = listenBookHelpUrl;
	public static String VOICE_HELP_URL = listenBookHelpUrl;
	public static String monthTicketRuleUrl = MONTICKET_DEC_URL;
	/**
	 * baseUrl is searchUrl, not BASE_URL (API_HOST); the two names differ only in case but hold
	 * different values.
	 */
	public static String baseUrl = searchUrl;
	public static String DEFAULT_URL = searchUrl;
	/**
	 * defaultUrl is findUrl while DEFAULT_URL is searchUrl; again only the case tells them apart.
	 */
	public static String defaultUrl = findUrl;
	/**
	 * The standard URL of an empty page.
	 */
	public static String emptyUrl = "about:blank";
	/**
	 * Ends in "bookid=", like BATCH_DINGYUE_URL, for the book id to be appended.
	 */
	public static String BOOK_DOWNLOAD_URL = API_HOST + "/Book/Download?bookid=";
	public static String DOWNLOAD_PAGE_URL = BOOK_DOWNLOAD_URL;
	public static String DOWNLOAD_URL = BOOK_DOWNLOAD_URL;
	public static String MESSAGE_URL = API_HOST + "/Acount/Message";
	/**The server's message is appended as it comes*/
	public static String WEBIP_LOGIN_VERIFY = API_HOST + "/Member/LoginVerify?s=";
	/**Parts of the site's own pages: a page that holds one reloads in place*/
	public static final String DOMAIN = DOMAIN_SUFFIX;
	/**
	 * DOMAIN and the six names below it all hold ".novelsite.example"; as compile-time constants
	 * they are copied into the classes that read them.
	 */
	public static final String SITE_KEYWORD = DOMAIN_SUFFIX;
	public static final String SETTING_URL = DOMAIN_SUFFIX;
	public static final String EXCLUDED_HOST = DOMAIN_SUFFIX;
	public static final String excludedHost = DOMAIN_SUFFIX;
	public static final String EXCLUDED_URL = DOMAIN_SUFFIX;
	public static final String EXCLUDED_URL_PART = DOMAIN_SUFFIX;
	/**Path parts of the web pages that open in their own screen*/
	public static final String signPath = "/Acount/QianDao";
	/**
	 * chargePath is also the path of chongZhiUrl, so it occurs inside that URL.
	 */
	public static final String chargePath = "/Acount/ChongZhi";
	public static final String jingpinPath = "/Book/MoreJingPin?type=4";
	/**
	 * hotPath is a substring of jingPinType3Url even though that URL adds "&sort=1" after it.
	 */
	public static final String hotPath = "/Book/MoreJingPin?type=3";
	public static final String ancientPath = "/Book/MoreJingPin?type=0";
	public static final String modernPath = "/Book/MoreJingPin?type=1";
	public static final String fantasyPath = "/Book/MoreJingPin?type=2";
	public static final String jsBridgeName = XIAOXIANG_JS;
	/**
	 * The URI scheme Android uses for an app's bundled resources, as in RESOURCE_PREFIX +
	 * PACKAGE_NAME + "/" + a resource id.
	 */
	public static final String RESOURCE_PREFIX = "android.resource://";

	/**Downloads (the voice plug-in among them) and the update apk*/
	public static final String DOWNLOAD_DIR = APP_DOWNLOAD_DIR;
	/**
	 * DOWNLOAD_DIR and APP_DIR are the same app-folder path, while APK_DIR lies on shared storage;
	 * these finals are not compile-time constants, so reading them loads the class and runs the
	 * static block.
	 */
	public static final String APP_DIR = APP_DOWNLOAD_DIR;
	public static final String APK_DIR = UPDATE_DIR;
	/**Chapter contents, one folder a book: prefix + bookId + "/" + chapterId*/
	public static final String CHAPTER_CACHE_DIR = CHAPTER_CONTENT_DIR;
	/**
	 * For book 1001, chapter 7: SDCARD_ROOT_DIR + "/chaptercontent/1001/7", because
	 * CHAPTER_CONTENT_DIR already ends in a slash.
	 */
	public static final String CACHE_PATH_PREFIX = CHAPTER_CONTENT_DIR;
	public static final String FILE_PATH_PREFIX = CHAPTER_CONTENT_DIR;
	/**What "clear cache" deletes*/
	public static final String CACHE_PATH = CHAPTER_CONTENT_DIR;
	/**
	 * No trailing slash, taken from IMG_CACHE_DIR.
	 */
	public static final String CACHE_PATH_BACKUP = IMG_CACHE_DIR;
	public static final String PHOTO_FILE_TAG = "head_img";

	/**Lines a long comment shows until it is expanded*/
	public static final int COLLAPSED_MAX_LINES = 5;
	/**
	 * All five line-count names equal 5 and are compile-time constants, so a change needs every
	 * reader rebuilt.
	 */
	public static final int COLLAPSED_LINES = COLLAPSED_MAX_LINES;
	public static final int MAX_COLLAPSED_LINES = COLLAPSED_MAX_LINES;
	public static final int COMMENT_MAX_LINES = COLLAPSED_MAX_LINES;
	public static final int MAX_LINES = COLLAPSED_MAX_LINES;
	/**
	 * Eleven entries, one for each level from 0 to 10; any index outside 0..10 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int[] LEVEL_DRAWABLES = new int[]{ com.nornenix.R.drawable.level_0, com.nornenix.R.drawable.level_1, com.nornenix.R.drawable.level_2, com.nornenix.R.drawable.level_3, com.nornenix.R.drawable.level_4, com.nornenix.R.drawable.level_5, com.nornenix.R.drawable.level_6, com.nornenix.R.drawable.level_7, com.nornenix.R.drawable.level_8, com.nornenix.R.drawable.level_9, com.nornenix.R.drawable.level_10};
	/**
	 * The four names share one array: final fixes only the reference, so a write to an element
	 * through any name shows through all four.
	 */
	public static final int[] LEVEL_ICONS = LEVEL_DRAWABLES;
	public static final int[] FANS_LEVEL_ICONS = LEVEL_DRAWABLES;
	public static final int[] FANS_LEVEL_RES = LEVEL_DRAWABLES;

	/**
	 * Not final, so any class may change it, and every later reader sees the new value.
	 */
	public static int defaultCount = 10;
	/**默认配置*/
	public static final String CONFIG_JSON = "{\"Personcenter\":[{\"title\":\"充值\",\"analyticFlag\":\"6_center_a10\",\"englishName\":\"recharge\",\"divide\":\"false\",\"hint\":\"\",\"imgUrl\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#F71212\",\"url\":\"http://android.novelsite.example/Acount/ChongZhi\",\"needLogin\":\"true\"},{\"title\":\"签到\",\"divide\":\"false\",\"analyticFlag\":\"6_center_a7\",\"englishName\":\"sign\",\"hint\":\"\",\"imgUrl\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.novelsite.example/Acount/QianDaoRule?stat_page=6_sign_p1\",\"needLogin\":\"true\"},{\"title\":\"我的勋章\",\"divide\":\"false\",\"analyticFlag\":\"6_center_a16\",\"englishName\":\"usermedal\",\"hint\":\"如何点亮\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://android.novelsite.example/Acount/LevelRule\",\"needLogin\":\"false\"},{\"title\":\"我的书评\",\"analyticFlag\":\"6_center_a9\",\"englishName\":\"userbookcomment\",\"divide\":\"false\",\"hint\":\"\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://android.novelsite.example/Acount/UserReview\",\"needLogin\":\"true\"},{\"divide\":\"false\",\"title\":\"包月专区\",\"analyticFlag\":\"6_center_a11\",\"englishName\":\"baoyuezhuanqu\",\"hint\":\"\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://android.novelsite.example/Member/BaoYue\",\"needLogin\":\"true\"},{\"divide\":\"false\",\"title\":\"奖励\",\"analyticFlag\":\"6_center_a12\",\"englishName\":\"award\",\"hint\":\"元宝/体验币\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://android.novelsite.example/Acount/MyTiyanbi\",\"needLogin\":\"true\"},{\"divide\":\"false\",\"title\":\"消费记录\",\"analyticFlag\":\"6_center_a13\",\"englishName\":\"consumerecord\",\"hint\":\"章节订阅/特价全书/为Ta加油\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://android.novelsite.example/Acount/XiaoFei\",\"needLogin\":\"true\"}],\"Setting\":[{\"title\":\"手机绑定\",\"analyticFlag\":\"6_setting_a2\",\"englishName\":\"bindnumber\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.novelsite.example/Acount/PhoneBinding\",\"needLogin\":\"true\"},{\"title\":\"密码修改\",\"analyticFlag\":\"6_setting_a3\",\"englishName\":\"changepassword\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.novelsite.example/Acount/UpdatePassword\",\"needLogin\":\"true\"},{\"title\":\"自动订阅\",\"analyticFlag\":\"6_setting_a4\",\"englishName\":\"autosubscribe\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.novelsite.example/Member/AutoSubscribe\",\"needLogin\":\"true\"},{\"title\":\"建议/客服\",\"analyticFlag\":\"6_setting_a5\",\"englishName\":\"suggest\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.novelsite.example/Acount/UserSuggest\",\"needLogin\":\"true\"},{\"title\":\"关于我们\",\"analyticFlag\":\"6_setting_a6\",\"englishName\":\"abouts\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.novelsite.example/Acount/About\",\"needLogin\":\"false\"}],\"ReadRecommend\":{\"state\":1,\"pageState\":0,\"url\":\"file:///android_asset/read_no_next_chapter.html\",\"localRecommend\":\"file:///android_asset/read_no_next_chapter.html\"},\"Skins\":[{\"Name\":\"粉色\",\"EnglishName\":\"pink.apk\",\"Level\":1,\"ApkVersion\":\"4.72\",\"SkinVersion\":\"1.1\",\"UseTheme\":\"6_userinfo_a9\",\"HintLevel\":\"6_userinfo_a10\",\"DownloadUrl\":\"http://android.novelsite.example/AppTheme/pink/pink.apk\",\"CoverUrl\":\"http://android.novelsite.example/AppTheme/pink/pink_cover.png\",\"Length\":\"432K\",\"DisplayUrl\":\"http://android.novelsite.example/AppTheme/pink/pink_dis_1.png,http://android.novelsite.example/AppTheme/pink/pink_dis_2.png,http://android.novelsite.example/AppTheme/pink/pink_dis_3.png,http://android.novelsite.example/AppTheme/pink/pink_dis_4.png,http://android.novelsite.example/AppTheme/pink/pink_dis_5.png\"},{\"Name\":\"小萌鸡\",\"ApkVersion\":\"4.72\",\"SkinVersion\":\"1.1\",\"EnglishName\":\"chicken.apk\",\"Level\":1,\"UseTheme\":\"6_userinfo_a13\",\"HintLevel\":\"6_userinfo_a14\",\"DownloadUrl\":\"http://android.novelsite.example/AppTheme/chicken/chicken.apk\",\"CoverUrl\":\"http://android.novelsite.example/AppTheme/chicken/chicken_cover.png\",\"Length\":\"302K\",\"DisplayUrl\":\"http://android.novelsite.example/AppTheme/chicken/chicken_dis_1.png,http://android.novelsite.example/AppTheme/chicken/chicken_dis_2.png,http://android.novelsite.example/AppTheme/chicken/chicken_dis_3.png,http://android.novelsite.example/AppTheme/chicken/chicken_dis_4.png,http://android.novelsite.example/AppTheme/chicken/chicken_dis_5.png\"}],\"EnableThirdPartyLoginMark\":\"false\",\"NickNameUrl\":\"http://android.novelsite.example/Acount/NickNameSet\",\"OfficialDownloadUrl\":\"http://android.novelsite.example/download/reader.apk?version=\",\"ChannelDownloadUrl\":\"http://down.novelsite.example\",\"AndroidPatchDownloadUrl\":\"http://android.novelsite.example/AppPatch/reader_android_patch.zip?version=\",\"IsNetHttps\":\"false\",\"IsApiHttps\":\"false\",\"ReadCheerTxt\":\"\",\"page\":{\"/\":39,\"/book\":39,\"/book/index\":39,\"/book/find\":83,\"/boy\":112,\"/book/bank\":113,\"/info\":118,\"/app/authorindex\":124,\"/book/topiclist\":125,\"/book/topicdetail\":126,\"/app/movie\":127,\"/app/interviewlist\":128,\"/app/interviewdetail\":129,\"/book/search\": 130,\"/app/morebooklist\": 132,\"/app/booklistdetail\": 133,\"/publicpage/xinbaoyue\": 134,\"/member/login\": 137,\"/acount/register\": 138,\"/book/mianfei\": 139,\"/chapter/batchdingyue\": 151,\"/member/baoyue\": 152,\"/chapter/dingyue\": 153,\"/member/quanben\": 154,\"/book/finish\": 155,\"/book/category\": 156,\"/app/authorrp\": 158,\"bookshelf\": 61,\"bookcity\": 39,\"personalcenter\": 93,\"find\": 83,\"historyactivity\": 80,\"shelffav\": 81,\"shelflocal\": 82,\"bookcitymoreactivity\": 97,\"loginaccountactivity\": 136,\"loginphoneactivity\": 136,\"xxsysettingactivity\": 169,\"loginsetpwactivity\": 205,\"bookcatalogactivity\": 140}}";

}
