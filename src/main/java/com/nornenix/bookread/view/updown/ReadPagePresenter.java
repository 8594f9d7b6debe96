/*
 * Drives a scrolling book reader: it holds the open book's record, its catalogue and the current
 * chapter's state, and turns user actions into loads, redraws and saved records. Local txt, umd
 * and epub files go through openBook and loadCatalogFromLocal, which build the catalogue from a
 * file loader and a page-to-chapter table. Network books get their catalogue through setCatalog or
 * updateCatalog and ask the ReadViewCallback to fetch chapter text. Chapter moves such as
 * loadChapter, selectChapter and showChapter go through showPage and updatePageIndex, which write
 * the shared ReadParams record from book.getCurChapter() and the PageNavigator position; that
 * record's state code then gates scrolling, bookmarks and saved progress. Theme, brightness and
 * layout settings are saved in the ReadSettings2 singleton before being pushed to the attached
 * PageView or the window, and setBookInfo, setPageView and setPageCallback must run before most
 * calls.
 */
package com.nornenix.bookread.view.updown;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.ChapterEndInfo;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.ReadViewCallback;
import com.nornenix.bookread.backround.BackgroundConst;
import com.nornenix.bookread.backround.ReadTheme;
import com.nornenix.bookread.backround.ThemeColorProvider;
import com.nornenix.bookread.loader.BookLoader;
import com.nornenix.bookread.loader.ChapterSplitter;
import com.nornenix.bookread.loader.EpubBook;
import com.nornenix.bookread.loader.TxtBookLoader;
import com.nornenix.bookread.loader.UmdBook;
import com.nornenix.bookread.PageNavigator;
import com.nornenix.bookread.ReadBookData;
import com.nornenix.bookread.BookInfo;
import com.nornenix.bookread.CatalogItem;
import com.nornenix.bookread.LayoutModels;
import com.nornenix.bookread.ReadParams;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.bookread.view.PageMode;
import com.nornenix.UserSession;
import com.nornenix.thirdplatform.AnalyticsTracker;
import com.nornenix.AppConfig;
import com.nornenix.BookStorage;
import com.nornenix.FileUtils;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ReadBookData for the scroll reader; the lower part of the class maps that interface's
 * members onto the methods above, and all of its state lives in the fields below, for the one book
 * held in the book field.
 */
public class ReadPagePresenter
        implements ReadBookData {
    /**
     * Log settings shared by every log call here: the level follows Logger.LOG_LEVEL and the tag
     * is this class's simple name.
     */
    protected final static Logger.LogConfig logConfig = new Logger.LogConfig() {

        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return ReadPagePresenter.class.getSimpleName();
        }
    };
    private Context context;
    /**
     * Start of the reading interval now being timed; set by resetReadTime and updateReadTime and
     * read only by updateReadTime to measure elapsed time.
     */
    private long resumeTimeMillis;
    /**
     * Created once by openBook according to the book format and kept afterwards, since openBook
     * returns early when it is already set; local books read their chapter list and text from it.
     */
    private BookLoader bookLoader;
    /**
     * For local books, maps each page index to the ordinal of its catalogue entry; sized to the
     * page count by loadCatalogFromLocal and filled by buildPageChapterIndex, and left null for
     * network books.
     */
    private int[] pageChapterIndex;
    /**
     * Chapter to open on the next reloadCurrentPage; only values above zero are honoured and that
     * call resets it to -1, so 0 and -1 both mean no pending chapter.
     */
    private int pendingChapterIndex;
    /**
     * Colour source built from the selected theme in loadThemes and handed out by getReadSettings,
     * getTheme and getThemeColors.
     */
    private ThemeColorProvider readSettings;
    /**
     * Themes parsed from the read_theme.json asset on every loadThemes call, with a personalised
     * theme put in front when the saved key selects one.
     */
    private List<ReadTheme> themes;
    private ReadTheme currentTheme;
    private BookInfo book;
    /**
     * Holds the current chapter position; made in the constructor, never replaced in this class,
     * and kept equal to the page state's chapter index by updatePageIndex.
     */
    private PageNavigator pageNavigatorHolder;
    /**
     * Last result of loadChapterEndInfo; for local books that method returns early, so this keeps
     * whatever it last held.
     */
    private ChapterEndInfo chapterEndInfo;
    private PageView pageView;
    /**
     * Catalogue in reading order; a list index here is the chapter index used by showPage and the
     * page state. Null or empty means no catalogue yet, which the reload and jump methods answer
     * by asking the callback to load the book.
     */
    private List<CatalogItem> catalogItems;
    /**
     * Reading time in milliseconds gathered by updateReadTime since the last resetReadTime.
     */
    private long readDuration;
    private ProgressListener progressListener;
    private ReadViewCallback pageCallback;
    private boolean paused;
    private boolean progressSynced;


    /**
     * Starts the reading timer and loads themes at once, so the theme asset and ReadSettings2 must
     * be ready when the presenter is made. The context is later cast to Activity for window,
     * orientation and UI-thread work, so it has to be an Activity.
     */
    public ReadPagePresenter(Context context) {
        this.context = context;
        this.pageNavigatorHolder = new PageNavigator();
        // An empty span at offset zero gives the navigator a defined starting value before any
        // chapter is shown.
        pageNavigatorHolder.setSpan(new LayoutModels.TextSpan(0, 0, 0, null));
        resumeTimeMillis = System.currentTimeMillis();
        this.readSettings = new ThemeColorProvider();
        loadThemes();
    }

    /**
     * Deletes the local book's directory under BookStorage's book dir, named by the book id;
     * network books and a missing book leave the disk untouched. Called from onPause when the
     * activity is finishing, from onDestroy and from clearCache.
     */
    private void clearExposeInfos() {
        if (book != null && DisplayUtil.isLocal(book)) {
            String bookDir = BookStorage.getBookDir() + "/" + book.getBookId();
            if (FileUtils.exists(bookDir)) {
                FileUtils.deleteFile(bookDir);
            }
        }
    }

    /**
     * Turns the server's chapter-end link into the reader's ChapterEndInfo field by field as
     * assigned below; a null link gives null, which loadChapterEndInfo keeps as no chapter-end
     * data.
     */
    private ChapterEndInfo toChapterEndInfo(Entity.ChapterEndLink detail) {
        if (detail == null) {
            return null;
        }

        ChapterEndInfo info = new ChapterEndInfo();
        info.description = detail.content;
        info.mode = detail.huodongState;
        info.author = detail.iconUrl;
        info.step = detail.pageHeadState;
        info.enabled = detail.state;
        info.coverUrl = detail.title;
        info.title = detail.url;
        return info;
    }

    /**
     * Builds a catalogue entry from a loader chapter, using its chapter index both as list index
     * and chapter index and its start and end as offsets. Chapters with a negative index give null
     * and are left out of the catalogue.
     */
    private CatalogItem toCatalogItem(ReadParams info) {
        if (info != null && info.getChapterIndex() >= 0) {
            CatalogItem result = new CatalogItem();
            result.setName(info.getChapterName());
            result.setTitle(info.getChapterName());
            result.setIndex(info.getChapterIndex());
            result.setChapterIndex(info.getChapterIndex());
            result.setStartOffset(info.getStart());
            result.setEndOffset(info.getEnd());
            return result;
        }
        return null;
    }

    /**
     * Builds the local catalogue from the loader's chapter list. When the loader found no chapters
     * but the text is not empty, the whole text becomes one entry at index 0; for a length of 5000
     * it spans offsets 0 to 4999. An empty file gives an empty list.
     */
    private List<CatalogItem> loadCatalog() {
        List<CatalogItem> chapterList = new ArrayList<>();
        List<ReadParams> infoList = bookLoader.getChapters();
        if (infoList != null && infoList.size() > 0) {
            Logger.i(logConfig, "getCatalogListFormFactory---->0000000000 size: " + infoList.size());
            for (ReadParams item : infoList) {
                CatalogItem chapter = toCatalogItem(item);
                if (chapter != null) {
                    chapterList.add(chapter);
                    Logger.d(logConfig, "getCatalogListFormFactory----->chapter id,index,name: " + chapter.getId() + ", " + chapter.getIndex() + ", " + chapter.getName() + "---" + chapter.getEndOffset());
                }
            }
        } else if (bookLoader.getTotalLength() > 0L) {
            CatalogItem chapter = new CatalogItem();
            chapter.setId(String.valueOf(0));
            chapter.setIndex(0);
            chapter.setName("第一章");
            chapter.setStartOffset(0L);
            chapter.setEndOffset(bookLoader.getTotalLength() - 1L);
            chapterList.add(chapter);
            Logger.d(logConfig, "getCatalogListFormFactory----->chapter id,index,name: " + chapter.getId() + ", " + chapter.getIndex() + ", " + chapter.getName() + "---" + chapter.getEndOffset());
        }
        return chapterList;
    }

    /**
     * Refreshes the chapter-end data for the given id, or for the current chapter when the id is
     * empty, and returns it; for local books it returns the previous value unchanged.
     */
    public ChapterEndInfo getChapterEndInfo(String chapterId) {
        loadChapterEndInfo(chapterId);
        return chapterEndInfo;
    }

    private void loadChapterEndInfo(String chapterId) {
        if (isCurrentBookLocal()) {
            return;
        }
        if (TextUtils.isEmpty(chapterId)) {
            // Dashes are stripped from the current id before the lookup, so "-12" is looked up as
            // "12".
            chapterId = getPageState().getChapterId().replace("-", "");
        }
        chapterEndInfo = toChapterEndInfo(getBookInfo().getChapterEndLink(chapterId));
        if (chapterEndInfo != null) {
            // The book name comes from the open book, not from the link.
            chapterEndInfo.bookName = book.getBookName();
        }
    }

    /**
     * Rebuilds the theme list and picks the current theme in three steps: a personalised
     * background named by the saved key, then a listed theme whose key equals the saved key, then
     * the first listed theme. Because the list is parsed afresh each time, the personalised theme
     * prepended below does not pile up across repeated calls from reloadThemes.
     */
    private void loadThemes() {
        themes = new Gson().fromJson(new String(NetworkUtil.readAsset("read_theme.json")),
                new TypeToken<List<ReadTheme>>() {
                }.getType());
        ReadTheme selectedTheme = null;
        String key = ReadSettings2.getInstance().getThemeKey();
        if (!TextUtils.isEmpty(key)) {
            // A personalised key is matched against the stored background images by containment,
            // so a saved key that includes an image's key selects it; the first match wins.
            if (key.startsWith("personalized-") && BackgroundConst.isPersonalizedKey(key)) {
                String json = BackgroundConst.getBackgroundImageJson();
                if (!TextUtils.isEmpty(json)) {
                    List<Entity.ReadBackgroundImageInfo> mImageInfos = new Gson().fromJson(json, new TypeToken<List<Entity.ReadBackgroundImageInfo>>() {
                    }.getType());
                    for (Entity.ReadBackgroundImageInfo item : mImageInfos) {
                        if (key.contains(item.key)) {
                            selectedTheme = new ReadTheme();
                            selectedTheme.key = key;
                            selectedTheme.mainContentFontColor = item.FontColor;
                            selectedTheme.pageHeaderFontColor = item.HeaderColor;
                            selectedTheme.pageFooterFontColor = item.FooterColor;
                            selectedTheme.textHighlightColor = item.TextHighlightColor;
                            selectedTheme.statisticName = "read_bg_personalized_" + item.StatisticName;
                            selectedTheme.icon = BackgroundConst.getIconUrl(item.key);
                            // Button colours are fixed semi-transparent blacks in #AARRGGBB form
                            // rather than taken from the image data.
                            selectedTheme.buttonSolidColor = "#4C000000";
                            selectedTheme.buttonClickedSolidColor = "#1A000000";
                            if (themes == null) {
                                themes = new ArrayList<>();
                            }
                            // Put first so the theme list shows the personalised entry ahead of
                            // the asset themes.
                            themes.add(0, selectedTheme);
                            break;
                        }
                    }
                }
            }
        }


        if (selectedTheme == null) {
            for (ReadTheme theme : themes) {
                if (!TextUtils.isEmpty(theme.key) && theme.key.equals(key)) {
                    selectedTheme = theme;
                    break;
                }
            }
        }
        // Falling back to the first theme also saves its key, so the next load finds it by the
        // exact-key search.
        if (selectedTheme == null && themes != null && !themes.isEmpty()) {
            selectedTheme = themes.get(0);
            ReadSettings2.getInstance().saveThemeKey(selectedTheme.key);
        }
        currentTheme = selectedTheme;
        // The colour provider and the PageLayout singleton are both updated, so text drawn after
        // this call uses the new theme's colours.
        readSettings.setTheme(selectedTheme);
        //PageLayout需要的属性
        PageLayout.getInstance().updatePaintColor(readSettings.getMainContentFontColor());
        PageLayout.getInstance().setTextColor(readSettings.getParagraphCommentBubbleColor());
        PageLayout.getInstance().setBgColor(readSettings.getParagraphCommentBubbleFontColor());
    }

    private boolean isCatalogEmpty() {
        return catalogItems == null || catalogItems.isEmpty();
    }

    /**
     * True only when the catalogue has an entry at this index and its chapter file exists under
     * the book's chapter path; out-of-range indices count as not downloaded.
     */
    private boolean isChapterDownloaded(int index) {
        if (isCatalogEmpty() || index >= catalogItems.size() || index < 0) {
            return false;
        }
        String path = DisplayUtil.getChapterFilePath(getBookId(), catalogItems.get(index).getId());
        return FileUtils.exists(path);
    }

    /**
     * Checks the chapter file by id instead of by catalogue index; an empty id counts as not
     * cached.
     */
    private boolean isChapterCached(String chapterId) {
        if (TextUtils.isEmpty(chapterId)) {
            return false;
        }
        String path = DisplayUtil.getChapterFilePath(getBookId(), chapterId);
        if (FileUtils.exists(path)) {
            return true;
        }
        return false;
    }

    /**
     * Network books only: true when the current chapter's file is missing. Local books never need
     * a download.
     */
    public boolean needsDownload() {
        if (!DisplayUtil.isLocal(book) && isNeedDownload()) {
            return true;
        }
        return false;
    }

    private boolean isNeedDownload() {
        // For network books getPageIndex is the navigator position, which is also the catalogue
        // index.
        int index = getPageIndex();
        if (pageNavigatorHolder != null && !isChapterDownloaded(index)) {
            Logger.d(logConfig, "isNeedDownload------------->" + index);
            return true;
        }
        return false;
    }

    /**
     * Builds page count, catalogue and page-to-chapter table for an opened local book; openBook
     * must have set the loader first, as loadBook does. A txt file with no chapters found is split
     * by ChapterSplitter first; if that still finds none, the book gets a page count of 1 so the
     * single whole-text entry from loadCatalog has a page.
     */
    public void loadCatalogFromLocal() {
        int chapterCount = 0;
        if (bookLoader.getChapters() != null) {
            chapterCount = bookLoader.getChapters().size();
        }
        Logger.w(logConfig, "setLocalBookCatalogList------>chapter count: " + chapterCount);
        if (chapterCount == 0) {
            String filePath = book.getFilePath();
            if ("txt".equals(book.getFormat())) {
                ChapterSplitter.getInstance().splitChapters(filePath);
            }
            int size = bookLoader.getChapters().size();
            chapterCount = size > 0 ? size : 1;
            book.setPageCount(chapterCount);
            pageChapterIndex = new int[chapterCount];
            buildPageChapterIndex();
        } else {
            book.setPageCount(chapterCount);
            pageChapterIndex = new int[chapterCount];
            buildPageChapterIndex();
        }
        // The loader is cleared only after buildPageChapterIndex, because that method reads the
        // loader's chapters through loadCatalog.
        bookLoader.clear();
    }

    /**
     * Creates the loader once from the book format: txt and umd open at the current chapter's
     * offset, epub at its chapter id. A loader already present means the book is open, so the call
     * just returns true; otherwise the result is the loader's parse result.
     */
    public boolean openBook() {
        if (bookLoader != null) {
            return true;
        }
        String format = book.getFormat();
        String filePath = book.getFilePath();
        if ("txt".equals(format)) {
            bookLoader = new TxtBookLoader(filePath, book.getCurChapter().getOffset());
        } else if ("umd".equals(format)) {
            bookLoader = new UmdBook(filePath, book.getCurChapter().getOffset());
        } else if ("epub".equals(format)) {
            bookLoader = new EpubBook(filePath, book.getCurChapter().getChapterId());
        }
        return bookLoader.parse();
    }

    /**
     * Shows the chapter at the given page index and then gets its text. Local books take text
     * straight from the loader and redraw; network chapters stop at state -14 for ids starting
     * with a dash, stop at state -7 when the file is absent and the device is offline, and
     * otherwise ask the callback to fetch the content. Indices outside the page count, or a
     * missing catalogue, do nothing.
     */
    private void loadChapter(int index, float progress) {
        if (catalogItems == null || index < 0 || index >= book.getPageCount()) {
            return;
        }
        int chapter = getChapterIndexOfPage(index);
        CatalogItem item = null;
        if (chapter < catalogItems.size()) {
            item = catalogItems.get(chapter);
        }
        // For a network book whose current id starts with a dash, an entry marked with start page
        // 999999 is replaced by the entry the book's chapter position further on, if that one
        // exists.
        if (!isLocalBook(book) && getPageState().getChapterId().startsWith("-") && item != null && item.getStartPage() == 999999) {
            chapter = chapter + book.getChapterPosition();
            if (chapter < catalogItems.size()) {
                item = catalogItems.get(chapter);
            }
        }
        // showPage runs before any loading so the page state names the new chapter and carries the
        // requested progress when the text or the error state is drawn.
        showPage(chapter, item, progress);
        if (isLocalBook(book)) {
            // A missing entry shows a fixed load-failure message instead of text.
            String text = item != null ? bookLoader.getChapterText(item) : "内容加载失败";
            book.getCurChapter().setContent(text);
            refreshPage();
            return;
        }
        if (item == null) {
            return;
        }

        if (item.getId().startsWith("-")) {
            book.getCurChapter().setState(-14);
            refreshPage();
            return;
        }

        boolean connected = DisplayUtil.isNetworkConnected();
        // A cached file is used even offline; only a chapter that is neither cached nor reachable
        // is marked with state -7.
        if (!isChapterCached(item.getId()) && !connected) {
            book.getCurChapter().setState(-7);
            refreshPage();
            return;
        }
        Logger.i(logConfig, "loadChapter----->" + item.getId() + ", " + item.getName());
        pageCallback.loadBookContent();
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * Out-of-range targets are told apart by the navigator position: below it reports no previous
     * chapter, above it asks the callback to check for new chapters. With 10 pages and the
     * position at 9, a target of 10 gives the new-chapter check; a target equal to the position
     * but still invalid does nothing.
     */
    private void navigateToPage(int targetPage) {
        if (isValidPage(targetPage)) {
            // The chapter shown again (on opening, on the switch from page mode) keeps the place
            // read in it, the saved record's progress; another chapter starts at its top.
            String place = targetPage == getPageState().getChapterIndex() ? getPageState().getReadProgress() : null;
            loadChapter(targetPage, TextUtils.isEmpty(place) ? 0.0F : Float.parseFloat(place));
        } else if (targetPage < pageNavigatorHolder.getPosition()) {
            pageCallback.showNoPreviousChapter();
        } else if (targetPage > pageNavigatorHolder.getPosition()) {
            pageCallback.checkNewChapters(false);
        }
    }

    /**
     * Applies brightness for the current mode and sends the theme's analytics event. With
     * keepBrightness, a night mode that is on is switched off first, which is how picking a theme
     * in applyTheme leaves night mode; changeNightMode is called with false so it does not come
     * back here.
     */
    private void refreshTheme(boolean keepBrightness) {
        if (keepBrightness) {
            if (ReadSettings2.getInstance().isNightMode()) {
                changeNightMode(false, false);
            }
        }
        String number = null;
        if (ReadSettings2.getInstance().isNightMode()) {
            if (ReadSettings2.getInstance().isAutoBrightness()) {
                // With automatic brightness the window's current value only fills the argument;
                // setBrightnessValue with true sets the window to follow the system whatever the
                // value.
                setBrightnessValue(true, (int) ((Activity)context).getWindow().getAttributes().screenBrightness);
            } else {
                applyBrightness(ReadSettings2.getInstance().getNightBrightness());
            }
            number = "read_bg_night";
        } else {
            if (ReadSettings2.getInstance().isAutoBrightness()) {
                setBrightnessValue(true, (int) ((Activity)context).getWindow().getAttributes().screenBrightness);
            } else {
                setBrightness(ReadSettings2.getInstance().getBrightness());
            }
            // The event name is the theme's statisticName, or a fixed default name when no theme
            // was selected; night mode always sends its own name.
            if (currentTheme != null)
                number = currentTheme.statisticName;
            else {
                number = "read_bg_mise";
            }
        }
        if (number != null) {
            AnalyticsTracker.trackEventInContext(context, number);
        }
    }


    @Override
    public List<ReadTheme> getThemes() {
        return themes;
    }

    /**
     * The book's current-chapter record is the single shared state for chapter id, name, index,
     * load state, progress and paragraphs; setBookInfo must have run before this is used.
     */
    public ReadParams getPageState() {
        return book.getCurChapter();
    }

    /**
     * Writes a chapter into the page state without loading anything. Local chapters take the page
     * index as their id, so chapter 3 gets id "3", which buildPageChapterIndex later parses back,
     * and are marked loaded with state 1; network chapters take the catalogue's id, number and
     * load state. A null entry leaves everything unchanged.
     */
    private void showPage(int index, CatalogItem catalogItem, float progress) {
        if (catalogItem == null) {
            return;
        }
        ReadParams pageState = book.getCurChapter();
        if (isCurrentBookLocal()) {
            pageState.setChapterId(String.valueOf(index));
            pageState.setState(1);
            pageState.setChapterName(catalogItem.getName());
            pageState.setChapterIndex(index);
            pageState.setChapterTitle(catalogItem.getTitle());
            pageState.setStart(catalogItem.getStartOffset());
        } else {
            pageState.setChapterId(catalogItem.getId());
            pageState.setChapterName(catalogItem.getName());
            pageState.setChapterNumber(String.valueOf(catalogItem.getChapterIndex()));
            pageState.setState(catalogItem.getLoadState());
            pageState.setChapterIndex(index);
        }

        // Old paragraphs are dropped so the view does not show the previous chapter's text under
        // the new chapter's name.
        pageState.setParagraphs(null);
        pageState.setProgress(String.valueOf(progress));
        updatePageIndex(index);
    }


    @Override
    public void onResume() {
        resetReadTime();
    }

    /**
     * Saves an automatic reading record for the first visible line: paragraph index as progress
     * and the chapter's word count as length. Network pages that cannot be read (no permission,
     * load error, purchase needed) save 0 and 0; local books use book id "0" and are identified by
     * file path and catalogue index. Nothing is saved before a line is laid out, and any Throwable
     * is printed rather than passed on to onPause.
     */
    public void saveReadProgress() {
        if (pageView.getCurVisibleFirstLine() == null) {
            return;
        }
        try {
            String bookType = book.getFormat();
            Entity.BookMarkInfo bookMarkInfo = new Entity.BookMarkInfo();
            if ("net".equals(bookType)) {
                if (isNoPermission() || hasLoadError() || isNeedBuy()) {
                    bookMarkInfo.reaProgress = "0";
                    bookMarkInfo.chapterContentLength = "0";
                } else {
                    bookMarkInfo.reaProgress = String.valueOf(pageView.getCurVisibleFirstLine().getParagraphIndex());
                    bookMarkInfo.chapterContentLength = String.valueOf(pageView.getCurVisibleFirstLine().getPageInfo().getWordCount());
                }
                // The chapter id comes from the line's own page info when present, so a line still
                // showing after a chapter change is recorded under its own chapter; otherwise the
                // page state's id is used.
                CatalogItem catalogItem = pageView.getCurVisibleFirstLine().getPageInfo();
                if (catalogItem == null) {
                    bookMarkInfo.chapterId = book.getCurChapter().getChapterId();
                    bookMarkInfo.chapterName = book.getCurChapter().getChapterName();
                } else {
                    bookMarkInfo.chapterId = catalogItem.getId();
                    bookMarkInfo.chapterName = catalogItem.getName();
                }
                bookMarkInfo.bookId = book.getBookId();
                bookMarkInfo.type = "1";
                bookMarkInfo.flag = "2";
                AppGlobals.getDataManager().saveRecord(bookMarkInfo);
            } else if (DisplayUtil.isLocalFormat(bookType)) {
                bookMarkInfo.bookId = String.valueOf(0);
                bookMarkInfo.reaProgress = String.valueOf(pageView.getCurVisibleFirstLine().getParagraphIndex());
                bookMarkInfo.chapterContentLength = String.valueOf(pageView.getCurVisibleFirstLine().getPageInfo().getWordCount());
                bookMarkInfo.fileName = book.getFilePath();
                CatalogItem catalogItem = pageView.getCurVisibleFirstLine().getPageInfo();
                if (catalogItem == null) {
                    bookMarkInfo.chapterId = book.getCurChapter().getChapterId();
                    bookMarkInfo.chapterName = book.getCurChapter().getChapterName();
                } else {
                    bookMarkInfo.chapterId = String.valueOf(catalogItem.getIndex());
                    bookMarkInfo.chapterName = catalogItem.getName();
                }

                bookMarkInfo.type = DisplayUtil.getTypeCode(bookType);
                bookMarkInfo.flag = "2";
                AppGlobals.getDataManager().saveRecord(bookMarkInfo);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a user bookmark at the first visible line, shaped like saveReadProgress but with flag
     * "1" and the line's text as reference. Chapters whose id starts with a dash are skipped
     * silently, and network pages that cannot be read show a toast instead.
     */
    public void saveBookmark() {
        if (pageView.getCurVisibleFirstLine() == null) {
            return;
        }
        if (getPageState().getChapterId().startsWith("-")) {
            return;
        }
        try {
            String bookType = book.getFormat();
            Entity.BookMarkInfo bookMarkInfo = new Entity.BookMarkInfo();
            if ("net".equals(bookType)) {
                if (isNoPermission() || hasLoadError() || isNeedBuy()) {
                    ToastUtil.show("当前页面不支持添加书签");
                    return;
                } else {
                    CatalogItem catalogItem = pageView.getCurVisibleFirstLine().getPageInfo();
                    if (catalogItem == null) {
                        bookMarkInfo.chapterId = book.getCurChapter().getChapterId();
                        bookMarkInfo.chapterName = book.getCurChapter().getChapterName();
                    } else {
                        bookMarkInfo.chapterId = catalogItem.getId();
                        bookMarkInfo.chapterName = catalogItem.getName();
                    }
                    bookMarkInfo.reaProgress = String.valueOf(pageView.getCurVisibleFirstLine().getParagraphIndex());
                    bookMarkInfo.chapterContentLength = String.valueOf(pageView.getCurVisibleFirstLine().getPageInfo().getWordCount());
                    bookMarkInfo.bookId = book.getBookId();
                    bookMarkInfo.reference = pageView.getCurVisibleFirstLine().getText();
                    bookMarkInfo.type ="6";
                    bookMarkInfo.flag = "1";
                    addBookmarkInfo(bookMarkInfo);
                }
            } else if (DisplayUtil.isLocalFormat(bookType)) {
                CatalogItem catalogItem = pageView.getCurVisibleFirstLine().getPageInfo();
                if (catalogItem == null) {
                    bookMarkInfo.chapterId = book.getCurChapter().getChapterId();
                    bookMarkInfo.chapterName = book.getCurChapter().getChapterName();
                } else {
                    bookMarkInfo.chapterId = String.valueOf(catalogItem.getIndex());
                    bookMarkInfo.chapterName = catalogItem.getName();
                }
                bookMarkInfo.bookId = String.valueOf(0);
                bookMarkInfo.reaProgress = String.valueOf(pageView.getCurVisibleFirstLine().getParagraphIndex());
                bookMarkInfo.chapterContentLength = String.valueOf(pageView.getCurVisibleFirstLine().getPageInfo().getWordCount());
                bookMarkInfo.fileName = book.getFilePath();
                bookMarkInfo.reference = pageView.getCurVisibleFirstLine().getText();
                bookMarkInfo.type = DisplayUtil.getTypeCode(bookType);
                bookMarkInfo.flag = "1";
                addBookmarkInfo(bookMarkInfo);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Full screen hides the status bar through AppConfig; leaving it makes the status bar visible
     * again.
     */
    private void applyFullScreen(boolean isFull) {
        if (isFull) {
            AppConfig.getInstance().setFullScreen(context, ((Activity) context).getWindow());
        } else {
            AppConfig.getInstance().setStatusBarVisible(context, ((Activity) context).getWindow(), true);
        }
    }

    public void setPageCallback(ReadViewCallback pageCallback) {
        this.pageCallback = pageCallback;
    }

    public void setPageView(PageView pageView) {
        this.pageView = pageView;
    }

    /**
     * The view the presenter drives. Its first visible line is the source for saved progress,
     * bookmarks, uploaded progress and read percent; null means nothing has been laid out.
     */
    public interface PageView {

        void refreshLayout();

        void setTextSize(int fontSize);

        void stopAutoTurning();

        void reload();

        void drawParagraph(int index, Entity.Paragraph paragraph);

        void redraw();

        void scrollBy(float diff);

        TextLine getCurVisibleFirstLine();

        void setLineSpace(int space);

        void setParagraphSpace(int paragraphSpace);

        void rebuildLayout();

        void setUpDownSpace(int upDownSpace);

        void setLeftRightSpace(int leftRightSpace);

        void applyNightTheme();

        void setScreenDirection(boolean isPortrait);

        void onDestroy();

        View getUpDownView();

        void setInfoBarVisibility(boolean visible);

        void reloadPage();

        void invalidatePage();
    }

    /**
     * Receives progress reported through onProgressChanged and saveProgress.
     */
    public interface ProgressListener {

        void onProgressChanged(int progress, long totalSize, int startPos, boolean isLocal);
    }

    public void setVolumeKeyPaging(boolean enabled) {
        ReadSettings2.getInstance().setVolumeKeyPaging(enabled);
    }

    @Override
    public void setScreenDirection(boolean isPortrait) {
        // Requests the orientation on the activity, saves the choice and lets the view lay out for
        // it, in that order.
        if (isPortrait) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        ReadSettings2.getInstance().setScreenDirection(isPortrait);
        pageView.setScreenDirection(isPortrait);
    }

    /**
     * Posts the toast to the UI thread, so it may be called from loader or network threads; a
     * failure to post is printed and ignored.
     */
    public void showToast(final String msg) {
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(msg);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Progress is dropped when no listener is set.
     */
    public void onProgressChanged(int progress, long totalSize, int startPos, boolean isLocal) {
        if (progressListener != null) {
            progressListener.onProgressChanged(progress, totalSize, startPos, isLocal);
        }
    }

    /**
     * For local books the navigator position is mapped through pageChapterIndex to a catalogue
     * ordinal when the table covers it; otherwise the raw position is returned. The -1 branch
     * covers a missing navigator.
     */
    @Override
    public int getPageIndex() {
        if (pageNavigatorHolder == null) {
            return -1;
        }
        if (isLocalBook(book) && pageChapterIndex != null && pageNavigatorHolder.getPosition() < pageChapterIndex.length) {
            return pageChapterIndex[pageNavigatorHolder.getPosition()];
        }
        return pageNavigatorHolder.getPosition();
    }

    public BookLoader getBookLoader() {
        return bookLoader;
    }

    @Override
    public View getReadView() {
        return pageView.getUpDownView();
    }

    /**
     * The scroll reader has no text selection, so this is always false.
     */
    public boolean isSelectingText() {
        return false;
    }

    @Override
    public void setInfoBarVisibility(boolean visible) {
        pageView.setInfoBarVisibility(visible);
    }


    /**
     * State codes -7, -6, -1 and -2 count as a load error; scrolling, bookmarks and saved progress
     * treat these the same as a missing purchase or permission.
     */
    public boolean hasLoadError() {
        int state = getPageState().getState();
        return (-7 == state
                || -6 == state
                || -1 == state
                || -2 == state);
    }

    public void updateFullScreen(boolean isFull) {
        applyFullScreen(isFull);
    }

    public void showParagraph(Entity.Paragraph paragraph, int startPos) {
        pageView.drawParagraph(startPos, paragraph);
    }

    @Override
    public void invalidate() {
        pageView.invalidatePage();
    }

    public boolean isNightMode() {
        return ReadSettings2.getInstance().isNightMode();
    }

    public boolean isCurrentBookLocal() {
        return DisplayUtil.isLocal(book);
    }


    @Override
    public CatalogItem getCatalogItem(int index) {
        if (isCatalogEmpty() || index < 0 || index >= catalogItems.size()) {
            return null;
        }
        return catalogItems.get(index);
    }

    /**
     * Saves the theme key, rebuilds the theme list so currentTheme follows the key, lets the view
     * repaint, and then leaves night mode and reapplies brightness through refreshTheme(true).
     */
    public void applyTheme(String name) {
        ReadSettings2.getInstance().saveThemeKey(name);
        reloadThemes();
        pageView.applyNightTheme();
        refreshTheme(true);
    }

    public void setFontName(String fontName) {
        ReadSettings2.getInstance().setFontName(fontName);
        pageView.refreshLayout();
    }

    /**
     * The animation is loaded from the resource id with the stored context and set on the scroll
     * view.
     */
    public void setPageAnimation(int animation) {
        getReadView().setAnimation(AnimationUtils.loadAnimation(context, animation));
    }

    public void reloadThemes() {
        loadThemes();
    }

    public boolean isNeedBuy() {
        return getPageState().getState() == -10;
    }

    public boolean isNoPermission() {
        return getPageState().getState() == -4;
    }

    /**
     * Redisplays the pending chapter when one above zero was set, otherwise the current one; with
     * no catalogue the callback loads the book instead. The pending index is reset to -1 in every
     * case, so it is used at most once.
     */
    public void reloadCurrentPage() {
        if (!isCatalogEmpty()) {
            if (pendingChapterIndex > 0) {
                navigateToPage(pendingChapterIndex);
            } else {
                navigateToPage(getPageState().getChapterIndex());
            }
        } else {
            pageCallback.loadBookContent();
        }
        pendingChapterIndex = -1;
    }

    public Context getContext() {
        return context;
    }

    public void setPendingChapterIndex(int chapterIndex) {
        this.pendingChapterIndex = chapterIndex;
    }

    /**
     * Each layout setter below saves the value in ReadSettings2 before telling the view, so the
     * stored setting and the view change together.
     */
    @Override
    public void setTextSize(int fontSize) {
        ReadSettings2.getInstance().setFontSize(fontSize);
        pageView.setTextSize(fontSize);
    }

    @Override
    public void setLineSpace(int lineSpace) {
        ReadSettings2.getInstance().setLineSpace(lineSpace);
        pageView.setLineSpace(lineSpace);
    }

    public void onLayoutChanged() {
        pageView.rebuildLayout();
    }

    @Override
    public void setParagraphSpace(int paragraphSpace) {
        ReadSettings2.getInstance().setParagraphSpace(paragraphSpace);
        pageView.setParagraphSpace(paragraphSpace);
    }

    @Override
    public void setUpDownSpace(int upDownSpace) {
        ReadSettings2.getInstance().setUpDownSpace(upDownSpace);
        pageView.setUpDownSpace(upDownSpace);
    }

    @Override
    public void setLeftRightSpace(int leftRightSpace) {
        ReadSettings2.getInstance().setLeftRightSpace(leftRightSpace);
        pageView.setLeftRightSpace(leftRightSpace);
    }

    /**
     * Auto turning stops when loading ends; the start of loading changes nothing.
     */
    public void onLoadingStateChanged(boolean isLoading) {
        if (!isLoading) {
            pageView.stopAutoTurning();
        }
    }

    /**
     * Marks the chapter loaded and redraws on the UI thread, so loading threads may call it.
     */
    public void onLoadFinished() {
        book.getCurChapter().setState(1);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshPage();
            }
        });
    }


    /**
     * Sets the window brightness from a percentage, or makes the window follow the system when
     * isChecked is true (-1). Manual values are divided by 100 with a floor of 0.04, so 2 gives
     * 0.04 and 50 gives 0.5. Only the auto flag is saved, not the value.
     */
    public void setBrightnessValue(boolean isChecked, int brightness) {
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        if (isChecked) {
            params.screenBrightness = -1f;
        } else {
            if (brightness < 4) {
                params.screenBrightness = 0.04f;
            } else {
                params.screenBrightness = brightness * 1.0f / 100;
            }
        }
        ((Activity) context).getWindow().setAttributes(params);
        ReadSettings2.getInstance().setAutoBrightnessValue(isChecked);
    }

    /**
     * Day brightness: follows the stored auto setting instead of an argument, and saves the value
     * only when brightness is manual, using the same 0.04 floor as setBrightnessValue.
     */
    public void setBrightness(int brightness) {
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        if (ReadSettings2.getInstance().isAutoBrightness()) {
            params.screenBrightness = -1f;
        } else {
            ReadSettings2.getInstance().setBrightness(brightness);
            if (brightness < 4) {
                params.screenBrightness = 0.04f;
            } else {
                params.screenBrightness = brightness * 1.0f / 100;
            }
        }
        ((Activity) context).getWindow().setAttributes(params);
    }

    /**
     * Night counterpart of setBrightness, saving the value as the night brightness.
     */
    public void applyBrightness(int brightness) {
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        if (ReadSettings2.getInstance().isAutoBrightness()) {
            params.screenBrightness = -1f;
        } else {
            ReadSettings2.getInstance().setNightBrightness(brightness);
            if (brightness < 4) {
                params.screenBrightness = 0.04f;
            } else {
                params.screenBrightness = brightness * 1.0f / 100;
            }
        }
        ((Activity) context).getWindow().setAttributes(params);
    }

    public int getCatalogSize() {
        return catalogItems != null ? catalogItems.size() : 0;
    }

    /**
     * True while a chapter follows the current one: with 10 pages, index 8 gives true and index 9
     * false.
     */
    public boolean hasNextPage() {
        return getPageState().getChapterIndex() + 1 < book.getPageCount();
    }

    public void refreshPageView() {
        pageView.redraw();
    }

    /**
     * Local books never turn pages here; network books can unless a purchase or permission is
     * missing.
     */
    public boolean canPageTurn() {
        if (isCurrentBookLocal()) {
            return false;
        }
        int state = getPageState().getState();
        return state != -10 && state != -4;
    }

    @Override
    public BookInfo getBookInfo() {
        return book;
    }

    @Override
    public void setBookInfo(BookInfo bookInfo) {
        this.book = bookInfo;
    }

    @Override
    public void setPageTurningMode(PageMode pageMode) {

    }

    /**
     * Sets or clears the window flag that keeps the screen on and saves the choice.
     */
    public void setKeepScreenOn(boolean isOn) {
        if (isOn) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        ReadSettings2.getInstance().setKeepScreenPref(isOn);
    }

    /**
     * Moves the navigator and the page state's chapter index together, so the two stay equal after
     * every chapter move made through here.
     */
    public void updatePageIndex(int index) {
        pageNavigatorHolder.setPosition(index);
        getPageState().setChapterIndex(index);
    }

    public boolean isChapterLoaded() {
        return getPageState().getState() == 1;
    }

    /**
     * Puts a catalogue entry, such as a bookmark's, into the page state at progress 0 without
     * loading its text; entries whose index lies outside the page count are ignored.
     */
    public void showChapter(CatalogItem bookMark) {
        if (bookMark == null || bookMark.getIndex() < 0 || bookMark.getIndex() >= book.getPageCount()) {
            return;
        }
        int pageIndex = getChapterIndexOfPage(bookMark.getIndex());
        showPage(pageIndex, bookMark, 0.0F);
    }

    /**
     * Like showChapter but by index: does nothing for the chapter already shown or for
     * out-of-range indices, and also only updates the page state without loading.
     */
    public void selectChapter(int index) {
        if (catalogItems == null || index < 0 || index >= book.getPageCount()) {
            return;
        }
        if (index == getPageState().getChapterIndex()) {
            return;
        }
        int chapter = getChapterIndexOfPage(index);
        showPage(chapter, chapter < catalogItems.size() ? catalogItems.get(chapter) : null, 0.0F);
    }

    @Override
    public void setLoadingState(boolean isLoading) {
    }


    public void onAttached() {

    }

    /**
     * Returns how much was scrolled: 0 without moving while the page cannot be read, otherwise the
     * full distance passed to the view.
     */
    public float scrollBy(float diff) {
        if (isNeedBuy() || hasLoadError() || isNoPermission()) {
            return 0;
        }
        pageView.scrollBy(diff);
        return diff;
    }

    public boolean isLocalBook(BookInfo book) {
        return DisplayUtil.isLocal(book);
    }

    public void refreshPage() {
        Logger.i(logConfig, "loadPage---------------------->" + getPageState().getState() + ", " + getPageState().getChapterIndex() + ", " + getPageState().getChapterName());
        pageView.reloadPage();
    }

    /**
     * Local books map page indices above zero through pageChapterIndex; page 0 always belongs to
     * entry 0, so it is returned as is, like every index of a network book.
     */
    public int getChapterIndexOfPage(int index) {
        if (isLocalBook(book) && pageChapterIndex != null && index < pageChapterIndex.length && index > 0) {
            return pageChapterIndex[index];
        }
        return index;
    }

    /**
     * Linear search for the entry with this id; -1 when the id is absent or there is no catalogue.
     */
    public int findCatalogIndex(String chapterId) {
        if (!isCatalogEmpty()) {
            int size = catalogItems.size();
            for (int i = 0; i < size; i++) {
                if (TextUtils.equals(catalogItems.get(i).getId(), chapterId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Reloads the current chapter through navigateToPage, which keeps the saved place in it.
     */
    public void reloadCurrentChapter() {
        if (!isCatalogEmpty()) {
            navigateToPage(getPageState().getChapterIndex());
        } else {
            pageCallback.loadBookContent();
        }
    }

    /**
     * Opens the next chapter at its top; past the last chapter it asks the callback to check for
     * new chapters with true, where navigateToPage passes false.
     */
    public void loadNextChapter() {
        int page = getAdjacentPageIndex(true);
        if (isValidPage(page)) {
            loadChapter(page, 0.0F);
        } else {
            pageCallback.checkNewChapters(true);
        }
    }

    public void reloadPageView() {
        pageView.reload();
    }

    /**
     * Saves the brightness and auto flag, then sets the window. Here the manual floor is 0.1 and
     * applies only at zero or below, so 0 gives 0.1, 3 gives 0.03 and 60 gives 0.6.
     */
    public void applyWindowBrightness(Activity activity, boolean isAuto, float brightness) {
        ReadSettings2.getInstance().setWindowBrightness((int) brightness);
        ReadSettings2.getInstance().setAutoBrightness(isAuto);
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        if (isAuto) {
            attributes.screenBrightness = -1.0f;
        } else {
            if (brightness <= 0) {
                attributes.screenBrightness = 0.1f;
            } else {
                attributes.screenBrightness = brightness * 1.0f / 100;
            }
        }
        activity.getWindow().setAttributes(attributes);
    }

    /**
     * Jumps to the chapter whose catalogue id is the number's text, at the given progress. An
     * unknown id gives index -1, which is below any position of zero or more and so reports no
     * previous chapter.
     */
    public void onJumpChapter(int chapterId, float progress) {
        Logger.d(logConfig, "onJumpChapter----->chapterId, progress: " + chapterId + ", " + progress);
        if (!isCatalogEmpty()) {
            int pageIndex = findCatalogIndex(String.valueOf(chapterId));
            if (isValidPage(pageIndex)) {
                loadChapter(pageIndex, progress);
            } else if (pageIndex < pageNavigatorHolder.getPosition()) {
                pageCallback.showNoPreviousChapter();
            } else if (pageIndex > pageNavigatorHolder.getPosition()) {
                pageCallback.checkNewChapters(true);
            }
        } else {
            pageCallback.loadBookContent();
        }
    }

    /**
     * Moves by one chapter through navigateToPage; since the target never equals the current
     * index, the new chapter opens at its top.
     */
    public void loadAdjacentChapter(boolean isNextChapter) {
        Logger.i(logConfig, "loadChapter---------------------->isNextChapter: " + isNextChapter);
        if (isNextChapter) {
            navigateToPage(getPageState().getChapterIndex() + 1);
        } else {
            navigateToPage(getPageState().getChapterIndex() - 1);
        }
    }

    public void loadPreviousChapter() {
        int page = getAdjacentPageIndex(false);
        if (isValidPage(page)) {
            loadChapter(page, 0.0F);
        } else {
            pageCallback.showNoPreviousChapter();
        }
    }

    @Override
    public List<CatalogItem> getCatalog() {
        return catalogItems;
    }

    @Override
    public List<Entity.Paragraph> getParagraphs() {
        return getPageState().getParagraphs();
    }

    public int getChapterIndex() {
        return getPageState().getChapterIndex();
    }

    /**
     * Neighbour index without bounds checks; callers test it with isValidPage.
     */
    public int getAdjacentPageIndex(boolean next) {
        return next ? getPageState().getChapterIndex() + 1 : getPageState().getChapterIndex() - 1;
    }

    /**
     * Sends the current position to the server only for a user id other than "0" on an available
     * network, for network books whose chapter id is set and has no dash. Without a visible line
     * the fixed defaults "1" and "2" are sent. The reply is only logged, and any Throwable is
     * printed.
     */
    public void uploadReadProgress() {
        try {
            if (UserSession.getUserId().equals("0") || !NetworkUtil.isNetworkAvailable()) {
                return;
            }
            if (isLocalBook(book)) {
                return;
            }

            if (TextUtils.isEmpty(getPageState().getChapterId()) || getPageState().getChapterId().contains("-")) {
                return;
            }
            String reaProgressStr = "1";
            String reaProgressLengthStr = "2";
            if (pageView.getCurVisibleFirstLine() != null) {
                reaProgressStr = String.valueOf(pageView.getCurVisibleFirstLine().getParagraphIndex());
                reaProgressLengthStr = String.valueOf(pageView.getCurVisibleFirstLine().getPageInfo().getWordCount());
            }
            WebWrapper.CommitReadProgressReq req = new WebWrapper.CommitReadProgressReq(UserSession.getUserId(), book.getBookId(), book.getCurChapter().getChapterId(), reaProgressStr, reaProgressLengthStr);
            WebWrapper.commitReadProgress(req, new WebWrapper.CommitReadProgressCb() {
                @Override
                public void onCommitReadProgress(int requestCode, WebWrapper.CommitReadProgressRsp rsp) {
                    Logger.i(logConfig, "uploadReadProgress----->upload read progress success");
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves edge visibility as the opposite of full width and removes the side margin in the view;
     * the zero margin is not saved the way setLeftRightSpace saves it.
     */
    public void setFullWidth(boolean isFull) {
        ReadSettings2.getInstance().setBookEdgeVisible(!isFull);
        pageView.setLeftRightSpace(0);
    }

    public boolean hasMultipleChapters() {
        return catalogItems != null && catalogItems.size() > 1;
    }

    /**
     * Saves the mode, reapplies brightness and analytics when keepBrightness is true, then lets
     * the view repaint. setNightMode passes true; refreshTheme passes false so it is not called
     * again.
     */
    public void changeNightMode(boolean isOn, boolean keepBrightness) {
        Logger.d(logConfig, "changeNightMode--->isNightMode: " + isOn);
        ReadSettings2.getInstance().setNightMode(isOn);
        if (keepBrightness) {
            refreshTheme(false);
        }
        pageView.applyNightTheme();
    }

    /**
     * Takes a network catalogue: sets the page count to its size, refreshes the last chapter id
     * and moves to the entry whose id equals the current chapter id. A null or empty list is
     * ignored and keeps the old catalogue; no matching id leaves the position as it was.
     */
    @Override
    public void setCatalog(List<CatalogItem> catalog) {
        if (catalog == null || catalog.isEmpty()) {
            return;
        }
        this.catalogItems = catalog;
        int size = catalog.size();
        book.setPageCount(size);
        book.setLastChapterId(AppGlobals.getDataManager().getLastChapterId(book.getBookId()));
        String chapterId = book.getCurChapter().getChapterId();
        for (int i = 0; i < size; i++) {
            if (catalog.get(i).getId().equals(String.valueOf(chapterId))) {
                updatePageIndex(i);
                break;
            }
        }
    }

    public boolean isValidPage(int index) {
        return index < book.getPageCount() && index >= 0;
    }

    /**
     * Reloads the catalogue from stored data only when the stored chapter count differs from the
     * book's page count, then applies it as setCatalog does; a null book or an empty stored list
     * changes nothing.
     */
    public void updateCatalog() {
        Logger.d(logConfig, "-----updateCatalog------->");
        if (book != null && book.getPageCount() != AppGlobals.getDataManager().getChapterCount(getBookId())) {
            List<CatalogItem> catalog = AppGlobals.getDataManager().getCatalogItems(getBookId());
            if (catalog == null || catalog.isEmpty()) {
                return;
            }
            this.catalogItems = catalog;
            int size = catalog.size();
            book.setPageCount(size);
            book.setLastChapterId(AppGlobals.getDataManager().getLastChapterId(book.getBookId()));
            String chapterId = book.getCurChapter().getChapterId();
            for (int i = 0; i < size; i++) {
                if (catalog.get(i).getId().equals(String.valueOf(chapterId))) {
                    updatePageIndex(i);
                    break;
                }
            }
        }
    }

    @Override
    public String getBookId() {
        return book.getBookId();
    }

    public boolean isAutoReading() {
        return false;
    }

    // Maps every page index of a local book to the index of the catalog entry it belongs to.
    private void buildPageChapterIndex() {
        int chapterCount = 0;
        catalogItems = loadCatalog();
        if (catalogItems != null && catalogItems.size() > 0) {
            int pos = 0;
            int chapterId = 0;
            // Each entry fills the slots from just after the previous entry up to its own chapter
            // index. Entries with indices 0, 2 and 5 and a page count of 7 map page 0 to 0, pages
            // 1 and 2 to 1, pages 3 to 5 to 2, and page 6, after the last entry, to 3; callers
            // compare that against the catalogue size.
            for (CatalogItem item : catalogItems) {
                for (int j = pos; j <= item.getIndex(); j++) {
                    pageChapterIndex[j] = chapterId;
                }
                pos = item.getIndex() + 1;
                chapterId++;
            }
            for (int k = pos; k < book.getPageCount(); k++) {
                pageChapterIndex[k] = chapterId;
            }
        }
        // Local chapter ids are page indices stored as text by showPage, so the current id is
        // parsed back into the starting position; a null id starts at 0.
        if (book.getCurChapter().getChapterId() != null) {
            chapterCount = Integer.parseInt(book.getCurChapter().getChapterId());
        }
        Logger.d(logConfig, "setLocalBookCatalogItemIndexArray----->chapter id: " + chapterCount);
        updatePageIndex(chapterCount);
        // The chapter name is taken from the mapped entry only when both indices are in range.
        if (chapterCount < pageChapterIndex.length
                && pageChapterIndex[chapterCount] < catalogItems.size()
                && !isCatalogEmpty()) {
            book.getCurChapter().setChapterName(catalogItems.get(pageChapterIndex[chapterCount]).getName());
        }
    }

    /**
     * Starts a new timing from now and discards the time already gathered.
     */
    public void resetReadTime() {
        readDuration = 0;
        resumeTimeMillis = System.currentTimeMillis();
    }

    public long getReadTime() {
        return readDuration;
    }

    /**
     * Saves the reading record first; the local book directory is deleted only when the activity
     * is finishing, not on an ordinary pause.
     */
    @Override
    public void onPause() {
        saveReadProgress();
        if (context != null && ((Activity) context).isFinishing()) {
            clearExposeInfos();
        }
    }

    /**
     * Adds the time since the last mark, capped at three minutes (180000 ms) per call, so ten idle
     * minutes add three; the mark then moves to now.
     */
    public void updateReadTime() {
        Logger.v(logConfig, "------------------>setReadTime---------------->");
        long diff = System.currentTimeMillis() - resumeTimeMillis;
        if (diff > 3 * 60 * 1000) {
            diff = 3 * 60 * 1000;
        }
        readDuration += diff;
        resumeTimeMillis = System.currentTimeMillis();
    }

    /**
     * Releases the view if one is attached, then deletes the local book directory as
     * clearExposeInfos does.
     */
    @Override
    public void onDestroy() {
        if (pageView != null) {
            pageView.onDestroy();
        }
        clearExposeInfos();
    }

    public ThemeColorProvider getReadSettings() {
        return readSettings;
    }

    public ThemeColorProvider getTheme() {
        return getReadSettings();
    }

    public ReadViewCallback getPageCallback() {
        return pageCallback;
    }

    public ChapterEndInfo getCurrentChapterEnd() {
        loadChapterEndInfo(null);
        return chapterEndInfo;
    }

    /**
     * Percent of the chapter read, as paragraph index times 100 over the chapter's word count:
     * paragraph 30 with a count of 120 gives 25. No visible line or a zero count gives 0.
     */
    public float getReadPercent() {
        TextLine line = pageView.getCurVisibleFirstLine();
        if (line == null) {
            return 0;
        }
        float paragraphIndex = line.getParagraphIndex();
        int catalogLength = line.getPageInfo().getWordCount();
        return catalogLength > 0 ? paragraphIndex * 100 / catalogLength : 0f;
    }

    @Override
    public void setSelectable(boolean selectable) {

    }

    /**
     * True when the page state carries user info whose Recharge field is 1.
     */
    public boolean isNeedRecharge() {
        Logger.d(logConfig, "isNeedRecharge------------->");
        return getPageState() != null && getPageState().getUserInfo() != null
                && getPageState().getUserInfo().Recharge == 1;
    }

    // For ReadChapterPresenter: the page state's no-network code (-7, set by loadChapter), the
    // cloud progress check settled, the catalogue dropped so the next load reads it again, a
    // load error shown, and the read position set as a percent of the chapter.
    public boolean isNoNetwork() {
        return getPageState().getState() == -7;
    }

    public void markSynced() {
        progressSynced = true;
    }

    public void clearContent() {
        catalogItems = null;
    }

    public void showReadError() {
        getPageState().setState(-1);
        refreshPage();
    }

    /**
     * The percent is stored as the page state's progress text and the page redrawn so the view
     * reads it.
     */
    public void setReadPercent(float percent) {
        getPageState().setProgress(String.valueOf(percent));
        refreshPage();
    }

    // ReadBookData, the reader interface the paged ReadPresenter shares, names these members
    // otherwise; each one answers through the scroll mode's own member. What the scroll mode does
    // not have (page effects, text selection, a running reader to start or stop) does nothing
    // here, as setSelectable and setPageTurningMode above.

    @Override
    public void setFilePath(String filePath) {
        book.setFilePath(filePath);
    }

    @Override
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    /**
     * Only moves the index through updatePageIndex; no chapter is shown or loaded.
     */
    @Override
    public void setChapterIndex(int chapterIndex) {
        updatePageIndex(chapterIndex);
    }

    @Override
    public void setAutoScroll(boolean autoScroll, boolean reverse) {
    }

    @Override
    public TextLine getCurrentLine() {
        return pageView.getCurVisibleFirstLine();
    }

    @Override
    public void refreshLayout() {
        onLayoutChanged();
    }

    @Override
    public float scrollPageBy(float distance) {
        return scrollBy(distance);
    }

    @Override
    public void setPageCount(int currentCount) {
        book.setPageCount(currentCount);
    }

    @Override
    public void setDirty(boolean dirty) {
    }

    @Override
    public void setNightMode(boolean nightMode) {
        changeNightMode(nightMode, true);
    }

    @Override
    public void restart() {
    }

    @Override
    public void setVisible(boolean visible) {
    }

    @Override
    public boolean isReadable() {
        return isChapterLoaded();
    }

    @Override
    public void applyThemeKey(String key) {
        applyTheme(key);
    }

    @Override
    public void close() {
    }

    @Override
    public void stop() {
    }

    /**
     * Draws the paragraph at the given start index through showParagraph.
     */
    @Override
    public void addParagraph(Entity.Paragraph paragraph, int index) {
        showParagraph(paragraph, index);
    }

    @Override
    public void resetScroll() {
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public boolean isRunning() {
        return isAutoReading();
    }

    @Override
    public void jumpToChapterAt(int chapterId, float progress) {
        onJumpChapter(chapterId, progress);
    }

    /**
     * The path is under the book cache dir, while clearExposeInfos deletes under the book dir.
     */
    @Override
    public String getBookPath() {
        return BookStorage.getBookCacheDir() + "/" + book.getBookId();
    }

    @Override
    public boolean isLandscape() {
        return DisplayUtil.isLandscape();
    }

    @Override
    public ThemeColorProvider getThemeColors() {
        return getReadSettings();
    }

    @Override
    public void setThemeIndex(int index) {
    }

    @Override
    public boolean isAttached() {
        return pageView != null;
    }

    /**
     * Builds the local catalogue only when opening and parsing succeed; a failed parse leaves the
     * catalogue as it was.
     */
    @Override
    public void loadBook() {
        if (openBook()) {
            loadCatalogFromLocal();
        }
    }

    @Override
    public boolean isLastPage() {
        return !hasNextPage();
    }

    @Override
    public void setChapter(int chapterIndex) {
        selectChapter(chapterIndex);
    }

    @Override
    public void clearCache() {
        clearExposeInfos();
    }

    @Override
    public ReadViewCallback getViewCallback() {
        return getPageCallback();
    }

    @Override
    public void applyScreenBrightness(boolean followSystem, int brightness) {
        setBrightnessValue(followSystem, brightness);
    }

    @Override
    public BookLoader getLoader() {
        return getBookLoader();
    }

    /**
     * reloadCurrentPage is posted to the UI thread, so the pending chapter is honoured and the
     * view touched there.
     */
    @Override
    public void startReading() {
        ((Activity) context).runOnUiThread(this::reloadCurrentPage);
    }

    @Override
    public int getChapterCount() {
        return getCatalogSize();
    }

    @Override
    public void hideMenu() {
    }

    @Override
    public void setVerticalScroll(boolean verticalScroll) {
    }

    /**
     * True on the first chapter, and also for a negative index.
     */
    @Override
    public boolean isChapterStart() {
        return getChapterIndex() <= 0;
    }

    @Override
    public void nextChapter() {
        loadNextChapter();
    }

    @Override
    public void saveState() {
        saveReadProgress();
    }

    @Override
    public int getCurrentPageCount() {
        return getCatalogSize();
    }

    @Override
    public boolean isPageVisible(int pageIndex) {
        return isValidPage(pageIndex);
    }

    @Override
    public ChapterEndInfo getConfig() {
        return getCurrentChapterEnd();
    }

    @Override
    public boolean hasNextChapter() {
        return hasNextPage();
    }

    /**
     * Books match by id; either side null gives false.
     */
    @Override
    public boolean isSameBook(BookInfo bookInfo) {
        return book != null && bookInfo != null && TextUtils.equals(book.getBookId(), bookInfo.getBookId());
    }

    @Override
    public boolean isDrawing() {
        return false;
    }

    @Override
    public void restoreState() {
    }

    @Override
    public void clearState() {
    }

    @Override
    public long getElapsed() {
        return getReadTime();
    }

    @Override
    public boolean isFirstPage() {
        return getChapterIndex() <= 0;
    }

    /**
     * The offset is the next or previous chapter index from getAdjacentPageIndex, unchecked.
     */
    @Override
    public int computeOffset(boolean down) {
        return getAdjacentPageIndex(down);
    }

    @Override
    public void setProgress(int progress) {
    }

    @Override
    public void setViewCallback(ReadViewCallback viewCallback) {
        setPageCallback(viewCallback);
    }

    /**
     * Only forwards to the listener; nothing is stored here.
     */
    @Override
    public void saveProgress(int chapterIndex, long pageOffset, int position, boolean isDrawReadType) {
        onProgressChanged(chapterIndex, pageOffset, position, isDrawReadType);
    }

    @Override
    public boolean isSelecting() {
        return isSelectingText();
    }

    @Override
    public void clearSelection() {
    }

    @Override
    public float getReadingProgress() {
        return getReadPercent();
    }

    /**
     * A book counts as open once it has a catalogue.
     */
    @Override
    public boolean isOpen() {
        return !isCatalogEmpty();
    }

    @Override
    public void setWindowBrightness(Activity activity, boolean auto, float brightness) {
        applyWindowBrightness(activity, auto, brightness);
    }

    @Override
    public void clearPages() {
    }

    @Override
    public boolean isEmpty() {
        return isCatalogEmpty();
    }

    @Override
    public void unload() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public ReadParams getCurrentChapter() {
        return getPageState();
    }

    /**
     * Any state other than loaded counts as loading, including the error states.
     */
    @Override
    public boolean isLoading() {
        return !isChapterLoaded();
    }

    /**
     * Stores the bookmark for the current user unless an equal one exists, with a toast for a null
     * bookmark, success or a duplicate. The user id is parsed as an integer, so a non-numeric id
     * throws, which saveBookmark catches; a row id of zero or less shows no toast.
     */
    private void addBookmarkInfo(Entity.BookMarkInfo bookmark) {
        if (bookmark == null) {
            showToast("添加书签失败");
        } else {
            bookmark.userId = Integer.valueOf(UserSession.getUserId());
            if (!AppGlobals.getDataManager().hasBookmark(bookmark)) {
                long rId = AppGlobals.getDataManager().addBookmark(bookmark);
                if (rId > 0) {
                    showToast("书签保存成功");
                }
            } else {
                showToast("书签已存在！");
            }
        }
    }

}
