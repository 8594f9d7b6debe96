/*
 * Anti-aliased, left-aligned Paint that applyStyle reconfigures for a numbered text role, taking
 * size and typeface from the ReadSettings2 singleton and color from the theme. setTheme must be
 * called before applyStyle; otherwise styling is skipped and the paint keeps its earlier size,
 * color and typeface.
 */
package com.nornenix.bookread;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.backround.ThemeColorProvider;

/**
 * 阅读器中各种用途的字体的配置
 */
public class ReaderPaint extends Paint {

    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;
    public static final int MODE_5 = 5;
    public static final int MODE_6 = 6;
    public static final int MODE_7 = 7;
    public static final int MODE_8 = 8;

    /**
     * Source of every color; stays null until setTheme, which makes applyStyle return without
     * changes.
     */
    private ThemeColorProvider theme;

    public ReaderPaint() {
        super(Paint.ANTI_ALIAS_FLAG);
        setTextAlign(Align.LEFT);
    }

    public void applyStyle(int mode) {
        if (theme == null) {
            return;
        }

        // Defaults kept by unrecognised modes: body size, main content color and default typeface,
        // so applyStyle(42) styles the paint like plain body text.
        float textSize = ReadSettings2.getInstance().getBodyTextSize();
        int color = theme.getMainContentFontColor();
        Typeface face = Typeface.DEFAULT;

        // Only modes 0, 1 and 5 use the reader's configured typeface. Sizes come from body for 0,
        // 4 and 5, title for 1, small for 2 and 3, and page for 6 to 8.
        switch (mode) {
            case MODE_0: {
                textSize = ReadSettings2.getInstance().getBodyTextSize();
                color = theme.getMainContentFontColor();
                face = ReadSettings2.getInstance().getTypeface();
                break;
            }
            case MODE_1: {
                // title font
                textSize = ReadSettings2.getInstance().getTitleTextSize();
                color = theme.getMainContentFontColor();
                face = ReadSettings2.getInstance().getTypeface();
                break;
            }
            case MODE_2:
                textSize = ReadSettings2.getInstance().getSmallTextSize();
                color = theme.getMainContentFontColor();
                face = Typeface.DEFAULT;
                break;
            case MODE_3:
                textSize = ReadSettings2.getInstance().getSmallTextSize();
                color = theme.getDefaultButtonColor();
                face = Typeface.DEFAULT;
                break;
            case MODE_4:
                textSize = ReadSettings2.getInstance().getBodyTextSize();
                color = theme.getPageHeaderFontColor();
                face = Typeface.DEFAULT;
                break;
            case MODE_5:
                textSize = ReadSettings2.getInstance().getBodyTextSize();
                color = theme.getPageHeaderFontColor();
                face = ReadSettings2.getInstance().getTypeface();
                break;
            case MODE_6:
                textSize = ReadSettings2.getInstance().getPageTextSize();
                color = theme.getEndLinkFontColor();
                face = Typeface.DEFAULT;
                break;
            case MODE_7:
                textSize = ReadSettings2.getInstance().getPageTextSize();
                color = theme.getPageHeaderFontColor();
                face = Typeface.DEFAULT;
                break;
            // MODE_8 has no break and falls into default, which just breaks, so its page size and
            // comment-button color still apply.
            case MODE_8:
                textSize = ReadSettings2.getInstance().getPageTextSize();
                color = theme.getChapterCommentButtonFontColor();
                face = Typeface.DEFAULT;
            default:
                break;
        }

        // Reached for every mode once a theme is set, so an unknown mode resets the paint to the
        // defaults chosen above.
        setTextSize(textSize);
        setColor(color);
        setTypeface(face);
    }

    public void setTheme(ThemeColorProvider theme) {
        this.theme = theme;
    }
}
