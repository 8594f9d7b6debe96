/*
 * Click handler for the dense spacing option. It selects dayImage and clears the other three
 * views, then stores the dense paragraph and line spacing with the default padding in the shared
 * ReadSettings2 instance, and has the host lay out the pages again.
 */
package com.nornenix.bookread.view.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornenix.bookread.ReadSettings2;

class DenseSpacingClickListener implements View.OnClickListener {
    final ImageView eyeImage;
    final ImageView sepiaImage;
    final TextView modeText;
    final ReadMenuSettingPage2 menuView;
    final ImageView dayImage;

    DenseSpacingClickListener(ReadMenuSettingPage2 menuView, ImageView dayImage, ImageView eyeImage, ImageView sepiaImage, TextView modeText) {
        this.menuView = menuView;
        this.dayImage = dayImage;
        this.eyeImage = eyeImage;
        this.sepiaImage = sepiaImage;
        this.modeText = modeText;
    }

    @Override
    public void onClick(View view) {
        // The dense spacing preset; same guard and selection order as MiddleSpacingClickListener.
        if (ReadMenuSettingPage2.getHost(this.menuView).isReadable() && !this.dayImage.isSelected()) {
            // dayImage's selected state is also the guard, so taps are ignored until another
            // option clears it.
            this.dayImage.setSelected(true);
            this.eyeImage.setSelected(false);
            this.sepiaImage.setSelected(false);
            this.modeText.setSelected(false);
            // The padding values stay at their defaults. Only the paragraph and line spacing
            // differ from the middle preset.
            ReadSettings2.getInstance().setUpDownSpace(ReadMenuSettingPage2.TOP_PADDING_DEFAULT);
            ReadSettings2.getInstance().setLeftRightSpace(ReadMenuSettingPage2.BOTTOM_PADDING_DEFAULT);
            ReadSettings2.getInstance().setParagraphSpace(ReadMenuSettingPage2.PARAGRAPH_SPACING_DENSE);
            ReadSettings2.getInstance().setLineSpacing(ReadMenuSettingPage2.LINE_SPACING_DENSE);
            // The pages are laid out again only after all four values are stored.
            ReadMenuSettingPage2.getHost(this.menuView).refreshLayout();
        }
    }
}
