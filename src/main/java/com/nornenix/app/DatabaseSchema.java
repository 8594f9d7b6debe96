/*
 * Holds the SQL text for a local database as string constants: column names, table names, a CREATE
 * TABLE statement for each of ten tables, and the query, insert, update and delete strings.
 * Callers run the CREATE_TABLE strings to build the tables and join the SELECT or DELETE bases
 * with the WHERE and ORDER fragments. Each full statement is built from the name constants once,
 * when the class initialises. Placeholders are bound by position, so the bind order is fixed by
 * each string.
 */
package com.nornenix.app;

/**
 * Static initialisers run in textual order, so the table-name fields must stay declared above the
 * statements that use them. Most of those fields are not final. Giving one a new value later does
 * not change a statement that was already built from it.
 */
public class DatabaseSchema {

	/**
	 * BOOK 表中字段
	 */
	public static final String BOOKID = "bookid";
	/**
	 * Several constants here have the same text as constants in later groups, such as userId,
	 * insertTime and lastUpdateTime. The tables stay separate because each statement names its own
	 * table. SQL matches unquoted column names without regard to case, so bookid here and bookId
	 * in CHAPTER name the same spelling.
	 */
	public static final String AUTHOR_NAME = "authorName";
	public static final String AUTHOR_ID = "authorId";
	public static final String AUTHOR_LEVEL = "authorLevel";
	public static final String AUTHOR_LEVEL_NAME = "authorLevelName";
	public static final String AUTO = "auto";
	public static final String CLASS_NAME = "className";
	public static final String CLASS_ID = "classId";
	public static final String WORD_COUNT = "wordCount";
	public static final String READER_COUNT = "readerCount";
	public static final String COVER = "cover";
	public static final String COVER_URL = "coverUrl";
	public static final String BOOK_TYPES = "bookTypes";
	public static final String INTRO = "intro";
	/**
	 * These four times are declared DATETIME in BOOK. CHAPTER uses the same lastUpdateTime text
	 * through LAST_UPDATE_TIME.
	 */
	public static final String BOOK_LAST_UPDATE_TIME = "lastUpdateTime";
	public static final String BOOK_CLICK_LAST_UPDATE_TIME = "clickLastUpdateTime";
	public static final String BOOK_NEXT_UPDATE_TIME = "nextUpdateTime";
	// 阅读时间
	public static final String BOOK_READ_TIME = "readTime";
	public static final String BOOK_NAME = "bookName";
	public static final String BOOK_REC_ID = "recId";
	public static final String REC_TITLE = "recTitle";
	public static final String BOOK_USER_ID = "userId";
	/**
	 * UPDATE_BY_ID_PAIR writes this column on its own and binds the chapter id first.
	 */
	public static final String LAST_READ_CHAPTER_ID = "lastreadchapterid";
	public static final String IS_COLLECT = "iscollect";
	public static final String BOOK_INSERT_TIME = "insertTime";
	public static final String BOOK_IS_HISTORY = "ishistory";
	/**
	 * In BOOK, folderId and folderName are VARCHAR columns. WHERE_COLLECT_USER_FOLDER filters
	 * books by folderName, not by a FOLDER row id.
	 */
	public static final String FOLDER_ID = "folderId";
	public static final String BOOK_FOLDER_NAME = "folderName";
	public static final String LATEST_CHAPTER_ID = "latestChapterId";
	public static final String BOOK_LATEST_CHAPTER = "latestChapter";
	public static final String VIP = "vip";
	public static final String BOOK_COPYRIGHT1 = "copyright1";
	public static final String STATUS = "status";
	public static final String UNDONE = "undone";

	/**
	 * CHAPTER 表中字段
	 */
	public static final String CHAPTER_ID = "chapterid";
	/**
	 * Holds the owning book's id. DELETE_CHAPTERS_OF_BOOK removes by this column, and nothing ties
	 * it to BOOK.bookid.
	 */
	public static final String BOOK_ID = "bookId";
	public static final String IDEA_CHAPTER_ID = "chapterId";
	public static final String BOOKMARK_CHAPTER_NAME = "chaptername";
	public static final String CHAPTER_NAME = "chapterName";
	/**
	 * Same text as CHAPTER_NAME. It is used only in the IDEA table, where it is a varchar(50)
	 * column.
	 */
	public static final String IDEA_CHAPTER_NAME = "chapterName";
	public static final String ROLL_ID = "rollId";
	public static final String ROLL_NAME = "rollName";
	public static final String OLD_ROLL_ID = "oldRollId";
	/**
	 * ORDER_BY_CHAPTER sorts on this column after rollId and cvid, so it only decides order inside
	 * one roll and cvid.
	 */
	public static final String CHAPTER_SORT = "chapterSort";
	public static final String CVID = "cvid";
	public static final String PREV_ID = "prevId";
	public static final String NEXT_ID = "nextId";
	public static final String IS_VIP = "isVip";
	public static final String IS_READ = "isRead";
	public static final String LENGTH = "length";
	public static final String PROGRESS = "progress";
	public static final String INSERT_TIME = "insertTime";
	public static final String LAST_UPDATE_TIME = "lastUpdateTime";
	public static final String CHECK_TIME = "checkTime";
	public static final String IS_BUY = "isBuy";
	public static final String IS_DOWNLOAD = "isDownload";
	public static final String USER_ID = "userId";
	public static final String CHAPTER_COMMENT_TOTAL = "chapterCommentTotal";
	public static final String IS_CHANGING = "isChanging";

	/**
	 * BOOKMARK、IDEA、LOCALBOOK、READTIME 表中字段
	 */
	public static final String BOOKMARK_CHAPTER_ID = "chapterid";
	public static final String BOOKMARK_BOOK_ID = "bookid";
	public static final String BOOKMARK_PROGRESS = "progress";
	public static final String PERCENT = "percent";
	/**
	 * The _id column is the autoincrement key of FOLDER, LOCALBOOK and READTIME. IDEA_ID has the
	 * same text for IDEA. Insert statements leave it out so the database assigns it.
	 */
	public static final String ID = "_id";
	public static final String PERCENT1 = "percent1";
	public static final String PERCENT2 = "percent2";
	public static final String READ_TIME_USER_ID = "userId";
	public static final String IDEA_USER_ID = "userId";
	public static final String IDEA_BOOK_ID = "bookId";
	public static final String READ_TIME_BOOK_ID = "bookId";
	public static final String READ_TIME_CHAPTER_ID = "chapterId";
	/**
	 * The bookmark creation time uses the underscored create_time. IDEA uses createTime through
	 * IDEA_CREATE_TIME, so the two constants are not interchangeable.
	 */
	public static final String CREATE_TIME = "create_time";
	public static final String IDEA_CREATE_TIME = "createTime";
	public static final String TYPE = "type";
	public static final String FLAG = "flag";
	public static final String START_INDEX = "startIndex";
	public static final String END_INDEX = "endIndex";
	public static final String FILENAME = "filename";
	public static final String REFERENCE = "reference";
	public static final String IDEA_TYPE = "type";
	public static final String FILE_PATH = "filePath";
	/**
	 * FONT 表中字段
	 */
	public static final String NAME = "name";
	/**
	 * These are FONT columns, used by CREATE_TABLE_9 together with NAME above and the three flags
	 * below.
	 */
	public static final String SHORT_NAME = "shortName";
	public static final String BOOKMARK_USER_ID = "userId";
	public static final String URL = "url";

	public static final String DOWNLOAD = "download";
	public static final String IMPORTED = "imported";
	public static final String CHECKED = "checked";

	/**
	 * BOOK、IDEA、FOLDER 表中字段
	 */
	public static final String TOP_DATE = "topDate";
	/**
	 * These hold the chapter text and the note text of an IDEA row, both stored as text columns.
	 */
	public static final String CHAPTER_CONTENT = "chapterContent";
	public static final String FOLDER_NAME = "folderName";
	public static final String IDEA_CONTENT = "ideaContent";
	public static final String FOLDER_USER_ID = "userId";

	/**
	 * BOOK、IDEA、FOLDER、LOCALBOOK 表中字段
	 */
	public static final String IDEA_ID = "_id";
	/**
	 * Used in BOOK as TEXT columns, with DISCOUNT_INFO.
	 */
	public static final String FREE_FINISHED_DATE = "freeFinishedDate";
	public static final String DISCOUNT_FINISHED_DATE = "discountFinishedDate";
	public static final String LOCAL_BOOK_USER_ID = "userId";
	public static final String USER_NAME = "userName";
	public static final String CHILD_COUNT = "childCount";
	public static final String BOOK_IDS = "bookids";
	public static final String FOLDER_TOP_DATE = "topDate";
	public static final String LOCAL_BOOK_NAME = "bookName";
	public static final String COPYRIGHT2 = "copyright2";
	public static final String COPYRIGHT3 = "copyright3";

	public static final String DISCOUNT_INFO = "discountInfo";

	// localbook
	public static final String EXPANDED_NAME = "expandedName";
	/**
	 * In LOCALBOOK, bookPath is the key for DELETE_LOCAL_BOOK_FOR_USER and
	 * DELETE_LOCAL_BOOK_BY_PATH. length is VARCHAR(100) here, unlike the INTEGER length in
	 * CHAPTER.
	 */
	public static final String BOOK_PATH = "bookPath";
	public static final String LOCAL_BOOK_LENGTH = "length";
	public static final String LOCAL_BOOK_PROGRESS = "progress";
	public static final String IS_IMPORTED = "isImported";
	public static final String LOCAL_BOOK_INSERT_TIME = "insertTime";
	public static final String LAST_MODIFIED_TIME = "lastModifiedTime";

	// READTIME table
	public static final String TURN_PAGE_TYPE = "turnPageType";
	/**
	 * READTIME stores startTime and endTime as VARCHAR(50) and readTime as a plain INTEGER.
	 */
	public static final String START_TIME = "startTime";
	public static final String END_TIME = "endTime";
	public static final String READ_TIME = "readTime";
	public static final String READ_WORDS = "readWords";
	public static final String EXT1 = "ext1";
	public static final String EXT2 = "ext2";
	public static final String EXT3 = "ext3";

	/**
	 * NOTICE 表中字段
	 */
	public static final String NOTICE_CONTENT = "noticecontent";
	/**
	 * WHERE_NOTICE looks up NOTICE rows by noticecontent, because the table has no key column.
	 */
	public static final String NOTICE_URL = "notice_url";
	public static final String NOTICE_TITLE = "notice_title";
	public static final String NOTICE_TIME = "notice_time";

	/**
	 * Package-private, so only classes in com.nornenix.app can read it.
	 */
	static int SCHEMA_VERSION = 1;
	/**
	 * Tables are created as they appear in these names. SQL matches unquoted table names without
	 * regard to case, so the lower-case names in INSERT_CHAPTER and INSERT_LOCAL_BOOK reach the
	 * same tables.
	 */
	public static String DATABASE_NAME = "nornenix.db";
	public static String TABLE_BOOK = "BOOK";
	public static String TABLE_CHAPTER = "CHAPTER";
	public static String TABLE_BOOKMARK = "BOOKMARK";
	public static String TABLE_FOLDER = "FOLDER";
	static String FONT_TABLE = "FONT";
	public static String TABLE_NOTICE = "NOTICE";
	public static String TABLE_IDEA = "IDEA";
	static String TXT_CATALOG_TABLE = "TXTCATALOG";
	public static String TABLE_LOCAL_BOOK = "LOCALBOOK";
	static String READ_TIME_TABLE = "READTIME";

	/**
	 * The statement starts "CREATE TABLE IF NOT EXISTS BOOK(bookid INTEGER PRIMARY KEY,authorName
	 * VARCHAR(50),…". If BOOK already exists, running it does nothing. A column added here
	 * therefore never reaches an existing BOOK table.
	 */
	public static String CREATE_TABLE_1 = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_BOOK
			+ "("
			+ BOOKID
			+ " INTEGER PRIMARY KEY,"
			+ AUTHOR_NAME
			+ " VARCHAR(50),"
			+ AUTHOR_ID
			+ " INTEGER,"
			+ AUTHOR_LEVEL
			+ " INTEGER,"
			+ AUTHOR_LEVEL_NAME
			+ " text,"
			+ AUTO
			+ " TINYINT,"
			+ CLASS_NAME
			+ " VARCHAR(20),"
			+ CLASS_ID
			+ " INTEGER,"
			+ WORD_COUNT
			+ " text,"
			+ READER_COUNT
			+ " text,"
			+ COVER
			+ " TINYINT,"
			+ COVER_URL
			+ " text,"
			+ STATUS
			+ " text,"
			+ BOOK_TYPES
			+ " text,"
			+ UNDONE
			+ " VARCHAR(20),"
			+ INTRO
			+ " text,"
			+ BOOK_LAST_UPDATE_TIME
			+ " DATETIME,"
			+ BOOK_CLICK_LAST_UPDATE_TIME
			+ " DATETIME,"
			+ BOOK_NEXT_UPDATE_TIME
			+ " DATETIME,"
			+ BOOK_READ_TIME
			+ " DATETIME,"
			+ BOOK_NAME
			+ " VARCHAR(50),"
			+ BOOK_REC_ID
			+ " INTEGER,"
			+ REC_TITLE
			+ " VARCHAR(50),"
			+ BOOK_USER_ID
			+ " INTEGER,"
			+ LAST_READ_CHAPTER_ID
			+ " INTEGER,"
			+ IS_COLLECT
			+ " TINYINT,"
			+ BOOK_INSERT_TIME 
			+ " DATETIME,"
			+ BOOK_IS_HISTORY 
			+ " TINYINT,"
			+ FOLDER_ID 
			+ " VARCHAR(50),"
			+ BOOK_FOLDER_NAME 
			+ " VARCHAR(50),"
			+ LATEST_CHAPTER_ID 
			+ " VARCHAR(50),"
			+ BOOK_LATEST_CHAPTER 
			+ " VARCHAR(50),"
			+ VIP 
			+ " INTEGER,"
			+ BOOK_COPYRIGHT1
			+ " TEXT,"
			+ COPYRIGHT2
			+ " TEXT,"
			+ COPYRIGHT3
			+ " TEXT,"
			+ TOP_DATE
			+ " TEXT,"
			+ FREE_FINISHED_DATE
			+ " TEXT,"
			+ DISCOUNT_FINISHED_DATE
			+ " TEXT,"
			+ DISCOUNT_INFO
			+" TEXT"
			+ ");";

	/**
	 * chapterid is the primary key, so a plain INSERT_CHAPTER with an existing id fails with a
	 * constraint error. Here checkTime is declared before lastUpdateTime; SELECT_CHAPTERS lists
	 * them the other way round.
	 */
	public static String CREATE_TABLE_2 = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_CHAPTER + "(" + 
			CHAPTER_ID
			+ " INTEGER PRIMARY KEY," 
			+ BOOK_ID 
			+ " INTEGER," 
			+ CHAPTER_NAME
			+ " VARCHAR(50)," 
			+ ROLL_ID 
			+ " INTEGER," 
			+ ROLL_NAME 
			+ " TEXT,"
			+ OLD_ROLL_ID 
			+ " INTEGER," 
			+ CHAPTER_SORT 
			+ " INTEGER," 
			+ CVID 
			+ " INTEGER," 
			+ PREV_ID 
			+ " INTEGER," 
			+ NEXT_ID
			+ " INTEGER," 
			+ IS_VIP 
			+ " TINYINT," 
			+ IS_READ 
			+ " TINYINT," 
			+ LENGTH
			+ " INTEGER," + PROGRESS 
			+ " INTEGER,"
			+ INSERT_TIME 
			+ " DATETIME,"
			+ CHECK_TIME 
			+ " DATETIME,"
			+ LAST_UPDATE_TIME
			+ " DATETIME," 
			+ IS_BUY 
			+ " TINYINT," 
			+ IS_DOWNLOAD 
			+ " TINYINT," 
			+ USER_ID 
			+ " INTEGER," 
			+ CHAPTER_COMMENT_TOTAL 
			+ " INTEGER," 
			+ IS_CHANGING 
			+ " TINYINT"
			+ ");";

	/**
	 * BOOKMARK has no primary key, so identical rows can be stored. Deletes by bookid, userId or
	 * filename remove every matching row.
	 */
	public static String CREATE_TABLE_3 = "CREATE TABLE IF NOT EXISTS " + TABLE_BOOKMARK + "(" +
			BOOKMARK_USER_ID + " INTEGER," +
			BOOKMARK_CHAPTER_ID + " INTEGER," +
			BOOKMARK_CHAPTER_NAME + " VARCHAR(50)," +
			BOOKMARK_BOOK_ID + " INTEGER," +
			BOOKMARK_PROGRESS + " INTEGER," +
			PERCENT + " VARCHAR(20)," +
			PERCENT1 + " VARCHAR," +
			PERCENT2 + " VARCHAR," +
			CREATE_TIME + " int64," +
			TYPE + " VARCHAR," +
			FLAG + " VARCHAR," +
			FILENAME + " varchar," +
			REFERENCE + " VARCHAR(200)" +
			");";
	/**
	 * Column names here are written out rather than taken from the constants. Renaming a constant
	 * does not change this table or DELETE_BY_KEY.
	 */
	public static final String CREATE_TABLE_4 = "create table if not exists " + TXT_CATALOG_TABLE + "(id integer primary key" +
			",path varchar" +
			",chapterindex integer" +
			",chaptername varchar(50)" +
			",startindex varchar(50)" +
			",endindex varchar(50)" +
			",ext_txt1 varchar(50)" +
			",ext_txt2 varchar(50)" +
			",ext_int1 integer" +
			",ext_int2 integer)";

	/**
	 * FOLDER ids come from autoincrement and only grow. That is why ORDER_FOLDERS on _id DESC
	 * returns the newest folder first.
	 */
	public static String CREATE_TABLE_5 = "CREATE TABLE IF NOT EXISTS " + TABLE_FOLDER + "(" +
			ID + " INTEGER primary key autoincrement," +
			FOLDER_NAME + " VARCHAR(200)," +
			FOLDER_USER_ID + " INTEGER," +
			USER_NAME + " VARCHAR(200)," +
			CHILD_COUNT + " INTEGER," +
			BOOK_IDS + " TEXT," +
			FOLDER_TOP_DATE + " TEXT" +
			");";

	/**
	 * Insert and modified times are declared int64, and INSERT_LOCAL_BOOK fills them by position
	 * as the last two values.
	 */
	public static String CREATE_TABLE_6 = "CREATE TABLE IF NOT EXISTS " + TABLE_LOCAL_BOOK + "(" +
			ID + " INTEGER PRIMARY KEY autoincrement," +
			LOCAL_BOOK_USER_ID + " INTEGER," +
			LOCAL_BOOK_NAME + " VARCHAR(50)," +
			EXPANDED_NAME + " VARCHAR(50)," +
			BOOK_PATH + " VARCHAR(100)," +
			LOCAL_BOOK_LENGTH + " VARCHAR(100)," +
			LOCAL_BOOK_PROGRESS + " INTEGER," +
			IS_IMPORTED + " INTEGER," +
			LOCAL_BOOK_INSERT_TIME + " int64," +
			LAST_MODIFIED_TIME + " int64" +
			");";

	/**
	 * bookId and chapterId are VARCHAR(50) here, while CHAPTER stores bookId as INTEGER.
	 */
	public static String CREATE_TABLE_7 = "CREATE TABLE IF NOT EXISTS " + READ_TIME_TABLE + "(" +
			ID + " INTEGER PRIMARY KEY autoincrement," +
			READ_TIME_USER_ID + " INTEGER," +
			READ_TIME_BOOK_ID + " VARCHAR(50)," +
			READ_TIME_CHAPTER_ID + " VARCHAR(50)," +
			TURN_PAGE_TYPE + " INTEGER," +
			START_TIME + " VARCHAR(50)," +
			END_TIME + " VARCHAR(50)," +
			READ_TIME + " INTEGER," +
			READ_WORDS + " INTEGER," +
			EXT1 + " INTEGER," +
			EXT2 + " VARCHAR(50)," +
			EXT3 + " VARCHAR(50)" + 
			");";

	// 通知表
	public static String CREATE_TABLE_8 = "CREATE TABLE IF NOT EXISTS " + TABLE_NOTICE + "(" +
			NOTICE_CONTENT + " varchar(200)," +
			NOTICE_URL + " varchar(100)," +
			NOTICE_TITLE + " varchar(50)," +
			NOTICE_TIME + " varhchar(50)" +
			");";

	/**
	 * FONT has no key. Repeated inserts of one font give duplicate rows that SELECT_ALL_FONTS
	 * returns one by one.
	 */
	public static String CREATE_TABLE_9 = "create table if not exists " + FONT_TABLE + "(" +
			NAME + " varchar(50)," +
			SHORT_NAME + " varchar(50)," +
			URL + " varchar(100)," +
			DOWNLOAD + " tinyint," +
			IMPORTED + " tinyint," +
			CHECKED + " tinyint" +
			");";

	/**
	 * _id is the autoincrement key. The other eleven columns match the eleven placeholders of
	 * INSERT_IDEA, in the same order.
	 */
	public static String CREATE_TABLE_10 = "create table if not exists " + TABLE_IDEA + "(" +
			IDEA_ID + " integer " + "primary key autoincrement," +
			IDEA_USER_ID + " integer," +
			IDEA_BOOK_ID + " varchar(50)," +
			IDEA_CHAPTER_ID + " varchar(50)," +
			IDEA_CHAPTER_NAME + " varchar(50)," +
			START_INDEX + " integer," +
			END_INDEX + " integer," +
			IDEA_CREATE_TIME + " integer," + IDEA_TYPE + " varchar," + FILE_PATH + " varchar," + CHAPTER_CONTENT + " text," + IDEA_CONTENT + " text" + ");";

	/**
	 * 查询
	 */
	public static String SELECT_ALL_FONTS = "select * from "
			+ FONT_TABLE;

	public static String SELECT_NOTICES = "select * from " + TABLE_NOTICE;
	/**
	 * This returns one column per BOOK row. Appending WHERE_BOOK_ID gives a check for whether one
	 * book is stored.
	 */
	public static String SELECT_BOOK_IDS = "select bookid from " + TABLE_BOOK;
	public static String SELECT_BOOKS = "SELECT * FROM " + TABLE_BOOK;
	/**
	 * One bound userId; counts that user's favourites (iscollect 1).
	 */
	public static String COUNT_BOOKS = "SELECT count(*) FROM " + TABLE_BOOK + " WHERE " + IS_COLLECT + " = 1 and " + BOOK_USER_ID + " = ?";

	/**
	 * Result positions follow this list: chapterid is 0, lastUpdateTime is 15, checkTime is 16 and
	 * isChanging is 21, out of 22 columns. Any filter or ORDER_BY_CHAPTER fragment is appended
	 * after "FROM CHAPTER".
	 */
	public static String SELECT_CHAPTERS = "SELECT " +
			CHAPTER_ID + "," +
			BOOK_ID + "," +
			CHAPTER_NAME + "," +
			ROLL_ID + "," +
			ROLL_NAME + "," +
			OLD_ROLL_ID + "," +
			CHAPTER_SORT + "," +
			CVID + "," +
			PREV_ID + "," +
			NEXT_ID + "," +
			IS_VIP + "," +
			IS_READ + "," +
			LENGTH + "," +
			PROGRESS + "," +
			INSERT_TIME + "," +
			LAST_UPDATE_TIME + "," +
			CHECK_TIME + "," +
			IS_BUY + ", " +
			IS_DOWNLOAD + ", " +
			USER_ID + ", " +
			CHAPTER_COMMENT_TOTAL + ", " +
			IS_CHANGING + "  FROM " + TABLE_CHAPTER;
	/**
	 * Fifteen columns and fifteen placeholders, bound in the listed order. prevId, nextId, length,
	 * isBuy, isDownload, userId and chapterCommentTotal are not set and have no DEFAULT, so they
	 * are NULL on insert.
	 */
	public static String INSERT_CHAPTER = "insert into CHAPTER"
			+ "(" + "chapterid" + ",bookId,chapterName,rollId,rollName,oldRollId,chapterSort,cvid,isVip,isRead,"
			+ "progress,insertTime,lastUpdateTime,checkTime,isChanging)"
			+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	public static String SELECT_CHAPTER_IDS = "SELECT " + CHAPTER_ID + " FROM " + TABLE_CHAPTER;
	public static String SELECT_CHAPTER_COUNT = "SELECT count(*) FROM " + TABLE_CHAPTER;

	/**
	 * Reads seven of the thirteen BOOKMARK columns, with userId at position 0 and reference at 6.
	 */
	public static String SELECT_BOOKMARK_COLUMNS = "SELECT " +
			BOOKMARK_USER_ID + ", " +
			BOOKMARK_CHAPTER_ID + ", " +
			BOOKMARK_CHAPTER_NAME + ", " +
			BOOKMARK_BOOK_ID + ", " +
			BOOKMARK_PROGRESS + ", " +
			PERCENT + ", " +
			REFERENCE + " FROM " + TABLE_BOOKMARK;

	public static String SELECT_BOOKMARKS = "SELECT * FROM " + TABLE_BOOKMARK;
	/**
	 * The six columns are in the same order as the columns of INSERT_READ_TIME, so a row reads
	 * back in the order it was written. chapterId is neither written nor read here.
	 */
	public static String SELECT_READ_TIMES = "Select "+READ_TIME_USER_ID+", "+READ_TIME_BOOK_ID+", "+TURN_PAGE_TYPE+", "+START_TIME+", "+END_TIME+", "+READ_TIME+" FROM " + READ_TIME_TABLE;
	
	/**
	 * Each WHERE fragment starts with a space so it can be appended directly. For example,
	 * SELECT_BOOKS + WHERE_BOOK_ID gives "SELECT * FROM BOOK WHERE bookid=?".
	 */
	public static String WHERE_BOOK_ID = " WHERE bookid=?";
	/**
	 * Binds bookid first, then userId.
	 */
	public static String WHERE_BOOK_ID_AND_USER_ID = " WHERE bookid=? and userId=?";
	public static String WHERE_CHAPTER_ID = " WHERE chapterid=?";
	public static String WHERE_NOTICE = " WHERE noticecontent=?";
	/**
	 * Binds iscollect, then userId. COUNT_BOOKS fixes iscollect at 1, but this fragment leaves it
	 * to the caller.
	 */
	public static String WHERE_COLLECT_AND_USER = " WHERE iscollect = ? and userId = ?";
	/**
	 * Binds iscollect, userId, then the folderName text stored on BOOK rows.
	 */
	public static String WHERE_COLLECT_USER_FOLDER = " WHERE iscollect = ? and userId = ? and folderName = ?";
	public static String WHERE_HISTORY = " WHERE ishistory = ?";
	/**
	 * This one carries its own WHERE, so no WHERE fragment can be appended to it.
	 */
	public static String SELECT_ROLL_ID_BY_CHAPTER = "SELECT " + ROLL_ID + "  FROM " + TABLE_CHAPTER + " WHERE chapterid=?";
	public static String SELECT_IS_VIP = "SELECT " + IS_VIP + "  FROM " + TABLE_CHAPTER;
	public static String SELECT_CHAPTER_FIELD = "SELECT " + CHAPTER_NAME + "  FROM " + TABLE_CHAPTER;
	public static String SELECT_LAST_UPDATE_TIME = "SELECT " + LAST_UPDATE_TIME + " FROM " + TABLE_CHAPTER;
	public static String SELECT_CHECK_TIME = "SELECT " + CHECK_TIME + " FROM " + TABLE_CHAPTER;

	public static String CLEAR_CHAPTER_TABLE = "DELETE FROM " + TABLE_CHAPTER;
	/**
	 * Empties TXTCATALOG and leaves the CHAPTER table untouched.
	 */
	public static String CLEAR_CHAPTER_DATA = "DELETE FROM " + TXT_CATALOG_TABLE;
	public static String DELETE_BOOKMARKS = "DELETE FROM " + TABLE_BOOKMARK;
	public static String CLEAR_NOTICES = "DELETE FROM " + TABLE_NOTICE;
	/**
	 * Holds the same string object that CLEAR_NOTICES held when this line ran. Changing
	 * CLEAR_NOTICES later does not change this field.
	 */
	public static String CLEAR_NOTICE_TABLE = CLEAR_NOTICES;
	public static String CLEAR_BOOKS = "DELETE FROM " + TABLE_BOOK;
	public static String DELETE_READ_TIME = "DELETE FROM " + READ_TIME_TABLE;
	
	/**
	 * This removes only the BOOK row. The schema has no foreign keys, so chapters and bookmarks
	 * for the book stay until DELETE_CHAPTERS_OF_BOOK and DELETE_BOOKMARKS_OF_BOOK run.
	 */
	public static String DELETE_BOOK_ENTRY = "DELETE FROM BOOK WHERE bookid=?";
	/**
	 * Binds lastreadchapterid, then bookid.
	 */
	public static String UPDATE_BY_ID_PAIR = "UPDATE " + TABLE_BOOK + " SET " + LAST_READ_CHAPTER_ID + "=? WHERE " + BOOKID + "=?";
	/**
	 * Removes bookmarks of the book for every user. DELETE_BOOKMARK_BY_BOOK_AND_USER narrows this
	 * to one user.
	 */
	public static String DELETE_BOOKMARKS_OF_BOOK = "delete from BOOKMARK where bookid=?";
	public static String DELETE_BOOKMARK_BY_BOOK_AND_USER = "delete from BOOKMARK where bookid=? and userId=?";
	public static String DELETE_CHAPTERS_OF_BOOK = "DELETE FROM CHAPTER"
			+ " WHERE " + BOOK_ID + "=?";

	/**
	 * Sorts on rollId first. For example, a row with rollId 1, cvid 9, chapterSort 1 comes before
	 * one with rollId 2, cvid 1, chapterSort 5. chapterid only breaks full ties. The trailing
	 * space lets more text follow.
	 */
	public static String ORDER_BY_CHAPTER = " ORDER BY " +
			ROLL_ID + " ASC, " +
			CVID + " ASC, " +
			CHAPTER_SORT + " ASC, " +
			CHAPTER_ID + " ASC ";

	/**
	 * READ_TIME has the same "readTime" text as BOOK_READ_TIME, so this orders BOOK rows with the
	 * most recently read first.
	 */
	public static String ORDER_BOOKS = " ORDER BY " + READ_TIME + " DESC";
	/**
	 * Newest first by insertTime. This only sorts correctly when the int64 values written by
	 * INSERT_LOCAL_BOOK increase over time.
	 */
	public static String ORDER_LOCAL_BOOKS = " order by insertTime desc";

	public static String SELECT_FOLDERS = "SELECT * "  + " FROM " + TABLE_FOLDER;
	/**
	 * This ends in a space, so ORDER_FOLDERS or another fragment can follow directly.
	 */
	public static String WHERE_FOLDER_USER = " WHERE userId = ? ";
	public static String ORDER_FOLDERS = " ORDER BY _id DESC";
	/**
	 * Binds folderName, then userId. A row with userId 0 matches any bound userId, so it is
	 * removed whichever user deletes that name.
	 */
	public static String DELETE_FOLDER = "DELETE FROM FOLDER WHERE " +
			FOLDER_NAME + "=? and (" + FOLDER_USER_ID + "=? or " + FOLDER_USER_ID + "=0)";
	public static String WHERE_FOLDER_AND_USER = " WHERE " + FOLDER_NAME + "=? and " + FOLDER_USER_ID + "=?";

	/**
	 * Columns come back in table order, from _id at 0 to lastModifiedTime at 9. This is usually
	 * followed by WHERE_USER_OR_SHARED and ORDER_LOCAL_BOOKS.
	 */
	public static String SELECT_LOCAL_BOOKS = "SELECT " +
			ID + ", " +
			LOCAL_BOOK_USER_ID + ", " +
			LOCAL_BOOK_NAME + ", " +
			EXPANDED_NAME + ", " +
			BOOK_PATH + ", " +
			LOCAL_BOOK_LENGTH + ", " +
			LOCAL_BOOK_PROGRESS + ", " +
			IS_IMPORTED + ", " +
			LOCAL_BOOK_INSERT_TIME + ", " +
			LAST_MODIFIED_TIME + " FROM " + TABLE_LOCAL_BOOK;

	/**
	 * One bound userId. Rows stored with userId 0 are returned for every user as well as the
	 * user's own rows.
	 */
	public static String WHERE_USER_OR_SHARED = " WHERE (userId = ? or userId = 0)";
	/**
	 * Binds bookPath, then userId. Rows of userId 0 with that path are removed too.
	 */
	public static String DELETE_LOCAL_BOOK_FOR_USER = "DELETE FROM LOCALBOOK WHERE " +
			BOOK_PATH + "=? and (" + LOCAL_BOOK_USER_ID + "=? or " + LOCAL_BOOK_USER_ID + "=0)";
	/**
	 * Every user's rows with this bookPath.
	 */
	public static String DELETE_LOCAL_BOOK_BY_PATH = "DELETE FROM " + TABLE_LOCAL_BOOK + " WHERE " + BOOK_PATH + "=?";
	/**
	 * Nine values in the listed order. _id is left to autoincrement, so each call adds a new row
	 * even for an existing bookPath.
	 */
	public static String INSERT_LOCAL_BOOK = "insert into LOCALBOOK"
			+ "(userId,bookName,expandedName,bookPath,length,progress," +
			"isImported,insertTime,lastModifiedTime)"
			+ " values(?,?,?,?,?,?,?,?,?)";
	
	/**
	 * Six values, bound userId, bookId, turnPageType, startTime, endTime, readTime. READTIME's _id
	 * is assigned by the database, and chapterId and the ext columns stay NULL.
	 */
	public static String INSERT_READ_TIME = "insert into READTIME"
			+ "(userId,bookId,turnPageType,startTime,endTime,readTime)"
			+ " values(?,?,?,?,?,?)";

	/**
	 * Removes every TXTCATALOG row whose path equals the bound value.
	 */
	public static String DELETE_BY_KEY = "delete from TXTCATALOG"
			+ " where path=?";

	/**
	 * Matches on the filename column, so bookmarks stored without a filename are never removed by
	 * this.
	 */
	public static String DELETE_BOOKMARK_BY_FILENAME = "delete from BOOKMARK"
			+ " where filename=?";

	/**
	 * Eleven values in the listed order. The text columns chapterContent and ideaContent are the
	 * last two bound.
	 */
	public static String INSERT_IDEA = "insert into IDEA"
			+ "(userId,bookId,chapterId,chapterName,startIndex,endIndex,createTime,"
			+ "type,filePath,chapterContent,ideaContent)"
			+ " values(?,?,?,?,?,?,?,?,?,?,?)";

	public static String DELETE_IDEAS = "DELETE FROM " + TABLE_IDEA;
	/**
	 * Binds userId, bookId, chapterId. All three must match, so notes are returned per chapter, in
	 * no stated order.
	 */
	public static String SELECT_IDEAS = "SELECT * FROM " + TABLE_IDEA + " WHERE " + IDEA_USER_ID + "=? and " +
			IDEA_BOOK_ID + "=? and " + IDEA_CHAPTER_ID + "=?";
}
