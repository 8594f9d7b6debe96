/*
 * Builds and drives the chapter catalog for one book: it inflates the catalog layout, fills a
 * sectioned list adapter that groups chapters by volume, and starts the reader when a chapter is
 * tapped. onResume runs a single initial load that first shows chapters already stored by the data
 * manager, then calls loadFromServer, which hands a DirectoryCallback this view so the response
 * can be applied through the package-level static accessors. Pull-to-refresh calls loadFromServer
 * with null instead of a check time. The view and its adapter share currentPosition and
 * lastChapterId to highlight and scroll to the bookmarked chapter. The sort buttons reverse the
 * adapter's data in place.
 */
package com.nornenix.bookdir;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.BookMarkController;
import com.nornenix.bookread.ReadActivity;
import com.nornenix.bookread.ReadParams;
import com.nornenix.bookshelf.XXSYBookShelfFragmentNew;
import com.nornenix.bookshelf.local.view.AmazingListView;
import com.nornenix.bookshelf.local.view.SectionListAdapter;
import com.nornenix.UserSession;
import com.nornenix.AppConstants;
import com.nornenix.FileUtils;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.view.XXSYHeartbeatProgressBar;
import com.nornenix.view.BottomListDialog;
import com.nornenix.view.LoadingDialog;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The host activity drives this object: it must add getRootView to its layout and call onResume
 * for the initial load, and it can call refreshData after reading.
 */
public class BookCatalogView {

	private View rootView;
	private AmazingListView listView;
	private PtrClassicFrameLayout refreshLayout;
	private XXSYHeartbeatProgressBar progressBar;
	private ChapterAdapter adapter;

	private LinearLayout errorView;
	// 排序
	private FrameLayout sortLayout;
	private ImageView ascendImage;
	private ImageView descendImage;

	private View stickyHeaderView;

	private Logger.LogConfig logger = new Logger.LogConfig() {

		@Override
		public int logLevel() {
			return Logger.LOG_LEVEL;
		}

		@Override
		public String tag() {
			return BookCatalogView.class.getSimpleName();
		}
	};

	private Activity activity;
	private Entity.Book book;

	/**
	 * Index of the bookmarked chapter in ascending (unreversed) order, or -1 when none has been
	 * found; the adapter maps it to the displayed row when sortReversed is set.
	 */
	private int currentPosition = -1;

	/**
	 * Chapter id of the bookmark last acted on; locateCurrentChapter scrolls only when the stored
	 * bookmark differs from it.
	 */
	private String lastChapterId;

	/**
	 * Cleared on the first onResume so the directory load runs only once per instance.
	 */
	private boolean needsLoad = true;
	/**
	 * Records that chapters were stored locally before the load, or that a chapter was opened; the
	 * directory callback reads it through isHasCache.
	 */
	private boolean hasCache = false;
	/**
	 * True while a pull-to-refresh request is outstanding; set in onRefreshBegin, cleared when
	 * there is no network, and read or reset by the callback through the static accessors.
	 */
	private boolean pendingRefresh = false;

	public BookCatalogView(Activity activity, Entity.Book book) {
		this.activity = activity;
		this.book = book;
		// Reads the bookmark with the flag "1" and the current user id, so setData can mark that
		// chapter when the list first arrives.
		Entity.BookMarkInfo markInfo = BookMarkController.getBookMarkByArgs(book.Id, "1",
				UserSession.getUserId(activity));
		lastChapterId = markInfo != null ? markInfo.chapterId : null;
		initViews();
	}

	public void onResume() {
		if (needsLoad) {
			needsLoad = false;

			// A non-empty check time means a directory was stored earlier, so the cached list is
			// shown at once and the time is passed on to the request; otherwise the request gets
			// an empty string.
			String lastCheckTime = AppGlobals.getDataManager().getLastCheckTime(book.Id);
			if (!TextUtils.isEmpty(lastCheckTime)) {
				hasCache = true;
				arrangeChapterList();
			} else {
				hasCache = false;
				lastCheckTime = "";
			}
			// Runs in both branches; an empty string rather than null makes loadFromServer show
			// the progress bar instead of the pull header when the list is empty.
			loadFromServer(lastCheckTime);
		}
	}

	/**
	 * Redraws every row, so download and status labels are rebuilt, then scrolls only if the
	 * bookmark has moved since it was last checked.
	 */
	public void refreshData() {
		adapter.notifyDataSetChanged();
		locateCurrentChapter();
	}

	public View getRootView() {
		return rootView;
	}

	// Accessors for the directory callback and the list's listeners.
	static ChapterAdapter getAdapter(BookCatalogView view) {
		return view.adapter;
	}

	static AmazingListView getListView(BookCatalogView view) {
		return view.listView;
	}

	static Activity getActivity(BookCatalogView view) {
		return view.activity;
	}

	static Entity.Book getBook(BookCatalogView view) {
		return view.book;
	}

	static Logger.LogConfig getLogger(BookCatalogView view) {
		return view.logger;
	}

	static PtrClassicFrameLayout getRefreshLayout(BookCatalogView view) {
		return view.refreshLayout;
	}

	static XXSYHeartbeatProgressBar getProgressBar(BookCatalogView view) {
		return view.progressBar;
	}

	static boolean isHasCache(BookCatalogView view) {
		return view.hasCache;
	}

	static boolean isPendingRefresh(BookCatalogView view) {
		return view.pendingRefresh;
	}

	static void setPendingRefresh(BookCatalogView view, boolean pending) {
		view.pendingRefresh = pending;
	}

	static void setLoadingVisibilityStatic(BookCatalogView view, int visibility) {
		view.setLoadingVisibility(visibility);
	}

	static void reloadChapterList(BookCatalogView view) {
		view.arrangeChapterList();
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(activity);
		rootView = inflater.inflate(R.layout.catalog_layout, null);

		errorView = (LinearLayout) rootView.findViewById(R.id.error);

		sortLayout = (FrameLayout) rootView.findViewById(R.id.sort_layout);
		ascendImage = (ImageView) rootView.findViewById(R.id.ascend_img);
		// Only one of the two sort images is visible at a time; tapping either one swaps them,
		// reverses the adapter's data and jumps back to the first row.
		ascendImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				descendImage.setVisibility(View.VISIBLE);
				ascendImage.setVisibility(View.GONE);
				adapter.toggleSortOrder();
				listView.setSelection(0);
			}
		});

		descendImage = (ImageView) rootView.findViewById(R.id.descend_img);
		descendImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				descendImage.setVisibility(View.GONE);
				ascendImage.setVisibility(View.VISIBLE);
				adapter.toggleSortOrder();
				listView.setSelection(0);
			}
		});

		progressBar = (XXSYHeartbeatProgressBar) rootView.findViewById(R.id.heartbeat_progress_bar);

		refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.pull_to_refresh);
		refreshLayout.setLastUpdateTimeRelateObject(this);
		// A pull sets pendingRefresh before the request so the callback can tell this request
		// apart from the initial load.
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				pendingRefresh = true;
				loadFromServer(null);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pulling is blocked while the heartbeat progress bar is visible, so a pull cannot
				// start on top of the initial load; otherwise the default check on the list
				// decides.
				return progressBar.getVisibility() != View.VISIBLE && PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}
		});

		listView = (AmazingListView) rootView.findViewById(R.id.catalog_list_view);
		// Inflated with the list as parent but not attached, so the pinned header gets the list's
		// layout params.
		stickyHeaderView = activity.getLayoutInflater().inflate(R.layout.catalog_item_sticky_view, listView, false);
		listView.setPinnedHeaderView(stickyHeaderView);
		listView.setmHeaderViewVisible(true);
		listView.setOnItemClickListener(new ChapterClickListener());
		listView.setOnItemLongClickListener(new ChapterLongClickListener());

		adapter = new ChapterAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * Reads the bookmark again and returns early when it has no chapter id or the id matches
	 * lastChapterId. Otherwise it searches the displayed rows and stores the ascending index.
	 * Example: with 10 chapters reversed and the match at row 2, currentPosition becomes 7,
	 * displayPosition maps back to 2, and row 1 is selected so one row above stays in view. If no
	 * row matches, currentPosition keeps its previous value.
	 */
	private void locateCurrentChapter() {
		Entity.BookMarkInfo markInfo = BookMarkController.getBookMarkByArgs(book.Id, "1", UserSession.getUserId(activity));
		String currentChapterId = markInfo == null ? null : markInfo.chapterId;
		if (currentChapterId == null || currentChapterId.length() == 0 || currentChapterId.equals(lastChapterId)) {
			return;
		}

		lastChapterId = currentChapterId;
		for (int i = 0; i < adapter.getCount(); i++) {
			Entity.Chapter chapter = adapter.getItem(i);
			if (chapter.Id.equals(lastChapterId)) {
				currentPosition = adapter.sortReversed ? adapter.getCount() - 1 - i : i;
				break;
			}
		}
		if (currentPosition != -1) {
			int displayPosition = adapter.sortReversed ? adapter.getCount() - 1 - currentPosition : currentPosition;
			// Rows 0 and 1 are selected directly; from row 2 on, the row above the target is
			// selected.
			if ((displayPosition - 1) > 0) {
				listView.setSelection(displayPosition - 1);
			} else {
				listView.setSelection(displayPosition);
			}
		}
	}

	/**
	 * Starts the directory request for this book and user. Without network it shows the error view
	 * (only when the list is empty), ends any pull, hides the progress bar, clears pendingRefresh
	 * and sends nothing.
	 */
	private void loadFromServer(String lastCheckTime) {
		if (!NetworkUtil.isNetworkAvailable()) {
			ToastUtil.showToast(R.string.net_error);
			setLoadingVisibility(View.VISIBLE);
			refreshLayout.refreshComplete();
			progressBar.setVisibility(View.GONE);
			pendingRefresh = false;
			return;
		}
		// A loading indicator is set up only while the list is empty: null (a pull) switches on
		// the refresh layout's pull-to-refresh mode, and any other value shows the heartbeat
		// progress bar.
		if (adapter.getCount() == 0) {
			if (lastCheckTime == null) {
				if (!refreshLayout.isPullToRefresh()) {
					refreshLayout.setPullToRefresh(true);
				}
			} else {
				if (progressBar.getVisibility() != View.VISIBLE) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		}
		Logger.info(logger, "loadFromServer---->111111---->lastCheckTime-->" + lastCheckTime);
		WebWrapper.GetBookDirectoryReq req = new WebWrapper.GetBookDirectoryReq(book.Id, lastCheckTime, UserSession.getUserId(activity));
		// The callback receives the same check time, which tells it whether this was the initial
		// load or a pull.
		WebWrapper.getBookDirectory(req, new DirectoryCallback(this, lastCheckTime));
	}

	/**
	 * Opens the tapped chapter and fetches the book's details first when the book is not stored
	 * locally.
	 */
	private class ChapterClickListener implements AdapterView.OnItemClickListener {
		public static final int CLICK_INTERVAL_MS = 1000;
		private long lastClickTime = 0;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			long currentTime = Calendar.getInstance().getTimeInMillis();
			// Debounce on wall-clock time: only accepted taps move lastClickTime. Example: taps at
			// 0, 600 and 1200 ms after an accepted tap give accepted, rejected with a toast,
			// accepted, because 1200 − 0 > 1000.
			if (currentTime - lastClickTime > CLICK_INTERVAL_MS) {
				lastClickTime = currentTime;
			} else {
				showToast("亲，您点击太快了哦");
				return;
			}

			try {
				Entity.Chapter chapter = adapter.getItem(position);
				Logger.debug(logger, "onItemClick----chapter id: " + chapter.Id);
				Entity.Book localBook = AppGlobals.getDataManager().getBook(book.Id);
				// When the book is missing from the store, a loading dialog covers the book-list
				// request, and the chapter is opened from that callback on success.
				if (localBook == null) {
					showProgress("正在加载章节");
					WebWrapper.getBookList(
							new WebWrapper.GetBookListReq(book.Id, UserSession.getUserId(activity)),
							new WebWrapper.GetBookListCb() {
								@Override
								public void onGetBookList(int code, WebWrapper.GetBookListRsp rsp) {
									// The response can arrive after the activity has started
									// finishing; it then returns without touching the dialog or
									// the UI.
									if (activity.isFinishing()) {
										return;
									}

									// Dismissal is posted to the UI thread because the shown code
									// makes no assumption about which thread runs this callback.
									dismissDialogOnUiThread();

									// Success needs transport code 0, a non-null response and
									// rsp.Code 0. The first book in Data is saved with the default
									// source only if the store lacks it, and it then replaces the
									// book field used to open the chapter.
									if (code == 0 && rsp != null && rsp.Code == 0) {
										List<Entity.Book> books = rsp.Data;
										if (books == null || books.size() == 0) {
											showToast("加载失败");
											return;
										}

										Entity.Book remoteBook = books.get(0);
										if (!AppGlobals.getDataManager().hasBook(book.Id)) {
											AppGlobals.getDataManager().saveBook(remoteBook, UserSession.getDefaultSource());
										}
										book = remoteBook;
										openChapter(chapter);
									} else {
										// Each listed transport code shows its own toast; any
										// other failure, including code 0 with a non-zero
										// rsp.Code, shows nothing.
										switch (code) {
											case 9996:
												showToast("网络异常");
												break;
											case 9997:
												showToast("网络超时");
												break;
											case 9998:
												showToast("网络异常");
												break;
											case 9999:
												showToast("未知错误");
												break;
											default:
												break;
										}
									}
								}
							});
				} else {
					openChapter(chapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns without effect if the chapter, activity or book is missing or the activity is
	 * finishing. Otherwise it stores or reloads the book, makes sure chapters exist in the store,
	 * builds ReadParams and starts ReadActivity.
	 */
	private void openChapter(final Entity.Chapter chapter) {
		if (chapter == null || activity == null || activity.isFinishing() || book == null) {
			return;
		}
		hasCache = true;
		Entity.Book localBook = AppGlobals.getDataManager().getBook(book.Id);
		if (localBook == null) {
			// A book not in the store is saved under the user id; a stored one replaces the field
			// so the reader gets the stored record.
			AppGlobals.getDataManager().saveBook(book, UserSession.getUserId(activity));
		} else {
			book = localBook;
		}
		AppGlobals.getDataManager().updateBook(book, book.Id);

		// When the store holds no chapters for this book, the adapter's current list is saved so
		// the store has a directory for it.
		if (AppGlobals.getDataManager().getChapterCount(book.Id) <= 0) {
			AppGlobals.getDataManager().saveChapters(adapter.getChapters(), book.Id, false);
		}
		XXSYBookShelfFragmentNew.bookOpened = true;
		String progress = "0";
		String contentLength = "1";
		// This bookmark lookup uses the default source rather than the user id. Saved progress and
		// content length are used only when the bookmark points at this chapter; otherwise they
		// stay at "0" and "1".
		Entity.BookMarkInfo markInfo = BookMarkController.getBookMarkByArgs(book.Id, "1", UserSession.getDefaultSource());
		if (markInfo != null && chapter.Id != null && chapter.Id.equals(markInfo.chapterId)) {
			progress = markInfo.reaProgress;
			contentLength = markInfo.chapterContentLength;
		}
		Intent intent = new Intent();
		ReadParams params = new ReadParams();
		params.setBookId(book.Id);
		params.setBookTitle(book.Title);
		params.setAuthor(book.Author);
		params.setChapterId(chapter.Id);
		params.setVolumeId(String.valueOf(chapter.OldVolumeId));
		params.setChapterTitle(chapter.Title);
		params.setReadProgress(progress);
		params.setContentLength(contentLength);
		params.setSource("net");
		Bundle bundle = new Bundle();
		bundle.putSerializable("params", params);
		bundle.putSerializable("book", book);
		intent.putExtras(bundle);
		intent.putExtra("synchronize_read_progress", false);
		// Countdown extras are copied from the host's intent, with 0 as the default rest time.
		if (activity.getIntent() != null) {
			intent.putExtra("count_down_rest_time", activity.getIntent().getLongExtra("count_down_rest_time", 0));
			intent.putExtra("count_down_token", activity.getIntent().getStringExtra("count_down_token"));
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(activity, ReadActivity.class);
		activity.startActivity(intent);
		ActivityHelper.applyTransition(activity);
	}

	private boolean isLoadingDialogShowing() {
		if (loadingDialog != null) {
			return loadingDialog.isShowing();
		}
		return false;
	}

	/**
	 * 从数据库加载目录，把 OldVolumeId 为 999999 的章节移到第一章之后
	 */
	private void arrangeChapterList() {
		ArrayList<Entity.Chapter> chapters = AppGlobals.getDataManager().loadChapters(book.Id);
		if (chapters == null || chapters.size() == 0) {
			if (errorView.getVisibility() != View.VISIBLE) {
				setLoadingVisibility(View.VISIBLE);
			}
			return;
		}
		setLoadingVisibility(View.GONE);

		List<Entity.Chapter> mainChapters = new ArrayList<Entity.Chapter>();
		// A trailing run of 999999 chapters is collected from the end backwards; add(0, …) keeps
		// their original order. Example: [c1, c2, c3, s1, s2] becomes [c1, s1, s2, c2, c3].
		if (chapters.get(chapters.size() - 1).OldVolumeId == 999999) { // 999999 章节在末尾
			for (int i = chapters.size() - 1; i >= 0; i--) {
				Entity.Chapter chapter = chapters.get(i);
				if (chapter.OldVolumeId != 999999)
					break;
				else
					mainChapters.add(0, chapter);
			}
		} else { // 999999 章节在开头，跳过“-”开头的章节
			// Collects leading 999999 chapters and passes over non-999999 chapters whose Id starts
			// with "-", stopping at the first other chapter. Example: [a*, -x, b*, c] gives [a*,
			// b*], and the result is [-x, a*, b*, c].
			for (int i = 0; i < chapters.size(); i++) {
				Entity.Chapter chapter = chapters.get(i);
				if (chapter.OldVolumeId == 999999) {
					mainChapters.add(chapter);
				} else {
					if (chapter.Id.startsWith("-")) {
						continue;
					}
					break;
				}
			}
		}

		// The collected chapters are removed and reinserted after whichever chapter is now first.
		chapters.removeAll(mainChapters);
		chapters.addAll(1, mainChapters);

		adapter.setData(chapters);
	}

	/**
	 * Posted to the UI thread, and the adapter count is read when the runnable executes. VISIBLE
	 * shows the error view and hides the sort bar only if the list is empty; GONE hides the error
	 * view and shows the sort bar only if it has rows; otherwise nothing changes.
	 */
	private void setLoadingVisibility(final int visibility) {
		if (activity == null) {
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (visibility == View.VISIBLE) {
					if (adapter.getCount() == 0) {
						errorView.setVisibility(visibility);
						sortLayout.setVisibility(View.GONE);
					}
				} else {
					if (adapter.getCount() > 0) {
						errorView.setVisibility(visibility);
						sortLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Created on first use by showProgress or showLoadingDialog and shared by both;
	 * dismissLoadingDialog cancels it only while it is showing.
	 */
	LoadingDialog loadingDialog = null;

	private void showProgress(String message) {
		if (loadingDialog == null)
			loadingDialog = new LoadingDialog(activity);
		loadingDialog.show(message);
	}

	private void showUpdatingDialog() {
		showLoadingDialog(R.string.updating_dir);
	}

	/**
	 * Creates the shared dialog if needed and sets its message from a string resource without
	 * calling show.
	 */
	private void showLoadingDialog(int resId) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(activity);
		}
		loadingDialog.setMessage(resId);
	}

	private void dismissLoadingDialog() {
		Logger.debug(logger, "cancel progress dialog------");
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}
	}

	/**
	 * Posts the dismissal to the UI thread and does nothing when there is no activity.
	 */
	private void dismissDialogOnUiThread() {
		try {
			if (activity != null)
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoadingDialog();
					}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showToast(final String text) {
		try {
			if (activity != null)
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(text);
					}
				});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops only the logger reference; views, adapter and activity stay referenced.
	 */
	public void release() {
		logger = null;
	}

	/**
	 * Holds the chapters plus the parallel arrays sectionTitles and sectionCounts, with one entry
	 * for each consecutive run of equal VolumeId. The counts add up to chapters.size(), and
	 * reversal flips all three together.
	 */
	public class ChapterAdapter extends SectionListAdapter {
		private ArrayList<Entity.Chapter> chapters = new ArrayList<Entity.Chapter>();
		private boolean sortReversed = false;

		private String[] sectionTitles;
		private Integer[] sectionCounts;

		/**
		 * A null or empty list is ignored, so the previous data stays. Consecutive chapters with
		 * the same VolumeId form a section, and a non-adjacent repeat starts a new one. Example:
		 * VolumeIds [1,1,2,2,2,1] give counts [2,3,1]. When VolumeName is empty, the title is
		 * built from the VolumeId.
		 */
		public void setData(ArrayList<Entity.Chapter> chapterList) {
			if (chapterList == null || chapterList.isEmpty()) {
				return;
			}
			chapters = chapterList;
			List<String> volumeNames = new ArrayList<String>();
			List<Integer> volumeCounts = new ArrayList<Integer>();
			int preVolumeId = chapterList.get(0).VolumeId;
			String volumeName = chapterList.get(0).VolumeName;
			int count = 0;
			for (int i = 0; i < chapterList.size(); i++) {
				// Records the bookmark's index in this unreversed list; currentPosition is not
				// reset when no chapter matches.
				if (!TextUtils.isEmpty(lastChapterId) && lastChapterId.equals(chapterList.get(i).Id)) {
					currentPosition = i;
				}
				if (preVolumeId != chapterList.get(i).VolumeId) {
					Logger.verbose(logger, "MyAdapter---->setData----->volumeName-->"
							+ count + ", " + preVolumeId + ", " + volumeName);
					if (TextUtils.isEmpty(volumeName)) {
						volumeNames.add("第" + preVolumeId + "卷");
					} else {
						volumeNames.add(volumeName);
					}
					volumeCounts.add(count);
					count = 0;
					preVolumeId = chapterList.get(i).VolumeId;
					volumeName = chapterList.get(i).VolumeName;
				}
				count++;
			}
			if (count != 0) {
				if (TextUtils.isEmpty(volumeName)) {
					volumeNames.add("第" + preVolumeId + "卷");
				} else {
					volumeNames.add(volumeName);
				}
				volumeCounts.add(count);
			}
			sectionTitles = new String[volumeNames.size()];
			sectionCounts = new Integer[volumeCounts.size()];
			for (int m = 0; m < volumeNames.size(); m++) {
				sectionTitles[m] = volumeNames.get(m);
				sectionCounts[m] = volumeCounts.get(m);
				Logger.verbose(logger, "MyAdapter----->setData---->"
						+ sectionCounts[m] + ", " + sectionTitles[m]);
			}
			if (activity == null) {
                return;
            }
			// Reversal and notification run on the UI thread; a new list is reversed when
			// sortReversed is already set, so it matches the displayed order.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (sortReversed) {
						reverseItems();
					}
					if (currentPosition != -1) {
						notifyDataSetChanged();
						if ((currentPosition - 1) > 0) {
							listView.setSelection(currentPosition - 1);
						} else {
							listView.setSelection(currentPosition);
						}
					} else {
						notifyDataSetChanged();
					}
				}
			});
		}

		@Override
		public void setPinnedHeaderAlpha(View headerView, int firstVisibleItem, int alpha) {
			TextView header = (TextView) headerView;
			final int sectionPosition = getSectionForPosition(firstVisibleItem);
			Object volumeName = getSections()[sectionPosition];
			header.setText(volumeName.toString());
			header.setBackgroundColor(0xFFF2F2F2);
		}

		@Override
		protected void bindHeader(View headerView, int section, boolean displaySectionHeader) {
			TextView headerTitleText = (TextView) headerView.findViewById(R.id.sticky_view);
			if (displaySectionHeader) {
				headerTitleText.setVisibility(View.VISIBLE);
				headerTitleText.setText(sectionTitles[getSectionForPosition(section)]);
			} else {
				headerTitleText.setVisibility(View.GONE);
			}
		}

		@Override
		protected void updateDivider(View v, int position, int section) {
			int totalCount = getSectionEndPosition(section);
			if (totalCount < 0) {
				return;
			}

			View dividerView = v.findViewById(R.id.divider);
			if (position == totalCount) {
				dividerView.setVisibility(View.GONE);
			} else {
				dividerView.setVisibility(View.VISIBLE);
			}
		}

		public ArrayList<Entity.Chapter> getChapters() {
			return chapters;
		}

		@Override
		public int getPositionForSection(int section) {
			int sCount = sectionTitles.length;
			if (section <= 0)
				section = 0;
			else if (section >= sCount)
				section = sCount - 1;
			int totalCount = 0;
			for (int i = 0; i < sCount; i++) {
				if (section == i)
					break;
				totalCount += sectionCounts[i];
			}
			return totalCount;
		}

		@Override
		public int getSectionForPosition(int position) {
			int count = 0;
			int currentSection = 0;
			while (currentSection < sectionTitles.length) {
				int sectionCount = sectionCounts[currentSection];
				if (position >= count && position < (count + sectionCount)) {
					return currentSection;
				}
				count += sectionCount;
				currentSection++;
			}
			return 0;
		}

		@Override
		protected void onSectionDetached(int firstVisibleSection) {
		}

		@Override
		public Object[] getSections() {
			return sectionTitles;
		}

		@Override
		public int getCount() {
			return chapters.size();
		}

		@Override
		public Entity.Chapter getItem(int position) {
			return chapters.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is only the row index, so ids change when the order is reversed.
			return position;
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ChapterViewHolder holder;
			View view;
			// Row views are recycled through the holder stored in the tag, so every label and
			// colour is set again on each bind.
			if (convertView == null) {
				holder = new ChapterViewHolder();
				LayoutInflater inflater = LayoutInflater.from(activity);
				view = inflater.inflate(R.layout.catalog_item, null);
				holder.titleView = (TextView) view.findViewById(R.id.chapter_title);
				holder.downloadStateView = (TextView) view.findViewById(R.id.download_state);
				holder.feeStateView = (TextView) view.findViewById(R.id.fee_state);
				holder.modifyStateView = (TextView) view.findViewById(R.id.modify_state);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ChapterViewHolder) view.getTag();
			}
			final Entity.Chapter chapter = getItem(position);
			holder.titleView.setText(chapter.Title == null ? "" : chapter.Title.trim());
			holder.titleView.setTextColor(activity.getResources().getColor(R.color.black_333));
			// A chapter with IsChanging 1 shows only the modify label. Otherwise a downloaded
			// chapter shows the download label, and an undownloaded one shows the fee label unless
			// IsVip is 1.
			if (chapter.IsChanging == 1) {
				holder.modifyStateView.setVisibility(View.VISIBLE);
				holder.downloadStateView.setVisibility(View.GONE);
				holder.feeStateView.setVisibility(View.GONE);
			} else {
				holder.modifyStateView.setVisibility(View.GONE);
				if (AppGlobals.getDataManager().isChapterDownloaded(chapter.BookId, chapter.Id)) {
					holder.downloadStateView.setVisibility(View.VISIBLE);
					holder.feeStateView.setVisibility(View.GONE);
				} else {
					holder.downloadStateView.setVisibility(View.GONE);
					if (chapter.IsVip == 1) {
						holder.feeStateView.setVisibility(View.GONE);
					} else {
						holder.feeStateView.setVisibility(View.VISIBLE);
					}
				}
			}
			if (currentPosition != -1) {
				if (!sortReversed) {
					if (position == currentPosition) {
						holder.titleView.setTextColor(activity.getResources().getColor(R.color.brown));
					} else {
						holder.titleView.setTextColor(activity.getResources().getColor(R.color.black_333));
					}
				} else {
					// Maps the ascending index to the displayed row. Example: size 10 and
					// currentPosition 7 highlight row 2.
					if (position == chapters.size() - currentPosition - 1) {
						holder.titleView.setTextColor(activity.getResources().getColor(R.color.brown));
					} else {
						holder.titleView.setTextColor(activity.getResources().getColor(R.color.black_333));
					}

				}
			}
			return view;
		}

		/**
		 * Clamps like getPositionForSection and returns the index of the section's last row; -1
		 * comes back only when there are no sections.
		 */
		public int getSectionEndPosition(int section) {
			int sCount = sectionTitles.length;
			if (section <= 0)
				section = 0;
			else if (section >= sCount)
				section = sCount - 1;
			int totalCount = 0;
			for (int i = 0; i < sCount; i++) {
				totalCount += sectionCounts[i];

				if (i == section) {
					totalCount -= 1;
					return totalCount;
				}
			}

			return -1;
		}

		/**
		 * All three are reversed together so section ranges keep matching the rows.
		 */
		private void reverseItems() {
			Collections.reverse(chapters);
			reverseArray(sectionTitles);
			reverseArray(sectionCounts);
		}

		private void reverseArray(Object[] array) {
			if (array == null) {
				return;
			}
			int length = array.length;
			// Swaps mirrored pairs up to the middle; with an odd length the middle element stays
			// in place.
			for (int i = 0; i < length / 2; ++i) {
				Object temp = array[i];
				array[i] = array[length - i - 1];
				array[length - i - 1] = temp;
			}
		}

		/**
		 * Flips the flag and reverses in place, so applying it twice restores the original order.
		 */
		private void toggleSortOrder() {
			sortReversed = !sortReversed;
			reverseItems();
			notifyDataSetChanged();
		}
	}

	public class ChapterViewHolder {
		TextView titleView;
		TextView downloadStateView;
		TextView feeStateView;
		TextView modifyStateView;
	}

	/**
	 * Builds a two-option bottom list dialog for a chapter whose cache file exists at the cache
	 * prefix plus bookId/chapterId.
	 */
	class ChapterLongClickListener implements AdapterView.OnItemLongClickListener {

		final BookCatalogView catalogView = BookCatalogView.this;

		private ChapterLongClickListener() {
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
											  int position, long id) {
			Entity.Chapter chapter = adapter.getItem(position);
			if (chapter == null)
				return true;

			String fileName = AppConstants.CACHE_PATH_PREFIX + chapter.BookId
					+ "/" + chapter.Id;
			if (FileUtils.exists(fileName)) {
				String[] items = new String[]{"删除缓存", "清空缓存"};
				final BottomListDialog listDialog = new BottomListDialog(
						activity, items, false, -1);
				listDialog.setOnItemClickListener(new ChapterDownloadMenuListener(this,
						fileName, chapter, listDialog));
			}
			// Always returns true so the long press is consumed and no item click follows it.
			return true;
		}

	}
}
