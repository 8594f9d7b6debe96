/*
 * Gives presenters a main-thread message loop: postMessage packs a code and payload into a Message
 * and sends it to a PresenterHandler on the main Looper, which calls onHandleMessage, a no-op that
 * subclasses override.
 */
package com.nornenix.bookshelf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class BasePresenter {

	private static final com.nornenix.Logger.LogConfig logConfig = new com.nornenix.Logger.LogConfig() {
		@Override
		public int logLevel() {
			return com.nornenix.Logger.LEVEL_DEBUG;
		}

		@Override
		public String tag() {
			return BasePresenter.class.getSimpleName();
		}
	};

	public BasePresenter() {

	}

	protected Handler handler = new PresenterHandler(this, Looper.getMainLooper());

	protected void postMessage(int what, Object obj) {
		Message message = Message.obtain();
		message.what = what;
		message.obj = obj;
		handler.sendMessage(message);
	}

	public void onHandleMessage(Message message) {
	}
}
