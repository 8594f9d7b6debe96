package com.nornenix.bookshelf.presenter;

/**
 * Starts the load of the local bookshelf.
 */
public interface DownloadGlobalUtils {

    void loadLocalBooks();

}
