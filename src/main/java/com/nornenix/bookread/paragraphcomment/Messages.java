package com.nornenix.bookread.paragraphcomment;

import android.os.Environment;

import java.io.File;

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

    public static class PathUtil {

        /**
         * A path that names an existing file.
         */
        public static boolean isValidPath(String path) {
            return new File(path).isFile();
        }
    }

    /** The paragraph cache and input helpers, under the name the reader's loader uses. */
    public static class ParagraphCommentApi extends com.nornenix.bookread.paragraphcomment.ParagraphCommentApi {
    }
}
