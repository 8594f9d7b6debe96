/*
 * Sorts the reply to a set-bookcase request into one of three outcomes after logging the transport
 * result.
 */
package com.nornenix.bookshelf;

import com.nornenix.Logger;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;

class BookcaseSetCallback extends WebWrapper.SetBookcaseCb {
    final XXSYBookShelfFragment fragment;
    final Entity.Book book;
    BookcaseSetCallback(XXSYBookShelfFragment fragment, Entity.Book book) {
        this.fragment = fragment;
        this.book = book;
    }
    @Override public void onSetBookcase(int result, WebWrapper.SetBookcaseRsp rsp) {
        Logger.log(XXSYBookShelfFragment.logTag(), "onLogin: resut: " + result);
        if (result == 0 && rsp != null) {
            if (rsp.Code == 0) {
                fragment.notifyBookcaseResult(33619980, book);
            } else {
                // Server rejected the request: the toast and progress hiding run through the
                // fragment's handler, not on this callback's thread.
                XXSYBookShelfFragment.bookcaseHandler(fragment).post(new BookcaseErrorRunnable(this, rsp));
            }
        } else {
            // Transport failure or missing response is reported with a different code and no book.
            fragment.notifyBookcaseResult(33619981, null);
        }
    }
}
