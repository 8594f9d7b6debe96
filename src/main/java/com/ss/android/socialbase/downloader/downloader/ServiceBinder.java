/*
 * Contract for receiving a service IBinder through attachBinder and dropping it through detach.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.os.IBinder;

public interface ServiceBinder {
	void detach();
	void attachBinder(IBinder binder);
}
