/*
 * Supplies the item for a given position.
 */
package com.nornenix.view.popupwindow;

public interface ItemSource<T> {
    T getItem(int position);
}
