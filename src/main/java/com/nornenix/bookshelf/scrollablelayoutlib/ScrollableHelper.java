package com.nornenix.bookshelf.scrollablelayoutlib;

import android.view.View;

/**
 * Holds the contract of a page whose list scrolls under a sticky header.
 */
public class ScrollableHelper {

    /**
     * A page that hands out the view currently scrolling its content.
     */
    public interface ScrollableContainer {
        View getScrollableView();
    }
}
