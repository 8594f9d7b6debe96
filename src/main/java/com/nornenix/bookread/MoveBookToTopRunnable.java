/*
 * Edits the user's shelf order, kept as a JSON book list under "nornenix/sort". It moves one entry
 * to index 0 and writes the list back, and that entry is the book's folder if the book is in one.
 * With no stored order, it writes a list holding only this book.
 */
package com.nornenix.bookread;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.nornenix.app.AppGlobals;
import com.nornenix.UserSession;
import com.nornenix.NetworkUtil;
import com.nornenix.app.webservice.Entity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Moves the given book (or the folder that contains it) to the top of the saved shelf order.
 */
class MoveBookToTopRunnable implements Runnable {

    final ReadActivity activity;
    final String bookId;

    MoveBookToTopRunnable(ReadActivity activity, String bookId) {
        this.activity = activity;
        this.bookId = bookId;
    }

    @Override
    public void run() {
        String userId = UserSession.getUserId();
        try {
            // User "0" has no stored order, so nothing changes.
            if (TextUtils.equals(userId, "0")) return;
            ArrayList<Entity.Book> books = AppGlobals.getDataManager().getBooks(userId);
            Entity.Book bookToFind = new Entity.Book();
            bookToFind.Id = bookId;
            // The probe Book has only Id set, so the match depends on Entity.Book.equals.
            if (!books.contains(bookToFind)) return;
            String jsonStr = NetworkUtil.getString(userId, "nornenix/sort");
            if (TextUtils.isEmpty(jsonStr)) {
                ArrayList<Entity.Book> books1 = new ArrayList<Entity.Book>();
                for (Entity.Book book : books) {
                    if (TextUtils.equals(bookId, book.Id)) {
                        books1.add(book);
                        NetworkUtil.putString(new Gson().toJson(books1), userId, "nornenix/sort");
                        break;
                    }
                }
                return;
            }
            // The type token makes Gson build Entity.Book objects rather than generic maps.
            ArrayList<Entity.Book> cacheBooks = new Gson().fromJson(jsonStr, new BookListTypeToken().getType());
            ArrayList<Entity.BookFolder> folders = AppGlobals.getDataManager().getBookFolders(userId);
            boolean isInFolder = false;
            for (Entity.BookFolder folder : folders) {
                // Folder ids are joined by "-" and compared whole. For example, "12-34" contains
                // "34" but not "3".
                if (Arrays.asList(folder.bookIds.split("-")).contains(bookId)) {
                    isInFolder = true;
                    for (Entity.Book book : cacheBooks) {
                        if (book.isFolder && TextUtils.equals(book.folderName, folder.folderName)) {
                            // Removing during the for-each is followed straight away by break, so
                            // the iterator is not advanced after the change.
                            cacheBooks.remove(book);
                            cacheBooks.add(0, book);
                            NetworkUtil.putString(new Gson().toJson(cacheBooks), userId, "nornenix/sort");
                            break;
                        }
                    }
                    // Only the first folder holding the book is checked. If that folder has no
                    // entry in the stored list, nothing moves and the plain-book search is
                    // skipped.
                    break;
                }
            }

            if (!isInFolder) {
                for (Entity.Book book : cacheBooks) {
                    if (TextUtils.equals(bookId, book.Id)) {
                        cacheBooks.remove(book);
                        cacheBooks.add(0, book);
                        NetworkUtil.putString(new Gson().toJson(cacheBooks), userId, "nornenix/sort");
                        break;
                    }
                }
            }
        } catch (Throwable ignored) {
            // Any failure, such as JSON that does not parse, writes null to the stored order.
            NetworkUtil.putString(null, userId, "nornenix/sort");
        }
    }
}
