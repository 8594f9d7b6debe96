/*
 * Lets a presenter report a failed load and show a toast.
 */
package com.nornenix.bookshelf;

public interface BookcaseView {

	void onLoadFailed();

	void showToast(String msg);
}
