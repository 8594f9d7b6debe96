package com.nornenix.app;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * SQLiteOpenHelper for a database file at a full path (the book city's and the paragraph comments'
 * own files on the storage root), opened with the application's context.
 */
public abstract class BaseDbHelper extends SQLiteOpenHelper {
    public BaseDbHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(AppGlobals.getContext(), name, factory, version);
    }

    /** The file's folders are made first: on a fresh install they do not exist yet. */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        new File(getDatabaseName()).getParentFile().mkdirs();
        return super.getWritableDatabase();
    }
}
