package com.nornenix.bookread.view;

import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.view.menu.ReadMenuView2;
import com.nornenix.bookread.view.menu.ReadMenuView3;

/**
 * Callbacks from the reading view to its host, plus queries the view makes back: isMenuShowing,
 * isFirstPage, isLastPage, getCurrentChapterIndex and getReadMenu.
 */
public interface ReadViewEventListener {

    /**
     * Direction of a page turn that was started and then cancelled.
     */
    public enum PageTurnCancelType {
        CANCEL_TURN_NEXT,
        CANCEL_TURN_PRE
    }

    /**
     * The zone of the page a tap landed in.
     */
    public enum TouchArea {
        MENU,
        PREV_PAGE,
        NEXT_PAGE
    }

    void onPageLoaded();

    void onLongPressEnd();

    void onAutoScrollStop();

    void onChapterChanged(int chapterIndex, int pageIndex);

    void onLoadingStateChanged(boolean loading);

    void onPageChanged(int chapterIndex, int pageIndex);

    void onOpenChapter(String chapterId, int index);

    boolean isMenuShowing();

    int getCurrentChapterIndex();

    void onShareText(String text);

    void onMenuShown(ReadMenuView2 menuView);

    boolean isLastPage();

    /**
     * Selection callbacks pass two points, as x1, y1 and x2, y2.
     */
    void onSelectionStart(float x1, float y1, float x2, float y2);

    void onPageTurnCancelled(PageTurnCancelType pageTurnCancelType);

    boolean isFirstPage();

    void onSelectionCleared();

    void onSelectionMoved(float x1, float y1, float x2, float y2);

    void onParagraphClick(Entity.Paragraph paragraph);

    void onNextChapter();

    void showMessage(String message);

    void onChapterSelected(int chapterIndex, boolean fromMenu);

    void onAreaClick(TouchArea touchArea);

    void onPrevChapter();

    void onProgressChanged(int progress);

    /**
     * Chapter actions pass both the chapter id and its index.
     */
    void onAddBookmark(String chapterId, int index);

    void onFirstPageReached();

    void onBuyChapter(String chapterId, int index);

    void onMenuHidden(ReadMenuView2 menuView);

    void onLastPageReached();

    void onScrollStart();

    void onPageIndexChanged(int pageIndex);

    void onSubscribeChapter(String chapterId, int index);

    void onCommentClick(String chapterId, String content, int start, int end);

    void onScrollEnd();

    void onMonthlyPurchase(String chapterId, int index);

    void onThemeChanged(int theme);

    void onRefresh();

    void onReward(String chapterId, int index);

    ReadMenuView3 getReadMenu();

    void onChapterLoaded(int chapterIndex, boolean success);

    void onScrollDirectionChanged(int direction);

    void onSelectionChanged(float x1, float y1, float x2, float y2, int index);

    void onSelectionHandleMoved(int handle, float x1, float y1, float x2, float y2);

    void onNoMorePages();

    void onDownloadChapter(String chapterId, int index);
}
