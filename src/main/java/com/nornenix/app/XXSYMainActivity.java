package com.nornenix.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.google.gson.Gson;
import com.nornenix.AppConstants;
import com.nornenix.GlobalSettings;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.R;
import com.nornenix.UserSession;
import com.nornenix.VersionInfoStore;
import com.nornenix.app.base.XXSYFragmentActvityBase;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookcity.XXSYBookCityFragment;
import com.nornenix.bookshelf.XXSYBookShelfFragmentNew;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.personalcenter.XXSYPersonalCenterFragment;

/**
 * The main screen: the tabs "bookcity", "bookshelf", "find" and "personalcenter", the bookshelf's
 * edit bar (select all, move, delete) that takes the place of the tabs while the shelf is in edit
 * mode, and the page statistics every screen reports through.
 */
public class XXSYMainActivity extends XXSYFragmentActvityBase implements TabHost.OnTabChangeListener {

    private static final Logger.LogConfig LOG = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return XXSYMainActivity.class.getSimpleName();
        }
    };

    /**
     * Set while the main screen exists; WelcomeActivity then lets a plain launch just finish.
     */
    public static boolean isStarted = false;
    /**
     * Set while the main screen exists, and by the push screen when it starts one.
     */
    public static boolean mainStarted = false;
    /**
     * Set by the splash when its poster opens a web page above the main screen.
     */
    public static boolean U = false;

    /**
     * Tab order; getCurrentTab and setCurrentTab count in it, whichever tabs are present.
     */
    private static final String[] TABS = {AppConstants.TAB_BOOKCITY, AppConstants.TAB_BOOKSHELF,
            AppConstants.TAB_FIND, AppConstants.TAB_PERSONAL_CENTER};

    /**
     * Codes the bookshelf fragment handles, sent by the edit bar and the back key.
     */
    private static final int MSG_HIDE_BOTTOM_LAYOUT = XXSYBookShelfFragmentNew.MSG_HIDE_BOTTOM_LAYOUT;
    private static final int MSG_DELETE = XXSYBookShelfFragmentNew.MSG_ITEM_DELETE;
    private static final int MSG_MOVE = XXSYBookShelfFragmentNew.MSG_MOVE_MSG;

    /** Bottom-bar types, the shelf's current page (its shelfMode): favourites, history, local books. */
    private static final int BAR_FAV = 0;
    private static final int BAR_HISTORY = 1;
    private static final int BAR_LOCAL = 2;

    private FragmentTabHost tabHost;
    private View editBar;
    private TextView selectAllText;
    private TextView moveText;
    private TextView deleteText;
    private View maskView;

    private boolean allSelected;
    private int selectedCount;
    private boolean moveAnimating;
    private int bookCityStatusBg = Color.WHITE;
    private int bookCityStatusFg = Color.BLACK;

    @Override
    protected View getContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.main, null);
        tabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        editBar = view.findViewById(R.id.main_edit_bar);
        selectAllText = (TextView) view.findViewById(R.id.main_select_all);
        moveText = (TextView) view.findViewById(R.id.main_move);
        deleteText = (TextView) view.findViewById(R.id.main_delete);
        maskView = view.findViewById(R.id.main_mask);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isStarted = true;
        mainStarted = true;
        // The tabs sit at the root of the app: a swipe from the edge must not close it.
        setGestureEnabled(false);
        tabHost.setup(this, getSupportFragmentManager(), R.id.main_content);
        addTab(AppConstants.TAB_BOOKCITY, R.string.tab_bookcity, XXSYBookCityFragment.class);
        addTab(AppConstants.TAB_BOOKSHELF, R.string.tab_bookshelf, XXSYBookShelfFragmentNew.class);
        addTab(AppConstants.TAB_FIND, R.string.tab_find, XXSYFindFragment.class);
        addTab(AppConstants.TAB_PERSONAL_CENTER, R.string.tab_personalcenter, XXSYPersonalCenterFragment.class);
        tabHost.setOnTabChangedListener(this);
        selectAllText.setOnClickListener(this);
        moveText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        loadSplash();
        loadVersionInfo();
    }

    /**
     * Opens the page of the link the app was launched with (saved by WelcomeActivity) above the
     * main screen, as the splash poster's jump does; the link is cleared so it opens once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String url = GlobalSettings.getWebLauncherParams();
        if (!TextUtils.isEmpty(url)) {
            GlobalSettings.saveJumpUrl("");
            Intent w = new Intent(this, WebEmptyContainerActivity.class);
            w.putExtra("web_activity_url", url);
            w.putExtra("use_txt_close", false);
            startActivity(w);
        }
    }

    /**
     * Fetches the version info that "check for updates" in the settings compares against.
     */
    private void loadVersionInfo() {
        WebWrapper.updateVersionInfo(new WebWrapper.UpdateVersionInfoCb() {
            @Override
            public void onUpdateVersionInfo(int errNo, WebWrapper.UpdateVersionInfo info) {
                if (errNo == 0) {
                    VersionInfoStore.save(info);
                }
            }
        });
    }

    /**
     * Fetches the splashes WelcomeActivity chooses from on the next launch: the app's own posters,
     * and how many third-party splashes a day may show.
     */
    private void loadSplash() {
        WebWrapper.getSplash(new WebWrapper.SplashReq(UserSession.getUserId()), new WebWrapper.SplashCb() {
            @Override
            public void onSplash(int errNo, WebWrapper.SplashRsp rsp) {
                if (errNo == 0 && rsp != null && rsp.Code == 0) {
                    GlobalSettings.setSplash(new Gson().toJson(rsp.Data));
                    GlobalSettings.setThirdSplashState(rsp.Attachments);
                }
            }
        });
    }

    /**
     * Adds the tab tag with its label and the fragment it shows.
     */
    private void addTab(String tag, int label, Class<? extends Fragment> fragment) {
        View indicator = LayoutInflater.from(this).inflate(R.layout.main_tab, tabHost.getTabWidget(), false);
        ((TextView) indicator.findViewById(R.id.main_tab_text)).setText(label);
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator), fragment, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isStarted = false;
        mainStarted = false;
    }

    @Override
    public void onBackPressed() {
        if (moveAnimating) {
            return;
        }
        // In edit mode the back key leaves edit mode instead of closing the app.
        if (isBottomLayoutShowing()) {
            sendMsg(MSG_HIDE_BOTTOM_LAYOUT, null);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == selectAllText) {
            // Selects or clears every book the shelf shows, as the shelf's own 全选 button does.
            Fragment shelf = getSupportFragmentManager().findFragmentByTag(AppConstants.TAB_BOOKSHELF);
            if (shelf instanceof XXSYBookShelfFragmentNew) {
                if (allSelected) {
                    ((XXSYBookShelfFragmentNew) shelf).deselectAllBooks();
                    setSelectedCount(0);
                } else {
                    ((XXSYBookShelfFragmentNew) shelf).batchSelectAll2();
                }
                setSelectAll(!allSelected);
            }
        } else if (v == moveText) {
            sendMsg(MSG_MOVE, null);
        } else if (v == deleteText) {
            sendMsg(MSG_DELETE, null);
        }
    }

    /**
     * The shelf asks for storage before its scan and Wi-Fi screens; a granted answer opens the one
     * the user picked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment shelf = getSupportFragmentManager().findFragmentByTag(AppConstants.TAB_BOOKSHELF);
        if (shelf instanceof XXSYBookShelfFragmentNew && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ((XXSYBookShelfFragmentNew) shelf).onStoragePermissionGranted(requestCode);
        }
    }

    /**
     * Books imported through the shelf's scan screen (request 3): the shelf's local page reloads
     * as it shows again (its onResume reads isFirstLoad).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 && resultCode == RESULT_OK) {
            XXSYBookShelfFragmentNew.isFirstLoad = true;
        }
    }

    // ---------------------------------------------------------------- tabs

    /**
     * Reports the tab as a page and sets the status bar: the book city keeps the colours of its
     * banner, the other tabs are white with dark icons.
     */
    @Override
    public void onTabChanged(String tabId) {
        Logger.log(LOG, "onTabChanged: " + tabId);
        if (AppConstants.TAB_BOOKCITY.equals(tabId)) {
            setStatusColors(bookCityStatusBg, bookCityStatusFg);
        } else {
            setStatusColors(Color.WHITE, Color.BLACK);
        }
        Entity.PageInfo pageInfo = new Entity.PageInfo();
        pageInfo.PID = ReadApplicationLike.page != null && ReadApplicationLike.page.has(tabId) ? ReadApplicationLike.page.get(tabId).getAsInt() : 0;
        pageInfo.RID = ReadApplicationLike.tempPageInfo != null ? ReadApplicationLike.tempPageInfo.PID : 0;
        pageInfo.UID = UserSession.getUserId();
        pageInfo.UDID = NetworkUtil.getUdid();
        pageInfo.ISPC = 6;
        pageInfo.BID = "0";
        pageInfo.CID = "0";
        pageInfo.SID = 0;
        pageInfo.AT = NetworkUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss");
        ReadApplicationLike.tempPageInfo = pageInfo;
        setTempPageInfo(pageInfo);
    }

    /**
     * The index of the current tab in the order bookcity, bookshelf, find, personalcenter; -1
     * before any tab is shown.
     */
    public int getCurrentTab() {
        String tag = tabHost.getCurrentTabTag();
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i].equals(tag)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows the tab at index in the order bookcity, bookshelf, find, personalcenter; a tab that is
     * not present is ignored.
     */
    public void setCurrentTab(int index) {
        if (index >= 0 && index < TABS.length) {
            tabHost.setCurrentTabByTag(TABS[index]);
        }
    }

    // The shelf calls these two with the edit bar's selected count (not a tab index).
    public void showTab(int index) {
        setSelectedCount(index);
    }

    public void switchTab(int index) {
        setSelectedCount(index);
    }

    public void showBookCity() {
        tabHost.setCurrentTabByTag(AppConstants.TAB_BOOKCITY);
    }

    /**
     * Shows the book city with its header loaded afresh.
     */
    public void refreshBookCityTab() {
        ReadApplicationLike.needUpdateBookCityHead = true;
        showBookCity();
    }

    /**
     * The book city's banner colours for the status bar: background and text. Kept for when the
     * book city shows again.
     */
    public void applyStatusColors(int background, int foreground) {
        bookCityStatusBg = background;
        bookCityStatusFg = foreground;
        if (AppConstants.TAB_BOOKCITY.equals(tabHost.getCurrentTabTag())) {
            setStatusColors(background, foreground);
        }
    }

    private void setStatusColors(int background, int foreground) {
        mStatusBarView.setBackgroundColor(background);
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Dark text asks for dark status bar icons.
        int luma = (Color.red(foreground) * 299 + Color.green(foreground) * 587 + Color.blue(foreground) * 114) / 1000;
        if (luma < 128) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Broadcasts the personal information change to the personal centre.
     */
    public void refreshPersonalInfo(int what, Object obj) {
        broadcastMsg(what, obj);
    }

    // ---------------------------------------------------------------- messages

    /**
     * Hands a shelf message to the fragment that handles it, through the EventBus.
     */
    public void sendMessage(int what, Object obj) {
        sendMsg(what, obj);
    }

    public void postMessage(int what, Object obj) {
        sendMsg(what, obj);
    }

    // ---------------------------------------------------------------- edit bar

    public boolean isBottomLayoutShowing() {
        return editBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the edit bar over the tabs, with nothing selected.
     */
    public void showBottomLayout() {
        setSelectAll(false);
        setSelectedCount(0);
        setSelectAllEnabled(true);
        editBar.setVisibility(View.VISIBLE);
    }

    public void hideBottomLayout() {
        editBar.setVisibility(View.GONE);
    }

    public boolean isEditPanelShown() {
        return isBottomLayoutShowing();
    }

    public void showEditPanel() {
        showBottomLayout();
    }

    public void hideEditPanel() {
        hideBottomLayout();
    }

    public void restoreBottomTabs() {
        tabHost.getTabWidget().setVisibility(View.VISIBLE);
    }

    public void showMainTabs() {
        restoreBottomTabs();
    }

    public void hideMainTabs() {
        tabHost.getTabWidget().setVisibility(View.INVISIBLE);
    }

    /**
     * Fits the edit bar to the shelf page: history books are collected, favourites are moved to a
     * folder, local books can only be deleted.
     */
    public void setBottomLayoutType(int type) {
        if (type == BAR_LOCAL) {
            moveText.setVisibility(View.GONE);
        } else {
            moveText.setVisibility(View.VISIBLE);
            moveText.setText(type == BAR_HISTORY ? R.string.shelf_collect : R.string.shelf_move);
        }
    }

    public void setBottomBarMode(int type) {
        setBottomLayoutType(type);
    }

    /**
     * Whether every book is selected; the select-all button then cancels the selection.
     */
    public void setSelectAll(boolean selected) {
        allSelected = selected;
        selectAllText.setText(selected ? R.string.cancel_select_all : R.string.select_all);
    }

    public void setAllSelected(boolean selected) {
        setSelectAll(selected);
    }

    /**
     * An empty shelf has nothing to select.
     */
    public void setSelectAllEnabled(boolean enabled) {
        selectAllText.setEnabled(enabled);
    }

    public void setSelectAllVisible(boolean visible) {
        setSelectAllEnabled(visible);
    }

    public void setEditMode(boolean enabled) {
        setSelectAllEnabled(enabled);
    }

    public void setSelectedCount(int count) {
        selectedCount = count;
        if (count > 0) {
            deleteText.setText(getString(R.string.shelf_delete_count, count));
        } else {
            deleteText.setText(R.string.shelf_delete);
        }
    }

    public void updateSelectedCount(int count) {
        setSelectedCount(count);
    }

    public void showSelectedCount(int count) {
        setSelectedCount(count);
    }

    /**
     * One book was selected (true) or deselected (false).
     */
    public void setBatchSelected(boolean selected) {
        setSelectedCount(Math.max(0, selectedCount + (selected ? 1 : -1)));
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    /**
     * While books move between folders the back key waits.
     */
    public void setMoveAnimating(boolean animating) {
        moveAnimating = animating;
    }

    // ---------------------------------------------------------------- mask

    /**
     * The shelf's menu shades its page; this shades the bottom bar with the same animation.
     */
    public void showWithAnimation(Animation animation) {
        maskView.setVisibility(View.VISIBLE);
        maskView.startAnimation(animation);
    }

    public void hideWithAnimation(Animation animation) {
        maskView.setVisibility(View.GONE);
        maskView.startAnimation(animation);
    }

    public void startMaskAnimation(Animation animation) {
        hideWithAnimation(animation);
    }

    // ---------------------------------------------------------------- page statistics

    /**
     * Queues a visited page for the statistics upload.
     */
    public static void setTempPageInfo(Entity.PageInfo pageInfo) {
        ReadApplicationLike.addInfo(pageInfo, false);
    }

    public static void sendPageInfo(Entity.PageInfo pageInfo) {
        setTempPageInfo(pageInfo);
    }

    public static void reportPage(Entity.PageInfo pageInfo) {
        setTempPageInfo(pageInfo);
    }

    public static void uploadPageInfo(Entity.PageInfo pageInfo) {
        setTempPageInfo(pageInfo);
    }
}
