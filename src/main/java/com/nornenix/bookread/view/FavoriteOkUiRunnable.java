/*
 * After a successful add to the bookcase, shows the success toast on the UI thread and redraws the
 * page, using the same page-mode test as AlreadyFavoriteUiRunnable.
 */
package com.nornenix.bookread.view;

import com.nornenix.bookread.ReaderToast;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.ReadPresenter;
import com.nornenix.bookread.view.PageMode;

class FavoriteOkUiRunnable implements Runnable {
    final BookcaseSetCallback this$1;

    FavoriteOkUiRunnable(BookcaseSetCallback this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        ReaderToast.makeText(BookReadView.getContext(this.this$1.this$0), "收藏成功", 0).show();
        // Outside up/down mode the reader must be a ReadPresenter, or the cast below throws.
        if (PageMode.MODE_UPDOWN == PageMode.fromValue(ReadSettings2.getInstance().getPageTurnMode())) {
            BookReadView.getReader(this.this$1.this$0).invalidate();
        } else {
            ((ReadPresenter) BookReadView.getReader(this.this$1.this$0)).refreshPage(true, false);
        }
    }
}
