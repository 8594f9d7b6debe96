/*
 * Gives the bookshelf views one shared entry point to stored books, folders, chapters and
 * bookmarks. Each method passes its arguments through unchanged and hands back whatever the
 * database call returns, so nulls, empty lists and failures behave exactly as they do in
 * BookDatabase. The class holds no data of its own beyond the singleton, and callers only need to
 * get the instance first.
 */
package com.nornenix.app;

import com.nornenix.app.webservice.Entity.Book;
import com.nornenix.app.webservice.Entity.BookFolder;
import com.nornenix.app.webservice.Entity.BookMarkInfo;
import com.nornenix.app.webservice.Entity.Chapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookshelf views' way to the stored books, chapters and bookmarks. Every call goes to the
 * one BookDatabase that AppGlobals.getDataManager() holds.
 */
public class BookCacheManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static BookCacheManager instance;

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private BookCacheManager() {
    }

    /**
     * Synchronized so that two threads calling this first at the same moment cannot build two
     * instances; every later call returns the same object.
     */
    public static synchronized BookCacheManager getInstance() {
        if (instance == null) {
            instance = new BookCacheManager();
        }
        return instance;
    }

    /**
     * The database is looked up on every call rather than stored in a field, so this class always
     * uses whichever instance AppGlobals holds at that moment.
     */
    private BookDatabase db() {
        return AppGlobals.getDataManager();
    }

    public ArrayList<Book> getShelfBooks() {
        return db().getShelfBooks();
    }

    public boolean isFavorite(String userId, String bookId) {
        return db().isFavorite(userId, bookId);
    }

    public void saveBook(Book book, String bookId) {
        db().saveBook(book, bookId);
    }

    public void recordBookOpen(String bookId) {
        db().recordBookOpen(bookId);
    }

    public int removeBook(Book book, String userId) {
        return db().removeBook(book, userId);
    }

    public void saveFavorites(ArrayList<Book> books) {
        db().saveFavorites(books);
    }

    public List<BookFolder> getFolders(String userId) {
        return db().getFolders(userId);
    }

    public void moveBooksToFolder(ArrayList<Book> books, String folderName) {
        db().moveBooksToFolder(books, folderName);
    }

    public int renameFolder(BookFolder folder, String oldFolderName) {
        return db().renameFolder(folder, oldFolderName);
    }

    public void deleteBook(Book localBook) {
        db().deleteBook(localBook);
    }

    public void deleteTxtCache(String bookPath) {
        db().deleteTxtCache(bookPath);
    }

    public void deleteBookCache(String bookPath) {
        db().deleteBookCache(bookPath);
    }

    public void setCurrentBookPath(String bookPath) {
        db().setCurrentBookPath(bookPath);
    }

    public int getChapterCount(String bookId) {
        return db().getChapterCount(bookId);
    }

    public boolean isChapterCached(String chapterId) {
        return db().isChapterCached(chapterId);
    }

    /**
     * The array comes straight from the database call; this method neither checks its length nor
     * copies it.
     */
    public int[] getChapterProgress(String bookId, String chapterId) {
        return db().getChapterProgress(bookId, chapterId);
    }

    public String getDirectoryVersion(String bookId) {
        return db().getDirectoryVersion(bookId);
    }

    public void saveDirectory(List<Chapter> chapters, String bookId) {
        db().saveDirectory(chapters, bookId);
    }

    public int clearChapters(String bookId) {
        return db().clearChapters(bookId);
    }

    public void saveChapters(List<Chapter> chapters, String bookId) {
        db().saveChapters(chapters, bookId);
    }

    public List<String> getBookFiles(String bookId) {
        return db().getBookFiles(bookId);
    }

    public void deleteBookmark(BookMarkInfo info) {
        db().deleteBookmark(info);
    }

    public void deleteBookmarks(String bookId) {
        db().deleteBookmarks(bookId);
    }
}
