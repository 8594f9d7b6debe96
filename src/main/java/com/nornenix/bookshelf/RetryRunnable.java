/*
 * Runs on the presenter's handler after a failed list load. It shows the view's empty-shelf hint
 * when the presenter holds no books, then always redraws the shelf.
 */
package com.nornenix.bookshelf;

class RetryRunnable implements Runnable {

	final BookcaseListCallback callback;

	RetryRunnable(BookcaseListCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		if (BookshelfPresenter.getBooks(callback.presenter) == null || BookshelfPresenter.getBooks(callback.presenter).size() == 0) {
			BookshelfPresenter.getView(callback.presenter).updateEmptyHint();
		}
		BookshelfPresenter.getView(callback.presenter).refreshShelf();
	}
}
