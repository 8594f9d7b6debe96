package com.nornenix;

import java.io.File;

/**
 * Where books are kept on the device: the downloaded chapters of each book in a folder of its own
 * (AppConstants.CHAPTER_CONTENT_DIR), and the book files sent over Wi-Fi in the shared download
 * folder.
 */
public final class BookStorage {

    /** The folder of the books' chapter folders, without the closing "/": callers add "/" + bookId. */
    public static String getBookDir() {
        return new File(AppConstants.CHAPTER_CONTENT_DIR).getPath();
    }

    public static String getBookRoot() {
        return getBookDir();
    }

    public static String getBookRootDir() {
        return getBookDir();
    }

    public static String getBookCacheDir() {
        return getBookDir();
    }

    public static String getRootDir() {
        return getBookDir();
    }

    public static String getCacheDir() {
        return getBookDir();
    }

    /** One book's chapter folder */
    public static String getBookPath(String bookId) {
        return getBookDir() + "/" + bookId;
    }

    /** The folder book files sent over Wi-Fi are saved to, with the closing "/": callers add the file name. */
    public static String getStoragePath() {
        return AppConstants.SD_DOWNLOAD_DIR;
    }

    public static String getRootPath() {
        return getStoragePath();
    }
}
