package com.nornenix.bookread.paragraphcomment;

/**
 * Reports whether the page is showing; false is sent before the initial URL loads.
 */
public interface PageVisibilityListener {
    public void onVisibilityChanged(boolean isShowing);
}
