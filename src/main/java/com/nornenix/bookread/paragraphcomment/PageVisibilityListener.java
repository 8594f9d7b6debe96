package com.nornenix.bookread.paragraphcomment;

/**
 * The comment screen that holds the pages. It may be dragged to close only while the showing
 * page's list is at its top: the pages report that on each scroll; a web page reports false
 * before its initial URL loads.
 */
public interface PageVisibilityListener {

    void setDraggableEnabled(boolean draggableEnabled);

    // The names the pages report it under.
    default void onVisibilityChanged(boolean isShowing) {
        setDraggableEnabled(isShowing);
    }

    default void onAtTopChanged(boolean atTop) {
        setDraggableEnabled(atTop);
    }

    default void onPageVisibilityChanged(boolean atTop) {
        setDraggableEnabled(atTop);
    }
}
