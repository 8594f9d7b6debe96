package com.nornenix.app;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.nornenix.AppConstants;
import com.nornenix.NetworkUtil;
import com.nornenix.UserSession;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.ActivityBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * App-wide state set up by ReadApplication at start: the application context, the main-thread
 * handler, the single BookDatabase, the reader activity in front, and the book-exposure buffer of
 * the book city.
 */
public class AppGlobals {

    private static Application application;
    private static Handler mainHandler;
    private static BookDatabase database;
    private static ActivityBase activity;

    private static boolean exposeEnabled;
    /**
     * Book ids shown since the last header refresh, per TId. getExposeData moves them into
     * exposeInfos; clearExposeBids empties this queue.
     */
    private static final Map<Integer, Set<String>> exposeBids = new LinkedHashMap<>();
    /**
     * Book ids waiting to be reported, per TId. They stay until clearExposeInfos, so a report that
     * could not go out is sent with the next one.
     */
    private static final Map<Integer, Set<String>> exposeInfos = new LinkedHashMap<>();

    /**
     * Called once by ReadApplication.onCreate, before anything reads these globals.
     */
    static void init(Application app) {
        application = app;
        mainHandler = new Handler(Looper.getMainLooper());
        database = new BookDatabase(app);
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }

    public static Context getAppContext() {
        return application;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * The handler of the reader activity in front, or null when none is registered.
     */
    public static Handler getHandler() {
        return activity == null ? null : activity.getHandler();
    }

    public static void setActivity(ActivityBase a) {
        activity = a;
    }

    public static ActivityBase getActivity() {
        return activity;
    }

    public static BookDatabase getDataManager() {
        return database;
    }

    public static BookDatabase getDatabase() {
        return database;
    }

    public static BookDatabase getBookRepository() {
        return database;
    }

    public static BookDatabase getBookshelfManager() {
        return database;
    }

    public static BookDatabase getAppManager() {
        return database;
    }

    public static BookDatabase getInstance() {
        return database;
    }

    public static boolean isExposeEnabled() {
        return exposeEnabled;
    }

    public static void setExposeEnabled(boolean enabled) {
        exposeEnabled = enabled;
    }

    /**
     * Records that the book bid was shown in the book-city block tid. A book shown again in the
     * same block is kept once.
     */
    public static synchronized void addExposeBid(int tid, String bid) {
        if (TextUtils.isEmpty(bid)) {
            return;
        }
        Set<String> bids = exposeBids.get(tid);
        if (bids == null) {
            bids = new LinkedHashSet<>();
            exposeBids.put(tid, bids);
        }
        bids.add(bid);
    }

    /**
     * Moves the queued book ids into the pending report and returns the whole report as a JSON
     * array of Entity.ExposeInfo, one entry a TId with its book ids joined by commas. "[]" when
     * nothing is pending.
     */
    public static synchronized String getExposeData() {
        for (Map.Entry<Integer, Set<String>> entry : exposeBids.entrySet()) {
            Set<String> bids = exposeInfos.get(entry.getKey());
            if (bids == null) {
                bids = new LinkedHashSet<>();
                exposeInfos.put(entry.getKey(), bids);
            }
            bids.addAll(entry.getValue());
        }
        List<Entity.ExposeInfo> infos = new ArrayList<>();
        for (Map.Entry<Integer, Set<String>> entry : exposeInfos.entrySet()) {
            Entity.ExposeInfo info = new Entity.ExposeInfo();
            info.UDID = NetworkUtil.getUdid();
            info.UID = UserSession.getUserId();
            info.BIDS = TextUtils.join(",", entry.getValue());
            info.PID = ReadApplicationLike.page != null && ReadApplicationLike.page.has(AppConstants.TAB_BOOKCITY)
                    ? ReadApplicationLike.page.get(AppConstants.TAB_BOOKCITY).getAsInt() : 0;
            info.ISPC = 6;
            info.TID = entry.getKey();
            infos.add(info);
        }
        return new Gson().toJson(infos);
    }

    public static synchronized void clearExposeInfos() {
        exposeInfos.clear();
    }

    public static synchronized void clearExposeBids() {
        exposeBids.clear();
    }
}
