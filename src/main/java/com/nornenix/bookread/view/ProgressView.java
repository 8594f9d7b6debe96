/*
 * Draws one line of reading-progress text, a percentage by default, with text size and typeface
 * from the read manager and colour from an optional ThemeColorProvider, falling back to black.
 * setText remeasures the width and requests layout, applyTheme refreshes colour and typeface and
 * redraws, and recalculateOffset recomputes the extra height from the top padding. onMeasure and
 * onDraw both read the progress-visible flag, so a hidden view stays short and draws nothing.
 */
package com.nornenix.bookread.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.backround.ThemeColorProvider;
import com.nornenix.bookread.view.updown.PageLayout;

public class ProgressView extends View {

    private String text = "0.00%"; //默认为0.00%，显示百分比 进度
    private ThemeColorProvider themeHelper;
    private float textWidth;
    /**
     * Half the read manager's top padding, added to the measured height; it is fixed at
     * construction until recalculateOffset runs.
     */
    private int textOffset = (int) ((ReadSettings2.getReadManager().getPaddingTop()) / 2f);

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(ReadSettings2.getReadManager().getPageTextSize());
        // themeHelper is still null here because no setter has run yet, so the initial colour is
        // always black.
        paint.setColor(null != themeHelper ? themeHelper.getPageHeaderFontColor() : Color.BLACK);
        paint.setTypeface(ReadSettings2.getReadManager().getTypeface());
        textWidth = paint.measureText(text);
    }

    public void setText(String text) {
        // Null or empty text is ignored, keeping the previous value and width.
        if(null != text && text.length() > 0){
            this.text = text;
            this.textWidth = this.paint.measureText(text);
            // Layout is requested because the wrap-content width is taken from textWidth.
            requestLayout();
        }
    }

    public void applyTheme(){
        if(null != text && text.length() > 0){
            paint.setColor(null != themeHelper ? themeHelper.getPageHeaderFontColor() : Color.BLACK);
            paint.setTypeface(ReadSettings2.getReadManager().getTypeface());
            // postInvalidate lets this be called off the UI thread.
            postInvalidate();
        }
    }

    public void setThemeHelper(ThemeColorProvider themeHelper) {
        this.themeHelper = themeHelper;
        // Only the paint changes here, so the new colour shows on the next redraw.
        this.paint.setColor(null != themeHelper ? themeHelper.getPageHeaderFontColor() : Color.BLACK);
    }

    public void recalculateOffset(){
        textOffset = (int) ((ReadSettings2.getReadManager().getPaddingTop()) / 2f);
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(ReadSettings2.getReadManager().isProgressVisible()){
            // The text is left-aligned at x 0 with its baseline one margin above the bottom: a
            // height of 80 and a margin of 20 put the baseline at 60.
            canvas.drawText(text, 0, this.getHeight() - PageLayout.getInstance().margin, this.paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int width;
        // Only AT_MOST (wrap content) shrinks the width to the text; EXACTLY and UNSPECIFIED take
        // the spec size.
        if (widthMode == MeasureSpec.AT_MOST) {
            width = ((int)textWidth);
        } else {
            width = widthSize;
        }
        int height;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode == MeasureSpec.AT_MOST) {
            // Example: text size 40, top padding 30 (offset 15) and margin 20 give 75 when
            // visible, or just 15 when hidden.
            height = ReadSettings2.getReadManager().isProgressVisible() ? ReadSettings2.getReadManager().getPageTextSize() + textOffset +
                    PageLayout.getInstance().margin : textOffset;
        } else {
            height = heightSize;
        }
        setMeasuredDimension(width, height);
    }
}
