/*
 * LineBaseView subclass that keeps its TextLine in its own field. getLine and setLine therefore
 * bypass the inherited public line field, which the base onTouchEvent reads, so that field stays
 * null unless it is assigned directly.
 */
package com.nornenix.bookread.view.updown.lineview;

import android.content.Context;
import android.util.AttributeSet;

import com.nornenix.bookread.view.updown.TextLine;

/**
 * @description：章末评论
 */
public class ChapterCommentView extends LineBaseView {

    private TextLine line2;

    public ChapterCommentView(Context context) {
        super(context);
    }

    public ChapterCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChapterCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public TextLine getLine() {
        return this.line2;
    }

    @Override
    public void setLine(TextLine line2) {
        this.line2 = line2;
    }
}
