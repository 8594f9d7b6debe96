package com.nornenix.app;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper for a database file at a full path (the book city's and the paragraph comments'
 * own files on the storage root), opened with the application's context.
 */
public abstract class BaseDbHelper extends SQLiteOpenHelper {
    public BaseDbHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(AppGlobals.getContext(), name, factory, version);
    }
}
