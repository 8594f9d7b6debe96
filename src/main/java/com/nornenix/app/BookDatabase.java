/*
 * Keeps the reader's local data in one SQLite database and, for chapter text, in files under a
 * per-book cache directory. The data covers shelf and history books, shelf folders, chapter
 * directories, bookmarks and reading positions, notices, ideas, reading-time records and imported
 * local files. Queries go through getDb, which opens a writable connection on first use and keeps
 * it in the db field until close clears it. Batch writes begin a transaction, mark it successful
 * and end it, so the rows of one call are committed together; several batch methods call
 * single-row helpers of this class inside that transaction. Schema changes arrive through
 * onUpgrade, which adds the columns older versions lack, and many public methods near the end are
 * thin aliases that pass their arguments to the working methods above them.
 */
package com.nornenix.app;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity.Book;
import com.nornenix.app.webservice.Entity.BookFolder;
import com.nornenix.app.webservice.Entity.BookMarkInfo;
import com.nornenix.app.webservice.Entity.Chapter;
import com.nornenix.app.webservice.Entity.Idea;
import com.nornenix.app.webservice.Entity.NoticeItem;
import com.nornenix.app.webservice.Entity.ReadTime;
import com.nornenix.bookread.CatalogItem;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentConfig;
import com.nornenix.UserSession;
import com.nornenix.thirdplatform.AnalyticsTracker;
import com.nornenix.AppConstants;
import com.nornenix.ChapterCipher;
import com.nornenix.FileUtils;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A SQLiteOpenHelper whose instances both manage the schema through onCreate and onUpgrade and
 * serve as the data-access object the rest of the app calls; the connection it queries is opened
 * by a second instance that getDb creates.
 */
public class BookDatabase extends SQLiteOpenHelper {
    /**
     * Schema version 19; onUpgrade has branches for old versions 1 through 18, so raising this
     * number needs a new branch plus the new step appended to the older branches as well.
     */
    private static final int DB_VERSION = 19;
    /**
     * Database file name handed to SQLiteOpenHelper.
     */
    private static final String DB_NAME = "nornenix";
    /**
     * Static, so it outlives the instance that ran the upgrade; set to true only after the ALTER
     * that adds FOLDER.bookids has succeeded, and nothing in this class resets it.
     */
    public static boolean folderBookIdsAdded;
    /**
     * Instance that actually opens the connection; created lazily by getDb and, as a fallback, by
     * getChapter.
     */
    private BookDatabase helper;
    /**
     * Cached writable connection; null before the first getDb call and again after close, which
     * makes the next getDb open a fresh one.
     */
    private SQLiteDatabase db;
    /**
     * Log settings shared by every Logger call in this class, tagged with the simple class name
     * and the default level.
     */
    private final Logger.LogConfig logConfig = new Logger.LogConfig() {

        @Override
        public int logLevel() {
            return Logger.DEFAULT_LEVEL;
        }

        @Override
        public String tag() {
            return BookDatabase.class.getSimpleName();
        }
    };
    private Context context;

    /**
     * Only registers name, version and context with the helper; no file is opened until getDb or
     * getWritableDatabase is called.
     */
    public BookDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // Kept for error reports, session lookups and for building the helper instance in getDb.
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
        try {
            // Version 1 lacks every later column, so this branch runs all sixteen steps; later
            // branches drop steps from the front as their version already has those columns.
            if (oldVersion == 1) {
                addFolderAndBookmarkColumns(db);
                addNoticeColumns(db);
                addChapterBuyColumns(db);
                addFolderChildCount(db);
                addChapterChanging(db);
                addTxtCatalogColumns(db);
                addLatestChapterColumns(db);
                addBookVip(db);
                addFolderBookIds(db);
                addChapterSort(db);
                addChapterOldRollId(db);
                addBookCopyrightAndCvid(db);
                addChapterRollNameAndCheckTime(db);
                addTopDateColumns(db);
                addChapterCommentTotal(db);
                addBookAuthorColumns(db);
                // Records through NetworkUtil, with the context, that a migration ran.
                NetworkUtil.markDatabaseUpgraded(context, true);
            } else if (oldVersion == 2) {
                addNoticeColumns(db);
                addChapterBuyColumns(db);
                addFolderChildCount(db);
                addChapterChanging(db);
                addTxtCatalogColumns(db);
                addLatestChapterColumns(db);
                addBookVip(db);
                addFolderBookIds(db);
                addChapterSort(db);
                addChapterOldRollId(db);
                addBookCopyrightAndCvid(db);
                addChapterRollNameAndCheckTime(db);
                addTopDateColumns(db);
                addChapterCommentTotal(db);
                addBookAuthorColumns(db);
                NetworkUtil.markDatabaseUpgraded(context, true);
            } else if (oldVersion == 3) {
                addChapterBuyColumns(db);
                addFolderChildCount(db);
                addChapterChanging(db);
                addTxtCatalogColumns(db);
                addLatestChapterColumns(db);
                addBookVip(db);
                addFolderBookIds(db);
                addChapterSort(db);
                addChapterOldRollId(db);
                addBookCopyrightAndCvid(db);
                addChapterRollNameAndCheckTime(db);
                addTopDateColumns(db);
                addChapterCommentTotal(db);
                addBookAuthorColumns(db);
                NetworkUtil.markDatabaseUpgraded(context, true);
            } else if (oldVersion == 4) {
                addFolderChildCount(db);
                addChapterChanging(db);
                addTxtCatalogColumns(db);
                addLatestChapterColumns(db);
                addBookVip(db);
                addFolderBookIds(db);
                addChapterSort(db);
                addChapterOldRollId(db);
                addBookCopyrightAndCvid(db);
                addChapterRollNameAndCheckTime(db);
                addTopDateColumns(db);
                addChapterCommentTotal(db);
                addBookAuthorColumns(db);
                NetworkUtil.markDatabaseUpgraded(context, true);
            } else if (oldVersion == 5) {
                addChapterChanging(db);
                addTxtCatalogColumns(db);
                addLatestChapterColumns(db);
                addBookVip(db);
                addFolderBookIds(db);
                addChapterSort(db);
                addChapterOldRollId(db);
                addBookCopyrightAndCvid(db);
                addChapterRollNameAndCheckTime(db);
                addTopDateColumns(db);
                addChapterCommentTotal(db);
                addBookAuthorColumns(db);
                NetworkUtil.markDatabaseUpgraded(context, true);
            } else if (oldVersion == 6) {
                addTxtCatalogColumns(db);
                addLatestChapterColumns(db);
                addBookVip(db);
                addFolderBookIds(db);
                addChapterSort(db);
                addChapterOldRollId(db);
                addBookCopyrightAndCvid(db);
                addChapterRollNameAndCheckTime(db);
                addTopDateColumns(db);
                addChapterCommentTotal(db);
                addBookAuthorColumns(db);
                NetworkUtil.markDatabaseUpgraded(context, true);
            } else if (oldVersion == 7) {
                addLatestChapterColumns(db);
                addBookVip(db);
                addFolderBookIds(db);
                addChapterSort(db);
                addChapterOldRollId(db);
                addBookCopyrightAndCvid(db);
                addChapterRollNameAndCheckTime(db);
                addTopDateColumns(db);
                addChapterCommentTotal(db);
                addBookAuthorColumns(db);
                NetworkUtil.markDatabaseUpgraded(context, true);
            } else if (oldVersion == 8) {
                addBookVip(db);
                addFolderBookIds(db);
                addChapterSort(db);
                addChapterOldRollId(db);
                addBookCopyrightAndCvid(db);
                addChapterRollNameAndCheckTime(db);
                addTopDateColumns(db);
                addChapterCommentTotal(db);
                addBookAuthorColumns(db);
                NetworkUtil.markDatabaseUpgraded(context, true);
            } else if (oldVersion == 9) {
                addFolderBookIds(db);
                addChapterSort(db);
                addChapterOldRollId(db);
                addBookCopyrightAndCvid(db);
                addChapterRollNameAndCheckTime(db);
                addTopDateColumns(db);
                addChapterCommentTotal(db);
                addBookAuthorColumns(db);
                NetworkUtil.markDatabaseUpgraded(context, true);
            } else if (oldVersion == 10) {
                addChapterSort(db);
                addChapterOldRollId(db);
                addBookCopyrightAndCvid(db);
                addChapterRollNameAndCheckTime(db);
                addTopDateColumns(db);
                addChapterCommentTotal(db);
                addBookAuthorColumns(db);
                NetworkUtil.markDatabaseUpgraded(context, true);
            } else if (oldVersion == 11 || oldVersion == 12) {
                // Versions 10, 11 and 12 run the same steps.
                addChapterSort(db);
                addChapterOldRollId(db);
                addBookCopyrightAndCvid(db);
                addChapterRollNameAndCheckTime(db);
                addTopDateColumns(db);
                addChapterCommentTotal(db);
                addBookAuthorColumns(db);
                NetworkUtil.markDatabaseUpgraded(context, true);
            } else if (oldVersion == 13) {
                addChapterOldRollId(db);
                addBookCopyrightAndCvid(db);
                addChapterRollNameAndCheckTime(db);
                addTopDateColumns(db);
                addChapterCommentTotal(db);
                addBookAuthorColumns(db);
                NetworkUtil.markDatabaseUpgraded(context, true);
            } else if (oldVersion == 14) {
                addBookCopyrightAndCvid(db);
                addChapterRollNameAndCheckTime(db);
                addTopDateColumns(db);
                addChapterCommentTotal(db);
                addBookAuthorColumns(db);
                NetworkUtil.markDatabaseUpgraded(context, true);
            } else if (oldVersion == 15) {
                addChapterRollNameAndCheckTime(db);
                addTopDateColumns(db);
                addChapterCommentTotal(db);
                addBookAuthorColumns(db);
                NetworkUtil.markDatabaseUpgraded(context, true);
            } else if (oldVersion == 16) {
                // From version 16 only the top-date, comment-total and author steps remain.
                addTopDateColumns(db);
                addChapterCommentTotal(db);
                addBookAuthorColumns(db);
            } else if (oldVersion == 17) {
                addChapterCommentTotal(db);
                addBookAuthorColumns(db);
                NetworkUtil.markDatabaseUpgraded(context, true);
            } else if (oldVersion == 18) {
                // Version 18 lacks only the author and display columns of BOOK.
                addBookAuthorColumns(db);
            }
        } catch (SQLException e) {
            // The message goes to the analytics service; the exception is not rethrown, so the
            // open call that triggered the upgrade still succeeds.
            AnalyticsTracker.reportError(context, "DatabaseHelper------>onUpgrade failed----->" + e.getMessage());
        }
    }

    @Override
    public void close() {
        SQLiteDatabase database = db;
        if (database != null) {
            database.close();
            db = null;
        }
    }

    /**
     * Lazy opener used by nearly every method: the first call builds a new BookDatabase from the
     * stored context and opens it writable, which is the moment onCreate or onUpgrade run. The
     * result is cached in db, so later calls return the same connection until close.
     */
    private SQLiteDatabase getDb() {
        if (db == null) {
            helper = new BookDatabase(context);
            db = helper.getWritableDatabase();
        }

        return db;
    }

    /**
     * Caps the number of books with stored chapter directories at ten. When more than ten distinct
     * bookIds appear in CHAPTER it finds the one whose BOOK row was read longest ago, runs
     * deleteBookById on it and deletes its paragraph-comment directory, then returns true; only
     * one book is removed per call. Example: with 12 books stored and the oldest readTime on book
     * 7, book 7 is removed and 11 remain.
     */
    public boolean trimOldReadRecords() {
        Cursor cursor = null;
        final int MAX_COUNT = 10;
        int count = 0;
        // Any failure is only printed; count keeps the value it reached, so the result can still
        // be true after a failed deletion.
        try {
            cursor = getDb().rawQuery("select distinct bookId from CHAPTER", null);
            count = cursor.getCount();
            Logger.v(logConfig, "-----isOutOfMaxSize----->count: " + count);
            // Strictly more than ten: with exactly ten books nothing is removed.
            if (count > MAX_COUNT) {
                List<Integer> bookIds = new ArrayList<Integer>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // The distinct query returns a single bookId column, read by name here.
                    bookIds.add(cursor.getInt(cursor.getColumnIndex("bookId")));
                    cursor.moveToNext();
                }

                int earliestReadBookId = findEarliestReadBookId(bookIds);
                Logger.v(logConfig, "-----isOutOfMaxSize---222222-->earliestReadBookId: " + earliestReadBookId);
                // -1 means no candidate had a BOOK row, so nothing is deleted.
                if (earliestReadBookId > 0) {
                    deleteBookById(earliestReadBookId);
                    FileUtils.deleteFile(ParagraphCommentConfig.paragraphDir + earliestReadBookId);
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reflects the count taken before any deletion, not the count afterwards.
        return count > MAX_COUNT;
    }

    // Returns the id from bookIds whose BOOK row has the oldest readTime, or -1.
    private int findEarliestReadBookId(List<Integer> bookIds) {
        // No candidates means there is nothing to compare.
        if (bookIds == null || bookIds.isEmpty()) {
            return -1;
        }
        Cursor cursor = null;
        try {
            // Ordering by readTime ascending makes a smaller cursor position mean an earlier read,
            // which is the only measure the loop compares.
            cursor = getDb().rawQuery("select bookid,readTime from BOOK order by readTime asc", null);
            if (cursor.getCount() <= 0) {
                return -1;
            }
            // Starting at MAX_VALUE lets the first candidate found in BOOK win outright.
            int earliestPosition = Integer.MAX_VALUE;
            int earliestBookId = -1;
            Iterator<Integer> iterator = bookIds.iterator();
            // For each candidate the cursor is rescanned from the top, so the cost is candidates
            // times BOOK rows. Example: BOOK ordered by readTime is 7, 3, 9 and the candidates are
            // 9 and 3; 9 sits at position 2 and 3 at position 1, so 3 is returned.
            while (iterator.hasNext()) {
                int bookId = iterator.next();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    if (cursor.getInt(0) == bookId) {
                        if (cursor.getPosition() < earliestPosition) {
                            earliestPosition = cursor.getPosition();
                            earliestBookId = bookId;
                        }
                        // Only the first, earliest-read row of a book counts; later rows with the
                        // same id are never compared.
                        break;
                    }
                    cursor.moveToNext();
                }
            }
            // Stays -1 when no candidate appears in BOOK at all.
            return earliestBookId;
        } catch (Throwable e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the first column of the first row that SELECT_LAST_UPDATE_TIME with WHERE_CHAPTER_ID
     * yields for chapterId, or an empty string when there is none; the cursor is closed on both
     * paths.
     */
    public String queryFirstString(String key, String chapterId) {
        String querySql = DatabaseSchema.SELECT_LAST_UPDATE_TIME + DatabaseSchema.WHERE_CHAPTER_ID;
        Cursor cursor = getDb().rawQuery(querySql, new String[]{chapterId});
        if (cursor.getCount() <= 0) {
            cursor.close();
            return "";
        }

        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    /**
     * Same lookup shape as queryFirstString but on SELECT_CHAPTER_FIELD, and it returns null
     * instead of an empty string when the chapter has no row.
     */
    public String queryFirstStringOrNull(String chapterId) {
        String querySql = DatabaseSchema.SELECT_CHAPTER_FIELD + DatabaseSchema.WHERE_CHAPTER_ID;
        Cursor cursor = getDb().rawQuery(querySql, new String[]{chapterId});
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }

        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    /**
     * Sets userId and lastreadchapterid to 0 on every BOOK row with this id, whoever owned it;
     * returns how many rows changed.
     */
    public int resetUserOfBook(String bookId) {
        ContentValues cv = new ContentValues();
        cv.put("userId", 0);
        cv.put("lastreadchapterid", 0);
        return getDb().update(DatabaseSchema.TABLE_BOOK, cv, "bookid=?", new String[] {bookId});
    }

    /**
     * Fills the caller's cv from book and marks it a favourite of userId with the book's update
     * time. The user's own row is updated when one exists; otherwise every row with this bookid is
     * updated and reassigned to userId. A return of 0 means no row matched and nothing was
     * inserted.
     */
    public int updateBookCollect(Book book, String userId, ContentValues cv) {
        putBookValues(book, cv);
        cv.put("userId", userId);
        cv.put("iscollect", 1);
        cv.put("lastUpdateTime", book.UpdateTime);
        if (existsBookForUser(userId, book.Id)) {
            // The narrow match comes first, so another user's row for the same book is left alone
            // while this user has one.
            return getDb().update(DatabaseSchema.TABLE_BOOK, cv, "bookid=? and userid=?", new String[] {book.Id, userId});
        } else {
            return getDb().update(DatabaseSchema.TABLE_BOOK, cv, "bookid=?", new String[] { book.Id });
        }
    }

    /**
     * Sets owner and collect flag on the caller's cv, with the same user-row-first matching as
     * updateBookCollect. Only when isCollect is 1 are the folder reset to the unclassified folder
     * and insertTime set to now in "yyyy-MM-dd HH:mm:ss"; with 0 both keep their stored values.
     * Returns the number of rows changed.
     */
    public int updateCollectForUser(String userId, int isCollect, String bookId, ContentValues cv) {
        cv.put("userId", userId);
        cv.put("iscollect", isCollect);
        if (isCollect == 1) {
            cv.put("folderName", "未分类");
            cv.put("insertTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
        }
        if (existsBookForUser(userId, bookId)) {
            return getDb().update(DatabaseSchema.TABLE_BOOK, cv, "userid=? and bookid=?", new String[] {userId, bookId});
        }
        return getDb().update(DatabaseSchema.TABLE_BOOK, cv, "bookid=?", new String[] {bookId});
    }

    /**
     * Moves the book into the folder and gives the row to the session user; returns the number of
     * BOOK rows changed, 0 when the book is not stored.
     */
    public int updateFolderOfBook(String bookId, BookFolder folder) {
        ContentValues cv = new ContentValues();
        cv.put("userId", UserSession.getCurrentUser().Id);
        cv.put("folderName", folder.folderName);
        return getDb().update(DatabaseSchema.TABLE_BOOK, cv, "bookid=?", new String[] {bookId});
    }

    /**
     * Applies server-side book data to stored rows in one transaction; books without a row are not
     * inserted. Both userId and bookid are overwritten with the values given, and insertTime
     * passes through NetworkUtil.formatTime.
     */
    public void updateBooksFromRemote(ArrayList<Book> list, String userId) {
        try {
            getDb().beginTransaction();
            for (Book book : list) {
                ContentValues cv = new ContentValues();
                cv.put("userId", userId);
                cv.put("latestChapter", book.ChapterName);
                cv.put("latestChapterId", book.ChapterId);
                cv.put("lastUpdateTime", book.UpdateTime);
                cv.put("bookName", book.Title);
                cv.put("bookid", book.Id);
                cv.put("insertTime", NetworkUtil.formatTime(book.InsertTime));
                cv.put("copyright1", book.Copyright1);
                cv.put("copyright2", book.Copyright2);
                cv.put("copyright3", book.Copyright3);
                cv.put("topDate", book.TopDate);
                cv.put("discountInfo", book.DiscountInfo);
                cv.put("discountFinishedDate", book.DiscountFinishedDate);
                cv.put("freeFinishedDate", book.FreeFinishedDate);
                cv.put("coverUrl", book.CoverImage);
                cv.put("intro", book.Intro);
                getDb().update(DatabaseSchema.TABLE_BOOK, cv, "bookid=?", new String[] { book.Id });
            }
            // Committing here, inside the try, makes all the updates of the list land together.
            getDb().setTransactionSuccessful();
            getDb().endTransaction();

        } catch (Exception ex) {

        }
    }

    /**
     * Only rows marked iscollect 1 move; history-only rows with the same id stay in their folder.
     * ""+book.Id turns a null id into the text "null", which matches no row.
     */
    public void moveBooksToFolder(ArrayList<Book> list, BookFolder folder) {
        getDb().beginTransaction();
        for (Book book : list) {
            ContentValues values = new ContentValues();
            values.put("userId", folder.userId);
            values.put("folderName", folder.folderName);
            getDb().update(DatabaseSchema.TABLE_BOOK, values, "bookid=? and iscollect=? ", new String[]{""+book.Id, "1"});
        }
        getDb().setTransactionSuccessful();
        getDb().endTransaction();
    }

    /**
     * DELETE_BOOKMARKS is used elsewhere with a where clause appended; run bare like this it
     * applies to every row it targets.
     */
    public void clearHistory() {
        getDb().execSQL(DatabaseSchema.DELETE_BOOKMARKS, new Object[] { });
    }

    /**
     * replaceNotices calls this before inserting a new list.
     */
    public void clearNotices() {
        getDb().execSQL(DatabaseSchema.CLEAR_NOTICES, new Object[] { });
    }

    public void clearNoticeTable() {
        getDb().execSQL(DatabaseSchema.CLEAR_NOTICE_TABLE);
    }

    /**
     * clearAllData calls this last, after the other clears.
     */
    public void clearChapterData() {
        getDb().execSQL(DatabaseSchema.CLEAR_CHAPTER_DATA);
    }

    /**
     * Runs CLEAR_BOOKS with no arguments.
     */
    public void clearBookData() {
        getDb().execSQL(DatabaseSchema.CLEAR_BOOKS, new Object[] { });
    }

    public void clearChapterTable() {
        getDb().execSQL(DatabaseSchema.CLEAR_CHAPTER_TABLE, new Object[] { });
    }

    /**
     * Targets TABLE_LOCAL_BOOK; the where clause "1" is true for every row, and passing it also
     * makes delete return the number of rows removed.
     */
    public final int deleteAllBookmarks() {
        return getDb().delete(DatabaseSchema.TABLE_LOCAL_BOOK, "1", null);
    }

    /**
     * Drops FOLDER if present; onCreate only runs for a new file or from onUpgrade, so folder
     * methods fail until the table is created again. A failure is only printed.
     */
    public final void dropFolderTable() {
        try {
            getDb().execSQL("drop table if exists FOLDER");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as dropFolderTable, for LOCALBOOK.
     */
    public final void dropLocalBookTable() {
        try {
            getDb().execSQL("drop table if exists LOCALBOOK");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A book that is not in history loses everything stored for it: the DELETE_BOOK_ENTRY row, its
     * chapter rows, its flag-1 bookmarks and its cache files, and 0 is returned. A history book
     * keeps its row but stops being a favourite, returning to the unclassified folder and
     * unpinned, and the number of updated rows is returned.
     */
    public int unfavoriteBook(String bookId) {
        if (!isHistory(bookId)) {
            deleteBookChapters(bookId);
            deleteChapters(bookId);
            deleteFlaggedBookmarks(bookId);
            deleteBookCaches(bookId);
            return 0;
        }
        ContentValues cv = new ContentValues();
        cv.put("iscollect", 0);
        cv.put("folderName", "未分类");
        // The cast selects the byte[] overload of put; either way the column becomes SQL NULL,
        // which getUnclassifiedBooks reads as not pinned.
        cv.put("topDate", (byte[])null);
        return getDb().update(DatabaseSchema.TABLE_BOOK, cv, "bookid=?", new String[] { "" + bookId });
    }

    /**
     * Unlike updateCollectForUser, matches by book id only and never touches folder or insertTime;
     * it stores the book's update time.
     */
    public int updateCollectStatus(Book book, int userId, int isCollect, ContentValues cv) {
        cv.put("userId", userId);
        cv.put("iscollect", isCollect);
        cv.put("lastUpdateTime", book.UpdateTime);
        return getDb().update(DatabaseSchema.TABLE_BOOK, cv, "bookid=?",
                new String[] { book.Id });
    }

    /**
     * Update-only: marks every row with book.Id as history and stamps readTime with the current
     * time, overriding the readTime putBookValues copied from the book. A result of 0 means no row
     * exists; insertBooksHistory and saveBook then insert instead.
     */
    public int addBookToHistory(Book book) {
        ContentValues cv = new ContentValues();
        putBookValues(book, cv);
        cv.put("ishistory", 1);
        cv.put("readTime", NetworkUtil.formatTime(NetworkUtil.getCurrentTime()));
        return getDb().update(DatabaseSchema.TABLE_BOOK, cv, "bookid=?", new String[] {"" + book.Id});
    }

    public final void deleteFolder(BookFolder folder) {
        // Bind order follows DELETE_FOLDER: folder name first, then user id.
        getDb().execSQL(DatabaseSchema.DELETE_FOLDER, new Object[]{folder.folderName, folder.userId});
    }

    /**
     * Ids of 0 or below are ignored, which covers the -1 trimOldReadRecords gets when it finds
     * nothing.
     */
    public void deleteBookById(int bookId) {
        if (bookId <= 0) return;
        getDb().execSQL(DatabaseSchema.DELETE_CHAPTERS_OF_BOOK, new String[] { String.valueOf(bookId) });
    }

    /**
     * Removes the book's chapter text directory and its paragraph-comment directory; these file
     * deletions are outside any database transaction and are not undone by a rollback.
     */
    public void deleteBookCaches(String bookId) {
        FileUtils.deleteFile(AppConstants.CHAPTER_CACHE_DIR + bookId);
        FileUtils.deleteFile(ParagraphCommentConfig.paragraphDir + bookId);
    }

    /**
     * Removes bookmarks of the book whatever their flag; deleteFlaggedBookmarks narrows this to
     * flag 1.
     */
    public void deleteBookRecord(String bookId) {
        getDb().execSQL(DatabaseSchema.DELETE_BOOKMARKS_OF_BOOK, new Object[] { bookId });
    }

    public void deleteFlaggedBookmarks(String bookId) {
        // The appended "and flag=1" relies on DELETE_BOOKMARKS_OF_BOOK ending in a where clause.
        getDb().execSQL(DatabaseSchema.DELETE_BOOKMARKS_OF_BOOK + " and flag=1", new Object[] { bookId });
    }

    /**
     * deleteTxtCache passes a file path as the key.
     */
    public final void deleteRecordsByKey(String key) {
        getDb().execSQL(DatabaseSchema.DELETE_BY_KEY, new Object[] { key });
    }

    /**
     * Executes DELETE_BOOK_ENTRY bound to the book id; the unfavourite and history-removal paths
     * call it before deleteChapters when a book loses its last role.
     */
    public void deleteBookChapters(String bookId) {
        getDb().execSQL(DatabaseSchema.DELETE_BOOK_ENTRY, new Object[] { bookId });
    }

    /**
     * A null or empty id returns 0 without a query; otherwise returns the number of CHAPTER rows
     * deleted.
     */
    public int deleteChapters(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return 0;
        }
        return getDb().delete(DatabaseSchema.TABLE_CHAPTER, "bookId=?", new String[] { bookId });
    }

    /**
     * Arguments bind in the order given to UPDATE_BY_ID_PAIR's placeholders.
     */
    public void updateByIdPair(int first, int second) {
        getDb().execSQL(DatabaseSchema.UPDATE_BY_ID_PAIR, new Object[] { first, second });
    }

    // Deletes the automatic bookmarks (flag 2) of a book or imported file before a new one is saved.
    private boolean deleteBookMark(BookMarkInfo info, boolean type, boolean isBatch) throws Exception {
        // A false return tells autoSaveBookMark and saveBookMark to skip the insert and leave the
        // transaction unmarked, so nothing is saved.
        if (info == null) {
            Logger.e(logConfig, "deletBookMark-----删除书签时 info 或者 db 为空");
            return false;
        }
        StringBuilder builder = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        // Type "1" matches by book id and owner. Example: userId 0 and bookId "42" give "delete
        // from BOOKMARK where type = '1' and flag = '2' and bookid = ? and (userId is null or
        // userId = 0)" with args ["42"].
        if ("1".equals(info.type)) {
            if (info.userId == 0) {
                builder.append("delete from BOOKMARK where ");
            } else if (type) {
                builder.append("delete from BOOKMARK where ");
            }
            builder.append("type = '1' and flag = '2' and bookid = ? ");
            args.add(info.bookId);
            // Guest bookmarks may carry a null or 0 owner, so both are matched.
            if (info.userId == 0) {
                builder.append("and (userId is null or userId = 0)");
            } else {
                builder.append("and userId = ? ");
                args.add(info.userId);
            }
        } else if ("7".equals(info.type) || "8".equals(info.type) || "9".equals(info.type)) {
            // Types 7, 8 and 9 are matched by file name; the type is written into the SQL text,
            // but only one of these three literals can reach this branch.
            builder.append("delete from BOOKMARK where ");
            builder.append("type = '" + info.type)
                    .append("' and flag = '2' and filename = ? ");
            args.add(info.fileName);
            info.fileName.toLowerCase().endsWith(".txt");
        } else {
            Logger.e(logConfig, "deletBookMark-----删除书签时书签类型不是1，3，4，5：" + info.type);
            return false;
        }
        // Arguments are bound in the order their placeholders were appended.
        getDb().execSQL(builder.toString(), args.toArray());
        Logger.d(logConfig, "deletBookMark-----deleteBookMark:" + builder.toString());
        return true;
    }

    /**
     * With reaProgress set, the bookmark is matched on chapter, book, percent1 and flag; without
     * it, on chapter, book and the progress column, with no flag condition. ""+info.progress turns
     * the number into bind text.
     */
    public void deleteBookMarkByPercent(BookMarkInfo info) {
        if (info.reaProgress != null) {
            getDb().execSQL(DatabaseSchema.DELETE_BOOKMARKS + " where chapterid=? and bookid=? and percent1=? and flag=?", new String[] { info.chapterId, info.bookId, info.reaProgress, info.flag });
        } else {
            getDb().execSQL(DatabaseSchema.DELETE_BOOKMARKS + " where chapterid=? and bookid=? and progress=?", new String[] { info.chapterId, info.bookId, "" + info.progress });
        }
    }

    /**
     * Deletes flag-1 bookmarks of one file at one percent1 position for one user.
     */
    public void deleteBookmarkByFile(String bookFileName, String percent, String userId) {
        getDb().execSQL(DatabaseSchema.DELETE_BOOKMARKS + " where filename=? and percent1=? and userId=? " +
                "and flag =?",
                new String[]{bookFileName, percent, userId, "1"});
    }

    /**
     * Same statement and bindings as deleteBookmarkByFile.
     */
    public void deleteBookmarkFile(String fileName, String percent, String userId) {
        getDb().execSQL(DatabaseSchema.DELETE_BOOKMARKS + " where filename=? and percent1=? and userId=? " +
                "and flag =?",
                new String[]{fileName, percent, userId, "1"});
    }

    /**
     * Same statement and bindings as deleteBookmarkByFile.
     */
    public void deleteBookmarkFileForUser(String fileName, String percent, String userId) {
        getDb().execSQL(DatabaseSchema.DELETE_BOOKMARKS + " where filename=? and percent1=? and userId=? " +
                "and flag =?",
                new String[]{fileName, percent, userId, "1"});
    }

    /**
     * Binds path first and user id second, the order insertLocalBooks also uses for this
     * statement.
     */
    public final void deleteLocalBookPath(Book localBook) {
        getDb().execSQL(DatabaseSchema.DELETE_LOCAL_BOOK_FOR_USER, new Object[] { localBook.bookPath, localBook.userId });
    }

    /**
     * Thin wrapper over deleteLocalBookPath.
     */
    public void removeBook(Book localBook) {
        deleteLocalBookPath(localBook);
    }

    public void removeTxtData(String bookPath) {
        deleteTxtCache(bookPath);
    }

    public void removeBookData(String bookPath) {
        deleteBookCache(bookPath);
    }

    /**
     * Matches by path only, so the file's row is removed for every user.
     */
    public final void deleteLocalBookByPath(String bookPath) {
        getDb().execSQL(DatabaseSchema.DELETE_LOCAL_BOOK_BY_PATH, new Object[] {bookPath});
    }

    /**
     * Unpins each listed book by setting topDate to NULL, all in one transaction; a null or empty
     * list does nothing and a failure is only logged.
     */
    public void cancelTopBooks(ArrayList<String> bookIds) {
        try {
            if (bookIds != null && bookIds.size() > 0) {
                getDb().beginTransaction();
                for (String bookId : bookIds) {
                    ContentValues cv = new ContentValues();
                    cv.putNull("topDate");
                    getDb().update(DatabaseSchema.TABLE_BOOK, cv,
                            "bookid=?", new String[] { bookId });
                }
                getDb().setTransactionSuccessful();
                getDb().endTransaction();
            }
        } catch (Throwable e) {
            Logger.w(logConfig, "error: batch cancelTop");
        }
    }

    /**
     * Takes each book off the shelf through unfavoriteBook inside one transaction; unfavoriteBook
     * opens none of its own. Cache files deleted along the way stay deleted even when the
     * transaction is not committed. A null or empty list commits an empty transaction.
     */
    public void removeBooks(List<Book> localBooks) {
        try {
            getDb().beginTransaction();
            if (localBooks != null && localBooks.size() > 0) {
                for (Book localBook : localBooks) {
                    unfavoriteBook(localBook.Id);
                }
            }
            getDb().setTransactionSuccessful();
            getDb().endTransaction();
        } catch (Exception e) {
        }
    }

    /**
     * Writes only the vip column of each listed book, in one transaction.
     */
    public void updateVip(ArrayList<Book> bookList) {
        try {
            getDb().beginTransaction();
            for (int i = 0; i < bookList.size(); i++) {
                Book book = bookList.get(i);
                ContentValues cv = new ContentValues();
                cv.put("vip", book.Vip);
                getDb().update(DatabaseSchema.TABLE_BOOK, cv, "bookid=?",
                        new String[] { book.Id });
            }
            getDb().setTransactionSuccessful();
            getDb().endTransaction();
        } catch (Exception e) {
        }
    }

    /**
     * Counts the book's notice chapters, marked by oldRollId 999999; getCatalogItems uses this
     * count to shift the indices of ordinary chapters. Any failure gives 0.
     */
    public int countNoticeChapters(String bookId) {
        try {
            Cursor cursor = getDb().rawQuery("select count(*) from CHAPTER where bookid=? and oldRollId=?",
                    new String[] {bookId, "999999"});
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();
            Logger.d(logConfig, "getNoticeChapterCount----->" + count);
            return count;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns an empty list rather than null when the user has no folders; the order comes from
     * ORDER_FOLDERS.
     */
    public final List<BookFolder> getFolders(String userId) {
        Cursor cursor = getDb().rawQuery(DatabaseSchema.SELECT_FOLDERS + DatabaseSchema.WHERE_FOLDER_USER + DatabaseSchema.ORDER_FOLDERS, new String[]{userId});
        List<BookFolder> folders = new ArrayList<BookFolder>();
        if (cursor.getCount() <= 0) {
            cursor.close();
            return folders;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            BookFolder folder = new BookFolder();
            BookDatabase.folderFromCursor(cursor, folder);
            folders.add(folder);
            cursor.moveToNext();
        }
        cursor.close();
        return folders;
    }

    /**
     * Inserts every folder in one transaction; a failure is swallowed and nothing is committed.
     * Null or empty lists do nothing.
     */
    public final void insertFolders(ArrayList<BookFolder> folders) {
        if (folders != null && folders.size() > 0) {
            try {
                getDb().beginTransaction();
                for (BookFolder folder : folders) {
                    ContentValues values = new ContentValues();
                    putFolderValues(folder, values);
                    getDb().insert(DatabaseSchema.TABLE_FOLDER, null, values);
                }
                getDb().setTransactionSuccessful();
                getDb().endTransaction();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Refreshes only the child count and book id list of the folder matched by name and owner;
     * returns the number of FOLDER rows changed.
     */
    public int updateFolderBooks(BookFolder folder) {
        String folderName = folder.folderName;
        String userId = folder.userId;
        int childCount = folder.childCount;
        String bookIds = folder.bookIds;
        ContentValues values = new ContentValues();
        values.put("childCount", childCount);
        values.put("bookids", bookIds);
        return getDb().update(DatabaseSchema.TABLE_FOLDER, values, "folderName=? and userId=? ", new String[]{folderName, "" + userId});
    }

    /**
     * A null TopDate stores NULL, which unpins the book.
     */
    public int updateTopDate(Book book) {
        ContentValues cv = new ContentValues();

        cv.put("topDate", book.TopDate);
        return getDb().update(DatabaseSchema.TABLE_BOOK, cv, "bookid=?", new String[] {""+ book.Id});
    }

    /**
     * A null name returns 0 without a query; otherwise returns the number of folders updated.
     */
    public final long updateFolderTopDate(String folderName, String userId, String topDate) {
        if (folderName == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("topDate", topDate);
        return getDb().update(DatabaseSchema.TABLE_FOLDER, values, "folderName=? and userId=? ", new String[]{folderName, userId});
    }

    /**
     * Each migration step is one or more ALTER TABLE ADD statements; adding a column that already
     * exists throws SQLException, which ends the remaining steps of the onUpgrade branch.
     */
    private void addBookVip(SQLiteDatabase db) {
        db.execSQL("alter table BOOK add vip integer;");
    }

    /**
     * The flag is set only after execSQL returns, so a failed ALTER leaves it unchanged.
     */
    private void addFolderBookIds(SQLiteDatabase db) {
        db.execSQL("alter table FOLDER add bookids TEXT;");
        folderBookIdsAdded = true;
    }

    private void addChapterSort(SQLiteDatabase db) {
        db.execSQL("alter table CHAPTER add chapterSort integer;");
    }

    private void addChapterOldRollId(SQLiteDatabase db) {
        db.execSQL("alter table CHAPTER add oldRollId integer;");
    }

    private void addBookCopyrightAndCvid(SQLiteDatabase db) {
        db.execSQL("alter table BOOK add copyright1 text;");
        db.execSQL("alter table BOOK add copyright2 text;");
        db.execSQL("alter table BOOK add copyright3 text;");
        db.execSQL("alter table CHAPTER add cvid integer;");
    }

    private void addChapterRollNameAndCheckTime(SQLiteDatabase db) {
        db.execSQL("alter table CHAPTER add rollName text;");
        db.execSQL("alter table CHAPTER add checkTime text;");
    }

    /**
     * Adds the pinning and promotion date columns that bookDetailFromCursor reads, plus topDate on
     * FOLDER for pinned folders.
     */
    private void addTopDateColumns(SQLiteDatabase db) {
        db.execSQL("alter table BOOK add topDate text;");
        db.execSQL("alter table BOOK add freeFinishedDate text;");
        db.execSQL("alter table BOOK add discountFinishedDate text;");
        db.execSQL("alter table BOOK add discountInfo text;");
        db.execSQL("alter table FOLDER add topDate text;");
    }

    private void addChapterCommentTotal(SQLiteDatabase db) {
        db.execSQL("alter table CHAPTER add chapterCommentTotal integer;");
    }

    /**
     * Adds the author and display columns that updateBookAuthorInfo writes.
     */
    private void addBookAuthorColumns(SQLiteDatabase db) {
        db.execSQL("alter table BOOK add authorLevel integer;");
        db.execSQL("alter table BOOK add authorLevelName text;");
        db.execSQL("alter table BOOK add status text;");
        db.execSQL("alter table BOOK add wordCount text;");
        db.execSQL("alter table BOOK add readerCount text;");
        db.execSQL("alter table BOOK add coverUrl text;");
        db.execSQL("alter table BOOK add bookTypes text;");
    }

    private void addNoticeColumns(SQLiteDatabase db) {
        db.execSQL("alter table NOTICE add notice_url varchar(100);");
        db.execSQL("alter table NOTICE add notice_title varchar(50);");
        db.execSQL("alter table NOTICE add notice_time varchar(50);");
    }

    /**
     * Only the version 1 branch runs this step; it adds folder columns to BOOK, time columns to
     * CHAPTER and the position, type, flag and file-name columns the BOOKMARK queries rely on.
     */
    private void addFolderAndBookmarkColumns(SQLiteDatabase db) {
        db.execSQL("alter table BOOK add folderId integer;");
        db.execSQL("alter table BOOK add folderName varchar(50);");
        db.execSQL("alter table CHAPTER add insertTime DATETIME;");
        db.execSQL("alter table CHAPTER add lastUpdateTime DATETIME;");
        db.execSQL("alter table BOOKMARK add percent1 varchar;");
        db.execSQL("alter table BOOKMARK add percent2 varchar;");
        db.execSQL("alter table BOOKMARK add create_time int64;");
        db.execSQL("alter table BOOKMARK add type varchar;");
        db.execSQL("alter table BOOKMARK add flag varchar;");
        db.execSQL("alter table BOOKMARK add filename varchar;");
    }

    private void addChapterBuyColumns(SQLiteDatabase db) {
        db.execSQL("alter table CHAPTER add isBuy tinyint;");
        db.execSQL("alter table CHAPTER add isDownload tinyint;");
        db.execSQL("alter table CHAPTER add userId integer;");
    }

    private void addFolderChildCount(SQLiteDatabase db) {
        db.execSQL("alter table FOLDER add childCount integer;");
    }

    private void addChapterChanging(SQLiteDatabase db) {
        db.execSQL("alter table CHAPTER add isChanging tinyint;");
    }

    private void addTxtCatalogColumns(SQLiteDatabase db) {
        db.execSQL("alter table TXTCATALOG add startindex varchar(50);");
        db.execSQL("alter table TXTCATALOG add endindex varchar(50);");
        db.execSQL("alter table TXTCATALOG add ext_txt1 varchar(50);");
        db.execSQL("alter table TXTCATALOG add ext_txt2 varchar(50);");
        db.execSQL("alter table TXTCATALOG add ext_int1 integer;");
        db.execSQL("alter table TXTCATALOG add ext_int2 integer;");
    }

    private void addLatestChapterColumns(SQLiteDatabase db) {
        db.execSQL("alter table BOOK add latestChapterId  varchar(50);");
        db.execSQL("alter table BOOK add latestChapter varchar(50);");
    }

    /**
     * Runs the ten create statements in order; the first failure skips the rest and is reported
     * instead of thrown, so onCreate completes and the database counts as created.
     */
    private void createTables(SQLiteDatabase db) {
        try {
            db.execSQL(DatabaseSchema.CREATE_TABLE_1);
            db.execSQL(DatabaseSchema.CREATE_TABLE_2);
            db.execSQL(DatabaseSchema.CREATE_TABLE_3);
            db.execSQL(DatabaseSchema.CREATE_TABLE_4);
            db.execSQL(DatabaseSchema.CREATE_TABLE_5);
            db.execSQL(DatabaseSchema.CREATE_TABLE_6);
            db.execSQL(DatabaseSchema.CREATE_TABLE_7);
            db.execSQL(DatabaseSchema.CREATE_TABLE_8);
            db.execSQL(DatabaseSchema.CREATE_TABLE_9);
            db.execSQL(DatabaseSchema.CREATE_TABLE_10);
        } catch (SQLException e) {
            AnalyticsTracker.reportError(context, "DatabaseHelper------>create tables failed----->" + e.getMessage());
        }
    }

    // Returns the time string one second later, or the input if it cannot be parsed.
    private String plusOneSecond(String time) {
        try {
            // Parses and formats with the same pattern and default time zone, so only the one
            // second changes; a time of 23:59:59 rolls over into the next day.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long millis = format.parse(time).getTime() + 1000L;
            return format.format(new Date(millis));
        } catch (Throwable e) {
            e.printStackTrace();
            // A null or unparsable input lands here and is returned unchanged.
            return time;
        }
    }

    /**
     * Reads the six folder columns by name; the cursor must come from a FOLDER query that selects
     * all of them, as getColumnIndex gives -1 for a missing one. userId is read as a number and
     * turned back into text.
     */
    public static BookFolder folderFromCursor(Cursor cursor, BookFolder folder) {
        folder.topDate = cursor.getString(cursor.getColumnIndex("topDate"));
        folder.folderName = cursor.getString(cursor.getColumnIndex("folderName"));
        folder.userId = "" + cursor.getInt(cursor.getColumnIndex("userId"));
        folder.userName = cursor.getString(cursor.getColumnIndex("userName"));
        folder.childCount = cursor.getInt(cursor.getColumnIndex("childCount"));
        folder.bookIds = cursor.getString(cursor.getColumnIndex("bookids"));
        return folder;
    }

    /**
     * Writes the same six columns folderFromCursor reads.
     */
    private void putFolderValues(BookFolder folder, ContentValues cv) {
        cv.put("folderName", folder.folderName);
        cv.put("userId", folder.userId);
        cv.put("userName", folder.userName);
        cv.put("topDate", folder.topDate);
        cv.put("childCount", folder.childCount);
        cv.put("bookids", folder.bookIds);
    }

    /**
     * Saves server-side favourites in one transaction. A book with any BOOK row is updated in
     * place with the user as owner; when the incoming book is not marked collected it is also
     * flagged a favourite, put in the unclassified folder and stamped now. Books without a row are
     * inserted. A non-numeric userId throws in Integer.valueOf, which is caught, so the whole
     * batch rolls back.
     */
    public void addFavorites(ArrayList<Book> books, String userId) {
        try {
            getDb().beginTransaction();
            for (Book book : books) {
                if (isBookFavorite(book.Id)) {
                    ContentValues values = new ContentValues();
                    putBookDetailValues(book, values);
                    values.put("userId", userId);

                    // Checks the incoming object, not the stored row, so a book the server already
                    // reports as collected keeps its stored folder and insertTime.
                    if (book.IsCollect != 1) {
                        values.put("iscollect", 1);
                        values.put("folderName", "未分类");
                        values.put("insertTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                    }
                    getDb().update(DatabaseSchema.TABLE_BOOK, values, "bookid=?", new String[] { book.Id });
                } else {
                    insertFavorite(book, Integer.valueOf(userId), new ContentValues());
                }
            }
            // Without this mark the endTransaction in finally rolls back every change of the loop.
            getDb().setTransactionSuccessful();

        } catch (Exception ex) {

        } finally {
            // Ends the transaction only while it is still open on this thread.
            if (getDb().inTransaction()) {
                getDb().endTransaction();
            }
        }
    }

    /**
     * Saves one favourite in a transaction; unlike addFavorites, exceptions reach the caller after
     * the finally block rolls back. An existing row is always reset to the unclassified folder.
     */
    public void saveFavorite(Book book, String userId) {
        getDb().beginTransaction();
        try {
            if (isBookFavorite(book.Id)) {
                ContentValues values = new ContentValues();
                putBookDetailValues(book, values);
                values.put("userId", userId);
                values.put("iscollect", 1);
                values.put("folderName", "未分类");
                getDb().update(DatabaseSchema.TABLE_BOOK, values, "bookid=?", new String[] { book.Id });
            } else {
                ContentValues values = new ContentValues();
                insertFavorite(book, Integer.valueOf(userId), values);
            }
            getDb().setTransactionSuccessful();
        } finally {
            getDb().endTransaction();
        }
    }

    /**
     * Makes the user's shelf match the server list. Local favourites are loaded first; each
     * incoming book that has a row is taken out of that list and updated, others are inserted;
     * whatever remains in the list is taken off the shelf by removeBooks. Example: local 1, 2, 3
     * and server 2, 4 update 2, insert 4 and unfavourite 1 and 3.
     */
    public void replaceFavorites(ArrayList<Book> arrayList, int userId) {
        try {
            getDb().beginTransaction();
            ArrayList<Book> localFavoriteBooks = getFavoriteBooks("" + userId);
            for (Book book : arrayList) {
                // isBookFavorite is true for any BOOK row with this id, so a history-only row
                // becomes a favourite here.
                if (isBookFavorite(book.Id)) {
                    removeBookFromList(localFavoriteBooks, book.Id);
                    ContentValues cv = new ContentValues();
                    putBookDetailValues(book, cv);
                    cv.put("userId", userId);
                    cv.put("iscollect", 1);
                    getDb().update(DatabaseSchema.TABLE_BOOK, cv, "bookid=?", new String[] { book.Id });
                } else {
                    insertFavorite(book, userId, new ContentValues());
                }
            }
            // removeBooks opens a nested transaction inside this one; its changes only stick when
            // this outer transaction commits too.
            removeBooks(localFavoriteBooks);
            getDb().setTransactionSuccessful();
        } catch (Exception ex) {

        } finally {
            if (getDb().inTransaction()) {
                getDb().endTransaction();
            }
        }
    }

    /**
     * Removes the first entry whose Id equals bookId; nothing happens for a null or empty list or
     * when there is no match. bookId must not be null.
     */
    private void removeBookFromList(List<Book> books, String bookId) {
        int position = -1;
        if (books != null && books.size() > 0) {
            for (int i = 0; i < books.size(); i++) {
                if (bookId.equals(books.get(i).Id)) {
                    position = i;
                    break;
                }
            }
        }
        if (position != -1) {
            books.remove(position);
        }
    }

    /**
     * Update-or-insert for each book in one transaction: a book whose history update touched no
     * row is inserted with owner 0.
     */
    public void insertBooksHistory(ArrayList<Book> books) {
        getDb().beginTransaction();
        for (int i = 0; i < books.size(); i++) {
            Book book = books.get(i);
            if (addBookToHistory(book) == 0) {
                insertBook(book, 0);
            }
        }
        getDb().setTransactionSuccessful();
        getDb().endTransaction();
    }

    /**
     * Null books are ignored. The new row starts with no last-read chapter, folderId 0 and
     * readTime now; book.IsCollect 1 marks it a favourite, any other value marks it history, and
     * only one of the two flags is written.
     */
    public void insertBook(Book book, int userId) {
        if (book == null) return;
        ContentValues cv = new ContentValues();
        putBookValues(book, cv);
        cv.put("userId", userId);
        cv.put("lastreadchapterid", 0);
        cv.put("lastUpdateTime", book.UpdateTime);
        cv.put("readTime", NetworkUtil.formatTime(NetworkUtil.getCurrentTime()));
        cv.put("folderId", 0);
        if (book.IsCollect == 1) {
            cv.put("iscollect", 1);
        } else {
            cv.put("ishistory", 1);
        }

        getDb().insert(DatabaseSchema.TABLE_BOOK, null, cv);
    }

    /**
     * Runs updateBookFields for every book in one transaction; a failure is swallowed.
     */
    public void updateBooks(ArrayList<Book> books) {
        try {
            getDb().beginTransaction();
            for (int i = 0; i < books.size(); i++) {
                updateBookFields(books.get(i));
            }
            getDb().setTransactionSuccessful();
            getDb().endTransaction();
        } catch (Exception ex) {

        }
    }

    /**
     * Moves every listed book into folderName by id, whatever its collect flag; a null list does
     * nothing.
     */
    public void updateBooksFolder(ArrayList<Book> books, String folderName) {
        if (books == null) return;
        try {
            getDb().beginTransaction();
            for (Book book : books) {
                ContentValues values = new ContentValues();
                values.put("folderName", folderName);
                getDb().update(DatabaseSchema.TABLE_BOOK, values, "bookid=?", new String[]{book.Id});
            }
            getDb().setTransactionSuccessful();
        } catch (Throwable e) {
        } finally {
            if (getDb().inTransaction()) {
                getDb().endTransaction();
            }
        }
    }

    /**
     * Gives books with an empty folderName the unclassified folder; books that already name a
     * folder are skipped.
     */
    public void fixFolderNames(ArrayList<Book> books, List<BookFolder> folders) {
        if (books == null) return;
        getDb().beginTransaction();
        for (Book book : books) {
            ContentValues values = new ContentValues();
            if (TextUtils.isEmpty(book.folderName)) {
                values.put("folderName", "未分类");
                getDb().update(DatabaseSchema.TABLE_BOOK, values, "bookid=?", new String[] {
                        book.Id });
            }
        }
        getDb().setTransactionSuccessful();
        getDb().endTransaction();
    }

    /**
     * Binds "1" then userId to WHERE_COLLECT_AND_USER; returns an empty list, never null, when
     * there are none.
     */
    public ArrayList<Book> getFavoriteBooks(String userId) {
        Cursor cursor = getDb().rawQuery(DatabaseSchema.SELECT_BOOKS + DatabaseSchema.WHERE_COLLECT_AND_USER, new String[] { "1", userId });
        ArrayList<Book> books = new ArrayList<Book>();
        if (cursor.getCount() <= 0) {
            cursor.close();
            return books;
        }
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Book book = new Book();
            BookDatabase.bookDetailFromCursor(cursor, book);
            books.add(book);
            cursor.moveToNext();
        }
        cursor.close();
        return books;
    }

    /**
     * Bind order is collect flag, user, folder name.
     */
    public ArrayList<Book> getBooksByFolder(String folderName, String userId) {
        Cursor cursor = getDb().rawQuery(DatabaseSchema.SELECT_BOOKS + DatabaseSchema.WHERE_COLLECT_USER_FOLDER, new String[] { "1", userId, folderName });
        ArrayList<Book> books = new ArrayList<Book>();
        if (cursor.getCount() <= 0) {
            cursor.close();
            return books;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Book book = new Book();
            BookDatabase.bookDetailFromCursor(cursor, book);
            books.add(book);
            cursor.moveToNext();
        }
        cursor.close();
        return books;
    }

    /**
     * Same as getBooksByFolder, taking both values from the folder. Without a count check an empty
     * cursor still works: moveToFirst fails and isAfterLast is true for zero rows, so the list
     * stays empty.
     */
    public ArrayList<Book> getBooksInFolder(BookFolder folder) {
        Cursor cursor = getDb().rawQuery(DatabaseSchema.SELECT_BOOKS + DatabaseSchema.WHERE_COLLECT_USER_FOLDER,
                new String[] { "1", "" + folder.userId, folder.folderName });
        ArrayList<Book> books = new ArrayList<Book>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Book book = new Book();
            BookDatabase.bookDetailFromCursor(cursor, book);
            books.add(book);
            cursor.moveToNext();
        }
        cursor.close();
        return books;
    }

    // Books of the user in the unclassified folder: key 0 holds unpinned books, key 1 pinned ones.
    public HashMap<Integer, ArrayList<Book>> getUnclassifiedBooks(String userId) {
        // Both keys are put even when the folder holds nothing, so callers can read either without
        // a null check. A book with a null or empty TopDate goes to key 0, any other value to key
        // 1.
        Cursor cursor = getDb().rawQuery(DatabaseSchema.SELECT_BOOKS + DatabaseSchema.WHERE_COLLECT_USER_FOLDER
                + DatabaseSchema.ORDER_BOOKS, new String[] { "1", userId, "未分类" });
        ArrayList<Book> normalBooks = new ArrayList<Book>();
        ArrayList<Book> topBooks = new ArrayList<Book>();
        HashMap<Integer, ArrayList<Book>> map = new HashMap<Integer, ArrayList<Book>>();
        if (cursor.getCount() <= 0) {
            cursor.close();
            map.put(0, normalBooks);
            map.put(1, topBooks);
            return map;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Book book = new Book();
            BookDatabase.bookDetailFromCursor(cursor, book);
            if (TextUtils.isEmpty(book.TopDate)) {
                normalBooks.add(book);
            } else {
                topBooks.add(book);
            }
            cursor.moveToNext();
        }
        cursor.close();
        map.put(0, normalBooks);
        map.put(1, topBooks);
        return map;
    }

    /**
     * History books for all users; an empty result is logged as an error and returned as an empty
     * list.
     */
    public ArrayList<Book> getHistoryBooks() {
        Cursor cursor = getDb().rawQuery(DatabaseSchema.SELECT_BOOKS + DatabaseSchema.WHERE_HISTORY
                + DatabaseSchema.ORDER_BOOKS, new String[]{"1"});
        ArrayList<Book> books = new ArrayList<Book>();
        if (cursor.getCount() <= 0) {
            cursor.close();
            Logger.e(logConfig, "getHistory book is null");
            return books;
        }
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Book book = new Book();
            BookDatabase.bookDetailFromCursor(cursor, book);
            books.add(book);
            cursor.moveToNext();
        }
        cursor.close();
        return books;
    }

    /**
     * A null id returns null without a query; with several matching rows only the first is read.
     */
    public Book getBook(String bookId) {
        if (bookId == null) return null;
        Cursor cursor = getDb().rawQuery
                (DatabaseSchema.SELECT_BOOKS + DatabaseSchema.WHERE_BOOK_ID, new String[]{bookId});
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        Book book = new Book();
        BookDatabase.bookDetailFromCursor(cursor, book);
        cursor.close();
        return book;
    }

    /**
     * Mutates info: a null chapter or book id becomes "0", a null reaProgress "0" and a null
     * fileName "". The bookmark counts as existing only when a row of the session user matches all
     * seven values; flag and type are not defaulted and must be non-null, since a null bind
     * argument makes rawQuery throw.
     */
    public boolean isBookMarkExist(BookMarkInfo info) {
        if (info.chapterId == null) {
            info.chapterId = "0";
        }
        if (info.bookId == null) {
            info.bookId = "0";
        }

        if (info.reaProgress == null) {
            info.reaProgress = "0";
        }
        if (info.fileName == null) {
            info.fileName = "";
        }

        Cursor cursor = getDb().rawQuery(DatabaseSchema.SELECT_BOOKMARKS + " where userid = ? and chapterid = ? " +
                "and bookid = ? and percent1 = ? and flag = ? and type = ? and filename = ?",
                new String[] { UserSession.getUserId(context), info.chapterId, info.bookId, info.reaProgress, info.flag, info.type, info.fileName});
        Logger.w(logConfig, "isBookmarkExist------>book bookId,chapterId,type,param1,param2,fileName: "
                + info.bookId + ", " + info.chapterId + ", " + info.type + ", " +
                info.reaProgress + ", " + info.chapterContentLength + "---" + info.fileName);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    /**
     * An empty id returns false; otherwise true when SELECT_CHAPTER_COUNT with WHERE_CHAPTER_ID
     * yields any row for the given value.
     */
    public boolean hasNotice(String bookId) {
        if (TextUtils.isEmpty(bookId)) return false;
        Cursor cursor = getDb().rawQuery(DatabaseSchema.SELECT_CHAPTER_COUNT + DatabaseSchema.WHERE_CHAPTER_ID,
                new String[]{bookId});
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    /**
     * True when the notice query bound with bookId returns at least one row.
     */
    public boolean hasNoticeContent(String bookId) {
        Cursor cursor = getDb().rawQuery(DatabaseSchema.SELECT_NOTICES + DatabaseSchema.WHERE_NOTICE,
                new String[]{bookId});
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    /**
     * Manual bookmarks of the book for this user, where flag is null or "1"; returns null, not an
     * empty list, when there are none.
     */
    public ArrayList<BookMarkInfo> getBookMarksByBook(String bookId, String userId) {
        Cursor cursor = getDb().rawQuery(DatabaseSchema.SELECT_BOOKMARKS + " WHERE bookid=? and userid=? " +
                "and (flag is null or flag =?)", new String[]{bookId, userId, "1"});
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }
        ArrayList<BookMarkInfo> bookmarks = new ArrayList<BookMarkInfo>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            BookMarkInfo bookMarkInfo = new BookMarkInfo();
            BookDatabase.bookMarkFromCursor(cursor, bookMarkInfo);
            bookmarks.add(bookMarkInfo);
            cursor.moveToNext();
        }
        cursor.close();
        return bookmarks;
    }

    /**
     * Saves a reading position, looked up with flag "2", for the session user, once per position.
     * txt and umd books are matched on the percent column, others on percent1. When none is
     * stored, the previous automatic bookmark is deleted and the new one inserted; the commit
     * happens only if both succeed, so a failed insert restores the deleted row. synchronized
     * keeps two saves on this instance from interleaving.
     */
    public synchronized void autoSaveBookMark(Context context, BookMarkInfo bookMarkInfo, String format) {
        if (bookMarkInfo == null) {
            Logger.e(logConfig, "autoSaveBookMark----保存书签出错！info is null");
            return;
        }

        // Integer.valueOf throws for a non-numeric id; this runs before the try, so the exception
        // reaches the caller.
        bookMarkInfo.userId = Integer.valueOf(UserSession.getCurrentUser().Id);
        Logger.d(logConfig, "autoSaveBookMark-----保存书签：" + bookMarkInfo.toString());
        try {
            getDb().beginTransaction();
            // The lookup uses UserSession.getUserId(context), while the stored row carries the
            // numeric id set above.
            String userId = UserSession.getUserId(context);
            if (bookMarkInfo.chapterId == null) {
                bookMarkInfo.chapterId = "0";
            }
            if (bookMarkInfo.bookId == null) {
                bookMarkInfo.bookId = "0";
            }
            if (bookMarkInfo.reaProgress == null) {
                bookMarkInfo.reaProgress = "0";
            }
            if (bookMarkInfo.percent == null) {
                bookMarkInfo.percent = "0";
            }
            BookMarkInfo bookMark = null;
            if (format != null && ("txt".equals(format) || "umd".equals(format))) {
                bookMark = findBookMark(userId, bookMarkInfo.chapterId,
                        bookMarkInfo.bookId, bookMarkInfo.percent, "2");
            } else {
                bookMark = findBookMarkByPercent(userId, bookMarkInfo.chapterId, bookMarkInfo.bookId,
                        bookMarkInfo.reaProgress, "2");
            }

            if (bookMark == null) {
                // Short-circuit: the insert runs only after deleteBookMark returned true.
                if (deleteBookMark(bookMarkInfo, true, false) && insertBookMark(bookMarkInfo) > -1) {
                    Logger.e(logConfig, "autoSaveBookMark-----自动保存书签成功");
                    getDb().setTransactionSuccessful();
                } else {
                    Logger.e(logConfig, "autoSaveBookMark----自动保存书签出错");
                }
            } else {
                Logger.e(logConfig, "autoSaveBookMark------书签已经存在");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Ending without setTransactionSuccessful rolls the delete back.
            if (getDb() != null && getDb().inTransaction()) {
                getDb().endTransaction();
            }
        }
    }

    /**
     * Same delete-then-insert pattern as autoSaveBookMark, but the duplicate check is
     * isBookMarkExist, which matches the bookmark's own flag, type and file name.
     */
    public synchronized void saveBookMark(BookMarkInfo bookMarkInfo) {
        if (bookMarkInfo == null) {
            Logger.e(logConfig, "autoSaveBookMark----保存书签出错！info is null");
            return;
        }

        bookMarkInfo.userId = Integer.valueOf(UserSession.getCurrentUser().Id);
        Logger.d(logConfig, "autoSaveBookMark-----保存书签："
                + bookMarkInfo.toString());
        try {
            getDb().beginTransaction();
            if (bookMarkInfo.chapterId == null) {
                bookMarkInfo.chapterId = "0";
            }
            if (bookMarkInfo.bookId == null) {
                bookMarkInfo.bookId = "0";
            }

            if (bookMarkInfo.reaProgress == null) {
                bookMarkInfo.reaProgress = "0";
            }
            if (bookMarkInfo.fileName == null) {
                bookMarkInfo.fileName = "";
            }

            if (!isBookMarkExist(bookMarkInfo)) {
                if (deleteBookMark(bookMarkInfo, true, false) && insertBookMark(bookMarkInfo) > -1) {
                    Logger.e(logConfig,
                            "autoSaveBookMark-----自动保存书签成功");
                    getDb().setTransactionSuccessful();
                } else {
                    Logger.e(logConfig,
                            "autoSaveBookMark----自动保存书签出错");
                }
            } else {
                Logger.e(logConfig,
                        "autoSaveBookMark------书签已经存在");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (getDb() != null && getDb().inTransaction()) {
                getDb().endTransaction();
            }
        }
    }

    /**
     * Manual bookmarks (flag "1") of an imported file; add(0, …) reverses the query order, and
     * null is returned when there are none.
     */
    public List<BookMarkInfo> getBookMarks(String bookFileName, String userId) {
        Cursor cursor = getDb().rawQuery(DatabaseSchema.SELECT_BOOKMARKS + " WHERE filename=? and userid=? and flag =?", new String[]{bookFileName, userId, "1"});
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }

        List<BookMarkInfo> bookmarks = new ArrayList<BookMarkInfo>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            BookMarkInfo bookMarkInfo = new BookMarkInfo();
            BookDatabase.bookMarkFromCursor(cursor, bookMarkInfo);
            bookmarks.add(0, bookMarkInfo);
            cursor.moveToNext();
        }
        cursor.close();

        return bookmarks;
    }

    /**
     * percent1 takes reaProgress and percent2 chapterContentLength, the inverse of
     * bookMarkFromCursor; create_time is the current time in whole seconds, stored as text.
     * Returns the new row id, or -1 when the insert fails.
     */
    public long insertBookMark(BookMarkInfo info) {
        ContentValues values = new ContentValues();
        values.put("userId", info.userId);
        values.put("chapterid", info.chapterId);
        values.put("chaptername", info.chapterName);
        values.put("bookid", info.bookId);
        values.put("percent1", info.reaProgress);
        values.put("percent2", info.chapterContentLength);
        values.put("percent", info.percent);
        values.put("create_time", "" + System.currentTimeMillis() / 1000L);
        values.put("type", info.type);
        values.put("flag", info.flag);
        values.put("filename", info.fileName);
        values.put("reference", info.reference);
        return getDb().insert(DatabaseSchema.TABLE_BOOKMARK, null, values);
    }

    /**
     * Matches on percent1, the column insertBookMark fills from reaProgress; only the first
     * matching row is read, and null comes back when none matches.
     */
    public BookMarkInfo findBookMarkByPercent(String userId, String chapterId,
            String bookId, String percent, String flag) {
        Cursor cursor = getDb().rawQuery(DatabaseSchema.SELECT_BOOKMARKS + " where userid = ? and chapterid = ? " +
            "and bookid = ? and percent1 = ? and flag = ?",
            new String[] { userId, chapterId, bookId, percent, flag });
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        BookMarkInfo bookMark = new BookMarkInfo();

        if (cursor != null)
            BookDatabase.bookMarkFromCursor(cursor, bookMark);
        cursor.close();
        return bookMark;
    }

    /**
     * Same as findBookMarkByPercent but compares the percent column, which autoSaveBookMark uses
     * for txt and umd books.
     */
    public BookMarkInfo findBookMark(String userId, String chapterId, String bookId,
            String progress, String flag) {
        Cursor cursor = getDb().rawQuery(DatabaseSchema.SELECT_BOOKMARKS + " where userid = ? and chapterid = ? " +
            "and bookid = ? and percent = ? and flag = ?",
            new String[] { userId, chapterId, bookId, progress, flag });
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        BookMarkInfo bookMark = new BookMarkInfo();

        if (cursor != null)
            BookDatabase.bookMarkFromCursor(cursor, bookMark);
        cursor.close();
        return bookMark;
    }

    /**
     * Inverse of insertBookMark's mapping; the cursor needs every bookmark column, since a missing
     * one gives index -1.
     */
    public static BookMarkInfo bookMarkFromCursor(Cursor cursor, BookMarkInfo info) {
        info.userId = cursor.getInt(cursor.getColumnIndex("userId"));
        info.chapterId = cursor.getString(cursor.getColumnIndex("chapterid"));
        info.chapterName = cursor.getString(cursor.getColumnIndex("chaptername"));
        info.bookId = cursor.getString(cursor.getColumnIndex("bookid"));
        info.percent = cursor.getString(cursor.getColumnIndex("percent"));
        info.reaProgress = cursor.getString(cursor.getColumnIndex("percent1"));
        info.chapterContentLength = cursor.getString(cursor.getColumnIndex("percent2"));
        info.type = cursor.getString(cursor.getColumnIndex("type"));
        info.flag = cursor.getString(cursor.getColumnIndex("flag"));
        info.createTime = cursor.getString(cursor.getColumnIndex("create_time"));
        info.fileName = cursor.getString(cursor.getColumnIndex("filename"));
        info.reference = cursor.getString(cursor.getColumnIndex("reference"));
        return info;
    }

    /**
     * True for any BOOK row with this id, favourite or history, for any user.
     */
    public boolean isBookFavorite(String bookId) {
        Cursor cursor = getDb().rawQuery(DatabaseSchema.SELECT_BOOKS + DatabaseSchema.WHERE_BOOK_ID,
                new String[]{"" + bookId});
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    /**
     * An empty user or book id gives false without a query. The query already filters iscollect to
     * 1, so any returned row yields true.
     */
    public boolean isFavoriteOf(String userId, String bookId) {
        boolean favorite = false;
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(bookId)) {
            Cursor cursor = getDb().rawQuery(DatabaseSchema.SELECT_BOOKS
                    + "  WHERE bookid=? and userId=? and iscollect=?", new String[]{bookId, userId, "1"});
            if (cursor.getCount() <= 0) {
                cursor.close();
                return false;
            }
            cursor.moveToFirst();
            int isCollect = cursor.getInt(cursor.getColumnIndex("iscollect"));
            cursor.close();
            if (isCollect == 1) {
                favorite = true;
            }
        }
        return favorite;
    }

    /**
     * Loads the full row and returns true only when ishistory is 1; no row, or any failure (which
     * is reported), gives false.
     */
    public boolean isHistory(String bookId) {
        int isHistory;
        try {
            Cursor cursor = getDb().rawQuery(DatabaseSchema.SELECT_BOOKS + DatabaseSchema.WHERE_BOOK_ID,
                    new String[]{"" + bookId});
            if (cursor.getCount() <= 0) {
                cursor.close();
                return false;
            }
            cursor.moveToFirst();
            Book book = new Book();
            BookDatabase.bookDetailFromCursor(cursor, book);
            cursor.close();
            isHistory = book.isHistory;
        } catch (Exception e) {
            AnalyticsTracker.reportError(context, "DatabaseHelper: check a book is history or favorite error");
            return false;
        }
        return isHistory == 1;
    }

    /**
     * Same rules as unfavoriteBook, taking the id from the book.
     */
    public int removeBookById(Book book) {
        if (!isHistory(book.Id)) {
            deleteBookChapters(book.Id);
            deleteChapters(book.Id);
            deleteFlaggedBookmarks(book.Id);
            deleteBookCaches(book.Id);
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("iscollect", 0);
        values.put("folderName", "未分类");
        values.putNull("topDate");
        return getDb().update(DatabaseSchema.TABLE_BOOK, values, "bookid=?", new String [] {book.Id});
    }

    /**
     * Takes the book out of history. If it is not a favourite of userId, all its data goes: the
     * DELETE_BOOK_ENTRY row, chapters, every bookmark and the cache files, returning 0. A
     * favourite keeps its row, losing its chapters, flag-1 bookmarks, cache files, history flag
     * and last-read chapter.
     */
    public int markBookHistory(Book book, String userId) {
        if (book == null) return 0;
        if (!isFavoriteOf(userId, book.Id)) {
            deleteBookChapters(book.Id);
            deleteChapters(book.Id);
            deleteBookRecord(book.Id);
            deleteBookCaches(book.Id);
            return 0;
        }
        deleteChapters(book.Id);
        deleteFlaggedBookmarks(book.Id);
        deleteBookCaches(book.Id);

        ContentValues values = new ContentValues();
        values.put("ishistory", 0);
        values.put("lastreadchapterid", 0);

        return getDb().update(DatabaseSchema.TABLE_BOOK, values, "bookid=?", new String[]{book.Id});
    }

    /**
     * Rewrites text and time of the idea whose _id matches; returns -1 for null, otherwise the
     * number of rows changed.
     */
    public int updateIdea(Idea idea) {
        if (idea == null) return -1;
        ContentValues cv = new ContentValues();
        cv.put("createTime", idea.createTime);
        cv.put("ideaContent", idea.ideaContent);

        return getDb().update(DatabaseSchema.TABLE_IDEA,
                cv, "_id=?", new String[] { String.valueOf(idea.id) });
    }

    /**
     * Reuses one compiled INSERT_IDEA for all rows, binding eleven positions in the statement's
     * column order. A null string field makes bindString throw; that is caught, so endTransaction
     * rolls back every idea of the call.
     */
    public final void insertIdeas(List<Idea> ideas) {
        if (ideas != null && !ideas.isEmpty()) {
            SQLiteStatement stmt = getDb().compileStatement(DatabaseSchema.INSERT_IDEA);
            getDb().beginTransaction();
            try {
                for (Idea idea : ideas) {
                    stmt.bindLong(1, idea.userId);
                    stmt.bindString(2, idea.bookId);
                    stmt.bindString(3, idea.chapterId);
                    stmt.bindString(4, idea.chapterName);
                    stmt.bindLong(5, idea.startIndex);
                    stmt.bindLong(6, idea.endIndex);
                    stmt.bindLong(7, idea.createTime);
                    stmt.bindString(8, idea.type);
                    stmt.bindString(9, idea.filePath);
                    stmt.bindString(10, idea.chapterContent);
                    stmt.bindString(11, idea.ideaContent);
                    stmt.executeInsert();
                }
                getDb().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            }
            getDb().endTransaction();
            stmt.close();
        }
    }

    /**
     * Same pattern as insertIdeas with six positions; a null bookId, startTime or endTime rolls
     * back the whole batch.
     */
    public final void insertReadTimes(List<ReadTime> items) {
        if (items != null && !items.isEmpty()) {
            SQLiteStatement stmt = getDb().compileStatement(DatabaseSchema.INSERT_READ_TIME);
            getDb().beginTransaction();
            try {
                for (ReadTime item : items) {
                    stmt.bindLong(1, item.userId);
                    stmt.bindString(2, item.bookId);
                    stmt.bindLong(3, item.readPagingType);
                    stmt.bindString(4, item.startTime);
                    stmt.bindString(5, item.endTime);
                    stmt.bindLong(6, item.readTimes);
                    stmt.executeInsert();
                }
                getDb().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            }
            getDb().endTransaction();
            stmt.close();
        }
    }

    /**
     * Stores a downloaded chapter: the CHAPTER row is flagged downloaded with its VIP flag and
     * comment total, and the text, passed through ChapterCipher.encrypt, is written to
     * CHAPTER_CACHE_DIR/bookId/chapterId. Null or empty content does nothing.
     */
    public void updateChapterContent(Chapter chapter) {
        try {
            if (chapter != null && chapter.Content != null && chapter.Content.length() > 0) {
                // A null or non-numeric link throws here, before anything is written; the outer
                // catch swallows it.
                int previd = Integer.valueOf(chapter.PreviousId);
                int nextid = Integer.valueOf(chapter.NextId);
                Logger.w(logConfig, "updateChapterContent bookId,chapterId,previd,nextid,vip: "
                        + chapter.BookId + ", " + chapter.Id + ", "
                        + previd + ", " + nextid + ", " + chapter.IsVip);
                ContentValues cv = new ContentValues();

                cv.put("bookId", chapter.BookId);
                cv.put("isVip", chapter.IsVip);
                cv.put("isDownload", 1);
                cv.put("chapterCommentTotal", chapter.chapterCommentTotal);
                // Links of 0 and 0 carry no information, so the stored links are kept.
                if (!(previd == 0 && nextid == 0)) {
                    cv.put("prevId", previd);
                    cv.put("nextId", nextid);
                }

                String content = ChapterCipher.encrypt(chapter.Content, chapter.IsVip);
                // When encryption yields null, a placeholder text is written to the file and the
                // row is marked not downloaded.
                if (content == null) {
                    content = "该章节内容不存在";
                    cv.put("isDownload", 0);
                }

                // A failed update is only logged; the file is still written below.
                try {
                    getDb().update(DatabaseSchema.TABLE_CHAPTER,
                            cv, "chapterid=?", new String[] { chapter.Id });
                } catch (Exception e) {
                    Logger.e(logConfig, "更新章节表异常，数据库已满");
                }

                FileUtils.makeDirs(AppConstants.CHAPTER_CACHE_DIR + chapter.BookId);
                FileUtils.writeFile(AppConstants.CHAPTER_CACHE_DIR + chapter.BookId + "/" + chapter.Id, content);
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Matches by book and chapter id; a failure is only logged.
     */
    public void updateChapterCommentTotal(String bookId, String chapterId, int commentTotal) {
        ContentValues cv = new ContentValues();
        cv.put("chapterCommentTotal", commentTotal);
        try {
            getDb().update(DatabaseSchema.TABLE_CHAPTER, cv, "bookId=? and chapterid=?",
                    new String[] { bookId, chapterId });
        } catch (Exception e) {
            Logger.e(logConfig, "更新章节表异常，数据库已满");
        }
    }

    /**
     * Updates by book id only, so every row of the book moves.
     */
    public void updateFolderName(Book localBook, String folderName) {
        if (localBook == null) return;
        ContentValues cv = new ContentValues();
        cv.put("folderName", folderName);
        getDb().update(DatabaseSchema.TABLE_BOOK, cv, "bookid=?",
                new String[] { localBook.Id});
    }

    /**
     * Returns the first column of COUNT_BOOKS for userId; no row or any failure gives 0.
     */
    public int countBooks(String userId) {
        try {
            Cursor cursor = getDb().rawQuery(DatabaseSchema.COUNT_BOOKS,
                    new String[]{userId});
            if (cursor.getCount() <= 0) {
                cursor.close();
                return 0;
            }
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();
            return count;
        } catch (Throwable e) {
        }
        return 0;
    }

    /**
     * Checks BOOK through SELECT_BOOKS and WHERE_BOOK_ID: TRUE when a row with this id exists.
     */
    public Boolean hasChapters(String bookId) {
        Cursor cursor = getDb().rawQuery(DatabaseSchema.SELECT_BOOKS + DatabaseSchema.WHERE_BOOK_ID,
                new String[]{bookId});
        if (cursor.getCount() <= 0) {
            cursor.close();
            return Boolean.FALSE;
        }
        cursor.close();
        return Boolean.TRUE;
    }

    /**
     * A null or empty id returns null. Rows are sorted by their stored text, so the newest time
     * comes first only when all values share one fixed-width format.
     */
    public String getLatestLastUpdate(String bookId) {
        String lastUpdateTime = null;
        if (bookId == null || bookId.length() <= 0) return null;
        Cursor cursor = getDb().rawQuery(DatabaseSchema.SELECT_LAST_UPDATE_TIME
                + " where bookId=? order by lastUpdateTime desc", new String[]{bookId});
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }

        cursor.moveToFirst();
        lastUpdateTime = cursor.getString(0);
        cursor.close();
        return lastUpdateTime;
    }

    /**
     * Same ordering rule as getLatestLastUpdate; any failure or no row gives null.
     */
    public String getLatestCheckTime(String bookId) {
        if (bookId != null && bookId.length() > 0) {
            try {
                Cursor cursor = getDb().rawQuery(DatabaseSchema.SELECT_CHECK_TIME
                        + " where bookId=? order by checkTime desc", new String[] {bookId});
                if (cursor.getCount() <= 0) {
                    cursor.close();
                    return null;
                }

                cursor.moveToFirst();
                String checkTime = cursor.getString(0);
                cursor.close();
                return checkTime;
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Writes the value as given, without formatting.
     */
    public void updateLastUpdateTime(String updateTime, String bookId) {
        ContentValues cv = new ContentValues();
        cv.put("lastUpdateTime", updateTime);
        getDb().update(DatabaseSchema.TABLE_BOOK, cv, "bookid=?",
                new String[]{bookId});
    }

    public void updateBookUndone(String undone, String bookId) {
        ContentValues cv = new ContentValues();
        cv.put("undone", undone);
        getDb().update(DatabaseSchema.TABLE_BOOK, cv, "bookid=?", new String[]{bookId});
    }

    /**
     * Stamps readTime with now, which moves the book to the end of the order trimOldReadRecords
     * uses when picking a book to evict. Empty ids are ignored and failures reported.
     */
    public void updateReadTime(String bookId) {
        if (bookId != null && bookId.length() > 0) {
            try {
                ContentValues cv = new ContentValues();
                cv.put("readTime", NetworkUtil.formatTime(NetworkUtil.getCurrentTime()));
                getDb().update(DatabaseSchema.TABLE_BOOK, cv, "bookid=?", new String[]{bookId});
            } catch (Exception e) {
                AnalyticsTracker.reportError(context, "DatabaseHelper: update read time failed--->" + e.getMessage());
            }
        }
    }

    /**
     * The time passes through NetworkUtil.formatTime before storage; getLatestCheckTime later
     * sorts on this column.
     */
    public void updateCheckTime(String chapterCheckTime, String bookId, String chapterId) {
        ContentValues values = new ContentValues();
        values.put("checkTime", NetworkUtil.formatTime(chapterCheckTime));
        getDb().update(DatabaseSchema.TABLE_CHAPTER, values, "bookId=? and chapterid=?",
                new String[] {bookId, chapterId});
    }

    public void updateInsertTime(String insertTime, String bookId, String chapterId) {
        ContentValues values = new ContentValues();
        values.put("insertTime", NetworkUtil.formatTime(insertTime));
        getDb().update(DatabaseSchema.TABLE_CHAPTER, values, "bookId=? and chapterid=?",
                new String[] {bookId, chapterId});
    }

    public void updateChapterLastUpdateTime(String lastUpdateTime, String bookId, String chapterId) {
        ContentValues values = new ContentValues();
        values.put("lastUpdateTime", NetworkUtil.formatTime(lastUpdateTime));
        getDb().update(DatabaseSchema.TABLE_CHAPTER, values, "bookId=? and chapterid=?",
                new String[] {bookId, chapterId});
    }

    /**
     * Also refreshes readTime, so opening a chapter protects the book from eviction by
     * trimOldReadRecords.
     */
    public void updateLastReadChapter(int chapterId, String bookId) {
        ContentValues cv = new ContentValues();
        cv.put("lastreadchapterid", chapterId);
        cv.put("readTime", NetworkUtil.formatTime(NetworkUtil.getCurrentTime()));
        getDb().update(DatabaseSchema.TABLE_BOOK, cv, "bookid=?", new String[]{bookId});
    }

    /**
     * Renames only the FOLDER row matched by the old name and owner; BOOK rows keep the old
     * folderName here. Returns 0 for a null folder or an empty old name.
     */
    public int renameFolder(BookFolder folder, String historyFolderName) {
        if (folder == null || TextUtils.isEmpty(historyFolderName)) return 0;
        String userId = folder.userId;
        String folderName = folder.folderName;
        Logger.w(logConfig, "updateBookFolderName: bookfolderName:" + folderName + ";historyFolderName:" + historyFolderName);
        ContentValues cv = new ContentValues();
        cv.put("folderName", folderName);
        return getDb().update(DatabaseSchema.TABLE_FOLDER, cv, "folderName=? and userId=? ", new String[]{historyFolderName, userId});
    }

    /**
     * All chapters of the book in ORDER_BY_CHAPTER order; null when none or on any failure, with
     * the cursor closed in finally.
     */
    public ArrayList<Chapter> getChapters(String bookId) {
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery(DatabaseSchema.SELECT_CHAPTERS +
                    DatabaseSchema.WHERE_BOOK_ID + DatabaseSchema.ORDER_BY_CHAPTER,
                    new String[] { bookId });
            if (cursor.getCount() <= 0) {
                return null;
            }
            ArrayList<Chapter> chapters = new ArrayList<Chapter>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Chapter chapter = new Chapter();
                chapterFromCursor(cursor, chapter);
                chapters.add(chapter);
                cursor.moveToNext();
            }
            return chapters;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Chapters whose oldRollId is 999999 are notice chapters.
    public ArrayList<Chapter> getNormalChapters(String bookId) {
        Cursor cursor = null;
        try {
            // Rows whose oldRollId is NULL fail both this != test and the = test in
            // getNoticeChapters, as SQL comparisons with NULL are never true.
            cursor = getDb().rawQuery(DatabaseSchema.SELECT_CHAPTERS + " where bookid=? and oldRollId !=?" +
                    DatabaseSchema.ORDER_BY_CHAPTER,
                    new String[] { bookId, "999999" });
            if (cursor.getCount() <= 0) {
                return null;
            }
            ArrayList<Chapter> chapters = new ArrayList<Chapter>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Chapter chapter = new Chapter();
                chapterFromCursor(cursor, chapter);
                chapters.add(chapter);
                cursor.moveToNext();
            }
            return chapters;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Notice chapters only, in directory order; null when none.
     */
    public ArrayList<Chapter> getNoticeChapters(String bookId) {
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery(DatabaseSchema.SELECT_CHAPTERS + " where bookid=? and oldRollId=?" +
                    DatabaseSchema.ORDER_BY_CHAPTER,
                    new String[] { bookId, "999999" });
            if (cursor.getCount() <= 0) {
                return null;
            }
            ArrayList<Chapter> chapters = new ArrayList<Chapter>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Chapter chapter = new Chapter();
                chapterFromCursor(cursor, chapter);
                chapters.add(chapter);
                cursor.moveToNext();
            }
            return chapters;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Returns {chapter count, position of chapterId} with notice chapters placed after the first chapter.
    public int[] getChapterPosition(String bookId, String chapterId) {
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery("select chapterid, oldRollId from CHAPTER where bookId=?"
                    + DatabaseSchema.ORDER_BY_CHAPTER, new String[] { bookId });
            if (cursor.getCount() <= 0) {
                return null;
            }
            cursor.moveToFirst();
            List<String> noticeIds = new ArrayList<String>();
            List<String> chapterIds = new ArrayList<String>();
            while (!cursor.isAfterLast()) {
                // Notice rows and ordinary rows are collected separately, each keeping directory
                // order.
                if (999999 == cursor.getInt(cursor.getColumnIndex("oldRollId"))) {
                    noticeIds.add(cursor.getString(cursor.getColumnIndex("chapterid")));
                } else {
                    chapterIds.add(cursor.getString(cursor.getColumnIndex("chapterid")));
                }
                cursor.moveToNext();
            }
            // Inserting at index 1 puts the notices right after the first ordinary chapter. With
            // no ordinary chapter, index 1 is out of range and the exception leads to null.
            chapterIds.addAll(1, noticeIds);
            int index;
            // Linear search; when chapterId is absent, index ends at the list size. Example:
            // ordered rows -5, 5, N, 6 with N a notice become -5, N, 5, 6, so chapter "6" yields
            // {4, 3}.
            for (index = 0; index < chapterIds.size() && !chapterId.equals(chapterIds.get(index)); index++) {}
            return new int[] { cursor.getCount(), index };
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns 0 for empty ids, chapter id "0", a missing row or a failure.
     */
    public int getOldRollId(String bookId, String chapterId) {
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId) || chapterId.equals("0")) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery("select oldRollId from CHAPTER where bookId=? and chapterid=?", new String[]{bookId, chapterId});
            if (cursor.getCount() <= 0) {
                return 0;
            }
            cursor.moveToFirst();
            return cursor.getInt(cursor.getColumnIndex("oldRollId"));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public ArrayList<CatalogItem> getCatalogItems(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery(DatabaseSchema.SELECT_CHAPTERS + " where bookid=?"
                    + DatabaseSchema.ORDER_BY_CHAPTER, new String[] { bookId });
            if (cursor.getCount() <= 0) {
                return null;
            }
            // Fetched through AppGlobals.getDatabase() rather than through this instance.
            int noticeCount = AppGlobals.getDatabase().countNoticeChapters(bookId);
            ArrayList<CatalogItem> items = new ArrayList<CatalogItem>();
            ArrayList<CatalogItem> noticeItems = new ArrayList<CatalogItem>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                CatalogItem item = new CatalogItem();
                item.setBookId(bookId);
                item.setId(cursor.getString(cursor.getColumnIndex("chapterid")));
                item.setName(cursor.getString(cursor.getColumnIndex("chapterName")));
                item.setVip(cursor.getInt(cursor.getColumnIndex("isVip")));
                item.setLevel(1);
                item.setVolumeName("");
                item.setReadState(0);
                item.setLoadState(1);
                // startPage holds oldRollId, which is how the test below recognises notices.
                item.setStartPage(cursor.getInt(cursor.getColumnIndex("oldRollId")));
                item.setCommentTotal(cursor.getInt(cursor.getColumnIndex("chapterCommentTotal")));
                if (item.getStartPage() == 999999) {
                    noticeItems.add(item);
                    item.setIndex(noticeItems.size());
                } else {
                    // The copyright chapter has an id starting with "-" and precedes the notices.
                    if (item.getId().startsWith("-")) {
                        item.setIndex(cursor.getPosition());
                    } else {
                        item.setIndex(cursor.getPosition() + noticeCount);
                    }
                    items.add(item);
                }
                cursor.moveToNext();
            }
            // Throws an index error when every row is a notice, which the catch turns into null.
            items.addAll(1, noticeItems);
            return items;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Looks the chapter up by chapter id only; bookId serves just the cache file path. Any failure
     * returns null.
     */
    public Chapter getChapter(String bookId, String chapterId) {
        try {
            SQLiteDatabase database;
            // getDb reopens after close, so the fallbacks below are reached only when a cached
            // connection has been closed elsewhere.
            if (getDb().isOpen()) {
                database = getDb();
            } else if (helper != null) {
                database = helper.getWritableDatabase();
            } else {
                helper = new BookDatabase(context);
                database = helper.getWritableDatabase();
            }
            Cursor cursor = database.rawQuery(DatabaseSchema.SELECT_CHAPTERS
                    + DatabaseSchema.WHERE_CHAPTER_ID, new String[] { chapterId });
            if (cursor.getCount() <= 0) {
                cursor.close();
                return null;
            }
            cursor.moveToFirst();
            Chapter chapter = new Chapter();
            chapterFromCursor(cursor, chapter);
            // Without a cached file the chapter comes back with its row data and no Content.
            if (!Boolean.valueOf(FileUtils.isFile(AppConstants.CHAPTER_CACHE_DIR + bookId + "/" + chapterId))) {
                cursor.close();
                return chapter;
            }
            // The file text is returned as written, still in ChapterCipher's form.
            chapter.Content = FileUtils.readFile(AppConstants.CHAPTER_CACHE_DIR + bookId + "/" + chapterId);
            cursor.close();
            return chapter;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True only when the text file exists; the CHAPTER row is not consulted.
     */
    public boolean isChapterCached(String bookId, String chapterId) {
        if (!Boolean.valueOf(FileUtils.isFile(AppConstants.CHAPTER_CACHE_DIR + bookId + "/" + chapterId))) {
            return false;
        }
        return true;
    }

    /**
     * Inserts every chapter, without checking for existing rows, in one transaction. One
     * ContentValues is reused, so unread state and progress -1 stay set and the chapter columns
     * are overwritten on each pass.
     */
    public void resetChapters(ArrayList<Chapter> chapters) {
        try {
            getDb().beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("isRead", 0);
            cv.put("progress", -1);
            for (Chapter chapter : chapters) {
                // Empty previous or next ids become 0 before parsing.
                cv.put("prevId", Integer.valueOf(!TextUtils.isEmpty(chapter.PreviousId)
                        ? chapter.PreviousId : "0"));
                cv.put("nextId", Integer.valueOf(!TextUtils.isEmpty(chapter.NextId)
                        ? chapter.NextId : "0"));
                cv.put("isBuy", chapter.Purchased);
                insertChapter(chapter, cv);
            }
            getDb().setTransactionSuccessful();

        } catch (Exception ex) {

        } finally {
            if (getDb().inTransaction()) {
                getDb().endTransaction();
            }
        }
    }

    /**
     * Assigns chapterID to the caller's chapter, then updates its row by id and inserts one,
     * unread with progress -1, only when no row matched.
     */
    public void insertChapterById(Chapter chapter, String chapterID) {
        if (chapter != null) {
            ContentValues cv = new ContentValues();
            cv.put("isRead", 0);
            cv.put("progress", -1);
            ContentValues values = new ContentValues();
            chapter.Id = chapterID;
            if (updateChapterValues(chapter, values) == 0) {
                insertChapter(chapter, cv);
            }
        }
    }

    /**
     * Reads thirteen chapter columns by name; the cursor must come from a CHAPTER query that
     * selects all of them.
     */
    private Chapter chapterFromCursor(Cursor cursor, Chapter chapter) {
        chapter.Id = cursor.getString(cursor.getColumnIndex("chapterid"));
        chapter.BookId = cursor.getString(cursor.getColumnIndex("bookId"));
        chapter.Title = cursor.getString(cursor.getColumnIndex("chapterName"));
        chapter.VolumeId = cursor.getInt(cursor.getColumnIndex("rollId"));
        chapter.VolumeName = cursor.getString(cursor.getColumnIndex("rollName"));
        chapter.OldVolumeId = cursor.getInt(cursor.getColumnIndex("oldRollId"));
        chapter.ChapterSort = cursor.getInt(cursor.getColumnIndex("chapterSort"));
        chapter.CVID = cursor.getLong(cursor.getColumnIndex("cvid"));
        chapter.PreviousId = cursor.getString(cursor.getColumnIndex("prevId"));
        chapter.NextId = cursor.getString(cursor.getColumnIndex("nextId"));
        chapter.IsVip = cursor.getInt(cursor.getColumnIndex("isVip"));
        chapter.IsChanging = cursor.getInt(cursor.getColumnIndex("isChanging"));
        chapter.chapterCommentTotal = cursor.getInt(cursor.getColumnIndex("chapterCommentTotal"));
        return chapter;
    }

    /**
     * Writes the row columns shared by inserts and updates; insertTime is the current time in
     * whole seconds, while links, purchase and read state are left to callers.
     */
    private void putChapterValues(Chapter chapter, ContentValues cv) {
        cv.put("bookId", chapter.BookId);
        cv.put("chapterid", chapter.Id);
        cv.put("chapterName", chapter.Title);
        cv.put("rollId", chapter.VolumeId);
        cv.put("rollName", chapter.VolumeName);
        cv.put("oldRollId", chapter.OldVolumeId);
        cv.put("chapterSort", chapter.ChapterSort);
        cv.put("cvid", chapter.CVID);
        cv.put("isVip", chapter.IsVip);
        cv.put("insertTime", "" + System.currentTimeMillis() / 1000L);
        cv.put("lastUpdateTime", chapter.UpdateTime);
        cv.put("checkTime", chapter.CheckTime);
        cv.put("isChanging", chapter.IsChanging);
    }

    /**
     * Binds the given value to SELECT_CHAPTER_COUNT with WHERE_CHAPTER_ID and returns the first
     * column, or 0 when there is no row.
     */
    public int countChapterRows(String bookId) {
        Cursor cursor = getDb().rawQuery(DatabaseSchema.SELECT_CHAPTER_COUNT + DatabaseSchema.WHERE_CHAPTER_ID,
                new String[] { bookId });
        if (cursor.getCount() <= 0) {
            cursor.close();
            return 0;
        }
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * True only when that count is exactly 1.
     */
    public boolean isSingleChapterRow(String bookId) {
        return countChapterRows(bookId) == 1;
    }

    /**
     * Stores a fetched directory in one transaction through a compiled INSERT_CHAPTER with fifteen
     * positions; each row starts unread with progress -1 and insertTime in seconds. A row whose
     * insert throws is skipped. Title, VolumeName, UpdateTime and CheckTime must be non-null, as
     * bindString throws on null outside the inner try and the whole call rolls back. Null or empty
     * lists, or an empty book id, do nothing.
     */
    public void insertChapterRows(List<Chapter> chapters, String bookId, boolean insertNotice) {
        if (chapters == null || chapters.isEmpty() || TextUtils.isEmpty(bookId)) return;
        getDb().beginTransaction();
        try {
            SQLiteStatement stmt = getDb().compileStatement(DatabaseSchema.INSERT_CHAPTER);

            if (insertNotice) {
                // Prepend a copyright chapter whose id is the first chapter id negated.
                Chapter ch = new Chapter();
                ch.Title = "版权信息";
                ch.Id = "-" + chapters.get(0).Id;
                ch.PreviousId = "0";
                ch.NextId = chapters.get(0).Id;
                ch.BookId = bookId;
                ch.VolumeId = 0;
                ch.VolumeName = "版权信息";
                ch.OldVolumeId = 0;
                ch.ChapterSort = 0;
                ch.CVID = 0;
                ch.IsVip = 0;
                ch.UpdateTime = "";
                ch.CheckTime = "";
                ch.IsChanging = 0;

                // Prepends to the caller's list, so the list must be modifiable and the caller
                // sees the extra entry afterwards.
                chapters.add(0, ch);
            }

            for (Chapter ch : chapters) {
                stmt.bindString(1, ch.Id);
                stmt.bindString(2, bookId);
                stmt.bindString(3, ch.Title);
                stmt.bindLong(4, ch.VolumeId);
                stmt.bindString(5, ch.VolumeName);
                stmt.bindLong(6, ch.OldVolumeId);
                stmt.bindLong(7, ch.ChapterSort);
                stmt.bindLong(8, ch.CVID);
                stmt.bindLong(9, ch.IsVip);
                stmt.bindLong(10, 0);
                stmt.bindLong(11, -1);
                stmt.bindString(12, "" + System.currentTimeMillis() / 1000L);
                stmt.bindString(13, ch.UpdateTime);
                stmt.bindString(14, ch.CheckTime);
                stmt.bindLong(15, ch.IsChanging);
                try {
                    stmt.executeInsert();
                } catch (Throwable e1) {
                }
            }
            // Runs inside the same transaction, so the book just stored is counted and a rollback
            // also undoes the eviction.
            trimOldReadRecords();
            stmt.close();
            // Reached only when the loop and trimming finished; otherwise endTransaction rolls
            // back.
            getDb().setTransactionSuccessful();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        getDb().endTransaction();
    }

    public void insertChaptersWithCopyright(List<Chapter> chapters, String bookId) {
        insertChapterRows(chapters, bookId, true);
    }

    /**
     * Merges a changed directory in one transaction: each chapter's cached text file is removed
     * first, so the next read needs a fresh download, then its row is updated by book and chapter
     * id or, when no row matches, inserted unread with progress -1. One ContentValues serves all
     * chapters, its chapter columns overwritten on each pass.
     */
    public void updateOrInsertChapters(List<Chapter> chapters, String bookId) {
        if (chapters == null || chapters.isEmpty() || TextUtils.isEmpty(bookId)) return;
        getDb().beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("bookId", bookId);
            cv.put("insertTime", "" + System.currentTimeMillis() / 1000L);
            for (Chapter chapter : chapters) {
                cv.put("chapterid", chapter.Id);
                cv.put("chapterName", chapter.Title);
                cv.put("rollId", chapter.VolumeId);
                cv.put("rollName", chapter.VolumeName);
                cv.put("oldRollId", chapter.OldVolumeId);
                cv.put("chapterSort", chapter.ChapterSort);
                cv.put("cvid", chapter.CVID);
                cv.put("isVip", chapter.IsVip);
                cv.put("lastUpdateTime", chapter.UpdateTime);
                cv.put("checkTime", chapter.CheckTime);
                cv.put("isChanging", chapter.IsChanging);
                cv.put("insertTime", "" + System.currentTimeMillis() / 1000L);
                Logger.v(logConfig, "updateOrInsertChapters---->" + chapter.Title);
                FileUtils.removeFile(AppConstants.CHAPTER_CACHE_DIR + bookId + "/" + chapter.Id);
                // An update count of 0 means the chapter is new to this book.
                if (getDb().update(DatabaseSchema.TABLE_CHAPTER, cv,
                        "bookId=? and chapterid=?", new String[] { bookId, chapter.Id }) <= 0) {
                    cv.put("isRead", 0);
                    cv.put("progress", -1);
                    getDb().insert(DatabaseSchema.TABLE_CHAPTER, null, cv);
                }
            }
            getDb().setTransactionSuccessful();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        getDb().endTransaction();
    }

    /**
     * Inserts a notice with content only; title, link and time stay NULL.
     */
    public void insertNotice(String noticeContent) {
        ContentValues cv = new ContentValues();
        cv.put("noticecontent", noticeContent);
        getDb().insert(DatabaseSchema.TABLE_NOTICE, null, cv);
    }

    public void insertNoticeItem(NoticeItem item) {
        if (item == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("noticecontent", item.noticeContent);
        cv.put("notice_title", item.noticeTitle);
        cv.put("notice_url", item.noticeUrl);
        cv.put("notice_time", item.noticeTime);
        getDb().insert(DatabaseSchema.TABLE_NOTICE, null, cv);
    }

    /**
     * Replaces the stored notices when the new list has entries; a null or empty list keeps the
     * old ones. The clear and the inserts run without a transaction.
     */
    public void replaceNotices(List<NoticeItem> items) {
        if (items != null && items.size() > 0) {
            clearNotices();
            for (NoticeItem item : items) {
                insertNoticeItem(item);
            }
        }
    }

    /**
     * Returns an empty list when there are no notices.
     */
    public List<NoticeItem> getNoticeItems() {
        Cursor cursor = getDb().rawQuery(DatabaseSchema.SELECT_NOTICES, null);
        List<NoticeItem> noticeItems = new ArrayList<NoticeItem>();
        if (cursor.getCount() <= 0) {
            cursor.close();
            return noticeItems;
        }

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            NoticeItem noticeItem = new NoticeItem();
            noticeItem.noticeContent = cursor.getString(cursor.getColumnIndex("noticecontent"));
            noticeItem.noticeTitle = cursor.getString(cursor.getColumnIndex("notice_title"));
            noticeItem.noticeUrl = cursor.getString(cursor.getColumnIndex("notice_url"));
            noticeItem.noticeTime = cursor.getString(cursor.getColumnIndex("notice_time"));
            noticeItems.add(noticeItem);
            cursor.moveToNext();
        }

        cursor.close();

        return noticeItems;
    }

    /**
     * Returns null, not an empty list, when no records exist.
     */
    public final ArrayList<ReadTime> getReadTimes() {
        Cursor cursor = getDb().rawQuery(DatabaseSchema.SELECT_READ_TIMES, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }
        ArrayList<ReadTime> items = new ArrayList<ReadTime>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ReadTime item = new ReadTime();
            readTimeFromCursor(cursor, item);
            items.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

    /**
     * Column names differ from the fields: turnPageType fills readPagingType and readTime fills
     * readTimes.
     */
    public static ReadTime readTimeFromCursor(Cursor cursor, ReadTime item) {
        item.userId = cursor.getInt(cursor.getColumnIndex("userId"));
        item.bookId = cursor.getString(cursor.getColumnIndex("bookId"));
        item.readPagingType = cursor.getInt(cursor.getColumnIndex("turnPageType"));
        item.startTime = cursor.getString(cursor.getColumnIndex("startTime"));
        item.endTime = cursor.getString(cursor.getColumnIndex("endTime"));
        item.readTimes = cursor.getInt(cursor.getColumnIndex("readTime"));
        return item;
    }

    /**
     * Writes links and cached text for a chapter; returns false without writing when both links
     * are 0. A null or non-numeric link throws from Integer.valueOf to the caller.
     */
    public boolean updatePrevNext(Chapter chapter, int position) {
        if (chapter == null) return false;
        int pre = Integer.valueOf(chapter.PreviousId);
        int next = Integer.valueOf(chapter.NextId);
        if (pre == 0 && next == 0) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("bookId", chapter.BookId);
        cv.put("prevId", pre);
        cv.put("nextId", next);
        getDb().update(DatabaseSchema.TABLE_CHAPTER, cv, "chapterid=?",
                new String[] { chapter.Id});
        String content = ChapterCipher.encrypt(chapter.Content, chapter.IsVip);
        FileUtils.makeDirs(AppConstants.CHAPTER_CACHE_DIR + chapter.BookId);
        FileUtils.writeFile(AppConstants.CHAPTER_CACHE_DIR + chapter.BookId + "/" + chapter.Id, content);
        return true;
    }

    public int updateBookFields(Book book) {
        ContentValues cv = new ContentValues();
        cv.put("lastUpdateTime", book.UpdateTime);
        cv.put("latestChapter", book.ChapterName);
        cv.put("latestChapterId", book.ChapterId);
        if (!TextUtils.isEmpty(book.Copyright1))
            cv.put("copyright1", book.Copyright1);
        if (!TextUtils.isEmpty(book.Copyright2))
            cv.put("copyright2", book.Copyright2);
        if (!TextUtils.isEmpty(book.Copyright3))
            cv.put("copyright3", book.Copyright3);
        cv.put("freeFinishedDate", book.FreeFinishedDate);
        cv.put("discountFinishedDate", book.DiscountFinishedDate);
        cv.put("discountInfo", book.DiscountInfo);
        return getDb().update(DatabaseSchema.TABLE_BOOK, cv, "bookid=?", new String[] {book.Id});
    }

    /**
     * Returns the number of BOOK rows changed for book.Id.
     */
    public int updateBookAuthorInfo(Book book) {
        ContentValues cv = new ContentValues();
        cv.put("authorId", book.AuthorId);
        cv.put("authorName", book.Author);
        cv.put("authorLevel", book.AuthorLevel);
        cv.put("authorLevelName", book.AuthorLevelName);
        cv.put("status", book.Status);
        cv.put("wordCount", book.Words);
        cv.put("readerCount", book.Clicks);
        cv.put("intro", book.Intro);
        cv.put("bookTypes", book.Keyword);
        cv.put("coverUrl", book.CoverImage);
        return getDb().update(DatabaseSchema.TABLE_BOOK, cv, "bookid=?", new String[] {book.Id});
    }

    /**
     * Same guards as getOldRollId; returns 0 for empty ids, chapter id "0", a missing row or any
     * failure.
     */
    public int getChapterSort(String bookId, String chapterId) {
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId) || chapterId.equals("0")) {
            return 0;
        }
        Cursor cursor = null;
        String sql = "select chapterSort from CHAPTER where bookId=? and chapterid=?";
        try {
            cursor = getDb().rawQuery(sql, new String[]{bookId, chapterId});
            if (cursor.getCount() <= 0) {
                return 0;
            }
            cursor.moveToFirst();
            return cursor.getInt(cursor.getColumnIndex("chapterSort"));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Rewrites a chapter's row from the object, with the session user as owner; prevId and nextId
     * are stored as the given text. Nothing is inserted when no row matches.
     */
    public void updateChapter(Chapter chapter) {
        if (chapter == null) return;
        ContentValues cv = new ContentValues();
        cv.put("chapterid", chapter.Id);
        cv.put("bookId", chapter.BookId);
        cv.put("chapterName", chapter.Title);
        cv.put("rollId", chapter.VolumeId);
        cv.put("rollName", chapter.VolumeName);
        cv.put("oldRollId", chapter.OldVolumeId);
        cv.put("chapterSort", chapter.ChapterSort);
        cv.put("cvid", chapter.CVID);
        cv.put("prevId", chapter.PreviousId);
        cv.put("nextId", chapter.NextId);
        cv.put("isVip", chapter.IsVip);
        cv.put("lastUpdateTime", chapter.UpdateTime);
        cv.put("checkTime", chapter.CheckTime);
        cv.put("isBuy", chapter.Purchased);
        cv.put("userId", UserSession.getUserId(context));
        cv.put("isChanging", chapter.IsChanging);
        getDb().update(DatabaseSchema.TABLE_CHAPTER, cv, "bookId=? and chapterid=?",
                new String[]{chapter.BookId, chapter.Id});
    }

    /**
     * Fills the caller's cv and updates by chapter id alone; a result of 0 tells callers to
     * insert.
     */
    public int updateChapterValues(Chapter chapter, ContentValues cv) {
        putChapterValues(chapter, cv);
        return getDb().update(DatabaseSchema.TABLE_CHAPTER, cv,
                "chapterid=?", new String[] { chapter.Id});
    }

    public final void insertChapters(List<Chapter> chapters, String bookId) {
        if (chapters == null || chapters.isEmpty() || TextUtils.isEmpty(bookId)) return;
        SQLiteStatement stmt = getDb().compileStatement(DatabaseSchema.INSERT_CHAPTER);
        getDb().beginTransaction();
        try {
            for (Chapter ch : chapters) {
                stmt.bindString(1, ch.Id);
                stmt.bindString(2, bookId);
                stmt.bindString(3, ch.Title);
                stmt.bindLong(4, ch.VolumeId);
                stmt.bindString(5, ch.VolumeName);
                stmt.bindLong(6, ch.OldVolumeId);
                stmt.bindLong(7, ch.ChapterSort);
                stmt.bindLong(8, ch.CVID);
                stmt.bindLong(9, ch.IsVip);
                stmt.bindLong(10, 0);
                stmt.bindLong(11, -1);
                stmt.bindString(12, "" + System.currentTimeMillis() / 1000L);
                stmt.bindString(13, ch.UpdateTime);
                stmt.bindString(14, ch.CheckTime);
                stmt.bindLong(15, ch.IsChanging);
                try {
                    stmt.executeInsert();
                } catch (Throwable e1) {
                }
            }
            getDb().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }
        getDb().endTransaction();
        stmt.close();
    }

    /**
     * Assigns bookId to every chapter, then updates each by id or inserts it when no row matched,
     * all in one transaction.
     */
    public void updateChaptersForBook(List<Chapter> list, String bookId) {
        try {
            getDb().beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("isRead", 0);
            cv.put("progress", -1);
            ContentValues values = new ContentValues();
            for (Chapter chapter : list) {
                chapter.BookId = bookId;
                if (updateChapterValues(chapter, values) == 0) {
                    insertChapter(chapter, cv);
                }
            }
            getDb().setTransactionSuccessful();
            getDb().endTransaction();
        } catch (Exception ex) {
        }
    }

    /**
     * Runs SELECT_LOCAL_BOOKS with ORDER_LOCAL_BOOKS and no bound arguments; empty list when there
     * are no rows.
     */
    public final ArrayList<Book> getLocalBooks(int userId) {
        Cursor cursor = getDb().rawQuery(DatabaseSchema.SELECT_LOCAL_BOOKS + DatabaseSchema.ORDER_LOCAL_BOOKS, null);
        ArrayList<Book> books = new ArrayList<Book>();
        if (cursor.getCount() <= 0) {
            cursor.close();
            return books;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Book book = new Book();
            bookFromCursor(cursor, book);
            books.add(book);
            cursor.moveToNext();
        }
        cursor.close();
        return books;
    }

    /**
     * Inserts imported files with a compiled INSERT_LOCAL_BOOK of nine positions. InsertTime must
     * be numeric text, since Long.valueOf throws otherwise and the batch rolls back.
     */
    public final void insertLocalBookRows(List<Book> books) {
        SQLiteStatement stmt = getDb().compileStatement(DatabaseSchema.INSERT_LOCAL_BOOK);
        getDb().beginTransaction();
        try {
            for (Book book : books) {
                stmt.bindLong(1, book.userId);
                stmt.bindString(2, book.Title);
                stmt.bindString(3, book.expandedName);
                stmt.bindString(4, book.bookPath);
                stmt.bindString(5, book.strLength);
                stmt.bindLong(6, book.progress);
                stmt.bindLong(7, book.isImported);
                stmt.bindLong(8, Long.valueOf(book.InsertTime));
                stmt.bindLong(9, book.lastModifiedTime);
                stmt.executeInsert();
            }
            getDb().setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(logConfig, "insertLocalBooks" + e.getMessage().toString());
        }
        getDb().endTransaction();
        stmt.close();
    }

    /**
     * The annotation silences lint's NewApi check for executeUpdateDelete below.
     */
    @SuppressLint("NewApi")
    public final void insertLocalBooks(List<Book> books) {
        // Runs DELETE_LOCAL_BOOK_FOR_USER for each book, removing the row for its path and owner,
        // all in one transaction.
        SQLiteStatement stmt = getDb().compileStatement(DatabaseSchema.DELETE_LOCAL_BOOK_FOR_USER);
        getDb().beginTransaction();

        try {
            for (Book book : books) {
                stmt.bindString(1, book.bookPath);
                stmt.bindLong(2, book.userId);
                stmt.executeUpdateDelete();
            }
            getDb().setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(logConfig, "insertLocalBooks----Insert local books error!");
        }
        getDb().endTransaction();
        stmt.close();
    }

    /**
     * Returns the new row id, or -1 when the insert fails; the transaction is marked successful
     * either way.
     */
    public final long insertLocalBook(Book book) {
        getDb().beginTransaction();
        ContentValues cv = new ContentValues();
        putLocalBookValues(book, cv);
        long id = getDb().insert(DatabaseSchema.TABLE_LOCAL_BOOK, null, cv);
        getDb().setTransactionSuccessful();
        getDb().endTransaction();
        return id;
    }

    /**
     * Moves every row with oldPath to the new path, for any user.
     */
    public final void updateBookPath(Book newBook, String oldPath) {
        ContentValues cv = new ContentValues();
        cv.put("bookPath", newBook.bookPath);
        getDb().update(DatabaseSchema.TABLE_LOCAL_BOOK, cv, "bookPath=?", new String[] {oldPath});
    }

    /**
     * Marks a file as most recently opened by writing the current time in milliseconds, for rows
     * of the logged-in user or of owner 0; bookFromCursor reads it back as a long.
     */
    public void updateInsertTimeByPath(String bookPath) {
        if (bookPath == null || bookPath.length() <= 0) return;
        try {
            ContentValues cv = new ContentValues();
            cv.put("insertTime", "" + System.currentTimeMillis());
            getDb().update(DatabaseSchema.TABLE_LOCAL_BOOK, cv,
                    "bookPath=? and (userId=? or userId=0)", new String[] {bookPath, UserSession.getLoginUserId()});
        } catch (Exception e) {
            AnalyticsTracker.reportError(context, "DatabaseHelper: update insert time failed--->" + e.getMessage());
        }
    }

    /**
     * The column set bookFromCursor reads back.
     */
    private void putLocalBookValues(Book book, ContentValues cv) {
        cv.put("userId", book.userId);
        cv.put("bookName", book.Title);
        cv.put("expandedName", book.expandedName);
        cv.put("bookPath", book.bookPath);
        cv.put("length", book.strLength);
        cv.put("progress", book.progress);
        cv.put("isImported", book.isImported);
        cv.put("insertTime", book.InsertTime);
        cv.put("lastModifiedTime", book.lastModifiedTime);
    }

    /**
     * Maps a BOOK row onto book. undone, clickLastUpdateTime and insertTime are read only when the
     * cursor has them; any other missing column throws, and null is returned with book partly
     * filled. undone, written from Status by putBookValues, replaces the status column's value
     * when present.
     */
    public static Book bookDetailFromCursor(Cursor cursor, Book book) {
        try {
            book.Id = cursor.getString(cursor.getColumnIndex("bookid"));
            book.Author = cursor.getString(cursor.getColumnIndex("authorName"));
            book.AuthorId = cursor.getString(cursor.getColumnIndex("authorId"));
            book.ClassName = cursor.getString(cursor.getColumnIndex("className"));
            book.ClassId = cursor.getInt(cursor.getColumnIndex("classId"));
            book.AuthorLevel = cursor.getInt(cursor.getColumnIndex("authorLevel"));
            book.AuthorLevelName = cursor.getString(cursor.getColumnIndex("authorLevelName"));
            book.Status = cursor.getString(cursor.getColumnIndex("status"));
            book.Words = cursor.getString(cursor.getColumnIndex("wordCount"));
            book.Clicks = cursor.getString(cursor.getColumnIndex("readerCount"));
            book.cover = cursor.getInt(cursor.getColumnIndex("cover"));
            int undoneIndex = cursor.getColumnIndex("undone");
            if (undoneIndex >= 0)
                book.Status = cursor.getString(cursor.getColumnIndex("undone"));
            book.CoverImage = cursor.getString(cursor.getColumnIndex("coverUrl"));
            book.Intro = cursor.getString(cursor.getColumnIndex("intro"));
            book.Keyword = cursor.getString(cursor.getColumnIndex("bookTypes"));
            book.UpdateTime = cursor.getString(cursor.getColumnIndex("lastUpdateTime"));
            int clickTimeIndex = cursor.getColumnIndex("clickLastUpdateTime");
            if (clickTimeIndex >= 0)
                book.clickLastUpdateTime = cursor.getString(cursor.getColumnIndex("clickLastUpdateTime"));
            book.readTime = cursor.getString(cursor.getColumnIndex("readTime"));

            book.Title = cursor.getString(cursor.getColumnIndex("bookName"));
            book.userId = cursor.getInt(cursor.getColumnIndex("userId"));
            book.lastReadChapterId = cursor.getString(cursor.getColumnIndex("lastreadchapterid"));
            book.IsCollect = cursor.getInt(cursor.getColumnIndex("iscollect"));
            int insertCol = cursor.getColumnIndex("insertTime");
            if (insertCol >= 0)
                book.InsertTime = cursor.getString(cursor.getColumnIndex("insertTime"));
            book.isHistory = cursor.getInt(cursor.getColumnIndex("ishistory"));
            book.folderId = cursor.getString(cursor.getColumnIndex("folderId"));
            book.folderName = cursor.getString(cursor.getColumnIndex("folderName"));
            book.ChapterId = cursor.getString(cursor.getColumnIndex("latestChapterId"));
            book.ChapterName = cursor.getString(cursor.getColumnIndex("latestChapter"));
            book.Vip  = cursor.getInt(cursor.getColumnIndex("vip"));
            book.Copyright1 = cursor.getString(cursor.getColumnIndex("copyright1"));
            book.Copyright2 = cursor.getString(cursor.getColumnIndex("copyright2"));
            book.Copyright3 = cursor.getString(cursor.getColumnIndex("copyright3"));
            book.FreeFinishedDate = cursor.getString(cursor.getColumnIndex("freeFinishedDate"));
            book.TopDate = cursor.getString(cursor.getColumnIndex("topDate"));
            book.DiscountInfo = cursor.getString(cursor.getColumnIndex("discountInfo"));
            book.DiscountFinishedDate = cursor.getString(cursor.getColumnIndex("discountFinishedDate"));
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }

        return book;
    }

    /**
     * Maps a local file row; both Words and strLength come from the length column.
     */
    public static Book bookFromCursor(Cursor cursor, Book item) {
        item.Id = cursor.getString(cursor.getColumnIndex("_id"));
        item.userId = cursor.getInt(cursor.getColumnIndex("userId"));
        item.Title = cursor.getString(cursor.getColumnIndex("bookName"));
        item.expandedName = cursor.getString(cursor.getColumnIndex("expandedName"));
        item.bookPath = cursor.getString(cursor.getColumnIndex("bookPath"));
        item.Words = cursor.getString(cursor.getColumnIndex("length"));
        item.progress = cursor.getInt(cursor.getColumnIndex("progress"));
        item.isImported = cursor.getInt(cursor.getColumnIndex("isImported"));
        item.InsertTime = "" + cursor.getLong(cursor.getColumnIndex("insertTime"));
        item.lastModifiedTime = cursor.getInt(cursor.getColumnIndex("lastModifiedTime"));
        item.strLength = cursor.getString(cursor.getColumnIndex("length"));
        return item;
    }

    /**
     * Like addBookToHistory(Book) but finds the row by the given bookId; a null book, empty id or
     * any failure gives 0.
     */
    public int addBookToHistory(Book book, String bookId) {
        if (book == null || TextUtils.isEmpty(bookId)) return 0;
        try {
            ContentValues cv = new ContentValues();
            putBookValues(book, cv);
            cv.put("ishistory", 1);
            cv.put("readTime", NetworkUtil.formatTime(NetworkUtil.getCurrentTime()));
            return getDb().update(DatabaseSchema.TABLE_BOOK, cv, "bookid=?",
                    new String[] {bookId});
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Applies markBookHistory's rules for the logged-in user to every listed book in one
     * transaction; a failure is swallowed.
     */
    public void removeFromHistory(ArrayList<Book> books) {
        if (books == null) return;
        try {
            getDb().beginTransaction();
            for (Book book : books) {
                if (!isFavoriteOf(UserSession.getLoginUserId(), book.Id)) {
                    deleteBookChapters(book.Id);
                    deleteChapters(book.Id);
                    deleteBookRecord(book.Id);
                    deleteBookCaches(book.Id);
                } else {
                    deleteChapters(book.Id);
                    deleteFlaggedBookmarks(book.Id);
                    deleteBookCaches(book.Id);
                    ContentValues cv = new ContentValues();
                    cv.put("ishistory", 0);
                    cv.put("lastreadchapterid", 0);
                    getDb().update(DatabaseSchema.TABLE_BOOK, cv, "bookid=?",
                            new String[]{book.Id});
                }
            }
            getDb().setTransactionSuccessful();
            getDb().endTransaction();
        } catch (Throwable e) {
        }
    }

    /**
     * Fills cv from the chapter and inserts it; any read state must already be in cv.
     */
    public void insertChapter(Chapter chapter, ContentValues cv) {
        putChapterValues(chapter, cv);
        getDb().insert(DatabaseSchema.TABLE_CHAPTER, null, cv);
    }

    /**
     * Copies server details onto the stored row and gives it to the logged-in user; a collected
     * book is also switched from history to favourite.
     */
    public void updateBookInfo(Book book) {
        if (book == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("userId", UserSession.getLoginUserId());
        values.put("copyright1", book.Copyright1);
        values.put("copyright2", book.Copyright2);
        values.put("copyright3", book.Copyright3);
        values.put("coverUrl", book.CoverImage);
        values.put("intro", book.Intro);
        values.put("authorId", book.AuthorId);
        values.put("authorLevel", book.AuthorLevel);
        values.put("authorLevelName", book.AuthorLevelName);
        values.put("status", book.Status);
        values.put("bookTypes", book.Keyword);
        values.put("wordCount", book.Words);
        values.put("readerCount", book.Clicks);
        if (book.IsCollect == 1) {
            values.put("iscollect", 1);
            values.put("ishistory", 0);
        }
        getDb().update(DatabaseSchema.TABLE_BOOK, values, "bookid=?", new String[] {book.Id});
    }

    /**
     * Any empty argument returns null without a query; the three values bind in the order
     * SELECT_IDEAS expects. Null also comes back when nothing matches.
     */
    public final List<Idea> getIdeas(String userId, String bookId, String folderId) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(bookId) || TextUtils.isEmpty(folderId)) {
            return null;
        }
        Cursor cursor = getDb().rawQuery(DatabaseSchema.SELECT_IDEAS,
                new String[] { userId, bookId, folderId });
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }
        List<Idea> result = new ArrayList<Idea>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Idea data = new Idea();
            ideaFromCursor(cursor, data);
            result.add(data);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Reads every idea column by name, the inverse of insertIdeas' bindings.
     */
    public void ideaFromCursor(Cursor cursor, Idea idea) {
        idea.id = cursor.getLong(cursor.getColumnIndex("_id"));
        idea.userId = cursor.getInt(cursor.getColumnIndex("userId"));
        idea.bookId = cursor.getString(cursor.getColumnIndex("bookId"));
        idea.chapterId = cursor.getString(cursor.getColumnIndex("chapterId"));
        idea.chapterName = cursor.getString(cursor.getColumnIndex("chapterName"));
        idea.startIndex = cursor.getInt(cursor.getColumnIndex("startIndex"));
        idea.endIndex = cursor.getInt(cursor.getColumnIndex("endIndex"));
        idea.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
        idea.type = cursor.getString(cursor.getColumnIndex("type"));
        idea.filePath = cursor.getString(cursor.getColumnIndex("filePath"));
        idea.chapterContent = cursor.getString(cursor.getColumnIndex("chapterContent"));
        idea.ideaContent = cursor.getString(cursor.getColumnIndex("ideaContent"));
    }

    public List<Integer> getChapterIds(String bookId) {
        try {
            Cursor cursor = getDb().rawQuery(DatabaseSchema.SELECT_CHAPTER_IDS
                    + DatabaseSchema.WHERE_BOOK_ID + " ORDER BY chapterid ASC ",
                    new String[] { bookId });
            if (cursor.getCount() <= 0) {
                cursor.close();
                return null;
            }
            List<Integer> result = new ArrayList<Integer>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Integer id = cursor.getInt(cursor.getColumnIndex("chapterid"));
                result.add(id);
                cursor.moveToNext();
            }
            cursor.close();
            return result;

        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Same as getChapterIds but in ORDER_BY_CHAPTER order; getLastChapterId takes its final entry.
     */
    public List<Integer> getChapterIdsOrdered(String bookId) {
        try {
            Cursor cursor = getDb().rawQuery(DatabaseSchema.SELECT_CHAPTER_IDS
                    + DatabaseSchema.WHERE_BOOK_ID + DatabaseSchema.ORDER_BY_CHAPTER,
                    new String[] { bookId });
            if (cursor.getCount() <= 0) {
                cursor.close();
                return null;
            }
            List<Integer> result = new ArrayList<Integer>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Integer id = cursor.getInt(cursor.getColumnIndex("chapterid"));
                result.add(id);
                cursor.moveToNext();
            }
            cursor.close();
            return result;

        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Full row values for inserts; unlike putBookDetailValues it copies Status into undone and
     * also writes readTime, latestChapter and the raw InsertTime.
     */
    private void putBookValues(Book book, ContentValues cv) {
        cv.put("authorName", book.Author);
        cv.put("authorId", book.AuthorId);
        cv.put("className", book.ClassName);
        cv.put("classId", book.ClassId);
        cv.put("authorLevel", book.AuthorLevel);
        cv.put("authorLevelName", book.AuthorLevelName);
        cv.put("status", book.Status);
        cv.put("wordCount", book.Words);
        cv.put("readerCount", book.Clicks);
        cv.put("cover", book.cover);
        cv.put("undone", book.Status);
        cv.put("intro", book.Intro);
        cv.put("bookTypes", book.Keyword);
        cv.put("lastUpdateTime", book.UpdateTime);
        cv.put("bookName", book.Title);
        cv.put("bookid", book.Id);
        cv.put("insertTime", book.InsertTime);
        cv.put("readTime", book.readTime);
        cv.put("vip", book.Vip);
        cv.put("latestChapter", book.ChapterName);
        cv.put("copyright1", book.Copyright1);
        cv.put("copyright2", book.Copyright2);
        cv.put("copyright3", book.Copyright3);
        cv.put("topDate", book.TopDate);
        cv.put("discountInfo", book.DiscountInfo);
        cv.put("discountFinishedDate", book.DiscountFinishedDate);
        cv.put("freeFinishedDate", book.FreeFinishedDate);
        cv.put("coverUrl", book.CoverImage);
    }

    /**
     * Values for updating from server details: InsertTime passes through NetworkUtil.formatTime,
     * and readTime, undone and latestChapter are left unchanged.
     */
    private void putBookDetailValues(Book book, ContentValues cv) {
        cv.put("authorName", book.Author);
        cv.put("authorId", book.AuthorId);
        cv.put("className", book.ClassName);
        cv.put("classId", book.ClassId);
        cv.put("authorLevel", book.AuthorLevel);
        cv.put("authorLevelName", book.AuthorLevelName);
        cv.put("status", book.Status);
        cv.put("wordCount", book.Words);
        cv.put("readerCount", book.Clicks);
        cv.put("cover", book.cover);
        cv.put("intro", book.Intro);
        cv.put("bookTypes", book.Keyword);
        cv.put("lastUpdateTime", book.UpdateTime);
        cv.put("bookName", book.Title);
        cv.put("bookid", book.Id);
        cv.put("insertTime", NetworkUtil.formatTime(book.InsertTime));
        cv.put("vip", book.Vip);
        cv.put("copyright1", book.Copyright1);
        cv.put("copyright2", book.Copyright2);
        cv.put("copyright3", book.Copyright3);
        cv.put("topDate", book.TopDate);
        cv.put("discountInfo", book.DiscountInfo);
        cv.put("discountFinishedDate", book.DiscountFinishedDate);
        cv.put("freeFinishedDate", book.FreeFinishedDate);
        cv.put("coverUrl", book.CoverImage);
    }

    /**
     * Count of the book's CHAPTER rows; -1 marks a failure, distinct from 0 rows.
     */
    public int countChapters(String bookId) {
        try {
            Cursor cursor = getDb().rawQuery("select count(*) from CHAPTER where bookid=?",
                    new String[] {bookId});
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();
            return count;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the new FOLDER row id, or -1 on failure.
     */
    public final long insertFolder(BookFolder folder) {
        ContentValues values = new ContentValues();
        putFolderValues(folder, values);
        return getDb().insert(DatabaseSchema.TABLE_FOLDER, null, values);
    }

    /**
     * Fills the caller's values and inserts a favourite in the unclassified folder with no
     * last-read chapter; an empty InsertTime becomes now in "yyyy-MM-dd HH:mm:ss".
     */
    public void insertFavorite(Book book, int userId, ContentValues values) {
        putBookValues(book, values);
        values.put("userId", userId);
        values.put("iscollect", 1);
        values.put("lastreadchapterid", 0);
        values.put("folderName", "未分类");
        if (TextUtils.isEmpty(book.InsertTime)) {
            values.put("insertTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
        } else {
            values.put("insertTime", book.InsertTime);
        }
        getDb().insert(DatabaseSchema.TABLE_BOOK, null, values);
    }

    /**
     * True when a row of this user has the id; any failure gives false.
     */
    public boolean existsBookForUser(String userId, String bookId) {
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery(DatabaseSchema.SELECT_BOOKS + DatabaseSchema.WHERE_BOOK_ID_AND_USER_ID,
                    new String[] { bookId, userId });
            return cursor.getCount() > 0;
        } catch (Exception openCursorFailed) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // The methods below carry the names the callers use; each hands its job to the method above
    // that does it, or does it with the tables above.

    // Shelf (favourites) and history books.

    public ArrayList<Book> getCachedBooks(String userId) {
        // The user's favourites in every folder, as getFavoriteBooks returns them.
        return getFavoriteBooks(userId);
    }

    public ArrayList<Book> getBooks(String userId) {
        return getFavoriteBooks(userId);
    }

    public HashMap<Integer, ArrayList<Book>> getGroupedBooks(String userId) {
        return getUnclassifiedBooks(userId);
    }

    public ArrayList<Book> getFolderBooks(BookFolder folder) {
        return getBooksInFolder(folder);
    }

    public ArrayList<Book> getFolderBooks(String folderName, String userId) {
        return getBooksByFolder(folderName, userId);
    }

    public ArrayList<Book> getBooksInFolder(String folderName, String userId) {
        return getBooksByFolder(folderName, userId);
    }

    public ArrayList<Book> getShelfBooks() {
        // Returns history books, not favourites.
        return getHistoryBooks();
    }

    public ArrayList<Book> loadHistoryBooks() {
        return getHistoryBooks();
    }

    public Book queryBook(String bookId) {
        // Null for a null or unknown id, like findBook and getBookById below.
        return getBook(bookId);
    }

    public Book findBook(String bookId) {
        return getBook(bookId);
    }

    public Book getBookById(String bookId) {
        return getBook(bookId);
    }

    /**
     * True when any BOOK row has this id, history or favourite.
     */
    public boolean hasBook(String bookId) {
        return isBookFavorite(bookId);
    }

    public boolean isBookExist(String bookId) {
        return isBookFavorite(bookId);
    }

    /**
     * On the shelf means a favourite (iscollect 1) of the session user.
     */
    public boolean isBookOnShelf(String bookId) {
        // Uses the session user derived from the stored context.
        return isFavoriteOf(UserSession.getUserId(context), bookId);
    }

    public boolean isInShelf(String userId, String bookId) {
        return isFavoriteOf(userId, bookId);
    }

    public boolean isInBookshelf(String userId, String bookId) {
        return isFavoriteOf(userId, bookId);
    }

    public boolean isBookAdded(String userId, String bookId) {
        return isFavoriteOf(userId, bookId);
    }

    public boolean isFavorite(String userId, String bookId) {
        return isFavoriteOf(userId, bookId);
    }

    public void addToShelf(Book book, int userId) {
        // userId is turned into text here; saveFavorite parses it back with Integer.valueOf when
        // it inserts.
        saveFavorite(book, String.valueOf(userId));
    }

    public void addBookToShelf(Book book, int userId) {
        saveFavorite(book, String.valueOf(userId));
    }

    public void saveBookToShelf(Book book, String userId) {
        saveFavorite(book, userId);
    }

    public void addLocalCollect(Book book, String userId) {
        saveFavorite(book, userId);
    }

    /**
     * Turns a stored book (a history entry) into a favourite of userId. False when no BOOK row
     * has this id.
     */
    public boolean addToShelf(String userId, String bookId) {
        return updateCollectForUser(userId, 1, bookId, new ContentValues()) > 0;
    }

    public void markBookAdded(String bookId) {
        // The count of updated rows is discarded.
        updateCollectForUser(UserSession.getUserId(context), 1, bookId, new ContentValues());
    }

    public int updateBook(String userId, int isCollect, String bookId, ContentValues cv) {
        return updateCollectForUser(userId, isCollect, bookId, cv);
    }

    public int updateBookRecord(String userId, int isCollect, String bookId, ContentValues cv) {
        return updateCollectForUser(userId, isCollect, bookId, cv);
    }

    public void insertBookShelf(Book book, int userId, ContentValues values) {
        insertFavorite(book, userId, values);
    }

    public int updateBookShelf(Book book, int userId, int isCollect, ContentValues cv) {
        return updateCollectStatus(book, userId, isCollect, cv);
    }

    public void saveBooks(ArrayList<Book> books) {
        // The session user becomes the owner of every saved book.
        addFavorites(books, UserSession.getUserId(context));
    }

    public void insertBooks(ArrayList<Book> books, String userId) {
        addFavorites(books, userId);
    }

    public void updateBooks(ArrayList<Book> books, String userId) {
        // Passes through updateBooksFromRemote, which only updates rows that already exist.
        updateBooksFromRemote(books, userId);
    }

    /**
     * Takes the books off the shelf; each keeps its row only while it is also in history.
     */
    public void deleteBooks(List<Book> books) {
        removeBooks(books);
    }

    public void moveBooks(ArrayList<Book> books) {
        // Takes the books off the shelf, as deleteBooks does.
        removeBooks(books);
    }

    public void saveFavorites(ArrayList<Book> books) {
        // Takes the books off the shelf, as deleteBooks does.
        removeBooks(books);
    }

    public int removeBook(String bookId) {
        // Returns 0 when the book's data was deleted, otherwise the number of rows updated.
        return unfavoriteBook(bookId);
    }

    /**
     * Takes the book out of userId's history; it keeps its row only while it is a favourite.
     */
    public int removeBook(Book book, String userId) {
        return markBookHistory(book, userId);
    }

    public void deleteHistory(ArrayList<Book> books) {
        removeFromHistory(books);
    }

    /**
     * Records the book as read: the row is updated and marked history, or inserted when the book
     * has no row yet. The row is found by book.Id.
     */
    public void saveBook(Book book, String bookId) {
        if (addBookToHistory(book) == 0) {
            insertBook(book, 0);
        }
    }

    public void saveBookInfo(Book book, String bookId) {
        saveBook(book, bookId);
    }

    public void saveBook(Book book, int userId) {
        // Inserts without the update attempt that saveBook(Book, String) makes first.
        insertBook(book, userId);
    }

    public int updateBook(Book book, String bookId) {
        return addBookToHistory(book, bookId);
    }

    public int recordOpenedBook(Book book, String bookId) {
        return addBookToHistory(book, bookId);
    }

    public void updateBook(Book book) {
        updateBookInfo(book);
    }

    public void saveHistoryBooks(ArrayList<Book> books) {
        insertBooksHistory(books);
    }

    public void saveHistoryUpdateTime(ArrayList<Book> books) {
        // Writes latest-chapter and promotion columns through updateBooks; readTime is not
        // touched.
        updateBooks(books);
    }

    public void updateHistoryTime(ArrayList<Book> books) {
        updateBooks(books);
    }

    public void updateLastRead(String bookId) {
        updateReadTime(bookId);
    }

    public void recordBookOpen(String bookId) {
        updateReadTime(bookId);
    }

    public void markBookOpened(String bookId) {
        updateReadTime(bookId);
    }

    public void markFetched(String bookId) {
        updateReadTime(bookId);
    }

    public void markBookRead(String bookId) {
        updateReadTime(bookId);
    }

    public void updateLastCheckTime(String bookId) {
        updateReadTime(bookId);
    }

    public int updateBookTop(Book book) {
        return updateTopDate(book);
    }

    public void setTopBookIds(ArrayList<String> bookIds) {
        // Clears topDate of every listed book, unpinning them.
        cancelTopBooks(bookIds);
    }

    // Folders.

    public ArrayList<BookFolder> getBookFolders(String userId) {
        // Copies getFolders' list into a new ArrayList.
        return new ArrayList<BookFolder>(getFolders(userId));
    }

    public void saveFolders(ArrayList<BookFolder> folders) {
        insertFolders(folders);
    }

    public int updateFolder(BookFolder folder) {
        // Updates only childCount and bookids of the matched folder.
        return updateFolderBooks(folder);
    }

    public int saveFolder(BookFolder folder) {
        return updateFolderBooks(folder);
    }

    public void removeEmptyFolder(BookFolder folder) {
        // Deletes the folder row by name and owner.
        deleteFolder(folder);
    }

    public long setFolderTop(String folderName, String userId, String topDate) {
        return updateFolderTopDate(folderName, userId, topDate);
    }

    public int addBookFolder(String bookId, BookFolder folder) {
        // Also makes the session user the owner of the book's rows.
        return updateFolderOfBook(bookId, folder);
    }

    public int addBookToFolder(String bookId, BookFolder folder) {
        return updateFolderOfBook(bookId, folder);
    }

    public void moveBookToFolder(Book book, String folderName) {
        updateFolderName(book, folderName);
    }

    public void moveBooksToFolder(ArrayList<Book> books, String folderName) {
        updateBooksFolder(books, folderName);
    }

    // Local (imported file) books.

    public ArrayList<Book> queryLocalBooks(int userId) {
        return getLocalBooks(userId);
    }

    public void insertBooks(List<Book> books) {
        insertLocalBookRows(books);
    }

    public long saveBook(Book localBook) {
        // Works on TABLE_LOCAL_BOOK, not BOOK; returns the row id or -1.
        return insertLocalBook(localBook);
    }

    public long insertBook(Book localBook) {
        return insertLocalBook(localBook);
    }

    public void deleteBook(Book localBook) {
        // Deletes by path and owner.
        deleteLocalBookPath(localBook);
    }

    public void updateLocalBookPath(Book newBook, String oldPath) {
        updateBookPath(newBook, oldPath);
    }

    public void setCurrentBookPath(String bookPath) {
        // Stamps insertTime in milliseconds for the path.
        updateInsertTimeByPath(bookPath);
    }

    public void markRecentBook(String bookPath) {
        updateInsertTimeByPath(bookPath);
    }

    /**
     * Drops the stored catalogue of a txt file.
     */
    public void deleteTxtCache(String bookPath) {
        // Runs DELETE_BY_KEY with the path as key.
        deleteRecordsByKey(bookPath);
    }

    /**
     * Drops the bookmarks of a local file, which are kept by file name.
     */
    public void deleteBookCache(String bookPath) {
        // Binds the path to DELETE_BOOKMARK_BY_FILENAME.
        getDb().execSQL(DatabaseSchema.DELETE_BOOKMARK_BY_FILENAME, new Object[] { bookPath });
    }

    // Chapters and the stored directory.

    public void saveChapter(Chapter chapter) {
        // Writes the row flags and the encrypted text file.
        updateChapterContent(chapter);
    }

    public void saveChapterDetail(Chapter chapter) {
        updateChapterContent(chapter);
    }

    /**
     * Stores a fetched directory with the copyright chapter in front.
     */
    public void saveChapters(List<Chapter> chapters, String bookId) {
        insertChaptersWithCopyright(chapters, bookId);
    }

    public void saveChapters(List<Chapter> chapters, String bookId, boolean insertNotice) {
        // With insertNotice false the list is stored as given.
        insertChapterRows(chapters, bookId, insertNotice);
    }

    public void cacheChapters(List<Chapter> chapters, String bookId) {
        insertChaptersWithCopyright(chapters, bookId);
    }

    /**
     * Merges an incremental directory: changed chapters are rewritten, new ones inserted.
     */
    public void saveDirectory(List<Chapter> chapters, String bookId) {
        // Removes each chapter's cached text before rewriting its row.
        updateOrInsertChapters(chapters, bookId);
    }

    public void saveChapterList(List<Chapter> chapters, String bookId) {
        updateOrInsertChapters(chapters, bookId);
    }

    public void saveBookDirectory(List<Chapter> chapters, String bookId) {
        updateOrInsertChapters(chapters, bookId);
    }

    public void updateChapters(List<Chapter> chapters, String bookId) {
        // Updates or inserts each chapter by id.
        updateChaptersForBook(chapters, bookId);
    }

    public int clearChapters(String bookId) {
        // 0 for an empty id, otherwise the rows deleted.
        return deleteChapters(bookId);
    }

    public void clearAllDirectories() {
        // Runs CLEAR_CHAPTER_TABLE only; clearAllData clears more.
        clearChapterTable();
    }

    public void clearData() {
        clearChapterTable();
    }

    /**
     * Empties every table that holds books, chapters, bookmarks, notices and txt catalogues.
     */
    public void clearAllData() {
        // The five clears run in sequence without a transaction, so a failure part way leaves the
        // earlier tables already empty.
        clearBookData();
        clearChapterTable();
        clearHistory();
        clearNotices();
        clearChapterData();
    }

    public ArrayList<Chapter> loadChapters(String bookId) {
        // Null when the book has no chapters.
        return getChapters(bookId);
    }

    public int getChapterCount(String bookId) {
        // The book's CHAPTER row count, -1 on failure; getSavedCount, getCatalogCount,
        // getChapterIndex and indexOfChapter return the same.
        return countChapters(bookId);
    }

    public int getSavedCount(String bookId) {
        return countChapters(bookId);
    }

    public int getCatalogCount(String bookId) {
        return countChapters(bookId);
    }

    public int getChapterIndex(String bookId) {
        return countChapters(bookId);
    }

    public int indexOfChapter(String bookId) {
        return countChapters(bookId);
    }

    public int countBookmarks(String bookId) {
        // Counts CHAPTER rows through countChapters, not bookmarks.
        return countChapters(bookId);
    }

    public int[] getChapterProgress(String bookId, String chapterId) {
        // Total rows and the chapter's index with notices placed after the first chapter, or null.
        return getChapterPosition(bookId, chapterId);
    }

    /**
     * The stored directory's latest check time, which the directory request sends as the version
     * it already has. Empty when no directory is stored.
     */
    public String getLastCheckTime(String bookId) {
        // Result of getLatestCheckTime, the highest stored checkTime of the book's chapters.
        return getLatestCheckTime(bookId);
    }

    public String getDirectoryVersion(String bookId) {
        // Returns the book's latest chapter checkTime through getLatestCheckTime.
        return getLatestCheckTime(bookId);
    }

    public String getSourceId(String bookId) {
        // Returns the book's latest chapter checkTime, as the aliases around it do.
        return getLatestCheckTime(bookId);
    }

    public String getBookSource(String bookId) {
        return getLatestCheckTime(bookId);
    }

    public String getCatalogId(String bookId) {
        return getLatestCheckTime(bookId);
    }

    public String getCatalogCache(String bookId) {
        return getLatestCheckTime(bookId);
    }

    public String getCatalogJson(String bookId) {
        return getLatestCheckTime(bookId);
    }

    public String getCatalogPath(String bookId) {
        return getLatestCheckTime(bookId);
    }

    public String getLastUpdateTime(String bookId) {
        // Newest chapter lastUpdateTime of the book, null when none.
        return getLatestLastUpdate(bookId);
    }

    public String getChapterUpdateTime(String bookId, String chapterId) {
        // bookId fills queryFirstString's key; the lookup itself uses chapterId.
        return queryFirstString(bookId, chapterId);
    }

    public void setChapterUpdateTime(String updateTime, String bookId, String chapterId) {
        // Stores the formatted time on the chapter's row.
        updateChapterLastUpdateTime(updateTime, bookId, chapterId);
    }

    public String getChapterTitle(String chapterId) {
        // Null when the chapter has no row.
        return queryFirstStringOrNull(chapterId);
    }

    /**
     * The id of the last chapter in directory order, or null when none is stored.
     */
    public String getLastChapterId(String bookId) {
        // Example: ordered ids -1001, 1001, 1002 give "1002".
        List<Integer> ids = getChapterIdsOrdered(bookId);
        if (ids == null || ids.isEmpty()) {
            return null;
        }
        return String.valueOf(ids.get(ids.size() - 1));
    }

    public boolean hasChapter(String chapterId) {
        // Passes the chapter id to countChapterRows, which binds it to WHERE_CHAPTER_ID.
        return countChapterRows(chapterId) > 0;
    }

    public boolean hasChapter(String bookId, String chapterId) {
        // Checks the cache file only.
        return isChapterCached(bookId, chapterId);
    }

    public boolean isChapterDownloaded(String bookId, String chapterId) {
        return isChapterCached(bookId, chapterId);
    }

    /**
     * Whether the chapter's text file exists, finding its book through the CHAPTER row.
     */
    public boolean isChapterCached(String chapterId) {
        // The cursor is closed in finally on both paths.
        Cursor cursor = getDb().rawQuery("select bookId from CHAPTER" + DatabaseSchema.WHERE_CHAPTER_ID,
                new String[] { chapterId });
        try {
            // moveToFirst is false for an empty cursor, so an unknown chapter counts as not
            // cached.
            if (!cursor.moveToFirst()) {
                return false;
            }
            return isChapterCached(cursor.getString(0), chapterId);
        } finally {
            cursor.close();
        }
    }

    /**
     * The chapter ids that have a text file under the book's cache directory, or null when the
     * directory does not exist.
     */
    public List<String> getBookFiles(String bookId) {
        // File.list returns null when the path is not a directory or cannot be read.
        String[] names = new java.io.File(AppConstants.CHAPTER_CACHE_DIR + bookId).list();
        if (names == null) {
            return null;
        }
        List<String> files = new ArrayList<String>();
        for (String name : names) {
            files.add(name);
        }
        return files;
    }

    public List<String> getChapterFileNames(String bookId) {
        return getBookFiles(bookId);
    }

    /**
     * The chapter's rollId, or 0 when the chapter is not stored.
     */
    public int getVolumeId(String chapterId) {
        // First column of the first row SELECT_ROLL_ID_BY_CHAPTER yields for the chapter id.
        Cursor cursor = getDb().rawQuery(DatabaseSchema.SELECT_ROLL_ID_BY_CHAPTER, new String[] { chapterId });
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public int getVolumeIdOf(String chapterId) {
        return getVolumeId(chapterId);
    }

    public int getChapterVolume(String bookId, String chapterId) {
        // Looks up by chapter id alone.
        return getVolumeId(chapterId);
    }

    /**
     * The chapter's isVip value, or 0 when the chapter is not stored.
     */
    public int isVipChapter(String chapterId) {
        // Binds the chapter id to SELECT_IS_VIP with WHERE_CHAPTER_ID.
        Cursor cursor = getDb().rawQuery(DatabaseSchema.SELECT_IS_VIP + DatabaseSchema.WHERE_CHAPTER_ID,
                new String[] { chapterId });
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public void saveChapterCommentTotal(String bookId, String chapterId, int commentTotal) {
        // Matches by book and chapter id; a failure is only logged.
        updateChapterCommentTotal(bookId, chapterId, commentTotal);
    }

    public void saveCommentTotal(String bookId, String chapterId, int commentTotal) {
        updateChapterCommentTotal(bookId, chapterId, commentTotal);
    }

    public void updateChapterCommentCount(String bookId, String chapterId, int commentTotal) {
        updateChapterCommentTotal(bookId, chapterId, commentTotal);
    }

    public void updateCommentCount(String bookId, String chapterId, int commentTotal) {
        updateChapterCommentTotal(bookId, chapterId, commentTotal);
    }

    public void updateParagraphCommentCount(String bookId, String chapterId, int commentTotal) {
        updateChapterCommentTotal(bookId, chapterId, commentTotal);
    }

    // Bookmarks and reading progress.

    public ArrayList<BookMarkInfo> getBookmarks(String bookId, String userId) {
        // Null when the book has no manual bookmarks for this user.
        return getBookMarksByBook(bookId, userId);
    }

    public boolean hasBookmark(BookMarkInfo info) {
        // Mutates info's null fields as isBookMarkExist does.
        return isBookMarkExist(info);
    }

    public boolean containsBookMark(BookMarkInfo info) {
        return isBookMarkExist(info);
    }

    public long addBookmark(BookMarkInfo info) {
        // Returns the row id, or -1 when the insert fails.
        return insertBookMark(info);
    }

    /**
     * Saves the reading position, a bookmark whose flag is "2".
     */
    public void saveRecord(BookMarkInfo info) {
        saveBookMark(info);
    }

    public void deleteBookmark(BookMarkInfo info) {
        // Matching depends on whether reaProgress is set.
        deleteBookMarkByPercent(info);
    }

    /**
     * Deletes the book's manual bookmarks (flag 1).
     */
    public void clearBookmarks(String bookId) {
        // Only flag-1 rows of the book are removed.
        deleteFlaggedBookmarks(bookId);
    }

    public void deleteBookmarks(String bookId) {
        deleteFlaggedBookmarks(bookId);
    }

    // Reading times.

    public void saveReadTimes(List<ReadTime> items) {
        // The whole list goes in one transaction; a null string field rolls it all back.
        insertReadTimes(items);
    }

    public void clearReadTimes() {
        // Executes DELETE_READ_TIME without arguments.
        getDb().execSQL(DatabaseSchema.DELETE_READ_TIME);
    }
}
