/*
 * Posted two seconds after a successful publish: hides the menu's loading indicator, then toasts
 * the success text.
 */
package com.nornenix.bookread.view.updown;

class PublishSuccessDelayedTask implements Runnable {
    PublishSuccessDelayedTask(SendCommentCallback outer) {
        this.outer = outer;
    }

    private final SendCommentCallback outer;

    @Override
    public void run() {
        UpDownMenu.hideLoading(outer.menu);
        UpDownMenu.toast(outer.menu, "发表成功");
    }
}
