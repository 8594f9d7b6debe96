/*
 * Stores the reading app's online books, chapter lists, bookmarks, shelf folders, imported local
 * books and notices in one SQLite database, and keeps each downloaded chapter's text as a file
 * under a per-book directory. Almost every public method goes through getDB(), which opens a
 * writable database on a second helper instance the first time it is needed and caches it in the
 * db field until close() clears it. Reads run a raw query, walk the cursor from the first row to
 * the last, map each row through one of the cursor* methods and close the cursor. Writes build
 * ContentValues with the get*Values helpers or bind a compiled statement. Most batch writes wrap
 * their loop in a transaction, and several call other public methods of this class inside it, so
 * all of those calls must share the one cached connection. onUpgrade applies schema changes step
 * by step, from the stored version up to DB_VERSION.
 */
package com.nornenix.app.db;

import static com.nornenix.thirdplatform.ErrorReporter.report;
import static com.nornenix.util.DateUtils.refresh;
import static com.nornenix.Logger.debug;
import static com.nornenix.Logger.error;
import static com.nornenix.Logger.info;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.nornenix.UserSession;
import com.nornenix.app.webservice.Entity.Book;
import com.nornenix.app.webservice.Entity.BookFolder;
import com.nornenix.app.webservice.Entity.BookMarkInfo;
import com.nornenix.app.webservice.Entity.Chapter;
import com.nornenix.app.webservice.Entity.NoticeItem;
import com.nornenix.bookread.catalog.model.CatalogInfo;
import com.nornenix.AppConstants;
import com.nornenix.util.ContentFormatter;
import com.nornenix.bookread.DateUtils;
import com.nornenix.FileUtils;
import com.nornenix.Logger.LogConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Single SQLite access point for books, chapters, bookmarks, folders, local books and notices.
 * Table names and most SQL text come from SQLHelper. Chapter text is kept in files at
 * AppConstants.CHAPTER_CONTENT_DIR + bookId + "/" + chapterId, not in the database.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Log configuration passed to every static debug, info and error call in this class. The tag
	 * is the class's simple name, so the log lines carry "DatabaseHelper".
	 */
	private static final LogConfig LOG = new LogConfig() {

		@Override
		public String tag() {
			return DatabaseHelper.class.getSimpleName();
		}

		@Override
		public int logLevel() {
			return 0;
		}
	};


    /**
     * File name handed to SQLiteOpenHelper. Changing it makes the platform open a separate, empty
     * database instead of the existing one.
     */
    private static final String DB_NAME = "nornenix";

    // 数据库版本号
    private static final int DB_VERSION = 7;

    // SQL表数据库
    private SQLiteDatabase db;

    /**
     * Context kept for the lifetime of the helper. It is used to build the second helper in getDB,
     * to read the user session and to report errors.
     */
    private Context context;

    /**
     * Second instance of this class, created by getDB. Its writable database becomes the db field,
     * and getChapterContent falls back to it when the cached connection is closed.
     */
    private DatabaseHelper databaseHelper;



    /**
     * Only registers the name and DB_VERSION with the platform. No database is opened here; getDB
     * opens it lazily on first use.
     */
    public DatabaseHelper(final Context context)
    {
        super(context, DB_NAME, null, DB_VERSION);

        this.context = context;
    }

    /**
     * The platform calls this only when the database has no schema yet, and it builds every table
     * in one pass through createTables.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        createTables(db);
    }
    /**
     * Runs the table creation step first, then chains the upgrade steps from the stored version to
     * 7. Each branch applies every later step in order; for example, oldVersion 4 runs steps 5, 6
     * and 7. The steps only add columns, and later reads depend on those columns, so no step may
     * be skipped. A SQLException stops the chain at the failing statement and is reported, not
     * rethrown. The method then returns normally, so the platform still records the new version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The table creation runs before the ALTER steps so that tables absent from the older
        // schema exist before any column is added. createTables catches and reports its own
        // SQLException.
        onCreate(db);
        try
        {
            // Version 1 needs every step. The step to version 2 adds the folder columns on BOOK,
            // the time columns on CHAPTER and the extended BOOKMARK columns that cursorBook and
            // cursorBookMark read without a presence check.
            if (oldVersion == 1)
            {
                // 升级到DB_2
            	upgradeTo2Version(db);
                
            	upgradeTo3Version(db);
                
                upgradeTo4Version(db);
                
                upgradeTo5Version(db);
                upgradeTo6Version(db);
                upgradeTo7Version(db);
                
                // The refresh call follows the last step in every branch, so it runs exactly once
                // per upgrade whatever the starting version.
                refresh(context, true);
            }
            else if (oldVersion == 2)
            {
            	upgradeTo3Version(db);

                upgradeTo4Version(db);
                
                upgradeTo5Version(db);
                
                upgradeTo6Version(db);
                upgradeTo7Version(db);
                
                refresh(context, true);
            }
            else if (oldVersion == 3){
                // 升级到DB_4
                upgradeTo4Version(db);
                
                upgradeTo5Version(db);
                
                upgradeTo6Version(db);
                upgradeTo7Version(db);
                
                refresh(context, true);
            }
            else if (oldVersion == 4){
                upgradeTo5Version(db);
                
                upgradeTo6Version(db);
                upgradeTo7Version(db);
                
                refresh(context, true);
            }
            else if (oldVersion == 5){
                upgradeTo6Version(db);
                upgradeTo7Version(db);
                
                refresh(context, true);
            }
            else if (oldVersion == 6){
                upgradeTo7Version(db);
                
                refresh(context, true);
            }
        }
        catch (final SQLException e)
        {
            // The message combines a fixed prefix with the exception text, so a report shows which
            // ALTER or CREATE failed.
            report(context, "DatabaseHelper------>onUpgrade failed----->" + e.getMessage());
        }
    }
    /**
     * Adds the schema-2 columns. ALTER TABLE ADD fails when the column already exists, so each
     * step may run only once per database. onUpgrade ensures this by starting the chain at the
     * stored version.
     */
    private void upgradeTo2Version(final SQLiteDatabase db)
    {
        db.execSQL("alter table BOOK add folderId integer;");
        db.execSQL("alter table BOOK add folderName varchar(50);");
        db.execSQL("alter table CHAPTER add insertTime DATETIME;");
        db.execSQL("alter table CHAPTER add lastUpdateTime DATETIME;");

        
        // These columns back the extended BookMarkInfo fields. percent1 and percent2 are the
        // columns the code elsewhere reads into param1 and param2.
        db.execSQL("alter table BOOKMARK add percent1 varchar;");
        db.execSQL("alter table BOOKMARK add percent2 varchar;");
        db.execSQL("alter table BOOKMARK add create_time int64;");
        db.execSQL("alter table BOOKMARK add type varchar;");
        db.execSQL("alter table BOOKMARK add flag varchar;");
        db.execSQL("alter table BOOKMARK add filename varchar;");

    }

    /**
     * Schema 3 adds the title, link and time columns that insertNoticeItem writes and
     * getAllNoticeItem reads.
     */
    private void upgradeTo3Version(final SQLiteDatabase db){
    	db.execSQL("alter table NOTICE add notice_url varchar(100);");
    	db.execSQL("alter table NOTICE add notice_title varchar(50);");
    	db.execSQL("alter table NOTICE add notice_time varchar(50);");
    }
    /**
     * Schema 4 adds the purchase, download and owner columns on CHAPTER. updateChapter and
     * insertChapter write isBuy, and updateChapter also writes userId.
     */
    private void upgradeTo4Version(final SQLiteDatabase db){
    	db.execSQL("alter table CHAPTER add isBuy tinyint;");
    	db.execSQL("alter table CHAPTER add isDownload tinyint;");
    	db.execSQL("alter table CHAPTER add userId integer;");
    }
    
    /**
     * Schema 5 adds the per-folder book count. updateBookFolderChildCount maintains it and
     * cursorBookFolder reads it.
     */
    private void upgradeTo5Version(final SQLiteDatabase db){
    	db.execSQL("alter table FOLDER add childCount integer;");
    }
    
    /**
     * Schema 6 adds the isChanging column. cursorChapter reads it without checking for it, so
     * chapter reads need this step applied.
     */
    private void upgradeTo6Version(final SQLiteDatabase db){
    	db.execSQL("alter table CHAPTER add isChanging tinyint;");
    }
    
    /**
     * Schema 7 adds start and end index columns, plus two spare text and two spare integer
     * columns, on TXTCATALOG.
     */
    private void upgradeTo7Version(final SQLiteDatabase db){
    	db.execSQL("alter table TXTCATALOG add startindex varchar(50);");
    	db.execSQL("alter table TXTCATALOG add endindex varchar(50);");
    	db.execSQL("alter table TXTCATALOG add ext_txt1 varchar(50);");
    	db.execSQL("alter table TXTCATALOG add ext_txt2 varchar(50);");
    	db.execSQL("alter table TXTCATALOG add ext_int1 integer;");
    	db.execSQL("alter table TXTCATALOG add ext_int2 integer;");
    }

    
    /**
     * 获取db
     * @return
     */
    private SQLiteDatabase getDB()
    {
        // Opens the connection the first time any method needs it, and again after close() has set
        // db to null. The connection comes from a fresh DatabaseHelper on the same context rather
        // than from this instance, and each reopen replaces databaseHelper.
        if( db == null )
        {
            databaseHelper = new DatabaseHelper( context );
            db = databaseHelper.getWritableDatabase();
        }

        // Every call returns the same cached object while it is open. This lets beginTransaction,
        // the writes and endTransaction, each reached through a separate getDB() call, act on one
        // connection.
        return db;
    }

    /**
     * 关闭database
     */
    @Override
    public void close()
    {
        // Closes only the cached connection and clears db so the next getDB call reopens it.
        // super.close() is not called here.
        if (db != null)
        {
            db.close();
            db = null;
        }
    }

    /**
     * 创建table
     * @param db
     */
    private void createTables(SQLiteDatabase db)
    {
        // All CREATE statements share one try block. If one throws a SQLException, the statements
        // after it do not run and the failure is only reported.
        try
        {
            //BOOK 表建立
            db.execSQL(SQLHelper.SQL_CREATE_BOOK);
            //CHAPTER 表建立
            db.execSQL(SQLHelper.SQL_CREATE_CHAPTER);
            //Bookmark 表建立
            db.execSQL(SQLHelper.SQL_CREATE_BOOKMARK);
            // 广告表
            db.execSQL(SQLHelper.SQL_CREATE_NOTICE);
            //文件夹表建立
            db.execSQL(SQLHelper.SQL_CREATE_FOLDER);
            // 本地书籍表
            db.execSQL(SQLHelper.SQL_CREATE_LOCALBOOK);
            db.execSQL(SQLHelper.SQL_CREATE_TXTCATALOG);
            // 字体表
            db.execSQL(SQLHelper.SQL_CREATE_FONT);
            
        }
        catch (final SQLException e)
        {
            report(context, "DatabaseHelper------>create tables failed----->" + e.getMessage());

        }
    }
    
    /**
     * 根据Cursor返回Entity.Book实体
     * @param book
     * @return
     */
    public static Book cursorOldBook(final Cursor cursor, final Book book)
    {
        // Fills the given Book in place from the cursor's current row and returns that same
        // object. Only undone, clickLastUpdateTime and insertTime are checked with getColumnIndex
        // >= 0; every other column must be present. When clickLastUpdateTime exists it overwrites
        // UpdateTime. For example, a row with lastUpdateTime "A" and clickLastUpdateTime "B" ends
        // with UpdateTime "B". Folder columns are not read.
        book.Id = cursor.getString(cursor.getColumnIndex("bookid"));
        book.Author = cursor.getString(cursor.getColumnIndex("authorName"));
        book.AuthorId = cursor.getString(cursor.getColumnIndex("authorId"));
        book.ClassName = cursor.getString(cursor.getColumnIndex("className"));
        book.ClassId = cursor.getInt(cursor.getColumnIndex("classId"));
        book.cover = cursor.getInt(cursor.getColumnIndex("cover"));
        //读取数据库旧版本没有此字段
        if(cursor.getColumnIndex("undone") >= 0){
            book.Status = cursor.getString(cursor.getColumnIndex("undone"));
        }
        book.intro = cursor.getString(cursor.getColumnIndex("intro"));
        book.UpdateTime = cursor.getString(cursor.getColumnIndex("lastUpdateTime"));
        //读取数据库旧版本没有此字段
        if(cursor.getColumnIndex("clickLastUpdateTime") >= 0){
            book.UpdateTime = cursor.getString(cursor.getColumnIndex("clickLastUpdateTime"));
        }
        book.readTime = cursor.getString(cursor.getColumnIndex("readTime"));
        book.Title = cursor.getString(cursor.getColumnIndex("bookName"));
        
        book.userId = cursor.getInt(cursor.getColumnIndex("userId"));
        book.lastReadChapterId = cursor.getString(cursor.getColumnIndex("lastreadchapterid"));
        book.isCollect = cursor.getInt(cursor.getColumnIndex("iscollect"));
        
       //读取数据库旧版本没有此字段
        if(cursor.getColumnIndex("insertTime") >= 0){
            book.InsertTime = cursor.getString(cursor.getColumnIndex("insertTime"));
        }
        book.isHistory = cursor.getInt(cursor.getColumnIndex("ishistory"));
        return book;
    }
    

    public static Book cursorBook(final Cursor cursor, final Book book)
    {
        // Does the same mapping as cursorOldBook, except that UpdateTime keeps lastUpdateTime and
        // clickLastUpdateTime goes to its own field. It also reads folderId and folderName without
        // a presence check, so the row must come from a BOOK table with schema 2 or later. Every
        // book list reader in this class uses it.
        book.Id = cursor.getString(cursor.getColumnIndex("bookid"));
        book.Author = cursor.getString(cursor.getColumnIndex("authorName"));
        book.AuthorId = cursor.getString(cursor.getColumnIndex("authorId"));
        book.ClassName = cursor.getString(cursor.getColumnIndex("className"));
        book.ClassId = cursor.getInt(cursor.getColumnIndex("classId"));
        book.cover = cursor.getInt(cursor.getColumnIndex("cover"));
        //读取数据库旧版本没有此字段
        if(cursor.getColumnIndex("undone") >= 0){
            book.Status = cursor.getString(cursor.getColumnIndex("undone"));
        }
        book.intro = cursor.getString(cursor.getColumnIndex("intro"));
        book.UpdateTime = cursor.getString(cursor.getColumnIndex("lastUpdateTime"));
        
        //读取数据库旧版本没有此字段
        if(cursor.getColumnIndex("clickLastUpdateTime") >= 0){
            book.clickLastUpdateTime = cursor.getString(cursor.getColumnIndex("clickLastUpdateTime"));
        }
        
        book.readTime = cursor.getString(cursor.getColumnIndex("readTime"));
        book.Title = cursor.getString(cursor.getColumnIndex("bookName"));
        
        book.userId = cursor.getInt(cursor.getColumnIndex("userId"));
        book.lastReadChapterId = cursor.getString(cursor.getColumnIndex("lastreadchapterid"));
        book.isCollect = cursor.getInt(cursor.getColumnIndex("iscollect"));
        
        if(cursor.getColumnIndex("insertTime") >= 0){
            book.InsertTime = cursor.getString(cursor.getColumnIndex("insertTime"));
        }
        book.isHistory = cursor.getInt(cursor.getColumnIndex("ishistory"));
        book.folderId = cursor.getString(cursor.getColumnIndex("folderId"));
        book.folderName = cursor.getString(cursor.getColumnIndex("folderName"));
        return book;
    }



    private Chapter cursorChapter(final Cursor cursor, final Chapter chapter)
    {
        // Maps only the catalog columns of a CHAPTER row. Content is left unset, and
        // getChapterContent loads it from the chapter file. isChanging is read unconditionally,
        // which requires schema 6.
        chapter.Id = cursor.getString(cursor.getColumnIndex("chapterid"));
        chapter.BookId = cursor.getString(cursor.getColumnIndex("bookId"));
        chapter.Title = cursor.getString(cursor.getColumnIndex("chapterName"));
        chapter.VolumeId = cursor.getInt(cursor.getColumnIndex("rollId"));
        chapter.PreviousId = cursor.getString(cursor.getColumnIndex("prevId"));
        chapter.NextId = cursor.getString(cursor.getColumnIndex("nextId"));
        chapter.IsVip = cursor.getInt(cursor.getColumnIndex("isVip"));
        
        chapter.IsChanging = cursor.getInt(cursor.getColumnIndex("isChanging"));
        return chapter;
    }
    
    
    public static BookMarkInfo cursorOldBookMark(final Cursor cursor, final BookMarkInfo bookMarkInfo)
    {
        // Reads only the first-schema bookmark columns, so it can map rows that lack percent1
        // through filename.
        bookMarkInfo.userId = cursor.getInt(cursor.getColumnIndex("userId"));
        bookMarkInfo.chapterId = cursor.getString(cursor.getColumnIndex("chapterid"));
        bookMarkInfo.chapterName = cursor.getString(cursor.getColumnIndex("chaptername"));
        bookMarkInfo.bookId = cursor.getString(cursor.getColumnIndex("bookid"));
        bookMarkInfo.percent = cursor.getString(cursor.getColumnIndex("percent"));
        bookMarkInfo.reference = cursor.getString(cursor.getColumnIndex("reference"));
        return bookMarkInfo;
    }
    
    public static BookMarkInfo cursorBookMark(final Cursor cursor, final BookMarkInfo bookMarkInfo)
    {
        // Fills the same fields as cursorOldBookMark, plus the schema-2 columns. percent1 maps to
        // param1 and percent2 to param2; insertBookMark(BookMarkInfo) applies the reverse mapping.
        bookMarkInfo.userId = cursor.getInt(cursor.getColumnIndex("userId"));
        bookMarkInfo.chapterId = cursor.getString(cursor.getColumnIndex("chapterid"));
        bookMarkInfo.chapterName = cursor.getString(cursor.getColumnIndex("chaptername"));
        bookMarkInfo.bookId = cursor.getString(cursor.getColumnIndex("bookid"));
        bookMarkInfo.percent = cursor.getString(cursor.getColumnIndex("percent"));
        
        bookMarkInfo.param1 = cursor.getString(cursor.getColumnIndex("percent1"));
        bookMarkInfo.param2 = cursor.getString(cursor.getColumnIndex("percent2"));
        bookMarkInfo.type = cursor.getString(cursor.getColumnIndex("type"));
        bookMarkInfo.flag = cursor.getString(cursor.getColumnIndex("flag"));
        bookMarkInfo.createTime = cursor.getString(cursor.getColumnIndex("create_time"));
        bookMarkInfo.fileName = cursor.getString(cursor.getColumnIndex("filename"));
        
        bookMarkInfo.reference = cursor.getString(cursor.getColumnIndex("reference"));
        return bookMarkInfo;
    }
    

    public static BookFolder cursorBookFolder(final Cursor cursor, final BookFolder bookFolder){
        // userId is an integer column, but BookFolder holds it as text, so it is read with getInt
        // and concatenated with an empty string; for example, 12 becomes "12".
        bookFolder.folderName = cursor.getString(cursor.getColumnIndex("folderName"));
        bookFolder.userId = cursor.getInt(cursor.getColumnIndex("userId")) + "";
        bookFolder.userName = cursor.getString(cursor.getColumnIndex("userName"));
        bookFolder.childCount = cursor.getInt(cursor.getColumnIndex("childCount"));
        return bookFolder;
    }
    
    public static Book cursorLocalBook(final Cursor cursor, final Book book) {
        // The LOCALBOOK row id (_id) becomes Book.Id. The length column is copied into both Words
        // and strLength, and getLocalBookValues and insertLocalBooks write it back from strLength.
        book.Id = cursor.getString(cursor.getColumnIndex("_id"));
        book.userId = cursor.getInt(cursor.getColumnIndex("userId"));
        book.Title = cursor.getString(cursor.getColumnIndex("bookName"));
        book.expandedName = cursor.getString(cursor.getColumnIndex("expandedName"));
        book.bookPath = cursor.getString(cursor.getColumnIndex("bookPath"));
        book.Words = cursor.getString(cursor.getColumnIndex("length"));
        book.progress = cursor.getInt(cursor.getColumnIndex("progress"));
        book.isImported = cursor.getInt(cursor.getColumnIndex("isImported"));
        // insertTime is read as a long and turned into text. insertLocalBooks parses it back
        // with Long.valueOf, so it has to stay numeric.
        book.InsertTime = "" + cursor.getLong(cursor.getColumnIndex("insertTime"));
        book.lastModifiedTime = cursor.getInt(cursor.getColumnIndex("lastModifiedTime"));
        book.strLength = cursor.getString(cursor.getColumnIndex("length"));
        return book;
    }
    
    /**
     * 查找所有我收藏、最近阅读(包行精选、网络书籍没进入书架)的书籍
     * 
     * @param userId
     * @return
     */
    public List<Book> getAllBookListInfo(int userId)
    {
        // Binds the user id and then two "1" values into the placeholders of SQL_WHERE_ALLBOOK,
        // and orders the result by SQL_ORDERBY_READTIME. The result is an empty list when nothing
        // matches, never null.
        final Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_BOOK + SQLHelper.SQL_WHERE_ALLBOOK + SQLHelper.SQL_ORDERBY_READTIME, new String[] { "" + userId, "1", "1"});
        final List<Book> books = new ArrayList<Book>();
        // The empty branch only closes the cursor. Both branches end with the cursor closed before
        // the list is returned.
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            // Walks from moveToFirst until isAfterLast, mapping each row into a new Book so that
            // no two list entries share an object.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                Book book = new Book();
                cursorBook(cursor, book);
                books.add(book);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return books;
    }
    
    /**
     * 获取所有的书籍，不论本人是否加入书架
     * 
     * @return List<Book>
     */
    public List<Book> getAllBooks(){
        
        // Uses the same walk as getAllBookListInfo with no user filter; only two "1" arguments are
        // bound into SQL_WHERE_ALLBOOKS.
        final Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_BOOK + SQLHelper.SQL_WHERE_ALLBOOKS + SQLHelper.SQL_ORDERBY_READTIME, new String[] { "1", "1"});
        final List<Book> books = new ArrayList<Book>();
        if (cursor.getCount() <= 0){
            cursor.close();
        }else{
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                Book book = new Book();
                cursorBook(cursor, book);
                books.add(book);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return books;
    }
    
    /**
     * 获得当前用户所有的书架，包括默认的未分类
     */
    public final List<BookFolder> getAllBookFolderList(String userId){
        // Returns the FOLDER rows for one user id, given as text, in the order set by
        // SQL_ALLBOOKFOLDER_DES. The result is an empty list when the user has no folders.
        final Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_FOLDER + SQLHelper.SQL_WHERE_ALLBOOKFOLDER + SQLHelper.SQL_ALLBOOKFOLDER_DES, new String[]{userId});
        final List<BookFolder> ret = new ArrayList<BookFolder>();
        if (cursor.getCount() <= 0){
            cursor.close();
        }else {

            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                BookFolder  bookFolder = new BookFolder();
                cursorBookFolder(cursor, bookFolder);
                ret.add(bookFolder);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return ret;
    }
    
    //获取本地书架的书籍
    public ArrayList<Book> getABookFolderList(String folderName, String userId){
        // Binds "1", then the user id, then the folder name, following the placeholder order of
        // SQL_WHERE_COLLECTBOOK_FOLDER. getBookOfFolder, getdefaultFolderBooks and
        // getCurrentFolderBooks bind in the same order. This reader adds no ORDER BY.
        final Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_BOOK + SQLHelper.SQL_WHERE_COLLECTBOOK_FOLDER, new String[]{"1", userId, folderName});
        final ArrayList<Book> books = new ArrayList<Book>();
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                Book book = new Book();
                cursorBook(cursor, book);
                books.add(book);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return books;
    }


    /**
     * Copies the four folder fields into cv under the FOLDER column names. userId goes in as the
     * text held by BookFolder.
     */
    private void getBookFolderValues(final BookFolder bookFolder, final ContentValues cv){
        cv.put("folderName", bookFolder.folderName);
        cv.put("userId", bookFolder.userId);
        cv.put("userName", bookFolder.userName);
        cv.put("childCount", bookFolder.childCount);
    }


    /**
     * Returns the new row id from SQLiteDatabase.insert, which returns -1 rather than throwing
     * when the insert fails.
     */
    public final long insertBookFolder(BookFolder bookFolder){
        final ContentValues cv = new ContentValues();
        getBookFolderValues(bookFolder, cv);

        return getDB().insert(SQLHelper.T_FOLDER, null, cv);

    }


    /**
     * Binds folder name first and user id second; SQL_DELETE_BOOKFOLDER's placeholders must follow
     * that order.
     */
    public final void deleteBookFolder(BookFolder bookFolder) {

        final Object[] args = new Object[] { bookFolder.folderName,
                bookFolder.userId };
        getDB().execSQL(SQLHelper.SQL_DELETE_BOOKFOLDER, args);
    }
    
    //修改书架名称
    public int updateBookFolderName(BookFolder bookFolder, String historyFolderName) {
        // Renames one folder: FOLDER rows with the old name and this user get
        // bookFolder.folderName. Returns 0 without a query when bookFolder is null or the old name
        // is empty; otherwise returns the number of rows changed, which is 0 when no folder had
        // the old name. Books that point at the old name are not touched here.
        if (bookFolder == null || TextUtils.isEmpty(historyFolderName))
            return 0;

        final String userId = bookFolder.userId;
        final String folderName = bookFolder.folderName;

        debug(LOG, "updateBookFolderName: bookfolderName:" + folderName
                + ";historyFolderName:" + historyFolderName);

        final ContentValues insertValues = new ContentValues();
        insertValues.put("folderName", folderName);

        final String where = "folderName=? and userId=? ";

        final int updateCount = getDB().update(SQLHelper.T_FOLDER, insertValues,
                where, new String[] { historyFolderName, userId });
        
        return updateCount;
    }
    
    // 一键更改书籍所属书架
    public void updateBookFolderName(ArrayList<Book> folders, String folderName) {
        // Moves every listed book to folderName in one transaction, matching by bookid alone, so
        // the row changes whichever user owns it. A null list returns at once, and an empty list
        // commits an empty transaction.
        if (folders == null) {
            return;
        }
        
        try {
            getDB().beginTransaction();
            for (Book bookInfo : folders) {
                final ContentValues insertValues = new ContentValues();
                insertValues.put("folderName", folderName);

                String where = "bookid=?";
                getDB().update(SQLHelper.T_BOOK, insertValues, where, new String[] {
                        bookInfo.Id });
            }
            // This is reached only after the whole loop succeeds. Any Throwable inside skips it,
            // so endTransaction in the finally block rolls back every update made so far.
            getDB().setTransactionSuccessful();

        } catch (Throwable e) {
            error(LOG, "updateBookFolderName failed: " + e.getMessage());
        } finally {
            // The inTransaction check keeps endTransaction from being called when beginTransaction
            // itself did not succeed.
            if (getDB().inTransaction()) {
                getDB().endTransaction();
            }
        }
    }
    
    //修改书架所属书籍数量
    public int updateBookFolderChildCount(BookFolder bookFolder){
        // Stores the childCount already held by the folder; it does not count books itself, so the
        // caller must supply the number. Returns how many FOLDER rows matched the name and user.
        final String bookfolderName = bookFolder.folderName;
        final String userId = bookFolder.userId;
        final int childCount = bookFolder.childCount;
        final ContentValues insertValues = new ContentValues();
        insertValues.put("childCount", childCount);
        
        
        final String where = "folderName=? and userId=? ";
        
        final int updateCount = getDB().update(SQLHelper.T_FOLDER, insertValues, where,
                new String[] { bookfolderName, userId + "" });
        
        return updateCount;
    }
    
    
    //把收藏的书移动到其他书架
    public int changeBookFolder(String bookId, BookFolder bookFolder){
        
        // Moves one book to the folder and also sets the row's userId to the session user, looked
        // up at call time. Returns the number of BOOK rows with that bookid that changed.
        final ContentValues insertValues = new ContentValues();
        insertValues.put("userId", UserSession.getUser(context).Id);
        insertValues.put("folderName", bookFolder.folderName);
        
        String where = "bookid=?";
        
        final int updateCount = getDB().update(SQLHelper.T_BOOK, insertValues, where,
                new String[] { bookId });
        
        return updateCount;
    }
    
    //一键把收藏的书移动到其他书架
    public void batchChangeBookFolder(ArrayList<Book> folders, BookFolder bookFolder){
                    
        // Does what changeBookFolder does for many books, but takes the user from the folder
        // rather than the session and only updates rows with iscollect 1. The commit comes after
        // the whole loop.
        getDB().beginTransaction();
        for (Book bookInfo : folders) {
            final ContentValues insertValues = new ContentValues();
            insertValues.put("userId", bookFolder.userId);
            insertValues.put("folderName", bookFolder.folderName);
            
            String where = "bookid=? and iscollect=? ";
            getDB().update(SQLHelper.T_BOOK, insertValues, where, new String[] {
                    "" + bookInfo.Id, "1" });
        }
        getDB().setTransactionSuccessful();
        getDB().endTransaction();       
    }
    
    /**
     * Drops FOLDER entirely. Nothing here recreates it, so folder reads and writes fail until the
     * table exists again. Any exception is printed and swallowed.
     */
    public final void deleteBookFolderTable(){
        try {
            getDB().execSQL("drop table if exists FOLDER");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public final ArrayList<Book> getAllLocalBookList(int userId){
        
        // Returns every LOCALBOOK row, with no WHERE clause appended, ordered by
        // SQL_ORDERBY_INSERTTIME.
        final Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_LOCALBOOK + SQLHelper.SQL_ORDERBY_INSERTTIME, null);
        final ArrayList<Book> books = new ArrayList<Book>();
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                Book book = new Book();
                cursorLocalBook(cursor, book);
                books.add(book);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return books;
    }


    
    /**
     * The length column takes strLength. lastModifiedTime is boxed as a Long so that ContentValues
     * stores it as an integer value.
     */
    private void getLocalBookValues(final Book book, final ContentValues cv) {
        cv.put("userId", book.userId);
        cv.put("bookName", book.Title);
        cv.put("expandedName", book.expandedName);
        cv.put("bookPath", book.bookPath);
        cv.put("length", book.strLength);
        cv.put("progress", book.progress);
        cv.put("isImported", book.isImported);
        cv.put("insertTime", book.InsertTime);
        cv.put("lastModifiedTime", Long.valueOf(book.lastModifiedTime));
    }
    
    
    /**
     * Changes a local book's stored path. Rows whose bookPath equals filePath, the old path, get
     * book.bookPath. No other column changes.
     */
    public final void updateLocalBook(final Book book, final String filePath) {
        
        final ContentValues insertValues = new ContentValues();
        insertValues.put("bookPath", book.bookPath);

        final String where = "bookPath=?";
        
        getDB().update(SQLHelper.T_LOCALBOOK, insertValues, where,
                new String[] { filePath });
    }

    
    /**
     * Wraps a single insert in a transaction and returns the new row id, or -1 when insert fails,
     * because insert reports failure that way instead of throwing.
     */
    public final long insertLocalBook(final Book book) {
        getDB().beginTransaction();
        final ContentValues values = new ContentValues();
        getLocalBookValues(book, values);
        long id = getDB().insert(SQLHelper.T_LOCALBOOK, null, values);
        getDB().setTransactionSuccessful();
        getDB().endTransaction();
        return id;
    }
    
    
    public final void insertLocalBooks(final List<Book> books){
        // Compiles SQL_INSERT_LOCALBOOK once and rebinds it for each book. Index 1 gets userId, 2
        // the title, 3 expandedName, 4 bookPath, 5 strLength, 6 progress, 7 isImported, 8
        // InsertTime and 9 lastModifiedTime. The statement's placeholders must follow this order.
        SQLiteStatement sqLiteStatement = getDB().compileStatement(SQLHelper.SQL_INSERT_LOCALBOOK);
        getDB().beginTransaction();
        try
        {
            for (final Book localBook : books)
            {
                sqLiteStatement.bindLong(1, localBook.userId);
                // bindString rejects null with IllegalArgumentException, so Title, expandedName,
                // bookPath and strLength must be non-null. If one is null, the catch below skips
                // the commit and the whole batch rolls back.
                sqLiteStatement.bindString(2, localBook.Title);
                sqLiteStatement.bindString(3, localBook.expandedName);
                sqLiteStatement.bindString(4, localBook.bookPath);
                sqLiteStatement.bindString(5, localBook.strLength);
                sqLiteStatement.bindLong(6, localBook.progress);
                sqLiteStatement.bindLong(7, localBook.isImported);
                // InsertTime must be numeric text, such as "1234", which binds as 1234. Any other
                // text makes Long.valueOf throw NumberFormatException, and the batch rolls back.
                sqLiteStatement.bindLong(8, (long)Long.valueOf(localBook.InsertTime));
                sqLiteStatement.bindLong(9, localBook.lastModifiedTime);
                sqLiteStatement.executeInsert();
            }
            
            getDB().setTransactionSuccessful();
        }
        catch (final Exception e)
        {
            error(LOG, "insertLocalBooks" + e.getMessage().toString());
        }

        // endTransaction commits only if setTransactionSuccessful was reached. Otherwise every row
        // inserted in this call is rolled back. The compiled statement is closed afterwards.
        getDB().endTransaction();
        sqLiteStatement.close();
    }


    /**
     * The where clause "1" matches every row. Passing it instead of null makes delete return the
     * number of rows removed.
     */
    public final int deleteAllLocalBooks() {
        int count = getDB().delete(SQLHelper.T_LOCALBOOK, "1", null);
        return count;
    }
    
    @SuppressLint("NewApi")
    public final void deleteLocalBookList(List<Book> localList) {
        // Deletes by path and user. Each iteration binds bookPath at index 1 and userId at index 2
        // and executes the statement, all within one transaction. The NewApi suppression is tied
        // to executeUpdateDelete.
        final SQLiteStatement sqLiteStatement = getDB().compileStatement(SQLHelper.SQL_DELETE_LOCALBOOK);
        getDB().beginTransaction();
        try {
            for (final Book localBook : localList) {
                sqLiteStatement.bindString(1, localBook.bookPath);
                sqLiteStatement.bindLong(2, localBook.userId);
                sqLiteStatement.executeUpdateDelete();
            }
            getDB().setTransactionSuccessful();
        } catch (Exception e) {
            error(LOG, "insertLocalBooks----Insert local books error!");
        }
        // If a delete fails, the success mark is never set, so rows already deleted in this call
        // come back together with the rest.
        getDB().endTransaction();
        sqLiteStatement.close();
    }
    
    /**
     * Runs the same statement as deleteLocalBookList for one book, binding the path and then the
     * user.
     */
    public final void deleteLocalBook(final Book book) {

        final Object[] args = new Object[] { book.bookPath, book.userId };
        
        getDB().execSQL(SQLHelper.SQL_DELETE_LOCALBOOK, args);
    }
    
    /**
     * Drops LOCALBOOK entirely, printing and swallowing any exception. Local-book reads and writes
     * fail until the table exists again.
     */
    public final void deleteLocalBookTable(){
        try {
            getDB().execSQL("drop table if exists LOCALBOOK");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The local book's path is the only argument bound into SQL_DELETE_LOCALBOOKCHAPTER.
     */
    public final void deleteLocalBookChapter(String bookPath){
        final Object[] args = new Object[] { bookPath };
        
        getDB().execSQL(SQLHelper.SQL_DELETE_LOCALBOOKCHAPTER, args);
    }
    
    /**
     * Runs SQL_DELETE_LOCALBOOKMARK with the path as the only argument. The three-argument
     * deleteLocalBookMark overload instead filters by filename, position and user.
     */
    public final void deleteLocalBookMark(String bookPath){
        final Object[] args = new Object[] { bookPath };
        
        getDB().execSQL(SQLHelper.SQL_DELETE_LOCALBOOKMARK, args);
    }
    
    /**
     * 检查书籍是否是历史数据
     *
     * @param bookId
     * @return
     */
    public boolean isHistory(String bookId)  {
        // Looks up the book by id and returns true only when the first matching row has ishistory
        // 1. A missing row gives false. Any exception is reported rather than thrown and also
        // gives false.
        boolean isExisted = false;
        try {
            Cursor cursor = null;
            final String sql = SQLHelper.SQL_QUERY_BOOK + SQLHelper.SQL_WHERE_BOOKID;
            cursor = getDB().rawQuery(sql, new String[]{"" + bookId});
            if (cursor.getCount() <= 0) {
                cursor.close();
            } else {
                cursor.moveToFirst();
                Book book = new Book();
                cursorBook(cursor, book);
                cursor.close();
                if (book.isHistory == 1) {
                    isExisted = true;
                }
            }
        } catch (Exception ex) {
            report(context, "DatabaseHelper: check a book is history or favorite error");
        }
        return isExisted;
    }
    
    /**
     * A null or empty userId returns false without a query. bookId is parsed before the query, so
     * it must be numeric text. A negative id returns false, and non-numeric text throws
     * NumberFormatException to the caller.
     */
    public boolean isCollected(String userId, String bookId){
        boolean isExist = false;
        if (userId == null || userId.length() <= 0)
        {
            return false;
        }
        if (Integer.valueOf(bookId) < 0)
        {
            return false;
        }
        // The row must match the id, the user and iscollect 1. The isCollect check below repeats
        // the last condition on the mapped Book.
        final Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_BOOK + "  WHERE bookid=? and userId=? and iscollect=?",
                new String[] { "" + bookId, userId, "1" });
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.moveToFirst();
            Book book = new Book();
            cursorBook(cursor, book);
            cursor.close();
            if (book.isCollect == 1)
            {
                isExist = true;
            }
        }
        return isExist;
    }
    
    /**
     * Returns true when any BOOK row has this id, whoever owns it. The cursor's row count is
     * checked, but no row is read.
     */
    public boolean isBookExist(String bookId){
        boolean isBookExist = false;
        final Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_BOOK + SQLHelper.SQL_WHERE_BOOKID, new String[] { "" + bookId });
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.close();
            isBookExist = true;
        }
        return isBookExist;
    }
    
    /**
     * 得到某收藏夹下的书籍
     */
    public ArrayList<Book> getBookOfFolder(BookFolder bookFolder) {
        // Reads the collected books of one folder without a count check. On an empty cursor,
        // moveToFirst leaves isAfterLast true, so the loop does not run and an empty list is
        // returned.
        String folderName = bookFolder.folderName;
        String userId = bookFolder.userId;
        final Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_BOOK + SQLHelper.SQL_WHERE_COLLECTBOOK_FOLDER, new String[]{"1", userId + "", folderName });
        final ArrayList<Book> folderBooks = new ArrayList<Book>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            final Book book = new Book();
            cursorBook(cursor, book);
            folderBooks.add(book);
            cursor.moveToNext();
        }
        cursor.close();
        return folderBooks;
    }
    
    /**
     * Rewrites the catalog columns of one chapter, matched by book and chapter id, and stamps
     * userId with the session user. No row is inserted when none matches, and a null chapter is
     * ignored.
     */
    public void updateChapter(Chapter chapter){
        if(chapter != null){
            final ContentValues insertBook = new ContentValues();
            insertBook.put("chapterid", chapter.Id);
            insertBook.put("bookId", chapter.BookId);
            insertBook.put("chapterName", chapter.Title);
            insertBook.put("rollId", chapter.VolumeId);
            insertBook.put("prevId", chapter.PreviousId);
            insertBook.put("nextId", chapter.NextId);
            insertBook.put("isVip", chapter.IsVip);
            insertBook.put("lastUpdateTime", chapter.UpdateTime);
            insertBook.put("isBuy", chapter.Purchased);
            insertBook.put("userId", UserSession.getUserId(context));
            insertBook.put("isChanging", chapter.IsChanging);
            
            final String where = "bookId=? and chapterid=?";
            getDB().update(SQLHelper.T_CHAPTER, insertBook,
                    where, new String[] { chapter.BookId, chapter.Id });
        }
    }
    
    /**
     * Only books whose in-memory folderName is null or empty get the default folder label; books
     * that already have a folder are left unchanged. All updates share one transaction.
     */
    public void updateFolderNameOfBook(ArrayList<Book> books){
        if(books == null){
            return;
        }
        getDB().beginTransaction();
        for (Book book : books) {
            final ContentValues insertValues = new ContentValues();
            if(TextUtils.isEmpty(book.folderName)){
                insertValues.put("folderName", "未分类");
                String where = "bookid=?";
                
                getDB().update(SQLHelper.T_BOOK, insertValues, where, new String[] {
                    book.Id });
            }
        }
        getDB().setTransactionSuccessful();
        getDB().endTransaction();
        
    }
    
    /**
     * Puts every listed book in the default folder label, whatever its current folder. Only
     * folderName is written; folderId is not touched.
     */
    public void updateFolderIdOfBook(ArrayList<Book> books){
        if(books == null){
            return;
        }
        
        getDB().beginTransaction();
        for (Book book : books) {
            final ContentValues insertValues = new ContentValues();
            insertValues.put("folderName", "未分类");
            
            String where = "bookid=?";
            
            getDB().update(SQLHelper.T_BOOK, insertValues, where, new String[] {
                book.Id });
        }
        getDB().setTransactionSuccessful();
        getDB().endTransaction();
    }
    
    //获取书籍数量,永久记住无书架书籍数量
    public ArrayList<Book> getAllFavoriteBookNoCategory(String userId){
        // Binds "1" and the user id into SQL_WHERE_COLLECTBOOK with no ordering added. It returns
        // the same rows as getAllFavoriteBookListInfo.
        final Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_BOOK + SQLHelper.SQL_WHERE_COLLECTBOOK, new String[]{"1", userId});
        final ArrayList<Book> books = new ArrayList<Book>();
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                Book book = new Book();
                cursorBook(cursor, book);
                books.add(book);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return books;
    }
    
    public ArrayList<Book> getAllFavoriteBookListInfo(String userId)
    {
        // insertCollectBookList reads this list and then removes from it each book that the
        // incoming server list still contains.
        final Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_BOOK + SQLHelper.SQL_WHERE_COLLECTBOOK, new String[]{"1", userId});
        final ArrayList<Book> books = new ArrayList<Book>();
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                Book book = new Book();
                cursorBook(cursor, book);
                books.add(book);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return books;
    }
    
    
    

    //获取默认书架（未分类）中所有的书
    public ArrayList<Book> getdefaultFolderBooks(String userId){
         // Binds the default folder label as the folder argument, so books whose folderName is
         // null or any other text are left out. Results are ordered by read time.
         final Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_BOOK + SQLHelper.SQL_WHERE_COLLECTBOOK_FOLDER + SQLHelper.SQL_ORDERBY_READTIME, new String[]{"1",userId,"未分类"});
         final ArrayList<Book> books = new ArrayList<Book>();
         if (cursor.getCount() <= 0)
         {
             cursor.close();
         }
         else
         {
             cursor.moveToFirst();
             while (!cursor.isAfterLast()){
                 Book book = new Book();
                 cursorBook(cursor, book);
                 books.add(book);
                 cursor.moveToNext();
             }
             cursor.close();
         }
         return books;
    }
    
    //获取当前书架的书籍
    public ArrayList<Book> getCurrentFolderBooks(BookFolder bookFolder){
        // The user id is prefixed with an empty string only to build the String argument array.
        final Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_BOOK + SQLHelper.SQL_WHERE_COLLECTBOOK_FOLDER + SQLHelper.SQL_ORDERBY_READTIME, new String[]{"1","" + bookFolder.userId,bookFolder.folderName});
        final ArrayList<Book> books = new ArrayList<Book>();
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                Book book = new Book();
                cursorBook(cursor, book);
                books.add(book);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return books;
    }
    /**
     * 查找历史书籍
     * 
     */
    public ArrayList<Book> getAllHistroyBookListInfo(){

        // Binds a single "1" into SQL_WHERE_HISTORYBOOK; there is no user argument. An empty
        // result logs an error and returns an empty list.
        final Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_BOOK + SQLHelper.SQL_WHERE_HISTORYBOOK + SQLHelper.SQL_ORDERBY_READTIME, new String[]{ "1"});
        final ArrayList<Book> books = new ArrayList<Book>();
        if (cursor.getCount() <= 0)
        {
            cursor.close();
            error(LOG, "getHistory book is null");
        }
        else
        {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                Book book = new Book();
                cursorBook(cursor, book);
                books.add(book);
                cursor.moveToNext();
            }
            
            cursor.close();
        }
        return books;
    }
    
    
    /**
     * Returns null for a null id or when no row matches. Otherwise it returns the first matching
     * row mapped by cursorBook.
     */
    public Book getBookInfo(String bookId){
        Book book = null;
        if(bookId != null){
            Cursor cursor = null;
            String sql = SQLHelper.SQL_QUERY_BOOK + SQLHelper.SQL_WHERE_BOOKID;
            cursor = getDB().rawQuery(sql, new String[] { bookId });
            if (cursor.getCount() <= 0)
            {
                cursor.close();
            }
            else
            {
                cursor.moveToFirst();
                book = new Book();
                cursorBook(cursor, book);
                cursor.close();
            }
        }
        return book;
    }
    
    /**
     * Binds bookId first and userId second into SQL_WHERE_BOOKIDNOUSER. Returns true when any row
     * matches and false otherwise. Any exception, including one from rawQuery, is swallowed and
     * also yields false. The finally block closes the cursor on every path.
     */
    public boolean isUserHasTheBook(String userId, String bookId){
        Cursor cursor = null;
        try {
            final String sql = SQLHelper.SQL_QUERY_BOOK + SQLHelper.SQL_WHERE_BOOKIDNOUSER;
            cursor = getDB().rawQuery(sql, new String[] { bookId, userId });
            if (cursor.getCount() <= 0)
            {
                if (cursor != null)
                {
                    cursor.close();
                }
                return false;
            }
            else
            {
                if (cursor != null)
                {
                    cursor.close();
                }
                return true;
            }
        }
        catch (Exception ex)
        {
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return false;

    }
    
    /**
     * 查找收藏书籍
     * 
     */
    public List<Book> getAllCollectBookListInfo(int userId)
    {
        // Does the same as getAllFavoriteBookListInfo, but takes the user id as an int and
        // converts it to text for binding.
        final Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_BOOK + SQLHelper.SQL_WHERE_COLLECTBOOK, new String[]{"1", "" + userId});
        final List<Book> books = new ArrayList<Book>();
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                Book book = new Book();
                cursorBook(cursor, book);
                books.add(book);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return books;
    }
    
    /**
     * 获取数据库中的所有书籍id
     * @return
     */
    public List<Integer> getAllBookIds(){
        // Returns null, not an empty list, when there are no rows or the query throws, so callers
        // must check for null. Ids are read with getInt.
        List<Integer> bookids = null;
        try
        {
            Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_ALL_BOOK_ID, null);
            if (cursor.getCount() <= 0)
            {
                cursor.close();
            }
            else
            {
                List<Integer> ids = new ArrayList<Integer>();
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    ids.add(cursor.getInt(cursor.getColumnIndex("bookid")));
                    cursor.moveToNext();
                }
                cursor.close();
                bookids = ids;
            }
        }
        catch (Exception e)
        {
        }
        
        return bookids;
        
    }
    
    /**
     * 判断数据库中是否含有某本书
     * @return
     */
    
    public Boolean getBookExist(String bookId){
        // Performs the same check as isBookExist, but returns a boxed Boolean that is always
        // non-null.
        Boolean flage = false;
        Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_BOOK + SQLHelper.SQL_WHERE_BOOKID, new String[] { bookId });
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.close();
            flage = true;
        }
        return flage;
    }
    

    
    /**
     * 删除所有历史书籍
     * @return
     */
    public int deleteAllHistoryBook() {
        // Deletes only history rows that are not collected (ishistory 1 and iscollect 0), so a
        // collected book survives even if it was read. Returns the number of rows deleted. Only
        // BOOK is touched.
        int count = getDB().delete(SQLHelper.T_BOOK, "ishistory=? and iscollect=?", new String[] { "1" ,"0"});
        return count;
    }
    
    /**
     * 获取某本书的状态值：是否收藏
     * @param userId
     * @param bookId
     * @return
     */
    public int getBookCollect(int userId ,String bookId){
        int flage = 0;
        // Reads the first column of SQL_QUERY_COLLECT for the book and user, binding bookId and
        // then the user id. Returns 0 when there is no row.
        Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_COLLECT + SQLHelper.SQL_WHERE_BOOKIDNOUSER, new String[] { bookId, "" + userId });
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.moveToFirst();
            if(cursor != null){
                flage = cursor.getInt(0);
            }
            cursor.close();
        }
        return flage;
    }
    
    //获取某本书的状态值 ：是否阅读过
    public int getBookRead(String bookId){
        int flage = 0;
        // Returns the first column of SQL_QUERY_READ for the book, or 0 when no row exists.
        Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_READ + SQLHelper.SQL_WHERE_BOOKID, new String[] { bookId });
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.moveToFirst();
            if(cursor != null){
                flage = cursor.getInt(0);
            }
            cursor.close();
        }
        return flage;
    }
    
    //获取书籍作者ID
    public String getBookAuthorId(String bookId)
    {
        String authorId = "";
        // Returns an empty string when the book is unknown. A row whose column is NULL gives null.
        Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_AUTHORID + SQLHelper.SQL_WHERE_BOOKID, new String[] { bookId });
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.moveToFirst();
            if (cursor != null)
            {
                authorId = cursor.getString(0);
            }
            cursor.close();
        }
        return authorId;
    }

    public String getClickLastUpdateTime(String bookId){
        String time = "";
        // Returns an empty string when no row exists; otherwise the stored text, which
        // updateBookClickLastUpdateTime writes through DateUtils.formatTime.
        final Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_CLICKLASTUPDATETIME + SQLHelper.SQL_WHERE_BOOKID, new String[] { bookId });
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.moveToFirst();
            if (cursor != null)
            {
                time = cursor.getString(0);
            }
            cursor.close();
        }

        return time;
    }

    public int getLastReadChapterId(String bookId)
    {
        int lastReadChapterId = 0;
        // Book.lastReadChapterId is text, but the column is read here with getInt. A result of 0
        // can mean no row, or a book that insertBook stored with last read chapter 0.
        final Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_LASTREADCHAPTERID + SQLHelper.SQL_WHERE_BOOKID, new String[] { bookId });
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.moveToFirst();
            if (cursor != null)
            {
                lastReadChapterId = cursor.getInt(0);
            }
            cursor.close();
        }
        return lastReadChapterId;
    }

    public String getLastUpdateTime(String bookId)
    {
        String updateTime = null;
        // Returns null when the book has no row. The neighbouring getters return an empty string
        // in that case.
        final Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_LASTUPDATETIME + SQLHelper.SQL_WHERE_BOOKID, new String[] { bookId });
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.moveToFirst();
            if (cursor != null)
            {
                updateTime = cursor.getString(0);
            }
            cursor.close();
        }
        
        return updateTime;
    }
    
    public List<Integer> getChapterIdsASC(String bookId){
        List<Integer> chapterids = null;
        try
        {
            // Returns the chapter ids in SQL_ORDERBY_ROLLID order. Returns null when the book has
            // no chapters or the query throws.
            Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_CHAPTER_ID + SQLHelper.SQL_WHERE_BOOKID + SQLHelper.SQL_ORDERBY_ROLLID, new String[]{bookId});
            if(cursor.getCount() <= 0){
                cursor.close();
            }else{
                List<Integer> ids = new ArrayList<Integer>();
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    ids.add(cursor.getInt(cursor.getColumnIndex("chapterid")));
                    cursor.moveToNext();
                }
                cursor.close();
                chapterids = ids;
            }
        }
        catch (Exception e)
        {
        }
        return chapterids;
    }
    
    /**
    *获取书籍所有章节id的list
    */
    public List<Integer> getChapterIdList(String bookId)
    {
        List<Integer> chapterids = null;
        try
        {
            // Sorts by chapterid itself, following SQLite's ordering for the stored column type,
            // rather than by volume. Returns null when there are no chapters or the query throws.
            Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_CHAPTER_ID + SQLHelper.SQL_WHERE_BOOKID
                    + " ORDER BY chapterid ASC ", new String[] { bookId });
            if (cursor.getCount() <= 0)
            {
                cursor.close();
            }
            else
            {
                List<Integer> ids = new ArrayList<Integer>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    ids.add(cursor.getInt(cursor
                            .getColumnIndex("chapterid")));
                    cursor.moveToNext();
                }
                cursor.close();
                chapterids = ids;
            }
        }
        catch (Exception e)
        {
        }
        return chapterids;
    }
    
    public boolean isCatalogExist(String bookId)
    {
        // Returns true when the book has at least one CHAPTER row. A null or empty bookId gives
        // false without a query, and a query failure also gives false.
        boolean isExist = false;
        if (bookId == null || bookId.length() <= 0)
            return false;
        Cursor cursor = null;
        try
        {
            cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_CHAPTER + SQLHelper.SQL_WHERE_BOOKID, new String[] { bookId });
            if (cursor.getCount() <= 0)
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
            else
            {
                isExist = true;
                if (cursor != null)
                {
                    cursor.close();
                }                       
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return isExist;
    }

    public ArrayList<CatalogInfo> getCatalogList(String bookId) {
        if (bookId == null || bookId.length() <= 0) {
            return null;
        }
        ArrayList<CatalogInfo> ret = null;
        Cursor cursor = null;
        try {
            // Builds the reader's table of contents from the stored chapter list in volume order.
            // Returns null when bookId is empty, when the book has no chapters, or when any
            // exception occurs. The finally block closes the cursor on every path, including the
            // early return inside try.
            cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_CHAPTER + SQLHelper.SQL_WHERE_BOOKID + SQLHelper.SQL_ORDERBY_ROLLID, new String[]{bookId});
            if (cursor.getCount() <= 0) {
                return null;
            } else {
                ArrayList<CatalogInfo> catalogs = new ArrayList<CatalogInfo>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    CatalogInfo catalogInfo = new CatalogInfo();
                    // The index is the cursor position, starting at 0, so it follows the ORDER BY.
                    // Level, extra, count and state are set to the fixed values 1, empty, 0 and 1
                    // for every entry.
                    catalogInfo.setIndex(cursor.getPosition());
                    catalogInfo.setChapterId(cursor.getString(cursor.getColumnIndex("chapterid")));
                    catalogInfo.setChapterName(cursor.getString(cursor.getColumnIndex("chapterName")));
                    catalogInfo.setLevel(1);
                    catalogInfo.setExtra("");
                    catalogInfo.setCount(0);
                    catalogInfo.setState(1);

                    // 标记章节内容是否已缓存
                    if (FileUtils.exists(AppConstants.CHAPTER_CONTENT_DIR + bookId + "/" + catalogInfo.getChapterId())) {
                        catalogInfo.setFlag(1);
                    } else {
                        catalogInfo.setFlag(0);
                    }

                    catalogs.add(catalogInfo);
                    cursor.moveToNext();
                }
                ret = catalogs;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return ret;
    }
    
    //获取章节列表信息
    public ArrayList<Chapter> getChapterListInfo(String bookId){
        Cursor cursor = null;
        try
        {
            // Returns the chapters in SQL_ORDERBY_ROLLID order, or null when none exist or the
            // query throws. The finally block closes the cursor even after the return inside try.
            // Content is not filled.
            cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_CHAPTER + SQLHelper.SQL_WHERE_BOOKID + SQLHelper.SQL_ORDERBY_ROLLID, new String[] { bookId });
            if (cursor.getCount() <= 0)
            {
                return null;
            }
            else
            {
                ArrayList<Chapter> chapters = new ArrayList<Chapter>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    Chapter chapterInfo = new Chapter();
                    cursorChapter(cursor, chapterInfo);
                    chapters.add(chapterInfo);
                    cursor.moveToNext();
                }
                return chapters;
            }
        }
        catch (final Exception e)
        {}
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            
        }
        return null;
    }
    
    public ArrayList<Chapter> getChapterListInfoDesc(String bookId){
        ArrayList<Chapter> chapters = null;
        try
        {
            // Runs the same ascending query as getChapterListInfo.
            Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_CHAPTER + SQLHelper.SQL_WHERE_BOOKID
                    + SQLHelper.SQL_ORDERBY_ROLLID, new String[] { bookId });
            if (cursor.getCount() <= 0)
            {
                cursor.close();
            }
            else
            {
                ArrayList<Chapter> list = new ArrayList<Chapter>();
                // Walks from the last row back to the first, so the list is the exact reverse of
                // getChapterListInfo; for example, rows A, B, C yield C, B, A.
                cursor.moveToLast();
                while (!cursor.isBeforeFirst())
                {
                    Chapter chapterInfo = new Chapter();
                    cursorChapter(cursor, chapterInfo);
                    list.add(chapterInfo);
                    cursor.moveToPrevious();
                }
                cursor.close();
                chapters = list;
            }
        }
        catch (Exception e)
        {
        }
        
        return chapters;
    }


    /**
     * Finds the chapter row by chapter id alone; bookId only forms the file path. If a file exists
     * at the content directory plus bookId plus "/" plus chapterId, its text goes into Content. A
     * row without a file comes back with Content unset. A missing row gives null, and so does any
     * exception.
     */
    public Chapter getChapterContent(String bookId, String chapterId) {
        try {
            SQLiteDatabase sqLiteDatabase;
            Chapter chapter = null;
            // When the cached connection has been closed, this query uses the second helper's
            // writable database, creating the helper if needed. The db field is not changed on
            // this path.
            if (!getDB().isOpen()) {
                if (databaseHelper != null) {
                    sqLiteDatabase = databaseHelper.getWritableDatabase();
                } else {
                    databaseHelper = new DatabaseHelper(context);
                    sqLiteDatabase = databaseHelper.getWritableDatabase();
                }
            } else {
                sqLiteDatabase = getDB();
            }
            Cursor cursor = sqLiteDatabase.rawQuery(SQLHelper.SQL_QUERY_CHAPTER + SQLHelper.SQL_WHERE_CHAPTERID, new String[]{chapterId});
            if (cursor.getCount() <= 0) {
                cursor.close();
            } else {
                cursor.moveToFirst();
                chapter = new Chapter();
                cursorChapter(cursor, chapter);

                // This is the same path that updateChapterContent writes and getCatalogList
                // checks.
                Boolean hasContent = FileUtils.isFileExists(AppConstants.CHAPTER_CONTENT_DIR + bookId + "/" + chapterId);
                if (!hasContent) {
                    cursor.close();
                } else {
                    chapter.Content = FileUtils.read(AppConstants.CHAPTER_CONTENT_DIR + bookId + "/" + chapterId);
                    cursor.close();
                }
            }
            return chapter;
        } catch (Exception e) {
        }
        return null;
    }
    
    //判断章节是否缓存
    public boolean isChapterContentExist(String bookId, String chapterId){
        // Checks only the file, not the database, so it can return true for a chapter that has no
        // CHAPTER row.
        return FileUtils.isFileExists(AppConstants.CHAPTER_CONTENT_DIR + bookId+"/"+ chapterId);
    }


    //获取rollId
    public int getChapterRollId(String chapterId) {
        // SQL_QUERY_ROLLID takes the chapter id as its only argument. Returns 0 when the chapter
        // is unknown or the query throws.
        int rollId = 0;
        try {
            Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_ROLLID, new String[]{chapterId});
            if (cursor.getCount() <= 0) {
                cursor.close();
            } else {
                cursor.moveToFirst();
                rollId = cursor.getInt(0);
                cursor.close();
            }
        } catch (Throwable e) {
        }
        return rollId;
    }
    
    //获取章节长度
    public int getChapterLength(String chapterId)
    {
        int iLength = 0;
        // Returns the first column of SQL_QUERY_LENGTH for the chapter, or 0 when no row exists.
        Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_LENGTH, new String[] { chapterId });
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.moveToFirst();
            iLength = cursor.getInt(0);
            cursor.close();
        }
        return iLength;
    }
    
    //获取上一章
    public Chapter getPrevChapter(String bookId, String chapterId, int rollId)
    {
        // Binds book id, volume and chapter id in that order. Only result columns 0 and 1 are
        // used: column 0 becomes the chapter id text and column 1 becomes VolumeId, so the query
        // must select them in that order. Returns null when the query finds no row.
        Chapter chapterInfo = null;
        Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_PREVCHAPTER,
                new String[] {  bookId, "" + rollId, chapterId  });
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.moveToFirst();
            chapterInfo = new Chapter();
            chapterInfo.Id = ""+cursor.getInt(0);
            chapterInfo.VolumeId = cursor.getInt(1);
            cursor.close();
        }
        return chapterInfo;
    }

    /**
     * Takes the book and current volume instead of a chapter. The result is read the same way,
     * from columns 0 and 1, and is null when no row is found.
     */
    public Chapter getPrevRollid(String bookId, int currentRollId){
        Chapter chapterInfo = null;
        Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_PREVROLLID,new String[] { bookId, "" + currentRollId });
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.moveToFirst();
            chapterInfo = new Chapter();
            chapterInfo.Id = ""+cursor.getInt(0);
            chapterInfo.VolumeId = cursor.getInt(1);
            cursor.close();
        }
        return chapterInfo;
    }
    
    //获取下一章
    public Chapter getNextChapter(String bookId, String chapterId, int rollId)
    {
        // Binds its arguments in the same order as getPrevChapter and reads the result the same
        // way. Returns null when SQL_QUERY_NEXTHAPTER finds no row.
        Chapter chapterInfo = null;
        Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_NEXTHAPTER, new String[] { bookId, "" + rollId, chapterId  });
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.moveToFirst();
            chapterInfo = new Chapter();
            chapterInfo.Id = ""+cursor.getInt(0);
            chapterInfo.VolumeId = cursor.getInt(1);
            cursor.close();
        }
        return chapterInfo;
    }
    
    //分卷读取后台网络情况下点击下一章
    public Chapter getNextByRollid(String bookId, int currentRollId){
        // Looks up by book and current volume only, using SQL_QUERY_NEXTROLLID. Column 0 gives the
        // chapter id and column 1 the volume.
        Chapter chapterInfo = null;
        Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_NEXTROLLID, new String[] { bookId, "" + currentRollId });
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.moveToFirst();
            final int chapterId = cursor.getInt(0);
            final int volumeId = cursor.getInt(1);
            chapterInfo = new Chapter();
            chapterInfo.Id = ""+chapterId;
            chapterInfo.VolumeId = volumeId;
            cursor.close();
        }
        return chapterInfo;
    }
    
    
    //获取图书的章节数量
    public String getListChapterId(String bookId)
    {
        // Returns the number from SQL_QUERY_CHAPTERLIST_SIZE as text; for example, a count of 42
        // becomes "42". Returns "0" when the query yields no row.
        String size = "0";
        Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_CHAPTERLIST_SIZE, new String[] { bookId });
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.moveToFirst();
            int s = cursor.getInt(0);
            size = Integer.toString(s);
            cursor.close();
        }

        return size;
    }
    
    //ischapterVip?
    public int getChapterVip(String chapterId)
    {
        // Returns the first column of the VIP query for the chapter, or 0 when no row exists.
        int flage = 0;
        String sql = SQLHelper.SQL_QUERY_VIP + SQLHelper.SQL_WHERE_CHAPTERID;
        Cursor cursor = getDB().rawQuery(sql, new String[] { chapterId });
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.moveToFirst();
            flage = cursor.getInt(0);
            cursor.close();
        }
        return flage;
    }
    
    //获取chapter名字
    public String getChapteName(String chapterId){
        // Returns null when the chapter id has no row.
        String chapterName = null;
        String sql = SQLHelper.SQL_QUERY_CHAPTER_NAME + SQLHelper.SQL_WHERE_CHAPTERID;
        Cursor cursor = getDB().rawQuery(sql, new String[] { chapterId });
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.moveToFirst();
            chapterName = cursor.getString(0);
            cursor.close();
        }
        return chapterName;
    }
    
    //章节是否插入数据库的时间
    public String getChapterInsertTime(String bookId, String chapterId){
        // Returns an empty string when no row matches the chapter id; otherwise the insertTime
        // text.
        String insertTime = "";
        Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_CINSERTTIME + SQLHelper.SQL_WHERE_CHAPTERID,
                new String[] { chapterId });
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.moveToFirst();
            insertTime = cursor.getString(0);
            cursor.close();
        }
        return insertTime;
    }

    /**
     * Sorts the book's chapters by lastUpdateTime descending and takes the first row's value.
     * Returns null for a null or empty bookId, and an empty string when the book has no chapters.
     */
    public String getBCLastUpdateTime(String bookId){
        String updateTime = "";
        if (bookId == null || bookId.length() <= 0)
        {
            return null;
        }
        final Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_CLASTUPDATETIME + " where bookId=? order by lastUpdateTime desc",
                new String[] { bookId });
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.moveToFirst();
            updateTime = cursor.getString(0);
            cursor.close();
        }
        return updateTime;
    }
    
    /**
     * Returns the stored lastUpdateTime of one chapter, looked up by chapter id, or an empty
     * string when there is none.
     */
    public String getChapterLastUpdateTime(String bookId, String chapterId){
        String lastUpdateTime = "";
        final Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_CLASTUPDATETIME + SQLHelper.SQL_WHERE_CHAPTERID,
                new String[] { chapterId });
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.moveToFirst();
            lastUpdateTime = cursor.getString(0);
            cursor.close();
        }
        return lastUpdateTime;
    }
    
    //获取书签列表
    public ArrayList<BookMarkInfo> getBookMarkList(final String bookId, final String userId){
        // Returns the bookmarks of a book and user whose flag is null or "1"; rows with any other
        // flag, such as the "2" rows that autoSaveMark looks up, are excluded. Returns null, not
        // an empty list, when nothing matches.
        final Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_BOOKMARK + " WHERE bookid=? and userid=? and (flag is null or flag =?)",
                new String[] {bookId, userId, "1"});
        ArrayList<BookMarkInfo> ret = null;
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            ret = new ArrayList<BookMarkInfo>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                final BookMarkInfo bookMark = new BookMarkInfo();
                cursorBookMark(cursor, bookMark);
                ret.add(bookMark);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return ret;
    }
    
    /**
     * Local-file bookmarks are keyed by filename rather than bookid and must have flag exactly
     * "1". Unlike in getBookMarkList, rows with a null flag are excluded. Returns null when there
     * are none.
     */
    public List<BookMarkInfo> getLocalBookMarkList(String filename, String userId){
        List<BookMarkInfo> bookMarkInfos = null;
        final Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_BOOKMARK + " WHERE filename=? and userid=? and flag =?",
                new String[] {filename, userId, "1"});
      if (cursor.getCount() <= 0)
      {
          cursor.close();
      }
      else
      {
          bookMarkInfos = new ArrayList<BookMarkInfo>();
          cursor.moveToFirst();
          while (!cursor.isAfterLast())
          {
              final BookMarkInfo bookMark = new BookMarkInfo();
              cursorBookMark(cursor, bookMark);
              bookMarkInfos.add(bookMark);
              cursor.moveToNext();
          }
          cursor.close();
      }
        return bookMarkInfos;
    }
    
    //获取书签。
    public BookMarkInfo getBookMark(int userId, String chapterId, String bookId, int progress)
    {
        // Compares progress against percent1 as text; for example, progress 35 matches "35".
        // Returns the first matching row mapped by cursorBookMark, or null.
        final Cursor cursor = getDB().rawQuery(
                SQLHelper.SQL_QUERY_BOOKMARK + " where userid=? and chapterid=? and bookid=? and percent1=?",
                new String[] { "" + userId, chapterId, bookId, Integer.toString(progress) });
        BookMarkInfo bookMark = null;
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.moveToFirst();
            bookMark = new BookMarkInfo();
            if (cursor != null)
            {
                cursorBookMark(cursor, bookMark);
            }                       
            cursor.close();
        }
        return bookMark;
    }
    
    //书签是否存在
    public boolean isBookmarkExist(BookMarkInfo bookMark){
        
        // The defaults ("0" for chapterId, bookId and param1, "" for fileName) are written into
        // the passed object itself, so the caller sees them afterwards.
        if(bookMark.chapterId==null){
            bookMark.chapterId = "0";
        }
        if(bookMark.bookId==null){
            bookMark.bookId = "0";
        }
        if(bookMark.param1==null){
            bookMark.param1="0";
        }
        if(bookMark.fileName ==null){
            bookMark.fileName = "";
        }
        // The user comes from the session, not from bookMark.userId. All seven values are bound as
        // text, and a null flag or type makes rawQuery throw.
        final Cursor cursor = getDB().rawQuery(
                SQLHelper.SQL_QUERY_BOOKMARK + " where userid = ? and chapterid = ? and bookid = ? and percent1 = ? and flag = ? and type = ? and filename = ?",
                new String[] { UserSession.getUserId(context), bookMark.chapterId, bookMark.bookId,
                bookMark.param1,bookMark.flag,bookMark.type,bookMark.fileName });
        debug(LOG, "isBookmarkExist------>book bookId,chapterId,type,param1,param2,fileName: "+bookMark.bookId+", "+
                    bookMark.chapterId+", "+bookMark.type+", "+bookMark.param1+", "+bookMark.param2+"---"+bookMark.fileName);
        boolean isExist = false;
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.close();
            isExist = true;
        }
        return isExist;
    }
    
    /**
     * All five values are bound as text and must match exactly; a null among them makes rawQuery
     * throw. Returns the first match or null.
     */
    public BookMarkInfo getBookMark(String userId , String chapterid , String bookid , String percent1 , String flag) {
        final Cursor cursor = getDB().rawQuery(
                SQLHelper.SQL_QUERY_BOOKMARK + " where userid = ? and chapterid = ? and bookid = ? and percent1 = ? and flag = ?",
                new String[] { userId, chapterid, bookid, percent1, flag });
        BookMarkInfo bookMark = null;
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.moveToFirst();
            bookMark = new BookMarkInfo();
            if (cursor != null)
            {
                cursorBookMark(cursor, bookMark);
            }
            cursor.close();
        }
        return bookMark;
    }
    
    
    /**
     * Does the same as the five-argument getBookMark, but compares percent instead of percent1.
     * autoSaveMark uses it for the "txt" and "umd" types.
     */
    public BookMarkInfo getTxtUmdMark(String userId , String chapterid , String bookid , String percent , String flag) {
        final Cursor cursor = getDB().rawQuery(
                SQLHelper.SQL_QUERY_BOOKMARK + " where userid = ? and chapterid = ? and bookid = ? and percent = ? and flag = ?",
                new String[] { userId, chapterid, bookid, percent, flag });
        BookMarkInfo bookMark = null;
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.moveToFirst();
            bookMark = new BookMarkInfo();
            if (cursor != null)
            {
                cursorBookMark(cursor, bookMark);
            }
            cursor.close();
        }
        return bookMark;
    
    }
    

    
    //广告是否存在
    public boolean isNoticeContent(String content){
        boolean isExist = false;
        // Returns true when a NOTICE row matches the content under SQL_WHERE_NOTICE.
        final Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_NOTICE + SQLHelper.SQL_WHERE_NOTICE, new String[] { content  });
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.close();
            isExist = true;
        }
        return isExist;
    }

    //清除所有章节表
    public void deleteAllChapter(){
        // Clears the CHAPTER table only. Cached chapter files remain on disk, so
        // isChapterContentExist can still return true afterwards.
        final Object[] args = new Object[] {  };

        getDB().execSQL(SQLHelper.SQL_DELETE_ALL_CHAPTER, args);
    }
    
    //清除所有书签内容
    public void deleteAllBookMark() {
        // deleteBookMark and the local-bookmark deletes below append their own " where ..." to
        // SQL_DELETE_ALL_BOOKMARK, so that constant must be a DELETE without a WHERE clause.
        final Object[] args = new Object[] {  };

        getDB().execSQL(SQLHelper.SQL_DELETE_ALL_BOOKMARK, args);
    }
    

    /**
     * With param1 set, rows are matched by chapter, book, percent1 and flag. Without param1, they
     * are matched by chapter, book and the numeric progress as text. Every matching row is
     * deleted, and userId plays no part in either filter.
     */
    public void deleteBookMark(BookMarkInfo bookMarkInfo)
    {
        if (bookMarkInfo.param1 != null) {
            getDB().execSQL(SQLHelper.SQL_DELETE_ALL_BOOKMARK + " where chapterid=? and bookid=? and percent1=? and flag=?",
                    new String[]{bookMarkInfo.chapterId, bookMarkInfo.bookId, bookMarkInfo.param1, bookMarkInfo.flag});
        } else {
            getDB().execSQL(SQLHelper.SQL_DELETE_ALL_BOOKMARK + " where chapterid=? and bookid=? and progress=?", new String[]{bookMarkInfo.chapterId, bookMarkInfo.bookId, "" + bookMarkInfo.progress});
        }
    }
    
    /**
     * Matches the position against percent. The two methods below use percent1 instead. All three
     * delete only flag "1" rows of the given user.
     */
    public  void deleteLocalBookMark(String filename, String progress, String userId){
        getDB().execSQL(SQLHelper.SQL_DELETE_ALL_BOOKMARK + " where filename=? and percent=? and userId=? and flag =?", new String[] { filename, progress, userId , "1"});
        
    }
    
    /**
     * Runs the same statement with the same argument order as deleteLocalBookmark below.
     */
    public  void deleteEpubBookMark(String filename,String progress, String userId){
        getDB().execSQL(SQLHelper.SQL_DELETE_ALL_BOOKMARK + " where filename=? and percent1=? and userId=? and flag =?", new String[] { filename, progress, userId , "1"});
        
    }
    public  void deleteLocalBookmark(String filename,String progress, String userId){
        getDB().execSQL(SQLHelper.SQL_DELETE_ALL_BOOKMARK + " where filename=? and percent1=? and userId=? and flag =?", new String[] { filename, progress, userId , "1"});
        
    }
    
    //book update
    private void getBookValues(final Book book, final ContentValues cv)
    {
        // Fills the columns shared by book inserts and updates. userId, iscollect, ishistory, the
        // folder columns and lastreadchapterid are left for each caller to set. A null field is
        // stored as null, so an update through these values overwrites the column with NULL.
        cv.put("authorName", book.Author);
        cv.put("authorId", book.AuthorId);
        cv.put("className", book.ClassName);
        cv.put("classId", book.ClassId);
        cv.put("cover", book.cover);
        cv.put("undone", book.Status);
        cv.put("intro", book.intro);
        cv.put("lastUpdateTime", book.UpdateTime);
        
        cv.put("bookName", book.Title);
        cv.put("bookid", book.Id);
        
        cv.put("insertTime", book.InsertTime);
        cv.put("readTime", book.readTime);
    }
    
    //book insert
    private void getInsertBookValues(final Book book, final ContentValues cv)
    {
        // Used to refresh rows from the server list. It omits undone and readTime, so an update
        // keeps the stored status and read time. InsertTime is passed through
        // DateUtils.formatTime.
        cv.put("authorName", book.Author);
        cv.put("authorId", book.AuthorId);
        cv.put("className", book.ClassName);
        cv.put("classId", book.ClassId);
        cv.put("cover", book.cover);
        cv.put("intro", book.intro);
        cv.put("lastUpdateTime", book.UpdateTime);
        
        cv.put("bookName", book.Title);
        cv.put("bookid", book.Id);
        
        cv.put("insertTime", DateUtils.formatTime(book.InsertTime));

    }
    
    //chapter update
    private void getChapterValues(final Chapter chapter, final ContentValues cv)
    {
        // insertTime is set to the current Unix time in seconds, as text, whenever these values
        // are built; for example, 1234567 ms becomes "1234". Updates through updateChapterByBatch
        // therefore reset it too. prevId, nextId and isBuy are not included, so callers add them
        // when needed.
        cv.put("bookId", chapter.BookId);
        cv.put("chapterid", chapter.Id);
        cv.put("chapterName", chapter.Title);
        cv.put("rollId", chapter.VolumeId);
        cv.put("isVip", chapter.IsVip);
        cv.put("insertTime", "" + System.currentTimeMillis() / 1000);
        cv.put("lastUpdateTime", chapter.UpdateTime);
        cv.put("isChanging", chapter.IsChanging);
    }

    //book insert
    public void insertBook(final Book book , int userId)
    {
        // Creates a new row for the user, marked as history (ishistory 1), with last read chapter
        // 0, read time now and folderId 0. iscollect is not put.
        final ContentValues cv = new ContentValues();
        getBookValues(book, cv);
        cv.put("userId", userId);
        cv.put("lastreadchapterid", 0);
        
        cv.put("lastUpdateTime", book.UpdateTime);
        cv.put("ishistory" , 1);
        
        final String time = DateUtils.formatTime(DateUtils.now());
        cv.put("readTime", time);
        cv.put("folderId", 0);
        getDB().insert(SQLHelper.T_BOOK, null, cv);
    }
    
    public void insertOldBook(final Book book, int userId){
        // userId is forced to 0 whatever is passed, and iscollect to 0. ishistory becomes 1 only
        // when lastReadChapterId is non-empty and not "0"; for example, "0" or "" leaves it unset.
        final ContentValues cv = new ContentValues();
        getBookValues(book, cv);
        cv.put("userId", 0);
        cv.put("lastreadchapterid", book.lastReadChapterId);
        cv.put("iscollect", 0);
        if(book.lastReadChapterId != null && !"".equals(book.lastReadChapterId) && !"0".equals(book.lastReadChapterId)){
            cv.put("ishistory" , 1);
        }
        getDB().insert(SQLHelper.T_BOOK, null, cv);       
    }
    
    //插入收藏的书籍
    public void insertBookCollect(final Book book,int userId,ContentValues cv){
        // Fills the caller's ContentValues, so keys already in it are written as well; every
        // caller in this class passes a new object. The row is collected, in the default folder,
        // with last read chapter 0. When InsertTime is empty it gets the current time formatted as
        // "yyyy-MM-dd HH:mm:ss".
        getBookValues(book, cv);
        cv.put("userId", userId);
        cv.put("iscollect", 1);
        cv.put("lastreadchapterid", 0);

        cv.put("lastUpdateTime" , book.UpdateTime);
        cv.put("folderName", "未分类");
        if (TextUtils.isEmpty(book.InsertTime))
        {
            SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            cv.put("insertTime",
                    sFormat.format(new Date(System.currentTimeMillis())));
        }
        else
        {
            cv.put("insertTime", book.InsertTime);
        }
        getDB().insert(SQLHelper.T_BOOK, null, cv);
    }
    
    /**
     * Stores only the content column; title, link and time stay unset.
     */
    public void insertNotice(final String content){

        final ContentValues cv = new ContentValues();
        cv.put("noticecontent", content);

        getDB().insert(SQLHelper.T_NOTICE, null, cv);    
    }
    
    /**
     * Adds the chapter columns to cv and inserts the row. Batch callers reuse one cv, so keys put
     * for one chapter stay for the next unless overwritten.
     */
    public void insertChapterByBatch(Chapter chapter,ContentValues cv)
    {
        getChapterValues(chapter, cv);
        getDB().insert(SQLHelper.T_CHAPTER, null, cv);
    }
    


    /**
     * Upserts by book and chapter id. Returns 1 when an existing row was updated, 2 when a new row
     * was inserted, and -1 for a null chapter, a failed insert or any Throwable.
     */
    public long insertChapter(final Chapter chapter){
        long flag = -1;
        if(chapter != null){
            try {
                final ContentValues cv = new ContentValues();
                cv.put("bookId", chapter.BookId);
                cv.put("chapterid", chapter.Id);
                cv.put("rollId", chapter.VolumeId);
                cv.put("isVip", chapter.IsVip);
                cv.put("chapterName", chapter.Title);
                cv.put("prevId", chapter.PreviousId);
                cv.put("isBuy", chapter.Purchased);
                
                cv.put("isChanging", chapter.IsChanging);

                // When the content file exists, the update leaves lastUpdateTime as stored, so a
                // cached chapter keeps its time. A newly inserted row always receives it. For
                // example, with the file present and the row present, the update omits the time
                // and the method returns 1.
                boolean isExist = FileUtils.exists(AppConstants.CHAPTER_CONTENT_DIR + chapter.BookId+"/"+ chapter.Id);
                if(!isExist){
                    cv.put("lastUpdateTime", chapter.UpdateTime);
                }
                
                final String where = "bookId=? and chapterid=?";
                long updateCount = getDB().update(SQLHelper.T_CHAPTER, cv,
                        where, new String[] { chapter.BookId, chapter.Id });
                if(updateCount > 0){
                    flag = 1;
                }else{
                    if(isExist){
                        cv.put("lastUpdateTime", chapter.UpdateTime);
                    }
                    long insertCount = getDB().insert(SQLHelper.T_CHAPTER, null, cv);
                    if(insertCount > 0){
                        flag = 2;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        
        return flag;
    }
    
    //更新书籍最后阅读章节与阅读时间
    public void updateBookLastReadChapterId(int chapterId, String bookId){
        // Sets the last read chapter and a read time of now on every row with this bookid.
        final ContentValues updateBook = new ContentValues();
        updateBook.put("lastreadchapterid", chapterId);
        final String time = DateUtils.formatTime(DateUtils.now());
        updateBook.put("readTime", time);
        getDB().update(SQLHelper.T_BOOK, updateBook, "bookid=?", new String[] { bookId });
    }
    
    //更新书籍的阅读时间
    public void updateBookReadTime(String bookId){
        // A null or empty bookId does nothing. Update failures are reported, not thrown.
        if(bookId == null || bookId.length() <= 0){
            
        }else{
            try {
                final ContentValues book = new ContentValues();
                final String time = DateUtils.formatTime(DateUtils.now());
                book.put("readTime", time);
                getDB().update(SQLHelper.T_BOOK, book, "bookid=?", new String[] { bookId });
            } catch (Exception e) {
                report(context, "DatabaseHelper: update read time failed--->" + e.getMessage());
            }
        }

    }
   
    //更新book的完结状态。
    public void updateBookUndone(String undone, String bookId){
        // Writes the completion status text on every row with this bookid.
        final ContentValues updateBook = new ContentValues();
        updateBook.put("undone", undone);
        getDB().update(SQLHelper.T_BOOK, updateBook, "bookid=?", new String[] { bookId });
    }
    
    /**
     * Stores the time text as given. The chapter-level setters below pass their value through
     * DateUtils.formatTime first.
     */
    public void updateBookLastUpdateTime(String updateTime, String bookId){
        final ContentValues updateBook = new ContentValues();
        updateBook.put("lastUpdateTime", updateTime);
        getDB().update(SQLHelper.T_BOOK, updateBook, "bookid=?", new String[] { bookId });
    }
    
    //更新 chapter updatetime
    public void updateChapterLastUpdateTime(String updateTime, String bookId, String chapterId){
        // The time is normalized through DateUtils.formatTime before it is stored.
        final ContentValues chapter = new ContentValues();
        chapter.put("lastUpdateTime", DateUtils.formatTime(updateTime));
        getDB().update(SQLHelper.T_CHAPTER, chapter, "bookId=? and chapterid=?",
                new String[] { bookId, chapterId });
    }
    
    /**
     * Writes insertTime for one chapter, normalized through DateUtils.formatTime. getChapterValues
     * overwrites it on the next batch insert or update of the chapter.
     */
    public void updateChapterInsetTime(String specialTime, String bookId, String chapterId){
        final ContentValues chapter = new ContentValues();
        chapter.put("insertTime", DateUtils.formatTime(specialTime));
        getDB().update(SQLHelper.T_CHAPTER, chapter, "bookId=? and chapterid=?",
                new String[] { bookId, chapterId });
    }
    
    
    //更新收藏书籍
    public int updateBookCollect(String userId,
            int isCollect, String bookId, ContentValues insertBook)
    {
        // Sets the owner and collect flag on the caller's ContentValues. Collecting (isCollect 1)
        // also files the book in the default folder and stamps insertTime with the current time.
        insertBook.put("userId", userId);
        insertBook.put("iscollect", isCollect);

        if (isCollect == 1)
        {
            insertBook.put("folderName", "未分类");
            SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            insertBook.put("insertTime",
                    sFormat.format(new Date(System.currentTimeMillis())));
        }
        int updateCount = 0;
        // If the user already owns a row for the book, only that row is updated. Otherwise every
        // row with the bookid is updated, which also hands it to this user. Returns the number of
        // rows updated.
        if (isUserHasTheBook(userId, bookId))
        {
            String where = "userid=? and bookid=?";
            updateCount = getDB().update(SQLHelper.T_BOOK, insertBook, where,
                    new String[] { userId, bookId });
        }
        else
        {
            String where = "bookid=?";
            updateCount = getDB().update(SQLHelper.T_BOOK, insertBook, where,
                    new String[] { bookId });
        }

        return updateCount;
    }
    
    public int changeBookCollect(final Book book, int userid , int isCollect, ContentValues insertBook)
    {

        // Updates by bookid alone and writes any keys already present in insertBook as well.
        insertBook.put("userId", userid);
        insertBook.put("iscollect", isCollect);
        insertBook.put("lastUpdateTime", book.UpdateTime);

        String where = "bookid=?";
        final int updateCount = getDB().update(SQLHelper.T_BOOK, insertBook, where,
                new String[] { book.Id });
        
        return updateCount;
    }
    
    //删除书籍信息，
    public int deleteBook(String bookId){
        
        // Deletes nothing. It detaches the row by setting userId and lastreadchapterid to 0,
        // leaving the collect and history flags unchanged.
        final ContentValues insertValues = new ContentValues();
        insertValues.put("userId", 0);
        insertValues.put("lastreadchapterid", 0);

        final String where = "bookid=?";
        final int updateCount = getDB().update(SQLHelper.T_BOOK, insertValues, where,
                new String[] { bookId });
        return updateCount;
    }
    
    //区分历史书籍收藏书籍继续删除
    public int deleteHistoryBook(Book book, String userid){
        //在历史书籍下删除
        int updateCount = 0;
        // If this user has not collected the book, its row, chapters, flag-1 bookmarks and cached
        // files are all removed, and 0 is returned. If collected, the same chapters, bookmarks and
        // files are removed, but the row stays with ishistory 0 and last read chapter 0, and the
        // update count is returned.
        if(book != null){
            if(!isCollected(userid,book.Id)){
                //该书未被收藏,直接从书架删除
                deletBookFromDB(book.Id);
                deletChapterList(book.Id);
                deleteBookMark(book.Id);
                deleteBookContentCache(book.Id);
            }else{
                //该书已被收藏，只删除章节列表、书签、缓存，修改ishistory状态为0
                deletChapterList(book.Id);
                deleteBookMark(book.Id);
                deleteBookContentCache(book.Id);
                
                final ContentValues insertValues = new ContentValues();
                insertValues.put("ishistory", 0);
                insertValues.put("lastreadchapterid", 0);
                final String where = "bookid=?";
                updateCount = getDB().update(SQLHelper.T_BOOK, insertValues, where,
                        new String[] { book.Id });
                return updateCount;
            }
        }
        return updateCount;
    }
    
    //删除缓存的Chapter
    public void deleteBookContentCache(String bookId){
        // Removes the book's whole chapter directory, so every cached chapter file of that book
        // goes at once.
        FileUtils.delete(AppConstants.CHAPTER_CONTENT_DIR + bookId);

    }
    
    //删除书签
    public void deleteBookMark(String bookId){
        final Object[] args = new Object[] { bookId };
        
        // The appended " and flag=1" requires SQ_DELETE_BOOKMARK to end in a WHERE condition. Only
        // flag-1 bookmarks of the book are removed.
        getDB().execSQL(SQLHelper.SQ_DELETE_BOOKMARK + " and flag=1", args);
    }
    
    public void deletBookFromDB(String bookId)
    {

        final Object[] args = new Object[] { bookId };

        getDB().execSQL(SQLHelper.SQ_DELETE_BOOK, args);
    }
    

    
    /**
     * Integer overload that runs SQ_DELETE_CHAPTERLIST with no return value.
     */
    public void deletChapterList(int bookId)
    {

        final Object[] args = new Object[] { bookId };

        getDB().execSQL(SQLHelper.SQ_DELETE_CHAPTERLIST, args);
    }
    
    public int deletChapterList(String bookId){
        int deleteCount = 0;
        // Skips null or empty ids and returns the number of CHAPTER rows deleted, via delete().
        if(bookId != null && bookId.length() > 0){
            deleteCount = getDB().delete(SQLHelper.T_CHAPTER, "bookId=?", new String[] { bookId });
        }
        return deleteCount;
    }

    //删除收藏夹书籍
    public int deleteFavoriteBook(String bookId){

        // Un-collects a book. If isHistory is false, the row and everything tied to it are removed
        // and 0 is returned. Otherwise the row stays with iscollect 0 and the default folder
        // label, and the update count is returned.
        int updateCount = 0;
        if(!isHistory(bookId)){
            //不是历史书籍，直接从书架删除
             deletBookFromDB(bookId);
             deletChapterList(bookId);
             deleteBookMark(bookId);
             deleteBookContentCache(bookId);
        }else{
            final ContentValues insertValues = new ContentValues();
            insertValues.put("iscollect", 0);
            insertValues.put("folderName", "未分类");
            final String where = "bookid=?";
            updateCount = getDB()
                    .update(SQLHelper.T_BOOK, insertValues, where,new String[] { "" + bookId });
        }
        return updateCount;
    }
    
    //批量删除收藏书籍
    public void deleteFavoreteBook(List<Book> bookList) {
        
        // Calls deleteFavoriteBook once per id; a null or empty list does nothing.
        // insertCollectBookList calls this inside its own transaction, so each deletion joins that
        // transaction.
        if(bookList != null && bookList.size() > 0){
            for (Book  bookInfo : bookList) {
                deleteFavoriteBook(bookInfo.Id);
            }
        }
        
    }

    
    /**
     * Does the same as the String overload, except that the history branch leaves folderName
     * unchanged.
     */
    public int deleteFavoriteBook(Book book){
        int updateCount = 0;
        if(!isHistory(book.Id)){
            //不是历史书籍，直接从书架删除
            deletBookFromDB(book.Id);
            deletChapterList(book.Id);
            deleteBookMark(book.Id);
            deleteBookContentCache(book.Id);
        }else{
            final ContentValues insertValues = new ContentValues();
            insertValues.put("iscollect", 0);
            final String where = "bookid=?";
            updateCount = getDB()
                    .update(SQLHelper.T_BOOK, insertValues, where,new String[] { book.Id });
        }
        return updateCount;
    }
    
    public int updateBookCollect(Book book, String userId, ContentValues insertBook)
    {
        // Applies the same owner-or-all rule as the other updateBookCollect, writing the book's
        // fields and iscollect 1. Folder and insertTime are not changed here.
        getBookValues(book, insertBook);
        insertBook.put("userId", userId);
        insertBook.put("iscollect", 1);
        insertBook.put("lastUpdateTime", book.UpdateTime);

        int updateCount = 0;
        if (isUserHasTheBook(userId, book.Id))
        {
            String where = "bookid=? and userid=?";
            updateCount = getDB().update(SQLHelper.T_BOOK, insertBook, where,
                    new String[] { book.Id, userId });
        }
        else
        {
            String where = "bookid=?";
            updateCount = getDB().update(SQLHelper.T_BOOK, insertBook, where,
                    new String[] { book.Id });
        }

        return updateCount;
    }
    
    //更新历史书籍
    public int addBookToHistory(Book book, String bookId)
    {
        // Updates only books not already in history: the row gets the book's fields, ishistory 1
        // and a read time of now. Returns 0 for a null book, for a book already in history, or
        // when no row matches. Both the check and the update use bookId, not book.Id.
        int updateCount = 0;
        if (book == null)
            return updateCount;
        
        if (!isHistory(bookId))
        {
            final ContentValues insertBook = new ContentValues();
            getBookValues(book, insertBook);
            insertBook.put("ishistory", 1);
            final String time = DateUtils.formatTime(DateUtils.now());
            insertBook.put("readTime", time);

            updateCount = getDB().update(SQLHelper.T_BOOK, insertBook,
                    "bookid=?", new String[] { "" + bookId });
        }
        return updateCount;
    }
    
    //更新历史书籍的更新时间
    public int updateHisBook(Book book){
        // Updates lastUpdateTime only on rows that have ishistory 1.
        final ContentValues insertValues = new ContentValues();
        insertValues.put("lastUpdateTime", book.UpdateTime);
        final String where = "bookid=? and ishistory=?";
        final int updateCount = getDB().update(SQLHelper.T_BOOK, insertValues, where,
                new String[] { book.Id, "1" });
        return updateCount;
    }
    
    /**
     * Overwrites the shared columns, marks the row as history and sets read time to now. A return
     * of 0 means no row has the id; insertAndUpdateTableList and insertAndUpdTable use this to
     * decide to insert instead.
     */
    public int updateBook(Book book){
        final ContentValues insertBook = new ContentValues();
        getBookValues(book, insertBook);
        insertBook.put("ishistory", 1);
        final String time = DateUtils.formatTime(DateUtils.now());
        insertBook.put("readTime", time);
        final int updateCount = getDB().update(SQLHelper.T_BOOK, insertBook, "bookid=?",
                new String[] { "" + book.Id });
        return updateCount;
    }
    
    
    /**
     * 根据书籍列表，批量插入收藏书籍数据
     * 
     * @param bookList
     * @param userId
     */
    public void insertCollectBookList(ArrayList<Book> bookList, int userId)
    {
        // Syncs the collected list with a server list in one transaction. Each server book already
        // in BOOK is updated and dropped from localBooks, and each new one is inserted. Whatever
        // remains in localBooks is then un-collected. For example, local {1,2,3} and server {2,4}
        // give: 4 inserted, 2 updated, 1 and 3 un-collected. Any exception rolls back everything.
        try
        {
            getDB().beginTransaction();
            // The local list must be read before any server book is written, so it reflects the
            // collection as it was before this sync.
            final ArrayList<Book> localBooks = getAllFavoriteBookListInfo("" + userId);
            for (Book bookInfo : bookList)
            {
                if (!isBookExist(bookInfo.Id))
                {
                    insertBookCollect(bookInfo, userId, new ContentValues());
                }
                else
                {
                    //本地存在云端列表的数据
                    removeBook(localBooks, bookInfo.Id);// 从本地列表中移除云端书籍
                    // 立即跟新云端的收藏书籍
                    final ContentValues insertBook = new ContentValues();
                    getInsertBookValues(bookInfo, insertBook);
                    insertBook.put("userId", userId);
                    insertBook.put("iscollect", 1);
                    String where = "bookid=?";
                    getDB().update(SQLHelper.T_BOOK, insertBook, where,
                            new String[] { bookInfo.Id });
                }
            }

            // 删除云端列表中没有的本地收藏书籍
            deleteFavoreteBook(localBooks);

            // Marked successful only after the deletions, so the inserts, updates and un-collects
            // commit together or not at all.
            getDB().setTransactionSuccessful();

        }
        catch (Exception e)
        {
        }
        finally
        {
            if (getDB().inTransaction())
            {
                getDB().endTransaction();
            }
        }
    }
    
    /**
     * Unlike insertCollectBookList, this never un-collects anything. A server book that is new to
     * BOOK is inserted as collected.
     */
    public void batchInsertCollectBookList(ArrayList<Book> bookList, int userId){
        try
        {
            getDB().beginTransaction();
            for (Book  bookInfo : bookList)
            {
                if (!isBookExist(bookInfo.Id)){
                    insertBookCollect(bookInfo, userId, new ContentValues());
                } else {
                    final ContentValues insertBook = new ContentValues();
                    getInsertBookValues(bookInfo, insertBook);
                    insertBook.put("userId", userId);
                    // Whether to write the collect flag, default folder and a fresh insertTime
                    // depends on the passed object's isCollect, not on the stored row. If it is
                    // already 1, only the owner and the shared fields are written.
                    if (bookInfo.isCollect != 1){
                        insertBook.put("iscollect", 1);
                        insertBook.put("folderName", "未分类");
                        SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        insertBook.put("insertTime",
                                sFormat.format(new Date(System.currentTimeMillis())));
                    }
                    String where = "bookid=?";
                    getDB().update(SQLHelper.T_BOOK, insertBook, where,
                            new String[] { bookInfo.Id });
                }
            }
            getDB().setTransactionSuccessful();
        } catch (Exception e) { }
        finally
        {
            if (getDB().inTransaction())
            {
                getDB().endTransaction();
            }
        }
    }
    
    /**
     * Single-book version of the collect sync. Because there is no catch, an exception propagates
     * to the caller after endTransaction rolls back.
     */
    public void insertCollectBook(Book book, String userId)
    {
        getDB().beginTransaction();
        try
        {
            if (!isBookExist(book.Id))
            {
                // A new row needs userId as numeric text because of Integer.valueOf. The
                // existing-row branch stores the text as is and always resets the folder to the
                // default label.
                insertBookCollect(book, Integer.valueOf(userId), new ContentValues());
            }
            else
            {
                // 立即跟新云端的收藏书籍
                final ContentValues insertBook = new ContentValues();
                getInsertBookValues(book, insertBook);
                insertBook.put("userId", userId);
                insertBook.put("iscollect", 1);
                insertBook.put("folderName", "未分类");
                String where = "bookid=?";
                getDB().update(SQLHelper.T_BOOK, insertBook, where,
                        new String[] { book.Id });
            }
            
            getDB().setTransactionSuccessful();
        }
        finally
        {
            getDB().endTransaction();
        }
    }
    
    /**
     * 根据bookId移除列表中的书籍
     * 
     * @param localBooks
     * @param bookId
     */
    private void removeBook(List<Book> localBooks, String bookId)
    {
        // Removes at most the first entry whose Id equals bookId. bookId must be non-null because
        // equals is called on it.
        int index = -1;
        if (localBooks != null && localBooks.size() > 0)
        {
            for (int i = 0; i < localBooks.size(); i++)
            {
                if (bookId.equals((localBooks.get(i).Id)))
                {
                    index = i;
                    break;
                }

            }
        }
        if (index != -1)
        {
            localBooks.remove(index);
        }
    }
    
    /**
     * 插入章节数据到数据库
     * 
     * @param chapter
     * @param chapterId
     */
    public void insertChapter(Chapter chapter, String chapterId)
    {
        // Upserts by chapter id alone: the chapter's Id is replaced with chapterId, and the row
        // with that chapterid is updated. When none matched, a new row is inserted with isRead 0
        // and progress -1. The update uses a separate ContentValues, so existing rows keep their
        // isRead and progress.
        if (chapter != null)
        {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("isRead", 0);
            contentValues.put("progress", -1);
            ContentValues values = new ContentValues();
            chapter.Id = chapterId;
            int updateCount = updateChapterByBatch(chapter, values);

            if (updateCount == 0)
            {
                insertChapterByBatch(chapter, contentValues);
            }
        }
    }
    
    /**
     * 更新或插入书籍，并根据章节集合批量更新或插入到数据库
     * 
     * @param book
     * @param chapters
     */
    public void insertAndUpdateTableList(Book book, List<Chapter> chapters)
    {
        // Upserts the book and then each chapter in one transaction. A null book or a null chapter
        // list returns before anything is written.
        if (book == null || chapters == null)
            return;
        try
        {
            getDB().beginTransaction();
            // 先更新书籍，不存在则插入
            if (book != null)
            {
                int updateBookCount = updateBook(book);
                if (updateBookCount == 0)
                {
                    // A new book goes to the session user's id, which must be numeric text.
                    insertBook(book, Integer.valueOf(UserSession.getUser(context).Id));
                }
            }
            // contentValues carries isRead 0 and progress -1 into every insert. It also keeps
            // whatever getChapterValues put in it for the previous inserted chapter, until the
            // next call overwrites it.
            final ContentValues contentValues = new ContentValues();
            contentValues.put("isRead", 0);
            contentValues.put("progress", -1);
            int updateCount = 0;
            ContentValues values = new ContentValues();
            for (Chapter chapter : chapters)
            {
                chapter.BookId = book.Id;
                updateCount = updateChapterByBatch(chapter, values);

                if (updateCount == 0)
                {
                    insertChapterByBatch(chapter, contentValues);
                }
            }
            getDB().setTransactionSuccessful();
            getDB().endTransaction();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * 批量更新书籍，不存在则插入
     */
    public void insertAndUpdTable(ArrayList<Book> items)
    {
        // Runs every update or insert in one transaction. Books not yet in the table are inserted
        // with userId 0.
        getDB().beginTransaction();
        for (int i = 0; i < items.size(); i++)
        {
            Book book = items.get(i);
            int updateCount = updateBook(book);
            // 不存在插入新纪录
            if (updateCount == 0)
            {
                insertBook(book, 0);
            }
        }
        getDB().setTransactionSuccessful();
        getDB().endTransaction();
    }

    /**
     * 更新历史更新时间集合
     * 
     * @param localBooks
     */
    public void updateHistoryTime(ArrayList<Book> localBooks)
    {
        // Applies updateHisBook to each book in one transaction. Books not in history are left
        // unchanged.
        try
        {
            getDB().beginTransaction();
            for (int i = 0; i < localBooks.size(); i++)
            {
                updateHisBook(localBooks.get(i));
            }
            getDB().setTransactionSuccessful();
            getDB().endTransaction();

        }
        catch (Exception e)
        {
        }

    }
    
    /**
     * 插入章节列表
     * 
     * @param chapterInfoList
     * @param bookId
     */
    public void insertChapterList(List<Chapter> chapterInfoList, String bookId)
    {
        // Inserts every chapter without checking for an existing row, setting BookId on each
        // object first. Each row starts with isRead 0 and progress -1.
        try
        {
            getDB().beginTransaction();
            final ContentValues contentValues = new ContentValues();
            contentValues.put("isRead", 0);
            contentValues.put("progress", -1);
            for (Chapter chapterInfo : chapterInfoList)
            {
                chapterInfo.BookId = bookId;
                insertChapterByBatch(chapterInfo, contentValues);
            }

            getDB().setTransactionSuccessful();
            getDB().endTransaction();

        }
        catch (Exception e)
        {
        }
        
    }
    
    /**
     * 根据章节集合批量插入到数据库
     * 
     * @param chapterList
     */
    public void insertAndUpdateChapterList(ArrayList<Chapter> chapterList)
    {
        // Only inserts; no update is attempted. The chapters keep their own BookId. The finally
        // block ends the transaction whenever one is open.
        try
        {
            getDB().beginTransaction();
            final ContentValues contentValues = new ContentValues();
            contentValues.put("isRead", 0);
            contentValues.put("progress", -1);
                    
            for (Chapter chapterInfo : chapterList)
            {
                // Empty or null neighbour ids become 0 before parsing; for example, "" gives 0 and
                // "15" gives 15. Any other non-numeric text throws, and the whole batch rolls
                // back.
                contentValues.put("prevId", Integer.valueOf(TextUtils.isEmpty(chapterInfo.PreviousId) ? "0" : chapterInfo.PreviousId));
                contentValues.put("nextId", Integer.valueOf(TextUtils.isEmpty(chapterInfo.NextId) ? "0" : chapterInfo.NextId));
                contentValues.put("isBuy", chapterInfo.Purchased);
                
                insertChapterByBatch(chapterInfo, contentValues);
            }
            
            getDB().setTransactionSuccessful();
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (getDB().inTransaction())
            {
                getDB().endTransaction();
            }
        }
    }
    
    /**
     * Performs the same chapter upsert as the Book overload, for one bookId, without touching
     * BOOK.
     */
    public void insertAndUpdateTableList(List<Chapter> chapters, String bookId)
    {
        try
        {
            getDB().beginTransaction();

            final ContentValues contentValues = new ContentValues();
            contentValues.put("isRead", 0);
            contentValues.put("progress", -1);
            
            int updateCount = 0;
            ContentValues values = new ContentValues();
            for (Chapter chapter : chapters)
            {
                chapter.BookId = bookId;
                updateCount = updateChapterByBatch(chapter, values);
                
                if (updateCount == 0)
                {
                    insertChapterByBatch(chapter, contentValues);
                }   
            }
            
            getDB().setTransactionSuccessful();
            getDB().endTransaction();

        }
        catch (Exception e)
        {
        }
    }

    /**
     * Fills cv, which callers reuse across chapters, and updates every row with this chapterid.
     * Returns the count; 0 tells the caller to insert instead.
     */
    public int updateChapterByBatch(Chapter chapter, ContentValues cv)
    {
        getChapterValues(chapter, cv);
        final int updateCount = getDB().update(SQLHelper.T_CHAPTER, cv, "chapterid=?",
                new String[] { chapter.Id });
        return updateCount;
    }
    
    /**
     * 更新自动下载字段
     * 
     * @param bookId
     * @param auto
     */
    public int updateBookAuto(String bookId, int auto)
    {
        // Writes the auto column for the book and returns the number of rows changed.
        final ContentValues values = new ContentValues();
        values.put("auto", auto);
        return getDB().update(SQLHelper.T_BOOK, values, "bookid=?",
                new String[] { bookId });
    }
    
    public int updateBookClickLastUpdateTime(String bookId, String updateTime){
        final ContentValues values = new ContentValues();
        // The value is normalized through DateUtils.formatTime. cursorBook reads it back into
        // clickLastUpdateTime.
        values.put("clickLastUpdateTime", DateUtils.formatTime(updateTime));
        return getDB().update(SQLHelper.T_BOOK, values, "bookid=?", new String[] { bookId  });
    }
    
    /**
     * 加载进度
     * 
     * @param progress
     * @param chapterId
     */
    public void updateChapterProgress(int progress, String chapterId)
    {
        // Records the position and marks the chapter as read. Chapter inserts start with progress
        // -1 and isRead 0.
        final ContentValues values = new ContentValues();
        values.put("progress", progress);
        values.put("isRead", 1);
        getDB().update(SQLHelper.T_CHAPTER, values, "chapterid=?", new String[] { chapterId });
    }
    
    /**
     * 插入书签
     * 
     * @param userId
     * @param chapterId
     * @param chapterName
     * @param bookId
     * @param chapterCount
     * @param percent
     * @param content
     */
    public void insertBookMark(int userId, int chapterId, String chapterName,
            int bookId, int chapterCount, String percent, String content)
    {
        // Writes the first-schema bookmark columns. chapterCount goes into progress, the column
        // that deleteBookMark(BookMarkInfo) matches when param1 is null.
        final ContentValues cv = new ContentValues();
        cv.put("userId", userId);
        cv.put("chapterid", chapterId);
        cv.put("chaptername", chapterName);
        cv.put("bookid", bookId);
        cv.put("progress", chapterCount);
        cv.put("percent", percent);
        cv.put("reference", content);

        getDB().insert(SQLHelper.T_BOOKMARK, null, cv);
       
    }
    
    /**
     * Copies a first-schema bookmark, with create_time set to now in seconds, type "6" and flag
     * "1". getBookMarkList accepts flag "1", so it lists this row.
     */
    public  long insertOldBookMark(BookMarkInfo bookMark){
        final ContentValues cv = new ContentValues();
        cv.put("userId", bookMark.userId);
        cv.put("chapterid", bookMark.chapterId);
        cv.put("chaptername", bookMark.chapterName);
        cv.put("bookid", bookMark.bookId);
        cv.put("percent", bookMark.percent);
        cv.put("create_time", "" + System.currentTimeMillis() / 1000);
        cv.put("type", "6");
        cv.put("flag", "1");
        cv.put("reference", bookMark.reference);
        final long id = getDB().insert(SQLHelper.T_BOOKMARK, null, cv);
        return id;
    }
    
    
    /**
     * 向BOOKMARK表中插入书签
     * @param bookMark
     * @return 在数据库中插入的位置
     */
    public long insertBookMark(final BookMarkInfo bookMark){
        // param1 and param2 go into percent1 and percent2, and create_time is the current Unix
        // seconds as text. Returns the row id, or -1 when insert fails.
        final ContentValues cv = new ContentValues();
        cv.put("userId", bookMark.userId);
        cv.put("chapterid", bookMark.chapterId);
        cv.put("chaptername", bookMark.chapterName);
        cv.put("bookid", bookMark.bookId);
        cv.put("percent1", bookMark.param1);
        cv.put("percent2", bookMark.param2);
        cv.put("percent", bookMark.percent);
        cv.put("create_time", "" + System.currentTimeMillis() / 1000);
        cv.put("type", bookMark.type);
        cv.put("flag", bookMark.flag);
        cv.put("filename", bookMark.fileName);
        cv.put("reference", bookMark.reference);
        final long id = getDB().insert(SQLHelper.T_BOOKMARK, null, cv);
        return id;
    }
    
    /**
     * 保存自动保存书签
     * 
     * @param context
     * @param info
     * @param type
     */
    public synchronized void autoSaveMark(Context context, BookMarkInfo info,String type)
    {
        // Saves an automatic bookmark for the signed-in user. It first looks for an existing
        // flag-2 mark at the same chapter and position. Only when none is found does it delete the
        // user's previous automatic marks and insert this one, committing when both succeed.
        // synchronized keeps two saves through this helper from interleaving.
        if (info == null)
        {
            error(LOG, "autoSaveBookMark----保存书签出错！info is null");
            return;
        }
        // The session user id must be numeric text; otherwise Integer.valueOf throws before the
        // transaction begins.
        info.userId = Integer.valueOf(UserSession.getUser(context).Id);
        info(LOG, "autoSaveBookMark-----保存书签：" + info.toString());
        try
        {
            getDB().beginTransaction();
            String userId = UserSession.getUserId(context);

            if (info.chapterId == null)
            {
                info.chapterId = "0";
            }
            if (info.bookId == null)
            {
                info.bookId = "0";
            }
            if (info.param1 == null)
            {
                info.param1 = "0";
            }
            if (info.percent == null)
            {
                info.percent = "0";
            }
            //先找出自动书签
          BookMarkInfo lastInfo = null;
            // For "txt" and "umd" the position is matched against percent; for everything else,
            // including a null type, against percent1.
            if(type != null && ("txt".equals(type) || "umd".equals(type))){
                lastInfo = getTxtUmdMark(userId, info.chapterId, info.bookId, info.percent,"2");
                
            }else{
                lastInfo = getBookMark(userId, info.chapterId, info.bookId, info.param1,"2");
                
            }
            
            
            // deleteBookMark returns false for types it does not handle. For those types nothing
            // is inserted, the success mark is never set, and the finally block rolls back.
            if (lastInfo == null)
            {
                final boolean deResult = deleteBookMark(info, true,false);
                if (deResult && (insertBookMark(info) > -1))
                {
                    error(LOG,"autoSaveBookMark-----自动保存书签成功");
                    getDB().setTransactionSuccessful();
                }
                else
                {
                    error(LOG,"autoSaveBookMark----自动保存书签出错");
                }
            }
            else
            {
                error(LOG,"autoSaveBookMark------书签已经存在");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
        finally{
            if(getDB()!=null && getDB().inTransaction()){
                getDB().endTransaction();
            }
        }
    }
    
    /**
     * 保存自动保存书签
     * 
     * @param context
     * @param info
     */
    public synchronized void autoSaveBookmark(Context context, BookMarkInfo info)
    {
        // Follows the same flow as autoSaveMark, but the existence check goes through
        // isBookmarkExist, which also matches type and filename, and a null fileName defaults to
        // "".
        if (info == null)
        {
            error(LOG, "autoSaveBookMark----保存书签出错！info is null");
            return;
        }
        info.userId = Integer.valueOf(UserSession.getUser(context).Id);
        info(LOG, "autoSaveBookMark-----保存书签：" + info.toString());
        try
        {
            // isBookmarkExist matches on flag and type exactly as they are set in info, and on the
            // user from UserSession. Both flag and type must therefore be set before this call.
            getDB().beginTransaction();

            if (info.chapterId == null)
            {
                info.chapterId = "0";
            }
            if (info.bookId == null)
            {
                info.bookId = "0";
            }
            if (info.param1 == null)
            {
                info.param1 = "0";
            }
            if (info.fileName == null)
            {
                info.fileName = "";
            }
            //先找出自动书签
          if(!isBookmarkExist(info)){
                // The delete and the insert run inside the open transaction, so a failed insert
                // also undoes the delete when the finally block ends the transaction.
                final boolean deResult = deleteBookMark(info, true,false);
                if (deResult && (insertBookMark(info) > -1))
                {
                    error(LOG,"autoSaveBookMark-----自动保存书签成功");
                    getDB().setTransactionSuccessful();
                }
                else
                {
                    error(LOG,"autoSaveBookMark----自动保存书签出错");
                }
            }
            else
            {
                error(LOG,"autoSaveBookMark------书签已经存在");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
        finally{
            if(getDB()!=null && getDB().inTransaction()){
                getDB().endTransaction();
            }
        }
    }
    
    /**
     * Builds one DELETE for automatic (flag '2') marks. Type "1" matches by bookid. With userId 0
     * it matches rows whose user is null or 0; otherwise the user's own rows, provided
     * isFromAutoMark is true, as every caller here passes. Types "7", "8" and "9" match by type
     * and filename. Any other type returns false without touching the table.
     */
    private boolean deleteBookMark(BookMarkInfo markInfo, boolean isFromAutoMark,boolean isTxt) throws Exception{
        boolean deResult = false;
        if (markInfo == null )
        {
            error(LOG, "deletBookMark-----删除书签时 info 或者 db 为空");
            return false;
        }
        StringBuilder sql = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        // For type "1" the DELETE prefix is added only when userId is 0 or isFromAutoMark is true.
        if("1".equals(markInfo.type)){
            if (markInfo.userId == 0)
            { // 未登录状态下删除
                sql.append( "delete from BOOKMARK where ");
            }
            else
            { // 登录状态下全部删除
                if (isFromAutoMark)
                { // 删除自动书签
                    sql.append( "delete from BOOKMARK where ");
                }
            }
            sql.append("type = '1' and flag = '2' and bookid = ? ");
            args.add(markInfo.bookId);
            if (markInfo.userId == 0)
            { // 未登录状态下删除
                sql.append( "and (userId is null or userId = 0)");
            }
            else
            { // 登录状态下删除自己的书签
                sql.append("and userId = ? ");
                args.add(String.valueOf(markInfo.userId));
            }  
            
        }else if("7".equals(markInfo.type) || "8".equals(markInfo.type) || "9".equals(markInfo.type)){
            // Local-file marks are tied to the filename rather than a book id, so the book id is
            // not bound here.
            sql.append( "delete from BOOKMARK where ");
            sql.append("type = ? and flag = '2' and filename = ? ");
            args.add(markInfo.type);
            args.add(markInfo.fileName);
            if (markInfo.fileName.toLowerCase().endsWith(".txt") && isTxt)
            {
            }
        }else{
            error(LOG, "deletBookMark-----删除书签时书签类型不是1，3，4，5："+markInfo.type);
            return deResult;
        }
        // Arguments bind in the order their placeholders were appended: bookid then userId, or
        // type then filename. Returns true once execSQL completes.
        getDB().execSQL(sql.toString(), args.toArray());
        info(LOG, "deletBookMark-----deleteBookMark:"+sql.toString());
        deResult = true;
        return deResult;
    }
    
    /**
     * 保存与更新章节内容
     * 
     * @param chapterInfo
     */
    public void updateChapterContent(Chapter chapterInfo)
    {
        // Stores a downloaded chapter. It updates the row's bookId and, unless both neighbour ids
        // are 0, its prevId and nextId, then writes the formatted text to the chapter file after
        // creating the book directory.
        if(chapterInfo == null){
            return;
        }
        try
        {
            // PreviousId and NextId must be numeric text. Otherwise Integer.valueOf throws, the
            // outer catch swallows it, and neither the row nor the file is written.
            final int preId = Integer.valueOf(chapterInfo.PreviousId);
            final int nextId = Integer.valueOf(chapterInfo.NextId);

            debug(LOG, "updateChapterContent bookId,chapterId,previd,nextid: "+chapterInfo.BookId+", "+
                    chapterInfo.Id+", "+ preId+", "+nextId);
            final ContentValues cv = new ContentValues();
            cv.put("bookId", chapterInfo.BookId);
            
            // When both ids are 0, the stored neighbours are kept. For example, (0, 0) updates
            // only bookId, while (0, 5) writes both neighbours.
            if (!(preId == 0 && nextId == 0))
            {
                cv.put("prevId", preId);
                cv.put("nextId", nextId);
            }
            try
            {
                getDB().update(SQLHelper.T_CHAPTER, cv, "chapterid=?",
                        new String[] { chapterInfo.Id });
            }
            catch (Exception e)
            {

                error(LOG, "更新章节表异常，数据库已满");
            }
            
            //根据章节的vip状态抽取文件内容中的前部分内容。
            final String content = ContentFormatter.format(context, chapterInfo.Content, chapterInfo.IsVip);
            // A failed row update was only logged above, so the file is still written here. A null
            // formatted result stores a fixed placeholder text instead.
            String value = (content == null) ? "该章节内容不存在":content;
            
            FileUtils.createDirectory(AppConstants.CHAPTER_CONTENT_DIR + chapterInfo.BookId);
            final String path = AppConstants.CHAPTER_CONTENT_DIR + chapterInfo.BookId + "/" + chapterInfo.Id ;
            FileUtils.write(path, value);
        }
        catch (Throwable e)
        {
        }

    }
    
    /**
     * When both neighbour ids are 0, nothing is written and false is returned. Otherwise the row
     * and the file are written and true is returned. Exceptions propagate to the caller.
     */
    public boolean updateChapterContent(Chapter chapterInfo, int mode){
        boolean isOK = false;
        if(chapterInfo == null){
            return isOK;
        }
        final int preId = Integer.valueOf(chapterInfo.PreviousId);
        final int nextId = Integer.valueOf(chapterInfo.NextId);

        // Unlike the one-argument overload, the file write depends on this check as well as the
        // row update.
        if (!(preId == 0 && nextId == 0))
        {
            final ContentValues cv = new ContentValues();
            cv.put("bookId", chapterInfo.BookId);
            cv.put("prevId", preId);
            cv.put("nextId", nextId);
            getDB().update(SQLHelper.T_CHAPTER, cv, "chapterid=?",
                    new String[] { chapterInfo.Id });

            //根据章节的vip状态抽取文件内容中的前部分内容。
            final String content = ContentFormatter.format(context, chapterInfo.Content, chapterInfo.IsVip);
            FileUtils.createDirectory(AppConstants.CHAPTER_CONTENT_DIR + chapterInfo.BookId);
            final String path = AppConstants.CHAPTER_CONTENT_DIR + chapterInfo.BookId + "/" + chapterInfo.Id ;
            FileUtils.write(path, content);
            isOK = true;
        }
        return isOK;
    }
    
    /**
     * Runs SQL_DELETE_ALL_NOTICE with an empty argument array.
     */
    public void deleteAllNotice()
    {
        final Object[] args = new Object[]
        {};

        getDB().execSQL(SQLHelper.SQL_DELETE_ALL_NOTICE, args);
    }
    
    /**
     * A null item is skipped. All four notice fields are stored as given.
     */
    public void insertNoticeItem(NoticeItem noticeItem){
        if(noticeItem == null){
            return;
        }
        
        final ContentValues cv = new ContentValues();
        cv.put("noticecontent", noticeItem.noticeContent);
        cv.put("notice_title", noticeItem.noticeTitle);
        cv.put("notice_url", noticeItem.noticeUrl);
        cv.put("notice_time", noticeItem.noticeTime);
        getDB().insert(SQLHelper.T_NOTICE, null, cv); 
    }
    
    /**
     * Replaces every stored notice with the new list. A null or empty list leaves the stored
     * notices in place rather than clearing them.
     */
    public void insertNoticeItemList(List<NoticeItem> items){
        if(items != null && items.size() > 0){
            deleteAllNotice();
            for (NoticeItem noticeItem : items) {
                insertNoticeItem(noticeItem);
            }
        }
    }
    
    public List<NoticeItem> getAllNoticeItem(){
        // Returns the rows in the order the query gives, as an empty list, never null, when there
        // are none.
        final Cursor cursor = getDB().rawQuery(SQLHelper.SQL_QUERY_NOTICE, null);
        List<NoticeItem> noticeItems = new ArrayList<NoticeItem>();
        if (cursor.getCount() <= 0)
        {
            cursor.close();
        }
        else
        {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                NoticeItem noticeItem = new NoticeItem();
                noticeItem.noticeContent = cursor.getString(cursor.getColumnIndex("noticecontent"));
                noticeItem.noticeTitle = cursor.getString(cursor.getColumnIndex("notice_title"));
                noticeItem.noticeUrl = cursor.getString(cursor.getColumnIndex("notice_url"));
                noticeItem.noticeTime = cursor.getString(cursor.getColumnIndex("notice_time"));
                noticeItems.add(noticeItem);
                cursor.moveToNext();
            }
            cursor.close();
        }
        
        return noticeItems;
    }

    //根据书籍和章节删除书签
    public void deleteBookMark(int bookid, int chapterid) {
        
        // Binds the book id and then the chapter id into SQ_DELETE_BOOKMARK_MARK.
        final Object[] args = new Object[] { bookid, chapterid };
        getDB().execSQL(SQLHelper.SQ_DELETE_BOOKMARK_MARK, args);
    }
    
    public void clearTxtCatalog() {
        // Runs SQL_CLEAR_TXT_CATALOG with no bind arguments.
        getDB().execSQL(SQLHelper.SQL_CLEAR_TXT_CATALOG, new String[] {});
    }

}
