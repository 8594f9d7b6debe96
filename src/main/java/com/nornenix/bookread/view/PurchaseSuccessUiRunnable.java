/*
 * Reloads the reader on the UI thread after a successful monthly purchase, choosing the path from
 * the saved page-turn mode.
 */
package com.nornenix.bookread.view;

import com.nornenix.bookread.ReadModel;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.view.updown.ReadPagePresenter;
import com.nornenix.bookread.view.PageMode;

class PurchaseSuccessUiRunnable implements Runnable {
    final PurchaseResultCallback this$1;

    PurchaseSuccessUiRunnable(PurchaseResultCallback this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        // The choice comes from the setting, not the reader's type, so up/down mode needs a
        // ReadPagePresenter reader and every other mode a ReadModel. The index is set before
        // reloadCurrentPage.
        if (PageMode.MODE_UPDOWN == PageMode.fromValue(ReadSettings2.getInstance().getPageTurnMode())) {
            ((ReadPagePresenter) BookReadView.getReader(this.this$1.this$0)).setPendingChapterIndex(this.this$1.val$index);
            ((ReadPagePresenter) BookReadView.getReader(this.this$1.this$0)).reloadCurrentPage();
        } else {
            ((ReadModel) BookReadView.getReader(this.this$1.this$0)).reload();
        }
    }
}
