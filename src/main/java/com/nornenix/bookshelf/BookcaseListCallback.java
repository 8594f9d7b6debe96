/*
 * Turns the bookcase-list web reply into work on a BookshelfPresenter. A successful reply with
 * books posts them to the presenter's handler unchanged. A successful reply with no books first
 * clears the presenter's book list, or creates it, and saves its books-to-save list through the
 * data manager when that list is non-empty. It then posts the empty list.
 */
package com.nornenix.bookshelf;

import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.Logger;

import java.util.ArrayList;

class BookcaseListCallback extends WebWrapper.GetBookcaseListCb {

	final BookshelfPresenter presenter;

	BookcaseListCallback(BookshelfPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onGetBookcaseList(int errorCode, WebWrapper.GetBookcaseListRsp response) {
		Logger.d(BookshelfPresenter.getLogConfig(), "onGetBookcaseList: result:" + errorCode);
		if (errorCode == 0 && response != null && response.Code == 0) {
			if (response.Data != null && response.Data.size() > 0) {
				presenter.postMessage(67305476, response.Data);
			}
			else {
				if (BookshelfPresenter.getBooks(presenter) != null) {
					BookshelfPresenter.getBooks(presenter).clear();
				}
				else {
					BookshelfPresenter.setBooks(presenter, new ArrayList<Entity.Book>());
				}
				if (BookshelfPresenter.getBooksToSave(presenter) != null && BookshelfPresenter.getBooksToSave(presenter).size() > 0) {
					AppGlobals.getDataManager().saveBooks(BookshelfPresenter.getBooksToSave(presenter));
				}
				presenter.postMessage(67305475, BookshelfPresenter.getBooks(presenter));
			}
		}
		else {
			// A transport error, a null response or a nonzero Code all land here. The
			// RunnableRunnable is posted to the presenter's handler, so it runs on the main
			// looper.
			presenter.handler.post(new RetryRunnable(this));
		}
	}
}
