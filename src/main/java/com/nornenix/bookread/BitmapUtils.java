/*
 * Wraps bitmap creation, decoding and PNG encoding so that failures come back as null instead of
 * being thrown, and maps a pixel config to its bytes per pixel. decodeBytes and compressToBytes
 * convert between a Bitmap and a byte array, and each method stands alone with no shared state.
 */
package com.nornenix.bookread;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * @Description  Bitmap工具类.
 */
public class BitmapUtils {

    /**
     * Catching Throwable turns OutOfMemoryError and invalid sizes into a null result, so callers
     * must check for null.
     */
    public static Bitmap createBitmap(int width, int height,
                                      Bitmap.Config config) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (Throwable e) {
            ;
        }

        return bitmap;
    }

    public static Bitmap decodeBytes(byte[] data) {
        if (data == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            // decodeByteArray also returns null by itself for bytes it cannot decode, so null
            // covers both that case and a caught error.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (OutOfMemoryError oom) {
            bitmap = null;
            oom.printStackTrace();
        } catch (Exception ex) {
            bitmap = null;
            ex.printStackTrace();
        }

        return bitmap;
    }

    public static byte[] compressToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        byte[] data = null;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // PNG is lossless, so the encoder ignores the quality value 10; the output size does
            // not change with it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 10, os);
            data = os.toByteArray();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return data;
    }

    public static int getBytesPerPixel(Bitmap.Config config) {
        // Configs not listed in the switch keep this default of 2, and a null config throws
        // NullPointerException at the switch.
        int size = 2;
        switch (config) {
            case ALPHA_8:
                size = 1;
                break;
            case RGB_565:
                size = 2;
                break;
            case ARGB_4444:
                size = 2;
                break;
            case ARGB_8888:
                size = 4;
                break;
        }

        return size;
    }
}
