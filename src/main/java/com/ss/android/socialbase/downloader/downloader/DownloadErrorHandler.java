/*
 * Contract for deciding whether a failed download may be retried, with which RetryPolicy and
 * CallbackHandler, and for turning a throwable and its URL into a DownloadException.
 */
package com.ss.android.socialbase.downloader.downloader;

import app.download.io.stream.buffer.model.CallbackHandler;
import app.download.io.stream.buffer.model.RetryPolicy;

import com.ss.android.socialbase.downloader.exception.DownloadException;

public interface DownloadErrorHandler {

	/**
	 * 是否可以重试
	 */
	boolean shouldRetry();

	/**
	 * 是否可以重试
	 */
	boolean isRetryable(Throwable throwable);

	/**
	 * 获取重试策略
	 */
	RetryPolicy getRetryPolicy();


	/**
	 * 获取回调处理器
	 */
	CallbackHandler getCallbackHandler();


	DownloadException handleError(Throwable throwable, String url);

	/**
	 * 默认空的错误处理器，永远走不到重试流程
	 */
	public static class DefaultErrorHandler implements DownloadErrorHandler {
		@Override
		public boolean shouldRetry() {
			return false;
		}

		@Override
		public boolean isRetryable(Throwable throwable) {
			return false;
		}

		@Override
		public RetryPolicy getRetryPolicy() {
			return null;
		}


		@Override
		public CallbackHandler getCallbackHandler() {
			return null;
		}


		@Override
		public DownloadException handleError(Throwable throwable, String url) {
			// Every method of this handler answers false or null, so callers must accept a null
			// policy, a null handler and a null exception.
			return null;
		}
	}


}
