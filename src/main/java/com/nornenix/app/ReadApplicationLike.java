package com.nornenix.app;

import android.graphics.Typeface;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.nornenix.NetworkUtil;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide state that the screens read and write: the page-id map for statistics, the last page
 * visited and the queue of page visits and events waiting to be uploaded, the title typeface, UI
 * flags, and the one-key phone sign-in helper. ReadApplication fills what is loaded at start.
 */
public class ReadApplicationLike {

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
