package com.nornenix.bookread.backround;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nornenix.AppConstants;
import com.nornenix.app.AppGlobals;

import java.io.File;

/**
 * Where the downloaded ("personalized-") reading backgrounds and their list are kept, and how
 * their images are decoded.
 */
public class BackgroundConst {

	/** The folder the backgrounds and their icons are downloaded to; each file is named by key. */
	public static final String DOWNLOAD_PATH = AppConstants.APP_FILES_DIR + "/" + AppConstants.THEME_DIR_NAME + "/";

	/** The theme ReadSettings uses until another is chosen. */
	public static final String DEFAULT_BACKGROUND = "parchment";

	private static final String PREFS = "read_background";
	private static final String KEY_JSON = "background_image_infos";

	/** The last list of backgrounds from the server, as JSON; null when none is saved. */
	public static String getSavedJson() {
		return AppGlobals.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_JSON, null);
	}

	public static String getBackgroundImageInfos() {
		return getSavedJson();
	}

	public static String getBackgroundImageJson() {
		return getSavedJson();
	}

	public static void saveJson(String json) {
		AppGlobals.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_JSON, json).apply();
	}

	/** The file name in a download url: the part after its last "/". */
	public static String getFileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public static String getFilePath(String key) {
		return DOWNLOAD_PATH + key;
	}

	public static String getPersonalizedPath(String key) {
		return getFilePath(key);
	}

	public static String getPersonalizedAssetPath(String key) {
		return getFilePath(key);
	}

	/** The icon is downloaded beside the background, under the key with "-icon" added. */
	public static String getIconPath(String key) {
		return getFilePath(key + "-icon");
	}

	public static String getIconUrl(String key) {
		return getIconPath(key);
	}

	public static boolean isFileExists(String key) {
		return new File(getFilePath(key)).exists();
	}

	public static boolean isBackgroundAvailable(String key) {
		return isFileExists(key);
	}

	public static boolean isPersonalizedKey(String key) {
		return isFileExists(key);
	}

	public static Bitmap decodeBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap decodeAsset(String path) {
		return decodeBitmap(path);
	}

	public static Bitmap decodeResource(Resources resources, int id) {
		return BitmapFactory.decodeResource(resources, id);
	}
}
