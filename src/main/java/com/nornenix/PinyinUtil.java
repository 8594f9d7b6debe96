/*
 * Turns strings into letter initials with pinyin4j. toPinyin and toPinyinAlt replace each
 * character above 127 with the first letter of its first toneless upper-case reading, and keep all
 * other characters. getPinyin wraps that conversion and swallows the format exception.
 * getFirstLetter reduces the result to one letter, or "#" when it is empty. The one shared format
 * object configures every lookup.
 */
package com.nornenix;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {

    /**
     * log配置信息
     */
    private static final Logger.LogConfig logConfig = new Logger.LogConfig() {

        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return "PinYinUtil";
        }
    };

    /**
     * Set once in the static block and shared by every call: upper case, no tone marks.
     */
    private static final HanyuPinyinOutputFormat format;

    static {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    private static final String EMPTY = "";

    /**
     * A null or blank string is returned unchanged, so whitespace is not trimmed from the result.
     */
    public static String toPinyin(String chinaese) throws BadHanyuPinyinOutputFormatCombination {
        String pinyinStr = "";
        if (chinaese == null || EMPTY.equals(chinaese.trim())) {
            return chinaese;
        }
        char[] arr = chinaese.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (char chinese : arr) {
            // Only characters above 127 are looked up. A character with several readings uses the
            // first, and one with no reading is kept as is; for example, "中a" gives "Za".
            if (chinese > 127) {
                String[] pinyinGroup = PinyinHelper.toHanyuPinyinStringArray(chinese, format);
                if (pinyinGroup != null && pinyinGroup.length > 0) {
                    sb.append(pinyinGroup[0].toCharArray()[0]);
                } else {
                    sb.append(chinese);
                }
            } else {
                sb.append(chinese);
            }
        }
        pinyinStr = sb.toString();
        return pinyinStr;
    }

    /**
     * orgStr must be non-null, or startsWith throws. If toPinyin fails, the exception is printed
     * and "" is returned.
     */
    public static String getPinyin(String orgStr) {
        if (orgStr.startsWith("")) {
            orgStr = orgStr.replace("", "");
        }
        if (orgStr.startsWith("")) {
            orgStr = "" + orgStr;
        }

        String firstLetter = "";
        try {
            firstLetter = toPinyin(orgStr);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }

        Logger.info(logConfig, "" + orgStr + "" + firstLetter);
        return firstLetter;
    }

    /**
     * Empty conversion output maps to "#". Whitespace-only input comes back unchanged from
     * toPinyin, so its first character is returned.
     */
    public static String getFirstLetter(String chName) {
        String firstChar = getPinyin(chName);

        if (TextUtils.isEmpty(firstChar)) {
            return "#";
        } else {
            // For output such as "unknownX", the character after the 7-letter prefix is used,
            // giving "X".
            if (firstChar.startsWith("unknown") && firstChar.length() > 7) {
                Logger.info(logConfig, "getChNameFirstLetter:" + firstChar.substring(7, 8));
                return firstChar.substring(7, 8).toUpperCase();
            }
            return firstChar.substring(0, 1).toUpperCase();
        }

    }

    /**
     * Follows the same steps as toPinyin, with the same results for every input.
     */
    public static String toPinyinAlt(String chinaese) throws BadHanyuPinyinOutputFormatCombination {
        String pinyinStr = "";
        if (chinaese == null || EMPTY.equals(chinaese.trim())) {
            return chinaese;
        }
        char[] arr = chinaese.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (char chinese : arr) {
            if (chinese > 127) {
                String[] pinyinGroup = PinyinHelper.toHanyuPinyinStringArray(chinese, format);
                if (pinyinGroup != null && pinyinGroup.length > 0) {
                    sb.append(pinyinGroup[0].toCharArray()[0]);
                } else {
                    sb.append(chinese);
                }
            } else {
                sb.append(chinese);
            }
        }
        pinyinStr = sb.toString();
        return pinyinStr;
    }

}
