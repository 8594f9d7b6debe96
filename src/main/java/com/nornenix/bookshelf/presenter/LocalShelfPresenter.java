/*
 * Loads the local bookshelf from the book database and adds books received as files, handing the
 * shared localBooks list to the refresh listener each time. loadLocalBooks queries on a worker
 * thread, rewrites stored book paths on the first run, refills localBooks on the UI thread and
 * posts a message whose handling triggers the refresh. loadWifiBookRsp builds a book from a file,
 * puts it at the front of localBooks, inserts it in the database and refreshes at once. Both paths
 * record book paths as true-valued keys in the "LocalBook" preferences.
 */
package com.nornenix.bookshelf.presenter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;

import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.BookDatabase;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookshelf.BasePresenter;
import com.nornenix.bookshelf.views.BookshelfRefreshListener;
import com.nornenix.FileUtils;
import com.nornenix.Logger;
import com.nornenix.ToastUtil;

import java.io.File;
import java.util.ArrayList;

public class LocalShelfPresenter extends BasePresenter implements LocalShelfLoader {

    private BookshelfRefreshListener refreshListener;
    private Activity activity;
    /**
     * Kept as one list instance: loads clear and refill it, received books are added to it, and
     * that same object is what onRefreshData gets.
     */
    private ArrayList<Entity.Book> localBooks;
    private final int initWhat = 0x04020000;
    public final int loadLocalDataWhat = 0x04020001;

    private static final Logger.LogConfig logConfig = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return LocalShelfPresenter.class.getSimpleName();
        }
    };

    private SharedPreferences.Editor editor;
    /**
     * Preferences "LocalBook" hold one boolean per book path, set to true when a book is migrated
     * or received; editor is created once and reused.
     */
    private SharedPreferences prefs;

    /**
     * A missing flag counts as a first load, so the path rewrite runs until the flag is stored as
     * false.
     */
    private boolean isLocalBookFirstLoad() {
        return activity.getSharedPreferences("book_local_first", 0).getBoolean("book_local_first_load", true);
    }

    private void setLocalBookFirstLoad(boolean firstLoad) {
        SharedPreferences.Editor edit = activity.getSharedPreferences("book_local_first", 0).edit();
        edit.putBoolean("book_local_first_load", firstLoad);
        edit.commit();
    }

    /**
     * Queries local books on a new thread, replaces localBooks with the result, then posts
     * loadLocalDataWhat so onHandleMessage refreshes the listener with the filled list.
     */
    private void loadLocalBooksInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BookDatabase dataManager = AppGlobals.getDataManager();
                ArrayList<Entity.Book> booksInShelf = dataManager.queryLocalBooks(0);
                // A null or empty result also clears the first-load flag, so a shelf that is empty
                // on its first load never gets the path rewrite later.
                if (booksInShelf != null && booksInShelf.size() > 0) {
                    if (isLocalBookFirstLoad()) {
                        setLocalBookFirstLoad(false);
                        // On first load, rewrite stored "/mnt/sdcard" paths to the current external storage path
                        int i = 0;
                        while (i < booksInShelf.size()) {
                            String oldPath = booksInShelf.get(i).bookPath;
                            // The old path's key is removed and the new path's key set to true, so
                            // the preference keys follow the rewritten paths.
                            editor.remove(oldPath);
                            // For example, with external storage at /storage/emulated/0,
                            // /mnt/sdcard/books/a.txt becomes /storage/emulated/0/books/a.txt;
                            // paths without that prefix stay the same but are still written back.
                            booksInShelf.get(i).bookPath = oldPath.replace("/mnt/sdcard", Environment.getExternalStorageDirectory().getPath());
                            Logger.d(logConfig, "localbook path:" + booksInShelf.get(i).bookPath + "; path:" + oldPath);
                            editor.putBoolean(booksInShelf.get(i).bookPath, true);
                            // Receives the book with its new path plus oldPath.
                            AppGlobals.getDataManager().updateLocalBookPath(booksInShelf.get(i), oldPath);
                            editor.commit();
                            i++;
                        }
                    }
                } else {
                    setLocalBookFirstLoad(false);
                }
                // Copied to a final local so the UI-thread Runnable can capture it.
                final ArrayList<Entity.Book> loadedBooks = booksInShelf;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clear then addAll keeps the same list object; a null query result leaves
                        // it empty.
                        localBooks.clear();
                        if (loadedBooks != null) {
                            localBooks.addAll(loadedBooks);
                        }
                        postMessage(loadLocalDataWhat, null);
                    }
                });
            }
        }).start();
    }

    public LocalShelfPresenter(BookshelfRefreshListener bookshelfRefreshListener, Activity activity2) {
        refreshListener = bookshelfRefreshListener;
        activity = activity2;
        if (localBooks == null) {
            localBooks = new ArrayList<>();
        }
        prefs = activity.getSharedPreferences("LocalBook", 0);
        editor = prefs.edit();
    }

    @Override
    public void loadLocalBooks() {
        loadLocalBooksInBackground();
    }

    @Override
    public void onHandleMessage(Message message) {
        if (message.what == loadLocalDataWhat) {
            Logger.d(logConfig, "onHandleMessage: LOAD_LOCAL_DATA");

            // Only loadLocalDataWhat is handled; other message codes are ignored.
            refreshListener.onRefreshData(2, null, null, null, null, null, localBooks);
            refreshListener.onShelfRefreshed(2);
        }
    }

    /**
     * path is the received file's path. Only txt, epub and umd are accepted, with format 0, 1 and
     * 2. Any other extension shows a toast and stores nothing. A null or empty path reports
     * failure.
     */
    @Override
    public void loadWifiBookRsp(String path) {
        Logger.i(logConfig, "loadWifiBookRsp: path:" + path);
        if (!TextUtils.isEmpty(path) && path.length() > 0) {
            File file = new File(path);
            String fileExtension = FileUtils.getFileExtension(file.getName());
            Entity.ScanItem scanItem2 = new Entity.ScanItem();
            // equals is case-sensitive, so the extension must match one of these lowercase
            // literals exactly.
            if ("txt".equals(fileExtension)) {
                Logger.d(logConfig, "txt");
                scanItem2.format = 0;
                scanItem2.expandName = "txt";
            } else if ("epub".equals(fileExtension)) {
                Logger.d(logConfig, "epub");
                scanItem2.format = 1;
                scanItem2.expandName = "epub";
            } else if ("umd".equals(fileExtension)) {
                Logger.d(logConfig, "umd");
                scanItem2.format = 2;
                scanItem2.expandName = "umd";
            } else {
                Logger.w(logConfig, "invalid format.");
                ToastUtil.show(R.string.not_support_type);
                return;
            }
            scanItem2.path = path;
            scanItem2.date = file.lastModified();
            scanItem2.fileLength = file.length();
            scanItem2.fileName = file.getName();
            scanItem2.imported = true;
            Entity.Book book = new Entity.Book();
            book.Title = scanItem2.fileName;
            book.expandedName = scanItem2.expandName;
            book.bookPath = scanItem2.path;

            // Words holds the file size in bytes as text; a 2048-byte file gives "2048".
            book.Words = scanItem2.fileLength + "";
            book.isImported = 1;

            book.progress = -1;
            // InsertTime is the current epoch milliseconds stored as a string.
            book.InsertTime = System.currentTimeMillis() + "";
            book.lastModifiedTime = scanItem2.date;

            // Index 0 puts the received book ahead of the loaded books in the list the listener is
            // given.
            localBooks.add(0, book);
            AppGlobals.getDataManager().insertBook(book);
            // The path is marked true with the same key scheme the first-load rewrite uses.
            editor.putBoolean(path, true);
            editor.commit();

            refreshListener.onRefreshData(2, null, null, null, null, null, localBooks);
            refreshListener.onShelfRefreshed(2);
            ToastUtil.show(R.string.accept_success);
        } else {
            ToastUtil.show(R.string.accept_failed);
        }

    }
}
