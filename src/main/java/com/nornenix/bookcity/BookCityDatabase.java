/*
 * Keeps one integer colour and a last-modified time for each string key, in one SQLite table,
 * behind a single shared instance that is created on first use. Each public operation opens the
 * database through the helper, does its work, then closes the helper, so no connection stays open
 * between calls. Reads turn rows into HeadColorRecord objects and parse the stored text time back
 * into a Date. saveRecord updates the row for a key if one exists and inserts a new row otherwise.
 * Failures to open the database are caught, so callers get an empty list, null or no change
 * instead of an exception.
 */
package com.nornenix.bookcity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.nornenix.app.BaseDbHelper;
import com.nornenix.bookread.paragraphcomment.Messages.StorageUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BookCityDatabase {
    /**
     * Volatile, so the double-checked creation in getInstance hands a fully built object to other
     * threads.
     */
    private static volatile BookCityDatabase instance;
    /**
     * Computed once, when the class loads, from the storage root at that moment.
     */
    public static String dirPath = StorageUtils.getRootDir() + "/nornenix/bookcity/";
    public static String dbPath = dirPath + "city.db";
    /**
     * Every query reads this at call time, and so does the helper's create step.
     */
    public static String tableName = "head_banner";
    /**
     * Schema version 2: the helper creates the table when the file is first created and when it is
     * upgraded from version 1.
     */
    private BaseDbHelper dbHelper = new CityDatabaseHelper(this, dbPath, null, 2);

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static BookCityDatabase getInstance() {
        if (instance == null) {
            synchronized (BookCityDatabase.class) {
                try {
                    if (instance == null) {
                        instance = new BookCityDatabase();
                    }
                } finally {
                }
            }
        }
        return instance;
    }

    /**
     * The key column has no unique constraint, so one row per key relies on saveRecord looking the
     * key up before it inserts. last_modify holds text in the formatTime pattern.
     */
    private String createTableSql(String tableName) {
        return "create table if not exists " +
                tableName +
                " (_id integer primary key autoincrement," +
                "key text," +
                "headColor integer," +
                "last_modify text);";
    }

    /**
     * Package-level entry that lets CityDatabaseHelper get the create statement through a given
     * instance.
     */
    static String createTable(BookCityDatabase owner, String tableName) {
        return owner.createTableSql(tableName);
    }

    /**
     * The next getInstance call builds a new object with a new helper. Code that still holds the
     * old object can keep using it.
     */
    public void clearInstance() {
        synchronized (BookCityDatabase.class) {
            instance = null;
        }
    }

    /**
     * Deletes every row whose key matches. A null or empty key does nothing. The helper is closed
     * even when the delete fails.
     */
    public synchronized void deleteByKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            dbHelper.getWritableDatabase().delete(tableName, "key = ?", new String[]{key});
        } catch (Throwable e) {
            Log.e("BookCityDatabase", tableName + " delete with exception : " + e.getMessage());
        }
        closeDatabase(dbHelper);
    }

    /**
     * Returns all rows in the order the query yields them. If opening or querying fails, the
     * cursor stays null and the list comes back empty.
     */
    public synchronized List<HeadColorRecord> getAll() {
        Cursor cursor = null;
        try {
            cursor = dbHelper.getWritableDatabase().query(tableName, new String[]{"key", "headColor", "last_modify"},
                    null, null, null, null, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        List<HeadColorRecord> categories = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                HeadColorRecord category = new HeadColorRecord();
                category.key = cursor.getString(cursor.getColumnIndex("key"));
                category.headColor = cursor.getInt(cursor.getColumnIndex("headColor"));
                // Gets null when the stored text does not match the pattern.
                category.lastModify = parseTime(cursor.getString(cursor.getColumnIndex("last_modify")));
                categories.add(category);
            } while (cursor.moveToNext());
            // Both branches close the cursor first and then the helper.
            closeCursor(cursor);
            closeDatabase(dbHelper);
            return categories;
        } else {
            closeCursor(cursor);
            closeDatabase(dbHelper);
            return categories;
        }
    }

    /**
     * Returns a record built from the first matching row only. Returns null for an empty key, for
     * no match, or when the query fails.
     */
    public synchronized HeadColorRecord findByKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = dbHelper.getWritableDatabase().query(tableName, new String[]{"key", "headColor", "last_modify"},
                    "key = ?", new String[]{key}, null, null, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (cursor != null && cursor.moveToFirst()) {
            HeadColorRecord category = new HeadColorRecord();
            category.key = cursor.getString(cursor.getColumnIndex("key"));
            category.headColor = cursor.getInt(cursor.getColumnIndex("headColor"));
            category.lastModify = parseTime(cursor.getString(cursor.getColumnIndex("last_modify")));
            closeCursor(cursor);
            closeDatabase(dbHelper);
            return category;
        } else {
            closeCursor(cursor);
            closeDatabase(dbHelper);
            return null;
        }
    }

    /**
     * Accepts null and already-closed cursors, and catches any error from close.
     */
    private void closeCursor(Cursor cursor) {
        try {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void closeDatabase(BaseDbHelper dbHelper) {
        if (dbHelper != null) {
            try {
                dbHelper.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Skips a null or empty key and a colour of -1. Otherwise it stamps the current time. For
     * example, saving key "a" with colour 5 and then with 7 leaves one row for "a" holding 7 and
     * the later time.
     */
    public void saveRecord(String key, int headColor) {
        synchronized (this) {
            if (TextUtils.isEmpty(key) || headColor == -1) {
                return;
            }
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (db != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("key", key);
                contentValues.put("headColor", headColor);
                contentValues.put("last_modify", formatTime(new Date()));
                String selection = "key = ?";
                String[] selectionArgs = new String[]{key};
                // If any row already has the key, all such rows are updated; otherwise a new row
                // is inserted. Errors from these three calls are not caught here.
                Cursor cursor = db.query(tableName, null, selection, selectionArgs, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    db.update(tableName, contentValues, selection, selectionArgs);
                } else {
                    db.insert(tableName, null, contentValues);
                }
                closeCursor(cursor);
                closeDatabase(dbHelper);
            } else {
                // The helper is closed even when opening the database failed.
                closeDatabase(dbHelper);
            }
        }
    }

    /**
     * Uses the same pattern and locale as parseTime, so stored strings parse back into Dates.
     */
    private String formatTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return format.format(date);
    }

    /**
     * Returns null when the text does not match the pattern, after logging the parse error.
     */
    private Date parseTime(String time) {
        Date date = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            date = dateFormat.parse(time);
        } catch (ParseException e) {
            Log.e("BookCityDatabase", e.getMessage());
        }
        return date;
    }

    /**
     * One table row. lastModify is null when the stored time could not be parsed.
     */
    public static class HeadColorRecord {
        public String key;
        public int headColor;
        public Date lastModify;
    }
}
