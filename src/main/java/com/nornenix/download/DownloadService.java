/*
 * Runs one APK download as a started service, showing its progress in a single custom notification
 * and launching the package installer once the file parses as an APK. onStartCommand reads the
 * "download_action" extra, and the same intent entry point handles three cases: a new download
 * request, a pause/resume toggle, or removal of the notification. A new request validates the URL
 * and file name, reuses an already valid file, or builds the notification and calls startDownload,
 * which hands the work to the DownloadManager singleton. The listener's callbacks update the
 * shared notification fields as the download goes on. On finish they post an install message to
 * handler, and they stop the service on both finish and failure.
 */
package com.nornenix.download;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.nornenix.R;
import com.nornenix.app.WelcomeActivity;
import com.nornenix.NetworkUtil;
import com.nornenix.AppConstants;
import com.nornenix.FileUtils;
import com.nornenix.Logger;
import com.nornenix.ToastUtil;

import java.io.File;

/**
 * 安装包下载
 */
public class DownloadService extends Service {

	/**
	 * One ID for every notify and cancel call, so each progress update replaces the same
	 * notification and a single cancel removes it.
	 */
	private static final int NOTIFICATION_ID = 100;

	private static final Logger.LogConfig LOG_CONFIG = new Logger.LogConfig() {
		@Override
		public int logLevel() {
			return Logger.LEVEL_DEBUG;
		}

		@Override
		public String tag() {
			return DownloadService.class.getSimpleName();
		}
	};

	private String downloadUrl = null;
	private String fileName = null;

	private Notification notification = null;
	private PendingIntent contentIntent = null;
	private NotificationManager notificationManager = null;
	private File downloadDir = null;
	private File apkFile = null;

	/**
	 * Message codes for handler; MSG_DOWNLOAD_FAILED is sent when DownloadManager.download throws
	 * in startDownload.
	 */
	private static final int MSG_DOWNLOAD_FAILED = -1;
	private static final int MSG_INSTALL = 0;
	
	/**
	 * Handler() with no Looper binds to the thread that creates the service, so the toast,
	 * installer launch and stopSelf run there, whichever thread posts the message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_DOWNLOAD_FAILED : {
					ToastUtil.show("下载失败");
					if (notificationManager != null) {
						notificationManager.cancel(NOTIFICATION_ID);
					}
					
					stopSelf();
				}
				break;
					
				case MSG_INSTALL :
					installApk(apkFile);
					break;

			}
		}
	};

	/**
	 * Flipped on each "download_start_pause" intent; true means the user has paused and the
	 * notification shows the resume hint.
	 */
	private boolean stopDownload = false;

	private DownloadManager.DownloadListener listener = new DownloadManager.DownloadListener() {
		
		@Override
		public void onFailed() {
			/**
			 * 文件下载失败			
			 */
			Logger.log(LOG_CONFIG, "downloadFailed");			
			try {
				
				if (notificationManager != null) {
					notificationManager.cancel(NOTIFICATION_ID);
				}
				
				stopSelf();
				
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		@Override
		public void onProgress(long progress) {
			try {
				if (notificationManager != null && notification != null) {
					// Progress is treated as a percentage against a max of 100, e.g. 42 sets the
					// bar to 42/100 and the text to "42%".
					notification.contentView.setProgressBar(R.id.download_notify_item_progressbar, 100, (int) progress, false);
					notification.contentView.setTextViewText(R.id.download_notify_item_progress_tv, progress + "%");
					notificationManager.notify(NOTIFICATION_ID, notification);
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		@Override
		public void onFinished() {
			/**
			 * 文件下载完成
			 */
			Logger.log(LOG_CONFIG, "downloadFinished");
			try {
				
				if (notificationManager != null && notification != null) {
					notification.contentView.setViewVisibility(R.id.download_notify_item_progress_layout, View.GONE);
					// Swaps back to the start/pause PendingIntent built in onStartCommand so a tap
					// reaches this service again.
					notification.contentIntent = contentIntent;
					notification.contentView.setTextViewText(R.id.download_notify_item_tip_tv, "下载完成");
					notificationManager.notify(NOTIFICATION_ID, notification);
					notificationManager.cancel(NOTIFICATION_ID);	
				}
				
				// Installs only when the PackageManager can parse the finished file. Posting
				// through handler instead of calling installApk directly keeps the installer
				// launch on the handler's thread.
				if (apkFile.exists() && apkFile.isFile() && isApkValid(apkFile.getPath())) {
					Message message = handler.obtainMessage();
					message.what = MSG_INSTALL;
					handler.sendMessage(message);
				}
				
				stopSelf();
				
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.log(LOG_CONFIG, "onStartCommand");
		try {
			
			// A null intent carries no URL or action, so there is nothing to do and the service
			// ends.
			if (intent == null) {				
				stopSelf();
				return super.onStartCommand(intent, flags, startId);
			}
			
			String notifyAction = intent.getStringExtra("download_action");
			if ("download_start_pause".equals(notifyAction)) {
				this.stopDownload = !this.stopDownload;
				Logger.log(LOG_CONFIG, "onStartCommand-----isStopDownload,action: " + this.stopDownload +", "+ notifyAction);
				// With no notification yet, the flag still flips but no branch returns, so control
				// falls through to the new-download path below.
				if (notificationManager == null || notification == null) {
					
				} else if (this.stopDownload) {
					notification.contentView.setViewVisibility(R.id.download_notify_item_progress_layout, View.GONE);
					notification.contentView.setTextViewText(R.id.download_notify_item_tip_tv, "已暂停，点击继续下载");
					// Pausing hides the progress row and stops the transfer. Resuming calls
					// download again with the saved URL, name and the same listener.
					DownloadManager.getInstance().stopDownload();
					notificationManager.notify(NOTIFICATION_ID, notification);
					return super.onStartCommand(intent, flags, startId);
				} else {
					notification.contentView.setViewVisibility(R.id.download_notify_item_progress_layout, View.VISIBLE);
					notification.contentView.setTextViewText(R.id.download_notify_item_tip_tv, this.fileName);
					DownloadManager.getInstance().download(this.downloadUrl, this.fileName, listener);
					notificationManager.notify(NOTIFICATION_ID, notification);
					return super.onStartCommand(intent, flags, startId);
				}
			} else if ("download_delete_notification".equals(notifyAction)) {
				Logger.log(LOG_CONFIG, "onStartCommand------delete notification");
				// Sent by the notification's deleteIntent when the user dismisses it, so dismissal
				// also stops the download.
				DownloadManager.getInstance().stopDownload();
				stopSelf();
				return super.onStartCommand(intent, flags, startId);
			}
			
			this.downloadUrl = intent.getStringExtra("download_url");
			// toBaseName strips any directory part from the requested name, so the file always
			// lands directly in the download directory.
			this.fileName = toBaseName(intent.getStringExtra("download_file_name"));

			Logger.log(LOG_CONFIG, "onStartCommand----fileName,srcUrl: "+this.fileName + ",  " + this.downloadUrl);
			
			if (this.downloadUrl == null || this.downloadUrl.length() <= 0) {
				Logger.log(LOG_CONFIG, "onStartCommand------file download url is illegal");
				stopSelf();
				return super.onStartCommand(intent, flags, startId);
			}

			if (this.fileName == null || this.fileName.length() <= 0) {
				// Falls back to the URL's last path segment, e.g. ".../files/app.apk" gives
				// "app.apk". With no "/" in the URL, lastIndexOf returns -1 and the whole URL is
				// used.
				this.fileName = toBaseName(this.downloadUrl.substring(this.downloadUrl.lastIndexOf("/") + 1, this.downloadUrl.length()));
			}

			if (this.fileName == null || this.fileName.length() <= 0) {
				Logger.log(LOG_CONFIG, "onStartCommand------file name is illegal");
				stopSelf();
				return super.onStartCommand(intent, flags, startId);
			}
			
			if (FileUtils.isExist(AppConstants.DOWNLOAD_DIR + this.fileName)) {
				FileUtils.deleteFile(AppConstants.DOWNLOAD_DIR + this.fileName);
			}

			// External storage must be mounted, because the download directory lives there.
			// startDownload repeats this check.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				stopSelf();
				return super.onStartCommand(intent, flags, startId);
			}
			
			this.downloadDir = new File(AppConstants.DOWNLOAD_DIR);
			if (this.downloadDir.exists()) {
				File userGuideFile = new File(this.downloadDir.getPath() + "/" + this.fileName);
				// A file that already parses as an APK is installed right away, with no download
				// and no notification.
				if (userGuideFile.exists() && userGuideFile.isFile() && isApkValid(userGuideFile.getPath())) {					
					installApk(userGuideFile);
					stopSelf();
					return super.onStartCommand(intent, flags, startId);
				}
			}
			
			Intent notificationStartPauseIntent = new Intent();
			notificationStartPauseIntent.putExtra("download_action", "download_start_pause");
			notificationStartPauseIntent.setClass(getApplication().getApplicationContext(), DownloadService.class);
			// The two PendingIntents differ only in extras, which Intent matching ignores. Their
			// differing request codes keep them apart, so FLAG_UPDATE_CURRENT does not overwrite
			// one with the other's action.
			contentIntent = PendingIntent.getService(this, R.string.app_name, notificationStartPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			Intent notificationDeleteIntent = new Intent();
			notificationDeleteIntent.putExtra("download_action", "download_delete_notification");
			notificationDeleteIntent.setClass(getApplication().getApplicationContext(), DownloadService.class);
			PendingIntent notificationDeleteContentIntent = PendingIntent.getService(this, 1, notificationDeleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification = new Notification();
			notification.contentView = new RemoteViews(getApplication().getPackageName(), R.layout.download_notification_item);
			notification.icon = R.drawable.download_icon; 
			notification.tickerText = "开始下载"; 
			notification.contentIntent = contentIntent;	
			notification.deleteIntent = notificationDeleteContentIntent;
			notification.contentView.setProgressBar(R.id.download_notify_item_progressbar, 100, 0, false);
			notification.contentView.setTextViewText(R.id.download_notify_item_progress_tv, "0%");
			notification.contentView.setTextViewText(R.id.download_notify_item_tip_tv, this.fileName);
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Clears any notification left by an earlier request before posting the fresh one at
			// 0%.
			notificationManager.cancel(NOTIFICATION_ID);
			notificationManager.notify(NOTIFICATION_ID, notification);
			
			startDownload();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Creates the download directory if needed and sets apkFile, the path onFinished later checks.
	 * It then either installs an existing valid APK or starts the download; if the directory
	 * cannot be created, the service stops.
	 */
	private void startDownload() {
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				if (this.downloadDir == null) {
					this.downloadDir = new File(AppConstants.DOWNLOAD_DIR);
				}
				
				if (!this.downloadDir.exists() && !this.downloadDir.mkdirs()) {
					stopSelf();
				} else {
					this.apkFile = new File(this.downloadDir.getPath() + "/" + this.fileName);
					
					if (this.apkFile.exists() && this.apkFile.isFile() && isApkValid(this.apkFile.getPath())) {
						installApk(this.apkFile);
						stopSelf();
					} else {
						try {
							DownloadManager.getInstance().download(this.downloadUrl, this.fileName, listener);
						} catch (Exception e) {
							// A synchronous failure is reported through handler, which shows the
							// toast, removes the notification and stops the service.
							handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
							e.printStackTrace();
						}
					}
				}
			} else {
				stopSelf();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 将本应用的任务带回前台（没有则打开欢迎页），并打开下载的文件
	private void onClickNotification(Context context) {
		Logger.log(LOG_CONFIG, "onClickNotification--------");
		try {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningTaskInfo info : activityManager.getRunningTasks(100)) {
				if (info.topActivity.getPackageName().equals(context.getPackageName())) {
					try {
						Intent intent = new Intent(context, Class.forName(info.topActivity.getClassName()));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						context.startActivity(intent);
						NetworkUtil.installApk(context, AppConstants.DOWNLOAD_DIR + this.fileName);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					return;
				}
			}
			Intent intent = new Intent(context, WelcomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(intent);
			NetworkUtil.installApk(context, AppConstants.DOWNLOAD_DIR + this.fileName);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Opens the system installer through an ACTION_VIEW intent with a file Uri and the APK MIME
	 * type. FLAG_ACTIVITY_NEW_TASK is needed because a Service has no activity task to start into.
	 */
	public void installApk(File file) {
		Logger.log(LOG_CONFIG, "install");
		if (file == null) {
			return;
		}
		try {
			Uri uri = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			startActivity(intent);
		} catch (Throwable t) {			
			t.printStackTrace();
		}
	}
	
	/**
	 * Keeps only the last path element, e.g. "a/b/app.apk" gives "app.apk". A name that reduces to
	 * "." or "..", such as "x/..", becomes "", which callers reject as empty.
	 */
	private static String toBaseName(String name) {
		if (name == null) {
			return null;
		}
		String base = new File(name).getName();
		if (".".equals(base) || "..".equals(base)) {
			return "";
		}
		return base;
	}

	/**
	 * An APK counts as valid when getPackageArchiveInfo returns package info for it. A null result
	 * or any exception gives false.
	 */
	public boolean isApkValid(String filepath) {
		if (filepath == null) {
			return false;
		}		
		
		boolean result = false;
		try {
			PackageManager pm = getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(filepath, PackageManager.GET_ACTIVITIES);
			if (info != null) {
				result = true;
			} else {
				result = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.log(LOG_CONFIG, "onCreate");
	}

	@Override
	public void onDestroy() {
		Logger.log(LOG_CONFIG, "onDestroy--------");
		super.onDestroy();
	}
	
}
