package com.nornenix.bookshelf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.login.LoginHelper;
import com.nornenix.SettingStore;
import com.nornenix.UserSession;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.PermissionUtils;
import com.nornenix.ToastUtil;
import com.nornenix.AppConstants;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.ReadApplicationLike;
import com.nornenix.app.XXSYMainActivity;
import com.nornenix.app.XXSYSearchActivity;
import com.nornenix.app.base.XXSYFragmentBase;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookshelf.BookSelectListener;
import com.nornenix.bookshelf.BookshelfHistoryPresenter;
import com.nornenix.bookshelf.BookshelfPresenter;
import com.nornenix.bookshelf.LocalController;
import com.nornenix.bookshelf.scrollablelayoutlib.ScrollHelper;
import com.nornenix.bookshelf.views.BookItemClickListener;
import com.nornenix.bookshelf.views.BookshelfRefreshListener;
import com.nornenix.bookshelf.views.BookViewClickListener;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import com.nornenix.bookshelf.views.ShelfMarqueeView;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.thirdplatform.scan.activity.CaptureActivity;
import com.nornenix.view.sticky.ScrollableLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Bookshelf screen with favorites, recent and local tabs, folder renaming, batch editing and
 * header scrolling. It handles its own clicks and the callbacks of its presenters.
 */
public class XXSYBookShelfFragmentNew extends XXSYFragmentBase
        implements AdapterView.OnItemClickListener, BookSelectListener,
        BookViewClickListener, AdapterView.OnItemLongClickListener,
        ScrollHelper.ScrollCallback, BookshelfRefreshListener, BookItemClickListener {

    private BookshelfPresenter favoritePresenter;
    private BookshelfHistoryPresenter historyController;
    private LocalController categoryAdapter;
    private View barView;
    private ShelfMarqueeView marqueeView;

    private final int MSG_ITEM_THREE;
    private static final int ADD_BOOK = 33619975;
    private static final int MSG_ITEM_EIGHT = 33619976;
    private final int MSG_ITEM_NINE;
    private final int MSG_SYNC_DONE;
    private final int MSG_SHELF_UPDATE;
    private View rootView;
    private ListView listView;
    protected ListView listView2;
    private ListView clickBookList;
    private EditText categoryTitleEdit;
    private GridViewWithHeaderAndFooter bookGrid;
    private LinearLayout folderBar;
    ImageView arrowImage;
    private View blankView;

    private RelativeLayout searchLayout;
    private RelativeLayout bottomBar;
    private View overlayView;

    private TextView selectAllText;
    private RelativeLayout headerBar;
    private LinearLayout batchBar2;
    private TextView titleText2;
    private TextView accountText;
    private ScrollableLayout scrollableLayout;
    protected TextView actionTextTwo;
    protected TextView actionTextThree;

    private CountDownTimer autoHideTimer;

    private ArrayList<Entity.Book> shelfBooks;

    private boolean batchMode;
    private int shelfMode = 0;// 0收藏， 1最近，2本地
    private LinearLayout emptyLayout;

    Entity.User user;

    public static final int MSG_FOLDER_CLOSE = 33619971;
    public static final int MSG_ITEM_SIX = 33619974;

    private ArrayList<Entity.Book> recentBooks;

    List<Entity.BookFolder> bookFolders;

    private ArrayList<Entity.Book> folderBooks;
    private String currentFolderName;
    private long lastClickTime;

    Entity.FloatingImgData floatingImg;
    int editCount;
    private BroadcastReceiver readReceiver;
    private String[] sortLabels;
    /**
     * Static, so it is shared by every instance and is read only in onHiddenChanged.
     */
    public static boolean bookCollectChanged;

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.menu:
                showPopupMenu();
                break;
            case R.id.qiandao:
                // An empty uid or "0" counts as not logged in and opens the login flow instead.
                if (TextUtils.isEmpty(UserSession.getUid())|| "0".equals(UserSession.getUid())) {
                    new LoginHelper(activity);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(activity, WebEmptyContainerActivity.class);
                    intent.putExtra("web_activity_url",
                            "http://hd.novel-site.example/app/task?ispc=6");
                    intent.putExtra("use_txt_close", false);
                    intent.putExtra("web_is_set_title", true);
                    intent.putExtra("refreshEnable", true);
                    startActivity(intent);
                    ActivityHelper.applyTransition(activity);
                }
                break;
            case R.id.sousuo:
                Intent intent = new Intent(activity, XXSYSearchActivity.class);
                intent.putExtra("isboy", 0);
                startActivity(intent);
                ActivityHelper.applyTransition(activity);
                break;
            case R.id.qiandao_bg:
                // The welfare entry does nothing while editCount is non-zero.
                if (editCount == 0) {
                    if (TextUtils.isEmpty(UserSession.getUid())|| "0".equals(UserSession.getUid())) {
                        // Set before login so the welfare click can be recognised after login.
                        ReadApplicationLike.clickNewWelfare = true;
                        new LoginHelper(activity);
                    } else {
                        intent = new Intent();
                        intent.setClass(activity, WebEmptyContainerActivity.class);
                        intent.putExtra("web_activity_url",
                                AppConstants.NEW_WELFARE_URL);
                        intent.putExtra("use_txt_close", false);
                        intent.putExtra("web_title", "新人福利");
                        intent.putExtra("web_is_set_title", false);
                        intent.putExtra("refreshEnable", true);
                        activity.startActivity(intent);
                        ActivityHelper.applyTransition(activity);
                    }
                }
                break;
            // Tapping the already active tab does nothing. Each switch stores the tab through
            // SettingStore.
            case R.id.fav_tab:
                if (shelfMode != 0) {
                    reportPageInfo(81);
                    BookshelfPresenter.needRefresh = false;
                    shelfMode = 0;
                    SettingStore.setShelfTab(0);
                    // Without a logged-in user the favorites tab shows the empty layout with a
                    // login label and drops any books still held.
                    if (user != null && user.bLogin) {
                        favoritePresenter.loadFavorites();
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        titleText2.setText("登录");
                        if (shelfBooks != null)
                            shelfBooks.clear();
                        onRefreshProgress(shelfMode);
                    }
                    // Argument order is favorites, local, history, matching the three tab
                    // branches.
                    setTextViewSelected(true, false, false);
                }
                break;
            case R.id.history_tab:
                if (shelfMode != 1) {
                    reportPageInfo(80);
                    BookshelfHistoryPresenter.needRefresh = false;
                    shelfMode = 1;
                    SettingStore.setShelfTab(1);
                    historyController.loadHistory();
                    setTextViewSelected(false, false, true);
                }
                break;
            case R.id.local_tab:
                if (shelfMode != 2) {
                    reportPageInfo(82);
                    shelfMode = 2;
                    SettingStore.setShelfTab(2);
                    // The local tab hides the empty layout regardless of login state.
                    emptyLayout.setVisibility(View.GONE);
                    categoryAdapter.loadLocalBooks();
                    setTextViewSelected(false, true, false);
                }
                break;
            // On favorites only uid "0" is sent to login, while on the history tab the message is
            // sent directly. On the local tab nothing happens.
            case R.id.go_bookcity:
                if (shelfMode == 0) {
                    if (TextUtils.equals(UserSession.getUid(), "0")) {
                        new LoginHelper(activity);
                    } else {
                        sendMessage(33619979, null);
                    }
                } else if (shelfMode == 1) {
                    sendMessage(33619979, null);
                }
                break;
            // A floating image without a jump URL shows an error toast instead of opening a page.
            case R.id.bookshelf_floating_img:
                if (floatingImg != null&& !TextUtils.isEmpty(floatingImg.JumpUrl)) {
                    intent = new Intent();
                    intent.setClass(activity, WebEmptyContainerActivity.class);
                    intent.putExtra("web_activity_url", floatingImg.JumpUrl);
                    intent.putExtra("use_txt_close", false);
                    intent.putExtra("web_is_set_title", true);
                    intent.putExtra("refreshEnable", true);
                    activity.startActivity(intent);
                    ActivityHelper.applyTransition(activity);
                } else {
                    ToastUtil.show("数据格式错误,请重试");
                }
                break;
            case R.id.batch_manage:
                dismissPopupMenu();
                // Batch management is refused on the favorites tab while uid is "0".
                if (shelfMode == 0 && TextUtils.equals("0", UserSession.getUid())) {
                    ToastUtil.show(R.string.login_first);
                    return;
                }
                batchMode = true;
                marqueeView.stopMarquee();
                setBatchMode(batchMode);
                clearSelections();
                onRefreshProgress(shelfMode);
                // Scrolls the header up until only the bottom bar and status bar remain, e.g.
                // header 600 px, bottom bar 120 px, status bar 60 px gives a scroll offset of 420.
                scrollableLayout.setScrollY(0, headerBar
                        .getHeight()
                        - bottomBar
                        .getHeight()
                        - NetworkUtil.getStatusBarHeight(AppGlobals.getContext()));
                // The anonymous Runnable reaches the fragment's views through static-style
                // accessors, so it needs this reference.
                final XXSYBookShelfFragmentNew fragment = this;
                // After 800 ms, and only if isSelectAllFlag still returns true for this fragment,
                // the header is hidden and max scroll is locked at 0. The refresh layout is then
                // padded by bottom bar plus status bar height, so the list starts below the edit
                // bar.
                scrollableLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isSelectAllFlag(fragment)) {
                            getScrollLayout(fragment).setHeaderVisible(
                                    false);
                            getScrollLayout(fragment).setMaxScrollY(0);

                            getHeaderBar(fragment).setVisibility(
                                    View.GONE);
                            getRefreshLayout(fragment).setPadding(
                                    0,
                                    getBottomBar(fragment).getHeight()
                                            + NetworkUtil
                                            .getStatusBarHeight(AppGlobals
                                                    .getContext()), 0, 0);
                            getScrollLayout(fragment)
                                    .scrollTo(0, 0);
                            getOverlayView(fragment).setAlpha(
                                    1.0f);
                            getMarqueeView(fragment).stopMarquee();
                        }
                    }
                }, 800);
                break;
            case R.id.edit_choose:
                // The label text is the selection state: "全选" means nothing is selected yet.
                if ("全选".equals(selectAllText.getText()
                        .toString())) {
                    batchSelectAll2();
                    selectAllText.setText("取消");
                } else {
                    deselectAllBooks();
                    selectAllText.setText("全选");
                }
                break;
            case R.id.fav_category_title:
                if (searchLayout != null&& searchLayout.getVisibility() == View.GONE) {
                    if (categoryTitleEdit != null&& accountText != null) {
                        categoryTitleEdit.setText("");
                        categoryTitleEdit.setHint(accountText.getText().toString().trim());
                    }
                    searchLayout.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.fav_edit_sure:
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus can be null when no view holds focus, so the keyboard is hidden
                // only when one does.
                if (activity.getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);/*隐藏软键盘*/
                }
                String newTitle = categoryTitleEdit.getText().toString().trim();
                String oldTitle = accountText.getText().toString().trim();
                // Empty or whitespace-only input just closes the panel without renaming.
                if (TextUtils.isEmpty(newTitle)) {
                    searchLayout.setVisibility(View.GONE);
                    return;
                }
                // Compares with the label text as displayed, before trimming.
                if (newTitle.equals(accountText.getText().toString())) {
                    ToastUtil.show("文件夹名未改变");
                    return;
                }
                // "未分类" is reserved and is rejected with the same message as a duplicate name.
                if ("未分类".equals(newTitle)) {
                    ToastUtil.show(R.string.menu_rename_floder_exist);
                    return;
                }
                // Stops at the first folder with the same name, so i < size means the name is
                // taken. A null or empty folder list skips the check.
                if (bookFolders != null && bookFolders.size() > 0) {
                    int i = 0;
                    while (i < bookFolders.size()) {
                        if (newTitle.equals(bookFolders.get(i).folderName)) {
                            break;
                        }
                        i++;
                    }

                    if (i < bookFolders.size()) {
                        ToastUtil.show(R.string.menu_rename_floder_exist);
                        return;
                    }
                }
                searchLayout.setVisibility(View.GONE);
                accountText.setText(newTitle);
                Entity.BookFolder editFolder = null;
                // Only the first folder matching the old label is renamed in memory. An empty old
                // label matches nothing, leaving editFolder null.
                for (Entity.BookFolder bookFolder : bookFolders) {
                    if (!TextUtils.isEmpty(oldTitle) && oldTitle.equals(bookFolder.folderName)) {
                        bookFolder.folderName = newTitle;
                        editFolder = bookFolder;
                        break;
                    }
                }
                /*添加书籍到文件夹操作*/
                if (folderBooks != null && folderBooks.size() > 0) {
                    //folderBooks 添加到新的目录下
                    AppGlobals.getDataManager().moveBooksToFolder(folderBooks, newTitle);
                }
                // The persistent rename gets the old title so the data manager can find the stored
                // record. It runs after the books are moved to the new name.
                if (editFolder != null && !TextUtils.isEmpty(oldTitle)) {
                    AppGlobals.getDataManager().renameFolder(editFolder, oldTitle);
                }
                ((XXSYMainActivity) activity).showTab(0);
                this.currentFolderName = newTitle;
                // The folder list is reloaded from storage and saved remotely as JSON under the
                // user id, so user must be non-null here.
                bookFolders = AppGlobals.getDataManager().getBookFolders(user.Id);
                NetworkUtil.saveRemoteData(new Gson().toJson(bookFolders), user.Id, "nornenix/folder");
                favoritePresenter.refreshData();
                break;
            case R.id.cancel_fav_category_view:
                dismissPanels();
                break;
            // Undoes batch_manage in the same order and restarts the marquee it stopped.
            case R.id.edit_close:
                batchMode = false;
                marqueeView.startMarquee();
                setBatchMode(batchMode);
                clearSelections();
                onRefreshProgress(shelfMode);
                resetEditState();
                break;
            case R.id.order_book:
                dismissPopupMenu();
                if (shelfMode == 0) {
                    if (TextUtils.equals("0", UserSession.getUid())) {
                        ToastUtil.show("请先登录");
                        return;
                    }
                    orderBooks();
                }
                break;
            case R.id.view_mode:
                dismissPopupMenu();
                if (shelfMode == 0 && "0".equals(UserSession.getUid())) {
                    ToastUtil.show("请先登录");
                    return;
                }
                toggleEditMode();
                break;
            case R.id.bookshelf_menu:
                dismissPopupMenu();
                break;
            case R.id.scan:
                dismissPopupMenu();
                if (TextUtils.isEmpty(UserSession.getUid())|| "0".equals(UserSession.getUid())) {
                    new LoginHelper(activity);
                    return;
                }
                // Scanning requires login and then camera permission. Without permission it only
                // requests it with code 1 and returns, so the user must tap again once it is
                // granted.
                boolean camaraPermission = PermissionUtils.hasPermission(activity, Manifest.permission.CAMERA);
                Logger.debug(logger, "camaraPermission:" + camaraPermission);
                if (!camaraPermission) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
                    return;
                }
                intent = new Intent(activity, CaptureActivity.class);
                activity.startActivity(intent);//跳到二维码界面
                ActivityHelper.applyTransition(activity);
                break;
            default:
                break;
        }
    }

    /**
     * The receiver registered here is unregistered in onDestroy, keeping registration tied to the
     * fragment's lifetime.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nornenix.read");
        activity.registerReceiver(readReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.debug(logger, "bookshelfnew fragment oncreatview");
        // Views are bound before initData, which relies on them.
        rootView = inflater.inflate(R.layout.bookshelfnew, container, false);
        bindViews(rootView);
        initData(inflater);
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled so the timer cannot fire after the fragment is destroyed.
        if (autoHideTimer != null)
            autoHideTimer.cancel();
        if (readReceiver != null)
            activity.unregisterReceiver(readReceiver);
    }

    /**
     * The marquee runs only while the fragment is visible. On showing, a pending collection change
     * refreshes favorites once, and only if the favorites tab is active.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            marqueeView.stopMarquee();
        } else {
            marqueeView.startMarquee();
            if (bookCollectChanged && shelfMode == 0) {
                // The static flag is cleared before the refresh, so each change triggers one
                // reload.
                bookCollectChanged = false;
                favoritePresenter.refreshData();
                refreshCurrentFolder();
            }
        }
    }
}
