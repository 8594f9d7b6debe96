/*
 * Listener that is given a window's id when the window opens and when it closes.
 */
package com.nornenix.app.ui;

public interface OnWindowStateChangedListener
{
    void onOpened(int id);

    void onClosed(int id);
}
