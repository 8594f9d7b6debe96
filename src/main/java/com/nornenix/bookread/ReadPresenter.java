package com.nornenix.bookread;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import com.nornenix.bookread.ReadConfig;
import com.nornenix.bookread.ReadViewCallback;
import com.nornenix.bookread.backround.ReadTheme;
import com.nornenix.bookread.backround.ThemeColorProvider;
import com.nornenix.bookread.loader.BookLoader;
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

public class ReadPresenter implements UpDownAdapter {
    private ArrayList<LayoutModels.SentenceGroup> sentenceGroups;
    private ReadConfig readConfig;
    private long loadStartTime;
    private List<ReadTheme> themes;
    private ReadViewCallback viewCallback;
    private long lastLoadTime;
    private ReadTheme currentTheme;
    private PopupBuilder popupBuilder;
    private BookLoader bookLoader;
    public int currentChapterIndex;
    private PageRenderer pageRenderer;
    private ReadPageView readView;
    private float downTouchY;
    private float touchY;
    private List<String> contentLines;
    private List<Chapter> pageList;
    public int currentPageIndex;
    private boolean pageChanged;
    ReadViewController readViewController;
    private PageRenderer.PageContent pageContent;
    private BookInfo bookInfo;
    private float pageWidth;
    private float pageHeight;
    private int[] pageOffsets;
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
    private List<CatalogItem> catalogItems = new ArrayList<>();
    private LayoutModels.SentenceRect sentenceRect = new LayoutModels.SentenceRect(0.0F, 0.0F, 0.0F, 0.0F);
    private List<List<LayoutModels.SentenceRect>> sentenceRects = new ArrayList<>();
    private String chapterTitle = "";
    private int highlightIndex = -1000;
    boolean firstDraw = true;
    /**
     * Up to two decimals with no trailing zeros, e.g. 3.14159 gives "3.14" and 7.0 gives "7".
     */
    final DecimalFormat percentFormat = new DecimalFormat("#0.##");
    private int retryCount = 0;
    private boolean isRepaginating = false;
    Context context;
    private PageNavigator pageNavigator;
    private VoiceEvent voiceEvent;
    private ThemeColorProvider colorProvider;

    public ReadPresenter(Context context) {
        this.context = context;
        pageNavigator = new PageNavigator();
        // The navigator starts at an all-zero position so getCurrentChapter works before the first
        // load.
        pageNavigator.setPosition(new LayoutModels.PagePosition(0, 0, 0, null));
        voiceEvent = new VoiceEvent();
        colorProvider = new ThemeColorProvider();
        initialize();
    }

    private boolean chapterFileExists(String chapterCode) {
        // An empty code returns false without touching the file system.
        if (TextUtils.isEmpty(chapterCode)) {
            return false;
        }
        if (FileUtils.exists(DisplayUtil.buildPath(getBookPath(), chapterCode))) {
            return true;
        }
        return false;
    }

    private boolean prepareReadConfig() {
        ReadConfig config = findReadConfig(getBookInfo()
                .findChapterEndLink(getReadParams().getChapterCode()));
        readConfig = config;
        // readConfig is overwritten even when the lookup returns null; a config counts only when
        // enabled is non-zero.
        return config != null && config.enabled != 0;
    }

    private boolean checkNeedDownload() {
        int index = getCurrentIndex();
        // Any unloaded chapter needs a download; the log line is written only when no local copy
        // exists.
        if (pageNavigator != null && !isChapterLoaded(index)) {
            if (!hasLocalChapter()) {
                Logger.log(logConfig,
                        "isNeedDownload------------->" + catalogItems.get(index).getChapterName());
            }
            return true;
        }
        return false;
    }

    private boolean canPaginate() {
        BookInfo info = bookInfo;
        // && binds tighter than ||, so needsPagination() returning true is enough on its own, even
        // when bookInfo is null.
        return info != null && info.getReadState() != null && bookInfo.getChapterCount() > 0 || needsPagination();
    }

    private void loadPage(int pageIndex, ReadAction direction, boolean autoLoad, float charOffset) {
        // The index is checked against bookInfo's chapter count, not the catalog size, and
        // bookInfo must be non-null here.
        if (catalogItems != null && pageIndex >= 0 && pageIndex < bookInfo.getChapterCount()) {
            if (isBookLoaded(bookInfo)) {
                loadPageDirect(pageIndex, direction, charOffset);
            } else {
                loadChapter(pageIndex, direction, autoLoad, charOffset);
            }
        }
    }

    private void navigateTo(int targetPage) {
        // Special pages load at offset 0; earlier pages only hide loading, later ones lock
        // scrolling, and the current page does nothing.
        if (isSpecialPage(targetPage)) {
            loadPage(targetPage, ReadAction.SPECIFIED, false, 0.0F);
        } else if (targetPage < pageNavigator.getCurrentChapter()) {
            viewCallback.hideLoading();
        } else if (targetPage > pageNavigator.getCurrentChapter()) {
            viewCallback.setScrollLocked(true);
        }
    }

    private void loadPageDirect(int pageIndex, ReadAction direction, float charOffset) {
        int localPage = toLocalIndex(pageIndex);
        // An index past the end of the catalog gives a null item instead of an exception; the load
        // below still dispatches.
        CatalogItem catalogItem = localPage < catalogItems.size() ? catalogItems.get(localPage) : null;
        applyPageState(localPage, catalogItem, charOffset);
        if (catalogItem != null) {
            pageContent.setChapterName(catalogItem.getChapterName());
            bookInfo.getReadState().setStatus(bookLoader.loadContent(catalogItem));
        } else {
            pageContent.setChapterName("");
            // Without a catalog item the title is cleared and a failure text is stored, but
            // dispatchLoad still reports status 1.
            bookInfo.getReadState().setStatus("内容加载失败");
        }
        dispatchLoad(direction, 1, false);
        reportEvent("loadPageEnd", "normal");
    }

    private void loadChapter(int pageIndex, ReadAction direction, boolean autoLoad, float charOffset) {
        int localPage = toLocalIndex(pageIndex);
        CatalogItem catalogItem = localPage < catalogItems.size() ? catalogItems.get(localPage) : null;
        // Entries marked with order 999999 are skipped by the book's chapter offset
        if (!isBookLoaded(bookInfo) && getReadParams().getChapterCode().startsWith("-")
                && catalogItem != null && catalogItem.getChapterOrder() == 999999) {
            // The shifted index is kept even when it falls outside the catalog; the item is only
            // replaced when it is in range.
            localPage += bookInfo.getChapterOffset();
            if (localPage < catalogItems.size()) {
                catalogItem = catalogItems.get(localPage);
            }
        }
        if (catalogItem == null) {
            return;
        }
        applyPageState(localPage, catalogItem, charOffset);
        pageContent.setChapterName(catalogItem.getChapterName());
        // Chapter ids starting with "-" stop with error -14 before any file check.
        if (catalogItem.getChapterId().startsWith("-")) {
            bookInfo.getReadState().setErrorCode(-14);
            endLoad(direction, false);
            return;
        }
        boolean landscape = DisplayUtil.isLandscape();
        boolean localExists = chapterFileExists(catalogItem.getChapterId());
        // A missing local file is an error (-7) only in portrait; in landscape loading continues.
        if (!localExists && !landscape) {
            bookInfo.getReadState().setErrorCode(-7);
            endLoad(direction, false);
            return;
        }
        Logger.info(logConfig, "loadChapter----->" + catalogItem.getChapterId() + ", " + catalogItem.getChapterName()
                + "--->, direction: " + direction);
        chapterFileExists(catalogItem.getChapterId());
        setLoadingState(true);
        viewCallback.onPageLoaded(direction, autoLoad);
        refreshView();
    }

    private void dispatchLoad(ReadAction direction, int status, boolean shouldPaginate) {
        readView.onLoadRequest(direction, status, shouldPaginate);
    }

    private void locatePage() {
        if (pageList != null && bookInfo.getReadState().getPercent() != null) {
            // The stored percent is a string; a non-numeric value makes Float.valueOf throw
            // NumberFormatException.
            float percent1 = Float.valueOf(bookInfo.getReadState().getPercent());
            Logger.log(logConfig, "locatePage--------11111111-------->percent1: " + percent1);
            for (int i = 0; i < pageList.size(); i++) {
                Chapter page = pageList.get(i);
                if (page != null) {
                    List<LineChunk> lines = page.getLines();
                    if (lines != null) {
                        // A page with no lines ends the search and jumps to the last page.
                        if (lines.isEmpty()) {
                            locatePageAt(pageList.size() - 1);
                            break;
                        }
                        LineChunk line = lines.get(0);
                        if (line != null) {
                            int linePercent = line.percent;
                            // The float percent is compared with the integer percent of each
                            // page's first line.
                            if (percent1 == linePercent) {
                                locatePageAt(i);
                                break;
                            }
                            // The first page starting past the target means the target lies on the
                            // page before; when this happens at page 0, locatePageAt receives -1.
                            if (percent1 < linePercent) {
                                i--;
                                locatePageAt(i);
                                break;
                            }
                        }
                    }
                }
            }
            Logger.log(logConfig, "locatePage-------22222--------->page index: "
                    + bookInfo.getReadState().getPageIndex());
            // The page index text is reset to "0" after every locate, whichever page was found.
            bookInfo.getReadState().setPageIndexText(String.valueOf(0));
        }
    }

    private void refreshPage() {
        int pageStatus = getReadParams().getStatus();
        // Only statuses 1, -10 and -4 are paginated here; any other status falls back to local
        // content.
        if (pageStatus != 1 && pageStatus != -10 && pageStatus != -4) {
            fallbackToLocal();
            return;
        }
        clearPendingLoad();
        readView.onLoadRequest(ReadAction.CURRENT, pageStatus, true);
    }

    private void paginate() {
        // The renderer and the page list are cleared before rebuilding, so old pages never mix
        // with new ones.
        pageRenderer.clear();
        List<Chapter> pages = pageList;
        if (pages != null) {
            pages.clear();
        } else {
            pageList = new ArrayList<>();
        }
        int status = getReadParams().getStatus();
        // Status 1 uses TextPaginator and -10/-4 use TextPaginator2; any other status leaves
        // pageList empty.
        if (status != -10 && status != -4) {
            if (status == 1) {
                TextPaginator paginator = TextPaginator.create(pageRenderer, pageList)
                        .setChapterCode(bookInfo.getReadState().getChapterCode())
                        .setPageStart(bookInfo.getReadState().getPageStart())
                        .setVertical(isVerticalMode())
                        .setHasConfig(prepareReadConfig())
                        .setPageWidth(pageWidth)
                        .setDownTouchY(pageHeight)
                        .setTouchY(touchY)
                        .setFontSize(getReadParams().getFontSize());
                ArrayList<LineChunk> returnList = new ArrayList<>();
                // Two passes share one result list: first from the page start with true, then from
                // the chapter start with false, both ending at the page end.
                paginator.appendPages(returnList, bookInfo.getReadState().getPageStart(),
                        bookInfo.getReadState().getPageEnd(), true);
                paginator.appendPages(returnList, bookInfo.getReadState().getChapterStart(),
                        bookInfo.getReadState().getPageEnd(), false);
            }
        } else {
            TextPaginator2 paginator2 = TextPaginator2.create(pageRenderer, pageList)
                    .setPageStart(bookInfo.getReadState().getPageStart())
                    .setPageWidth(pageWidth)
                    .setPageHeight(pageHeight)
                    .setLineHeight(touchY / 5.0F * 2.0F);
            ArrayList<LineChunk> returnList = new ArrayList<>();
            paginator2.appendPages(returnList, bookInfo.getReadState().getPageStart(),
                    bookInfo.getReadState().getPageEnd(), true);
            paginator2.appendPages(returnList, bookInfo.getReadState().getChapterStart(),
                    bookInfo.getReadState().getPageEnd(), false);
        }
        Logger.log(logConfig, "paginate00000------>page count: " + pageList.size());
        // An empty result keeps the previously stored page count.
        if (!pageList.isEmpty()) {
            bookInfo.getReadState().setPageCount(pageList.size());
        }
    }

    private void paginateChapter(boolean repaginate) {
        int pageCount = bookInfo.getReadState().getPageNumber();
        Logger.log(logConfig, "paginateChapter----->page count,isRepaginateChapter: " + pageCount + ", " + repaginate);
        // Pagination reruns when no count is stored, when forced, or when no pages exist.
        if (pageCount <= 0 || repaginate || pageList == null || pageList.isEmpty()) {
            paginate();
            locatePage();
        }
    }

    private void releaseRenderer() {
        readView.releaseView();
    }

    private void drawBackground(Bitmap background) {
        readView.setBackground(background);
    }
}
