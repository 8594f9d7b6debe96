/*
 * Contract for the object a DownloadService delegates to. It keeps the service through a
 * WeakReference given to setServiceRef, answers binding, creation, start commands and destruction,
 * controls foreground state and notifications, and receives tasks to run.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.app.Notification;
import android.content.Intent;
import android.os.IBinder;

import com.ss.android.socialbase.downloader.model.DownloadTask;

import java.lang.ref.WeakReference;

public interface DownloadServiceHost<T extends DownloadService> {
	void setServiceRef(WeakReference<T> serviceRef);
	IBinder onBind(Intent intent);
	void onCreate();
	void onDestroy();
	void showNotification(int id, Notification notification);
	void onDownloadStart(DownloadTask task);
	boolean isAlive();
	boolean isRunning();
	void cancelNotification(int notificationId);
	void onStartCommand(Intent intent, int flags, int startId);
	void setForeground(boolean foreground);
	void bindService(ServiceBinder serviceBinder);
	void stopService();
	void handleTask(DownloadTask task);
}
