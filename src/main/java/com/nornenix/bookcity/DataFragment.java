/*
 * Shows one tab of the book city page as a Tangram-driven RecyclerView. The tab's layout is first
 * drawn from a cached JSON file (or, for the first tab, a bundled asset), then refreshed from the
 * server through BookcityDataCallback and CacheAndRenderRunnable; pull-to-refresh and a reload
 * message repeat that request. Lazily loaded cards get a placeholder, and paged cards get
 * recommendation pages through RecommendCallback and PageDataRunnable, which share isLoadingMore
 * and loadPageCount with this class. On the first tab, scroll position and the selected banner
 * drive header messages, using bannerUrls and a color cache kept in step with BookCityDatabase.
 */
package com.nornenix.bookcity;

import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.tmall.wireless.tangram.TangramBuilder;
import com.tmall.wireless.tangram.TangramEngine;
import com.tmall.wireless.tangram.dataparser.concrete.Card;
import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.support.async.AsyncLoader;
import com.tmall.wireless.tangram.support.async.AsyncPageLoader;
import com.tmall.wireless.tangram.support.async.CardLoadSupport;
import com.nornenix.app.ReadApplicationLike;
import com.nornenix.app.base.XXSYFragmentBase;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookcity.data.AuthorView;
import com.nornenix.bookcity.data.BannerCard;
import com.nornenix.bookcity.data.BannerImgView;
import com.nornenix.bookcity.data.BannerRoundImgView;
import com.nornenix.bookcity.data.BannerView2;
import com.nornenix.bookcity.data.BookHorizontalShortView;
import com.nornenix.bookcity.data.BookHorizontalView;
import com.nornenix.bookcity.data.BookHorizontalView2;
import com.nornenix.bookcity.data.BookHorizontalView3;
import com.nornenix.bookcity.data.BookHorizontalView4;
import com.nornenix.bookcity.data.BookVerticalView;
import com.nornenix.bookcity.data.BookVerticalView2;
import com.nornenix.bookcity.data.GalleryView;
import com.nornenix.bookcity.data.HeadView;
import com.nornenix.bookcity.data.HeadView2;
import com.nornenix.bookcity.data.HeadView3;
import com.nornenix.bookcity.data.HeadView4;
import com.nornenix.bookcity.data.HeadView5;
import com.nornenix.bookcity.data.HeadView6;
import com.nornenix.bookcity.data.HeadView7;
import com.nornenix.bookcity.data.HeadView8;
import com.nornenix.bookcity.data.HuodongImgView;
import com.nornenix.bookcity.data.HuodongTxtView;
import com.nornenix.bookcity.data.LabelView;
import com.nornenix.bookcity.data.LinearScrollCard;
import com.tmall.wireless.tangram.view.LinearScrollView;
import com.nornenix.bookcity.data.NavigateItemView;
import com.nornenix.bookcity.data.NoticeView;
import com.nornenix.bookcity.data.NoticeWebView;
import com.nornenix.bookcity.data.RecommendView;
import com.nornenix.bookcity.data.TabView;
import com.nornenix.bookcity.data.TabView1;
import com.nornenix.bookcity.data.ThemeItemView;
import com.nornenix.bookcity.data.TopicView;
import com.nornenix.bookcity.data.TypeView;
import com.nornenix.bookcity.data.autoscroll.AutoScrollView;
import com.nornenix.bookcity.data.notice.AutoUpdateNoticeView;
import com.nornenix.bookcity.data.overlayview.CenterAlignView;
import com.nornenix.bookcity.data.overlayview.GalleryView2;
import com.nornenix.bookcity.data.overlayview.LeftAlignView;
import com.nornenix.bookcity.data.overlayview.ReverseOverlayView;
import com.nornenix.bookcity.BannerListenerRegistry;
import com.nornenix.bookcity.WebLinkClickSupport;
import com.nornenix.GlobalSettings;
import com.nornenix.UserSession;
import com.nornenix.R;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.view.XXSYHeartbeatProgressBar;
import com.nornenix.view.XXSYPagerSlidingTabStrip;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import network.state.NetworkState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataFragment extends XXSYFragmentBase {
    /**
     * Tab index taken from the arguments in setUserVisibleHint; it names the cache file and is
     * sent with the data request.
     */
    private int index;
    RecyclerView recyclerView;
    TangramEngine tangramEngine;
    private TangramBuilder.InnerBuilder innerBuilder;

    private PtrClassicFrameLayout pullToRefreshLayout;
    private XXSYHeartbeatProgressBar heartbeatProgressBar;

    /**
     * Page number sent with the next recommendation request; PageDataRunnable advances it after
     * each non-empty page and a full layout refresh resets it to 0.
     */
    int loadPageCount = 0;
    /**
     * Src URLs of the first card's items on tab 0, rebuilt on every layout load; syncColorCache
     * keeps stored colors only for these URLs.
     */
    ArrayList<String> bannerUrls = new ArrayList<>();
    /**
     * Banner URL to header color, filled by syncColorCache from the database and by
     * BannerImageTarget after a download.
     */
    private HashMap<String, BookCityDatabase.HeadColorRecord> colorCacheMap = new HashMap<>();

    private LinearLayout loadingView;
    private Animation loadingEnterAnim;
    private Animation loadingExitAnim;

    /**
     * Slot of this fragment in XXSYBookCityFragment.pageLoaded, which makes each tab load only
     * once.
     */
    private int currentPos;
    private boolean firstLoad = true;

    private int scrollOffset;
    /**
     * True while tab 0's list is scrolled away from its top; the scroll listener sends its message
     * only on the change to true, and BannerItemListener stops sending colors while it is set.
     */
    boolean scrolledDown;

    /**
     * Last banner position selected in any tab; written by BannerItemListener.
     */
    public static int clickedPos;

    /**
     * Log settings shared with the helper classes in this package, tagged with this class name.
     */
    final Logger.LogConfig logger2 = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return DataFragment.class.getSimpleName();
        }
    };

    /**
     * index picks the tab data file and the server request; pos is this fragment's slot in
     * XXSYBookCityFragment.pageLoaded. Both are read back from the arguments, so instances must come
     * from this factory.
     */
    public static DataFragment newInstance(int index, int pos) {
        DataFragment fragment = new DataFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putInt("pos", pos);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean handleMessage2(Message msg) {
        switch (msg.what) {
            // reload the book city data from the server
            case 50659328:
                requestBookCityData();
                break;

            // hide the loading indicators
            case 51380224:
                setLoadingState(false);
                break;

            // scroll the list back to the top
            case 50724864:
                if(recyclerView != null) {
                    recyclerView.scrollToPosition(0);
                }
                break;

            default:
                return super.handleMessage2(msg);
        }
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This is where index and currentPos get their values, re-read from the arguments on every
        // call.
        index = getArguments().getInt("index");
        currentPos = getArguments().getInt("pos");

        Logger.info(logger2, "DataFragment: isClick:"+XXSYPagerSlidingTabStrip.clickPosition +";isVisible:"+isVisible()+";isVisibleToUser:"+isVisibleToUser+";mIndex:"+index+";mCurrentPos:"+currentPos+";XXSYBookCityFragment.sloaded[mCurrentPos]:"+XXSYBookCityFragment.pageLoaded[currentPos]);
        // The first visible call for a slot sets its pageLoaded flag, so later visibility changes
        // skip loadLocalData until initViews clears the flag again.
        if (isVisibleToUser && isVisible() && !XXSYBookCityFragment.pageLoaded[currentPos]){
            XXSYBookCityFragment.pageLoaded[currentPos] = true;

            try {
                StringBuilder path = new StringBuilder(
                        Environment.getExternalStorageDirectory()+"");
                path = path.append(File.separator).append("nornenix").append(File.separator).append("book_city_").append(index).append(".json");
                File file = new File(path.toString());
                // The progress bar is shown only for a slot other than the first that has no
                // cached book_city_<index>.json yet, so the tab is not blank while the server
                // request runs.
                if(currentPos != 0 && heartbeatProgressBar != null && !file.exists()) {
                    heartbeatProgressBar.setVisibility(View.VISIBLE);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            loadLocalData(index);
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.debug(logger2, "Datafragment oncreatview");
        View view = inflater.inflate(R.layout.data_fragment, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The engine is built in initViews, so it is null if no view was ever created.
        if (tangramEngine != null) {
            tangramEngine.destroy();
        }
    }

    private boolean isClickTooFrequent() {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime > 200) {
            lastClickTime = currentTime;
            return false;
        }
        return true;
    }

    long lastClickTime;

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        loadingView = (LinearLayout) view.findViewById(R.id.loading);
        loadingEnterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bookcity_loading_enter);
        loadingExitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bookcity_loading_exit);
        heartbeatProgressBar = (XXSYHeartbeatProgressBar) view.findViewById(R.id.heartbeat_progress_bar);
        pullToRefreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.pull_to_refresh);
        pullToRefreshLayout.setEnabledNextPtrAtOnce(true);
        pullToRefreshLayout.setLastUpdateTimeRelateObject(this);
        // A pull sets pullRefreshing before refresh, so that tab 0 sends the header refresh
        // message instead of requesting its own data.
        pullToRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pullRefreshing = true;
                refresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull can start only when the RecyclerView itself cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }
        });
        new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                NetworkUtil.getStatusBarHeight(activity));

        // Each type string the layout JSON uses is mapped here to a view class; container-banner2
        // and container-scroll2 register both a cell and a card class. All of this must happen
        // before build below.
        innerBuilder = TangramBuilder.newInnerBuilder(getContext());

        // Register all concrete types of cell.
        innerBuilder.registerCell("single-img-view", BannerImgView.class);
        innerBuilder.registerCell("single-round-img-view", BannerRoundImgView.class);
        innerBuilder.registerCell("container-banner2", BannerView2.class);
        innerBuilder.registerCard("container-banner2", BannerCard.class);
        innerBuilder.registerCell("navigation-view", NavigateItemView.class);

        innerBuilder.registerCell("huodong-txt-view", HuodongTxtView.class);
        innerBuilder.registerCell("huodong-img-view", HuodongImgView.class);
        innerBuilder.registerCell("recommend-view", RecommendView.class);
        innerBuilder.registerCell("notice-auto-update-view", AutoUpdateNoticeView.class);
        innerBuilder.registerCell("notice-web-view", NoticeWebView.class);

        innerBuilder.registerCell("title-view", HeadView.class);
        innerBuilder.registerCell("title-view2", HeadView2.class);
        innerBuilder.registerCell("title-view3", HeadView3.class);
        innerBuilder.registerCell("title-view4", HeadView4.class);
        innerBuilder.registerCell("title-view5", HeadView5.class);
        innerBuilder.registerCell("title-view6", HeadView6.class);
        innerBuilder.registerCell("title-view7", HeadView7.class);
        innerBuilder.registerCell("title-view8", HeadView8.class);
        innerBuilder.registerCell("label-view", LabelView.class);

        innerBuilder.registerCell("book-h-view", BookHorizontalView.class);
        innerBuilder.registerCell("book-h-view2", BookHorizontalView2.class);
        innerBuilder.registerCell("book-h-view3", BookHorizontalView3.class);
        innerBuilder.registerCell("book-h-view4", BookHorizontalView4.class);
        innerBuilder.registerCell("book-v-view", BookVerticalView.class);
        innerBuilder.registerCell("book-v-view2", BookVerticalView2.class);
        innerBuilder.registerCell("book-short-h-view", BookHorizontalShortView.class);

        innerBuilder.registerCell("theme-view", ThemeItemView.class);
        innerBuilder.registerCell("topic-view", TopicView.class);
        innerBuilder.registerCell("notice-view", NoticeView.class);

        innerBuilder.registerCell("tab-view", TabView.class);
        innerBuilder.registerCell("tab-view1", TabView1.class);
        innerBuilder.registerCell("gallery-view", GalleryView.class);
        innerBuilder.registerCell("gallery-view2", GalleryView2.class);

        innerBuilder.registerCell("center-align-view", CenterAlignView.class);
        innerBuilder.registerCell("left-align-view", LeftAlignView.class);
        innerBuilder.registerCell("reverse-overlay-view", ReverseOverlayView.class);

        innerBuilder.registerCell("auto-scroll-view", AutoScrollView.class);
        innerBuilder.registerCell("author-view", AuthorView.class);
        innerBuilder.registerCell("type-view", TypeView.class);

        innerBuilder.registerCell("container-scroll2", LinearScrollView.class);
        innerBuilder.registerCard("container-scroll2", LinearScrollCard.class);

        tangramEngine = innerBuilder.build();
        tangramEngine.setSupportRx(true);
        int networkType = NetworkUtil.getNetworkType();
        NetworkState.setNetworkType(networkType);
        // Lazily loaded cards go to loadCardData and paged cards to loadPageData.
        CardLoadSupport cardLoadSupport = new CardLoadSupport(new AsyncLoader() {
            @Override
            public void loadData(final Card card, @NonNull final AsyncLoader.LoadedCallback callback) {
                loadCardData(card, callback);
            }
        }, new AsyncPageLoader() {
            @Override
            public void loadData(final int page, @NonNull final Card card, @NonNull final AsyncPageLoader.LoadedCallback callback) {
                loadPageData(page, card, callback);
            }
        });

        // add card load support, which will support card load func.
        tangramEngine.addCardLoadSupport(cardLoadSupport);

        tangramEngine.addSimpleClickSupport(new WebLinkClickSupport());

        // Enable auto load more when reach bottom when your card data are all loaded.
        tangramEngine.enableAutoLoadMore(true);

        tangramEngine.bindView(this.recyclerView);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The load-more footer appears only when scrolling has stopped at the very bottom
                // while a page request is pending; HideLoadingViewRunnable hides it again.
                if(isLoadingMore && newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                    showLoadingView();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int vScrollPos = recyclerView.computeVerticalScrollOffset();
                Logger.debug(logger2, "mRecyclerView.addOnScrollListener:onScrolled>"+vScrollPos);
                // Header messages go out only while the book city's first page is current. The
                // away message is sent once per move from the top, while the top message repeats
                // on every scroll event at offset 0.
                if (XXSYBookCityFragment.currentPage == 0) {
                    if(vScrollPos > 0) {
                        if (!scrolledDown) {
                            scrolledDown = true;
                            // list scrolled away from the top
                            broadcastMessage(50855936, null);
                        }
                    } else {
                        scrolledDown = false;
                        // list is back at the top
                        broadcastMessage(50921472, null);
                    }
                }
                tangramEngine.onScrolled();
            }
        });

        // The banner listener is registered before the loadLocalData call below can render data.
        initBanner();

        Logger.debug(logger2, "DataFragment: oncreateView mCurrentPos"+currentPos);
        // A new view marks its slot as not loaded; if it is the tab the strip last clicked, it
        // loads at once and sets the flag so setUserVisibleHint does not load it a second time.
        XXSYBookCityFragment.pageLoaded[currentPos] = false;
        if(currentPos == XXSYPagerSlidingTabStrip.clickPosition) {
            Logger.debug(logger2, "DataFragment: oncreateview isClick:"+currentPos);
            loadLocalData(index);
            XXSYBookCityFragment.pageLoaded[XXSYPagerSlidingTabStrip.clickPosition] = true;
        }
    }

    /**
     * True from the start of a page request until RecommendCallback gets the reply; it blocks a
     * second request and lets the footer show.
     */
    boolean isLoadingMore;

    /**
     * Fetches nothing: after 200 ms every lazy card is answered with one empty one-column
     * container on a white background, or with a non-retryable failure if parsing gives null.
     */
    private void loadCardData(final Card card, @NonNull final AsyncLoader.LoadedCallback callback) {
        Logger.verbose(logger2, "loadCardData----->" + card.load);
        // Build a placeholder one-column card asynchronously
        postRunnableDelayed(new Runnable() {
            @Override
            public void run() {
                Log.w("Load Card", card.load);
                List<BaseCell> cells = null;
                JSONArray dataArray = null;
                try {
                    dataArray = new JSONArray();
                    JSONObject dataObj = new JSONObject();
                    dataObj.put("type", "container-oneColumn");
                    JSONObject style1 = new JSONObject();
                    style1.put("background-color", "#FFFFFF");
                    // The style is stored as its string form, not as a nested object.
                    dataObj.put("style", style1.toString());
                    dataArray.put(dataObj);

                    cells = tangramEngine.parseComponent(dataArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (cells == null) {
                    callback.fail(false);

                } else {
                    // Load cells succeed.
                    callback.finish(cells);
                }

            }
        }, 200);
    }

    /**
     * Only one page request runs at a time; a call made while one is pending reports a retryable
     * failure. The request sends loadPageCount rather than the page argument, and
     * RecommendCallback clears isLoadingMore.
     */
    private void loadPageData(final int page, @NonNull final Card card, @NonNull final AsyncPageLoader.LoadedCallback callback) {
        Logger.verbose(logger2, "-----loadPageData------>page: " + page + ", isLoadingMore:" + isLoadingMore);
        if (isLoadingMore) {
            callback.fail(true);
            return;
        }
        isLoadingMore = true;
        // Example: after two successful pages loadPageCount is 2, so the request carries "2"
        // whatever page Tangram passed in.
        WebWrapper.BookcityRecommendReq reqBody = new WebWrapper.BookcityRecommendReq(UserSession.getUserId(), String.valueOf(loadPageCount));
        WebWrapper.getBookcityRecommend(reqBody, new RecommendCallback(this, callback, card, page));
    }

    /**
     * Returns the same map that getColorCacheEntry reads, so BannerImageTarget's entries are found
     * on later selections.
     */
    HashMap getColorCache() {
        return colorCacheMap;
    }


    /**
     * Returns at once when the activity is gone or finishing. Turning loading off hides the
     * progress bar and ends a running pull refresh. Turning it on shows the progress bar only when
     * neither a pull refresh nor the bar is already showing.
     */
    void setLoadingState(boolean isLoading) {
        if (activity == null || activity.isFinishing()) return;
        if (!isLoading) {
            if (heartbeatProgressBar.getVisibility() == View.VISIBLE) {
                heartbeatProgressBar.setVisibility(View.GONE);
            }

            if (pullToRefreshLayout.isRefreshing()) pullToRefreshLayout.refreshComplete();
        } else {
            if (pullToRefreshLayout.isRefreshing() || heartbeatProgressBar.getVisibility() == View.VISIBLE) {
            } else {
                heartbeatProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showLoadingView() {
        // The isShown check keeps the enter animation from restarting while the footer is already
        // up.
        if (!loadingView.isShown()) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startAnimation(loadingEnterAnim);
        }
    }

    /**
     * Sends "1" when the current version key matches the saved one, else "0" after saving the new
     * key. Example: the saved key differs, so this request sends "0" and stores the key, and the
     * next request sends "1".
     */
    private void requestBookCityData() {
        String localVer = NetworkUtil.getVersionKey();
        String sameVersion = "0";
        if(localVer.equals(GlobalSettings.getSavedVersionKey())) {
            sameVersion = "1";
        }
        if("0".equals(sameVersion)) {
            GlobalSettings.saveVersionKey(localVer);
        }

        WebWrapper.BookcityDataReq reqBody = new WebWrapper.BookcityDataReq(UserSession.getUserId(),
                sameVersion,
                ""+index);
        WebWrapper.getBookcityData(reqBody, new BookcityDataCallback(this));
    }

    /**
     * Called through HideLoadingViewRunnable after each recommendation reply; the isShown check
     * skips the exit animation when the footer is already hidden.
     */
    void hideLoadingView() {
        if (loadingView.isShown()) {
            loadingView.setVisibility(View.GONE);
            loadingView.startAnimation(loadingExitAnim);
        }
    }

    /**
     * Renders the cached layout for a tab, then asks the server for a fresh one. Only tab 0 falls
     * back to the bundled asset book_city_0.json when the cache is empty or missing; other tabs
     * start blank. Any error, including bad JSON, is printed and ends the method, so no server
     * request is made in that case.
     */
    public void loadLocalData(int tabIndex) {
        Logger.debug(logger2, "load(data):"+tabIndex+"》》mCurrentPos:"+ currentPos);
        try {
            String json = NetworkUtil.readFile("book_city_"+tabIndex,
                    "nornenix");
            if((json == null || json.isEmpty()) && tabIndex == 0){
                json = new String(NetworkUtil.readAsset("book_city_"+tabIndex+".json"));
            }
            if (!TextUtils.isEmpty(json)) {
                JSONArray arForm = new JSONArray(json);
                tangramEngine.setData(arForm);
                // Same banner URL extraction as CacheAndRenderRunnable: the items of the first
                // card give the Src list, and a missing card or item list gives an empty one.
                if (tabIndex == 0) {
                    JSONObject swiper = arForm.optJSONObject(0);
                    JSONArray arItems = swiper != null ? swiper.optJSONArray("items") : null;
                    if (arItems == null) {
                        arItems = new JSONArray();
                    }
                    Logger.debug(logger2, "load items size:"+arItems.length());
                    bannerUrls.clear();
                    for (int i = 0; i < arItems.length(); i++) {
                        JSONObject itemObj = arItems.optJSONObject(i);
                        String imgUrl = itemObj.optString("Src");
                        Logger.debug(logger2, "load items url:"+imgUrl);
                        bannerUrls.add(imgUrl);
                    }
                    syncColorCache();
                }
            }

            if (NetworkUtil.isNetworkAvailable()) {
                // When a header refresh is pending on tab 0, the flag is cleared and the header
                // message is sent in place of this tab's own request.
                if (ReadApplicationLike.needUpdateBookCityHead && index == 0) {
                    ReadApplicationLike.needUpdateBookCityHead = false;
                    // let the header refresh first
                    broadcastMessage(50593792, null);
                } else {
                    requestBookCityData();
                }
            } else {
                Logger.debug(logger2, "无网络，同步数据失败");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by the pull handler and cleared by refresh on tab 0; it marks a refresh that started
     * from a pull.
     */
    boolean pullRefreshing;

    /**
     * Without a network a toast is shown and the loading state ends at once, which also closes a
     * running pull refresh.
     */
    private void refresh() {
        if (NetworkUtil.isNetworkAvailable()) {
            if (index == 0 && pullRefreshing) {
                pullRefreshing = false;
                broadcastMessage(50593792, null);
            } else {
                requestBookCityData();
            }
        } else {
            ToastUtil.show("网络异常");
            setLoadingState(false);
        }
    }

    /**
     * Walks every stored color: one whose key matches a current banner URL is copied into the map,
     * and any other is deleted from the database. Example: stored keys a and b with bannerUrls
     * holding only a keeps a in the map and deletes b. A null list from getAll skips the whole
     * pass.
     */
    void syncColorCache() {
        List<BookCityDatabase.HeadColorRecord> allHeadColor = BookCityDatabase.getInstance().getAll();
        if (allHeadColor != null && bannerUrls != null) {
            for (BookCityDatabase.HeadColorRecord color : allHeadColor) {
                boolean delete = true;
                for (String url : bannerUrls) {
                    if (url.equals(color.key)) {
                        delete = false;
                        this.colorCacheMap.put(color.key, color);
                    }
                }
                if (delete) {
                    BookCityDatabase.getInstance().deleteByKey(color.key);
                }
            }
        }

    }

    /**
     * Gives null for an empty key, an empty map or an uncached URL; BannerItemListener then
     * downloads the image to get the color.
     */
    BookCityDatabase.HeadColorRecord getColorCacheEntry(String key) {
        if (!TextUtils.isEmpty(key)) {
            if (colorCacheMap != null && !colorCacheMap.isEmpty()) {
                return colorCacheMap.get(key);
            }
        }
        return null;
    }

    int getIndex() {
        return index;
    }


    /**
     * The registry is put into the engine as a service, and the BannerItemListener is attached
     * under the key banner_1.
     */
    void initBanner() {
        BannerListenerRegistry listenerRegistry = new BannerListenerRegistry();
        tangramEngine.register(BannerListenerRegistry.class, listenerRegistry);

        listenerRegistry.addListener(new BannerItemListener(this), "banner_1");
    }
}
