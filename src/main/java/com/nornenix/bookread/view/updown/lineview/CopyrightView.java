/*
 * LineBaseView subclass whose getLine and setLine store the TextLine in line3 rather than the
 * inherited line field. As a result, the comment-bubble touch handling in the base class does not
 * see the line set here.
 */
package com.nornenix.bookread.view.updown.lineview;

import android.content.Context;
import android.util.AttributeSet;

import com.nornenix.bookread.view.updown.TextLine;

/**
 * @description：发布版权
 */
public class CopyrightView extends LineBaseView {

    private TextLine line3;

    public CopyrightView(Context context) {
        super(context);
    }

    public CopyrightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CopyrightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public TextLine getLine() {
        return this.line3;
    }

    @Override
    public void setLine(TextLine line3) {
        this.line3 = line3;
    }
}
