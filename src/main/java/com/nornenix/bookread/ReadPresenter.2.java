package com.nornenix.bookread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import com.nornenix.bookread.ReadConfig;
import com.nornenix.bookread.ReadViewCallback;
import com.nornenix.bookread.backround.ReadTheme;
import com.nornenix.bookread.backround.ThemeColorProvider;
import com.nornenix.bookread.BookInfo;
import com.nornenix.bookread.page.model.ChapterContent;
import com.nornenix.bookread.ReadParams;
import com.nornenix.bookread.page.model.TextLayout;
import com.nornenix.bookread.PageRenderer;
import com.nornenix.bookread.ReadAction;
import com.nornenix.bookread.view.ReadViewController;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.VoiceEvent;

public class ReadPresenter implements LineSource {
    private ArrayList<TextLayout.Line> lines;
    private ReadConfig readConfig;
    private long lastActionTime;
    private List<ReadTheme> themes;
    private ReadViewCallback view;
    private long lastRefreshTime;
    private ReadTheme currentTheme;
    public int pageWidth;
    private PageRenderer renderer;
    private PageBitmapSource bitmapSource;
    private float downX;
    private float downY;
    private List<String> contentLines;
    private List<ChapterContent> chapters;
    public int pageHeight;
    private boolean firstLoad;
    ReadViewController viewController;
    private PageRenderer.PageContent pageContent;
    private BookInfo bookInfo;
    private float lastX;
    private float lastY;
    private int[] colors;
    protected Logger.LogConfig logConfig;
    private boolean needReconnect;
    private boolean bitmapInUse;
    private boolean pageEnd;
    private boolean isLoading;
    private TextLayout.Span selectedSpan;
    private List<List<TextLayout.Span>> spanGroups;
    private String chapterTitle;
    private int selectionIndex;
    boolean autoScroll;
    final DecimalFormat percentFormat;
    private boolean pageLoading;
    Context context;
    private ChapterNavigator navigator;
    private VoiceEvent voiceEvent;
    private ThemeColorProvider themeColorProvider;

    // Supplies page bitmaps to the view and handles page turns.
    class BitmapSourceImpl implements PageBitmapSource {
        /**
         * Two slots, the current page and one spare, rotated on each page turn.
         */
        private CircularList<Bitmap> bitmaps = new CircularList<>(2);

        public BitmapSourceImpl() {
        }

        @Override
        public boolean hasNextPage() {
            // With 5 pages, index 4 is the last page and this returns false.
            return bookInfo.getReadParams().getPageIndex() + 1 < bookInfo.getReadParams().getPageCount();
        }

        @Override
        public boolean hasPrevPage() {
            return bookInfo.getReadParams().getPageIndex() - 1 >= 0;
        }

        @Override
        public void onLayoutChanged(int mode, boolean refresh, boolean animate) {
        }

        @Override
        public void turnNextPage() {
            try {
                // The reset runs at most once per pending request, because the flag is cleared
                // first. Any failure is swallowed so the page turn still goes ahead.
                if (needReconnect) {
                    needReconnect = false;
                    NetworkUtil.reset();
                }
            } catch (Throwable e) {
            }
            Logger.debug(logConfig, "UniversalPageController: turnNextPage----->isLoading: " + isLoading);
            // A page inside the chapter is tried first, then the next chapter. Only when both
            // fail, or a load is busy, does the end handling run.
            if (hasNextPage() && !isBusy()) {
                Logger.debug(logConfig, "UniversalPageController: turnNextPage----->hasNextPage");
                moveToPage(bookInfo.getReadParams().getPageIndex() + 1);
                showPage(ReadAction.NEXT, 1, false);
                reportEvent("loadPageEnd", "normal");
            } else if (hasNextChapter() && !isBusy()) {
                Logger.info(logConfig, "UniversalPageController: turnNextPage----->hasNextChapter: " + bookInfo.getChapterId());
                setChangingChapter(true);
                loadNextChapter(1, ReadAction.NEXT_CHAPTER);
            } else {
                pageLoading = false;
                viewController.setNeedInvalidate(false);
                viewController.invalidateNextPage(true);
                // The end of the book is reported only when a page could load and nothing is busy.
                // Otherwise the user sees the loading message.
                if (canLoadPage() && !isBusy()) {
                    view.onReachEnd(false);
                } else {
                    showMessage("正在加载...");
                }
            }
            // Runs on every branch, including the end and loading cases.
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

        @Override
        public void createBitmaps() {
            // The first call fills the list up to two slots. Later calls replace both slots in
            // place, so the list never grows past two.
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
            if (hasPrevPage() && !isBusy()) {
                Logger.debug(logConfig, "UniversalPageController--->turnPrePage----22222222222222");
                moveToPage(bookInfo.getReadParams().getPageIndex() - 1);
                showPage(ReadAction.PREV_PAGE, 1, false);
            } else if (hasPrevChapter() && !isBusy()) {
                Logger.debug(logConfig, "UniversalPageController--->turnPrePage----33333333333");
                setChangingChapter(true);
                loadPrevChapter(1, ReadAction.PREV_CHAPTER);
            } else {
                viewController.setNeedInvalidate(false);
                viewController.invalidatePrevPage(true);
                if (canLoadPage() && !isBusy()) {
                    view.onReachStart();
                } else {
                    showMessage("正在加载...");
                }
            }
            refreshView();
        }

        @Override
        public void loadNextChapter(int currentIndex, ReadAction action) {
            if (hasNextChapter()) {
                // Loads the following chapter starting at offset 0.0f. At the last chapter it
                // reports the end instead.
                loadPage(navigator.getChapterIndex() + 1, action, false, 0.0f);
            } else {
                view.onReachEnd(false);
            }
        }

        @Override
        public void showPage(ReadAction action, int result, boolean invalidate) {
            Bitmap bitmap = null;
            // Only CURRENT and the SPECIFIED actions draw into the visible bitmap. Every other
            // action draws into the first spare slot, and the bitmap stays null when there is no
            // spare.
            if (action == ReadAction.CURRENT || action == ReadAction.SPECIFIED || action == ReadAction.SPECIFIED_PRE || action == ReadAction.SPECIFIED_NEXT) {
                bitmap = bitmaps.getCurrent();
            } else if (bitmaps.getSpare() != null && !bitmaps.getSpare().isEmpty()) {
                bitmap = (Bitmap) bitmaps.getSpare().get(0);
            }
            // A set bitmapInUse skips one clear. The flag is reset right after, so it only ever
            // affects a single call.
            if (!bitmapInUse) {
                clearBitmap(bitmap);
            }
            bitmapInUse = false;
            if (viewController == null) {
                return;
            }
            // The layout is rebuilt only for invalidate or result 1, -4 or -10. If that throws,
            // the page is left undrawn and not invalidated.
            if (invalidate || result == 1 || result == -4 || result == -10) {
                try {
                    prepareLayout(invalidate);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            pageContent.setTitle(getCurrentParams().getTitle());
            pageLoading = true;
            if (result != 1) {
                if ((result == -4 || result == -10) && bookInfo.getReadParams().getPageIndex() < chapters.size()) {
                    renderer.drawChapter(bitmap, chapters.get(bookInfo.getReadParams().getPageIndex()));
                }
                applyPage(result, bitmap, bookInfo.getReadParams(), action);
            } else {
                // Entering the previous chapter lands on its last page. With a page count of 12
                // the index becomes 11.
                if (action == ReadAction.PREV_CHAPTER) {
                    setPageIndex(bookInfo.getReadParams().getPageCount() - 1);
                } else if (action == ReadAction.CURRENT) {
                    setPageIndex(bookInfo.getReadParams().getPageIndex());
                }
                Logger.debug(logConfig, "UniversalPageController--->loadPage--1111111-->pageIndex: " + bookInfo.getReadParams().getPageIndex() + ", " + bookInfo.getReadParams().getChapterIndex());
                resetRenderState();
                pageContent.setChapterIndex(bookInfo.getReadParams().getChapterIndex());
                pageContent.setResultCode(result);
                renderer.drawPage(bitmap, pageContent);
                try {
                    // Chapters are looked up by page index, so an index past the list end skips
                    // the chapter drawing. Failures here are swallowed so the invalidation below
                    // still runs.
                    if (bookInfo.getReadParams().getPageIndex() < chapters.size()) {
                        renderer.drawChapter(bitmap, chapters.get(bookInfo.getReadParams().getPageIndex()));
                        Logger.debug(logConfig, "UniversalPageController--->loadPage--3333333-->" + chapters.get(bookInfo.getReadParams().getPageIndex()).getLines().size());
                        Logger.info(logConfig, "UniversalPageController--->loadPage------>paragraph count: " + chapters.get(bookInfo.getReadParams().getPageIndex()).getParagraphCount());
                    }
                } catch (Throwable e2) {
                    e2.printStackTrace();
                }
            }
            // Which page is invalidated follows the direction of the action. Actions not listed
            // invalidate nothing.
            if (action == ReadAction.NEXT || action == ReadAction.NEXT_CHAPTER) {
                Logger.debug(logConfig, "UniversalPageController--->loadPage--->22222222-->invalidate next page");
                viewController.invalidateNextPage(false);
            } else if (action == ReadAction.PREV_PAGE || action == ReadAction.PREV_CHAPTER) {
                viewController.invalidatePrevPage(false);
            } else if (action == ReadAction.CURRENT || action == ReadAction.SPECIFIED || action == ReadAction.SPECIFIED_NEXT || action == ReadAction.SPECIFIED_PRE) {
                viewController.invalidateCurrentPage();
            }
        }

        @Override
        public Bitmap getPreviousBitmap() {
            return bitmaps.getPrevious();
        }

        @Override
        public Bitmap getCurrentBitmap() {
            return bitmaps.getCurrent();
        }

        @Override
        public Bitmap getNextBitmap() {
            return bitmaps.getNext();
        }

        @Override
        public Bitmap createBitmap(int width, int height) {
            Bitmap addBitmap = null;
            try {
                // ARGB_8888 uses 4 bytes per pixel, so a 1080x1920 page costs about 8.3 MB per
                // slot.
                addBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                renderer.drawBackground(addBitmap);
                return addBitmap;
            } catch (Throwable th) {
                // Calls NetworkUtil.reset, then retries once. Returns null if the retry also fails
                // to allocate.
                try {
                    NetworkUtil.reset();
                    addBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    renderer.drawBackground(addBitmap);
                } catch (Throwable th2) {
                }
                return addBitmap;
            }
        }

        @Override
        public void loadPrevChapter(int currentIndex, ReadAction action) {
            if (hasPrevChapter()) {
                loadPage(navigator.getChapterIndex() - 1, action, false, 0.0f);
            } else {
                view.onReachStart();
            }
        }

        @Override
        public void recreateBitmaps() {
            // Old pixels are freed before the new bitmaps are allocated. The recycled entries stay
            // in the list until createBitmaps overwrites them.
            recycleBitmaps();
            createBitmaps();
        }

        @Override
        public synchronized void clearBitmap(Bitmap bitmap) {
            try {
                if (bitmap != null) {
                    if (!(bitmap.isRecycled() || renderer == null)) {
                        // Erases to fully transparent before the background is repainted.
                        bitmap.eraseColor(0);
                        renderer.drawBackground(bitmap);
                    }
                }
            } catch (Throwable th) {
            }
        }

        @Override
        public void recycleBitmaps() {
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }

        @Override
        public void rotateBitmaps(int position) {
            // The position argument is ignored. Every call rotates the slots one step.
            bitmaps.rotate();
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
            int errorCode = getCurrentParams().getStatus();
            // Only statuses -7, -6, -1 and -2 count as an error page. Any other status, including
            // 0, does not.
            if (-7 == errorCode || -6 == errorCode || -1 == errorCode || -2 == errorCode) {
                return true;
            }
            return false;
        }

        @Override
        public boolean isPageEnd() {
            return pageEnd;
        }
    }


}
