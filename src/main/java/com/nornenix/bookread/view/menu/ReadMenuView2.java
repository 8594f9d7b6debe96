package com.nornenix.bookread.view.menu;

import android.content.Context;
import android.view.View;

import com.nornenix.bookread.BookInfo;
import com.nornenix.bookread.backround.ReadTheme;
import com.nornenix.bookread.view.AutoPageMode;
import com.nornenix.bookread.view.PageMode;
import com.nornenix.bookread.voice.bean.VoiceParamsBean;

import java.util.List;

/**
 * Calls the reading screen accepts from its menu pages. ReadMenuSettingPage uses only
 * setPageTurningMode and boolean setters, each given the negated stored value, so an
 * implementation should treat every call as an absolute state, not a toggle.
 */
public interface ReadMenuView2 {
    void showMessage(String message);

    void setScreenDirection(boolean screenDirection);

    /**
     * Shows or hides the book edge.
     */
    void setScreenAlwaysOn(boolean alwaysOn);

    void setInfoBarVisibility(boolean visible);

    /**
     * Opens the voice reading menu.
     */
    void resumeReading();

    /**
     * Starts auto reading afresh (false) or goes on with it (true).
     */
    void setStatusBarShown(boolean shown);

    /**
     * Opens the help page.
     */
    void pauseReading();

    void saveProgress();

    void updateProgress();

    void openDirectory();

    // What the menu pages read of the book and its read model.
    boolean isReadable();

    boolean isLoading();

    List<ReadTheme> getThemes();

    String getBookId();

    BookInfo getBookInfo();

    View getReadView();

    int getChapterIndex();

    boolean isNightMode();

    void setLineSpace(int space);

    void setLeftRightSpace(int space);

    void setUpDownSpace(int space);

    void setParagraphSpace(int space);

    /**
     * Goes on with auto reading after its mode changed; 1 goes on, any other value starts afresh.
     */
    void setFontIndex(int index);

    void setTextSize(int size);

    /**
     * Receives the enum itself, while ReadSettings2 reports the mode as an int that callers
     * compare with PageMode ordinals.
     */
    void setPageTurningMode(PageMode pageMode);

    void startVoice();

    /**
     * Keeps the screen on, or lets it go off again.
     */
    void setAutoPageTurn(boolean enabled);

    /**
     * Turns left-hand page turning on or off.
     */
    void setBrightnessAuto(boolean enabled);

    /**
     * The day brightness, 0 to 100.
     */
    void setBrightnessLevel(int level);

    Context getContext();

    /**
     * Stops auto reading.
     */
    void showBrightnessPanel();

    /**
     * Applies the left-hand setting to the page view.
     */
    void switchNightMode();

    /**
     * Follows the system brightness, or sets the given level.
     */
    void setPageStyle(boolean followSystem, int level);

    void showColorPicker(WindowColorPicker.OnColorPickedListener onColorPickedListener);

    // Voice reading: pause, finish the page, next and previous chapter.
    void showBookmarks();

    void hideBookmarks();

    void showNotes();

    void showContents();

    void openCheer();

    void openComment();

    void hideSearch();

    void showSettingPanel();

    /**
     * Shows the settings guide.
     */
    void hideBatteryInfo();

    /**
     * Opens the font window.
     */
    void hideClock();

    void openDownload();

    /**
     * Opens the spacing window.
     */
    void hideProgressBar();

    /**
     * Opens the auto reading menu.
     */
    void updateMenuState();

    /**
     * The night brightness, 0 to 100.
     */
    void setAutoReadSpeed(int speed);

    /**
     * Tells the reader something in a toast.
     */
    void setChapterTitle(String title);

    void onPageSelected(AutoPageMode autoPageMode, boolean selected);

    /**
     * Turns paging by the volume keys on or off.
     */
    void setAutoReadPaused(boolean paused);

    /**
     * Speeds auto reading up and returns the new speed.
     */
    int getCurrentPage();

    /**
     * Slows auto reading down and returns the new speed.
     */
    int getPageCount();

    /**
     * Applies the book edge setting to the screen.
     */
    void closeMenu();

    void applyVoiceParams(VoiceParamsBean voiceParamsBean);

    void refreshVoiceState();

    boolean isAutoReading();

    /**
     * Lays the pages out again after the spacing settings changed.
     */
    void startAutoRead();

    /**
     * Shows (true) or hides the status bar.
     */
    void setLightMode(boolean enabled);

    VoiceParamsBean getVoiceParams();

    void dismissPanel();

    void setThemeKey(String themeKey);

    void toggleMenu();

    void switchDayNight(boolean night, boolean animate);

    /**
     * Jumps to the fraction of the chapter given and returns the fraction reached.
     */
    float seekToProgress(float progress);

    void refreshParagraphComment();

    void previousChapter();

    void nextChapter();

    void onMenuHidden();

    void goBack();

    void addBookmark();

    /**
     * The fraction of the chapter read so far.
     */
    float getReadProgress();
}
