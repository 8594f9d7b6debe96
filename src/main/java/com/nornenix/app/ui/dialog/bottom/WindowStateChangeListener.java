/*
 * Callback through which an AbsWindow reports its own show and dismissal, with its id and
 * instance.
 */
package com.nornenix.app.ui.dialog.bottom;

public interface WindowStateChangeListener {


    void onWindowDismiss(int windowId, AbsWindow window);

    void onWindowShow(int windowId, AbsWindow window);
}
