/*
 * Declares the reading model's operations: opening and loading a book, chapter and catalog
 * navigation, paging and scrolling, layout, theme and brightness settings, text selection,
 * progress and state saving, reading-time tracking, and lifecycle callbacks.
 */
package com.nornenix.bookread;

import android.app.Activity;
import android.view.View;

import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.ChapterEndInfo;
import com.nornenix.bookread.ReadViewCallback;
import com.nornenix.bookread.backround.ReadTheme;
import com.nornenix.bookread.backround.ThemeColorProvider;
import com.nornenix.bookread.loader.BookLoader;
import com.nornenix.bookread.BookInfo;
import com.nornenix.bookread.CatalogItem;
import com.nornenix.bookread.view.updown.TextLine;
import com.nornenix.bookread.view.PageMode;

import java.util.List;

/**
 * ReadModel extends this interface, so every method added here must also be implemented by every
 * ReadModel.
 */
public interface ReadBookData {
    void setFilePath(String filePath);

    void setPaused(boolean paused);

    void setChapterIndex(int chapterIndex);

    void setAutoScroll(boolean autoScroll, boolean reverse);

    /**
     * Identical to PageBitmapSource.getCurrentLine, so a class implementing both interfaces needs
     * only one method.
     */
    TextLine getCurrentLine();

    void refreshLayout();

    float scrollPageBy(float distance);

    void setPageCount(int currentCount);

    void setDirty(boolean dirty);

    void setNightMode(boolean nightMode);

    public List<CatalogItem> getCatalog();

    void restart();

    public void setVisible(boolean visible);

    boolean isReadable();

    public void setSelectable(boolean selectable);

    public void applyThemeKey(String key);

    void close();

    void stop();

    public void addParagraph(Entity.Paragraph paragraph, int index);

    public CatalogItem getCatalogItem(int currentItem);

    void resetScroll();

    boolean isFullScreen();

    int getPageIndex();

    boolean isRunning();

    /**
     * Takes a chapter id plus a float progress, unlike setChapterIndex and setChapter, which take
     * only an index.
     */
    void jumpToChapterAt(int chapterId, float progress);

    String getBookPath();

    boolean isLandscape();

    ThemeColorProvider getThemeColors();

    void setThemeIndex(int index);

    boolean isAttached();

    void loadBook();

    // Opens a local book's file; false when it cannot be read.
    boolean openBook();

    boolean isLastPage();

    List<ReadTheme> getThemes();

    void setChapter(int chapterIndex);

    void clearCache();

    ReadViewCallback getViewCallback();

    public void applyScreenBrightness(boolean followSystem, int brightness);

    BookLoader getLoader();

    /**
     * This no-argument form sits beside the six-argument overload in ReadModel, and both need
     * implementations.
     */
    void startReading();

    int getChapterCount();

    BookInfo getBookInfo();

    void setBookInfo(BookInfo bookInfo);

    View getReadView();

    void hideMenu();

    public void setVerticalScroll(boolean verticalScroll);

    boolean isChapterStart();

    void invalidate();

    public List<Entity.Paragraph> getParagraphs();

    void nextChapter();

    /**
     * saveState, restoreState and clearState form a set; saveProgress separately records chapter
     * index, page offset, position and a draw-type flag.
     */
    void saveState();

    void setCatalog(List<CatalogItem> catalogItems);

    int getCurrentPageCount();

    boolean isPageVisible(int pageIndex);

    ChapterEndInfo getConfig();

    boolean hasNextChapter();

    boolean isSameBook(BookInfo bookInfo);

    void onDestroy();

    void onPause();

    void onResume();

    public boolean isDrawing();

    void restoreState();

    public void clearState();

    long getElapsed();

    void resetReadTime();

    void reloadCurrentChapter();

    public boolean isFirstPage();

    int computeOffset(boolean down);

    public void setProgress(int progress);

    public void setInfoBarVisibility(boolean visible);

    void setLeftRightSpace(int textSpace);

    void setLineSpace(int lineSpace);

    void setLoadingState(boolean loading);

    void setPageTurningMode(PageMode pageMode);

    void setParagraphSpace(int spaceSize);

    void setScreenDirection(boolean orientation);

    void setTextSize(int value);

    void setUpDownSpace(int space);

    void setViewCallback(ReadViewCallback viewCallback);

    void saveProgress(int chapterIndex, long pageOffset, int position, boolean isDrawReadType);

    public boolean isSelecting();

    public void clearSelection();

    public boolean isPaused();

    float getReadingProgress();

    boolean isOpen();

    /**
     * Takes the Activity and a float level, while applyScreenBrightness takes an int level and a
     * follow-system flag, so the two use different number types.
     */
    void setWindowBrightness(Activity activity, boolean auto, float brightness);

    public void clearPages();

    boolean isEmpty();

    public void unload();

    public void onStart();

    /**
     * Returns ReadParams, the type that PageBitmapSource.getCurrentParams and getParamsAt also
     * return.
     */
    ReadParams getCurrentChapter();
    String getBookId();

    /**
     * Same signature as PageBitmapSource.isLoading, so one method serves both interfaces.
     */
    boolean isLoading();
}
