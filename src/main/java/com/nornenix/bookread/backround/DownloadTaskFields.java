package com.nornenix.bookread.backround;

import com.liulishuo.okdownload.$LLLLLLLLLLLL_2;

/**
 * 把task的 field 包装一下
 */
public class DownloadTaskFields {
    /**
     * Each value uses a fixed index. The indexes must stay distinct, and the type written under an
     * index must match the cast in its getter.
     */
    private static final int URL_INDEX = 0;
    private static final int TIME_INDEX = 1;
    private static final int LENGTH_INDEX = 2;

    private static final int FILE_NAME_INDEX = 3;
    private static final int FLAGS_INDEX = 4;

    /**
     * 初始化字段
     */
    public static void initFields($LLLLLLLLLLLL_2 task) {
        task.$$LLLLLLLLLLLLLLLLLLLLLLLLLL(URL_INDEX);
        task.$$LLLLLLLLLLLLLLLLLLLLLLLLLL(TIME_INDEX);
        task.$$LLLLLLLLLLLLLLLLLLLLLLLLLL(LENGTH_INDEX);
        task.$$LLLLLLLLLLLLLLLLLLLLLLLLLL(TIME_INDEX);
    }

    public static String getTaskUrl($LLLLLLLLLLLL_2 task) {
        Object obj = task.$$LLLLLLLLLLLLLLL(URL_INDEX);
        // When nothing is stored, this returns null.
        return obj != null ? (String)obj : null;
    }

    public static long getTaskLength($LLLLLLLLLLLL_2 task) {
        Object obj = task.$$LLLLLLLLLLLLLLL(LENGTH_INDEX);
        // The unboxing cast requires a Long at this index, or it throws ClassCastException. When
        // nothing is stored, this returns 0.
        return obj != null ? (long)obj : 0;
    }

    public static void setTaskUrl($LLLLLLLLLLLL_2 task, String url){
        task.$11111111111111(URL_INDEX, url);
    }

    public static void setTaskLength($LLLLLLLLLLLL_2 task, long length){
        // The long argument is boxed to Long, which matches the cast in getTaskLength.
        task.$11111111111111(LENGTH_INDEX, length);
    }

    public static long getTaskTime($LLLLLLLLLLLL_2 task) {
        Object obj = task.$$LLLLLLLLLLLLLLL(TIME_INDEX);
        return obj != null ? (long)obj : 0;
    }

    public static int getTaskFlags($LLLLLLLLLLLL_2 task) {
        Object obj = task.$$LLLLLLLLLLLLLLL(FLAGS_INDEX);
        // Requires an Integer at this index. When nothing is stored, this returns 0.
        return obj != null ? (int)obj : 0;
    }

    public static String getTaskFileName($LLLLLLLLLLLL_2 task) {
        Object obj = task.$$LLLLLLLLLLLLLLL(FILE_NAME_INDEX);
        return obj != null ? (String)obj : null;
    }

    public static void setTaskTime($LLLLLLLLLLLL_2 task, long time){
        task.$11111111111111(TIME_INDEX, time);
    }

    public static void setTaskFlags($LLLLLLLLLLLL_2 task, int flags){
        task.$11111111111111(FLAGS_INDEX, flags);
    }

    public static void setTaskFileName($LLLLLLLLLLLL_2 task, String fileName){
        task.$11111111111111(FILE_NAME_INDEX, fileName);
    }
}
