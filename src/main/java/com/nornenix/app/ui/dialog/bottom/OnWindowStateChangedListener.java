/*
 * Outside callback that WindowStack calls with only a window's id on show and on dismissal.
 */
package com.nornenix.app.ui.dialog.bottom;

public interface OnWindowStateChangedListener {
    void onWindowShow(int windowId);
    void onWindowDismiss(int windowId);
}
