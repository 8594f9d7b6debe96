/*
 * Declares what a reading view reports to the screen hosting it: taps by region, slides, drags and
 * lifts with coordinate pairs, page turns and cancelled turns, chapter switches, copy-mode
 * actions, purchase and subscription requests, menu and panel control, and voice playback.
 */
package com.nornenix.bookread.view;

import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.view.menu.ReadMenuActions;
import com.nornenix.bookread.view.menu.ReadMenuHost;

/**
 * Callbacks from the reading view to its host, plus queries the view makes back: isMenuVisible,
 * isMenuPanelOpen, isAutoTurning, getMenuStatus and getMenu.
 */
public interface ReadViewEventListener {

    /**
     * Passed to cancelPageTurn to say whether an abandoned turn was toward the next page or the
     * previous one.
     */
    public enum PageTurnCancelType {
        CANCEL_TURN_NEXT,
        CANCEL_TURN_PRE
    }

    /**
     * Passed to onViewClick to tell which region of the page a tap landed in.
     */
    public enum TouchArea {
        MENU,
        PREV_PAGE,
        NEXT_PAGE
    }

    void resetMenuView();

    void onTouchSlide(float x1, float y1, float x2, float y2);

    void openParagraphComment(Entity.Paragraph paragraph);

    void showReadEndActivity();

    void runReadCommand(String paramString);

    void showMenu();

    void hideMenu();

    void scrollToPrevPage(int paramInt, boolean up);

    void onViewClick(TouchArea area);

    void updateMenu();

    void openRecharge(int viewTag, int currentChapterPos);

    void updateProgress(int i, int max);

    /**
     * onWholeBookClick, onPayButtonClick, openAuthorPage, subscribeBatch, showMonthlyExplain,
     * buyMonthly, addToBookcase and subscribeWholeBook all take a book id first, followed by a
     * chapter position, a view tag, or a chapter id. openRecharge and purchaseMonthly take no book
     * id.
     */
    void onWholeBookClick(String bookId, int chapterPos);

    void onPayButtonClick(String bookId, String chapterId, int viewTag, int subscribeType);

    void openAuthorPage(String bookId, int currentChapterPos);

    boolean isMenuVisible();

    boolean isMenuPanelOpen();

    void goPrevPage();

    int getMenuStatus();

    void onRetryClick(int paramInt);

    void subscribeBatch(String bookId, int currentPageChapterPos);

    void showMonthlyExplain(String bookId, int currentPageChapterPos);

    ReadMenuHost getMenu();

    void scrollToNextPage(int oldIndex, boolean up);

    void onChapterSwitch(int paramInt);

    /**
     * onTouchDrag carries the same two points as onTouchSlide and onTouchUp, plus an int
     * horizontal offset.
     */
    void onTouchDrag(float x1, float y1, float x2, float y2, int offsetX);

    void onCopyModeClicked(int mode, float x1, float y1, float x2, float y2);

    void onCopyAction(int mode);

    void onReadStart();

    void dismissMenu();

    void setNightMode(boolean nightMode);

    void onWelfareClick();

    void buyMonthly(String bookId, int currentPageChapterPos);

    void addToBookcase(String bookId, int viewTag);

    boolean isAutoTurning();

    /**
     * The auto-read and voice-read panels receive the menu as ReadMenuActions, while getMenu
     * returns a ReadMenuHost.
     */
    void showAutoReadPanel(ReadMenuActions view);

    void toggleAutoBuy();

    void showVoiceReadPanel(ReadMenuActions menuView);

    void showAuthorIntro(String bookID);

    void onTouchUp(float x1, float y1, float x2, float y2);

    void cancelPageTurn(PageTurnCancelType type);

    void goNextPage();

    void openChapterComment();

    void purchaseMonthly(int currentViewTag);

    void subscribeWholeBook(String bookId, int currentPageChapterPos);

    /**
     * Voice reading: whether it plays, pause it, and play from a status and sentence index.
     */
    boolean isVoicePlaying();

    void pauseVoice();

    void playVoiceFrom(int status, int sentenceIndex);

    /**
     * A finger is moving on the page (true) or has been lifted (false).
     */
    void setTouchMoving(boolean moving);
}
