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

import java.util.List;

/**
 * Every implementation must also provide all of ReadBookData, so this interface carries both
 * page-level layout and whole-book state.
 */
public interface LineSource extends ReadBookData {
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
    void setController(ReadViewController controller);
    PageContent getContent();
    void reload();
    void perform(ReadAction action, boolean animate, boolean direction);
    void goToPage(int pageIndex, boolean animate);
    boolean isAnimating();
    boolean isScrolling();
    List<String> getTitles();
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
    int findIndex(List<SentenceRect> lines);
    void prepareNext();
    void setScrollEnd(boolean scrollEnd);
    void onPageChanged();
}
