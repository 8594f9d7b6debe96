/*
 * Loads reading-history books for the shelf and syncs their update times with the server.
 * loadData, and its aliases loadHistory, refresh and refreshData, reads history from the data
 * manager on a background thread. It then posts MSG_DATABASE_LOAD_RSP to the main-looper handler.
 * onHandleMessage hands hisBooks to the refresh listener. Unless isSyncing is set, it then calls
 * updateData, which requests update times, saves the reply and posts the same message again.
 */
package com.nornenix.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.nornenix.app.AppGlobals;
import com.nornenix.bookshelf.views.BookshelfRefreshListener;
import com.nornenix.UserSession;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;

import java.util.ArrayList;

public class HistoryController extends BasePresenter implements ShelfDataLoader {
	private static final Logger.LogConfig logConfig = new Logger.LogConfig() {
		@Override
		public int logLevel() {
			return Logger.LEVEL_DEBUG;
		}

		@Override
		public String tag() {
			return HistoryController.class.getSimpleName();
		}
	};

	private ArrayList<Entity.Book> hisBooks;
	private Activity activity;
	private BookshelfRefreshListener refreshListener;

	private static final int MSG_LOAD_REQ = 0x04010000;
	public static final int MSG_DATABASE_LOAD_RSP = 0x04010001;
	public static final int MSG_UPDATE_RSP = 0x04010002;

	private SharedPreferences preferences;
	private boolean firstLoad = true;
	/**
	 * 是否正在更新时间
	 */
	public static boolean isSyncing = false;
	public static boolean shouldRefresh = false;

	public HistoryController(BookshelfRefreshListener refreshListener, Activity activity) {
		this.refreshListener = refreshListener;
		this.activity = activity;
		// The first-launch flag lives in a private preferences file. isFirstLaunch and
		// setFirstLaunch read and write its boolean, and it defaults to true.
		preferences = activity.getSharedPreferences("prefercehistoryfirstlaunch", Context.MODE_PRIVATE);
		if (hisBooks == null)
			hisBooks = new ArrayList<Entity.Book>();
	}

	private boolean isFirstLaunch() {
		return preferences.getBoolean("historyfirstlaunch", true);
	}

	private void loadHistoryBooks() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				hisBooks.clear();
				try {
					hisBooks = AppGlobals.getDataManager().getHistoryBooks();
				}
				catch (Throwable e) {
					NetworkUtil.logError();
					// A second read follows the error log. If it also throws, hisBooks stays the
					// list that was just emptied, and the load message is still posted.
					try {
						hisBooks = AppGlobals.getDataManager().getHistoryBooks();
					}
					catch (Throwable e2) {
					}
				}
				Logger.i(logConfig, "mHisBooks.size():" + hisBooks.size());
				postMessage(MSG_DATABASE_LOAD_RSP, null);
			}
		}).start();
	}

	private void updateData() {
		Logger.d(logConfig, "updateData()");
		// An empty history does nothing. History with no connection shows a toast instead of
		// syncing.
		if ((hisBooks != null) && (hisBooks.size() > 0)) {
			if (NetworkUtil.isConnected()) {
				fetchHistoryUpdateTime();
			}
			else {
				ToastUtil.show("数据同步失败，联网后重试");
			}
		}
	}

	private void fetchHistoryUpdateTime() {
		if (hisBooks == null || hisBooks.size() == 0) {
			return;
		}
		if (!NetworkUtil.isConnected()) {
			return;
		}

		// Set before the request so that the reload message from the reply does not make
		// onHandleMessage start another sync.
		isSyncing = true;

		StringBuilder bookIdsBuilder = new StringBuilder();
		for (Entity.Book book : hisBooks) {
			bookIdsBuilder.append(book.Id + ",");
		}
		// Every id is followed by a comma, so cutting the last character leaves a comma-separated
		// list: ids 7 and 9 give "7,9," and then "7,9". The empty check above keeps the string
		// non-empty here.
		String bookids = bookIdsBuilder.toString().trim();
		bookids = bookids.substring(0, bookids.length() - 1);
		Logger.d(logConfig, "bookids:" + bookids);

		WebWrapper.getHistoryUpdateTime(new WebWrapper.GetHistoryUpdateTimeReq(bookids, UserSession.get(activity)), new WebWrapper.GetHistoryUpdateTimeCb() {
			@Override
			public void onGetHistoryUpdateTime(int errorCode, WebWrapper.GetHistoryUpdateTimeRsp response) {
				if (errorCode == 0 && response != null && response.Code == 0) {
					if (response.Attachments == 1) {
						AppGlobals.setExposeEnabled(true);
					}
					else {
						AppGlobals.setExposeEnabled(false);
					}

					// Saves the returned history, reloads hisBooks from the data manager and posts
					// the reload message. A null Data leaves the list as it was.
					if (response.Data != null) {
						AppGlobals.getDataManager().saveHistoryBooks(response.Data);
						hisBooks.clear();
						hisBooks = AppGlobals.getDataManager().getHistoryBooks();
						postMessage(MSG_DATABASE_LOAD_RSP, null);
					}
				}
			}
		});
	}

	private void setFirstLaunch(boolean isFirst) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("historyfirstlaunch", isFirst);
		edit.commit();
	}

	@Override
	public void loadData() {
		loadHistoryBooks();
	}

	public void loadHistory() {
		loadData();
	}

	public void refresh() {
		loadData();
	}

	public void refreshData() {
		loadData();
	}

	@Override
	public void onHandleMessage(Message message) {
		if (message.what == MSG_DATABASE_LOAD_RSP) {
			Logger.d(logConfig, "HistoryPresenterCompl onHandleMessage: DATABASE_LOAD_RSP");
			refreshListener.onRefreshData(1, null, null, null, null, null, hisBooks);
			refreshListener.onShelfRefreshed(1);
			if (!isSyncing) {
				updateData();
			}
		}
	}
}
