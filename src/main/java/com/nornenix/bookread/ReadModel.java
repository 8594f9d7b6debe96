/*
 * Declares the reading view's model as one contract with no state or default methods. It spans
 * page layout and rendering (bitmaps, lines, sentence rectangles, the PageRenderer), paging and
 * jumps, touch and selection, display settings, and book-level queries such as the catalog, loader
 * and chapter-end config. Implementations carry all the behaviour, so any required order of calls
 * is set by them rather than here. Several members share a parameter or result type with another,
 * and each is abstract, so an implementation must supply every one of them.
 */
package com.nornenix.bookread;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.nornenix.bookread.Chapter;
import com.nornenix.bookread.LayoutModels.SentenceRect;
import com.nornenix.bookread.view.updown.TextLine;
import com.nornenix.bookread.PageRenderer;
import com.nornenix.bookread.PageRenderer.PageContent;
import com.nornenix.bookread.ReadAction;
import com.nornenix.bookread.view.ReadViewController;
import com.nornenix.bookread.view.ReadViewEventListener.PageTurnCancelType;
import com.nornenix.bookread.view.PageMode;

import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.loader.BookLoader;
import com.nornenix.bookread.view.ReadViewEventListener;

import java.util.List;

/**
 * Every implementation must also provide all of ReadBookData, so this interface carries both
 * page-level layout and whole-book state.
 */
public interface ReadModel extends ReadBookData {
    TextLine findLine(RectF area);
    int getLineCount();
    Bitmap getBitmap();
    /**
     * This overloads ReadBookData.setBookInfo(BookInfo) with a string form, and implementations
     * need both.
     */
    public void setBookInfo(String bookName, String pages, String author, String chapterName);
    Bitmap getBookBitmap();
    void cleanLines();
    boolean hasNextPage();
    void setOffset(int offset);
    void clearLines();
    boolean hasPreviousPage();
    /**
     * This overloads the no-argument ReadBookData.startReading(), and both must be implemented.
     */
    void startReading(Activity activity, boolean fullScreen, boolean animate, boolean append, PageMode pageMode, boolean reset);
    void computePages();
    void detach();
    void setChapterNames(String currentChapter, String nextChapter);
    float getProgress();
    void setPageIndex(int pageIndex);
    List<Chapter> getChapters();
    boolean isReady();
    void setScrollEnabled(boolean enabled);
    void refresh();
    void setMargins(float leftMargin, float topMargin, float rightMargin, float bottomMargin);
    /**
     * applyCancel, setCancelType and onTurnCancelled all take the same PageTurnCancelType, and
     * each must be implemented on its own.
     */
    void applyCancel(PageTurnCancelType type);
    boolean hasSelection();
    boolean checkOffset(int direction, float offset);
    void recycle();
    boolean isLayoutReady();
    void setCancelType(PageTurnCancelType type);
    void setTouchArea(float left, float top, float right, float bottom);
    void applyPageMode(PageMode pageMode);
    void setSize(int width, int height);
    void release();
    int getViewWidth();
    int getViewHeight();
    /**
     * setController and setViewController take the same ReadViewController type and are separate
     * abstract members.
     */
    void setController(ReadViewController controller);
    /**
     * getContent and getPageContent both return PageRenderer.PageContent, and an implementation
     * provides both.
     */
    PageContent getContent();
    void reload();
    void perform(ReadAction action, boolean animate, boolean direction);
    void goToPage(int pageIndex, boolean animate);
    boolean isAnimating();
    boolean isScrolling();
    List<String> getSentenceTexts();
    /**
     * The result has the same element type that findIndex accepts.
     */
    List<SentenceRect> getSentenceRects(int start, int end);
    boolean isPageTurning();
    void dispatch(ReadAction action, int direction);
    Context getContext();
    void resetTouch();
    PageRenderer getRenderer();
    Bitmap getPageBitmap();
    /**
     * findIndex and findPageIndex both take a list of SentenceRect, the element type that
     * getSentenceRects and getSelectedLinesArea return.
     */
    int findIndex(List<SentenceRect> lines);
    void prepareNext();
    void setScrollEnd(boolean scrollEnd);
    void onPageChanged();
    void setThemeKey(String key);
    int getPageMode();
    void setKeepScreenOn(boolean keepScreenOn);
    void setFontSettings(String fontWeight, String fontSize, String paragraphIndent, String lineColumnSpace);
    void setBrightness(int brightness);
    void changeNightMode(boolean isNightMode, boolean refresh);
    void clearAll();
    boolean hasBitmap();
    void drawSelectLines(int index);
    boolean isSelectionEmpty();
    void updatePage(Activity activity, boolean pageModeChanged, boolean lineSpacingChanged, boolean screenDirectionChanged, PageMode pageMode, boolean isTwoPage);
    void resetLayout();
    void onLayoutDone();
    void onBookmarkError(String code, String message);
    float getProgressRatio();
    void addBookmarkAction();
    void setPageModeAction(int pageMode);
    boolean isPageLoaded();
    void setNightModeSwitch(boolean isNightMode);
    float getJumpProgress(float percent);
    void setBrightnessValue(int brightness);
    void setEdgeVisible(boolean visible);
    void updateSelection(float left, float top, float right, float bottom);
    /**
     * CatalogItem is the type BookLoader.readChapter takes, so items from this list can be passed
     * to getBookLoader's loader.
     */
    List<CatalogItem> getCatalogItems();
    boolean isViewEnabled();
    boolean dispatchTouch(int direction, float offset);
    void setAutoTurn(boolean autoTurn);
    boolean isSourceReady();
    void reloadBook(boolean reloading);
    void onBookmark();
    int getCurrentIndex();
    void openChapter(String chapterId);
    boolean isPageReady();
    void onTurnCancelled(ReadViewEventListener.PageTurnCancelType type);
    void selectSentence(float x0, float y0, float x1, float y1);
    void initLayout();
    void setPageMode(PageMode pageMode);
    void updateParagraphComment(Entity.Paragraph paragraph, int index);
    void onSizeChanged(int width, int height);
    int getLastPageIndex();
    void showNextPage();
    boolean isNeedLogin();
    void setViewController(ReadViewController controller);
    void jumpToChapter(int chapterId, float progress);
    PageRenderer.PageContent getPageContent();
    void increaseRetryCount();
    String getBookName();
    void drawSpecialPage(ReadAction action, boolean layoutOnly, boolean recordLog);
    boolean isLegalChapter();
    void jumpToPage(int pageIndex, boolean shiftDirection);
    void applyBrightness(int positionPadding);
    boolean isChapterReadyState();
    void jumpToCurrentChapter();
    boolean isNeedPayed();
    boolean isDirectionNext();
    void loadCurrentPage();
    boolean isSelectionEnabled();
    List<String> getPageStrings();
    List<LayoutModels.SentenceRect> getSelectedLinesArea(int x, int y);
    boolean isPageInvalid();
    Bitmap getNextBitmap();
    void loadPageAt(ReadAction action, int delayMillis);
    ReadViewCallback getReadViewCallback();
    void setScreenBrightness(boolean byAuto, int brightness);
    /**
     * The BookLoader returned here routes open, getCatalog, getChapterList, getContentLength and
     * the text getters to parse, getChapters, getTotalLength and readChapter.
     */
    BookLoader getBookLoader();
    int getPageCount();
    void clearSentences();
    boolean canPreloadNext();
    void updatePercent();
    void reloadCurrentChapter();
    void loadPreviousPage();
    void uploadReadProgress();
    int getAdjacentPage(boolean next);
    int findPageIndex(List<LayoutModels.SentenceRect> rects);
    boolean isInRange(int index);
    /**
     * ChapterEndInfo counts any non-zero enabled value as on, and it starts at 1.
     */
    ChapterEndInfo getReadConfig();
    boolean isNeedRecharge();
    /**
     * isLocalBook is overloaded: one form takes the BookInfo to test, and the other takes no
     * argument.
     */
    boolean isLocalBook(BookInfo bookInfo);
    boolean isLocalBook();
    void syncSentenceRows();
    void setReadTime();
    void resetReadTime();
    /**
     * The read time comes back as a long, while setReadTime and resetReadTime take no values, so
     * the implementation keeps the time itself.
     */
    long getReadTime();
    boolean isLastChapterReached();
    void showCommentPopup(int delay);
}
