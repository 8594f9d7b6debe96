package com.nornenix.bookread.view.menu;

import com.nornenix.app.ui.dialog.bottom.WindowStack;
import com.nornenix.bookread.view.AutoPageMode;

/**
 * Menu contract for the reader: showing and hiding the menu, toolbar and panels, plus the reading
 * settings (brightness, night and eye-protect modes, theme, font, spacing, page turning) and
 * speech state.
 */
public interface ReadMenuView3 {
    void hideMenu();

    void showMenu();

    void hideToolbar();

    WindowStack getReaderConfig();

    float getBrightness();

    void showBrightnessPanel();

    void updateSeekBar(int i, int i2);

    void setNightMode(boolean isNightMode);

    void setEyeProtect(boolean isEyeProtect);

    void setFontSize(int fontSize);

    boolean isEyeProtect();

    void hideBrightnessPanel();

    void showSettings();

    void hideSettings();

    void setSettingVisible(boolean v);

    void resetSettings();

    String getThemeKey();

    int getLineSpace();

    void setCurrentTheme(String key);

    void onSettingsChanged();

    int getLetterSpacing();

    int getParagraphSpace();

    void setPageTurnMode(AutoPageMode mode, boolean z);

    void refreshMenu();

    void setVoiceEnabled(boolean enabled);

    boolean isVoiceEnabled();

    void setLineSpace(int space);

    void showFontPanel();

    void hidePanels();

    void resetBrightness();

    void saveReadState();

    boolean isFullScreen();

    boolean isAutoTurning();

    void saveSettings();

    void onPageStart();

    void onPageEnd();

    void refreshTheme();

    void refreshFont();

    void refreshLayout();

    void updateState();

    void notifyChanged();

    void notifyRefresh();

    boolean isNightMode();

    void setSpeaking(boolean speaking);

    void stopSpeaking();

    void startSpeaking();

    boolean isSpeaking();

    void setBackgroundColor(int color);
}
