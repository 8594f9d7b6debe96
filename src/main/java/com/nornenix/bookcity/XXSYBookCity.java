/*
 * Shows the book-city feed in a Tangram-driven RecyclerView and manages the header, welfare
 * prompts and paging around it. initViews registers the cell types and binds the engine. It then
 * paints cached or bundled JSON at once and asks the server for fresh data, whose reply replaces
 * the feed, resets scroll and paging, and is written back to the same cache. Scrolling fades the
 * header background in through updateTitleAlpha, and Tangram's auto-load-more calls loadPageData,
 * which pages recommendations using the pageIndex and loadingMore fields. Welfare state flows from
 * checkNewUserWelfare or requestNewUser through a MSG_NEW_USER message into handleMessage, which
 * together with onClick decides whether the welfare icon, dialog or page appears.
 */
package com.nornenix.bookcity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.vlayout.Range;
import com.config.AppConfig;
import com.google.gson.JsonArray;
import com.tmall.wireless.tangram.TangramBuilder;
import com.tmall.wireless.tangram.TangramEngine;
import com.tmall.wireless.tangram.core.adapter.GroupBasicAdapter;
import com.tmall.wireless.tangram.dataparser.concrete.Card;
import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.support.async.AsyncLoader;
import com.tmall.wireless.tangram.support.async.AsyncPageLoader;
import com.tmall.wireless.tangram.support.async.CardLoadSupport;
import com.nornenix.R;
import com.nornenix.animation.AnimationHelper;
import com.nornenix.app.BookShelfManager;
import com.nornenix.app.XXSYSearchActivity;
import com.nornenix.app.base.XXSYFragmentBase;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookcity.data.BannerImgView;
import com.nornenix.bookcity.data.BookHorizontalShortView;
import com.nornenix.bookcity.data.BookHorizontalView;
import com.nornenix.bookcity.data.BookVerticalView;
import com.nornenix.bookcity.data.HeadView;
import com.nornenix.bookcity.data.HuodongImgView;
import com.nornenix.bookcity.data.HuodongTxtView;
import com.nornenix.bookcity.data.NavigateItemView;
import com.nornenix.bookcity.data.RecommendView;
import com.nornenix.bookcity.data.ThemeItemView;
import com.nornenix.bookcity.data.TopicView;
import com.nornenix.bookcity.WebLinkClickSupport;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.login.XXSYWebLoginActivity;
import com.nornenix.theme.SkinResources;
import com.nornenix.theme.ThemeManager;
import com.nornenix.thirdplatform.scan.activity.CaptureActivity;
import com.nornenix.thirdplatform.scan.utils.DisplayUtils;
import com.nornenix.UserSession;
import com.nornenix.user.UserPrefs;
import com.nornenix.util.AppUtils;
import com.nornenix.Logger;
import com.nornenix.ToastUtil;
import com.nornenix.AppConstants;
import com.nornenix.view.BaseDialog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XXSYBookCity extends XXSYFragmentBase {

    private static final int MSG_WELFARE = 0x02050000;
    private static final int MSG_NEW_USER = 0x02050001;

    /**
     * Log configuration handed to the Logger.i and Logger.d calls in this class, tagged with the
     * simple class name and reporting level 0.
     */
    private final static Logger.LogConfig logger = new Logger.LogConfig() {
        @Override
        public String tag() {
            return XXSYBookCity.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return 0;
        }
    };

    private ImageView welfareImage;
    private LinearLayout headLayout;
    private View statusBarView;
    private LinearLayout signLayout;
    private LinearLayout searchLayout;
    private LinearLayout scanLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TangramBuilder.InnerBuilder tangramBuilder;
    private TangramEngine tangramEngine;
    private RecyclerView recyclerView;

    /**
     * Next recommendation page to ask the server for. It is reset to 0 whenever a full feed
     * refresh succeeds, and it advances only after a page parses into at least one cell.
     */
    private int pageIndex = 0;

    /**
     * Rebuilt on every showWelfareDialog call. It may be dismissed by openWelfarePage,
     * handleMessage or onDestroy.
     */
    private BaseDialog welfareDialog;
    private boolean canShowWelfare = true;
    /**
     * Bound inside the dialog's onCreate, so it stays null until a welfare dialog has been shown.
     * showWelfareImage and the reward text therefore need showWelfareDialog to run first.
     */
    private ImageView dialogImage;
    private View titleBarView;
    /**
     * Scaled bitmaps currently shown in the dialog, kept here so that onDestroy can recycle them.
     */
    private Bitmap shareBitmap;
    private Bitmap normalBitmap;
    private Bitmap rewardBitmap;
    private TextView rewardText;
    /**
     * Set when the dialog image is tapped and consumed by the next MSG_NEW_USER message, which
     * uses it to tell a tap apart from an automatic check.
     */
    private boolean welfareClicked;
    /**
     * Time of the last click that isClickTooFast accepted, in milliseconds.
     */
    long lastClickTime;

    private LinearLayout loadingLayout;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * True while a recommendation request is in flight. It blocks overlapping page loads and lets
     * the scroll listener show the bottom loading bar.
     */
    private boolean loadingMore;
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i(logger,  "XXSYBookCityFragment oncreatview");
        View root = inflater.inflate(R.layout.bookcity, container, false);
        // The views and the Tangram engine must exist before the root is returned, because later
        // callbacks use these fields without null checks.
        initViews(root);
        return root;
    }

    private boolean canLoadBookcity = true;

    /**
     * Wires the views and the Tangram engine, then fills the feed. The order matters: cells are
     * registered before build, load and click supports are added before bindView, and data is set
     * only after the engine is bound to the RecyclerView.
     */
    private void initViews(View contentView) {
        welfareImage  = (ImageView) contentView.findViewById(R.id.welfare_img);

        headLayout = (LinearLayout) contentView.findViewById(R.id.bookcity_head);
        statusBarView = contentView.findViewById(R.id.status_bar_view);
        signLayout = (LinearLayout) contentView.findViewById(R.id.sign_layout);
        searchLayout = (LinearLayout) contentView.findViewById(R.id.search_layout);
        scanLayout = (LinearLayout) contentView.findViewById(R.id.scan_layout);
        swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);

        loadingLayout = (LinearLayout) contentView.findViewById(R.id.loading);
        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bookcity_loading_enter);
        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bookcity_loading_exit);

        swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);

        scanLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        welfareImage.setOnClickListener(this);

        // Pull-to-refresh always goes to the network. The cache is read only once, during
        // initViews.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBookcity();
            }
        });

        // The spacer takes exactly the status-bar height so the header content sits below it. It
        // is shown only from API 19 up and hidden below that.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.getStatusBarHeight(mainActivity));
        statusBarView.setLayoutParams(params);

        if (Build.VERSION.SDK_INT >= 19) {
            statusBarView.setVisibility(View.VISIBLE);
        } else {
            statusBarView.setVisibility(View.GONE);
        }

        tangramBuilder = TangramBuilder.newInnerBuilder(getContext());

        // Each name must match the "type" of a component in the feed JSON; a type with no
        // registration here has no view class to render it.
        tangramBuilder.registerCell("single-img-view", BannerImgView.class);
        tangramBuilder.registerCell("navigation-view", NavigateItemView.class);
        tangramBuilder.registerCell("huodong-txt-view", HuodongTxtView.class);
        tangramBuilder.registerCell("huodong-img-view", HuodongImgView.class);
        tangramBuilder.registerCell("recommend-view", RecommendView.class);
        tangramBuilder.registerCell("title-view", HeadView.class);
        tangramBuilder.registerCell("book-h-view", BookHorizontalView.class);
        tangramBuilder.registerCell("book-v-view", BookVerticalView.class);
        tangramBuilder.registerCell("book-short-h-view", BookHorizontalShortView.class);
        tangramBuilder.registerCell("theme-view", ThemeItemView.class);
        tangramBuilder.registerCell("topic-view", TopicView.class);

        tangramEngine = tangramBuilder.build();

        AppConfig.init(AppUtils.getConfig());

        // Whole-card async loads are routed to loadCardData and paged loads to loadPageData. Both
        // receive Tangram's callback objects and must eventually call finish or fail on them.
        CardLoadSupport cardLoadSupport = new CardLoadSupport(new AsyncLoader() {
            @Override
            public void loadData(Card card, @NonNull AsyncLoader.LoadedCallback callback) {
                loadCardData(card, callback);
            }
        }, new AsyncPageLoader() {
            @Override
            public void loadData(int page, @NonNull Card card, @NonNull AsyncPageLoader.LoadedCallback callback) {
                loadPageData(page, card, callback);
            }
        });
        tangramEngine.addCardLoadSupport(cardLoadSupport);
        tangramEngine.addSimpleClickSupport(new WebLinkClickSupport());
        // With auto-load-more on, Tangram asks the page loader for more as the list nears the end
        // of a paged card.
        tangramEngine.enableAutoLoadMore(true);
        tangramEngine.bindView(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) is false once the list cannot move further down. The
                // loading bar is shown only if a page request is already running and the user has
                // stopped at the bottom.
                boolean canReachBottom = !recyclerView.canScrollVertically(1);
                if(loadingMore && newState == RecyclerView.SCROLL_STATE_IDLE && canReachBottom){
                    showStatusBar();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The engine needs each scroll event to drive its own loading and to keep the
                // scrolledY value that the header fade reads.
                tangramEngine.onScrolled();

                // At the very top, scrolledY is forced back to 0 so that any accumulated drift
                // cannot leave the header partly opaque.
                boolean canReachTop = !recyclerView.canScrollVertically(-1);
                if(canReachTop){
                    updateTitleAlpha(0);
                    tangramEngine.scrolledY = 0;
                }else{
                    updateTitleAlpha(tangramEngine.scrolledY);
                }
            }
        });

        try {
            // Cached JSON from the last successful server refresh takes priority. A null or empty
            // cache falls back to the bundled book_city.json asset.
            String bookcityData = AppUtils.readCache("book_city", "nornenix");

            if(bookcityData == null || bookcityData.length() == 0){
                bookcityData  = new String(readAssetBytes(getContext(), "book_city.json"));
            }

            JSONArray data = new JSONArray(bookcityData);
            tangramEngine.setData(data);

            // The spinner opened here is closed by requestBookcityData's callback on both success
            // and failure. Without a network, the cached or bundled feed is all the user sees.
            if(AppUtils.isNetworkAvailable()){
                setRefreshing(true);
                loadBookcity();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Both welfare checks run on every view creation, even when feed loading failed.
        checkNewUserWelfare();
        requestShareBook();
    }

    /**
     * Returns true when less than 200 ms have passed since the last accepted click, and moves
     * lastClickTime only on accepted clicks. Example: clicks at 1000 and 1150 ms give false then
     * true, and a click at 1250 ms gives false again because 1250 − 1000 = 250 > 200.
     */
    private boolean isClickTooFast(){
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime > 200) {
            lastClickTime = currentTime;
            return false;
        }
        return true;
    }

    private void showStatusBar(){
        // The isShown guard keeps the enter animation from restarting while the bar is already
        // visible.
        if(loadingLayout.isShown()){
            return;
        }

        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.startAnimation(showAnimation);
    }

    private void hideStatusBar(){
        if(!loadingLayout.isShown()){
            return;
        }

        // The view is set to GONE before the exit animation starts, and the early return means an
        // already hidden bar is never animated again.
        loadingLayout.setVisibility(View.GONE);
        loadingLayout.startAnimation(hideAnimation);
    }

    /**
     * Creates and shows a new cancelable dialog. show() runs the dialog's onCreate, which binds
     * dialogImage and rewardText and routes image taps to onClick, so callers must call this
     * before showWelfareImage.
     */
    void showWelfareDialog(){
        welfareDialog = new BaseDialog(mainActivity) {
            @Override
            protected View getContentView() {
                return View.inflate(mainActivity, R.layout.welfare_dialog, null);
            }

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                dialogImage = (ImageView) findViewById(R.id.welfare_dialog_img);
                rewardText = (TextView) findViewById(R.id.reward_txt);
                dialogImage.setOnClickListener(XXSYBookCity.this);
            }
        };

        welfareDialog.setCancelable(true);
        welfareDialog.show();
    }

    //0:SHARE_WELFARE 1:NORMAL_WELFARE 2:NEW_USER_REWARD
    void showWelfareImage(int type){
        // Shows one of three images in the dialog: 0 share, 1 normal, 2 reward. All three
        // drawables are decoded on each call, and only the one matching type is scaled and stored;
        // any other type value shows nothing.
        try {
            Bitmap shareBitmap = AppUtils.decodeBitmap(R.drawable.share_welfare_dialog_img);
            Bitmap normalBitmap = AppUtils.decodeBitmap(R.drawable.normal_welfare_dialog__img);
            Bitmap rewardBitmap = AppUtils.decodeBitmap(R.drawable.reward_welfare_img);

            switch (type){
                case 0:
                    if(shareBitmap != null){
                        this.shareBitmap = AppUtils.scaleBitmap(shareBitmap);
                        dialogImage.setImageBitmap(this.shareBitmap);

                        // scaleBitmap may hand back the same object. The unscaled source is
                        // recycled only when a separate scaled copy was made, so the displayed
                        // bitmap is never recycled here.
                        if(this.shareBitmap != shareBitmap){
                            shareBitmap.recycle();
                        }
                    }
                    break;
                case 1:
                    if(normalBitmap  != null){
                        this.normalBitmap = AppUtils.scaleBitmap(normalBitmap);
                        dialogImage.setImageBitmap(this.normalBitmap);

                        if(this.normalBitmap != normalBitmap){
                            normalBitmap.recycle();
                        }
                    }
                    break;
                case 2:
                    if(rewardBitmap  != null){
                        this.rewardBitmap = AppUtils.scaleBitmap(rewardBitmap);
                        dialogImage.setImageBitmap(this.rewardBitmap);

                        if(this.rewardBitmap != rewardBitmap){
                            rewardBitmap.recycle();
                        }
                    }
                    break;
            }
        } catch (Throwable e) {
            // Catching Throwable also covers errors such as OutOfMemoryError during decoding.
            // AppUtils.releaseMemory is called, and the dialog keeps whatever image it already
            // had.
            AppUtils.releaseMemory();
        }
    }

    /**
     * A user id of "0" is handled locally from stored preferences. Any other id asks the server,
     * whose reply arrives in handleMessage.
     */
    void checkNewUserWelfare(){
        String userType = UserSession.getUserId();
        if("0".equals(userType)){
            //新人福利
            String date = AppUtils.formatDate("yyyyMMdd");
            String curDate = UserPrefs.getWelfareDate();

            // The stored date is compared as a yyyyMMdd string, so the dialog appears at most once
            // per calendar day. The date is saved before the dialog is shown.
            if(!curDate.equals(date)){
                UserPrefs.setWelfareDate(date);
                //显示新人福利
                showWelfareDialog();

                // The share image is used only when share info has been stored; otherwise the
                // normal welfare image is shown.
                if(UserPrefs.getShareInfo() == null){
                    showWelfareImage(1);
                }else{
                    showWelfareImage(0);
                }
            }

            // The floating welfare icon is shown for id "0" even on days when the dialog is
            // skipped.
            welfareImage.setVisibility(View.VISIBLE);
        }else {
            requestNewUser();
        }
    }

    /**
     * Does nothing without a network. A valid reply is forwarded as a MSG_NEW_USER message so that
     * handleMessage applies it.
     */
    void requestNewUser(){
        if(!AppUtils.isNetworkAvailable()){
            return;
        }

        String userId = UserSession.getUserId();

        WebWrapper.NewUserReq req = new WebWrapper.NewUserReq(userId);
        WebWrapper.getNewUserMessage(req, new WebWrapper.NewUserCb() {
            @Override
            public void onNewUser(int status, WebWrapper.NewUserRsp arg) {
                // Replies with a non-zero status, a non-zero Code or no Data are ignored, and the
                // welfare UI is left as it is.
                if(status != 0 || arg == null || arg.Code != 0 || arg.Data == null){
                    return;
                }

                //福利信息
                sendMessage(MSG_NEW_USER, arg.Data);
            }
        });
    }

    /**
     * Asks the server for a book to place on the shelf. The handled flag in UserPrefs limits this
     * to one accepted reply.
     */
    void requestShareBook(){
        if(!AppUtils.isNetworkAvailable()){
            return;
        }

        String userId = UserSession.getUserId();
        WebWrapper.ShareBookReq req = new WebWrapper.ShareBookReq(userId);
        WebWrapper.getShareBook(req, new WebWrapper.ShareBookCb() {
            @Override
            public void onShareBook(int status, WebWrapper.ShareBookRsp arg) {
                if(status != 0 || arg == null || arg.Code != 0 || arg.Data == null){
                    return;
                }

                // Once any valid reply has been handled, later replies are ignored.
                if(UserPrefs.isShareBookHandled()){
                    return;
                }

                // The flag is set before the book is checked, so a reply whose book id is 0 still
                // uses up the one chance.
                UserPrefs.setShareBookHandled();

                Entity.Book book = arg.Data;
                if(book == null){
                    return;
                }

                // The id is parsed from the book's Id field. "0" stops here, and "1024" goes on to
                // the shelf.
                int id = Integer.valueOf(book.Id);
                if(id == 0){
                    return;
                }

                // The book state is set only when addBook returns 0; any other return code leaves
                // the shelf entry as addBook left it.
                int saveCode = BookShelfManager.getInstance().addBook(book);
                if(saveCode == 0){
                    BookShelfManager.getInstance().setBookState(book, 0);
                }
            }
        });
    }

    /**
     * Dismisses any open welfare dialog first, so the dialog does not stay behind the new page,
     * then opens the welfare URL in the web container with a text close button and refresh
     * enabled.
     */
    void openWelfarePage(){
        if(welfareDialog != null){
            welfareDialog.dismiss();
        }

        Intent intent = new Intent();
        intent.setClass(mainActivity, WebEmptyContainerActivity.class);

        intent.putExtra("web_activity_url", AppConstants.NEW_USER_WEAL_URL);
        intent.putExtra("use_txt_close", true);
        intent.putExtra("web_title", "新人福利");
        intent.putExtra("web_is_set_title", false);
        intent.putExtra("refreshEnable", true);
        mainActivity.startActivity(intent);

        AnimationHelper.enterFromRight(mainActivity);
    }

    /**
     * 获取书城数据
     */
    private void loadBookcity(){
        // Without a network, a toast is shown and the spinner is closed here, because no callback
        // will arrive to close it.
        if(!AppUtils.isNetworkAvailable()){
            ToastUtil.show("网络异常");
            setRefreshing(false);
            return;
        }

        requestBookcityData();
    }

    /**
     * The forceUpdate flag depends on whether a request was already sent today. The first request
     * of a day sends "0" and records the date; every later request that day sends "1". Example: a
     * cache date of yesterday gives "0" and stores today, and a second refresh gives "1".
     */
    private void requestBookcityData(){
        String sysDate = AppUtils.getCurrentDate();
        String cacheDate = UserPrefs.getBookcityCacheDate();

        String forceUpdate = "0";
        if(sysDate.equals(cacheDate)){
            forceUpdate = "1";
        }

        if("0".equals(forceUpdate)){
            UserPrefs.setBookcityCacheDate(sysDate);
        }

        String userId = UserSession.getUserId();
        WebWrapper.BookcityDataReq req = new WebWrapper.BookcityDataReq(userId, forceUpdate);
        WebWrapper.getBookcityData(req, new WebWrapper.BookcityDataCb() {
            @Override
            public void onBookcityData(int status, WebWrapper.BookcityDataRsp arg) {
                // On failure, only the spinner is closed, through post, and the current feed stays
                // on screen.
                if(status != 0 || arg == null || arg.Data == null){
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setRefreshing(false);
                        }
                    });
                    return;
                }

                // Data is captured as final so the posted Runnable can use it after the callback
                // returns.
                final JsonArray data = arg.Data;
                post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The reply arrives as a Gson JsonArray, but the engine takes an
                            // org.json JSONArray, so the data is converted through its string
                            // form.
                            JSONArray jsonArr = new JSONArray(data.toString());
                            tangramEngine.setData(jsonArr);
                            setRefreshing(false);

                            // A new feed restarts scrolling and paging, so the next recommendation
                            // request asks for page 0 again.
                            tangramEngine.scrolledY = 0;
                            recyclerView.scrollToPosition(0);
                            pageIndex = 0;

                            // Saved under the same keys initViews reads, so the next launch shows
                            // this feed before the network answers.
                            AppUtils.saveCache(data.toString(), "book_city", "nornenix");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Maps the scroll offset to a header alpha. The rate is y divided by the fade distance; below
     * 0.3 the header stays transparent, up to 2.0 the rate is applied and clamped to 1, and beyond
     * 2.0 the header is only repainted when it is not yet fully opaque.
     */
    private void updateTitleAlpha(int y){
        // the header is fully opaque once scrolled 74/255 of the screen width
        float rate = (float) y / (float) (0.2901960784313726 * DisplayUtils.getScreenWidth());
        // Example with a 1080-px screen: the divisor is about 313.4, so y = 94 gives 0.2999, which
        // falls under 0.3 and becomes 0. y = 200 gives about 0.638, which applyHeadBackground
        // turns into alpha 162 (0xa2).
        if (rate <= 2.0f) {
            if(rate < 0.3){
                rate = 0.0f;
            }
            applyHeadBackground(rate);
        }else {
            // Past 2.0, the current alpha is read from the background when it is a ColorDrawable
            // and is treated as 0 otherwise. This avoids repainting on every scroll event once the
            // header is opaque.
            float curAlpha = headLayout.getBackground() instanceof ColorDrawable ? ((ColorDrawable) headLayout.getBackground()).getAlpha() / 255.0f : 0.0f;
            if(curAlpha < 1.0f){
                applyHeadBackground(1.0f);
            }
        }
    }

    /**
     * Turns alpha from 0 to 1 into a two-digit hex prefix clamped to 0 to 255. Example: 0.5
     * becomes 127, which gives "#7f4FC2F1" in the default theme.
     */
    void applyHeadBackground(float alpha){
        int alpha255 = (int)(alpha * 255.0f);
        if(alpha255 < 0){
            alpha255 = 0;
        }

        if(alpha255 > 255){
            alpha255 = 255;
        }

        try {
            if(ThemeManager.get(mainActivity).isThemeEnabled()){
                SkinResources themeInfo = SkinResources.get(mainActivity.getApplicationContext());

                Resources resources = themeInfo.resources;
                String packageName = themeInfo.packageName;

                if (resources != null) {
                    // With a theme enabled, the color is the skin package's "current_color"
                    // string, which must be six hex digits for the alpha prefix to give a valid
                    // #AARRGGBB value.
                    int colorId = resources.getIdentifier("current_color", "string", packageName);
                    String color = resources.getString(colorId);
                    color = "#" + String.format("%02x", alpha255) + color;
                    headLayout.setBackgroundColor(Color.parseColor(color));
                }
            }else{
                // Without a theme, the fixed 4FC2F1 color is used.
                String color = "#" + String.format("%02x", alpha255) + "4FC2F1";
                headLayout.setBackgroundColor(Color.parseColor(color));
            }
        } catch (Exception e) {
            // Any failure, such as a missing identifier or an unparsable theme color, falls back
            // to the default color at the same clamped alpha.
            alpha255 = (int)(alpha * 255.0f);
            if(alpha255 < 0){
                alpha255 = 0;
            }

            if(alpha255 > 255){
                alpha255 = 255;
            }

            String color = "#" + String.format("%02x", alpha255) + "4FC2F1";
            headLayout.setBackgroundColor(Color.parseColor(color));

            e.printStackTrace();
        }
    }

    /**
     * Releases the engine and the dialog, then recycles the scaled bitmaps and clears the fields
     * so that a later check sees null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tangramEngine != null) {
            tangramEngine.destroy();
        }

        if (welfareDialog != null) {
            welfareDialog.dismiss();
        }

        if(shareBitmap != null) {
            shareBitmap.recycle();
            shareBitmap = null;
        }

        if(rewardBitmap != null) {
            rewardBitmap.recycle();
            rewardBitmap = null;
        }

        if(normalBitmap != null) {
            normalBitmap.recycle();
            normalBitmap = null;
        }
    }

    /**
     * Fetches one page of recommendations for a paged card. Only one request runs at a time, and
     * the request uses the pageIndex field, not Tangram's page argument. The callback may report
     * finished, finished with more pages, or a retryable failure.
     */
    private void loadPageData(final int page, @NonNull final Card card, @NonNull final AsyncPageLoader.LoadedCallback callback) {
        Logger.d(logger, "-----loadPageData------>page: " + page + ", isLoadingMore:" + loadingMore);

        // Only one recommend request runs at a time. A call that arrives while one is in flight
        // reports a retryable failure and returns.
        if(loadingMore){
            callback.fail(true);
            return;
        }

        loadingMore = true;

        String userId = UserSession.getUserId();
        // Example: after two successful pages, pageIndex is 2, so "2" is sent whatever page
        // Tangram passed in.
        WebWrapper.BookcityRecommendReq req = new WebWrapper.BookcityRecommendReq(userId, String.valueOf(pageIndex));

        WebWrapper.getBookcityRecommend(req, new WebWrapper.BookcityRecommendCb() {
            @Override
            public void onBookcityRecommend(int status, final String json) {
                // The flag is cleared as soon as the server answers, before any parsing, so a
                // parse failure does not block the next attempt.
                loadingMore = false;

                post(new Runnable() {
                    @Override
                    public void run() {
                        hideStatusBar();
                    }
                });

                // A network failure is reported with finish(true), which keeps the card open for
                // more pages, rather than with fail.
                if(status != 0){
                    callback.finish(true);
                    return;
                }

                post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(logger, "loadPageData------>" + card.load + " page " + (page - 1));

                        List<BaseCell> cells = null;

                        try {
                            JSONObject root = new JSONObject(json);
                            // The items are expected under Data.items. A missing Data object
                            // throws inside the try block, leaves cells null, and ends in the
                            // retryable failure below.
                            JSONObject data = root.optJSONObject("Data");
                            JSONArray items = data.optJSONArray("items");

                            cells = tangramEngine.parseComponent(items);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        // When nothing was parsed, the callback reports a retryable failure and
                        // pageIndex stays the same, so the next attempt asks for the same page again.
                        if(cells == null || cells.size() == 0){
                            callback.fail(true);
                            return;
                        }

                        // The page counter advances only here, after a non-empty parse.
                        pageIndex++;

                        // For the card's first page, the new cells replace what the card held: the
                        // adapter is refreshed without notifying, then one item at the card's
                        // start is reported removed and the new cells reported inserted there.
                        // Later pages are appended.
                        if (card.page == 1) {
                            GroupBasicAdapter<Card, ?> adapter = tangramEngine.getGroupBasicAdapter();

                            card.setCells(cells);
                            adapter.refreshWithoutNotify();

                            Range<Integer> range = adapter.getCardRange(card);
                            adapter.notifyItemRemoved(range.getLower());
                            adapter.notifyItemRangeInserted(range.getLower(), cells.size());
                        } else {
                            card.addCells(cells);
                        }

                        // More pages are always reported available, so loading stops only through
                        // the loadingMore guard or failures.
                        callback.finish(true);
                        card.notifyDataChange();
                    }
                });
            }
        });
    }

    /**
     * Answers a whole-card load after a 200 ms delay with a single white one-column container
     * parsed by the engine. A JSON error reports fail(false), which asks Tangram not to retry.
     */
    private void loadCardData(final Card card, @NonNull final AsyncLoader.LoadedCallback callback) {
        Logger.d(logger, "loadCardData----->" + card.load);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.w("Load Card", card.load);

                JSONArray cardArray = new JSONArray();
                List<BaseCell> cells = null;
                try {
                    JSONObject root = new JSONObject();
                    root.put("type", "container-oneColumn");
                    JSONObject style = new JSONObject();
                    style.put("background-color", "#FFFFFF");
                    // The style object is stored as its string form, not as a nested JSON object.
                    root.put("style", style.toString());
                    cardArray.put(root);
                    cells = tangramEngine.parseComponent(cardArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (cells == null) {
                    callback.fail(false);
                } else {
                    callback.finish(cells);
                }
            }
        }, 200L);
    }

    /**
     * Reads a whole asset into memory. The buffer is sized by available() and filled by a single
     * read. A read error returns null, and a failure to open leaves bytes null, so callers can
     * receive null.
     */
    public static byte[] readAssetBytes(Context context, String file) {
        AssetManager assetManager = context.getAssets();
        BufferedInputStream bis = null;
        byte[] bytes = null;

        try {
            InputStream is = assetManager.open(file);

            if (is == null) {
                return null;
            }

            try {
                bis = new BufferedInputStream(is);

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

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Does nothing once the activity is finishing or the layout is missing, and only changes the
     * spinner when its state differs from the requested one.
     */
    private void setRefreshing(boolean bOpen) {
        if (mainActivity != null
                && !mainActivity.isFinishing()
                && null != swipeRefreshLayout) {
            if (bOpen && !swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
            } else if (!bOpen && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Routes taps from the header buttons, the welfare icon and the dialog image. A user id that
     * is empty or "0" counts as logged out and is sent to the login page instead.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.scan_layout:
                Intent intentScan;
                String globalUserId = UserSession.getLoginUserId(mainActivity);
                // Logged-in users get the scanner, while logged-out users are sent to login first.
                if (!TextUtils.isEmpty(globalUserId) && !"0".equals(globalUserId)) {
                    intentScan = new Intent(mainActivity, CaptureActivity.class);
                }else {
                    intentScan = new Intent(mainActivity, XXSYWebLoginActivity.class);
                    intentScan.putExtra("web_activity_url", AppConstants.LOGIN_URL);
                    intentScan.putExtra("bookName", "用户登录");
                }
                mainActivity.startActivity(intentScan);
                AnimationHelper.enterFromRight(mainActivity);
                break;

            case R.id.search_layout:
                // Without an activity to start from, a toast asks the user to refresh and nothing
                // opens.
                if(mainActivity == null){
                    ToastUtil.show("刷新页面后重试！");
                    break;
                }
                mainActivity.startActivity(new Intent(mainActivity, XXSYSearchActivity.class));
                AnimationHelper.enterFromRight(mainActivity);
                break;

            case R.id.sign_layout:
                Intent intent = new Intent(mainActivity, XXSYWebLoginActivity.class);
                String userId = UserSession.getLoginUserId(mainActivity);
                // The same web activity opens either the task center or the login page, depending
                // on the login check.
                if (!TextUtils.isEmpty(userId) && !"0".equals(userId)) {
                    intent.putExtra("web_activity_url", AppConstants.TASK_URL);
                    intent.putExtra("bookName", "任务中心");
                } else {
                    intent.putExtra("web_activity_url", AppConstants.LOGIN_URL);
                    intent.putExtra("bookName", "用户登录");
                }
                mainActivity.startActivity(intent);
                AnimationHelper.enterFromRight(mainActivity);
                break;
            case R.id.welfare_img:
                openWelfarePage();
                break;
            case R.id.welfare_dialog_img:
                // Marks the tap so that the next MSG_NEW_USER reply can reopen the page or show
                // the not-a-new-user toast.
                welfareClicked = true;
                openWelfarePage();
                break;
        }
    }

    /**
     * Every case except default ends by returning true, including when recyclerView is null or the
     * user type matches no branch.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            // Scrolls the feed back to the top when this message arrives.
            case android.R.dimen.notification_large_icon_width:
                if (null != recyclerView) {
                    recyclerView.scrollToPosition(0);
                    return true;
                }
                break;
            case MSG_NEW_USER:
                Entity.NewUser newUser = (Entity.NewUser) msg.obj;
                // Type 0 keeps the welfare icon visible. A pending tap reopens the welfare page;
                // otherwise the reward dialog appears at most once per yyyyMMdd day.
                if(newUser.userType == 0){
                    if(welfareClicked){
                        welfareClicked = false;
                        openWelfarePage();
                    }else {
                        //每天只显示一次
                        String newDate = AppUtils.formatDate("yyyyMMdd");
                        String lastDate = UserPrefs.getRewardDate();
                        // The reward is shown only when userLoginDay > 0. Example: with a login
                        // day of 3 and no reward shown today, the date is stored, the dialog shows
                        // image 2, and the reward text is formatted with 3.
                        if(!lastDate.equals(newDate) && newUser.userLoginDay > 0){
                            UserPrefs.setRewardDate(newDate);
                            showWelfareDialog();
                            showWelfareImage(2);
                            // rewardText is bound by the showWelfareDialog call above; reversing
                            // these calls would leave it null here.
                            rewardText.setText(String.format(mainActivity.getString(R.string.welfare_reward), newUser.userLoginDay));
                        }
                    }

                    welfareImage.setVisibility(View.VISIBLE);
                    return true;
                }else if(newUser.userType == 1){
                    // Type 1 hides the icon and closes any open dialog.
                    welfareImage.setVisibility(View.GONE);
                    if(welfareDialog != null){
                        welfareDialog.dismiss();
                        return true;
                    }
                }else if(newUser.userType == 2){
                    // Type 2 also hides the icon and closes the dialog, and only a pending tap
                    // gets the toast.
                    welfareImage.setVisibility(View.GONE);
                    if(welfareDialog != null){
                        welfareDialog.dismiss();
                    }

                    if(welfareClicked){
                        welfareClicked = false;
                        ToastUtil.show("您不是新用户，不能享受新人福利哦");
                        return true;
                    }
                }

                break;
            // re-check the new-user welfare
            case 0x03000000:
                // Sends a fresh server request; its reply comes back through MSG_NEW_USER.
                requestNewUser();
                return true;
            default:
                // Unknown messages go to the base fragment's handler, which decides the return
                // value.
                return super.handleMessage(msg);
        }

        return true;
    }
}
