/*
 * Database helper for the book city store. It creates the colour table through its owning
 * BookCityDatabase, both when the database file is first created and when it is upgraded from
 * schema version 1.
 */
package com.nornenix.bookcity;

import android.database.sqlite.SQLiteDatabase;

import com.nornenix.app.BaseDbHelper;

class CityDatabaseHelper extends BaseDbHelper {
    /**
     * Create the book city SQLite database helper
     *
     * @param name name of the database
     * @param version database version
     */
    CityDatabaseHelper(BookCityDatabase owner, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(name, factory, version);
        this.owner = owner;
    }

    final BookCityDatabase owner;

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(BookCityDatabase.createTable(owner, BookCityDatabase.tableName));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade from version 1 runs the create statement. Its "if not exists" makes it
        // do nothing where the table already exists. Case 1 falls through into default.
        switch (oldVersion) {
            case 1:
                db.execSQL(BookCityDatabase.createTable(owner, BookCityDatabase.tableName));
            default:
                break;
        }
    }
}
