/*
 * LineBaseView subclass that holds its TextLine in line6 through overridden getLine and setLine.
 * The inherited line field and its touch handling are left untouched.
 */
package com.nornenix.bookread.view.updown.lineview;

import android.content.Context;
import android.util.AttributeSet;

import com.nornenix.bookread.view.updown.TextLine;

/**
 * @description：加载错误视图
 */
public class RetryView extends LineBaseView {
    private TextLine line6;
    public RetryView(Context context) {
        super(context);
    }

    public RetryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RetryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public TextLine getLine() {
        return this.line6;
    }

    @Override
    public void setLine(TextLine line6) {
        this.line6 = line6;
    }
}
