/*
 * Bridges a WebView's page script to native app features: each @JavascriptInterface method either
 * answers a query directly (device, version, session, network), starts an activity or service,
 * hands the event to a host-registered listener, or posts a message to mHandler so dialogs,
 * toasts, download progress and some navigation run on the handler's thread. Reading goes getBook
 * → checkChapter → goToReadActivity, fetching book metadata and the chapter directory through
 * WebWrapper into the local BookDatabase when they are missing. Downloading goes beginDownload →
 * downloadContent, which reports progress to OnDownloadListener through DOWNLOADING and
 * DOWNLOAD_END messages. mContext is shared by nearly every method and is often cast to Activity,
 * so the host must be an Activity; setContext can replace it later. Payment calls build requests
 * for the WeChat, QQ and Alipay SDKs from JSON or order strings sent by the page.
 */
package com.nornenix.javascript;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.nornenix.GlobalSettings;
import com.nornenix.UserSession;
import com.nornenix.ToastUtil;
import com.nornenix.NetworkUtil;
import com.nornenix.PermissionUtils;
import com.nornenix.FileUtils;
import com.nornenix.AppConstants;
import com.nornenix.BookStorage;
import com.nornenix.Logger;
import com.nornenix.ChannelUtils;
import com.nornenix.ActivityHelper;
import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.BookDatabase;
import com.nornenix.app.XXSYLoadPageActivity;
import com.nornenix.app.XXSYMainActivity;
import com.nornenix.app.XXSYSearchActivity;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.Entity.Book;
import com.nornenix.app.webservice.Entity.BookFolder;
import com.nornenix.app.webservice.Entity.BookMarkInfo;
import com.nornenix.app.webservice.Entity.Chapter;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.app.webservice.WebWrapper.GetAllChapteDetailCb;
import com.nornenix.app.webservice.WebWrapper.GetAllChapteDetailReq;
import com.nornenix.app.webservice.WebWrapper.GetBookDirectoryCb;
import com.nornenix.app.webservice.WebWrapper.GetBookDirectoryReq;
import com.nornenix.app.webservice.WebWrapper.GetBookDirectoryRsp;
import com.nornenix.app.webservice.WebWrapper.GetBookListCb;
import com.nornenix.app.webservice.WebWrapper.GetBookListReq;
import com.nornenix.app.webservice.WebWrapper.GetBookListRsp;
import com.nornenix.app.webservice.WebWrapper.GetChapteDetailCb;
import com.nornenix.app.webservice.WebWrapper.GetChapteDetailRsp;
import com.nornenix.bookdir.BookCatalogActivity;
import com.nornenix.bookread.BookMarkController;
import com.nornenix.bookread.ReadParams;
import com.nornenix.bookread.ReadActivity;
import com.nornenix.bookshelf.XXSYBookShelfFragmentNew;
import com.nornenix.download.DownloadService;
import com.nornenix.download.XXSYBookDownloadActivity;
import com.nornenix.filemanager.jni.Security;
import com.nornenix.login.LoginHelper;
import com.nornenix.online.OnlineBookInfo;
import com.nornenix.online.XXSYHdongActivity;
import com.nornenix.online.XXSYPublishCommentActivity;
import com.nornenix.thirdplatform.AnalyticsTracker;
import com.nornenix.thirdplatform.ShareDialog;
import com.nornenix.thirdplatform.ShareDialog2;
import com.nornenix.thirdplatform.SharePlatform;
import com.nornenix.thirdplatform.scan.activity.CaptureActivity;
import com.nornenix.view.BaseDialog;
import com.nornenix.view.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JavascriptAction {
	/**
	 * Logging config passed to every Logger call in this class: the level comes from
	 * Logger.LOG_LEVEL and the tag is this class's simple name.
	 */
	private final Logger.LogConfig log = new Logger.LogConfig() {
		@Override
		public int logLevel() {
			return Logger.LOG_LEVEL;
		}

		@Override
		public String tag() {
			return JavascriptAction.class.getSimpleName();
		}
	};

	/**
	 * Message codes dispatched by mHandler.handleMessage; sendMsg and sendEmptyMsg post them so
	 * work started from page script reaches the handler's thread. RQF_ALIPAY and SHARE are
	 * accepted and do nothing there.
	 */
	private final int LOGIN = 1003;
	private final int SHOW_PROGRESS_DIALOG = 1004;
	private final int DISMISS_PROGRESS_DIALOG = 1005;
	private final int SHOW_TOAST = 1006;
	private final int RQF_ALIPAY = 1007;
	private final int DOWNLOAD_END = 1008;
	private final int ADD_TO_HISTORY = 1009;
	private final int ADD_TO_FAV = 1010;
	private final int SHARE = 1011;
	private final int DOWNLOADING = 1012;
	private final int PHONE = 1013;
	private final int GOTO_DETAIL_ACTIVITY = 1014;
	private final int GOTO_HUODONG_ACTIVITY = 1015;
    private final int GOTO_SEARCH_ACTIVITY = 1016;

	/**
	 * Debounce window in milliseconds: a tap on a debounced action within 1000 ms of the last
	 * accepted tap of the same action is rejected with a toast.
	 */
	private final int MIN_CLICK_DELAY_TIME = 1000;

	/**
	 * Last accepted tap time per debounced action, kept separately so that, for example, a read
	 * tap does not block a comment tap. Starting at 0 means the first tap always passes.
	 */
	private long lastMoreCommentClickTime = 0;
	private long lastDirectoryClickTime = 0;
	private long lastCommentClickTime = 0;
	private long lastReadClickTime = 0;
	private long lastDownloadClickTime = 0;

	/**
	 * Handler bound to the looper of the thread that builds this object. Page script reaches the
	 * bridge methods on a WebView background thread, so dialogs, toasts and some navigation are
	 * routed through this handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				showProgressDialog((String) msg.obj);
				break;
			case DISMISS_PROGRESS_DIALOG:
				cancelProgressDialog();
				break;
			case LOGIN:
				startLogin();
				break;
            case SHOW_TOAST:
                ToastUtil.show((String) msg.obj);
                break;
            case RQF_ALIPAY:
                break;
            // obj is "bookId,errCode" as built by downloadContent; errCode "0" marks a fully
            // downloaded batch. A string without a comma is ignored.
            case DOWNLOAD_END:
                XXSYBookShelfFragmentNew.bookOpened = true;

                String end = (String) msg.obj;
                if (end.contains(",")) {
                    String[] params = end.split(",");
                    if (mOnDownloadListener != null)
                        mOnDownloadListener.finishDownload(params[0], params[1]);
                }
                break;
            // obj is "current,total,bookId" as built by downloadContent. Empty numbers default to
            // 0 so Integer.valueOf does not fail, e.g. ",5,b" splits into "", "5", "b" and is
            // reported as 0 of 5 for book b.
            case DOWNLOADING:
                Logger.info(log, "HandleMessage downloading.");
                String progress = (String) msg.obj;
                if (progress.contains(",")) {
                    String[] args = progress.split(",");
                    if (mOnDownloadListener != null)
                        mOnDownloadListener.downloading(Integer.valueOf(TextUtils.isEmpty(args[0]) ? "0" : args[0]),
                                Integer.valueOf(TextUtils.isEmpty(args[1]) ? "0" : args[1]), args[2]);
                }
                break;
            case ADD_TO_HISTORY:
                addToHistory((String) msg.obj);
                break;
            case ADD_TO_FAV:
                XXSYBookShelfFragmentNew.bookCollectChanged = true;
                break;
            case SHARE:
                break;
            // The number goes to OnPhoneServiceListener; a SecurityException thrown by the
            // listener is swallowed so the handler keeps running.
            case PHONE:
                try {
                    String number = (String) msg.obj;
                    if (mPhoneServiceListener != null) {
                        mPhoneServiceListener.phoneService(number);
                    }
                } catch (SecurityException e) {
                }
                break;
            // Opens the URL in WebEmptyContainerActivity with the text close button off. mContext
            // is cast to Activity for the transition, and any exception, including a failed cast,
            // is only printed.
            case GOTO_DETAIL_ACTIVITY:
                Logger.info(log, "GOTO_DETAIL_ACTIVITY");
                if (mContext != null) {
                    try {
						String url = (String) msg.obj;
						Intent intent = new Intent();
						intent.setClass(mContext, WebEmptyContainerActivity.class);
						intent.putExtra("web_activity_url", url);
						intent.putExtra("use_txt_close", false);
						mContext.startActivity(intent);
						ActivityHelper.applyActivityAnim((Activity) mContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Same effect as the two-argument gotoHuoDongActivity, but run on the handler thread
            // and with the page name fixed to "url".
            case GOTO_HUODONG_ACTIVITY:
                if (mContext != null) {
                    String url = (String) msg.obj;
                    Intent intent = new Intent(mContext, XXSYHdongActivity.class);
                    intent.putExtra("web_activity_url", url);
                    intent.putExtra("page_english_name", "url");
                    mContext.startActivity(intent);
                    ActivityHelper.applyActivityAnim((Activity) mContext);
                }
                break;

			// Only search() sends this, and only when mContext is null, so the case just shows the
			// text it was given.
			case GOTO_SEARCH_ACTIVITY:
				ToastUtil.show((String) msg.obj);
				break;

			}
		}
	};
	/**
	 * Host screen for every intent, dialog and broadcast here; many methods cast it to Activity.
	 * Replaced by setContext.
	 */
	private Context mContext;
	/**
	 * Local store for books, chapters, shelf rows and folders, fetched from AppGlobals once at
	 * construction.
	 */
	private BookDatabase mDataBaseHelper;
	/**
	 * Created on first show and reused for every later loading message.
	 */
	LoadingDialog mProgressDialog;
	/**
	 * Becomes true once any chapter body arrives in downloadContent. On a failed batch,
	 * DOWNLOAD_END is sent only while this is true, so a failure before any chapter has arrived
	 * sends no end message.
	 */
	private boolean bDownloadAChapter = false;

	private OnPurchaseListener mOnPurchaseListener = null;
	private OnRechargeListener mOnRechargeListener = null;
	private OnExcellentListener mOnExcellentListener = null;
	private OnRefreshEnableListener mOnRefreshEnableListener = null;

	public JavascriptAction(Context context) {
		mContext = context;
		mDataBaseHelper = AppGlobals.getDataManager();
	}

	/**
	 * No-op when the dialog was never created or is already hidden.
	 */
	private void cancelProgressDialog() {
		Logger.info(log, "cancel progress dialog------");
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
	}

	/**
	 * Makes sure the chapter directory is present before opening the reader. A stored last-update
	 * time means the directory was fetched before: if no chapter is chosen or the chosen one is
	 * cached, the reader opens at once; otherwise only changes since that time are requested and
	 * merged with saveChapters. With no stored time the whole directory is fetched. Each network
	 * path dismisses the loading dialog and opens the reader only when Code is 0 and Data is
	 * non-empty.
	 */
	protected void checkChapter(final Book book, final String bookId,
			final String selectedChapterId,
			final boolean isNeedCountDown) {
		String last_update_time = AppGlobals.getDataManager()
				.getLastUpdateTime(bookId);
		if (!TextUtils.isEmpty(last_update_time)) {
			if (TextUtils.isEmpty(selectedChapterId)
					|| AppGlobals.getDataManager().isChapterCached(
							selectedChapterId)) {
				sendEmptyMsg(DISMISS_PROGRESS_DIALOG);
				goToReadActivity(book, selectedChapterId, isNeedCountDown);
				return;
			}

			GetBookDirectoryReq req = new GetBookDirectoryReq(bookId,
					last_update_time, UserSession.getUserId());
			WebWrapper.getBookDirectory(req, new GetBookDirectoryCb() {
				@Override
				public void onGetBookDirectory(int errCode,
						GetBookDirectoryRsp rsp) {
					// The callback can arrive after the screen has closed; returning here avoids
					// starting a dialog or an activity from a finishing Activity.
					if (null == mContext
							|| ((Activity) mContext).isFinishing()) {
						return;
					}

					sendEmptyMsg(DISMISS_PROGRESS_DIALOG);
					if (errCode == 0 && rsp != null) {
						if (rsp.Code == 0 && rsp.Data != null
								&& !rsp.Data.isEmpty()) {
							AppGlobals.getDataManager().saveChapters(rsp.Data,
									bookId);
							goToReadActivity(book, selectedChapterId,
									isNeedCountDown);
						} else {
							sendMsg(SHOW_TOAST, "加载失败");
						}
					} else {
						// Transport error codes from WebWrapper are mapped to toasts; any other
						// code shows nothing. The dialog was already dismissed above.
						switch (errCode) {
						case 9996:
							sendMsg(SHOW_TOAST, "网络异常");
							break;
						case 9997:
							sendMsg(SHOW_TOAST, "网络超时");
							break;
						case 9998:
							sendMsg(SHOW_TOAST, "网络异常");
							break;
						case 9999:
							sendMsg(SHOW_TOAST, "未知错误");
							break;
						}
					}

				}
			});
		} else {
			// No stored update time: a null since-time requests the complete directory.
			GetBookDirectoryReq req = new GetBookDirectoryReq(bookId, null,
					UserSession.getUserId());
			WebWrapper.getBookDirectory(req, new GetBookDirectoryCb() {
				@Override
				public void onGetBookDirectory(int errCode,
						GetBookDirectoryRsp rsp) {
					if (null == mContext
							|| ((Activity) mContext).isFinishing()) {
						return;
					}

					sendEmptyMsg(DISMISS_PROGRESS_DIALOG);
					if (errCode == 0 && rsp != null) {

						if (rsp.Code == 0 && rsp.Data != null
								&& !rsp.Data.isEmpty()) {
							// Order matters: the book row is saved, old chapter rows are cleared,
							// then the fresh list is written, so the reader sees only this
							// directory.
							AppGlobals.getDataManager().saveBook(book, bookId);
							AppGlobals.getDataManager().clearChapters(bookId);
							AppGlobals.getDataManager().saveChapterList(
									rsp.Data, bookId);
							goToReadActivity(book, selectedChapterId,
									isNeedCountDown);
						} else {
							sendMsg(SHOW_TOAST, "加载失败");
						}
					} else {
						switch (errCode) {
						case 9996:
							sendMsg(SHOW_TOAST, "网络异常");
							break;
						case 9997:
							sendMsg(SHOW_TOAST, "网络超时");
							break;
						case 9998:
							sendMsg(SHOW_TOAST, "网络异常");
							break;
						case 9999:
							sendMsg(SHOW_TOAST, "未知错误");
							break;
						}
					}

				}
			});
		}
	}

	/**
	 * Downloads chapter bodies in one batch. selectedChapterId is a comma-separated list, e.g.
	 * "101,102,103" gives three ids and totalChapter 3. Each arriving chapter is saved and
	 * reported as DOWNLOADING "current,3,bookId"; the batch callback sends DOWNLOAD_END "bookId,0"
	 * on success or "bookId,errCode" on failure.
	 */
	private void downloadContent(final String bookId,
			final String selectedChapterId) {
		// Hides the loading dialog shown by beginDownload; from here progress is shown through
		// OnDownloadListener.
		mHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);

		String[] chapterIds = null;
		// A value without a comma becomes a one-element array; selectedChapterId must be non-null
		// here, since contains is called on it.
		if (selectedChapterId.contains(","))
			chapterIds = selectedChapterId.split(",");
		else
			chapterIds = new String[] { selectedChapterId };

		final int totalChapter = chapterIds.length;

		GetAllChapteDetailReq request = new GetAllChapteDetailReq(
				UserSession.getUserId(), bookId, chapterIds, 0);
		WebWrapper.batchDownload(request, new GetAllChapteDetailCb() {
			@Override
			public void onGetALLChapteDetail(boolean isOK, String errCode) {
				if (isOK) { // complete download all chapters of a book.
					sendMsg(DOWNLOAD_END, bookId + ",0");
				} else {
					if (bDownloadAChapter) {
						sendMsg(DOWNLOAD_END, bookId + ","
								+ errCode);
					}
				}
			}
		}, new GetChapteDetailCb() {
			@Override
			public void onGetChapteDetail(int current, GetChapteDetailRsp rsp) {
				// A response without a body is logged and skipped, so it does not count toward
				// progress.
				if (rsp.Data == null) {
					Logger.warn(log, "rsp data is null.");
					return;
				}
				bDownloadAChapter = true;
				mDataBaseHelper.saveChapterDetail(rsp.Data);
				sendMsg(DOWNLOADING, current + ","
						+ totalChapter + "," + bookId);
			}
		});
	}

	/**
	 * Non-monthly variant, used by beginRead and countDownRead.
	 */
	private void getBook(final String bookId, final String selectedChapterId,
			final boolean isNeedCountDown) {
		getBook(bookId, selectedChapterId, isNeedCountDown, false);
	}

	/**
	 * Start of the read flow: debounces, shows the loading dialog, then resolves the book. A book
	 * already stored locally goes straight to checkChapter unless isBaoyueBook is set; in that
	 * case, or for an unknown book, the book is fetched from the server, inserted or updated in
	 * the database, reloaded, and then passed to checkChapter.
	 */
	private void getBook(final String bookId, final String selectedChapterId,
			final boolean isNeedCountDown, final boolean isBaoyueBook) {
		// Debounce: with the last accepted tap at 5000 ms, a tap at 5800 gives 800, which is not
		// above 1000, so it is rejected; a tap at 6200 passes and becomes the new mark.
		long currentClickTime = Calendar.getInstance().getTimeInMillis();
		if ((currentClickTime - lastReadClickTime) > MIN_CLICK_DELAY_TIME) {
			lastReadClickTime = currentClickTime;
		} else {
			sendMsg(SHOW_TOAST, "亲，您点击太快了哦");
			return;
		}

		if (mContext != null) {
			sendMsg(SHOW_PROGRESS_DIALOG, mContext.getResources().getString(
					R.string.loading_chapter));
		}

		// A null id is treated as a book no longer offered; the dialog shown above is dismissed
		// before the toast.
		if (bookId == null) {
			sendEmptyMsg(DISMISS_PROGRESS_DIALOG);
			sendMsg(SHOW_TOAST, "此书已下架");
			return;
		}
		Book book = mDataBaseHelper.queryBook(bookId);
		if (book != null && !isBaoyueBook) {
			// book is cached,but judge whether chapter is cached.
			Logger.info(log, "getBook book is not null, bookId,chapterid: "
					+ bookId + ", " + selectedChapterId);
			checkChapter(book, bookId, selectedChapterId, isNeedCountDown);

		} else {
			// book is not cached,get book and goto readActivity
			Logger.info(log, "getBook book is null, bookId,chapterid: " + bookId
					+ ", " + selectedChapterId);
			GetBookListReq req = new GetBookListReq(bookId,
					UserSession.getUserId());

			WebWrapper.getBookList(req, new GetBookListCb() {
				@Override
				public void onGetBookList(int errCode, GetBookListRsp rsp) {
					// 判断此页面是否已经销毁
					if (null == mContext
							|| ((Activity) mContext).isFinishing()) {
						return;
					}
					if (errCode == 0 && rsp != null && rsp.Code == 0) {

						if (rsp.Data != null && rsp.Data.size() > 0) {
							Book book = rsp.Data.get(0);
							// Insert for new books with the numeric user id, otherwise update the
							// stored row; the user id string must parse as an integer.
							if (!mDataBaseHelper.isBookExist(bookId)) {
								mDataBaseHelper.insertBook(book, Integer
										.valueOf(UserSession.getUserId()));
							} else {
								mDataBaseHelper.updateBook(book);
							}

							// Reload the stored row so the object passed on is the database
							// version; for isBaoyueBook reads with IsMonthly 1, the fields below
							// are then copied over from the server copy.
							book = mDataBaseHelper.queryBook(bookId);

							if (isBaoyueBook && rsp.Data.get(0).IsMonthly == 1) {
								book.isFromBaoyueH5Pgae = true;
								book.IsMonthly = 1;
								book.IsMonthlyBuy = rsp.Data.get(0).IsMonthlyBuy;
								book.EndBaoyueTime = rsp.Data.get(0).EndBaoyueTime;

								book.SpecialOffer = rsp.Data.get(0).SpecialOffer;
								book.IsSpecialOfferBuy = rsp.Data.get(0).IsSpecialOfferBuy;

								book.LongIntro = rsp.Data.get(0).LongIntro;
								if (!TextUtils.isEmpty(book.LongIntro)) {
									if (book.LongIntro.startsWith("<p>")) {
										book.LongIntro = book.LongIntro
												.replaceFirst("<p>", "");
									}

									book.LongIntro = book.LongIntro.replaceAll(
											" ", "");
									book.LongIntro = book.LongIntro.replaceAll(
											"　", "");
									book.LongIntro = book.LongIntro.replaceAll(
											"\n\n", "\n");
									book.LongIntro = book.LongIntro.replaceAll(
											"<p>", "\n");
									book.LongIntro = book.LongIntro.replaceAll(
											"\n", "\n　　");

									book.LongIntro = "　　" + book.LongIntro;
								}
							}

							checkChapter(book, bookId, selectedChapterId,
									isNeedCountDown);
						} else {
							sendEmptyMsg(DISMISS_PROGRESS_DIALOG);
							sendMsg(SHOW_TOAST, "加载失败");
						}
					} else {
						// Failures show a toast by code and always dismiss the dialog. A response
						// with Code not 0 but errCode 0 also lands here and dismisses without a
						// toast, since 0 matches no case.
						switch (errCode) {
						case 9996:
							sendMsg(SHOW_TOAST, "网络异常");
							break;
						case 9997:
							sendMsg(SHOW_TOAST, "网络超时");
							break;
						case 9998:
							sendMsg(SHOW_TOAST, "网络异常");
							break;
						case 9999:
							sendMsg(SHOW_TOAST, "未知错误");
							break;
						}
						sendEmptyMsg(DISMISS_PROGRESS_DIALOG);
					}
				}
			});
		}
	}

	/**
	 * Builds ReadParams and starts ReadActivity. It stops when the book is missing, when the same
	 * book is already open in the current ReadActivity and no chapter is chosen, or when a VIP
	 * chapter is chosen while logged out, in which case login starts instead.
	 */
	private void goToReadActivity(Book book, String selectedChapterId,
			boolean isNeedCountDown) {
		if (book == null || null == mContext) {
			sendMsg(SHOW_TOAST, "书籍加载失败");
			return;
		}

		// Flag for the bookshelf screen that a book was opened; it is set before the checks below.
		XXSYBookShelfFragmentNew.bookOpened = true;
		if (mContext instanceof ReadActivity
				&& book.Id.equals(((ReadActivity) mContext).getBookId())
				&& selectedChapterId == null) {
			sendMsg(SHOW_TOAST, "您正在阅读此书");
			return;
		}

		/**
		 * selectedChapterId不为空且是收费章节，未登录时跳转到登入
		 */
		if (!TextUtils.isEmpty(selectedChapterId) && !UserSession.isLogin()
				&& mDataBaseHelper.isVipChapter(selectedChapterId) == 1) {
			sendEmptyMsg(LOGIN); // vip 跳转到登入页面
			return;
		}

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		ReadParams params = new ReadParams();
		// 获取书签
		BookMarkInfo bm = BookMarkController.getBookMarkByArgs(book.Id, "1",
				UserSession.getUserId());
		// No chapter chosen and a bookmark exists: resume at the bookmark's chapter, progress and
		// content length. An empty chapter id counts as not chosen here.
		if (TextUtils.isEmpty(selectedChapterId) && bm != null) {
			params.setChapterId(bm.chapterId);
			params.setReadProgress(bm.reaProgress);
			params.setContentLength(bm.chapterContentLength);
		} else {
			// Without a bookmark, a null chapter id plus an existing local folder for the book
			// takes the folder's first entry as the chapter. An empty but non-null id skips the
			// folder and is passed on as is.
			String file = BookStorage.getBookRootDir() + "/" + book.Id;
			if (selectedChapterId == null && FileUtils.exists(file)) {
				Logger.info(log, "goToReadActivity---file is exist");
				// getFirstChapter yields null for an empty or unreadable folder, so the reader
				// then gets a null chapter id.
				params.setChapterId(getFirstChapter(file));
				params.setReadProgress("0");
				params.setContentLength("1");
			} else {
				Logger.info(log, "goToReadActivity---file is not exist");
				params.setChapterId(selectedChapterId);
				params.setReadProgress("0");
				params.setContentLength("1");
			}
		}
		params.setBookId(book.Id);
		params.setBookTitle(book.Title);
		params.setBookAuthor(book.Author);
		params.setSource("net");

		bundle.putSerializable("params", params);
		bundle.putSerializable("book", book);
		intent.putExtras(bundle);

		// An explicit chapter adds an extra telling the reader not to synchronize read progress.
		if (!TextUtils.isEmpty(selectedChapterId)) {
			intent.putExtra("synchronize_read_progress", false);
		}

		if (isNeedCountDown) {
			intent.putExtra("count_down", isNeedCountDown);
		}

		// CLEAR_TOP reuses an existing ReadActivity in the task and closes the screens above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(mContext, ReadActivity.class);
		mContext.startActivity(intent);
		ActivityHelper.applyActivityAnim((Activity) mContext);

		// When launched from a ReadActivity, the old reader finishes if it shows another book, or
		// the same book with a chosen chapter, so only the new reader remains.
		if ((mContext instanceof ReadActivity)
				&& (!book.Id
						.equals(((ReadActivity) mContext).getBookId()))) {
			((Activity) mContext).finish();
		}
		if ((mContext instanceof ReadActivity)
				&& (book.Id.equals(((ReadActivity) mContext)
						.getBookId()))
				&& selectedChapterId != null) {
			// 在当前阅读页面打开指定章节时关闭当前页面
			((Activity) mContext).finish();
		}

	}

	/**
	 * 获取目录中排序最前的章节名称
	 */
	private String getFirstChapter(String filePath) {
		// Sorts the folder's entries with directories first, then by name as plain strings, and
		// returns the first name; e.g. files "12" and "3" give "12", since "1" sorts before "3". A
		// missing or empty folder throws inside the try and yields null.
		try {
			// 按名称排序一个目录，并且返回的第一个文件名称
			List<File> fileList = Arrays.asList((new File(filePath))
					.listFiles());
			Collections.sort(fileList, new Comparator<File>() {
				@Override
				public int compare(File o1, File o2) {
					// 目录放前边
					if (o1.isDirectory() && o2.isFile())
						return -1;
					if (o1.isFile() && o2.isDirectory())
						return 1;
					return o1.getName().compareTo(o2.getName());
				}
			});
			// 返回第一个文件名称
			return fileList.get(0).getName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 本地章节比服务器上的旧时需要重新下载
	private boolean needDownload(String bookId, String chapterId, String updateTime) {
		// Only a chapter already stored locally can be current; every other chapter needs a
		// download.
		if (mDataBaseHelper.hasChapter(bookId, chapterId)) {
			String localTime = mDataBaseHelper.getChapterUpdateTime(bookId, chapterId);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat shortFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date remoteDate = null;
			Date localDate = null;
			// Each time is parsed with seconds first and then with minute precision; a value
			// matching neither stays null.
			if (localTime != null) {
				try {
					localDate = format.parse(localTime);
				} catch (ParseException e) {
					try {
						localDate = shortFormat.parse(localTime);
					} catch (ParseException e1) {
						Logger.warn(log, "The time format is error");
						localDate = null;
					}
				}
			}
			if (updateTime != null) {
				try {
					remoteDate = format.parse(updateTime);
				} catch (ParseException e) {
					try {
						remoteDate = shortFormat.parse(updateTime);
					} catch (ParseException e1) {
						Logger.warn(log, "The time format is error");
					}
				}
			}
			// Difference in whole seconds, local minus remote. Zero or more keeps the cached
			// chapter; e.g. local 100 s and remote 160 s give -60, which records the remote time
			// and asks for a download.
			long diff;
			if (localDate != null && remoteDate != null) {
				diff = localDate.getTime() / 1000L - remoteDate.getTime() / 1000L;
			} else {
				if (updateTime != null && !"".equals(updateTime)) {
					mDataBaseHelper.setChapterUpdateTime(updateTime, bookId, chapterId);
				} else if (localDate == null) {
					mDataBaseHelper.setChapterUpdateTime("2014-06-05 12:30:20", bookId, chapterId);
				}
				diff = 0L;
			}
			if (diff >= 0L) {
				return false;
			}
			// Storing the remote time makes the next check with the same time give 0 and skip the
			// download.
			if (updateTime != null && !"".equals(updateTime)) {
				mDataBaseHelper.setChapterUpdateTime(updateTime, bookId, chapterId);
			}
		}
		return true;
	}

	/**
	 * Posts what and obj to mHandler. A null info drops the message, so a call with a null string,
	 * such as a null URL, sends nothing.
	 */
	private void sendMsg(int what, String info) {
		if (mHandler != null && info != null) {
			Message message = mHandler.obtainMessage();
			message.what = what;
			message.obj = info;
			mHandler.sendMessage(message);
		}
	}

	private void sendEmptyMsg(int what) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}

	private void showProgressDialog() {
		showProgressDialog(R.string.loading_chapter);
	}

	/**
	 * The dialog is bound to the context current at its creation; later setContext calls do not
	 * rebind it.
	 */
	private void showProgressDialog(int resId) {
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(mContext);
		}
		mProgressDialog.show(resId);
	}

	private void showProgressDialog(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(mContext);
		}
		mProgressDialog.show(message);
	}

	/**
	 * Broadcasts the unread count in extra msg_new_numb with the com.nornenix.msg_new action.
	 */
	private void broadcastMsg(int num) {
        if (mContext != null) {
            Intent intent = new Intent("com.nornenix.msg_new");
            intent.putExtra("msg_new_numb", num);
            mContext.sendBroadcast(intent);
        }
    }

	/**
	 * Puts a book on the current user's shelf. An unknown book is fetched first and inserted from
	 * the callback; a known book gets a fresh insert time through updateBookShelf, with an insert
	 * when no shelf row was updated. newSort runs at once in both cases, so the sort list gains
	 * the id even before a remote fetch finishes. The user id must parse as an int.
	 */
	@JavascriptInterface
	public void addToBookShelf(final String bookId) {
        Logger.info(log, "addToBookShelf bookId: " + bookId);
        Book book = mDataBaseHelper.queryBook(bookId);
        final int currentUserId = Integer
                .parseInt(UserSession.getUserId());
        if (book == null) { // User first open book--Just get book detail.
            GetBookListReq req = new GetBookListReq(bookId,
                    UserSession.getUserId());
            WebWrapper.getBookList(req, new GetBookListCb() {
                @Override
                @SuppressLint("SimpleDateFormat")
                public void onGetBookList(int errCode, GetBookListRsp rsp) {
                    // 判断此页面是否已经销毁
                    if (null == mContext
                            || ((Activity) mContext).isFinishing()) {
                        return;
                    }

                    if (errCode == 0 && rsp != null) {

                        if (rsp.Code == 0) {
                            if (rsp.Data == null || rsp.Data.size() <= 0)
                                return;

                            Book book = rsp.Data.get(0);
                            if (book == null)
                                return;
                            Logger.info(log,
                                    "addToBookShelf book: " + book.UpdateTime);

                            // Local time with seconds precision, stored as the shelf insert time.
                            book.InsertTime = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss").format(new Date(System
                                    .currentTimeMillis()));
                            mDataBaseHelper.insertBookShelf(book,
                                    currentUserId, new ContentValues());
                            XXSYBookShelfFragmentNew.bookCollectChanged = true;

						}
					}
				}
			});

		} else {
			book.InsertTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date(System.currentTimeMillis()));
			ContentValues values = new ContentValues();
			values.put("insertTime", book.InsertTime);
			int rtn = mDataBaseHelper.updateBookShelf(book, currentUserId, 1, values);
			// A result of 0 means no shelf row was updated, so the book is not shelved yet.
			if (rtn == 0) {
				// book is not on the shelf yet, so insert it.
				mDataBaseHelper.insertBookShelf(book, currentUserId, new ContentValues());
			}
			XXSYBookShelfFragmentNew.bookCollectChanged = true;
		}
		newSort(bookId);

	}

	/**
	 * Makes sure a book row and its chapter directory exist locally; also run for ADD_TO_HISTORY
	 * messages. The book fetch and the directory fetch start independently, and failures in either
	 * are silent.
	 */
	@JavascriptInterface
	public void addToHistory(final String bookId) {
		Book book = mDataBaseHelper.queryBook(bookId);
		if (book == null) {
			GetBookListReq req = new GetBookListReq(bookId,
					UserSession.getUserId());
			WebWrapper.getBookList(req, new GetBookListCb() {
				@Override
				public void onGetBookList(int errCode, GetBookListRsp rsp) {

					if (errCode == 0 && rsp != null) {

						if (rsp.Code != 0 || rsp.Data == null || rsp.Data.isEmpty()) {
							return;
						}
						Book book = rsp.Data.get(0);
						if (book == null) {
							return;
						}
						book.userId = Integer.valueOf(UserSession.getUserId());
						mDataBaseHelper.insertBook(book, book.userId);
					}
				}
			});

		}

		// The directory is fetched whenever no chapters are stored, whether or not the book row
		// existed.
		if (AppGlobals.getDataManager().getChapterCount(bookId) <= 0) {
			GetBookDirectoryReq directoryReq = new GetBookDirectoryReq(bookId,
					null, UserSession.getUserId());
			WebWrapper.getBookDirectory(directoryReq,
					new GetBookDirectoryCb() {

						@Override
						public void onGetBookDirectory(int errCode,
								GetBookDirectoryRsp rsp) {
							if (errCode == 0 && rsp != null) {

								if (rsp.Code != 0) {
									return;
								}

								List<Chapter> chapters = rsp.Data;
								if (chapters == null) {
									return;
								}
								if (chapters != null && chapters.size() != 0) {
									if (mDataBaseHelper != null) {
										mDataBaseHelper.saveBookDirectory(
												chapters, bookId);
									}
								}
							}
						}
					});
		}
	}

	/**
	 * Starts a chapter download from the download page. Without storage permission it stores the
	 * request on XXSYBookDownloadActivity and asks for permission with request code 3, so mContext
	 * must be that activity. With permission it checks the SD card and the global isDownloading
	 * flag, shows the loading dialog, fetches book metadata when needed, and downloads once the
	 * directory is stored.
	 */
	@JavascriptInterface
	public void beginDownload(final String bookId, final String selectedChapterId) {
		Logger.info(log, "beginDownload: " + bookId + ";chapterId: "
				+ selectedChapterId);
		boolean writePermission = PermissionUtils.hasPermission(mContext,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Logger.info(log, "write permission:" + writePermission);

		if (!writePermission) {
			ToastUtil.show( "请为APP授权存储权限");
			((XXSYBookDownloadActivity) mContext).setDownloadInfo(bookId,
					selectedChapterId);
			ActivityCompat.requestPermissions(
					(XXSYBookDownloadActivity) mContext,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					3);
		} else {

			// check sdcard is available
			if (!NetworkUtil.isSdCardAvailable()) {
				ToastUtil.show( "SdCard 不可用，请检查");
				return;
			}
			if (XXSYBookDownloadActivity.isDownloading) {
				sendMsg(SHOW_TOAST, "正在下载...");
				return;
			}
			try {
				sendMsg(SHOW_PROGRESS_DIALOG, mContext.getResources()
						.getString(R.string.loading_chapter));

				// This book fetch runs alongside the directory step below; downloadContent does
				// not wait for it.
				Book book = mDataBaseHelper.queryBook(bookId);
				if (book == null) { // User first open book
					GetBookListReq req = new GetBookListReq(bookId,
							UserSession.getUserId());
					WebWrapper.getBookList(req, new GetBookListCb() {
						@Override
						public void onGetBookList(int errCode, GetBookListRsp rsp) {

							if (errCode == 0 && rsp != null) {

								if (rsp.Code != 0 || rsp.Data == null || rsp.Data.isEmpty()) {
									return;
								}
								Book book = rsp.Data.get(0);
								if (book == null) {
									return;
								}
								book.userId = Integer
										.valueOf(UserSession.getUserId());
								mDataBaseHelper.insertBook(book, book.userId);
							}
						}
					});
				}

				// check whether the book directory is cached.

				if (AppGlobals.getDataManager().getChapterCount(bookId) <= 0) {
					GetBookDirectoryReq directoryReq = new GetBookDirectoryReq(
							bookId, null, UserSession.getUserId());
					WebWrapper.getBookDirectory(directoryReq,
							new GetBookDirectoryCb() {

								@Override
								public void onGetBookDirectory(int errCode,
										GetBookDirectoryRsp rsp) {
									if (errCode == 0
											&& rsp != null) {

										if (rsp.Code != 0) {
											sendMsg(SHOW_TOAST,
													"下载失败");
											mHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
											return;
										}

										List<Chapter> chapters = rsp.Data;
										if (chapters == null) {
											sendMsg(SHOW_TOAST,
													"下载失败");
											mHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
											return;
										}
										// An empty list saves nothing, but the download still
										// starts.
										if (chapters != null
												&& chapters.size() != 0) {
											if (mDataBaseHelper != null) {
												mDataBaseHelper
														.saveBookDirectory(
																chapters,
																bookId);
											}
										}
										downloadContent(bookId,
												selectedChapterId);
									} else {
										sendMsg(SHOW_TOAST,
												"下载失败");
										mHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
									}
								}
							});
				} else {
					downloadContent(bookId, selectedChapterId);
				}
			} catch (final Exception e) {

				StringWriter writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				AnalyticsTracker.reportError(mContext, writer.toString());
				e.printStackTrace();
			}

		}
	}

	/**
	 * Every beginRead overload ends in getBook without a countdown; the page tag is only logged.
	 */
	@JavascriptInterface
	public void beginRead(final String bookId) {
		Logger.info(log, "Javascript  beginRead   boookId: " + bookId);
		beginRead(bookId, null, "6_read_p7");
	}

	@JavascriptInterface
	public void beginRead(final String bookId, final String selectedChapterId) {
		Logger.info(log, "Javascript  beginRead  bookId,chapterid: " + bookId
				+ "   " + selectedChapterId);
		beginRead(bookId, selectedChapterId, "6_read_p8");
	}

	/**
	 * Calls getBook with isBaoyueBook true, which always fetches the book from the server and
	 * copies its monthly fields when IsMonthly is 1.
	 */
	@JavascriptInterface
	public void baoyueRead(final String bookId, final String selectedChapterId) {
		Logger.info(log, "Javascript  baoyueRead   boookId: " + bookId);
		getBook(bookId, selectedChapterId, false,
				true);
	}

	@JavascriptInterface
	public void beginRead(final String bookId, final String selectedChapterId,
			final String fromPage) {
		Logger.info(log, "Javascript  beginRead  bookId,chapterid: " + bookId
				+ ", " + selectedChapterId + ", " + fromPage);
		getBook(bookId, selectedChapterId, false);
	}

	@JavascriptInterface
	public void clearDirectory() {
		if (mDataBaseHelper != null) {
			mDataBaseHelper.clearAllDirectories();
		}
	}

	@JavascriptInterface
	public void clearUserInfo() {
		Logger.info(log, "clearUserInfo");
		UserSession.clear();
	}

	@JavascriptInterface
	public void closeHuoDongActivity() {
		Logger.info(log, "closeHuoDongActivity");
		if (mOnCloseHdongListener != null) {
			mOnCloseHdongListener.close();
		}
	}

	@JavascriptInterface
	public void comment(String bookId) {
		comment(bookId, null);
	}

	/**
	 * Debounced separately from the other actions. Logged-in users open the comment composer for a
	 * result with request code 10; everyone else is sent to login.
	 */
	@JavascriptInterface
	public void comment(String bookId, String event) {
		Logger.info(log, "comment：bookId:" + bookId);
		long currentClickTime = Calendar.getInstance().getTimeInMillis();
		if ((currentClickTime - lastCommentClickTime) > MIN_CLICK_DELAY_TIME) {
			lastCommentClickTime = currentClickTime;
		} else {
			sendMsg(SHOW_TOAST, "亲，您点击太快了哦");
			return;
		}

		if (UserSession.getSession().bLogin) {

			if (mContext != null) {
				Intent intent = new Intent(mContext,
						XXSYPublishCommentActivity.class);
				intent.putExtra("bookid", bookId);
				((Activity) mContext).startActivityForResult(intent, 10);
				ActivityHelper.applyActivityAnim((Activity) mContext);
			}
		} else {
			startLogin();
		}
	}

	/**
	 * Same read flow, with the count_down extra set on the reader intent.
	 */
	@JavascriptInterface
	public void countDownRead(String bookID, String chapterID) {
		getBook(bookID, chapterID, true);
	}

	/**
	 * Debounced; opens the catalog for the book with type 0.
	 */
	@JavascriptInterface
	public void directory(String bookId, String bookName) {
		Logger.info(log, "directory：bookId:" + bookId + ";bookName:" + bookName);
		long currentClickTime = Calendar.getInstance().getTimeInMillis();
		if ((currentClickTime - lastDirectoryClickTime) > MIN_CLICK_DELAY_TIME) {
			lastDirectoryClickTime = currentClickTime;
		} else {
			sendMsg(SHOW_TOAST, "亲，您点击太快了哦");
			return;
		}

		if (mContext != null) {
			Intent intent = new Intent(mContext, BookCatalogActivity.class);
			intent.putExtra("bookid", bookId);
			intent.putExtra("bookname", bookName);
			intent.putExtra("type", 0);
			mContext.startActivity(intent);
			ActivityHelper.applyActivityAnim((Activity) mContext);
		}
	}

	/**
	 * Login is required; the book id and a stat tag are appended to DOWNLOAD_PAGE_URL for the
	 * download page.
	 */
	@JavascriptInterface
	public void download(String bookId, String bookName) {
		if (!UserSession.isLogin()) {
			startLogin();
		} else {
			if (mContext != null) {
				Intent mIntent = new Intent(mContext,
						XXSYBookDownloadActivity.class);
				String url = AppConstants.DOWNLOAD_PAGE_URL + bookId
						+ "&stat_page=6_download_p503";

				mIntent.putExtra("web_activity_url", url);
				mIntent.putExtra("bookName", bookName);
				mIntent.putExtra("bookId", bookId);
				mContext.startActivity(mIntent);
				ActivityHelper.applyActivityAnim((Activity) mContext);
			}
		}
	}

	/**
	 * Hands a file URL to DownloadService after the debounce. An empty URL, no network or no SD
	 * card return without a message, and any throwable is printed.
	 */
	@JavascriptInterface
	public void downloadFile(String fileName, String url) {
		Logger.info(log, "downloadApk----fileName,url: " + fileName + ", " + url);
		try{
			long currentClickTime = Calendar.getInstance().getTimeInMillis();
			if ((currentClickTime - lastDownloadClickTime) > MIN_CLICK_DELAY_TIME) {
				lastDownloadClickTime = currentClickTime;
			} else {
				sendMsg(SHOW_TOAST, "亲，您点击太快了哦");
				return;
			}

			if (url == null || url.length() <= 0)
				return;
			if (!NetworkUtil.isNetworkConnected())
				return;
			if (!NetworkUtil.isSdCardAvailable())
				return;
			if (mContext != null) {
				Intent intent = new Intent(mContext, DownloadService.class);
				intent.putExtra("download_file_name", fileName);
				intent.putExtra("download_url", url);
				mContext.startService(intent);
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		
	}

	@JavascriptInterface
	public void findPWSuccess() {
		Logger.info(log, "findPWSuccess()");
		if (mOnFindPWSuccessListener != null) {
			mOnFindPWSuccessListener.findPWSuccess();
		}
	}

	/**
	 * Casts mContext to XXSYBookDownloadActivity, so this works only from that screen.
	 */
	@JavascriptInterface
	public void finishDownload() {
		Logger.info(log, "finishDownload");
		if (mContext != null) {
            ((XXSYBookDownloadActivity) mContext).finish();
        }
	}

	@JavascriptInterface
	public int getAndroidVersion() {
		int android_version = Build.VERSION.SDK_INT;
		Logger.info(log, "getAndroidVersion:" + android_version);
		return android_version;
	}

	/**
	 * The channel string must be numeric, else Integer.valueOf throws.
	 */
	@JavascriptInterface
	public int getChannel() {
		return Integer.valueOf(NetworkUtil.getChannel());
	}

	/**
	 * Returns the encoded id; both raw and encoded forms are logged.
	 */
	@JavascriptInterface
	public String getDeviceId() {
		String id = NetworkUtil.encodeValue(NetworkUtil.getRawDeviceId());
		Logger.warn(log, "getDeviceId----------->" + NetworkUtil.getRawDeviceId() + "------" + id);
		return id;
	}

	@JavascriptInterface
	public String getEncryptPatchVersion() {
		return NetworkUtil.encodeValue(NetworkUtil.getPatchVersion());
	}

	/**
	 * Returns the stored chapter ids that have content as one string with a trailing comma, e.g.
	 * ids 5, 6, 7 with content for 5 and 7 give "5,7,"; no ids give "". A null bookId becomes the
	 * text "null" before lookup.
	 */
	@JavascriptInterface
	public String getExistChapterIds(String bookId) {
		bookId = bookId + "";
		Logger.info(log, "JavascriptAction isExistChapterIds");
		StringBuilder chapterIds = new StringBuilder();
		chapterIds.append("");
		List<Integer> chapterIdList = mDataBaseHelper.getChapterIds(bookId);
		if (chapterIdList != null && chapterIdList.size() > 0) {
			for (Integer chapterId : chapterIdList) {
				String cid = chapterId + "";
				if (mDataBaseHelper.hasChapter(bookId, cid)) {
					chapterIds.append(chapterId + ",");
				}
			}
		}
		return chapterIds.toString();
	}

	/**
	 * JSON array of history books, or null when there are none.
	 */
	@JavascriptInterface
	public String getHistoryBook() {
		ArrayList<Book> list = AppGlobals.getDataManager().getHistoryBooks();
		String json = null;
		if (list != null && list.size() > 0) {
			json = new Gson().toJson(list);
		}
		Logger.debug(log, "json:" + json);
		return json;
	}

	@JavascriptInterface
	public String getMobileModel() {
		return NetworkUtil.getMobileModel();
	}

	@JavascriptInterface
	public String getPatchVersion() {
		return NetworkUtil.getPatchVersion();
	}

	@JavascriptInterface
	public int getPushNotifyState() {
		return ChannelUtils.isPushEnabled(mContext) ? 1 : 0;
	}

	/**
	 * Pixels over density, e.g. 1080 px at density 3.0 gives 360.
	 */
	@JavascriptInterface
	public int getScreenWidth() {
		//webView的宽度是dip，而不是px
		return (int) (NetworkUtil.getScreenWidth() / NetworkUtil.getDensity());
	}

	@JavascriptInterface
	public String getSessionCode() {
		return UserSession.getSession().cookie;
	}

	@JavascriptInterface
	public String getSkinColor() {
		// Fixed hex color, without a leading #.
		String mSkinColor = "F8B4C9";
		Logger.info(log, "getSkinColor:" + mSkinColor);
		return mSkinColor;
	}

	@JavascriptInterface
	public int getThirdPartLoginMethod() {
		return UserSession.getLoginMethod(mContext);
	}

	@JavascriptInterface
	public String getVersion() {
		return NetworkUtil.getAppVersion();
	}

	/**
	 * Encoded form of getVersion's value, as getEncryptPatchVersion is for getPatchVersion.
	 */
	@JavascriptInterface
	public String getVersion2() {
		return NetworkUtil.encodeValue(NetworkUtil.getAppVersion());
	}

	/**
	 * Routed through mHandler so the activity starts on the handler thread; a null URL is dropped
	 * by sendMsg.
	 */
	@JavascriptInterface
	public void gotoBookDetailActivity(String url) {
		Logger.info(log, "gotoBookDetailActivity--->url:" + url);
		sendMsg(GOTO_DETAIL_ACTIVITY, url);
	}

	@JavascriptInterface
	public void gotoForgetPwPage() {
		Logger.info(log, "gotoForgetPwPage");
		if (mContext != null) {
			Entity.WebViewParams webParams = new Entity.WebViewParams(
					AppConstants.FIND_PASSWORD_URL,
					mContext.getString(R.string.look_for_pw), 0);
			Intent intent = new Intent(mContext, XXSYLoadPageActivity.class);
			intent.putExtra("web", webParams);
			intent.putExtra("page_english_name", "6_findpassword");
			mContext.startActivity(intent);
			ActivityHelper.applyActivityAnim((Activity) mContext);
		}
	}

	@JavascriptInterface
	public void gotoHuoDongActivity(String url) {
		Logger.info(log, "gotoHuodongActivity: url:" + url);
		sendMsg(GOTO_HUODONG_ACTIVITY, url);
	}

	/**
	 * Starts the page directly on the calling thread with the given page name, unlike the
	 * one-argument overload.
	 */
	@JavascriptInterface
	public void gotoHuoDongActivity(String url, String pageEnglishName) {
		Logger.info(log, "gotoHuodongActivity------>url,pageFlag: " + url
				+ ", " + pageEnglishName);
		if (mContext != null) {
			Intent intent = new Intent(mContext, XXSYHdongActivity.class);
			intent.putExtra("web_activity_url", url);
			intent.putExtra("page_english_name", pageEnglishName);
			mContext.startActivity(intent);
			ActivityHelper.applyActivityAnim((Activity) mContext);
		}
	}

	@JavascriptInterface
	public void gotoRegisterPage() {
		Logger.info(log, "gotoRegisterPage");
		if (mContext != null) {
			Entity.WebViewParams webParams = new Entity.WebViewParams(
					AppConstants.REGISTER_URL,
					mContext.getString(R.string.register), 0);
			Intent intent = new Intent(mContext, XXSYLoadPageActivity.class);
			intent.putExtra("web", webParams);
			intent.putExtra("page_english_name", "6_register");
			mContext.startActivity(intent);
			ActivityHelper.applyActivityAnim((Activity) mContext);
		}
	}


	/**
	 * Refresh defaults to enabled.
	 */
	@JavascriptInterface
	public void gotoWebEmptyContainer(String url, String info, boolean isUseWebTitle) {
		gotoWebEmptyContainer(url, info, isUseWebTitle, true);
	}

	/**
	 * Errors such as a context that is not an Activity are printed and swallowed.
	 */
	@JavascriptInterface
	public void gotoWebEmptyContainer(String url, String info, boolean isUseWebTitle, boolean hasRefresh) {

		Logger.info(log, "gotoWebEmptyContainer---->url,title,isSetTitle:" + url + ", "
				+ info + ", " +isUseWebTitle);
		try {
			Intent intent = new Intent();
			intent.setClass(mContext, WebEmptyContainerActivity.class);
			intent.putExtra("web_activity_url", url);
			intent.putExtra("use_txt_close", false);
			intent.putExtra("web_title", info);
			intent.putExtra("web_is_set_title",isUseWebTitle);
			intent.putExtra("refreshEnable",hasRefresh);
			mContext.startActivity(intent);
			ActivityHelper.applyActivityAnim((Activity) mContext);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	@JavascriptInterface
	public void huoDongGoBack() {
		Logger.info(log, "huoDongGoBack");
		if (mOnCloseHdongListener != null) {
			mOnCloseHdongListener.goback();
		}
	}

	/**
	 * True only when the QQ app is installed and reports support for the pay API; the app id comes
	 * from Security.getAppId.
	 */
	@JavascriptInterface
	public boolean isInstallQQ() {
		Logger.info(log, "javascript: isInstallQQ()");
		IOpenApi api = OpenApiFactory.getInstance(mContext,
				Security.getAppId("qq"));
		boolean isInstalled = false;
		if (api != null) {
			isInstalled = api.isMobileQQInstalled();
			boolean isSupport = api.isMobileQQSupportApi("pay");
			Logger.info(log, "isInstalled:" + isInstalled + ";isSupport:"
					+ isSupport);
			if (isInstalled && isSupport) {
				return true;
			}
		}
		return false;
	}

	@JavascriptInterface
	public boolean isNetworkConnected() {
		return NetworkUtil.isNetworkConnected();
	}

	/**
	 * Scans every installed package for the QQ package name; unlike isInstallQQ it does not check
	 * pay support.
	 */
	@JavascriptInterface
	public boolean isQQClientAvailable() {
		Logger.info(log, "isQQClientAvailable()");
		if (mContext == null) {
			return false;
		}
		List<PackageInfo> pinfo = mContext.getPackageManager()
				.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mobileqq")) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns 1 or 0 rather than a boolean; a null context gives 0.
	 */
	@JavascriptInterface
	public int isWifi() {
		Logger.info(log, "isWifi()");
		if (mContext == null)
			return 0;
		return NetworkUtil.isWifi(mContext) ? 1 : 0;
	}

	@JavascriptInterface
	public void loadAds(String adsInfo) {
		Logger.info(log, "JavascriptInterface: loadAds>>>" + adsInfo);
		if (mOnLoadAdsListener != null) {
			mOnLoadAdsListener.loadAds(adsInfo);
		}
	}

	@JavascriptInterface
	// 如果javascript传来的参数是String,请参照如下格式
	public void loginSuccess(String userJson, String sessionCode, int mIsClose) {
		// sessionCode is passed on to the listener but kept out of the log.
		Logger.info(log, "loginSuccess: userJson:" + userJson + "; isClose:" + mIsClose);
		if (mOnWebLoginSuccess != null) {
			mOnWebLoginSuccess.webLoginSuccess(userJson, sessionCode, mIsClose);
		}
	}

	@JavascriptInterface
	public void modifyNickNameSuccess(String nickName) {
		Logger.info(log, "modifyNickNameSuccess:" + nickName);
		if (modifyNickNameListener != null) {
			modifyNickNameListener.modifyNickName(nickName);
		}
	}

	@JavascriptInterface
	public void modifyUserNameSuccess(String userName, String sessionCode) {
		Logger.info(log, "modifyUserNameSuccess:username:" + userName);
		if (mOnModifyUserNameListener != null) {
			mOnModifyUserNameListener.modifySuccess(userName, sessionCode);
		}
	}

	@JavascriptInterface
	public void moreBaoyue() {
		Logger.info(log, "moreBaoyue");
		if (mOnExcellentListener != null) {
			mOnExcellentListener.onMoreBaoyue();
		}
	}

	/**
	 * Debounced; opens the book's comment page with the book name as title and a stat tag appended
	 * to the URL.
	 */
	@JavascriptInterface
	public void moreComment(String bookId, String bookName) {
		Logger.info(log, "moreComment：bookId:" + bookId + "; bookName:" + bookName);

		long currentClickTime = Calendar.getInstance().getTimeInMillis();
		if ((currentClickTime - lastMoreCommentClickTime) > MIN_CLICK_DELAY_TIME) {
			lastMoreCommentClickTime = currentClickTime;
		} else {
			sendMsg(SHOW_TOAST, "亲，您点击太快了哦");
			return;
		}

		if (mContext != null) {
			Entity.WebViewParams webParams = new Entity.WebViewParams(
					AppConstants.BOOK_COMMENTS_URL + bookId + "&stat_page=6_bookcomments_p501",
					bookName, 1);
			Intent intent = new Intent(mContext, XXSYLoadPageActivity.class);
			intent.putExtra("web", webParams);
			intent.putExtra("page_english_name", "6_bookcomments");
			mContext.startActivity(intent);
			ActivityHelper.applyActivityAnim((Activity) mContext);
		}
	}

	@JavascriptInterface
	public void moreMianfei() {
		Logger.info(log, "moreMianfei");
		if (mOnExcellentListener != null) {
			mOnExcellentListener.onMoreFree();
		}
	}

	/**
	 * Keeps the user's stored sort list, a JSON array of Book under "nornenix/sort", containing
	 * bookId. With nothing stored it saves a one-book list; otherwise a missing id is prepended as
	 * a Book carrying only its Id, and a present id keeps its place. Any parse or storage error
	 * resets the stored data to null.
	 */
	void newSort(String bookId) {
		final String userId = UserSession.getUserId();
		try {
			String sortJson = null;
			Book book = new Book();
			book.Id = bookId;
			sortJson = NetworkUtil
					.loadSortData(userId, "nornenix/sort");
			if (TextUtils.isEmpty(sortJson)) {
				ArrayList<Book> bookList = new ArrayList<Book>();
				bookList.add(book);
				NetworkUtil.saveSortData(
						new Gson().toJson(bookList), userId,
						"nornenix/sort");
			} else {
				Gson gson = new Gson();
				ArrayList<Book> sortList = gson.fromJson(sortJson,
						new TypeToken<ArrayList<Book>>() {
						}.getType());
				if (!containsBook(sortList, bookId)) {
					sortList.add(0, book);
					NetworkUtil.saveSortData(gson.toJson(sortList),
							userId, "nornenix/sort");
				}
			}
		} catch (Throwable e) {
			NetworkUtil
					.saveSortData(null, userId, "nornenix/sort");
		}
	}

	/**
	 * A null list or null entries never match.
	 */
	private static boolean containsBook(List<Book> list, String bookId) {
		if (list != null) {
			for (Book b : list) {
				if (b != null && TextUtils.equals(bookId, b.Id)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Shows the given title and content in a dialog whose confirm button closes it and opens
	 * notification settings, and whose other button only closes it.
	 */
	@JavascriptInterface
	public void openNotifyDialog(final String title, final String content) {

		if (null == mContext) {
			return;
		}

		new BaseDialog(mContext) {

			@Override
			protected View getContentView() {
				return View.inflate(JavascriptAction.this.mContext,
						R.layout.read_open_paragraph_comment_tip_dialog, null);
			}

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				((TextView) findViewById(R.id.dialog_title)).setText(title);
				((TextView) findViewById(R.id.dialog_content)).setText(content);
				TextView ok = ((TextView) findViewById(R.id.ok));
				ok.setText("去开启");
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancel();
						gotoNotificationSettings();
					}
				});
				findViewById(R.id.no).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								cancel();
							}
						});
			}
		}.show();
	}

	/**
	 * Chooses the settings screen by API level: O and above open the app details page, Lollipop up
	 * to below O open the app notification settings with package and uid extras, KitKat opens app
	 * details by package URI, and older levels fall back to details or the InstalledAppDetails
	 * component.
	 */
	private void gotoNotificationSettings() {
		if (null == mContext) {
			return;
		}

		Intent intent = new Intent();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra("app_package", mContext.getPackageName());
			intent.putExtra("app_uid", mContext.getApplicationInfo().uid);
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
			intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setData(Uri.parse("package:" + mContext.getPackageName()));
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
			} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
				intent.setAction(Intent.ACTION_VIEW);
				intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
				intent.putExtra("com.android.settings.ApplicationPkgName", mContext.getPackageName());
			}
		}

		mContext.startActivity(intent);
	}

	/**
	 * Routed through mHandler to OnPhoneServiceListener; a null number is dropped.
	 */
	@JavascriptInterface
	public void phone(String phoneNum) {
		Logger.info(log, "phone: phoneNum:" + phoneNum);
		sendMsg(PHONE, phoneNum);
	}

	@JavascriptInterface
	public void purchaseFailed() {
		Logger.info(log, "purchaseFailed");
		if (mOnPurchaseListener != null) {
			mOnPurchaseListener.purchaseFailed();
		}
	}

	@JavascriptInterface
	public void purchaseSuccess() {
		Logger.info(log, "purchaseSuccess");
		if (mOnPurchaseListener != null) {
			mOnPurchaseListener.purchaseSuccess();
		}
	}

	@JavascriptInterface
	public void qqAuthorize(String url) {
		Logger.info(log, "qqAuthorize");
		if (mOnQQLoginListener != null) {
			mOnQQLoginListener.qqWebLogin(url);
		}
	}

	@JavascriptInterface
	public void qqLogin() {
		Logger.info(log, "qqLogin");
		if (mOnQQLoginListener != null) {
			mOnQQLoginListener.qqLogin();
		}

	}

	@JavascriptInterface
	public String readInviteValue() {
		return GlobalSettings.getInviteValue();
	}

	/**
	 * Reads in 1024-byte chunks until read returns -1, then closes both streams, including the
	 * caller's stream.
	 */
	public byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	/**
	 * Shows a toast first, then notifies the listener if one is set.
	 */
	@JavascriptInterface
	public void rechargeFailed() {
		Logger.info(log, "rechargeFailed");
		sendMsg(SHOW_TOAST, "充值失败");
		if (mOnRechargeListener != null) {
			mOnRechargeListener.rechargeFailed();
		}
	}

	@JavascriptInterface
	public void rechargeSuccess() {
		Logger.info(log, "rechargeSuccess");
		sendMsg(SHOW_TOAST, "充值成功");
		if (mOnRechargeListener != null) {
			mOnRechargeListener.rechargeSuccess();
		}
	}

	@JavascriptInterface
	public void registerSuccess() {
		Logger.info(log, "registerSuccess()");
		if (mOnRegisterSuccessListener != null) {
			mOnRegisterSuccessListener.registerSuccess();
		}
	}

	/**
	 * Removes the book, then lowers its folder's count by one, floored at 0. The book is read
	 * before removal so its folderName is still known; only the first matching folder changes, and
	 * a book not found changes no folder.
	 */
	@JavascriptInterface
	public void removeFromBookShelf(final String bookId) {
		Logger.info(log, "JavascriptAction removeFromBookShelf");
		if (TextUtils.isEmpty(bookId)) {
			return;
		}
        Book book = mDataBaseHelper.queryBook(bookId);
		mDataBaseHelper.removeBook(bookId);
		List<BookFolder> folders = mDataBaseHelper.getBookFolders(UserSession.getUserId());

		for (BookFolder folder : folders) {
            if (book == null || !folder.folderName.equals(book.folderName)) {
				continue;
			}
			folder.childCount -= 1;
			if (folder.childCount < 0)
				folder.childCount = 0;
			mDataBaseHelper.updateFolder(folder);
			break;
		}
		XXSYBookShelfFragmentNew.bookCollectChanged = true;

	}

	/**
	 * Posted to mHandler so the listener runs on the handler thread.
	 */
	@JavascriptInterface
	public void rollingBroadcast(final boolean enableViewPager) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mEnableSwipeLayoutListener != null) {
					mEnableSwipeLayoutListener.enableSwipeLayout(enableViewPager);
				}
			}
		});
	}

	// 保存图片到本地
	@JavascriptInterface
	public void savePic(final byte[] bytes) {
		sendMsg(SHOW_TOAST, "正在保存图片，请稍等");
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (bytes != null) {
					Bitmap img = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					if (img == null) {
						sendMsg(SHOW_TOAST, "返回重试");
						return;
					}
					// DCIM and then DCIM/Camera are created one level at a time, since mkdir does
					// not create parents.
					File sdCardDir = new File(
							Environment.getExternalStorageDirectory(), "/DCIM");
					if (!sdCardDir.exists()) {
						sdCardDir.mkdir();
					}
					sdCardDir = new File(
							Environment.getExternalStorageDirectory(),
							"/DCIM/Camera/");
					if (!sdCardDir.exists()) {
						sdCardDir.mkdir();
					}

					String fileName = System.currentTimeMillis() + ".jpg";
					File sdCardFile = new File(sdCardDir, fileName);

					boolean saved = false;
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(sdCardFile);
						img.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
						fos.close();
						saved = true;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					// On any write failure the bitmap is freed and a retry toast shown.
					if (!saved) {
						img.recycle();
						sendMsg(SHOW_TOAST, "返回重试");
						return;
					}
					// Registering with MediaStore can fail on its own; errors are printed and the
					// scan broadcast still runs.
					try {
						MediaStore.Images.Media.insertImage(
								mContext.getContentResolver(), sdCardFile.getAbsolutePath(), fileName, null);
					}catch (Throwable e){
						e.printStackTrace();
					}
					
					if (mContext != null) {
						// 通知媒体库扫描新文件
						mContext.sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
										.fromFile(sdCardFile)));

					}
					if (img != null) {
						img.recycle();
					}
					sendMsg(SHOW_TOAST, "图片保存相册成功");
				} else {
					sendMsg(SHOW_TOAST, "返回重试");
				}
			}
		}).start();
	}

	@JavascriptInterface
	public void scan() {

		if (!UserSession.isLogin()) {
			startLogin();
		} else {
			if (mContext != null) {
				Intent intent = new Intent(mContext, CaptureActivity.class);
				mContext.startActivity(intent);
				ActivityHelper.applyActivityAnim((Activity) mContext);
			}
		}
	}

	@JavascriptInterface
	public void search() {
		if (mContext == null) {
			sendMsg(GOTO_SEARCH_ACTIVITY, "刷新页面后重试！");
			return;
		}
		Intent mIntent = new Intent(mContext, XXSYSearchActivity.class);
		mContext.startActivity(mIntent);
		ActivityHelper.applyActivityAnim((Activity) mContext);
	}

	@JavascriptInterface
	public void sendSms(int status, String title, String author, String url) {
		Logger.info(log, "JavascriptAction  sendSms");

		OnlineBookInfo mOnLineBookInfo = new OnlineBookInfo(status, title,
				author, url);

		// The SMS app opens with the number and text filled in; the user sends it there.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mOnLineBookInfo.getAuthor()));
		intent.putExtra("sms_body", mOnLineBookInfo.getTitle());

		// Only statuses 2 and 3 record the URL as sent and open the SMS app; other statuses build
		// the intent and do nothing with it.
		if (mOnLineBookInfo.getStatus() == 2
				|| mOnLineBookInfo.getStatus() == 3) {
			NetworkUtil.recordSmsSent(mContext, mOnLineBookInfo.getUrl());
			mContext.startActivity(intent);
		}

	}

	/**
	 * Delegates to OnOneKeyRegisterListener with the number and text.
	 */
	@JavascriptInterface
	public void sendSms(String number, String msg) {
		Logger.info(log, "sendSms----->number,body: " + number + ", " + msg);
		if (mOneKeyRegisterListener != null)
			mOneKeyRegisterListener.oneKeyRegister(number, msg);
	}

	/**
	 * Replaces the context for later calls; a progress dialog already created keeps its old
	 * context.
	 */
	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Passes -1 as width to setWidthHeight.
	 */
	@JavascriptInterface
	public void setHeight(int vMax) {
		Logger.info(log, "JavascriptInterface: setHeight：" + vMax);
		setWidthHeight(-1, vMax);
	}

	@JavascriptInterface
	public void setRefreshEnable(boolean enable) {
		Logger.info(log, "JavascriptInterface: setRefreshEnable：" + enable);
		if (mOnRefreshEnableListener != null) {
			mOnRefreshEnableListener.setRefreshEnable(enable);
		}
	}

	@JavascriptInterface
	public void setSign() {
		Logger.info(log, "setSign");
		UserSession.setSignState(1);
	}

	@JavascriptInterface
	public void setUnreadMsg(int msg_new_num) {
		Logger.info(log, "setUnreadMsg：" + msg_new_num);
		broadcastMsg(msg_new_num);
	}

	// 设置viewpager是否可滑动
	@JavascriptInterface
	public void setViewpagerScrollable(int isScroll) {
		Logger.info(log, "status>>>" + isScroll);
		// Only 1 makes the pager scrollable; every other value disables it.
		boolean canScroll = (isScroll == 1) ? true : false;
		if (onViewpagerScrollListener != null) {
			onViewpagerScrollListener.onScrollable(canScroll);
		}
	}

	/**
	 * Passes -1 as height to setWidthHeight.
	 */
	@JavascriptInterface
	public void setWidth(int vMax) {
		Logger.info(log, "JavascriptInterface: setWidth：" + vMax);
		setWidthHeight(vMax, -1);
	}

	@JavascriptInterface
	public void setWidthHeight(int iwidth, int iheight) {
		Logger.info(log, "JavascriptInterface: setWidthHeight：" + iwidth
				+ ", " + iheight);
		if (mOnSetWidthHeightListener != null) {
			mOnSetWidthHeightListener.setWidthHeight(iwidth, iheight);
		}
	}

	/**
	 * Delegates with a fixed page tag.
	 */
	@JavascriptInterface
	public void share(String url, String content, String title) {
		share(url, content, title, "6_detail_a3");
	}

	@JavascriptInterface
	public void shareActive(String imgurl, String title, String content,
			String jumpurl) {
		Logger.info(log, "shareActive:imgUrl-->" + imgurl + "; title-->"
				+ title + ";cotent-->" + content + ";jumpUrl-->" + jumpurl);
		if (mContext != null) {
			new ShareDialog((Activity) mContext, imgurl, title, content,
					jumpurl, false);
		}
	}

	@JavascriptInterface
	public void shareInvite(String imgUrl, String title, String content,
			String url, boolean needLogin) {
		Logger.info(log, "shareInvite:imgUrl-->" + imgUrl + "; title-->" + title
				+ ";cotent-->" + content + ";jumpUrl-->" + url + ";needLogin:"
				+ needLogin);
		if (mContext != null) {
			new ShareDialog((Activity) mContext, imgUrl, title, content, url,
					needLogin);
		}
	}

	@JavascriptInterface
	public void sharePlatform(String URLListString, boolean haveInviteValue) {
		Logger.info(log, "sharePlatform:platformInfo-->" + URLListString
				+ ";notify:" + haveInviteValue);
		// An empty platform list shows a retry toast instead of the share panel.
		if (TextUtils.isEmpty(URLListString)) {
			ToastUtil.show( "刷新页面后重试");
		} else {
			if (mContext != null) {
				new SharePlatform((Activity) mContext, URLListString, "");
			}
		}
	}

	@JavascriptInterface
	public void share(String url, String content, String title, String pageEnglishName) {
		if (mContext != null) {
			new ShareDialog2((Activity) mContext, url, content, title, 1);
		}
	}

	@JavascriptInterface
	public void showKeyboard(boolean state, String callBackFocus) {
		Logger.info(log, "JavascriptInterface: showKeyboard; CallbackFocus:"
				+ callBackFocus);
		if (mOnStartKeyboardListener != null) {
			mOnStartKeyboardListener.showKeyBoard(state, callBackFocus);
		}
	}

	/**
	 * Opens the URL with ACTION_VIEW; an empty URL or a null context shows a retry toast.
	 */
	@JavascriptInterface
	public void startChat(String url) {
		Logger.info(log, "startChat: url: " + url);
		if (mContext != null && !TextUtils.isEmpty(url)) {
			Intent chatIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mContext.startActivity(chatIntent);
			ActivityHelper.applyActivityAnim((Activity) mContext);
		} else {
			ToastUtil.show( "刷新页面后重试");
		}
	}

	@JavascriptInterface
	public void startLogin() {
		Logger.info(log, "Javascript  startLogin");
		// Login is started by constructing LoginHelper with the current context; the instance is
		// not kept.
		new LoginHelper(mContext);
	}

	@JavascriptInterface
	public void synCookie(String cookieName, String userInfo, String domain) {
		Logger.info(log, "writeIntoCookie: cookieName:" + cookieName
				+ ";domain:" + domain);
		// Writes the cookie through NetworkUtil only when a context is present.
		if (mContext != null) {
			NetworkUtil.setCookie(mContext, cookieName,
					userInfo, domain);
		}
	}


	@JavascriptInterface
	public void thirdPartyAuthourResult(String userId, String openId,
			String sessionCode, int loginMethod) {
		Logger.info(log, "thirdPartyAuthourResult: userid:" + userId
				+ ";openid:" + openId
				+ ";loginMethod:" + loginMethod);
		if (mThirdPartyAuthourListener != null) {
			mThirdPartyAuthourListener.authourize(userId, openId, sessionCode,
					loginMethod);
		}
	}

	@JavascriptInterface
	public void umPushServices(int state) {
	}

	/**
	 * Acts only when hosted by XXSYMainActivity; any error is swallowed.
	 */
	@JavascriptInterface
	public void updatePersonalInfo() {
		// 刷新我的资料页面
		Logger.info(log, "updatePersonalInfo()");
		try {
			if (mContext != null && (mContext instanceof XXSYMainActivity)) {
				((XXSYMainActivity) mContext).refreshPersonalInfo(
						50528256, null);
			}
		} catch (Throwable e) {
		}
	}

	@JavascriptInterface
	public void updatePersonalSomeInfo(String nickname, String gender,
			String age) {
		Logger.info(log, "updatePersonalSomeInfo():" + nickname + ";" + gender
				+ ";" + age);
		int mGender = 0;
		int mAge = 0;
		// Empty gender or age default to 0; non-numeric text makes Integer.valueOf throw
		// NumberFormatException.
		if (!TextUtils.isEmpty(gender)) {
			mGender = Integer.valueOf(gender);
		}
		if (!TextUtils.isEmpty(age)) {
			mAge = Integer.valueOf(age);
		}
		UserSession.updateUserInfo(mContext, nickname, mGender, mAge);
	}

	@JavascriptInterface
	public void wbLogin(String userId, String sessionCode, int loginMethod) {
	}

	@JavascriptInterface
	public void wxAuthorize(String url, int needRefresh) {
		Logger.info(log, "JavascriptInterface: wxAuthorize url:" + url
				+ ";needRefresh:" + needRefresh);
		// An empty authorize URL is logged and dropped before reaching the listener.
		if (TextUtils.isEmpty(url)) {
			Logger.warn(log, "授权url为空");
			return;
		}

		if (mOnWXLoginListener != null) {
			mOnWXLoginListener.wxLogin(url, needRefresh);
		}
	}

	@JavascriptInterface
	public void wxPay(String wxPayInfo) {
		Logger.info(log, "JavascriptAction  wxPay :" + wxPayInfo);
		if (wxPayInfo == null || wxPayInfo.length() <= 0) {
			sendMsg(SHOW_TOAST, "支付失败");
			return;
		}
		IWXAPI api = WXAPIFactory.createWXAPI(mContext,
				Security.getAppId("weixin"));
		if (api.getWXAppSupportAPI() < 570425345) {
			sendMsg(SHOW_TOAST, "微信版本过低，请升级后重试");
			return;
		}
		PayReq req = new PayReq();
		req.appId = Security.getAppId("weixin");
		try {
			JSONObject json = new JSONObject(wxPayInfo);
			if (json.has("prepayid")) {
				req.prepayId = json.getString("prepayid");
			}
			if (json.has("partnerid")) {
				req.partnerId = json.getString("partnerid");
			}
			if (json.has("package")) {
				req.packageValue = json.getString("package");
			}
			if (json.has("noncestr")) {
				req.nonceStr = json.getString("noncestr");
			}
			if (json.has("timestamp")) {
				req.timeStamp = json.getString("timestamp");
			}
			if (json.has("sign")) {
				req.sign = json.getString("sign");
			}
			api.registerApp(Security.getAppId("weixin"));
			api.sendReq(req);
		} catch (Exception e) {
			sendMsg(SHOW_TOAST, "支付失败");
		}
	}

	// 使用 OpenApiFactory 接口。
	// 传递参数的各个字段的含义见该类的注释。
	@JavascriptInterface
	public void QQPay(String qqPayInfo) {
		// Copies each known JSON key into PayApi when present; timeStamp is parsed as a long, so
		// non-numeric text lands in the catch. The request runs only when api exists and
		// checkParams accepts the filled fields.
		Logger.info(log, "JavascriptAction QQPay :" + qqPayInfo);
		if (TextUtils.isEmpty(qqPayInfo)) {
			return;
		}

		IOpenApi api = OpenApiFactory.getInstance(mContext,
				Security.getAppId("qq"));
		PayApi params = new PayApi();

		try {
			JSONObject json = new JSONObject(qqPayInfo);
			if (json.has("appId")) {
				params.appId = json.getString("appId");
			}
			if (json.has("serialNumber")) {
				params.serialNumber = json.getString("serialNumber");
			}
			if (json.has("callbackScheme")) {
				params.callbackScheme = json.getString("callbackScheme");
			}
			if (json.has("tokenId")) {
				params.tokenId = json.getString("tokenId");
			}
			if (json.has("pubAcc")) {
				params.pubAcc = json.getString("pubAcc");
			}
			if (json.has("pubAccHint")) {
				params.pubAccHint = json.getString("pubAccHint");
			}
			if (json.has("nonce")) {
				params.nonce = json.getString("nonce");
			}
			if (json.has("timeStamp")) {
				params.timeStamp = Long.valueOf(json.getString("timeStamp"));
			}
			if (json.has("bargainorId")) {
				params.bargainorId = json.getString("bargainorId");
			}
			if (json.has("sig")) {
				params.sig = json.getString("sig");
			}
			if (json.has("sigType")) {
				params.sigType = json.getString("sigType");
			}
		} catch (Exception e) {
			sendMsg(SHOW_TOAST, "支付失败");
		}

		if (api != null) {
			if (params.checkParams()) {
				api.execApi(params);
			}
		}
	}

	@JavascriptInterface
	public void alipay(final String orderInfo) {
		Logger.info(log, "JavascriptAction alipay");
		if (orderInfo == null || orderInfo.length() <= 0) {
			return;
		}
		try {
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					try {
						PayTask alipay = new PayTask((Activity) mContext);
						Map<String, String> result = alipay.payV2(orderInfo,
								true);
						PayResult payResult = new PayResult(result);
						String resultInfo = payResult.getResultStatus();

						if (resultInfo == null || resultInfo.length() <= 0) {
							if (mOnAlipayListener != null)
								mOnAlipayListener.payFailed();
							return;
						}
						// These three status codes go to the failure listener, called on the
						// payment thread rather than the handler.
						if (TextUtils.equals(resultInfo, "4000")
								|| TextUtils.equals(resultInfo, "6001")
								|| TextUtils.equals(resultInfo, "6002")) {
							if (mOnAlipayListener != null)
								mOnAlipayListener.payFailed();
						} else if (TextUtils.equals(resultInfo, "8000")) {
							sendMsg(SHOW_TOAST, "正在处理中，请稍后");
						} else if (TextUtils.equals(resultInfo, "9000")) {
							sendMsg(SHOW_TOAST, "支付成功");
						}

					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			};
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} catch (Throwable e) {
		}
	}

	/**
	 * Listener for Alipay outcomes from alipay(); its callbacks run on the payment thread.
	 */
	public void setOnAlipayListener(OnAlipayListener listener) {
		mOnAlipayListener = listener;
	}

	/**
	 * Listener for DOWNLOADING and DOWNLOAD_END messages, called on the handler thread.
	 */
	public void setOnDownloadListener(OnDownloadListener listener) {
		mOnDownloadListener = listener;
	}

	public void setOnPhoneServiceListener(OnPhoneServiceListener listener) {
		mPhoneServiceListener = listener;
	}

	/**
	 * Receives numbers from phone() on the handler thread; a SecurityException it throws is
	 * swallowed.
	 */
	private OnPhoneServiceListener mPhoneServiceListener;

	public interface OnPhoneServiceListener {
		public void phoneService(String phoneNum);
	}

	/**
	 * Receives the non-empty authorize URL and refresh flag from wxAuthorize.
	 */
	private OnWXLoginListener mOnWXLoginListener;

	public void setOnWXLoginListener(OnWXLoginListener listener) {
		mOnWXLoginListener = listener;
	}

	public interface OnWXLoginListener {
		public void wxLogin(String authouizeUrl, int needRefresh);
	}

	/**
	 * Receives qqAuthorize URLs and qqLogin calls from the page.
	 */
	private OnQQLoginListener mOnQQLoginListener;

	public void setOnQQLoginListener(OnQQLoginListener listener) {
		mOnQQLoginListener = listener;
	}

	public interface OnQQLoginListener {
		public void qqWebLogin(String authouizeUrl);

		public void qqLogin();
	}

	/**
	 * Receives the user JSON, session code and close flag from loginSuccess.
	 */
	private OnWebLoginSuccess mOnWebLoginSuccess;

	public void setOnWebLoginSuccess(OnWebLoginSuccess listener) {
		mOnWebLoginSuccess = listener;
	}

	public interface OnWebLoginSuccess {
		public void webLoginSuccess(String userInfo, String sessionCode,
				int mIsClose);
	}

	private OnModifyNickNameListener modifyNickNameListener;

	public void setOnModifyNickNameListener(OnModifyNickNameListener listener) {
		modifyNickNameListener = listener;
	}

	public interface OnModifyNickNameListener {
		public void modifyNickName(String nickName);
	}

	private OnModifyUserNameListener mOnModifyUserNameListener;

	public void setOnModifyUserNameListener(OnModifyUserNameListener listener) {
		mOnModifyUserNameListener = listener;
	}

	public interface OnModifyUserNameListener {
		public void modifySuccess(String userName, String sessionCode);
	}

	/**
	 * Receives goback from huoDongGoBack and close from closeHuoDongActivity.
	 */
	private OnCloseHdongListener mOnCloseHdongListener;

	public void setOnCloseHdongListener(
			OnCloseHdongListener mOnCloseHdongListener) {
		this.mOnCloseHdongListener = mOnCloseHdongListener;
	}

	public interface OnCloseHdongListener {
		public void goback();

		public void close();
	}

	/**
	 * One dimension is -1 when the call came from setWidth or setHeight.
	 */
	public interface OnSetWidthHeightListener {
		public void setWidthHeight(int iwidth, int iheight);
	}

	private OnSetWidthHeightListener mOnSetWidthHeightListener;

	public void setOnSetWidthHeightListener(OnSetWidthHeightListener listener) {
		mOnSetWidthHeightListener = listener;
	}

	public interface OnStartKeyboardListener {
		public void showKeyBoard(boolean state, String callBackFocus);
	}

	private OnStartKeyboardListener mOnStartKeyboardListener;

	public void setOnStartKeyboardListener(
			OnStartKeyboardListener mStartKeyboardListener) {
		this.mOnStartKeyboardListener = mStartKeyboardListener;
	}

	public interface OnRegisterSuccessListener {
		public void registerSuccess();
	}

	private OnRegisterSuccessListener mOnRegisterSuccessListener;

	public void setOnRegisterSuccessListener(
			OnRegisterSuccessListener mOnRegisterSuccessListener) {
		this.mOnRegisterSuccessListener = mOnRegisterSuccessListener;
	}

	public interface OnFindPWSuccessListener {
		public void findPWSuccess();
	}

	private OnFindPWSuccessListener mOnFindPWSuccessListener;

	public void setOnFindPWSuccessListener(
			OnFindPWSuccessListener mOnFindPWSuccessListener) {
		this.mOnFindPWSuccessListener = mOnFindPWSuccessListener;
	}

	public interface OnEnableSwipeLayoutListener {
		public void enableSwipeLayout(boolean enableViewPager);
	}

	/**
	 * Called from rollingBroadcast on the handler thread.
	 */
	private OnEnableSwipeLayoutListener mEnableSwipeLayoutListener;

	public void setOnEnableSwipeLayoutListener(
			OnEnableSwipeLayoutListener mEnableSwipeLayoutListener) {
		this.mEnableSwipeLayoutListener = mEnableSwipeLayoutListener;
	}

	public interface OnAlipayListener {
		public void payFailed();

		public void paySuccess();
	}

	/**
	 * curNum and totalNum come from the DOWNLOADING string; errCode "0" in finishDownload means
	 * the batch completed.
	 */
	public interface OnDownloadListener {
		public void downloading(int curNum, int totalNum, String bookId);

		public void finishDownload(String bookId, String errCode);
	}

	public interface OnRechargeListener {
		public void rechargeSuccess();

		public void rechargeFailed();
	}

	public interface OnPurchaseListener {
		public void purchaseSuccess();

		public void purchaseFailed();
	}

	public interface OnLoadAdsListener {
		public void loadAds(String adsInfo);
	}

	public interface OnExcellentListener {
		public void onMoreFree();

		public void onMoreBaoyue();
	}

	public interface OnRefreshEnableListener {
		public void setRefreshEnable(boolean enable);
	}

	public void setOnRefreshEnableListener(OnRefreshEnableListener listener) {
		mOnRefreshEnableListener = listener;
	}

	private OnLoadAdsListener mOnLoadAdsListener;

	public void setOnLoadAdsListener(OnLoadAdsListener listener) {
		mOnLoadAdsListener = listener;
	}

	public void setOnPurchaseListener(OnPurchaseListener listener) {
		mOnPurchaseListener = listener;
	}

	public void setOnRechargeListener(OnRechargeListener listener) {
		mOnRechargeListener = listener;
	}

	public void setOnExcellentListener(OnExcellentListener listener) {
		mOnExcellentListener = listener;
	}


	private OnDownloadListener mOnDownloadListener;

	private OnAlipayListener mOnAlipayListener;

	/**
	 * Receives the user id, open id, session code and login method from thirdPartyAuthourResult.
	 */
	private OnThirdPartyAuthourListener mThirdPartyAuthourListener;

	public void setOnThirdPartyAuthourListener(
			OnThirdPartyAuthourListener listener) {
		mThirdPartyAuthourListener = listener;
	}

	public interface OnThirdPartyAuthourListener {
		public void authourize(String userId, String openId,
				String sessionCode, int loginMethod);
	}

	/**
	 * Receives the number and text from the two-argument sendSms.
	 */
	private OnOneKeyRegisterListener mOneKeyRegisterListener;

	public void setOnOneKeyRegisterListener(OnOneKeyRegisterListener listener) {
		this.mOneKeyRegisterListener = listener;
	}

	public interface OnOneKeyRegisterListener {
		public void oneKeyRegister(String num, String content);
	}

	/**
	 * Receives the boolean from setViewpagerScrollable, true only for 1.
	 */
	private OnViewpagerScrollListener onViewpagerScrollListener;

	public void setOnViewpagerScrollListener(
			OnViewpagerScrollListener onViewpagerScrollListener) {
		this.onViewpagerScrollListener = onViewpagerScrollListener;
	}

	public interface OnViewpagerScrollListener {
		public void onScrollable(boolean canScroll);
	}

}
