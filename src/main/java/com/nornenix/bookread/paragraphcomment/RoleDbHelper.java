/*
 * Creates and upgrades the SQLite table named by ParagraphCommentConfig.tableName, taking the
 * create statement from the DraftHandler it holds. An upgrade from version 1 creates the table. An
 * upgrade from version 2 adds the text columns role_id, role_name and role_avatar. Other old
 * versions leave the schema as it is.
 */
package com.nornenix.bookread.paragraphcomment;

import android.database.sqlite.SQLiteDatabase;

import com.nornenix.app.BaseDbHelper;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentConfig;

class RoleDbHelper extends BaseDbHelper {

    final DraftHandler draftHandler;

    RoleDbHelper(DraftHandler draftHandler, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(name, factory, version);
        this.draftHandler = draftHandler;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(draftHandler.createTableSql(ParagraphCommentConfig.tableName));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion == 1) {
            db.execSQL(draftHandler.createTableSql(ParagraphCommentConfig.tableName));
        }else if(oldVersion == 2){
            db.execSQL("alter table " + ParagraphCommentConfig.tableName + " add role_id text;");
            db.execSQL("alter table " + ParagraphCommentConfig.tableName + " add role_name text;");
            db.execSQL("alter table " + ParagraphCommentConfig.tableName + " add role_avatar text;");
        }
    }

}
