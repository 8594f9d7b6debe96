/*
 * Loads chapter text for the vertical-scroll reader and pushes it into the bound
 * ReadPagePresenter's page state. A valid local copy from the chapter file and database is used
 * when one exists; otherwise the chapter-detail web request is made. Each load records its chapter
 * id in pendingChapterId, and MSG_UPDATE_CHAPTER redraws only for that id. Web replies become a
 * numeric state code, are cached to the database and paragraph store, and successful content is
 * followed by a next-chapter prefetch. bindReader must run before any load, since nearly every
 * path dereferences the presenter it stores.
 */
package com.nornenix.bookread.view.updown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.nornenix.bookread.BookMarkController;
import com.nornenix.bookread.ReadViewCallback;
import com.nornenix.bookread.RecommendBooksActivity;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.bookread.ColorPalette;
import com.nornenix.bookread.BookInfo;
import com.nornenix.bookread.ReadParams;
import com.nornenix.bookread.ReadBookData;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentApi;
import com.nornenix.bookread.ReadAction;
import com.nornenix.bookread.view.ReadViewEventListener;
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
 * 上下翻页模式下章节内容的加载、缓存以及阅读进度同步。
 */
public class ReadChapterPresenter implements ReadViewCallback {

    /**
     * Log settings for this class: the global log level plus a tag built from the simple class
     * name. Same-package callbacks reach it through getLogger.
     */
    private final Logger.LogConfig logger = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return ReadChapterPresenter.class.getSimpleName();
        }
    };

    /**
     * 更新章节
     */
    private final int MSG_UPDATE_CHAPTER = 1001;
    private final int MSG_UNUSED_1002 = 1002;
    /**
     * 显示toast消息
     */
    private final int MSG_SHOW_MESSAGE = 1003;
    private final int MSG_UNUSED_1004 = 1004;
    /**
     * 同步阅读进度
     */
    private final int MSG_SHOW_PROGRESS_SYNC = 1005;
    /**
     * Handled by passing the chapter in msg.obj to applyChapter with state -4.
     */
    private final int MSG_CHAPTER_ERROR = 1006;
    /**
     * Handled by opening the recommendation page; posted when no directory request can be made for
     * more chapters.
     */
    private final int MSG_NO_NET_CHAPTER = 1007;
    /**
     * One event object is reused for every spinner post. Its code is overwritten before each post,
     * so show and dismiss share this instance.
     */
    private VoiceEvent progressEvent;
    /**
     * Must be an Activity: the callbacks cast it to check isFinishing, to run on the UI thread and
     * to read the launch intent.
     */
    private Context context;
    /**
     * Wall-clock milliseconds at the start of the latest loadCurrentChapter or loadBookContent
     * call.
     */
    private long lastLoadTime = 0;
    // 最新加载的章节id
    private String pendingChapterId;
    /**
     * True from loadBookContent until the next applyChapter. Only that first apply triggers the
     * read-progress sync.
     */
    private boolean loadingChapter = false;
    /**
     * Set by onPause and cleared by onResume; while true, showCloudProgressDialog shows nothing.
     */
    private boolean paused = false;
    /**
     * Reader stored by bindReader. It is null until then, and most methods here dereference it
     * without a check.
     */
    private ReadPagePresenter readBookData;
    /**
     * 书籍目录是否正在加载
     */
    private boolean directoryLoaded = false;

    /**
     * Only stores the context and creates the spinner event. bindReader has to follow before any
     * load method is called.
     */
    public ReadChapterPresenter(Context context) {
        super();
        this.context = context;

        progressEvent = new VoiceEvent();
    }

    @Override
    public void showLoading() {
    }

    /**
     * The toast is not shown here; it is posted as MSG_SHOW_MESSAGE and appears when handleMessage
     * receives it.
     */
    @Override
    public void showNoPreviousChapter() {
        sendMessageWith(MSG_SHOW_MESSAGE, "没有上一章啦");
    }

    @Override
    public void loadCancelledChapter(ReadViewEventListener.PageTurnCancelType listener) {
    }

    /**
     * The locked flag is passed through unchanged and reaches the directory callback as its type
     * argument.
     */
    @Override
    public void checkNewChapters(boolean locked) {
        loadChapterFromDirectory(locked);
    }

    @Override
    public void refreshChapter() {
        // Reloads the book info's current chapter only when the reader reports it as not loaded; a
        // loaded chapter is left as it is.
        if (!readBookData.isChapterLoaded()) {
            loadCurrentChapter();
        }
    }

    /**
     * 重新获取书籍目录
     */
    private void loadChapterFromDirectory(boolean type) {

        // Without network, or for a local book (it has no more chapters to ask for), the
        // recommendation page is shown instead of a directory request.
        if (readBookData.isNoNetwork() || readBookData.isLocalBook(readBookData.getBookInfo())) {
            sendEmptyMessage(MSG_NO_NET_CHAPTER);
            return;
        }

        // Both the chapter-count check and the directory request key on the page state's book id,
        // while the page count comes from the book info.
        String bookId = readBookData.getPageState().getBookId();
        // A catalogue size that differs from the stored chapter count means the book data no
        // longer matches. In that case the content is cleared and an error is shown, with no directory
        // request.
        if (readBookData.getBookInfo().getPageCount() != AppGlobals.getDataManager().getChapterCount(bookId)) {
            readBookData.clearContent();
            readBookData.showReadError();
            return;
        }

        // An empty or null source sends MSG_NO_NET_CHAPTER, the same outcome as the no-network
        // check above.
        String source = AppGlobals.getDataManager().getBookSource(bookId);
        if (TextUtils.isEmpty(source)) {
            sendEmptyMessage(MSG_NO_NET_CHAPTER);
        } else {
            // The spinner is shown before the request and is not dismissed in this method.
            showProgressDialog();
            // Page count captured now and handed to NextChapterDirectoryCallback with the book id
            // and the flag, so the callback receives the count as it was at request time.
            final int seq = readBookData.getBookInfo().getPageCount();
            //获取书籍章节目录网络请求
            WebWrapper.getBookDirectory(
                    new WebWrapper.GetBookDirectoryReq(bookId, source, UserSession.getUserId()),
                    new NextChapterDirectoryCallback(this, bookId, seq, type));
        }
    }

    /**
     * 将章节应用到当前章节视图
     *
     * @param chapter
     * @param statusCode
     */
    private void applyChapter(Entity.Chapter chapter, int statusCode) {
        // Copies the chapter into the page state first. With a null chapter fillChapterInfo does
        // nothing, so only the title is restored below, from the stored chapter list, using the
        // page state's current chapter id.
        fillChapterInfo(chapter, readBookData.getPageState());
        if (chapter == null) {
            readBookData.getPageState().setChapterTitle(
                    AppGlobals.getDataManager().getChapterTitle(
                            readBookData.getPageState().getChapterId()));
        }
        // State is set after the fields so refreshPage draws with both. Codes set in this class: 1
        // for loaded content, -10 and -4 for Attachments 2 and 3, -6 for failed requests, -7 for
        // empty content in the plain callback, -14 for ids starting with a minus sign, and -1
        // otherwise.
        readBookData.getPageState().setState(statusCode);
        readBookData.refreshPage();
        dismissProgressDialog();
        //同步阅读进度
        if (loadingChapter) {
            // The flag is cleared right after this, so later chapter changes in the same session
            // do not repeat the cloud check until loadBookContent sets it again.
            syncReadProgress();
        }
        loadingChapter = false;
    }

    /**
     * 同步阅读进度
     */
    private void syncReadProgress() {
        try {
            // Returns for user id "0", without network, with no reader, or with the reader in
            // no-network mode. None of these early returns marks the reader as synced.
            if (UserSession.getUserId().equals("0") || !NetworkUtil.isNetworkAvailable()
                    || readBookData == null || readBookData.isNoNetwork()) {
                return;
            }
            // A launch intent with synchronize_read_progress false marks the reader synced without
            // asking the server. When the extra is absent it counts as true.
            if (!((Activity) context).getIntent().getBooleanExtra("synchronize_read_progress", true)) {
                readBookData.markSynced();
                return;
            }
            // Two volume ids go to the server: the page state's own and the one the data manager
            // stores for this chapter, both sent as strings.
            int volumeId = AppGlobals.getDataManager().getChapterVolume(readBookData.getPageState().getBookId(),
                    readBookData.getPageState().getChapterId());
            //获取网络的阅读进度
            WebWrapper.checkReadProgress(
                    new WebWrapper.CheckReadProgressReq(
                            UserSession.getUserId(),
                            readBookData.getPageState().getBookId(),
                            readBookData.getPageState().getChapterId(),
                            String.valueOf(readBookData.getPageState().getVolumeId()),
                            String.valueOf(volumeId)
                    ),
                    new WebWrapper.CheckReadProgressCb() {
                        @Override
                        public void onCheckReadProgress(int rspCode, WebWrapper.CheckReadProgressRsp rsp) {
                            // A reply arriving after the activity started finishing is dropped
                            // before markSynced runs.
                            if (((Activity) context).isFinishing()) {
                                return;
                            }
                            // The dialog is posted only for transport code 0, a non-null reply,
                            // business Code 0 and non-null Data. Every other reply still falls
                            // through to markSynced.
                            if (rspCode == 0 && rsp != null && rsp.Code == 0) {
                                if (rsp.Data != null) {
                                    sendMessageWith(MSG_SHOW_PROGRESS_SYNC, rsp.Data);//显示同步阅读进度
                                }
                            }
                            readBookData.markSynced();
                        }
                    }
            );
        } catch (Throwable throwable) {
            // Any failure while building the request, including the Activity cast, is printed and
            // swallowed.
            throwable.printStackTrace();
        }
    }

    /**
     * 获取章节详情
     *
     * @param chapterId
     */
    private void fetchChapterDetail(String chapterId) {
        // Requests the chapter with the same fixed arguments as the other loads and hands the
        // reply to ParagraphCheckCallback with this presenter. It is called only after a cached
        // chapter was applied in loadBookContent.
        WebWrapper.getChapterDetail(
                new WebWrapper.GetChapteDetailReq(UserSession.getUserId(), chapterId, null, "0", "1"),
                new ParagraphCheckCallback(this)
        );
    }

    /**
     * 加载当前章节
     */
    private void loadCurrentChapter() {
        // Uses the chapter the book info marks as current, not the page state's chapter id.
        BookInfo holder = readBookData.getBookInfo();

        // Recorded before any request so MSG_UPDATE_CHAPTER and the retry and plain callbacks
        // treat this id as the latest load.
        pendingChapterId = holder.getCurChapter().getChapterId();

        lastLoadTime = System.currentTimeMillis();

        // Without a chapter file the reply goes to ChapterDetailPlainCallback, which saves the
        // chapter without consulting any cached copy.
        if (!FileUtils.exists(DisplayUtil.getChapterPath(holder.getBookId(), pendingChapterId))) {
            // 加载网络数据
            showProgressDialog();

            WebWrapper.getChapterDetail(
                    new WebWrapper.GetChapteDetailReq(UserSession.getUserId(),
                            pendingChapterId,
                            null, "0", "1"),
                    new ChapterDetailPlainCallback()
            );
        } else {
            //从数据库获取
            String userId = UserSession.getUserId();
            Entity.Chapter chapter = AppGlobals.getDataManager().getChapter(holder.getBookId(), pendingChapterId);
            // Three conditions force a refetch: no database row, empty content, or content
            // ChapterCipher reports invalid for this user and VIP flag. The old row's IsVip, or -1
            // when there is no row, goes to the retry callback so it can tell whether VIP status
            // changed.
            if (chapter == null || TextUtils.isEmpty(chapter.Content)
                    || ChapterCipher.isInvalid(chapter.Content, userId, chapter.IsVip, true)) {
                showProgressDialog();
                // 加载网络数据
                WebWrapper.getChapterDetail(
                        new WebWrapper.GetChapteDetailReq(userId, pendingChapterId, null, "0", "1"),
                        new ChapterDetailRetryCallback(chapter != null ? chapter.IsVip : -1));
            } else {
                // Valid cached chapter: fills the book info's current chapter rather than the page
                // state, and marks it state 1 directly with no request.
                holder = readBookData.getBookInfo();
                this.fillChapterInfo(chapter, holder.getCurChapter());
                holder.getCurChapter().setState(1);

                // Reports page id 122 with the current chapter id, or "0" when the book info has
                // no current chapter.
                sendPageInfo(122, holder != null && holder.getCurChapter() != null ? holder.getCurChapter().getChapterId() : "0");

                if (holder.getCurChapter() != null) {
                    // The posted id equals pendingChapterId, so the handler refreshes the page and
                    // dismisses the spinner. The "-1" id in the else branch never matches and only
                    // dismisses.
                    sendMessageWith(MSG_UPDATE_CHAPTER, holder.getCurChapter().getChapterId());
                } else {
                    sendMessageWith(MSG_UPDATE_CHAPTER, "-1");
                }
                // Prefetches the next chapter when its file is missing and no directory refresh is
                // pending.
                loadChapterIfNeeded(chapter.PreviousId, chapter.NextId);
            }
        }
    }

    /**
     * Messages go to the application-wide handler tagged with arg2 88. If that handler is null,
     * nothing is sent.
     */
    private void sendEmptyMessage(int msg) {
        if (AppGlobals.getHandler() != null) {
            Message message = AppGlobals.getHandler().obtainMessage();
            message.what = msg;
            message.arg2 = 88;
            AppGlobals.getHandler().sendMessage(message);
        }
    }

    /**
     * Same as sendEmptyMessage, plus a payload in obj such as a toast string, a chapter id or a
     * progress record.
     */
    private void sendMessageWith(int msg, Object obj) {
        if (AppGlobals.getHandler() != null) {
            Message message = AppGlobals.getHandler().obtainMessage();
            message.what = msg;
            message.obj = obj;
            message.arg2 = 88;
            AppGlobals.getHandler().sendMessage(message);
        }
    }

    /**
     * Performs the effect of each message this class posts; codes not listed fall to default and
     * are ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // 显示toast
            case MSG_SHOW_MESSAGE:
                // A null obj shows no toast.
                if (msg.obj != null) {
                    ToastUtil.show((String) msg.obj);
                }
                break;

            case MSG_CHAPTER_ERROR:
                // The cast expects a chapter or null. Null makes applyChapter restore only the
                // title.
                Entity.Chapter chapter = (Entity.Chapter) msg.obj;
                applyChapter(chapter, -4);
                break;
            // 显示推荐书籍
            case MSG_NO_NET_CHAPTER:
                showRecommendBooks();
                break;

            // 更新章节
            case MSG_UPDATE_CHAPTER:
                String chapterId = (String) msg.obj;
                // Redraws only when the id matches the latest requested chapter, so a reply for an
                // earlier load does not redraw the page; the spinner is dismissed either way.
                // Example: pendingChapterId "120" and a message for "121" only dismisses the
                // spinner.
                if (pendingChapterId != null && pendingChapterId.equals(chapterId)) {
                    readBookData.refreshPage();//通知刷新
                }
                dismissProgressDialog();
                break;

            // 显示同步阅读进度
            case MSG_SHOW_PROGRESS_SYNC:
                // A null payload shows no dialog.
                if (msg.obj != null) {
                    showCloudProgressDialog((Entity.ReadProgress) msg.obj);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void bindReader(ReadBookData readBookData) {
        // The scroll mode's callback is only ever handed its own presenter.
        this.readBookData = (ReadPagePresenter) readBookData;
        // Registers this object on the reader as its view callback; binding and registration
        // happen in the same call.
        readBookData.setViewCallback(this);
    }

    @Override
    public void loadChapter(ReadAction action, boolean isNext) {
        // Neither argument is read. The method shows the spinner and reloads whichever chapter the
        // book info marks current, and loadCurrentChapter may show it again before a request.
        showProgressDialog();
        loadCurrentChapter();//加载当前章节
    }

    @Override
    public void loadChapterDetail(String chapterId, boolean isNext) {
        // Used for next-chapter prefetches through loadChapterIfNeeded. The reply goes to
        // ChapterDetailCallback with the id and the direction flag, and no spinner is shown here.
        final String currentChapterId = chapterId;
        final boolean isBackToast = isNext;
        WebWrapper.getChapterDetail(
                new WebWrapper.GetChapteDetailReq(UserSession.getUserId(),
                        currentChapterId,
                        null, "0", "1"),
                new ChapterDetailCallback(this, currentChapterId, isBackToast)
        );
    }

    /**
     * 加载书籍内容
     */
    @Override
    public void loadBookContent() {

        // Arms the one-time progress sync done by the next applyChapter.
        loadingChapter = true;

        String chapterId = readBookData.getPageState().getChapterId();
        String bookId = readBookData.getPageState().getBookId();
        Logger.info(logger, "loadBookContent----->" + bookId + ", " + chapterId + ", " + readBookData.getPageState().getReadProgress());

        // Chapter id resolution order: page state, then this user's bookmark for the book, then
        // the first catalog entry. Example: page state id "0" and a bookmark at "350" loads 350.
        // Without a bookmark, the first catalog item's id is used.
        if (TextUtils.isEmpty(chapterId) || chapterId.equals("0")) {
            Entity.BookMarkInfo bookMarkInfo = BookMarkController.getBookMarkByArgs(bookId, "1", UserSession.getUserId());
            if (bookMarkInfo != null) {
                chapterId = bookMarkInfo.chapterId;
            }
        }
        // The chapter list must be loaded before the first-chapter fallback below, because
        // getCatalogItem reads from it.
        readBookData.setCatalog(AppGlobals.getDataManager().getCatalogItems(bookId));
        if ((TextUtils.isEmpty(chapterId) || chapterId.equals("0")) && readBookData.getCatalogItem(0) != null) {
            chapterId = readBookData.getCatalogItem(0).getId();
        }

        // The resolved id is written back before any request so later reads of the page state see
        // it. It can still be empty or "0" when the catalog is empty.
        readBookData.getPageState().setChapterId(chapterId);

        pendingChapterId = chapterId;
        lastLoadTime = System.currentTimeMillis();
        // 刷新书籍目录
        refreshBookDirectory(bookId);
        // Ids starting with a minus sign are applied from the database with state -14 and no
        // request. The directory refresh started just above leaves directoryLoaded true, so the
        // prefetches further down are skipped until its reply arrives.
        if (!TextUtils.isEmpty(pendingChapterId) && pendingChapterId.startsWith("-")) {
            applyChapter(AppGlobals.getDataManager().getChapter(bookId, chapterId), -14);
            return;
        }
        // No chapter file: the request goes through ChapterDetailUrlCallback, which carries the
        // book and chapter ids and applies the result on the UI thread.
        if (!FileUtils.exists(DisplayUtil.getChapterPath(bookId, chapterId))) {
            // 加载网络数据
            showProgressDialog();
            WebWrapper.getChapterDetail(
                    new WebWrapper.GetChapteDetailReq(UserSession.getUserId(),
                            chapterId,
                            null, "0", "1"),
                    new ChapterDetailUrlCallback(bookId, chapterId)
            );
        } else {
            String userId = UserSession.getUserId();

            Entity.Chapter chapter = AppGlobals.getDataManager().getChapter(bookId, chapterId);
            if (chapter != null) {
                String content = chapter.Content;
                // A cached chapter with non-null content that ChapterCipher accepts is applied at
                // once with state 1. A paragraph check request, a page report and a next-chapter
                // prefetch follow.
                if (content != null && !ChapterCipher.isInvalid(content, userId, chapter.IsVip, true)) {
                    applyChapter(chapter, 1);
                    fetchChapterDetail(chapter.Id);
                    sendPageInfo(122, pendingChapterId);
                    loadChapterIfNeeded(chapter.PreviousId, chapter.NextId);
                    return;
                }
            }
            // Missing or rejected cached chapter: the reply goes to ChapterDetailVipCallback with
            // the cached IsVip, or -1 when no row exists.
            showProgressDialog();
            // 加载网络数据
            WebWrapper.getChapterDetail(
                    new WebWrapper.GetChapteDetailReq(userId, chapterId, null, "0", "1"),
                    new ChapterDetailVipCallback(bookId, chapterId, chapter != null ? chapter.IsVip : -1));
        }
    }

    /**
     * 刷新书籍目录章节
     *
     * @param bookId
     */
    private void refreshBookDirectory(final String bookId) {
        // directoryLoaded stays true from here until the reply, successful or not, and blocks
        // next-chapter prefetches meanwhile.
        directoryLoaded = true;
        // Unlike loadChapterFromDirectory, this sends the request even when the source is empty.
        String source = AppGlobals.getDataManager().getBookSource(bookId);
        WebWrapper.getBookDirectory(
                new WebWrapper.GetBookDirectoryReq(bookId, source, UserSession.getUserId()),
                new WebWrapper.GetBookDirectoryCb() {
                    @Override
                    public void onGetBookDirectory(int rspCode, WebWrapper.GetBookDirectoryRsp rsp) {
                        // Cleared before the reply is checked, so a failed request also re-enables
                        // prefetching.
                        directoryLoaded = false;
                        if (rspCode == 0 && rsp != null && rsp.Code == 0) {
                            List dirs = rsp.Data;
                            // Only a non-empty list replaces the stored chapter list, after which
                            // the reader's content is cleared. An empty or failed reply leaves
                            // both untouched.
                            if (dirs != null && !dirs.isEmpty()) {
                                AppGlobals.getDataManager().saveChapterList(dirs, bookId);
                                readBookData.clearContent();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Shows the spinner by posting the shared event with code showProgressDialog;
     * dismissProgressDialog posts the same object with cancelProgressDialog.
     */
    private void showProgressDialog() {
        if (progressEvent != null) {
            progressEvent.setCode("showProgressDialog");
            EventBusWrapper.post(progressEvent);
        }
    }

    private void dismissProgressDialog() {
        if (progressEvent != null) {
            progressEvent.setCode("cancelProgressDialog");
            EventBusWrapper.post(progressEvent);
        }
    }

    /**
     * Wraps dismissProgressDialog in runOnUiThread for web callbacks. A failed Activity cast or
     * post is printed and ignored.
     */
    private void dismissProgressOnUi() {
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

    /**
     * Opens the recommendation page used when no further chapter can be loaded. The URL starts as
     * the bundled page and changes only when the stored configuration allows it.
     */
    private void showRecommendBooks() {

        String url = "file:///android_asset/read_no_next_chapter.html";
        String recommendUrl = "file:///android_asset/read_no_next_chapter.html";
        String localRecommend = "file:///android_asset/read_no_next_chapter.html";
        // With these defaults, a failure to read the configuration keeps the page enabled and on
        // the bundled URL.
        int state = 1;
        int pageState = 0;
        try {
            // Reads the JSON stored under key control in the configuration preferences. When the
            // key is absent, the long literal below is parsed instead.
            String sz = AppGlobals.getAppContext().getSharedPreferences("configuration", 0)
                    .getString("control",
                            "{\"Personcenter\":[{\"title\":\"\u5145\u503c\",\"analyticFlag\":\"6_center_a10\",\"englishName\":\"recharge\",\"divide\":\"false\",\"hint\":\"\",\"imgUrl\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#F71212\",\"url\":\"http://android.reader.example/Acount/ChongZhi\",\"needLogin\":\"true\"},"
                            + "{\"title\":\"\u7b7e\u5230\",\"divide\":\"false\",\"analyticFlag\":\"6_center_a7\",\"englishName\":\"sign\",\"hint\":\"\",\"imgUrl\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/QianDaoRule?stat_page=6_sign_p1\",\"needLogin\":\"true\"},"
                            + "{\"title\":\"\u6211\u7684\u52cb\u7ae0\",\"divide\":\"false\",\"analyticFlag\":\"6_center_a16\",\"englishName\":\"usermedal\",\"hint\":\"\u5982\u4f55\u70b9\u4eae\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/LevelRule\",\"needLogin\":\"false\"},"
                            + "{\"title\":\"\u6211\u7684\u4e66\u8bc4\",\"analyticFlag\":\"6_center_a9\",\"englishName\":\"userbookcomment\",\"divide\":\"false\",\"hint\":\"\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/UserReview\",\"needLogin\":\"true\"},"
                            + "{\"divide\":\"false\",\"title\":\"\u5305\u6708\u4e13\u533a\",\"analyticFlag\":\"6_center_a11\",\"englishName\":\"baoyuezhuanqu\",\"hint\":\"\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Member/BaoYue\",\"needLogin\":\"true\"},"
                            + "{\"divide\":\"false\",\"title\":\"\u5956\u52b1\",\"analyticFlag\":\"6_center_a12\",\"englishName\":\"award\",\"hint\":\"\u5143\u5b9d/\u4f53\u9a8c\u5e01\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/MyTiyanbi\",\"needLogin\":\"true\"},"
                            + "{\"divide\":\"false\",\"title\":\"\u6d88\u8d39\u8bb0\u5f55\",\"analyticFlag\":\"6_center_a13\",\"englishName\":\"consumerecord\",\"hint\":\"\u7ae0\u8282\u8ba2\u9605/\u7279\u4ef7\u5168\u4e66/\u4e3aTa\u52a0\u6cb9\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/XiaoFei\",\"needLogin\":\"true\"}],"
                            + "\"Setting\":[{\"title\":\"\u624b\u673a\u7ed1\u5b9a\",\"analyticFlag\":\"6_setting_a2\",\"englishName\":\"bindnumber\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/PhoneBinding\",\"needLogin\":\"true\"},"
                            + "{\"title\":\"\u5bc6\u7801\u4fee\u6539\",\"analyticFlag\":\"6_setting_a3\",\"englishName\":\"changepassword\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/UpdatePassword\",\"needLogin\":\"true\"},"
                            + "{\"title\":\"\u81ea\u52a8\u8ba2\u9605\",\"analyticFlag\":\"6_setting_a4\",\"englishName\":\"autosubscribe\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://.reader.example/Member/AutoSubscribe\",\"needLogin\":\"true\"},"
                            + "{\"title\":\"\u5efa\u8bae/\u5ba2\u670d\",\"analyticFlag\":\"6_setting_a5\",\"englishName\":\"suggest\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/UserSuggest\",\"needLogin\":\"true\"},"
                            + "{\"title\":\"\u5173\u4e8e\u6211\u4eec\",\"analyticFlag\":\"6_setting_a6\",\"englishName\":\"abouts\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.reader.example/Acount/About\",\"needLogin\":\"false\"}],"
                            + "\"ReadRecommend\":{\"state\":1,\"pageState\":0,\"url\":\"file:///android_asset/read_no_next_chapter.html\",\"localRecommend\":\"file:///android_asset/read_no_next_chapter.html\"},"
                            + "\"Skins\":[{\"Name\":\"\u7c89\u8272\",\"EnglishName\":\"pink.apk\",\"Level\":1,\"ApkVersion\":\"4.72\",\"SkinVersion\":\"1.1\",\"UseTheme\":\"6_userinfo_a9\",\"HintLevel\":\"6_userinfo_a10\",\"DownloadUrl\":\"http://android.reader.example/AppTheme/pink/pink.apk\",\"CoverUrl\":\"http://android.reader.example/AppTheme/pink/pink_cover.png\",\"Length\":\"432K\",\"DisplayUrl\":\"http://android.reader.example/AppTheme/pink/pink_dis_1.png,http://android.reader.example/AppTheme/pink/pink_dis_2.png,http://android.reader.example/AppTheme/pink/pink_dis_3.png,http://android.reader.example/AppTheme/pink/pink_dis_4.png,http://android.reader.example/AppTheme/pink/pink_dis_5.png\"},"
                            + "{\"Name\":\"\u5c0f\u840c\u9e21\",\"ApkVersion\":\"4.72\",\"SkinVersion\":\"1.1\",\"EnglishName\":\"chicken.apk\",\"Level\":1,\"UseTheme\":\"6_userinfo_a13\",\"HintLevel\":\"6_userinfo_a14\",\"DownloadUrl\":\"http://android.reader.example/AppTheme/chicken/chicken.apk\",\"CoverUrl\":\"http://android.reader.example/AppTheme/chicken/chicken_cover.png\",\"Length\":\"302K\",\"DisplayUrl\":\"http://android.reader.example/AppTheme/chicken/chicken_dis_1.png,http://android.reader.example/AppTheme/chicken/chicken_dis_2.png,http://android.reader.example/AppTheme/chicken/chicken_dis_3.png,http://android.reader.example/AppTheme/chicken/chicken_dis_4.png,http://android.reader.example/AppTheme/chicken/chicken_dis_5.png\"}],"
                            + "\"EnableThirdPartyLoginMark\":\"false\",\"NickNameUrl\":\"http://android.reader.example/Acount/NickNameSet\",\"OfficialDownloadUrl\":\"http://android.reader.example/download/reader.apk?version=\",\"ChannelDownloadUrl\":\"http://down.reader.example\",\"AndroidPatchDownloadUrl\":\"http://android.reader.example/AppPatch/reader_android_patch.zip?version=\",\"IsNetHttps\":\"false\",\"IsApiHttps\":\"false\",\"ReadCheerTxt\":\"\","
                            + "\"page\":{\"/\":39,\"/book\":39,\"/book/index\":39,\"/book/find\":83,\"/boy\":112,\"/book/bank\":113,\"/info\":118,\"/app/authorindex\":124,\"/book/topiclist\":125,\"/book/topicdetail\":126,\"/app/movie\":127,\"/app/interviewlist\":128,\"/app/interviewdetail\":129,\"/book/search\": 130,\"/app/morebooklist\": 132,\"/app/booklistdetail\": 133,\"/publicpage/xinbaoyue\": 134,\"/member/login\": 137,\"/acount/register\": 138,\"/book/mianfei\": 139,\"/chapter/batchdingyue\": 151,\"/member/baoyue\": 152,\"/chapter/dingyue\": 153,\"/member/quanben\": 154,\"/book/finish\": 155,\"/book/category\": 156,\"/app/authorrp\": 158,\"bookshelf\": 61,\"bookcity\": 39,\"personalcenter\": 93,\"find\": 83,\"historyactivity\": 80,\"shelffav\": 81,\"shelflocal\": 82,\"bookcitymoreactivity\": 97,\"loginaccountactivity\": 136,\"loginphoneactivity\": 136,\"xxsysettingactivity\": 169,\"loginsetpwactivity\": 205,\"bookcatalogactivity\": 140}}");
            Logger.log(logger, "getRecommendInfos------->" + sz);

            // A parse failure or a missing ReadRecommend entry throws inside this try, and the
            // defaults above stay in force.
            Entity.ExpanderItemList expanderItemList = new Gson().fromJson(sz, new TypeToken<Entity.ExpanderItemList>() {
            }.getType());
            Entity.ReadRecommend recommend = expanderItemList.ReadRecommend;
            state = recommend.state;//0不显示 1显示
            //pageState：1，Url为网络URL
            pageState = recommend.pageState;
            recommendUrl = recommend.url;
            localRecommend = recommend.localRecommend;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // State 0 disables the page: nothing is opened.
        if (state == 0) {
            return;
        }

        // A configured URL is used only with network available, pageState 1 and a page state
        // present. For source "net" the book id is appended to the recommend URL; any other source
        // uses the local-recommend value from the configuration.
        if (NetworkUtil.isNetworkAvailable()
                && pageState == 1 && readBookData.getPageState() != null) {
            if ("net".equals(readBookData.getPageState().getSource())) {
                url = recommendUrl + readBookData.getPageState().getBookId();
            } else {
                url = localRecommend;
            }
        }

        Logger.log(logger, "recommendBooks------>url: " + url);
        try {
            Intent intent = new Intent();
            intent.setClass(context, RecommendBooksActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("web_activity_url", url);
            intent.putExtra("use_txt_close", false);
            // A failure to start the activity or apply the enter animation is printed and ignored.
            context.startActivity(intent);
            ActivityHelper.applyEnterAnimation((Activity) context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a page-view record and reports it. RID and BID come from the previous record in
     * ReadApplicationLike.tempPageInfo, which this one then replaces. Example: a previous PID of
     * 122 followed by this PID of 153 gives RID 122. With no previous record, RID is 0 and BID is
     * "0".
     */
    void sendPageInfo(int pid, String cid) {
        Entity.PageInfo pageInfo = new Entity.PageInfo();
        pageInfo.PID = pid;
        pageInfo.RID = ReadApplicationLike.tempPageInfo != null ? ReadApplicationLike.tempPageInfo.PID : 0;
        pageInfo.UID = UserSession.getUserId();
        pageInfo.UDID = NetworkUtil.getUdid();
        pageInfo.ISPC = 6;
        pageInfo.BID = ReadApplicationLike.tempPageInfo != null ? ReadApplicationLike.tempPageInfo.BID : "0";
        pageInfo.CID = cid;
        pageInfo.SID = 0;
        // Timestamp formatted as a date and time with seconds.
        pageInfo.AT = NetworkUtil.formatDate("yyyy-MM-dd HH:mm:ss");
        ReadApplicationLike.tempPageInfo = pageInfo;
        XXSYMainActivity.reportPage(pageInfo);
    }

    /**
     * 重试加载时
     */
    class ChapterDetailRetryCallback extends WebWrapper.GetChapteDetailCb {
        /**
         * IsVip of the cached row that failed validation, or -1 when there was none. It is
         * compared with the fresh IsVip to decide how the cached copy is treated.
         */
        private int vipState;

        public ChapterDetailRetryCallback(int vipState) {
            this.vipState = vipState;
        }

        @Override
        public void onGetChapteDetail(int rspCode, WebWrapper.GetChapteDetailRsp rsp) {
            // Needs a bound reader and a non-finishing Activity; otherwise the reply is dropped
            // and the spinner is left as it is.
            if (readBookData == null) {
                return;
            }

            if (((Activity) context).isFinishing()) {
                return;
            }

            // Stays -1 when Attachments is 0 but Data is null, and for any unlisted Attachments
            // value.
            int statusCode = -1;
            if (rspCode == 0 && rsp != null) {
                String defaultChapterId = "0";
                // Attachments selects how a successful reply is used: 0 carries chapter content, 2
                // and 3 carry discount and preview text for the page state, and other values only
                // toast the server message.
                switch (rsp.Attachments) {
                    case 0: {
                        Entity.Chapter chapter = rsp.Data;
                        if (chapter == null) {
                            if (!TextUtils.isEmpty(rsp.Message)) {
                                sendMessageWith(MSG_SHOW_MESSAGE, rsp.Message);
                            } else {
                                sendMessageWith(MSG_SHOW_MESSAGE, "加载失败");
                            }
                            dismissProgressOnUi();
                        } else {
                            boolean contentFailed = false;
                            // Empty content is replaced with the failure notice text. The state
                            // then stays -1 and nothing is cached.
                            if (chapter.Content == null || chapter.Content.length() <= 0) {
                                chapter.Content = "内容获取失败";
                                contentFailed = true;
                            }
                            // Volume id is looked up by pendingChapterId, the id this load was
                            // started for, not by the returned chapter's id.
                            chapter.VolumeId = AppGlobals.getDataManager().getVolumeId(pendingChapterId);
                            /**书评相关属性*/
                            chapter.chapterCommentTotal = rsp.ChapterCommentTotal;
                            chapter.paragraphs = rsp.Paragraphs;

                            // After this, the page state carries the returned chapter's id, which
                            // the update message at the end sends to the handler.
                            fillChapterInfo(chapter, readBookData.getPageState());

                            if (rsp.EndLink != null) {
                                readBookData.getBookInfo().saveEndLink(pendingChapterId, rsp.EndLink);
                            }

                            AppGlobals.getDataManager().markBookRead(readBookData.getBookInfo().getBookId());

                            if (!contentFailed) {
                                sendPageInfo(122,
                                        readBookData != null && readBookData.getPageState() != null
                                                ? readBookData.getPageState().getChapterId() : defaultChapterId);
                                String chapterPath = DisplayUtil.getChapterPath(readBookData.getBookInfo().getBookId(), pendingChapterId);
                                /**判断是否已下载，其实就是章节文件是否存在*/
                                if (FileUtils.exists(chapterPath)) {
                                    // A known old VIP flag that differs from the server's replaces
                                    // the cached copy: the new chapter and its paragraphs are
                                    // saved, but only when the path is a cache file. Example:
                                    // vipState 0 and IsVip 1 saves; vipState -1 never takes this
                                    // branch.
                                    if (vipState != -1 && vipState != chapter.IsVip) {
                                        if (FileUtils.isCacheFile(chapterPath)) {
                                            AppGlobals.getDataManager().saveChapter(chapter);
                                            if (chapter.paragraphs != null && !chapter.paragraphs.isEmpty()) {
                                                ParagraphCommentApi.saveParagraphs(chapter.BookId, chapter.Id, new Gson().toJson(chapter.paragraphs));
                                            } else {
                                                ParagraphCommentApi.saveParagraphs(chapter.BookId, chapter.Id, null);
                                            }
                                        }
                                    } else {
                                        // Otherwise the database row takes precedence: its decoded
                                        // content is rewritten to the chapter file after creating
                                        // the book's cache folder. Without a stored row the new
                                        // chapter is saved instead. Paragraphs are saved in both
                                        // cases, with null when the reply has none.
                                        Entity.Chapter sqlChapter = AppGlobals.getDataManager().getChapter(chapter.BookId, chapter.Id);
                                        if (sqlChapter != null && sqlChapter.Content != null) {
                                            if (FileUtils.isCacheFile(chapterPath)) {
                                                FileUtils.createDirectory(AppConstants.CHAPTER_CACHE_DIR + readBookData.getBookInfo().getBookId());
                                                FileUtils.writeFile(chapterPath, ChapterCipher.decode(sqlChapter.Content));
                                            }
                                        } else if (FileUtils.isCacheFile(chapterPath)) {
                                            AppGlobals.getDataManager().saveChapter(chapter);
                                        }
                                        if (chapter.paragraphs != null && !chapter.paragraphs.isEmpty()) {
                                            ParagraphCommentApi.saveParagraphs(chapter.BookId, chapter.Id, new Gson().toJson(chapter.paragraphs));
                                        } else {
                                            ParagraphCommentApi.saveParagraphs(chapter.BookId, chapter.Id, null);
                                        }
                                    }
                                }
                                // State 1 is set whether or not a chapter file existed; without a
                                // file nothing is cached by this callback.
                                statusCode = 1;
                            }

                            // Prefetch runs even when content came back empty, using the ids from
                            // the reply.
                            loadChapterIfNeeded(chapter.PreviousId, chapter.NextId);
                        }
                    }
                    break;
                    case 2: {
                        Entity.Chapter chapter = rsp.Data;
                        if (chapter != null) {
                            // Discount fields and the preview are copied to the page state. The
                            // preview drops the first <p> and turns each later <p> into a newline,
                            // so "<p>A<p>B" becomes "A\nB".
                            readBookData.getPageState().setDisCount(chapter.DisCount);
                            readBookData.getPageState().setDisCountEndTime(chapter.DisCountEndTime);
                            if (!TextUtils.isEmpty(chapter.Content)) {
                                readBookData.getPageState().setContent(
                                        chapter.Content.replaceFirst("<p>", "").replace("<p>", "\n"));
                            }
                        }
                        statusCode = -10;
                    }
                    break;
                    case 3: {
                        Entity.Chapter chapter = rsp.Data;
                        if (chapter != null) {
                            // Reports page id 153 before copying the same fields as case 2, then
                            // also stores the user info, the full-book-free tip and the end link.
                            sendPageInfo(153,
                                    readBookData != null && readBookData.getPageState() != null
                                            ? readBookData.getPageState().getChapterId() : defaultChapterId);
                            readBookData.getPageState().setDisCount(chapter.DisCount);
                            readBookData.getPageState().setDisCountEndTime(chapter.DisCountEndTime);
                            if (!TextUtils.isEmpty(chapter.Content)) {
                                readBookData.getPageState().setContent(
                                        chapter.Content.replaceFirst("<p>", "").replace("<p>", "\n"));
                            }
                        }

                        readBookData.getPageState().setUserInfo(rsp.UserInfo);
                        readBookData.getPageState().setAllBookFreeTip(rsp.AllBookFreeTip);
                        statusCode = -4;

                        if (rsp.EndLink != null) {
                            readBookData.getBookInfo().saveEndLink(pendingChapterId, rsp.EndLink);
                        }
                    }
                    break;
                    default:
                        if (rsp.Message != null) {
                            sendMessageWith(MSG_SHOW_MESSAGE, rsp.Message.toString());
                        }
                        break;
                }
            } else {
                // Transport failures: 9996 and 9998 toast a network error, 9997 a timeout and 9999
                // an unknown error; other codes toast the reply message when there is one. All of
                // them end in state -6.
                switch (rspCode) {
                    case 9996:
                        sendMessageWith(MSG_SHOW_MESSAGE, "网络异常");
                        break;
                    case 9997:
                        sendMessageWith(MSG_SHOW_MESSAGE, "网络超时");
                        break;
                    case 9998:
                        sendMessageWith(MSG_SHOW_MESSAGE, "网络异常");
                        break;
                    case 9999:
                        sendMessageWith(MSG_SHOW_MESSAGE, "未知错误");
                        break;
                    default:
                        if (rsp != null && rsp.Message != null) {
                            sendMessageWith(MSG_SHOW_MESSAGE, rsp.Message.toString());
                        }
                        break;
                }
                statusCode = -6;
            }
            // The state is written on this callback's thread, and the redraw is requested through
            // MSG_UPDATE_CHAPTER, which refreshes only if the id still matches pendingChapterId.
            readBookData.getPageState().setState(statusCode);
            sendMessageWith(MSG_UPDATE_CHAPTER, readBookData.getPageState().getChapterId());
        }
    }

    /**
     * 本地章节无效时重新加载
     */
    class ChapterDetailVipCallback extends WebWrapper.GetChapteDetailCb {
        /**
         * Book and chapter ids this request was made for. They key the volume lookup, read mark,
         * page report and cache paths, while end links are still stored under pendingChapterId.
         */
        private String mBookId;
        private String mChapterId;
        private int vipState;

        public ChapterDetailVipCallback(String bookId, String chapterId, int vipState) {
            this.mBookId = bookId;
            this.mChapterId = chapterId;
            this.vipState = vipState;
        }

        @Override
        public void onGetChapteDetail(int rspCode, WebWrapper.GetChapteDetailRsp rsp) {
            if (readBookData == null) {
                return;
            }

            if (((Activity) context).isFinishing()) {
                return;
            }

            int statusCode = -1;
            // Stays null for Attachments 2 and 3, for unlisted values and for failed requests, so
            // applyChapter then restores only the title.
            Entity.Chapter chapter = null;
            if (rspCode == 0 && rsp != null) {
                switch (rsp.Attachments) {
                    // Same handling as the retry callback's case 0, except the page state is not
                    // filled here; applyChapter does that on the UI thread with the returned
                    // chapter.
                    case 0:
                        chapter = rsp.Data;
                        if (chapter == null) {
                            if (!TextUtils.isEmpty(rsp.Message)) {
                                sendMessageWith(MSG_SHOW_MESSAGE, rsp.Message);
                            } else {
                                sendMessageWith(MSG_SHOW_MESSAGE, "加载失败");
                            }
                            // With null Data, applyChapter still runs below with state -1 after
                            // the toast and spinner dismissal.
                            dismissProgressOnUi();
                        } else {
                            boolean contentFailed = false;
                            if (chapter.Content == null || chapter.Content.length() <= 0) {
                                chapter.Content = "内容获取失败";
                                contentFailed = true;
                            }
                            Logger.log(logger, "loadWebContent---onGetChapteDetail get content success");
                            chapter.VolumeId = AppGlobals.getDataManager().getVolumeId(mChapterId);
                            /**书评相关属性*/
                            chapter.chapterCommentTotal = rsp.ChapterCommentTotal;
                            chapter.paragraphs = rsp.Paragraphs;

                            AppGlobals.getDataManager().markBookRead(mBookId);

                            if (rsp.EndLink != null) {
                                readBookData.getBookInfo().saveEndLink(pendingChapterId, rsp.EndLink);
                            }

                            if (!contentFailed) {
                                sendPageInfo(122, mChapterId);

                                String chapterPath = DisplayUtil.getChapterPath(mBookId, mChapterId);
                                /** 判断是否已下载，其实就是章节文件是否存在*/
                                if (FileUtils.exists(chapterPath)) {
                                    // Same cache rule as ChapterDetailRetryCallback: only a known
                                    // VIP flag that changed replaces the cached copy.
                                    if (vipState != -1 && vipState != chapter.IsVip) {
                                        if (FileUtils.isCacheFile(chapterPath)) {
                                            AppGlobals.getDataManager().saveChapter(chapter);
                                            if (chapter.paragraphs != null && !chapter.paragraphs.isEmpty()) {
                                                ParagraphCommentApi.saveParagraphs(chapter.BookId, chapter.Id, new Gson().toJson(chapter.paragraphs));
                                            } else {
                                                ParagraphCommentApi.saveParagraphs(chapter.BookId, chapter.Id, null);
                                            }
                                        }
                                    } else {
                                        Entity.Chapter sqlChapter = AppGlobals.getDataManager().getChapter(mBookId, mChapterId);
                                        if (sqlChapter != null && sqlChapter.Content != null) {
                                            if (FileUtils.isCacheFile(chapterPath)) {
                                                FileUtils.createDirectory(AppConstants.CHAPTER_CACHE_DIR + mBookId);
                                                FileUtils.writeFile(chapterPath, ChapterCipher.decode(sqlChapter.Content));
                                            }
                                        } else if (FileUtils.isCacheFile(chapterPath)) {
                                            AppGlobals.getDataManager().saveChapter(chapter);
                                        }
                                        if (chapter.paragraphs != null && !chapter.paragraphs.isEmpty()) {
                                            ParagraphCommentApi.saveParagraphs(chapter.BookId, chapter.Id, new Gson().toJson(chapter.paragraphs));
                                        } else {
                                            ParagraphCommentApi.saveParagraphs(chapter.BookId, chapter.Id, null);
                                        }
                                    }
                                }
                                statusCode = 1;
                            }

                            loadChapterIfNeeded(chapter.PreviousId, chapter.NextId);
                        }
                        break;
                    case 2: {
                        Entity.Chapter data = rsp.Data;
                        if (data != null) {
                            readBookData.getPageState().setDisCount(data.DisCount);
                            readBookData.getPageState().setDisCountEndTime(data.DisCountEndTime);
                            if (!TextUtils.isEmpty(data.Content)) {
                                readBookData.getPageState().setContent(
                                        data.Content.replaceFirst("<p>", "").replace("<p>", "\n"));
                            }
                        }
                        statusCode = -10;
                    }
                    break;
                    case 3: {
                        Entity.Chapter data = rsp.Data;
                        if (data != null) {
                            sendPageInfo(153, mChapterId);
                            readBookData.getPageState().setDisCount(data.DisCount);
                            readBookData.getPageState().setDisCountEndTime(data.DisCountEndTime);
                            if (!TextUtils.isEmpty(data.Content)) {
                                readBookData.getPageState().setContent(
                                        data.Content.replaceFirst("<p>", "").replace("<p>", "\n"));
                            }
                        }

                        readBookData.getPageState().setUserInfo(rsp.UserInfo);
                        readBookData.getPageState().setAllBookFreeTip(rsp.AllBookFreeTip);
                        statusCode = -4;

                        if (rsp.EndLink != null) {
                            readBookData.getBookInfo().saveEndLink(pendingChapterId, rsp.EndLink);
                        }
                    }
                    break;
                    // Unlisted Attachments values show no toast here and are applied with state
                    // -1.
                    default:
                        break;
                }
            } else {
                statusCode = -6;
            }

            // Final copies let the runnable hand the chapter and state code together to
            // applyChapter on the UI thread.
            final int finalStatusCode = statusCode;
            final Entity.Chapter finalChapter = chapter;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyChapter(finalChapter, finalStatusCode);
                }
            });
        }
    }

    /**
     * Handles loadCurrentChapter's request when no chapter file existed. Valid content is saved to
     * the database without any file check, empty content gives state -7, and some failures are
     * also sent to uploadError with an empty reply handler.
     */
    class ChapterDetailPlainCallback extends WebWrapper.GetChapteDetailCb {

        @Override
        public void onGetChapteDetail(int rspCode, WebWrapper.GetChapteDetailRsp rsp) {
            if (readBookData == null) {
                return;
            }
            if (((Activity) context).isFinishing()) {
                return;
            }
            int statusCode = -1;
            if (rspCode == 0 && rsp != null) {
                String defaultChapterId = "0";
                switch (rsp.Attachments) {
                    case 0: {
                        Entity.Chapter chapter = rsp.Data;
                        if (chapter == null) {
                            // A successful reply with null Data is reported to the server before
                            // the toast; the upload's reply is not used.
                            WebWrapper.uploadError(new WebWrapper.UploadErrorReq("上下翻页 章节详情接口/AppMember/chaptergetdetail 请求到Data为空", UserSession.getUserId()), new WebWrapper.UploadErrorCb() {
                                @Override
                                public void onUploadError(int rspCode, WebWrapper.UploadErrorRsp rsp) {

                                }
                            });
                            if (!TextUtils.isEmpty(rsp.Message)) {
                                sendMessageWith(MSG_SHOW_MESSAGE, rsp.Message);
                            } else {
                                sendMessageWith(MSG_SHOW_MESSAGE, "加载失败");
                            }
                            dismissProgressOnUi();
                        } else {
                            boolean contentFailed = false;
                            if (chapter.Content == null || chapter.Content.length() <= 0) {
                                chapter.Content = "内容获取失败";
                                contentFailed = true;
                            }
                            chapter.VolumeId = AppGlobals.getDataManager().getVolumeId(pendingChapterId);
                            /**书评相关属性*/
                            chapter.chapterCommentTotal = rsp.ChapterCommentTotal;
                            chapter.paragraphs = rsp.Paragraphs;

                            fillChapterInfo(chapter, readBookData.getPageState());
                            if (rsp.EndLink != null) {
                                readBookData.getBookInfo().saveEndLink(pendingChapterId, rsp.EndLink);
                            }

                            AppGlobals.getDataManager().markBookRead(readBookData.getBookInfo().getBookId());
                            // Unlike the retry and VIP callbacks, no chapter file is checked; the
                            // chapter and paragraphs are saved straight away.
                            if (!contentFailed) {
                                sendPageInfo(122,
                                        readBookData != null && readBookData.getPageState() != null
                                                ? readBookData.getPageState().getChapterId() : defaultChapterId);
                                AppGlobals.getDataManager().saveChapter(chapter);
                                if (chapter.paragraphs != null && !chapter.paragraphs.isEmpty()) {
                                    ParagraphCommentApi.saveParagraphs(chapter.BookId, chapter.Id, new Gson().toJson(chapter.paragraphs));
                                } else {
                                    ParagraphCommentApi.saveParagraphs(chapter.BookId, chapter.Id, null);
                                }
                                statusCode = 1;
                            } else {
                                // -7 is set only here, for a chapter whose content came back
                                // empty.
                                statusCode = -7;
                            }
                            loadChapterIfNeeded(chapter.PreviousId, chapter.NextId);
                        }
                    }
                    break;
                    case 2: {
                        Entity.Chapter chapter = rsp.Data;
                        if (chapter != null) {
                            readBookData.getPageState().setDisCount(chapter.DisCount);
                            readBookData.getPageState().setDisCountEndTime(chapter.DisCountEndTime);
                            if (!TextUtils.isEmpty(chapter.Content)) {
                                readBookData.getPageState().setContent(
                                        chapter.Content.replaceFirst("<p>", "").replace("<p>", "\n"));
                            }
                        }
                        statusCode = -10;
                    }
                    break;
                    case 3: {
                        Entity.Chapter chapter = rsp.Data;
                        if (chapter != null) {
                            sendPageInfo(153, readBookData != null && readBookData.getPageState() != null ? readBookData.getPageState().getChapterId() : defaultChapterId);
                            readBookData.getPageState().setDisCount(chapter.DisCount);
                            readBookData.getPageState().setDisCountEndTime(chapter.DisCountEndTime);
                            if (!TextUtils.isEmpty(chapter.Content)) {
                                readBookData.getPageState().setContent(
                                        chapter.Content.replaceFirst("<p>", "").replace("<p>", "\n"));
                            }
                        }

                        readBookData.getPageState().setUserInfo(rsp.UserInfo);
                        readBookData.getPageState().setAllBookFreeTip(rsp.AllBookFreeTip);
                        statusCode = -4;

                        if (rsp.EndLink != null) {
                            readBookData.getBookInfo().saveEndLink(pendingChapterId, rsp.EndLink);
                        }
                    }
                    break;
                    default: {
                        if (rsp.Message != null) {
                            sendMessageWith(MSG_SHOW_MESSAGE, rsp.Message.toString());
                        }
                    }
                    break;
                }
            } else {
                // 9996 and 9998 share one toast; 9997 and 9999 also upload an error report.
                switch (rspCode) {
                    case 9996:
                    case 9998:
                        sendMessageWith(MSG_SHOW_MESSAGE, "网络异常");
                        break;
                    case 9997: {
                        sendMessageWith(MSG_SHOW_MESSAGE, "网络超时");
                        WebWrapper.uploadError(new WebWrapper.UploadErrorReq("上下翻页 章节详情接口/AppMember/chaptergetdetail 接口连接超时", UserSession.getUserId()), new WebWrapper.UploadErrorCb() {
                            @Override
                            public void onUploadError(int rspCode, WebWrapper.UploadErrorRsp rsp) {

                            }
                        });
                    }
                    break;
                    case 9999: {
                        sendMessageWith(MSG_SHOW_MESSAGE, "未知错误");
                        WebWrapper.uploadError(new WebWrapper.UploadErrorReq("上下翻页 章节详情接口/AppMember/chaptergetdetail 接口请求不到", UserSession.getUserId()), new WebWrapper.UploadErrorCb() {
                            @Override
                            public void onUploadError(int rspCode, WebWrapper.UploadErrorRsp rsp) {

                            }
                        });
                    }
                    break;
                    default: {
                        if (rsp != null) {
                            if (rsp.Message != null) {
                                sendMessageWith(MSG_SHOW_MESSAGE, rsp.Message.toString());
                            }
                        }
                    }
                    break;
                }
                statusCode = -6;
            }
            // As in the retry callback, the redraw goes through the handler and happens only when
            // the page state's id matches pendingChapterId.
            readBookData.getPageState().setState(statusCode);
            sendMessageWith(MSG_UPDATE_CHAPTER, readBookData.getPageState().getChapterId());
        }
    }

    /**
     * Handles loadBookContent's request when no chapter file exists. Valid content is saved
     * directly, and the result is applied on the UI thread as in the VIP callback.
     */
    class ChapterDetailUrlCallback extends WebWrapper.GetChapteDetailCb {
        private String bookId;
        private String chapterId;

        ChapterDetailUrlCallback(String bookId, String chapterId) {
            this.bookId = bookId;
            this.chapterId = chapterId;
        }

        @Override
        public void onGetChapteDetail(int rspCode, WebWrapper.GetChapteDetailRsp rsp) {
            if (readBookData == null) {
                return;
            }
            if (((Activity) context).isFinishing()) {
                return;
            }
            int statusCode = -1;
            Entity.Chapter chapter = null;
            if (rspCode == 0 && rsp != null) {
                switch (rsp.Attachments) {
                    case 0:
                        chapter = rsp.Data;
                        if (chapter == null) {
                            if (!TextUtils.isEmpty(rsp.Message)) {
                                sendMessageWith(MSG_SHOW_MESSAGE, rsp.Message);
                            } else {
                                sendMessageWith(MSG_SHOW_MESSAGE, "加载失败");
                            }
                            dismissProgressOnUi();
                        } else {
                            boolean contentFailed = false;
                            if (chapter.Content == null || chapter.Content.length() <= 0) {
                                chapter.Content = "内容获取失败";
                                contentFailed = true;
                            }
                            Logger.log(logger, "loadWebContent---onGetChapteDetail get content success");
                            chapter.VolumeId = AppGlobals.getDataManager().getVolumeId(chapterId);
                            /**书评相关属性*/
                            chapter.chapterCommentTotal = rsp.ChapterCommentTotal;
                            chapter.paragraphs = rsp.Paragraphs;

                            AppGlobals.getDataManager().markBookRead(bookId);

                            if (rsp.EndLink != null) {
                                readBookData.getBookInfo().saveEndLink(pendingChapterId, rsp.EndLink);
                            }

                            if (!contentFailed) {
                                sendPageInfo(122, chapterId);
                                AppGlobals.getDataManager().saveChapter(chapter);
                                if (chapter.paragraphs != null && !chapter.paragraphs.isEmpty()) {
                                    ParagraphCommentApi.saveParagraphs(chapter.BookId, chapter.Id, new Gson().toJson(chapter.paragraphs));
                                } else {
                                    ParagraphCommentApi.saveParagraphs(chapter.BookId, chapter.Id, null);
                                }
                                statusCode = 1;
                            }
                            loadChapterIfNeeded(chapter.PreviousId, chapter.NextId);
                        }
                        break;
                    case 2: {
                        Entity.Chapter data = rsp.Data;
                        if (data != null) {
                            readBookData.getPageState().setDisCount(data.DisCount);
                            readBookData.getPageState().setDisCountEndTime(data.DisCountEndTime);
                            if (!TextUtils.isEmpty(data.Content)) {
                                readBookData.getPageState().setContent(
                                        data.Content.replaceFirst("<p>", "").replace("<p>", "\n"));
                            }
                        }
                        statusCode = -10;
                    }
                    break;
                    case 3: {
                        Entity.Chapter data = rsp.Data;
                        if (data != null) {
                            sendPageInfo(153, chapterId);
                            readBookData.getPageState().setDisCount(data.DisCount);
                            readBookData.getPageState().setDisCountEndTime(data.DisCountEndTime);
                            if (!TextUtils.isEmpty(data.Content)) {
                                readBookData.getPageState().setContent(
                                        data.Content.replaceFirst("<p>", "").replace("<p>", "\n"));
                            }
                        }

                        readBookData.getPageState().setUserInfo(rsp.UserInfo);
                        readBookData.getPageState().setAllBookFreeTip(rsp.AllBookFreeTip);
                        statusCode = -4;

                        if (rsp.EndLink != null) {
                            readBookData.getBookInfo().saveEndLink(pendingChapterId, rsp.EndLink);
                        }
                    }
                    break;
                    default:
                        // Unlike the VIP callback, an unlisted Attachments value toasts the server
                        // message when it is non-empty.
                        if (!TextUtils.isEmpty(rsp.Message)) {
                            sendMessageWith(MSG_SHOW_MESSAGE, rsp.Message);
                        }
                        break;
                }
            } else {
                // Any transport failure gives state -6 with no toast.
                statusCode = -6;
            }

            final int finalStatusCode = statusCode;
            final Entity.Chapter finalChapter = chapter;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyChapter(finalChapter, finalStatusCode);
                }
            });
        }
    }

    /**
     * 获取云端进度
     */
    private void checkCloudProgress() {
        // Asks the server for the book's read progress and posts a dialog only when the cloud
        // position is ahead. The guards match syncReadProgress, but a disabled intent extra just
        // returns.
        try {
            if (UserSession.getUserId().equals("0")) {
                // not login
                return;
            }
            if (!NetworkUtil.isNetworkAvailable()) {
                return;
            }
            if (readBookData != null && readBookData.isNoNetwork()) {
                return;
            }
            if (!((Activity) context).getIntent().getBooleanExtra("synchronize_read_progress", true)) {
                return;
            }

            WebWrapper.getReadProgress(
                    new WebWrapper.GetReadProgressReq(UserSession.getUserId(), readBookData.getPageState().getBookId()),
                    new WebWrapper.GetReadProgressCb() {
                        @Override
                        public void onGetReadProgress(int rspCode, WebWrapper.GetReadProgressRsp rsp) {
                            if (((Activity) context).isFinishing()) {
                                return;
                            }
                            if (rspCode == 0 && rsp != null && rsp.Code == 0) {
                                if (rsp.Data == null) {
                                    return;
                                }
                                Entity.BookMarkInfo info = BookMarkController.getBookMarkByArgs(readBookData.getPageState().getBookId(), "1", UserSession.getUserId());
                                String sz = null;
                                if (info != null) {
                                    sz = info.reaProgress;
                                }
                                Logger.info(logger, "synProgress------->" + rsp.Data.ChapterTitle +
                                        ", " + rsp.Data.ChapterId + ", " + rsp.Data.ChapterWords +
                                        ", " + rsp.Data.ReadIndex + ", " + sz);

                                // Local offset comes from this user's bookmark; a missing or empty
                                // value counts as 0.
                                int toRead = sz != null && sz.length() > 0 ? Integer.valueOf(sz) : 0;
                                int localVolumeId = AppGlobals.getDataManager().getVolumeId(readBookData.getPageState().getChapterId());
                                int cloudVolumeId = AppGlobals.getDataManager().getVolumeId(String.valueOf(rsp.Data.ChapterId));
                                // Chapter ids are compared as integers, so pendingChapterId is
                                // parsed here; null or empty counts as 0.
                                int localChapterId = pendingChapterId != null && pendingChapterId.length() > 0 ? Integer.valueOf(pendingChapterId) : 0;
                                // Nothing is shown when local is ahead: a higher local volume, the
                                // same volume with a higher local chapter id, or the same chapter
                                // with an offset at least as far. Example: both in volume 3, local
                                // chapter 120 and cloud 118 shows nothing; local 118 and cloud 120
                                // shows the dialog.
                                if (localVolumeId > cloudVolumeId) {
                                    return;
                                } else if (localVolumeId == cloudVolumeId && localChapterId > rsp.Data.ChapterId) {
                                    return;
                                } else if (localChapterId == rsp.Data.ChapterId && toRead >= rsp.Data.ReadIndex) {
                                    return;
                                }
                                sendMessageWith(MSG_SHOW_PROGRESS_SYNC, rsp.Data);
                            }
                        }
                    }
            );
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 同步进度弹窗
     */
    private void showProgressSyncDialog(final Entity.ReadProgress readProgress) {
        // Builds a confirm dialog comparing cloud and local progress. Confirming either jumps to
        // the cloud chapter or, within the current chapter, moves to the cloud percentage.
        try {
            Entity.BookMarkInfo info = BookMarkController.getBookMarkByArgs(readBookData.getPageState().getBookId(), "1", UserSession.getUserId());
            String sz = null;
            if (info != null) {
                sz = info.reaProgress;
            }
            // Local offset within the chapter, from this user's bookmark; missing or empty counts
            // as 0.
            int readIndex = sz != null && sz.length() > 0 ? Integer.valueOf(sz) : 0;

            String msg = null;
            final boolean jump;

            int currentReadChapterVolumeId = AppGlobals.getDataManager().getVolumeId(readBookData.getPageState().getChapterId());
            int synchronousReadChapterVolumeId = AppGlobals.getDataManager().getVolumeId(String.valueOf(readProgress.ChapterId));
            int localChapterId = pendingChapterId != null && pendingChapterId.length() > 0 ? Integer.valueOf(pendingChapterId) : 0;
            // Cloud chapter in a later volume: jump, with both volume numbers in the message.
            if (currentReadChapterVolumeId < synchronousReadChapterVolumeId) {
                jump = true;
                msg = "云端进度：卷" + synchronousReadChapterVolumeId + " " + readProgress.ChapterTitle
                        + "\n当前进度：卷" + currentReadChapterVolumeId + " "
                        + readBookData.getPageState().getReadProgress();
            } else if (localChapterId >= readProgress.ChapterId) {
                // Local chapter at or past the cloud chapter: no jump. A message is built only
                // when the cloud offset is further into the chapter.
                jump = false;
                if (readIndex < readProgress.ReadIndex) {
                    float readPercent = 0;
                    float cloudPercent = 0;
                    // Both percentages use the cloud chapter's word count, and both stay 0 when it
                    // is 0. Example: local index 300, cloud 600 and 1200 words gives 25% and 50%.
                    if (readProgress.ChapterWords > 0) {
                        readPercent = readIndex * 100.f / readProgress.ChapterWords;
                        cloudPercent = readProgress.ReadIndex * 100.f / readProgress.ChapterWords;
                    }
                    msg = "云端进度：本章 "
                            + ColorPalette.DECIMAL_FORMAT.format(cloudPercent)
                            + "%\n当前进度：本章 "
                            + ColorPalette.DECIMAL_FORMAT.format(readPercent) + "%";
                }
            } else {
                // Remaining case, a later cloud chapter in the same or an earlier volume: jump,
                // with titles in the message instead of volumes.
                jump = true;
                msg = "云端进度：" + readProgress.ChapterTitle
                        + "\n当前进度：" + readBookData.getPageState().getReadProgress();
            }

            final TextConfirmDialog dialog = new TextConfirmDialog(context);
            dialog.setTitle("同步阅读进度");
            dialog.setMessage(msg);
            dialog.setPositiveButton(R.string.certain, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    // A jump passes the cloud ReadIndex. Otherwise the reader moves to the cloud
                    // position as a percentage, and nothing moves when the word count is 0.
                    if (jump) {
                        readBookData.onJumpChapter(readProgress.ChapterId, readProgress.ReadIndex);
                    } else if (readProgress.ChapterWords > 0) {
                        readBookData.setReadPercent(readProgress.ReadIndex * 100.0F / readProgress.ChapterWords);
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
     * 显示云端进度
     *
     * @param readProgress
     */
    private void showCloudProgressDialog(final Entity.ReadProgress readProgress) {
        String msg;
        try {
            // While paused nothing is shown, and the progress is dropped rather than kept for
            // later.
            if (paused) {
                return;
            }
            msg = "云端进度：" + readProgress.ChapterTitle + "\n当前进度："
                    + readBookData.getPageState().getReadProgress();

            final TextConfirmDialog dialog = new TextConfirmDialog(context);
            dialog.setTitle("同步阅读进度");
            dialog.setMessage(msg);
            dialog.setPositiveButton(R.string.certain, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    // Confirming jumps to the cloud chapter at offset 0, whatever the cloud
                    // ReadIndex is.
                    readBookData.onJumpChapter(readProgress.ChapterId, 0.0F);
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
     * 用章节对象填充阅读参数，并保存到书籍信息中
     *
     * @param chapter
     * @param holder
     */
    private void fillChapterInfo(Entity.Chapter chapter, ReadParams holder) {
        // A null chapter leaves the holder unchanged and stores nothing in the book info.
        if (chapter == null) {
            return;
        }
        holder.setPrice(chapter.Price);
        holder.setBookId(chapter.BookId);
        holder.setChapterId(chapter.Id);
        holder.setChapterTitle(chapter.Title);
        holder.setNextId(chapter.NextId);
        holder.setPreviousId(chapter.PreviousId);
        holder.setVip(chapter.IsVip);
        holder.setVolumeId(chapter.VolumeId);
        holder.setPurchased(chapter.Purchased);
        holder.setDownload(chapter.isDownload);
        // Flag becomes a boolean: only the value 1 maps to true.
        holder.setFlag(chapter.Flag == 1);
        holder.setDisCount(chapter.DisCount);
        holder.setDisCountEndTime(chapter.DisCountEndTime);

        holder.setChapterCommentTotal(chapter.chapterCommentTotal);/** 书评相关属性 */
        holder.setParagraphs(chapter.paragraphs);
        // The result of holder.copy(), not the holder itself, is stored as the book info's read
        // params.
        this.readBookData.getBookInfo().setReadParams(holder.copy());
    }

    /* **************** 供同包回调类使用 ****************/

    static void saveChapterFor(ReadChapterPresenter presenter, Entity.Chapter chapter) {
        // Bridge to the private saveChapter for other classes in this package; each static helper
        // below forwards to one private member the same way.
        presenter.saveChapter(chapter);
    }

    static void applyChapterFor(ReadChapterPresenter presenter, Entity.Chapter chapter,
                                int statusCode) {
        presenter.applyChapter(chapter, statusCode);
    }

    static void sendEmptyMessageFor(ReadChapterPresenter presenter, int msg) {
        presenter.sendEmptyMessage(msg);
    }

    static void dismissProgressOnUiFor(ReadChapterPresenter presenter) {
        presenter.dismissProgressOnUi();
    }

    static void fillChapterInfoFor(ReadChapterPresenter presenter, Entity.Chapter chapter,
                                   ReadParams readParams) {
        presenter.fillChapterInfo(chapter, readParams);
    }

    /**
     * Synchronized on the presenter. Empty content is replaced with the failure notice and nothing
     * is saved; otherwise the chapter and its paragraphs, or null when there are none, are stored.
     */
    private synchronized void saveChapter(Entity.Chapter chapter) {
        boolean contentFailed = false;
        if (chapter.Content == null || chapter.Content.length() <= 0) {
            chapter.Content = "内容获取失败";
            contentFailed = true;
        }
        if (!contentFailed) {
            AppGlobals.getDataManager().saveChapter(chapter);
            if (chapter.paragraphs != null && !chapter.paragraphs.isEmpty()) {
                ParagraphCommentApi.saveParagraphs(chapter.BookId, chapter.Id,
                        new Gson().toJson(chapter.paragraphs));
            } else {
                ParagraphCommentApi.saveParagraphs(chapter.BookId, chapter.Id, null);
            }
        }
    }

    static void dismissProgressDialogFor(ReadChapterPresenter presenter) {
        presenter.dismissProgressDialog();
    }

    static Logger.LogConfig getLogger(ReadChapterPresenter presenter) {
        return presenter.logger;
    }

    static boolean setDirectoryLoaded(ReadChapterPresenter presenter, boolean directoryLoaded) {
        // Sets the flag that blocks prefetching and returns the value it was given.
        presenter.directoryLoaded = directoryLoaded;
        return directoryLoaded;
    }

    static Context getContext(ReadChapterPresenter presenter) {
        return presenter.context;
    }

    static void sendMessageFor(ReadChapterPresenter presenter, int msg, Object obj) {
        presenter.sendMessageWith(msg, obj);
    }

    static void sendMessageFor(ReadChapterPresenter presenter, int msg) {
        presenter.sendEmptyMessage(msg);
    }

    static void checkCloudProgressFor(ReadChapterPresenter presenter) {
        presenter.checkCloudProgress();
    }

    static ReadPagePresenter getReader(ReadChapterPresenter presenter) {
        return presenter.readBookData;
    }

    static String getPendingChapterId(ReadChapterPresenter presenter) {
        return presenter.pendingChapterId;
    }

    static void loadChapterIfNeededFor(ReadChapterPresenter presenter, String previousId,
                                       String nextId) {
        presenter.loadChapterIfNeeded(previousId, nextId);
    }

    /**
     * 下一章文件不存在时预先获取
     */
    private void loadChapterIfNeeded(String previousId, String nextId) {
        // Skipped while a directory refresh is pending. Only the next chapter is fetched, and only
        // when its file does not exist; previousId is not read.
        if (directoryLoaded) {
            return;
        }
        String bookId = readBookData.getBookInfo().getBookId();
        if (!TextUtils.isEmpty(nextId) && !FileUtils.exists(DisplayUtil.getChapterPath(bookId, nextId))) {
            loadChapterDetail(nextId, true);
        }
    }

    @Override
    public void onDestroy() {
        // Clears the shared map held by WebWrapper while holding its lock, so code synchronizing
        // on the same map sees it either before or after the clear.
        HashMap<String, String> getChapterDetailThreads = WebWrapper.getChapterDetailThreads;
        if (getChapterDetailThreads != null) {
            synchronized (getChapterDetailThreads) {
                getChapterDetailThreads.clear();
            }
        }
    }

    @Override
    public void onPause() {
        // Suppresses the cloud-progress dialog until onResume clears the flag.
        paused = true;
    }

    @Override
    public void onResume() {
        paused = false;
    }
}
