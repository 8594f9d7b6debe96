/*
 * Builds the concrete parts DownloaderFactory asks for, returning a new object on each call: a
 * task runner from an UpDownAdapter, a DownloadServiceHostImpl client or a
 * DownloadTaskHandlerImpl.
 */
package com.ss.android.socialbase.downloader.downloader;

import app.download.io.stream.buffer.adapter.UpDownAdapter;

import com.ss.android.socialbase.downloader.impls.DownloadServiceHostImpl;
import com.ss.android.socialbase.downloader.impls.DownloadTaskHandlerImpl;

/* Classes used: UpDownAdapter, DownloadServiceHostImpl, DownloadTaskHandlerImpl, Config */
class DownloadImplFactory implements DownloaderFactory.Factory {

	@Override
	public showAsDropDownAt createTaskRunner(DownloaderFactory.Factory.Config config) {
		UpDownAdapter adapter=new UpDownAdapter();
		// init runs before the adapter is returned, so callers receive a runner already set up
		// with the given config.
		adapter.init(config);
		return adapter;
	}

	@Override
	public DownloadServiceHost newHttpClient() {
		return new DownloadServiceHostImpl();
	}

	@Override
	public DownloadTaskHandler newFileHandler() {
		return new DownloadTaskHandlerImpl();
	}

}
