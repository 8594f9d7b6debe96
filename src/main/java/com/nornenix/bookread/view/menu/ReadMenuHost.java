/*
 * Every member here is an abstract call, so the interface holds no state and fixes no order of
 * calls; the menu controller reaches the screen only through these methods. showToast, getBookId,
 * closeVoiceService and pauseVoice have the same signatures as in ReadMenuActions, so a class
 * implementing both interfaces satisfies each of those pairs with one method.
 */
package com.nornenix.bookread.view.menu;

import com.nornenix.app.ui.dialog.bottom.WindowStack;
import com.nornenix.bookread.view.AutoPageMode;

/**
 * What the reading screen offers its menu controller: the window stack the menu panels are shown
 * in, the menu and status bars, auto page turning, voice reading and the screen's refreshes after a
 * setting changed. ReadActivity implements it.
 */
public interface ReadMenuHost {
    WindowStack getWindowStack();

    String getBookId();

    void showToast(String msg);

    void onVoiceRefreshCurrentPage();

    /**
     * Both values are passed as plain ints; their units are left to the implementation.
     */
    void onVoiceSpeakPage(int interval, int speed);

    void setAutoScrollOffset(int offset);

    void refreshUpDownList();

    void updateLeftHandMode();

    void hideStatusBar();

    void showStatusBar();

    void setMenuShowing(boolean isShow);

    void onHideMenu();

    void onShowMenu();

    /**
     * The boolean is passed on as given; onAutoPageModeChanged takes a flag with the same name.
     */
    void onMenuToggle(boolean closeVoiceService);

    int getMenuHeight();

    int getMenuState();

    int getMenuVisibility();

    boolean isAutoReadPaused();

    void dismissProgress();

    void showProgress();

    void refreshBottomViews();

    void stopAutoTurningPage();

    void startAutoTurningPage(boolean isGoOnAutoRead);

    boolean isAutoScrolling();

    void onAutoPageModeChanged(AutoPageMode autoPageMode, boolean closeVoiceService);

    void exitReading();

    void closeVoiceService();

    void openVoiceService();

    void pauseVoice();

    boolean isVoiceMode();

    boolean isVoiceRunning();

    boolean isVoiceMenuShown();

    boolean isSpeaking();

    void onVoiceModeChanged(boolean voiceMode);

    void onVoicePlayCurrentPage();

    void openSpeakerSetting();

    void onSideImageSettingChanged();

    void setSelectMode(boolean selectMode);

    void updateMenuTopBar();

    void updateBottomBarVisibility();

    void updateBottomPadding();

    void saveCurrentReadTime();

    void setBackgroundColor(int color);

    void setReadActivityBackground(int res);

    void onBackgroundChanged(int m);

    void onThemeChanged();

    /**
     * A float whose range is set by the implementation, not by this interface.
     */
    float getProgressPercent();

    void reloadReadView();

    String getSelectedText();

    void onChapterListShown();
}
