package com.nornenix.thirdplatform;

class BookShareRetryTask implements Runnable {
	final BookShareCallback outer;

	BookShareRetryTask(BookShareCallback callback) {
		super();
		outer = callback;
	}

	@Override
	public void run() {
		// Passes the listener's item title, content and target URL, plus the callback's platform,
		// to ShareItemListener.execute; it does the same as BookShareDoneTask.
		ShareDialog2.ShareItemListener.execute(outer.listener, outer.platform, ShareDialog2.getTitle(outer.listener.item), ShareDialog2.getContent(outer.listener.item), ShareDialog2.getTargetUrl(outer.listener.item));
	}
}
