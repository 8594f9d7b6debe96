/*
 * Holds shared constants: string keys, zero-length int arrays, a number formatter, an ordered list
 * of reading-background names, and fixed integer values. The class has no methods, so other code
 * reads these static fields directly.
 */
package com.nornenix.bookread;

import java.text.DecimalFormat;

public class ColorPalette {
	public static final String EMPTY_A = "";
	public static final String EMPTY_B = "";
	public static final String EMPTY_C = "";
	public static final String EMPTY_D = "";
	public static final String CACHE_FINISHED = "cache_finished";
	public static final String THIRD_PART_KEY = "third_part";
	public static final String SYNC_PROGRESS_KEY = "synchronize_read_progress";
	
	/**
	 * Each EMPTY_INTS array has length zero, so a loop over one runs no times, and reading any
	 * index throws ArrayIndexOutOfBoundsException.
	 */
	public static final int[] EMPTY_INTS_1 = {};
	public static final int[] EMPTY_INTS_2 = {};
	public static final int[] EMPTY_INTS_3 = {};
	public static final int[] EMPTY_INTS_4 = {};
	public static final int[] EMPTY_INTS_5 = {};
	public static final int[] EMPTY_INTS_6 = {};
	public static final int[] EMPTY_INTS_7 = {};
	public static final int[] EMPTY_INTS_8 = {};
	public static final int[] EMPTY_INTS_9 = {};
	public static final int[] EMPTY_INTS_10 = {};
	public static final int[] EMPTY_INTS_11 = {};
	public static final int[] EMPTY_INTS_12 = {};
	public static final int[] EMPTY_INTS_13 = {};

	/**
	 * "#0.##" keeps at least one integer digit and at most two fraction digits, dropping trailing
	 * zeros, so 3.456 formats as "3.46", 0.5 as "0.5" and 2.0 as "2".
	 */
	public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#0.##");
	/**
	 * The array holds 13 entries in a fixed order, from "read_bg_mise" at index 0 to
	 * "read_bg_more" at index 12, so inserting or reordering entries changes which name a given
	 * index selects.
	 */
	public static final String[] READ_BG_NAMES = new String[] { "read_bg_mise", "",
		              "read_bg_parchment", "read_bg_cuizhulin", "read_bg_yamazong", "read_bg_feicuilv", "read_bg_shazhi",
		              "read_bg_shuimo", "read_bg_qianfen", "read_bg_mizhi", "read_bg_weilan", "read_bg_zidingyi", "read_bg_more" };
	/**
	 * These are compile-time constants, so Java copies their values into each class that reads
	 * them, and a change here only takes effect once those classes are recompiled.
	 */
	public static final boolean FLAG_ENABLED = true;
	public static final int VALUE_1 = 1;
	public static final int VALUE_9 = 9;
	public static final int VALUE_8 = 8;
	public static final int VALUE_7 = 7;
	public static final int VALUE_NEG_1 = -1;
	public static final int VALUE_NEG_14 = -14;
	public static final int VALUE_NEG_13 = -13;
	public static final int VALUE_NEG_12 = -12;
	public static final int VALUE_NEG_11 = -11;
	public static final int VALUE_NEG_10 = -10;
	public static final int VALUE_NEG_7 = -7;
	public static final int VALUE_NEG_6 = -6;
	public static final int VALUE_NEG_4 = -4;
	public static final int VALUE_NEG_2 = -2;
	public static final int COLOR_WHITE_WARM = -2752512;
	public static final int COLOR_GRAY_LIGHT = -1644826;
	public static final int COLOR_GRAY_DARK = -6447715;
	public static final int COLOR_BROWN_DEEP = -9109504;
	public static final int COLOR_BLUE_DEEP = -14117633;
}
