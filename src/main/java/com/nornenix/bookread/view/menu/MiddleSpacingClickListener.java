package com.nornenix.bookread.view.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornenix.bookread.ReadSettings2;

class MiddleSpacingClickListener implements View.OnClickListener {
    final TextView modeText;
    final ReadMenuSettingPage2 menuView;
    final ImageView eyeImage;
    final ImageView sepiaImage;
    final ImageView dayImage;

    MiddleSpacingClickListener(ReadMenuSettingPage2 menuView, ImageView dayImage, ImageView eyeImage, ImageView sepiaImage, TextView modeText) {
        this.menuView = menuView;
        this.dayImage = dayImage;
        this.eyeImage = eyeImage;
        this.sepiaImage = sepiaImage;
        this.modeText = modeText;
    }

    @Override
    public void onClick(View view) {
        // The middle spacing preset. Does nothing while the reader is not readable or the preset is
        // already selected, so repeated taps never rewrite the values.
        if (ReadMenuSettingPage2.getHost(menuView).isReadable() && !this.dayImage.isSelected()) {
            // This preset becomes the only selected option.
            this.eyeImage.setSelected(false);
            this.dayImage.setSelected(true);
            this.sepiaImage.setSelected(false);
            this.modeText.setSelected(false);
            ReadSettings2.getInstance().setUpDownSpace(ReadMenuSettingPage2.TOP_PADDING_DEFAULT);
            ReadSettings2.getInstance().setLeftRightSpace(ReadMenuSettingPage2.BOTTOM_PADDING_DEFAULT);
            ReadSettings2.getInstance().setParagraphSpace(ReadMenuSettingPage2.PARAGRAPH_SPACING_MIDDLE);
            ReadSettings2.getInstance().setLineSpacing(ReadMenuSettingPage2.LINE_SPACING_MIDDLE);
            // The pages are laid out again only after all four values are stored.
            ReadMenuSettingPage2.getHost(this.menuView).refreshLayout();
        }
    }
}
