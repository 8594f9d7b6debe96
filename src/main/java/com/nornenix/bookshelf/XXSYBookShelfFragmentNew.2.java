package com.nornenix.bookshelf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import com.nornenix.R;
import com.nornenix.UserSession;
import com.nornenix.animation.ImageRequest;
import com.nornenix.NetworkUtil;
import com.nornenix.PermissionUtils;
import com.nornenix.Logger;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.XXSYMainActivity;
import com.nornenix.app.base.XXSYFragmentBase;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookdir.XXSYLocalBookDirActivity;
import com.nornenix.bookread.BookMarkController;
import com.nornenix.bookread.ReadActivity;
import com.nornenix.bookread.ReadParams;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.bookshelf.BookShelfAdapter4;
import com.nornenix.bookshelf.BookshelfHistoryPresenter;
import com.nornenix.bookshelf.BookSelectListener;
import com.nornenix.bookshelf.local.XXSYScanLocalBookActivity;
import com.nornenix.bookshelf.BookshelfPresenter;
import com.nornenix.bookshelf.HistoryController;
import com.nornenix.bookshelf.scrollablelayoutlib.ScrollHelper;
import com.nornenix.bookshelf.views.BookItemClickListener;
import com.nornenix.bookshelf.views.BookshelfRefreshListener;
import com.nornenix.bookshelf.views.BookViewClickListener;
import com.nornenix.bookshelf.views.ShelfMarqueeView;
import com.nornenix.view.AddBookDialog;
import com.nornenix.view.BottomAlertDialog;
import com.nornenix.view.LoadingDialog;
import com.nornenix.view.sticky.ScrollableLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XXSYBookShelfFragmentNew extends XXSYFragmentBase implements AdapterView.OnItemClickListener, BookSelectListener, BookViewClickListener, AdapterView.OnItemLongClickListener, ScrollHelper.ShelfCallback, BookshelfRefreshListener, BookItemClickListener {

    private final int REQUEST_ZERO;
    private final int REQUEST_ONE;
    private BookshelfHistoryPresenter listAdapter2;
    private BookShelfAdapter4 gridAdapter2;
    private RelativeLayout bottomBar;
    private View barView;
    private RelativeLayout headerLayout2;
    private RelativeLayout bottomLayout2;
    private LinearLayout categoryLayout;
    private TextView accountText;
    public static final int MSG_FOLDER_OPEN = 33619973;
    private static final int MSG_ITEM_RENAME = 33619972;
    /**
     * 0x02010000 is 33619968, and the message codes in this class sit just above it: rename is
     * base + 4, folder open base + 5, edit mode base + 12, recommend result base + 13 and
     * recommend empty base + 14. New codes should stay clear of these.
     */
    private static final int MSG_ITEM_ACTION_BASE = 0x02010000;
    public static final int MSG_EDIT_MODE = 33619980;
    private LinearLayout bottomLayout;
    private ListView listView2;
    private View blankView;
    private GridView bookGridView;
    private int shelfMode;
    private ShelfMarqueeView marqueeView;
    private TextView historyTab;
    private TextView localTab;
    private TextView favTab;
    private LinearLayout batchLayout;
    private LinearLayout batchBar2;
    private View emptyView;
    private boolean batchMode;
    private boolean isGridMode;
    private EditText categoryTitleEdit;
    /**
     * Static, so this flag is shared by every instance and lasts as long as the process.
     */
    public static boolean isFirstLoad = false;
    public static boolean bookCollectChanged = false;
    private TextView menuTitle;
    private View rootView;
    private View bottomBar2;
    private View menuBackdrop;
    private View overlayView;

    LoadingDialog loadingDialog;
    private PtrClassicFrameLayout refreshLayout;
    private ScrollableLayout scrollableLayout;

    private BookshelfPresenter favoritePresenter;
    private HistoryController historyController;
    private ArrayList<Entity.Book> historyBooks;
    private ArrayList<Entity.Book> favoriteBooks;
    private ArrayList<Entity.Book> recentBooks;
    private ArrayList<Entity.Book> allBooks;
    private HashMap<String, ArrayList<Entity.Book>> folderBookMap;
    List<Entity.BookFolder> bookFolders;
    private ArrayList<Entity.Book> folderBooks;      //选中分类书籍列表
    //选中书籍集合
    ArrayList<Entity.Book> selectedBooks;

    Entity.User user;


    /**
     * Rebuilds selectedBooks from the list behind the current shelfMode. Mode 1 reads recentBooks
     * and mode 2 reads historyBooks. Mode 0 reads allBooks, the single favorites and every
     * non-empty folder. Any other mode leaves the list empty.
     */
    private void collectSelectedBooks() {
        Logger.debug(LOG_TAG, "getAllSelectedBook()");
        if (selectedBooks != null) {
            // Clearing in place keeps the same list instance for any holder of selectedBooks,
            // instead of handing out a new one.
            selectedBooks.clear();
        } else {
            selectedBooks = new ArrayList<>();
        }
        if (shelfMode == 1) {
            if (recentBooks != null && recentBooks.size() > 0) {
                for (Entity.Book book : recentBooks) {
                    if (book.bookSelected)
                        selectedBooks.add(book);
                }
            }
        } else if (shelfMode == 0) {
            if (allBooks != null && allBooks.size() > 0) {
                for (Entity.Book book : allBooks) {
                    if (book.bookSelected)
                        selectedBooks.add(book);//(if selected )
                }
            }
            //添加单本书籍
            if (favoriteBooks != null && favoriteBooks.size() > 0) {
                for (Entity.Book book : favoriteBooks) {
                    // Folder entries are skipped here because their books are gathered from
                    // folderBookMap below.
                    if (!book.isFolder && book.bookSelected)
                        selectedBooks.add(book);//(if selected )
                }
            }
            //查询获取分类数据
            bookFolders = AppGlobals.getDataManager().getFolders(user.Id);
            if (bookFolders != null && bookFolders.size() > 0) {
                for (int i = 0; i < bookFolders.size(); i++) {
                    Entity.BookFolder bf = bookFolders.get(i);
                    // Folders with no children are never looked up. The map is keyed by folder
                    // name, so a name with no entry just adds nothing.
                    if (bf.childCount > 0) {
                        ArrayList<Entity.Book> bl = folderBookMap.get(bf.folderName);
                        if (bl != null && bl.size() > 0) {
                            for (Entity.Book book : bl) {
                                if (book.bookSelected)
                                    selectedBooks.add(book);//(if selected )
                            }
                        }
                    }
                }
            }

        } else if (shelfMode == 2) {
            if (historyBooks != null && historyBooks.size() > 0) {
                for (Entity.Book book : historyBooks) {
                    if (book.bookSelected)
                        selectedBooks.add(book);
                }
            }
        }
    }

    private boolean isFavFirstLoad() {
        // Mode 0 is MODE_PRIVATE. A missing key defaults to true, so a fresh install counts as a
        // first load.
        SharedPreferences prefs = activity.getSharedPreferences("book_fav_first", 0);
        return prefs.getBoolean("book_fav_first_load", true);
    }

    private void loadFloatingData() {
        // Offline returns without a request or a message, unlike loadShelfRecommend.
        if (!NetworkUtil.isNetworkAvailable()) {
            return;
        }
        WebWrapper.GetFloatingDataReq req = new WebWrapper.GetFloatingDataReq(UserSession.getUserId(), "1");
        WebWrapper.getFloatingData(req, new FloatingDataCallback(this));
    }

    private float getMenuWidthLarge() {
        // 47.5% of screen width: on a 1080 px screen that is 513 px.
        return NetworkUtil.getScreenWidth() * 0.475F;
    }

    private float getMenuWidthSmall() {
        // 30.5% of screen width: on a 1080 px screen that is 329.4 px.
        return NetworkUtil.getScreenWidth() * 0.305F;
    }

    private void loadShelfRecommend() {
        if (NetworkUtil.isNetworkAvailable()) {
            WebWrapper.GetShelfRecommendReq req = new WebWrapper.GetShelfRecommendReq(UserSession.getToken(activity));
            WebWrapper.getShelfRecommend(req, new WebWrapper.GetShelfRecommendCb() {
                @Override
                public void onGetShelfRecommend(int code, WebWrapper.GetShelfRecommendRsp rsp) {
                    // Any transport error, non-zero server code or empty data is reported as the
                    // empty-result message with an empty list. Offline does the same below, so a
                    // handler always receives exactly one of the two messages.
                    if (code != 0 || rsp == null || rsp.Code != 0 || rsp.Data == null || rsp.Data.size() <= 0) {
                        sendMessage(33619982, new ArrayList<Entity.ShelfRecommend>());
                    } else {
                        sendMessage(33619981, rsp.Data);
                    }
                }
            });
        } else {
            sendMessage(33619982, new ArrayList<Entity.ShelfRecommend>());
        }
    }


    private float getShelfTabHeight() {
        Resources r = AppGlobals.getApplication().getResources();
        return r.getDimension(R.dimen.shelf_tab_height);
    }

    private void goToRead(Entity.Book book) {
        if (book == null) {
            return;
        }
        Logger.debug(LOG_TAG, "goToRead-----book size: " + book.strLength);
        // The static flag and the recent-book mark are set before the format check, so they change
        // even when an unsupported file returns early.
        isFirstLoad = true;
        AppGlobals.getDataManager().markRecentBook(book.bookPath);
        final String expandedName = book.expandedName;
        String bookPath = book.bookPath;
        final Entity.BookMarkInfo bookMarkInfo = BookMarkController.getBookMarkByArgs(bookPath, DisplayUtil.getFileType(expandedName), null);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        ReadParams params = new ReadParams();
        //判断文件格式是否支持
        if (!DisplayUtil.isSupportedFormat(expandedName)) {
            Logger.warn(LOG_TAG, "goToRead------the file type is not txt,epub,umd");
            return;
        }
        //该书籍未阅读
        params.setProgress(String.valueOf(0));
        params.setLength(String.valueOf(1));
        if (bookMarkInfo != null) {
            params.setChapterName(bookMarkInfo.chapterName);
            params.setChapterId(bookMarkInfo.chapterId);
            params.setProgress(bookMarkInfo.reaProgress);
            params.setLength(bookMarkInfo.chapterContentLength);
        }
        params.setTitle(book.Title);
        params.setBookPath(book.bookPath);
        params.setFilePath(bookPath);
        params.setExpandedName(expandedName);
        params.setType(expandedName);
        params.setLastModified(book.lastModifiedTime);
        params.setTextLength(book.strLength);
        bundle.putSerializable("params", params);
        intent.putExtras(bundle);
        intent.setClass(activity, ReadActivity.class);
        activity.startActivity(intent);
        ImageRequest.enterFromRight(activity);
    }

    private void showAddBookDialog() {
        Logger.debug(LOG_TAG, "Local onItemClick position: 0");
        final AddBookDialog dialog = new AddBookDialog(activity);
        // The dialog is cancelled before the next screen starts. Clicks on any other view id do
        // nothing.
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.add_book_from_wifi_txt:
                        dialog.cancel();
                        openLocalBooks();
                        break;
                    case R.id.add_book_from_local_txt:
                        dialog.cancel();
                        openLocalBookScan();
                        break;
                }
            }
        });
    }

    private void showFolder(String folderName) {
        // A folder name with no map entry is treated as an empty folder, which shows the toast
        // instead of switching views.
        folderBooks = folderBookMap.get(folderName);
        if (folderBooks == null)
            folderBooks = new ArrayList<>();
        //显示目录内容
        if (folderBooks.size() > 0) {
            // The presenter receives the folder books before either adapter is rebuilt with them
            // and the current batchMode.
            favoritePresenter.setBooks(0, folderBooks);
            accountText.setText(folderName);
            categoryLayout.setVisibility(View.VISIBLE);
            if (isGridMode) {
                gridAdapter2.setData(folderBooks, batchMode);
                bookGridView.setAdapter(gridAdapter2);
                gridAdapter2.notifyDataSetChanged();
            } else {
                listAdapter2.setData(folderBooks, batchMode);
                listView2.setAdapter(listAdapter2);
                listAdapter2.notifyDataSetChanged();
            }
            updateFolderView();
        } else {
            Logger.warn(LOG_TAG, "当前分类没有书籍");
            com.nornenix.ToastUtil.show("书籍已下架,刷新再尝试");
        }
    }

    private void showDeleteConfirm() {
        final BottomAlertDialog dialog = new BottomAlertDialog(activity, -1, R.string.delete);
        dialog.setButtonClickListener(new BatchDeleteClickListener(this, dialog));
    }

    private void openLocalBookDir(Entity.Book book, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("type", book.expandedName);
        if (book != null) {
            intent.putExtra("bookname", book.Title);
            intent.putExtra("filename", book.bookPath);
        }
        intent.setClass(activity, XXSYLocalBookDirActivity.class);
        activity.startActivity(intent);
        ImageRequest.enterFromRight(activity);
    }

    private void saveFavFirstLoad(boolean firstLoad) {
        SharedPreferences prefs = activity.getSharedPreferences("book_fav_first", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("book_fav_first_load", firstLoad);
        // commit() writes synchronously on the calling thread. Its boolean result is not checked.
        editor.commit();
    }

    final void updateTitleStyle(boolean showLocalBtn) {
        historyTab.setBackgroundResource(showLocalBtn ? R.drawable.shelf_title_bg_brown_selector : R.drawable.shelf_title_bg_pink_selector);
        localTab.setBackgroundResource(showLocalBtn ? R.drawable.shelf_title_bg_brown_selector : R.drawable.shelf_title_bg_pink_selector);
        favTab.setBackgroundResource(showLocalBtn ? R.drawable.shelf_title_bg_brown_selector : R.drawable.shelf_title_bg_pink_selector);
        // All three tabs share one selector so their colors always match. If parsing the color XML
        // throws, the text colors stay as they were while the backgrounds have already changed.
        XmlResourceParser xmlParser = activity.getResources().getXml(
                showLocalBtn ? R.color.shelf_title_text_brown_selector : R.color.shelf_title_text_pink_selector);
        try {
            ColorStateList csl = ColorStateList.createFromXml(getResources(), xmlParser);
            historyTab.setTextColor(csl);
            localTab.setTextColor(csl);
            favTab.setTextColor(csl);
        } catch (Throwable e) {
        }
    }


    private void openMenu() {
        // Views are looked up and wired only on the first open. blankView being null marks that
        // this has not happened yet.
        if (blankView == null) {
            blankView = rootView.findViewById(R.id.bookshelf_menu);
            menuBackdrop = rootView.findViewById(R.id.shadow);
            batchBar2 = (LinearLayout) rootView.findViewById(R.id.batch_manage);
            batchLayout = (LinearLayout) rootView.findViewById(R.id.view_mode);
            menuTitle = (TextView) rootView.findViewById(R.id.view_mode_text);
            emptyView = rootView.findViewById(R.id.bookshelf_menu_content);
            bottomLayout = (LinearLayout) rootView.findViewById(R.id.order_book);
            bottomBar2 = rootView.findViewById(R.id.order_divide);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            Logger.debug(LOG_TAG, "shelfMenu height:" + barView.getHeight() + bottomBar.getHeight());
            // Top margin puts the menu just below the title bar plus the tab bar, pulled up by
            // dp6. Right margin is dp5. Heights are 0 before layout, so the first open must come
            // after the views are measured.
            lp.setMargins(0, barView.getHeight() + bottomBar.getHeight() - (int) getResources().getDimension(R.dimen.dp6), (int) getResources().getDimension(R.dimen.dp5), 0);
            emptyView.setLayoutParams(lp);

            blankView.setOnClickListener(this);
            batchBar2.setOnClickListener(this);
            batchLayout.setOnClickListener(this);
            bottomLayout.setOnClickListener(this);
        }

        // The ordering entry and its divider are shown only in shelf mode 0.
        if (shelfMode == 0) {
            bottomLayout.setVisibility(View.VISIBLE);
            bottomBar2.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
            bottomBar2.setVisibility(View.GONE);
        }

        // Acts as a toggle between GONE and VISIBLE. A menu left INVISIBLE matches neither branch
        // and is not changed.
        if (blankView.getVisibility() == View.GONE) {//菜单未显示
            blankView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);

            if (menuOpenAnimation == null) {
                menuOpenAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_menu_open);
            }
            // The listener is set again on each open, so the edit views refresh only after the
            // open animation finishes.
            menuOpenAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    refreshEditViews();
                }
            });
            emptyView.startAnimation(menuOpenAnimation);

            // One alpha animation instance drives both the backdrop and the main activity, so both
            // fade in step. The cast requires the host to be XXSYMainActivity.
            Animation alphaIn = AnimationUtils.loadAnimation(activity, R.anim.alpha_in);
            menuBackdrop.startAnimation(alphaIn);
            ((XXSYMainActivity) activity).showWithAnimation(alphaIn);

        } else if (blankView.getVisibility() == View.VISIBLE) {
            blankView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            Animation alphaOut = AnimationUtils.loadAnimation(activity, R.anim.alpha_out);
            menuBackdrop.startAnimation(alphaOut);
            ((XXSYMainActivity) activity).hideWithAnimation(alphaOut);
        }
    }

    private void showCollectingToast() {
        showLoading("正在收藏中，请稍后...");
    }

    private void showProgress(int progress) {
        // A single dialog is created lazily and shared by both progress and message updates.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.setProgress(progress);
    }

    private void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.setMessage(message);
    }

    private void openLocalBookScan() {
        boolean hasPermission = PermissionUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Logger.debug(LOG_TAG, "write permission:" + hasPermission);
        if (hasPermission) {
            Intent intent = new Intent(activity, XXSYScanLocalBookActivity.class);
            // Request code 3 is used for both the scan screen result and the permission request,
            // so each callback must be matched by its own handler.
            activity.startActivityForResult(intent, 3);
            ImageRequest.enterFromRight(activity);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        }
    }

    /**
     * Leaves edit mode: the header shows again, refresh padding is cleared, the marquee restarts
     * and the overlay becomes fully transparent.
     */
    private void resetEditState() {
        headerLayout2.setVisibility(View.VISIBLE);
        scrollableLayout.setHeaderVisible(true);
        refreshLayout.setPadding(0, 0, 0, 0);
        marqueeView.startMarquee();
        overlayView.setAlpha(0.0f);
        // The offset is header height minus tab bar height minus status bar height. For example,
        // 600 - 150 - 72 = 378, which gives offsets 378 and -378. This reads live view heights, so
        // it only gives useful values after layout.
        scrollableLayout.setOffsets(headerLayout2.getHeight() - bottomBar.getHeight() - NetworkUtil.getStatusBarHeight(AppGlobals.getContext()), -(headerLayout2.getHeight() - bottomBar.getHeight() - NetworkUtil.getStatusBarHeight(AppGlobals.getContext())));
    }

    private Animation menuOpenAnimation;
    private Animation menuCloseAnimation;

    int itemHeight;
    RelativeLayout.LayoutParams coverLayoutParams;
}
