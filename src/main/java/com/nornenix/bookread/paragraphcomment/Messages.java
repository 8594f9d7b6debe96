package com.nornenix.bookread.paragraphcomment;

import android.os.Environment;

/**
 * Helpers of the paragraph comments and the files they keep.
 */
public class Messages {

    /**
     * The shared storage root that the app's own folders ("/nornenix/...") are made under.
     */
    public static class StorageUtils {

        public static String getRootPath() {
            return Environment.getExternalStorageDirectory().getPath();
        }

        public static String getStoragePath() {
            return getRootPath();
        }

        public static String getRootDir() {
            return getRootPath();
        }
    }
}
