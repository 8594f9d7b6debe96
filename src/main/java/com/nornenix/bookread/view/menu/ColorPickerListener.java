/*
 * Applies a color pair picked for a customizable theme. When the theme or either color differs
 * from what is stored, it saves the colors, applies the theme key on the host, and marks that key
 * selected in the picker view.
 */
package com.nornenix.bookread.view.menu;

import com.nornenix.bookread.ReadSettings;
import com.nornenix.bookread.ReadSettings2;

class ColorPickerListener implements WindowColorPicker.OnColorPickedListener {
    final BackgroundPickerListener outer;  // 外部类引用
    final String themeKey;

    ColorPickerListener(BackgroundPickerListener outer, String themeKey) {
        this.outer = outer;
        this.themeKey = themeKey;
    }

    @Override
    public void onColorPicked(int bgColor, int fontColor) {
        String currentThemeKey = ReadSettings2.getReadManager().getFontFamilyName();

        // Re-picking the stored colors for the theme already in use writes nothing and leaves the
        // selection untouched.
        if (!themeKey.equals(currentThemeKey) ||
                ReadSettings.getInstance().getCustomBackgroundColor() != bgColor ||
                ReadSettings.getInstance().getCustomFontColor() != fontColor) {
            // A color of 0 or -1 keeps the stored value. For example, bgColor 0 with a new
            // fontColor saves only the font color, and the theme key is still applied.
            if (bgColor != 0 && bgColor != -1) {
                ReadSettings.getInstance().setCustomBackgroundColor(bgColor);
            }
            if (fontColor != 0 && fontColor != -1) {
                ReadSettings.getInstance().setCustomFontColor(fontColor);
            }
            ReadMenuSettingPage2.getHost(outer.outer).setThemeKey(themeKey);
            outer.pickerView.setSelectItem(themeKey);
        }
    }
}
