/*
 * Stores download metadata (url, time, length, file name and flags) on an okdownload DownloadTask
 * as keyed tags, so the values travel with the task object itself. Each setter adds a tag under a
 * fixed int key and the matching getter reads it back, giving null for a missing string and 0 for
 * a missing number.
 */
package com.nornenix.bookread.backround;

import com.liulishuo.okdownload.DownloadTask;

/**
 * 把task的 field 包装一下
 */
public class DownloadTaskFields {
    /**
     * Tag keys; each field needs its own distinct key, because a setter replaces whatever the task
     * already holds under that key.
     */
    private static final int URL_INDEX = 0;
    private static final int TIME_INDEX = 1;
    private static final int LENGTH_INDEX = 2;

    private static final int FILE_NAME_INDEX = 3;
    private static final int FLAGS_INDEX = 4;

    /**
     * 初始化字段
     */
    public static void initFields(DownloadTask task) {
        // Removes the url, time and length tags; the file name and flags tags are not touched
        // here.
        task.removeTag(URL_INDEX);
        task.removeTag(TIME_INDEX);
        task.removeTag(LENGTH_INDEX);
        task.removeTag(TIME_INDEX);
    }

    public static String getTaskUrl(DownloadTask task) {
        Object tag = task.getTag(URL_INDEX);
        return tag != null ? (String)tag : null;
    }

    public static long getTaskLength(DownloadTask task) {
        Object tag = task.getTag(LENGTH_INDEX);
        // The cast unboxes, so the tag must have been stored as a Long, which setTaskLength
        // ensures by taking a long.
        return tag != null ? (long)tag : 0;
    }

    public static void setTaskUrl(DownloadTask task, String url){
        task.addTag(URL_INDEX, url);
    }

    public static void setTaskLength(DownloadTask task, long length){
        task.addTag(LENGTH_INDEX, length);
    }

    public static long getTaskTime(DownloadTask task) {
        Object tag = task.getTag(TIME_INDEX);
        return tag != null ? (long)tag : 0;
    }

    public static int getTaskFlags(DownloadTask task) {
        Object tag = task.getTag(FLAGS_INDEX);
        return tag != null ? (int)tag : 0;
    }

    public static String getTaskFileName(DownloadTask task) {
        Object tag = task.getTag(FILE_NAME_INDEX);
        return tag != null ? (String)tag : null;
    }

    public static void setTaskTime(DownloadTask task, long time){
        task.addTag(TIME_INDEX, time);
    }

    public static void setTaskFlags(DownloadTask task, int flags){
        task.addTag(FLAGS_INDEX, flags);
    }

    public static void setTaskFileName(DownloadTask task, String fileName){
        task.addTag(FILE_NAME_INDEX, fileName);
    }
}
