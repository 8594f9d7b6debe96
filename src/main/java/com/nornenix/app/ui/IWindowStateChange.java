/*
 * Receives show and dismiss events for an AbsWindow together with the window's id.
 */
package com.nornenix.app.ui;

import com.nornenix.app.ui.dialog.bottom.AbsWindow;

public interface IWindowStateChange
{
    public void onWindowShow(int mLastWindowId, AbsWindow mWindow);

    public void onWindowDismiss(int mLastWindowId, AbsWindow mWindow);
}
