/*
 * LineBaseView subclass that overrides getLine and setLine to use its own line5 field. It adds no
 * drawing or touch behavior of its own.
 */
package com.nornenix.bookread.view.updown.lineview;

import android.content.Context;
import android.util.AttributeSet;

import com.nornenix.bookread.view.updown.TextLine;

public class OrderView extends LineBaseView {
    private TextLine line5;
    public OrderView(Context context) {
        super(context);
    }

    public OrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public TextLine getLine() {
        return this.line5;
    }

    @Override
    public void setLine(TextLine line5) {
        this.line5 = line5;
    }
}
