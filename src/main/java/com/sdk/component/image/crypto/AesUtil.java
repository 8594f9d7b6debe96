/*
 * Wraps javax.crypto AES as helpers that work on Base64 strings: ECB and CBC encryption and
 * decryption, plus a key rotation helper. Each call builds its own key spec and Cipher, so the
 * methods share no state. Failures inside the cipher steps are caught and turned into a null
 * result. The decrypt methods expect the Base64 text their matching encrypt method produces.
 */
package com.sdk.component.image.crypto;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.component.utils.$LLLLLLLLLLLLLLL_2;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    /**
     * Rotates a 16-character key by 8 characters; any other input gives null.
     */
    public static String rotateKey(String secretKey) {
        if (secretKey != null && secretKey.length() == 16) {
            // Doubling the key and taking characters 8 to 23 swaps its two halves, so
            // "0123456789abcdef" becomes "89abcdef01234567".
            return secretKey.concat(secretKey).substring(8, 24);
        }
        return null;
    }

    /**
     * The key string's bytes are used directly as the AES key, so they must be 16, 24 or 32 bytes
     * long. Otherwise init throws, the error is printed and null is returned.
     */
    public static String encryptEcb(byte[] result, String secretKey) {
        try {
            SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(result), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 不包含向量
     */
    @Deprecated
    @Nullable
    public static String decryptEcb(String content, String secretKey) {
        // Null or empty input returns null before any Base64 decoding is tried.
        if (TextUtils.isEmpty(content))
            return null;
        try {
            byte[] encrypt = Base64.decode(content, Base64.DEFAULT);
            SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] result = cipher.doFinal(encrypt);
            return new String(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加密
     */
    public static String encryptCbc(String content, @NonNull String iv, @NonNull String secretKey) {
        // The key spec is built outside the try, so an exception from it reaches the caller
        // instead of becoming a null result.
        SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");//"算法/模式/补码方式"
            // The IV string's bytes must be 16 bytes for AES-CBC, and decryptCbc needs the same IV
            // and key to recover the text.
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv.getBytes()));
            // The plain text is encoded as UTF-8 before encryption.
            byte[] result = cipher.doFinal(content.getBytes("utf-8"));
            return Base64.encodeToString(result, Base64.DEFAULT);
        } catch (Throwable e) {
            // The message of any Throwable is passed to $LLLLLLLLLLLLLLL_2.$11111111111111, and
            // the method returns null.
            $LLLLLLLLLLLLLLL_2.$11111111111111(e.getMessage());
        }
        return null;
    }

    /**
     * 解密
     */
    public static String decryptCbc(String content, @NonNull String iv, @NonNull String secretKey) {
        if (TextUtils.isEmpty(content))
            return null;
        try {
            // Reverses encryptCbc by decoding the Base64 text first, then decrypting it with the
            // same key and IV.
            byte[] encrypt = Base64.decode(content, Base64.DEFAULT);
            SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            //"算法/模式/补码方式"
            IvParameterSpec ivSpecivParameterSpec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpecivParameterSpec);
            byte[] result = cipher.doFinal(encrypt);
            return new String(result);
        } catch (Exception e) {
            $LLLLLLLLLLLLLLL_2.$11111111111111(e.getMessage());
        }
        return null;
    }
}
