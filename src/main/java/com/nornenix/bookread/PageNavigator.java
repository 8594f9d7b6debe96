/*
 * Holds a reader position as three mutable fields, a page id, an int position and a TextSpan,
 * exposed through plain getters and setters with no checks tying them together.
 */
package com.nornenix.bookread;

import com.nornenix.bookread.LayoutModels.TextSpan;

public class PageNavigator {
    private long pageId;
    private int position;

    private TextSpan span;

    public long getPageId() {
        return pageId;
    }

    public void setPageId(long pageId) {
        this.pageId = pageId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public TextSpan getSpan() {
        return span;
    }

    public int getPosition() {
        return position;
    }

    public void setSpan(TextSpan span) {
        this.span = span;
    }

}
