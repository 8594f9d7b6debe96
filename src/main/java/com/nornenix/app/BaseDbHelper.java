package com.nornenix.app;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * SQLite helper for a database file at a full path of its own (a file under the app's storage
 * root), opened with the application context. The file's folder is made when missing.
 */
public abstract class BaseDbHelper extends SQLiteOpenHelper {

    public BaseDbHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(AppGlobals.getApplication(), name, factory, version);
        File parent = new File(name).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }
}
