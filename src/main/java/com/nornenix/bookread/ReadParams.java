/*
 * Holds the settings and state of one reading session as plain fields behind getters and setters:
 * which book and chapter are open and where, how the page is laid out and coloured, what a local
 * file or catalogue entry is, and how the current chapter loaded. Several differently named
 * setters write the same field, so a value set under one name is read back under another. For
 * example, state is reached through get/setState, getErrorCode and get/setChapterType, and format
 * through four setters. getParagraphs creates its list lazily and getVolumeIndex parses the text
 * volume id. copy builds an independent duplicate by serializing the whole object graph and
 * reading it back.
 */
package com.nornenix.bookread;

import com.nornenix.app.webservice.Entity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable so that copy can round-trip it; every non-transient field's type must be
 * serializable too, including Entity.Paragraph and Entity.UserInfo.
 */
public class ReadParams implements Serializable{
    /**
     * Fixed explicitly, so adding or removing fields does not make streams written earlier fail
     * the class version check.
     */
    private static final long serialVersionUID = 7288490904968886389L;
    private String bookId;
    private String chapterId;
    private String bookUrl;       //书的地址
    /**
     * Starts as an empty string rather than null, unlike bookUrl and chapterId, which stay null
     * until set.
     */
    private String chapterUrl = "";  //章节地址
    public  String chapterTitle; //章节名称

    //
    private String chapterName = null;
    /**
     * Starting value used until setBrightness replaces it, so a stored 0 means a value was set,
     * not the default.
     */
    private int    brightness  = -13;     //背景亮度
    private int    pageMode    = 0;       //模式
    /**
     * Stays null until getParagraphs or setParagraphs gives it a list.
     */
    private List<Entity.Paragraph> paragraphs;
    /**
     * Public and independent of textSize; no method converts between this text value and the int
     * size.
     */
    public  String fontSize;
    private int    textSize    = 0; //字体大小
    /**
     * Public, so callers may write it directly as well as through setMarginLeft; both paths reach
     * the same field.
     */
    public  int marginLeft; //左右间距
    private int    marginTop   = 0;        //上下间距
    private int    textColor   = 0;
    private int    bgColor     = 0;
    private int    borderColor = 0;
    private String bookTitle;    //书标题
    private String bookAuthor;    //书作者
    /**
     * A separate field from bookAuthor, each with its own getter and setter; setting one leaves
     * the other unchanged.
     */
    private String author     = ""; //作者
    private String description  = "";  //说明
    private String pageFooter;  //页脚
    private String chapterNumber;   //第几章节
    private long   totalSize    = 0;

    private int lineSpacing;//行间距
    private int lineHeight;//行高
    private int paragraphSpacing;
    private int pageWidth;//页宽
    private String pageText;
    private Entity.UserInfo userInfo;//用户信息

    private boolean nightMode;//是否夜间模式
    private String fontFamily;
    private long lastReadTime; //最后阅读时间
    private String coverUrl;//书封面
    private String bookName;//书名
    private long updateTime;//更新时间
    /**
     * An int kept apart from the text field offset; nothing here keeps the two in step.
     */
    private int startOffset;//阅读起始位置


    private String backgroundImage;//背景图片;


    private String pageTitle;
    private String pageContent;
    private String pageHeader;
    // Where the reader opens: the volume, the chapter's content length and the progress in it,
    // and where the book comes from ("net" for the web).
    private String volumeId;
    /**
     * Written by setChapterContentLength, setChapterLength and setContentLength alike.
     */
    private String chapterContentLength;
    private String readProgress;
    private String source;
    // A local file's path, format, modification time and length.
    private String bookPath;
    /**
     * Written by setFormat, setExpandedName, setType and setBookType alike.
     */
    private String format;
    private long lastModifiedTime;
    private String fileLength;
    // A local file's name, and where in it the reader opens: the bookmark's percent, the byte
    // offset and the chapter's index; a catalogue entry's end offset.
    private String fileName;
    private String percent;
    private String offset;
    private String index;
    private long endOffset;
    // The chapter being read: its place in the catalogue and on the page list, its load state (1
    // loaded; below 0 the error the page shows: -4 no permission, -10 to buy, -7 no network),
    // its discount and when that ends, and the whole-book free tip.
    private int chapterIndex;
    private int pageIndex;
    /**
     * The single field behind getState, getErrorCode and getChapterType, so a load state set under
     * any of those names is seen under all.
     */
    private int state;
    private int disCount;
    private String disCountEndTime;
    private String allBookFreeTip;

    public long getTotalSize() {
        return totalSize;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public String getBookId()
    {
        return bookId;
    }

    public int getTextSize()
    {
        return textSize;
    }

    public String getChapterUrl()
    {
        return chapterUrl;
    }
    public String getPageHeader()
    {
        return pageHeader;
    }
    /**
     * Writes the same field as setTitle and direct writes to the public chapterTitle.
     */
    public void setChapterTitle(String title)
    {
        chapterTitle = title;
    }
    public void setPageText(String text)
    {
        pageText = text;
    }
    public String getPageTitle(){return  pageTitle;}
    public int getMarginTop(){return  marginTop;}
    /**
     * Never returns null: the first call with no list creates an empty ArrayList and keeps it.
     * Later calls return that same live list, so adding to it changes this object.
     */
    public List<Entity.Paragraph> getParagraphs(){
        if (paragraphs == null)
            paragraphs = new ArrayList<Entity.Paragraph>();
        return  paragraphs;
    }

	public String getBookTitle() {
		return bookTitle;
	}

	public String getPageContent() {
		return pageContent;
	}

	public String getChapterNumber() {
		return chapterNumber;
	}

	public long getUpdateTime() {
		return updateTime;
	}


	public String getPageFooter() {
		return pageFooter;
	}

	public Entity.UserInfo getUserInfo()
	{
		return userInfo;
	}

	public int getPageMode() {
		return pageMode;
	}

    public boolean isNightMode() {
        return nightMode;
    }
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }
	public int getPageWidth() {
		return pageWidth;
	}



    public String getChapterTitle() {
        return chapterTitle;
    }

	public String getPageText() {
		return pageText;
	}

	public String getChapterName() {
		return chapterName;
	}

	public String getFontFamily() {
		return fontFamily;
	}

	public int getStartOffset() {
		return startOffset;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getBookName() {
		return bookName;
	}

	public String getBookAuthor() {
		return bookAuthor;
	}

	public String getChapterId() {
		return chapterId;
	}

	public String getBookUrl() {
		return bookUrl;
	}

	public String getAuthor() {
		return author;
	}

	public String getDescription() {
		return description;
	}

	public int getBgColor() {
		return bgColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public int getMarginLeft() {
		return marginLeft;
	}

	public int getLineHeight() {
		return lineHeight;
	}

	public int getParagraphSpacing() {
		return paragraphSpacing;
	}

	public int getBrightness() {
		return brightness;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}

	public long getLastReadTime() {
		return lastReadTime;
	}

	public String getFontSize() {
		return fontSize;
	}


    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setPageWidth(int pageWidth) {
        this.pageWidth = pageWidth;
    }
    /**
     * Leaves every field at its declared default, such as brightness -13 and author "".
     */
    public ReadParams(){
    }

    /**
     * Stores the third argument as the page footer; every other field keeps its default.
     */
    public ReadParams(String bookUrl, String chapterId, String msgText)    {
        this.bookUrl = bookUrl;
        this.chapterId = chapterId;
        this.pageFooter = msgText;
    }

    // The loaded chapter as the chapter loaders copy it from Entity.Chapter: price, neighbours,
    // VIP and purchase state, download state, flag and comment total.
    private int price;
    private String nextId;
    private String previousId;
    private int vip;
    private int purchased;
    private int download;
    private boolean flag;
    private int chapterCommentTotal;

    public void setPrice(int price) {
        this.price = price;
    }

    public void setNextId(String nextId) {
        this.nextId = nextId;
    }

    public void setPreviousId(String previousId) {
        this.previousId = previousId;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    /**
     * Stores the number as decimal text, so setVolumeId(12) keeps "12", which getVolumeIndex turns
     * back into 12.
     */
    public void setVolumeId(int volumeId) {
        setVolumeId(String.valueOf(volumeId));
    }

    public void setPurchased(int purchased) {
        this.purchased = purchased;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setChapterCommentTotal(int chapterCommentTotal) {
        this.chapterCommentTotal = chapterCommentTotal;
    }

    // A catalogue entry of an EPUB book: its content file inside the archive.
    private String href;

    public void setHref(String href) {
        this.href = href;
    }

    public String getHref() {
        return href;
    }

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public void setChapterUrl(String chapterUrl) {
		this.chapterUrl = chapterUrl;
	}

	public void setPageFooter(String pageFooter) {
		this.pageFooter = pageFooter;
	}

    public void setUserInfo(Entity.UserInfo userInfo) {
        this.userInfo = userInfo;
    }

	public void setChapterName(String gotoName) {
		this.chapterName = gotoName;
	}

	public void setPageMode(int pageMode) {
		this.pageMode = pageMode;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}

	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}

	public void setBookAuthor(String bookAuthor) {
		this.bookAuthor = bookAuthor;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setLineHeight(int lineHeight) {
		this.lineHeight = lineHeight;
	}

	public void setLineSpacing(int lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	public void setParagraphSpacing(int paragraphSpacing) {
		this.paragraphSpacing = paragraphSpacing;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}


	public void setAuthor(String author) {
		this.author = author;
	}

	public void setDescription(String description) {
		this.description = description;
	}

    /**
     * Keeps the given list itself rather than a copy; passing null makes the next getParagraphs
     * call start a fresh empty list.
     */
    public void setParagraphs(List<Entity.Paragraph> paragraphs) {
        this.paragraphs = paragraphs;
    }

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setPageContent(String pageContent) {
		this.pageContent = pageContent;
	}

	public void setChapterNumber(String chapterNumber) {
		this.chapterNumber = chapterNumber;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setPageHeader(String pageHeader) {
		this.pageHeader = pageHeader;
	}

	public void setBookUrl(String bookUrl) {
		this.bookUrl = bookUrl;
	}

	public void setStartOffset(int startOffset) {
		this.startOffset = startOffset;
	}

	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}

	public void setLastReadTime(long lastReadTime) {
		this.lastReadTime = lastReadTime;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	public void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
	}

	/**
	 * Static, so it gives the class's stream version without any instance.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	public String getChapterContentLength() {
		return chapterContentLength;
	}

	public void setChapterContentLength(String chapterContentLength) {
		this.chapterContentLength = chapterContentLength;
	}

	/**
	 * Same effect as setChapterContentLength.
	 */
	public void setChapterLength(String chapterContentLength) {
		setChapterContentLength(chapterContentLength);
	}

	/**
	 * Same effect as setChapterContentLength.
	 */
	public void setContentLength(String chapterContentLength) {
		setChapterContentLength(chapterContentLength);
	}

	public String getReadProgress() {
		return readProgress;
	}

	public void setReadProgress(String readProgress) {
		this.readProgress = readProgress;
	}

	/**
	 * Same effect as setReadProgress.
	 */
	public void setProgress(String readProgress) {
		setReadProgress(readProgress);
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setBookPath(String bookPath) {
		this.bookPath = bookPath;
	}

	public String getBookPath() {
		return bookPath;
	}

	/**
	 * Same effect as setBookPath; setFilePath does the same.
	 */
	public void setLocalPath(String bookPath) {
		setBookPath(bookPath);
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getFormat() {
		return format;
	}

	/**
	 * Same effect as setFormat, as are setType and setBookType.
	 */
	public void setExpandedName(String format) {
		setFormat(format);
	}

	public void setLastModifiedTime(long lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public void setFileLength(String fileLength) {
		this.fileLength = fileLength;
	}

	public String getFileLength() {
		return fileLength;
	}

	public void setType(String format) {
		setFormat(format);
	}

	public void setBookType(String format) {
		setFormat(format);
	}

	public void setFilePath(String bookPath) {
		setBookPath(bookPath);
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getIndex() {
		return index;
	}

	public void setEndOffset(long endOffset) {
		this.endOffset = endOffset;
	}

	// The chapter's page count, type and text, its start in the file and the id of the catalogue
	// entry first selected.
	private int pageCount;
	private String content;
	private long start;
	private String startChapterId;
	// The reader's font settings as text: paragraph indent and line spacing.
	private String paragraphIndent;
	private String lineSpace;

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Returns state, the same value getState returns.
	 */
	public int getErrorCode() {
		return state;
	}

	// The chapter loader sets the load state under this name; the reader reads it under both.
	public int getChapterType() {
		return state;
	}

	/**
	 * Overwrites state, so getState and getErrorCode change with it.
	 */
	public void setChapterType(int chapterType) {
		this.state = chapterType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returns chapterTitle, the field setChapterTitle and setTitle write.
	 */
	public String getTitle() {
		return chapterTitle;
	}

	public void setTitle(String title) {
		setChapterTitle(title);
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	/**
	 * Returns endOffset, the field setEndOffset and setEnd write.
	 */
	public long getEnd() {
		return endOffset;
	}

	public void setEnd(long end) {
		setEndOffset(end);
	}

	public String getPercent() {
		return percent;
	}

	// The volume id as a number, 0 when there is none.
	public int getVolumeIndex() {
		// Integer.parseInt throws NumberFormatException for null as well as for bad text, so both
		// cases take the catch branch.
		try {
			return Integer.parseInt(volumeId);
		} catch (NumberFormatException e) {
			// Any id that is not a whole number within int range, such as "v3" or "99999999999",
			// gives 0, just as a missing id does.
			return 0;
		}
	}

	public String getStartChapterId() {
		return startChapterId;
	}

	public void setStartChapterId(String startChapterId) {
		this.startChapterId = startChapterId;
	}

	public int getChapterCommentTotal() {
		return chapterCommentTotal;
	}

	public void setDisCount(int disCount) {
		this.disCount = disCount;
	}

	public void setDisCountEndTime(String disCountEndTime) {
		this.disCountEndTime = disCountEndTime;
	}

	public String getAllBookFreeTip() {
		return allBookFreeTip;
	}

	public void setAllBookFreeTip(String allBookFreeTip) {
		this.allBookFreeTip = allBookFreeTip;
	}

	public void setParagraphIndent(String paragraphIndent) {
		this.paragraphIndent = paragraphIndent;
	}

	public String getLineSpace() {
		return lineSpace;
	}

	public void setLineSpace(String lineSpace) {
		this.lineSpace = lineSpace;
	}

	// A copy that shares nothing with this one, made through the serialized form.
	public ReadParams copy() {
		try {
			// The whole object, including the paragraph list and user info, is written into
			// memory, so the copy shares no mutable object with this one.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(this);
			// Closing flushes the object stream's buffered data into the byte array. Without it,
			// toByteArray could return an incomplete stream and readObject would fail.
			out.close();
			// Reading the bytes back builds new instances of every object the fields reach. The
			// cast holds because the stream's root object is this ReadParams.
			return (ReadParams) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (IOException | ClassNotFoundException e) {
			// A field whose type cannot be serialized surfaces here as NotSerializableException,
			// an IOException, so the caller gets an unchecked exception instead of a copy.
			throw new IllegalStateException(e);
		}
	}
}
