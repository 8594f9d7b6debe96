/*
 * Forwards events from the background picker to the settings page's host. A selection stores the
 * given key as the theme key. "More" closes the settings and opens the background activity for the
 * host's book. Customize opens a color picker.
 */
package com.nornenix.bookread.view.menu;

import android.app.Activity;
import android.util.Log;

import com.nornenix.bookread.backround.ReadBackgroundPickerView;
import com.nornenix.bookread.backround.ReadBgActivity;

class BackgroundPickerListener implements ReadBackgroundPickerView.ThemeListener {
    final ReadBackgroundPickerView pickerView;
    final ReadMenuSettingPage2 outer;

    BackgroundPickerListener(ReadMenuSettingPage2 outer, ReadBackgroundPickerView pickerView) {
        this.outer = outer;
        this.pickerView = pickerView;
    }

    @Override
    public void onThemeSelected(int position, String fontFamilyName) {
        Log.i("MenuSettingCommon", "initReadBg----->onItemClick---->key: " + fontFamilyName);
        ReadMenuSettingPage2.getHost(outer).setThemeKey(fontFamilyName);
    }

    @Override
    public void onMore() {
        // Does nothing without a host. The settings window is closed before the background
        // activity opens, and the host context must be an Activity for the cast.
        if (ReadMenuSettingPage2.getHost(outer) != null) {
            if (ReadMenuSettingPage2.getListener(outer) != null) {
                ReadMenuSettingPage2.getListener(outer).closeSettings();
            }
            ReadBgActivity.start((Activity) ReadMenuSettingPage2.getHost(outer).getContext(), ReadMenuSettingPage2.getHost(outer).getBookId());
        }
    }

    @Override
    public void onCustomize(int position, String themeKey) {
        // The color listener keeps this object so that, after a pick, it can reach both the host
        // and pickerView to apply and highlight themeKey.
        ReadMenuSettingPage2.getHost(outer).showColorPicker(new ColorPickerListener(this, themeKey));
    }
}
