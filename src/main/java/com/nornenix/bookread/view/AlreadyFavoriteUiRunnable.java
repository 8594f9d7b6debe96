/*
 * Runs on the UI thread when BookcaseSetCallback gets code 2: shows the already-collected toast,
 * updates the current user's local book record with an empty ContentValues, and redraws the page.
 */
package com.nornenix.bookread.view;

import android.content.ContentValues;

import com.nornenix.app.AppGlobals;
import com.nornenix.bookread.ReaderToast;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.ReadPresenter;
import com.nornenix.bookread.view.PageMode;
import com.nornenix.UserSession;

class AlreadyFavoriteUiRunnable implements Runnable {
    final BookcaseSetCallback this$1;

    AlreadyFavoriteUiRunnable(BookcaseSetCallback this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        ReaderToast.makeText(BookReadView.getContext(this.this$1.this$0), "已收藏", 0).show();
        AppGlobals.getDataManager().updateBookRecord(UserSession.getUserId(), 1, this.this$1.val$bookId, new ContentValues());
        // Up/down mode only invalidates the reader; any other mode casts the reader to
        // ReadPresenter and refreshes the page.
        if (PageMode.MODE_UPDOWN == PageMode.fromValue(ReadSettings2.getInstance().getPageTurnMode())) {
            BookReadView.getReader(this.this$1.this$0).invalidate();
        } else {
            ((ReadPresenter) BookReadView.getReader(this.this$1.this$0)).refreshPage(true, false);
        }
    }
}
