/*
 * Hosts a bookshelf screen with three swipeable pages, history, favourites and local books, in a
 * ViewPager tied to a tab strip, plus a drop-down menu for batch editing, sorting, view mode and
 * display toggles. The field currentTabIndex chooses which shelf view receives menu actions,
 * edit-mode changes and select, delete or move requests. onHandleMessage is the central
 * dispatcher: shelf views, network callbacks and worker threads send it integer codes, and it
 * updates the views, the progress dialog and the host activity's bottom layout. Settings are kept
 * in the "setting" and "guide" preference files. Folder data is read from and written to
 * bookcaseHandlerHolder, and the folder list is mirrored as per-user JSON.
 */
package com.nornenix.bookshelf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.nornenix.R;
import com.nornenix.UserSession;
import com.nornenix.ActivityHelper;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.PermissionUtils;
import com.nornenix.ToastUtil;
import com.nornenix.app.AppBuildConfig;
import com.nornenix.app.BaseBuildConfig;
import com.nornenix.app.BookCacheManager;
import com.nornenix.app.ReadApplicationLike;
import com.nornenix.app.XXSYLoadPageActivity;
import com.nornenix.app.XXSYMainActivity;
import com.nornenix.app.base.XXSYFragmentBase;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookshelf.callback.BookShelfCallback;
import com.nornenix.bookshelf.views.BaseShelfView;
import com.nornenix.bookshelf.views.FavShelfView;
import com.nornenix.bookshelf.views.HistoryShelfView;
import com.nornenix.bookshelf.views.LocalShelfView;
import com.nornenix.login.LoginHelper;
import com.nornenix.theme.ThemeManager;
import com.nornenix.thirdplatform.AnalyticsTracker;
import com.nornenix.thirdplatform.scan.activity.CaptureActivity;
import com.nornenix.view.LoadingDialog;
import com.nornenix.view.PagerSlidingTabStrip;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registers itself as the tab strip's page-change listener and implements BookShelfCallback, so
 * book-open events are routed through onBookUpdated. Click events arrive through onClick, which
 * first passes each click to the base fragment.
 */
public class XXSYBookShelfFragment extends XXSYFragmentBase implements ViewPager.OnPageChangeListener,
        BookShelfCallback {
    /**
     * Every message code here is an offset from this base, so the codes stay distinct from one
     * another; for example MSG_SELECT_ALL is 33619968 + 5 = 33619973. A new code needs an offset
     * that no other constant here already uses.
     */
    private static final int MSG_BASE = 33619968;
    private View rootView;
    public static final int MSG_SELECT_ALL = MSG_BASE + 5;
    public static final int MSG_CANCEL_ALL = MSG_BASE + 6;
    public static final int MSG_SHELF_RECOMMEND = MSG_BASE + 7;
    public static final int MSG_UNUSED_D = MSG_BASE + 8;
    public static final int MSG_UPDATE_LOCAL_VIEW = MSG_BASE + 9;
    public static final int MSG_JOIN_IN_FAV = MSG_BASE + 10;
    public static final int MSG_CLOSE_ANIMATION_REFRESH_HISTORY = MSG_BASE + 11;
    public static final int MSG_FAV_READY = MSG_BASE + 12;
    public static final int MSG_FAV_FAIL = MSG_BASE + 13;
    public static final int MSG_FAV_SUCCESS = MSG_BASE + 14;
    public static final int MSG_FAV_FAILED = MSG_BASE + 15;
    public static final int MSG_HIDE_FAV_CATEGORY_LAYOUT = MSG_BASE + 16;
    /**
     * These three codes are private and are only posted from inside this class: by the batch-move
     * and batch-delete threads and by the recommendation callback.
     */
    private static final int MSG_BATCH_MOVE_OK = MSG_BASE + 17;
    private static final int MSG_BATCH_DELETE_OK = MSG_BASE + 18;
    private static final int MSG_SHELF_RECOMMEND_RSP = MSG_BASE + 19;
    /**
     * Sizes the pageViews and tabTitleViews caches. It must equal the number of pages that
     * initPages adds and the length of the shelf_tab string array, because getTabView and
     * getPageTitle index both arrays by pager position.
     */
    private static final int TAB_COUNT = 3;
    private static final int NO_TAB = -1;
    private static final int TAB_TEXT_SIZE = 14;
    /**
     * Holds the "setting" file, which stores grid mode, recommendations, the open animation,
     * folder priority and the favourites sort type. guidePrefs holds the separate "guide" file for
     * the first-use hint.
     */
    private SharedPreferences settingPrefs;
    private SharedPreferences guidePrefs;
    private boolean gridMode;
    private boolean recommendEnabled;
    private LinearLayout qiandaoLayout;
    private LinearLayout saomaLayout;
    private ImageView titleBgImg;
    private RelativeLayout titleLayout;
    private ImageView shelfBgImg;
    private TextView cancelEditText;
    private LinearLayout menuLayout;
    private LinearLayout hintDotLayout;
    private ViewPager viewPager;
    private RelativeLayout mainView;
    private LinearLayout fav_show_menu_layout;
    /**
     * Replaced as a whole whenever folders are re-read from bookcaseHandlerHolder. Several paths
     * check it for null after a reload and put an empty list in its place.
     */
    private List<Entity.BookFolder> bookFolders = new ArrayList<Entity.BookFolder>();
    private Entity.User user;
    /**
     * These indexes match the order in which initPages adds the page roots to pageViewList, so a
     * pager position equals the tab constant.
     */
    public static final int TAB_HISTORY = 0;
    public static final int TAB_FAV = 1;
    public static final int TAB_LOCAL = 2;
    private PagerSlidingTabStrip pageSlidingTabs;
    private HistoryShelfView historyShelfRef;

    private boolean progressShowing = false;
    /**
     * Created on first use and then reused by both showLoadingMessage overloads, so only one
     * loading dialog exists per fragment.
     */
    LoadingDialog progressDialog = null;
    private String[] shelfTabTitles;
    /**
     * Caches the inflated tab header of each position so getTabView inflates a header once and
     * afterwards only re-applies its text and style.
     */
    private View[] pageViews = new View[TAB_COUNT];
    private TextView[] tabTitleViews = new TextView[TAB_COUNT];
    private ArrayList<View> pageViewList = new ArrayList<View>();
    private ViewPagerScroller pagerScroller = null;
    /**
     * The tab that menu actions, edit mode and message handlers act on. It changes when a page
     * scroll settles to idle and when the view state is restored, so during a swipe it can differ
     * from viewPager.getCurrentItem().
     */
    private int currentTabIndex = TAB_HISTORY;
    private MyPagerAdapter pagerAdapter;
    private FavShelfView favShelfView;
    private LocalShelfView localShelfView;
    /**
     * Stays null until the menu is first opened; toggleMenu uses the null check to look up and
     * wire all the menu views once.
     */
    private View menuContainer;
    private View bookshelfMenuContent;
    private LinearLayout menuBatchManage;
    private LinearLayout sortFavView;
    private LinearLayout sortUpdateTimeView;
    private LinearLayout sortNameView;
    private LinearLayout folderPriorityLayout;
    private ImageView folderPriorityImg;
    private TextView viewModeText;
    private LinearLayout viewModeView;
    private LinearLayout recommendLayout;
    private ImageView recommendImg;
    private LinearLayout openAnimLayout;
    private ImageView openAnimImg;
    private boolean openAnim = true;

    private Animation menuOpenAnim;
    private Animation menuCloseAnim;
    /**
     * Time in milliseconds of the last accepted FAV_MOVE_RSP, used to drop repeated move requests
     * that arrive close together.
     */
    long lastMoveTime;
    /**
     * The destination folder that the batch-move thread passes to moveBooksToFolder.
     */
    private Entity.BookFolder selectedFolder;

    public static final int MSG_BOOKCASE_GET = MSG_BASE + 1;
    public static final int MSG_HIDE_BOTTOM_LAYOUT = MSG_BASE + 2;
    public static final int MSG_DELETE = MSG_BASE + 3;
    public static final int MSG_MOVE = MSG_BASE + 4;
    /**
     * Logs at debug level under the class's simple name, which every Logger call in this class
     * uses as its tag.
     */
    private static final Logger.LogConfig LOG = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.DEBUG_LEVEL;
        }

        @Override
        public String tag() {
            return XXSYBookShelfFragment.class.getSimpleName();
        }
    };

    /**
     * Reads the preferences before building the pages because the views read them later. findViews
     * has to run before initPages, which uses hintDotLayout, viewPager and pageSlidingTabs, and
     * bindListeners then attaches this fragment to the views they created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(LOG, "bookshelf fragment oncreatview");
        rootView = inflater.inflate(R.layout.bookshelf, container, false);

        settingPrefs = this.activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
        guidePrefs = this.activity.getSharedPreferences("guide", Context.MODE_PRIVATE);
        gridMode = settingPrefs.getBoolean("bookshelf_grid_mode", false);
        recommendEnabled = settingPrefs.getBoolean("bookshelf_recommend", false);
        openAnim = settingPrefs.getBoolean("open_anim", true);
        // "shelf_total" is recorded every time the view is created; the list-mode event is
        // recorded only when grid mode is off.
        AnalyticsTracker.trackEventInContext(activity, "shelf_total");
        if (!gridMode) {
            AnalyticsTracker.trackEventInContext(activity, "shelf_list_mode_total");
        }

        findViews(rootView);
        initPages(inflater);
        bindListeners();

        return rootView;
    }

    /**
     * This fragment is the click listener for the header controls. It also registers itself with
     * the host activity, so the activity must be an XXSYMainActivity or the cast throws.
     */
    private void bindListeners() {
        menuLayout.setOnClickListener(this);
        cancelEditText.setOnClickListener(this);
        pageSlidingTabs.setOnPageChangeListener(this);
        saomaLayout.setOnClickListener(this);
        qiandaoLayout.setOnClickListener(this);
        ((XXSYMainActivity) activity).setBookShelfFragment(this);
    }

    /**
     * Looks up only the header and pager views; the drop-down menu's views are looked up later, in
     * toggleMenu.
     */
    private void findViews(View container) {
        menuLayout = (LinearLayout) container.findViewById(R.id.menu);
        pageSlidingTabs = (PagerSlidingTabStrip) container.findViewById(R.id.directory_tabs);
        viewPager = (ViewPager) container.findViewById(R.id.bookshelf_viewpager);
        cancelEditText = (TextView) container.findViewById(R.id.cancel_edit);
        mainView = (RelativeLayout) container.findViewById(R.id.bookshelf_main);
        titleLayout = (RelativeLayout) container.findViewById(R.id.bookshelf_title);
        shelfBgImg = (ImageView) container.findViewById(R.id.shelf_bg);
        titleBgImg = (ImageView) container.findViewById(R.id.shelf_title_bg);
        viewModeText = (TextView) container.findViewById(R.id.view_mode_text);
        hintDotLayout = (LinearLayout) container.findViewById(R.id.hint_dot_layout);
        qiandaoLayout = (LinearLayout) container.findViewById(R.id.qiandao);
        saomaLayout = (LinearLayout) container.findViewById(R.id.saoma);
    }

    /**
     * Builds the three shelf pages, binds them to the pager and tab strip, replaces the pager's
     * scroller and starts the recommendation fetch when a network is available.
     */
    private void initPages(LayoutInflater inflater) {
        if (bookFolders == null) {
            bookFolders = new ArrayList<Entity.BookFolder>();
        }
        shelfTabTitles = activity.getResources().getStringArray(R.array.shelf_tab);

        // UserSession.getUser() must not return null here, because bLogin is read directly.
        // Folders are loaded only for a logged-in user; otherwise bookFolders keeps its current
        // list.
        user = UserSession.getUser();
        if (user.bLogin) {
            bookFolders = bookcaseHandlerHolder.getBookFolders(user.Id);
        }

        // "history_guide" defaults to true, so the hint dot shows until the menu button is pressed
        // once; that click stores false.
        if (shouldShowHistoryGuide()) {
            hintDotLayout.setVisibility(View.VISIBLE);
        }

        // The views are created and added to pageViewList in tab order, which keeps position 0 as
        // history, 1 as favourites and 2 as local.
        historyShelfRef = new HistoryShelfView(activity, TAB_HISTORY);
        favShelfView = new FavShelfView(activity, TAB_FAV);
        localShelfView = new LocalShelfView(activity, TAB_LOCAL);

        pageViewList.add(historyShelfRef.getRootView());
        pageViewList.add(favShelfView.getRootView());
        pageViewList.add(localShelfView.getRootView());

        pagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        pageSlidingTabs.setViewPager(viewPager);
        pageSlidingTabs.setShouldExpand(true);

        // On first creation currentTabIndex is still TAB_HISTORY, so the pager opens on the
        // history page.
        viewPager.setCurrentItem(currentTabIndex);

        // Swap in a scroller with a fixed page switch duration.
        try {
            // Writes a ViewPagerScroller into ViewPager's private "mScroller" field by reflection,
            // so page changes run for the fixed duration of that scroller. If the field is missing
            // or cannot be set, a warning is logged and the default scroller stays in place.
            pagerScroller = new ViewPagerScroller(viewPager.getContext());
            Field vsField = ViewPager.class.getDeclaredField("mScroller");
            vsField.setAccessible(true);
            vsField.set(viewPager, pagerScroller);
            PagerAdapter pagerAdapter = viewPager.getAdapter();
            if (pagerAdapter == null) {
                throw new IllegalStateException("ViewPager does not have adapter instance.");
            }

        } catch (NoSuchFieldException e) {
            Logger.w(LOG, "Filed exception: " + e);
        } catch (IllegalArgumentException e) {
            Logger.w(LOG, "Filed exception: " + e);
        } catch (IllegalAccessException e) {
            Logger.w(LOG, "Filed exception: " + e);
        }

        // Results of this fetch come back asynchronously as MSG_SHELF_RECOMMEND_RSP; nothing is
        // requested while offline.
        if (NetworkUtil.isNetworkAvailable()) {
            loadShelfRecommend();
        }
    }

    /**
     * Menu item ids only arrive here after toggleMenu has bound them, so those cases need the menu
     * views that toggleMenu looks up.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Opening the menu also clears the first-use hint for good by storing false for
            // "history_guide".
            case R.id.menu:

                toggleMenu();
                if (hintDotLayout.getVisibility() == View.VISIBLE) {
                    hintDotLayout.setVisibility(View.GONE);
                    saveHistoryGuide(false);
                }
                break;
            case R.id.cancel_edit:

                setEditMode(false);
                setEditState(false);
                break;
            case R.id.bookshelf_menu:

                hideMenu();
                break;
            // Batch editing on the favourites tab needs a login; on the history and local tabs it
            // starts even when logged out.
            case R.id.batch_manage:

                hideMenu();
                if (!user.bLogin && currentTabIndex == TAB_FAV) {
                    ToastUtil.show(R.string.login_first);
                    break;
                }
                setEditMode(true);
                setEditState(true);
                break;
            // The indexes passed to selectFolder match the stored favsorttype values that
            // updateFavSortState reads: 0 highlights sort_fav, 1 sort_updatetime and 2 sort_name.
            case R.id.sort_updatetime:

                hideMenu();
                if (favShelfView != null) {
                    favShelfView.selectFolder(1);
                }
                break;
            case R.id.sort_name:

                hideMenu();
                if (favShelfView != null) {
                    favShelfView.selectFolder(2);
                }
                break;
            case R.id.sort_fav:

                hideMenu();
                if (favShelfView != null) {
                    favShelfView.selectFolder(0);
                }
                break;
            // Inverts the stored "folder_priority" value, which defaults to true, so the first
            // click yields false, and hands the result to favShelfView.reloadAdapter. This method
            // writes nothing back to preferences. The menu icon is updated only for a logged-in
            // user.
            case R.id.folder_priority:

                hideMenu();
                SharedPreferences prefs = this.activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
                boolean folderPriority = !prefs.getBoolean("folder_priority", true);
                if (user != null && user.bLogin) {
                    if (folderPriorityImg != null) {
                        folderPriorityImg.setSelected(folderPriority);
                    }
                }
                if (favShelfView != null) {
                    favShelfView.reloadAdapter(folderPriority);
                }
                if (folderPriority) {
                    AnalyticsTracker.trackEventInContext(activity, "bookshelf_fav_folder_priority_yes");
                } else {
                    AnalyticsTracker.trackEventInContext(activity, "bookshelf_fav_folder_priority_no");
                }
                break;
            // Flips the flag, shows it on the menu icon and stores it with commit, which writes
            // synchronously.
            case R.id.open_anim:
                hideMenu();
                openAnim = !openAnim;
                openAnimImg.setSelected(openAnim);
                SharedPreferences.Editor editor = settingPrefs.edit();
                editor.putBoolean("open_anim", openAnim);
                editor.commit();
                break;
            // When the flag turns on, the new value is passed to all three shelf views. When it
            // turns off, recommendations are fetched again if a network is available and arrive
            // later through MSG_SHELF_RECOMMEND_RSP. The flag is stored in both cases.
            case R.id.recommend_layout:
                hideMenu();
                recommendEnabled = !recommendEnabled;
                recommendImg.setSelected(recommendEnabled);
                if (recommendEnabled) {
                    historyShelfRef.setRecommendHidden(recommendEnabled);
                    favShelfView.setRecommendVisible(recommendEnabled);
                    localShelfView.setRecommendHidden(recommendEnabled);
                } else {
                    if (NetworkUtil.isNetworkAvailable()) {
                        loadShelfRecommend();
                    }
                }
                SharedPreferences.Editor editor2 = settingPrefs.edit();
                editor2.putBoolean("bookshelf_recommend", recommendEnabled);
                editor2.commit();
                break;
            // A user id of "0" counts as logged out; switching view mode is refused only when that
            // holds and the favourites tab is current.
            case R.id.view_mode:

                hideMenu();
                if ("0".equals(UserSession.getUserIdFrom(activity)) && currentTabIndex == TAB_FAV) {
                    ToastUtil.show("请先登录");
                } else {
                    toggleGridMode();
                }
                break;
            // An empty or "0" user id starts the login flow. Otherwise a page activity opens with
            // a web-view parameter object and the shared enter animation.
            case R.id.qiandao:
                if (TextUtils.isEmpty(UserSession.getUserId()) || "0".equals(UserSession.getUserId())) {
                    new LoginHelper(this.activity);
                } else {
                    Intent intent = new Intent(activity, XXSYLoadPageActivity.class);
                    intent.putExtra("web", new Entity.WebViewParams("http://hd.bookapp.example/app/task?ispc=6", "任务中心", 0));
                    activity.startActivity(intent);
                    ActivityHelper.applyEnterAnimation(activity);
                }
                break;
            // Uses the same login check as qiandao, then checks for the CAMERA permission. Without
            // it a request is made with request code 1 and the capture screen is not opened by
            // this click.
            case R.id.saoma:
                if (TextUtils.isEmpty(UserSession.getUserId()) || "0".equals(UserSession.getUserId())) {
                    new LoginHelper(this.activity);
                } else {
                    boolean camaraPermission = PermissionUtils.hasPermission(activity, Manifest.permission.CAMERA);
                    Logger.d(LOG, "camaraPermission:" + camaraPermission);
                    if (!camaraPermission) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
                    } else {
                        Intent intent = new Intent(activity, CaptureActivity.class);
                        activity.startActivity(intent);
                        ActivityHelper.applyEnterAnimation(activity);
                    }
                }
                break;
        }
    }

    /**
     * The analytics event is recorded when leaving grid mode, because gridMode still holds the old
     * value at that point. The new mode is stored, and then each shelf view is asked to redraw in
     * its own way.
     */
    private void toggleGridMode() {
        if (gridMode) {
            AnalyticsTracker.trackEventInContext(activity, "shelf_list_mode_day");
        }
        updateViewModeText();
        gridMode = !gridMode;
        SharedPreferences.Editor editor = settingPrefs.edit();
        editor.putBoolean("bookshelf_grid_mode", gridMode);
        editor.commit();
        historyShelfRef.refreshAdapter();
        localShelfView.cancelEdit();
        favShelfView.onResumeRefresh();
    }

    /**
     * Returns false until the menu has been opened once, because menuContainer is still null
     * before then.
     */
    public boolean isMenuShowing() {
        if (menuContainer == null) {
            return false;
        }
        if (menuContainer.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * On the first call it looks up the menu's views and makes this fragment the click listener
     * for each one. Later calls only switch the visibility.
     */
    private void toggleMenu() {

        if (menuContainer == null) {
            menuContainer = rootView.findViewById(R.id.bookshelf_menu);
            menuBatchManage = (LinearLayout) rootView.findViewById(R.id.batch_manage);
            fav_show_menu_layout = (LinearLayout) rootView.findViewById(R.id.fav_show_menu_layout);
            viewModeView = (LinearLayout) rootView.findViewById(R.id.view_mode);
            sortFavView = (LinearLayout) rootView.findViewById(R.id.sort_fav);
            sortUpdateTimeView = (LinearLayout) rootView.findViewById(R.id.sort_updatetime);
            sortNameView = (LinearLayout) rootView.findViewById(R.id.sort_name);
            folderPriorityLayout = (LinearLayout) rootView.findViewById(R.id.folder_priority);
            folderPriorityImg = (ImageView) rootView.findViewById(R.id.folder_priority_img);
            bookshelfMenuContent = rootView.findViewById(R.id.bookshelf_menu_content);
            recommendLayout = (LinearLayout) rootView.findViewById(R.id.recommend_layout);
            recommendImg = (ImageView) rootView.findViewById(R.id.recommend_img);
            openAnimLayout = (LinearLayout) rootView.findViewById(R.id.open_anim);
            openAnimImg = (ImageView) rootView.findViewById(R.id.open_anim_img);
            menuContainer.setOnClickListener(this);
            menuBatchManage.setOnClickListener(this);
            sortFavView.setOnClickListener(this);
            sortNameView.setOnClickListener(this);
            sortUpdateTimeView.setOnClickListener(this);
            folderPriorityLayout.setOnClickListener(this);
            recommendLayout.setOnClickListener(this);
            viewModeView.setOnClickListener(this);
            openAnimLayout.setOnClickListener(this);
        }

        // Opening shows the container and plays the open animation; closing from here hides both
        // views at once with no close animation, unlike hideMenu.
        if (menuContainer.getVisibility() == View.GONE) {
            menuContainer.setVisibility(View.VISIBLE);
            bookshelfMenuContent.setVisibility(View.VISIBLE);
            if (menuOpenAnim == null) {
                menuOpenAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_menu_open);
                menuOpenAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        updateViewModeText();
                        recommendImg.setSelected(recommendEnabled);
                        openAnimImg.setSelected(openAnim);
                        if (currentTabIndex == TAB_FAV) {
                            updateFavSortState();
                        } else if (currentTabIndex == TAB_LOCAL) {
                            dismissFavMenu();
                        } else {
                            hideFavMenu();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
            bookshelfMenuContent.startAnimation(menuOpenAnim);

        } else if (menuContainer.getVisibility() == View.VISIBLE) {
            menuContainer.setVisibility(View.GONE);
            bookshelfMenuContent.setVisibility(View.GONE);
        }
    }

    private void dismissFavMenu() {
        if (fav_show_menu_layout != null) {
            if (fav_show_menu_layout.getVisibility() == View.VISIBLE) {
                fav_show_menu_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the favourites-only sort section if it is showing. The null check covers calls made
     * before the menu has been opened.
     */
    private void hideFavMenu() {
        if (fav_show_menu_layout != null) {
            if (fav_show_menu_layout.getVisibility() == View.VISIBLE) {
                fav_show_menu_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The views are hidden only when the close animation ends, so isMenuShowing stays true while
     * it plays. Calling again during that time restarts the animation.
     */
    private void hideMenu() {
        if (isMenuShowing() == true) {
            if (menuCloseAnim == null) {
                menuCloseAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_menu_close);
                menuCloseAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        menuContainer.setVisibility(View.GONE);
                        bookshelfMenuContent.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
            bookshelfMenuContent.startAnimation(menuCloseAnim);
        }
    }

    /**
     * With a theme, the header colour and the two backgrounds are looked up by name in the theme's
     * package, using the theme-aware overloads on API 23 and above. A name that is not found makes
     * getIdentifier return 0, and the lookup then throws; the catch only clears the title
     * background. Without a theme, a fixed colour and transparent images are used.
     */
    private void updateHeaderBg(boolean isTheme) {
        try {
            if (isTheme) {
                ThemeManager tm = ThemeManager.getInstance(activity.getApplicationContext());
                Resources resources = tm.resources;
                String packageName = tm.packageName;
                if (resources != null) {
                    int headIdt = resources.getIdentifier("header_bg", "color", packageName);
                    int shelfBgIdt = resources.getIdentifier("book_shelf_bg", "drawable", packageName);
                    if (Build.VERSION.SDK_INT >= 23) {
                        titleLayout.setBackgroundColor(resources.getColor(headIdt, activity.getTheme()));
                        shelfBgImg.setImageDrawable(resources.getDrawable(shelfBgIdt, activity.getTheme()));
                    } else {
                        titleLayout.setBackgroundColor(resources.getColor(headIdt));
                        shelfBgImg.setImageDrawable(resources.getDrawable(shelfBgIdt));
                    }
                    int shelfTitleBgIdt = resources.getIdentifier("shelf_title_bg", "drawable", packageName);
                    if (Build.VERSION.SDK_INT >= 23) {
                        titleBgImg.setImageDrawable(resources.getDrawable(shelfTitleBgIdt, activity.getTheme()));
                    } else {
                        titleBgImg.setImageDrawable(resources.getDrawable(shelfTitleBgIdt));
                    }
                }
            } else {
                titleLayout.setBackgroundColor(Color.parseColor("#4FC2F1"));
                shelfBgImg.setImageResource(R.drawable.transparent);
                titleBgImg.setImageResource(R.drawable.transparent);
            }
        } catch (Exception e) {
            titleBgImg.setImageResource(R.drawable.transparent);
            e.printStackTrace();
        }
    }

    /**
     * In grid mode the label reads as list mode, and in list mode as grid mode.
     */
    private void updateViewModeText() {
        if (gridMode) {
            viewModeText.setText(R.string.list_mode);
        } else {
            viewModeText.setText(R.string.grid_mode);
        }
    }

    /**
     * Does nothing until the menu has been opened, because fav_show_menu_layout is set in
     * toggleMenu. A stored sort type outside 0 to 2 is shown like type 0, and folder priority
     * defaults to true, matching the default read in onClick.
     */
    private void updateFavSortState() {
        if (fav_show_menu_layout != null) {
            fav_show_menu_layout.setVisibility(View.VISIBLE);

            SharedPreferences pref = this.activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
            int favSortType = pref.getInt("favsorttype", 0);
            switch (favSortType) {
                case 0:
                    sortFavView.setSelected(true);
                    sortNameView.setSelected(false);
                    sortUpdateTimeView.setSelected(false);
                    break;
                case 1:
                    sortFavView.setSelected(false);
                    sortNameView.setSelected(false);
                    sortUpdateTimeView.setSelected(true);
                    break;
                case 2:
                    sortFavView.setSelected(false);
                    sortNameView.setSelected(true);
                    sortUpdateTimeView.setSelected(false);
                    break;
                default:
                    sortFavView.setSelected(true);
                    sortNameView.setSelected(false);
                    sortUpdateTimeView.setSelected(false);
                    break;
            }
            boolean isFavPriority = pref.getBoolean("folder_priority", true);
            folderPriorityImg.setSelected(isFavPriority);
        }
    }

    /**
     * History and local call deleteSelected before switching state, both when entering and when
     * leaving edit mode; favourites resets its selection with initItemSelected instead.
     */
    private void setEditState(boolean isEdit) {
        switch (currentTabIndex) {
            case TAB_HISTORY:
                historyShelfRef.deleteSelected();
                historyShelfRef.setEditState(isEdit);
                break;
            case TAB_FAV:
                favShelfView.initItemSelected();
                favShelfView.setEditState(isEdit);
                break;
            case TAB_LOCAL:
                localShelfView.deleteSelected();
                localShelfView.setEditState(isEdit);
                break;
            default:
                break;
        }
    }

    /**
     * Entering edit mode swaps the menu button for the cancel text and, if the activity's bottom
     * layout is hidden, shows it, sets its type to the current tab and resets the selected count
     * to 0. Leaving reverses this. Any Throwable, such as a failed activity cast, is printed and
     * swallowed.
     */
    private void setEditMode(boolean isEdit) {
        try {
            if (isEdit) {
                menuLayout.setVisibility(View.INVISIBLE);
                cancelEditText.setVisibility(View.VISIBLE);
                if (!((XXSYMainActivity) activity).isBottomLayoutShowing()) {
                    ((XXSYMainActivity) activity).showBottomLayout();
                    ((XXSYMainActivity) activity).setBottomLayoutType(currentTabIndex);
                    getCurrentShelfView().setSelectedCount(0);
                }
            } else {
                menuLayout.setVisibility(View.VISIBLE);
                cancelEditText.setVisibility(View.GONE);
                if (((XXSYMainActivity) activity).isBottomLayoutShowing()) {
                    ((XXSYMainActivity) activity).hideBottomLayout();
                    ((XXSYMainActivity) activity).restoreBottomTabs();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Each tab has its own select-all call; the favourites view is driven through its batch
     * methods.
     */
    private void selectAllItems() {
        switch (currentTabIndex) {
            case TAB_HISTORY:
                historyShelfRef.selectAll();
                break;
            case TAB_FAV:
                favShelfView.batchSelectAll2();
                break;
            case TAB_LOCAL:
                localShelfView.refreshCount();
                break;
            default:
                break;
        }
    }

    private void cancelAllSelection() {
        switch (currentTabIndex) {
            case TAB_HISTORY:
                historyShelfRef.deselectAll();
                break;
            case TAB_FAV:
                favShelfView.batchCancelAll2();
                break;
            case TAB_LOCAL:
                localShelfView.selectNone();
                break;
            default:
                break;
        }
    }

    /**
     * With nothing selected, each tab shows the same hint toast. History removes its selected
     * books at once, while favourites and local show a confirmation dialog first.
     */
    private void deleteSelectedItems() {
        switch (currentTabIndex) {
            case TAB_HISTORY:
                if (historyShelfRef.getSelectedCount() > 0) {
                    historyShelfRef.removeSelectedBooks();
                } else {
                    ToastUtil.show(R.string.batch_operate_hint);
                }
                break;
            case TAB_FAV:
                if (favShelfView.getSelectedCount() > 0) {
                    favShelfView.showDeleteDialog();
                } else {
                    ToastUtil.show(R.string.batch_operate_hint);
                }
                break;
            case TAB_LOCAL:
                if (localShelfView.getSelectedCount() > 0) {
                    localShelfView.showDeleteDialog();
                } else {
                    ToastUtil.show(R.string.batch_operate_hint);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stored in its own "book_fav_first" file; the flag reads as true until false has been saved.
     */
    private void saveFavFirstLoad(boolean isFirst) {
        SharedPreferences dataPrefs = this.activity.getSharedPreferences("book_fav_first", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = dataPrefs.edit();
        editor.putBoolean("book_fav_first_load", isFirst);
        editor.commit();
    }

    private boolean isFavFirstLoad() {
        SharedPreferences dataPrefs = this.activity.getSharedPreferences("book_fav_first", Context.MODE_PRIVATE);
        return dataPrefs.getBoolean("book_fav_first_load", true);
    }

    /**
     * Writes each folder's book count into bookFolders at the same index as folders and saves it,
     * then reloads the list. It relies on both lists having the same order and size; it is called
     * with bookFolders itself. An empty or null list only logs a warning.
     */
    private void syncBookFolders(List<Entity.BookFolder> folders) {

        if (null != folders && folders.size() != 0) {
            int i = 0;
            for (i = 0; i < folders.size(); i++) {
                List<Entity.Book> books = new ArrayList<Entity.Book>();
                books = bookcaseHandlerHolder.getBooksOfFolder(folders.get(i).folderName, folders.get(i).userId);
                int bookCount = books.size();
                bookFolders.get(i).childCount = bookCount;
                bookcaseHandlerHolder.saveFolder(bookFolders.get(i));
            }
            bookFolders.clear();
            bookFolders = bookcaseHandlerHolder.getBookFolders(user.Id);
            if (bookFolders == null) {
                bookFolders = new ArrayList<Entity.BookFolder>();
            }
        } else {
            Logger.w(LOG, "用户没有分类，无需更新folder表.");
        }
    }

    private boolean shouldShowHistoryGuide() {
        return guidePrefs.getBoolean("history_guide", true);
    }

    private void saveHistoryGuide(boolean showGuide) {
        SharedPreferences.Editor editor = guidePrefs.edit();
        editor.putBoolean("history_guide", showGuide);
        editor.commit();
    }

    private void showCollectingHint() {
        showLoadingMessage("正在收藏中，请稍后...");
    }

    /**
     * Creates the shared dialog if needed and shows the given text. The resource-id overload below
     * shares the same dialog instance.
     */
    private void showLoadingMessage(String message) {

        if (progressDialog == null) {
            progressDialog = new LoadingDialog(activity);
        }
        progressDialog.show(message);
    }

    private void showLoadingDialog(int resId) {

        if (progressDialog == null) {
            progressDialog = new LoadingDialog(activity);
        }
        progressDialog.show(resId);
    }

    /**
     * Does nothing if no dialog was ever created.
     */
    private void cancelProgressDialog() {

        Logger.d(LOG, "cancel progress dialog------");
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    /**
     * The fixed first entry stands for books without a folder and moves every folder name down by
     * one, so folder k in bookFolders is list entry k + 1. The folder list is reloaded before each
     * display.
     */
    private void showFolderChooseDialog() {

        bookFolders = bookcaseHandlerHolder.getBookFolders(user.Id);
        List<String> items = new ArrayList<String>();
        items.add("未分类");
        for (int i = 0; i < bookFolders.size(); i++) {
            items.add(bookFolders.get(i).folderName);
        }
        MoveToFolderDialog dialog = new MoveToFolderDialog(this, activity, items);
        dialog.show();
    }

    /**
     * Uses the pager's current item, not currentTabIndex, so it returns the page on screen. It
     * returns null when there is no pager or the index is not one of the three tabs.
     */
    private BaseShelfView getCurrentShelfView() {
        if (viewPager != null) {
            int index = viewPager.getCurrentItem();
            if (index == TAB_HISTORY) {
                return historyShelfRef;
            } else if (index == TAB_FAV) {
                return favShelfView;
            } else if (index == TAB_LOCAL) {
                return localShelfView;
            }
        }
        return null;
    }

    /**
     * True only on the favourites tab while its category panel is showing.
     */
    public boolean isFavMenuShowing() {
        if (currentTabIndex == TAB_FAV) {
            if (favShelfView != null) {
                if (favShelfView.isCategoryPanelShowing()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The three pages are long-lived views held in pageViewList. instantiateItem attaches the
     * stored view and returns it as its own key, and destroyItem detaches it, so a page keeps its
     * state across detach and reattach.
     */
    public final class MyPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.TabViewProvider {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView(pageViewList.get(position));
        }

        @Override
        public int getCount() {

            return pageViewList != null ? pageViewList.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return shelfTabTitles[position];
        }

        @Override
        public View getTabView(int position) {

            // Inflated once per position; the title text, colour and size are re-applied on every
            // call.
            if (pageViews[position] == null) {
                pageViews[position] = getActivity().getLayoutInflater().inflate(R.layout.sliding_tab_title_item, null);
            }
            tabTitleViews[position] = (TextView) (pageViews[position].findViewById(R.id.sliding_tab_title));
            tabTitleViews[position].setText(shelfTabTitles[position]);
            tabTitleViews[position].setTextColor(Color.WHITE);
            tabTitleViews[position].setTextSize(TAB_TEXT_SIZE);
            return pageViews[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inserting at child index 0 puts the new page behind existing children. The returned
            // key is the view itself, which isViewFromObject matches by identity.
            container.addView(pageViewList.get(position), 0);
            return pageViewList.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The current tab is updated only when scrolling has come to rest, not in onPageSelected.
        // Leaving edit mode is posted to the tab strip's queue, so it runs after this callback
        // returns.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            currentTabIndex = viewPager.getCurrentItem();
            Logger.d(LOG, "onPageScrollStateChanged: mCurrentTabIndex:" + currentTabIndex);
            abortTabAnimation();
            pageSlidingTabs.post(new Runnable() {
                @Override
                public void run() {
                    setEditMode(false);
                    setEditState(false);
                }
            });
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Records a page-view entry for the tab at the given position: 1 maps to "shelffav", 2 to
     * "shelflocal" and anything else to "shelfhistory". PID comes from the application's page map
     * under that key and is 0 when the map or key is missing; the other fields are fixed values,
     * the user id, the device id and the current time.
     */
    @Override
    public void onPageSelected(int index) {

        Logger.d(LOG, "onPageSelected:XXSYBookShelfFragment position:" + index);
        // The starting value is always overwritten by one of the branches below.
        String cid = "shelffav";
        if (index == 1) {
            cid = "shelffav";
        } else if (index == 2) {
            cid = "shelflocal";
        } else {
            cid = "shelfhistory";
        }
        Entity.PageInfo pageInfo = new Entity.PageInfo();
        pageInfo.PID = ReadApplicationLike.page != null && ReadApplicationLike.page.has(cid) ? ReadApplicationLike.page.get(cid).getAsInt() : 0;
        pageInfo.RID = 61;
        pageInfo.UID = UserSession.getUserId();
        pageInfo.UDID = NetworkUtil.getUdid();
        pageInfo.ISPC = 6;
        pageInfo.BID = "0";
        pageInfo.CID = "0";
        pageInfo.SID = 0;
        pageInfo.AT = NetworkUtil.formatNow("yyyy-MM-dd HH:mm:ss");
        ReadApplicationLike.addInfo(pageInfo, false);
        // Keeps the last entry in a static field, alongside the addInfo call above.
        ReadApplicationLike.tempPageInfo = pageInfo;
    }

    /**
     * Scroller that ignores any duration a caller passes and runs every startScroll for its own
     * duration field, 700 ms, which sets how long ViewPager takes to settle on a page.
     */
    private final class ViewPagerScroller extends Scroller {
        private int duration = 700;

        private boolean fixedDuration = false;

        public ViewPagerScroller(Context context) {
            super(context);
        }

        public ViewPagerScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setFixedDuration(boolean fixedDuration) {
            this.fixedDuration = fixedDuration;
        }

        @Override
        public void abortAnimation() {
            super.abortAnimation();
        }

        @Override
        public final void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

    }

    /**
     * The static flags on the shelf views signal between screens, and each one is reset after it
     * is acted on. The favourites refresh runs only while that tab is current; otherwise
     * needRefresh stays set until abortTabAnimation consumes it when the tab is reached.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.d(LOG, "onResume: XXSYBookShelf: refreshHistory:" + HistoryShelfView.sEditAllowed + ";refreshFav:" + FavShelfView.needRefresh);

        if (HistoryShelfView.sEditAllowed) {
            Logger.d(LOG, "refresh history view.");
            historyShelfRef.refreshShelf();
            HistoryShelfView.sEditAllowed = false;
        }

        if (FavShelfView.needRefresh && currentTabIndex == TAB_FAV) {
            Logger.d(LOG, "refresh fav view.");
            favShelfView.refreshOnResume();
            FavShelfView.needRefresh = false;
        }

        if (LocalShelfView.reading) {
            Logger.d(LOG, "refresh local view.");
            localShelfView.showImportButton(true);
            LocalShelfView.reading = false;
        }

        if (viewPager != null && currentTabIndex == TAB_HISTORY) {
            historyShelfRef.showMoreFooter();
        }

        // Sends a page-view record for the current tab each time the fragment resumes.
        onPageSelected(currentTabIndex);
    }

    /**
     * Only the tab index is saved; the pages themselves are rebuilt by onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("currentTabIndex", currentTabIndex);
        Logger.i(LOG, "BookShelf onSaveInstanceState: currentTabIndex:" + currentTabIndex);
        super.onSaveInstanceState(outState);
    }

    /**
     * getInt returns 0, which is TAB_HISTORY, when the key is missing. A shelf view that is still
     * null is created before use, and the tab-specific state is applied; the pager's current item
     * is not changed here.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            currentTabIndex = savedInstanceState.getInt("currentTabIndex");
            Logger.i(LOG, "BookShelf onViewStateRestored: currentTabIndex:" + currentTabIndex);
            if (currentTabIndex == TAB_FAV) {
                if (favShelfView == null) {
                    Logger.w(LOG, "fav view is null");
                    favShelfView = new FavShelfView(activity, TAB_FAV);
                }
                favShelfView.setRefreshing(true);
            } else if (currentTabIndex == TAB_LOCAL) {
                if (localShelfView == null) {
                    Logger.w(LOG, "local view is null");
                    localShelfView = new LocalShelfView(activity, TAB_LOCAL);
                }
                localShelfView.showImportButton(false);
            }
        }
    }

    /**
     * Applies per-tab UI after a page settles: the sort section shows only on favourites, and a
     * pending favourites refresh is carried out here and its flag cleared.
     */
    private void abortTabAnimation() {
        switch (currentTabIndex) {
            case TAB_HISTORY:
                hideFavMenu();
                historyShelfRef.showMoreFooter();
                break;
            case TAB_FAV:
                updateFavSortState();
                favShelfView.setRefreshing(false);
                if (FavShelfView.needRefresh) {
                    Logger.d(LOG, "abortAnimation------refresh fav view.");
                    favShelfView.refreshOnResume();
                    FavShelfView.needRefresh = false;
                }
                break;
            case TAB_LOCAL:
                dismissFavMenu();
                localShelfView.showImportButton(false);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true for every code handled here; unknown codes go to the base fragment. One branch
     * of MSG_MOVE also returns the base result.
     */
    @Override
    public boolean onHandleMessage(Message msg) {
        boolean result = true;
        switch (msg.what) {
            case MSG_HIDE_BOTTOM_LAYOUT:
                Logger.d(LOG, "onHandleMessage: MSG_HIDE_BOTTOM_LAYOUT");
                setEditMode(false);
                setEditState(false);
                break;
            case android.R.dimen.dialog_min_width_minor:
                // Scroll the visible shelf back to the top.
                int index = viewPager.getCurrentItem();
                // Uses the pager's item rather than currentTabIndex, so the page on screen is
                // scrolled even if a swipe has not settled.
                if (index == TAB_HISTORY) {
                    if (historyShelfRef != null) {
                        historyShelfRef.scrollToTop();
                    }
                } else if (index == TAB_FAV) {
                    if (favShelfView != null) {
                        favShelfView.scrollToTop();
                    }
                } else if (index == TAB_LOCAL) {
                    if (localShelfView != null) {
                        localShelfView.scrollToTop();
                    }
                }
                break;
            // Reloads the user's folders, recounts their books through syncBookFolders, then hands
            // all of the user's books and the refreshed folders to replaceFolderBooks.
            case MSG_BOOKCASE_GET:

                bookFolders.clear();
                bookFolders = bookcaseHandlerHolder.getBookFolders(user.Id);
                Logger.i(LOG, "bookcase book get: userid: " + user.Id);
                syncBookFolders(bookFolders);
                bookcaseHandlerHolder.replaceFolderBooks(bookcaseHandlerHolder.getBooksOfUser(user.Id), bookFolders);
                break;
            case MSG_DELETE:
                Logger.d(LOG, "onHandleMessage: MSG_DELETE_MSG");
                deleteSelectedItems();
                break;
            // On history, a selection plus a logged-in, non-"0" user calls loadHistory, and
            // otherwise the login flow starts. On favourites, a selection opens the folder
            // chooser. The local tab does nothing.
            case MSG_MOVE:
                Logger.d(LOG, "onHandleMessage: MSG_MOVE_MSG");
                int index1 = currentTabIndex;
                if (index1 == TAB_HISTORY) {
                    if (historyShelfRef.getSelectedCount() > 0) {
                        if (user.bLogin && !"0".equals(user.Id)) {
                            historyShelfRef.loadHistory();
                        } else {
                            new LoginHelper(activity);
                        }
                    } else {
                        ToastUtil.show(R.string.batch_operate_hint);
                        // Returns the base fragment's result instead of true after showing the
                        // hint.
                        return super.onHandleMessage(msg);
                    }
                } else if (index1 == TAB_FAV) {
                    if (favShelfView.getSelectedCount() > 0) {
                        showFolderChooseDialog();
                    } else {
                        ToastUtil.show(R.string.batch_operate_hint);
                    }
                }
                break;
            case MSG_SELECT_ALL:
                Logger.d(LOG, "onHandleMessage: MSG_SELECT_ALL_MSG");
                selectAllItems();
                break;
            case MSG_CANCEL_ALL:
                Logger.d(LOG, "onHandleMessage: MSG_CANCEL_ALL＿MSG");
                cancelAllSelection();
                break;
            case MSG_SHELF_RECOMMEND:
                Logger.d(LOG, "onHandleMessage: MSG_SHELF_RECOMMEND");
                loadShelfRecommend();
                break;
            // msg.obj is the response posted by loadShelfRecommend, which only forwards responses
            // whose Data is non-empty.
            case MSG_SHELF_RECOMMEND_RSP:
                Logger.d(LOG, "onHandleMessage: MSG_SHELF_RECOMMEND");
                WebWrapper.GetShelfRecommendRsp rsp = (WebWrapper.GetShelfRecommendRsp) msg.obj;
                historyShelfRef.showRecommend(rsp.Data);
                favShelfView.showRecommend(rsp.Data);
                localShelfView.updateRecommend(rsp.Data);
                break;
            // msg.obj holds the deleted books; edit mode ends before the history view updates.
            case BaseShelfView.HISTORY_DELETE_RSP:
                Logger.d(LOG, "onHandleMessage: BaseShelfView.HISTORY_DELETE_RSP");
                setEditMode(false);
                historyShelfRef.setEditState(false);
                ArrayList<Entity.Book> deleteBooks = (ArrayList<Entity.Book>) msg.obj;
                historyShelfRef.updateUI(deleteBooks);
                break;
            // Ends edit mode and replaces the local shelf's contents with the book list carried in
            // msg.obj.
            case 67108866:
                Logger.d(LOG, "onHandleMessage: BaseShelfView.LOCAL_LOADED_RSP || BaseShelfView.LOCAL_DELETE_RSP");
                setEditMode(false);
                localShelfView.setEditState(false);
                ArrayList<Entity.Book> localBooks = (ArrayList<Entity.Book>) msg.obj;
                localShelfView.setBooks(localBooks);
                break;
            case BaseShelfView.ADD_WIFI_BOOK_RSP:
                Logger.d(LOG, "onHandleMessage: BaseShelfView.ADD_WIFI_BOOK_RSP");
                String path = (String) msg.obj;
                localShelfView.filterBooks(path);
                break;
            case XXSYBookShelfFragment.MSG_UPDATE_LOCAL_VIEW:
                Logger.d(LOG, "onHandleMessage:UPDATE_LOCAL_VIEW_RSP");
                localShelfView.showImportButton(true);
                break;
            // Shows the loading dialog and sends a single-book bookcase request; the callback
            // object receives this fragment and the book. Offline, only an error toast is shown.
            case XXSYBookShelfFragment.MSG_JOIN_IN_FAV:
                Logger.d(LOG, "onHandleMessage: MSG_JOIN_IN_FAV");
                Entity.Book book = (Entity.Book) msg.obj;
                if (NetworkUtil.isNetworkAvailable()) {
                    showCollectingHint();
                    WebWrapper.setBookcase(new WebWrapper.SetBookcaseReq("0",
                                    user.Id, book.Id, 6),
                            new BookcaseSetCallback(this, book));
                } else {
                    ToastUtil.show(R.string.net_error);
                }
                break;
            case XXSYBookShelfFragment.MSG_CLOSE_ANIMATION_REFRESH_HISTORY:
                Logger.d(LOG, "onhandlermsg: MSG_CLOSE_ANIMATION_REFRESH_HISTORY");
                if (currentTabIndex == TAB_HISTORY && historyShelfRef != null) {
                    historyShelfRef.refreshShelf();
                }
                break;
            // msg.obj is the new user. If the local folder table is empty, the cached JSON stored
            // under the user id and "nornenix/folder" is parsed with Gson into a folder list,
            // saved, and read back. The favourites shelf refreshes in every case.
            case 50331648:
                Logger.d(LOG, "XXSYBookShelfFragment: MSG_BASE_BROADCAST_LOGIN");
                user = (Entity.User) msg.obj;
                favShelfView.onLoginStateChanged(user);
                bookFolders.clear();
                bookFolders = bookcaseHandlerHolder.getBookFolders(user.Id);
                if (bookFolders == null || bookFolders.size() <= 0) {
                    String db_data = NetworkUtil.readCache(user.Id, "nornenix/folder");
                    if (db_data != null && db_data != "") {
                        Gson gson = new Gson();
                        List<Entity.BookFolder> folders = gson.fromJson(db_data, new TypeToken<List<Entity.BookFolder>>() {
                        }.getType());
                        if (folders != null && folders.size() > 0) {
                            bookcaseHandlerHolder.saveFolders(folders);
                            bookFolders = bookcaseHandlerHolder.getBookFolders(user.Id);
                        }
                    }
                }
                favShelfView.refreshShelf();
                break;
            // msg.obj must be a non-null Boolean; unboxing a null value would throw.
            case 50462720:
                Logger.d(LOG, "onHandleMessage: MSG_BASE_BROADCAST_UPDATE_MAIN_HEAD_BG");
                updateHeaderBg((Boolean) msg.obj);
                break;
            // Stamps InsertTime with the current time as "yyyy-MM-dd HH:mm:ss" and sets
            // needRefresh so the favourites shelf reloads later. A book not yet stored is added
            // and the shelf position goes up by one, for example from 4 to 5; a stored one only
            // gets a toast.
            case XXSYBookShelfFragment.MSG_FAV_READY:

                cancelProgressDialog();
                Entity.Book updateBook = (Entity.Book) msg.obj;
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = format.format(new Date(System.currentTimeMillis()));
                updateBook.InsertTime = time;
                FavShelfView.needRefresh = true;
                if (favShelfView != null) {
                    boolean isExist = bookcaseHandlerHolder.containsFavBook(user.Id, updateBook.Id);
                    if (!isExist) {
                        bookcaseHandlerHolder.addFavBook(updateBook, user.Id);
                        int position = favShelfView.getShelfPosition() + 1;
                        favShelfView.setShelfPosition(position);
                        ToastUtil.show(R.string.fav_ready);
                    } else {
                        ToastUtil.show(R.string.fav_done_before);
                    }
                }
                break;
            // An open menu takes priority, so one message closes the menu and a second is needed
            // to hide the category panel.
            case XXSYBookShelfFragment.MSG_HIDE_FAV_CATEGORY_LAYOUT:
                Logger.d(LOG, "onHandleMessage: MSG_HIDE_FAV_CATEGORY_LAYOUT");

                if (isMenuShowing()) {
                    hideMenu();
                } else {
                    if (favShelfView != null) {
                        favShelfView.hideCategoryPanel();
                    }
                }
                break;
            // Sent by the batch-move thread after a successful move; it closes the dialog, ends
            // edit mode and reloads the favourites list.
            case XXSYBookShelfFragment.MSG_BATCH_MOVE_OK:
                Logger.d(LOG, "onHandleMessage: MSG_BATCH_MOVE_OK");
                cancelProgressDialog();
                if (favShelfView != null) {
                    setEditMode(false);
                    favShelfView.setEditState(false);
                    favShelfView.refreshList();
                    ToastUtil.show("恭喜，移动成功啦！");
                } else {
                    Logger.d(LOG, "批量移动失败！！！");
                    ToastUtil.show("批量移动失败，请重试！");
                }
                break;
            // Sent by the batch-delete thread and also by the batch-move thread when it throws, so
            // both end with the same cleanup.
            case XXSYBookShelfFragment.MSG_BATCH_DELETE_OK:
                Logger.d(LOG, "onHandleMessage: MSG_BATCH_DELETE_OK");
                cancelProgressDialog();
                setEditMode(false);
                favShelfView.refreshList();
                favShelfView.setEditState(false);
                break;
            case XXSYBookShelfFragment.MSG_FAV_FAIL:
                cancelProgressDialog();
                ToastUtil.show(R.string.fav_fail);
                break;
            // Posted from the batch favourite callback; setting needRefresh makes the favourites
            // shelf reload on resume or on the next settle on its tab.
            case XXSYBookShelfFragment.MSG_FAV_SUCCESS:
                cancelProgressDialog();
                setEditMode(false);
                FavShelfView.needRefresh = true;
                historyShelfRef.setEditState(false);
                ToastUtil.show("收藏成功");
                break;
            case XXSYBookShelfFragment.MSG_FAV_FAILED:
                cancelProgressDialog();
                setEditMode(false);
                historyShelfRef.setEditState(false);
                ToastUtil.show("收藏失败");
                break;
            // These two codes only forward a move-animation flag to the host activity.
            case 67108869:
                ((XXSYMainActivity) activity).setMoveAnimating(true);
                break;
            case 67108870:
                ((XXSYMainActivity) activity).setMoveAnimating(false);
                break;
            // Collects the ids of the books in msg.obj and sends one batch request. On failure the
            // response text is read as a count: for example "3" is still handled as success and
            // "0" as failure. Exceptions while building the request are caught with no action.
            case 67108873:
                try {
                    final ArrayList<Entity.Book> books = (ArrayList<Entity.Book>) msg.obj;
                    final String[] ids = new String[books.size()];
                    for (int i = 0; i < books.size(); i++) {
                        ids[i] = books.get(i).Id;
                    }
                    showCollectingHint();
                    WebWrapper.batchSetBookcase(new WebWrapper.BatchSetBookcaseReq(user.Id, ids, 0), new WebWrapper.BatchSetBookcaseCb() {
                        @Override
                        public void onBatchSetBookcase(boolean success, String rsp) {
                            if (success == true) {
                                // user.Id must be numeric here, because it is passed through
                                // Integer.valueOf.
                                bookcaseHandlerHolder.setBooksOnShelf(books, Integer.valueOf(user.Id));
                                sendMessage(MSG_FAV_SUCCESS, rsp);
                            } else {
                                int shelfCount = Integer.valueOf(rsp);
                                if (shelfCount > 0) {
                                    bookcaseHandlerHolder.setBooksOnShelf(books, Integer.valueOf(user.Id));
                                    sendMessage(MSG_FAV_SUCCESS, rsp);
                                } else {
                                    sendMessage(MSG_FAV_FAILED, 0);
                                }
                            }
                        }
                    }, new WebWrapper.SetBookcaseCb() {
                        @Override
                        public void onSetBookcase(int errCode, WebWrapper.SetBookcaseRsp rsp) {

                        }
                    });
                } catch (Exception e) {

                }
                break;
            // The folder rebuild runs on a new thread, and its result is reported with
            // sendMessage. Each folder's bookIds becomes its book ids joined by "-", for example
            // books 12, 7 and 30 give "12-7-30" with childCount 3, and folders with no books are
            // removed. Any Throwable is swallowed, and MSG_BATCH_DELETE_OK is sent in every case.
            case 67108868:
                final ArrayList<Entity.Book> delBooks = (ArrayList<Entity.Book>) msg.obj;
                showLoadingMessage("正在删除中，请稍后");

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<Entity.BookFolder> bookFolders = bookcaseHandlerHolder.getBookFolders(user.Id);
                            if (bookFolders != null && bookFolders.size() > 0) {
                                for (int i = 0; i < bookFolders.size(); i++) {
                                    List<Entity.Book> books = bookcaseHandlerHolder.getBooksInFolder(bookFolders.get(i));
                                    if (null != books && books.size() > 0) {
                                        String temp = books.get(0).Id;
                                        for (int j = 1; j < books.size(); j++) {
                                            temp += "-" + books.get(j).Id;
                                        }
                                        Logger.i(LOG, "BooksOfFolder ids:" + temp);
                                        bookFolders.get(i).childCount = books.size();
                                        bookFolders.get(i).bookIds = temp;
                                        bookcaseHandlerHolder.saveFolder(bookFolders.get(i));
                                    } else {
                                        bookcaseHandlerHolder.removeFolder(bookFolders.get(i));
                                    }
                                }
                                // The list is read back after the loop so removed folders drop out
                                // before it is written as the per-user "nornenix/folder" JSON.
                                // With no folders at all, null is saved instead.
                                bookFolders = bookcaseHandlerHolder.getBookFolders(user.Id);
                                String json = new Gson().toJson(bookFolders);
                                NetworkUtil.saveJson(json, user.Id, "nornenix/folder");
                            } else {
                                NetworkUtil.saveJson(null, user.Id, "nornenix/folder");
                            }
                        } catch (Throwable t) {

                        }
                        sendMessage(MSG_BATCH_DELETE_OK, null);
                    }
                }).start();
                break;
            // Requests accepted after the time gap move the books into selectedFolder on a worker
            // thread, then rebuild the folder ids and JSON the same way as the delete case.
            case BaseShelfView.FAV_MOVE_RSP:
                long cur = System.currentTimeMillis();
                // Ignore repeated move requests within 200 ms.
                if (cur - lastMoveTime > 200) {
                    lastMoveTime = cur;
                    Logger.d(LOG, "onHandleMessage: BaseShelfView.FAV_MOVE_RSP");
                    final ArrayList<Entity.Book> movedBooks = (ArrayList<Entity.Book>) msg.obj;
                    Logger.i(LOG, "moveBooks.size:" + movedBooks.size());
                    showLoadingMessage("正在移动中，请稍后");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                bookcaseHandlerHolder.moveBooksToFolder(movedBooks, selectedFolder);
                                List<Entity.BookFolder> bookFolders = bookcaseHandlerHolder.getBookFolders(user.Id);
                                if (bookFolders != null && bookFolders.size() > 0) {
                                    for (int i = 0; i < bookFolders.size(); i++) {
                                        List<Entity.Book> books = bookcaseHandlerHolder.getBooksInFolder(bookFolders.get(i));
                                        if (null != books && books.size() > 0) {
                                            String temp = books.get(0).Id;
                                            for (int j = 1; j < books.size(); j++) {
                                                temp += "-" + books.get(j).Id;
                                            }
                                            Logger.i(LOG, "BooksOfFolder ids:" + temp);
                                            bookFolders.get(i).childCount = books.size();
                                            bookFolders.get(i).bookIds = temp;
                                            bookcaseHandlerHolder.saveFolder(bookFolders.get(i));
                                        } else {
                                            bookcaseHandlerHolder.removeFolder(bookFolders.get(i));
                                        }
                                    }
                                    bookFolders = bookcaseHandlerHolder.getBookFolders(user.Id);
                                    String json = new Gson().toJson(bookFolders);
                                    NetworkUtil.saveJson(json, user.Id, "nornenix/folder");
                                } else {
                                    NetworkUtil.saveJson(null, user.Id, "nornenix/folder");
                                }
                                // Sent only after the move and the rebuild finish without
                                // throwing; a Throwable sends the delete-done code instead, after
                                // a warning.
                                sendMessage(MSG_BATCH_MOVE_OK, null);
                            } catch (Throwable t) {
                                Logger.w(LOG, "batch move failed: " + t);
                                sendMessage(MSG_BATCH_DELETE_OK, null);
                            }
                        }
                    }).start();
                }
                break;
            // A single-book move only opens the folder chooser; the move itself is not started
            // here.
            case BaseShelfView.FAV_MOVE_ONE_BOOK_RSP:
                Logger.d(LOG, "onHandleMessage: BaseShelfView.FAV_MOVE_ONE_BOOK_RSP");
                showFolderChooseDialog();
                break;
            // Closes the dialog and ends edit mode on the history shelf.
            case 67108874:
                cancelProgressDialog();
                setEditMode(false);
                historyShelfRef.setEditState(false);
                break;
            default:
                return super.onHandleMessage(msg);
        }
        return result;
    }

    /**
     * Requests recommendations for the user id read from the activity. Only a response with no
     * error, code 0 and non-empty Data is forwarded as MSG_SHELF_RECOMMEND_RSP; other responses
     * are dropped without notice.
     */
    private void loadShelfRecommend() {
        WebWrapper.getShelfRecommend(new WebWrapper.GetShelfRecommendReq(UserSession.getUserIdFrom(activity)), new WebWrapper.GetShelfRecommendCb() {
            @Override
            public void onGetShelfRecommend(int errCode, WebWrapper.GetShelfRecommendRsp rsp) {
                if (errCode == 0 && rsp != null && rsp.Code == 0) {
                    if (rsp.Data != null && rsp.Data.size() > 0) {
                        sendMessage(MSG_SHELF_RECOMMEND_RSP, rsp);
                    }
                }
            }
        });
    }

    /**
     * Collects patch and build details from Tinker and the build config classes. When a patch is
     * loaded it adds the package config values and the ROM space in kilobytes; otherwise it adds
     * the manifest's patch id. It shows them in a cancelable dialog built on the given context and
     * always returns true.
     */
    public boolean showBuildInfoDialog(Context v) {
        StringBuilder buildBuilder = new StringBuilder();

        Tinker tinker = Tinker.with(BookCacheManager.getAppContext());

        if (tinker.isTinkerLoaded()) {
            buildBuilder.append(String.format("[patch is loaded] \n"));
            buildBuilder.append(String.format("[buildConfig TINKER_ID] %s \n", AppBuildConfig.TINKER_ID));
            buildBuilder.append(String.format("[buildConfig BASE_TINKER_ID] %s \n", BaseBuildConfig.BASE_TINKER_ID));
            buildBuilder.append(String.format("[buildConfig MESSSAGE] %s \n", AppBuildConfig.MESSAGE));

            buildBuilder.append(String.format("[TINKER_ID] %s \n", tinker.getTinkerLoadResultIfPresent().getPackageConfigByName("TINKER_ID")));
            buildBuilder.append(String.format("[packageConfig patchMessage] %s \n", tinker.getTinkerLoadResultIfPresent().getPackageConfigByName("patchMessage")));
            buildBuilder.append(String.format("[packageConfig patchVersion] %s \n", tinker.getTinkerLoadResultIfPresent().getPackageConfigByName("patchVersion")));
            buildBuilder.append(String.format("[TINKER_ID Rom Space] %d k \n", tinker.getTinkerRomSpace()));
        } else {
            buildBuilder.append(String.format("[patch is not loaded] \n"));
            buildBuilder.append(String.format("[buildConfig TINKER_ID] %s \n", AppBuildConfig.TINKER_ID));
            buildBuilder.append(String.format("[buildConfig BASE_TINKER_ID] %s \n", BaseBuildConfig.BASE_TINKER_ID));
            buildBuilder.append(String.format("[buildConfig MESSSAGE] %s \n", AppBuildConfig.MESSAGE));

            buildBuilder.append(String.format("[packageConfig patchVersion] %s \n", tinker.getTinkerLoadResultIfPresent().getPackageConfigByName("patchVersion")));
            buildBuilder.append(String.format("[TINKER_ID] %s \n", ShareTinkerInternals.getManifestTinkerID(BookCacheManager.getAppContext())));
        }

        buildBuilder.append(String.format("[BaseBuildInfo Message] %s \n", BaseBuildConfig.BASE_BUILD_MESSAGE));

        TextView textView = new TextView(v);
        textView.setText(buildBuilder);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        textView.setTextColor(Color.WHITE);

        AlertDialog.Builder builder = new AlertDialog.Builder(v);
        builder.setCancelable(true);
        builder.setView(textView);
        AlertDialog dialog = builder.create();
        dialog.show();
        return true;
    }

    /**
     * Routes the event by currentTabIndex: history and local call onBookRead, favourites calls
     * openBook, and any other index is ignored.
     */
    @Override
    public void onBookUpdated(int index, Entity.Book book) {
        switch (currentTabIndex) {
            case TAB_HISTORY:
                historyShelfRef.onBookRead(index, book);
                break;
            case TAB_LOCAL:
                localShelfView.onBookRead(index, book);
                break;
            case TAB_FAV:
                favShelfView.openBook(index, book);
                break;
            default:
                break;
        }
    }
}
