/*
 * Drives page-mode reading. It loads a chapter's text, either straight from the book loader for
 * text books or through the view callback for others. It splits that text into pages and draws
 * each page into one of two bitmaps, which the inner BitmapSourceImpl hands to the read view.
 * Chapter and page position live on the book's ReadParams, and chapters holds the pages of the
 * current chapter, so every page lookup indexes it by the page index. Every draw passes through
 * showChapterAt, which repaginates when asked and then renders text or a status page. initLayout
 * must run before any load, because it creates the renderer and page content that those paths
 * write to.
 */
package com.nornenix.bookread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import com.nornenix.bookread.ChapterEndInfo;
import com.nornenix.bookread.ReadViewCallback;
import com.nornenix.bookread.backround.ReadTheme;
import com.nornenix.bookread.backround.ThemeColorProvider;
import com.nornenix.bookread.loader.BookLoader;
import com.nornenix.bookread.loader.ChapterSplitter;
import com.nornenix.bookread.loader.EpubBook;
import com.nornenix.bookread.loader.TxtBookLoader;
import com.nornenix.bookread.loader.UmdBook;
import com.nornenix.bookread.BookInfo;
import com.nornenix.bookread.CatalogItem;
import com.nornenix.bookread.Chapter;
import com.nornenix.bookread.LayoutModels;
import com.nornenix.bookread.LineChunk;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.bookread.TextPaginator;
import com.nornenix.bookread.TextPaginator2;
import com.nornenix.bookread.PageRenderer;
import com.nornenix.bookread.ReadAction;
import com.nornenix.bookread.view.ReadViewController;
import com.nornenix.FileUtils;
import com.nornenix.Logger;
import com.nornenix.view.popupwindow.PopupBuilder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.VoiceEvent;
import android.graphics.RectF;
import com.nornenix.bookread.ReadParams;
import com.nornenix.NetworkUtil;
import android.app.Activity;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.AppConfig;
import com.nornenix.BookStorage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornenix.bookread.backround.BackgroundConst;
import com.nornenix.bookread.view.updown.TextLine;
import java.util.Iterator;
import android.view.WindowManager;
import com.nornenix.bookread.view.PageMode;
import com.nornenix.ToastUtil;
import org.greenrobot.eventbus.EventBusWrapper;
import com.nornenix.app.AppGlobals;
import com.nornenix.bookread.ReadActivity;
import com.nornenix.bookread.paragraphcomment.Messages;
import com.nornenix.bookread.view.ReadViewEventListener;
import com.nornenix.UserSession;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.thirdplatform.AnalyticsTracker;
import android.graphics.Rect;
import android.widget.PopupWindow;
import com.nornenix.R;
import com.nornenix.bookread.ReadSettings;
import com.nornenix.bookread.LayoutModels.GlyphMetrics;
import com.nornenix.bookread.LayoutModels.SentenceGroup;
import com.nornenix.bookread.LayoutModels.SentenceRect;
import com.nornenix.bookread.view.ReadView;

public class ReadPresenter implements ReadModel {
    /**
     * Sentences of the current page, built by resetLayout from its line chunks. getPageStrings
     * reads their text and syncSentenceRows their boxes, both in this list's order.
     */
    private ArrayList<LayoutModels.SentenceGroup> sentenceGroups;
    /**
     * Chapter-end settings of the current chapter, replaced by prepareReadConfig each time a
     * chapter is paginated with status 1.
     */
    private ChapterEndInfo readConfig;
    private long loadStartTime;
    private List<ReadTheme> themes;
    private ReadViewCallback viewCallback;
    private long lastLoadTime;
    private ReadTheme currentTheme;
    private PopupBuilder popupBuilder;
    /**
     * Opened once by openBook and reused afterwards. While it is null, startReading lays out but
     * loads no page.
     */
    private BookLoader bookLoader;
    public int currentChapterIndex;
    private PageRenderer pageRenderer;
    private float downTouchY;
    private float touchY;
    private List<String> contentLines;
    /**
     * Pages of the current chapter only, rebuilt by paginate. Each entry is one page and is
     * indexed by the page index in ReadParams, not by chapter.
     */
    private List<Chapter> chapters;
    public int currentPageIndex;
    private boolean pageChanged;
    /**
     * Set by setViewController and cleared by detach. Once it is null, showPage returns before
     * drawing or invalidating anything.
     */
    ReadViewController readViewController;
    /**
     * Header, title and progress data that the renderer draws around a page. It is created in
     * initLayout, so every method that writes to it needs initLayout to have run first.
     */
    private PageRenderer.PageContent pageContent;
    private BookInfo bookInfo;
    public int pageWidth;
    public int pageHeight;
    private int[] pageOffsets;
    /**
     * Tags this class's log lines with its simple name and follows the global Logger level, read
     * on each call rather than fixed at construction.
     */
    protected Logger.LogConfig logConfig = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.logLevel;
        }

        @Override
        public String tag() {
            return ReadPresenter.class.getSimpleName();
        }
    };
    private boolean autoPaginate = true;
    private boolean pageTurnEnabled = true;
    private boolean dataReady = false;
    private boolean firstLoad = true;
    /**
     * Catalogue entries of the book. It starts empty rather than null, and setCatalog and
     * setCatalogItems ignore null or empty lists, so a loaded catalogue is never replaced by an
     * empty one.
     */
    private List<CatalogItem> catalogItems = new ArrayList<>();
    /**
     * One scratch rectangle shared by resetLayout, getSelectedLinesArea and buildSelection. Each
     * of them overwrites its fields, and collectRects clamps them in place, so callers must not
     * keep it between calls.
     */
    private LayoutModels.SentenceRect sentenceRect = new LayoutModels.SentenceRect(0.0F, 0.0F, 0.0F, 0.0F);
    /**
     * Boxes of each sentence, one list per sentence group, filled by syncSentenceRows.
     * drawSelectLines and findPageIndex index into it.
     */
    private List<List<LayoutModels.SentenceRect>> sentenceRects = new ArrayList<>();
    private String chapterTitle = "";
    private int highlightIndex = -1000;
    boolean firstDraw = true;
    final DecimalFormat percentFormat = new DecimalFormat("#0.##");
    /**
     * Counted up by increaseRetryCount and read back as the speech error count. resetSpeechError
     * sets it back to 0.
     */
    private int retryCount = 0;
    /**
     * Set by reloadBook through setReloading. While it is true, canPaginate answers true whatever
     * the book state.
     */
    private boolean isRepaginating = false;
    Context context;
    private PageNavigator pageNavigator;
    /**
     * One event object reused by every reportEvent post. Its code and type are overwritten on each
     * call.
     */
    private VoiceEvent voiceEvent;
    private boolean speaking;
    private ThemeColorProvider colorProvider;
    private long lastActionTime;
    private long lastRefreshTime;
    private PageBitmapSource pageBitmapSource;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private int[] colors;
    private boolean needReconnect;
    private boolean bitmapInUse;
    private boolean pageEnd;
    /**
     * The single busy flag. isBusy, isChapterLoading, isPageLoading and the page source's
     * isLoading all read it, and page turns and catalogue lookups are refused while it is true.
     */
    private boolean loading;
    private int selectionIndex;
    boolean autoScroll;
    /**
     * Set by showPage while it draws. refreshPage and onLayoutDone clear it, and isDrawing reports
     * it.
     */
    private boolean pageLoading;
    private float contentWidth;
    private float pageBottom;
    private float contentHeight;
    /**
     * For each chapter position, the index of the catalogue entry that covers it.
     * loadCatalogFromLocal sizes it to the chapter count, and buildCatalogIndex then fills it.
     */
    private int[] catalogIndexArray;
    private String title;
    private long timestamp;
    /**
     * A value of 0 or below means the page mode comes from the settings, as getPageMode decides.
     */
    public int pageMode;
    private float marginLeft;
    private float marginTop;

    private boolean hasLayout;//布局内容

    private com.nornenix.app.AppRequestOptions imageRequest;

    private VoiceEvent errorEvent;//错误事件

    public int startIndex, endIndex;

    private Entity.Paragraph pageText;

    private long lastTimestamp;

    private boolean paused;

    private boolean firstPage;

    private boolean selectionMode;

    private int selectedLineIndex;

    boolean autoRead;

    private boolean twoPageMode;

    private float availableHeight;
    private float lineHeight;
    private int currentIndex;
    /**
     * Paragraph index of the last sentence that selectSentence picked. getParagraphIndex returns
     * it.
     */
    private int selectedSentence;
    /**
     * Text of the last non-empty selection, joined glyph by glyph. updateSelection and
     * selectSentence set it.
     */
    private String selectedText;
    private boolean turning;
    private int[] offsets;
    private float contentEnd;
    private float contentTop;
    private List<String> keywords;
    /**
     * Lets setCancelType act even when no page or chapter can be turned. It also lets
     * drawSpecialPage show status -12.
     */
    private boolean pendingTurn;
    private com.nornenix.bookread.view.updown.ReadPagePresenter pageLayout;
    private int[] pageBounds;
    private float pageLeftFactor;
    /**
     * When above 0, it replaces the page count as getLastPageIndex's answer.
     */
    public int lastPageIndex;
    private boolean hasNext;
    private float fontScale;
    private boolean ready;
    private boolean selectionEnabled;
    boolean directionNext;
    private boolean scrollFlag;
    private boolean pendingRefresh;
    private boolean nightFlag;

    /**
     * Copied, with pageCount, onto the scratch rect by getSelectedLinesArea.
     */
    public int pageIndex;
    public int pageCount;
    private String chapterName;
    private int currentPosition;

    private boolean brightnessLocked;

    private int dayBrightnessValue;

    /**
     * For local books, mapPageIndex and getPageIndex translate a position to another index through
     * this table.
     */
    private int[] pageMap;
    private boolean loaded;
    private boolean pendingReload;
    private String lastText;
    /**
     * Reading time in milliseconds since resetReadTime. setReadTime adds to it in steps of at most
     * three minutes.
     */
    private long totalReadTime;
    /**
     * Clock reading taken at the last setReadTime or resetReadTime, so each step measures from
     * there.
     */
    private long lastTime;
    private float paragraphSpace;

    public ReadPresenter(Context context) {
        this.context = context;
        pageNavigator = new PageNavigator();
        pageNavigator.setSpan(new LayoutModels.TextSpan(0, 0, 0, null));
        voiceEvent = new VoiceEvent();
        // The colour provider must exist before loadTheme, because loadTheme hands the chosen
        // theme to it. The navigator starts with an empty span so that getPageIndex never sees it
        // null.
        colorProvider = new ThemeColorProvider();
        loadTheme();
    }

    /**
     * True only when the id is non-empty and a file exists at the path that DisplayUtil.buildPath
     * forms from getBookPath and the id.
     */
    private boolean chapterFileExists(String chapterCode) {
        if (TextUtils.isEmpty(chapterCode)) {
            return false;
        }
        if (FileUtils.exists(DisplayUtil.buildPath(getBookPath(), chapterCode))) {
            return true;
        }
        return false;
    }

    /**
     * Converts the current chapter's chapter-end link and stores it as readConfig. It answers
     * whether the link is present with a non-zero enabled value, and paginate passes that answer
     * to setPadPages.
     */
    private boolean prepareReadConfig() {
        ChapterEndInfo config = convertChapterEndLink(getBookInfo()
                .getChapterEndLink(getReadParams().getChapterId()));
        readConfig = config;
        return config != null && config.enabled != 0;
    }

    /**
     * True whenever the current index is not a chapter with a local file, provided the navigator
     * exists. The log about a missing file only adds detail and does not change the answer.
     */
    private boolean checkNeedDownload() {
        int index = getCurrentIndex();
        if (pageNavigator != null && !isChapterAvailable(index)) {
            if (!chapterFileExists(catalogItems.get(index).getId())) {
                Logger.log(logConfig,
                        "isNeedDownload------------->" + catalogItems.get(index).getName());
            }
            return true;
        }
        return false;
    }

    /**
     * && binds tighter than ||, so this reads as (book, params and a positive chapter count) or a
     * pending reload from reloadBook.
     */
    private boolean canPaginate() {
        BookInfo info = bookInfo;
        return info != null && info.getReadParams() != null && bookInfo.getChapterCount() > 0 || needsPagination();
    }

    /**
     * Indexes outside 0 to chapterCount - 1 are dropped silently, as is any call while
     * catalogItems is null. Text books take their content from the loader at once. Other books go
     * through loadChapter, which hands the fetch to the view callback.
     */
    private void loadPage(int pageIndex, ReadAction direction, boolean autoLoad, float charOffset) {
        if (catalogItems != null && pageIndex >= 0 && pageIndex < bookInfo.getChapterCount()) {
            if (DisplayUtil.isTextBook(bookInfo)) {
                loadPageDirect(pageIndex, direction, charOffset);
            } else {
                loadChapter(pageIndex, direction, autoLoad, charOffset);
            }
        }
    }

    private void navigateTo(int targetPage) {
        // Special pages load at offset 0; earlier pages only tell there is no previous chapter,
        // later ones check for new chapters, and the current page does nothing.
        if (isChapterAvailable(targetPage)) {
            loadPage(targetPage, ReadAction.SPECIFIED, false, 0.0F);
        } else if (targetPage < getReadParams().getChapterIndex()) {
            viewCallback.showNoPreviousChapter();
        } else if (targetPage > getReadParams().getChapterIndex()) {
            viewCallback.checkNewChapters(true);
        }
    }

    /**
     * The catalogue entry is found through mapPageIndex. Past the end of the catalogue, the
     * chapter is set without an entry and gets an empty title and a fixed failure text as its
     * content. It is still shown with status 1.
     */
    private void loadPageDirect(int pageIndex, ReadAction direction, float charOffset) {
        int localPage = mapPageIndex(pageIndex);
        CatalogItem catalogItem = localPage < catalogItems.size() ? catalogItems.get(localPage) : null;
        setCurrentChapter(localPage, catalogItem, charOffset);
        if (catalogItem != null) {
            pageContent.setTitle(catalogItem.getName());
            bookInfo.getReadParams().setContent(bookLoader.getContent(catalogItem));
        } else {
            pageContent.setTitle("");
            bookInfo.getReadParams().setContent("内容加载失败");
        }
        // The text is in place: status 1 is what paginate lays out, and a chapter turn's load ends.
        bookInfo.getReadParams().setState(1);
        setLoadingState(false);
        // Even with shouldPaginate false, showPage paginates for status 1, and setCurrentChapter
        // has just set the page count to 0, so the new chapter is laid out afresh.
        dispatchLoad(direction, 1, false);
        reportEvent("loadPageEnd", "normal");
    }

    /**
     * Shows a chapter that is not read straight from the loader. An id starting with '-' or a
     * missing file with no network is shown at once as a status page. Otherwise the loading flag
     * is set and the view callback is asked to fetch the chapter.
     */
    private void loadChapter(int pageIndex, ReadAction direction, boolean autoLoad, float charOffset) {
        int localPage = mapPageIndex(pageIndex);
        CatalogItem catalogItem = localPage < catalogItems.size() ? catalogItems.get(localPage) : null;
        // Entries marked with order 999999 are skipped by the book's chapter offset
        if (!DisplayUtil.isTextBook(bookInfo) && getReadParams().getChapterId().startsWith("-")
                && catalogItem != null && catalogItem.getStartPage() == 999999) {
            localPage += bookInfo.getChapterPosition();
            if (localPage < catalogItems.size()) {
                catalogItem = catalogItems.get(localPage);
            }
        }
        // Nothing is drawn and no flag changes when no catalogue entry exists for the position.
        if (catalogItem == null) {
            return;
        }
        setCurrentChapter(localPage, catalogItem, charOffset);
        pageContent.setTitle(catalogItem.getName());
        if (catalogItem.getId().startsWith("-")) {
            bookInfo.getReadParams().setState(-14);
            endLoad(direction, false);
            return;
        }
        boolean connected = DisplayUtil.isNetworkConnected();
        boolean localExists = chapterFileExists(catalogItem.getId());
        // A missing local file is an error (-7) only with no network; online the chapter is fetched.
        if (!localExists && !connected) {
            bookInfo.getReadParams().setState(-7);
            endLoad(direction, false);
            return;
        }
        Logger.info(logConfig, "loadChapter----->" + catalogItem.getId() + ", " + catalogItem.getName()
                + "--->, direction: " + direction);
        chapterFileExists(catalogItem.getId());
        // The flag is set before the callback is asked to load. While it is set, turns are
        // refused, and drawSpecialPage clears it again when a page is drawn through it.
        setLoadingState(true);
        viewCallback.loadChapter(direction, autoLoad);
        refreshView();
    }

    private void dispatchLoad(ReadAction direction, int status, boolean shouldPaginate) {
        showChapterAt(direction, status, shouldPaginate);
    }

    /**
     * Finds the page that holds the stored percent value by comparing it with each page's first
     * character index. An equal value picks that page, a smaller value picks the page before it,
     * and an empty page picks the last page. Example: pages starting at 0, 420 and 880 with a
     * value of 500 stop at the third page and select index 1. When every page starts below the
     * value, the page index is left as it was. The index field is reset to "0" afterwards.
     */
    private void locatePage() {
        if (chapters != null && bookInfo.getReadParams().getPercent() != null) {
            float percent = Float.valueOf(bookInfo.getReadParams().getPercent());
            Logger.log(logConfig, "locatePage--------11111111-------->percent1: " + percent);
            for (int i = 0; i < chapters.size(); i++) {
                Chapter page = chapters.get(i);
                if (page != null) {
                    List<LineChunk> lines = page.getLineChunks();
                    if (lines != null) {
                        if (lines.isEmpty()) {
                            locatePageAt(chapters.size() - 1);
                            break;
                        }
                        LineChunk line = lines.get(0);
                        if (line != null) {
                            int linePercent = line.startIndex;
                            if (percent == linePercent) {
                                locatePageAt(i);
                                break;
                            }
                            if (percent < linePercent) {
                                i--;
                                locatePageAt(i);
                                break;
                            }
                        }
                    }
                }
            }
            Logger.log(logConfig, "locatePage-------22222--------->page index: "
                    + bookInfo.getReadParams().getPageIndex());
            bookInfo.getReadParams().setIndex(String.valueOf(0));
        }
    }

    /**
     * Any status other than 1, -10 and -4 goes through drawSpecialPage, which picks the status to
     * show from the chapter type. Those three are redrawn directly with pagination forced.
     */
    void refreshPage() {
        int pageStatus = getReadParams().getState();
        if (pageStatus != 1 && pageStatus != -10 && pageStatus != -4) {
            drawSpecialPage(ReadAction.CURRENT, false, true);
            return;
        }
        setPageLoading(false);
        showChapterAt(ReadAction.CURRENT, pageStatus, true);
    }

    /**
     * Lays out the current chapter's text into pages. Statuses -10 and -4 use TextPaginator2 from
     * the stored start offset, and status 1 uses TextPaginator. Any other status leaves chapters
     * empty, and the page count in ReadParams then keeps its old value.
     */
    private void paginate() {
        pageRenderer.reset();
        List<Chapter> pages = chapters;
        if (pages != null) {
            pages.clear();
        } else {
            chapters = new ArrayList<>();
        }
        int status = getReadParams().getState();
        if (status != -10 && status != -4) {
            if (status == 1) {
                // The line width is the page width less the left and right padding. For example,
                // 1080 - 48 - 48 gives 984 pixels. Up-down mode passes true to setKeepTail.
                TextPaginator paginator = TextPaginator.create(pageRenderer, chapters)
                        .setChapterIndex(bookInfo.getReadParams().getChapterId())
                        .setKeepTail(PageMode.fromValue(getPageMode()) == PageMode.MODE_UPDOWN)
                        .setPadPages(prepareReadConfig())
                        .setLineWidth(pageWidth - ReadSettings2.getInstance().getPaddingLeft() - ReadSettings2.getInstance().getPaddingRight())
                        .setBottomLimit(pageHeight)
                        .setExtraSpacing(lineHeight)
                        .setTitle(getReadParams().getTitle());
                ArrayList<LineChunk> returnList = new ArrayList<>();
                // Two passes share one result list: first the chapter title as a title, then the
                // chapter's text.
                paginator.paginate(returnList, bookInfo.getReadParams().getChapterName(),
                        getReadParams().getTitle(), true);
                paginator.paginate(returnList, bookInfo.getReadParams().getContent(),
                        getReadParams().getTitle(), false);
            }
        } else {
            TextPaginator2 paginator2 = TextPaginator2.create(pageRenderer, chapters)
                    .setStartOffset(bookInfo.getReadParams().getStartOffset())
                    .setMaxWidth(pageWidth - ReadSettings2.getInstance().getPaddingLeft() - ReadSettings2.getInstance().getPaddingRight())
                    .setMaxHeight(pageHeight)
                    .setTitle(getReadParams().getTitle());
            ArrayList<LineChunk> returnList = new ArrayList<>();
            paginator2.paginate(returnList, bookInfo.getReadParams().getChapterName(),
                    bookInfo.getBookName(), true);
            paginator2.paginate(returnList, bookInfo.getReadParams().getContent(),
                    bookInfo.getBookName(), false);
        }
        Logger.log(logConfig, "paginate00000------>page count: " + chapters.size());
        // The page count is written only when pages were produced.
        if (!chapters.isEmpty()) {
            bookInfo.getReadParams().setPageCount(chapters.size());
        }
    }

    /**
     * Pages are rebuilt when asked, or when there is no count or no page yet. setCurrentChapter
     * sets the count to 0, so the first show after a chapter change always paginates. locatePage
     * then moves to the stored position.
     */
    private void paginateChapter(boolean repaginate) {
        int pageCount = bookInfo.getReadParams().getPageCount();
        Logger.log(logConfig, "paginateChapter----->page count,isRepaginateChapter: " + pageCount + ", " + repaginate);
        if (pageCount <= 0 || repaginate || chapters == null || chapters.isEmpty()) {
            paginate();
            locatePage();
        }
    }

    /**
     * Passes destruction on to the view controller when one is attached.
     */
    private void releaseRenderer() {
        if (readViewController != null) {
            readViewController.onDestroy();
        }
    }

    private void drawBackground(Bitmap background) {
        pageRenderer.drawBackground(new Canvas(background));
    }

    // Supplies page bitmaps to the view and handles page turns.
    class BitmapSourceImpl implements PageBitmapSource {
        /**
         * Two page bitmaps kept in a ring, created by createBitmaps. rotateBitmaps steps the ring,
         * and showPage draws into one of its slots.
         */
        private CircularList<Bitmap> bitmaps = new CircularList<>(2);

        public BitmapSourceImpl() {
        }

        /**
         * Example: page index 8 of 10 pages gives 9 < 10, which is true. Index 9 gives false,
         * which sends turnNextPage on to the next chapter.
         */
        @Override
        public boolean hasNextPage() {
            return bookInfo.getReadParams().getPageIndex() + 1 < bookInfo.getReadParams().getPageCount();
        }

        @Override
        public boolean hasPrevPage() {
            // Only page 0 has no previous page in the chapter. turnPrevPage then falls back to the
            // previous chapter.
            return bookInfo.getReadParams().getPageIndex() - 1 >= 0;
        }

        @Override
        public void onLayoutChanged(int mode, boolean refresh, boolean animate) {
        }

        @Override
        public void turnNextPage() {
            try {
                if (needReconnect) {
                    needReconnect = false;
                    NetworkUtil.reset();
                }
            } catch (Throwable e) {
            }
            Logger.debug(logConfig, "UniversalPageController: turnNextPage----->isLoading: " + loading);
            // Tries a page within the chapter first, then the next chapter, and otherwise bounces
            // the turn back. Each of the first two branches requires that no load is running.
            if (hasNextPage() && !isBusy()) {
                Logger.debug(logConfig, "UniversalPageController: turnNextPage----->hasNextPage");
                // The index moves before showPage, so the new page is drawn into the next slot
                // with status 1.
                locatePageAt(bookInfo.getReadParams().getPageIndex() + 1);
                showPage(ReadAction.NEXT, 1, false);
                reportEvent("loadPageEnd", "normal");
            } else if (hasNextChapter() && !isBusy()) {
                Logger.info(logConfig, "UniversalPageController: turnNextPage----->hasNextChapter: " + bookInfo.getChapterId());
                // loading is set before the chapter load, so further turns are refused until
                // drawSpecialPage clears it.
                setLoadingState(true);
                loadNextChapter(1, ReadAction.NEXT_CHAPTER);
            } else {
                pageLoading = false;
                // Nothing can be shown. The controller gets the next-page invalidation with true,
                // and the user gets either the new-chapter check or a loading notice.
                readViewController.setNeedInvalidate(false);
                readViewController.invalidateNextPage(true);
                // New chapters, or else the end of the book, are checked for only when a page could
                // load and nothing is busy. Otherwise the user sees the loading message.
                if (canTurn() && !isBusy()) {
                    viewCallback.checkNewChapters(false);
                } else {
                    showToast("正在加载...");
                }
            }
            refreshView();
        }

        @Override
        public ReadParams getCurrentParams() {
            return bookInfo.getReadParams();
        }

        @Override
        public ReadParams getParamsAt(RectF touchRect) {
            return bookInfo.getReadParams();
        }

        /**
         * The first call fills the ring with two bitmaps. Later calls replace both in place with
         * set, so the ring never holds more than two. Each bitmap is page-sized and starts painted
         * with the background.
         */
        @Override
        public void createBitmaps() {
            for (int i = 0; i < 2; i++) {
                if (bitmaps.size() < 2) {
                    bitmaps.add(createBitmap(pageWidth, pageHeight));
                } else {
                    bitmaps.set(i, createBitmap(pageWidth, pageHeight));
                }
            }
        }

        @Override
        public void turnPrevPage() {
            Logger.debug(logConfig, "UniversalPageController--->turnPrePage----11111111111");
            try {
                if (needReconnect) {
                    needReconnect = false;
                    NetworkUtil.reset();
                }
            } catch (Throwable e) {
            }
            // Mirrors turnNextPage: the previous page, then the previous chapter, then a refusal.
            if (hasPrevPage() && !isBusy()) {
                Logger.debug(logConfig, "UniversalPageController--->turnPrePage----22222222222222");
                locatePageAt(bookInfo.getReadParams().getPageIndex() - 1);
                showPage(ReadAction.PREV_PAGE, 1, false);
            } else if (hasPrevChapter() && !isBusy()) {
                Logger.debug(logConfig, "UniversalPageController--->turnPrePage----33333333333");
                setLoadingState(true);
                // The previous chapter loads at offset 0. For a text book, showPage then moves to
                // its last page, because a status-1 PREV_CHAPTER draw sets the index to page count
                // minus one.
                loadPrevChapter(1, ReadAction.PREV_CHAPTER);
            } else {
                readViewController.setNeedInvalidate(false);
                readViewController.invalidatePrevPage(true);
                if (canTurn() && !isBusy()) {
                    viewCallback.showNoPreviousChapter();
                } else {
                    showToast("正在加载...");
                }
            }
            refreshView();
        }

        @Override
        public void loadNextChapter(int currentIndex, ReadAction action) {
            if (hasNextChapter()) {
                // Loads the following chapter starting at offset 0.0f. At the last chapter it
                // checks for new chapters instead.
                loadPage(getReadParams().getChapterIndex() + 1, action, false, 0.0f);
            } else {
                viewCallback.checkNewChapters(false);
            }
        }

        /**
         * Draws one page into a bitmap and tells the view which slot changed. result is the page
         * status: 1 draws text, and other values draw a status page through renderPage. In-place
         * actions (CURRENT and the SPECIFIED kinds) reuse the current bitmap, while turns draw
         * into the first bitmap of nextList(). Pagination runs first when invalidate is set or the
         * status is 1, -4 or -10.
         */
        @Override
        public void showPage(ReadAction action, int result, boolean invalidate) {
            Bitmap bitmap = null;
            if (action == ReadAction.CURRENT || action == ReadAction.SPECIFIED || action == ReadAction.SPECIFIED_PRE || action == ReadAction.SPECIFIED_NEXT) {
                bitmap = bitmaps.current();
            } else if (bitmaps.nextList() != null && !bitmaps.nextList().isEmpty()) {
                bitmap = bitmaps.nextList().get(0);
            }
            // The target is erased to the background before anything is drawn on it.
            if (!bitmapInUse) {
                clearBitmap(bitmap);
            }
            bitmapInUse = false;
            // Without a controller nothing is drawn or invalidated, and the bitmap stays cleared.
            if (readViewController == null) {
                return;
            }
            if (invalidate || result == 1 || result == -4 || result == -10) {
                try {
                    // A pagination failure drops the whole draw. The bitmap stays blank and no
                    // slot is invalidated.
                    paginateChapter(invalidate);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            pageContent.setTitle(getCurrentParams().getTitle());
            pageLoading = true;
            if (result != 1) {
                // For -4 and -10, the paginated text of the current page is drawn under the status
                // page, but only when the index lies within the pages.
                if ((result == -4 || result == -10) && bookInfo.getReadParams().getPageIndex() < chapters.size()) {
                    pageRenderer.drawPage(bitmap, chapters.get(bookInfo.getReadParams().getPageIndex()));
                }
                renderPage(result, bitmap, bookInfo.getReadParams(), action);
            } else {
                // Entering a chapter backwards lands on its last page; for example, 12 pages give
                // index 11. CURRENT writes the index back unchanged, and other actions keep
                // whatever index the caller set.
                if (action == ReadAction.PREV_CHAPTER) {
                    setPageIndex(bookInfo.getReadParams().getPageCount() - 1);
                } else if (action == ReadAction.CURRENT) {
                    setPageIndex(bookInfo.getReadParams().getPageIndex());
                }
                Logger.debug(logConfig, "UniversalPageController--->loadPage--1111111-->pageIndex: " + bookInfo.getReadParams().getPageIndex() + ", " + bookInfo.getReadParams().getChapterIndex());
                pageContent.clearRects();
                pageContent.setChapterId(bookInfo.getReadParams().getChapterId());
                pageContent.setChapterType(result);
                pageRenderer.renderPage(bitmap, pageContent);
                try {
                    // The index is checked because pagination can produce fewer pages than the
                    // stored index.
                    if (bookInfo.getReadParams().getPageIndex() < chapters.size()) {
                        pageRenderer.drawPage(bitmap, chapters.get(bookInfo.getReadParams().getPageIndex()));
                        Logger.debug(logConfig, "UniversalPageController--->loadPage--3333333-->" + chapters.get(bookInfo.getReadParams().getPageIndex()).getLineChunks().size());
                        Logger.info(logConfig, "UniversalPageController--->loadPage------>paragraph count: " + chapters.get(bookInfo.getReadParams().getPageIndex()).getParagraphCount());
                    }
                } catch (Throwable e2) {
                    e2.printStackTrace();
                }
            }
            // Each action invalidates the slot it drew into. Next turns invalidate the next page,
            // previous turns the previous page, and in-place actions the current page.
            if (action == ReadAction.NEXT || action == ReadAction.NEXT_CHAPTER) {
                Logger.debug(logConfig, "UniversalPageController--->loadPage--->22222222-->invalidate next page");
                readViewController.invalidateNextPage(false);
            } else if (action == ReadAction.PREV_PAGE || action == ReadAction.PREV_CHAPTER) {
                readViewController.invalidatePrevPage(false);
            } else if (action == ReadAction.CURRENT || action == ReadAction.SPECIFIED || action == ReadAction.SPECIFIED_NEXT || action == ReadAction.SPECIFIED_PRE) {
                readViewController.invalidateCurrentPage();
            }
        }

        @Override
        public Bitmap getPreviousBitmap() {
            return bitmaps.previous();
        }

        @Override
        public Bitmap getCurrentBitmap() {
            return bitmaps.current();
        }

        @Override
        public Bitmap getNextBitmap() {
            return bitmaps.next();
        }

        /**
         * ARGB_8888 uses 4 bytes a pixel, so a 1080 x 1920 page takes about 8.3 MB. On any failure
         * it calls NetworkUtil.reset and tries once more. If that also fails, null is returned, or
         * a bitmap whose background painting failed.
         */
        @Override
        public Bitmap createBitmap(int width, int height) {
            Bitmap addBitmap = null;
            try {
                addBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                pageRenderer.drawBackground(new Canvas(addBitmap));
                return addBitmap;
            } catch (Throwable th) {
                try {
                    NetworkUtil.reset();
                    addBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    pageRenderer.drawBackground(new Canvas(addBitmap));
                } catch (Throwable th2) {
                }
                return addBitmap;
            }
        }

        /**
         * At the first chapter, the callback shows that there is no previous chapter.
         */
        @Override
        public void loadPrevChapter(int currentIndex, ReadAction action) {
            if (hasPrevChapter()) {
                loadPage(getReadParams().getChapterIndex() - 1, action, false, 0.0f);
            } else {
                viewCallback.showNoPreviousChapter();
            }
        }

        /**
         * The order matters. The old bitmaps are recycled first, and then createBitmaps replaces
         * both slots with set, because the ring already holds two.
         */
        @Override
        public void recreateBitmaps() {
            recycleBitmaps();
            createBitmaps();
        }

        /**
         * Erases to transparent (colour 0) and repaints the background. Null or recycled bitmaps
         * and a missing renderer are skipped, and any exception is swallowed.
         */
        @Override
        public synchronized void clearBitmap(Bitmap bitmap) {
            try {
                if (bitmap != null) {
                    if (!(bitmap.isRecycled() || pageRenderer == null)) {
                        bitmap.eraseColor(0);
                        pageRenderer.drawBackground(new Canvas(bitmap));
                    }
                }
            } catch (Throwable th) {
            }
        }

        /**
         * Recycled bitmaps stay in the ring until createBitmaps replaces them, so getCurrentBitmap
         * can still return one. onSizeChanged treats such a bitmap as no size change.
         */
        @Override
        public void recycleBitmaps() {
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }

        /**
         * Each call moves the ring one step.
         */
        @Override
        public void rotateBitmaps(int position) {
            bitmaps.moveNext();
        }

        @Override
        public boolean onScroll(int position, float yVelocity) {
            return false;
        }

        @Override
        public void destroy() {
            recycleBitmaps();
        }

        @Override
        public boolean isErrorPage() {
            int errorCode = getCurrentParams().getState();
            if (-7 == errorCode || -6 == errorCode || -1 == errorCode || -2 == errorCode) {
                return true;
            }
            return false;
        }

        @Override
        public boolean isPageEnd() {
            return pageEnd;
        }

        /**
         * The members from here map the generic page-source interface onto the methods above.
         * apply, update and onAction all draw through showPage and differ only in the invalidate
         * flag they pass.
         */
        @Override
        public void apply(ReadAction readAction, int width, boolean animate) {
            showPage(readAction, width, animate);
        }

        @Override
        public boolean hasNext() {
            return hasNextPage();
        }

        @Override
        public Bitmap getBitmap(int width, int height) {
            return createBitmap(width, height);
        }

        @Override
        public boolean checkOffset(int offset, float scroll) {
            return onScroll(offset, scroll);
        }

        @Override
        public void seek(int pages) {
            rotateBitmaps(pages);
        }

        @Override
        public void eraseBitmap(Bitmap bitmap) {
            clearBitmap(bitmap);
        }

        @Override
        public void turn(int direction, boolean animate, boolean scroll) {
            onLayoutChanged(direction, animate, scroll);
        }

        @Override
        public void load() {
            createBitmaps();
        }

        @Override
        public void reset() {
            recreateBitmaps();
        }

        @Override
        public void clear() {
            recycleBitmaps();
        }

        /**
         * Ready means a current bitmap exists and no load is running. canTurn, and the presenter's
         * isPageLoaded, use the same test.
         */
        @Override
        public boolean isReady() {
            return bitmaps.current() != null && !isBusy();
        }

        @Override
        public boolean isLoading() {
            return isBusy();
        }

        @Override
        public boolean canTurn() {
            return isReady();
        }

        @Override
        public void prepare() {
            createBitmaps();
        }

        @Override
        public void finish() {
            destroy();
        }

        @Override
        public void update(int result, ReadAction readAction) {
            showPage(readAction, result, false);
        }

        @Override
        public void onAction(int result, ReadAction readAction) {
            showPage(readAction, result, true);
        }

        // Page mode draws bitmaps; it has no up-down text lines to hit or report.
        @Override
        public TextLine findLine(RectF line) {
            return null;
        }

        @Override
        public TextLine getCurrentLine() {
            return null;
        }
    }

    /**
     * 页面需要重新排版
     */
    private void layoutAt(int pageHeight, int pageWidth) {
        // Height comes first in the parameters, and onSizeChanged passes (height, width) to match.
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        ReadSettings2.getInstance().setScreenHeight(pageHeight);
        ReadSettings2.getInstance().setScreenWidth(pageWidth);
        readViewController.setViewSize(pageWidth, pageHeight);
        pageRenderer.updateMetrics();
        // pageBottom adds one top-bottom padding to the page height. contentHeight subtracts that
        // padding twice, once for the top and once for the bottom.
        pageBottom = pageHeight + ReadSettings2.getInstance().getPagePaddingTopBottom();
        contentWidth = ReadSettings2.getInstance().getPageWidth() - ReadSettings2.getInstance().getPagePaddingLeft() * 2 - ReadSettings2.getInstance().getHorizontalPadding() * 2.0F - ReadSettings2.getInstance().getPaddingTop();
        contentHeight = ReadSettings2.getInstance().getPageHeight() - ReadSettings2.getInstance().getPagePaddingTopBottom() - ReadSettings2.getInstance().getPagePaddingTopBottom();
    }

    /**
     * Re-reads the screen metrics and gives the view the page width less the edge width. It
     * recomputes the content box as layoutAt does and then repaginates the current chapter.
     * updateLayout reaches it, so every setter that ends in refreshLayout also repaginates.
     */
    private void layoutNextPage() {
        ReadSettings2.getInstance().updateScreenMetrics();
        pageWidth = ReadSettings2.getInstance().getPageWidth();
        pageHeight = ReadSettings2.getInstance().getPageHeight();
        readViewController.setViewSize(pageWidth - ReadSettings2.getInstance().getEdgeWidth(), pageHeight);
        pageRenderer.updateMetrics();
        pageBottom = pageHeight + ReadSettings2.getInstance().getPagePaddingTopBottom();
        contentWidth = ReadSettings2.getInstance().getPageWidth() - ReadSettings2.getInstance().getPagePaddingLeft() * 2 - ReadSettings2.getInstance().getHorizontalPadding() * 2.0F - ReadSettings2.getInstance().getPaddingTop();
        contentHeight = ReadSettings2.getInstance().getPageHeight() - ReadSettings2.getInstance().getPagePaddingTopBottom() - ReadSettings2.getInstance().getPagePaddingTopBottom();
        paginateChapter(true);
    }

    /**
     * Null or empty lists are ignored, so a loader that gives no chapters leaves the previous
     * catalogue in place.
     */
    private void setCatalogItems(List<CatalogItem> catalogItems) {
        if (catalogItems == null || catalogItems.isEmpty()) return;
        this.catalogItems = catalogItems;
    }

    /**
     * Handles only ids of the form "-N". N is parsed and, when above 0, the id becomes that of
     * catalogue entry N, or of the last entry when N is past the end. Example: "-3" with two
     * entries takes entry 1's id, while "-0" or "-x" leave the id unchanged.
     */
    private void setCurChapter(String chapterId, List<CatalogItem> catalogItems) {
        if (TextUtils.isEmpty(chapterId) || !chapterId.startsWith("-")) return;
        Logger.info(logConfig, "-------setCurChapterId--------->");
        int currentIndex = -1;
        int size = catalogItems.size();
        String hid = chapterId.substring(1);
        try {
            currentIndex = Integer.valueOf(hid);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (currentIndex > 0) {
            CatalogItem catalogItem = currentIndex < size ? catalogItems.get(currentIndex) : catalogItems.get(size - 1);
            bookInfo.getReadParams().setChapterId(catalogItem.getId());
        }
    }

    /**
     * Clamps before storing. With 5 entries, 7 becomes 4 and -2 becomes 0, and an empty catalogue
     * stores 0.
     */
    private void selectCatalogIndex(int index) {
        if (index >= catalogItems.size()) index = catalogItems.size() - 1;
        if (index < 0) index = 0;
        bookInfo.getReadParams().setChapterIndex(index);
    }

    /**
     * Clamps the stored catalog index into range and writes it back. It then records the chapter
     * id of that catalogue entry, or "0" when the entry is null.
     */
    private void syncCatalogPage() {
        // An empty or missing catalogue leaves the params untouched.
        if (bookInfo == null || catalogItems == null || catalogItems.isEmpty()) return;
        int chapterIndex = bookInfo.getReadParams().getChapterIndex();//get current chapter index
        if (chapterIndex >= catalogItems.size()) chapterIndex = catalogItems.size() - 1;
        if (chapterIndex < 0) chapterIndex = 0;
        bookInfo.getReadParams().setChapterIndex(chapterIndex);
        if (catalogItems.get(bookInfo.getReadParams().getChapterIndex()) != null) {
            bookInfo.getReadParams().setStartChapterId(catalogItems.get(bookInfo.getReadParams().getChapterIndex()).getId());
        } else {
            bookInfo.getReadParams().setStartChapterId(String.valueOf(0));
        }
    }

    private void applyStatusBar(boolean hidden) {
        if (hidden) {
            AppConfig.getInstance().updateStatusBar(context, ((Activity) context).getWindow());
        } else {
            AppConfig.getInstance().updateStatusBar(context, ((Activity) context).getWindow());
        }
    }

    /**
     * Positions outside the catalogue are ignored. The entry is looked up through mapPageIndex,
     * but setCurrentChapter gets the unmapped index. Text books handle the cancel here through
     * onTurnCancelled, and other books pass it to the view callback.
     */
    private void cancelTurnPage(int index, ReadViewEventListener.PageTurnCancelType type) {
        if (catalogItems == null || catalogItems.isEmpty() || index >= catalogItems.size() || index < 0) return;//if catalog is empty or index is out of range, do nothing
        int catalogIndex = mapPageIndex(index);
        CatalogItem catalogItem = catalogItems.get(catalogIndex);
        pageContent.setTitle(catalogItem.getName());
        setCurrentChapter(index, catalogItem, 0.0F);
        Logger.debug(logConfig, "cancelTurnPage----->" + catalogItem.getName() + "--->" + type);
        if (DisplayUtil.isTextBook(bookInfo)) {
            applyCancel(type);
        } else {
            viewCallback.loadCancelledChapter(type);
        }
    }

    /**
     * Fills catalogIndexArray so each chapter position points at the catalogue entry that covers
     * it. Every position up to an entry's getIndex() gets that entry's list index. Example:
     * entries with indices 0, 3 and 5 in a 7-chapter book give [0, 1, 1, 1, 2, 2, 3]. Positions
     * after the last entry get the entry count, and the bound check at the end turns that value
     * away.
     */
    private void buildCatalogIndex() {
        setCatalogItems(buildCatalogList());//first get catalog from factory
        if (catalogItems != null && catalogItems.size() > 0) {
            int pos = 0;
            int i = 0;
            for (CatalogItem catalogItem : catalogItems) {
                while (pos <= catalogItem.getIndex()) {
                    catalogIndexArray[pos] = i;
                    pos++;
                }
                pos = catalogItem.getIndex() + 1;
                i++;
            }
            while (pos < bookInfo.getChapterCount()) {
                catalogIndexArray[pos] = i;
                pos++;
            }
        }
        // The start position comes from the start chapter id, else the catalogue pick, else a
        // numeric chapter id. Each is parsed as an integer, so a non-numeric start chapter id
        // throws.
        int cid = 0;
        if (bookInfo.getReadParams().getStartChapterId() != null) {
            cid = Integer.parseInt(bookInfo.getReadParams().getStartChapterId());
        } else if (bookInfo.getReadParams().getIndex() != null) {
            // The chapter picked in the local catalogue.
            cid = Integer.parseInt(bookInfo.getReadParams().getIndex());
        } else if (!TextUtils.isEmpty(bookInfo.getReadParams().getChapterId())
                && TextUtils.isDigitsOnly(bookInfo.getReadParams().getChapterId())) {
            // A local bookmark's chapter: its index in the book (an epub names its chapters).
            cid = Integer.parseInt(bookInfo.getReadParams().getChapterId());
        }
        Logger.verbose(logConfig, "setLocalBookCatalogItemIndexArray----->chapter id: " + cid);//find current catalog by startChapterId
        // setCurrentChapter writes to pageContent, so initLayout must have run before this.
        setCurrentChapter(cid, null, 0.0F);
        // The name is copied only for a position inside the array whose mapped entry exists, and
        // only while nothing is loading.
        if (cid < catalogIndexArray.length && catalogIndexArray[cid] < catalogItems.size() && !isBusy())
            bookInfo.getReadParams().setChapterName(catalogItems.get(catalogIndexArray[cid]).getName());//reset catalog name by startChapterId
    }

    //跳转当前章节目录(防越界)
    private void clampAndSelectCatalog(int index) {
        if (index < 0) index = 0;
        if (index >= catalogItems.size())
            index = catalogItems.size() - 1;
        bookInfo.getReadParams().setChapterIndex(index);
    }

    /**
     * Only books marked old lose their cache folder, which is the same folder getBookPath names.
     */
    private void clearBookCache() {
        if (bookInfo == null || !bookInfo.isOld()) return;
        String pathToDeleteCacheDir = BookStorage.getBookCacheDir() + "/" + bookInfo.getBookId();
        if (FileUtils.exists(pathToDeleteCacheDir))
            FileUtils.deleteFile(pathToDeleteCacheDir);
    }

    /**
     * Repaints a live bitmap with the background after erasing it to transparent. Null bitmaps,
     * recycled bitmaps and a missing renderer do nothing.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || pageRenderer == null) return;
        bitmap.eraseColor(0);
        pageRenderer.drawBackgroundOn(bitmap);
    }

    /**
     * Draws a status page. The first parameter holds the page status, not a page index. The title
     * is the chapter title, replaced by the book name for status -2, for -7 while loading, or when
     * the title is empty.
     */
    private void renderPage(int lastPageIndex, Bitmap bitmap, ReadParams readParams, ReadAction readAction) {
        if (pageRenderer == null) return;
        updateProgress();//更新进度条
        pageContent.setChapterType(lastPageIndex);//页面状态
        pageContent.setTitle(readParams.getTitle());//章节Title
        if (lastPageIndex == -2 || (lastPageIndex == -7 && isBusy()))
            pageContent.setTitle(bookInfo.getBookName());
        if (TextUtils.isEmpty(pageContent.getTitle()))
            pageContent.setTitle(bookInfo.getBookName());
        pageRenderer.renderPage(bitmap, pageContent);//display pageContent
        pageContent.setChapterType(lastPageIndex);
    }

    /**
     * Progress is stored in percent, so a ratio of 0.375 becomes 37.5. Nothing changes for a book
     * with no chapters.
     */
    private void updateProgress() {
        if (bookInfo == null || bookInfo.getChapterCount() <= 0) return;
        float pageProgress = getProgressRatio() * 100.0F;
        pageContent.setProgress(pageProgress);//进度条
    }

    /**
     * Returns null for a null link, which prepareReadConfig reads as a disabled chapter end.
     */
    private ChapterEndInfo convertChapterEndLink(Entity.ChapterEndLink link) {
        if (link == null) return null;
        ChapterEndInfo chapterEndLink = new ChapterEndInfo();
        chapterEndLink.description = link.content;
        chapterEndLink.mode = link.huodongState;
        chapterEndLink.author = link.iconUrl;
        chapterEndLink.step = link.pageHeadState;
        chapterEndLink.enabled = link.state;
        chapterEndLink.coverUrl = link.title;
        chapterEndLink.title = link.url;
        return chapterEndLink;
    }

    private void requestPage(int pageWidth) {
        jumpToPageIndex(pageWidth);
    }

    /**
     * Makes one entry for each chapter the loader lists, dropping those with a negative chapter
     * index. A loader with no chapter list but some content gets a single entry spanning offsets 0
     * to length - 1; for example, a length of 50000 gives 0 to 49999. A loader with no content
     * gives an empty list.
     */
    private List<CatalogItem> buildCatalogList() {
        List<CatalogItem> catalogItems = new ArrayList<>();
        //use bookLoader to get catalog
        List<ReadParams> curMapLists = bookLoader.getChapterList();
        if (curMapLists != null && curMapLists.size() > 0) {
            Logger.debug(logConfig, "getCatalogListFormFactory---->0000000000 size: " + curMapLists.size());
            for (ReadParams readParams : curMapLists) {
                CatalogItem catalogItem = buildCatalogItem(readParams);
                if (catalogItem != null) {
                    catalogItems.add(catalogItem);
                }
            }
        } else if (bookLoader.getContentLength() > 0L) {
            CatalogItem catalogItem = new CatalogItem();
            catalogItem.setId(String.valueOf(0));
            catalogItem.setIndex(0);
            catalogItem.setName("第一章");
            catalogItem.setStartOffset(0L);
            catalogItem.setEndOffset(bookLoader.getContentLength() - 1L);
            catalogItems.add(catalogItem);
            Logger.verbose(logConfig, "getCatalogListFormFactory----->chapter id,index,name: " + catalogItem.getId() + ", " + catalogItem.getIndex() + ", " + catalogItem.getName() + "---" + catalogItem.getEndOffset());
        }

        return catalogItems;
    }

    private int getContentWidth() {
        return ReadSettings2.getInstance().getPageWidth() - ReadSettings2.getInstance().getPagePaddingLeft() * 2;
    }

    private int getContentHeight() {
        return ReadSettings2.getInstance().getPageHeight();
    }


    /**
     * Splits the page at index end into sentences. A title runs until its last line, a plain line
     * joins the open sentence whole, and a line with marks closes a sentence at each marked
     * character, that character included. Each sentence keeps one box per line it spans. A
     * sentence is kept only if layoutRect.top lies above its first box's top, or above the bottom
     * of its second-to-last box (its only box when it has one). Returns null when there are no
     * pages.
     */
    private ArrayList<LayoutModels.SentenceGroup> getSelectedSentence(
            int start,
            int end,
            LayoutModels.SentenceRect layoutRect) {

        ArrayList<LayoutModels.SentenceGroup> sentences = new ArrayList<>();

        if (chapters == null || chapters.isEmpty()) return null;
        Chapter chapter = chapters.get(end);
        List<LineChunk> chunks = chapter.getLineChunks();
        LayoutModels.SentenceGroup sentenceGroup = null;
        ArrayList<LayoutModels.SentenceRect> sentenceRectList = null;
        StringBuilder builder = null;
        // A sentence can span several chunks, so the open group, its text and its boxes carry over
        // between iterations until a mark or a title's last line closes them.
        for (LineChunk chunk : chunks) {
            if (sentenceGroup == null) {
                sentenceGroup = new LayoutModels.SentenceGroup();
                builder = new StringBuilder();
                sentenceRectList = new ArrayList<>();
            }
            //判断是否为竖排
            if (chunk.isTitle) {
                // offsets holds an x and a y for each glyph, in pairs. The box runs from the first
                // glyph's x and ascent to the last glyph's x plus its width and descent.
                float startLeft = chunk.getOffsets()[0];
                float tmpBottom = chunk.getOffsets()[1] + pageRenderer.getAscent(chunk.isTitle);
                float endRight = chunk.getOffsets()[chunk.getOffsets().length - 2] + chunk.lastCharWidth;
                float endBottom = chunk.getOffsets()[chunk.getOffsets().length - 1] + pageRenderer.getDescent(chunk.isTitle);
                LayoutModels.SentenceRect tmpRect = new LayoutModels.SentenceRect(startLeft, tmpBottom, endRight, endBottom);
                sentenceRectList.add(tmpRect);
                builder.append(chunk.text);
                if (sentenceGroup.start == -1)
                    sentenceGroup.start = chunk.startIndex;
                if (chunk.isLastLine) {
                    sentenceGroup.end = chunk.endIndex;
                    sentenceGroup.text = builder.toString();
                    sentenceGroup.rects = sentenceRectList;
                    if (sentenceRectList.size() > 1) {
                        if (layoutRect.top < sentenceGroup.rects.get(0).top || layoutRect.top < sentenceGroup.rects.get(sentenceGroup.rects.size() - 2).bottom) {
                            sentences.add(sentenceGroup);
                        }
                    } else if (sentenceGroup.rects.size() == 1) {
                        if (layoutRect.top < sentenceGroup.rects.get(0).top || layoutRect.top < sentenceGroup.rects.get(sentenceGroup.rects.size() - 1).bottom) {
                            sentences.add(sentenceGroup);
                        }
                    }
                    Logger.debug(logConfig, "getSelectedSentencesByRect0000000----->"+ builder.toString());
                    sentenceGroup = null;
                    sentenceRectList = null;
                    builder = null;
                }
                continue;
            }
            float left = chunk.getOffsets()[0];
            float top = chunk.getOffsets()[1] + pageRenderer.getAscent(chunk.isTitle);
            // Indented lines start the box at the third glyph's pair (indexes 4 and 5), which
            // skips the first two glyphs.
            if (chunk.indented) {
                if (4 < chunk.getOffsets().length) {
                    left = chunk.getOffsets()[4];
                    top = chunk.getOffsets()[5] + pageRenderer.getAscent(chunk.isTitle);
                }
            }
            if (!chunk.hasMarks) {
                float right = chunk.getOffsets()[chunk.getOffsets().length - 2] + chunk.lastCharWidth;
                float bottom = chunk.getOffsets()[chunk.getOffsets().length - 1] + pageRenderer.getDescent(chunk.isTitle);
                LayoutModels.SentenceRect tmpRect = new LayoutModels.SentenceRect(left, top, right, bottom);
                sentenceRectList.add(tmpRect);
                builder.append(chunk.text);
                continue;
            }
            int lastBrokenPosition = 0;
            for (Iterator<Integer> it = chunk.marks.iterator(); it.hasNext(); ) {
                if (sentenceGroup == null) {
                    sentenceGroup = new LayoutModels.SentenceGroup();
                    builder = new StringBuilder();
                    sentenceRectList = new ArrayList<>();
                }
                // Example: text "AB.CD" with a mark at 2 closes a sentence with substring(0, 3),
                // boxed up to glyph 2's right edge. The rest, "CD", opens the next sentence from
                // glyph 3.
                int brokenPosition = it.next();
                float right = chunk.getOffsets()[brokenPosition * 2] + chunk.charWidths[brokenPosition];
                float bottom = chunk.getOffsets()[(brokenPosition * 2) + 1] + pageRenderer.getDescent(chunk.isTitle);
                Logger.info(logConfig, "getSelectedSentencesByRect5555555----->"+brokenPosition+", "+ builder.toString());
                LayoutModels.SentenceRect tmpRect2 = new LayoutModels.SentenceRect(left, top, right, bottom);
                sentenceRectList.add(tmpRect2);
                StringBuilder append2 = builder.append(chunk.text.substring(lastBrokenPosition, brokenPosition + 1));
                sentenceGroup.rects = sentenceRectList;
                sentenceGroup.text = append2.toString();
                if (sentenceGroup.rects.size() > 1) {
                    if (layoutRect.top < sentenceGroup.rects.get(0).top || layoutRect.top < sentenceGroup.rects.get(sentenceGroup.rects.size() - 2).bottom) {
                        sentences.add(sentenceGroup);
                    }
                } else if (sentenceGroup.rects.size() == 1) {
                    if (layoutRect.top < sentenceGroup.rects.get(0).top || layoutRect.top < sentenceGroup.rects.get(sentenceGroup.rects.size() - 1).bottom) {
                        sentences.add(sentenceGroup);
                    }
                }
                lastBrokenPosition = brokenPosition + 1;
                // A mark on the last glyph leaves no following pair, so the catch falls back to
                // the line's first glyph.
                try {
                    left = chunk.getOffsets()[lastBrokenPosition * 2];
                    top = chunk.getOffsets()[(lastBrokenPosition * 2) + 1] + pageRenderer.getAscent(chunk.isTitle);
                } catch (Throwable th) {
                    left = chunk.getOffsets()[0];
                    top = chunk.getOffsets()[1] + pageRenderer.getAscent(chunk.isTitle);
                }
                sentenceGroup = null;
                sentenceRectList = null;
                builder = null;
            }
            // Text after the last mark opens a sentence that the next chunk continues.
            if (lastBrokenPosition <= chunk.text.length() - 1 ) {
                if (sentenceGroup == null) {
                    sentenceGroup = new LayoutModels.SentenceGroup();
                    builder = new StringBuilder();
                    sentenceRectList = new ArrayList<>();
                }
                float right = chunk.getOffsets()[chunk.getOffsets().length - 2] + chunk.lastCharWidth;
                float bottom = chunk.getOffsets()[chunk.getOffsets().length - 1] + pageRenderer.getDescent(chunk.isTitle);
                LayoutModels.SentenceRect tmpRect3 = new LayoutModels.SentenceRect(left, top, right, bottom);
                sentenceRectList.add(tmpRect3);
                builder.append(chunk.text.substring(lastBrokenPosition));
            }
        }
        // A sentence still open at the end of the page is closed with the text and boxes it has.
        if (sentenceGroup != null) {
            sentenceGroup.rects = sentenceRectList;
            sentenceGroup.text = builder.toString();
            if (sentenceGroup.rects.size() > 1) {
                if (layoutRect.top < sentenceGroup.rects.get(0).top || layoutRect.top < sentenceGroup.rects.get(sentenceGroup.rects.size() - 2).bottom) {
                    sentences.add(sentenceGroup);
                }
            } else if (sentenceGroup.rects.size() == 1) {
                if (layoutRect.top < sentenceGroup.rects.get(0).top || layoutRect.top < sentenceGroup.rects.get(sentenceGroup.rects.size() - 1).bottom) {
                    sentences.add(sentenceGroup);
                }
            }
        }
        return sentences;
    }


    /**
     * The key is saved first, because onThemeChanged reloads the theme from the stored key.
     */
    @Override
    public void setThemeKey(String key) {
        ReadSettings2.getInstance().saveThemeKey(key);
        onThemeChanged();
    }

    /**
     * Loads the theme of the stored key and redraws the page in its colours, as a night mode
     * change does.
     */
    private void onThemeChanged() {
        loadTheme();
        pageRenderer.refreshBackground(0);
        readViewController.postInvalidateView();
        refreshPage(false, false);
    }

    /**
     * Themes come from read_theme.json, read through NetworkUtil.readBytes. A key starting with
     * "personalized-" whose background is still available builds a theme from the first background
     * entry whose key it contains, and puts that theme first in the list. Otherwise the theme with
     * the same key is used. With no match, the first theme becomes current and its key is saved.
     */
    private void loadTheme() {
        String themes_json = new String(NetworkUtil.readBytes("read_theme.json"));
        themes = new Gson().fromJson(themes_json, new TypeToken<List<ReadTheme>>() {
        }.getType());
        String themeKey = ReadSettings2.getInstance().getThemeKey();
        ReadTheme theme = null;

        if (!TextUtils.isEmpty(themeKey) && themeKey.startsWith("personalized-")) {
            if (BackgroundConst.isBackgroundAvailable(themeKey)) {
                String backgroundImageInfos = BackgroundConst.getBackgroundImageInfos();
                if (!TextUtils.isEmpty(backgroundImageInfos)) {
                    List<Entity.ReadBackgroundImageInfo> tempBackgroundImageList1 = new Gson().fromJson(backgroundImageInfos, new TypeToken<List<Entity.ReadBackgroundImageInfo>>() {
                    }.getType());
                    for (Entity.ReadBackgroundImageInfo backInfo : tempBackgroundImageList1) {
                        if (themeKey.contains(backInfo.key)) {
                            theme = new ReadTheme();
                            theme.key = themeKey;
                            theme.mainContentFontColor = backInfo.FontColor;
                            theme.pageHeaderFontColor = backInfo.HeaderColor;
                            theme.pageFooterFontColor = backInfo.FooterColor;
                            theme.textHighlightColor = backInfo.TextHighlightColor;
                            theme.allBookFreeTipColor = backInfo.AllBookFreeTipColor;
                            theme.statisticName = "read_bg_personalized_" + backInfo.StatisticName;
                            theme.icon = BackgroundConst.getIconPath(backInfo.key);
                            // Personalised themes get fixed button colours; the rest of their
                            // colours come from the background entry.
                            theme.buttonSolidColor = "#4C000000";
                            theme.buttonClickedSolidColor = "#1A000000";
                            if (themes == null) {
                                themes = new ArrayList<>();
                            }
                            themes.add(0,theme);
                            break;
                        }
                    }
                }
            }
        }

        if (theme == null) { //不是个性化主题或个性化主题背景已经没有了
            for (ReadTheme readTheme : themes) {
                if (!TextUtils.isEmpty(readTheme.key) && readTheme.key.equals(themeKey)) {
                    theme = readTheme;
                    break;
                }
            }
        }

        if (theme == null && themes != null && !themes.isEmpty()) {
            theme = themes.get(0);
            ReadSettings2.getInstance().saveThemeKey(theme.key);
        }

        currentTheme = theme;
        colorProvider.setTheme(theme);
    }

    @Override
    public TextLine findLine(RectF layoutRect) {
        // just pass click to bitmap component
        return pageBitmapSource.findLine(layoutRect);
    }

    private boolean isChapterListEmpty() {
        return catalogItems == null || catalogItems.isEmpty();
    }
    @Override
    public boolean hasPreviousPage() {
        return getReadParams().getPageIndex() - 1 >= 0;
    }

    /**
     * A mode set through setPageModeAction wins when it is above 0. Otherwise the stored setting
     * is used.
     */
    @Override
    public int getPageMode() {
        return pageMode <= 0 ? ReadSettings2.getInstance().getPageMode() : this.pageMode;
    }

    /**
     * Applies the flag to the activity window and saves the preference. The context must be an
     * Activity for the cast.
     */
    @Override
    public void setKeepScreenOn(boolean keepScreenOn) {
        if (keepScreenOn) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        ReadSettings2.getInstance().setKeepScreenPref(keepScreenOn);
    }

    /**
     * A chapter counts as available only when its index is in range and its file exists at
     * DisplayUtil.getChapterFilePath. A chapter that is listed but not yet on disk is unavailable,
     * which sends navigateTo and jumpToChapter to the callbacks instead.
     */
    private boolean isChapterAvailable(int chapterIndex) {
        return !isChapterListEmpty()
                && chapterIndex < catalogItems.size()
                && chapterIndex >= 0
                && FileUtils.exists(
                    DisplayUtil.getChapterFilePath(getBookId(),
                            catalogItems.get(chapterIndex).getId()
        ));
    }


    @Override
    public Bitmap getBitmap() {
        return pageBitmapSource.getCurrentBitmap();
    }

    /**
     * The four values are stored as strings on the params. Without a loaded page, the chapter is
     * reloaded. Otherwise the metrics are remeasured, a negative line space is stored as 0 ("-2"
     * gives 0, "6" gives 6), and the page is redrawn with pagination forced. A non-numeric line
     * space throws NumberFormatException.
     */
    @Override
    public void setFontSettings(String fontWeight, String fontSize, String
            paragraphIndent, String lineColumnSpace) {
        getReadParams().setFontFamily(fontWeight);
        getReadParams().setFontSize(fontSize);
        getReadParams().setParagraphIndent(paragraphIndent);
        getReadParams().setLineSpace(lineColumnSpace);
        if (!isPageLoaded()) {
            reloadCurrentChapter();
        } else {
            pageRenderer.updateMetrics();
            float col_spacing = Float.parseFloat(getReadParams().getLineSpace()) ;
            float row_spacing = col_spacing >= 0 ? Float.parseFloat(getReadParams().getLineSpace()) : 0.0f;
            ReadSettings.getInstance().setLineSpace((int) row_spacing);
            showChapterAt(ReadAction.CURRENT, 1, true);
        }
    }

    /**
     * System brightness clears the override. Otherwise the value is saved and applied as a
     * fraction, with a floor of 4 percent: 2 gives 0.04 and 55 gives 0.55.
     */
    @Override
    public void setBrightness(int brightness) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        if (com.nornenix.bookread.ReadSettings2.getInstance().isSystemBrightness()) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            com.nornenix.bookread.ReadSettings2.getInstance().setBrightness(brightness);
            if (brightness < 4) {
                lp.screenBrightness = (float) 4 / 100;
            } else {
                lp.screenBrightness = (float) brightness / 100;
            }
        }
        ((Activity) context).getWindow().setAttributes(lp);

    }

    /**
     * Saves the mode. When refresh is set, it redraws the current page in the new colours without
     * forcing pagination.
     */
    @Override
    public void changeNightMode(boolean isNightMode, boolean refresh) {
        Logger.d(logConfig, "changeNightMode--->isNightMode: " + isNightMode);
        ReadSettings2.getInstance().setNightMode(isNightMode);
        if (refresh) {
            readViewController.postInvalidateView();
            refreshPage(false, false);
        }
    }

    @Override
    public ReadParams getCurrentChapter() {
        return bookInfo.getCurrentChapter();
    }

    /**
     * Sets both sentence lists to null rather than emptying them. drawSelectLines and
     * getPageStrings check for null, and resetLayout and syncSentenceRows build fresh lists.
     */
    @Override
    public void clearAll() {
        readViewController.clearSelection();
        sentenceGroups = null;
        sentenceRects = null;
    }

    @Override
    public boolean hasBitmap() {
        return pageBitmapSource.getCurrentBitmap() != null;
    }

    /**
     * index is a sentence position. syncSentenceRows stores boxes in the order in which
     * getPageStrings lists the texts, so index i highlights the i-th sentence. An index past the
     * end throws.
     */
    @Override
    public void drawSelectLines(int index) {
        Logger.d(logConfig, "drawSlectLines-------->index: " + index);
        if (sentenceRects != null && !sentenceRects.isEmpty()) {
            readViewController.setSelectedLineArea(sentenceRects.get(index));
        }
    }

    @Override
    public void recycle() {
        pageBitmapSource.recycleBitmaps();
    }

    /**
     * False when there is no current chapter. Otherwise it is true while the book is open and the
     * chapter type is not 1.
     */
    @Override
    public boolean isSelectionEmpty() {
        ReadParams chapter = getCurrentChapter();
        if (chapter == null) {
            return false;
        }
        return bookInfo.isOpen() && chapter.getChapterType() != 1;
    }

    /**
     * Nothing happens unless the page mode, the line spacing or the screen direction changed. A
     * page-mode change installs a new page source, a direction change sets the orientation and
     * relays out, and a line-spacing change clears the selection. The page bitmaps are rebuilt in
     * each case before the layout runs.
     */
    @Override
    public void updatePage(Activity activity, final boolean pageModeChanged, final boolean lineSpacingChanged, final boolean screenDirectionChanged, PageMode pageMode, final boolean isTwoPage) {
        //有一个存在那么需要重新绘制
        if ((!pageModeChanged && !screenDirectionChanged && !lineSpacingChanged)) {
            return;
        }
        if (pageModeChanged) {
            if (pageBitmapSource != null) {
                pageBitmapSource.reset();
            }
            applyPageMode(pageMode);
        }
        if (screenDirectionChanged) {
            setScreenDirection(ReadSettings2.getInstance().getScreenDirection());
            if (!pageModeChanged && pageBitmapSource != null) {
                pageBitmapSource.reset();
            }
        }
        if (lineSpacingChanged) {
            if (!pageModeChanged && !screenDirectionChanged && pageBitmapSource != null) {
                pageBitmapSource.reset();
            }
            clearSelection();
        }
        if (pageModeChanged || screenDirectionChanged || lineSpacingChanged) {
            if (pageBitmapSource != null) {
                pageBitmapSource.reset();
            }
        }
        // The layout is rebuilt on the UI thread, which draws from the same pages. The two-page
        // scroll setting and the redraw come only after updateLayout returns.
        ((Activity) context).runOnUiThread(new Runnable() {
            // Relays out and repaginates through layoutNextPage. In two-page mode it then sets
            // scroll direction 6 and posts a redraw.
            @Override
            public void run() {
                updateLayout(false, true);
                if (isTwoPage) {
                    readViewController.setScrollDirection(6);
                    refreshView();
                }
            }
        });

    }

    /**
     * With the scratch rect's top at 0, every sentence below the top edge passes
     * getSelectedSentence's position test, so sentenceGroups gets the whole page. The start and
     * end indexes are copied onto the rect.
     */
    @Override
    public void resetLayout() {
        sentenceRect.left = 0;
        sentenceRect.top = 0;
        sentenceRect.startIndex = startIndex;
        sentenceRect.endIndex = endIndex;
        Logger.d(logConfig, "generateLinesPerPage: cid=" + bookInfo.getCurrentChapter().getChapterId() + ",pageIndex=" + bookInfo.getCurrentChapter().getPageIndex() + ",areaX=" + sentenceRect.startIndex);
        sentenceGroups = getSelectedSentence(bookInfo.getCurrentChapter().getChapterIndex(), bookInfo.getCurrentChapter().getPageIndex(), sentenceRect);
        Logger.d(logConfig, "generateLinesPerPage: mStructList is null=" + (sentenceGroups == null));
    }

    @Override
    public void onLayoutDone() {
        setPageLoading(false);
        setHighlightIndex(-1);
    }

    /**
     * Posts only while the read view is on screen. errorEvent is reused for each post.
     */
    @Override
    public void onBookmarkError(String code, String message) {
        if (readViewController.getReadView().isShown()) {
            errorEvent.setCode(code);
            errorEvent.setErrorType(message);
            EventBusWrapper.post(errorEvent);
        }
    }

    /**
     * Without a page count, or while imageRequest is null, the ratio is the stored percent over
     * 100 ("37.5" gives 0.375), and 0 for a missing or negative percent. Otherwise it is the page
     * index over the page count, capped at 1, so page 3 of 10 gives 0.3.
     */
    @Override
    public float getProgressRatio() {
        final int count = bookInfo.getPageCount();
        if (count <= 0 || imageRequest == null) {
            if (bookInfo.getCurrentChapter().getPercent() == null) {
                return 0.0f;
            } else if (Float.parseFloat(bookInfo.getCurrentChapter().getPercent()) - 0.0f >= 0) {
                return Float.parseFloat(bookInfo.getCurrentChapter().getPercent()) / 100;
            }
        } else {
            if (twoPageMode) {
                final int pageCount = bookInfo.getCurrentChapter().getPageCount();
                float ratio = 1.0f * bookInfo.getCurrentChapter().getPageIndex() / pageCount;
                return ratio > 1.0f ? 1.0f : ratio;
            } else {
                final int pageCount = bookInfo.getCurrentChapter().getPageCount();
                float ratio = 1.0f * bookInfo.getCurrentChapter().getPageIndex() / pageCount;
                return ratio > 1.0f ? 1.0f : ratio;
            }
        }
        return 0.0f;
    }

    @Override
    public void addBookmarkAction() {
        try {
            String bookType = bookInfo.getBookType();
            com.nornenix.app.webservice.Entity.BookMarkInfo bookmarkInfo = new com.nornenix.app.webservice.Entity.BookMarkInfo();
            if (chapters == null || chapters.isEmpty()) {
                return;
            }
            // Chapters whose id starts with '-' take no bookmark, whatever the book type.
            if (getCurrentChapter().getChapterId().startsWith("-")) {
                ToastUtil.show("当前页面不支持添加书签");
                return;
            }
            int lineCount;
            String referenceText = "";
            if ("net".equals(bookType)) {
                if (hasBookmark() || isFirstPage() || isEndOfBook()) {
                    ToastUtil.show("当前页面不支持添加书签");
                    return;
                }
                if (chapters.get(bookInfo.getCurrentChapter().getPageIndex()) != null
                        && chapters.get(bookInfo.getCurrentChapter().getPageIndex()).getLineChunks().isEmpty()) {
                    bookmarkInfo.reaProgress = String.valueOf(bookInfo.getCurrentChapter().getContent().length() - 1);
                } else {
                    bookmarkInfo.reaProgress = String.valueOf(chapters.get(bookInfo.getCurrentChapter().getPageIndex()).getLineChunks().get(0).startIndex);
                }

                bookmarkInfo.chapterContentLength = String.valueOf(bookInfo.getCurrentChapter().getContent().length());
                bookmarkInfo.bookId = bookInfo.getBookId();
                bookmarkInfo.chapterId = bookInfo.getCurrentChapter().getChapterId();
                bookmarkInfo.chapterName = bookInfo.getCurrentChapter().getChapterName();
                lineCount = chapters.get(bookInfo.getCurrentChapter().getPageIndex()).getLineChunks().size();
                Logger.i(logConfig, "onAddBookmark---->reference---" + lineCount);
                if (chapters.get(bookInfo.getCurrentChapter().getPageIndex()).getLineChunks().isEmpty()) {
                    // An empty net page takes its reference from pageText, or stays empty when
                    // that is null.
                    if (pageText != null) {
                        referenceText = pageText.content;
                    }
                } else if (6 < lineCount) {
                    for (int nref = 0; nref < 6; nref++) {
                        referenceText += chapters.get(bookInfo.getCurrentChapter().getPageIndex()).getLineChunks().get(nref).text;
                    }
                } else {
                    for (int nref = 0; nref < lineCount; nref++) {
                        referenceText += chapters.get(bookInfo.getCurrentChapter().getPageIndex()).getLineChunks().get(nref).text;
                    }
                }
                bookmarkInfo.reference = referenceText;
                bookmarkInfo.type = "6";
                bookmarkInfo.flag = "1";
                addBookMark(bookmarkInfo);
            } else if (DisplayUtil.isLocalBookType(bookType)) {
                // Local books use book id "0" and the file path. Duplicates are left to
                // addBookMark's containsBookMark check.
                bookmarkInfo.bookId = String.valueOf(0);
                bookmarkInfo.reaProgress = String.valueOf(chapters.get(bookInfo.getCurrentChapter().getPageIndex()).getLineChunks().get(0).startIndex);
                bookmarkInfo.chapterContentLength = String.valueOf(bookInfo.getCurrentChapter().getContent().length());
                bookmarkInfo.fileName = bookInfo.getFilePath();
                bookmarkInfo.chapterId = bookInfo.getCurrentChapter().getChapterId();
                bookmarkInfo.chapterName = bookInfo.getCurrentChapter().getChapterName();
                lineCount = chapters.get(bookInfo.getCurrentChapter().getPageIndex()).getLineChunks().size();
                if (6 < lineCount) {
                    for (int nref = 0; nref < 6; nref++) {
                        referenceText += chapters.get(bookInfo.getCurrentChapter().getPageIndex()).getLineChunks().get(nref).text;
                    }
                } else {
                    for (int nref = 0; nref < lineCount; nref++) {
                        referenceText += chapters.get(bookInfo.getCurrentChapter().getPageIndex()).getLineChunks().get(nref).text;
                    }
                }

                bookmarkInfo.reference = referenceText;

                bookmarkInfo.type = DisplayUtil.getBookMarkType(bookType);
                bookmarkInfo.flag = "1";
                addBookMark(bookmarkInfo);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setPageModeAction(int pageMode) {
        this.pageMode = pageMode;
    }

    @Override
    public List<Chapter> getChapters() {
        return this.chapters;
    }

    /**
     * Reads the page source's readiness: a current bitmap exists and no load is running.
     */
    @Override
    public boolean isPageLoaded() {
        return pageBitmapSource.isReady();
    }

    @Override
    public void setNightModeSwitch(boolean isNightMode) {
        ReadSettings2.getInstance().setNightMode(isNightMode);
    }

    /**
     * Maps a percent to the page that starts at or before it. Pages start at i * 100 / pageCount,
     * so 4 pages start at 0, 25, 50 and 75. A percent of 60 picks page 2 and returns 50, and 80
     * matches no later start, so it picks the last page and returns 75. At the book's end, on the
     * first page or on a bookmarked page, nothing moves and 0 is returned.
     */
    @Override
    public float getJumpProgress(float percent) {
        Logger.d(logConfig, "onJumpProgress----->progress: " + percent);
        final boolean isEndOfBook = isEndOfBook();
        float jumpProgress = 0.0f;
        if (isEndOfBook || (isFirstPage() || hasBookmark()) || (isEndOfBook() || isFirstPage() || hasBookmark())) {
            //不跳转
        } else {
            int newPage = -1;
            int pageCount = bookInfo.getCurrentChapter().getPageCount();
            for (int i = 0; i < pageCount; i++) {
                if (percent < i * 100.0f / pageCount) {
                    newPage = i - 1;
                    jumpProgress = newPage * 100.0f / pageCount;
                    break;
                }
            }
            if (newPage < 0 && pageCount >= 1) {
                newPage = pageCount - 1;
                jumpProgress = newPage * 100.0f / pageCount;
            }
            pageContent.setTitle(bookInfo.getCurrentChapter().getChapterName());
            pageContent.setProgress(jumpProgress);
            setPageIndex(newPage);
            loadPageAt(com.nornenix.bookread.ReadAction.CURRENT, 1);

        }
        return jumpProgress;
    }

    /**
     * Follows the same rule as setBrightness: system brightness clears the override, and otherwise
     * a floor of 4 percent applies.
     */
    @Override
    public void setBrightnessValue(int brightness) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        if (com.nornenix.bookread.ReadSettings2.getInstance().isSystemBrightness()) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            com.nornenix.bookread.ReadSettings2.getInstance().setBrightness(brightness);
            if (brightness < 4) {
                lp.screenBrightness = (float) 4 / 100;
            } else {
                lp.screenBrightness = (float) brightness / 100;
            }
        }
        ((Activity) context).getWindow().setAttributes(lp);
    }

    /**
     * Saves the edge setting and recomputes the content end. updateLayout then remeasures and
     * repaginates.
     */
    @Override
    public void setEdgeVisible(boolean visible) {
        Logger.debug(logConfig, "setBookEdgeVisibility------>isVisibile: " + visible);
        ReadSettings2.getInstance().setBookEdgeVisible(visible);
        contentEnd = ReadSettings2.getInstance().getPageHeight() - ReadSettings2.getInstance().getPagePaddingTopBottom() - ReadSettings2.getInstance().getPagePaddingTopBottom();
        updateLayout();
    }

    /**
     * Boxes the glyphs that the touch rectangle covers on the current page and hands the boxes to
     * the controller.
     */
    @Override
    public void updateSelection(float left, float top, float right, float bottom) {
        ArrayList<LayoutModels.GlyphMetrics> list = buildSelection(left, top, right, bottom);
        // Selected text is kept from the last non-empty hit. The controller still receives a null
        // or empty list, which changes nothing on the view.
        if (list != null && list.size() != 0) {
            this.selectedText = joinGlyphs(list);
        }
        this.readViewController.setSentences(list == null ? null : toRects(list));
    }

    /**
     * Undoes a cancelled turn by moving one step the other way. A cancelled next turn goes back a
     * page, or to the previous chapter from page 0. A cancelled previous turn goes forward a page,
     * or to the next chapter. It returns early when no step is possible and no turn is pending,
     * and the context must be a ReadActivity for the progress update.
     */
    @Override
    public void setCancelType(ReadViewEventListener.PageTurnCancelType type) {

        Logger.info(logConfig, "setCancelType----------->type,page count,index,name: " + type + ", " + bookInfo.getCurrentChapter().getPageCount() + ", " + bookInfo.getCurrentChapter().getChapterIndex() + ", " + bookInfo.getCurrentChapter().getChapterName());

        if (type == ReadViewEventListener.PageTurnCancelType.CANCEL_TURN_NEXT) {
            if (!canTurnNext() && !canTurnNextChapter() && !pendingTurn) {
                return;
            }
        } else if (type == ReadViewEventListener.PageTurnCancelType.CANCEL_TURN_PRE && !canTurnPrev() && !hasPrevChapter() && !pendingTurn) {
            return;
        }
        // A negative direction clears directionNext.
        setTurnDirection(-1);
        // Step back opposite to the cancelled turn
        if (type == ReadViewEventListener.PageTurnCancelType.CANCEL_TURN_NEXT) {
            if (canTurnPrev()) {
                turnToPage(getReadParams().getPageIndex() - 1, type);
                ((ReadActivity) this.context).updateProgress(getReadProgress());
            } else if (hasPrevChapter()) {
                Logger.info(logConfig, "setCancelType----------->");
                navigateTo(this.bookInfo.getCurrentChapter().getChapterIndex() - 1);
                ((ReadActivity) this.context).updateProgress(getReadProgress());
            }
        } else if (canTurnNext()) {
            turnToPage(getReadParams().getPageIndex() + 1, type);
            ((ReadActivity) this.context).updateProgress(getReadProgress());
        } else if (canTurnNextChapter()) {
            navigateTo(this.bookInfo.getCurrentChapter().getChapterIndex() + 1);
            ((ReadActivity) this.context).updateProgress(getReadProgress());
        }
    }

    @Override
    public List<CatalogItem> getCatalogItems() {
        return catalogItems;
    }

    @Override
    public boolean isViewEnabled() {
        return readViewController.getReadView().isEnabled();
    }

    /**
     * With the page source that this class installs, onScroll answers false, so this does too.
     */
    @Override
    public boolean dispatchTouch(int direction, float offset) {
        return pageBitmapSource.checkOffset(direction, offset);
    }

    /**
     * Recomputes the text box from the settings, repaginates through updateLayout and redraws the
     * current page. Every spacing, size and info-bar setter ends here.
     */
    @Override
    public void refreshLayout() {
        contentTop = pageRenderer.getLineHeight() + ReadSettings2.getInstance().getStatusBarHeight();
        // The paint takes the current font size first: lineHeight is text height plus line space.
        pageRenderer.updateMetrics();
        lineHeight = pageRenderer.getLineHeight() + ReadSettings.getInstance().getLineSpace();
        contentEnd = ReadSettings2.getInstance().getPageHeight() - ReadSettings2.getInstance().getPagePaddingTopBottom() - ReadSettings2.getInstance().getPagePaddingTopBottom();
        availableHeight = (ReadSettings2.getInstance().getPageWidth() - (ReadSettings2.getInstance().getEdgeWidth() * 2)) - (ReadSettings2.getInstance().getLineSpacing() * 2.0f) - ReadSettings2.getInstance().getPaddingTop();
        updateLayout();
        // The shown page is drawn again from the new pages.
        refreshPage(false, false);
    }

    /**
     * Stored as 1 for on and 0 for off.
     */
    @Override
    public void setAutoTurn(boolean autoTurn) {
        ReadSettings2.getInstance().setAutoPageTurning(autoTurn ? 1 : 0);
    }

    @Override
    public boolean isSourceReady() {
        return pageBitmapSource.isReady();
    }

    @Override
    public void reloadBook(boolean reloading) {
        setReloading(reloading);
        // In the whole-book free period (the server reported free time left today), nothing
        // reloads beyond the reloading flag.
        if (!ReadSettings2.getInstance().isFreeTimeLeftToastDateCurrent()) {
            clearCache();
            PageBitmapSource source = pageBitmapSource;
            if (source != null) {
                source.reset();
            }
            clearSentences();
            // The page source's load runs on a new thread and creates the page bitmaps there.
            // isReady stays false until a current bitmap exists.
            new Thread(() -> pageBitmapSource.load()).start();
        }
    }

    @Override
    public void onBookmark() {
        Logger.info(logConfig, "setBookMark---------------------");
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Stores the id, and setCatalog then reselects the catalogue entry whose id matches it. The
     * renderer restarts and the page is marked changed, but nothing is drawn here.
     */
    @Override
    public void openChapter(String chapterId) {
        getReadParams().setChapterId(chapterId);
        refreshDirectory();
        pageRenderer.onStart();
        readViewController.onPageRefreshed();
        notifyPageChanged(true);

    }

    @Override
    public CatalogItem getCatalogItem(int index) {
        // Returns null while busy or before the catalogue holds the index, as the scroll-mode
        // presenter does; the chapter loader asks for item 0 before the catalogue is fetched.
        if (isBusy() || index < 0 || index >= catalogItems.size()) {
            return null;
        }
        return catalogItems.get(index);
    }

    @Override
    public boolean isPageReady() {
        return pageBitmapSource.isReady();
    }

    @Override
    public void clearSelection() {
        readViewController.clearSelection();
    }

    /**
     * prepareTurn only records the flag. After a cancelled next turn, the chapter's last page
     * (page count minus one) is shown. A cancelled previous turn changes nothing here.
     */
    @Override
    public void onTurnCancelled(ReadViewEventListener.PageTurnCancelType type) {

        try {
            this.prepareTurn(false);
        } catch (Exception e) {
            if (type == ReadViewEventListener.PageTurnCancelType.CANCEL_TURN_NEXT) {
                this.turnToPage(getReadParams().getPageIndex() - 1, type);
            } else {
                this.turnToPage(getReadParams().getPageIndex() + 1, type);
            }
            return;
        }


        if (type == ReadViewEventListener.PageTurnCancelType.CANCEL_TURN_NEXT) {
            jumpToPageIndex(bookInfo.getCurrentChapter().getPageCount() - 1);


        }

    }

    /**
     * Acts only when the touch hits exactly one glyph. It then widens the selection to every line
     * chunk on the current page that shares that glyph's sentence id.
     */
    @Override
    public void selectSentence(float x0, float y0, float x1, float y1) {
        ArrayList<LayoutModels.GlyphMetrics> list = buildSelection(x0, y0, x1, y1);
        if (list == null || list.size() != 1 || chapters == null || chapters.isEmpty()) {
            return;
        }
        int sentenceId = list.get(0).sentenceId;
        list.clear();
        // The chapters list holds the current chapter's pages, so it is indexed by the page index.
        for (LineChunk lineChunk : chapters.get(bookInfo.getCurrentChapter().getPageIndex()).getLineChunks()) {
            if (lineChunk.paragraphIndex == sentenceId) {
                LayoutModels.GlyphMetrics glyph = new LayoutModels.GlyphMetrics();

                // Indented lines start at the third glyph, as in getSelectedSentence.
                if (lineChunk.indented) {
                    glyph.left = lineChunk.getOffsets()[4];
                    glyph.top = lineChunk.getOffsets()[5] + pageRenderer.getAscent(lineChunk.isTitle);
                } else {
                    glyph.left = lineChunk.getOffsets()[0];
                    glyph.top = lineChunk.getOffsets()[1] + pageRenderer.getAscent(lineChunk.isTitle);
                }

                glyph.right = lineChunk.getOffsets()[lineChunk.getOffsets().length - 2] + lineChunk.lastCharWidth;
                glyph.bottom = lineChunk.getOffsets()[lineChunk.getOffsets().length - 1]
                        + pageRenderer.getDescent(lineChunk.isTitle);
                glyph.chapterIndex = bookInfo.getCurrentChapter().getChapterIndex();
                glyph.chapterId = bookInfo.getCurrentChapter().getChapterId();
                glyph.lineIndex = lineChunk.lineIndex;
                glyph.sentenceId = sentenceId;
                list.add(glyph);
            }
        }
        // The selection's text and paragraph index are kept for getSelectedText and
        // getParagraphIndex.
        selectedText = joinGlyphs(list);
        selectedSentence = sentenceId;
        readViewController.setSentences(toRects(list));
    }

    /**
     * Creates the renderer and the page content, measures the font and installs the page source.
     * The page source comes after the renderer, because its bitmaps are painted with the
     * renderer's background when they are created. This must run before any load or catalogue
     * build.
     */
    @Override
    public void initLayout() {
        this.pageHeight = ReadSettings2.getInstance().getPageHeight();
        this.pageWidth = ReadSettings2.getInstance().getPageWidth();
        this.pageContent = new PageRenderer.PageContent();
        pageRenderer = new PageRenderer(context, this);
        pageRenderer.onStart();
        // The paint takes the theme's sizes (reset) before the metrics are measured with it.
        pageRenderer.reset();
        pageRenderer.updateMetrics();
        // The line height paginate lays out with: text height plus line space, as setTextSize.
        lineHeight = pageRenderer.getLineHeight() + ReadSettings.getInstance().getLineSpace();
        setPageMode(PageMode.fromValue(ReadSettings2.getInstance().getPageMode()));
        contentTop = pageRenderer.getLineHeight() + ReadSettings2.getInstance().getStatusBarHeight();

        availableHeight = (ReadSettings2.getInstance().getPageWidth() - (ReadSettings2.getInstance().getEdgeWidth() * 2)) - (ReadSettings2.getInstance().getLineSpacing() * 2.0f) - ReadSettings2.getInstance().getPaddingTop();
        contentEnd = ReadSettings2.getInstance().getPageHeight() - ReadSettings2.getInstance().getPagePaddingTopBottom() - ReadSettings2.getInstance().getPagePaddingTopBottom();
    }

    /**
     * Replaces the page source with a new BitmapSourceImpl and allocates its two bitmaps.
     */
    @Override
    public void setPageMode(PageMode pageMode) {
        pageBitmapSource = new BitmapSourceImpl();
        pageBitmapSource.load();
    }

    /**
     * Copies the server's fields onto every page's paragraph whose index equals the given PID. It
     * then saves all paragraphs that have comments.
     */
    @Override
    public void updateParagraphComment(Entity.Paragraph paragraph, int index) {
        if (paragraph == null
                || chapters == null
                || chapters.isEmpty()) {
            return;
        }

        List<Entity.Paragraph> paragraphList = new ArrayList<>();
        for (Chapter chapter : this.chapters) {
            List<Entity.Paragraph> list = chapter.getParagraphs();
            if (list != null && !list.isEmpty()) {
                for (Entity.Paragraph itemParagraph : list) {
                    if (itemParagraph.index == paragraph.PID) {
                        itemParagraph.ID = paragraph.ID;
                        itemParagraph.STRID = paragraph.STRID;
                        itemParagraph.PID = paragraph.PID;
                        itemParagraph.Count = paragraph.Count;
                        itemParagraph.BookID = paragraph.BookID;
                        itemParagraph.ChapterID = paragraph.ChapterID;
                        itemParagraph.HasSelf = paragraph.HasSelf;
                        itemParagraph.Hot = paragraph.Hot;
                        itemParagraph.ShortTxt = paragraph.ShortTxt;
                        itemParagraph.UpdateTime = paragraph.UpdateTime;
                    }
                    if (itemParagraph.Count > 0) {
                        itemParagraph.content = null;
                        paragraphList.add(itemParagraph);
                    }
                }
            }

        }


        // An empty set is saved as null. Clearing content keeps the page text out of the JSON, and
        // fillParagraphContent can rebuild that text from the line chunks.
        String paragraphsJson = paragraphList.isEmpty() ? null : new Gson().toJson(paragraphList);
        Messages.ParagraphCommentApi.saveParagraphs(getReadParams().getBookId(), getReadParams().getChapterId(), paragraphsJson);

        // Lowers the chapter's comment total by one, but never below 0. For example, 3 becomes 2
        // and 0 stays 0.
        getReadParams().setChapterCommentTotal(Math.max(getReadParams().getChapterCommentTotal() - 1, 0));
        AppGlobals.getInstance().saveChapterCommentTotal(getReadParams().getBookId(), getReadParams().getChapterId(), getReadParams().getChapterCommentTotal());
        refreshPage(true, false);
    }

    /**
     * A recycled or same-sized current bitmap counts as no change. Otherwise the new size is
     * applied (height first), the cache is cleared, the sentences are dropped and the page is
     * repaginated. Touch and loading state are then reset on the UI thread.
     */
    @Override
    public void onSizeChanged(int width, int height) {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return;
        }
        Logger.debug(this.logConfig, "-----reloadPageByChangeScreenSize----000000----->bm height: " + bitmap.getHeight());
        boolean isPageSizeChanged = true;
        if (bitmap.isRecycled()) {
            isPageSizeChanged = false;
        } else if (height == bitmap.getHeight() && width == bitmap.getWidth()) {
            isPageSizeChanged = false;
        }
        Logger.debug(logConfig, "-----reloadPageByChangeScreenSize----11111----->isPageSizeChanged: " + isPageSizeChanged);
        if (isPageSizeChanged) {
            layoutAt(height, width);
            clearCache();
            refreshPage(true, true);
            final ReadPresenter presenter = this;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    presenter.readViewController.resetTouchPoint();
                    presenter.onLayoutDone();
                    presenter.readViewController.onPageRefreshed();
                }
            });
        }
    }

    /**
     * A value of 0 or negative falls back to the chapter's page count.
     */
    @Override
    public int getLastPageIndex() {
        return lastPageIndex > 0 ? lastPageIndex : getReadParams().getPageCount();
    }

    /**
     * When the neighbouring chapter has no loaded page, new chapters are checked for instead of
     * showing a page.
     */
    @Override
    public void showNextPage() {
        int chapterStatus = getAdjacentPage(true);
        // 显示下一章
        if (isChapterAvailable(chapterStatus)) {
            loadPage(chapterStatus, ReadAction.SPECIFIED_NEXT, false, 0);
        } else {
            viewCallback.checkNewChapters(true);
        }
    }

    @Override
    public boolean hasNextChapter() {
        // A book holds its chapters in its catalogue; past its last one, the chapter loader
        // (checkNewChapters) asks the server for new chapters.
        return getReadParams().getChapterIndex() + 1 < getChapterCount();
    }

    /**
     * Counts catalogue entries, which is a different number from the book's chapter count set by
     * setTotalChapters or loadCatalogFromLocal.
     */
    @Override
    public int getChapterCount() {
        return catalogItems != null ? catalogItems.size() : 0;
    }

    /**
     * Chapter type -10 is the one that drawSpecialPage reports with the type login_phone.
     */
    @Override
    public boolean isNeedLogin() {
        Logger.d(logConfig, "isNeedLogin------------->chapterType: " + getChapter().getChapterType());
        return getChapter().getChapterType() == -10;
    }

    @Override
    public void setViewController(com.nornenix.bookread.view.ReadViewController controller) {
        this.readViewController = controller;
    }

    /**
     * While a chapter is loading, only the SPECIFIED action is re-requested. When the target is
     * not loaded, an earlier chapter calls showLoading and a later one checks for new chapters.
     * The same index does nothing.
     */
    @Override
    public void jumpToChapter(int chapterId, float progress) {
        com.nornenix.Logger.d(logConfig, "onJumpChapter----->chapterId, progress: " + chapterId + ", " + progress);
        if (!isChapterLoading()) {
            // An id that is not in the catalogue gives -1, which is below any current index and so
            // shows loading.
            int chapterIndex = findChapterIndex(String.valueOf(chapterId));
            if (isChapterAvailable(chapterIndex)) {
                loadPage(chapterIndex, ReadAction.SPECIFIED, false, progress);
            } else {
                // show loading
                if (chapterIndex < getReadParams().getChapterIndex()) {
                    viewCallback.showLoading();
                } else if (chapterIndex > getReadParams().getChapterIndex()) {
                    viewCallback.checkNewChapters(true);
                }
            }
        } else {
            viewCallback.loadChapter(ReadAction.SPECIFIED, false);
        }
    }

    @Override
    public PageRenderer.PageContent getPageContent() {
        return pageContent;
    }

    /**
     * clearCache drops the sentence lists. layoutOnly is passed on as showPage's invalidate flag,
     * which forces pagination.
     */
    public void refreshCurrentPage(boolean clearCache, boolean layoutOnly) {
        if (clearCache) {
            clearSentences();
        }
        showChapterAt(ReadAction.CURRENT, getChapter().getChapterType(), layoutOnly);
    }

    @Override
    public void increaseRetryCount() {
        retryCount += 1;
    }

    @Override
    public String getBookName() {
        return bookInfo.getBookName();
    }

    /**
     * Chooses the status to show from the chapter type. -14, -7, -1, -2, -10, -4 and -11 show as
     * themselves, -6 shows as -1, and -12 shows only while a turn is pending. Any other type
     * except 1 shows as -4 while loading or with no local file, and everything else shows as text
     * (1). recordLog posts the matching loadPageEnd type, and the loading flag is cleared in every
     * case.
     */
    @Override
    public void drawSpecialPage(ReadAction action, boolean layoutOnly, boolean recordLog) {
        Logger.i(logConfig, "drawSpecialPage11111111---->chapterType---->" + getChapter().getChapterType() + ", " + isChapterReadyState() + ", " + layoutOnly + ", " + isChapterLoading());
        int type = getChapter().getChapterType();
        if (type == -14) {
            showChapterAt(action, -14, layoutOnly);
            if (recordLog) {
                reportLoadEnd("loadPageEnd", "copyright");
            }
        } else if (type == -7) {
            showChapterAt(action, -7, layoutOnly);
            if (recordLog) {
                reportLoadEnd("loadPageEnd", "loadError");
            }
        } else if (type == -1) {
            showChapterAt(action, -1, layoutOnly);
            if (recordLog) {
                reportLoadEnd("loadPageEnd", "loadError");
            }
        } else if (type == -2) {
            showChapterAt(action, -2, layoutOnly);
            if (recordLog) {
                reportLoadEnd("loadPageEnd", "loadError");
            }
        } else if (-6 == type) {
            showChapterAt(action, -1, layoutOnly);
            if (recordLog) {
                reportLoadEnd("loadPageEnd", "loadError");
            }
        } else if (-10 == type) {
            Logger.d(logConfig, "drawSpecialPage6666666---->chapterType---->" + type);
            showChapterAt(action, -10, layoutOnly);
            if (recordLog) {
                reportLoadEnd("loadPageEnd", "login_phone");
            }
        } else if (-4 == type) {
            Logger.d(logConfig, "drawSpecialPage4444444---->chapterType---->" + type);
            showChapterAt(action, -4, layoutOnly);
            if (recordLog) {
                reportLoadEnd("loadPageEnd", "pay");
            }
        } else if (-11 == type) {
            showChapterAt(action, -11, layoutOnly);
        } else if (type == -12 && hasPendingChapter()) {
            showChapterAt(action, -12, layoutOnly);
        } else if (type != 1 && (isChapterLoading() || !isChapterAvailable(getCurrentIndex()))) {
            Logger.d(logConfig, "drawSpecialPage55555555---->chapterType---->" + type);
            showChapterAt(action, -4, layoutOnly);
            if (recordLog) {
                reportLoadEnd("loadPageEnd", "pay");
            }
        } else {
            Logger.i(logConfig, "drawSpecialPage333333333---->chapterType---->" + type);
            showChapterAt(action, 1, layoutOnly);
            if (recordLog) {
                reportLoadEnd("loadPageEnd", "normal");
            }
        }
        setLoadingState(false);
    }

    /**
     * Only chapter type 1 is drawn as text.
     */
    @Override
    public boolean isLegalChapter() {
        Logger.d(logConfig, "isLegalChapter------------->chapterType: " + getChapter().getChapterType());
        return getChapter().getChapterType() == 1;
    }

    @Override
    public void jumpToPage(int pageIndex, boolean shiftDirection) {
        jumpToPageIndex(pageIndex);
    }

    @Override
    public ThemeColorProvider getThemeColors() {
        return colorProvider;
    }

    /**
     * Forwards to the up-down page presenter when one is set. setCurrentChapter calls it with the
     * chapter index.
     */
    @Override
    public void applyBrightness(int positionPadding) {
        if (pageLayout != null) {
            pageLayout.setBrightness(positionPadding);
        }
    }

    @Override
    public boolean isChapterReadyState() {
        return !TextUtils.isEmpty(getReadParams().getContent()) && isPageLoaded();
    }

    /**
     * Re-resolves the stored chapter id to its catalogue index and lets navigateTo load it. An
     * unknown id gives -1, which navigateTo treats as an earlier chapter.
     */
    @Override
    public void jumpToCurrentChapter() {
        if (!isChapterLoading()) {
            navigateTo(findChapterIndex(bookInfo.getReadParams().getChapterId()));
        } else {
            viewCallback.loadChapter(ReadAction.SPECIFIED, false);
        }
    }

    /**
     * If the current page is valid, chapterIndex is stored as both chapter id and index. Otherwise
     * it is treated as an id and mapped through getChapterIndexById. In that case the params
     * (the catalogue index too) change only when the mapped index is below catalogItems.size().
     */
    public void setCurrentChapter(int chapterIndex, CatalogItem catalogItem, float progress) {
        if (DisplayUtil.isTextBook(bookInfo)) {
            bookInfo.getReadParams().setChapterId(String.valueOf(chapterIndex));
            bookInfo.getReadParams().setPageIndex(0);
            bookInfo.getReadParams().setTitle(catalogItem == null ? "" : catalogItem.getTitle());
            bookInfo.getReadParams().setChapterIndex(chapterIndex);
            if (catalogItem != null) {
                bookInfo.getReadParams().setChapterName(catalogItem.getName());
                bookInfo.getReadParams().setChapterUrl(catalogItem.getUrl());
            }
        } else {
            int chapterIndexById = mapPageIndex(chapterIndex);
            if (chapterIndexById < catalogItems.size()) {
                CatalogItem catalog = catalogItems.get(chapterIndexById);
                bookInfo.getReadParams().setChapterIndex(chapterIndex);
                bookInfo.getReadParams().setChapterId(catalog.getId());
                bookInfo.getReadParams().setTitle(catalog.getTitle());
                bookInfo.getReadParams().setChapterNumber(String.valueOf(catalog.getChapterIndex()));
                bookInfo.getReadParams().setPageIndex(catalog.getStartPage());
            }
        }
        com.nornenix.Logger.i(logConfig, "---setCurrentChapter-------->" + bookInfo.getReadParams().getChapterId() + ", " + bookInfo.getReadParams().getChapterName());

        // Every chapter change drops the offsets, the page count and the content. The zero count
        // makes the next draw paginate afresh.
        bookInfo.getReadParams().setStartOffset(0);
        bookInfo.getReadParams().setEndOffset(0);
        bookInfo.getReadParams().setPageCount(0);
        bookInfo.getReadParams().setContent(null);
        pageContent.clearRects();
        pageContent.clearTexts();
        pageContent.setTitle(getReadParams().getChapterName());
        applyBrightness(chapterIndex);
        updateProgress();
        // Only a positive progress is stored, so 0 keeps the previous value.
        if (progress > 0) {
            bookInfo.getReadParams().setProgress(String.valueOf(progress));
        }
    }

    /**
     * Chapter type -4 is the one that drawSpecialPage reports with the type pay.
     */
    @Override
    public boolean isNeedPayed() {
        Logger.d(logConfig, "isNeedPayed------------->chapterType: " + getChapter().getChapterType() + ", " + getChapter().getChapterName());
        return getChapter().getChapterType() == -4;
    }


    /**
     * The user id string is parsed to an integer, so a non-numeric id throws. A bookmark that is
     * already stored is refused with a notice, and a failed insert (result 0 or below) shows
     * nothing.
     */
    public void addBookMark(Entity.BookMarkInfo bookMarkInfo) {
        if (bookMarkInfo == null) {
            showToast("添加书签失败");
            return;
        }
        Logger.i(logConfig, "addBookMark---->reference---" + bookMarkInfo.reference);
        bookMarkInfo.userId = Integer.valueOf(UserSession.getUserId());

        if (!AppGlobals.getBookRepository().containsBookMark(bookMarkInfo)) {
            long res = AppGlobals.getBookRepository().insertBookMark(bookMarkInfo);
            if (res > 0) {
                showToast("书签保存成功");
            }
        } else {
            showToast("书签已存在！");
        }

    }

    @Override
    public List<ReadTheme> getThemes() {
        return themes;
    }

    public void setSelectionEnabled(boolean enabled) {
        this.selectionEnabled = enabled;
    }

    /**
     * Dropping the builder makes the next showCommentPopup build a fresh one.
     */
    public void dismissPopup() {
        if (popupBuilder != null) {
            popupBuilder.dismiss();
            popupBuilder = null;
        }
    }

    @Override
    public boolean isDirectionNext() {
        return directionNext;
    }

    /**
     * The chapter id is read as a catalogue index. A non-numeric id falls back to 0, and an index
     * past the end gets the fixed failure text. The page is drawn on the UI thread with status 1.
     */
    @Override
    public void loadCurrentPage() {
        int catalogIndex = 0;
        try {
            catalogIndex = Integer.valueOf(bookInfo.getReadParams().getChapterId());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        String charpterContent = "内容加载失败";
        if (catalogItems != null && catalogItems.size() > 0 && catalogIndex < catalogItems.size()) {
            charpterContent = bookLoader.getContent(catalogItems.get(catalogIndex));
        }

        bookInfo.getReadParams().setContent(charpterContent);
        bookInfo.getReadParams().setPageIndex(0);
        pageContent.clearRects();
        updateProgress();
        pageContent.setTitle(bookInfo.getReadParams().getChapterName());
        pageContent.setProgress(getReadProgress());

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showChapterAt(ReadAction.CURRENT, 1, false);
            }
        });


    }

    @Override
    public boolean isSelectionEnabled() {
        return selectionEnabled;
    }

    /**
     * Returns null, not an empty list, when no sentences have been built.
     */
    @Override
    public List<String> getPageStrings() {
        Logger.d(logConfig, "getPageStrings: mStructList is null=" + (sentenceGroups == null));
        List<String> pageStrings = null;
        if (sentenceGroups != null && !sentenceGroups.isEmpty()) {
            pageStrings = new ArrayList<>();
            for (int i = 0; i < sentenceGroups.size(); i++) {
                Logger.d(logConfig, "ReaderModel: content=" + sentenceGroups.get(i).text);
                pageStrings.add(sentenceGroups.get(i).text);
            }
        }
        return pageStrings;
    }

    /**
     * Rebuilds the text of the paragraph numbered paragraphItem.index from the current page's
     * line chunks. The page index must be valid for chapters, because it is not range-checked
     * before the get.
     */
    public void fillParagraphContent(Entity.Paragraph paragraphItem) {
        if (chapters != null && !chapters.isEmpty()) {
            final StringBuilder stringBuilder = new StringBuilder();
            for (LineChunk chunk : chapters.get(bookInfo.getReadParams().getPageIndex()).getLineChunks()) {
                if (chunk.paragraphIndex == paragraphItem.index) {
                    stringBuilder.append(chunk.text);
                }
            }
            paragraphItem.content = stringBuilder.toString();

            if (!TextUtils.isEmpty(paragraphItem.content) && !paragraphItem.content.startsWith("\u3000\u3000")) {// 判断段首缩进空格是否被默认换行
                int preIndex = bookInfo.getReadParams().getPageIndex() - 1;
                if (preIndex >= 0 && preIndex < chapters.size()) {
                    final StringBuilder preStringBuilder = new StringBuilder();
                    for (LineChunk chunk : chapters.get(preIndex).getLineChunks()) {
                        if (chunk.paragraphIndex == paragraphItem.index) {
                            preStringBuilder.append(chunk.text);
                        }
                    }
                    preStringBuilder.append(paragraphItem.content);
                    paragraphItem.content = preStringBuilder.toString();
                }
            }

            // Example: a paragraph spanning pages 3, 4 and 5 and read on page 5 gathers page 4's
            // part first. If that part still lacks the indent, page 3's part is put before both.
            if (!TextUtils.isEmpty(paragraphItem.content) && !paragraphItem.content.startsWith("\u3000\u3000")) {// 判断段首缩进空格是否被默认换行
                int preIndex = bookInfo.getReadParams().getPageIndex() - 2;
                if (preIndex >= 0 && preIndex < chapters.size()) {
                    final StringBuilder preStringBuilder = new StringBuilder();
                    for (LineChunk chunk : chapters.get(preIndex).getLineChunks()) {
                        if (chunk.paragraphIndex == paragraphItem.index) {
                            preStringBuilder.append(chunk.text);
                        }
                    }
                    preStringBuilder.append(paragraphItem.content);
                    paragraphItem.content = preStringBuilder.toString();
                }
            }
        }
    }

    @Override
    public PageRenderer getRenderer() {
        return pageRenderer;
    }

    /**
     * Sets the book's chapter count to the entry count, and its page count from the count
     * AppGlobals stores for the book.
     */
    @Override
    public void setCatalog(List<CatalogItem> catalogItems) {
        if (catalogItems == null || catalogItems.isEmpty()) {
            return;
        }

        this.catalogItems = catalogItems;
        int len = catalogItems.size();
        bookInfo.setChapterCount(len);
        bookInfo.setPageCount(AppGlobals.getInstance()
                .getChapterCount(bookInfo.getBookId()));
        String chapterId = bookInfo.getReadParams()
                .getChapterId();
        for (int i = 0; i < len; i++) {
            String name = catalogItems.get(i)
                    .getId();
            // Only the first entry whose chapter id equals the read params' chapter id is
            // selected. If none matches, the selection is left unchanged.
            if (name.equals(String.valueOf(chapterId))) {
                selectCatalogIndex(i);
                break;
            }
        }
    }

    /**
     * Returns the boxes of the first sentence that reaches below the touch point. With none, it
     * returns the boxes of the last stored sentence, or null when none are stored.
     */
    @Override
    public List<LayoutModels.SentenceRect> getSelectedLinesArea(int x, int y) {
        Logger.d(logConfig, "getSelectedLinesArea------------>startX,startY: " + x + ", " + y);
        sentenceRect.left = x;
        sentenceRect.top = y;
        // The page fields are copied onto the scratch rect, but getSelectedSentence reads only its
        // top.
        sentenceRect.pageIndex = pageIndex;
        sentenceRect.pageCount = pageCount;
        ReadParams readParams = bookInfo.getReadParams();
        ArrayList<LayoutModels.SentenceGroup> targets = getSelectedSentence(readParams.getChapterIndex(), readParams.getPageIndex(), sentenceRect);
        if (targets != null && !targets.isEmpty()) {
            return targets.get(0).rects;
        }
        int pos = 0;
        if (sentenceRects != null && !sentenceRects.isEmpty()) {
            pos = sentenceRects.size() - 1;
            return sentenceRects.get(pos);
        }

        return null;
    }

    @Override
    public void setBookInfo(BookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }

    @Override
    public boolean isPageInvalid() {
        int errorCode = getReadParams().getErrorCode();
        return -7 == errorCode || -1 == errorCode || -2 == errorCode;
    }

    /**
     * Each page paragraph takes the fetched entry whose PID equals its index. Paragraphs with no
     * match, or every paragraph when the fetched list is null or empty, get a count of 0. Example:
     * fetched PIDs 2 and 7 update paragraphs 2 and 7 and zero the rest. Being synchronized, two
     * merges cannot run at once.
     */
    public synchronized void mergeParagraphInfo(List<Entity.Paragraph> paragraphs) {
        if (chapters == null || chapters.isEmpty()) {
            return;
        }
        for (Chapter chapter : chapters) {
            if (chapter.getParagraphs() == null || chapter.getParagraphs()
                    .isEmpty()) {
                continue;
            }

            for (Entity.Paragraph p : chapter.getParagraphs()) {
                boolean found = false;
                if (paragraphs == null || paragraphs.isEmpty()) {
                    p.Count = 0;
                    continue;
                }
                for (Entity.Paragraph fetched : paragraphs) {
                    if (fetched.PID != p.index) {
                        continue;
                    }
                    p.ID = fetched.ID;
                    p.STRID = fetched.STRID;
                    p.PID = fetched.PID;
                    p.Count = fetched.Count;
                    p.BookID = fetched.BookID;
                    p.ChapterID = fetched.ChapterID;
                    p.HasSelf = fetched.HasSelf;
                    p.Hot = fetched.Hot;
                    p.ShortTxt = fetched.ShortTxt;
                    p.UpdateTime = fetched.UpdateTime;
                    found = true;
                    break;
                }
                if (found) {
                    continue;
                }
                p.Count = 0;
            }
        }
    }

    @Override
    public Bitmap getNextBitmap() {
        return pageBitmapSource.getNextBitmap();
    }

    public Bitmap getPreviousBitmap() {
        return pageBitmapSource.getPreviousBitmap();
    }

    public void goNextPage() {
        pageBitmapSource.turnNextPage();
    }

    public void goPrevPage() {
        pageBitmapSource.turnPrevPage();
    }

    /**
     * A scroll step that asks for the next (direction 6) or previous (5) page's data.
     */
    public void scrollPage(int direction, boolean toLoad) {
        if (!toLoad) {
            return;
        }
        if (direction == 6) {
            goNextPage();
        } else if (direction == 5) {
            goPrevPage();
        }
    }

    /**
     * Turns the page slots one step, as a scroll passes into the next or previous page.
     */
    public void swapPages(int direction) {
        pageBitmapSource.rotateBitmaps(direction);
    }

    /**
     * The int argument becomes showPage's status. getJumpProgress passes 1 for a text page.
     */
    @Override
    public void loadPageAt(ReadAction action, int delayMillis) {
        pageBitmapSource.apply(action, delayMillis, false);
    }

    @Override
    public ReadViewCallback getReadViewCallback() {
        return viewCallback;
    }

    /**
     * Auto sets -1, which follows the system, and saves the flag. Otherwise a floor of 4 applies,
     * so 2 becomes 0.04 and 80 becomes 0.8.
     */
    @Override
    public void setScreenBrightness(boolean byAuto, int brightness) {
        WindowManager.LayoutParams params = ((Activity) this.context).getWindow()
                .getAttributes();
        if (byAuto) {
            params.screenBrightness = -1.0F;
        } else {
            if (brightness < 4) {
                brightness = 4;
            }
            params.screenBrightness = brightness * 1.0F / 100.0F;
        }
        ((Activity) this.context).getWindow()
                .setAttributes(params);
        ReadSettings2.getSettings()
                .setAutoBrightness(byAuto);
    }

    @Override
    public BookLoader getBookLoader() {
        return bookLoader;
    }

    /**
     * Redraws with the current chapter type as the status, and adjustMode as the flag that forces
     * pagination.
     */
    public void loadPageWithAction(ReadAction action, boolean adjustMode) {
        refreshPages(action, adjustMode, true);
    }

    /**
     * With onlyState in night mode, auto brightness is switched off first. Auto brightness then
     * applies -1, and otherwise the stored night or day brightness is applied. An analytics event
     * names the look: night, the current theme's statistic name, or read_bg_mise when no theme is
     * set. The page is redrawn last.
     */
    public void switchNightMode(boolean onlyState) {
        String log = "read_bg_mise";
        if (onlyState && ReadSettings2.getSettings()
                .isNightMode()) {
            ReadSettings2.getSettings().setAutoBrightness(false);
        }
        if (ReadSettings2.getSettings()
                .isNightMode()) {
            if (ReadSettings2.getSettings()
                    .isAutoBrightness()) {
                setScreenBrightness(true, (int) ((Activity) context).getWindow()
                        .getAttributes().screenBrightness);
            } else {
                setNightBrightness(ReadSettings2.getSettings()
                        .getNightBrightness());
            }
            log = "read_bg_night";
        } else {
            if (ReadSettings2.getSettings()
                    .isAutoBrightness()) {
                setScreenBrightness(true, (int) ((Activity) context).getWindow()
                        .getAttributes().screenBrightness);
            } else {
                setDayBrightness(ReadSettings2.getSettings()
                        .getBrightness());
            }
            if (currentTheme != null) {
                log = currentTheme.statisticName;
            }
        }
        if (log != null) {
            AnalyticsTracker.trackEventInContext(context, log);
        }
        loadPageWithAction(ReadAction.CURRENT, false);
    }

    @Override
    public int getPageCount() {
        return getReadParams().getPageCount();
    }

    @Override
    public BookInfo getBookInfo() {
        return bookInfo;
    }

    /**
     * Empties the lists but keeps them, unlike clearAll, which sets them to null.
     */
    @Override
    public void clearSentences() {
        if (this.sentenceGroups != null) {
            this.sentenceGroups.clear();
        }
        if (this.sentenceRects != null) {
            this.sentenceRects.clear();
        }
    }

    @Override
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    // False while a page is loading or the reader is not yet at the last pages of the list
    @Override
    public boolean canPreloadNext() {
        if (isPageLoading()) {
            return false;
        }
        // Example with 10 pages: index 7 is below 8, so the answer is false. Index 8 is false
        // unless page 8 is the last, and index 9 is false when page 8 is the last. In all other
        // cases the answer is true unless the error code is -10 or -4.
        if (bookInfo.getReadParams().getPageIndex() < chapters.size() - 2) {
            return false;
        }
        if (bookInfo.getReadParams().getPageIndex() == chapters.size() - 2
                && !chapters.get(bookInfo.getReadParams().getPageIndex()).isLast()) {
            return false;
        }
        if (bookInfo.getReadParams().getPageIndex() == chapters.size() - 1
                && chapters.size() >= 2) {
            List<Chapter> list = chapters;
            if (list.get(list.size() - 2).isLast()) {
                return false;
            }
        }
        int errorCode = getReadParams().getErrorCode();
        return errorCode != -10 && errorCode != -4;
    }

    // Translates the index through pageMap when the book is a local book
    public int mapPageIndex(int index) {
        if (isLocalBook(bookInfo)) {
            int[] map = pageMap;
            // Index 0 is never mapped. Example: pageMap {0, 0, 1, 1, 2} maps 3 to 1 and leaves 0
            // and 7 as they are.
            if (map != null && index < map.length && index > 0) {
                index = map[index];
            }
        }
        return index;
    }

    @Override
    public void invalidate() {
        refreshPages(ReadAction.CURRENT, false, false);
    }

    public int findChapterIndex(String chapterId) {
        if (!isChapterListEmpty()) {
            int size = catalogItems.size();
            for (int i = 0; i < size; i++) {
                if (TextUtils.equals(catalogItems.get(i).getId(), chapterId)) {
                    return i;
                }
            }
        }
        // -1 is returned both for an empty list and for an id that matches no chapter id.
        return -1;
    }

    /**
     * The percent is the read progress over the chapter length, times 100, so 250 of 1000 gives
     * 25. A length of 0 gives 0. Non-numeric values are caught and change nothing.
     */
    @Override
    public void updatePercent() {
        try {
            float current = Float.valueOf(bookInfo.getReadParams().getReadProgress());
            float total = Float.valueOf(bookInfo.getReadParams().getChapterContentLength());
            float percent = 0;
            if (total != 0) {
                percent = current * 100 / total;
            }
            pageContent.setProgress(percent);
            pageContent.setTitle(bookInfo.getReadParams().getChapterName());
            Logger.i(logConfig, "updatePercent------>" + bookInfo.getReadParams().getChapterName() + ", " + percent + ", " + bookInfo.getReadParams().getReadProgress() + ", " + bookInfo.getReadParams().getChapterContentLength());
            loadPageWithAction(ReadAction.CURRENT, false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for null params or a negative chapter index, and buildCatalogList drops those
     * entries.
     */
    public CatalogItem buildCatalogItem(ReadParams readParams) {
        if (readParams != null && readParams.getChapterIndex() >= 0) {
            CatalogItem item = new CatalogItem();
            item.setName(readParams.getChapterName());
            item.setId(readParams.getChapterId());
            item.setChapterIndex(readParams.getChapterIndex());
            item.setPageCount(readParams.getPageCount());
            item.setStartOffset(readParams.getStart());
            item.setEndOffset(readParams.getEnd());
            return item;
        }
        return null;
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * With a catalogue, the stored id is resolved and loaded through navigateTo. Without one, the
     * callback is asked to load.
     */
    @Override
    public void reloadCurrentChapter() {
        if (!isChapterListEmpty()) {
            int index = findChapterIndex(bookInfo.getReadParams().getChapterId());
            navigateTo(index);
        } else {
            viewCallback.loadChapter(ReadAction.SPECIFIED, false);
        }
    }

    @Override
    public void loadPreviousPage() {
        int currentPageIndex = getAdjacentPage(false);
        if (isChapterAvailable(currentPageIndex)) {
            loadPage(currentPageIndex, ReadAction.SPECIFIED_PRE, false, 0.0F);
        } else {
            viewCallback.showNoPreviousChapter();
        }
    }

    /**
     * Sends nothing for a guest (user id "0"), while offline, for a local book, or for a chapter
     * id that is empty or contains '-'. The position sent is the paragraph index of the page's
     * first line, or null for an empty page. Errors are caught and printed.
     */
    @Override
    public void uploadReadProgress() {
        try {
            if (UserSession.getUserId()
                    .equals("0")) {
                return;
            }
            if (!NetworkUtil.isConnected()) {
                return;
            }
            if (isLocalBook(bookInfo)) {
                return;
            }
            if (bookInfo == null || bookInfo.getReadParams() == null || TextUtils.isEmpty(getReadParams().getChapterId())) {
                return;
            }
            if (getReadParams().getChapterId()
                    .contains("-")) {
                return;
            }
            String pageIndex = null;
            List<Chapter> chapterList = getChapters();
            if (chapterList != null && !getChapters().isEmpty()) {
                Chapter chapter = getChapters().get(bookInfo.getReadParams().getPageIndex());
                if (chapter != null && !chapter.getLineChunks().isEmpty()) {
                    pageIndex = String.valueOf(chapter.getLineChunks().get(0).paragraphIndex);
                }
            }
            String bookUID = bookInfo.getReadParams()
                    .getBookId();
            int len = bookUID != null ? bookUID.length() : 0;
            WebWrapper.CommitReadProgressReq req = new WebWrapper.CommitReadProgressReq(UserSession.getUserId(), bookInfo.getBookId(),
                    bookInfo.getReadParams()
                            .getChapterId(), pageIndex, String.valueOf(len));
            WebWrapper.commitReadProgress(req, new WebWrapper.CommitReadProgressCb() {
                @Override
                public void onCommitReadProgress(int error, WebWrapper.CommitReadProgressRsp rsp) {
                    Logger.i(logConfig, "uploadReadProgress----->success------>" + getReadParams().getChapterName() + ", " + getReadParams().getChapterId());
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Shows the toast on the UI thread, whichever thread calls.
     */
    public void showToastOnUi(String txt) {
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(txt);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<GlyphMetrics> buildSelection(float left, float top, float right, float bottom) {
        sentenceRect.left = left;
        sentenceRect.top = top;
        sentenceRect.right = right;
        sentenceRect.bottom = bottom;
        // The same selectionRect instance is overwritten on every call, so callers must not keep
        // it between selections. The lookup uses the current page from the page state.
        return collectRects(bookInfo.getReadParams().getPageIndex(),
                bookInfo.getReadParams().getPageIndex(),
                sentenceRect);
    }

    /**
     * A null or empty list gives an empty string.
     */
    public String joinGlyphs(ArrayList<GlyphMetrics> glyphLayouts) {
        int size;
        if (glyphLayouts == null || (size = glyphLayouts.size()) < 1) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        for (int index = 0; index < size; ++index) {
            buffer.append(glyphLayouts.get(index).text);
        }
        return buffer.toString();
    }

    @Override
    public ReadView getReadView(){
        if (readViewController != null){
            return readViewController.getReadView();
        }
        return null;
    }

    @Override
    public int getPageIndex() {
        // Returns -1 while no navigator exists; the constructor creates one.
        if (pageNavigator == null) return -1;
        // For local books the navigator's page is translated through pageMapping, but only while it
        // is inside the mapping. Otherwise the raw navigator index is returned.
        if (isLocalBook(this.bookInfo) && this.pageMap != null && getReadParams().getPageIndex() < this.pageMap.length) {
            return this.pageMap[getReadParams().getPageIndex()];
        }
        return getReadParams().getPageIndex();
    }

    @Override
    public int getAdjacentPage(boolean next) {
        if (next) {
            return getReadParams().getPageIndex() + 1;
        } else {
            return getReadParams().getPageIndex() - 1;
        }
    }

    /**
     * Finds the sentence whose first box starts at the same left and top as the first given box.
     * With no boxes given, it looks for the last sentence's own first box. Returns 0 when nothing
     * matches or nothing is stored. Example: three stored sentences and rects starting where the
     * second one starts give 1.
     */
    @Override
    public int findPageIndex(List<SentenceRect> rects) {
        List<SentenceRect> pageSentenceList;
        SentenceRect sentenceRect;
        if (sentenceRects == null || sentenceRects.isEmpty()) return 0;
        if (rects == null || rects.isEmpty()) {
            pageSentenceList = sentenceRects.get(sentenceRects.size() - 1);
            sentenceRect = pageSentenceList.get(0);
        } else {
            sentenceRect = rects.get(0);
        }
        for (int pageIndex = 0; pageIndex < sentenceRects.size(); pageIndex++) {
            List<SentenceRect> pageSentence = sentenceRects.get(pageIndex);
            SentenceRect firstSentence = pageSentence.get(0);
            if (firstSentence.left == sentenceRect.left &&
                    firstSentence.top == sentenceRect.top) {
                return pageIndex;
            }
        }

        return 0;
    }

    @Override
    public boolean isInRange(int index) {
        return index < bookInfo.getChapterCount() && index >= 0;
    }

    @Override
    public ChapterEndInfo getReadConfig() {
        return this.readConfig;
    }

    public Entity.Paragraph getParagraph(int lineEnd) {
        Chapter chapter = chapters.get(bookInfo.getReadParams().getPageIndex());
        // Returns null when the current page has no paragraphs. The search never leaves the
        // current page.
        if (chapter == null || chapter.getParagraphCount() <= 0 || chapter.getParagraphs() == null) return null;
        for (Entity.Paragraph paragraph : chapter.getParagraphs()) {
            if (paragraph.index != lineEnd) continue;
            return paragraph;
        }
        return null;
    }

    /**
     * True only when the params carry user info with Recharge equal to 1.
     */
    @Override
    public boolean isNeedRecharge() {
        Logger.i(logConfig, "isNeedRecharge------------->");
        return getReadParams() != null
                && getReadParams().getUserInfo() != null
                && getReadParams().getUserInfo().Recharge == 1;
    }

    @Override
    public boolean isLocalBook(BookInfo bookInfo) {
        return DisplayUtil.isLocal(bookInfo);
    }

    /**
     * 拼接当前页中指定段落的文本；段落不以全角缩进开头时，向前两页补齐其开头部分。
     */
    public String getSentenceText(int paragraphIndex) {
        if (chapters == null || chapters.isEmpty()) {
            return null;
        }
        Chapter chapter = chapters.get(bookInfo.getReadParams().getPageIndex());
        StringBuilder builder = new StringBuilder();
        for (LineChunk chunk : chapter.getLineChunks()) {
            if (chunk.paragraphIndex != paragraphIndex) continue;
            builder.append(chunk.text);
        }
        String text = builder.toString();
        // A paragraph that does not open with two U+3000 full-width spaces continues from an
        // earlier page. Chunks with the same paragraph index from the previous page are prepended.
        if (!TextUtils.isEmpty(text) && !text.startsWith("\u3000\u3000")) {
            int prevIndex = bookInfo.getReadParams().getPageIndex() - 1;
            if (prevIndex >= 0 && prevIndex < chapters.size()) {
                chapter = chapters.get(prevIndex);
                StringBuilder prefix = new StringBuilder();
                for (LineChunk chunk : chapter.getLineChunks()) {
                    if (chunk.paragraphIndex != paragraphIndex) continue;
                    prefix.append(chunk.text);
                }
                text = prefix.append(text).toString();
            }
        }
        // The check is repeated on the already prefixed text, so a second prefix from two pages
        // back is added only if the indent is still missing.
        if (!TextUtils.isEmpty(text) && !text.startsWith("\u3000\u3000")) {
            int prevPrevIndex = bookInfo.getReadParams().getPageIndex() - 2;
            if (prevPrevIndex >= 0 && prevPrevIndex < chapters.size()) {
                chapter = chapters.get(prevPrevIndex);
                StringBuilder prefix = new StringBuilder();
                for (LineChunk chunk : chapter.getLineChunks()) {
                    if (chunk.paragraphIndex != paragraphIndex) continue;
                    prefix.append(chunk.text);
                }
                text = prefix.append(text).toString();
            }
        }
        return text;
    }

    /**
     * Releases the renderer, then the view controller, then the page bitmaps.
     */
    @Override
    public void onDestroy() {
        if (this.pageRenderer != null) {
            this.pageRenderer.release();
        }
        if (readViewController != null) {
            readViewController.onDestroy();
        }
        if (pageBitmapSource != null) {
            pageBitmapSource.destroy();
        }
        releaseResources();
    }

    /**
     * The renderer stops on every pause. The controller is released as well only when the activity
     * is finishing.
     */
    @Override
    public void onPause() {
        if (this.pageRenderer != null) {
            this.pageRenderer.onStop();
        }
        if (context != null && ((Activity) context).isFinishing()) {
            releaseResources();
        }
    }

    @Override
    public void onResume() {
        resetReadTime();
        if (this.pageRenderer != null) {
            this.pageRenderer.onStart();
        }
    }

    @Override
    public boolean isLocalBook() {
        return DisplayUtil.isLocal(this.bookInfo);
    }

    /**
     * Holds references to each sentence's box list rather than copies of them.
     */
    @Override
    public void syncSentenceRows() {
        if (this.sentenceGroups == null || this.sentenceGroups.isEmpty()) {
            return;
        }
        ArrayList<List<SentenceRect>> rows = new ArrayList<List<SentenceRect>>();
        for (int i = 0; i < this.sentenceGroups.size(); i++) {
            rows.add(this.sentenceGroups.get(i).rects);
        }
        this.sentenceRects = rows;
    }

    /**
     * Example: 5 minutes since the last call adds 180000 ms, and 40 seconds adds 40000.
     */
    @Override
    public void setReadTime() {
        Logger.d(logConfig, "------------------>setReadTime---------------->");
        long elapsed = System.currentTimeMillis() - lastTime;
        // 单次计时最多累计 3 分钟
        long counted = elapsed > 180000L ? 180000L : elapsed;
        totalReadTime += counted;
        lastTime = System.currentTimeMillis();
    }

    /**
     * 重置阅读时长统计。
     */
    @Override
    public void resetReadTime() {
        totalReadTime = 0L;
        lastTime = System.currentTimeMillis();
    }

    public String getLastText() {
        return lastText;
    }

    @Override
    public long getReadTime() {
        return totalReadTime;
    }

    @Override
    public boolean isLastChapterReached() {
        // This is true only on the last page of the last chapter of a book that is not local.
        if (bookInfo.getReadParams().getChapterIndex() != getChapterCount() - 1) {
            return false;
        }
        if (isLocalBook()) {
            return false;
        }
        return isLastPage();
    }

    /**
     * Anchors a tip popup at the first paragraph's rectangle after delay milliseconds, and shows
     * nothing when there is no rectangle. An existing builder is refreshed and reused. Dismissing
     * the popup turns the comment tip off in the settings and redraws the page.
     */
    @Override
    public void showCommentPopup(int delay) {
        Rect rect = getRenderer().getFirstParagraphRect();
        if (rect == null) {
            return;
        }
        if (popupBuilder != null) {
            popupBuilder.refreshItems();
        } else {
            (popupBuilder = new com.nornenix.view.popupwindow.PopupBuilder.Builder(context)
                    .setStyle(1)
                    .setTitle("\u5410\u69fd\u8fd8\u662f\u8d5e\u8d4f\uff0c\u5feb\u6765\u8bc4\u8bba\u5427")
                    .setTextColor(-1)
                    .setCornerRadius(DisplayUtil.dp2px(8.0F))
                    .setPadding(DisplayUtil.dp2px(26.0F), DisplayUtil.dp2px(26.0F), DisplayUtil.dp2px(26.0F), DisplayUtil.dp2px(26.0F))
                    .build()).setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ReadSettings2.getInstance().setCommentBubbleTipEnabled(false);
                    ReadPresenter.this.invalidate();
                }
            });
            popupBuilder.setBackgroundColor(-16777216);
            popupBuilder.setAnimationStyle(R.style.MenuMoreAnimation);
        }
        getReadView().postDelayed(new Runnable() {
            @Override
            public void run() {
                popupBuilder.showAtRectWithOffset(getReadView(), rect, 0);
            }
        }, delay);
    }

    /**
     * Recomputes the content height from the screen height less the paddings and the status bar,
     * then relays out.
     */
    @Override
    public void setInfoBarVisibility(boolean visible) {
        contentHeight = ReadSettings2.getInstance().getScreenHeight()
                - ReadSettings2.getInstance().getPagePaddingTopBottom() * 2
                - ReadSettings2.getInstance().getPaddingTop() * 2.0F
                - ReadSettings2.getInstance().getStatusBarHeight();
        refreshLayout();
    }

    /**
     * Example: a 1080-pixel screen with space 48 gives 1080 - 48 - 48 = 984.
     */
    @Override
    public void setLeftRightSpace(int space) {
        ReadSettings.getInstance().setLeftRightSpace(space);
        contentWidth = ReadSettings2.getInstance().getScreenWidth()
                - ReadSettings.getInstance().getLeftRightSpace()
                - ReadSettings.getInstance().getLeftRightSpace();
        Logger.v(logConfig,
                "setLeftRightSpace------>space: " + space + ", "
                + ReadSettings.getInstance().getLeftRightSpace());
        refreshLayout();
    }

    /**
     * lineHeight is the text height plus the line space. refreshLayout then remeasures and
     * repaginates.
     */
    @Override
    public void setLineSpace(int space) {
        Logger.v(logConfig, "setLineSpace------>space: " + space);
        ReadSettings2.getInstance().setLineSpace(space);
        lineHeight = pageRenderer.getLineHeight()
                + ReadSettings.getInstance().getLineSpace();
        refreshLayout();
    }

    @Override
    public void setLoadingState(boolean loading) {
        this.loading = loading;
        readViewController.setLoadingState(loading);
    }

    @Override
    public void setPageTurningMode(PageMode mode) {
        this.readViewController.setPageTurningMode(mode);
        this.readViewController.relayout();
    }

    @Override
    public void setParagraphSpace(int space) {
        Logger.v(logConfig, "setParagraphSpace------>space: " + space);
        ReadSettings2.getInstance().setParagraphSpace(space);
        paragraphSpace = ReadSettings.getInstance().getParagraphSpace();
        refreshLayout();
    }

    /**
     * Orientation 1 is portrait and 0 is landscape, the Android ActivityInfo values. An open menu
     * is hidden before the page is relaid out and repaginated.
     */
    @Override
    public void setScreenDirection(boolean portrait) {
        Logger.i(logConfig, "setScreenDirection---------->");
        if (portrait) {
            ((Activity) context).setRequestedOrientation(1);
        } else {
            ((Activity) context).setRequestedOrientation(0);
        }
        ReadSettings.getInstance().setScreenOrientationPortrait(portrait);
        if (readViewController != null && readViewController.getReadView().getOnReadViewEventListener().isMenuVisible()) {
            readViewController.getReadView().getOnReadViewEventListener().hideMenu();
        }
        layoutNextPage();
        readViewController.relayout();
        refreshLayout();
    }

    @Override
    public void setScrollEnd(boolean scrollEnd) {
        readViewController.setScrollEnd(scrollEnd);
    }

    /**
     * The size is saved first, so that refreshLayout's remeasure picks it up.
     */
    @Override
    public void setTextSize(int size) {
        ReadSettings2.getInstance().setFontSize(size);
        lineHeight = pageRenderer.getLineHeight()
                + ReadSettings.getInstance().getLineSpace();
        refreshLayout();
    }
    /**
     * Every chapter and page position in this class lives on this object. bookInfo must have been
     * set through setBookInfo first.
     */
    public ReadParams getReadParams() {
        return bookInfo.getReadParams();
    }

    public boolean isBookEmpty() {
        return isChapterListEmpty();
    }

    public void clearRecord() {
        // The stored offsets and progress are dropped so the next jump starts at the chapter head.
        bookInfo.getReadParams().setStartOffset(0);
        bookInfo.getReadParams().setEndOffset(0);
        bookInfo.getReadParams().setProgress(String.valueOf(0));
    }

    /**
     * The view callback must be a ChapterLoader here; any other callback fails the cast.
     */
    public void hideSyncProgress() {
        ChapterLoader.dismissProgressDialogOnUi2((ChapterLoader) viewCallback);
    }

    public void refreshDirectory() {
        setCatalog(AppGlobals.getDataManager().getCatalogItems(bookInfo.getBookId()));
    }

    public void attachView(ChapterLoader chapterLoader) {
        this.viewCallback = chapterLoader;
    }

    public void setTotalChapters(int chapterCount) {
        bookInfo.setChapterCount(chapterCount);
    }

    public boolean isSpeaking() {
        return speaking;
    }

    /**
     * The page view enters and leaves voice reading with the presenter: it turns without effect
     * while reading aloud and restores the user's page mode afterwards.
     */
    public void enterVoiceMode() {
        speaking = true;
        readViewController.openVoiceRead();
    }

    /**
     * Only an active voice mode is closed on the controller. The flag is cleared either way.
     */
    public void exitVoiceMode() {
        if (speaking) {
            readViewController.closeVoiceRead();
        }
        speaking = false;
    }

    public void stopSpeaking() {
        exitVoiceMode();
    }

    /**
     * The page's sentences must be built here before generatePageLineRect can copy their boxes or
     * getPageSentences can list them.
     */
    public void generatePageLines() {
        resetLayout();
    }

    public void generatePageLineRect() {
        syncSentenceRows();
    }

    public List<String> getPageSentences() {
        return getPageStrings();
    }

    public boolean isAutoReadEnabled() {
        return autoRead;
    }

    public int getSpeechErrorCount() {
        return retryCount;
    }

    public void resetSpeechError() {
        retryCount = 0;
    }

    public String getSelectedText() {
        return selectedText;
    }

    public int getParagraphIndex() {
        return selectedSentence;
    }
    @Override
    public String getBookId() {
        return bookInfo.getBookId();
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public long getElapsed() {
        return getReadTime();
    }

    @Override
    public ChapterEndInfo getConfig() {
        return getReadConfig();
    }

    /**
     * The flags are passed by position: fullScreen arrives as pageModeChanged, animate as
     * lineSpacingChanged, append as screenDirectionChanged and reset as isTwoPage.
     */
    @Override
    public void startReading(Activity activity, boolean fullScreen, boolean animate, boolean append, PageMode pageMode, boolean reset) {
        updatePage(activity, fullScreen, animate, append, pageMode, reset);
    }

    @Override
    public void applyPageMode(PageMode pageMode) {
        setPageMode(pageMode);
    }

    @Override
    public void setController(ReadViewController controller) {
        setViewController(controller);
    }

    @Override
    public void goToPage(int pageIndex, boolean animate) {
        jumpToPage(pageIndex, animate);
    }

    @Override
    public List<String> getSentenceTexts() {
        return getPageStrings();
    }

    /**
     * direction becomes showPage's status.
     */
    @Override
    public void dispatch(ReadAction action, int direction) {
        loadPageAt(action, direction);
    }

    @Override
    public int findIndex(List<LayoutModels.SentenceRect> lines) {
        return findPageIndex(lines);
    }

    @Override
    public List<CatalogItem> getCatalog() {
        return getCatalogItems();
    }

    @Override
    public void addParagraph(Entity.Paragraph paragraph, int index) {
        updateParagraphComment(paragraph, index);
    }

    @Override
    public void jumpToChapterAt(int chapterId, float progress) {
        jumpToChapter(chapterId, progress);
    }

    @Override
    public ReadViewCallback getViewCallback() {
        return getReadViewCallback();
    }

    @Override
    public void applyScreenBrightness(boolean followSystem, int brightness) {
        setScreenBrightness(followSystem, brightness);
    }

    @Override
    public BookLoader getLoader() {
        return getBookLoader();
    }

    @Override
    public int computeOffset(boolean down) {
        return getAdjacentPage(down);
    }

    @Override
    public boolean isPageVisible(int pageIndex) {
        return isChapterAvailable(pageIndex);
    }

    @Override
    public boolean checkOffset(int direction, float offset) {
        return dispatchTouch(direction, offset);
    }

    @Override
    public void perform(ReadAction action, boolean animate, boolean direction) {
        drawSpecialPage(action, animate, direction);
    }

    @Override
    public void setSize(int width, int height) {
        onSizeChanged(width, height);
    }

    @Override
    public float getProgress() {
        return getProgressRatio();
    }

    @Override
    public void setViewCallback(ReadViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    @Override
    public PageRenderer.PageContent getContent() {
        return getPageContent();
    }

    @Override
    public TextLine getCurrentLine() {
        return pageBitmapSource.getCurrentLine();
    }

    @Override
    public int getViewWidth() {
        return pageWidth;
    }

    @Override
    public int getViewHeight() {
        return pageHeight;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void setPageIndex(int pageIndex) {
        bookInfo.getReadParams().setPageIndex(pageIndex);
    }

    @Override
    public void setChapterIndex(int chapterIndex) {
        bookInfo.getReadParams().setChapterIndex(chapterIndex);
    }

    /**
     * Example: index 9 of 10 pages is the last. With a count of 0, every page counts as last.
     */
    @Override
    public boolean isLastPage() {
        return bookInfo.getReadParams().getPageIndex() + 1 >= bookInfo.getReadParams().getPageCount();
    }

    @Override
    public boolean isFirstPage() {
        return bookInfo.getReadParams().getPageIndex() <= 0;
    }

    /**
     * Asks the page source, so it covers pages within the current chapter only; hasNextChapter
     * covers the rest.
     */
    @Override
    public boolean hasNextPage() {
        return pageBitmapSource.hasNext();
    }

    @Override
    public boolean isReady() {
        return pageBitmapSource.isReady();
    }

    @Override
    public String getBookPath() {
        return BookStorage.getBookCacheDir() + "/" + bookInfo.getBookId();
    }

    @Override
    public void clearCache() {
        clearBookCache();
    }

    @Override
    public boolean isLandscape() {
        return DisplayUtil.isLandscape();
    }

    @Override
    public void setNightMode(boolean nightMode) {
        changeNightMode(nightMode, true);
    }

    @Override
    public boolean isEmpty() {
        return isChapterListEmpty();
    }

    @Override
    public int getCurrentPageCount() {
        return getPageCount();
    }

    @Override
    public void hideMenu() {
        readViewController.getReadView().getOnReadViewEventListener().hideMenu();
    }

    @Override
    public void release() {
        releaseRenderer();
    }

    @Override
    public void refresh() {
        refreshPage();
    }

    @Override
    public void reload() {
        reloadCurrentChapter();
    }

    @Override
    public void applyCancel(ReadViewEventListener.PageTurnCancelType type) {
        onTurnCancelled(type);
    }

    @Override
    public void setTouchArea(float left, float top, float right, float bottom) {
        updateSelection(left, top, right, bottom);
    }

    @Override
    public boolean isSelecting() {
        return isSelectionEnabled();
    }

    @Override
    public void setSelectable(boolean selectable) {
        setSelectionEnabled(selectable);
    }

    @Override
    public void cleanLines() {
        clearSentences();
    }

    @Override
    public void clearLines() {
        clearAll();
    }

    @Override
    public boolean isDrawing() {
        return pageLoading;
    }

    @Override
    public Bitmap getPageBitmap() {
        return getBitmap();
    }

    @Override
    public List<LayoutModels.SentenceRect> getSentenceRects(int start, int end) {
        return getSelectedLinesArea(start, end);
    }

    @Override
    public boolean isLayoutReady() {
        return isPageLoaded();
    }

    @Override
    public boolean isSameBook(BookInfo bookInfo) {
        return this.bookInfo != null && bookInfo != null && TextUtils.equals(this.bookInfo.getBookId(), bookInfo.getBookId());
    }

    private ReadParams getChapter() {
        return getCurrentChapter();
    }

    /**
     * Every page draw in this class funnels through here into the page source's showPage.
     */
    private void showChapterAt(ReadAction action, int result, boolean invalidate) {
        pageBitmapSource.apply(action, result, invalidate);
    }

    private void reportEvent(String code, String type) {
        // ReadActivity takes the "loadPageEnd" code and reads the page kind from the error type.
        voiceEvent.setCode(code);
        voiceEvent.setErrorType(type);
        EventBusWrapper.post(voiceEvent);
    }

    private void reportLoadEnd(String code, String type) {
        reportEvent(code, type);
    }

    /**
     * isBusy, isChapterLoading and isPageLoading all answer from this one flag.
     */
    private boolean isBusy() {
        return loading;
    }

    private boolean isChapterLoading() {
        return isBusy();
    }

    private boolean isPageLoading() {
        return isBusy();
    }

    private void showToast(String message) {
        ToastUtil.show(message);
    }

    private float getReadProgress() {
        return getProgressRatio();
    }

    private void locatePageAt(int pageIndex) {
        bookInfo.getReadParams().setPageIndex(pageIndex);
    }

    private boolean isEndOfBook() {
        return isLastChapterReached();
    }

    private boolean canTurnNext() {
        return hasNextPage();
    }

    private boolean canTurnPrev() {
        return hasPreviousPage();
    }

    private boolean canTurnNextChapter() {
        return hasNextChapter();
    }

    /**
     * Chapter index 0 has no previous chapter.
     */
    private boolean hasPrevChapter() {
        return getReadParams().getChapterIndex() > 0;
    }

    private void setPageLoading(boolean pageLoading) {
        this.pageLoading = pageLoading;
    }

    private void setHighlightIndex(int highlightIndex) {
        this.highlightIndex = highlightIndex;
    }

    @Override
    public void nextChapter() {
        if (hasNextChapter()) {
            loadPage(getReadParams().getChapterIndex() + 1, ReadAction.NEXT_CHAPTER, false, 0.0F);
        }
    }

    public void refreshPage(boolean clearCache, boolean layoutOnly) {
        refreshCurrentPage(clearCache, layoutOnly);
    }

    @Override
    public void setFilePath(String filePath) {
        bookInfo.setFilePath(filePath);
    }

    @Override
    public List<Entity.Paragraph> getParagraphs() {
        return getCurrentChapter().getParagraphs();
    }

    @Override
    public void setPageCount(int currentCount) {
        bookInfo.getReadParams().setPageCount(currentCount);
    }

    @Override
    public void startReading() {
        initLayout();
        // Called again once a local book is open: its current chapter is loaded (the chapter load),
        // on the UI thread, which draws the pages too.
        if (bookLoader != null) {
            ((Activity) context).runOnUiThread(() -> {
                // The chapter's pages are located at the place the reader opens at (locatePage
                // reads it as percent), once: later chapter turns start at their first page.
                getReadParams().setPercent(getReadParams().getReadProgress());
                loadPage(getReadParams().getChapterIndex(), ReadAction.SPECIFIED, false, 0.0F);
                getReadParams().setPercent(null);
            });
        }
    }

    // Names the pieces call for the members above.
    private void turnToPage(int pageIndex, ReadViewEventListener.PageTurnCancelType type) {
        jumpToPageIndex(pageIndex);
    }

    /**
     * Moves the index and redraws in place with the chapter type. The index is not bounds-checked,
     * so callers pass a valid page.
     */
    private void jumpToPageIndex(int pageIndex) {
        locatePageAt(pageIndex);
        loadPageWithAction(ReadAction.CURRENT, false);
    }

    /**
     * Shows the state that the load left in the params.
     */
    private void endLoad(ReadAction action, boolean shouldPaginate) {
        dispatchLoad(action, getReadParams().getState(), shouldPaginate);
    }

    private void releaseResources() {
        releaseRenderer();
    }

    private void refreshPages(ReadAction action, boolean invalidate, boolean draw) {
        showChapterAt(action, getChapter().getChapterType(), invalidate);
    }

    private void refreshView() {
        readViewController.postInvalidateView();
    }

    /**
     * Both forms relay out and repaginate through layoutNextPage.
     */
    private void updateLayout() {
        layoutNextPage();
    }

    private void updateLayout(boolean pageModeChanged, boolean relayout) {
        layoutNextPage();
    }

    private void setReloading(boolean reloading) {
        isRepaginating = reloading;
    }

    private boolean needsPagination() {
        return isRepaginating;
    }

    /**
     * Only a positive value sets directionNext.
     */
    private void setTurnDirection(int direction) {
        directionNext = direction > 0;
    }

    private boolean hasPendingChapter() {
        return pendingTurn;
    }

    private void prepareTurn(boolean turning) {
        this.turning = turning;
    }

    private void setDayBrightness(int brightness) {
        setScreenBrightness(false, brightness);
    }

    private void setNightBrightness(int brightness) {
        setScreenBrightness(false, brightness);
    }

    private void notifyPageChanged(boolean changed) {
        pageChanged = changed;
    }

    @Override
    public void onPageChanged() {
        notifyPageChanged(true);
    }

    // ReadBookData and ReadModel members that page mode answers with what it has; those with no
    // page-mode meaning do nothing.
    @Override
    public void setWindowBrightness(Activity activity, boolean auto, float brightness) {
        setScreenBrightness(auto, (int) brightness);
    }

    @Override
    public void clearPages() {
        clearSentences();
    }

    @Override
    public void clearState() {
        clearRecord();
    }

    @Override
    public void close() {
    }

    @Override
    public float getReadingProgress() {
        return getProgressRatio();
    }

    @Override
    public boolean isAttached() {
        return readViewController != null;
    }

    @Override
    public boolean isChapterStart() {
        return getReadParams().getChapterIndex() <= 0;
    }

    @Override
    public boolean isFullScreen() {
        return ReadSettings2.getInstance().isFullScreen();
    }

    @Override
    public boolean isOpen() {
        // A local book is open once its catalogue holds a chapter: buildCatalogList gives an
        // empty file none, and the loader thread then closes the screen.
        return !isChapterListEmpty();
    }

    @Override
    public boolean isReadable() {
        return isPageLoaded();
    }

    @Override
    public boolean isRunning() {
        return isAutoReadEnabled();
    }

    /**
     * Opens the file and then builds the catalogue index. initLayout must already have run,
     * because the index build sets the current chapter on pageContent.
     */
    @Override
    public void loadBook() {
        if (openBook()) {
            loadCatalogFromLocal();
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void resetScroll() {
    }

    @Override
    public void restart() {
    }

    @Override
    public void restoreState() {
    }

    @Override
    public void saveProgress(int chapterIndex, long pageOffset, int position, boolean isDrawReadType) {
        uploadReadProgress();
    }

    /**
     * Uploads the position first, then stores the local reading record.
     */
    @Override
    public void saveState() {
        uploadReadProgress();
        saveReadRecord();
    }

    // The place left, the record scroll mode's saveReadProgress writes (flag 2): the first
    // character of the page shown, in the chapter shown.
    private void saveReadRecord() {
        try {
            Entity.BookMarkInfo record = new Entity.BookMarkInfo();
            record.reaProgress = String.valueOf(chapters.get(getReadParams().getPageIndex()).getLineChunks().get(0).startIndex);
            record.chapterContentLength = String.valueOf(getReadParams().getContent().length());
            record.chapterId = getReadParams().getChapterId();
            record.chapterName = getReadParams().getChapterName();
            record.flag = "2";
            // Net books record the book id with type 1. Other books use book id 0 and the file
            // path, with the type derived from the format. An empty page throws and is caught, so
            // nothing is saved.
            if ("net".equals(bookInfo.getSourceType())) {
                record.bookId = bookInfo.getBookId();
                record.type = "1";
            } else {
                record.bookId = String.valueOf(0);
                record.fileName = bookInfo.getFilePath();
                record.type = DisplayUtil.getBookMarkType(bookInfo.getFormat());
            }
            AppGlobals.getDataManager().saveRecord(record);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public float scrollPageBy(float distance) {
        return distance;
    }

    @Override
    public void setAutoScroll(boolean autoScroll, boolean reverse) {
        this.autoScroll = autoScroll;
    }

    @Override
    public void applyThemeKey(String key) {
    }

    @Override
    public void setChapter(int chapterIndex) {
        navigateTo(chapterIndex);
    }

    @Override
    public void setDirty(boolean dirty) {
        pageChanged = dirty;
    }

    @Override
    public void setProgress(int progress) {
    }

    @Override
    public void setThemeIndex(int index) {
    }

    @Override
    public void setVerticalScroll(boolean verticalScroll) {
    }

    @Override
    public void setVisible(boolean visible) {
    }

    @Override
    public void stop() {
    }

    @Override
    public void unload() {
    }

    /**
     * Forces a repaginate and then relocates the stored position.
     */
    @Override
    public void computePages() {
        paginateChapter(true);
    }

    @Override
    public void detach() {
        readViewController = null;
    }

    @Override
    public Bitmap getBookBitmap() {
        return getBitmap();
    }

    /**
     * Returns 0 when there are no pages or the index is past them.
     */
    @Override
    public int getLineCount() {
        return chapters == null || getReadParams().getPageIndex() >= chapters.size() ? 0
                : chapters.get(getReadParams().getPageIndex()).getLineChunks().size();
    }

    @Override
    public boolean hasSelection() {
        return sentenceGroups != null && !sentenceGroups.isEmpty();
    }

    @Override
    public boolean isAnimating() {
        return readViewController != null && readViewController.isAnimating();
    }

    @Override
    public boolean isPageTurning() {
        return turning;
    }

    @Override
    public boolean isScrolling() {
        return readViewController != null && !readViewController.isScrollFinished();
    }

    /**
     * Loads the next chapter, or checks for new chapters after the last one.
     */
    @Override
    public void prepareNext() {
        pageBitmapSource.loadNextChapter(getReadParams().getChapterIndex(), ReadAction.NEXT_CHAPTER);
    }

    @Override
    public void resetTouch() {
    }

    /**
     * Only the author and the chapter name reach the page header.
     */
    @Override
    public void setBookInfo(String bookName, String pages, String author, String chapterName) {
        pageContent.setAuthor(author);
        pageContent.setTitle(chapterName);
    }

    @Override
    public void setChapterNames(String currentChapter, String nextChapter) {
        pageContent.setTitle(currentChapter);
    }

    @Override
    public void setMargins(float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
    }

    @Override
    public void setOffset(int offset) {
        // This is the start offset that TextPaginator2 lays out from for statuses -10 and -4.
        getReadParams().setStartOffset(offset);
    }

    @Override
    public void setScrollEnabled(boolean enabled) {
        pageTurnEnabled = enabled;
    }

    @Override
    public void setUpDownSpace(int space) {
        ReadSettings.getInstance().setUpDownSpace(space);
        refreshLayout();
    }

    // The selected lines' boxes, as the view draws a selection.
    private ArrayList<LayoutModels.SentenceRect> toRects(ArrayList<LayoutModels.GlyphMetrics> glyphs) {
        ArrayList<LayoutModels.SentenceRect> rects = new ArrayList<>();
        for (LayoutModels.GlyphMetrics glyph : glyphs) {
            rects.add(new LayoutModels.SentenceRect(glyph.left, glyph.top, glyph.right, glyph.bottom));
        }
        return rects;
    }

    // Whether the page shown already carries a bookmark: one in this chapter at the page's first
    // character, as addBookmarkAction saves it for a net book.
    private boolean hasBookmark() {
        int page = getReadParams().getPageIndex();
        if (chapters == null || page < 0 || page >= chapters.size() || chapters.get(page).getLineChunks().isEmpty()) {
            return false;
        }
        // Built with the same fields, type "6" and flag "1" that addBookmarkAction saves, so the
        // lookup matches those bookmarks.
        Entity.BookMarkInfo info = new Entity.BookMarkInfo();
        info.bookId = bookInfo.getBookId();
        info.chapterId = getReadParams().getChapterId();
        info.reaProgress = String.valueOf(chapters.get(page).getLineChunks().get(0).startIndex);
        info.type = "6";
        info.flag = "1";
        return AppGlobals.getDataManager().isBookMarkExist(info);
    }

    /**
     * One box per line the selection covers on the given page: the first line from the selection's
     * left edge, the lines between whole, the last up to its right edge. Returns null when there
     * are no pages, when stepId is out of range, or on any exception. rect is clamped in place to
     * the text area.
     */
    private ArrayList<LayoutModels.GlyphMetrics> collectRects(int pageId, int stepId, LayoutModels.SentenceRect rect) {
        Logger.debug(logConfig, "getSelectedLinesByRect0000---> " + rect.left + ", " + rect.top + ", " + rect.right + ", " + rect.bottom);
        try {
            if (chapters == null || chapters.isEmpty()) {
                return null;
            }
            ArrayList<LayoutModels.GlyphMetrics> ret = null;
            // minLeft is taken from getPaddingTop(), the text starts below two title margins, and
            // the bottom limit is the page height less the top-bottom padding.
            int minLeft = ReadSettings2.getReadManager().getPaddingTop();
            int titleHeight = ReadSettings2.scrollTitleMargin + ReadSettings2.scrollTitleMargin;
            int maxBottom = ReadSettings2.getReadManager().getPageHeight() - ReadSettings2.getReadManager().getPagePaddingTopBottom();
            // 将选区限制在正文区域内
            if (rect.left < minLeft) {
                rect.left = minLeft;
            }
            if (rect.top < titleHeight) {
                rect.top = titleHeight;
            }
            if (rect.top > maxBottom) {
                rect.top = maxBottom;
            }
            if (rect.right <= minLeft) {
                rect.right = minLeft + 1;
            }
            if (rect.bottom < titleHeight) {
                rect.bottom = titleHeight;
            }
            if (rect.bottom > maxBottom) {
                rect.bottom = maxBottom;
            }
            if (stepId >= chapters.size()) {
                return null;
            }
            ret = new ArrayList<>();
            Chapter chapter = chapters.get(stepId);
            // startLineY tracks each line's top, starting from the title margins and adding each
            // line's height.
            float startLineY = titleHeight;
            // 首行从选区起点截取，之后的行整行选中
            boolean startLine = true;
            for (LineChunk chunk : chapter.getLineChunks()) {
                int len = chunk.text.length();
                // Empty lines and lines above the selection still add their height, so startLineY
                // keeps tracking each line's top.
                if (len <= 0 || startLineY < rect.top) {
                    startLineY += chunk.height;
                    continue;
                }
                float[] positions = chunk.getOffsets();
                LayoutModels.GlyphMetrics metrics = new LayoutModels.GlyphMetrics();
                // The first line that starts at or below rect.bottom is the last one boxed, and
                // the selection ends there.
                if (startLineY >= rect.bottom) {
                    // 到底了后面的也不用处理了
                    float firstX = 0f;
                    float secondY = 0f;
                    float secondX = minLeft;
                    float firstY = titleHeight;
                    int min = 0;
                    int max = 0;
                    // max is an exclusive end: one past the last glyph whose x is left of
                    // rect.right.
                    for (int index = len - 1; index >= 0; index--) {
                        if (rect.right > positions[index * 2]) {
                            max = index + 1;
                            firstX = positions[index * 2] + chunk.charWidths[index];
                            secondY = positions[index * 2 + 1] + pageRenderer.getAscent(chunk.isTitle);
                            break;
                        }
                    }
                    // A selection within one line: min is the glyph at or before rect.left.
                    // Example: glyph x values 0, 20, 40 and 60 with left 25 and right 50 give min
                    // 1 and max 3, so the text is substring(1, 3).
                    if (startLine) {
                        for (int index = len - 1; index >= 0; index--) {
                            if (rect.left >= positions[index * 2]) {
                                min = index;
                                secondX = positions[index * 2];
                                firstY = positions[index * 2 + 1] + pageRenderer.getDescent(chunk.isTitle);
                                break;
                            }
                        }
                        // 起止下标颠倒时交换下标，否则交换横坐标
                        if (min > max) {
                            int tmp = min;
                            min = max;
                            max = tmp;
                        } else {
                            float tmp = secondX;
                            secondX = firstX;
                            firstX = tmp;
                        }
                    } else {
                        // A line after the first is boxed from its start to rect.right, starting
                        // past the first two glyphs when it is indented.
                        float lineStartX;
                        if (chunk.indented) {
                            lineStartX = positions[4];
                            firstY = positions[5] + pageRenderer.getDescent(chunk.isTitle);
                        } else {
                            lineStartX = positions[0];
                            firstY = positions[1] + pageRenderer.getDescent(chunk.isTitle);
                        }
                        secondX = firstX;
                        firstX = lineStartX;
                    }
                    metrics.left = firstX;
                    metrics.bottom = firstY;
                    metrics.right = secondX;
                    metrics.top = secondY;
                    metrics.lineIndex = stepId;
                    metrics.sentenceId = chunk.paragraphIndex;
                    // 选中文字范围
                    metrics.text = chunk.text.substring(min, max);
                    ret.add(metrics);
                    return ret;
                } else {
                    // 中间文字
                    float left = minLeft;
                    float bottom = titleHeight;
                    // The first line runs from the glyph at or before rect.left to the line's end,
                    // and later lines are taken whole.
                    if (startLine) {
                        for (int index = len - 1; index >= 0; index--) {
                            if (rect.left >= positions[index * 2]) {
                                left = positions[index * 2];
                                bottom = positions[index * 2 + 1] + pageRenderer.getDescent(chunk.isTitle);
                                metrics.text = chunk.text.substring(index);
                                break;
                            }
                        }
                        startLine = false;
                    } else {
                        if (chunk.indented) {
                            left = positions[4];
                            bottom = positions[5] + pageRenderer.getDescent(chunk.isTitle);
                        } else {
                            left = positions[0];
                            bottom = positions[1] + pageRenderer.getDescent(chunk.isTitle);
                        }
                        metrics.text = chunk.text;
                    }
                    metrics.left = left;
                    metrics.bottom = bottom;
                    metrics.right = positions[positions.length - 2] + chunk.lastCharWidth;
                    metrics.top = positions[positions.length - 1] + pageRenderer.getAscent(chunk.isTitle);
                    metrics.lineIndex = stepId;
                    metrics.sentenceId = chunk.paragraphIndex;
                    ret.add(metrics);
                }
                startLineY += chunk.height;
            }
            return ret;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    // Opens a local book's file once, with the loader its format needs.
    public boolean openBook() {
        if (bookLoader != null) {
            return true;
        }
        String format = bookInfo.getFormat();
        String filePath = bookInfo.getFilePath();
        // txt and umd files open at the saved offset, and epub files at the saved chapter id. Any
        // other format leaves the loader null and returns false.
        if ("txt".equals(format)) {
            bookLoader = new TxtBookLoader(filePath, bookInfo.getCurChapter().getOffset());
        } else if ("umd".equals(format)) {
            bookLoader = new UmdBook(filePath, bookInfo.getCurChapter().getOffset());
        } else if ("epub".equals(format)) {
            bookLoader = new EpubBook(filePath, bookInfo.getCurChapter().getChapterId());
        }
        return bookLoader != null && bookLoader.parse();
    }

    // Reads a local book's catalogue: a txt file with none yet is split into chapters first, then
    // every chapter position is mapped to its catalogue entry.
    public void loadCatalogFromLocal() {
        int chapterCount = bookLoader.getChapters() != null ? bookLoader.getChapters().size() : 0;
        if (chapterCount == 0) {
            if ("txt".equals(bookInfo.getFormat())) {
                ChapterSplitter.getInstance().splitChapters(bookInfo.getFilePath());
            }
            // The count is at least 1, so a book that still has no chapters, such as a non-txt
            // file, gets one position and the index array is never empty.
            chapterCount = Math.max(bookLoader.getChapters().size(), 1);
        }
        bookInfo.setChapterCount(chapterCount);
        catalogIndexArray = new int[chapterCount];
        buildCatalogIndex();
    }

    /**
     * A paragraph comment was sent or deleted: the paragraph's count and own-comment flag change,
     * the paragraphs that still have comments are saved, and the chapter's comment total moves by
     * one, never below zero. Only a real paragraph (index 0 or above) with no count passed, or a
     * decrement, touches the paragraphs.
     */
    public void updateParagraphComment(int paragraphIndex, long commentCount, int type, boolean increment) {
        if (chapters != null && ((paragraphIndex >= 0 && commentCount <= 0) || (paragraphIndex >= 0 && !increment))) {
            List<Entity.Paragraph> syncList = new ArrayList<>();
            for (Chapter chapter : chapters) {
                List<Entity.Paragraph> paragraphs = chapter.getParagraphs();
                if (paragraphs != null && !paragraphs.isEmpty()) {
                    for (Entity.Paragraph paragraph : paragraphs) {
                        if (paragraph.index == paragraphIndex) {
                            if (increment) {
                                paragraph.Count++;
                                paragraph.PID = paragraphIndex;
                                paragraph.BookID = getReadParams().getBookId();
                                paragraph.ChapterID = getReadParams().getChapterId();
                                paragraph.setHasSelf(true);
                            } else {
                                paragraph.Count--;
                                paragraph.setHasSelf(false);
                            }
                        }
                        // Clearing content keeps the text out of the JSON, and also on the live
                        // paragraph.
                        if (paragraph.Count > 0) {
                            paragraph.content = null;
                            syncList.add(paragraph);
                        }
                    }
                }
            }
            String json = syncList.isEmpty() ? null : new Gson().toJson(syncList);
            Messages.ParagraphCommentApi.syncParagraphComments(getReadParams().getBookId(), getReadParams().getChapterId(), json);
        }
        // Example: a total of 4 becomes 5 on an increment, and 0 stays 0 on a decrement.
        int commentTotal = getReadParams().getChapterCommentTotal() + (increment ? 1 : -1);
        getReadParams().setChapterCommentTotal(Math.max(commentTotal, 0));
        AppGlobals.getDataManager().updateParagraphCommentCount(getReadParams().getBookId(),
                getReadParams().getChapterId(), getReadParams().getChapterCommentTotal());
        notifyPageChanged(true);
    }
}
