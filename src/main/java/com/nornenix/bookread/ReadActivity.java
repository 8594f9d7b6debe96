/*
 * Runs the reading screen of the Android reader: onCreate reads the launch params and book from
 * saved state or the intent, builds a BookInfo, then creates a matching model, view and chapter
 * loader for either paged or up-down reading and starts loading the content. Local files are
 * opened on a single-thread executor by LocalBookLoader, and remote books are loaded by the
 * chapter loader. Reading time is kept as spans: onResume starts one, onPause and mode switches
 * record it into ReadTime entries, and onDestroy uploads them. Listening runs through a bound
 * IVoiceService, which reports through EventBus VoiceEvents that onEventMainThread turns into
 * page, chapter and speech calls. Switching into auto-read or listening from up-down mode rewrites
 * the page-mode setting and calls reloadReadView, which tears down and rebuilds the view, model
 * and loader.
 */
package com.nornenix.bookread;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.iflytek.cloud.SpeechUtility;
import com.nornenix.R;
import com.nornenix.GlobalSettings;
import com.nornenix.SettingStore;
import com.nornenix.UserSession;
import com.nornenix.animation.AnimationHelper;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.WeakHandler;
import com.nornenix.app.ReadApplicationLike;
import com.nornenix.app.XXSYMainActivity;
import com.nornenix.app.ui.dialog.bottom.AbsWindow;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.ReadBookData;
import com.nornenix.bookread.ReadPresenter;
import com.nornenix.bookread.BookInfo;
import com.nornenix.bookread.ReadParams;
import com.nornenix.bookread.DateUtils;
import com.nornenix.bookread.view.BookReadView;
import com.nornenix.bookread.view.CountDownView;
import com.nornenix.bookread.view.ProgressView;
import com.nornenix.bookread.view.ReadHelpView;
import com.nornenix.bookread.view.ReadSwither;
import com.nornenix.bookread.view.ReadView;
import com.nornenix.bookread.view.TimeBatteryView;
import com.nornenix.bookread.view.menu.ReadMenuController;
import com.nornenix.bookread.view.menu.ReadMenuView;
import com.nornenix.bookread.view.menu.ReadMenuHost;
import com.nornenix.bookread.view.menu.WindowProgress;
import com.nornenix.bookread.view.menu.WindowVoicePluginDownload;
import com.nornenix.bookread.view.menu.WindowVoiceReadMenu;
import com.nornenix.bookread.view.AutoPageMode;
import com.nornenix.bookread.view.PageMode;
import com.nornenix.bookread.view.updown.ReadChapterPresenter;
import com.nornenix.bookread.view.updown.ReadPagePresenter;
import com.nornenix.bookread.view.updown.UpDownView;
import com.nornenix.bookread.voice.VoiceFailedDialog;
import com.nornenix.bookread.voice.VoiceService;
import com.nornenix.bookread.voice.aidl.IVoiceService;
import com.nornenix.bookread.voice.bean.VoiceNotificationBean;
import com.nornenix.bookread.voice.bean.VoiceParamsBean;
import com.nornenix.bookshelf.XXSYBookShelfFragmentNew;
import com.nornenix.login.LoginHelper;
import com.nornenix.thirdplatform.AnalyticsTracker;
import com.nornenix.thirdplatform.SharePlatform;
import com.nornenix.AppConstants;
import com.nornenix.NetworkUtil;
import com.nornenix.FileUtils;
import com.nornenix.Logger;
import com.nornenix.AppConfig;
import com.nornenix.ToastUtil;
import com.nornenix.view.BottomAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.BaseEvent;
import org.greenrobot.eventbus.DialogEvent;
import org.greenrobot.eventbus.EventBusWrapper;
import org.greenrobot.eventbus.FinishEvent;
import org.greenrobot.eventbus.OpenReadMenuEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ToastEvent;
import org.greenrobot.eventbus.UpdateDataEvent;
import org.greenrobot.eventbus.UpdateReadBackgroundEvent;
import org.greenrobot.eventbus.VoiceEvent;

/**
 * Reading screen. It owns the page view and the read model, the chapter loader, the voice service
 * binding, the count-down task and read-time accounting. Exactly one of readView and upDownView
 * exists at a time. Which one is decided by the page-mode setting, using the same test as
 * initReadModel. So readModel is a ReadPresenter whenever readView is non-null, and a
 * ReadPagePresenter whenever upDownView is non-null. Every cast to ReadPresenter relies on that
 * pairing.
 */
public class ReadActivity extends ActivityBase implements ReadMenuHost,
        UpDownView.PageChangeListener {

    /**
     * Values of Message.arg2 that handleMessage tests before msg.what: arg2 MSG_ARG_MENU sends the
     * message to the menu view and MSG_ARG_CHAPTER_LOADER to the chapter loader, and neither
     * reaches the switch below.
     */
    public final static int MSG_ARG_MENU = 0x00000042;
    public final static int MSG_ARG_CHAPTER_LOADER = 0x00000058;
    /**
     * Values of Message.what that handleMessage handles itself; they share one switch with the
     * literal cases 1 and 2 (msgFileNotExist and msgFinish), so they must stay distinct from those
     * two.
     */
    public final static int MSG_SHOW_PROGRESS = 0x00000003;
    public final static int MSG_DISMISS_PROGRESS = 0x00000004;
    public final static int MSG_SHOW_MENU = 0x00000005;
    public final static int MSG_OPEN_VOICE = 0x00000006;

    /**
     * Number of sentences highlighted while listening, raised by one on each drawSlectLines event;
     * statisticVoice sends it and sets it back to zero only when the request returns result 0.
     */
    private int sentenceCount;

    /**
     * Sum of the sentence lengths carried by drawSlectLines events since the last statisticVoice
     * request that returned result 0.
     */
    private int sentenceLength;


    /**
     * Countdown for a reading task, shown only when the launch intent carries a positive remaining
     * time; it is paused in onPause and resumed in onResume.
     */
    CountDownView countDownView;

    /**
     * Wall-clock start of the current span, set in onResume, restarted by accumulateReadTime and
     * again after each recordReadTime.
     */
    private long readStartMillis;

    /**
     * Auto-read and listening time gathered by accumulateReadTime; recordAccumulatedReadTime hands
     * it to recordReadTime, which sets it back to zero once a record is written.
     */
    private long readElapsedMillis;

    /**
     * Set when a volume key press meets the page-turn conditions and cleared on key up, so a held
     * key turns at most one page until it is released.
     */
    private boolean volumeKeyTurning;

    /**
     * ChapterLoader in paged mode, ReadChapterPresenter in up-down mode; loadChapters creates it
     * when null, and reloadReadView nulls it so the next loadChapters builds the type that matches
     * the new page mode.
     */
    private ReadViewCallback chapterLoader;

    /**
     * Receives page touch events from whichever reading view exists and holds the volume-key
     * setting; created once and given the current model on every initReadView.
     */
    private BookReadView bookReadView;

    private ReadMenuView readMenuView;

    /**
     * Parent of whichever reading view exists; reloadReadView removes the old view from it before
     * initReadView adds the new one.
     */
    private ReadSwither readContainer;

    private ProgressView progressView;

    private RelativeLayout bottomView;

    /**
     * Paged view, null in up-down mode; many methods below choose their branch by testing this
     * field for null.
     */
    private ReadView readView;

    private UpDownView upDownView;

    /**
     * Registered in onCreate for the login-success and download actions and unregistered in
     * onDestroy.
     */
    private ReadBroadcastReceiver readReceiver;
    /**
     * Date of the current span's start, compared in recordReadTime with the end date to find a
     * span that crossed midnight.
     */
    private String sessionDay;

    /**
     * Start timestamp of the current span and of the next ReadTime record; after each record it
     * moves to that record's end time, so consecutive records meet without a gap.
     */
    private String sessionDayTime;


    protected int readState;

    private TimeBatteryView timeBatteryView;

    /**
     * Remote interface of the bound voice service, null until onServiceConnected; most calls on it
     * catch RemoteException, and several failure paths call closeVoiceService.
     */
    private IVoiceService voiceService;

    /**
     * Only logs; the params and book are read back from the bundle in onCreate rather than here.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.log(logConfig, "-------------------onRestoreInstanceState----------------------");
        super.onRestoreInstanceState(savedInstanceState);


    }


    /**
     * Chapter id taken from the global page-info record in onPause and reported by reportPageInfo
     * on the next resume.
     */
    String pageChapterId;

    Entity.Book book;

    /**
     * Set by onSaveInstanceState for remote books and cleared in onResume; onDestroy resets the
     * global reading book id to "0" only while this is false.
     */
    private boolean stateSaved;

    /**
     * Task token from the launch intent, sent with the award request when the countdown finishes.
     */
    String countDownToken;

    /**
     * Built anew by each bindVoiceService; unbindVoiceService passes it to unbindService only
     * while voiceServiceBound is true.
     */
    ServiceConnection voiceConnection;

    /**
     * Created on the first initReadMenuView and kept across reloadReadView; only its model
     * reference is replaced on later calls.
     */
    private ReadMenuController menuController;

    /**
     * Logging setup shared by this class, tagged with the class's simple name and using the global
     * log level.
     */
    protected Logger.LogConfig logConfig = new Logger.LogConfig() {

        @Override
        public String tag() {
            return ReadActivity.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }
    };

    private final int msgFileNotExist = 1;

    private final int msgFinish = 2;

    private int loadState = 0;

    /**
     * Reader-side description of the book built by createBookModelInfo; DisplayUtil.isLocal on it
     * decides the local-file branches throughout this class.
     */
    private BookInfo bookModel;

    /**
     * Launch params; onCreate finishes the screen when they are missing, so most later code reads
     * them without a null check.
     */
    ReadParams readParams;

    /**
     * Single worker thread, created by loadChapters and used here only for LocalBookLoader; shut
     * down in onDestroy.
     */
    private ExecutorService executor = null;

    /**
     * True until the background thread started in onCreate has created the speech utility; while
     * it is true, openVoiceService only shows a toast.
     */
    private boolean speechInitializing = true;
    /**
     * Set when listening is requested in up-down mode and the view is rebuilt as paged;
     * LocalBookLoader sends MSG_OPEN_VOICE after startReading, and handleMessage clears this flag,
     * enters voice mode and binds the service.
     */
    private boolean pendingVoiceStart = false;

    /**
     * Current model, replaced on every reloadReadView; the class comment describes which presenter
     * type goes with which view.
     */
    private ReadBookData readModel;

    /**
     * Records built by recordReadTime and not yet sent; uploadReadTime sends or stores them and
     * empties the list.
     */
    private List<Entity.ReadTime> readTimes = new ArrayList<Entity.ReadTime>();

    private Process process = null;

    /**
     * Page mode in effect when auto-read or listening started, or null; closeVoiceMode uses it to
     * go back to up-down mode, and onPause stores it as the saved mode while either is active.
     */
    private PageMode pageMode;

    /**
     * Lets reportPageInfo skip the first resume after creation, so only returns to this screen are
     * reported.
     */
    boolean firstResume = true;

    /**
     * Loading window, created on first use with the application context and shown under window id
     * 900000001.
     */
    WindowProgress progressWindow = null;

    private final long menuDelayMillis = 100L;

    /**
     * Guards unbindService so it runs only after a bindService and at most once per binding.
     */
    private boolean voiceServiceBound = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.read_layout);

        EventBusWrapper.register(this);

        Logger.d(logConfig, "onCreate000000000------------------------------->>");

        // A recreated screen reads params and book from the bundle written by onSaveInstanceState;
        // a fresh start reads the same keys from the launch intent.
        if (savedInstanceState != null) {
            this.readParams = (ReadParams) savedInstanceState.getSerializable("params");
            book = (Entity.Book) savedInstanceState.getSerializable("book");
        } else {
            this.readParams = (ReadParams) getIntent().getSerializableExtra("params");
            book = (Entity.Book) getIntent().getSerializableExtra("book");
        }

        // Without params there is no book id to open, so the screen closes, and the return keeps
        // the rest of setup from running on a finishing activity.
        if (readParams == null) {
            finish();
            return;
        }

        bookModel = createBookModelInfo(readParams, book);

        if (bookModel == null) {
            finish();
            return;
        }

        // The global page-info record, which describes the previous screen, gets this book's id
        // attached.
        Entity.PageInfo tempPageInfo = ReadApplicationLike.tempPageInfo;
        if (tempPageInfo != null) {
            tempPageInfo.BID = bookModel.getBookId();
        }

        // Shelf notification, read history, book info refresh and update time apply to remote
        // books only; local files skip all four.
        if (!DisplayUtil.isLocal(bookModel)) {
            if (AppGlobals.getDataManager().isInShelf(UserSession.getUid(), bookModel.getBookId())
                    && SettingStore.getShelfTabIndex() == 0) {
                // With the shelf sorted by sort mode 2 only a flag is set. In any other sort mode
                // the shelf is also notified by broadcast with this book id.
                if (SettingStore.getSortMode() == 2) {
                    XXSYBookShelfFragmentNew.shelfChanged = true;
                } else {
                    XXSYBookShelfFragmentNew.bookOpened = true;
                    Intent xxsysetintent = new Intent("com.nornenix.read");
                    xxsysetintent.putExtra("readbook", bookModel.getBookId());
                    sendBroadcast(xxsysetintent);
                }
            }
            // Runs MoveBookToTopRunnable on a new thread, once per remote book opening.
            addReadHistory(bookModel.getBookId());

            Logger.d(logConfig, "onCreate------------------------------->>" + "vip: " + bookModel.getVip());
            updateBookInfo();
            getHistoryUpdateTime();
        }

        // Drops the cached settings instance so the next getInstance builds a new one for this
        // screen.
        ReadSettings2.release();
        ReadSettings2.getInstance();

        // On Android P and later the window may draw into the display cutout along the short
        // edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        AppConfig.getInstance().applyFullScreen(this, getWindow());
        if (AppConfig.hasNotch()) {
            AppConfig.adaptNotch(this);
        }

        // Order matters: the model must exist before the bottom views, which take theme colors
        // from it, and before the menu, which is handed it; initReadView then needs the menu
        // controller and the progress and battery views created by these earlier steps.
        this.initReadModel();

        initCountDownView();

        initBottomView();

        this.initReadMenuView();

        initReadView();

        // Orientation comes from the settings; shouldShowReadHelp and showReadHelp later read it
        // back through getRequestedOrientation.
        if (ReadSettings2.getInstance().isPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        loadChapters();

        // Speech SDK setup runs off the main thread; speechInitializing turns false when it is
        // done, and openVoiceService refuses to start before then.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SpeechUtility.createUtility(AppGlobals.getApplication(), "appid=" + "YOUR_IFLYTEK_APP_ID");

                speechInitializing = false;
            }
        }).start();

        // These three requests finish in callbacks that update stored user data and the free-time
        // notice; reading does not wait for them.
        getUserInfo();

        registerReadReceiver();

        getAllBookFreeTimeLeft();
    }


    /**
     * Posts to the UI thread so callers on other threads, such as LocalBookLoader on the executor,
     * can show a toast; any Throwable from posting is only printed.
     */
    @Override
    public void showToast(final String msg) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(msg);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    void addReadHistory(String bookId) {
        new Thread(new MoveBookToTopRunnable(this, bookId)).start();
    }

    private void clearTempData() {

    }

    private BookInfo createBookModelInfo(ReadParams aModel, Entity.Book book) {
        BookInfo bookInfo = new BookInfo();
        bookInfo.setUid(UserSession.getUid());
        bookInfo.setBookId(aModel.getBookId());
        bookInfo.setBookName(aModel.getBookTitle());
        bookInfo.setChapterId(aModel.getChapterId());
        bookInfo.setVolumeId(aModel.getVolumeId());
        bookInfo.setChapterContentLength(aModel.getChapterContentLength());
        bookInfo.setReadProgress(aModel.getReadProgress());
        bookInfo.setChapterTitle(aModel.getChapterTitle());
        bookInfo.setWholeDownload(false);

        if (this.book != null) {
            bookInfo.setCopyright1(this.book.Copyright1);
            bookInfo.setCopyright2(this.book.Copyright2);
            bookInfo.setCopyright3(this.book.Copyright3);
            bookInfo.setAuthorId(this.book.AuthorId);
            bookInfo.setAuthorLevel(this.book.AuthorLevel);
            bookInfo.setAuthorLevelName(this.book.AuthorLevelName);
            bookInfo.setLongIntro(this.book.LongIntro);
            bookInfo.setCoverImage(this.book.CoverImage);
            bookInfo.setStatus(this.book.Status);
            bookInfo.setWords(this.book.Words);
            bookInfo.setClicks(this.book.Clicks);
            bookInfo.setAssess(this.book.Assess);
            bookInfo.setKeyword(this.book.Keyword);
            bookInfo.setMonthly(this.book.IsMonthly);
            bookInfo.setMonthlyBuy(this.book.IsMonthlyBuy);
            bookInfo.setEndBaoyueTime(this.book.EndBaoyueTime);
            bookInfo.setSpecialOffer(this.book.SpecialOffer);
            bookInfo.setSpecialOfferBuy(this.book.IsSpecialOfferBuy);
            bookInfo.setFromBaoyueH5Page(this.book.isFromBaoyueH5Pgae);

        }

        // Keeps the same params object, so the bookmark values that reloadReadView writes through
        // bookModel.getReadParams() reach the next model.
        bookInfo.setReadParams(aModel);
        // A local book's file and format come in the launch params; the reader reads them here.
        // A local bookmark names the file by fileName.
        bookInfo.setFilePath(aModel.getBookPath() != null ? aModel.getBookPath() : aModel.getFileName());
        bookInfo.setBookFormat(aModel.getFormat());
        bookInfo.setBookType(aModel.getFormat());
        // Where the book comes from: "net" for a web book, else the local file's format.
        bookInfo.setBookSource(aModel.getSource() != null ? aModel.getSource() : aModel.getFormat());

        if(book != null){
            bookInfo.setVip(book.Vip);
        }

        Logger.log(logConfig, "createBookModelInfo--111111111111---chapter name: " + aModel.getChapterName());

        return bookInfo;
    }

    private void recordReadTime(long millis) {
        // Guests (uid "0") and local files produce no records.
        if ("0".equals(UserSession.getUid()) || DisplayUtil.isLocal(bookModel)) {
            return;
        }

        // Spans under 5 seconds return before anything is reset, so the time stays in the running
        // totals and is counted with the next span; 4,999 ms gives 4 seconds and returns.
        int seconds = (int) (millis / 1000L);
        if (seconds < 5) {
            return;
        }

        // auto reading and listening are capped at two hours per record
        ReadView view = this.readView;
        // Example: 9,000 seconds of auto-scroll or listening is written as 7,200; ordinary page
        // reading is not capped.
        if (((view != null ? view.isAutoScrolling() : this.upDownView.isAutoTurning()) || isVoiceMode())
                && seconds > 7200) {
            seconds = 7200;
        }

        String endTime = DateUtils.formatDate(DateUtils.DateFormatType.FORMAT_7);
        String endDay = DateUtils.formatDate(DateUtils.DateFormatType.FORMAT_3);
        String startDay = this.sessionDay;
        if (startDay != null && !startDay.equals(endDay)) {
            // the session crossed midnight, split it between both days
            int firstHalf = seconds / 2;
            // The uid is parsed as a number here; the first record ends at 23:59:59 of the start
            // day and the second starts at 00:00:00 of the end day. Example: 61 seconds gives 30
            // and 31, with the odd second going to the second record.
            readTimes.add(new Entity.ReadTime(Integer.valueOf(UserSession.getUid()).intValue(), sessionDayTime,
                    sessionDay + " 23:59:59", firstHalf, getReadType(), getBookId()));
            readTimes.add(new Entity.ReadTime(Integer.valueOf(UserSession.getUid()).intValue(), endDay + " 00:00:00",
                    endTime, seconds - firstHalf, getReadType(), getBookId()));
        } else {
            readTimes.add(new Entity.ReadTime(Integer.valueOf(UserSession.getUid()).intValue(), sessionDayTime,
                    endTime, seconds, getReadType(), getBookId()));
        }

        // The next span starts where this one ended, and the model's counter is reset along with
        // the local ones.
        sessionDayTime = endTime;
        sessionDay = endDay;
        readElapsedMillis = 0L;
        readStartMillis = System.currentTimeMillis();
        readModel.resetReadTime();
    }

    private void getUserInfo() {
        if (!NetworkUtil.isNetworkAvailable()) {
            return;
        }

        final ReadActivity activity = this;

        WebWrapper.getUserInfoById(new WebWrapper.GetUserInfoByIdReq(UserSession.getUid()), new WebWrapper.GetUserInfoByIdCb() {
            @Override
            public void onGetUserInfoById(int result, WebWrapper.GetUserInfoByIdRsp rsp) {
                Logger.i(activity.logConfig, "getUserInfo------>result:" + result);

                if (result != 0 || rsp == null || rsp.Code != 0 || rsp.Data == null) {
                    return;
                }

                // The stored login method is copied onto the fetched user before saving, because
                // the fetched user replaces the stored one.
                int loginMethod = UserSession.getUser().loginMethod;

                Entity.User user = rsp.Data;
                user.loginMethod = loginMethod;
                user.bLogin = true;

                // Medal ids 3, 4 and 5 set the three medal flags; any other id is only logged.
                ArrayList<Entity.Medal> medalList = user.MedalList;
                if (medalList != null) {
                    for (Entity.Medal medal : medalList) {
                        if (medal.Id == 3) {
                            user.bComMedal = true;
                        } else if (medal.Id == 4) {
                            user.bMonMedal = true;
                        } else if (medal.Id == 5) {
                            user.bZhenMedal = true;
                        } else {
                            Logger.i(activity.logConfig, "medal id: " + medal.Id);
                        }
                    }
                }

                UserSession.saveUser(activity, user);
            }
        });
    }

    /**
     * Used by onDestroy to close the last span with the model's elapsed time and send everything
     * still pending.
     */
    private void uploadCurrentReadTime() {
        uploadReadTime(this.readModel.getElapsed());
    }

    /**
     * Records the pending span first so that it is part of this upload. When online, stored unsent
     * records are merged with the new ones and the store is cleared once the server accepts them;
     * if the upload fails, the new records are saved to the store. When offline,
     * the new records are saved to the store for a later upload. readTimes is emptied in both
     * cases.
     */
    private void uploadReadTime(long millis) {
        Logger.log(logConfig, "uploadReadTime------------------------->");
        if ("0".equals(UserSession.getUid()) || DisplayUtil.isLocal(bookModel)) {
            return;
        }

        recordReadTime(millis);

        if (NetworkUtil.isNetworkConnected()) {
            // Stored records come first and this session's follow, in one JSON array; addAll
            // changes the list returned by the data manager in place.
            List list = AppGlobals.getDataManager().getReadTimes();
            String json;
            if (list != null) {
                list.addAll(readTimes);
                json = new Gson().toJson(list);
            } else {
                json = new Gson().toJson(readTimes);
            }
            // The callback runs after readTimes.clear() below, so it keeps its own copy to store
            // if the upload fails.
            final List<Entity.ReadTime> pending = new ArrayList<Entity.ReadTime>(readTimes);

            WebWrapper.uploadReadTime(new WebWrapper.UploadReadTimeReq(UserSession.getUid(), json), new WebWrapper.UploadReadTimeCb() {
                @Override
                public void onUploadReadTime(int result, WebWrapper.UploadReadTimeRsp rsp) {
                    if (result == 0 && rsp != null && rsp.Code == 0) {
                        // Clearing the store also drops the stored batch, since it was part of
                        // this upload.
                        AppGlobals.getDataManager().clearReadTimes();
                    } else {
                        AppGlobals.getDataManager().saveReadTimes(pending);
                    }
                }
            });
        } else {
            AppGlobals.getDataManager().saveReadTimes(readTimes);
        }
        readTimes.clear();
    }

    private void initCountDownView() {
        this.countDownView = (CountDownView)this.findViewById(R.id.countdown_tv);
        // Top margin is the special padding plus the top padding from the settings; the right
        // margin is the 15dp dimension.
        int padding = ReadSettings2.getInstance().getSpecialPadding() + ReadSettings2.getInstance().getPaddingTop();
        this.countDownView.setMargins(0, padding, (int)this.getResources().getDimension(R.dimen.dp15), 0);

        Intent intetn = this.getIntent();
        if(intetn == null){return;}
        // A positive remaining time means a task is under way, so the timer is shown and started
        // with a one-second tick; otherwise a set count_down flag asks the server for task data.
        long countDownRestTime = intetn.getLongExtra("count_down_rest_time", 0L);
        if(countDownRestTime > 0L){
            countDownToken = intetn.getStringExtra("count_down_token");

            this.countDownView.setVisibility(View.VISIBLE);

            this.countDownView.setOnCountDownListener(new CountDownView.OnCountDownListener() {
                @Override
                public void onTick(String text) {
                    countDownView.setText("剩余" + text);
                }

                @Override
                public void onFinish() {
                    countDownView.setText("任务完成");

                    // The finished task is claimed with the token from the intent;
                    // getCountDownAward then clears the countdown extras.
                    getCountDownAward(countDownToken);
                }
            });
            this.countDownView.startCountDown(intetn.getLongExtra("count_down_rest_time", 0L), 1000L);
        } else if(intetn.getBooleanExtra("count_down", false)){
            getCountDownData();
        }
    }

    /**
     * Closes the screen with the right-side exit transition; addToFavoriteWhenFinish uses it when
     * the book is already on the shelf or has no id.
     */
    final void finishReading() {
        finish();
        AnimationHelper.exitFromRight(this);
    }

    /**
     * Also called by reloadReadView: the view and controller are found or created only once, but
     * the model reference is set on every call because reloadReadView replaced the model.
     */
    private void initReadMenuView() {
        if (this.readMenuView == null) {
            readMenuView = (ReadMenuView) findViewById(R.id.read_view_menu);
        }

        if (this.menuController == null) {
            this.menuController = new ReadMenuController(this);
            this.menuController.setReader(this);
        }
        this.menuController.setReadModel(this.readModel);
        this.readMenuView.setReadView(this.menuController, this.readParams.getBookId());
    }

    /**
     * Picks the model from the page-mode setting. Only the paged ReadPresenter needs startReading.
     * initReadView and loadChapters must test the same setting, or the view and model types will
     * not match.
     */
    private void initReadModel() {
        if (PageMode.MODE_UPDOWN != PageMode.fromValue(ReadSettings2.getInstance().getPageMode())) {
            Logger.d(this.logConfig, "initReadModel------>init ReadModel");
            this.readModel = new ReadPresenter(this);
            this.readModel.setBookInfo(bookModel);

            this.readModel.startReading();
        } else {
            Logger.d(this.logConfig, "initReadModel------>init UpDownModel");
            this.readModel = new ReadPagePresenter(this);
            this.readModel.setBookInfo(bookModel);
        }
    }

    /**
     * bookReadView is kept across reloads but always pointed at the current model; the page-mode
     * test below must agree with initReadModel, or the presenter casts fail.
     */
    private void initReadView() {
        if (this.bookReadView == null) {
            this.bookReadView = new BookReadView(this);
            this.bookReadView.setMenuView(this);
        }

        this.bookReadView.setReader(this.readModel);

        if (this.readContainer == null) {
            this.readContainer = (ReadSwither) this.findViewById(R.id.read_switcher);
        }


        if (PageMode.MODE_UPDOWN != PageMode.fromValue(ReadSettings2.getInstance()
                .getPageMode())) {
            this.readView = new ReadView(this);
            this.readView.setOnReadViewEventListener(bookReadView);
            this.readView.setReadModel(this.readModel);
            this.readView.setMenuController(this.menuController);
            if (ReadSettings2.getInstance() != null
                    && ReadSettings2.getInstance().isLeftHandMode()) {
                readView.setLeftHandMode(true);
            } else {
                readView.setLeftHandMode(false);
            }
            this.readView.setViewEnabled(true);
            ((ReadPresenter) this.readModel).setViewController(readView);

            Logger.d(this.logConfig, "initReadView------>init ReadView");
        } else {
            // Up-down reading draws its own progress and battery text, so it gets the views that
            // initBottomView found.
            this.upDownView = new UpDownView(this, progressView, timeBatteryView);
            this.upDownView.setOnReadViewEventListener(this.bookReadView);
            this.upDownView.setUpDownModel(this.readModel);
            this.upDownView.setMenuController(this.menuController);

            ((ReadPagePresenter) this.readModel).setPageView(upDownView);

            Logger.d(this.logConfig, "initReadView------>init UpDownView");
        }

        if (this.readView != null) {
            Logger.d(this.logConfig, "initReadView------>add ReadView");
            this.readContainer.addView(this.readView);
            this.readView.setVisibility(View.VISIBLE);
        } else {
            Logger.d(this.logConfig, "initReadView------>add UpDownView");
            this.readContainer.addView(this.upDownView);
            this.upDownView.setVisibility(View.VISIBLE);
        }

        // The bottom bar follows the side padding from the settings, so a reload applies any
        // padding change.
        this.bottomView.setPadding((int)
                ReadSettings2.getInstance().getLeftPad(), 0, (int)
                ReadSettings2.getInstance().getRightPad(), 0);
    }

    /**
     * Must run after initReadModel, because both bottom views take their theme colors from the
     * model.
     */
    private void initBottomView() {
        bottomView = (RelativeLayout) findViewById(R.id.read_view_bottom);


        this.progressView = (ProgressView) findViewById(R.id.read_progress);
        progressView.setThemeHelper(this.readModel.getThemeColors());

        this.timeBatteryView = (TimeBatteryView) findViewById(R.id.battery);
        this.timeBatteryView.setThemeHelper(this.readModel.getThemeColors());

        bottomView.setPadding((int) ReadSettings2.getInstance().getLeftPad(), 0, (int) ReadSettings2.getInstance().getRightPad(), 0);
    }

    /**
     * Runs on every resume, so a keep-screen-on setting changed elsewhere takes effect on return;
     * failures are only printed.
     */
    private void updateKeepScreenOn() {
        try {
            if (ReadSettings2.getInstance().isKeepScreenOn()) {
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not running, and voiceServiceBound is set right
     * after bindService, before onServiceConnected arrives.
     */
    private void bindVoiceService() {

        this.voiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                closeVoiceService();
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                voiceService = IVoiceService.Stub.asInterface(service);

                // The controller gets the interface even when it is null, so its voice state
                // matches this screen's.
                menuController.setVoiceService(voiceService);

                // With a null interface, closeVoiceService's call on it fails and its catch branch
                // unbinds and leaves voice mode.
                if (voiceService == null) {
                    closeVoiceService();
                }
            }
        };

        Intent intent = new Intent(this, VoiceService.class);
        bindService(intent, this.voiceConnection, Context.BIND_AUTO_CREATE);
        voiceServiceBound = true;
    }

    /**
     * Voice statistics are sent on every call, whether or not a binding existed.
     */
    private void unbindVoiceService() {
        if (voiceServiceBound) {
            unbindService(voiceConnection);
            voiceServiceBound = false;
        }
        statisticVoice();
    }


    /**
     * The loading window is a RelativeLayout, so isShown is true only while it is attached and
     * visible.
     */
    private boolean isProgressWindowShown() {
        RelativeLayout window = this.progressWindow;
        if (window != null) {
            return window.isShown();
        }

        return false;
    }

    final void toLogin() {
        final LoginHelper loginHelper = new LoginHelper(this);
    }

    /**
     * Each of the four keys covers one orientation and hand; a missing key counts as true, meaning
     * not yet dismissed, and any dismissed key for the current case returns false. Otherwise the
     * result is !left, so help shows only in right-hand mode: portrait, right hand, key unset
     * gives true.
     */
    private boolean shouldShowReadHelp(boolean left, SharedPreferences preferences) {
        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && left && !preferences.getBoolean("has_bookcontenthelp_vertical_left_shown", true)) {
            return false;
        }

        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && !left && !preferences.getBoolean("has_bookcontenthelp_vertical_right_shown", true)) {
            return false;
        }

        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && left && !preferences.getBoolean("has_bookcontenthelp_horizontal_left_shown", true)) {
            return false;
        }

        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && !left && !preferences.getBoolean("has_bookcontenthelp_horizontal_right_shown", true)) {
            return false;
        }

        return !left;
    }

    /**
     * Decided by the model's type, which initReadModel pairs with the view.
     */
    private boolean isUpDownMode() {
        return this.readModel instanceof ReadPagePresenter;
    }

    /**
     * The loader type uses the same page-mode test as initReadModel; bindReader runs on every call
     * so that after reloadReadView the new loader gets the new model.
     */
    private void loadChapters() {
        if (this.chapterLoader == null) {
            if (PageMode.MODE_UPDOWN != PageMode.fromValue(ReadSettings2.getInstance().getPageMode())) {
                this.chapterLoader = new ChapterLoader(this);
            } else {
                this.chapterLoader = new ReadChapterPresenter(this);
            }

        }

        if (this.executor == null) {
            this.executor = Executors.newSingleThreadExecutor();
        }

        this.chapterLoader.bindReader(this.readModel);

        // Local files are opened and parsed on the executor thread by LocalBookLoader; remote
        // books go through the loader.
        if(DisplayUtil.isLocal(bookModel)){
            executor.execute(new LocalBookLoader());
        } else {
            // Both loaders start loading the book's content in loadBookContent.
            this.chapterLoader.loadBookContent();
        }
    }

    /**
     * Maps a load outcome reported by the voice service to the sentences to speak, a status code,
     * and whether the service should close afterwards. "normal" rebuilds the page lines and speaks
     * the page's sentences with status -1; the other named outcomes speak one fixed message with
     * status -2 and close afterwards, except "loading", which keeps the service open. An unknown
     * type speaks an empty list with status -2.
     */
    private void onLoadPageEnd(String errorType) {
        Logger.i(logConfig, "----loadPageEnd------->errorType----->" + errorType);
        this.updateVoiceNotification();
        List<String> sentenceStrList = new ArrayList<String>();
        boolean closeWhenFinish = false;
        boolean close = true;
        int status;
        if("copyright".equals(errorType)){
            sentenceStrList.add("本书由青禾文库进行电子制作与发行，版权所有，侵权必究。版权：青禾文库，责编：白露");
            Logger.i(logConfig, "【版权信息】closeWhenFinish=" + true);
            status = -2;
            closeWhenFinish = true;
        } else if("normal".equals(errorType)){
            ((ReadPresenter) this.readModel).generatePageLines();
            ((ReadPresenter) this.readModel).generatePageLineRect();
            sentenceStrList = ((ReadPresenter) this.readModel).getPageSentences();
            status = -1;
            closeWhenFinish = true;
        } else if("loading".equals(errorType)){
            sentenceStrList.add("内容正在加载中");
            status = -2;
        } else if("loadError".equals(errorType)){
            sentenceStrList.add("网络异常，请检查您的网络");
            Logger.i(logConfig, "【内容加载失败】closeWhenFinish=" + true);
            status = -2;
            closeWhenFinish = true;
        } else if("login_phone".equals(errorType)){
            sentenceStrList.add("章节需要登录订阅后才能阅读");
            Logger.i(logConfig, "【章节需要登录】closeWhenFinish=" + true);
            status = -2;
            closeWhenFinish = true;
        } else if("pay".equals(errorType)){
            sentenceStrList.add("章节需要订阅后才能阅读");
            Logger.i(logConfig, "【章节需要购买】closeWhenFinish=" + true);
            status = -2;
            closeWhenFinish = true;
        } else {
            status = -2;
        }

        try {
            // Only the "normal" branch can give null, when the page has no sentences; then the
            // next chapter is announced with status -1 if there is one, otherwise a failure
            // message with status -2, and close ends up true in both cases.
            if(sentenceStrList == null){
                sentenceStrList = new ArrayList<String>();
                Logger.d(logConfig, "---loadPageEnd----->sentenceStrList is null-------->");
                if(readModel instanceof ReadPresenter && ((ReadPresenter) readModel).hasNextChapter()){
                    sentenceStrList.add("正在加载下一章");
                    close = closeWhenFinish;
                    status = -1;
                } else {
                    sentenceStrList.add("内容获取失败");
                    status = -2;
                }
            } else {
                close = closeWhenFinish;
            }

            Logger.i(logConfig, "---loadPageEnd----->closeWhenFinish= " + close);

            // Speaks only while the service reports it is running, and a null service skips
            // speaking; a failure in these calls closes voice.
            if (this.voiceService != null && this.voiceService.isRunning()) {
                this.voiceService.speak(sentenceStrList, status, 0, close, 0);
            }
        } catch (Throwable e) {
            this.closeVoiceService();
            e.printStackTrace();
        }
    }

    /**
     * Answer to loadingContentSuccess: the rebuilt page is spoken with status -3, or, when it has
     * no sentences, a failure message is spoken and the service closes afterwards.
     */
    private void onLoadingContentSuccess() {
        ((ReadPresenter) this.readModel).generatePageLines();
        ((ReadPresenter) this.readModel).generatePageLineRect();
        List<String> sentenceStrList = ((ReadPresenter) this.readModel).getPageSentences();

        boolean closeWhenFinish = false;

        if(sentenceStrList == null){
            sentenceStrList = new ArrayList<String>();
            sentenceStrList.add("内容获取失败，请稍后重试");
            closeWhenFinish = true;
            Logger.i(logConfig, "【加载完成loadingSuccess】close=" + closeWhenFinish);
        }

        try {
            this.voiceService.speak(sentenceStrList, -3, 0, closeWhenFinish, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answer to getCurrentPageContent: the line layout is rebuilt so the sentences match the
     * visible page, and speaking starts with status -1. A null list leaves voice mode with a
     * toast; an empty list fails at get(0) in the log call, and the catch closes voice.
     */
    private void speakCurrentContent() {
        ((ReadPresenter) this.readModel).generatePageLines();
        ((ReadPresenter) this.readModel).generatePageLineRect();
        updateVoiceNotification();
        List list = ((ReadPresenter) this.readModel).getPageSentences();
        Logger.i(logConfig, "【获取当前页内容】content is null=" + (list != null ? list.size() : 0));
        if (list == null) {
            showToast("当前页无法开启听书");
            closeVoiceService();
        } else {
            try {
                Logger.d(logConfig, "getCurrentContent-------> " + list.get(0));
                this.voiceService.speak(list, -1, 0, false, 0);
            } catch (Throwable e) {
                e.printStackTrace();
                closeVoiceService();
            }
        }
    }

    /**
     * Read type stored with each ReadTime: auto-scroll gives 4 and listening 6; otherwise page
     * mode 1 gives 1, 2 gives 3, 4 gives 5 and 5 gives 2, while 0 or any other value gives 0.
     */
    private int getReadType() {
        ReadView view = this.readView;
        if (view != null ? view.isAutoScrolling() : this.upDownView.isAutoTurning()) {
            return 4;
        }
        if (isVoiceMode()) {
            return 6;
        }
        int mode = ReadSettings2.getInstance().getPageMode();
        int result = 5;
        if (mode != 0) {
            if (mode == 1) {
                return 1;
            }
            if (mode == 2) {
                return 3;
            }
            if (mode == 4) {
                return result;
            }
            if (mode == 5) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Called from onPause: during auto-read the time since readStartMillis is added to
     * readElapsedMillis and recorded, otherwise the model's elapsed time is recorded.
     */
    private void saveReadTime() {
        if (this.readView != null ? this.readView.isAutoScrolling() : this.upDownView.isAutoTurning()) {
            accumulateReadTime();
            this.recordAccumulatedReadTime();
        } else {
            recordReadTime(this.readModel.getElapsed());
        }
    }

    /**
     * Builds a page-view record that names the previous record's PID as referrer, makes it the new
     * global record, and uploads it; onResume calls this on every resume except the first.
     */
    private void reportPageInfo() {
        Entity.PageInfo pi = new Entity.PageInfo();
        pi.PID = 122;

        Entity.PageInfo tempPageInfo =  ReadApplicationLike.tempPageInfo;
        pi.RID = tempPageInfo != null ? tempPageInfo.PID : 0;

        pi.UID = UserSession.getUid();
        pi.UDID = NetworkUtil.getDeviceId();
        pi.ISPC = 6;
        pi.BID = this.bookModel != null ? this.bookModel.getBookId() : "0";
        pi.CID = this.pageChapterId;
        pi.SID = 0;
        pi.AT = NetworkUtil.formatNow("yyyy-MM-dd HH:mm:ss");

        ReadApplicationLike.tempPageInfo = pi;

        XXSYMainActivity.uploadPageInfo(pi);
    }

    /**
     * Speaks a closing message with status -2 and close set to true, so the service stops after
     * it.
     */
    private void onReadFinish() {
        ArrayList<String> sentenceStrList = new ArrayList<>();
        sentenceStrList.add("恭喜您，本书已阅读结束");
        try {
            Logger.i(logConfig, "【已经读取到本书最后一页】");
            this.voiceService.speak(sentenceStrList, -2, 0, true, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The notification shows the chapter name as title, the book name as content and the app logo;
     * any failure, including a null service, closes voice.
     */
    private void updateVoiceNotification() {
        VoiceNotificationBean notification = new VoiceNotificationBean();
        notification.setContent(readModel.getBookInfo().getBookName());
        notification.setTitle(readModel.getBookInfo().getReadParams().getChapterName());
        notification.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo));
        try {
            this.voiceService.updateNotification(notification);
        } catch (Throwable e) {
            e.printStackTrace();
            this.closeVoiceService();
        }
    }

    /**
     * Both actions go to ReadBroadcastReceiver, which acts only on login success.
     */
    private void registerReadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nornenix.loginsuccess");
        intentFilter.addAction("com.nornenix.downloading.yuji");
        this.readReceiver = new ReadBroadcastReceiver();
        registerReceiver(this.readReceiver, intentFilter);
    }

    /**
     * Keeps a comma-separated id list under "syn_book" and, under each book id, a comma-separated
     * token list. The id test wraps both sides in commas so "12" is not found inside "112": ids
     * "5,12" plus "112" give "5,12,112". Tokens are appended on every call, repeats included, and
     * commit writes synchronously.
     */
    final void saveSyncFavoriteBook(String id, String countDownToken) {
        SharedPreferences preferences = this.getSharedPreferences("syn_fav_book", 0);
        String oldBookIds = preferences.getString("syn_book", "");
        String oldTokens = preferences.getString(id, "");

        SharedPreferences.Editor editor = preferences.edit();
        String newBookIds = TextUtils.isEmpty(oldBookIds) ? id : (("," + oldBookIds + ",").contains("," + id + ",") ? oldBookIds : oldBookIds + "," + id);
        editor.putString("syn_book", newBookIds);
        String newTokens = TextUtils.isEmpty(oldTokens) ? countDownToken : oldTokens + "," + countDownToken;
        editor.putString(id, newTokens);
        editor.commit();
    }

    private void updateSideImages() {
        ImageView left = ((ImageView) this.findViewById(R.id.left_side_img));
        ImageView right = ((ImageView) this.findViewById(R.id.right_side_img));

        // Both side images follow the book-edge setting, which is checked on each resume and when
        // the menu reports a change.
        if (!ReadSettings2.getInstance().isBookEdgeVisible()) {
            left.setVisibility(View.GONE);
            right.setVisibility(View.GONE);
        } else {
            left.setVisibility(View.VISIBLE);
            right.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the night-mode state from ReadSettings2 into the separate ReadSettings instance;
     * onPause calls it.
     */
    private void applyReadMode(boolean nightMode) {
        if (nightMode) {
            ReadSettings.getInstance().setNightMode(true);
        } else {
            ReadSettings.getInstance().setNightMode(false);
        }
    }

    /**
     * Adds the time since readStartMillis and restarts the clock: a start of 10,000 ms and a
     * current time of 25,000 ms add 15,000 and move the start to 25,000.
     */
    private void accumulateReadTime() {
        long elapsed = System.currentTimeMillis() - this.readStartMillis;
        this.readElapsedMillis += elapsed;
        this.readStartMillis = System.currentTimeMillis();
    }

    @SuppressLint("NewApi")
    private void updateSystemUiVisibility(final int visibility) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.getWindow().getDecorView().setSystemUiVisibility(visibility);
        }
    }

    /**
     * Brightness comes from the night or day value depending on night mode; the follow-system flag
     * is passed along for the model to apply.
     */
    private void updateBrightness() {
        boolean followSystem = ReadSettings2.getInstance().isFollowSystemBrightness();
        int brightness = ReadSettings2.getInstance().isNightMode() ? ReadSettings2.getInstance().getNightBrightness()
                : ReadSettings2.getInstance().getDayBrightness();
        this.readModel.applyScreenBrightness(followSystem, brightness);
    }

    private void showProgressWindow() {
        Logger.v(logConfig, "showProgressWindow------>");
        this.showProgressWindow(R.string.loading_chapter);
    }

    /**
     * Does nothing once the activity is finishing; the loading window shares window id 900000001
     * with the voice download window and the voice menu looked up elsewhere.
     */
    private void showProgressWindow(int res) {
        if (this.isFinishing()) {
            return;
        }

        if (this.progressWindow == null) {
            this.progressWindow = new WindowProgress(
                    AppGlobals.getApplication());
        }

        this.progressWindow.setProgressStr(res);
        this.getWindowStack().showWindow(
                900000001, this.progressWindow);
    }

    private void showProgressWindow(String msg) {
        if (this.isFinishing()) {
            return;
        }

        if (this.progressWindow == null) {
            this.progressWindow = new WindowProgress(AppGlobals.getApplication());
        }

        this.progressWindow.setProgressStr(msg);
        this.getWindowStack().showWindow(
                900000001, this.progressWindow);
    }

    /**
     * Sends the counts only when online, when at least one count is positive, and when the book
     * and current chapter are known; they are reset only on result 0, so counts from a failed send
     * carry into the next one.
     */
    private void statisticVoice() {
        if(!NetworkUtil.isNetworkAvailable()){return;}

        if (sentenceLength <= 0 && sentenceCount <= 0) {
            return;
        }

        if (book == null || readModel == null || readModel.getCurrentChapter() == null) {
            return;
        }

        WebWrapper.statisticVoice(new WebWrapper.StatisticVoiceReq(UserSession.getUid(), NetworkUtil.getDeviceId(), book.Id, readModel.getBookInfo().getReadParams().getChapterId(), String.valueOf(sentenceLength), String.valueOf(sentenceCount)), new WebWrapper.StatisticVoiceCb() {
            @Override
            public void onStatisticVoice(int result, WebWrapper.StatisticVoiceRsp rsp) {
                if (result == 0) {
                    sentenceLength = 0;
                    sentenceCount = 0;
                }
            }
        });
    }

    private void recordAccumulatedReadTime() {
        recordReadTime(readElapsedMillis);
    }

    /**
     * Not fetched when the free-time notice has already been recorded for the current date key.
     */
    private void getAllBookFreeTimeLeft() {
        if (ReadSettings2.getInstance().isFreeTimeLeftToastDateCurrent()) {
            return;
        }

        WebWrapper.getAllBookFreeTimeLeft(new WebWrapper.GetAllBookFreeTimeLeftReq(UserSession.getUid()), new FreeTimeLeftCallback(this));
    }

    /**
     * Results are forwarded to the share platform first. Any result with data, while in paged
     * voice mode with a bound service, refreshes the voice list in window 900000001;
     * openSpeakerSetting is one caller of startActivityForResult here, and a wrong window type is
     * caught.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharePlatform.handleActivityResult(requestCode, resultCode, data);

        if (data != null) {
            if (this.readView != null && readView.isVoiceMode() && this.voiceService != null) {
                try {
                    final VoiceParamsBean voiceParamsBean = this.voiceService.getVoiceParams();
                    if (!uiHelper.isStackEmpty()) {
                        ((WindowVoiceReadMenu) uiHelper.getWindow(900000001)).updateVoiceList(voiceParamsBean.getVoices());
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An intent passed as the "mainintent" extra is started before leaving only when it resolves
     * to an exported activity, and its URI permission grant flags are removed first so the
     * relaunch passes on no URI grants.
     */
    public void onBackPressed() {
        Intent mainIntent = (Intent) getIntent().getParcelableExtra("mainintent");
        if (mainIntent != null && isExportedActivity(mainIntent)) {
            mainIntent.setFlags(mainIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            startActivity(mainIntent);
        }
        super.onBackPressed();
    }

    private boolean isExportedActivity(Intent intent) {
        ActivityInfo info = intent.resolveActivityInfo(getPackageManager(), 0);
        return info != null && info.exported;
    }

    /**
     * Speaks the current page again through the "normal" path, then highlights its first sentence.
     */
    @Override
    public void onVoiceRefreshCurrentPage() {
        Logger.i(logConfig, "----onVoiceRefreshCurrentPage--------->");
        onLoadPageEnd("normal");
        ((ReadPresenter) this.readModel).drawSelectLines(0);
    }

    /**
     * Passes no sentences, only the interval and speed, with close false.
     */
    @Override
    public void onVoiceSpeakPage(final int interval, final int speed) {
        try {
            if (this.voiceService != null) {
                this.voiceService.speak(null, interval, speed, false, 0);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAutoScrollOffset(int offset) {
        if (this.readView != null) {
            this.readView.setAutoScrollOffset(offset);
        }
    }

    @Override
    public void refreshUpDownList() {
        if (this.upDownView != null) {
            this.upDownView.getExpandableListView().reloadData();
        }
    }

    @Override
    public void updateLeftHandMode() {
        if (this.readView != null) {
            this.readView.setLeftHandMode(ReadSettings2.getInstance().isLeftHandMode());
        }
    }

    /**
     * Only in full-screen mode; otherwise the status bar stays as it is.
     */
    @Override
    public void hideStatusBar() {
        if (!ReadSettings2.getInstance().isFullScreen()) return;

        AppConfig.getInstance().setStatusBarVisible(this, this.getWindow(), false);
    }

    @Override
    public void setMenuShowing(boolean isShow) {
    }

    /**
     * The paged view is turned back on here because MSG_SHOW_MENU turns it off while the menu is
     * open.
     */
    @Override
    public void onHideMenu() {
        Logger.i(logConfig, "------------onHideMenu------------>");
        this.readMenuView.setMenuVisibility(View.GONE);
        if (this.readView != null) {
            this.readView.setViewEnabled(true);
        }
    }

    /**
     * The status bar is shown first and the menu follows through MSG_SHOW_MENU, waiting 100 ms
     * more in full-screen mode.
     */
    @Override
    @TargetApi(11)
    public void onShowMenu() {
        Logger.i(logConfig, "-----------onShowMenu---------->");
        this.showStatusBar();

        if (ReadSettings2.getInstance().isFullScreen()) {
            this.handler.sendEmptyMessageDelayed(MSG_SHOW_MENU, 100L);
        } else {
            this.handler.sendEmptyMessageDelayed(MSG_SHOW_MENU, 0L);
        }
    }

    /**
     * The menu is this screen's own view, in both reading modes. The delegates below assume exactly
     * one of upDownView and readView is non-null.
     */
    @Override
    public int getMenuHeight() {
        return readMenuView != null ? readMenuView.getHeight() : 0;
    }

    /**
     * Up-down mode asks its list; paged mode counts the screen as paused when the auto-turn task
     * is not running.
     */
    @Override
    public boolean isAutoReadPaused() {
        if (this.upDownView != null) {
            return this.upDownView.isNotAutoTurning();
        } else {
            return !this.readView.isAutoTurnRunning();
        }
    }

    @Override
    public int getMenuState() {
        return getMenuVisibility();
    }

    @Override
    public void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelProgressWindow();
            }
        });
    }

    @Override
    public int getMenuVisibility() {
        return readMenuView != null ? readMenuView.getVisibility() : View.GONE;
    }

    @Override
    public void refreshBottomViews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView.applyTheme();
                timeBatteryView.refreshTheme();
            }
        });
    }

    /**
     * The span is recorded before stopping, while the view still reports auto-scrolling, so
     * getReadType gives 4; pageMode is then cleared because auto-read no longer overrides the page
     * mode.
     */
    @Override
    public void stopAutoTurningPage() {
        Logger.log(logConfig, "stopAutoTurningPage--------->");
        this.accumulateReadTime();
        this.recordAccumulatedReadTime();
        if (this.upDownView != null) {
            this.upDownView.getExpandableListView().closeAutoTurnPage();
        } else {
            this.readView.stopAutoRead();
        }
        this.pageMode = null;
    }

    /**
     * A new auto-read, as opposed to one resumed from its menu, first closes the ordinary reading
     * span. Up-down reading uses its list's own auto-turn. Paged reading remembers the page mode
     * in pageMode; while the model is loading it only shows a toast, a resumed run calls
     * startAutoRead with 50, and a new run resets the offset, applies the auto page mode and calls
     * startAutoRead with 100.
     */
    @Override
    public void startAutoTurningPage(boolean isGoOnAutoRead) {
        Logger.log(logConfig, "startAutoTurningPage--------->isGoOnAutoRead: " + isGoOnAutoRead);
        if (!isGoOnAutoRead) {
            this.recordReadTime(this.readModel.getElapsed());
        }

        if (this.upDownView != null) {
            this.upDownView.getExpandableListView().openAutoTurnPage();
            return;
        }

        PageMode mode = this.pageMode = PageMode.fromValue(ReadSettings2.getInstance().getPageMode());
        if (PageMode.MODE_UPDOWN == mode) {
            ReadSettings2.getInstance().setPageMode(PageMode.MODE_NO_EFFECT.ordinal());
            reloadReadView();
        }

        if (this.readModel.isLoading()) {
            this.showToast("正在加载..");
        } else if (isGoOnAutoRead) {
            this.readView.startAutoRead(50L);
        } else {
            this.readView.setAutoScrollOffset(0);
            this.onAutoPageModeChanged(AutoPageMode.fromValue(ReadSettings2.getInstance().getAutoPageTurning()), true);
            this.readView.startAutoRead(100L);
        }
    }

    @Override
    public void exitReading() {
        addToFavoriteWhenFinish();
    }

    /**
     * Dismisses the loading window when it exists; any exception from dismissing is only printed.
     */
    public void cancelProgressWindow() {
        Logger.d(logConfig, "cancelProgressWindow------>");

        try {
            if (this.progressWindow != null) {
                Logger.log(logConfig, "dismiss progress dialog------");
                this.progressWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the service to close; the closeVoiceMode event handler is where unbinding and leaving
     * voice mode happen. Here they run only when the call fails, which includes a null service.
     */
    @Override
    public void closeVoiceService(){
        try {
            this.voiceService.close();
        } catch (Throwable e) {
            e.printStackTrace();

            try {
                unbindVoiceService();
                if (readModel instanceof ReadPresenter) {
                    ((ReadPresenter) readModel).exitVoiceMode();
                }
            } catch (Throwable error) {
                error.printStackTrace();
            }
        }
    }

    /**
     * Refused while the speech SDK is still setting up. The ordinary reading span is closed first
     * so listening time is recorded apart from it. In up-down mode an installed engine leads to
     * switching the setting to paged no-effect mode, setting pendingVoiceStart and rebuilding, and
     * a missing engine leads to the download window. In paged mode not yet listening, voice mode
     * is entered and the service bound.
     */
    @Override
    public void openVoiceService() {
        Logger.log(logConfig, "--------------------openVoiceService---------------------");
        if (speechInitializing) {
            showToast("正在启动...");
            return;
        }

        this.recordReadTime(this.readModel.getElapsed());

        this.pageMode = PageMode.fromValue(ReadSettings2.getInstance().getPageMode());
        if (PageMode.MODE_UPDOWN == this.pageMode) {//上下滚动模式下
            if (SpeechUtility.getUtility().checkServiceInstalled()) {
                ReadSettings2.getInstance().setPageMode(PageMode.MODE_NO_EFFECT.ordinal());
                this.pendingVoiceStart = true;
                this.reloadReadView();
            } else {
                this.downloadVoice();
            }
        } else if (this.readView != null && !this.readView.isVoiceMode()) {
            ((ReadPresenter) this.readModel).enterVoiceMode();
            this.bindVoiceService();
        }

        // Half a second later, once the engine is installed, the downloaded installer file under
        // the app directory is deleted.
        if (this.readView != null) {
            this.readView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (SpeechUtility.getUtility().checkServiceInstalled()) {
                        FileUtils.deleteFile(AppConstants.APP_DIR + "yuji.apk");
                    }
                }
            }, 500L);
        }
    }

    /**
     * Any paged voice mode is left and the service unbound before the plugin download window is
     * shown under id 900000001.
     */
    private void downloadVoice() {
        Logger.i(logConfig, "downloadVoice------------>>>>");

        if (this.readView != null) {
            ((ReadPresenter) this.readModel).exitVoiceMode();
            this.unbindVoiceService();
        }

        WindowVoicePluginDownload download = new WindowVoicePluginDownload(AppGlobals.getApplication());
        this.getWindowStack().showWindow(900000001, download);
    }

    /**
     * A book already on the shelf, or without an id, closes the screen at once; otherwise a bottom
     * dialog asks whether to add it, and its click listener decides what happens next.
     */
    private void addToFavoriteWhenFinish() {

        if (this.readParams != null && this.readParams.getBookId() != null) {
            String bookId = this.readParams.getBookId();
            String uid = UserSession.getUid();
            if (this.readParams != null && AppGlobals.getDataManager().isInShelf(uid, bookId)) {
                Logger.i(logConfig, "addToFavoriteWhenFinish-----book has been collected");
                this.finishReading();
            } else {
                Logger.i(logConfig, "addToFavoriteWhenFinish-----book has not been collected");
                final BottomAlertDialog addShelfDialog = new BottomAlertDialog(this, R.string.wether_add_shelf, -1);
                addShelfDialog.setOnClickListener(new AddToBookcaseClickListener(this, uid, addShelfDialog, bookId));
                addShelfDialog.show();
            }
        } else {
            this.finishReading();
        }
    }

    /**
     * Whatever the server answers, the countdown extras on the intent are cleared afterwards so
     * later reads of the intent find no task; a finishing activity skips this.
     */
    final void getCountDownAward(String token) {
        if (!NetworkUtil.isNetworkAvailable()) {
            return;
        }

        final ReadActivity activity = this;
        WebWrapper.getCountDownAward(new WebWrapper.GetCountDownAwardReq(UserSession.getUid(), bookModel.getBookId(), token), new WebWrapper.GetCountDownAwardCb() {
            @Override
            public void onGetCountDownAward(int result, WebWrapper.GetCountDownAwardRsp rsp) {
                if (activity.isFinishing()) return;

                if (activity.getIntent() != null) {
                    activity.getIntent().putExtra("count_down", false);
                    activity.getIntent().putExtra("count_down_token", "");
                    activity.getIntent().putExtra("count_down_rest_time", 0L);
                }
            }
        });
    }

    /**
     * Task data is requested only for remote books while online, and the answer goes to
     * CountDownDataCallback.
     */
    private void getCountDownData() {
        if (NetworkUtil.isNetworkAvailable() && !DisplayUtil.isLocal(bookModel)) {
            WebWrapper.getCountDownData(new WebWrapper.GetCountDownDataReq(UserSession.getUid(), bookModel.getBookId()),
                    new CountDownDataCallback(this));
        }
    }

    /**
     * Only a book in the local store with no author is refetched; the first entry of the answer
     * replaces the stored book.
     */
    private void updateBookInfo() {
        if (!NetworkUtil.isNetworkAvailable()) {
            Logger.w(logConfig, "无网络");
            return;
        }
        if (readParams == null || TextUtils.isEmpty(readParams.getBookId())) return;

        Entity.Book book = AppGlobals.getDataManager().getBook(readParams.getBookId());
        if (book == null) return;

        if (TextUtils.isEmpty(book.Author)) {
            final ReadActivity activity = this;
            WebWrapper.getBookList(new WebWrapper.GetBookListReq(readParams.getBookId(), UserSession.getToken(this)), new WebWrapper.GetBookListCb() {
                @Override
                public void onGetBookList(int result, WebWrapper.GetBookListRsp rsp) {
                    if (activity.isFinishing()) return;

                    if (result == 0 && rsp != null && rsp.Code == 0) {
                        List books = rsp.Data;
                        if (books != null && books.size() > 0) {
                            Entity.Book remoteBook = (Entity.Book) books.get(0);
                            AppGlobals.getDataManager().updateBook(remoteBook);
                        }
                    }
                }
            });
        }
    }

    /**
     * Stores the server's history update time when the request succeeds; offline it only logs.
     */
    private void getHistoryUpdateTime() {
        if (!NetworkUtil.isNetworkAvailable()) {
            Logger.w(logConfig, "无网络");
            return;
        }

        WebWrapper.getHistoryUpdateTime(new WebWrapper.GetHistoryUpdateTimeReq(readParams.getBookId(), UserSession.getToken(this)), new WebWrapper.GetHistoryUpdateTimeCb() {
            @Override
            public void onGetHistoryUpdateTime(int result, WebWrapper.GetHistoryUpdateTimeRsp rsp) {
                if (result == 0 && rsp != null && rsp.Code == 0 && rsp.Data != null) {
                    AppGlobals.getDataManager().saveHistoryUpdateTime(rsp.Data);
                }
            }
        });
    }

    /**
     * Delegates to whichever reading view exists; it assumes one of the two is non-null.
     */
    @Override
    public boolean isAutoScrolling() {
        if (this.upDownView != null) {
            return this.upDownView.isAutoTurning();
        } else {
            return this.readView.isAutoScrolling();
        }
    }

    @Override
    public void pauseVoice() {
        try {
            if (this.voiceService != null) {
                this.voiceService.pause();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Listening is possible only in the paged view, so up-down mode reports false.
     */
    @Override
    public boolean isVoiceMode() {
        if (this.readView != null) {
            return this.readView.isVoiceMode();
        } else {
            return false;
        }
    }

    @Override
    public void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressWindow();
            }
        });
    }

    @Override
    public WeakHandler getHandler() {
        return this.handler;
    }

    /**
     * False when the service is not bound or the remote call fails.
     */
    @Override
    public boolean isVoiceRunning() {
        try {
            if (voiceService != null) {
                return voiceService.isRunning();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isVoiceMenuShown() {
        try {
            if (voiceService != null) {
                return voiceService.isMenuShown();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isSpeaking() {
        try {
            if (voiceService != null) {
                return voiceService.isSpeaking();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Only the paged view has auto page modes; when voice is not being closed the current page is
     * redrawn.
     */
    @Override
    public void onAutoPageModeChanged(AutoPageMode autoPageMode, boolean closeVoiceService) {
        if (this.readView == null) {
            return;
        }
        this.readView.setAutoPageMode(autoPageMode, closeVoiceService);
        if (!closeVoiceService) {
            this.readView.invalidateCurrentPage();
            if (autoPageMode != AutoPageMode.AUTO_MODE_COVER) {
                AutoPageMode fallbackMode = AutoPageMode.AUTO_MODE_3D;
            }
        }
    }

    /**
     * Runs on every resume. Tapping the help overlay stores false under the key for the current
     * orientation and hand, so shouldShowReadHelp stops showing it, then hides the overlay and
     * redraws the page 300 ms later.
     */
    public void showReadHelp() {
        SharedPreferences preferences = getSharedPreferences("setting", Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = preferences.edit();

        final boolean left = ReadSettings2.getInstance().isLeftHandMode();
        if (shouldShowReadHelp(left, preferences)) {
            final ReadHelpView readHelpView = (ReadHelpView) this.findViewById(R.id.read_view_help);
            readHelpView.setLeftMode(left);
            readHelpView.setOrientation(this.getRequestedOrientation());
            readHelpView.setVisibility(View.VISIBLE);

            final ReadActivity activity = this;

            readHelpView.setClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && left) {
                        editor.putBoolean("has_bookcontenthelp_vertical_left_shown", false);
                        editor.apply();
                    } else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && !left) {
                        editor.putBoolean("has_bookcontenthelp_vertical_right_shown", false);
                        editor.apply();
                    } else if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && left) {
                        editor.putBoolean("has_bookcontenthelp_horizontal_left_shown", false);
                        editor.apply();
                    } else if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && !left) {
                        editor.putBoolean("has_bookcontenthelp_horizontal_right_shown", false);
                        editor.apply();
                    }

                    readHelpView.setVisibility(View.GONE);

                    activity.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.readModel.invalidate();
                        }
                    }, 300L);
                }
            });
        }
    }

    @Override
    public void onSideImageSettingChanged() {
        this.updateSideImages();
    }

    /**
     * Text selection exists only in paged reading.
     */
    @Override
    public void setSelectMode(boolean selectMode) {
        if (!isUpDownMode()) {
            ((ReadPresenter) this.readModel).setSelectionEnabled(selectMode);
        }
    }

    /**
     * On KitKat and later, the menu's status-bar spacer is shown only in full-screen mode.
     */
    @Override
    public void updateMenuTopBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && this.readMenuView != null) {
            if (ReadSettings2.getInstance().isFullScreen()) {
                this.readMenuView.setMenuTopStatusBarContainerVisibility(View.VISIBLE);
            } else {
                this.readMenuView.setMenuTopStatusBarContainerVisibility(View.GONE);
            }
        }
    }

    @Override
    public void updateBottomBarVisibility() {
        this.bottomView.setVisibility(ReadSettings2.getInstance().isInfoBarVisible() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void saveCurrentReadTime() {
        recordReadTime(this.readModel.getElapsed());
    }

    /**
     * Errors from finding or painting the root layout are only printed.
     */
    @Override
    public void setBackgroundColor(final int color) {
        try {
            this.findViewById(R.id.read_activity_layout).setBackgroundColor(color);
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    @Override
    public void onVoiceModeChanged(boolean paramA) {

    }

    @Override
    public void setReadActivityBackground(final int res) {
        try {
            this.findViewById(R.id.read_activity_layout).setBackgroundResource(res);
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    @Override
    public float getProgressPercent() {
        return 0.0F;
    }

    private void releaseReadResources() {
    }

    /**
     * Toggles by the menu's current visibility; the closeVoiceService argument is not used here.
     */
    @Override
    public void onMenuToggle(boolean closeVoiceService) {
        if (this.readMenuView.isShown()) {
            this.onHideMenu();
        } else {
            this.onShowMenu();
        }
    }

    protected void onPause() {
        super.onPause();

        Logger.log(logConfig, "-------onPause----->");

        // While auto-read or listening is active, the page mode they replaced is stored as the
        // saved mode; onResume resets it to -1.
        if(pageMode!=null){
            try {
                if (isAutoScrolling() || voiceService != null && (voiceService.isRunning() || voiceService.isMenuShown())) {
                    ReadSettings2.getInstance().setSavedPageMode(pageMode.ordinal());
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        countDownView.cancelTimer();

        // Keeps the current chapter id for the page-view report on the next resume.
        Entity.PageInfo tempPageInfo =  ReadApplicationLike.tempPageInfo;
        this.pageChapterId = tempPageInfo != null ? tempPageInfo.CID : "0";

        AnalyticsTracker.onPause(this);
        AnalyticsTracker.pauseSession(this);

        if (this.chapterLoader != null) {
            this.chapterLoader.onPause();
        }

        // Auto-read is paused only when the model has auto-read on, and the position is saved
        // unless the view is at the scroll end; onDestroy saves it in that case.
        if (this.readView != null) {
            if (this.readView.isAutoScrolling() && ((ReadPresenter) this.readModel).isAutoReadEnabled()) {
                this.readView.pauseAutoRead();
            }

            if (!this.readView.isScrollEnd()) {
                this.readModel.saveState();
            }
        }

        this.applyReadMode(ReadSettings2.getInstance().isNightMode());

        this.releaseReadResources();
        // The span is recorded before the model's onPause.
        this.saveReadTime();

        this.readModel.onPause();
    }

    protected void onResume() {
        Logger.log(logConfig, "onResume--111111111111---------->");

        super.onResume();

        // A screen shown again has not saved state for this run, so onDestroy may reset the global
        // book id.
        this.stateSaved = false;

        AnalyticsTracker.onResume(this);
        AnalyticsTracker.resumeSession(this);

        if (this.chapterLoader != null) {
            this.chapterLoader.onResume();
        }

        if(!firstResume){
            reportPageInfo();
        }else {
            firstResume = false;
        }

        this.updateKeepScreenOn();
        this.updateBrightness();
        this.updateSideImages();
        this.showReadHelp();

        // Clears the saved page mode that onPause may have stored.
        ReadSettings2.getInstance().setSavedPageMode(-1);

        // A new reading span starts here and is closed by saveReadTime in onPause or by a mode
        // switch.
        sessionDayTime = DateUtils.formatDate(DateUtils.DateFormatType.FORMAT_7);

        sessionDay = DateUtils.formatDate(DateUtils.DateFormatType.FORMAT_3);

        readStartMillis = System.currentTimeMillis();// 開始時的時間毫秒數

        if(readView != null){
            readView.invalidateCurrentPage();

            // The current page is refreshed except in scroll mode, or while a cover-mode auto-read
            // is running.
            if (ReadSettings2.getInstance().getPageMode() != PageMode.MODE_SCROLL.ordinal()
                    && (!readView.isAutoScrolling() || readView.getAutoPageTurningMode() != AutoPageMode.AUTO_MODE_COVER)) {
                ((ReadPresenter) this.readModel).refreshCurrentPage(true, false);
            }

            // Listening that is running but not speaking is resumed by a speak call with code -8
            // and no sentences.
            if(readView.isVoiceMode() && isVoiceRunning() && !isSpeaking()){
                try {
                    if (this.voiceService != null) {
                        this.voiceService.speak(null, 0, 0, false, -8);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        this.readModel.onResume();

        // Auto-read resumes only when no window is on the stack, with startAutoRead given 1000 and
        // a toast.
        if (this.readView != null && this.readView.isAutoScrolling() && ((ReadPresenter) readModel).isAutoReadEnabled() && uiHelper.isStackEmpty()) {
            this.readView.startAutoRead(1000L);

            showToast("1秒后继续自动翻页");
        }

        this.readModel.setVisible(true);

        this.countDownView.resumeCountDown();
    }

    /**
     * Params and book go into the bundle for onCreate to read back; for a remote book the global
     * reading book id is set and stateSaved keeps onDestroy from resetting it.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("params", this.readParams);
        outState.putSerializable("book", this.book);

        if (bookModel != null && !DisplayUtil.isLocal(bookModel)) {
            Logger.i(logConfig, "read onpause bookid:" + bookModel.getBookId());
            stateSaved = true;
            GlobalSettings.setIntoReadBookId(bookModel.getBookId());
        }
    }

    /**
     * Full screen is applied again when focus returns with the menu hidden; the up-down list's
     * auto-turn is paused while the window has no focus.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Logger.d(logConfig, "onWindowFocusChanged----------------->hasFocus: " + hasFocus);

        if (hasFocus && this.readMenuView.getVisibility() != View.VISIBLE) {
            AppConfig.getInstance().applyFullScreen(this, this.getWindow());
        }

        if (this.upDownView != null) {
            if (hasFocus) {
                this.upDownView.getExpandableListView().setAutoTurnPaused(false);
            } else {
                this.upDownView.getExpandableListView().setAutoTurnPaused(true);
            }
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        Logger.log(logConfig, "-------onDestroy----->");

        EventBusWrapper.unregister(this);

        // The whole teardown is in one try block, so a failing step skips every step after it.
        try {
            if (bookModel != null && !DisplayUtil.isLocal(bookModel)) {
                if (!stateSaved) {
                    Logger.i(logConfig, "read onDestroy bookid:" + bookModel.getBookId());
                    GlobalSettings.setIntoReadBookId("0");
                }
            }

            if (bookModel != null) {
                AppGlobals.getDataManager().updateReadTime(bookModel.getBookId());
            }

            if (this.readReceiver != null) {
                unregisterReceiver(this.readReceiver);
            }

            this.timeBatteryView.release();

            this.countDownView.cancelTimer();

            if (chapterLoader != null) {
                this.chapterLoader.onDestroy();
            }

            if (this.executor != null) {
                this.executor.shutdown();
            }


            // A paged view still in voice mode closes and unbinds the service; a view at the
            // scroll end saves the position that onPause skipped.
            if (this.readView != null) {
                if (this.readView.isVoiceMode()) {
                    this.closeVoiceService();
                    this.unbindVoiceService();
                }

                if (this.readView.isScrollEnd()) {
                    this.readModel.saveState();
                    this.readView.setScrollEnd(false);
                }
            }

            if (this.readModel != null) {
                this.readModel.onDestroy();
            }

            // The final span is recorded with the model's elapsed time and uploaded together with
            // stored records.
            this.uploadCurrentReadTime();

            // Shared settings are released only when AppGlobals reports no current activity.
            if (AppGlobals.getActivity() == null) {
                ReadSettings2.release();
                if (this.upDownView != null) {
                    this.upDownView.onDestroy();
                }
            }

            this.readReceiver = null;
            this.progressWindow = null;

            if (this.process != null) {
                this.process.destroy();
                this.process = null;
            }

            NetworkUtil.release();
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }


    /**
     * The window stack gets the back key first, and only keys it does not take reach the normal
     * dispatch.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!this.uiHelper.handleBackKey(event)) {
            return super.dispatchKeyEvent(event);
        } else {
            return true;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An active text selection or the up-down auto-turn popup takes any key and is cancelled
        // first.
        if (this.readView != null && this.readView.isSelecting()) {
            this.readView.cancelSelect();
            return true;
        }

        if (this.upDownView != null && this.upDownView.getExpandableListView().hasAutoTurnPopup()) {
            this.upDownView.getExpandableListView().cancelAutoTurnPopup();
            return true;
        }

        switch (keyCode) {
            // Listening keeps the volume key for sound; a disabled turn setting returns false so
            // the system handles the key. An idle paged view turns to the next page, and during
            // auto-scroll the key raises the speed; either way the key is taken.
            case KeyEvent.KEYCODE_VOLUME_UP: {
                if (this.readView != null && this.readView.isVoiceMode()) {
                    return super.onKeyDown(keyCode, event);
                }

                if (!this.bookReadView.isVolumeKeyTurnEnabled()) {
                    return false;
                }

                if (this.readView == null || this.readView.isAnimating()
                        || this.readView.isAutoScrolling()) {
                } else {
                    this.turnPageByVolumeKey(true);
                }

                if (this.readView != null
                        && this.readView.isAutoScrolling()) {
                    this.menuController.increaseAutoReadSpeed();
                    return true;
                }

            }
            return true;

            // Mirrors volume up: turns to the previous page, or lowers the auto-read speed during
            // auto-scroll.
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                if (this.readView != null && this.readView.isVoiceMode()) {
                    return super.onKeyDown(keyCode, event);
                }

                if (!this.bookReadView.isVolumeKeyTurnEnabled()) {
                    return false;
                }

                if (this.readView == null || this.readView.isAnimating()
                        || this.readView.isAutoScrolling()) {

                } else {
                    this.turnPageByVolumeKey(false);
                }

                if (this.readView != null
                        && this.readView.isAutoScrolling()) {
                    this.menuController.decreaseAutoReadSpeed();
                    return true;
                }

            }
            return true;

            // Back closes the first open thing in this order: menu (resuming auto-read with 50),
            // up-down auto-turn, paged auto-read, listening; only when none is open does it go to
            // the leave-or-add-to-shelf check.
            case KeyEvent.KEYCODE_BACK:

                if (this.readMenuView != null && this.readMenuView.isShown()) {
                    this.readMenuView.setMenuVisibility(View.GONE);
                    if (this.readView != null
                            && this.readView.isAutoScrolling()) {
                        this.readView.startAutoRead(50L);
                    }

                } else if (this.upDownView != null
                        && this.upDownView.getExpandableListView()
                        .isAutoTurning()) {
                    this.upDownView.getExpandableListView().closeAutoTurnPage();
                } else if (this.readView != null
                        && this.readView.isAutoScrolling()) {
                    this.readView.stopAutoRead();
                } else if (this.readView != null
                        && this.readView.isVoiceMode()) {
                    this.closeVoiceService();
                } else {
                    this.addToFavoriteWhenFinish();
                }
                return true;

            // Ignored while loading is shown or a page is animating; during auto-read or listening
            // it toggles their own menu, closing any window on the stack, and otherwise toggles
            // the main menu.
            case KeyEvent.KEYCODE_MENU:
                if (!this.isProgressWindowShown()
                        && (this.readView == null || !this.readView.isAnimating())) {
                    if (this.readView != null && this.readView.isAutoScrolling()) {
                        if (!uiHelper.isStackEmpty()) {
                            AbsWindow window = uiHelper.getWindow(900000001);
                            if (window != null) {
                                window.dismiss();
                            }
                        } else {
                            this.menuController.showAutoReadMenu();
                            this.readView.pauseAutoRead();
                        }
                        return true;
                    }

                    if (this.readView != null && this.readView.isVoiceMode()) {
                        if (!uiHelper.isStackEmpty()) {
                            AbsWindow window = uiHelper.getWindow(900000001);
                            if (window != null) {
                                window.dismiss();
                            }
                        } else {
                            this.menuController.showVoiceMenu();
                        }
                        return true;
                    }

                    if (this.readMenuView.isShown()) {
                        this.onHideMenu();
                    } else if (!this.readMenuView.isShown()) {
                        this.onShowMenu();
                    }
                }
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Logger.log(logConfig, "onKeyUp------00000000000000000000");

        // Repeat events from a held key are taken; the first release of a volume key with turning
        // enabled clears volumeKeyTurning.
        if (event.getRepeatCount() == 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP: {
                    if (this.bookReadView.isVolumeKeyTurnEnabled()) {
                        volumeKeyTurning = false;
                        return true;
                    }
                }
                case KeyEvent.KEYCODE_VOLUME_DOWN: {
                    if (this.bookReadView.isVolumeKeyTurnEnabled()) {
                        volumeKeyTurning = false;
                        return true;
                    }
                }
                default: {
                    Logger.log(logConfig, "onKeyUp------2222222222");
                    return super.onKeyUp(keyCode, event);
                }
            }
        } else {
            Logger.log(logConfig, "onKeyUp------1111111111111111");
            return true;
        }
    }

    @Override
    public void handleMessage(Message msg) {

        if(msg.arg2 == MSG_ARG_MENU){
            if(readMenuView != null){
                readMenuView.handleMessage(msg);
            }
            return;
        } else if(msg.arg2 == MSG_ARG_CHAPTER_LOADER) {
            if(chapterLoader != null){
                chapterLoader.handleMessage(msg);
            }
            return;
        }

        switch (msg.what) {
            // File-not-found from a loader: a toast, then msgFinish after 1.9 seconds so the toast
            // is visible before the screen closes.
            case 1:

                if (this.handler != null) {
                    this.showToast("文件不存在");
                    Message notExitsMsg = this.handler.obtainMessage();
                    notExitsMsg.what = this.msgFinish;
                    this.handler.sendMessageDelayed(notExitsMsg, 1900L);
                }

                break;
            case 2:
                this.cancelProgressWindow();

                this.finish();
                break;

            case MSG_SHOW_PROGRESS:
                if (msg.obj != null) {
                    this.showProgressWindow((String) msg.obj);
                } else {
                    this.showProgressWindow();
                }
                break;

            case MSG_DISMISS_PROGRESS:
                this.cancelProgressWindow();
                break;

            case MSG_SHOW_MENU:
                if (this.readMenuView != null) {
                    this.readMenuView.setMenuVisibility(View.VISIBLE);
                }
                if (this.readView != null) {
                    this.readView.setViewEnabled(false);
                }
                break;

            // Runs only when pendingVoiceStart was set, and only once per setting; the rebuilt
            // view must be paged and not yet listening.
            case MSG_OPEN_VOICE:
                if (this.pendingVoiceStart) {
                    this.pendingVoiceStart = false;
                    if (this.readView != null && !this.readView.isVoiceMode()) {
                        if (this.readModel != null) {
                            ((ReadPresenter) this.readModel).enterVoiceMode();
                            this.bindVoiceService();
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(BaseEvent event) {
        // Progress codes are handled in any mode; every other voice code needs the paged view.
        if (event instanceof VoiceEvent) {
            VoiceEvent voiceEvent = (VoiceEvent) event;
            String code = voiceEvent.getCode();
            Logger.log(logConfig, "【onEventMainThread】code=" + code);
            if ("showProgressDialog".equals(code)) {
                showProgressWindow();
                return;
            }
            if ("cancelProgressDialog".equals(code)) {
                cancelProgressWindow();
                return;
            }
            ReadView view = this.readView;
            if (view == null) {
                return;
            }
            // Other codes go further only in voice mode, or when they are one of the listed codes
            // that may arrive before voice mode is entered or after it was left.
            if (view.isVoiceMode() || "readFinish".equals(code) || "closeVoiceMode".equals(code)
                    || "getCurrentPageContent".equals(code) || "needDownloadVoice".equals(code)
                    || "speechError".equals(code)) {
                if ("getCurrentPageContent".equals(code)) {
                    speakCurrentContent();
                    return;
                }
                if ("generatePageLines".equals(code)) {
                    ((ReadPresenter) readModel).generatePageLines();
                    return;
                }
                if ("generatePageLineRect".equals(code)) {
                    ((ReadPresenter) readModel).generatePageLineRect();
                    return;
                }
                if ("drawSlectLines".equals(code)) {
                    ((ReadPresenter) readModel).drawSelectLines(voiceEvent.getIndex());
                    // Each highlighted sentence adds to the counts that statisticVoice sends.
                    sentenceCount++;
                    sentenceLength += voiceEvent.getSentenceLength();
                    Logger.v(logConfig, "onEventMainThread----->drawSlectLines----->" + sentenceCount + ", " + sentenceLength);
                    return;
                }
                if ("loadNextPage".equals(code)) {
                    Logger.log(logConfig, "onEventMainThread----->>>>>>loadNextPage");
                    // On the last page, statistics are sent before moving on.
                    if (!((ReadPresenter) readModel).hasNextPage() && ((ReadPresenter) readModel).isLastPage()) {
                        statisticVoice();
                    }
                    ((ReadPresenter) readModel).goNextPage();
                    ((ReadPresenter) readModel).refreshPage();
                    return;
                }
                if ("jumpNextChapter".equals(code)) {
                    ReadBookData model = readModel;
                    // A next chapter exists when the offset computed forward falls on a visible
                    // page; statistics are sent before the jump.
                    if (model.isPageVisible(model.computeOffset(true))) {
                        statisticVoice();
                        readModel.nextChapter();
                        return;
                    }
                    showToast("没有下一章");
                    return;
                }
                if ("jumpPreChapter".equals(code)) {
                    ReadBookData model = readModel;
                    if (model.isPageVisible(model.computeOffset(false))) {
                        statisticVoice();
                        // The previous chapter is the current index minus one, after the same
                        // visibility check done backward.
                        readModel.setChapter(readModel.getCurrentChapter().getChapterIndex() - 1);
                        return;
                    }
                    showToast("没有上一章");
                    return;
                }
                if ("needDownloadVoice".equals(code)) {
                    downloadVoice();
                    return;
                }
                if ("openVoiceMode".equals(code)) {
                    ((ReadPresenter) readModel).generatePageLines();
                    ((ReadPresenter) readModel).generatePageLineRect();
                    return;
                }
                if ("loadPageEnd".equals(code)) {
                    onLoadPageEnd(voiceEvent.getErrorType());
                    return;
                }
                if ("closeVoiceMode".equals(code)) {
                    Logger.log(logConfig, "【已经接收到关闭听书模式通知】");
                    // The listening span is recorded before leaving voice mode, so getReadType
                    // still gives 6; a session started from up-down mode restores that setting and
                    // rebuilds, otherwise the paged view just leaves voice mode.
                    accumulateReadTime();
                    recordAccumulatedReadTime();
                    if (PageMode.MODE_UPDOWN == this.pageMode) {
                        ReadSettings2.getInstance().setPageMode(PageMode.MODE_UPDOWN.ordinal());
                        reloadReadView();
                    } else {
                        ((ReadPresenter) readModel).exitVoiceMode();
                    }
                    this.pageMode = null;
                    showToast("已退出听书模式");
                    unbindVoiceService();
                    return;
                }
                if ("readFinish".equals(code)) {
                    onReadFinish();
                    return;
                }
                if ("loadingContentSuccess".equals(code)) {
                    Logger.i(logConfig, "接收到了绘制loading页面--已完成");
                    onLoadingContentSuccess();
                    return;
                }
                // closeEnsureDialog is accepted and ignored.
                if (!"closeEnsureDialog".equals(code)) {
                    if ("removedPackage".equals(code)) {
                        menuController.onVoicePackageRemoved();
                        return;
                    }
                    if ("hasNext".equals(code)) {
                        Logger.i(logConfig, "---onEventMainThread------->hasNext");
                        ReadBookData model = readModel;
                        // The service is asked for the next item only when a next chapter exists;
                        // a failed call falls through to the no-next-chapter toast.
                        if (model.isPageVisible(model.computeOffset(true))) {
                            try {
                                voiceService.next();
                                return;
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        showToast("没有下一章");
                        return;
                    }
                    if ("speechError".equals(code)) {
                        // Three or more speech errors give one message and fewer give another;
                        // voice mode is then left, speaker settings opened, the service unbound
                        // and the error count reset.
                        if (((ReadPresenter) readModel).getSpeechErrorCount() >= 3) {
                            showToast("出现异常,请将机型反馈给我们,青禾文库会尽快解决问题");
                        } else {
                            showToast("请先选择机型");
                        }
                        ((ReadPresenter) readModel).exitVoiceMode();
                        openSpeakerSetting();
                        unbindVoiceService();
                        ((ReadPresenter) readModel).resetSpeechError();
                        return;
                    }
                }
            }
        } else if (event instanceof UpdateReadBackgroundEvent) {
            Entity.ReadBackgroundImageInfo readBackgroundImageInfo = ((UpdateReadBackgroundEvent) event)
                    .getReadBackgroundImageInfo();
            // The background key goes to whichever presenter type is active, and the bottom views
            // then take the new theme.
            if (readBackgroundImageInfo != null) {
                if (isUpDownMode()) {
                    ((ReadPagePresenter) readModel).applyTheme(readBackgroundImageInfo.key);
                } else {
                    ((ReadPresenter) readModel).setThemeKey(readBackgroundImageInfo.key);
                }
                refreshBottomViews();
            }
        } else if (event instanceof UpdateDataEvent) {
            Logger.log(logConfig, "-----onEventMainThread------->UpdateDataEvent------>");
            UpdateDataEvent updateDataEvent = (UpdateDataEvent) event;
            if (readModel != null) {
                // Catalog refresh and comment updates apply to the paged presenter; a deleted
                // comment puts the paragraph back through the shared model interface.
                if ("update_catalog".equals(updateDataEvent.getCode())) {
                    ReadBookData model = readModel;
                    if (model instanceof ReadPresenter) {
                        ((ReadPresenter) model).refreshDirectory();
                    }
                }
                if ("send_paragraph_comment".equals(updateDataEvent.getCode())) {
                    if (readModel instanceof ReadPresenter) {
                        ((ReadPresenter) readModel).updateParagraphComment(updateDataEvent.getIndex(), updateDataEvent.getCcId(),
                                updateDataEvent.getGroupPosition(), updateDataEvent.isIncreasedComment());
                    }
                } else if ("delete_paragraph_comment".equals(updateDataEvent.getCode())) {
                    readModel.addParagraph(updateDataEvent.getParagraph(), updateDataEvent.getGroupPosition());
                }
            }
        } else if (event instanceof ToastEvent) {
            showToast(((ToastEvent) event).getMessage());
        } else if (event instanceof DialogEvent) {
            final DialogEvent dialogEvent = (DialogEvent) event;
            if ("voice_failed_dialog".equals(dialogEvent.getCode())) {
                // The dialog needs this activity as its window owner, so it is shown from the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VoiceFailedDialog.showFailedDialog(ReadActivity.this, dialogEvent.getTitle(),
                                dialogEvent.getDialogContent());
                    }
                });
            }
        } else if (event instanceof OpenReadMenuEvent) {
            FrameLayout layout = readMenuView;
            if (layout != null) {
                // The menu opens half a second after the event.
                layout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onShowMenu();
                    }
                }, 500L);
            }
        } else if (event instanceof FinishEvent) {
            finish();
        }
    }

    /**
     * Rebuilds reading after the page-mode setting changed. The old view is removed (the up-down
     * view destroyed, the paged one first leaving voice through the service), the model saves its
     * position and is destroyed, and the loader is dropped so loadChapters builds the type that
     * matches the new mode.
     */
    @Override
    public void reloadReadView() {
        ReadView view = this.readView;
        if (view != null) {
            if (view.isVoiceMode() && this.voiceService != null) {
                this.closeVoiceService();
            }
            this.readContainer.removeView(this.readView);
            this.readView = null;
        } else {
            this.readContainer.removeView(this.upDownView);
            this.upDownView.onDestroy();
            this.upDownView = null;
        }

        this.readModel.saveState();
        this.readModel.onDestroy();
        this.readModel = null;
        this.chapterLoader = null;

        // The sync extra is set false on the intent before the rebuild.
        this.getIntent().putExtra("synchronize_read_progress", false);
        Entity.BookMarkInfo bookMarkInfo;
        // Local files look up the bookmark by file path and the type code of their format.
        // Remote books use type "1" and the current uid.
        if(DisplayUtil.isLocal(bookModel)){
            bookMarkInfo = BookMarkController.getBookMarkByArgs(bookModel.getBookPath(), DisplayUtil.getBookMarkType(bookModel.getFormat()), null);
        } else {
            bookMarkInfo = BookMarkController.getBookMarkByArgs(bookModel.getBookId(), "1", UserSession.getUid());
        }

        // The saved bookmark's chapter, progress and content length are copied into the shared
        // params with the index cleared, so the new model opens where the old one saved.
        if (bookMarkInfo != null) {
            bookModel.getReadParams().setChapterName(bookMarkInfo.chapterName);
            bookModel.getReadParams().setChapterId(bookMarkInfo.chapterId);
            bookModel.getReadParams().setIndex(null);
            bookModel.getReadParams().setReadProgress(bookMarkInfo.reaProgress);
            bookModel.getReadParams().setChapterContentLength(bookMarkInfo.chapterContentLength);
        }

        // Same order as in onCreate, then onResume so the new model acts as if the screen had just
        // resumed.
        this.initReadModel();
        this.initBottomView();
        this.initReadMenuView();
        this.initReadView();
        this.loadChapters();
        this.readModel.onResume();

        NetworkUtil.release();
    }

    /**
     * Turns at most once per press: not while the menu is open, the page is not ready, animating
     * or selecting; never in scroll mode; and not while the view is disabled. volumeKeyTurning is
     * set whenever the first conditions hold, even if no turn happened.
     */
    private void turnPageByVolumeKey(boolean next) {
        if (readView == null) {
            return;
        }

        if (!readMenuView.isShown() && readView.isPageReady()
                && !readView.isAnimating() && !readView.isSelecting()) {
            if (!volumeKeyTurning) {

                if (next) {
                    readView.setNextPageLoaded(false);
                    if (PageMode.MODE_SCROLL != readView.getPageTurningMode()) {
                        if (!readView.isViewEnabled()) {
                        } else {
                            this.bookReadView.goNextPage();
                        }
                    }

                } else {
                    readView.setPreviousPageLoaded(false);
                    if (PageMode.MODE_SCROLL != readView.getPageTurningMode()) {
                        if (!readView.isViewEnabled()) {
                        } else {
                            this.bookReadView.goPrevPage();
                        }
                    }
                }
            }

            volumeKeyTurning = true;
        }
    }

    @Override
    public void showStatusBar() {
        if (!ReadSettings2.getInstance().isFullScreen()) return;

        AppConfig.getInstance().setStatusBarVisible(this, this.getWindow(), true);
    }

    @Override
    public void onThemeChanged() {
        refreshBottomViews();
    }

    @Override
    public void updateBottomPadding() {
        bottomView.setPadding((int) ReadSettings2.getInstance().getLeftPad(), 0, (int) ReadSettings2.getInstance().getRightPad(), 0);
    }

    /**
     * Remaining countdown time and task token, read by code outside this class.
     */
    public long getCountDownRestMillis() {
        return countDownView.getRestMillis();
    }

    public String getCountDownToken() {
        return countDownToken;
    }

    public String getBookId() {
        return this.readParams.getBookId();
    }

    /**
     * Same steps as speakCurrentContent, but a failed speak call is only printed and voice stays
     * open.
     */
    @Override
    public void onVoicePlayCurrentPage() {
        ((ReadPresenter) this.readModel).generatePageLines();
        ((ReadPresenter) this.readModel).generatePageLineRect();
        updateVoiceNotification();
        List list = ((ReadPresenter) this.readModel).getPageSentences();
        Logger.i(logConfig, "【获取当前页内容】content is null=" + (list != null ? list.size() : 0));
        if (list == null) {
            showToast("当前页无法开启听书");
            closeVoiceService();
        } else {
            try {
                Logger.d(logConfig, "onVoicePlayCurrentPage-------> " + list.get(0));
                this.voiceService.speak(list, -1, 0, false, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the speaker settings screen of the speech engine app by package and action; an
     * exception, such as the app not being installed, is only printed.
     */
    @Override
    public void openSpeakerSetting() {
        try {
            Intent intent = new Intent();
            intent.setPackage("com.iflytek.vflynote");
            intent.setAction("com.iflytek.vflynote.activity.speaker.SpeakerSetting");
            startActivityForResult(intent, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values above 0.1 are formatted with the palette's decimal format; 0.1 or less, negatives and
     * NaN all show "0.00". Example: 0.05 shows "0.00%".
     */
    public void updateProgress(final float percent) {
        final String percentStr = percent >= 0.0F && !(percent <= 0.1F)
                ? ColorPalette.DECIMAL_FORMAT.format(percent) : "0.00";

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (ReadActivity.this.progressView != null) {
                    ReadActivity.this.progressView.setText(percentStr + "%");
                }
            }

        });
    }

    @Override
    public void onBackgroundChanged(final int m) {
    }

    /**
     * The up-down list reports here when its auto page turning stops. The reading span is closed
     * by stopAutoTurningPage and onPause, so nothing more is done here.
     */
    @Override
    public void onPageChanged(final int autoTurnState) {
    }

    @Override
    public String getSelectedText() {
        return null;
    }

    @Override
    public void onChapterListShown() {
    }

    /**
     * Runs on the executor thread: it posts the loading window, opens and parses the file, starts
     * reading, and posts the dismiss message whatever the outcome.
     */
    class LocalBookLoader implements Runnable {

        final ReadActivity activity = ReadActivity.this;

        public void run() {
            Message message = Message.obtain();
            message.what = MSG_SHOW_PROGRESS;
            message.obj = "正在加载...";
            this.activity.handler.sendMessage(message);
            Logger.log(this.activity.logConfig, "LocalBookLoader----111111111111----->local book");
            // Opening and parsing (loadBook) must come before the chapter load (startReading). A
            // book that did not open closes the screen.
            boolean opened = this.activity.readModel != null && this.activity.readModel.openBook();
            if (opened) {
                this.activity.readModel.loadBook();
            }
            if (opened && this.activity.readModel.isOpen()) {
                this.activity.readModel.startReading();
                // Listening requested from up-down mode starts only now that the rebuilt paged
                // model is reading.
                if (this.activity.pendingVoiceStart) {
                    this.activity.handler.sendEmptyMessage(MSG_OPEN_VOICE);
                }

            } else {
                // The toast is posted to the UI thread and finish is called from this worker
                // thread.
                this.activity.showToast("书籍打开失败！");

                this.activity.finish();
            }

            this.activity.handler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
        }
    }

    /**
     * Registered by registerReadReceiver; only a login success from source 101 has an effect,
     * which reloads the current chapter.
     */
    class ReadBroadcastReceiver extends BroadcastReceiver {

        final ReadActivity activity = ReadActivity.this;

        ReadBroadcastReceiver() {
            super();
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals("com.nornenix.loginsuccess")) {
                if (intent.getIntExtra("to_login_page_src", -1) == 101) {
                    Logger.log(this.activity.logConfig, "ReadBroadcastReceiver----onReceive------------>login_phone button click");
                    this.activity.readModel.reloadCurrentChapter();
                }
            } else {
                "com.nornenix.downloading.yuji".equals(action);
            }
        }
    }

}
