/*
 * LineBaseView subclass that keeps its line in line4. The base onTouchEvent reads the inherited
 * line field instead, so a line passed to setLine here does not enable bubble taps.
 */
package com.nornenix.bookread.view.updown.lineview;

import android.content.Context;
import android.util.AttributeSet;

import com.nornenix.bookread.view.updown.TextLine;

public class EndLinkView extends LineBaseView {

    private TextLine line4;

    public EndLinkView(Context context) {
        super(context);
    }

    public EndLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EndLinkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public TextLine getLine() {
        return this.line4;
    }

    @Override
    public void setLine(TextLine line4) {
        this.line4 = line4;
    }
}
