package com.nornenix.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.nornenix.EventBus;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookcity.BookCityLayout;
import com.nornenix.bookread.DeviceInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tmall.wireless.tangram.TangramBuilder;
import com.tmall.wireless.tangram.util.IInnerImageSetter;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start-up, run by ReadApplication (Tinker's application delegate), and the app-wide
 * state that the screens read and write: the page-id map for statistics, the last page visited
 * and the queue of page visits and events waiting to be uploaded, the title typeface, UI flags,
 * and the one-key phone sign-in helper.
 */
public class ReadApplicationLike extends DefaultApplicationLike {

    /**
     * Page name to page id, for statistics. Set by WelcomeActivity from the "control" settings.
     */
    public static JsonObject page;
    /**
     * The last page visit recorded; the next one takes its PID as RID.
     */
    public static Entity.PageInfo tempPageInfo;
    /**
     * Title typeface, loaded at start; null when the font file is missing.
     */
    public static Typeface typeface;
    public static boolean clickNewWelfare;
    /**
     * The book city header is fetched again once per start, with the first data of tab 0.
     */
    public static boolean needUpdateBookCityHead = true;
    public static boolean firstIntoCity = true;
    public static PhoneNumberAuthHelper alicomAuthHelper;
    /**
     * True once the sign-in page was prepared and one-key sign-in can be offered.
     */
    public static boolean accelerateLogin;

    /**
     * Visits and events are uploaded once this many wait, or at once when addInfo is asked to.
     */
    static final int UPLOAD_BATCH = 10;
    private static final List<Entity.PageInfo> pageInfos = new ArrayList<>();
    private static final List<Entity.PageInfo> eventInfos = new ArrayList<>();

    /**
     * The title font, from the app's assets.
     */
    static final String TITLE_FONT = "fonts/title.ttf";

    public ReadApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                               long applicationStartElapsedTime, long applicationStartMillisTime,
                               Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
                applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // Tinker is installed once per process.
        if (!Tinker.isTinkerInstalled()) {
            TinkerInstaller.install(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Application app = getApplication();
        AppGlobals.init(app);
        EventBus.init(app);
        DeviceInfo.init(app);
        BookCityLayout.initDimensions(app);
        try {
            typeface = Typeface.createFromAsset(app.getAssets(), TITLE_FONT);
        } catch (RuntimeException e) {
            // No font shipped: the titles keep the default typeface.
            typeface = null;
        }
        initSdks(app);
        // after the SDKs, whose analytics sets a crash handler of its own: a crash restarts the app
        Thread.setDefaultUncaughtExceptionHandler(XXSYExceptionHandler.getInstance(app));
    }

    private static final Logger.LogConfig logConfig = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LEVEL_DEBUG;
        }

        @Override
        public String tag() {
            return ReadApplicationLike.class.getSimpleName();
        }
    };

    /**
     * Umeng analytics and push (app key and channel from the manifest), the book city's Tangram
     * with its images loaded by Glide, the shelf's image loader, and the one-key phone sign-in helper.
     */
    private void initSdks(Application app) {
        UMConfigure.init(app, UMConfigure.DEVICE_TYPE_PHONE, null);
        PushAgent.getInstance(app).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Logger.debug(logConfig, "push registered: " + deviceToken);
            }

            @Override
            public void onFailure(String code, String message) {
                Logger.warn(logConfig, "push not registered: " + code + " " + message);
            }
        });
        TangramBuilder.init(app, new IInnerImageSetter() {
            @Override
            public <IMAGE extends ImageView> void doLoadImageUrl(IMAGE view, String url) {
                // The book city also passes its own drawables, as the resource id in digits.
                if (!TextUtils.isEmpty(url) && TextUtils.isDigitsOnly(url)) {
                    Glide.with(view.getContext()).load(Integer.valueOf(url)).into(view);
                } else {
                    Glide.with(view.getContext()).load(url).into(view);
                }
            }
        }, ImageView.class);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        alicomAuthHelper = PhoneNumberAuthHelper.getInstance(app, null);
        alicomAuthHelper.accelerateLoginPage(5000, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(String vendor) {
                accelerateLogin = true;
            }

            @Override
            public void onTokenFailed(String vendor, String ret) {
                accelerateLogin = false;
                Logger.warn(logConfig, "one-key sign-in not prepared: " + ret);
            }
        });
    }

    /**
     * Queues a page visit (or an event, when info.isEventStatistic) and uploads the queue when it
     * holds UPLOAD_BATCH entries or when upload is true. While offline the queue is kept for the
     * next upload.
     */
    public static synchronized void addInfo(Entity.PageInfo info, boolean upload) {
        if (info != null) {
            if (info.isEventStatistic) {
                eventInfos.add(info);
            } else {
                pageInfos.add(info);
            }
        }
        if (!upload && pageInfos.size() + eventInfos.size() < UPLOAD_BATCH) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            return;
        }
        if (!pageInfos.isEmpty()) {
            String json = new Gson().toJson(pageInfos);
            pageInfos.clear();
            WebWrapper.statisticPageInfo(new WebWrapper.StatisticPageInfoReq(json), new WebWrapper.StatisticPageInfoCb() {
                @Override
                public void onStatisticPageInfo(int errNo, WebWrapper.StatisticPageInfoRsp rsp) {
                }
            });
        }
        if (!eventInfos.isEmpty()) {
            String json = new Gson().toJson(eventInfos);
            eventInfos.clear();
            WebWrapper.statisticEventInfo(new WebWrapper.StatisticEventInfoReq(json), new WebWrapper.StatisticEventInfoCb() {
                @Override
                public void onStatisticEventInfo(int errNo, WebWrapper.StatisticEventInfoRsp rsp) {
                }
            });
        }
    }
}
