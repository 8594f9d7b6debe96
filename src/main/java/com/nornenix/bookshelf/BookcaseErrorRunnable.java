/*
 * Shows the server's rejection message for a bookcase update as a toast, then hides the fragment's
 * set-bookcase progress indicator.
 */
package com.nornenix.bookshelf;

import com.nornenix.ToastUtil;
import com.nornenix.app.webservice.WebWrapper;

// referenced by: com.nornenix.bookshelf.BookcaseSetCallback.onSetBookcase
class BookcaseErrorRunnable implements Runnable {
    final BookcaseSetCallback callback;
    final WebWrapper.SetBookcaseRsp response;
    BookcaseErrorRunnable(BookcaseSetCallback callback, WebWrapper.SetBookcaseRsp response) {
        this.callback = callback;
        this.response = response;
    }
    @Override public void run() {
        // The shown caller posts this runnable only with a non-null response whose Code is
        // nonzero.
        ToastUtil.show(response.Message.toString());
        XXSYBookShelfFragment.hideSetBookcaseProgress(callback.fragment);
    }
}
