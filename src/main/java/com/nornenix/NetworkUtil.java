package com.nornenix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;

import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.gson.Gson;
import com.nornenix.app.AppGlobals;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.util.showBelowWithOffset;

import net.tsz.afinal.http.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's small helpers for the network state, device and version values, times and
 * countdowns, keys, the file cache, bitmaps and the font downloads. Where several names stand
 * for one thing, one member does the work and the others hand on to it; what other classes
 * already do is handed on to them (bookread.DisplayUtil, DeviceIdUtils, FileUtils, ChannelUtils).
 */
public class NetworkUtil {

    private static final Logger.LogConfig logConfig = new Logger.LogConfig() {
        @Override
        public String tag() {
            return NetworkUtil.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return Logger.FLAG_INFO | Logger.FLAG_WARN | Logger.FLAG_ERROR;
        }
    };

    /** The form of every stored time (read, insert, update, login and pin times). */
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /** Times that stop after the minutes and a colon, as the shelf comparators also accept. */
    private static final String TIME_PATTERN_NO_SECONDS = "yyyy-MM-dd HH:mm:";
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    /** The official build's channel; UpdateChecker downloads the official apk only for it. */
    private static final String DEFAULT_CHANNEL = "xxsy";
    /** Preferences of the book ids whose bookcase state is synced again (see BookshelfPresenter). */
    private static final String SYNC_PREFS = "syn_fav_book";
    private static final String SYNC_BOOK_IDS = "syn_book";
    private static final String CONFIG_PREFS = "configuration";
    private static final String KEY_UPDATE_FLAG = "update_flag";
    /** Per font short name, the percent its download had reached when its handler was dropped. */
    private static final String FONT_PREFS = "font_download";

    /** The running font downloads, by font short name. */
    private static final Map<String, HttpHandler<?>> fontDownloads = new HashMap<>();

    /** LeftAlignView reads the screen width through this. */
    public static final NetworkUtil instance = new NetworkUtil();

    // ---- network ----

    public static boolean isNetworkAvailable() {
        return DisplayUtil.isNetworkAvailable();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkAvailable();
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    public static boolean hasInternet() {
        return isNetworkAvailable();
    }

    public static boolean checkNetwork(Context context) {
        return isNetworkAvailable();
    }

    /** New-user welfare is asked of the server only when it can be reached. */
    public static boolean isNewUserEligible() {
        return isNetworkAvailable();
    }

    /** The active network's ConnectivityManager.TYPE_* value, or -1 with no network. */
    public static int getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) AppGlobals.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static boolean isWifi(Context context) {
        return getNetworkType() == ConnectivityManager.TYPE_WIFI;
    }

    // ---- device, app version and channel ----

    public static String getDeviceId() {
        return DeviceIdUtils.getDeviceId();
    }

    public static String getRawDeviceId() {
        return getDeviceId();
    }

    public static String getUdid() {
        return getDeviceId();
    }

    public static String getImei() {
        return DeviceIdUtils.getImei(AppGlobals.getContext());
    }

    public static String getMacAddress() {
        return DeviceIdUtils.getMacAddress();
    }

    public static String getDeviceModel() {
        return DeviceIdUtils.getModel();
    }

    public static String getMobileModel() {
        return getDeviceModel();
    }

    /** The installed versionName, or "" when the package can't be read. */
    public static String getVersion() {
        Context context = AppGlobals.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn(logConfig, "getVersion: " + e.getMessage());
            return "";
        }
    }

    public static String getVersionName() {
        return getVersion();
    }

    public static String getAppVersion() {
        return getVersion();
    }

    /**
     * The version the running code stands at. No hot patch is applied by this build, so that is
     * the installed version.
     */
    public static String getPatchVersion() {
        return getVersion();
    }

    /** The build's channel from the manifest meta-data UMENG_CHANNEL, else the official one. */
    public static String getChannel() {
        Context context = AppGlobals.getContext();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && !TextUtils.isEmpty(info.metaData.getString("UMENG_CHANNEL"))) {
                return info.metaData.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn(logConfig, "getChannel: " + e.getMessage());
        }
        return DEFAULT_CHANNEL;
    }

    /** 1 when the app may show notifications, else 0. */
    public static int getCanPush() {
        return ChannelUtils.areNotificationsEnabled(AppGlobals.getContext()) ? 1 : 0;
    }

    public static boolean isSdCardAvailable() {
        return FileUtils.isExternalStorageMounted();
    }

    public static boolean isSdcardAvailable() {
        return isSdCardAvailable();
    }

    // ---- screen ----

    public static int getScreenWidth() {
        return DisplayUtil.getScreenWidth();
    }

    public static int getScreenHeight() {
        return DisplayUtil.getScreenHeight();
    }

    public static float getDensity() {
        return AppGlobals.getContext().getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(float dp) {
        return DisplayUtil.dp2px(dp);
    }

    /** A text size in sp, for TextView.setTextSize(float), which reads its value as sp. */
    public static float sp(int size) {
        return size;
    }

    public static float textSize(int size) {
        return sp(size);
    }

    public static int getStatusBarHeight(Context context) {
        return DisplayUtil.getStatusBarHeight();
    }

    public static boolean hasNavigationBar(Context context) {
        return DisplayUtil.hasNavigationBar();
    }

    /** True unless the activity's window has hidden the navigation bar. */
    public static boolean isNavigationBarVisible(Activity activity) {
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        return (flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
    }

    public static boolean isNavigationBarShown(Activity activity) {
        return isNavigationBarVisible(activity);
    }

    public static int getNavigationBarHeight(Context context) {
        return DisplayUtil.getNavBarHeight();
    }

    // ---- times ----

    /** The current time in the given SimpleDateFormat pattern. */
    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static String formatDate(String pattern) {
        return formatNow(pattern);
    }

    public static String formatCurrentTime(String pattern) {
        return formatNow(pattern);
    }

    public static String getCurrentTime(String pattern) {
        return formatNow(pattern);
    }

    /** The current time as stored times are written, "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentTime() {
        return formatNow(TIME_PATTERN);
    }

    public static String getNowTime() {
        return getCurrentTime();
    }

    public static String currentDateTime() {
        return getCurrentTime();
    }

    public static String getPhoneTime() {
        return getCurrentTime();
    }

    /**
     * A time text in the stored form "yyyy-MM-dd HH:mm:ss", e.g. "2019-05-06 07:08:" or the
     * seconds 1557097680 give "2019-05-06 07:08:00" (in the device's zone). Empty or unreadable
     * text gives "". Given a date pattern instead of a time (the callers pass
     * "yyyy-MM-dd HH:mm:ss"), it gives the current time in that pattern.
     */
    public static String formatTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        Date date = parseTime(time);
        if (date != null) {
            return new SimpleDateFormat(TIME_PATTERN).format(date);
        }
        return time.contains("yyyy") ? formatNow(time) : "";
    }

    /** Epoch seconds (a stored creation time) in the given pattern. */
    public static String formatDate(int seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000L));
    }

    /** The time's milliseconds, or 0 when the text is no time. */
    public static long parseTimeMillis(String time) {
        Date date = parseTime(time);
        return date == null ? 0 : date.getTime();
    }

    /**
     * 1 when the first time is later than the second, -1 when earlier, and 0 when they are equal
     * or either one is no time.
     */
    public static int compareTime(String first, String second) {
        Date a = parseTime(first);
        Date b = parseTime(second);
        if (a == null || b == null) {
            return 0;
        }
        return a.compareTo(b);
    }

    public static int compareDate(String first, String second) {
        return compareTime(first, second);
    }

    /** Calendar days from the given epoch seconds to today: 0 today, 1 yesterday. */
    public static int daysBetween(Context context, long seconds) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(seconds * 1000L);
        // Rounded, so a day that is 23 or 25 hours long (a clock change) still counts as one.
        long millis = startOfDay(Calendar.getInstance()) - startOfDay(then);
        return (int) Math.round(millis / (24 * 60 * 60 * 1000.0));
    }

    /** Calendar days from a stored time to today, 0 when it is no time. */
    public static int daysSince(String time) {
        Date date = parseTime(time);
        return date == null ? 0 : daysBetween(null, date.getTime() / 1000L);
    }

    /**
     * The time left until an end time as "days-hours-minutes", e.g. "0-5-30", or "0" when the
     * end time is no time or has passed.
     */
    public static String formatCountdown(String endTime) {
        long seconds = secondsUntil(endTime);
        return seconds <= 0 ? "0" : daysHoursMinutes(seconds);
    }

    public static String getCountdown(String endTime) {
        return formatCountdown(endTime);
    }

    public static String formatRemain(String endTime) {
        return formatCountdown(endTime);
    }

    public static String getRemainingTime(String endTime) {
        return formatCountdown(endTime);
    }

    /**
     * The book city timers' form of the time left: "days-hours-minutes-seconds-total seconds",
     * e.g. "1-2-3-4-93784", or "0" when the end time is no time or has passed.
     */
    public static String parseCountdown(String endTime) {
        long seconds = secondsUntil(endTime);
        return seconds <= 0 ? "0" : daysHoursMinutes(seconds) + "-" + seconds % 60 + "-" + seconds;
    }

    public static String formatLabel(String endTime) {
        return parseCountdown(endTime);
    }

    /** Today's date, a key that changes once a day. */
    public static String getTimeLeftKey() {
        return formatNow(DATE_PATTERN);
    }

    public static String getNetworkKey() {
        return getTimeLeftKey();
    }

    public static String getVersionKey() {
        return getTimeLeftKey();
    }

    public static String getSessionKey() {
        return getTimeLeftKey();
    }

    private static long secondsUntil(String endTime) {
        Date end = parseTime(endTime);
        return end == null ? 0 : (end.getTime() - System.currentTimeMillis()) / 1000L;
    }

    private static String daysHoursMinutes(long seconds) {
        return seconds / 86400 + "-" + seconds % 86400 / 3600 + "-" + seconds % 3600 / 60;
    }

    private static long startOfDay(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:" and epoch times of 10 digits (seconds) or
     * 13 digits (milliseconds); anything else is null.
     */
    private static Date parseTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        time = time.trim();
        if (time.matches("\\d{10}|\\d{13}")) {
            long value = Long.parseLong(time);
            return new Date(time.length() == 10 ? value * 1000L : value);
        }
        for (String pattern : new String[] {TIME_PATTERN, TIME_PATTERN_NO_SECONDS}) {
            try {
                return new SimpleDateFormat(pattern).parse(time);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    // ---- sizes and text ----

    public static String formatFileSize(long length) {
        return FileUtils.formatFileSize(length);
    }

    public static String formatSize(long length) {
        return formatFileSize(length);
    }

    /** A local book's title without its file extension ("book.txt" shows as "book"). */
    public static String formatTitle(String title) {
        String name = FileUtils.getFileNameNoExtension(title);
        return TextUtils.isEmpty(name) ? title : name;
    }

    public static String formatText(String title) {
        return formatTitle(title);
    }

    /** Trims each introduction tag in place. */
    public static void normalizeTags(String[] tags) {
        for (int i = 0; i < tags.length; i++) {
            if (tags[i] != null) {
                tags[i] = tags[i].trim();
            }
        }
    }

    public static String toUserIdString(int userId) {
        return String.valueOf(userId);
    }

    /** The value as JSON, or "" for null. */
    public static String toJson(Object value) {
        return value == null ? "" : new Gson().toJson(value);
    }

    public static String toJsonString(Object value) {
        return toJson(value);
    }

    /** True for text that is a JSON object or array. */
    public static boolean isValidJson(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            Object value = new JSONTokener(text).nextValue();
            return value instanceof JSONObject || value instanceof JSONArray;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isValidCache(String text) {
        return isValidJson(text);
    }

    /**
     * The reward ads text goes back to the page inside a single-quoted JavaScript string, so its
     * backslashes and quotes are escaped.
     */
    public static String buildAdParams(String ads) {
        return ads.replace("\\", "\\\\").replace("'", "\\'");
    }

    // ---- keys and request encoding ----

    /**
     * The first length hex digits (at most 32) of the MD5 digest of the UTF-8 text. Keys and
     * checks are derived from what the caller passes; no key of its own is held here.
     */
    public static String hash(int length, String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.substring(0, Math.min(length, sb.length()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String h0(int length, String text) {
        return hash(length, text);
    }

    public static String digest(int length, String text) {
        return hash(length, text);
    }

    /** A key of length characters (a DES key needs 8) derived from the seed. */
    public static String getKey(int length, String seed) {
        return hash(length, seed);
    }

    public static String getXorKey(String seed) {
        return hash(32, seed);
    }

    /** A per-account name (used for the avatar file and skin preference). */
    public static String encodeUserKey(String text) {
        return hash(32, text);
    }

    public static String encodeKey(String text) {
        return encodeUserKey(text);
    }

    /** A header or page value in the API's request encoding. */
    public static String encode(String value) {
        return showBelowWithOffset.encrypt(value);
    }

    public static String encrypt(String value) {
        return encode(value);
    }

    public static String encodeValue(String value) {
        return encode(value);
    }

    // ---- book covers ----

    /** A book's cover image address, built from its id. */
    public static String getCoverUrl(String bookId) {
        return AppConstants.bookImageUrl + bookId + ".jpg";
    }

    public static String getDefaultCover(String bookId) {
        return getCoverUrl(bookId);
    }

    public static String getDefaultCoverUrl(String bookId) {
        return getCoverUrl(bookId);
    }

    public static String buildCoverUrl(String bookId) {
        return getCoverUrl(bookId);
    }

    public static String toImageUrl(String bookId) {
        return getCoverUrl(bookId);
    }

    /** The share dialog's image: the book's cover. */
    public static String encodeBookId(String bookId) {
        return getCoverUrl(bookId);
    }

    // ---- file cache: text files named key under dir in the app's files ----

    /** The cached text, or "" when there is none. */
    public static String readCache(String key, String dir) {
        return FileUtils.readFile(cacheFile(key, dir).getPath());
    }

    /** Replaces the cached text; null deletes it. */
    public static void writeCache(String content, String key, String dir) {
        File file = cacheFile(key, dir);
        if (content == null) {
            FileUtils.deleteFile(file.getPath());
            return;
        }
        file.getParentFile().mkdirs();
        FileUtils.writeFile(file.getPath(), content);
    }

    public static String getCache(String key, String dir) {
        return readCache(key, dir);
    }

    public static String readFile(String key, String dir) {
        return readCache(key, dir);
    }

    public static String getString(String key, String dir) {
        return readCache(key, dir);
    }

    public static String loadSortData(String key, String dir) {
        return readCache(key, dir);
    }

    public static void putCache(String content, String key, String dir) {
        writeCache(content, key, dir);
    }

    public static void saveCache(String content, String key, String dir) {
        writeCache(content, key, dir);
    }

    public static void saveJson(String content, String key, String dir) {
        writeCache(content, key, dir);
    }

    public static void saveRemoteData(String content, String key, String dir) {
        writeCache(content, key, dir);
    }

    public static void putString(String content, String key, String dir) {
        writeCache(content, key, dir);
    }

    public static void writeFile(String content, String key, String dir) {
        writeCache(content, key, dir);
    }

    public static void saveSortData(String content, String key, String dir) {
        writeCache(content, key, dir);
    }

    /** Drops a cache entry (an upgrade drops the old book city page this way). */
    public static void reportEvent(String key, String dir) {
        writeCache(null, key, dir);
    }

    private static File cacheFile(String key, String dir) {
        return new File(new File(AppGlobals.getContext().getFilesDir(), dir), key);
    }

    /** An asset's bytes, or null when it can't be read. */
    public static byte[] readAsset(String name) {
        InputStream in = null;
        try {
            in = AppGlobals.getContext().getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            Logger.warn(logConfig, "readAsset " + name + ": " + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static byte[] readBytes(String name) {
        return readAsset(name);
    }

    // ---- settings and records ----

    /** Notes whether the book database was upgraded (true) or its data cleared (false). */
    public static void markDatabaseUpgraded(Context context, boolean upgraded) {
        context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_UPDATE_FLAG, upgraded).apply();
    }

    public static void setUpdateFlag(Context context, boolean upgraded) {
        markDatabaseUpgraded(context, upgraded);
    }

    /**
     * Records that the user put the book in the bookcase, in the form BookshelfPresenter syncs:
     * the ids comma-joined under "syn_book", and under each id the comma-joined user ids.
     */
    public static void saveBookcaseState(String bookId, String userId) {
        SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(SYNC_PREFS, Context.MODE_PRIVATE);
        String ids = prefs.getString(SYNC_BOOK_IDS, "");
        String users = prefs.getString(bookId, "");
        SharedPreferences.Editor editor = prefs.edit();
        if (!containsItem(ids, bookId)) {
            editor.putString(SYNC_BOOK_IDS, TextUtils.isEmpty(ids) ? bookId : ids + "," + bookId);
        }
        if (!containsItem(users, userId)) {
            editor.putString(bookId, TextUtils.isEmpty(users) ? userId : users + "," + userId);
        }
        editor.apply();
    }

    public static void reportAddToBookcase(String bookId, String userId) {
        saveBookcaseState(bookId, userId);
    }

    /** Removes the user from the book's sync record, and the book once no user is left. */
    public static void clearSynRecord(String bookId, String userId) {
        SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(SYNC_PREFS, Context.MODE_PRIVATE);
        String users = removeItem(prefs.getString(bookId, ""), userId);
        SharedPreferences.Editor editor = prefs.edit();
        if (users.isEmpty()) {
            editor.remove(bookId);
            editor.putString(SYNC_BOOK_IDS, removeItem(prefs.getString(SYNC_BOOK_IDS, ""), bookId));
        } else {
            editor.putString(bookId, users);
        }
        editor.apply();
    }

    private static boolean containsItem(String list, String item) {
        for (String s : list.split(",")) {
            if (s.equals(item)) {
                return true;
            }
        }
        return false;
    }

    private static String removeItem(String list, String item) {
        StringBuilder sb = new StringBuilder();
        for (String s : list.split(",")) {
            if (!s.isEmpty() && !s.equals(item)) {
                sb.append(sb.length() > 0 ? "," : "").append(s);
            }
        }
        return sb.toString();
    }

    public static void recordSmsSent(Context context, String url) {
        Logger.info(logConfig, "sms sent for " + url);
    }

    /**
     * Called after a failure that may come from low memory (before a retry, or on leaving a
     * screen): logs it and asks the VM to free memory.
     */
    public static void release() {
        Logger.warn(logConfig, "release: freeing memory");
        System.gc();
    }

    public static void reset() {
        release();
    }

    public static void reportCrash() {
        release();
    }

    public static void reportError() {
        release();
    }

    public static void logError() {
        release();
    }

    public static void reportFailure() {
        release();
    }

    // ---- font downloads (the reader's font window) ----

    /** A download of the font begins: a handler left from an earlier one is dropped. */
    public static void markStarting(String fontShortName) {
        fontDownloads.remove(fontShortName);
    }

    public static void saveHandler(HttpHandler<?> handler) {
        fontDownloads.put(handler.getFontShortName(), handler);
    }

    /** The font's running download, or null. */
    public static HttpHandler<?> getHandler(String fontShortName) {
        return fontDownloads.get(fontShortName);
    }

    /** Drops the font's download, keeping the percent it reached for the list to show. */
    public static void removeHandler(String fontShortName) {
        HttpHandler<?> handler = fontDownloads.remove(fontShortName);
        if (handler != null) {
            setDownloadedSize(fontShortName, handler.getDownloadProgress());
        }
    }

    public static void setDownloadedSize(String fontShortName, long percent) {
        AppGlobals.getContext().getSharedPreferences(FONT_PREFS, Context.MODE_PRIVATE).edit()
                .putLong(fontShortName, percent).apply();
    }

    /** The percent the font's last download reached, 0 when none was kept. */
    public static long getDownloadedSize(String fontShortName) {
        return AppGlobals.getContext().getSharedPreferences(FONT_PREFS, Context.MODE_PRIVATE)
                .getLong(fontShortName, 0);
    }

    // ---- cookies ----

    /**
     * Writes name=value into the WebView cookie store for the domain (".site.example" covers the
     * site and its subdomains).
     */
    public static void setCookie(Context context, String name, String value, String domain) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String host = domain.startsWith(".") ? domain.substring(1) : domain;
        cookieManager.setCookie("http://" + host, name + "=" + value + "; domain=" + domain + "; path=/");
        cookieManager.flush();
    }

    public static void saveCookie(Context context, String name, String value, String domain) {
        setCookie(context, name, value, domain);
    }

    public static void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    /** Opens the system installer for a downloaded apk. */
    public static void installApk(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ---- bitmaps, drawables and backgrounds ----

    public static Bitmap loadBitmapResource(int resId) {
        return BitmapFactory.decodeResource(AppGlobals.getContext().getResources(), resId);
    }

    public static Bitmap decodeBitmap(int resId) {
        return loadBitmapResource(resId);
    }

    public static Bitmap readBitmap(int resId) {
        return loadBitmapResource(resId);
    }

    public static Bitmap showAbove(int resId) {
        return loadBitmapResource(resId);
    }

    /** A copy of the bitmap with rounded corners (radius 8 dp). */
    public static Bitmap roundCorners(Bitmap source) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = dpToPx(8);
        new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return output;
    }

    /** A copy of the bitmap drawn in one colour, keeping its shape (alpha). */
    public static Bitmap tintBitmap(Bitmap source, int color) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(output).drawBitmap(source, 0, 0, paint);
        return output;
    }

    public static Bitmap tint(Bitmap source, int color) {
        return tintBitmap(source, color);
    }

    /** The drawable (mutated, so shared states keep their colour) tinted with the colour. */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    /** The drawable's average colour. */
    public static int getDominantColor(Drawable drawable) {
        Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pixel);
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        canvas.scale(1f / width, 1f / height);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        int color = pixel.getPixel(0, 0);
        pixel.recycle();
        return color;
    }

    public static void setBackgroundRes(View view, int resId) {
        view.setBackgroundResource(resId);
    }

    public static void setBackgroundResource(View view, int resId) {
        setBackgroundRes(view, resId);
    }

    public static void setBackground(View view, int resId) {
        setBackgroundRes(view, resId);
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
