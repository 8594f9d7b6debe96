package com.nornenix.bookread.loader;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A one-shot task: onPreExecute runs on the caller, doInBackground on the pool, and onPostExecute
 * through a Handler on the thread that called execute().
 */
public abstract class BackgroundTask implements Runnable {
	public enum Status {
		/**
		 * Indicates that the task has not been executed yet.
		 */
		PENDING,
		/**
		 * Indicates that the task is running.
		 */
		RUNNING,
		/**
		 * Indicates that {@link BackgroundTask#onPostExecute()} has finished.
		 */
		FINISHED,
	}

	private static final int CORE_POOL_SIZE = 5;
	private static final int MAXIMUM_POOL_SIZE = 128;
	private static final int KEEP_ALIVE = 10;

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
		}
	};

	/**
	 * With a bounded queue of 10, the pool grows past 5 threads only when the queue is full, up to
	 * 128. Beyond that, execute throws RejectedExecutionException.
	 */
	private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(
			10);

	/**
	 * An {@link java.util.concurrent.Executor} that can be used to execute tasks in parallel.
	 */
	private static final ThreadPoolExecutor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
			sPoolWorkQueue, sThreadFactory);

	private static final int MESSAGE_FINISH = 0x1;

	// -------------interface----------------
	protected abstract void onPreExecute();

	protected abstract void doInBackground();

	protected abstract void onPostExecute();

	/**
	 * With onThread true, a fresh unpooled thread is started. Otherwise the shared pool is used.
	 */
	public static void execute(Runnable runnable, boolean onThread) {
		if (onThread) {
			new Thread(runnable).start();
		} else {
			THREAD_POOL_EXECUTOR.execute(runnable);
		}
	}

	/**
	 * The default Handler constructor binds to the current thread's Looper, so execute() must be
	 * called from a thread that has one.
	 */
	private static class InternalHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			BackgroundTask mTask = ((BackgroundTask) msg.obj);
			Log.d("zyc.MyTask", "do Handler");
			switch (msg.what) {
			case MESSAGE_FINISH:
				Log.d("zyc.MyTask", "start finish");
				mTask.finish();
				break;
			}
		}
	}

	private InternalHandler handler;

	private void finish() {
		Log.d("zyc.MyTask", "do finish");
		onPostExecute();
		// FINISHED is set only after onPostExecute returns, on the handler's thread.
		mStatus = Status.FINISHED;
	}

	private volatile Status mStatus = Status.PENDING;

	/**
	 * Executes the task on the thread pool. {@link #onPreExecute()} runs on
	 * the calling thread, and {@link #onPostExecute()} is posted back through
	 * a handler created on the calling thread.
	 * 
	 * @throws IllegalStateException
	 *             If {@link #getStatus()} returns either
	 *             {@link BackgroundTask.Status#RUNNING} or
	 *             {@link BackgroundTask.Status#FINISHED}.
	 */
	public final void execute() {
		// Each instance may run only once. Only PENDING passes.
		if (this.mStatus != Status.PENDING) {
			switch (this.mStatus) {
			case RUNNING:
				throw new IllegalStateException(
						"Cannot execute task:" + " the task is already running.");
			case FINISHED:
				throw new IllegalStateException(
						"Cannot execute task:" +
								" the task has already been executed "
								+ "(a task can be executed only once)");
			}
		}
		this.mStatus = Status.RUNNING;
		// The handler is created before queuing so that run() always has one to post to.
		this.handler = new InternalHandler();
		onPreExecute();
		THREAD_POOL_EXECUTOR.execute(this);

	}

	/**
	 * Returns the current status of this task.
	 * 
	 * @return The current status.
	 */
	public final Status getStatus() {
		return mStatus;
	}

	@Override
	public void run() {

		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		// -------------where is running Task-----------
		Log.d("zyc.MyTask", "before background");
		doInBackground();
		Log.d("zyc.MyTask", "after background");
		Message message = new Message();
		message.obj = this;
		message.what = MESSAGE_FINISH;

		// The finish message is sent inside this log call. Dropping the line would also drop
		// onPostExecute.
		Log.d("zyc.MyTask", "before Handler " + this.handler.sendMessage(message));
	}
}
