/*
 * Paragraph-comment screen that reuses the comments and replies pager, always built in mode 0,
 * with its own log config tagged by this class name.
 */
package com.nornenix.personalcenter.comment.view;

import android.app.Activity;

import com.nornenix.Logger;

public class MyParagraphCommentView extends MyCommentBaseView {

    protected static final Logger.LogConfig paragraphLogger = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return MyParagraphCommentView.class.getSimpleName();
        }
    };

    private final int backgroundColor = 0x04070000;

    public MyParagraphCommentView(Activity activity) {
        // Mode 0 is passed to every load of both pages.
        super(activity, 0);
    }

}
