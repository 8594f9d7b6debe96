/*
 * Turns string keys into MD5 digests rendered as lowercase hex. md5 encodes the text as UTF-8,
 * digests it, and hands the bytes to toHex.
 */
package image.loader.app.hash;

import java.security.MessageDigest;

public class KeyHasher {

    /**
     * 对数据进行MD5签名
     *
     * @param data 数据
     * @return 签名
     */
    public static String md5(String data) {
        try {
            // Null or empty input yields null, as does any exception from the digest or the
            // encoding, so callers must handle null.
            if (data == null || data.length() == 0) {
                return null;
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data.getBytes("UTF-8"));
            return toHex(digest.digest());
        } catch (Exception ignore) {
        }
        return null;
    }

    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * 将字节数组转成十六进制字符串
     *
     * @param bytes    字节数组
     * @param offset   偏移位置
     * @param byteSize 使用的字节大小
     * @return 十六进制
     */
    public static String toHex(final byte[] bytes, int offset, int byteSize) {
        if (bytes == null) {
            throw new NullPointerException("bytes is null");
        }
        if (offset < 0 || (offset + byteSize) > bytes.length) {
            throw new IndexOutOfBoundsException();
        }
        // Two characters per byte, so a 16-byte MD5 digest gives 32 characters.
        char[] buf = new char[byteSize * 2];
        int c = 0;
        for (int i = 0; i < byteSize; i++) {
            byte b = bytes[i + offset];
            // Masking after the shift undoes sign extension: byte 0xAB is -85, -85 >> 4 is -6, and
            // -6 & 0x0F is 10, giving 'a'; then 0xAB & 0x0F gives 'b'.
            buf[c++] = HEX_DIGITS[(b >> 4) & 0x0F];
            buf[c++] = HEX_DIGITS[b & 0x0F];
        }
        return new String(buf, 0, c);
    }

    /**
     * 将字节数组转成十六进制字符串
     *
     * @param bytes 字节数组
     * @return 十六进制
     */
    public static String toHex(final byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException("bytes is null");
        }
        return toHex(bytes, 0, bytes.length);
    }

}
