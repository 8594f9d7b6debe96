/*
 * Turns Unix timestamps given as digit strings into date text, using the pattern held by a
 * DateFormatType, and parses date strings back into Date objects. formatSeconds and formatMillis
 * accept only 10- or 13-digit input, convert it to the unit they need, then format through
 * getFormat, which reuses a single static SimpleDateFormat and changes its pattern on each call.
 * Bad input comes back as the string "0" rather than as an exception, except in formatTimeAuto,
 * which does its own parsing first.
 */
package com.nornenix.bookread;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	/**
	 * 设置格式
	 */
	private static SimpleDateFormat cachedFormat = null;

	public static final String EMPTY_8 = "";
	public static final String EMPTY_6 = "";
	public static final String EMPTY_2 = "";
	public static final String EMPTY_3 = "";
	public static final String EMPTY_4 = "";
	public static final String EMPTY_5 = "";
	public static final String EMPTY_7 = "";
	public static final String EMPTY_1 = "";
	public static final String PATTERN_CN_FULL = "yyyy年MM月dd日 HH:mm:ss";
	public static final String PATTERN_CN_MINUTE = "yyyy年MM月dd日 HH:mm";
	public static final String PATTERN_DASH_FULL = "yyyy-MM-dd HH:mm:ss";
	public static final String PATTERN_DASH_MINUTE = "yyyy-MM-dd HH:mm";
	public static final String PATTERN_DASH_DATE = "yyyy-MM-dd";
	public static final String PATTERN_DOT_DATE = "yyyy.MM.dd";
	public static final String PATTERN_DASH_SPACED = "yyyy-MM-dd   HH:mm:ss";

	/**
	 * Each constant carries the pattern string that getFormat hands to SimpleDateFormat.
	 */
	public enum DateFormatType {
		FORMAT_1(PATTERN_CN_FULL), FORMAT_10(EMPTY_4), FORMAT_11(EMPTY_5),
		FORMAT_12(EMPTY_6), FORMAT_13(EMPTY_7), FORMAT_14(EMPTY_1), FORMAT_15(
				EMPTY_8), FORMAT_2(PATTERN_DASH_SPACED), FORMAT_3(
				PATTERN_DASH_DATE), FORMAT_4(PATTERN_DOT_DATE), FORMAT_5(
				EMPTY_2), FORMAT_6(EMPTY_3), FORMAT_7(PATTERN_DASH_FULL), FORMAT_8(
				PATTERN_CN_MINUTE), FORMAT_9(PATTERN_DASH_MINUTE);

		private String pattern;

		private DateFormatType(String pattern) {
			this.pattern = pattern;
		}

		public String getPattern() {
			return pattern;
		}
	}

	/**
	 * 以秒为单位的时间戳格式化（13位时截取前10位）
	 */
	public static String formatSeconds(String timestamp, DateFormatType format) {
		// Null, empty, "0" and any length other than 10 or 13 all return the string "0".
		if (!TextUtils.isEmpty(timestamp) && !"0".equals(timestamp)
				&& (timestamp.length() == 10 || timestamp.length() == 13)) {
			if (timestamp.length() == 13) {
				// A 13-digit value is cut to seconds by dropping its last three digits, so
				// "1234567890123" becomes "1234567890".
				timestamp = timestamp.substring(0, 10);
			}
			SimpleDateFormat dateFormat = getFormat(format);
			try {
				// Text that is not a number makes Long.valueOf throw NumberFormatException, which
				// the catch turns into "0"; multiplying by 1000 turns seconds back into
				// milliseconds for Date.
				String date = dateFormat.format(new Date(Long
						.valueOf(timestamp) * 1000));
				return date;
			} catch (Exception e) {
				return "0";
			}
		} else {
			return "0";
		}
	}

	public static SimpleDateFormat getFormat(DateFormatType format) {
		// The first call creates the shared formatter and later calls only reapply a pattern, so a
		// formatter returned earlier takes on whatever pattern the next call sets.
		if (cachedFormat == null) {
			cachedFormat = new SimpleDateFormat(format.getPattern());
		} else {
			cachedFormat.applyPattern(format.getPattern());
		}
		return cachedFormat;
	}

	public static Long currentTimeSeconds() {
		// Integer division drops the millisecond remainder.
		return System.currentTimeMillis() / 1000;
	}

	public static String formatNow(DateFormatType format) {
		return formatSeconds(String.valueOf(currentTimeSeconds()), format);
	}

	/**
	 * 以毫秒为单位的时间戳格式化（10位时补齐为毫秒）
	 */
	public static String formatMillis(String time, DateFormatType format) {
		if (TextUtils.isEmpty(time) || "0".equals(time)
				|| (time.length() != 10 && time.length() != 13)) {
			return "0";
		}
		// A 10-digit value in seconds gets three zeros appended, so "1234567890" becomes
		// "1234567890000".
		if (time.length() == 10) {
			time = time + "000";
		}
		SimpleDateFormat dateFormat = getFormat(format);
		try {
			String date = dateFormat
					.format(new Date(Long.valueOf(time).longValue()));
			return date;
		} catch (Exception e) {
			return "0";
		}
	}

	/**
	 * 时间格式转换（当天与非当天使用不同格式）
	 */
	public static String formatTimeAuto(String time) {
		// No null or length check comes first: null throws NullPointerException here, non-digit
		// text throws NumberFormatException at parseLong, and other lengths still parse but then
		// get "0" back from formatMillis.
		if (time.length() == 10) {
			time = time + "000";
		}
		// The current year and day are read before setTimeInMillis replaces the calendar's time
		// with the given one.
		Calendar calendar = Calendar.getInstance();
		int yearNow = calendar.get(Calendar.YEAR);
		int dayNow = calendar.get(Calendar.DAY_OF_YEAR);
		calendar.setTimeInMillis(Long.parseLong(time));
		int yearThen = calendar.get(Calendar.YEAR);
		int dayThen = calendar.get(Calendar.DAY_OF_YEAR);
		int flag = 1;
		// The same day means the same year and the same day of the year in the default time zone;
		// such times use FORMAT_11 and all others use FORMAT_13.
		if ((yearNow == yearThen) && (dayNow == dayThen)) {
			flag = 2;
		}
		return flag == 2 ? formatMillis(String.valueOf(time),
				DateFormatType.FORMAT_11) : formatMillis(String.valueOf(time),
				DateFormatType.FORMAT_13);
	}

	/**
	 * 按格式解析时间字符串，失败时返回null
	 */
	public static Date parseDate(String dateStr, String format) {
		// A new formatter is made here, so the shared cached pattern stays unchanged; an invalid
		// pattern throws IllegalArgumentException from this constructor, outside the try.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		Date date = null;
		try {
			// If parsing throws, the failure is printed and null is returned.
			date = dateFormat.parse(dateStr);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return date;
	}

	public static String formatDate(DateFormatType format) {
		return formatNow(format);
	}
}
