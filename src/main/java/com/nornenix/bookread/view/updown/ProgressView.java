/*
 * Draws a single reading-progress string, starting as 0.00%, at the left edge near the bottom of
 * the view, using text size, color and typeface from ReadConfig. Nothing is drawn while ReadConfig
 * reports info hidden. setText replaces the string and re-measures its width for onMeasure, and
 * applyTheme and updateBaseline refresh paint and height when settings change.
 */
package com.nornenix.bookread.view.updown;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.nornenix.bookread.ReadConfig;

/**
 * 阅读进度
 */
public class ProgressView extends View {
    private Paint paint;

    private String text = "0.00%";
    private float textWidth;

    /**
     * Half the configured text size, truncated; used only as extra height in onMeasure, not when
     * drawing.
     */
    private int baseline;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context,AttributeSet attrs, int defStyle) {
        super(context,attrs, defStyle);

        // With a text size of 31, for instance, baseline becomes 15.
        baseline = (int)(ReadConfig.getInstance().getTextSize() / 2.0f);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(ReadConfig.getInstance().getFontSize());
        paint.setColor(ReadConfig.getInstance().getTextColor());
        paint.setTypeface(ReadConfig.getInstance().getTypeface());

        this.textWidth = paint.measureText(text);
    }

    public void applyTheme()
    {
        if(this.text != null && this.text.length() > 0)
        {
            // Only color and typeface change here; textWidth keeps the value measured before,
            // until the next setText.
            paint.setColor(ReadConfig.getInstance().getTextColor());
            paint.setTypeface(ReadConfig.getInstance().getTypeface());
            postInvalidate();
        }
    }

    public void updateBaseline()
    {
        baseline = (int)(ReadConfig.getInstance().getTextSize() / 2.0f);
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(!ReadConfig.getInstance().isShowInfo())
        {
            return;
        }

        // The text baseline sits TextMetrics.get().offset pixels above the view's bottom edge.
        canvas.drawText(text, 0, getHeight() - TextMetrics.get().offset, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // width 期望值
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredWidth = specSizeWidth;

        // Under AT_MOST the width shrinks to the measured text; under EXACTLY or UNSPECIFIED the
        // spec size stands.
        if(specModeWidth == MeasureSpec.AT_MOST)
            measuredWidth = (int)(this.textWidth);

        // height 期望值
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int measuredHeight = specSizeHeight;

        if(specModeHeight ==  MeasureSpec.AT_MOST)
            measuredHeight = ReadConfig.getInstance().isShowInfo()?(ReadConfig.getInstance().getFontSize() + baseline + TextMetrics.get().offset):baseline;

        this.setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * 设置文字并重新计算宽度
     */
    public void setText(String text)
    {
        if(text != null && text.length() > 0)
        {
            this.text = text;
            this.textWidth = paint.measureText(text);
            this.requestLayout();
        }
    }
}
