package com.nornenix.view.sticky;

/**
 * Called on every scroll step of a ScrollableLayout with the new and old scroll and its maximum.
 */
public interface OnScrollChangedListener {

    void onScrollChanged(int y, int oldY, int maxY);
}
