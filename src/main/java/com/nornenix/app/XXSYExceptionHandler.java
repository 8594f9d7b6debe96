/*
 * Handles uncaught exceptions by logging them and restarting the app. A lazily created singleton
 * keeps an application Context in a static field. uncaughtException writes the full stack trace to
 * the log, then waits two seconds on a new thread before reboot runs. reboot clears crash data,
 * starts the package's launch activity and kills the current process. The logging path runs only
 * if getInstance was called with a Context before the crash.
 */
package com.nornenix.app;

import android.content.Context;
import android.content.Intent;

import com.nornenix.Logger;
import com.nornenix.thirdplatform.CrashCleaner;

import java.io.PrintWriter;
import java.io.StringWriter;

/*****************************************
 * 异常处理类
 *****************************************/
public class XXSYExceptionHandler implements
		Thread.UncaughtExceptionHandler {

	private static final Logger.LogConfig LOG_SETTINGS = new Logger.LogConfig() {

		@Override
		public String tag() {
			return "XXSYExceptionHandler";
		}

		@Override
		public int logLevel() {
			return 0;
		}

	};
	
	private static Context mContext;
	private static XXSYExceptionHandler mHandler;

	private XXSYExceptionHandler() {

	}
	
	/**
	 * Only the first call stores its context; later calls return the same instance and ignore
	 * their argument.
	 */
	public synchronized static XXSYExceptionHandler getInstance(Context context) {
		if (mHandler == null) {
			mHandler = new XXSYExceptionHandler();
			mContext = context;
		}		
		return mHandler;
	}
	
	// 重新启动程序
	private void reboot(Thread thread, Throwable ex) {

		// 清理异常信息
		CrashCleaner.clear(mContext);

		// 结束目前的进程并且重新启动一个
		Intent intent = mContext.getPackageManager()
				.getLaunchIntentForPackage("com.nornenix");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);

		// The process is killed only after startActivity has been requested, because nothing in
		// this process runs once killProcess takes effect.
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}

	@Override
	public void uncaughtException(final Thread thread, final Throwable ex) {
		try {
			if (mContext == null) {
				reboot(thread, ex);
			} else {
				// 使用 StringWriter 获取具体的 exception stack trace
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				ex.printStackTrace(pw);

				// 记录错误信息
				Logger.log(LOG_SETTINGS,
						"uncaughtException  错误信息---->" + sw.toString());

				// 延迟 2s
				new Thread() {
					@Override
					public void run() {

						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// 重新启动
						reboot(thread, ex);
					}
				}.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
