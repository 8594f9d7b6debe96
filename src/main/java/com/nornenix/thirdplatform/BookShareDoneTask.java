package com.nornenix.thirdplatform;

class BookShareDoneTask implements Runnable {
	final BookShareCallback outer;

	BookShareDoneTask(BookShareCallback callback) {
		super();
		outer = callback;
	}

	@Override
	public void run() {
		// Passes the listener's item title, content and target URL, plus the callback's platform,
		// to ShareItemListener.execute; it does the same as BookShareRetryTask.
		ShareDialog2.ShareItemListener.execute(outer.listener, outer.platform, ShareDialog2.getTitle(outer.listener.item), ShareDialog2.getContent(outer.listener.item), ShareDialog2.getTargetUrl(outer.listener.item));
	}
}
