/*
 * Carries one catalogue entry of a book: its ids and titles, where the chapter starts and ends in
 * pages, lines and file offsets, and the row state noted below. It is a plain holder whose setters
 * assign without checks, so keeping start and end values consistent is up to the callers.
 */
package com.nornenix.bookread;

public class CatalogItem  
{
	private int index;
	private String id;

	/**
	 * title and name are separate fields. The second constructor fills only name, so getTitle
	 * stays null until setTitle is called.
	 */
	private String title;
	
	private String name;

	/**
	 * The only field with a non-default initial value: a new item counts one line, while the other
	 * ints are 0 and the strings null.
	 */
	private int lineCount = 1;

	private int level;

	private int wordCount;

	private long timestamp;

	/**
	 * startPage/endPage, startLine/endLine and startOffset/endOffset form ranges; nothing here
	 * checks that an end is at or after its start.
	 */
	private int startPage;

	private int startLine;

	private long startOffset;

	private int pageCount;

	private int chapterIndex;

	private int endPage;

	private int endLine;

	private String subtitle;

	// The catalogue row as BookDatabase reads it: the book, the VIP flag (1 for a VIP chapter),
	// the volume, the read state, the load state (below 0, the error the page shows for the
	// chapter) and the chapter's comment count; for a local book, the end offset in the file.
	private String bookId;
	private int vip;
	private String volumeName;
	private int readState;
	private int loadState;
	private int commentTotal;
	private long endOffset;
	// The page index the chapter's lines were laid out for in the scrolling mode.
	private int pageIndex;

	public int getPageIndex()
	{
		return pageIndex;
	}

	public void setPageIndex(int pageIndex)
	{
		this.pageIndex = pageIndex;
	}

	public String getBookId()
	{
		return bookId;
	}

	public void setBookId(String bookId)
	{
		this.bookId = bookId;
	}

	public int getVip()
	{
		return vip;
	}

	public void setVip(int vip)
	{
		this.vip = vip;
	}

	public void setVolumeName(String volumeName)
	{
		this.volumeName = volumeName;
	}

	public void setReadState(int readState)
	{
		this.readState = readState;
	}

	public int getLoadState()
	{
		return loadState;
	}

	public void setLoadState(int loadState)
	{
		this.loadState = loadState;
	}

	public int getCommentTotal()
	{
		return commentTotal;
	}

	public void setCommentTotal(int commentTotal)
	{
		this.commentTotal = commentTotal;
	}

	public long getEndOffset()
	{
		return endOffset;
	}

	public void setEndOffset(long endOffset)
	{
		this.endOffset = endOffset;
	}

	public int getLineCount()
	{
		return lineCount;
	}

	public void setLineCount(int lineCount)
	{
		this.lineCount = lineCount;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setStartPage(int startPage)
	{
		this.startPage = startPage;
	}

	public void setStartOffset(long startOffset)
	{
		this.startOffset = startOffset;
	}

	public void setWordCount(int wordCount)
	{
		this.wordCount = wordCount;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}


	public void setEndPage(int endPage)
	{
		this.endPage = endPage;
	}

	public void setEndLine(int endLine)
	{
		this.endLine = endLine;
	}


	public void setStartLine(int startLine)
	{
		this.startLine = startLine;
	}

	public void setChapterIndex(int chapterIndex)
	{
		this.chapterIndex = chapterIndex;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}

	public void setPageCount(int pageCount)
	{
		this.pageCount = pageCount;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	/**
	 * url is separate from id. Both constructors leave it null, and setUrl assigns it.
	 */
	private String url;


	/**
	 * Leaves every field at its default except lineCount, which is 1.
	 */
	public CatalogItem()
	{
	}
	

	public String getTitle()
	{
		return title;
	}

	public String getUrl()
	{
		return url;
	}


	public int getChapterIndex()
	{
		return chapterIndex;
	}

	public int getIndex()
	{
		return index;
	}

	public int getStartPage()
	{
		return startPage;
	}

	public long getStartOffset()
	{
		return startOffset;
	}

	public int getWordCount()
	{
		return wordCount;
	}

	public int getLevel()
	{
		return level;
	}

	public String getName()
	{
		return name;
	}

	public String getId()
	{
		return id;
	}

	public String getSubtitle()
	{
		return subtitle;
	}

	public int getEndPage()
	{
		return endPage;
	}

	public int getPageCount()
	{
		return pageCount;
	}

	public int getEndLine()
	{
		return endLine;
	}

	public int getStartLine()
	{
		return startLine;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	/**
	 * The third argument is stored in index, not chapterIndex. new CatalogItem("c9", "Ch 9", 8)
	 * gives getIndex() 8 and getChapterIndex() 0 until setChapterIndex is called; title and url
	 * stay null.
	 */
	public CatalogItem(String id, String name, int chapterIndex)
	{
		this.id = id;
		this.name = name;
		this.index = chapterIndex;
	}
}
