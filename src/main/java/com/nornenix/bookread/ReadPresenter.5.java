package com.nornenix.bookread;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.WindowManager;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.backround.ReadTheme;
import com.nornenix.bookread.view.PageMode;
import com.nornenix.Logger;
import com.nornenix.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBusWrapper;
import org.greenrobot.eventbus.VoiceEvent;

/**
 * Drives the reading view: page layout, brightness, night mode and bookmarks.
 */
public class ReadPresenter implements LineSource {

    protected Logger.LogConfig logTag;

    com.nornenix.bookread.view.ReadViewController readView;//控制视图

    private com.nornenix.view.popupwindow.PopupBuilder popupBuilder;

    private com.nornenix.bookread.ReadConfig readConfig;//配置

    final java.text.DecimalFormat percentFormat;//数字格式

    private com.nornenix.bookread.BookInfo bookInfo;//书本信息类

    private boolean hasLayout;

    private com.nornenix.bookread.loader.BookLoader bookLoader;//书本加载器

    private com.nornenix.bookread.PageRenderer.PageContent pageContent;//布局内容

    private ImageRequest imageRequest;

    private VoiceEvent errorEvent;//错误事件

    public int startIndex, endIndex;

    Context context;

    private ArrayList<com.nornenix.bookread.page.model.PageLayout.SentenceGroup> sentenceGroups;

    private com.nornenix.bookread.PageText pageText;

    private long timestamp;

    private List<ReadTheme> themes;

    private long lastTimestamp;

    private ReadTheme currentTheme;

    private PageBitmapSource pageBitmapSource;

    private List<com.nornenix.bookread.page.model.Page> chapters;

    private boolean paused;

    private boolean firstPage;

    private boolean selectionMode;

    private com.nornenix.bookread.page.model.PageLayout.LineArea currentRect;

    private List<List<com.nornenix.bookread.page.model.PageLayout.LineArea>> selectedLines;

    private int selectedLineIndex;

    boolean autoRead;

    private int currentPageIndex;

    private boolean twoPageMode;

    private com.nornenix.bookread.backround.ThemeManager themeManager;

    @Override
    public void setBrightness(int brightness) {
        // The context is cast to Activity here, so this presenter must be created with an Activity
        // and not an application context.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        // When system brightness is on, the window override is cleared and the passed level is not
        // stored.
        if (com.nornenix.bookread.ReadSettings2.getInstance().isSystemBrightness()) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            com.nornenix.bookread.ReadSettings2.getInstance().setBrightnessLevel(brightness);
            // Levels below 4 are raised to 4, so the window never goes fully dark. The window
            // takes brightness as a fraction from 0 to 1: a level of 50 becomes 0.5, and a level
            // of 2 becomes 0.04.
            if (brightness < 4) {
                lp.screenBrightness = (float) 4 / 100;
            } else {
                lp.screenBrightness = (float) brightness / 100;
            }
        }
        ((Activity) context).getWindow().setAttributes(lp);

    }

    @Override
    public void changeNightMode(boolean isNightMode, boolean refresh) {
        Logger.d(logTag, "changeNightMode--->isNightMode: " + isNightMode);
        ReadSettings2.getInstance().setNightMode(isNightMode);
        // The night setting is always stored, but the theme and page are redrawn only when refresh
        // is true.
        if (refresh) {
            readView.refreshTheme();
            refreshPage(false);
        }
    }

    @Override
    public com.nornenix.bookread.Chapter getCurrentChapter() {
        return bookInfo.getCurrentChapter();
    }

    @Override
    public Bitmap getBitmap() {
        return pageBitmapSource.getBitmap();
    }

    @Override
    public void clearAll() {
        readView.clearAll();
        // Dropping both lists makes the next selection rebuild them from the layout.
        sentenceGroups = null;
        selectedLines = null;
    }

    @Override
    public boolean hasBitmap() {
        return pageBitmapSource.hasBitmap();
    }

    @Override
    public void drawSelectLines(int index) {
        Logger.d(logTag, "drawSlectLines-------->index: " + index);
        // A null or empty selection draws nothing.
        if (selectedLines != null && !selectedLines.isEmpty()) {
            readView.setSelectedLineArea(selectedLines.get(index));
        }
    }

    @Override
    public void recycle() {
        pageBitmapSource.recycle();
    }

    @Override
    public boolean isSelectionEmpty() {
        com.nornenix.bookread.Chapter chapter = getCurrentChapter();
        // A missing chapter counts as not empty. Otherwise the result is true only for an
        // available book whose chapter content type is not 1.
        if (chapter == null) {
            return false;
        }
        return bookInfo.isAvailable() && chapter.getContentType() != 1;
    }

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
            // The guards on the later flags keep the bitmap source to one reset, even when several
            // flags are set together.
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
                pageBitmapSource.notifyUpdate();
            }
        }
        // The layout is rebuilt off the calling thread. The two-page scroll setting and the redraw
        // come only after updateLayout returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateLayout(false, true);
                if (isTwoPage) {
                    readView.setScrollDirection(6);
                    refreshView();
                }
            }
        }).start();

    }

    @Override
    public void resetLayout() {
        // currentRect is reused, so its origin and character range are reset from startIndex and
        // endIndex before the sentence groups are rebuilt. The result may be null, which is
        // logged.
        currentRect.left = 0;
        currentRect.top = 0;
        currentRect.startIndex = startIndex;
        currentRect.endIndex = endIndex;
        Logger.d(logTag, "generateLinesPerPage: cid=" + bookInfo.getCurrentChapter().getChapterId() + ",pageIndex=" + bookInfo.getCurrentChapter().getPageIndex() + ",areaX=" + currentRect.startIndex);
        sentenceGroups = createStructList(bookInfo.getCurrentChapter().getStructId(), bookInfo.getCurrentChapter().getPageIndex(), currentRect);
        Logger.d(logTag, "generateLinesPerPage: mStructList is null=" + (sentenceGroups == null));
    }

    @Override
    public void onLayoutDone() {
        setPageLoading(false);
        setHighlightIndex(-1);
    }

    @Override
    public void onBookmarkError(String code, String message) {
        // Errors are only posted while the view is active. The same event object is reused, so its
        // code and message are overwritten on each call.
        if (readView.isActive()) {
            errorEvent.setCode(code);
            errorEvent.setErrorType(message);
            EventBusWrapper.post(errorEvent);
        }
    }

    @Override
    public float getProgressRatio() {
        final int count = bookInfo.getPageTotal();
        // Without a page total or an image request, the chapter's stored percent text is used
        // instead. "37.5" gives 0.375, and a negative value falls through to 0. Text that is not a
        // number throws NumberFormatException.
        if (count <= 0 || imageRequest == null) {
            if (bookInfo.getCurrentChapter().getPercentText() == null) {
                return 0.0f;
            } else if (Float.parseFloat(bookInfo.getCurrentChapter().getPercentText()) - 0.0f >= 0) {
                return Float.parseFloat(bookInfo.getCurrentChapter().getPercentText()) / 100;
            }
        } else {
            if (isTwoPage(bookInfo)) {
                final int pageCount = bookInfo.getCurrentChapter().getPageCount();
                float ratio = 1.0f * bookInfo.getCurrentChapter().getPageIndex() / pageCount;
                // The ratio is capped at 1, so a page index past the page count still reports full
                // progress.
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
            // Chapter ids starting with "-" are refused for bookmarks.
            if (getCurrentChapter().getChapterId().startsWith("-")) {
                ToastUtil.show("当前页面不支持添加书签");
                return;
            }
            int reference;
            String refLine2 = "";
            if ("net".equals(bookType)) {
                // For net books a page that already has a bookmark, the first page and the end of
                // the book are refused.
                if (hasBookmark() || isFirstPage() || isEndOfBook()) {
                    ToastUtil.show("当前页面不支持添加书签");
                    return;
                }
                // chapters holds the pages of the current chapter, indexed by its page index. An
                // empty page points the bookmark at the chapter's last character, which is content
                // length minus 1.
                if (chapters.get(bookInfo.getCurrentChapter().getPageIndex()) != null
                        && chapters.get(bookInfo.getCurrentChapter().getPageIndex()).getLines().isEmpty()) {
                    bookmarkInfo.reaProgress = String.valueOf(bookInfo.getCurrentChapter().getContent().length() - 1);
                } else {
                    bookmarkInfo.reaProgress = String.valueOf(chapters.get(bookInfo.getCurrentChapter().getPageIndex()).getLines().get(0).chunkStart);
                }

                bookmarkInfo.chapterContentLength = String.valueOf(bookInfo.getCurrentChapter().getContent().length());
                bookmarkInfo.bookId = bookInfo.getBookId();
                bookmarkInfo.chapterId = bookInfo.getCurrentChapter().getChapterId();
                bookmarkInfo.chapterName = bookInfo.getCurrentChapter().getChapterName();
                reference = chapters.get(bookInfo.getCurrentChapter().getPageIndex()).getLines().size();
                Logger.i(logTag, "onAddBookmark---->reference---" + reference);
                // The reference text is the first 6 lines of the page joined together, or all of
                // them if there are fewer. An empty page uses pageText's content, or "" if
                // pageText is null.
                if (chapters.get(bookInfo.getCurrentChapter().getPageIndex()).getLines().isEmpty()) {
                    if (pageText != null) {
                        refLine2 = pageText.content;
                    }
                } else if (6 < reference) {
                    for (int nref = 0; nref < 6; nref++) {
                        refLine2 += chapters.get(bookInfo.getCurrentChapter().getPageIndex()).getLines().get(nref).text;
                    }
                } else {
                    for (int nref = 0; nref < reference; nref++) {
                        refLine2 += chapters.get(bookInfo.getCurrentChapter().getPageIndex()).getLines().get(nref).text;
                    }
                }
                bookmarkInfo.reference = refLine2;
                bookmarkInfo.type = "6";
                bookmarkInfo.flag = "1";
                addBookmark(bookmarkInfo);
            } else if (com.nornenix.bookread.util.BookTypeUtil.isLocal(bookType)) {
                // Local books carry bookId "0" and are told apart by file name.
                bookmarkInfo.bookId = String.valueOf(0);
                bookmarkInfo.reaProgress = String.valueOf(chapters.get(bookInfo.getCurrentChapter().getPageIndex()).getLines().get(0).chunkStart);
                bookmarkInfo.chapterContentLength = String.valueOf(bookInfo.getCurrentChapter().getContent().length());
                bookmarkInfo.fileName = bookInfo.getFileName();
                bookmarkInfo.chapterId = bookInfo.getCurrentChapter().getChapterId();
                bookmarkInfo.chapterName = bookInfo.getCurrentChapter().getChapterName();
                reference = chapters.get(bookInfo.getCurrentChapter().getPageIndex()).getLines().size();
                if (6 < reference) {
                    for (int nref = 0; nref < 6; nref++) {
                        refLine2 += chapters.get(bookInfo.getCurrentChapter().getPageIndex()).getLines().get(nref).text;
                    }
                } else {
                    for (int nref = 0; nref < reference; nref++) {
                        refLine2 += chapters.get(bookInfo.getCurrentChapter().getPageIndex()).getLines().get(nref).text;
                    }
                }

                bookmarkInfo.reference = refLine2;

                bookmarkInfo.type = com.nornenix.bookread.util.BookTypeUtil.typeOf(bookType);
                bookmarkInfo.flag = "1";
                addBookmark(bookmarkInfo);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setPageModeAction(int pageMode) {
        pageBitmapSource.setPageMode(pageMode);
    }

    @Override
    public List<com.nornenix.bookread.page.model.Page> getChapters() {
        return this.chapters;
    }

    @Override
    public boolean isPageLoaded() {
        return pageBitmapSource.isReady();
    }

    @Override
    public void setNightModeSwitch(boolean isNightMode) {
        // Stores the setting only; nothing is redrawn.
        ReadSettings2.getInstance().setNightMode(isNightMode);
    }

    @Override
    public float getJumpProgress(float percent) {
        Logger.d(logTag, "onJumpProgress----->progress: " + percent);
        final boolean isEndOfBook = isEndOfBook();
        float jumpProgress = 0.0f;
        // No jump is made on a bookmark page, the first page or the end of the book, and 0 is
        // returned.
        if (isEndOfBook || (isFirstPage() || hasBookmark()) || (isEndOfBook() || isFirstPage() || hasBookmark())) {
            //不跳转
        } else {
            int newPage = -1;
            int pageCount = bookInfo.getCurrentChapter().getPageCount();
            for (int i = 0; i < pageCount; i++) {
                // Each page i starts at i*100/pageCount percent, and the chosen page is the one
                // before the first start past the percent. With 4 pages the starts are 0, 25, 50
                // and 75, so 60 lands on page 2 with a jump progress of 50.
                if (percent < i * 100.0f / pageCount) {
                    newPage = i - 1;
                    jumpProgress = newPage * 100.0f / pageCount;
                    break;
                }
            }
            // A percent at or past the last page's start finds no page in the loop, so it falls to
            // the last page. With 4 pages, 90 gives page 3 and 75.
            if (newPage < 0 && pageCount >= 1) {
                newPage = pageCount - 1;
                jumpProgress = newPage * 100.0f / pageCount;
            }
            pageContent.setChapterName(bookInfo.getCurrentChapter().getChapterName());
            pageContent.setProgress(jumpProgress);
            showLine(newPage);
            setReadAction(com.nornenix.bookread.ReadAction.CURRENT, 1);

        }
        return jumpProgress;
    }

    @Override
    public void setBrightnessValue(int brightness) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        if (com.nornenix.bookread.ReadSettings2.getInstance().isSystemBrightness()) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            com.nornenix.bookread.ReadSettings2.getInstance().setBrightness(brightness);
            // Same floor as setBrightness: levels below 4 become 0.04, and 80 becomes 0.8. This
            // method stores the level through setBrightness instead of setBrightnessLevel.
            if (brightness < 4) {
                lp.screenBrightness = (float) 4 / 100;
            } else {
                lp.screenBrightness = (float) brightness / 100;
            }
        }
        ((Activity) context).getWindow().setAttributes(lp);
    }

}
