/*
 * Settings window that only forwards its construction to WindowBase and adds no fields or behavior
 * of its own.
 */
package com.nornenix.app.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.nornenix.app.ui.dialog.bottom.WindowBase;

public class WindowSettings extends WindowBase {

    public WindowSettings(Context context, int type) {
        super(context);
    }

    public WindowSettings(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowSettings(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
