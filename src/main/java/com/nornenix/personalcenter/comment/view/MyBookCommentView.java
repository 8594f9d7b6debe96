/*
 * A comment list view whose constructor hands the activity and the fixed value -2 to
 * MyCommentBaseView, where the chapter variant passes -1.
 */
package com.nornenix.personalcenter.comment.view;

import android.app.Activity;

import com.nornenix.Logger;

/**
 * View to show user's book comments
 */
public class MyBookCommentView extends MyCommentBaseView {

    /**
     * Log settings: the tag is this class's simple name and the level is the shared
     * Logger.LOG_LEVEL.
     */
    protected static final Logger.LogConfig logger = new Logger.LogConfig() {
        @Override
        public String tag () {
            return MyBookCommentView.class.getSimpleName();
        }

        @Override
        public int logLevel () {
            return Logger.LOG_LEVEL;
        }
    };

    private final int msgStart = 67567616;

    public MyBookCommentView (Activity activity) {
        super(activity, -2);
    }
}
