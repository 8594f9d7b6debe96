/*
 * Loads chapter text for a reader screen and fills the bound ReadPresenter's ReadParams, from the
 * local chapter file and data-manager record when the user may read them, otherwise from the
 * chapter-detail web service. bindReader must run first, because almost every path dereferences
 * readController. Web results come back on the inner GetChapteDetailCb subclasses. Some of these
 * post messages with arg2 set to ReadActivity.MSG_ARG_CHAPTER_LOADER to the handler from
 * AppGlobals, which reach handleMessage and turn the page; the others finish directly through
 * handleChapterLoaded. pendingChapterId is the shared state that tells whether an arriving result
 * still belongs to the latest request, and syncPending makes a read-progress check follow the
 * first chapter of a book load. The static ...For and get... helpers near the end let other
 * package classes reach private members; the callbacks built with this are among them.
 */
package com.nornenix.bookread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.ReadApplicationLike;
import com.nornenix.app.XXSYMainActivity;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.ReadBookData;
import com.nornenix.bookread.ReadPresenter;
import com.nornenix.bookread.ColorPalette;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.bookread.paragraphcomment.Messages;
import com.nornenix.bookread.ReadAction;
import com.nornenix.bookread.view.ReadViewEventListener.PageTurnCancelType;
import com.nornenix.UserSession;
import com.nornenix.AppConstants;
import com.nornenix.ChapterCipher;
import com.nornenix.FileUtils;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.view.TextConfirmDialog;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBusWrapper;
import org.greenrobot.eventbus.VoiceEvent;

/**
 * ReadViewCallback implementation that the presenter drives through the overridden entry points
 * (loadBookContent, loadChapter, loadCancelledChapter, loadChapterDetail, checkNewChapters and the
 * lifecycle methods).
 */
public class ChapterLoader implements ReadViewCallback {

	/**
	 * Cast to Activity throughout (finishing checks, runOnUiThread, getIntent, finish), so the
	 * constructor argument must be an Activity or those casts throw ClassCastException.
	 */
	private Context context;
	/**
	 * Null until bindReader runs; the web callbacks return early on null, but the entry points
	 * such as loadChapter and loadBookContent call it without a check.
	 */
	private ReadPresenter readController;
	private final Logger.LogConfig logger = new Logger.LogConfig() {
		@Override
		public String tag() {
			return ChapterLoader.class.getSimpleName();
		}

		@Override
		public int logLevel() {
			return Logger.LOG_LEVEL;
		}
	};
	/**
	 * Values for Message.what, sent through the send helpers and read back in handleMessage; a
	 * code that handleMessage has no case for falls to its default and is dropped.
	 */
	private final int MSG_CHAPTER_LOADED = 1001;
	private final int MSG_CHAPTER_SPECIFIED = 1002;
	private final int MSG_SHOW_TOAST = 1003;
	private final int MSG_CHAPTER_ERROR = 1004;
	private final int MSG_PROGRESS_SYNCED = 1005;
	private final int MSG_DISMISS_PROGRESS = 1006;
	private final int MSG_SHOW_RECOMMEND = 1007;

	/**
	 * Result handler for loadNetChapter when no chapter file exists yet; it keeps the page-turn
	 * action, cancel type and repaginate flag so the posted message can tell handleMessage how to
	 * show the page.
	 */
	class ChapterDetailLoader extends WebWrapper.GetChapteDetailCb {
		private ReadAction action;
		private PageTurnCancelType cancelType;
		private String chapterId;
		private boolean repaginate;

		public ChapterDetailLoader(ReadAction action, PageTurnCancelType cancelType,
				String chapterId, boolean repaginate) {
			Logger.debug(logger, "ChapterDetailLoader---->" + action + ", " + cancelType + ", "
					+ chapterId + ", " + repaginate);
			this.action = action;
			this.cancelType = cancelType;
			this.chapterId = chapterId;
			this.repaginate = repaginate;
		}

		@Override
		public void onGetChapteDetail(int rsltCode, WebWrapper.GetChapteDetailRsp rsp) {

			// The response can arrive after the activity has begun finishing or before a presenter
			// is bound; either way it is dropped with no UI change.
			if (readController == null || ((Activity) context).isFinishing()) {
				return;
			}
			// The progress dialog and loading state are cleared and the old content is nulled
			// first, so a branch below that sets no content leaves no text from the previous
			// chapter in ReadParams.
			dismissProgressDialogOnUi();
			readController.setLoadingState(false);
			ReadParams params = readController.getReadParams();
			params.setContent(null);

			// Result: 1 for readable non-empty content, -10 for Attachments 2, -4 for Attachments
			// 3, -7 for any failed request; it stays -1 for empty content or an unknown
			// Attachments value.
			int chapterType = -1;

			if (rsltCode == 0 && rsp != null) {
				// Attachments chooses how the body is used: 0 carries the full chapter, 2 and 3
				// carry only pricing, discount and optional preview text.
				switch (rsp.Attachments) {
				case 0:
					Entity.Chapter chapter = rsp.Data;
					// Missing Data is reported to the error-upload service and then returns before
					// setChapterType and the result message, so the reader gets no page message
					// for this load.
					if (chapter == null) {
						WebWrapper.uploadError(new WebWrapper.UploadErrorReq(
								"章节详情接口/AppMember/chaptergetdetail Data为空",
								UserSession.getUserId()), new WebWrapper.UploadErrorCb() {
							@Override
							public void onUploadError(int rsltCode,
									WebWrapper.UploadErrorRsp errorRsp) {
							}
						});
						if (cancelType == null) {
							sendMessageWithObject(MSG_SHOW_TOAST, "");
						}
						return;
					}
					// Empty content becomes "" so later string calls cannot hit null; contentEmpty
					// blocks caching and leaves chapterType at -1.
					boolean contentEmpty = false;
					if (chapter.Content == null || chapter.Content.length() <= 0) {
						chapter.Content = "";
						contentEmpty = true;
					}
					Logger.verbose(logger, "ChapterDetailLoader---onGetChapteDetail get content success");
					// The volume is looked up by pendingChapterId, the id of the load started most
					// recently, not by chapter.Id.
					chapter.VolumeId = AppGlobals.getDataManager().getVolumeIdOf(pendingChapterId);
					chapter.chapterCommentTotal = rsp.ChapterCommentTotal;
					chapter.paragraphs = rsp.Paragraphs;
					// isOrder false means applyChapter only turns CRLF into LF and does not build
					// the text with ChapterCipher.
					applyChapter(chapter, readController.getReadParams(), false, false);
					if (rsp.EndLink != null) {
						readController.getBookInfo().saveEndLink(pendingChapterId, rsp.EndLink);
					}
					readController.getBookInfo().setFlag(chapter.Flag == 1);
					AppGlobals.getDataManager().updateLastCheckTime(
							readController.getBookInfo().getBookId());
					// Only non-empty chapters are reported with page id 122 and saved; the
					// paragraph list is stored as Gson JSON, or null when there is none, so an old
					// paragraph cache for the chapter is replaced either way.
					if (!contentEmpty) {
						reportPageView(122, readController != null && readController.getReadParams() != null ? readController.getReadParams().getChapterId() : "");
						AppGlobals.getDataManager().saveChapter(chapter);
						if (chapter.paragraphs != null && !chapter.paragraphs.isEmpty()) {
							Messages.ParagraphCommentApi.saveParagraphs(chapter.BookId, chapter.Id, new Gson().toJson(chapter.paragraphs));
						} else {
							Messages.ParagraphCommentApi.saveParagraphs(chapter.BookId, chapter.Id, null);
						}
						chapterType = 1;
					}
					// preloadChapter ignores the previous id and fetches the next chapter only
					// when it has no cached file.
					preloadChapter(chapter.PreviousId, chapter.NextId);
					break;
				// Only discount fields and optional preview text are copied; applyChapter is not
				// called, so the chapter id, title and navigation ids in ReadParams stay as they
				// were.
				case 2:
					if (rsp.Data != null) {
						readController.getReadParams().setDisCount(rsp.Data.DisCount);
						readController.getReadParams().setDisCountEndTime(rsp.Data.DisCountEndTime);
						if (!TextUtils.isEmpty(rsp.Data.Content)) {
							readController.getReadParams().setContent(rsp.Data.Content.replace("\r\n", "\n"));
						}
					}
					chapterType = -10;
					break;
				// Besides the preview fields, the title, user info and whole-book free tip are
				// stored, and the end link is saved against pendingChapterId for the reader to
				// use.
				case 3:
					if (rsp.Data != null) {
						reportPageView(153,
								readController != null && readController.getReadParams() != null ? readController.getReadParams().getChapterId() : "");
						readController.getReadParams().setChapterName(rsp.Data.Title);
						readController.getReadParams().setDisCount(rsp.Data.DisCount);
						readController.getReadParams().setDisCountEndTime(rsp.Data.DisCountEndTime);
						if (!TextUtils.isEmpty(rsp.Data.Content)) {
							readController.getReadParams().setContent(rsp.Data.Content.replace("\r\n", "\n"));
						}
					}
					readController.getReadParams().setUserInfo(rsp.UserInfo);
					readController.getReadParams().setAllBookFreeTip(rsp.AllBookFreeTip);
					chapterType = -4;
					if (rsp.EndLink != null) {
						readController.getBookInfo().saveEndLink(pendingChapterId, rsp.EndLink);
					}
					break;
				// An unknown Attachments value only shows the server message, if any, and leaves
				// chapterType at -1.
				default:
					if (rsp.Message != null) {
						sendMessageWithObject(MSG_SHOW_TOAST, rsp.Message);
					}
					break;
				}
			} else {
				// Failure codes: 9996 and 9998 show a toast and put fallback text into content;
				// 9997 does the same and also uploads an error report; 9999 uploads a report
				// without content text; any other code shows the server message when one came
				// back.
				switch (rsltCode) {
				case 9996:
				case 9998:
					sendMessageWithObject(MSG_SHOW_TOAST, "");
					readController.getReadParams().setContent("网络不好，请检查网络设置");
					break;
				case 9997:
					sendMessageWithObject(MSG_SHOW_TOAST, "");
					readController.getReadParams().setContent("网络不好，请检查网络设置");
					WebWrapper.uploadError(new WebWrapper.UploadErrorReq("",
							UserSession.getUserId()), new WebWrapper.UploadErrorCb() {
						@Override
						public void onUploadError(int rsltCode,
								WebWrapper.UploadErrorRsp errorRsp) {
						}
					});
					break;
				case 9999:
					WebWrapper.uploadError(new WebWrapper.UploadErrorReq(
							"章节详情接口/AppMember/chaptergetdetail 接口请求不到",
							UserSession.getUserId()), new WebWrapper.UploadErrorCb() {
						@Override
						public void onUploadError(int rsltCode,
								WebWrapper.UploadErrorRsp errorRsp) {
						}
					});
					sendMessageWithObject(MSG_SHOW_TOAST, "");
					break;
				default:
					if (rsp != null && rsp.Message != null) {
						sendMessageWithObject(MSG_SHOW_TOAST, rsp.Message);
					}
					break;
				}
				chapterType = -7;
			}
			// Any Throwable while posting the result finishes the activity, so a half-filled
			// ReadParams is not left on screen.
			try {
				Logger.debug(logger, "ChapterDetailLoader---->" + action + ", " + cancelType + ", "
						+ chapterId + ", " + repaginate);
				// Worked routing: action null with cancelType null gives direction
				// SPECIFIED.ordinal() and MSG_CHAPTER_LOADED; action null with a cancel type gives
				// that type's ordinal and MSG_CHAPTER_SPECIFIED; a non-null action gives its
				// ordinal and MSG_CHAPTER_LOADED.
				readController.getReadParams().setChapterType(chapterType);
				Bundle bundle = new Bundle();
				// A load with neither an action nor a cancel type shows the chapter as specified.
				bundle.putInt("direction",
						action == null ? (cancelType == null ? ReadAction.SPECIFIED.ordinal() : cancelType.ordinal()) : action.ordinal());
				bundle.putBoolean("repaginate", repaginate);
				// The chapter id is read after applyChapter, so handleMessage can compare it with
				// pendingChapterId and ignore the message if a newer load has started since.
				bundle.putString("cur_chapter_id", readController.getReadParams().getChapterId());
				sendMessageWithBundle(action == null && cancelType != null ? MSG_CHAPTER_SPECIFIED : MSG_CHAPTER_LOADED,
						bundle);
			} catch (Throwable e) {
				e.printStackTrace();
				if (context != null) {
					((Activity) context).finish();
				}
			}
		}
	}

	/**
	 * Synchronous completion used by NextChapterDetailCb, LocalChapterLoader and the local
	 * branches of loadBookContent: it applies the chapter, refreshes the page directly instead of
	 * posting a message, and then runs any pending progress sync.
	 */
	private void handleChapterLoaded(Entity.Chapter chapter, int chapterType, boolean isOrder,
			boolean isOrdered) {
		applyChapter(chapter, readController.getReadParams(), isOrder, isOrdered);
		// With no chapter, applyChapter left ReadParams untouched, so only the title is refreshed
		// from the data manager by the current chapter id.
		if (chapter == null) {
			readController.getReadParams().setChapterTitle(AppGlobals.getDataManager().getChapterTitle(readController.getReadParams().getChapterId()));
		} else {
			readController.getBookInfo().setFlag(chapter.Flag == 1);
		}
		readController.getReadParams().setChapterType(chapterType);
		Logger.info(logger, "loadCompleted111111----->" + chapterType + ", "
				+ readController.getReadParams().getPageIndex() + ", "
				+ readController.getReadParams().getPageCount());
		readController.setLoadingState(false);
		readController.refreshPage();
		
		dismissProgressDialogOnUi();
		// syncPending is set only by loadBookContent, so the progress check runs once per book
		// load; the handler gets empty message 6 only when the chapter loaded as type 1. The flag
		// is cleared either way.
		if (syncPending) {
			if (chapterType == 1 && AppGlobals.getHandler() != null) {
				AppGlobals.getHandler().sendEmptyMessage(6);
			}
			syncReadProgress();
		}
		syncPending = false;
	}

	/**
	 * Shows a toast on the UI thread; init returns the Runnable itself so the message can be
	 * stored inline. Exceptions, such as a context that is not an Activity, are printed and
	 * swallowed.
	 */
	public void showToast(String string) {
		try {
			((Activity) context).runOnUiThread(new Runnable() {
				private String message;
					@Override
					public void run() {
						ToastUtil.show(message);
					}

					public Runnable init(String message) {
						this.message = message;
						return this;
					}}.init(string));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Result handler for loadNetChapter when a chapter file exists but the local record is
	 * missing, empty or still needs purchase; expectedVip is the local record's IsVip, or -1 when
	 * there is no record.
	 */
	class LocalChapterDetailCb extends WebWrapper.GetChapteDetailCb {
		private ReadAction action;
		private PageTurnCancelType cancelType;
		private String chapterId;
		private boolean repaginate;
		private int expectedVip;

		public LocalChapterDetailCb(ReadAction action, PageTurnCancelType cancelType, String chapterId,
				boolean repaginate, int expectedVip) {
			this.action = action;
			this.cancelType = cancelType;
			this.chapterId = chapterId;
			this.repaginate = repaginate;
			this.expectedVip = expectedVip;
		}

		@Override
		public void onGetChapteDetail(int rsltCode, WebWrapper.GetChapteDetailRsp rsp) {
			if (readController == null || ((Activity) context).isFinishing()) {
				return;
			}
			// Unlike ChapterDetailLoader, the progress dialog is dismissed here only on the
			// missing-Data branch; the other paths rely on handleMessage to dismiss it.
			readController.setLoadingState(false);
			int chapterType = -1;

			if (rsltCode == 0 && rsp != null) {
				switch (rsp.Attachments) {
				case 0:
					Entity.Chapter chapter = rsp.Data;
					if (chapter == null) {
						sendMessageWithObject(MSG_SHOW_TOAST, "");
						dismissProgressDialogOnUi();
						return;
					}
					boolean contentEmpty = false;
					if (chapter.Content == null || chapter.Content.length() <= 0) {
						chapter.Content = "";
						contentEmpty = true;
					}
					Logger.verbose(logger,
							"LocalChapterDetailLoader----00000000000-----onGetChapteDetail get content success");
					chapter.VolumeId = AppGlobals.getDataManager().getVolumeIdOf(pendingChapterId);
					chapter.chapterCommentTotal = rsp.ChapterCommentTotal;
					chapter.paragraphs = rsp.Paragraphs;
					applyChapter(chapter, readController.getReadParams(), false, false);
					readController.getBookInfo().setFlag(chapter.Flag == 1);
					if (rsp.EndLink != null) {
						readController.getBookInfo().saveEndLink(pendingChapterId, rsp.EndLink);
					}
					AppGlobals.getDataManager().updateLastCheckTime(
							readController.getBookInfo().getBookId());
					// Cache reconciliation happens only when the file still exists: a known VIP
					// flag that differs from the server's deletes the file and saves the server
					// chapter; otherwise the file is rewritten from the local record's content, or
					// replaced by the server chapter when that record has no content.
					if (!contentEmpty) {
						reportPageView(122,
								readController != null && readController.getReadParams() != null ? readController.getReadParams().getChapterId() : "");
						String chapterPath = DisplayUtil.getChapterPath(readController.getBookInfo().getBookId(), pendingChapterId);
						if (FileUtils.exists(chapterPath)) {
							// Example: a local record with IsVip 0 and a server reply with IsVip 1
							// give expectedVip 0 != 1, so the old file is deleted and the fresh
							// chapter is saved; with no local record, expectedVip is -1 and this
							// branch is skipped.
							if (expectedVip != -1 && expectedVip != chapter.IsVip) {
								if (FileUtils.deleteFile(chapterPath)) {
									AppGlobals.getDataManager().saveChapter(
											chapter);
									if (chapter.paragraphs != null && !chapter.paragraphs.isEmpty()) {
										Messages.ParagraphCommentApi.saveParagraphs(chapter.BookId, chapter.Id, new Gson().toJson(chapter.paragraphs));
									} else {
										Messages.ParagraphCommentApi.saveParagraphs(chapter.BookId, chapter.Id, null);
									}
								}
							} else {
								// The local record is fetched by the chapter id given to this
								// callback, not by pendingChapterId.
								Entity.Chapter dbChapter = AppGlobals.getDataManager().getChapter(
										readController.getBookInfo().getBookId(), chapterId);
								if (dbChapter != null && dbChapter.Content != null) {
									if (FileUtils.deleteFile(chapterPath)) {
										// The book's cache directory is created before writing, so
										// writeFile has a parent folder after the old file was
										// deleted.
										FileUtils.createDirectory(AppConstants.CHAPTER_CACHE_DIR + chapter.BookId);
										FileUtils.writeFile(chapterPath, ChapterCipher.encodeContent(dbChapter.Content));
									}
								} else if (FileUtils.deleteFile(chapterPath)) {
									AppGlobals.getDataManager().saveChapter(
											chapter);
								}
								if (chapter.paragraphs != null && !chapter.paragraphs.isEmpty()) {
									Messages.ParagraphCommentApi.saveParagraphs(chapter.BookId, chapter.Id, new Gson().toJson(chapter.paragraphs));
								} else {
									Messages.ParagraphCommentApi.saveParagraphs(chapter.BookId, chapter.Id, null);
								}
							}
						}
						chapterType = 1;
					}
					preloadChapter(chapter.PreviousId, chapter.NextId);
					break;
				case 2:
					if (rsp.Data != null) {
						readController.getReadParams().setDisCount(rsp.Data.DisCount);
						readController.getReadParams().setDisCountEndTime(rsp.Data.DisCountEndTime);
						if (!TextUtils.isEmpty(rsp.Data.Content)) {
							readController.getReadParams().setContent(rsp.Data.Content.replace("\r\n", "\n"));
						}
					}
					chapterType = -10;
					break;
				case 3:
					if (rsp.Data != null) {
						reportPageView(153,
								readController != null && readController.getReadParams() != null ? readController.getReadParams().getChapterId() : "");
						readController.getReadParams().setChapterName(rsp.Data.Title);
						readController.getReadParams().setDisCount(rsp.Data.DisCount);
						readController.getReadParams().setDisCountEndTime(rsp.Data.DisCountEndTime);
						if (!TextUtils.isEmpty(rsp.Data.Content)) {
							readController.getReadParams().setContent(rsp.Data.Content.replace("\r\n", "\n"));
						}
					}
					readController.getReadParams().setUserInfo(rsp.UserInfo);
					readController.getReadParams().setAllBookFreeTip(rsp.AllBookFreeTip);
					chapterType = -4;
					if (rsp.EndLink != null) {
						readController.getBookInfo().saveEndLink(pendingChapterId, rsp.EndLink);
					}
					break;
				default:
					if (rsp.Message != null) {
						sendMessageWithObject(MSG_SHOW_TOAST, rsp.Message);
					}
					break;
				}
			} else {
				// Every failure code here only shows an empty-message toast or the server message;
				// unlike ChapterDetailLoader, no fallback content is set and no error is uploaded.
				switch (rsltCode) {
				case 9996:
					sendMessageWithObject(MSG_SHOW_TOAST, "");
					break;
				case 9997:
					sendMessageWithObject(MSG_SHOW_TOAST, "");
					break;
				case 9998:
					sendMessageWithObject(MSG_SHOW_TOAST, "");
					break;
				case 9999:
					sendMessageWithObject(MSG_SHOW_TOAST, "");
					break;
				default:
					if (rsp != null && rsp.Message != null) {
						sendMessageWithObject(MSG_SHOW_TOAST,
								rsp.Message.toString());
					}
					break;
				}
				chapterType = -7;
			}
			// The result is posted with the same direction and message choice as
			// ChapterDetailLoader, so handleMessage treats both callbacks alike.
			readController.getReadParams().setChapterType(chapterType);
			Bundle bundle = new Bundle();
			bundle.putInt("direction", action == null ? (cancelType == null ? ReadAction.SPECIFIED.ordinal() : cancelType.ordinal()) : action.ordinal());
			bundle.putBoolean("repaginate", repaginate);
			bundle.putString("cur_chapter_id", readController.getReadParams().getChapterId());
			sendMessageWithBundle(action == null && cancelType != null ? MSG_CHAPTER_SPECIFIED : MSG_CHAPTER_LOADED,
					bundle);
		}
	}

	/**
	 * Result handler for loadBookContent when no chapter file exists; it finishes through
	 * handleChapterLoaded, so the page refreshes at once and the pending progress sync runs.
	 */
	class NextChapterDetailCb extends WebWrapper.GetChapteDetailCb {
		private String bookId;
		private String chapterId;

		public NextChapterDetailCb(String bookId, String chapterId) {
			this.bookId = bookId;
			this.chapterId = chapterId;
		}

		@Override
		public void onGetChapteDetail(int rsltCode, WebWrapper.GetChapteDetailRsp rsp) {
			if (readController == null || ((Activity) context).isFinishing()) {
				return;
			}
			readController.setLoadingState(false);

			// chapter stays null for any Attachments value other than 0, and handleChapterLoaded
			// then falls back to looking up the title.
			Entity.Chapter chapter = null;
			int chapterType = -1;

			if (rsltCode == 0 && rsp != null) {
				switch (rsp.Attachments) {
				case 0:
					chapter = rsp.Data;
					// Missing Data ends the switch with chapter null and type -1, yet
					// handleChapterLoaded is still called below.
					if (chapter == null) {
						dismissProgressDialogOnUi();
						break;
					}
					boolean contentEmpty = false;
					if (chapter.Content == null || chapter.Content.length() <= 0) {
						chapter.Content = "";
						contentEmpty = true;
					}
					Logger.verbose(logger,
							"loadWebContent---onGetChapteDetail get content success------------>"
									+ chapter.Content);
					chapter.VolumeId = AppGlobals.getDataManager().getVolumeIdOf(chapterId);
					chapter.chapterCommentTotal = rsp.ChapterCommentTotal;
					chapter.paragraphs = rsp.Paragraphs;
					AppGlobals.getDataManager().updateLastCheckTime(bookId);
					if (rsp.EndLink != null) {
						readController.getBookInfo().saveEndLink(pendingChapterId, rsp.EndLink);
					}
					if (!contentEmpty) {
						reportPageView(122, chapterId);
						// Any cached file for the chapter is removed before the record is saved.
						FileUtils.deleteFile(DisplayUtil.getChapterPath(chapter.BookId, chapter.Id));
						AppGlobals.getDataManager().saveChapter(
								chapter);
						if (chapter.paragraphs != null && !chapter.paragraphs.isEmpty()) {
							Messages.ParagraphCommentApi.saveParagraphs(chapter.BookId, chapter.Id, new Gson().toJson(chapter.paragraphs));
						} else {
							Messages.ParagraphCommentApi.saveParagraphs(chapter.BookId, chapter.Id, null);
						}
						chapterType = 1;
					}
					preloadChapter(chapter.PreviousId, chapter.NextId);
					break;
				case 2:
					if (rsp.Data != null) {
						readController.getReadParams().setDisCount(rsp.Data.DisCount);
						readController.getReadParams().setDisCountEndTime(rsp.Data.DisCountEndTime);
						if (!TextUtils.isEmpty(rsp.Data.Content)) {
							readController.getReadParams().setContent(rsp.Data.Content.replace("\r\n", "\n"));
						}
					}
					chapterType = -10;
					break;
				case 3:
					Logger.verbose(
							logger,
							"ChapterDetailLoaders---onGetChapteDetail-------purchase------------>");
					if (rsp.Data != null) {
						reportPageView(153, chapterId);
						readController.getReadParams().setChapterName(rsp.Data.Title);
						readController.getReadParams().setDisCount(rsp.Data.DisCount);
						readController.getReadParams().setDisCountEndTime(rsp.Data.DisCountEndTime);
						if (!TextUtils.isEmpty(rsp.Data.Content)) {
							readController.getReadParams().setContent(rsp.Data.Content.replace("\r\n", "\n"));
						}
					}
					readController.getReadParams().setUserInfo(rsp.UserInfo);
					readController.getReadParams().setAllBookFreeTip(rsp.AllBookFreeTip);
					chapterType = -4;
					if (rsp.EndLink != null) {
						readController.getBookInfo().saveEndLink(pendingChapterId, rsp.EndLink);
					}
					break;
				}
			} else {
				// A failed request only sets type -7; no toast is shown on this path.
				chapterType = -7;
			}
			// isOrder false: content is shown as received, with only line endings normalised.
			handleChapterLoaded(chapter, chapterType, false, false);
		}
	}

	/**
	 * Package-level entry to the private preload for other classes that hold a loader.
	 */
	static void preloadChapterFor(ChapterLoader chapterLoader, String previousId, String nextId) {
		chapterLoader.preloadChapter(previousId, nextId);
	}

	/**
	 * 预加载下一章节
	 */
	private void preloadChapter(String previousId, String nextId) {

		// Skipped while loadBookDirectory waits for its response, so preloading does not run while
		// the directory is being refreshed.
		if (bookLoading) {
			return;
		}

		String curBookId = readController.getBookInfo().getBookId();

		// Only the next chapter is fetched, and only when its file is absent; fetchChapter is
		// given needRepaginate true.
		if (!TextUtils.isEmpty(nextId) && !FileUtils.exists(DisplayUtil.getChapterPath(curBookId, nextId))) {
			fetchChapter(nextId, true);
		}
	}

	/**
	 * Set by onPause and cleared by onResume; showSyncConfirmDialog returns without a dialog while
	 * it is true.
	 */
	private boolean paused = false;

	/**
	 * Reloads the chapter already in ReadParams after a cancelled page turn; because action is
	 * null and cancelType is set, the result comes back as MSG_CHAPTER_SPECIFIED.
	 */
	@Override
	public void loadCancelledChapter(PageTurnCancelType cancelType) {
		pendingChapterId = readController.getBookInfo().getReadParams().getChapterId();
		loadStartTime = System.currentTimeMillis();
		Logger.debug(logger, "bindReadView------->cancelType-->" + cancelType + ", "
				+ pendingChapterId);
		loadNetChapter(null, cancelType, false);
	}

	/**
	 * Id of the chapter most recently requested; handleMessage drops load messages whose
	 * cur_chapter_id differs, and callbacks use it as the key for end links and volume lookups.
	 */
	private String pendingChapterId;
	/**
	 * True from loadBookContent until the first handleChapterLoaded afterwards.
	 */
	private boolean syncPending = false;
	/**
	 * One event object shared by the show and cancel progress posts; its code is set just before
	 * each post.
	 */
	private VoiceEvent voiceEvent;
	public ChapterLoader(Context context) {
		this.context = context;
		voiceEvent = new VoiceEvent();
	}

	/**
	 * Local books only clear the loading state here, since no fetch is needed; network books go
	 * through loadNetChapter with no cancel type.
	 */
	@Override
	public void loadChapter(ReadAction action, boolean repaginate) {
		Logger.debug(logger, "onPageLoaded------->directioin,isRepaginateChapter-->" + action
				+ ", " + repaginate);
		if (DisplayUtil.isLocal(readController.getBookInfo())) {
			stopLoading();
		} else {
			loadNetChapter(action, null, repaginate);
		}
	}

	@Override
	public void onPause() {
		paused = true;
	}

	@Override
	public void refreshChapter() {

	}

	/**
	 * Builds a page-view record and sends it through XXSYMainActivity.sendPageInfo; RID and BID
	 * come from the record stored by the previous call, or 0 and "0" when none exists.
	 */
	void reportPageView(int pageId, String currentId) {
		Entity.PageInfo info = new Entity.PageInfo();
		// 页面id
		info.PID = pageId;
		// 上个页面id
		info.RID = ReadApplicationLike.tempPageInfo == null ? 0 : ReadApplicationLike.tempPageInfo.PID;
		//用户id
		info.UID = UserSession.getUserId();
		//设备id
		info.UDID = NetworkUtil.getUdid();
		info.ISPC = 6;
		//书Id
		info.BID = ReadApplicationLike.tempPageInfo == null ? "0" : ReadApplicationLike.tempPageInfo.BID;
		// 章节id
		info.CID = currentId;
		info.SID = 0;
		//时间
		info.AT = NetworkUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss");
		
		// The new record becomes the previous one, so the next call uses this pageId as its RID.
		ReadApplicationLike.tempPageInfo = info;
		XXSYMainActivity.sendPageInfo(info);
	}

	/**
	 * Start time of the current load, used only to log the elapsed time in handleMessage.
	 */
	private long loadStartTime = 0L;

	@Override
	public void onResume() {
		paused = false;
	}

	@Override
	public void onDestroy() {
		// The map belongs to WebWrapper, so it is cleared while holding that same map object's
		// monitor.
		HashMap<String, String> chapterDetailThreads = WebWrapper.getChapterDetailThreads;
		if (chapterDetailThreads != null) {
			synchronized (chapterDetailThreads) {
				chapterDetailThreads.clear();
			}
		}
	}

	/**
	 * Picks one of three paths for the chapter in ReadParams: web fetch when no file exists, a web
	 * check when the file exists but the record is missing, empty or unpaid, and otherwise a fully
	 * local read that posts its own result message.
	 */
	private void loadNetChapter(ReadAction action, PageTurnCancelType cancelType,
			boolean repaginate) {
		BookInfo bookInfo = readController.getBookInfo();
		Logger.debug(logger, "loadNetChapter---->" + action + ", " + cancelType + ", " + repaginate
				+ ", " + bookInfo.getReadParams().getChapterId());
		pendingChapterId = bookInfo.getReadParams().getChapterId();
		loadStartTime = System.currentTimeMillis();
		String chapterPath = DisplayUtil.getChapterPath(bookInfo.getBookId(), pendingChapterId);
		if (!FileUtils.exists(chapterPath)) {
			showProgressDialogOnUi();
			WebWrapper.getChapterDetail(new WebWrapper.GetChapteDetailReq(UserSession.getUserId(),
					pendingChapterId, null, "0", "1"), new ChapterDetailLoader(action, cancelType,
					pendingChapterId, repaginate));
		} else {
			String userId = UserSession.getUserId();
			Entity.Chapter chapter = AppGlobals.getDataManager().getChapter(bookInfo.getBookId(), pendingChapterId);

			// needsPurchase is also given the user id and VIP flag; a record that fails any of the
			// three tests goes to the server with its IsVip as expectedVip.
			if (chapter == null
					|| TextUtils.isEmpty(chapter.Content)
					|| ChapterCipher.needsPurchase(chapter.Content, userId, chapter.IsVip, true)) {
				Logger.debug(logger, "loadNetChapter----current user has not bought, go to buy-->");
				showProgressDialogOnUi();
				WebWrapper.getChapterDetail(new WebWrapper.GetChapteDetailReq(userId,
						pendingChapterId, null, "0", "1"), new LocalChapterDetailCb(
						action, cancelType, pendingChapterId, repaginate, chapter != null ? chapter.IsVip
								: -1));
			} else {
				Logger.debug(logger, "loadNetChapter-----current user has bought,go to read------>"
						+ chapter.Content);
				String paragraphsJson = Messages.ParagraphCommentApi.getParagraphs(chapter.BookId, chapter.Id);
				if (!TextUtils.isEmpty(paragraphsJson)) {
					// The anonymous TypeToken subclass keeps the generic List<Entity.Paragraph>
					// type, which Gson needs to build typed list elements.
					chapter.paragraphs = new Gson().fromJson(paragraphsJson, new TypeToken<List<Entity.Paragraph>>(){}.getType());
				}
			
				BookInfo bookInfo2 = readController.getBookInfo();
				// isOrder and isOrdered true make applyChapter build the display text with
				// ChapterCipher.buildContent instead of only normalising line endings.
				applyChapter(chapter, bookInfo2.getReadParams(), true, true);
				bookInfo2.getReadParams().setChapterType(1);
				reportPageView(122, bookInfo2 != null && bookInfo2.getReadParams() != null ? bookInfo2.getReadParams().getChapterId() : "0");
				Bundle bundle = new Bundle();
				bundle.putInt("direction", action == null ? (cancelType == null ? ReadAction.SPECIFIED.ordinal() : cancelType.ordinal()) : action.ordinal());
				bundle.putBoolean("repaginate", repaginate);
				bundle.putString("cur_chapter_id", bookInfo2.getReadParams() != null ? bookInfo2.getReadParams().getChapterId() : "-1");
				sendMessageWithBundle(action == null && cancelType != null ? MSG_CHAPTER_SPECIFIED : MSG_CHAPTER_LOADED,
						bundle);

				// Refreshes paragraph data 1.5 seconds later through delayedLoadTask, and then
				// preloads the next chapter if its file is missing.
				scheduleChapterLoad(chapter.Id);
				preloadChapter(chapter.PreviousId, chapter.NextId);
			}
		}
	}

	/**
	 * Copies a chapter into ReadParams; a null chapter leaves ReadParams unchanged, and null
	 * content keeps the previous text. Example: Flag 1 sets the flag true, any other value sets it
	 * false.
	 */
	private void applyChapter(Entity.Chapter chapter, ReadParams params, boolean isOrder, boolean isOrdered) {
		if (chapter == null) {
			return;
		}
		params.setPrice(chapter.Price);
		params.setBookId(chapter.BookId);
		params.setChapterId(chapter.Id);
		params.setChapterTitle(chapter.Title);
		params.setChapterName(chapter.Title);
		String content = chapter.Content;
		if (content != null) {
			if (isOrder) {
				content = ChapterCipher.buildContent(chapter.Title, chapter.BookId, content, chapter.IsVip, isOrdered);
				params.setContent(content);
			} else {
				params.setContent(content.replace("\r\n", "\n"));
			}
		}
		params.setNextId(chapter.NextId);
		params.setPreviousId(chapter.PreviousId);
		params.setVip(chapter.IsVip);
		params.setVolumeId(chapter.VolumeId);
		params.setPurchased(chapter.Purchased);
		params.setDownload(chapter.isDownload);
		params.setFlag(chapter.Flag == 1);
		params.setDisCount(chapter.DisCount);
		params.setDisCountEndTime(chapter.DisCountEndTime);
		params.setChapterCommentTotal(chapter.chapterCommentTotal);
		params.setParagraphs(chapter.paragraphs);
	}

	/**
	 * Runs on the handler's thread for the messages this class posts; the stale-load checks below
	 * depend on pendingChapterId, which is written from the callbacks.
	 */
	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = null;
		switch (msg.what) {
		case MSG_CHAPTER_LOADED:
			bundle = msg.getData();
			String curChapterId = bundle.getString("cur_chapter_id");
			int direction = bundle.getInt("direction");
			boolean repaginate = bundle.getBoolean("repaginate");
			Logger.verbose(logger, "time:" + (System.currentTimeMillis() - loadStartTime));
			Logger.verbose(logger, "handle message MSG_CHAPTER_LOADED CID:" + curChapterId);
			// -1000 marks a missing key; bundles built in this class do not put chapter_type, so
			// the type set by the sender stays unless another sender adds one.
			int chaptertype = bundle.getInt("chapter_type", -1000);
			if (chaptertype != -1000) {
				readController.getReadParams().setChapterType(chaptertype);
			}
			readController.setLoadingState(false);
			// A message for a chapter other than the latest request still clears loading and the
			// dialog, but does not load a page.
			if (pendingChapterId != null && pendingChapterId.equals(curChapterId)) {
				Logger.verbose(logger, "loadChapter cid:" + curChapterId);
				// direction must be a ReadAction ordinal here; this class's senders use
				// MSG_CHAPTER_LOADED only with an action ordinal or SPECIFIED.ordinal().
				readController.loadPageWithAction(ReadAction.values()[direction], repaginate);
			}
			dismissProgressDialogOnUi();
			break;
		case MSG_CHAPTER_SPECIFIED:
			bundle = msg.getData();
			curChapterId = bundle.getString("cur_chapter_id");
			direction = bundle.getInt("direction");
			Logger.verbose(logger, "time:" + (System.currentTimeMillis() - loadStartTime));
			readController.setLoadingState(false);
			if (pendingChapterId != null && pendingChapterId.equals(curChapterId)) {
				// direction holds a PageTurnCancelType ordinal for this message; the page is then
				// shown as SPECIFIED without repagination.
				readController.setCancelType(PageTurnCancelType.values()[direction]);
				readController.loadPageWithAction(ReadAction.SPECIFIED, false);
			}
			dismissProgressDialogOnUi();
			break;
		case MSG_SHOW_TOAST:
			Object object = msg.obj;
			if (object != null) {
				ToastUtil.show((String) object);
			}
			break;
		case MSG_PROGRESS_SYNCED:
			object = msg.obj;
			if (object != null) {
				showSyncConfirmDialog((Entity.ReadProgress) object);
			}
			break;
		case MSG_DISMISS_PROGRESS:
			dismissProgressDialogOnUi();
			break;
		case MSG_SHOW_RECOMMEND:
			showRecommendBooks();
			break;
		default:
			break;
		}
	}

	/**
	 * Offers to jump to the server's chapter; OK clears the reading record and jumps to that
	 * chapter at offset 0. Any Throwable while building the dialog is printed and ignored.
	 */
	private void showSyncConfirmDialog(final Entity.ReadProgress progress) {
		try {
			if (paused) {
				return;
			}
			// The message joins the remote chapter title and the current chapter name with empty
			// strings between them.
			String message = "" + progress.ChapterTitle
					+ "" + readController.getReadParams().getChapterName();
			final TextConfirmDialog dialog = new TextConfirmDialog(context);
			dialog.setTitle("同步阅读进度");
			dialog.setMessage(message);
			dialog.setPositiveButton(R.string.certain, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					readController.clearRecord();
					readController.jumpToChapter(progress.ChapterId, 0.0F);
				}
			});
			dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			dialog.show();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a progress dialog from a comparison of local and remote positions; the local read
	 * index comes from bookmark "1" and the local chapter number from pendingChapterId.
	 */
	private void showSyncProgressDialog(final Entity.ReadProgress progress) {
		try {
			Entity.BookMarkInfo bookMark = BookMarkController.getBookMarkByArgs(readController.getReadParams().getBookId(),
					"1", UserSession.getUserId());
			String message = null;
			String strProgress = bookMark != null ? bookMark.reaProgress : null;
			boolean jumpToRecord = false;
			// Integer.valueOf throws on non-numeric text; the outer catch then drops the dialog.
			int localReadIndex = (strProgress != null && strProgress.length() > 0) ? Integer
					.valueOf(strProgress) : 0;
			int localCurChapter = readController.getReadParams().getVolumeIndex();
			int volumeId = AppGlobals.getDataManager().getVolumeIdOf(
					String.valueOf(progress.ChapterId));
			int localRemoteChapter = pendingChapterId != null && pendingChapterId.length() > 0 ? Integer
					.valueOf(pendingChapterId) : 0;
			// A local volume index below the remote volume id shows both positions and marks the
			// jump to the remote chapter.
			if (localCurChapter < volumeId) {
				message = "" + volumeId + " " + progress.ChapterTitle
						+ "\n当前进度：卷" + localCurChapter + " "
						+ readController.getReadParams().getChapterName();
				jumpToRecord = true;
			} else if (localRemoteChapter >= progress.ChapterId) {
				if (localReadIndex < progress.ReadIndex) {
					float localPercent;
					float remotePercent = 0.0F;
					// Zero words leave both percentages at 0 and avoid dividing by zero.
					if (progress.ChapterWords > 0) {
						localPercent = localReadIndex * 100f / progress.ChapterWords;
						remotePercent = progress.ReadIndex * 100f / progress.ChapterWords;
					} else {
						localPercent = 0.0F;
					}
					message = "" + ColorPalette.DECIMAL_FORMAT.format(remotePercent)
							+ "%\n当前进度：本章 "
							+ ColorPalette.DECIMAL_FORMAT.format(localPercent) + "%";
				}
			} else {
				message = "" + progress.ChapterTitle
						+ "" + readController.getReadParams().getChapterName();
				jumpToRecord = true;
			}
			final TextConfirmDialog dialog = new TextConfirmDialog(context);
			dialog.setTitle("同步阅读进度");
			dialog.setMessage(message);
			final boolean shouldJump = jumpToRecord;
			dialog.setPositiveButton(R.string.certain, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					// A chapter jump goes to the remote read index; otherwise a jump inside the
					// chapter uses the remote percentage, and only when the word count is
					// positive.
					if (shouldJump) {
						readController.jumpToChapter(progress.ChapterId, progress.ReadIndex);
					} else if (progress.ChapterWords > 0) {
						readController.getJumpProgress(progress.ReadIndex * 100f
								/ progress.ChapterWords);
					}
				}
			});
			dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			dialog.show();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the server to compare reading progress after a book load; it returns at once for user
	 * "0", no network, no presenter or an empty book.
	 */
	private void syncReadProgress() {
		try {
			if (UserSession.getUserId().equals("0")
					|| !NetworkUtil.isNetworkAvailable()
					|| readController == null
					|| readController.isBookEmpty()) {
				return;
			}
			// Missing intent extra counts as true; false hides the sync indicator and skips the
			// request.
			boolean synchronize = ((Activity) context).getIntent().getBooleanExtra("synchronize_read_progress", true);
			if (!synchronize) {
				readController.hideSyncProgress();
				return;
			}
			int chapterIndex = AppGlobals.getDataManager().getChapterSort(readController.getReadParams().getBookId(),
					readController.getReadParams().getChapterId());
			WebWrapper.checkReadProgress(new WebWrapper.CheckReadProgressReq(UserSession.getUserId(),
					readController.getReadParams().getBookId(), readController.getReadParams().getChapterId(),
					String.valueOf(readController.getReadParams().getVolumeIndex()),
					String.valueOf(chapterIndex)), new WebWrapper.CheckReadProgressCb() {
						@Override
						public void onCheckReadProgress(int rsltCode, WebWrapper.CheckReadProgressRsp rsp) {
							if (((Activity) context).isFinishing()) {
								return;
							}
							// Only a success code with data posts MSG_PROGRESS_SYNCED; the sync
							// indicator is hidden after any response unless the activity is
							// finishing.
							if (rsltCode == 0 && rsp != null && rsp.Code == 0) {
								Entity.ReadProgress progress = rsp.Data;
								if (progress != null) {
									sendMessageWithObject(MSG_PROGRESS_SYNCED, progress);
								}
							}
							readController.hideSyncProgress();
						}
					});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses through an event posted on the UI thread; nothing is posted once the activity is
	 * finishing.
	 */
	private void dismissProgressDialogOnUi() {

		if (context != null && !((Activity) context).isFinishing()) {
			try {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
					}
				});
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The dialog is shown by whatever subscribes to the posted event, not by this class.
	 */
	private void showProgressDialogOnUi() {

		if (context != null && !((Activity) context).isFinishing()) {
			try {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						voiceEvent.setCode("showProgressDialog");
						EventBusWrapper.post(voiceEvent);
					}
				});
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private void dismissProgressDialog() {

		voiceEvent.setCode("cancelProgressDialog");
		EventBusWrapper.post(voiceEvent);
	}

	/**
	 * Looks for chapters beyond the current end. Local or empty books go straight to
	 * recommendations, and a changed chapter count reloads locally instead of calling the server.
	 */
	private void checkNextChapter(boolean needRepaginate) {
		Logger.info(logger, "checkNextChapter---00000000--->");
		if (readController.isBookEmpty() || DisplayUtil.isLocal(readController.getBookInfo())) {
			sendMessage2(MSG_SHOW_RECOMMEND);
			return;
		}
		String curBookId = readController.getReadParams().getBookId();
		// Example: the presenter holds 120 chapters while the data manager reports 121; the
		// directory is refreshed and the chapter reloaded, with no network request.
		int curChapterIndex = readController.getBookInfo().getChapterCount();
		int dbChapterIndex = AppGlobals.getDataManager().getChapterIndex(curBookId);
		if (curChapterIndex != dbChapterIndex) {
			readController.refreshDirectory();
			readController.reloadCurrentChapter();
			return;
		}
		String lastCheckTime = AppGlobals.getDataManager().getLastCheckTime(curBookId);

		// With no saved last-check time there is no baseline for the directory request, so
		// recommendations are shown instead.
		if (!TextUtils.isEmpty(lastCheckTime)) {
			showProgressDialogOnUi();
		} else {
			sendMessage2(MSG_SHOW_RECOMMEND);
			return;
		}

		int chapterIndex = readController.getBookInfo().getChapterCount();
		Logger.info(logger, "checkNextChapter------>lastCheckTime-->" + lastCheckTime);

		// Requests directory entries changed since lastCheckTime; NextChapterDirectoryCallback
		// gets the current chapter count and repaginate flag to judge the reply.
		WebWrapper.getBookDirectory(
				new WebWrapper.GetBookDirectoryReq(curBookId, lastCheckTime, UserSession.getUserId()),
				new NextChapterDirectoryCallback(ChapterLoader.this, curBookId, chapterIndex,
						needRepaginate));

	}

	/**
	 * Like checkNextChapter, but it has no local-book or last-check-time test and asks getNextDir
	 * for what follows the current chapter.
	 */
	private void loadNextDirectory(boolean needRepaginate) {
		if (readController.isBookEmpty()) {
			sendMessage2(MSG_SHOW_RECOMMEND);
			return;
		}
		int curChapterIndex = readController.getBookInfo().getChapterCount();
		int dbChapterIndex = AppGlobals.getDataManager().getChapterIndex(readController.getReadParams().getBookId());
		if (curChapterIndex != dbChapterIndex) {
			readController.refreshDirectory();
			readController.reloadCurrentChapter();
			return;
		}
		showProgressDialogOnUi();
		int chapterIndex = readController.getBookInfo().getChapterCount();
		WebWrapper.getNextDir(
				new WebWrapper.GetNextDirReq(
						UserSession.getUserId(),
						readController.getReadParams().getBookId(),
						readController.getReadParams().getChapterId()),
				new NextDirCallback(ChapterLoader.this, chapterIndex, needRepaginate));
	}

	private void stopLoading() {
		readController.setLoadingState(false);
	}

	/**
	 * Opens the end-of-book recommendation page, first stopping text-to-speech and posting
	 * readFinish if it is running.
	 */
	private void showRecommendBooks() {
		String url = "file:///android_asset/read_no_next_chapter.html";
		Logger.info(logger, "------recommendBooks------>" + Integer.toHexString(10));
		if (readController.isSpeaking()) {
			VoiceEvent event = new VoiceEvent();
			event.setCode("readFinish");
			EventBusWrapper.post(event);
			readController.stopSpeaking();
		}
		String recommendUrl = "file:///android_asset/read_no_next_chapter.html";
		int state = 1;
		int pageState = 0;
		String localRecommend;
		try {
			// Reads the "control" JSON from the private "configuration" preferences, falling back
			// to a built-in default JSON string.
			String control = context.getSharedPreferences("configuration", 0)
					.getString("control",
					"{\"Personcenter\":[{\"title\":\"\u5145\u503c\",\"analyticFlag\":\"6_center_a10\",\"englishName\":\"recharge\",\"divide\":\"false\",\"hint\":\"\",\"imgUrl\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#F71212\",\"url\":\"http://android.reader.example/Acount/ChongZhi\",\"needLogin\":\"true\"},{\"title\":\"\u7b7e\u5230\",\"divide\":\"false\",\"analyticFlag\":\"6_center_a7\",\"englishName\":\"sign\",\"hint\":\"\",\"imgUrl\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/QianDaoRule?stat_page=6_sign_p1\",\"needLogin\":\"true\"},{\"title\":\"\u6211\u7684\u52cb\u7ae0\",\"divide\":\"false\",\"analyticFlag\":\"6_center_a16\",\"englishName\":\"usermedal\",\"hint\":\"\u5982\u4f55\u70b9\u4eae\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/LevelRule\",\"needLogin\":\"false\"},{\"title\":\"\u6211\u7684\u4e66\u8bc4\",\"analyticFlag\":\"6_center_a9\",\"englishName\":\"userbookcomment\",\"divide\":\"false\",\"hint\":\"\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/UserReview\",\"needLogin\":\"true\"},{\"divide\":\"false\",\"title\":\"\u5305\u6708\u4e13\u533a\",\"analyticFlag\":\"6_center_a11\",\"englishName\":\"baoyuezhuanqu\",\"hint\":\"\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Member/BaoYue\",\"needLogin\":\"true\"},{\"divide\":\"false\",\"title\":\"\u5956\u52b1\",\"analyticFlag\":\"6_center_a12\",\"englishName\":\"award\",\"hint\":\"\u5143\u5b9d/\u4f53\u9a8c\u5e01\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/MyTiyanbi\",\"needLogin\":\"true\"},{\"divide\":\"false\",\"title\":\"\u6d88\u8d39\u8bb0\u5f55\",\"analyticFlag\":\"6_center_a13\",\"englishName\":\"consumerecord\",\"hint\":\"\u7ae0\u8282\u8ba2\u9605/\u7279\u4ef7\u5168\u4e66/\u4e3aTa\u52a0\u6cb9\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/XiaoFei\",\"needLogin\":\"true\"}],\"Setting\":[{\"title\":\"\u624b\u673a\u7ed1\u5b9a\",\"analyticFlag\":\"6_setting_a2\",\"englishName\":\"bindnumber\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/PhoneBinding\",\"needLogin\":\"true\"},{\"title\":\"\u5bc6\u7801\u4fee\u6539\",\"analyticFlag\":\"6_setting_a3\",\"englishName\":\"changepassword\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/UpdatePassword\",\"needLogin\":\"true\"},{\"title\":\"\u81ea\u52a8\u8ba2\u9605\",\"analyticFlag\":\"6_setting_a4\",\"englishName\":\"autosubscribe\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://.reader.example/Member/AutoSubscribe\",\"needLogin\":\"true\"},{\"title\":\"\u5efa\u8bae/\u5ba2\u670d\",\"analyticFlag\":\"6_setting_a5\",\"englishName\":\"suggest\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/UserSuggest\",\"needLogin\":\"true\"},{\"title\":\"\u5173\u4e8e\u6211\u4eec\",\"analyticFlag\":\"6_setting_a6\",\"englishName\":\"abouts\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/About\",\"needLogin\":\"false\"}],\"ReadRecommend\":{\"state\":1,\"pageState\":0,\"url\":\"file:///android_asset/read_no_next_chapter.html\",\"localRecommend\":\"file:///android_asset/read_no_next_chapter.html\"},\"Skins\":[{\"Name\":\"\u7c89\u8272\",\"EnglishName\":\"pink.apk\",\"Level\":1,\"ApkVersion\":\"4.72\",\"SkinVersion\":\"1.1\",\"UseTheme\":\"6_userinfo_a9\",\"HintLevel\":\"6_userinfo_a10\",\"DownloadUrl\":\"http://android.reader.example/AppTheme/pink/pink.apk\",\"CoverUrl\":\"http://android.reader.example/AppTheme/pink/pink_cover.png\",\"Length\":\"432K\",\"DisplayUrl\":\"http://android.reader.example/AppTheme/pink/pink_dis_1.png,http://android.reader.example/AppTheme/pink/pink_dis_2.png,http://android.reader.example/AppTheme/pink/pink_dis_3.png,http://android.reader.example/AppTheme/pink/pink_dis_4.png,http://android.reader.example/AppTheme/pink/pink_dis_5.png\"},{\"Name\":\"\u5c0f\u840c\u9e21\",\"ApkVersion\":\"4.72\",\"SkinVersion\":\"1.1\",\"EnglishName\":\"chicken.apk\",\"Level\":1,\"UseTheme\":\"6_userinfo_a13\",\"HintLevel\":\"6_userinfo_a14\",\"DownloadUrl\":\"http://android.reader.example/AppTheme/chicken/chicken.apk\",\"CoverUrl\":\"http://android.reader.example/AppTheme/chicken/chicken_cover.png\",\"Length\":\"302K\",\"DisplayUrl\":\"http://android.reader.example/AppTheme/chicken/chicken_dis_1.png,http://android.reader.example/AppTheme/chicken/chicken_dis_2.png,http://android.reader.example/AppTheme/chicken/chicken_dis_3.png,http://android.reader.example/AppTheme/chicken/chicken_dis_4.png,http://android.reader.example/AppTheme/chicken/chicken_dis_5.png\"}],\"EnableThirdPartyLoginMark\":\"false\",\"NickNameUrl\":\"http://android.reader.example/Acount/NickNameSet\",\"OfficialDownloadUrl\":\"http://android.reader.example/download/reader.apk?version=\",\"ChannelDownloadUrl\":\"http://down.reader.example\",\"AndroidPatchDownloadUrl\":\"http://android.reader.example/AppPatch/reader_android_patch.zip?version=\",\"IsNetHttps\":\"false\",\"IsApiHttps\":\"false\",\"ReadCheerTxt\":\"\",\"page\":{\"/\":39,\"/book\":39,\"/book/index\":39,\"/book/find\":83,\"/boy\":112,\"/book/bank\":113,\"/info\":118,\"/app/authorindex\":124,\"/book/topiclist\":125,\"/book/topicdetail\":126,\"/app/movie\":127,\"/app/interviewlist\":128,\"/app/interviewdetail\":129,\"/book/search\": 130,\"/app/morebooklist\": 132,\"/app/booklistdetail\": 133,\"/publicpage/xinbaoyue\": 134,\"/member/login\": 137,\"/acount/register\": 138,\"/book/mianfei\": 139,\"/chapter/batchdingyue\": 151,\"/member/baoyue\": 152,\"/chapter/dingyue\": 153,\"/member/quanben\": 154,\"/book/finish\": 155,\"/book/category\": 156,\"/app/authorrp\": 158,\"bookshelf\": 61,\"bookcity\": 39,\"personalcenter\": 93,\"find\": 83,\"historyactivity\": 80,\"shelffav\": 81,\"shelflocal\": 82,\"bookcitymoreactivity\": 97,\"loginaccountactivity\": 136,\"loginphoneactivity\": 136,\"xxsysettingactivity\": 169,\"loginsetpwactivity\": 205,\"bookcatalogactivity\": 140}}");
			Logger.verbose(logger, "getRecommendInfos------->" + control);
			// A parse failure or a JSON without ReadRecommend throws here; the catch keeps state
			// 1, pageState 0 and the bundled asset page.
			Entity.ReadRecommend recommend = ((Entity.ExpanderItemList) new Gson()
					.fromJson(control, new TypeToken<Entity.ExpanderItemList>() {}.getType())).ReadRecommend;
			state = recommend.state;
			pageState = recommend.pageState;
			recommendUrl = recommend.url;
			localRecommend = recommend.localRecommend;
		} catch (Throwable e) {
			e.printStackTrace();
			localRecommend = "file:///android_asset/read_no_next_chapter.html";
		}
		// state 0 turns the recommendation page off entirely.
		if (state == 0) {
			return;
		}
		// Example: network on, pageState 1 and source "net" for book "123" give recommendUrl +
		// "123"; any other source uses localRecommend; with no network or pageState not 1, the
		// asset page stays.
		if (NetworkUtil.isNetworkAvailable() && pageState == 1
				&& readController.getReadParams() != null) {
			if ("net".equals(readController.getReadParams().getSource())) {
				url = recommendUrl + readController.getReadParams().getBookId();
			} else {
				url = localRecommend;
			}
		}
		Logger.verbose(logger, "recommendBooks------>url: " + url);
		try {
			// CLEAR_TOP reuses an existing RecommendBooksActivity in the task instead of stacking
			// another.
			Intent intent = new Intent();
			intent.setClass(context, RecommendBooksActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("web_activity_url", url);
			intent.putExtra("use_txt_close", false);
			context.startActivity(intent);
			ActivityHelper.applyEnterAnimation((Activity) context);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when AppGlobals has no handler; arg2 marks the message as coming from this
	 * loader.
	 */
	private void sendMessageWithObject(int what, Object object) {
		if (AppGlobals.getHandler() != null) {
			Message msg = AppGlobals.getHandler().obtainMessage();
			msg.what = what;
			msg.obj = object;
			msg.arg2 = ReadActivity.MSG_ARG_CHAPTER_LOADER;
			AppGlobals.getHandler().sendMessage(msg);
		}
	}

	/**
	 * sendToTarget reaches the same handler, because obtainMessage set it as the target.
	 */
	private void sendMessageWithBundle(int what, Bundle bundle) {
		if (AppGlobals.getHandler() != null) {
			Message msg = AppGlobals.getHandler().obtainMessage();
			msg.what = what;
			msg.arg2 = ReadActivity.MSG_ARG_CHAPTER_LOADER;
			msg.setData(bundle);
			msg.sendToTarget();
		}
	}

	private void sendMessage2(int what) {
		if (AppGlobals.getHandler() != null) {
			Message msg = AppGlobals.getHandler().obtainMessage();
			msg.what = what;
			msg.arg2 = ReadActivity.MSG_ARG_CHAPTER_LOADER;
			AppGlobals.getHandler().sendMessage(msg);
		}
	}

	/**
	 * Fetches the server's saved progress and posts MSG_PROGRESS_SYNCED only when the remote
	 * position is ahead of the local one; the early returns mirror syncReadProgress.
	 */
	private void fetchReadProgress2() {
		try {
			if (UserSession.getUserId().equals("0")) {
				return;
			}
			if (!NetworkUtil
					.isNetworkAvailable()) {
				return;
			}
			if (readController != null) {
				if (readController.isBookEmpty()) {
					return;
				}
			}
			boolean synchronize = ((Activity) context).getIntent().getBooleanExtra("synchronize_read_progress", true);
			if (!synchronize) {
				return;
			}
			WebWrapper.getReadProgress(new WebWrapper.GetReadProgressReq(
					UserSession.getUserId(), readController.getReadParams()
							.getBookId()), new WebWrapper.GetReadProgressCb() {
				@Override
				public void onGetReadProgress(int rsltCode,
						WebWrapper.GetReadProgressRsp rsp) {
					if (((Activity) context).isFinishing()) {
						return;
					}
					if (rsltCode == 0 && rsp != null && rsp.Code == 0) {
						Entity.ReadProgress progress = rsp.Data;
						if (progress == null) {
							return;
						}
						Entity.BookMarkInfo bookMark = BookMarkController.getBookMarkByArgs(readController.getReadParams().getBookId(),
								"1", UserSession.getUserId());
						String strProgress = bookMark != null ? bookMark.reaProgress : null;
						Logger.debug(logger, "synProgress------->" + progress.ChapterTitle
								+ ", " + progress.ChapterId + ", " + progress.ChapterWords + ", "
								+ progress.ReadIndex + ", " + strProgress);
						int localReadIndex = (strProgress != null && strProgress.length() > 0) ? Integer
								.valueOf(strProgress) : 0;
						int localCurChapter = readController.getReadParams().getVolumeIndex();
						int volumeId = AppGlobals.getDataManager().getVolumeIdOf(String.valueOf(progress.ChapterId));
						int localRemoteChapter = pendingChapterId != null
								&& pendingChapterId.length() > 0 ? Integer
								.valueOf(pendingChapterId) : 0;
						// Rules checked in order: local volume later, same volume with a later
						// local chapter, or same chapter with an equal or greater local index all
						// suppress the dialog. Example: volume 2 on both sides, local chapter 1050
						// and remote 1040, gives no dialog.
						if (localCurChapter > volumeId) {
							return;
						}
						if (localCurChapter == volumeId
								&& localRemoteChapter > progress.ChapterId) {
							return;
						}
						if (localRemoteChapter == progress.ChapterId
								&& localReadIndex >= progress.ReadIndex) {
							return;
						}
						sendMessageWithObject(MSG_PROGRESS_SYNCED, progress);
					}
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the preload-blocking flag from outside the class and returns the value it was given.
	 */
	static boolean setBookLoadingFor(ChapterLoader chapterLoader,
			boolean bookLoading) {
		chapterLoader.bookLoading = bookLoading;
		return bookLoading;
	}

	/**
	 * True while loadBookDirectory waits for its response.
	 */
	private boolean bookLoading = false;

	/**
	 * Refreshes the stored directory from the last check time; bookLoading is cleared on any
	 * response, and data is saved only for code 0 with a non-empty list.
	 */
	private void loadBookDirectory(final String curBookId) {
		bookLoading = true;
		String lastCheckTime = AppGlobals.getDataManager().getLastCheckTime(curBookId);
		WebWrapper.getBookDirectory(new WebWrapper.GetBookDirectoryReq(curBookId, lastCheckTime,
				UserSession.getUserId()), new WebWrapper.GetBookDirectoryCb() {
					@Override
					public void onGetBookDirectory(int rsltCode,
							WebWrapper.GetBookDirectoryRsp rsp) {
						bookLoading = false;
						if (rsltCode == 0 && rsp != null && rsp.Code == 0) {
							List lstBookDir = rsp.Data;
							if (lstBookDir != null && !lstBookDir.isEmpty()) {
								AppGlobals.getDataManager().saveBookDirectory(lstBookDir, curBookId);
								readController.refreshDirectory();
							}
						}
					}
				});
	}

	/**
	 * The cast requires the ReadBookData to be a ReadPresenter; attachView links the presenter
	 * back to this loader. This must run before any load call.
	 */
	@Override
	public void bindReader(ReadBookData book) {
		this.readController = (ReadPresenter) book;
		readController.attachView(this);
	}

	@Override
	public void checkNewChapters(boolean needRepaginate) {
		checkNextChapter(needRepaginate);
	}

	/**
	 * Opens a book at its saved chapter and arms the one-time progress sync.
	 */
	@Override
	public void loadBookContent() {
		syncPending = true;
		String chapterId = readController.getReadParams().getChapterId();
		String curBookId = readController.getReadParams().getBookId();
		Logger.debug(logger, "loadBookContent----->" + curBookId + ", " + chapterId + ", "
				+ readController.getReadParams().getChapterName());
		// Chapter id fallback: empty or "0" uses bookmark "1"; if that still gives empty or "0",
		// the first catalog item is used. Example: "0", no bookmark and a first catalog item
		// "1001" give "1001".
		if (TextUtils.isEmpty(chapterId) || chapterId.equals("0")) {
			Entity.BookMarkInfo bookMark = BookMarkController.getBookMarkByArgs(curBookId,
					"1", UserSession.getUserId());
			if (bookMark != null) {
				chapterId = bookMark.chapterId;
			}
		}
		// 设置本书总章节数.
		int chapterCount = AppGlobals.getDataManager().getChapterCount(curBookId);
		readController.setTotalChapters(chapterCount);
		readController.setCatalog(AppGlobals.getDataManager().getCatalogItems(curBookId));
		if ((TextUtils.isEmpty(chapterId) || chapterId.equals("0"))
				&& readController.getCatalogItem(0) != null) {
			chapterId = readController.getCatalogItem(0).getId();
		}

		readController.getReadParams().setChapterId(chapterId);
		pendingChapterId = chapterId;
		loadStartTime = System.currentTimeMillis();
		// Starting the directory refresh sets bookLoading, so preloads from the callbacks are
		// skipped until it answers.
		loadBookDirectory(curBookId);
		// Ids starting with "-" are read only from the data manager and completed with type -14,
		// with no web call.
		if (!TextUtils.isEmpty(pendingChapterId) && pendingChapterId.startsWith("-")) {
			Entity.Chapter chapter = AppGlobals.getDataManager().getChapter(curBookId, chapterId);
			handleChapterLoaded(chapter, -14, false, true);
		} else {
			String chapterPath = DisplayUtil.getChapterPath(curBookId, chapterId);
			if (!FileUtils.exists(chapterPath)) {
				showProgressDialogOnUi();
				Logger.debug(logger, "loadBookContent---22222222222222-->");
				String userId = UserSession.getUserId();
				WebWrapper.getChapterDetail(new WebWrapper.GetChapteDetailReq(userId, chapterId, null,
						"0", "1"), new NextChapterDetailCb(curBookId, chapterId));
			} else {
				String userId = UserSession.getUserId();
				Entity.Chapter chapter = AppGlobals.getDataManager().getChapter(curBookId, chapterId);
				// This test is content == null, so a stored empty string is read locally here,
				// whereas loadNetChapter sends empty content to the server.
				if (chapter == null
						|| chapter.Content == null
						|| ChapterCipher.needsPurchase(chapter.Content, userId, chapter.IsVip, true)) {
					Logger.debug(logger, "loadBookContent---4444444444444-->" + chapter);
					showProgressDialogOnUi();
					WebWrapper.getChapterDetail(new WebWrapper.GetChapteDetailReq(userId,
							chapterId, null, "0", "1"), new LocalChapterLoader(curBookId,
							chapterId, chapter != null ? chapter.IsVip : -1));
				} else {// 本地读取章节
					String paragraphsJson = Messages.ParagraphCommentApi.getParagraphs(chapter.BookId, chapter.Id);
					if (!TextUtils.isEmpty(paragraphsJson)) {
						// Malformed paragraph JSON is printed and ignored, leaving the record's
						// own paragraphs.
						try {
							chapter.paragraphs = new Gson().fromJson(paragraphsJson, new TypeToken<List<Entity.Paragraph>>() {}.getType());
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
					
					// The local chapter is shown first; cacheChapter2 then asks the server for
					// current details.
					handleChapterLoaded(chapter, 1, true, true);
					cacheChapter2(chapter.Id);
					Logger.debug(logger, "loadBookContent---333333333333333-->" + chapter);
					reportPageView(122, pendingChapterId);
				}
			}
		}
	}

	/**
	 * Counterpart of LocalChapterDetailCb for loadBookContent: the same file reconciliation, keyed
	 * by the book and chapter ids given at construction, finished through handleChapterLoaded.
	 */
	class LocalChapterLoader extends WebWrapper.GetChapteDetailCb {
		private String bookId;
		private String chapterId;
		private int expectedVip;

		public LocalChapterLoader(String bookId, String chapterId, int expectedVip) {
			this.bookId = bookId;
			this.chapterId = chapterId;
			this.expectedVip = expectedVip;
		}

		@Override
		public void onGetChapteDetail(int rsltCode, WebWrapper.GetChapteDetailRsp rsp) {

			if (readController == null || ((Activity) context).isFinishing()) {
				return;
			}
			readController.setLoadingState(false);

			Entity.Chapter chapter = null;
			int chapterType = -1;
			if (rsltCode == 0 && rsp != null) {
				switch (rsp.Attachments) {
				case 0:
					chapter = rsp.Data;
					if (chapter == null) {
						dismissProgressDialogOnUi();
						break;
					}
					boolean contentEmpty = false;
					if (chapter.Content == null || chapter.Content.length() <= 0) {
						chapter.Content = "";
						contentEmpty = true;
					}
					Logger.verbose(logger,
							"LocalChapterDetailLoaders---0000000000---onGetChapteDetail get content success");
					chapter.VolumeId = AppGlobals.getDataManager().getVolumeIdOf(chapterId);
					chapter.chapterCommentTotal = rsp.ChapterCommentTotal;
					chapter.paragraphs = rsp.Paragraphs;
					AppGlobals.getDataManager().updateLastCheckTime(bookId);
					if (rsp.EndLink != null) {
						readController.getBookInfo().saveEndLink(pendingChapterId, rsp.EndLink);
					}
					if (!contentEmpty) {
						reportPageView(122, chapterId);
						String chapterPath = DisplayUtil.getChapterPath(bookId, chapterId);
						if (FileUtils.exists(chapterPath)) {
							// Example: expectedVip 1 and server IsVip 0 delete the file and save
							// the server chapter; an equal flag keeps the local record's content
							// and re-encodes it into the file.
							if (expectedVip != -1 && expectedVip != chapter.IsVip) {
								if (FileUtils.deleteFile(chapterPath)) {
									AppGlobals.getDataManager().saveChapter(
											chapter);
									if (chapter.paragraphs != null && !chapter.paragraphs.isEmpty()) {
										Messages.ParagraphCommentApi.saveParagraphs(chapter.BookId, chapter.Id, new Gson().toJson(chapter.paragraphs));
									} else {
										Messages.ParagraphCommentApi.saveParagraphs(chapter.BookId, chapter.Id, null);
									}
								}
							} else {
								Entity.Chapter dbChapter = AppGlobals.getDataManager().getChapter(bookId, chapterId);
								if (dbChapter != null && dbChapter.Content != null) {
									if (FileUtils.deleteFile(chapterPath)) {
										FileUtils.createDirectory(AppConstants.CHAPTER_CACHE_DIR + bookId);
										FileUtils.writeFile(chapterPath, ChapterCipher.encodeContent(dbChapter.Content));
									}
								} else if (FileUtils.deleteFile(chapterPath)) {
									AppGlobals.getDataManager().saveChapter(
											chapter);
								}
								if (chapter.paragraphs != null && !chapter.paragraphs.isEmpty()) {
									Messages.ParagraphCommentApi.saveParagraphs(chapter.BookId, chapter.Id, new Gson().toJson(chapter.paragraphs));
								} else {
									Messages.ParagraphCommentApi.saveParagraphs(chapter.BookId, chapter.Id, null);
								}
							}
						}
						chapterType = 1;
					}
					preloadChapter(chapter.PreviousId, chapter.NextId);
					break;
				case 2:
					if (rsp.Data != null) {
						readController.getReadParams().setDisCount(rsp.Data.DisCount);
						readController.getReadParams().setDisCountEndTime(rsp.Data.DisCountEndTime);
						if (!TextUtils.isEmpty(rsp.Data.Content)) {
							readController.getReadParams().setContent(rsp.Data.Content.replace("\r\n", "\n"));
						}
					}
					chapterType = -10;
					break;
				case 3:
					if (rsp.Data != null) {
						reportPageView(153, chapterId);
						readController.getReadParams().setChapterName(rsp.Data.Title);
						readController.getReadParams().setDisCount(rsp.Data.DisCount);
						readController.getReadParams().setDisCountEndTime(rsp.Data.DisCountEndTime);
						if (!TextUtils.isEmpty(rsp.Data.Content)) {
							readController.getReadParams().setContent(rsp.Data.Content.replace("\r\n", "\n"));
						}
					}
					readController.getReadParams().setUserInfo(rsp.UserInfo);
					readController.getReadParams().setAllBookFreeTip(rsp.AllBookFreeTip);
					chapterType = -4;
					if (rsp.EndLink != null) {
						readController.getBookInfo().saveEndLink(pendingChapterId, rsp.EndLink);
					}
					break;
				}
			} else {
				chapterType = -7;
			}
			// chapter is null for any Attachments value other than 0, so handleChapterLoaded only
			// updates the title and type.
			handleChapterLoaded(chapter, chapterType, false, false);
		}
	}

	@Override
	public void loadChapterDetail(String chapterId, boolean needRepaginate) {
		fetchChapter(chapterId, needRepaginate);
	}

	/**
	 * Fetches without touching ReadParams or pendingChapterId; ChapterDetailCallback2 gets the
	 * loader, the id and the repaginate flag.
	 */
	void fetchChapter(String chapterId, boolean needRepaginate) {
		WebWrapper.getChapterDetail(new WebWrapper.GetChapteDetailReq(UserSession.getUserId(),
				chapterId, null, "0", "1"), new ChapterDetailCallback2(this, chapterId, needRepaginate));
	}

	/**
	 * Shows a toast with an empty message.
	 */
	@Override
	public void showLoading() {
		showToast("");
	}

	@Override
	public void showNoPreviousChapter() {
		showToast("没有上一章啦");
	}

	static void cacheChapterFor(ChapterLoader chapterLoader, Entity.Chapter chapter) {
		chapterLoader.cacheChapter(chapter);
	}

	/**
	 * Runs one call at a time per loader; empty content is changed to "" and nothing is stored,
	 * while non-empty content replaces the cached file and record and resets the paragraph cache.
	 */
	private synchronized void cacheChapter(Entity.Chapter chapter) {
		boolean contentEmpty = false;
		if (chapter.Content == null || chapter.Content.length() <= 0) {
			chapter.Content = "";
			contentEmpty = true;
		}
		if (!contentEmpty) {
			FileUtils.deleteFile(DisplayUtil.getChapterPath(chapter.BookId, chapter.Id));
			AppGlobals.getDataManager().saveChapter(chapter);
			if (chapter.paragraphs != null && !chapter.paragraphs.isEmpty()) {
				Messages.ParagraphCommentApi.saveParagraphs(chapter.BookId, chapter.Id, new Gson().toJson(chapter.paragraphs));
			} else {
				Messages.ParagraphCommentApi.saveParagraphs(chapter.BookId, chapter.Id, null);
			}
		}
	}

	/**
	 * Accessors for private state and methods, used by the package callbacks built with this.
	 */
	static Logger.LogConfig getLogger(ChapterLoader chapterLoader) {
		return chapterLoader.logger;
	}

	static Context getContext(ChapterLoader chapterLoader) {
		return chapterLoader.context;
	}

	static String getPendingChapterIdFor(ChapterLoader chapterLoader) {
		return chapterLoader.pendingChapterId;
	}

	static void sendObjectMessageFor(ChapterLoader chapterLoader, int what, Object object) {
		chapterLoader.sendMessageWithObject(what, object);
	}

	static ReadPresenter getReadController(ChapterLoader chapterLoader) {
		return chapterLoader.readController;
	}

	static void dismissProgressDialogOnUi2(ChapterLoader chapterLoader) {
		chapterLoader.dismissProgressDialogOnUi();
	}

	static void dismissProgressDialogFor(ChapterLoader chapterLoader) {
		chapterLoader.dismissProgressDialog();
	}

	static void sendMessageFor(ChapterLoader chapterLoader, int what) {
		chapterLoader.sendMessage2(what);
	}

	static void handleChapterLoadedFor(ChapterLoader chapterLoader, Entity.Chapter chapter,
			int chapterType, boolean isOrder, boolean isOrdered) {
		chapterLoader.handleChapterLoaded(chapter, chapterType, isOrder, isOrdered);
	}

	static void sendBundleMessageFor(ChapterLoader chapterLoader, int what, Bundle bundle) {
		chapterLoader.sendMessageWithBundle(what, bundle);
	}

	static VoiceEvent getVoiceEvent(ChapterLoader chapterLoader) {
		return chapterLoader.voiceEvent;
	}

	static void applyChapterFor(ChapterLoader chapterLoader, Entity.Chapter chapter, ReadParams params, boolean isOrder, boolean isOrdered) {
		chapterLoader.applyChapter(chapter, params, isOrder, isOrdered);
	}

	// Refreshes the chapter detail from the server after it was read locally
	private void cacheChapter2(String chapterId) {
		WebWrapper.getChapterDetail(new WebWrapper.GetChapteDetailReq(UserSession.getUserId(),
				chapterId, null, "0", "1"), new ChapterDetailCallback(this));
	}

	/**
	 * Ignored when the id is empty or there is no read view, and pendingChapterId is then
	 * unchanged. removeCallbacks first keeps a single pending run: calls at 0 s and 1 s give one
	 * run at about 2.5 s.
	 */
	private void scheduleChapterLoad(String chapterId) {
		if (!TextUtils.isEmpty(chapterId) && readController.getReadView() != null) {
			pendingChapterId = chapterId;
			readController.getReadView().removeCallbacks(delayedLoadTask);
			readController.getReadView().postDelayed(delayedLoadTask, 1500L);
		}
	}
	
	/**
	 * Created once with the loader, so removeCallbacks in scheduleChapterLoad removes the same
	 * Runnable instance it posted.
	 */
	private Runnable delayedLoadTask = new ParagraphsLoader(this);
}
