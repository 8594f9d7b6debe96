/*
 * Lazily creates one shared manager that runs a single TransferServer on port 2121 with three
 * handlers. start first stops any earlier server, makes sure the book storage root exists, then
 * builds, registers handlers on, and starts a new server. stop clears the handlers before
 * stopping, and it prints failures instead of propagating them.
 */
package com.nornenix.bookshelf.local;

import android.app.Activity;
import android.content.SharedPreferences;

import com.nornenix.BookStorage;
import com.nornenix.FileUtils;

public class TransferManager {

    private static TransferManager instance;
    public static final int PORT = 2121;
    private TransferServer httpServer;

    public static TransferManager getInstance() {
        if (instance == null)
            instance = new TransferManager();
        return instance;
    }

    public void stop() {
        try {
            if (httpServer != null) {
                httpServer.clearHandlers();
                httpServer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void start(Activity context, SharedPreferences sp) {
        // Stopping first means that calling start again replaces the earlier server instead of
        // leaving it running alongside the new one.
        stop();
        // The folder AddBookHandler saves uploaded books to.
        FileUtils.makeDir(BookStorage.getRootPath());
        ServerConfig config = new ServerConfig();
        config.setPort(PORT);
        httpServer = new TransferServer(config);
        httpServer.addHandler(new AddBookHandler(context));
        httpServer.addHandler(new WifiPageHandler());
        httpServer.addHandler(new BookListHandler(sp));
        httpServer.start();
    }
}
