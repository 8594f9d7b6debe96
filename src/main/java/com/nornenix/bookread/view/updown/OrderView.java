/*
 * Order line view extending LineBaseView, with getLine and setLine redirected to a private field.
 */
package com.nornenix.bookread.view.updown;

import android.content.Context;
import android.util.AttributeSet;

public class OrderView extends LineBaseView {
    /**
     * Shadows the inherited line, so base touch logic does not see values passed to this setLine.
     */
    private TextLine line;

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
        return line;
    }

    @Override
    public void setLine(TextLine line) {
        this.line = line;
    }
}
