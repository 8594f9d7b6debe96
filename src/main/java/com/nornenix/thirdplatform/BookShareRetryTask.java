package com.nornenix.thirdplatform;

class BookShareRetryTask implements Runnable {
	final BookShareCallback outer;

	BookShareRetryTask(BookShareCallback callback) {
		super();
		outer = callback;
	}

	@Override
	public void run() {
		// Shares at the callback's position with the title, image and URL the callback filled in,
		// through ShareItemListener.execute; it does the same as BookShareDoneTask.
		ShareDialog2.ShareItemListener.execute(outer.listener, outer.position, ShareDialog2.getShareContent(outer.listener.dialog), ShareDialog2.getBookId(outer.listener.dialog), ShareDialog2.getShareUrl(outer.listener.dialog));
	}
}
