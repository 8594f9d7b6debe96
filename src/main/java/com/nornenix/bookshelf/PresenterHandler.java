/*
 * Hands each message on its looper to the owning presenter's onHandleMessage, after the default
 * Handler handling.
 */
package com.nornenix.bookshelf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PresenterHandler extends Handler {

	final BasePresenter presenter;

	PresenterHandler(BasePresenter presenter, Looper looper) {
		super(looper);

		this.presenter = presenter;
	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		presenter.onHandleMessage(message);
	}
}
