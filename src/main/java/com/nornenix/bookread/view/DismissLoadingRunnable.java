/*
 * Dismisses BookReadView's loading dialog; BookcaseSetCallback posts it before any outcome
 * runnable, so the dialog closes first.
 */
package com.nornenix.bookread.view;

class DismissLoadingRunnable implements Runnable {
    final BookcaseSetCallback this$1;

    DismissLoadingRunnable(BookcaseSetCallback this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        BookReadView.dismissLoadingDialog(this.this$1.this$0);
    }
}
