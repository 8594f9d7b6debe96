package com.nornenix.bookread.paragraphcomment;

public class ParagraphCommentConfig {

    public static String[] sampleComments = {"有些想法，不吐不快", "这一段，有点意思", "有种预感，这波评论要火","我来写个热评","好想法就要写出来"};

    /**
     * Evaluated once at class load. rootDir ends in a slash, so child paths concatenate directly,
     * e.g. root "/sdcard" gives "/sdcard/nornenix/draft.db".
     */
    public static String rootDir = Messages.StorageUtils.getRootPath() + "/nornenix/";
    public static String draftDbPath = rootDir + "draft.db";
    public static String tableName = "paragraph_comment";
    public static String paragraphDir = rootDir + "paragraph/";
}
