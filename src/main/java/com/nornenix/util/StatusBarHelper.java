package com.nornenix.util;

import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

/**
 * The fragment screens' status bar: transparent, with the window drawing the bar's background, so
 * the status bar view at the top of the layout shows through it.
 */
public class StatusBarHelper {
    private static final StatusBarHelper INSTANCE = new StatusBarHelper();

    public static StatusBarHelper getInstance() {
        return INSTANCE;
    }

    public void applyTo(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
