/*
 * Stores and looks up reading bookmarks in the BOOKMARK table of a SQLite database.
 * autoSaveBookMark stamps the session's user id on a bookmark, then in one transaction calls
 * queryBookMark to look for a row with the same user, chapter, book and percent1 value, and calls
 * insertBookMark only when none exists. getBookMarkByArgs picks its query by bookmark type, reads
 * the first matching row through the helper from AppGlobals and copies its columns into a new
 * BookMarkInfo. autoSaveBookMark and getBookMarkByArgs lock the same class monitor, so a save and
 * a lookup never run at the same time.
 */
package com.nornenix.bookread;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.nornenix.app.AppGlobals;
import com.nornenix.app.BookDatabase;
import com.nornenix.app.DatabaseSchema;
import com.nornenix.app.webservice.Entity.BookMarkInfo;
import com.nornenix.UserSession;
import com.nornenix.NetworkUtil;

public class BookMarkController {

	/**
	 * Saves info unless an identical bookmark exists, reporting the outcome only in the log. Any
	 * exception inside the try is printed and swallowed; the transaction is then never marked
	 * successful, so endTransaction rolls it back.
	 */
	public static void autoSaveBookMark(Activity activity,BookDatabase bookDatabase,BookMarkInfo info){
		synchronized(BookMarkController.class){
			if(info != null){
				// The stored userId always comes from UserSession and overwrites whatever the
				// caller put in info.
				info.userId=Integer.valueOf(UserSession.getUserId());
				Log.i("BookMarkController", "autoSaveBookMark--->保存书签："+info.toString());
				SQLiteDatabase database = null;
				try {
					database = bookDatabase.getWritableDatabase();
					database.beginTransaction();
					// A null reaProgress is saved and matched as "0". A non-numeric one throws, is
					// caught below, and nothing is saved.
					if (info.reaProgress == null) info.reaProgress = "0";
					// This is the duplicate check: user, chapter, book and progress must all
					// match, so a bookmark at another progress in the same chapter becomes a new
					// row.
					BookMarkInfo saveInfo = queryBookMark(database,Integer.valueOf(UserSession.getUserId()), info.chapterId, info.bookId,info.reaProgress==null?0:Integer.valueOf(info.reaProgress));
					if (saveInfo == null) {
						long position = insertBookMark(database, info);
						// SQLiteDatabase.insert returns -1 on failure and otherwise the new row
						// id.
						if (position > -1) {
							Log.e("BookMarkController","autoSaveBookMark--->自动保存书签成功");
						} else {
							Log.e("BookMarkController","autoSaveBookMark--->自动保存书签出错");
						}
					} else {
						Log.e("BookMarkController", "autoSaveBookMark--->书签已经存在");
					}
					// Reached on both the inserted and the already-existing path; only an
					// exception skips it.
					database.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// inTransaction keeps endTransaction from running when beginTransaction threw
					// before a transaction was opened.
					if (database != null && database.inTransaction()) {
						database.endTransaction();
					}
					// The database is closed after every save, so the next call opens it again
					// through bookDatabase.
					if (database != null && database.isOpen()) {
						database.close();
					}
				}	
			}else{
				Log.e("BookMarkController", "autoSaveBookMark--->保存书签出错！info is null");
				
			}
		}
	
	}
	/**
	 * The type decides how bookIdOrFileName is read: "1" is a numeric bookid, "3" is a file name prefix or a
	 * bookid, and "7", "8" or "9" is an exact file name. Any other type returns null. Only the
	 * first matching row is returned.
	 */
	public static synchronized BookMarkInfo getBookMarkByArgs(String bookIdOrFileName,String type,String userid){
		// The lookup goes through the AppGlobals helper, not through a BookDatabase supplied by
		// the caller.
		SQLiteOpenHelper dbHelper = AppGlobals.getDataManager();
		String sql = null;
		String[] selectionArgs = null;
		if("1".equals(type)){
			// A userid of "0" matches rows stored with userId 0. In this branch a non-numeric bookIdOrFileName
			// or userid throws NumberFormatException to the caller.
			if("0".equals(userid)){
				sql = "select * from BOOKMARK where type = '1' and bookid = "+Integer.valueOf(bookIdOrFileName)+" and (userId=0) and flag = '2'";
			}else{
				sql = "select * from BOOKMARK where type = '1' and bookid = "+Integer.valueOf(bookIdOrFileName)+" and userId = "+Integer.valueOf(userid)+" and flag = '2'";
			}
			
		}else if("3".equals(type)){
			// Unlike the type "1" branch, a non-numeric bookid here is logged and turned into a
			// null return.
			try{
				int endIndex = bookIdOrFileName.lastIndexOf("_");
				// Example: "abc_12" has its last '_' at index 3, giving the pattern "abc_%". With
				// no '_', or with '_' only at index 0, bookIdOrFileName is parsed as a bookid.
				if(endIndex > 0){
					// Type "3" lookups apply no userId or flag filter.
					sql = "select * from BOOKMARK where type = '3' and filename like ?";
					selectionArgs = new String[]{bookIdOrFileName.substring(0, endIndex+1)+"%"};
				}else{
					sql = "select * from BOOKMARK where type = '3' and bookid = "+Integer.valueOf(bookIdOrFileName);
				}
			}catch(Exception e){
				Log.e("BookMarkController", "getBookMarkByArgs--->type =3 arg err = "+bookIdOrFileName);
				return null;
			}
		}else if("7".equals(type) || "8".equals(type) || "9".equals(type)){
			// type is concatenated into the SQL but can only be "7", "8" or "9" at this point; the
			// file name is bound as an argument.
			sql = "select * from BOOKMARK where type = '"+type+"' and flag = '2' and filename = ?";
			selectionArgs = new String[]{String.valueOf(bookIdOrFileName)};
		}else{
			Log.e("BookMarkController", "getBookMarkByArgstype----> 类型不正确"+type);
			return null;
		}
		
		Cursor cursor = null;
		try {
			cursor = dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
			// The query has no ORDER BY, so with several matches the row the cursor returns first
			// is the one used.
			if(cursor.getCount() > 0){
				BookMarkInfo resument = new BookMarkInfo();
				cursor.moveToFirst();
				resument.bookId = cursor.getString(cursor.getColumnIndex("bookid"));
				resument.fileName = cursor.getString(cursor.getColumnIndex("filename"));
				resument.chapterId = cursor.getString(cursor.getColumnIndex("chapterid"));
				resument.type = cursor.getString(cursor.getColumnIndex("type"));
				// percent1 holds the reading progress and percent2 the chapter content length, the
				// same mapping that insertBookMark writes.
				resument.reaProgress = cursor.getString(cursor.getColumnIndex("percent1"));
				resument.chapterContentLength= cursor.getString(cursor.getColumnIndex("percent2"));
				resument.percent = cursor.getString(cursor.getColumnIndex("percent"));
				resument.chapterName = cursor.getString(cursor.getColumnIndex("chaptername"));
				resument.createTime = cursor.getString(cursor.getColumnIndex("create_time"));
				resument.reference = cursor.getString(cursor.getColumnIndex("reference"));
				return resument;
				
			}
			return null;
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}finally{
			// The finally block runs before the returns above take effect, so the cursor is closed
			// on every path.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
	}
	
	/**
	 * Copies the cursor's current row into resument and returns that same object, so the caller
	 * must already have moved the cursor onto a row. chapterid and bookid are read with getInt and
	 * turned into text, for example 12 becomes "12", while fileName is left untouched.
	 */
	public static BookMarkInfo fillBookMarkInfo(Cursor cursor,BookMarkInfo resument){
		resument.userId=cursor.getInt(cursor.getColumnIndex("userId"));
		resument.chapterId=""+cursor.getInt(cursor.getColumnIndex("chapterid"));
		resument.chapterName=cursor.getString(cursor.getColumnIndex("chaptername"));
		resument.bookId=""+cursor.getInt(cursor.getColumnIndex("bookid"));
		resument.percent=cursor.getString(cursor.getColumnIndex("percent"));
		resument.reaProgress=cursor.getString(cursor.getColumnIndex("percent1"));
		resument.chapterContentLength=cursor.getString(cursor.getColumnIndex("percent2"));
		resument.type=cursor.getString(cursor.getColumnIndex("type"));
		resument.createTime=cursor.getString(cursor.getColumnIndex("create_time"));
		resument.reference=cursor.getString(cursor.getColumnIndex("reference"));
		return resument;
	}
	
	/**
	 * Returns the first row that matches all four keys, or null when none does, and closes the
	 * cursor on both paths. progress is bound as text, so 42 is compared against percent1 as "42".
	 */
	public static BookMarkInfo queryBookMark(SQLiteDatabase database,int userId,String chapterId,String bookId,int progress){
		BookMarkInfo resument = new BookMarkInfo();
		Cursor cursor = database.rawQuery(DatabaseSchema.SELECT_BOOKMARKS + " where userid=? and chapterid=? and bookid=? and percent1=?",
		new String[]{NetworkUtil.toUserIdString(userId),chapterId,bookId,Integer.toString(progress)});	
		if(cursor.getCount() <= 0){
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		if(cursor != null){
			fillBookMarkInfo(cursor, resument);
		}
		cursor.close();
		return resument;
	}
	
	/**
	 * Writes one row built from info and returns the new row id, or -1 when the insert fails.
	 * create_time is stored as whole seconds, so 5999 ms becomes "5".
	 */
	public static long insertBookMark(SQLiteDatabase database,BookMarkInfo info){
		ContentValues values = new ContentValues();
		values.put("userid", info.userId);
		values.put("chapterid", info.chapterId);
		values.put("chaptername", info.chapterName);
		values.put("bookid", info.bookId);
		values.put("percent1", info.reaProgress);
		values.put("percent2", info.chapterContentLength);
		values.put("percent", info.percent);
		values.put("create_time", "" + System.currentTimeMillis()/1000);
		values.put("type", info.type);
		values.put("filename", info.fileName);
		values.put("reference", info.reference);
		return database.insert(DatabaseSchema.TABLE_BOOKMARK,null, values);	
	}
}
