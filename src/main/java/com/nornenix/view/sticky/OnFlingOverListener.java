package com.nornenix.view.sticky;

/**
 * Gets the rest of a fling that carried the header to its end: y pixels still to go, over
 * duration milliseconds, for the content to scroll on.
 */
public interface OnFlingOverListener {

    void onFlingOver(int y, long duration);
}
