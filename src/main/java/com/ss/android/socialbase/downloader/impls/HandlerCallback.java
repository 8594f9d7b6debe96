/*
 * Turns a message whose what is 1 into a task on DownloaderFactory's executor that runs the
 * handler's pending work; messages with any other code are ignored.
 */
package com.ss.android.socialbase.downloader.impls;

import android.os.Message;

import app.base.lib.download.common.handler.MessageHandler;

import com.ss.android.socialbase.downloader.downloader.DownloaderFactory;

class HandlerCallback implements MessageHandler.Callback {

	final DownloadHandler handler;

    HandlerCallback(DownloadHandler handler) {
        this.handler = handler;
    }

	@Override
	public void handleMessage(Message msg) {
	    if (msg.what == 1) {
		    DownloaderFactory.getExecutor().execute(new ExecuteRunnable(this));
	    }
	}
}
