/*
 * Converts chapter text to and from a stored string that begins with a format marker and, for
 * user-bound chapters, a header of timestamp and user ids ending in "XXSY_USERID#@". Writing goes
 * through wrapContent, which DES-encrypts with process and prepends the 3.1 marker and optional
 * header. Reading goes through deEncrypt, which picks a decoder by prefix: DES for 3.1, xorWithKey
 * for 3.0, hexToString for anything else. For bound chapters each decoder decodes only when the
 * header contains the current user id, and isNeedPurchase repeats that header test without
 * decoding. toVersion31 and replaceContent rewrite stored strings into the 3.1 form. Keys are
 * fetched from NetworkUtil on every call, and the only field is the log configuration.
 */
package com.nornenix;

import android.text.TextUtils;
import android.util.Base64;

import com.nornenix.UserSession;
import com.nornenix.app.AppGlobals;
import com.nornenix.thirdplatform.AnalyticsTracker;

import java.security.Key;
import java.util.AbstractList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChapterCipher {

    private static final Logger.LogConfig logConfig = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return ChapterCipher.class.getSimpleName();
        }
    };

    /**
     * Wraps the string as a read-only List view by delegating get and size to charAt and length,
     * so buildHexDigits can hand the characters to collection constructors without copying them
     * first.
     */
    private static List<Character> toCharList(final String content) {
        return new AbstractList<Character>() {
            @Override
            public Character get(int index) {
                return content.charAt(index);
            }

            @Override
            public int size() {
                return content.length();
            }
        };
    }

    /**
     * Decodes a 3.1 string: a bound one is DES-decrypted only if its header names the current
     * user, and an unbound one is always decrypted.
     */
    private static String deEncrypt_31(String chapterName, String bookName, String chapterContent, int isVip, boolean isLocalExist) {
        // Returned unchanged when the header does not contain the user id, so callers get the
        // marker text instead of chapter text.
        String result = "&NOT_PURCHASE&";
        try {
            String userId = UserSession.getUserId();
            if (chapterContent.startsWith("<version_3.1>@#XXSY_USERID")) {
                //是否有权限查看
                if (chapterContent.split("XXSY_USERID#@")[0].contains(userId)) {
                    String content;
                    try {
                        // split drops trailing empty strings, so content ending in the separator
                        // (for example "<version_3.1>@#XXSY_USERID5&&42XXSY_USERID#@") yields one
                        // element; the error is reported and "" is returned.
                        if (chapterContent.split("XXSY_USERID#@").length < 2) {
                            String errorPrefix = "deEncrypt_31--->bookId,chapterName,chapterContent--->";
                            AnalyticsTracker.reportError(AppGlobals.getContext(), errorPrefix + bookName + "   " + chapterName + "   " + chapterContent);
                            return "";
                        }
                        content = chapterContent.split("XXSY_USERID#@")[1];
                    } catch (Exception e) {
                        AnalyticsTracker.reportError(AppGlobals.getContext(), e.getMessage());
                        Logger.debug(logConfig, "");
                        return "";
                    }
                    // process decrypts with the shared DES key; each CRLF then becomes two LFs.
                    result = process(content, false).replace("\r\n", "\n\n");
                }
            } else {
                String content = chapterContent;
                if (chapterContent.startsWith("<version_3.1>")) {
                    // The marker is passed to split as a regular expression, and element 1 is the
                    // Base64 payload after it.
                    content = content.split("<version_3.1>")[1];
                }
                String result_new = process(content, false).replace("\r\n", "\n\n");
                String str1 = "";
                String str2 = "";
                String str3 = "";
                String str4 = "";
                if (result_new.contains(str1) || result_new.contains(str2) || result_new.contains(str3) || result_new.contains(str4)) {
                    result_new = result_new.replaceAll("\r\n", "\n\n");
                }

                // For a VIP chapter that exists locally, the result keeps the "&NOT_PURCHASE&"
                // prefix followed by the decoded text, for example "&NOT_PURCHASE&" + "Chapter
                // one".
                if (isVip == 1 && isLocalExist) {
                    result = result + result_new;
                } else {
                    result = result_new;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            result = chapterContent;
        }
        return result;

    }

    /**
     * Reverses encryptDes: Base64-decodes, then runs DES/CBC/PKCS5Padding with the key's UTF-8
     * bytes as both key and IV.
     */
    private static String decryptDes(String content, String encryptKey) {
        try {
            byte[] inBytes = Base64.decode(content, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            DESKeySpec des = new DESKeySpec(encryptKey.getBytes("UTF-8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            Key skey = keyFactory.generateSecret(des);
            // A DES IV must be exactly 8 bytes, so the key must encode to exactly 8 UTF-8 bytes,
            // or init throws and the fallback text is returned.
            IvParameterSpec iv = new IvParameterSpec(encryptKey.getBytes("UTF-8"));
            cipher.init(Cipher.DECRYPT_MODE, skey, iv);
            byte[] outBytes = cipher.doFinal(inBytes);
            // Uses the platform default charset, which is UTF-8 on Android and so matches the
            // UTF-8 bytes encryptDes encrypted.
            return new String(outBytes);
        } catch (Throwable e) {
            e.printStackTrace();
            // On any failure, returns a readable notice that is shown as the chapter text instead
            // of throwing.
            return "文章内容解密失败，请删除本章节的缓存，然后重新下载！";
        }
    }

    /**
     * Null input returns null. Empty input is replaced by a fixed notice before encryption, so the
     * stored string is never just a marker.
     */
    public static String wrapContent(String content, int maxAvailableChapterSerial) {
        if (content == null) {
            return null;
        }
        if (content.length() <= 0) {
            content = "该章节内容已下架";
        }
        String newContent = content;
        String userid = UserSession.getUserId();
        long time = System.currentTimeMillis();
        newContent = process(newContent, true);
        // Only the value 1 produces a bound header. For example, time 1000 and user "42" give
        // "<version_3.1>@#XXSY_USERID1000&&42XXSY_USERID#@" followed by the Base64 text.
        if (maxAvailableChapterSerial == 1) {
            newContent = "<version_3.1>@#XXSY_USERID" + time + "&&" + userid + "XXSY_USERID#@" + newContent;
        } else {
            newContent = "<version_3.1>" + newContent;
        }
        return newContent;
    }

    /**
     * Returns true when the chapter may not be shown. Empty content returns false.
     */
    public static boolean isNeedPurchase(String chapterContent, String userid, int isvip, boolean isLocalExist) {
        Logger.debug(logConfig, "isNeedPurchase------>userId,isvip,isLocalExist: " + userid + ", " + isvip + ", " + isLocalExist);
        boolean result = false;
        if (TextUtils.isEmpty(chapterContent)) {
            return result;
        }
        // The bound-header test applies only to VIP chapters and accepts all three format
        // prefixes, because all three keep user ids before the separator.
        if (isvip == 1 && (chapterContent.startsWith("<version_3.1>@#XXSY_USERID") || chapterContent.startsWith("<version_3.0>@#XXSY_USERID") || chapterContent.startsWith("@#XXSY_USERID"))) {
            Logger.debug(logConfig, "isNeedPurchase------>11111111111111111111");
            // A missing user id, or the id "0", counts as logged out, so the chapter needs
            // purchase.
            if (TextUtils.isEmpty(userid) || "0".equals(userid)) {
                result = true;
            } else {
                // This is a substring test on the header. With header
                // "<version_3.1>@#XXSY_USERID5&&42", user "42" gets false and user "7" gets true.
                String headStr = chapterContent.split("XXSY_USERID#@")[0];
                if (headStr == null || headStr.contains(userid)) {
                    result = false;
                } else {
                    result = true;
                }
            }
        } else if (isvip == 1 && isLocalExist) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    // Decodes groups of four characters written in the derived hex alphabet into single chars.
    private static String hexToString(String s) {
        if (s == null)
            return null;
        // The alphabet comes from buildHexDigits("0"), so each character's weight is its position
        // in that alphabet, not its usual hex value.
        String digit = buildHexDigits("0");
        int LEN = s.length();
        StringBuilder newRet = new StringBuilder();
        for (int start = 0; start < LEN; start += 4) {
            if (start + 4 >= LEN) {
                break;
            }
            String hex = s.substring(start, start + 4);
            int pow = 1;
            int val = 0;
            // Reads the group from right to left with weights 1, 16, 256 and 4096, so positions
            // p0..p3 give p0*4096 + p1*256 + p2*16 + p3, which is cast to one char.
            for (int digitIndex = 3; digitIndex >= 0; --digitIndex) {
                int pos = digit.indexOf(hex.charAt(digitIndex));
                val += pos * pow;
                pow *= 16;
            }
            newRet.append((char) val);
        }
        return newRet.toString();
    }

    /**
     * Dispatches by prefix, so chapterContent must be non-null, or startsWith throws. Content with
     * neither version marker goes to oldDeEncrypt.
     */
    public static String deEncrypt(String chapterName, String bookName, String chapterContent, int isVip, boolean isLocalExist) {
        String result = "";
        if (chapterContent.startsWith("<version_3.1>")) {
            Logger.info(logConfig, "deEncrypt-----use deEncrypt_31---->" + chapterName);
            result = deEncrypt_31(chapterName, bookName, chapterContent, isVip, isLocalExist);
        } else if (chapterContent.startsWith("<version_3.0>")) {
            Logger.info(logConfig, "deEncrypt-----use deEncrypt_30");
            result = deEncrypt_30(chapterName, bookName, chapterContent, isVip, isLocalExist);
        } else {
            Logger.info(logConfig, "deEncrypt-----use oldDeEncrypt");
            result = oldDeEncrypt(chapterName, bookName, chapterContent, isVip, isLocalExist);
        }
        return result;
    }

    /**
     * Same flow as deEncrypt_31, with xorWithKey in place of DES. It has no outer catch, so an
     * exception, such as a bad split index after the marker, reaches the caller.
     */
    private static String deEncrypt_30(String chapterName, String bookName, String chapterContent, int isVip, boolean isLocalExist) {
        String result = "&NOT_PURCHASE&";

        String userId = UserSession.getUserId();
        if (chapterContent.startsWith("<version_3.0>@#XXSY_USERID")) {
            //是否有权限查看
            if (chapterContent.split("XXSY_USERID#@")[0].contains(userId)) {
                String content;
                try {
                    if (chapterContent.split("XXSY_USERID#@").length < 2) {
                        String errorPrefix = "deEncrypt_30--->bookId,chapterName,chapterContent--->";
                        AnalyticsTracker.reportError(AppGlobals.getContext(), errorPrefix + bookName + "   " + chapterName + "   " + chapterContent);
                        return "";
                    }
                    content = chapterContent.split("XXSY_USERID#@")[1];
                } catch (Exception e) {
                    AnalyticsTracker.reportError(AppGlobals.getContext(), e.getMessage());
                    Logger.debug(logConfig, "");
                    return "";
                }
                // XOR with a fixed key value is its own inverse, so the same xorWithKey call that
                // toVersion31 uses also decodes here.
                result = xorWithKey(content).replace("\r\n", "\n\n");
            }
        } else {
            String content = chapterContent;
            if (chapterContent.startsWith("<version_3.0>")) {
                content = content.split("<version_3.0>")[1];
            }
            String result_new = xorWithKey(content).replace("\r\n", "\n\n");
            String str1 = "";
            String str2 = "";
            String str3 = "";
            String str4 = "";
            if (result_new.contains(str1) || result_new.contains(str2) || result_new.contains(str3) || result_new.contains(str4)) {
                result_new = result_new.replaceAll("\r\n", "\n\n");
            }

            if (isVip == 1 && isLocalExist) {
                result = result + result_new;
            } else {
                result = result_new;
            }
        }
        return result;

    }

    /**
     * Fetches the DES key on every call. Content stored by wrapContent decrypts only while
     * NetworkUtil.getKey(8, "") keeps returning the same value.
     */
    public static String process(String content, boolean isEncrypt) {
        String encryptKey = NetworkUtil.getKey(8, "");
        if (isEncrypt) {
            return encryptDes(content, encryptKey);
        } else {
            return decryptDes(content, encryptKey);
        }
    }

    /**
     * Encrypts UTF-8 bytes and returns Base64 in DEFAULT mode, which inserts line breaks. On
     * failure it returns "", and wrapContent still prepends its marker to that.
     */
    private static String encryptDes(String content, String encryptKey) {
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            DESKeySpec des = new DESKeySpec(encryptKey.getBytes("UTF-8"));//设置密钥参数
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");//获得密钥工厂
            Key skey = keyFactory.generateSecret(des);//得到密钥对象
            IvParameterSpec iv = new IvParameterSpec(encryptKey.getBytes("UTF-8"));
            cipher.init(Cipher.ENCRYPT_MODE, skey, iv);
            byte[] outBytes2 = cipher.doFinal(content.getBytes("UTF-8"));
            return Base64.encodeToString(outBytes2, Base64.DEFAULT);
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Handles content without a version marker. A bound header "@#XXSY_USERID...XXSY_USERID#@" is
     * checked against the user, and the payload is decoded by hexToString.
     */
    public static String oldDeEncrypt(String chapterName, String bookName, String chapterContent, int isVip, boolean isLocalExist) {
        String result = "&NOT_PURCHASE&";
        if (chapterContent.startsWith("@#XXSY_USERID")) {
            //是否有权限查看
            String userId = UserSession.getUserId();
            if (chapterContent.split("XXSY_USERID#@")[0].contains(userId)) {
                String content;
                try {
                    if (chapterContent.split("XXSY_USERID#@").length < 2) {
                        String errorPrefix = "oldDeEncrypt111111--->bookId,chapterName,chapterContent--->";
                        AnalyticsTracker.reportError(AppGlobals.getContext(), errorPrefix + bookName + "   " + chapterName + "   " + chapterContent);
                        return "";
                    }
                    content = chapterContent.split("XXSY_USERID#@")[1];
                } catch (Exception e) {
                    AnalyticsTracker.reportError(AppGlobals.getContext(), e.getMessage());
                    Logger.debug(logConfig, "");
                    return "";
                }
                result = hexToString(content).replace("\r\n", "\n\n");
            }
        } else {
            String content = chapterContent;
            // An unbound "@#DOWNLOAD_TIME...DOWNLOAD_TIME#@" header is dropped before decoding.
            // Any other content is decoded whole.
            if (chapterContent.startsWith("@#DOWNLOAD_TIME")) {
                content = chapterContent.split("DOWNLOAD_TIME#@")[1];
            }
            String result_new = hexToString(content).replace("\r\n", "\n\n");
            String str1 = "";
            String str2 = "";
            String str3 = "";
            String str4 = "";
            if (result_new.contains(str1) || result_new.contains(str2) || result_new.contains(str3) || result_new.contains(str4)) {
                result_new = result_new.replaceAll("\r\n", "\n\n");
            }

            if (isVip == 1 && isLocalExist) {
                result = result + result_new;
            } else {
                result = result_new;
            }
        }
        return result;

    }

    /**
     * Re-encodes stored content into the 3.1 form. Null or empty input returns null.
     */
    public static String toVersion31(String chapterContent) {
        if (chapterContent != null && chapterContent.length() > 0) {
            String userid = UserSession.getUserId();
            long time = System.currentTimeMillis();
            String newContent = "";
            if (chapterContent.startsWith("<version_3.1>@#XXSY_USERID") || chapterContent.startsWith("<version_3.0>@#XXSY_USERID") || chapterContent.startsWith("@#XXSY_USERID")) {
                // For old bound content, the payload is decoded and re-encrypted, and the existing
                // header is kept with "_" and the current id appended.
                // "@#XXSY_USERIDT&&42XXSY_USERID#@..." read by user 7 becomes a header ending
                // "T&&42_7", which passes isNeedPurchase for both 42 and 7.
                if (chapterContent.startsWith("@#XXSY_USERID")) {
                    String content = process(hexToString(chapterContent.split("XXSY_USERID#@")[1]), true);
                    newContent = ("<version_3.1>@#XXSY_USERID" + chapterContent.split("@#XXSY_USERID")[1]).split("XXSY_USERID#@")[0] + "_" + userid + "XXSY_USERID#@" + content;
                } else if (chapterContent.startsWith("<version_3.0>@#XXSY_USERID")) {
                    String content = process(xorWithKey(chapterContent.split("XXSY_USERID#@")[1]), true);
                    newContent = ("<version_3.1>@#XXSY_USERID" + chapterContent.split("<version_3.0>@#XXSY_USERID")[1]).split("XXSY_USERID#@")[0] + "_" + userid + "XXSY_USERID#@" + content;
                } else {
                    // Already 3.1 and bound: the encrypted payload is reused unchanged, and only
                    // the header gains "_" plus the current id.
                    String head = chapterContent.split("XXSY_USERID#@")[0];
                    String content = chapterContent.split("XXSY_USERID#@")[1];
                    newContent = head + "_" + userid + "XXSY_USERID#@" + content;
                }
            } else if (chapterContent.startsWith("@#DOWNLOAD_TIME")) {
                // Unbound old formats are decoded with their own decoder, re-encrypted, and given
                // a new header with the current time and user.
                String content = process(hexToString(chapterContent.split("DOWNLOAD_TIME#@")[1]), true);
                newContent = "<version_3.1>@#XXSY_USERID" + time + "&&" + userid + "XXSY_USERID#@" + content;
            } else if (chapterContent.startsWith("<version_3.0>")) {
                String content = process(xorWithKey(chapterContent.split("<version_3.0>")[1]), true);
                newContent = "<version_3.1>@#XXSY_USERID" + time + "&&" + userid + "XXSY_USERID#@" + content;
            } else if (chapterContent.startsWith("<version_3.1>")) {
                // Unbound 3.1 already holds DES text, so only the bound header is added.
                String content = chapterContent.split("<version_3.1>")[1];
                newContent = "<version_3.1>@#XXSY_USERID" + time + "&&" + userid + "XXSY_USERID#@" + content;
            } else {
                // Content in no known format is placed after the header as is, without passing
                // through process.
                String content = chapterContent;
                newContent = "<version_3.1>@#XXSY_USERID" + time + "&&" + userid + "XXSY_USERID#@" + content;
            }
            return newContent;
        }
        return null;
    }

    /**
     * Encrypts new text and gives it a form taken from the old stored string. Null or empty
     * arguments, or an old string with no known prefix, return null.
     */
    public static String replaceContent(String newContent, String oldContent) {
        Logger.info(logConfig, "encrypt:replace old content: ");
        String result = null;
        if (newContent != null && newContent.length() > 0 && oldContent != null && oldContent.length() > 0) {
            long time = System.currentTimeMillis();
            newContent = process(newContent, true);
            if (oldContent.startsWith("<version_3.1>@#XXSY_USERID")
                    || oldContent.startsWith("<version_3.0>@#XXSY_USERID")
                    || oldContent.startsWith("@#XXSY_USERID")) {
                // Keeps the ids after the first "&&", so the old header must contain "&&" or
                // indexing throws. Old "<version_3.1>@#XXSY_USERID5&&42XXSY_USERID#@x" at time 9
                // gives "9&&42XXSY_USERID#@" plus the new payload.
                String head = oldContent.split("&&")[1];
                head = head.split("XXSY_USERID#@")[0];
                result = "" + time + "&&" + head + "XXSY_USERID#@" + newContent;
            } else if (oldContent.startsWith("@#DOWNLOAD_TIME")
                    || oldContent.startsWith("<version_3.0>")
                    || oldContent.startsWith("<version_3.1>")) {
                // Unbound old content of any version is replaced by the 3.1 unbound form.
                result = "<version_3.1>" + newContent;
            }
            if (result == null) {
                Logger.debug(logConfig, "encrypt: old content has no head,return null");
            }
        }
        return result;
    }

    // Builds the digit alphabet used by hexToString: digest characters first, then the plain hex digits.
    private static String buildHexDigits(String seed) {
        // The digest is taken of the seed string. The upper-casing uses the default locale.
        String digits = NetworkUtil.digest(32, "" + seed);
        String str = digits.toUpperCase(Locale.getDefault());
        // LinkedHashSet keeps first-occurrence order and drops repeats, so every character appears
        // once, and indexOf in hexToString returns its first position.
        LinkedHashSet<Character> chars = new LinkedHashSet<Character>(toCharList(str));
        chars.addAll(toCharList("0123456789ABCDEF"));
        Character[] retstr = chars.toArray(new Character[]{});
        StringBuilder sb = new StringBuilder();
        for (Character c : retstr) {
            sb.append(c.charValue());
        }
        return sb.toString();
    }

    /**
     * Each key char is XORed with (key length - i), but only the first adjusted char is then
     * applied to every content char. With key length 5 and first char 0x61, the mask is 0x64, and
     * 'A' (0x41) becomes 0x25. Applying it twice restores the text.
     */
    public static String xorWithKey(String chapter) {
        final String xorKey = NetworkUtil.getXorKey("");
        char[] CFiles = chapter.toCharArray();
        char[] CKeys = xorKey.toCharArray();
        for (int i = 0; i < CKeys.length; i++) {
            CKeys[i] ^= (CKeys.length - i);
        }
        for (int i = 0; i < CFiles.length; i++) {
            CFiles[i] ^= (CKeys[0]);
        }
        return new String(CFiles);
    }

    // The names the reader uses. The content checks are isNeedPurchase's: true when the chapter
    // may not be shown to this user (isReadable's callers treat true as "not loadable").
    public static boolean needsPurchase(String chapterContent, String userid, int isvip, boolean isLocalExist) {
        return isNeedPurchase(chapterContent, userid, isvip, isLocalExist);
    }

    /**
     * Returns isNeedPurchase's result unchanged, so true means the chapter needs purchase.
     */
    public static boolean isInvalid(String chapterContent, String userid, int isvip, boolean isLocalExist) {
        return isNeedPurchase(chapterContent, userid, isvip, isLocalExist);
    }

    /**
     * Same result as isNeedPurchase: true means purchase is needed, not that the chapter can be
     * read.
     */
    public static boolean isReadable(String chapterContent, String userid, int isvip, boolean isLocalExist) {
        return isNeedPurchase(chapterContent, userid, isvip, isLocalExist);
    }

    // Reading a chapter file's text
    public static String decrypt(String chapterName, String bookName, String chapterContent, int isVip, boolean isLocalExist) {
        return deEncrypt(chapterName, bookName, chapterContent, isVip, isLocalExist);
    }

    /**
     * Same as decrypt: it decodes through deEncrypt and builds nothing else.
     */
    public static String buildContent(String chapterName, String bookName, String chapterContent, int isVip, boolean isLocalExist) {
        return deEncrypt(chapterName, bookName, chapterContent, isVip, isLocalExist);
    }

    // Writing a chapter's text to its file; a VIP chapter's file is bound to the user
    public static String encrypt(String content, int isVip) {
        // isVip is passed as maxAvailableChapterSerial, so only isVip == 1 gets the user-bound
        // header.
        return wrapContent(content, isVip);
    }

    public static String encodeContent(String content) {
        return wrapContent(content, 0);
    }

    /**
     * Despite the name, this encrypts through wrapContent in the unbound form, exactly like
     * encodeContent.
     */
    public static String decode(String content) {
        return wrapContent(content, 0);
    }
}
