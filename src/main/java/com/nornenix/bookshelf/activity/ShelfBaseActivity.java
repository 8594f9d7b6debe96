/*
 * Base activity for the bookshelf screens that, after the base class's setup, paints the base
 * class's status bar view white and asks for dark status bar icons with content laid out under the
 * bar.
 */
package com.nornenix.bookshelf.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.nornenix.app.base.XXSYActvityBase;
import com.nornenix.Logger;

public abstract class ShelfBaseActivity extends XXSYActvityBase {

    private static final Logger.LogConfig logConfig = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return ShelfBaseActivity.class.getSimpleName();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStatusBarView.setBackgroundColor(Color.parseColor("#ffffffff"));
        // The light status bar flag exists only from API 23, so older versions keep their default
        // icon colour over the white bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }
}
