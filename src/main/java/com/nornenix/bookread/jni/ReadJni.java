/*
 * Exposes native methods from a JNI library loaded during class initialization; a load failure is
 * caught and recorded instead of propagating.
 */
package com.nornenix.bookread.jni;

import android.graphics.Bitmap;

public class ReadJni {

    /**
     * Cleared only by the static block's catch, so checking it before a native call avoids an
     * UnsatisfiedLinkError when the library failed to load.
     */
    public static boolean libraryLoaded = true;

    static {
        try {
            System.loadLibrary("xxsy");
        } catch(Throwable e) {
            e.printStackTrace();
            libraryLoaded = false;
        }
    }

    public native void renderPage(Bitmap  bitmap, String pagePos);
    public native boolean deleteString(String fileName, String key);
    public native int scanBook(String fileName);

    public native String readFile(String fileName);
    public native boolean writeFile(String fileName, String value);

    public native long inflate(int streamId, byte[] in, int inOffset, int inLength, byte[] out);
    public native int startInflating();
    public native void endInflating(int streamId);
}
