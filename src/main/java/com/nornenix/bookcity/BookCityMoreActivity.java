/*
 * Shows a pull-to-refresh page of book-city cards that a Tangram engine builds from a JSON array.
 * onCreate calls initView, which registers cell types by string key, builds the engine, binds it
 * to the RecyclerView, wires the refresh and back controls, applies the skin and then loads data.
 * loadCachedData fills the engine from the stored cache, or from the bundled asset when the cache
 * is empty, and starts a network refresh when online. The web callback posts its outcome to the
 * views' UI queue, where a success replaces the engine data, scrolls to the top and overwrites the
 * cache, and each outcome stops the refresh spinner.
 */
package com.nornenix.bookcity;

import download.util.DownloadGlobalUtils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import android.support.v7.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.tmall.wireless.tangram.TangramBuilder;
import com.tmall.wireless.tangram.TangramEngine;
import com.nornenix.GlobalSettings;
import com.nornenix.UserSession;
import com.nornenix.NetworkUtil;
import com.nornenix.Logger;
import com.nornenix.ToastUtil;
import com.nornenix.R;
import com.nornenix.app.base.XXSYActvityBase;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookcity.data.AuthorView;
import com.nornenix.bookcity.data.BannerImgView;
import com.nornenix.bookcity.data.BookHorizontalShortView;
import com.nornenix.bookcity.data.BookHorizontalView;
import com.nornenix.bookcity.data.BookHorizontalView2;
import com.nornenix.bookcity.data.BookVerticalView;
import com.nornenix.bookcity.data.GalleryView;
import com.nornenix.bookcity.data.HeadView;
import com.nornenix.bookcity.data.HeadView2;
import com.nornenix.bookcity.data.HuodongImgView;
import com.nornenix.bookcity.data.HuodongTxtView;
import com.nornenix.bookcity.data.NavigateItemView;
import com.nornenix.bookcity.data.NoticeView;
import com.nornenix.bookcity.data.RecommendView;
import com.nornenix.bookcity.data.TabView;
import com.nornenix.bookcity.data.ThemeItemView;
import com.nornenix.bookcity.data.TopicView;
import com.nornenix.bookcity.data.TypeView;
import com.nornenix.bookcity.WebLinkClickSupport;
import com.nornenix.theme.SkinLoader;
import com.nornenix.theme.SkinPrefs;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class BookCityMoreActivity extends XXSYActvityBase {
    private static final Logger.LogConfig logger = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.DEBUG;
        }

        @Override
        public String tag() {
            return BookCityMoreActivity.class.getSimpleName();
        }
    };


    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TangramBuilder.InnerBuilder builder;
    /**
     * Built in initView; cached, asset and network data all reach the screen through
     * engine.setData, so initView must finish before loadCachedData runs.
     */
    private TangramEngine engine;
    private RelativeLayout headLayout;

    @Override
    protected String getActivityClassName() {
        // Gives the lower-cased simple class name, e.g. "BookCityMoreActivity" becomes
        // "bookcitymoreactivity".
        return BookCityMoreActivity.class.getSimpleName().toLowerCase();
    }

    @Override
    protected View getContentView() {
        return View.inflate(this, R.layout.bookcity_more, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Shared by the swipe gesture and the initial load; when offline no callback will ever arrive,
     * so this branch has to clear the spinner itself.
     */
    private void refreshData() {
        if (NetworkUtil.isNetworkAvailable()) {
            requestData();

        } else {
            ToastUtil.showToast("网络异常");
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Reads a whole asset into a byte array, or returns null when opening or reading throws an
     * IOException.
     */
    public static byte[] readAssetBytes(Context context, String fileName) {
        AssetManager assets = context.getAssets();
        InputStream is = null;
        try {
            is = assets.open(fileName);
            if (is == null) {
                return null;
            }

            BufferedInputStream bis = null;
            byte[] bytes;
            try {
                bis = new BufferedInputStream(is);
                // The array length comes from available() and the whole asset is read with a
                // single read call.
                bytes = new byte[bis.available()];
                bis.read(bytes);

            } catch (IOException e) {
                return null;
            } finally {
                if (bis != null) {
                    try {
                        bis.close();

                    } catch (Exception e) {

                    }
                }
            }
            return bytes;

        } catch (IOException e) {

            e.printStackTrace();
        }

        return null;
    }

    /**
     * Uses the same cache key pair as putCache in SetDataRunnable, so the last successful fetch is
     * what the next visit shows first.
     */
    private void loadCachedData() {
        try {
            String data = NetworkUtil.getCache("book_city_more", "nornenix");
            if (data == null || data.isEmpty()) {
                data = new String(readAssetBytes(this, "book_city_more.json"));
            }

            // Any failure from here or from the asset fallback lands in the Throwable handler,
            // which leaves the engine without data and skips the network refresh.
            JSONArray rootObject = new JSONArray(data);
            engine.setData(rootObject);

            if (NetworkUtil.isNetworkAvailable()) {
                // The spinner is turned on before the request; refreshData or the callback's
                // runnables turn it off again.
                refreshLayout.setRefreshing(true);
                refreshData();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends "1" when the current session key equals the saved one and "0" otherwise, saving the
     * new key in that case; e.g. saved key L and current key K gives "0" and stores K, and the
     * next call with K gives "1".
     */
    private void requestData() {
        String sessionId = NetworkUtil.getSessionKey();

        String result = "0";
        if (sessionId.equals(GlobalSettings.getLastSessionId())) result = "1";

        if ("0".equals(result))
            GlobalSettings.saveSessionId(sessionId);

        WebWrapper.getBookcityData(new WebWrapper.BookcityDataReq(UserSession.getUserId(), result, "999"),
                new BookcityDataHandler(this));
    }

    /**
     * Receives the web response and applies it through View.post, so the engine and the refresh
     * layout are only touched on the UI thread.
     */
    private class BookcityDataHandler extends WebWrapper.BookcityDataCb {
        private final BookCityMoreActivity activity;

        BookcityDataHandler(BookCityMoreActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onBookcityData(int retCode, WebWrapper.BookcityDataRsp rsp) {
            // A non-zero code, a missing response or an empty array all count as failure, and the
            // data already shown stays in place.
            if (retCode != 0 || rsp == null || rsp.Data == null || rsp.Data.size() <= 0) {
                activity.recyclerView.post(new ShowErrorRunnable());
                return;
            }

            activity.refreshLayout.post(new SetDataRunnable(rsp.Data));
        }

        private class ShowErrorRunnable implements Runnable {

            @Override
            public void run() {
                ToastUtil.showToast("同步数据失败");
                activity.refreshLayout.setRefreshing(false);
            }
        }

        /**
         * Turns the Gson JsonArray into an org.json JSONArray through its string form, because
         * engine.setData takes the latter.
         */
        private class SetDataRunnable implements Runnable {
            private final JsonArray data;

            SetDataRunnable(JsonArray data) {
                this.data = data;
            }

            @Override
            public void run() {
                try {
                    JSONArray rootObject = new JSONArray(data.toString());
                    activity.engine.setData(rootObject);
                    // Resetting the engine's scroll offset together with scrollToPosition(0) makes
                    // the new data start at the top.
                    activity.engine.scrolledY = 0;
                    activity.recyclerView.scrollToPosition(0);

                    // The cache is written only after parsing and setData succeed; on a
                    // JSONException it keeps its old value, but the spinner is still cleared
                    // below.
                    NetworkUtil.putCache(data.toString(), "book_city_more", "nornenix");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                activity.refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Each key passed to registerCell must match a card type string in the JSON, and every
     * registration has to come before build(), which creates the engine from them.
     */
    private void initView() {
        headLayout = findViewById(R.id.bookcity_more_head);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        builder = TangramBuilder.newInnerBuilder(this);

        // register components
        builder.registerCell("single-img-view", BannerImgView.class);
        builder.registerCell("navigation-view", NavigateItemView.class);
        builder.registerCell("huodong-txt-view", HuodongTxtView.class);
        builder.registerCell("huodong-img-view", HuodongImgView.class);
        builder.registerCell("recommend-view", RecommendView.class);

        builder.registerCell("title-view", HeadView.class);
        builder.registerCell("title-view2", HeadView2.class);

        builder.registerCell("book-h-view", BookHorizontalView.class);
        builder.registerCell("book-h-view2", BookHorizontalView2.class);
        builder.registerCell("book-v-view", BookVerticalView.class);
        builder.registerCell("book-short-h-view", BookHorizontalShortView.class);

        builder.registerCell("theme-view", ThemeItemView.class);
        builder.registerCell("topic-view", TopicView.class);
        builder.registerCell("notice-view", NoticeView.class);
        builder.registerCell("tab-view", TabView.class);

        builder.registerCell("gallery-view", GalleryView.class);

        builder.registerCell("author-view", AuthorView.class);
        builder.registerCell("type-view", TypeView.class);

        engine = builder.build();

        DownloadGlobalUtils.setChannel(NetworkUtil.getChannel());

        refreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);

        // Click handling is attached before the engine is bound to the RecyclerView.
        engine.addSimpleClickSupport(new WebLinkClickSupport());
        engine.bindView(recyclerView);

        final BookCityMoreActivity that = this;
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                that.refreshData();
            }
        });

        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                that.onBackPressed();
            }
        });

        // This call comes after headLayout is found, because updateSkin returns early while
        // headLayout is null.
        updateSkin(SkinPrefs.getInstance(getApplicationContext()).isSkinEnabled());

        // Loading comes last, so the engine is already bound and the listeners are already in
        // place when data arrives.
        loadCachedData();

    }

    /**
     * When skinning is on, this looks up "header_bg" as a color in the skin package and uses the
     * theme-aware getColor on API 23+. If the skin resources are null, the header keeps its
     * current color. A missing identifier resolves to 0, and getColor then throws, which the catch
     * below prints. When skinning is off, a fixed color is used.
     */
    @Override
    protected void updateSkin(boolean isChangeSkin) {
        try {
            if (headLayout == null) {
                return;
            }

            if (isChangeSkin) {
                SkinLoader skinLoader = SkinLoader.getInstance(getApplicationContext());
                Resources res = skinLoader.resources;
                String packageName = skinLoader.packageName;

                if (res != null) {
                    int headBgId = res.getIdentifier("header_bg", "color", packageName);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        headLayout.setBackgroundColor(res.getColor(headBgId, getTheme()));
                    } else {
                        headLayout.setBackgroundColor(res.getColor(headBgId));
                    }
                }

            } else {
                headLayout.setBackgroundColor(Color.parseColor("#4FC2F1"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
