/*
 * Draws one line of title text in the up-down reader's page header, with size, typeface and header
 * visibility taken from the ReadSettings2 singleton. The constructor and setText measure the title
 * into textBounds, and onMeasure uses those bounds for the width under AT_MOST specs. onDraw
 * paints the title only while the header is visible. applyTheme, setThemeHelper and updateTextSize
 * refresh the color, typeface or height after the settings or theme change.
 */
package com.nornenix.bookread.view.updown;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.backround.ThemeColorProvider;
import com.nornenix.bookread.DisplayUtil;

public class TitleView extends View {
    /**
     * Half of paddingTop from settings; it is the whole measured height when the header is hidden,
     * and is added below title size and margin when it is shown.
     */
    private int textHeight;
    private int paddingX;
    private Rect textBounds;
    private Paint paint;
    private String title;
    private ThemeColorProvider theme;
    /**
     * Gap between the font's top and ascent metrics, subtracted from the baseline y in onDraw.
     */
    private float baselineOffset;

    public TitleView(Context context) {
        this(context, (AttributeSet)null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.title = "第十章 雄霸天下";
        this.textHeight = (int)((float)ReadSettings2.getInstance().paddingTop() / 2.0F);
        this.paddingX = DisplayUtil.dipToPx(1.0F);
        this.textBounds = new Rect();
        this.paint = new Paint(1);
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.paint.setTextSize((float) ReadSettings2.getInstance().getTitleSize());
        // theme is always null at this point, so a new view starts with opaque black text until
        // setThemeHelper supplies a provider.
        this.paint.setColor(this.theme != null ? this.theme.getPageHeaderFontColor() : -16777216);
        this.paint.setTypeface(ReadSettings2.getInstance().getTypeface());
        // These bounds come from the initial title, and onMeasure reads them for the wrap-content
        // width until setText measures new text.
        this.paint.getTextBounds(this.title, 0, this.title.length(), this.textBounds);
        Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
        this.baselineOffset = Math.abs(fontMetrics.top - fontMetrics.ascent);
    }

    public void applyTheme() {
        // title starts non-empty and setText ignores null or empty text, so this guard passes;
        // postInvalidate lets the call come from a non-UI thread.
        if (this.title != null && this.title.length() > 0) {
            this.paint.setColor(this.theme != null ? this.theme.getPageHeaderFontColor() : -16777216);
            this.paint.setTypeface(ReadSettings2.getInstance().getTypeface());
            this.postInvalidate();
        }

    }

    public void updateTextSize() {
        // Only the measured height follows the new padding; the paint's text size and textBounds
        // keep their earlier values.
        this.textHeight = (int)((float)ReadSettings2.getInstance().paddingTop() / 2.0F);
        this.requestLayout();
    }

    protected void onDraw(Canvas canvas) {
        if (ReadSettings2.getInstance().isHeaderVisible()) {
            // The baseline is title size plus margin minus baselineOffset, e.g. 40 + 20 - 4 = 56
            // px from the top, with x at the left edge.
            canvas.drawText(this.title, 0.0F, (float) ReadSettings2.getInstance().getTitleSize() + (float) PageLayout.getInstance().margin - this.baselineOffset, this.paint);
        }

    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width;
        int height;
        // With MeasureSpec.AT_MOST the width wraps to the text plus one dip.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            width = this.textBounds.width() + this.paddingX;
        } else {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            // E.g. title size 40, margin 20 and paddingTop 60 give 40 + 20 + 30 = 90 px when the
            // header is visible, or 30 px when it is hidden; EXACTLY and UNSPECIFIED take the spec
            // size unchanged.
            height = ReadSettings2.getInstance().isHeaderVisible()? ReadSettings2.getInstance().getTitleSize() + PageLayout.getInstance().margin + this.textHeight : this.textHeight;
        } else {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }

        this.setMeasuredDimension(width, height);
    }

    public void setText(String text) {
        if (text != null && text.length() > 0) {
            this.title = text;
            this.paint.getTextBounds(text, 0, text.length(), this.textBounds);
            // A relayout is requested so that under AT_MOST the width follows the new bounds.
            this.requestLayout();
            this.postInvalidate();
        }

    }

    public void setThemeHelper(ThemeColorProvider themeHelper) {
        this.theme = themeHelper;
        this.paint.setColor(this.theme != null ? this.theme.getPageHeaderFontColor() : -16777216);
    }
}
