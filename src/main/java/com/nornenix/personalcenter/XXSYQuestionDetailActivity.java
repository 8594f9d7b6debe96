/*
 * Web detail screen that sets its title from the bookName extra and turns off the inherited swipe
 * layout.
 */
package com.nornenix.personalcenter;

import android.os.Bundle;

import com.nornenix.Logger;
import com.nornenix.app.base.XXSYWebBaseActivity;

public class XXSYQuestionDetailActivity extends XXSYWebBaseActivity {

    private static final Logger.LogConfig logger = new Logger.LogConfig() {

        @Override
        public String tag() {
            return XXSYQuestionDetailActivity.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both callers put the shared question string here, so every help page shows the same
        // title.
        String title = getIntent().getStringExtra("bookName");
        mTitleTextView.setText(title);
        // Disabling the swipe layout stops swipe gestures from acting on this page.
        mSwipeLayout.setEnabled(false);
    }

}
