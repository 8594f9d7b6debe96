package com.nornenix.bookread.view.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornenix.bookread.ReadSettings2;

class ThemeClickListener implements View.OnClickListener {
    final ImageView eyeImage;
    final ImageView sepiaImage;
    final TextView modeText;
    final ReadMenuSettingPage2 menuView;
    final ImageView dayImage;

    ThemeClickListener(ReadMenuSettingPage2 menuView, ImageView dayImage, ImageView eyeImage, ImageView sepiaImage, TextView modeText) {
        this.menuView = menuView;
        this.dayImage = dayImage;
        this.eyeImage = eyeImage;
        this.sepiaImage = sepiaImage;
        this.modeText = modeText;
    }

    @Override
    public void onClick(View view) {
        // Same guard and selection order as ModeClickListener, but background and brightness take
        // the _DAY_THEME values rather than the plain day ones.
        if (ReadMenuSettingPage2.getHost(this.menuView).getReaderConfig().isEnabled() && !this.dayImage.isSelected()) {
            this.dayImage.setSelected(true);
            this.eyeImage.setSelected(false);
            this.sepiaImage.setSelected(false);
            this.modeText.setSelected(false);
            ReadSettings2.getReadManager().setTheme(ReadSettings2.THEME_DAY);
            ReadSettings2.getReadManager().setFontColor(ReadSettings2.FONT_COLOR_DAY);
            ReadSettings2.getReadManager().setBackgroundColor(ReadSettings2.BACKGROUND_DAY_THEME);
            ReadSettings2.getReadManager().setBrightness(ReadSettings2.BRIGHTNESS_DAY_THEME);
            // Saved only after all four values are set, so the stored settings never mix day and
            // earlier theme values.
            ReadMenuSettingPage2.getHost(this.menuView).saveSettings();
        }
    }
}
