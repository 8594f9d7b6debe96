/*
 * A comment list view built entirely by MyCommentBaseView, constructed with the activity and the
 * fixed value -1 instead of the -2 that the book variant passes.
 */
package com.nornenix.personalcenter.comment.view;

import android.app.Activity;

import com.nornenix.Logger;

/**
 * View to show user's chapter comments
 */
public class MyChapterCommentView extends MyCommentBaseView {

    /**
     * Log settings: the tag is this class's simple name and the level follows the global
     * Logger.LOG_LEVEL.
     */
    protected static final Logger.LogConfig logger = new Logger.LogConfig() {
        @Override
        public String tag () {
            return MyChapterCommentView.class.getSimpleName();
        }

        @Override
        public int logLevel () {
            return Logger.LOG_LEVEL;
        }
    };

    private final int msgStart = 67567616;

    public MyChapterCommentView (Activity activity) {
        super(activity, -1);
    }
}
