/*
 * Handles a tap on a push notification delivered through Umeng and sends the user to the main
 * screen, a web page or the book reader. onMessage parses the JSON "body" extra and routes on the
 * integer "extra.pushType". The main-screen and web routes are posted to a main-looper Handler and
 * run in dispatchMessage. The reading route runs directly through openPushRead, openBookById,
 * openChapter and startRead, and each step fetches missing book or chapter data through WebWrapper
 * callbacks before going on. The static XXSYMainActivity.mainStarted flag is checked and set
 * before the main activity is launched from here. onResume repeats the routing for intents whose
 * extras carry "pushType" directly.
 */
package com.nornenix.push;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.message.UmengNotifyClickActivity;
import com.nornenix.ActivityHelper;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.XXSYMainActivity;
import com.nornenix.app.webservice.Entity.Book;
import com.nornenix.app.webservice.Entity.BookMarkInfo;
import com.nornenix.app.webservice.Entity.Chapter;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.app.webservice.WebWrapper.GetBookDirectoryCb;
import com.nornenix.app.webservice.WebWrapper.GetBookDirectoryReq;
import com.nornenix.app.webservice.WebWrapper.GetBookDirectoryRsp;
import com.nornenix.app.webservice.WebWrapper.GetBookListCb;
import com.nornenix.app.webservice.WebWrapper.GetBookListReq;
import com.nornenix.app.webservice.WebWrapper.GetBookListRsp;
import com.nornenix.bookread.BookMarkController;
import com.nornenix.bookread.ReadActivity;
import com.nornenix.bookread.ReadParams;
import com.nornenix.bookshelf.XXSYBookShelfFragmentNew;
import com.nornenix.UserSession;
import com.nornenix.FileUtils;
import com.nornenix.Logger;
import com.nornenix.ToastUtil;
import com.nornenix.BookStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * This activity is responsible to handle notification message events from Umeng Push. 当用户点击
 * 友盟 推送 通知消息的时候这个Activity被调用。
 */
public class PushBActivity extends UmengNotifyClickActivity {

	/**
	 * Log configuration passed to every Logger call in this class, tagged with the simple class
	 * name.
	 */
	private static final Logger.LogConfig logConfig = new Logger.LogConfig() {

		@Override
		public int logLevel() {
			return Logger.DEFAULT_LEVEL;
		}

		@Override
		public String tag() {
			return PushBActivity.class.getSimpleName();
		}
	};

	/**
	 * 消息
	 */
	private Handler handler;

	/**
	 * Base value for the handler's message ids; each id below adds a fixed offset to it, so
	 * msgGoMain is the base plus one.
	 */
	private final int msgStart = 0x01210000;
	private final int msgGoMain = msgStart + 1;
	private final int msgOpenWeb = msgStart + 2;

	private final int msgReserved = msgStart + 3;
	private final int msgToast = msgStart + 4;

	/**
	 * Static handler that holds an explicit activity reference and forwards every message to
	 * dispatchMessage on the looper it was built with, which onCreate sets to the main looper.
	 */
	private static class MessageHandler extends Handler {
		final PushBActivity activity;

		MessageHandler(PushBActivity activity, Looper looper) {
			super(looper);
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			activity.dispatchMessage(msg);
		}

	}

	/**
	 * Runs on the main looper. msgOpenWeb calls launchMain first and then opens the page, which
	 * finishes this activity; msgToast expects a String in obj; any other id is ignored.
	 */
	private void dispatchMessage(Message msg) {
		switch (msg.what) {
		case msgGoMain: {
			goToMain();

		}
			break;
		case msgOpenWeb: {

			String url = (String) msg.obj;

			launchMain();
			openWebPage(url);
		}

			break;
		case msgToast: {
			String tip = (String) msg.obj;

			ToastUtil.show(tip);
			break;
		}

		default: {
			// do nothing here

			break;
		}
		}

	}

	// 目录排序后（文件夹在前，其余按名称）取第一个文件名
	private String findFirstChapterFile(String bookid) {
		// The argument is a directory path. Any failure is caught and gives null, including a path
		// that is not a directory (listFiles gives null and Arrays.asList throws) and an empty
		// directory (get(0) throws).
		try {
			File dir = new File(bookid);
			List<File> files = Arrays.asList(dir.listFiles());
			// Directories sort before files, then everything sorts by name: entries "b.txt", "a"
			// (a directory) and "c.txt" sort to a, b.txt, c.txt, so "a" is returned.
			Collections.sort(files, new Comparator<File>() {
				public int compare(File first, File second) {
					if (first.isDirectory() && second.isFile()) {
						return -1;
					}
					if (first.isFile() && second.isDirectory()) {
						return 1;
					}
					return first.getName().compareTo(second.getName());
				}
			});
			return files.get(0).getName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Hands the URL to XXSYPushActivity under "web_activity_url", then finishes this activity so
	 * going back does not return here.
	 */
	void openWebPage(String url) {
		Intent intent = new Intent(this, XXSYPushActivity.class);
		intent.putExtra("web_activity_url", url);
		startActivity(intent);
		ActivityHelper.applyExitTransition(PushBActivity.this);
		finish();

	}

	/**
	 * Unlike goToMain, this does not finish the activity, because its callers go on to start
	 * another screen. The flag is set before startActivity, and any Throwable is ignored.
	 */
	void launchMain() {

		try {

			if (!XXSYMainActivity.mainStarted) {
				XXSYMainActivity.mainStarted = true;
				Intent goMain = new Intent(this, XXSYMainActivity.class);
				startActivity(goMain);
				ActivityHelper.applyExitTransition(PushBActivity.this);
			}

		} catch (Throwable t) {
			// 忽略异常
		}

	}

	/**
	 * Posts to the main-looper handler. The handler is created in onCreate, so this must not be
	 * called before it.
	 */
	void sendMessage(int msgID, Object info) {
		Message msg = Message.obtain();
		msg.what = msgID;
		msg.obj = info;
		handler.sendMessage(msg);
	}

	/**
	 * When the main activity is already flagged as started, nothing happens and this activity
	 * stays open.
	 */
	void goToMain() {
		try {

			if (!XXSYMainActivity.mainStarted) {
				XXSYMainActivity.mainStarted = true;
				Intent goMain = new Intent(this, XXSYMainActivity.class);

				startActivity(goMain);
				ActivityHelper.applyExitTransition(PushBActivity.this);
				finish();
			}
		} catch (Throwable t) {
			// 忽略异常
		}
	}

	/**
	 * Decides whether the chapter list must be fetched before reading. With a stored catalog id,
	 * reading starts at once when no chapter is requested or the chapter is already stored;
	 * otherwise the directory is fetched and cached. Without a catalog id, the directory is
	 * requested with a null catalog id before reading.
	 */
	protected void openChapter(final Book book, final String bookId,
			final String chapterId) {

		String _catalogId = AppGlobals.getDataManager().getCatalogId(bookId);// 查询目录id

		// 本地已存有目录id
		if (!TextUtils.isEmpty(_catalogId)) {
			// 如果当前章节id为空或者已存储过
			if (TextUtils.isEmpty(chapterId)
					|| AppGlobals.getDataManager().hasChapters(chapterId)) {
				startRead(book, chapterId);
			} else {
				// Results are reported through sendMessage, so the toasts are shown on the main
				// looper whatever thread delivers this callback.
				WebWrapper.getBookDirectory(new GetBookDirectoryReq(bookId,
						_catalogId, UserSession.getToken()),
						new GetBookDirectoryCb() {

							@Override
							public void onGetBookDirectory(int err,
									GetBookDirectoryRsp rsp) {
								if (err == 0 && rsp != null) {
									if (rsp.Code == 0) {
										ArrayList<Chapter> queryBooks = rsp.Data;
										if (null != queryBooks
												&& !queryBooks.isEmpty()) {
											AppGlobals
													.getDataManager()
													.cacheChapters(rsp.Data,
															bookId);
											startRead(book, chapterId);
										} else {
											sendMessage(msgToast, "加载失败");
										}
									} else {

										sendMessage(msgToast, "加载失败");
									}
								} else {
									// Failure codes map to toasts: 9996 and 9998 share one
									// message, 9997 and 9999 each have their own, and any other
									// code shows nothing.
									switch (err) {
									case 9996:
									case 9998: {
										sendMessage(msgToast, "网络异常");
										break;
									}
									case 9997:
										sendMessage(msgToast, "网络超时");
										break;
									case 9999:
										sendMessage(msgToast, "未知错误");
										break;
									default:
										break;
									}
								}
							}
						});
			}

		} else {
			// A non-empty reply is stored with saveBookInfo, markBookAdded and saveChapters,
			// rather than cacheChapters as in the branch above.
			WebWrapper.getBookDirectory(new GetBookDirectoryReq(bookId, null,
					UserSession.getToken()), new GetBookDirectoryCb() {

				@Override
				public void onGetBookDirectory(int err, GetBookDirectoryRsp rsp) {
					if (err == 0 && rsp != null) {
						if (rsp.Code == 0) {
							ArrayList<Chapter> queryBooks = rsp.Data;
							if (null != queryBooks && !queryBooks.isEmpty()) {
								AppGlobals.getDataManager().saveBookInfo(book,
										bookId);
								AppGlobals.getDataManager().markBookAdded(
										bookId);// 添加到书架

								AppGlobals.getDataManager().saveChapters(
										rsp.Data, bookId);
								startRead(book, chapterId);
							} else {
								sendMessage(msgToast, "加载失败");
							}
						} else {

							sendMessage(msgToast, "加载失败");
						}
					} else {
						switch (err) {
						case 9996:
						case 9998: {
							sendMessage(msgToast, "网络异常");
							break;
						}
						case 9997:
							sendMessage(msgToast, "网络超时");
							break;
						case 9999:
							sendMessage(msgToast, "未知错误");
							break;
						default:
							break;
						}
					}
				}
			});
		}

	}

	/**
	 * Chooses the start point in this order: the bookmark when no chapter is named and a bookmark
	 * exists; otherwise the first entry of the local book directory when chapterid is null and
	 * that directory exists; otherwise the given chapterid. A null book only shows a toast.
	 */
	private void startRead(Book book, String chapterid) {
		if (null == book) {
			sendMessage(msgToast, "书籍加载失败");
			return;
		}
		XXSYBookShelfFragmentNew.bookOpened = true;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		ReadParams params = new ReadParams();

		// 获取书签
		BookMarkInfo bookMark = BookMarkController
				.getBookMarkByArgs(book.Id, "1",
						UserSession.getToken());
		// Empty and null differ below: with chapterid "" and no bookmark, the null check fails, so
		// "" itself becomes the chapter id.
		if (TextUtils.isEmpty(chapterid) && bookMark != null) {// 没有指定章节且有书签时，根据书签进行回看
			params.setChapterId(bookMark.chapterId);
			params.setReadProgress(bookMark.reaProgress);
			params.setChapterLength(bookMark.chapterContentLength);
		} else {
			// 本地存在书籍缓存目录时，取其中第一个章节文件
			String bookpath = BookStorage.getBookDir() + "/" + book.Id;
			if (chapterid == null && FileUtils.exists(bookpath)) {
				Logger.debug(logConfig, "goToReadActivity---file is exist");
				params.setChapterId(findFirstChapterFile(bookpath));
				// The non-bookmark branches both start at progress "0" with chapter length "1",
				// passed as strings.
				params.setReadProgress("0");
				params.setChapterLength("1");

			} else {
				Logger.debug(logConfig,
						"goToReadActivity---file is not exist");
				params.setChapterId(chapterid);
				params.setReadProgress("0");
				params.setChapterLength("1");

			}

		}

		// The main activity is started (when not yet flagged) before the reader, so the two
		// launches happen in that order.
		launchMain();
		params.setBookId(book.Id);
		params.setBookTitle(book.Title);
		params.setBookAuthor(book.Author);
		params.setSource("net");
		bundle.putSerializable("params", params);

		bundle.putSerializable("book", book);
		intent.putExtras(bundle);
		// With CLEAR_TOP, a ReadActivity already in the task has the activities above it cleared
		// and receives this intent. Progress sync is turned off through the
		// "synchronize_read_progress" extra.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("synchronize_read_progress", false);
		intent.setClass(this, ReadActivity.class);
		startActivity(intent);
		ActivityHelper.applyExitTransition(PushBActivity.this);
		finish();

	}

	/**
	 * A null id shows a toast and stops. A book that is not stored locally is fetched with
	 * getBookList and saved when hasBook is false. It is then read back from the data manager, so
	 * openChapter receives the stored copy rather than the reply object.
	 */
	private void openBookById(final String bookId, final String chapterid,
			final int openType) {
		if (null == bookId) {
			sendMessage(msgToast, "此书已下架");
			return;
		}
		final Book book = AppGlobals.getDataManager().getBookById(bookId);

		if (book == null) {// 如果本地不存在书籍需要请求接口获取
			Logger.debug(logConfig,
					"getBook book is null, bookId,chapterid: " + bookId
							+ ", " + chapterid);
			WebWrapper.getBookList(new GetBookListReq(bookId, UserSession.getToken()),
					new GetBookListCb() {

						@Override
						public void onGetBookList(int err, GetBookListRsp rsp) {
							// Any non-zero err, null reply or non-zero Code ends here. If err is 0
							// but Code is non-zero, the switch reaches its default case and no
							// toast is shown.
							if (err != 0 || rsp == null || rsp.Code != 0) {
								switch (err) {
								case 9996:
								case 9998: {
									sendMessage(msgToast, "网络异常");
									break;
								}
								case 9997:
									sendMessage(msgToast, "网络超时");
									break;
								case 9999:
									sendMessage(msgToast, "未知错误");
									break;
								default:
									break;
								}
								return;
							}

							List<Book> temp = rsp.Data;
							if (temp == null || temp.size() <= 0) {
								sendMessage(msgToast, "加载失败");
								return;

							}
							Book book = temp.get(0);
							if (!AppGlobals.getDataManager().hasBook(bookId)) {
								AppGlobals.getDataManager().saveBook(book,
										Integer.parseInt(UserSession.getToken())
										);

							}
							openChapter(
									AppGlobals.getDataManager()
											.getBookById(bookId), bookId,
									chapterid);

						}
					});

		} else {

			Logger.debug(logConfig,
					"getBook book is not null, bookId,chapterid: " + bookId
							+ ", " + chapterid);
			openChapter(book, bookId, chapterid);

		}
	}

	/**
	 * The bookmark shortcut needs all three conditions: opentype 1, a bookmark, and a locally
	 * stored book. It opens the reader at the bookmark without the CLEAR_TOP flag or the sync
	 * extra that startRead sets. Any other combination goes through openBookById.
	 */
	private void openPushRead(final String bookId, final String chapterid,
			final int openType) {

		Logger.debug(logConfig, "push gotoread>>>" + bookId);
		Book book = AppGlobals.getDataManager().getBookById(bookId);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		ReadParams params = new ReadParams();

		// 获取书签
		BookMarkInfo bookMark = BookMarkController
				.getBookMarkByArgs(bookId, "1",
						UserSession.getToken());

		if (bookMark != null && openType == 1 && book != null) {// 有书签且打开方式为1时，根据书签进行回看

			launchMain();
			params.setChapterName(bookMark.chapterName);
			params.setChapterId(bookMark.chapterId);
			params.setReadProgress(bookMark.reaProgress);
			params.setChapterLength(bookMark.chapterContentLength);

			params.setBookId(bookId);
			params.setBookTitle(book.Title);
			params.setBookAuthor(book.Author);
			params.setSource("net");
			bundle.putSerializable("params", params);

			bundle.putSerializable("book", book);
			intent.putExtras(bundle);
			intent.setClass(this, ReadActivity.class);
			startActivity(intent);
			finish();
		} else {
			openBookById(bookId, chapterid, openType);

		}

	}

	/**
	 * 获取app的状态
	 */
	private int getTopState() {
		// Returns 1 when the first of up to 20 running tasks has a top activity in the hard-coded
		// package, 2 when only a later task does, and 3 otherwise.
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> rt = am.getRunningTasks(20);

		if (rt.get(0).topActivity.getPackageName().equals("com.nornenix")) {
			return 1;
		} else {
			for (RunningTaskInfo task : rt) {
				if (task.topActivity.getPackageName().equals("com.nornenix")) {
					return 2;
				}
			}
			return 3;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(logConfig, "onMessage:" + XXSYMainActivity.mainStarted);
		// The handler is bound to the main looper, so everything in dispatchMessage runs on the UI
		// thread.
		handler = new MessageHandler(PushBActivity.this, Looper.getMainLooper());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The body is expected to hold an "extra" object with an integer "pushType" and an optional
	 * string "pushParameter". Type 0 goes to main; types 1 and 2 go to main and then the web page;
	 * type 3 opens the reader for a "readpage" URL; other types do nothing. Any Throwable falls
	 * back to main.
	 */
	@Override
	public void onMessage(Intent intent) {
		super.onMessage(intent);
		try {
			Logger.debug(logConfig, "onMessage: receive");
			if (intent == null) {
				return;
			}
			String msg = intent.getStringExtra("body");
			Logger.debug(logConfig, "onMessage:" + msg);
			// The substring test filters out bodies before JSON parsing, and any body without
			// "pushType" goes to main.
			if (TextUtils.isEmpty(msg) || !msg.contains("pushType")) {
				sendMessage(msgGoMain, null);
				return;
			}

			JsonObject job = new JsonParser().parse(msg).getAsJsonObject();// 将json数据转为JsonObject对象
			// A missing or non-object "extra" makes this line throw, and the final catch then
			// routes to main.
			JsonObject ext = job.get("extra").getAsJsonObject();

			if (ext == null) {
				sendMessage(msgGoMain, null);
				return;
			}
			JsonElement pushType = ext.get("pushType");// json数据对象值
			int intpushType = pushType.getAsInt();

			if (intpushType == 0) {
				sendMessage(msgGoMain, null);

				return;
			} else if (intpushType == 1 || intpushType == 2) {
				if (ext.has("pushParameter")) {

					JsonElement pushurl = ext.get("pushParameter");// json数据对象值
					final String url = pushurl.getAsString();
					// Both messages are queued in this order on one looper. goToMain runs first
					// and leaves the flag true, so the launchMain call in msgOpenWeb does nothing
					// and only the web page opens.
					sendMessage(msgGoMain, null);
					sendMessage(msgOpenWeb, url);
				}

				return;
			} else if (intpushType == 3) {
				if (ext.has("pushParameter")) {
					JsonElement pushurl = ext.get("pushParameter");// json数据对象值
					final String url = pushurl.getAsString();

					if (TextUtils.isEmpty(url) || !url.contains("readpage")) {
						sendMessage(msgGoMain, null);
						return;
					} else {
						// Example: "x/readpage?bookid=12&chapterid=34&opentype=1" gives the query
						// "bookid=12&chapterid=34&opentype=1" and three parameters, so bookid is
						// "12", chapterid is "34" and opentype is 1. Matching uses contains in
						// that order of checks. A query with only one parameter goes to main.
						String[] arrStr = url.split("[?]");
						if (arrStr.length <= 1) {
							sendMessage(msgGoMain, null);
							return;
						}
						String query = arrStr[1];
						String[] mArr = query.split("&");
						if (mArr.length > 1) {
							String bookid = null;
							String chapterid = null;
							int opentype = 0;

							for (String param : mArr) {
								if (param.contains("bookid")) {
									bookid = param.replace("bookid=", "");
								} else if (param.contains("chapterid")) {
									chapterid = param.replace("chapterid=", "");
								} else if (param.contains("opentype")) {
									// A non-numeric opentype throws here, and the final catch
									// sends the user to main.
									opentype = Integer.parseInt(param
											.replace("opentype=", ""));
								}
							}

							Logger.debug(logConfig, "onMessage()>>>bookid:"
									+ bookid + ";chapterid:" + chapterid
									+ ";openType:" + opentype);

							// The reading route is called directly rather than through the
							// handler.
							openPushRead(bookid, chapterid, opentype);

						} else {
							sendMessage(msgGoMain, null);
						}
					}

				} else {
					sendMessage(msgGoMain, null);
				}
			}

		} catch (Throwable t) {
			sendMessage(msgGoMain, null);

			return;

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that the following onResume reads the newest extras.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Here "pushType" is read as a string extra. Type 0 finishes the activity, types 1 and 2
		// post only msgOpenWeb, and type 3 parses the same readpage query. Unlike onMessage,
		// inputs that do not match just return without going to main.
		Bundle extras = getIntent().getExtras();

		if (extras != null) {

			Set<String> keys = extras.keySet();

			if (keys.contains("pushType")) {
				String pushT = extras.getString("pushType");
				int intpushType = Integer.parseInt(pushT);

				if (intpushType == 0) {
					this.finish();
					return;
				} else if (intpushType == 1 || intpushType == 2) {
					if (keys.contains("pushParameter")) {
						String url = extras.getString("pushParameter");
						sendMessage(msgOpenWeb, url);
					}

				} else if (intpushType == 3) {

					if (keys.contains("pushParameter")) {
						String url = extras.getString("pushParameter");
						if (TextUtils.isEmpty(url) || !url.contains("readpage")) {
							return;
						} else {

							String[] arrStr = url.split("[?]");
							if (arrStr.length <= 1) {
								return;
							}
							String query = arrStr[1];
							String[] mArr = query.split("&");
							if (mArr.length > 1) {
								String bookid = null;
								String chapterid = null;
								int opentype = 0;

								for (String param : mArr) {
									if (param.contains("bookid")) {
										bookid = param.replace("bookid=", "");
									} else if (param.contains("chapterid")) {
										chapterid = param.replace("chapterid=",
												"");
									} else if (param.contains("opentype")) {
										opentype = Integer.parseInt(param
												.replace("opentype=", ""));
									}
								}

								Logger.debug(logConfig,
										"onResume()>>>bookid:" + bookid
												+ ";chapterid:" + chapterid
												+ ";openType:" + opentype);

								openPushRead(bookid, chapterid, opentype);
							}
						}
					}

				}

			}
		}

	}
}
