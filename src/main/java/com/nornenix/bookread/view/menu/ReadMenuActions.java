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
public interface ReadMenuActions {
    void showMessage(String message);

    void setScreenDirection(boolean screenDirection);

    /**
     * Shows or hides the book edge.
     */
    void setBookEdgeVisible(boolean visible);

    void setInfoBarVisibility(boolean visible);

    /**
     * Opens the voice reading menu.
     */
    void showVoiceReadPanel();

    /**
     * Starts auto reading afresh (false) or goes on with it (true).
     */
    void startAutoReading(boolean goOn);

    /**
     * Opens the help page.
     */
    void openHelp();

    void saveReadTime();

    /**
     * Voice reading goes on with the pages it holds.
     */
    void resumeVoice();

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
    void continueAutoReading(int mode);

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
    void setKeepScreenOn(boolean enabled);

    /**
     * Turns left-hand page turning on or off.
     */
    void setLeftHandMode(boolean enabled);

    /**
     * The day brightness, 0 to 100.
     */
    void setBrightnessLevel(int level);

    Context getContext();

    /**
     * Stops auto reading.
     */
    void stopAutoReading();

    /**
     * Applies the left-hand setting to the page view.
     */
    void applyLeftHandMode();

    /**
     * Follows the system brightness, or sets the given level.
     */
    void setFollowSystemBrightness(boolean followSystem, int level);

    void showColorPicker(WindowColorPicker.OnColorPickedListener onColorPickedListener);

    // Voice reading: pause, finish the page, next and previous chapter.
    void pauseVoice();

    void announcePageFinished();

    void voiceNextChapter();

    void voicePreviousChapter();

    void openCheer();

    void openComment();

    void redrawPage();

    void showSettingPanel();

    /**
     * Shows the settings guide.
     */
    void showSettingGuide();

    /**
     * Opens the font window.
     */
    void showFontPanel();

    void openDownload();

    /**
     * Opens the spacing window.
     */
    void showSpacingPanel();

    /**
     * Opens the auto reading menu.
     */
    void showAutoReadPanel();

    /**
     * The night brightness, 0 to 100.
     */
    void setNightBrightness(int level);

    /**
     * Tells the reader something in a toast.
     */
    void showToast(String message);

    void setAutoPageMode(AutoPageMode autoPageMode, boolean selected);

    /**
     * Turns paging by the volume keys on or off.
     */
    void setVolumeKeyPaging(boolean enabled);

    /**
     * Speeds auto reading up and returns the new speed.
     */
    int speedUpAutoReading();

    /**
     * Slows auto reading down and returns the new speed.
     */
    int slowDownAutoReading();

    /**
     * Applies the book edge setting to the screen.
     */
    void applyBookEdge();

    void applyVoiceParams(VoiceParamsBean voiceParamsBean);

    void closeVoiceService();

    boolean isVoiceSpeaking();

    /**
     * Lays the pages out again after the spacing settings changed.
     */
    void refreshLayout();

    /**
     * Shows (true) or hides the status bar.
     */
    void setStatusBarVisibility(boolean visible);

    VoiceParamsBean getVoiceParams();

    void onAutoReadPanelDismissed();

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
