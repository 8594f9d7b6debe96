package com.nornenix.bookread.view.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornenix.bookread.ReadSettings2;

class ModeClickListener implements View.OnClickListener {
    final TextView modeText;
    final ReadMenuSettingPage2 menuView;
    final ImageView eyeImage;
    final ImageView sepiaImage;
    final ImageView dayImage;

    ModeClickListener(ReadMenuSettingPage2 menuView, ImageView dayImage, ImageView eyeImage, ImageView sepiaImage, TextView modeText) {
        this.menuView = menuView;
        this.dayImage = dayImage;
        this.eyeImage = eyeImage;
        this.sepiaImage = sepiaImage;
        this.modeText = modeText;
    }

    @Override
    public void onClick(View view) {
        // Does nothing while the reader config is disabled or day is already selected, so repeated
        // taps never rewrite the day values or save again.
        if (ReadMenuSettingPage2.getHost(menuView).getReaderConfig().isEnabled() && !this.dayImage.isSelected()) {
            // Day becomes the only selected option, with eye, sepia and the mode label all
            // cleared.
            this.eyeImage.setSelected(false);
            this.dayImage.setSelected(true);
            this.sepiaImage.setSelected(false);
            this.modeText.setSelected(false);
            ReadSettings2.getReadManager().setTheme(ReadSettings2.THEME_DAY);
            ReadSettings2.getReadManager().setFontColor(ReadSettings2.FONT_COLOR_DAY);
            ReadSettings2.getReadManager().setBackgroundColor(ReadSettings2.BACKGROUND_DAY);
            ReadSettings2.getReadManager().setBrightness(ReadSettings2.BRIGHTNESS_DAY);
            // Saved only after theme, font colour, background and brightness are all set, so the
            // save holds the full day set.
            ReadMenuSettingPage2.getHost(this.menuView).saveSettings();
        }
    }
}
