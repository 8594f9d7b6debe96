/*
 * End-link line view that reuses LineBaseView touch handling and stores its TextLine locally via
 * overridden getLine and setLine.
 */
package com.nornenix.bookread.view.updown;

import android.content.Context;
import android.util.AttributeSet;

public class EndLinkView extends LineBaseView {
    /**
     * Separate from the inherited public line, which the base onTouchEvent consults.
     */
    private TextLine line;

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
        return line;
    }

    @Override
    public void setLine(TextLine line) {
        this.line = line;
    }
}
