/*
 * Redraw posted by ChapterDetailCallback: it invalidates the reader only if the controller and
 * context still exist and the activity has not started finishing during the delay.
 */
package com.nornenix.bookread;

import android.app.Activity;

class ChapterDetailInvalidator implements Runnable {
    final ChapterDetailCallback callback;

    ChapterDetailInvalidator(ChapterDetailCallback cb) {
        this.callback = cb;
    }

    @Override
    public void run() {
        if (ChapterLoader.getReadController(this.callback.loader) != null && ChapterLoader.getContext(this.callback.loader) != null && !((Activity) ChapterLoader.getContext(this.callback.loader)).isFinishing()) {
            ChapterLoader.getReadController(this.callback.loader).invalidate();
        }

    }
}
