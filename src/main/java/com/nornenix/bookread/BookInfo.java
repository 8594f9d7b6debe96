/*
 * Holds one book's reader state as a serializable bean: identity and file location, details from
 * the server, where reading stands, and purchase and offer flags. Nearly every member is a plain
 * field with a getter and a setter. Alias methods such as setUid, getIntroduction and getPageState
 * forward to those same accessors, so both names read and write one field. The current-chapter
 * object is created with the instance and handed out by reference through four getters. The only
 * logic is a five-entry, access-ordered cache of chapter end links, read and written under the
 * object's lock.
 */
package com.nornenix.bookread;

import android.text.TextUtils;

import com.nornenix.app.webservice.Entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * No field is transient, so Java serialization writes every field, curChapter and the end-link
 * cache included. The cache is an anonymous LinkedHashMap subclass, so it also carries a reference
 * to this enclosing BookInfo.
 */
public class BookInfo implements Serializable
{
	/**
	 * Fixed explicitly so that Java serialization keeps reading stored objects after compatible
	 * edits such as adding a field. Changing the number makes earlier serialized instances fail
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String bookKey;

	private String bookId;

	private String filePath;

	/**
	 * bookDir and bookVersion are public and also have accessors. A direct write has the same
	 * effect as the setter, since the setters only assign.
	 */
	public String bookDir;

	public int bookVersion;

	private String bookFormat;

	private String bookType;

	private String category;

	private String coverUrl;

	private String cover;

	private String bookName;

	private String bookAuthor;

	private String intro;// 简介

	private String bookSource;

	private String sourceUrl;

	private String sourceName;

	private String userId;

	private String userName;

	private String chapterId;

	private int readPosition;

	private String chapterName;

	private String chapterUrl;

	private int chapterCount;

	private int chapterPosition;

	private boolean autoBuy;

	private boolean open;

	private boolean locked;

	private boolean downloaded;

	private String publisher;

	private long lastUpdate;

	private int chapterNo;

	private String updateTime;

	private String lastChapterUrl;

	private String lastChapterId;

	private String lastChapterTitle;

	private boolean old;

	private int pageCount;

	private int wordCount;

	private int status;

	private String serialStatus;

	private String lastChapterName;

	private boolean finished;

	/**
	 * Starts as the empty string, so getPending returns a non-null value on a new object.
	 * setPending stores whatever it gets, null included.
	 */
	private String pending = "";

	// Where reading stands in the chapter, as the reader was opened.
	private String volumeId;

	private String chapterContentLength;

	private String readProgress;

	private boolean wholeDownload;

	// The book's details from the server: copyright lines (enterprise, law, notice), author,
	// counts, monthly and special-offer state.
	private String copyright1;

	private String copyright2;

	private String copyright3;

	private String authorId;

	private int authorLevel;

	private String authorLevelName;

	private String words;

	private String clicks;
	private String assess;

	private String keyword;

	private int monthly;

	private int monthlyBuy;

	private String endBaoyueTime;

	private String specialOffer;

	private int specialOfferBuy;

	private boolean fromBaoyueH5Page;

	private int vip;

	/**
	 * Created with the object, so getCurChapter and its three aliases return a non-null object at
	 * first. setCurChapter and setReadParams replace it outright and accept null, which toString
	 * then reports as curChapter is null=true.
	 */
	private ReadParams curChapter = new ReadParams();

	// access-ordered cache that keeps only the five most recently used chapter end links
	private LinkedHashMap<String, Entity.ChapterEndLink> chapterEndLinks = new LinkedHashMap<String, Entity.ChapterEndLink>(5, 0.75f, true)
	{
		// LinkedHashMap calls this after inserting a new key. Returning true drops the eldest
		// entry, which in access order is the one least recently read or written.
		@Override
		protected boolean removeEldestEntry(Map.Entry eldest)
		{
			// Worked case: with links for ids a to e stored and a read last, the order is b, c, d,
			// e, a. Putting f makes the size 6, so b is evicted and five remain. Putting an
			// existing key only replaces its value, so the size is unchanged and nothing is
			// evicted.
			return size() > 5;
		}

	};

	/**
	 * Static and constant: returns 1 for every book, independent of the instance field
	 * bookVersion.
	 */
	public static long getVersion()
	{
		return 1;
	}

	public long getLastUpdate()
	{
		return lastUpdate;
	}

	public String getChapterUrl()
	{
		return chapterUrl;
	}

	public String getLastChapterName()
	{
		return lastChapterName;
	}

	public String getChapterName()
	{
		return chapterName;
	}

	public String getLastChapterId()
	{
		return lastChapterId;
	}

	public String getChapterId()
	{
		return chapterId;
	}

	public boolean isFinished()
	{
		return finished;
	}

	public boolean isOpen()
	{
		return open;
	}

	public String getLastChapterUrl()
	{
		return lastChapterUrl;
	}

	public int getStatus()
	{
		return status;
	}

	public String getLastChapterTitle()
	{
		return lastChapterTitle;
	}

	public int getWordCount()
	{
		return wordCount;
	}

	public String getIntro()
	{
		return intro;
	}

	public String getSourceUrl()
	{
		return sourceUrl;
	}

	public String getBookKey()
	{
		return bookKey;
	}

	public String getUserId()
	{
		return userId;
	}

	public int getReadPosition()
	{
		return readPosition;
	}

	public String getSourceName()
	{
		return sourceName;
	}

	public boolean isAutoBuy()
	{
		return autoBuy;
	}

	public boolean isDownloaded()
	{
		return downloaded;
	}

	public boolean isOld()
	{
		return old;
	}

	public String getBookId()
	{
		return bookId;
	}


	public String getBookDir()
	{
		return bookDir;
	}

	public String getBookName()
	{
		return bookName;
	}

	public int getChapterNo()
	{
		return chapterNo;
	}

	public String getPublisher()
	{
		return publisher;
	}

	public ReadParams getCurChapter()
	{
		return curChapter;
	}

	public String getCoverUrl()
	{
		return coverUrl;
	}

	public int getPageCount()
	{
		return pageCount;
	}

	public String getUpdateTime()
	{
		return updateTime;
	}

	public String getBookSource()
	{
		return bookSource;
	}

	public int getBookVersion()
	{
		return bookVersion;
	}

	public String getBookAuthor()
	{
		return bookAuthor;
	}

	public String getBookFormat()
	{
		return bookFormat;
	}

	public String getPending()
	{
		return pending;
	}

	public String getBookType()
	{
		return bookType;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getCategory()
	{
		return category;
	}

	public String getCover()
	{
		return cover;
	}

	/**
	 * Synchronized even though it only reads, because in an access-ordered LinkedHashMap a get
	 * moves the entry to the most-recent end, which is a structural change. A null or empty id
	 * returns null without touching the map or its order.
	 */
	public synchronized Entity.ChapterEndLink getChapterEndLink(String contentId)
	{
		return TextUtils.isEmpty(contentId) ? null : chapterEndLinks.get(contentId);
	}

	public String getFilePath()
	{
		return filePath;
	}

	public int getChapterCount()
	{
		return chapterCount;
	}

	public int getChapterPosition()
	{
		return chapterPosition;
	}

	public void setCover(String cover)
	{
		this.cover = cover;
	}

	public void setChapterCount(int chapterCount)
	{
		this.chapterCount = chapterCount;
	}

	public void setBookKey(String bookKey)
	{
		this.bookKey = bookKey;
	}

	public void setFinished(boolean finished)
	{
		this.finished = finished;
	}

	public void setChapterNo(int chapterNo)
	{
		this.chapterNo = chapterNo;
	}

	public void setDownloaded(boolean downloaded)
	{
		this.downloaded = downloaded;
	}

	public void setOld(boolean old)
	{
		this.old = old;
	}

	public void setWordCount(int wordCount)
	{
		this.wordCount = wordCount;
	}

	public void setLastChapterTitle(String lastChapterTitle)
	{
		this.lastChapterTitle = lastChapterTitle;
	}

	public void setLastChapterId(String lastChapterId)
	{
		this.lastChapterId = lastChapterId;
	}

	public void setPageCount(int pageCount)
	{
		this.pageCount = pageCount;
	}

	public void setCoverUrl(String coverUrl)
	{
		this.coverUrl = coverUrl;
	}

	public void setChapterPosition(int chapterPosition)
	{
		this.chapterPosition = chapterPosition;
	}

	public void setAutoBuy(boolean autoBuy)
	{
		this.autoBuy = autoBuy;
	}

	public void setUpdateTime(String updateTime)
	{
		this.updateTime = updateTime;
	}

	/**
	 * Overloaded with setStatus(String), and the argument's static type picks the field.
	 * setStatus(2) stores here, while setStatus("2") stores serialStatus; getStatus returns only
	 * this int.
	 */
	public void setStatus(int status)
	{
		this.status = status;
	}

	/**
	 * The book's serial state as the server sends it; the int status above is the load state.
	 */
	public void setStatus(String serialStatus)
	{
		this.serialStatus = serialStatus;
	}

	public void setSourceName(String sourceName)
	{
		this.sourceName = sourceName;
	}

	public void setOpen(boolean open)
	{
		this.open = open;
	}

	public void setLocked(boolean locked)
	{
		this.locked = locked;
	}

	public void setChapterUrl(String chapterUrl)
	{
		this.chapterUrl = chapterUrl;
	}

	public void setChapterName(String chapterName)
	{
		this.chapterName = chapterName;
	}

	public void setSourceUrl(String sourceUrl)
	{
		this.sourceUrl = sourceUrl;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public void setReadPosition(int readPosition)
	{
		this.readPosition = readPosition;
	}

	public void setChapterId(String chapterId)
	{
		this.chapterId = chapterId;
	}

	public void setLastChapterUrl(String lastChapterUrl)
	{
		this.lastChapterUrl = lastChapterUrl;
	}

	public void setLastChapterName(String lastChapterName)
	{
		this.lastChapterName = lastChapterName;
	}

	public void setIntro(String intro)
	{
		this.intro = intro;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public void setPublisher(String publisher)
	{
		this.publisher = publisher;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	public void setLastUpdate(long lastUpdate)
	{
		this.lastUpdate = lastUpdate;
	}

	public void setPending(String pending)
	{
		this.pending = pending;
	}

	public void setCurChapter(ReadParams curChapter)
	{
		this.curChapter = curChapter;
	}

	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}

	public void setBookSource(String bookSource)
	{
		this.bookSource = bookSource;
	}

	public void setBookDir(String bookDir)
	{
		this.bookDir = bookDir;
	}

	public void setBookId(String bookId)
	{
		this.bookId = bookId;
	}

	public void setBookFormat(String bookFormat)
	{
		this.bookFormat = bookFormat;
	}

	public void setBookAuthor(String bookAuthor)
	{
		this.bookAuthor = bookAuthor;
	}

	public void setBookVersion(int bookVersion)
	{
		this.bookVersion = bookVersion;
	}

	public void setBookName(String bookName)
	{
		this.bookName = bookName;
	}

	public void setBookType(String bookType)
	{
		this.bookType = bookType;
	}

	/**
	 * Takes the same lock as getChapterEndLink. The key is stored as given, without the empty
	 * check the getter makes. A new key beyond five evicts the least recently used link through
	 * removeEldestEntry.
	 */
	public synchronized void putChapterEndLink(String contentId, Entity.ChapterEndLink link)
	{
		chapterEndLinks.put(contentId, link);
	}

	public boolean isLocked()
	{
		return locked;
	}

	// The current chapter's flag (Entity.Chapter.Flag == 1), as the chapter loader hands it.
	private boolean flag;

	public void setFlag(boolean flag)
	{
		this.flag = flag;
	}

	public void setVolumeId(String volumeId)
	{
		this.volumeId = volumeId;
	}

	public void setChapterContentLength(String chapterContentLength)
	{
		this.chapterContentLength = chapterContentLength;
	}

	public void setReadProgress(String readProgress)
	{
		this.readProgress = readProgress;
	}

	public void setWholeDownload(boolean wholeDownload)
	{
		this.wholeDownload = wholeDownload;
	}

	public void setCopyright1(String copyright1)
	{
		this.copyright1 = copyright1;
	}

	public void setCopyright2(String copyright2)
	{
		this.copyright2 = copyright2;
	}

	public void setCopyright3(String copyright3)
	{
		this.copyright3 = copyright3;
	}

	public String getAuthorId()
	{
		return authorId;
	}

	public void setAuthorId(String authorId)
	{
		this.authorId = authorId;
	}

	public void setAuthorLevel(int authorLevel)
	{
		this.authorLevel = authorLevel;
	}

	public void setAuthorLevelName(String authorLevelName)
	{
		this.authorLevelName = authorLevelName;
	}

	public String getWords()
	{
		return words;
	}

	public void setWords(String words)
	{
		this.words = words;
	}

	public void setClicks(String clicks)
	{
		this.clicks = clicks;
	}

	public void setKeyword(String keyword)
	{
		this.keyword = keyword;
	}

	public void setMonthly(int monthly)
	{
		this.monthly = monthly;
	}

	public void setMonthlyBuy(int monthlyBuy)
	{
		this.monthlyBuy = monthlyBuy;
	}

	// The book's details that the reader's first page shows.
	public String getAuthorLevelName()
	{
		return authorLevelName;
	}

	public String getClicks()
	{
		return clicks;
	}

	public String getAssess()
	{
		return assess;
	}

	public void setAssess(String assess)
	{
		this.assess = assess;
	}

	public String getKeyword()
	{
		return keyword;
	}

	public int getMonthly()
	{
		return monthly;
	}

	public int getMonthlyBuy()
	{
		return monthlyBuy;
	}

	public String getEndBaoyueTime()
	{
		return endBaoyueTime;
	}

	public void setEndBaoyueTime(String endBaoyueTime)
	{
		this.endBaoyueTime = endBaoyueTime;
	}

	public void setSpecialOffer(String specialOffer)
	{
		this.specialOffer = specialOffer;
	}

	public void setSpecialOfferBuy(int specialOfferBuy)
	{
		this.specialOfferBuy = specialOfferBuy;
	}

	public void setFromBaoyueH5Page(boolean fromBaoyueH5Page)
	{
		this.fromBaoyueH5Page = fromBaoyueH5Page;
	}

	public int getVip()
	{
		return vip;
	}

	public void setVip(int vip)
	{
		this.vip = vip;
	}

	public String getEnterprise()
	{
		return copyright1;
	}

	public String getEnterpriseName()
	{
		return copyright1;
	}

	public String getCopyrightLaw()
	{
		return copyright2;
	}

	public String getCopyright()
	{
		return copyright3;
	}

	/**
	 * The names the reader's callers use for members above.
	 */
	public void setUid(String userId)
	{
		// Each alias below forwards to the matching accessor instead of touching the field, so the
		// alias and the accessor always behave the same.
		setUserId(userId);
	}

	public void setChapterTitle(String chapterName)
	{
		setChapterName(chapterName);
	}

	public void setLongIntro(String intro)
	{
		setIntro(intro);
	}

	public String getIntroduction()
	{
		return getIntro();
	}

	public void setCoverImage(String coverUrl)
	{
		setCoverUrl(coverUrl);
	}

	public String getAuthorName()
	{
		return getBookAuthor();
	}

	public String getFormat()
	{
		return getBookFormat();
	}

	public String getBookPath()
	{
		return getFilePath();
	}

	public String getSourceType()
	{
		return getBookSource();
	}

	/**
	 * getReadParams, getCurrentChapter and getPageState all return the same curChapter instance as
	 * getCurChapter. A change made through one reference is seen through all of them.
	 */
	public ReadParams getReadParams()
	{
		return getCurChapter();
	}

	public ReadParams getCurrentChapter()
	{
		return getCurChapter();
	}

	public ReadParams getPageState()
	{
		return getCurChapter();
	}

	/**
	 * Replaces curChapter; references obtained earlier from any of the four getters keep pointing
	 * at the old object.
	 */
	public void setReadParams(ReadParams readParams)
	{
		setCurChapter(readParams);
	}

	/**
	 * Goes through putChapterEndLink, so it takes the object's lock and keeps the five-entry
	 * limit.
	 */
	public void saveEndLink(String contentId, Entity.ChapterEndLink link)
	{
		putChapterEndLink(contentId, link);
	}

	@Override
	public String toString()
	{
		// Builds a short text summary. A line break after the file path splits it over two lines,
		// and curChapter is shown only as whether it is null, never its contents.
		StringBuilder builder = new StringBuilder();
		builder.append("BookInfo【");
		builder.append("bookName=").append(bookName).append(',');
		builder.append("bookAuthor=").append(this.bookAuthor).append(',');
		builder.append("bookID=").append(this.bookId).append(',');
		builder.append("fliePath=").append(filePath).append('\n');
		builder.append("bookType=").append(bookType).append(',');
		builder.append("userID=").append(this.userId).append(',');
		builder.append("isOld=").append(old).append(',');
		builder.append("isOpen=").append(open).append(',');
		builder.append("curChapter is null=").append(curChapter == null);
		builder.append("】");
		return builder.toString();
	}

	/**
	 * The whole-book offer the reading menu shows. Nothing is shown until the price is loaded;
	 * the whole price is in cents. A book asks once for the swipe gesture guide while pending.
	 */
	private boolean priceLoaded;
	private int chargeType;
	private int purchaseState;
	private String wholePrice;
	private int wholeSaleState;
	private boolean gestureGuidePending;

	/**
	 * Until assigned, these fields hold the Java defaults: false for the two flags, 0 for the ints
	 * and null for wholePrice.
	 */
	public boolean isPriceLoaded()
	{
		return priceLoaded;
	}

	public int getChargeType()
	{
		return chargeType;
	}

	public int getPurchaseState()
	{
		return purchaseState;
	}

	public String getWholePrice()
	{
		return wholePrice;
	}

	public int getWholeSaleState()
	{
		return wholeSaleState;
	}

	public boolean isGestureGuidePending()
	{
		return gestureGuidePending;
	}

	/**
	 * Plain assignment; nothing in this class clears the flag by itself, so callers reset it
	 * through this setter.
	 */
	public void setGestureGuidePending(boolean gestureGuidePending)
	{
		this.gestureGuidePending = gestureGuidePending;
	}
}
