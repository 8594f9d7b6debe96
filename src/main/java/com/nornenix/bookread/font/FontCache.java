/*
 * Maps font keys to file paths under a storage directory and writes the current key to a data path
 * inside it. A font's path is the directory plus its key, so isDownloaded and getFontPath look at
 * the same file. md5 produces lowercase hex digests through toHex.
 */
package com.nornenix.bookread.font;

import android.text.TextUtils;

import com.nornenix.bookread.paragraphcomment.Messages.StorageUtils;
import com.nornenix.FileUtils;

import java.security.MessageDigest;

public class FontCache {

	/** 存放字体的更目录 */
	public static String FONT_DIR = StorageUtils.getStoragePath() + "/nornenix/font/";

	public static String getDataDir() {
		FileUtils.createDirectory(FONT_DIR + "/data");
		return FONT_DIR + "/data";
	}

	public static boolean isDownloaded(String key) {
		if (TextUtils.isEmpty(key)) {
			return false;
		}
		return FileUtils.exists(FONT_DIR + key);
	}

	/**
	 * An empty or null key deletes the whole font directory, downloaded fonts included; any
	 * failure is printed and swallowed, so callers get no signal.
	 */
	public static void saveCurrent(String fontKey) {
		try {
			if (TextUtils.isEmpty(fontKey)) {
				FileUtils.deleteDirectory(FONT_DIR);
			} else {
				FileUtils.createDirs(FONT_DIR + "/data");
				FileUtils.writeString(FONT_DIR + "/data", fontKey);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static String getFontPath(String key) {
		String path = null;
		if (!TextUtils.isEmpty(key)) {
			path = FONT_DIR + key;
		}
		return path;
	}

	private static char[] HEX_DIGITS = {
			'0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f',
	};

	/**
	 * Each byte becomes two characters, high nibble first; masking after the shift drops sign
	 * extension, so byte -1 gives "ff".
	 */
	private static String toHex(byte[] bb) {
		if (bb == null) {
			return null;
		}
		int i = 0;
		char[] chs = new char[2 * bb.length];
		for (byte b : bb) {
			// 得到高四位并转换成一个16进制码
			chs[i++] = HEX_DIGITS[(b >> 4) & 0xf];
			// 得到低四位并转换成一个16进制码
			chs[i++] = HEX_DIGITS[b & 0xf];
		}
		return new String(chs);
	}

	/**
	 * The return inside finally discards any exception, so null content yields null.
	 */
	@SuppressWarnings("finally")
	public static String md5(String content) {
		MessageDigest md = null;
		String result = null;
		try {
			md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(content.getBytes("UTF-8"));
			result = toHex(bytes);
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			return result;
		}
	}

}
