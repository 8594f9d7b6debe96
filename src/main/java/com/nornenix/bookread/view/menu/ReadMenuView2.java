package com.nornenix.bookread.view.menu;

import android.content.Context;

import com.nornenix.app.ui.dialog.bottom.WindowStack;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.view.AutoPageMode;
import com.nornenix.bookread.view.PageMode;
import com.nornenix.bookread.voice.bean.VoiceParamsBean;

/**
 * Calls the reading screen accepts from its menu pages. ReadMenuSettingPage uses only
 * setPageTurningMode and boolean setters, each given the negated stored value, so an
 * implementation should treat every call as an absolute state, not a toggle.
 */
public interface ReadMenuView2 {
    void showMessage(String message);

    void setScreenDirection(boolean screenDirection);

    void setScreenAlwaysOn(boolean alwaysOn);

    void setInfoBarVisibility(boolean visible);

    void resumeReading();

    void setStatusBarShown(boolean shown);

    void pauseReading();

    void reloadPage();

    void saveProgress();

    void updateProgress();

    void scrollToTop();

    String getReaderSettings();

    boolean isNightMode();

    void refreshPageStyle();

    void setTitle(String title);

    void setLineSpace(int space);

    void setLeftRightSpace(int space);

    void setUpDownSpace(int space);

    void setParagraphSpace(int space);

    void setFullScreenMode(boolean fullScreen, boolean animated);

    void setFontIndex(int index);

    void setTextSize(int size);

    void setVolumeKeyTurn(boolean enabled);

    /**
     * Receives the enum itself, while ReadSettings2 reports the mode as an int that callers
     * compare with PageMode ordinals.
     */
    void setPageTurningMode(PageMode pageMode);

    void openVoicePanel();

    void hideSettings();

    void setAutoPageTurn(boolean enabled);

    void setBrightnessAuto(boolean enabled);

    void setBrightnessLevel(int level);

    Context getContext();

    void showBrightnessPanel();

    void switchNightMode();

    void setPageStyle(boolean enabled, int style);

    void showBookmarks();

    void setColorSchemeListener(WindowColorPicker.OnColorPickedListener onColorPickedListener);

    void hideBookmarks();

    void showContents();

    void hideContents();

    void showSearch();

    void hideSearch();

    void showNotes();

    void showBatteryInfo();

    void hideBatteryInfo();

    void showClock();

    void hideClock();

    void showProgressBar();

    void hideProgressBar();

    void showSettings();

    void updateMenuState();

    void setAutoReadSpeed(int speed);

    void hideChapterList();

    float setSpeedRatio(float ratio);

    void showChapterList();

    void setChapterTitle(String title);

    void onPageSelected(AutoPageMode autoPageMode, boolean selected);

    void setVoiceAutoStop(boolean enabled);

    void setAutoReadPaused(boolean paused);

    int getCurrentPage();

    /**
     * The returned stack is where panels opened from the menu are hosted.
     */
    WindowStack getUiHost();

    float getBrightness();

    Entity.Book getBook();

    void setMenuVisible(boolean visible);
    void closeMenu();

    void applyVoiceParams(VoiceParamsBean voiceParamsBean);

    void refreshVoiceState();

    boolean isAutoReading();

    void startAutoRead();

    void setLightMode(boolean enabled);

    VoiceParamsBean getVoiceParams();

    int getPageCount();

    void openTtsSettings();

    void dismissPanel();

    boolean isInfoBarShown();
}
