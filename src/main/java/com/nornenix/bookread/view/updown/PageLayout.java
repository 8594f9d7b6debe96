/*
 * Holds the text paints and page metrics for laying out pages, derived from the global
 * ReadSettings. The constructor runs measure() once, and it must be called again after settings
 * change. getInstance() lazily creates one shared instance, and after releaseInstance() the next
 * call builds a fresh one.
 */
package com.nornenix.bookread.view.updown;

import android.graphics.Paint;

import com.nornenix.bookread.ReadSettings;
import com.nornenix.bookread.DisplayUtil;

public class PageLayout {

    public int margin = DisplayUtil.dpToPx(8f);

    public Paint   textPaint;
    public Paint   boldPaint;

    public int     textSize;
    public int     textColor = 0xff8e8e8e;
    public float   lineHeight;

    public int     pageWidth;
    public int     pageHeight;

    public int     lineSpacing;
    public int     paragraphSpacing;
    public int     footerSpacing;
    public        int     bgColor = 0xff8e8e8e;

    public PageLayout() {
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        this.textPaint = new Paint(1);
        init();
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    private void init() {
        measure();
    }

    public void measure() {
        pageWidth = (int) (ReadSettings.getReadSettings().getPageWidth() - 2.0f * ReadSettings.getReadSettings().getHorizontalPadding());
        // Subtracts total padding, twice the top/bottom padding, twice the margin and the top
        // padding.
        pageHeight = ReadSettings.getReadSettings().getPageHeight() - ReadSettings.getReadSettings().getTotalPadding() - (ReadSettings.getReadSettings().getPagePaddingTopBottom() << 1) - (margin << 1) - ReadSettings.getReadSettings().getPaddingTop();
        textSize = ReadSettings.getReadSettings().getScreenPadding();
        textPaint.setTextSize((float) textSize);
        textPaint.setTypeface(ReadSettings.getReadSettings().getTypeface());

        lineHeight = (float) textSize * 1.2f;
        // Copied after size and typeface are set, then sized to lineHeight, so bold text is 1.2
        // times larger.
        boldPaint = new Paint(textPaint);
        boldPaint.setTextSize(lineHeight);
        boldPaint.setFakeBoldText(true);

        // Example: pageWidth 1000 and textSize 48 give lines = 19 and lineSpacing = (1000 - 912) /
        // 18 = 4, all integer division.
        int lines = pageWidth / textSize - 1;
        lineSpacing = (pageWidth - (textSize * lines)) / (lines - 1);
        footerSpacing = (int) (textSize * 1.3f + ReadSettings.getReadSettings().getScaledLineSpace());
        paragraphSpacing = (int) (textSize * 1.5f + ReadSettings.getReadSettings().getScaledParagraphSpace());
    }

    private static PageLayout instance;

    public static PageLayout getInstance() {
        if (instance == null) {
            instance = new PageLayout();
        }
        return instance;
    }

    public static void releaseInstance() {
        instance = null;
    }

    /**
     * Only the paints change; the textColor field is left as it was.
     */
    public void updatePaintColor(int textColor) {
        if (textPaint != null) {
            textPaint.setColor(textColor);
        }
        if (boldPaint != null) {
            boldPaint.setColor(textColor);
        }
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

}
