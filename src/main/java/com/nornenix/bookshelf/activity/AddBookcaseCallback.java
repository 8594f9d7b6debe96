package com.nornenix.bookshelf.activity;

import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity.Book;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookshelf.XXSYBookShelfFragmentNew;
import com.nornenix.UserSession;

/**
 * Hands the book and its list position to UI-thread tasks once the shelf request completes.
 */
class AddBookcaseCallback extends WebWrapper.SetBookcaseCb {
    @Override
    public void onSetBookcase(int resultCode, WebWrapper.SetBookcaseRsp rsp) {
        // Failure and success are both posted with View.post, so their dialog and toast work runs
        // on the UI thread.
        if (resultCode != 0 || rsp == null || rsp.Code != 0) {
            HistoryActivity.getBackImage(activity).post(new AddBookFailTask(AddBookcaseCallback.this));
            return;
        }
        
        // Save the book to the local shelf
        AppGlobals.getDataManager().insertBook(book, Integer.parseInt(UserSession.getUserId()));
        XXSYBookShelfFragmentNew.bookCollectChanged = true;
        HistoryActivity.getBackImage(activity).post(new AddBookSuccessTask(AddBookcaseCallback.this));
    }
    
    /**
     * Instantiates a new adds the bookcase callback.
     * 
     * @param historyActivity
     *            the history activity
     * @param book
     *            the book
     * @param position
     *            the position
     */
    AddBookcaseCallback(HistoryActivity historyActivity, Book book, int position) {
        this.activity = historyActivity;
        this.book = book;
        this.position = position;
    }
    
    /** The history activity. */
    final HistoryActivity activity;
    
    /** The book. */
    final Book book;
    
    /** The position. */
    final int position;
}
