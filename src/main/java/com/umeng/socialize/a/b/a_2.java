/*
 * Picks an umeng_cache folder under external storage when it is mounted, or else under the data
 * directory, records its path in c.d, creates it if needed and empties it through a(String). b()
 * is a second entry point to the same work. c() gives free space in whole megabytes, and a_3
 * orders the files oldest first before they are deleted.
 */
package com.umeng.socialize.a.b;

import android.os.Environment;
import android.os.StatFs;

import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.UmengText;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 清理本地 umeng_cache 缓存目录：目录中的文件总大小大于0，或者 SDCard 可用空间不足 40MB 时，
 * 按修改时间排序后删除目录中的全部文件
 */
public class a_2 {

    private static class a_3 implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            return a((File) object1, (File) object2);
        }

        public int a(File f1, File f2) {
            // Ascending by lastModified, so older files sort first: times 100 and 200 give -1.
            if (f1.lastModified() > f2.lastModified()) {
                return 1;
            } else if (f1.lastModified() == f2.lastModified()) {
                return 0;
            } else {
                return -1;
            }
        }

    }

    public static void a() {
        // Only the exact MEDIA_MOUNTED state counts; a read-only mount falls back to the data
        // directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            c.d = Environment.getExternalStorageDirectory().getPath() + File.separator + "umeng_cache"
                    + File.separator;
        } else {
            c.d = Environment.getDataDirectory().getPath() + File.separator + "umeng_cache"
                    + File.separator;
        }

        File umenCacheDir = new File(c.d);

        if (!umenCacheDir.exists()) {
            umenCacheDir.mkdir();
        }

        try {
            a(c.d);
        } catch (Exception e) {
            Log.um(UmengText.CLEAN_CACHE_ERROR + e.toString());
        }

        System.gc();

    }

    public static void b() {
            a();
    }

        private static int c() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Casting to double before multiplying keeps blocks × size from overflowing int; 10000
        // blocks of 4096 bytes give 39.06, which truncates to 39.
        double sdAvailSize = stat.getAvailableBlocks() * (double) stat.getBlockSize() / (1024 * 1024);
        return (int) sdAvailSize;
    }

    private static void a(String location) {

        File cache = new File(location);
        File[] cacheFiles = cache.listFiles();
        // listFiles returns null when the path is not a readable directory; that case and an empty
        // folder return at once.
        if (cacheFiles == null || cacheFiles.length == 0) {
            return;
        }
        int totalSize = 0;
        for (int i = 0; i < cacheFiles.length; i++) {
            totalSize += cacheFiles[i].length();
        }
        
        // A folder is left alone only when its sizes sum to 0 and at least 40 MB are free; at 39
        // MB even empty files are deleted.
        if (totalSize <= 0 && 40 <= c()) {
            return;
        }
        int total = cacheFiles.length;

        Arrays.sort(cacheFiles, new a_3());
        for (int i = 0; i < total; i++) {
            cacheFiles[i].delete();
        }

    }

}
