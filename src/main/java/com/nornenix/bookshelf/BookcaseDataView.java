package com.nornenix.bookshelf;

/**
 * Lets a presenter show and hide a loading indicator.
 */
public interface BookcaseDataView {

	void showLoading();
	void hideLoading();
}
