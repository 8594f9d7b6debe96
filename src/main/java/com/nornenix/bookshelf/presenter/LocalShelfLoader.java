package com.nornenix.bookshelf.presenter;

/**
 * Starts the load of the local bookshelf, and adds a book file received over Wi-Fi to it.
 */
public interface LocalShelfLoader {

    void loadLocalBooks();

    void loadWifiBookRsp(String path);

}
