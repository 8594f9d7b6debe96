/*
 * Holds the text of every SQLite statement used by the app's local store as static strings: column
 * names, table names, CREATE TABLE statements, complete SELECT, INSERT and DELETE statements, and
 * WHERE and ORDER BY fragments. The fragments begin with a space, so callers append them straight
 * onto a base statement, for example SQL_QUERY_BOOKMARK followed by SQL_WHERE_BOOKIDNOUSER. The
 * "?" placeholders are bound by position, so callers must pass arguments in the order the columns
 * appear in each string. Every string is built once, at class initialization, by concatenating the
 * column and table constants.
 */
package com.nornenix.app.db;

/**
 * Has no instance state; every member is static, so the class is only read through its fields.
 */
public class SQLHelper {
	/** 书籍表字段 */
	public static final String BOOK_COLUMN_BOOKID = "bookid";
	/**
	 * The book table's key is bookid, declared INTEGER PRIMARY KEY in SQL_CREATE_BOOK, so a plain
	 * insert that repeats an existing bookid is rejected by SQLite.
	 */
	public static final String BOOK_COLUMN_AUTHORNAME = "authorName";
	public static final String BOOK_COLUMN_AUTHORID = "authorId";
	/**
	 * Declared TINYINT, which SQLite stores with integer affinity.
	 */
	public static final String BOOK_COLUMN_AUTO = "auto";
	public static final String BOOK_COLUMN_CLASSNAME = "className";
	public static final String BOOK_COLUMN_CLASSID = "classId";
	/**
	 * Declared TINYINT in SQL_CREATE_BOOK, so the column holds a small number rather than image
	 * data or a path.
	 */
	public static final String BOOK_COLUMN_COVER = "cover";
	/**
	 * SQL_QUERY_BOOK reads undone right after cover. SQL_QUERY_BOOK_OLD instead reads a coverState
	 * column at that position, and also a length column. Neither column is created by
	 * SQL_CREATE_BOOK, so that older query only runs against a BOOK table that already has them.
	 */
	public static final String BOOK_COLUMN_UNDONE = "undone";
	public static final String BOOK_COLUMN_INTRO = "intro";
	/**
	 * The three update-time columns are DATETIME.
	 */
	public static final String BOOK_COLUMN_LASTUPDATETIME = "lastUpdateTime";
	public static final String BOOK_COLUMN_NEXTUPDATETIME = "nextUpdateTime";
	/**
	 * The table has this column, but SQL_QUERY_BOOK does not select it. It is read only through
	 * SQL_QUERY_CLICKLASTUPDATETIME, so SQL_QUERY_BOOK returns 22 columns for a 23-column table,
	 * and callers reading by index must follow the query's order, not the create order.
	 */
	public static final String BOOK_COLUMN_CLICKLASTUPDATETIME = "clickLastUpdateTime";
	/**
	 * SQL_ORDERBY_READTIME sorts on this column in descending order, putting the largest readTime
	 * values first.
	 */
	public static final String BOOK_COLUMN_READTIME = "readTime";
	public static final String BOOK_COLUMN_BOOKNAME = "bookName";
	public static final String BOOK_COLUMN_RECID = "recId";
	public static final String BOOK_COLUMN_RECTITLE = "recTitle";
	/**
	 * SQL_WHERE_ALLBOOK treats rows whose userId is 0 apart from the bound user: those rows match
	 * on ishistory alone, not on iscollect.
	 */
	public static final String BOOK_COLUMN_USERID = "userId";// 是否为游客
	/**
	 * SQLite compares column names without regard to case, so lower-case spellings such as this
	 * one, and the literal "bookid" used in the chapter queries, still resolve to the declared
	 * columns.
	 */
	public static final String BOOK_COLUMN_LASTREADCHAPTERID = "lastreadchapterid";
	/**
	 * Both iscollect and ishistory are TINYINT flags. SQL_WHERE_ALLBOOKS matches a row when either
	 * one equals its bound value; binding 1 and 1 returns every collected book together with every
	 * history book.
	 */
	public static final String BOOK_COLUMN_ISCOLLECT = "iscollect";
	public static final String BOOK_COLUMN_INSERTTIME = "insertTime";
	public static final String BOOK_COLUMN_ISHISTORY = "ishistory";
	/**
	 * Declared as text, VARCHAR(50). The folder filter SQL_WHERE_COLLECTBOOK_FOLDER matches books
	 * on folderName, binding iscollect, userId and folderName in that order.
	 */
	public static final String BOOK_COLUMN_FOLDERID = "folderId";
	public static final String BOOK_COLUMN_FOLDERNAME = "folderName";
	/** 章节表 -- 字段 */
	public static final String CHAPTER_COLUMN_BOOKID = "bookId";
	/**
	 * chapterid is the chapter table's INTEGER PRIMARY KEY, so it is unique across all books, not
	 * per book. SQL_QUERY_CHAPTERLIST_SIZE returns max(chapterid) for a book rather than a row
	 * count: for ids 101, 102 and 105 it yields 105.
	 */
	public static final String CHAPTER_COLUMN_CHAPTERID = "chapterid";
	public static final String CHAPTER_COLUMN_CHAPTERNAME = "chapterName";
	/**
	 * Chapters are placed by rollId first and chapterid second. SQL_ORDERBY_ROLLID sorts both
	 * ascending, and the four neighbour queries compare these two columns instead of reading
	 * prevId or nextId.
	 */
	public static final String CHAPTER_COLUMN_ROLLID = "rollId";
	/**
	 * SQL_QUERY_PREVCHAPTER binds bookid, rollId and the current chapterid, and returns at most
	 * one row: the largest chapterid below the current one in the same roll. It returns no row for
	 * a roll's first chapter. SQL_QUERY_PREVROLLID binds only bookid and rollId and returns the
	 * highest chapter of the nearest lower roll.
	 */
	public static final String CHAPTER_COLUMN_PREVID = "prevId";
	/**
	 * SQL_QUERY_NEXTHAPTER and SQL_QUERY_NEXTROLLID mirror the previous-chapter pair with > and
	 * ascending order. For rolls 1 and 2, asking for the next roll after 1 returns roll 2's lowest
	 * chapterid.
	 */
	public static final String CHAPTER_COLUMN_NEXTID = "nextId";
	public static final String CHAPTER_COLUMN_ISVIP = "isVip";
	public static final String CHAPTER_COLUMN_ISREAD = "isRead";
	/**
	 * SQL_QUERY_LENGTH and SQL_QUERY_ROLLID each bind a single chapterid, and they return one row
	 * or none because chapterid is the key.
	 */
	public static final String CHAPTER_COLUMN_LENGTH = "length";
	public static final String CHAPTER_COLUMN_PROGRESS = "progress";
	public static final String CHAPTER_COLUMN_INSERTTIME = "insertTime";
	public static final String CHAPTER_COLUMN_LASTUPDATETIME = "lastUpdateTime";
	public static final String CHAPTER_COLUMN_ISBUY = "isBuy";
	public static final String CHAPTER_COLUMN_ISDOWNLOAD = "isDownload";
	public static final String CHAPTER_COLUMN_USERID = "userId";
	/**
	 * isChanging is the sixteenth and last column of SQL_INSERT_CHAPTER, which has sixteen
	 * placeholders. Bind them in the order chapterid, bookId, chapterName, rollId, prevId, nextId,
	 * isVip, isRead, length, progress, insertTime, lastUpdateTime, isBuy, isDownload, userId,
	 * isChanging. SQL_QUERY_CHAPTER returns the columns in the same order.
	 */
	public static final String CHAPTER_COLUMN_ISCHANGING = "isChanging";

	/** 书签表 -- 字段 */
	public static final String BOOKMARK_COLUMN_CHAPTERID = "chapterid";
	/**
	 * The bookmark table declares no primary key, so identical bookmarks can be stored more than
	 * once.
	 */
	public static final String BOOKMARK_COLUMN_CHAPTERNAME = "chaptername";
	/**
	 * percent1, percent2, type and flag are declared VARCHAR with no length. SQLite does not
	 * enforce declared lengths in any case.
	 */
	public static final String BOOKMARK_COLUMN_PERCENT1 = "percent1";
	public static final String BOOKMARK_COLUMN_PERCENT2 = "percent2";
	/**
	 * The declared type int64 contains "INT", so SQLite gives create_time integer affinity.
	 */
	public static final String BOOKMARK_COLUMN_CREATE_TIME = "create_time";
	public static final String BOOKMARK_COLUMN_PERCENT = "percent";
	public static final String BOOKMARK_COLUMN_TYPE = "type";
	/**
	 * SQL_WHERE_BOOKID_FIAG binds bookid, flag and userId in that order.
	 */
	public static final String BOOKMARK_COLUMN_FLAG = "flag";
	public static final String BOOKMARK_COLUMN_REFERENCE = "reference";
	public static final String BOOKMARK_COLUMN_PROGRESS = "progress";
	/**
	 * SQ_DELETE_BOOKMARK removes the bookmarks for a book across every userId, while
	 * SQ_DELETE_BOOKMARK_MARK also binds userId and so leaves other users' rows in place.
	 */
	public static final String BOOKMARK_COLUMN_BOOKID = "bookid";
	public static final String BOOKMARK_COLUMN_USERID = "userId";
	/**
	 * SQL_DELETE_LOCALBOOKMARK deletes bookmarks by this column alone, without a user condition.
	 * SQL_QUERY_BOOKMARK returns 13 columns including filename, while SQL_QUERY_OLD_BOOKMARK
	 * returns only 7 and omits it.
	 */
	public static final String BOOKMARK_COLUMN_FILENAME = "filename";

	/** 通知表 ***/
	public static final String NOTICE_COLUMN_NOTICECONTENT = "noticecontent";

	/**
	 * The notice table has no key, and SQL_WHERE_NOTICE matches rows by their full noticecontent
	 * text.
	 */
	public static final String NOTICE_COLUMN_NOTICEURL = "notice_url";

	public static final String NOTICE_COLUMN_NOTICETITLE = "notice_title";

	/**
	 * The declared type in SQL_CREATE_NOTICE contains "CHAR", so SQLite gives this column text
	 * affinity.
	 */
	public static final String NOTICE_COLUMN_NOTICETIME = "notice_time";

	/** 字库表 */
	public static final String FONT_COLUMN_NAME = "name";
	/**
	 * SQL_QUERY_FONT uses select *, so its columns arrive in create order: name, shortName, url,
	 * download, imported, checked.
	 */
	public static final String FONT_COLUMN_SHORTNAME = "shortName";
	public static final String FONT_COLUMN_URL = "url";
	/**
	 * download, imported and checked are TINYINT flags. The font table declares no key.
	 */
	public static final String FONT_COLUMN_DOWNLOAD = "download";
	public static final String FONT_COLUMN_IMPORTED = "imported";
	public static final String FONT_COLUMN_CHECKED = "checked";

	/** 文件夹表 */
	public static final String FOLDER_COLUMN_FOLDERID = "folderId";
	/**
	 * Folder rows are keyed by an autoincrement _id, and SQL_ALLBOOKFOLDER_DES lists the newest
	 * first. Lookup and deletion go by folderName plus userId. SQL_DELETE_BOOKFOLDER spells its
	 * user column with BOOK_COLUMN_USERID, whose text "userId" is the same as the folder column's.
	 */
	public static final String FOLDER_COLUMN_FOLDERNAME = "folderName";
	/**
	 * SQL_WHERE_ALLBOOKFOLDER binds a single userId and also returns the rows whose userId is 0.
	 */
	public static final String FOLDER_COLUMN_USERID = "userId";
	public static final String FOLDER_COLUMN_USERNAME = "userName";
	public static final String FOLDER_COLUMN_CHILDCOUNT = "childCount";

	/** 本地书籍表 */
	public static final String LOCALBOOK_COLUMN_BOOKID = "_id";
	/**
	 * SQL_WHERE_ALLLOCALBOOK and SQL_DELETE_LOCALBOOK both accept rows whose userId is 0 alongside
	 * the bound user's rows.
	 */
	public static final String LOCALBOOK_COLUMN_USERID = "userId";
	public static final String LOCALBOOK_COLUMN_BOOKNAME = "bookName";
	public static final String LOCALBOOK_COLUMN_EXPANDEDNAME = "expandedName";
	/**
	 * SQL_DELETE_LOCALBOOK binds bookPath, then userId.
	 */
	public static final String LOCALBOOK_COLUMN_BOOKPATH = "bookPath";
	/**
	 * Declared VARCHAR(100), so the length is stored with text affinity rather than as a number.
	 */
	public static final String LOCALBOOK_COLUMN_BOOKlENGTH = "length";
	public static final String LOCALBOOK_COLUMN_PROGRESS = "progress";
	public static final String LOCALBOOK_COLUMN_ISIMPORTED = "isImported";
	/**
	 * Both time columns are declared int64, which SQLite treats with integer affinity.
	 */
	public static final String LOCALBOOK_COLUMN_INSERTTIME = "insertTime";
	/**
	 * SQL_INSERT_LOCALBOOK names nine columns and leaves out _id, so SQLite assigns the
	 * autoincrement key. Bind its nine placeholders in order from userId to lastModifiedTime.
	 */
	public static final String LOCALBOOK_COLUMN_LASTMODIFIEDTIME = "lastModifiedTime";

	/**
	 * Every create statement uses IF NOT EXISTS, so running them against an existing file keeps
	 * the tables already there with their old columns; column changes reach only newly created
	 * tables.
	 */
	static int DB_VERSION = 1;
	public static String DB_NAME = "nornenix.db";

	/** 数据库表名 */
	static String T_BOOK = "BOOK";// 书籍表
	/**
	 * The table names are non-final fields, so each statement below copies the value its table
	 * name holds when that statement's initializer runs. A statement declared above the table name
	 * it uses would contain the text "null".
	 */
	static String T_CHAPTER = "CHAPTER";// 章节表
	public static String T_BOOKMARK = "BOOKMARK";// 书签表
	/**
	 * Unlike the other create statements, the TXTCATALOG schema spells its columns as literals. id
	 * is its integer key, and path is the column that SQL_DELETE_LOCALBOOKCHAPTER matches on.
	 */
	static String T_TXTCATALOG = "TXTCATALOG";// 本地txt书的章节表
	static String T_NOTICE = "NOTICE";// 通知表
	static String T_FONT = "FONT";// 字库表
	static String T_LOCALBOOK = "LOCALBOOK";// 本地书籍表
	static String T_FOLDER = "FOLDER";// 文件夹表
	/** 数据库创建 */
	// 创建书籍表
	public static String SQL_CREATE_BOOK = "CREATE TABLE IF NOT EXISTS "
			+ T_BOOK
			+ "("
			+ BOOK_COLUMN_BOOKID
			+ " INTEGER PRIMARY KEY,"
			+ BOOK_COLUMN_AUTHORNAME
			+ " VARCHAR(50),"
			+ BOOK_COLUMN_AUTHORID
			+ " INTEGER,"
			+ BOOK_COLUMN_AUTO
			+ " TINYINT,"
			+ BOOK_COLUMN_CLASSNAME
			+ " VARCHAR(20),"
			+ BOOK_COLUMN_CLASSID
			+ " INTEGER,"
			+ BOOK_COLUMN_COVER
			+ " TINYINT,"
			+ BOOK_COLUMN_UNDONE
			+ " VARCHAR(20),"
			+ BOOK_COLUMN_INTRO
			+ " VARCHAR(4000),"
			+ BOOK_COLUMN_LASTUPDATETIME
			+ " DATETIME,"
			+ BOOK_COLUMN_CLICKLASTUPDATETIME
			+ " DATETIME,"
			+ BOOK_COLUMN_NEXTUPDATETIME
			+ " DATETIME,"
			+ BOOK_COLUMN_READTIME
			+ " DATETIME,"
			+ BOOK_COLUMN_BOOKNAME
			+ " VARCHAR(50),"
			+ BOOK_COLUMN_RECID
			+ " INTEGER,"
			+ BOOK_COLUMN_RECTITLE
			+ " VARCHAR(50),"
			+ BOOK_COLUMN_USERID
			+ " INTEGER,"
			+ BOOK_COLUMN_LASTREADCHAPTERID
			+ " INTEGER,"
			+ BOOK_COLUMN_ISCOLLECT
			+ " TINYINT,"
			+ BOOK_COLUMN_INSERTTIME
			+ " DATETIME,"
			+ BOOK_COLUMN_ISHISTORY
			+ " TINYINT,"
			+ BOOK_COLUMN_FOLDERID
			+ " VARCHAR(50),"
			+ BOOK_COLUMN_FOLDERNAME
			+ " VARCHAR(50));";

	// 创建章节信息表
	public static String SQL_CREATE_CHAPTER = "CREATE TABLE IF NOT EXISTS "
			+ T_CHAPTER
			+ "("
			+ CHAPTER_COLUMN_CHAPTERID
			+ " INTEGER PRIMARY KEY,"
			+ CHAPTER_COLUMN_BOOKID
			+ " INTEGER,"
			+ CHAPTER_COLUMN_CHAPTERNAME
			+ " VARCHAR(50),"
			+ CHAPTER_COLUMN_ROLLID
			+ " INTEGER,"
			+ CHAPTER_COLUMN_PREVID
			+ " INTEGER,"
			+ CHAPTER_COLUMN_NEXTID
			+ " INTEGER,"
			+ CHAPTER_COLUMN_ISVIP
			+ " TINYINT,"
			+ CHAPTER_COLUMN_ISREAD
			+ " TINYINT,"
			+ CHAPTER_COLUMN_LENGTH
			+ " INTEGER,"
			+ CHAPTER_COLUMN_PROGRESS
			+ " INTEGER,"
			+ CHAPTER_COLUMN_INSERTTIME
			+ " DATETIME,"
			+ CHAPTER_COLUMN_LASTUPDATETIME
			+ " DATETIME,"
			+ CHAPTER_COLUMN_ISBUY
			+ " TINYINT,"
			+ CHAPTER_COLUMN_ISDOWNLOAD
			+ " TINYINT,"
			+ CHAPTER_COLUMN_USERID
			+ " INTEGER,"
			+ CHAPTER_COLUMN_ISCHANGING
			+ " TINYINT);";

	// 书签表
	public static String SQL_CREATE_BOOKMARK = "CREATE TABLE IF NOT EXISTS "
			+ T_BOOKMARK + "(" + BOOKMARK_COLUMN_USERID + " INTEGER,"
			+ BOOKMARK_COLUMN_CHAPTERID + " INTEGER,"
			+ BOOKMARK_COLUMN_CHAPTERNAME + " VARCHAR(50),"
			+ BOOKMARK_COLUMN_BOOKID + " INTEGER," + BOOKMARK_COLUMN_PROGRESS
			+ " INTEGER," + BOOKMARK_COLUMN_PERCENT + " VARCHAR(20),"
			+ BOOKMARK_COLUMN_PERCENT1 + " VARCHAR,"
			+ BOOKMARK_COLUMN_PERCENT2 + " VARCHAR,"
			+ BOOKMARK_COLUMN_CREATE_TIME + " int64," + BOOKMARK_COLUMN_TYPE
			+ " VARCHAR," + BOOKMARK_COLUMN_FLAG + " VARCHAR,"
			+ BOOKMARK_COLUMN_FILENAME + " varchar,"
			+ BOOKMARK_COLUMN_REFERENCE + " VARCHAR(200));";

	// Txt本地章节表
	public static final String SQL_CREATE_TXTCATALOG = "create table if not exists "
			+ T_TXTCATALOG
			+ "(id integer primary key,path varchar,chapterindex integer,chaptername varchar(50),"
			+ "startindex varchar(50),endindex varchar(50),ext_txt1 varchar(50),ext_txt2 varchar(50),ext_int1 integer,ext_int2 integer)";

	// 创建文件夹表
	public static String SQL_CREATE_FOLDER = "CREATE TABLE IF NOT EXISTS "
			+ T_FOLDER + "(_id"
			+ " INTEGER primary key autoincrement," + FOLDER_COLUMN_FOLDERNAME
			+ " VARCHAR(200)," + FOLDER_COLUMN_USERID + " INTEGER,"
			+ FOLDER_COLUMN_USERNAME + " VARCHAR(200),"
			+ FOLDER_COLUMN_CHILDCOUNT + " INTEGER);";

	// 创建本地书籍
	public static String SQL_CREATE_LOCALBOOK = "CREATE TABLE IF NOT EXISTS "
			+ T_LOCALBOOK + "(" + LOCALBOOK_COLUMN_BOOKID
			+ " INTEGER PRIMARY KEY autoincrement," + LOCALBOOK_COLUMN_USERID
			+ " INTEGER," + LOCALBOOK_COLUMN_BOOKNAME + " VARCHAR(50),"
			+ LOCALBOOK_COLUMN_EXPANDEDNAME + " VARCHAR(50),"
			+ LOCALBOOK_COLUMN_BOOKPATH + " VARCHAR(100),"
			+ LOCALBOOK_COLUMN_BOOKlENGTH + " VARCHAR(100),"
			+ LOCALBOOK_COLUMN_PROGRESS + " INTEGER,"
			+ LOCALBOOK_COLUMN_ISIMPORTED + " INTEGER,"
			+ LOCALBOOK_COLUMN_INSERTTIME + " int64,"
			+ LOCALBOOK_COLUMN_LASTMODIFIEDTIME + " int64" + ");";

	// 通知表
	public static String SQL_CREATE_NOTICE = "CREATE TABLE IF NOT EXISTS "
			+ T_NOTICE + "(" + NOTICE_COLUMN_NOTICECONTENT
			+ " varchar(200)," + NOTICE_COLUMN_NOTICEURL + " varchar(100),"
			+ NOTICE_COLUMN_NOTICETITLE + " varchar(50),"
			+ NOTICE_COLUMN_NOTICETIME + " varhchar(50));";

	// 字库表
	public static String SQL_CREATE_FONT = "create table if not exists "
			+ T_FONT + "(" + FONT_COLUMN_NAME + " varchar(50),"
			+ FONT_COLUMN_SHORTNAME + " varchar(50)," + FONT_COLUMN_URL
			+ " varchar(100)," + FONT_COLUMN_DOWNLOAD + " tinyint,"
			+ FONT_COLUMN_IMPORTED + " tinyint," + FONT_COLUMN_CHECKED
			+ " tinyint" + ");";

	/** 字库表查询 */
	public static String SQL_QUERY_FONT = "select * from " + T_FONT;

	/** 通知表查询 */
	public static String SQL_QUERY_NOTICE = "select * from " + T_NOTICE;

	/** BookId查询 */
	// 获取所有BookId
	public static String SQL_QUERY_ALL_BOOK_ID = "select " + BOOK_COLUMN_BOOKID
			+ " from " + T_BOOK;

	/** 书籍表查询 */
	// 查询所有书籍
	public static String SQL_QUERY_BOOK = "SELECT " + BOOK_COLUMN_BOOKID + ", "
			+ BOOK_COLUMN_AUTHORNAME + ", " + BOOK_COLUMN_AUTHORID + ", "
			+ BOOK_COLUMN_AUTO + ", " + BOOK_COLUMN_CLASSNAME + ", "
			+ BOOK_COLUMN_CLASSID + ", " + BOOK_COLUMN_COVER +","
			+BOOK_COLUMN_UNDONE+ ", "+ BOOK_COLUMN_INTRO + ", "
			+ BOOK_COLUMN_LASTUPDATETIME + ", "
			+ BOOK_COLUMN_NEXTUPDATETIME + ", " + BOOK_COLUMN_READTIME + ", "
			+ BOOK_COLUMN_BOOKNAME + ", " + BOOK_COLUMN_RECID + ", "
			+ BOOK_COLUMN_RECTITLE + ", " + BOOK_COLUMN_USERID + ", "
			+ BOOK_COLUMN_LASTREADCHAPTERID + ", " + BOOK_COLUMN_ISCOLLECT
			+ ", " + BOOK_COLUMN_INSERTTIME + ", " + BOOK_COLUMN_ISHISTORY
			+ ", " +BOOK_COLUMN_FOLDERID +", "+ BOOK_COLUMN_FOLDERNAME + " FROM "+ T_BOOK;
	// 查询所有书籍-旧版本表结构
	public static String SQL_QUERY_BOOK_OLD = "SELECT " + BOOK_COLUMN_USERID + ", "
			+ BOOK_COLUMN_AUTHORNAME + ", " + BOOK_COLUMN_AUTHORID + ", "
			+ BOOK_COLUMN_AUTO + ", " + BOOK_COLUMN_CLASSNAME + ", "
			+ BOOK_COLUMN_CLASSID + ", " + BOOK_COLUMN_COVER
			+ ", coverState, "+ BOOK_COLUMN_INTRO + ", "
			+ BOOK_COLUMN_LASTUPDATETIME + ", "
			+ BOOK_COLUMN_NEXTUPDATETIME + ", " + BOOK_COLUMN_READTIME + ", "
			+ BOOK_COLUMN_BOOKNAME + ", " + BOOK_COLUMN_RECID + ", "
			+ BOOK_COLUMN_RECTITLE + ", " + BOOK_COLUMN_BOOKID + ", "
			+ BOOK_COLUMN_LASTREADCHAPTERID + ", " + BOOK_COLUMN_ISCOLLECT
			+ ", " + BOOK_COLUMN_ISHISTORY+", length"
			+ " FROM "+ T_BOOK;

	/** 章节表查询 */
	// 查询所有章节
	public static String SQL_QUERY_CHAPTER = "SELECT "
			+ CHAPTER_COLUMN_CHAPTERID + "," + CHAPTER_COLUMN_BOOKID + ","
			+ CHAPTER_COLUMN_CHAPTERNAME + "," + CHAPTER_COLUMN_ROLLID + ","
			+ CHAPTER_COLUMN_PREVID + "," + CHAPTER_COLUMN_NEXTID + ","
			+ CHAPTER_COLUMN_ISVIP + "," + CHAPTER_COLUMN_ISREAD + ","
			+ CHAPTER_COLUMN_LENGTH + "," + CHAPTER_COLUMN_PROGRESS + ","
			+ CHAPTER_COLUMN_INSERTTIME + ","
			+ CHAPTER_COLUMN_LASTUPDATETIME + ","
			+ CHAPTER_COLUMN_ISBUY + ", " + CHAPTER_COLUMN_ISDOWNLOAD + ", "
			+ CHAPTER_COLUMN_USERID + ", " + CHAPTER_COLUMN_ISCHANGING + " " +
			" FROM " + T_CHAPTER;

	// 插入所有章节
	public static String SQL_INSERT_CHAPTER = "insert into " + T_CHAPTER + "("
			+ CHAPTER_COLUMN_CHAPTERID + "," + CHAPTER_COLUMN_BOOKID + ","
			+ CHAPTER_COLUMN_CHAPTERNAME + "," + CHAPTER_COLUMN_ROLLID + ","
			+ CHAPTER_COLUMN_PREVID + "," + CHAPTER_COLUMN_NEXTID + ","
			+ CHAPTER_COLUMN_ISVIP + "," + CHAPTER_COLUMN_ISREAD + ","
			+ CHAPTER_COLUMN_LENGTH + "," + CHAPTER_COLUMN_PROGRESS + ","
			+ CHAPTER_COLUMN_INSERTTIME + ","
			+ CHAPTER_COLUMN_LASTUPDATETIME + ","
			+ CHAPTER_COLUMN_ISBUY + "," + CHAPTER_COLUMN_ISDOWNLOAD+ "," + CHAPTER_COLUMN_USERID+","+CHAPTER_COLUMN_ISCHANGING + ")"
			+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	// 根据ID寻找章节
	public static String SQL_QUERY_CHAPTER_ID = "SELECT "
			+ CHAPTER_COLUMN_CHAPTERID + " FROM " + T_CHAPTER;

	/** 书签表查询 */

	// 查询旧版本书签
	public static String SQL_QUERY_OLD_BOOKMARK = "SELECT "
			+ BOOKMARK_COLUMN_USERID + ", " + BOOKMARK_COLUMN_CHAPTERID + ", "
			+ BOOKMARK_COLUMN_CHAPTERNAME + ", " + BOOKMARK_COLUMN_BOOKID
			+ ", " + BOOKMARK_COLUMN_PROGRESS + ", "
			+ BOOKMARK_COLUMN_PERCENT + ", "
			+ BOOKMARK_COLUMN_REFERENCE + " FROM " + T_BOOKMARK;
	// 查询所有书签
	public static String SQL_QUERY_BOOKMARK = "SELECT "
			+ BOOKMARK_COLUMN_USERID + ", " + BOOKMARK_COLUMN_CHAPTERID + ", "
			+ BOOKMARK_COLUMN_CHAPTERNAME + ", " + BOOKMARK_COLUMN_BOOKID
			+ ", " + BOOKMARK_COLUMN_PROGRESS + ", "
			+ BOOKMARK_COLUMN_PERCENT + ", " + BOOKMARK_COLUMN_PERCENT1 + ", "
			+ BOOKMARK_COLUMN_PERCENT2 + ", " + BOOKMARK_COLUMN_CREATE_TIME
			+ ", " + BOOKMARK_COLUMN_TYPE + ", " + BOOKMARK_COLUMN_FLAG + ", "
			+ BOOKMARK_COLUMN_FILENAME + ", "
			+ BOOKMARK_COLUMN_REFERENCE + " FROM " + T_BOOKMARK;

	// 获取某本书某个卷上一章
	public static String SQL_QUERY_PREVCHAPTER = "Select "
			+ CHAPTER_COLUMN_CHAPTERID + "," + CHAPTER_COLUMN_ROLLID + " FROM " + T_CHAPTER
			+ " WHERE bookid=? and "
			+ CHAPTER_COLUMN_ROLLID + "=? and " + CHAPTER_COLUMN_CHAPTERID
			+ "<? ORDER BY " + CHAPTER_COLUMN_CHAPTERID + " DESC limit 0,1";

	// rollid上一卷
	public static String SQL_QUERY_PREVROLLID = "Select "
			+ CHAPTER_COLUMN_CHAPTERID + "," + CHAPTER_COLUMN_ROLLID + " FROM " + T_CHAPTER
			+ " WHERE bookid=? and "
			+ CHAPTER_COLUMN_ROLLID + "<? ORDER BY " + CHAPTER_COLUMN_ROLLID
			+ " DESC, " + CHAPTER_COLUMN_CHAPTERID + " DESC limit 0,1";

	// 获取某本书某个卷下一章
	public static String SQL_QUERY_NEXTHAPTER = "Select "
			+ CHAPTER_COLUMN_CHAPTERID + "," + CHAPTER_COLUMN_ROLLID + " FROM " + T_CHAPTER
			+ " WHERE bookid=? and "
			+ CHAPTER_COLUMN_ROLLID + "=? and " + CHAPTER_COLUMN_CHAPTERID
			+ ">? ORDER BY " + CHAPTER_COLUMN_CHAPTERID + " ASC limit 0,1";

	// rollid下一卷
	public static String SQL_QUERY_NEXTROLLID = "Select "
			+ CHAPTER_COLUMN_CHAPTERID + "," + CHAPTER_COLUMN_ROLLID + " FROM " + T_CHAPTER
			+ " WHERE bookid=? and "
			+ CHAPTER_COLUMN_ROLLID + ">? ORDER BY " + CHAPTER_COLUMN_ROLLID
			+ " ASC, " + CHAPTER_COLUMN_CHAPTERID + " ASC limit 0,1";

	/** 搜索条件 */
	public static String SQL_WHERE_BOOKID = " WHERE " + BOOK_COLUMN_BOOKID
			+ "=?";
	/**
	 * Appended to a bookmark query or delete, it needs three bound values, in the order bookid,
	 * flag, userId.
	 */
	public static String SQL_WHERE_BOOKID_FIAG = " WHERE "
			+ BOOKMARK_COLUMN_BOOKID + "=? and " + BOOKMARK_COLUMN_FLAG + "=?"+ " and " + BOOKMARK_COLUMN_USERID +"=?";
	/**
	 * Takes two bound values: bookid, then userId.
	 */
	public static String SQL_WHERE_BOOKIDNOUSER = " WHERE "
			+ BOOKMARK_COLUMN_BOOKID + "=? and " + BOOKMARK_COLUMN_USERID +"=?";
	/**
	 * The single placeholder is the chapterid. Because chapterid is the key, at most one chapter
	 * row matches.
	 */
	public static String SQL_WHERE_CHAPTERID = " WHERE "
			+ CHAPTER_COLUMN_CHAPTERID + "=?";
	/**
	 * Matches notices on exact equality of the whole content string.
	 */
	public static String SQL_WHERE_NOTICE = " WHERE "
			+ NOTICE_COLUMN_NOTICECONTENT + "=?";

	/**
	 * The parentheses keep the two branches apart, and three values are bound: userId, iscollect,
	 * ishistory. Binding 42, 1, 1 returns user 42's collected books plus the userId-0 rows whose
	 * ishistory is 1.
	 */
	public static String SQL_WHERE_ALLBOOK = " WHERE ("
			+ BOOK_COLUMN_USERID + " = ? and " + BOOK_COLUMN_ISCOLLECT + " = ?)"
			+ " or (" + BOOK_COLUMN_USERID + " = 0 and " + BOOK_COLUMN_ISHISTORY
			+ " = ?)";

	// 书架筛选：收藏或历史书籍
	public static String SQL_WHERE_ALLBOOKS = " WHERE " + BOOK_COLUMN_ISCOLLECT
			+ " = ? or " + BOOK_COLUMN_ISHISTORY + " = ?";
	// 收藏筛选
	public static String SQL_WHERE_COLLECTBOOK = " WHERE "
			+ BOOK_COLUMN_ISCOLLECT + " = ? and " + BOOK_COLUMN_USERID + " = ?";

	//根据文件夹进行筛选
	public static String SQL_WHERE_COLLECTBOOK_FOLDER = " WHERE "
			+ BOOK_COLUMN_ISCOLLECT + " = ? and " + BOOK_COLUMN_USERID + " = ?"
			+" and " +BOOK_COLUMN_FOLDERNAME+" = ?";

	// 历史纪录筛选
	public static String SQL_WHERE_HISTORYBOOK = " WHERE "
			+ BOOK_COLUMN_ISHISTORY + " = ?";

	/** 书籍表 */
	// 查询最新阅读章节
	public static String SQL_QUERY_LASTREADCHAPTERID = "SELECT "
			+ BOOK_COLUMN_LASTREADCHAPTERID + " FROM " + T_BOOK;

	// 查询最新更新时间
	public static String SQL_QUERY_LASTUPDATETIME = "SELECT "
			+ BOOK_COLUMN_LASTUPDATETIME + " FROM " + T_BOOK;

	// 查询书籍收藏标志位
	public static String SQL_QUERY_COLLECT = "SELECT "
			+ BOOK_COLUMN_ISCOLLECT + " FROM " + T_BOOK;

	// 查询当前书签名称
	public static String SQL_QUERY_CHAPTERNAME = "SELECT " + BOOKMARK_COLUMN_CHAPTERNAME
			+ " FROM  " + T_BOOKMARK;

	// 查询历史记录标志位
	public static String SQL_QUERY_READ = "SELECT "
			+ BOOK_COLUMN_ISHISTORY + " FROM " + T_BOOK;

	// 查询书籍自动购买标志位
	public static String SQL_QUERY_BOOKAUTO = "SELECT "
			+ BOOK_COLUMN_AUTO + " FROM " + T_BOOK;

	// 查询書籍AuthorID
	public static String SQL_QUERY_AUTHORID = "SELECT "
			+ BOOK_COLUMN_AUTHORID + "  FROM " + T_BOOK;

	// 查询书籍点击最新时间
	public static String SQL_QUERY_CLICKLASTUPDATETIME = "SELECT "
			+ BOOK_COLUMN_CLICKLASTUPDATETIME + "  FROM " + T_BOOK;

	// 查询书籍封面
	public static String SQL_QUERY_COVER = "SELECT "
			+ BOOK_COLUMN_COVER + "  FROM " + T_BOOK;
	// 查询书籍下次更新时间
	public static String SQL_QUERY_NEXTUPDATETIME = "SELECT "
			+ BOOK_COLUMN_NEXTUPDATETIME + "  FROM " + T_BOOK;

	/** 章节表 */

	// 查询章节长度
	public static String SQL_QUERY_LENGTH = "SELECT "
			+ CHAPTER_COLUMN_LENGTH + "  FROM " + T_CHAPTER
			+ " WHERE " + CHAPTER_COLUMN_CHAPTERID + "=?";
	// 查询章节所在卷
	public static String SQL_QUERY_ROLLID = "SELECT "
			+ CHAPTER_COLUMN_ROLLID + "  FROM " + T_CHAPTER
			+ " WHERE " + CHAPTER_COLUMN_CHAPTERID + "=?";
	// 查询章节列表最大值
	public static String SQL_QUERY_CHAPTERLIST_SIZE = "SELECT max("
			+ CHAPTER_COLUMN_CHAPTERID + ")  FROM " + T_CHAPTER
			+ " WHERE bookid=?";
	// 查询章节收费信息
	public static String SQL_QUERY_VIP = "SELECT "
			+ CHAPTER_COLUMN_ISVIP + "  FROM " + T_CHAPTER;
	// 查询章节名
	public static String SQL_QUERY_CHAPTER_NAME = "SELECT "
			+ CHAPTER_COLUMN_CHAPTERNAME + "  FROM " + T_CHAPTER;

	// 查询当前章节插入时间
	public static String SQL_QUERY_CINSERTTIME = "SELECT "
			+ CHAPTER_COLUMN_INSERTTIME + " FROM " + T_CHAPTER;

	// 查询章节最新更新时间
	public static String SQL_QUERY_CLASTUPDATETIME = "SELECT "
			+ CHAPTER_COLUMN_LASTUPDATETIME + " FROM " + T_CHAPTER;

	/** 删除操作 */
	// 删除全部书籍
	public static String SQL_DELETE_ALL_BOOK = "DELETE FROM " + T_BOOK;
	// 删除所有章节列表
	public static String SQL_DELETE_ALL_CHAPTER = "DELETE FROM " + T_CHAPTER;
	//删除所有本地书籍的章节信息
	public static String SQL_CLEAR_TXT_CATALOG ="DELETE FROM " + T_TXTCATALOG;
	// 删除所有书签列表
	public static String SQL_DELETE_ALL_BOOKMARK = "DELETE FROM " + T_BOOKMARK;
	// 删除所有通知
	public static String SQL_DELETE_ALL_NOTICE = "DELETE FROM " + T_NOTICE;
	// 删除单个书籍
	public static String SQ_DELETE_BOOK = "DELETE FROM " + T_BOOK + " WHERE "
			+ BOOK_COLUMN_BOOKID + "=?";
	// 删除单本书书签
	public static String SQ_DELETE_BOOKMARK = "delete from " + T_BOOKMARK
			+ " where " + BOOKMARK_COLUMN_BOOKID + "=?";
	// 删除单本书书签同用户同步删除
	public static String SQ_DELETE_BOOKMARK_MARK = "delete from " + T_BOOKMARK
			+ " where " + BOOKMARK_COLUMN_BOOKID + "=? and " +BOOKMARK_COLUMN_USERID+"=?";
	// 删除章节表中单本书的章节
	public static String SQ_DELETE_CHAPTERLIST = "DELETE FROM " + T_CHAPTER
			+ " WHERE " + CHAPTER_COLUMN_BOOKID + "=?";

	/** 查询排序 */
	public static String SQL_ORDERBY_ROLLID = " ORDER BY "
			+ CHAPTER_COLUMN_ROLLID + " ASC, " + CHAPTER_COLUMN_CHAPTERID
			+ " ASC ";
	// 书籍阅读时间
	public static String SQL_ORDERBY_READTIME = " ORDER BY "
			+ BOOK_COLUMN_READTIME + " DESC";
	// 章节插入时间
	public static String SQL_ORDERBY_INSERTTIME = " order by "
			+ CHAPTER_COLUMN_INSERTTIME + " desc";

	/** 文件夹表操作 */
	public static String SQL_QUERY_FOLDER = "SELECT * FROM " + T_FOLDER;
	// 查询文件夹的sql语句
	public static String SQL_WHERE_ALLBOOKFOLDER = " WHERE ("
			+ FOLDER_COLUMN_USERID + " = ? or " + FOLDER_COLUMN_USERID + " = 0)";
	// 文件夹排序
	public static String SQL_ALLBOOKFOLDER_DES = " ORDER BY _id DESC";
	// 删除单个文件夹
	public static String SQL_DELETE_BOOKFOLDER = "DELETE FROM " + T_FOLDER
			+ " WHERE " + FOLDER_COLUMN_FOLDERNAME + "=? and ("
			+ BOOK_COLUMN_USERID + "=? or " + FOLDER_COLUMN_USERID + "=0)";
	// 查询单个文件夹
	public static String SQL_A_BOOKFOLDER = " WHERE "
			+ FOLDER_COLUMN_FOLDERNAME + "=? and " + FOLDER_COLUMN_USERID
			+ "=?";

	/** 本地书籍表的操作 */
	// 查询全部本地书籍
	public static String SQL_QUERY_LOCALBOOK = "SELECT "
			+ LOCALBOOK_COLUMN_BOOKID + ", " + LOCALBOOK_COLUMN_USERID + ", "
			+ LOCALBOOK_COLUMN_BOOKNAME + ", " + LOCALBOOK_COLUMN_EXPANDEDNAME + ", "
			+ LOCALBOOK_COLUMN_BOOKPATH + ", " + LOCALBOOK_COLUMN_BOOKlENGTH
			+ ", " + LOCALBOOK_COLUMN_PROGRESS + ", "
			+ LOCALBOOK_COLUMN_ISIMPORTED + ", "
			+ LOCALBOOK_COLUMN_INSERTTIME + ", "
			+ LOCALBOOK_COLUMN_LASTMODIFIEDTIME + " FROM " + T_LOCALBOOK;
	// 本地书籍的用户筛选条件
	public static String SQL_WHERE_ALLLOCALBOOK = " WHERE ("
			+ LOCALBOOK_COLUMN_USERID + " = ? or " + LOCALBOOK_COLUMN_USERID
			+ " = 0)";
	// 删除本地书籍
	public static String SQL_DELETE_LOCALBOOK = "DELETE FROM " + T_LOCALBOOK
			+ " WHERE " + LOCALBOOK_COLUMN_BOOKPATH + "=? and ("
			+ BOOK_COLUMN_USERID + "=? or " + LOCALBOOK_COLUMN_USERID
			+ "=0)";

	// 插入本地书
	public static String SQL_INSERT_LOCALBOOK = "insert into " + T_LOCALBOOK
			+ "(" + LOCALBOOK_COLUMN_USERID + "," + LOCALBOOK_COLUMN_BOOKNAME + "," +LOCALBOOK_COLUMN_EXPANDEDNAME + ","
			+ LOCALBOOK_COLUMN_BOOKPATH + "," + LOCALBOOK_COLUMN_BOOKlENGTH
			+ "," + LOCALBOOK_COLUMN_PROGRESS + ","
			+ LOCALBOOK_COLUMN_ISIMPORTED + "," + LOCALBOOK_COLUMN_INSERTTIME + ","
			+ LOCALBOOK_COLUMN_LASTMODIFIEDTIME + ")"
			+ " values(?,?,?,?,?,?,?,?,?)";
	//删除本地书章节
	public static String SQL_DELETE_LOCALBOOKCHAPTER = "delete from "+
			T_TXTCATALOG+" where path=?";
	

	//删除本地书签表
	public static String SQL_DELETE_LOCALBOOKMARK = "delete from "
			+ T_BOOKMARK + " where " + BOOKMARK_COLUMN_FILENAME + "=?";
}
