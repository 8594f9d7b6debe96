/*
 * Drives the favourites bookshelf: root books and folder entries in a grid or list, a panel for
 * one folder's books, batch selection, folder renaming, and deleting or moving checked books.
 * FavDataLoader loads data and calls back showBookList, which stores root books, folder entries,
 * the folder list and the name-to-books map, and setFavBooks, which rebinds the root adapter and
 * then refreshes an open folder panel. Selection lives in each Book's isChecked flag.
 * getAllSelectedBooks gathers the checked books from rootBooks and folderBookMap into the
 * inherited books list, which the delete paths hand to the main activity. longClickDisabled marks
 * batch-edit state, in which item clicks toggle checks instead of opening books.
 */
package com.nornenix.bookshelf.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nornenix.R;
import com.nornenix.UserSession;
import com.nornenix.app.BookCacheManager;
import com.nornenix.app.XXSYMainActivity;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.Entity.Book;
import com.nornenix.app.webservice.Entity.BookFolder;
import com.nornenix.app.webservice.Entity.BookMarkInfo;
import com.nornenix.app.webservice.Entity.ShelfRecommend;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookdir.BookCatalogActivity;
import com.nornenix.bookread.BookMarkStore;
import com.nornenix.bookshelf.BookLongClickMenu;
import com.nornenix.bookshelf.adapter.FavGridAdapter;
import com.nornenix.bookshelf.adapter.FavListAdapter;
import com.nornenix.bookshelf.adapter.FolderGridAdapter;
import com.nornenix.bookshelf.adapter.FolderListAdapter;
import com.nornenix.bookshelf.data.FavDataLoader;
import com.nornenix.download.XXSYBookDownloadActivity;
import com.nornenix.login.LoginHelper;
import com.nornenix.online.XXSYBookDetailActivity;
import com.nornenix.thirdplatform.AnalyticsTracker;
import com.nornenix.thirdplatform.task.BookReadTask;
import com.nornenix.ActivityHelper;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavShelfView extends BaseShelfView
        implements FavGridAdapter.Listener, FavDataCallback, FavListAdapter.Listener {
    private static final Logger.LogConfig logConfig = new Logger.LogConfig() {

        @Override
        public int logLevel() {
            return Logger.LEVEL_DEBUG;
        }

        @Override
        public String tag() {
            return FavShelfView.class.getSimpleName();
        }
    };
    /**
     * Set to true just before some item clicks open a book. Nothing in this class sets it back to
     * false.
     */
    public static boolean fromGridClick = false;
    /**
     * Set by openReadActivity. Until the folder panel is hidden, it makes refreshOnResume run
     * refreshFav instead of reloading categories.
     */
    public static boolean openingRead = false;
    private final int defaultMode = 0;	// 默认浏览模式
    /**
     * Rows of the root adapter, holding both folder entries (isFolder) and plain books.
     * setFavBooks replaces the whole list.
     */
    private ArrayList<Book> bookList = new ArrayList<>();
    /**
     * Folder entries from showBookList. Batch select and cancel look each entry's Title up in
     * folderBookMap to set its selectedSize.
     */
    private ArrayList<Book> folderBooks = new ArrayList<>();
    /**
     * Books outside any folder. Select-all, cancel-all, checkAllSelected and getAllSelectedBooks
     * walk this list first.
     */
    private ArrayList<Book> rootBooks  = new ArrayList<>();
    /**
     * Folder metadata. Several methods reload it from BookCacheManager for the current user before
     * walking it.
     */
    private List<BookFolder> bookFolders = new ArrayList<>();
    /**
     * Maps a folder name to its books. Lookups are made only for folders whose childCount is above
     * zero.
     */
    private HashMap<String, ArrayList<Book>> folderBookMap = new HashMap<>();
    private TextView deleteOkView;
    /**
     * Both buttons are set by DeleteConfirmDialog.onCreate through the static accessors below.
     */
    private TextView deleteNoView;	// 删除图书对话框
    private String[] longClickItems;	// 长按菜单
    @SuppressLint("HandlerLeak")
	private Handler messageHandler;
    private FavGridAdapter favGridAdapter;
    private FolderGridAdapter folderGridAdapter;
    private FavListAdapter favListAdapter;
    private FolderListAdapter folderListAdapter;
    /**
     * Holder of the last tapped item in the folder grid panel. In list mode the next field plays
     * this role. refreshFav hides its overlay and clears it.
     */
    private FolderGridAdapter.ItemHolder favCategoryHolder = null;
    private FolderListAdapter.ItemHolder listCategoryHolder = null;

    /**
     * Gate for showDeleteDialog. It is false only while syncFavoritesToServer gathers the
     * selection, and setFavBooks sets it back to true.
     */
    private boolean canRefresh = true;
    /**
     * Set by onRefreshData and onLoginStateChanged. Its Id keys the folder cache reads, so a null
     * user makes those reads throw.
     */
    private Entity.User currentUser;			// 用户信息
    private GridView folderGrid;
    private View cancelView;
    private ListView folderList;
    private TextView categoryTitle;
    private RelativeLayout editLayout;
    private EditText titleEdit;
    private TextView sureView;
    private int shelfPosition;
    /**
     * Last index given to selectFolder. loadFolder and selectFolder pass it to
     * dataLoader.showFolderBooks.
     */
    private int folderIndex = 0;
    private int screenHeight;
    private FavDataLoader dataLoader;
    /**
     * While true, onResumeRefresh skips its local rebind. setFirstLoad sets it to false.
     */
    private boolean firstLoad = true;

    /**
     * Root grid item last tapped or opened as a folder. When books in the folder panel are
     * toggled, its book's selectedSize goes up or down.
     */
    private FavGridAdapter.ItemHolder folderItemHolder = null;
    private FavListAdapter.ItemHolder listHolder = null;
    /**
     * Book checked by menu actions 3 or 4. The next such action unchecks it, so only the newest
     * menu-chosen book stays checked this way.
     */
    Book lastChecked = null;
    /**
     * Books of the open folder. When the folder is found, this is the same list instance that
     * folderBookMap holds.
     */
    private ArrayList<Book> folderBookList = new ArrayList<>();

    // 收藏书籍文件夹
    private String currentFolderName = null;
    private LinearLayout categoryPanel;

    /**
     * Builds the handler, finds the folder-panel views, creates the four adapters and wires the
     * listeners. rootView and the base fields must already be set up by the super constructor.
     */
    public FavShelfView(Activity activity, int initialMode) {
        super(activity, initialMode);

        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    Object obj = msg.obj;
                    if (obj != null) {
                        Book mBook = (Book) obj;
                        Logger.d(logConfig,
                                "handleMessage bookId,bookTitle: " + mBook.Id
                                        + ", " + mBook.Title);
                        new BookReadTask(FavShelfView.this.activity, mBook.Id, mBook.Title);
                    }
                }
            }
        };

        // Screen height sizes both folder panels below.
        screenHeight = NetworkUtil.getScreenHeight();

        dataLoader = new FavDataLoader(this, activity);
        categoryPanel = (LinearLayout)rootView.findViewById(R.id.fav_category_layout);
        folderGrid = (GridView)rootView.findViewById(R.id.fav_category_grid_view);
        cancelView = rootView.findViewById(R.id.cancel_fav_category_view);
        folderList = (ListView) rootView.findViewById(R.id.fav_category_list_view);
        categoryTitle = (TextView) rootView.findViewById(R.id.fav_category_title);
        editLayout = (RelativeLayout) rootView.findViewById(R.id.fav_category_edit_layout);
        titleEdit = (EditText) rootView.findViewById(R.id.fav_category_title_edit);
        sureView = (TextView) rootView.findViewById(R.id.fav_edit_sure);
        longClickItems = activity.getResources().getStringArray(
                R.array.fav_book_long_click_item);
        // The inherited selection list may not be created by the base class, and later code calls
        // clear and add on it.
        if (books == null) {
            books = new ArrayList<>();
        }
        favGridAdapter = new FavGridAdapter(this.activity);
        favGridAdapter.setListener(this);
        favListAdapter = new FavListAdapter(this.activity);
        favListAdapter.setListener(this);

        // The grid and list panels share these params: full width and half the screen height, for
        // example 960 px on a 1920 px screen.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, screenHeight * 1 / 2);
        folderGrid.setLayoutParams(params);
        // Image loading pauses while the panel scrolls or flings, and resumes when it stops.
        folderGrid.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        folderGridAdapter = new FolderGridAdapter(this.activity);

        folderList.setLayoutParams(params);
        folderList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        folderListAdapter = new FolderListAdapter(this.activity);

        // Title taps, the rename confirm and the panel close button all go to onClick.
        categoryTitle.setOnClickListener(this);
        sureView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // Must run after the views above are found, because it attaches listeners to titleEdit,
        // folderGrid and folderList.
        bindListeners2();
    }

    /**
     * These package-level static accessors let DeleteConfirmDialog read and write the private
     * button fields. Each setter returns the view it was given.
     */
    static TextView setDeleteOkView(FavShelfView view, TextView textView) {
        view.deleteOkView = textView;
        return textView;
    }

    static TextView setDeleteNoView(FavShelfView view, TextView textView) {
        view.deleteNoView = textView;
        return textView;
    }

    static TextView getDeleteOkView(FavShelfView view) {
        return view.deleteOkView;
    }

    static TextView getDeleteNoView(FavShelfView view) {
        return view.deleteNoView;
    }

    /**
     * Does nothing while canRefresh is false, which is the window in which syncFavoritesToServer
     * is collecting the selection.
     */
    public void showDeleteDialog() {
        if (!canRefresh) {
            return;
        }
        DeleteConfirmDialog dialog = new DeleteConfirmDialog(this, activity);
        dialog.show();
    }

    /**
     * 删除选中收藏图书
     */
    public void deleteSelectedBooks() {
        // Joins the ids of the gathered books with commas and removes the trailing comma. For
        // example, ids 12 and 34 give "12,34," and then "12,34".
        StringBuilder favIds = new StringBuilder();
        if (books == null) {
            return;
        }
        for (Book book : books) {
            favIds.append(book.Id + ",");
        }

        // With an empty selection no request is sent.
        if (favIds.toString().length() == 0) {
            return;
        }
        String ids = favIds.toString().substring(0, favIds.toString().length() - 1);
        WebWrapper.DeleteBookcaseReq req = new WebWrapper.DeleteBookcaseReq(currentUser.Id, ids, 6);

        // Nothing is done with the server's response.
        WebWrapper.deleteBookcase(req, new WebWrapper.DeleteBookcaseCb() {

            @Override
            public void onDeleteBookcase(int errCode, WebWrapper.DeleteBookcaseRsp rsp) {
            }
        });
    }

    // 刷新书架
    public void refreshShelf() {
        // With a network connection the loader fetches books. Without one, setFirstLoad(true)
        // clears firstLoad and passes true to the loader's loading state.
        if (NetworkUtil.isNetworkAvailable()) {
            dataLoader.loadBooks();
        } else {
            setFirstLoad(true);
        }
    }

    // 清空选取结果
    public void initItemSelected() {
        // Unchecks every book inside non-empty folders. Root books are not unchecked here, but the
        // gathered selection list is emptied at the end.
        if(bookFolders != null && bookFolders.size() > 0) {
            Logger.d(logConfig, "initItemSelected: folders size > 0");
            for(int i = 0; i < bookFolders.size(); i++) {
                BookFolder bookFolder = bookFolders.get(i);
                if(bookFolder.childCount <= 0) {
                    continue;
                }
                ArrayList<Book> allBooks = folderBookMap.get(bookFolder.folderName);
                if(allBooks == null || allBooks.size() <= 0) {
                    continue;
                }
                for(Book child : allBooks) {
                    child.isChecked = false;
                }
            }
        }
        if(bookList != null && bookList.size() > 0) {
            // The grid adapter is given bookList again whatever the current mode. This is skipped
            // when bookList is empty.
            favGridAdapter.setBooks(bookList);
        }
        books.clear();
    }

    public void refreshOnResume() {
        try {
            // After a book was opened for reading, only the tapped item is updated. Otherwise the
            // categories are reloaded. Exceptions from either path are dropped.
            if (openingRead) {
                refreshFav();
            } else {
                dataLoader.reloadCategories();
            }
        } catch (Exception e) {}
    }

    /**
     * Both layouts are switched on because either the grid or the list may be showing.
     */
    public void showRefreshing(){
        mainRefreshLayout.setRefreshing(true);
        listRefreshLayout.setRefreshing(true);
    }

    /**
     * 全选按钮点击
     */
    public void batchSelectAll() {
        Logger.d(logConfig, "batchSelectAll()");
        // With no rows the select-all control is hidden and nothing is checked.
        if (bookList.size() == 0) {
            ((XXSYMainActivity) activity).setSelectAllVisible(false);
            return;
        } else {
            ((XXSYMainActivity) activity).setSelectAllVisible(true);
        }

        // The total is counted before bookFolders is reloaded below. For example, 3 root books and
        // folders holding 2 and 4 books give 9.
        int count = countBooks(0);
        setSelectedCount(count);
        ((XXSYMainActivity) activity).updateSelectedCount(count);
        if(rootBooks != null && rootBooks.size() > 0) {
            for (Book book : rootBooks) {
                if(!book.isChecked) {
                    book.isChecked = true;
                }
            }
        }

        // Re-reads the folder list from the cache so the walk covers the current user's stored
        // folders.
        bookFolders = BookCacheManager.getInstance().getFolders(currentUser.Id);
        if(bookFolders != null && bookFolders.size() > 0) {
            for (int i = 0; i < bookFolders.size(); i++) {
                BookFolder bookFolder = bookFolders.get(i);
                if(bookFolder.childCount <= 0) {
                    continue;
                }
                ArrayList<Book> allBooks = folderBookMap.get(bookFolder.folderName);
                if(allBooks == null || allBooks.size() <= 0) {
                    continue;
                }
                for(Book book : allBooks) {
                    if(!book.isChecked) {
                        book.isChecked = true;
                    }
                }
            }
        }
        // Each folder entry's selectedSize becomes its folder's full book count, for example 4 for
        // a folder of 4 books. A folder missing from the map gets 0.
        if (folderBooks != null && folderBooks.size() > 0) {
            for(Book book : folderBooks) {
                ArrayList<Book> books = folderBookMap.get(book.Title);
                if(books != null) {
                    book.selectedSize = books.size();
                } else {
                    book.selectedSize = 0;
                }
            }
        }
        // Only the adapters for the current mode are notified, and the open panel redraws with the
        // new checks.
        if (gridMode) { // Grid模式
            favGridAdapter.notifyDataSetChanged();
            folderGridAdapter.notifyDataSetChanged();
        } else {
            favListAdapter.notifyDataSetChanged();
            folderListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 异步删除选中的收藏
     */
    public void syncFavoritesToServer() {
        // Offline, a toast is shown and nothing is gathered or deleted.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.show(R.string.net_error);
            return;
        }
        // Blocks showDeleteDialog until the selection has been collected on the UI thread.
        canRefresh = false;
        try {
            getAllSelectedBooks();
        } catch (Exception e) {
            canRefresh = true;
            Logger.w(logConfig, "syncFavoritesToServer: " + e);
            ToastUtil.show("操作失败，请稍后重试");
            return;
        }
        canRefresh = true;
        // Cache writes and the network call run off the UI thread. A failure comes back to the UI
        // thread as a toast.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Order matters: the gathered selection is saved, sent for deletion and
                    // passed on. The same books instance is what gets passed on.
                    BookCacheManager.getInstance().saveFavorites(books);
                    deleteSelectedBooks();
                    ((XXSYMainActivity) activity).sendMessage(67108868, books);
                } catch (Throwable e) {
                    Logger.w(logConfig, "syncFavoritesToServer: " + e);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show("操作失败，请稍后重试");
                        }
                    });
                }
            }
        }).start();
    }

    public boolean isCategoryPanelShowing() {
        // True if the rename editor or the folder panel is visible. The editor sits above the
        // panel.
        if((editLayout != null && editLayout.getVisibility() == View.VISIBLE)
            || (categoryPanel != null && categoryPanel.getVisibility() == View.VISIBLE)) {
            return true;
        }
        return false;
    }

    public int getShelfPosition() {
        return shelfPosition;
    }

    public void hideCategoryPanel() {
        // Closes one layer per call: first the rename editor, hiding the keyboard if a view has
        // focus, and otherwise the folder panel.
        if(editLayout != null && editLayout.getVisibility() == View.VISIBLE) {
            editLayout.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (activity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(
                        activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else if(categoryPanel != null && categoryPanel.getVisibility() == View.VISIBLE) {
            categoryPanel.setVisibility(View.GONE);
            // In batch edit the folder's entry in bookList is found by title, and its selectedSize
            // is recounted from the checked books in folderBookList. For example, 2 checked out of
            // 5 gives 2. setFavBooks then rebinds the root rows.
            if(longClickDisabled) {
                openingRead = false;
                int size = bookList.size();
                // 重新统计当前文件夹中已选的书籍数
                Book currentBook = null;
                for(int i = 0; i < size; i++) {
                    Book book = bookList.get(i);
                    if(!book.isFolder) {
                        continue;
                    }
                    if(currentFolderName != null && currentFolderName.equals(book.Title)) {
                        currentBook = book;
                        break;
                    }
                }
                if(currentBook != null) {
                    currentBook.selectedSize = 0;
                }
                if(folderBookList != null && folderBookList.size() > 0) {
                    for(Book book : folderBookList) {
                        if(book.isChecked && currentBook != null) {
                            currentBook.selectedSize++;
                        }
                    }
                }
                setFavBooks(bookList);
            } else {
                // Outside batch edit, categories are reloaded only when returning from reading.
                // openingRead is then cleared.
                if (openingRead) {
                    openingRead = false;
                    dataLoader.reloadCategories();
                }
            }
        }
    }

    // 刷新categorylist
    public void refreshList() {
        dataLoader.reloadCategories();
    }

    /**
     * 书籍不足一页时直接刷新，否则滚动到顶部
     */
    public void scrollToTop() {
        // Fewer than 80 rows reloads categories instead of scrolling. For example, 50 rows
        // reloads, while 120 rows scrolls the grid or list in use.
        if(bookList != null && bookList.size() < 80) {
            refreshList();
            AnalyticsTracker.trackEventInContext(activity, "bookshelf_fav_go_top");
        } else if (gridMode) { // 跳转到第一项
            GridView view = gridView;
            if (view != null) {
                view.smoothScrollToPosition(0);
                AnalyticsTracker.trackEventInContext(activity, "bookshelf_fav_go_top");
            }
        } else {
            ListView view = listView;
            if (view != null) {
                view.smoothScrollToPosition(0);
                AnalyticsTracker.trackEventInContext(activity, "bookshelf_fav_go_top");
            }
        }
    }

    /**
     * Runs after each rebind of the root list, so an open folder shows the current map contents.
     * The folder adapters get the current edit state here. A folder that is now empty or missing closes
     * the panel.
     */
    public void refreshCurrentFolder() {
        Logger.d(logConfig, "mCurrentFolderName:" + currentFolderName);
        if(isCategoryPanelShowing() && currentFolderName != null) {
            // showBookList may have replaced the map, so the folder's list is looked up again
            // rather than reusing folderBookList.
            folderBookList = folderBookMap.get(currentFolderName);
            if(folderBookList != null && folderBookList.size() > 0) {
                if (gridMode) { // Grid模式
                    folderGridAdapter.setBooks(folderBookList, longClickDisabled);
                    folderGrid.setAdapter(folderGridAdapter);
                    folderGridAdapter.notifyDataSetChanged();
                } else {
                    folderListAdapter.setBooks(folderBookList, longClickDisabled);
                    folderList.setAdapter(folderListAdapter);
                    folderListAdapter.notifyDataSetChanged();
                }
            } else {
                hideCategoryPanel();
            }
        }
    }

    public void onResumeRefresh() {
        // Rebinds from bookList without a network request, but only when the session login state
        // is not "0" and the first load has finished.
        onShelfResume();
        if (activity != null
                && !"0".equals(UserSession.getLoginState(activity))
                && !firstLoad) {// 收藏状态直接刷新，不进行网络请求
            setFavBooks(bookList);
        }
    }

    @Override
    protected void onRefreshData() {
        // Reads the user from the session. If there is no logged-in user, a toast is shown and
        // both spinners stop.
        currentUser = UserSession.getCurrentUser();
    	if(currentUser == null || !currentUser.bLogin) {
    		ToastUtil.show(R.string.login_first);
    		mainRefreshLayout.setRefreshing(false);
            listRefreshLayout.setRefreshing(false);
    		return;
    	}
        // Refreshing is refused in batch edit so that checked states are not replaced under the
        // selection.
        if (!longClickDisabled) {
			if (activity != null && NetworkUtil.isNetworkAvailable()) {
				// Starts the loader and notifies the main activity. Offline, a toast is shown and
				// both spinners stop.
				dataLoader.loadBooks();
				((XXSYMainActivity) activity).sendMessage(33619975, null);
			} else {
				ToastUtil.show(R.string.net_error);
				mainRefreshLayout.setRefreshing(false);
				listRefreshLayout.setRefreshing(false);
			}
        } else {
            ToastUtil.show("请先取消编辑状态，再刷新");
            mainRefreshLayout.setRefreshing(false);
            listRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 取消全选
     */
    public void batchCancelAll() {
        Logger.d(logConfig, "batchCancelAll()");
        // Mirrors batchSelectAll: the count goes to zero, root and folder books are unchecked, and
        // every folder entry's selectedSize is reset.
        setSelectedCount(0);
        ((XXSYMainActivity) activity).updateSelectedCount(0);
        if(rootBooks != null && rootBooks.size() > 0) {
            for (Book book : rootBooks) {
                if(book.isChecked) {
                    book.isChecked = false;
                }
            }
        }

        // Like the select-all path, this reads currentUser.Id and refreshes bookFolders from the
        // cache first.
        bookFolders = BookCacheManager.getInstance().getFolders(currentUser.Id);
        if(bookFolders != null && bookFolders.size() > 0) {
            for (int i = 0; i < bookFolders.size(); i++) {
                BookFolder bookFolder = bookFolders.get(i);
                if(bookFolder.childCount <= 0) {
                    continue;
                }
                ArrayList<Book> allBooks = folderBookMap.get(bookFolder.folderName);
                if(allBooks == null || allBooks.size() <= 0) {
                    continue;
                }
                for(Book book : allBooks) {
                    if(book.isChecked) {
                        book.isChecked = false;
                    }
                }
            }
        }
        if (folderBooks != null && folderBooks.size() > 0) {
            for(Book book : folderBooks) {
                book.selectedSize = 0;
            }
        }
        if (gridMode) { // Grid模式
            favGridAdapter.notifyDataSetChanged();
            folderGridAdapter.notifyDataSetChanged();
        } else {
            favListAdapter.notifyDataSetChanged();
            folderListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void showLoadingChapter() {
        // Offline, nothing changes apart from a toast. Otherwise the error layout is hidden,
        // loading starts and both spinners show.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.show(R.string.net_error);
            return;
        }
        onlineErrorLayout.setVisibility(View.GONE);
        dataLoader.loadBooks();
        mainRefreshLayout.setRefreshing(true);
        listRefreshLayout.setRefreshing(true);
    }

    @Override
    protected void onLoginClick() {
        Logger.d(logConfig, "FavShelfView implement Login.");
        new LoginHelper(activity);
    }

    @Override
    protected void refreshBookList() {
        // Opens the book-city tab, but only outside batch edit.
        if (!longClickDisabled) {
            goToBookCity();
        } else {
            ToastUtil.show("批量操作状态下不可使用该功能");
        }
    }

    private void checkLoggedIn() {
        // Only shows a toast. Callers carry on whether or not a user is logged in.
        if(currentUser == null || !currentUser.bLogin) {
            ToastUtil.show(R.string.login_first);
        }
    }

    /**
     * 收集根目录与各文件夹中所有选中的书籍
     */
    private void getAllSelectedBooks() {
        Logger.d(logConfig, "getAllSelectedBook()");
        // The existing list is cleared and refilled rather than replaced. Root books come first,
        // then folder books in bookFolders order.
        if (books != null) {
            books.clear();
        } else {
            books = new ArrayList<>();
        }
        if(rootBooks != null && rootBooks.size() > 0) {
            for (Book book : rootBooks) {
                if(book.isChecked) {
                    books.add(book);
                }
            }
        }
        // currentUser.Id is read here, so a null user throws. syncFavoritesToServer catches that
        // and shows a failure toast.
        bookFolders = BookCacheManager.getInstance().getFolders(currentUser.Id);
        if(bookFolders != null && bookFolders.size() > 0) {
            for (int i = 0; i < bookFolders.size(); i++) {
                BookFolder bookFolder = bookFolders.get(i);
                if(bookFolder.childCount <= 0) {
                    continue;
                }
                ArrayList<Book> allBooks = folderBookMap.get(bookFolder.folderName);
                if(allBooks == null || allBooks.size() <= 0) {
                    continue;
                }
                for(Book book : allBooks) {
                    if(book.isChecked) {
                        books.add(book);
                    }
                }
            }
        }
    }

    private void goToBookCity() {
        ((XXSYMainActivity) activity).onTabChanged("bookcity");
        ((XXSYMainActivity) activity).refreshBookCityTab();
        AnalyticsTracker.trackEventInContext(activity, "collect_more");
    }

    private void refreshFav() {
        // 刷新收藏章节阅读状态
        Logger.d(logConfig, "mFavCategoryBookItemHolder:" + favCategoryHolder + "; holder:" + folderItemHolder);
        // In grid mode the overlays of the last tapped panel item and root item are hidden and
        // both holders are cleared. No progress text is rewritten.
        if (gridMode) {
            if(favCategoryHolder != null) {
                if(favCategoryHolder.container.getVisibility() == View.VISIBLE) {
                    favCategoryHolder.container.setVisibility(View.GONE);
                }
                favCategoryHolder = null;
            }
            if(folderItemHolder == null) {
                Logger.d(logConfig, "refreshFav------holder is null");
            } else {
                Logger.d(logConfig, "refreshFav------holder is not null");
                if (folderItemHolder.contentView.getVisibility() == View.VISIBLE) {
                    folderItemHolder.contentView.setVisibility(View.GONE);
                }
                folderItemHolder = null;
            }
        } else {
            // In list mode the progress label is rebuilt from the bookmark store. No bookmark
            // gives "刚开始读", otherwise "阅读至：" plus the chapter name.
            String progress = "刚开始读";
            if(listCategoryHolder != null) {
                if(listCategoryHolder.container.getVisibility() == View.VISIBLE) {
                    listCategoryHolder.container.setVisibility(View.GONE);
                }
                BookMarkInfo bookMark = BookMarkStore.getBookMark(
                        listCategoryHolder.book.Id, "1",
                        UserSession.getLoginState(activity));
                progress = bookMark == null ? "刚开始读" : "阅读至：" + bookMark.chapterName;
                listCategoryHolder.progressView.setText(progress);
                listCategoryHolder = null;
            }
            // With no root list holder, nothing was tapped in the root list, so the categories are
            // reloaded instead.
            if(listHolder == null) {
                Logger.d(logConfig, "refreshFav------listHolder is null");
                dataLoader.reloadCategories();
            } else {
                Logger.d(logConfig, "refreshFav------listHolder is not null");
                if (listHolder.contentView.getVisibility() == View.VISIBLE) {
                    listHolder.contentView.setVisibility(View.GONE);
                }
                BookMarkInfo bookMark = BookMarkStore.getBookMark(
                        listHolder.book.Id, "1",
                        UserSession.getLoginState(activity));
                progress = bookMark == null ? "刚开始读" : "阅读至：" + bookMark.chapterName;
                listHolder.progressView.setText(progress);
                listHolder = null;
            }
        }
    }

    /**
     * Reports true only if every root book and every book in non-empty folders is checked. An
     * empty root list with no folders also gives true.
     */
    private void checkAllSelected() {
        // 是否全选
        boolean isContains = true;
        for (Book book : rootBooks) {
            if(!book.isChecked) {
                isContains = false;
                break;
            }
        }
        if(isContains) {
            if(bookFolders != null && bookFolders.size() > 0) {
                // The labelled break leaves both loops at the first unchecked folder book.
                outer:for (BookFolder folder : bookFolders) {
                    // 文件夹是否为空
                    if(folder.childCount <= 0) {
                        continue;
                    }
                    ArrayList<Book> allBooks = folderBookMap.get(folder.folderName);
                    if(allBooks != null && allBooks.size() > 0) {
                        for (Book book : allBooks) {
                            if(!book.isChecked) {
                                isContains = false;
                                break outer;
                            }
                        }
                    }
                }
            }
        }
        ((XXSYMainActivity) activity).setAllSelected(isContains);
    }

    /**
     * Wires the rename watcher and the click and long-press handlers of both folder panels. Only
     * one panel is visible at a time.
     */
    private void bindListeners2() {
        titleEdit.addTextChangedListener(new TextWatcher() {
            // Filled by beforeTextChanged, which runs before onTextChanged for each edit, so it
            // holds the text as it was before that edit.
            private String previousText = null;
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String newText = s.toString();
                int lengthAfter = s.length();
                int lengthBefore = previousText.length();
                // The inserted characters are checked. For example, "ab" becoming "a b" gives
                // start 1 and count 1, and substring(1, 2) is " ".
                int changeLength = lengthAfter - lengthBefore;
                // A count above zero means characters were inserted. Deletions are not checked.
                if(count > 0) {// 添加文字操作
                    String changeText = newText.substring(start, 
                            start + count);
                    // 包含空格时，文字复原，光标回到输入前的位置
                    char[] array = changeText.toCharArray();
                    for(char any : array) {
                        if (any == ' ') {
                            // Setting the old text fires the watcher again, but that text holds
                            // no space, so it does not loop. The cursor returns to where
                            // the insert began.
                            titleEdit.setText(previousText);
                            titleEdit.setSelection(start);
                            ToastUtil.show(R.string.category_space);
                            break;
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                 previousText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        folderGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Outside batch edit, a long press opens the book menu for that book. Returning
                // true consumes the gesture.
                if (!longClickDisabled) {// 长按调出选项
                    Book book = ((FolderGridAdapter.ItemHolder) view.getTag()).book;
                    showBookMenu();
                    bookAdapter = new BookLongClickMenu(activity,
                            longClickItems, book, position);
                    showMenuForBook(book);
                }
                return true;
            }
        });

        folderList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
             @Override
             public boolean onItemLongClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                if (!longClickDisabled) {// 长按调出选项
                    Book book = ((FolderListAdapter.ItemHolder) view.getTag()).book;
                    showBookMenu();
                    bookAdapter = new BookLongClickMenu(activity,
                            longClickItems, book, position);
                    showMenuForBook(book);
                 }
                 return true;
             }
        });

        folderGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tapped holder is kept so that refreshFav can later hide its overlay after
                // reading.
                favCategoryHolder = (FolderGridAdapter.ItemHolder) view.getTag();
                if(favCategoryHolder != null) {
                    if(longClickDisabled) {// 批量编辑状态下切换选中
                        favCategoryHolder.checkBox.toggle();
                        Logger.d(logConfig,
                                "favBook: onItemClick: editState:"
                                        + longClickDisabled + ",box checkState:"
                                        + favCategoryHolder.checkBox.isChecked());
                        favCategoryHolder.book.isChecked = favCategoryHolder.checkBox.isChecked();
                        // The two icons get opposite states, driven by the checkbox.
                        favCategoryHolder.selectedIcon.setSelected(!favCategoryHolder.checkBox.isChecked());
                        favCategoryHolder.unselectedIcon.setSelected(favCategoryHolder.checkBox.isChecked());
                        // The root folder entry's selectedSize follows each toggle but never drops
                        // below zero. For example, 0 and an uncheck gives -1, which is clamped to
                        // 0.
                        changeSelectedBooksCount(favCategoryHolder.checkBox.isChecked());
                        if(favCategoryHolder.checkBox.isChecked()) {
                            if(folderItemHolder != null) {
                                folderItemHolder.book.selectedSize++;
                            }
                        } else if(folderItemHolder != null) {
                            folderItemHolder.book.selectedSize--;
                            if(folderItemHolder.book.selectedSize < 0) {
                                folderItemHolder.book.selectedSize = 0;
                            }
                        }
                        // Updates the main activity's all-selected state after each toggle.
                        checkAllSelected();
                     } else {
                        // 阅读模式，直接阅读
                        Book book = favCategoryHolder.book;
                        if(book != null) {
                            // Outside batch edit the book opens. Unlike the list panel,
                            // fromGridClick is not set here.
                            forwardOpenBook(view, position, book, false, 
                                    true, 0);
                        } else {
                            ToastUtil.show("该书已下架");
                        }
                     }
                } else {
                    ToastUtil.show("文件夹已损坏");
                }
            }
        });

        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Same flow as the grid panel, but without icons, and it adjusts the list-mode
                // folder holder listHolder.
                listCategoryHolder = (FolderListAdapter.ItemHolder) view.getTag();
                if(listCategoryHolder != null) {
                    if(longClickDisabled) {// 批量编辑状态下切换选中
                        listCategoryHolder.checkBox.toggle();
                        Logger.d(logConfig,
                                "favBook: onItemClick: editState:"
                                        + longClickDisabled + ",box checkState:"
                                        + listCategoryHolder.checkBox.isChecked());
                        listCategoryHolder.book.isChecked = listCategoryHolder.checkBox.isChecked();
                        changeSelectedBooksCount(listCategoryHolder.checkBox.isChecked());
                        if(listCategoryHolder.checkBox.isChecked()) {
                            if(listHolder != null) {
                                listHolder.book.selectedSize++;
                            }
                        } else if(listHolder != null) {
                            listHolder.book.selectedSize--;
                            if(listHolder.book.selectedSize < 0) {
                                listHolder.book.selectedSize = 0;
                            }
                        }
                        checkAllSelected();
                    } else {
                        Book book = listCategoryHolder.book;
                        if(book != null) {
                            // Set before the book opens from the list panel.
                            fromGridClick = true;
                            forwardOpenBook(view, position, book, false,
                                    true, 0);
                        } else {
                            ToastUtil.show("该书已下架");
                        }
                    }
                } else {
                    ToastUtil.show("文件夹已损坏");
                }
             }
         });
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first, and the switch only acts on the folder-panel
        // ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cancel_fav_category_view:
                hideCategoryPanel();
                break;
            // Rename flow: hide the keyboard, check the new name, then apply it in memory, in the
            // book cache and in the saved folder JSON.
            case R.id.fav_edit_sure:
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (activity.getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(
                            activity.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                String newTitle = titleEdit.getText().toString().trim();
                String oldTitle = categoryTitle.getText().toString().trim();
                // An empty name closes the editor without renaming.
                if (TextUtils.isEmpty(newTitle)) {// 新名称为空
                    editLayout.setVisibility(View.GONE);
                    return;
                }
                // Compared with the untrimmed title, while oldTitle above is trimmed.
                if (newTitle.equals(categoryTitle.getText().toString())) {
                    ToastUtil.show("文件夹名未改变");
                    return;
                }

                // This name is refused with the same toast as a name that already exists.
                if ("未分类".equals(newTitle)) {
                    ToastUtil.show(R.string.menu_rename_floder_exist);
                    return;
                }

                if(bookFolders != null && bookFolders.size() > 0) {
                    int i = 0;
                    // The loop stops on the first folder with the same name, so i below size means
                    // the name is taken.
                    for (i = 0; i < bookFolders.size(); i++) {
                        if (newTitle.equals(bookFolders.get(i).folderName)) {
                            break;
                        }
                    }
                    if (i < bookFolders.size()) {
                        ToastUtil.show(R.string.menu_rename_floder_exist);
                        return;
                    }
                }

                editLayout.setVisibility(View.GONE);
                categoryTitle.setText(newTitle);
                // 重命名文件夹
                BookFolder newFolder = null;
                // Renames the matching folder object in place. The books are moved to the new
                // name, and the cached folder is renamed using the old title.
                for(BookFolder folder : bookFolders) {
                    if(!TextUtils.isEmpty(oldTitle) && oldTitle.equals(folder.folderName)) {
                        folder.folderName = newTitle;
                        newFolder = folder;
                        break;
                    }
                }
                if(folderBookList != null && folderBookList.size() > 0) {
                    BookCacheManager.getInstance().moveBooksToFolder(folderBookList, newTitle);
                }
                if(newFolder != null && !TextUtils.isEmpty(oldTitle)) {
                    BookCacheManager.getInstance().renameFolder(newFolder, oldTitle);
                }
                // Renaming resets the selection count shown by the main activity.
                setSelectedCount(0);
                ((XXSYMainActivity) activity).updateSelectedCount(0);

                // 重命名之后要重置当前文件夹名
                currentFolderName = newTitle;
                bookFolders = BookCacheManager.getInstance().getFolders(currentUser.Id);
                // Saves the reloaded folder list as JSON in the per-user cache before the
                // categories are reloaded.
                NetworkUtil.saveCache(new Gson().toJson(bookFolders), currentUser.Id, "nornenix/folder");
                dataLoader.reloadCategories();
                break;
            case R.id.fav_category_title:
                // Opens the editor with empty text and the current name as its hint. If the editor
                // is already open, nothing happens.
                if(editLayout != null && editLayout.getVisibility() == View.GONE) {
                    if (titleEdit != null && categoryTitle != null) {
                        titleEdit.setText("");
                        titleEdit.setHint(categoryTitle.getText().toString().trim());
                    }
                    editLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    private void loadFolder(String folderTitle) {
        // A missing folder becomes an empty list, which only leads to a toast and leaves the panel
        // closed.
        folderBookList = folderBookMap.get(folderTitle);
        if(folderBookList == null) {
            folderBookList = new ArrayList<>();
        }
        if(folderBookList == null || folderBookList.size() <= 0) {
            Logger.w(logConfig, "当前分类没有书籍");
            ToastUtil.show("书籍已下架,刷新再尝试");
        } else {
            // The loader is told which folder and books are shown. Then the panel title is set,
            // the panel becomes visible and the adapter for the current mode is bound.
            dataLoader.showFolderBooks(folderIndex, folderBookList);

            categoryTitle.setText(folderTitle);
            categoryPanel.setVisibility(View.VISIBLE);
            if (gridMode) { // Grid mode.
                folderGridAdapter.setBooks(folderBookList, longClickDisabled);
                folderGrid.setAdapter(folderGridAdapter);
                folderGridAdapter.notifyDataSetChanged();
            } else {
                folderListAdapter.setBooks(folderBookList, longClickDisabled);
                folderList.setAdapter(folderListAdapter);
                folderListAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setShelfPosition(int shelfPosition) {
        this.shelfPosition = shelfPosition;
    }

    @Override
    public void showLoadingMessage() {
        onlineErrorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void requestHomeRefresh() {
        ((XXSYMainActivity) activity).sendMessage(33619969, null);
    }

    /**
     * 统计书籍数量
     * @param type 0：全部，1：根目录，2：文件夹内
     */
    private int countBooks(int type) {
        int count = 0;
        int rootCount = 0;
        if ((type == 1 || type == 0) && rootBooks != null) {
            rootCount = rootBooks.size();
        }
        int folderCount = 0;
        // Only books found in the map for folders with childCount above zero are counted. With 3
        // root books and folders of 2 and 4, type 0 gives 9, type 1 gives 3 and type 2 gives 6.
        // Any other type gives 0.
        if ((type == 2 || type == 0) && bookFolders != null && bookFolders.size() > 0) {
            for (int i = 0; i < bookFolders.size(); i++) {
                BookFolder bookFolder = bookFolders.get(i);
                if (bookFolder.childCount > 0) {
                    ArrayList<Book> allBooks = folderBookMap.get(bookFolder.folderName);
                    if (allBooks != null && allBooks.size() > 0) {
                        folderCount += allBooks.size();
                    }
                }
            }
        }
        if (type == 0) {
            count = rootCount + folderCount;
        } else if (type == 1) {
            count = rootCount;
        } else if (type == 2) {
            count = folderCount;
        }
        Logger.d(logConfig, "getCount(): all book count: " + count + ";type:" + type);
        return count;
    }

    public void setFirstLoad(boolean isFirstLoad) {
        // firstLoad is cleared for any argument, and only the loader's loading state receives the
        // value.
        firstLoad = false;
        dataLoader.setLoadingState(isFirstLoad);
    }

    @Override
    protected void onBookLongClicked(View view, int position) {
        // A position equal to bookList.size() is the extra cell after the last row, which
        // onBookClicked treats as the link to the book city.
        if(position == bookList.size()) {
            return;
        }
        Book book = null;
        if (gridMode) {
            book = ((FavGridAdapter.ItemHolder) view.getTag()).book;
        } else {
            book = ((FavListAdapter.ItemHolder) view
                    .getTag()).book;
        }
        // Folders get no long-press menu.
        if(book != null && !book.isFolder){// 文件夹不允许长按
            showBookMenu();
            bookAdapter = new BookLongClickMenu(activity,
                    longClickItems, book, position);
            showMenuForBook(book);
        }
    }

    @Override
    public void stopRefreshing() {
        mainRefreshLayout.setRefreshing(false);
        listRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoginStateChanged(Entity.User user) {
        currentUser = user;
        // The not-logged-in layout is shown or hidden from bLogin, and logging in starts the
        // spinners.
        notLoginLayout.setVisibility(user.bLogin ? View.GONE : View.VISIBLE);
        // 登录之后开始刷新
        if(user.bLogin) {
            showRefreshing();
        }
        // A login change closes the open editor or panel, one layer per call.
        if(isCategoryPanelShowing()) {
            hideCategoryPanel();
        }
    }

    @Override
    public void setFavBooks(ArrayList<Book> favBooks) {
        // Ends every loading indicator, then allows the delete dialog again.
        Dialog dialog = loadingDialog;
        if (dialog != null && dialog.isShowing()) {
            loadingDialog.cancel();
        }
        SwipeRefreshLayout layout = mainRefreshLayout;
        if (layout != null && layout.isRefreshing()) {
            mainRefreshLayout.setRefreshing(false);
        }
        SwipeRefreshLayout listLayout = listRefreshLayout;
        if (listLayout != null && listLayout.isRefreshing()) {
            listRefreshLayout.setRefreshing(false);
        }
        canRefresh = true;
        // The list is used as given and not copied. The adapter for the current mode is rebound
        // with the edit state.
        bookList = favBooks;
        if (gridMode) {
            favGridAdapter.setBooks(bookList, longClickDisabled);
            gridView.setAdapter(favGridAdapter);
            favGridAdapter.notifyDataSetChanged();
        } else {
            favListAdapter.setBooks(bookList, longClickDisabled);
            listView.setAdapter(favListAdapter);
            favListAdapter.notifyDataSetChanged();
        }
        // Tells the loader the rows are shown. refreshCurrentFolder then re-syncs an open panel
        // with the current map, or closes it when its folder is empty.
        dataLoader.onBooksShown();
        refreshCurrentFolder();
    }

    @Override
    public void onFolderTabClick(View view) {
        // Grid-mode folder tap: the grid panel is used, and the tapped holder is kept so that
        // panel toggles update its selectedSize.
        folderList.setVisibility(View.GONE);
        folderGrid.setVisibility(View.VISIBLE);

        folderItemHolder = (FavGridAdapter.ItemHolder) view.getTag();
        Book folder = folderItemHolder.book;
        currentFolderName = folder.Title;
        Logger.d(logConfig, "onFolderClick:" + folder.Title);
        loadFolder(folder.Title);
    }

    public void setEditState(boolean editState) {
        Logger.d(logConfig, "Set editState:" + editState + ";bEditState: "
                + longClickDisabled);
        // Does nothing when the state is unchanged. Otherwise the root adapter and, if the panel
        // is open with books, the panel adapter for the current mode get the new state.
        if(longClickDisabled != editState) {
            longClickDisabled = editState;
            if (gridMode) { // Grid模式
                favGridAdapter.setEditState(longClickDisabled);
                favGridAdapter.notifyDataSetChanged();
                if(categoryPanel != null && categoryPanel.getVisibility() == View.VISIBLE) {
                    if(folderBookList != null && folderBookList.size() > 0) {
                        folderGridAdapter.setEditState(longClickDisabled);
                        folderGridAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                favListAdapter.setEditState(longClickDisabled);
                favListAdapter.notifyDataSetChanged();
                if(categoryPanel != null && categoryPanel.getVisibility() == View.VISIBLE) {
                    if(folderBookList != null && folderBookList.size() > 0) {
                        folderListAdapter.setEditState(longClickDisabled);
                        folderListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    public void selectFolder(int folderIndex) {
        // checkLoggedIn only warns, so the category is selected even when no user is logged in.
        checkLoggedIn();
        this.folderIndex = folderIndex;
        dataLoader.selectCategory(folderIndex);
        // With the panel open, the current folder's books are looked up again. An empty or missing
        // folder closes the panel, otherwise the panel is rebound.
        if(isCategoryPanelShowing() && !TextUtils.isEmpty(currentFolderName)) {
            folderBookList = folderBookMap.get(currentFolderName);
            if(folderBookList == null || folderBookList.size() <= 0) {
                hideCategoryPanel();
            } else {
                dataLoader.showFolderBooks(this.folderIndex, folderBookList);
                if (gridMode) {
                    folderGridAdapter.setBooks(folderBookList, longClickDisabled);
                    folderGrid.setAdapter(folderGridAdapter);
                    folderGridAdapter.notifyDataSetChanged();
                } else {
                    folderListAdapter.setBooks(folderBookList, longClickDisabled);
                    folderList.setAdapter(folderListAdapter);
                    folderListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void reloadAdapter(boolean ignoreAction) {
        checkLoggedIn();
        // Only checks the login state and asks the loader to reload its adapter.
        dataLoader.reloadAdapter();
    }

    /**
     * 打开章节阅读页
     *
     * @param position
     * @param book
     */
    public void openReadActivity(int position, Book book) {
        Logger.i(logConfig, "Fav: read:" + book.Title);
        // Lets the next refreshOnResume know a book was opened, so it runs refreshFav.
        openingRead = true;
        startReading(position, book);
    }

    @Override
    public void showBookList(ArrayList<Book> books,
            ArrayList<Book> plainFolderNoFolder,
            List<BookFolder> mFolders, HashMap<String, ArrayList<Book>> mFoldersMap) {
        // Only stores the data, and no view changes here. Note the mapping: the first argument
        // becomes folderBooks and the second becomes rootBooks. setFavBooks does the binding.
        bookFolders = mFolders;
        rootBooks = plainFolderNoFolder;
        folderBooks = books;
        folderBookMap = mFoldersMap;
    }

    public void showRecommend(ArrayList<ShelfRecommend> recommends) {
        // A true preference hides the banner, and content is only picked when it is false.
        recommendEnabled = preferences.getBoolean("bookshelf_recommend", false);
        recommendLayout.setVisibility(recommendEnabled
                ? View.GONE : View.VISIBLE);
        if(!recommendEnabled) {// 显示推荐内容
            // Math.random gives a value from 0 up to but not including 1, so the index falls from
            // 0 to size-1. For example, 0.7 × 3 = 2.1 gives 2.
            double randomPos = Math.random();
            ShelfRecommend recommend = recommends.get((int)(randomPos * recommends.size()));
            recommendContentView.setText("【" + recommend.SubTitle + "】" + recommend.Title);
            recommendLayout.setTag(recommend);
        }
    }

    @Override
    protected void onBookClicked(View view, int pos) {
        try {
            Logger.i(logConfig, "Fav onItemClick pos:" + pos);
            if (gridMode) { // Grid模式
                folderItemHolder = (FavGridAdapter.ItemHolder) view.getTag();
                if(folderItemHolder.book.isFolder) {// 文件夹被选中点击无效
                    return;
                }
                // Positions beyond the last row are the trailing cell, which opens the book city
                // outside batch edit.
                if (pos < bookList.size()) {// 书籍列表
                    if (longClickDisabled) {// 批量编辑状态下切换选中
                        folderItemHolder.checkBox.toggle();
                        Logger.d(logConfig,
                                "favBook: onItemClick: editState:"
                                        + longClickDisabled + ",box checkState:"
                                        + folderItemHolder.checkBox.isChecked());
                        folderItemHolder.book.isChecked = folderItemHolder.checkBox.isChecked();
                        folderItemHolder.selectedIcon.setSelected(!folderItemHolder.checkBox.isChecked());
                        folderItemHolder.unselectedIcon.setSelected(folderItemHolder.checkBox.isChecked());

                        changeSelectedBooksCount(folderItemHolder.checkBox.isChecked());
                        checkAllSelected();
                    } else {
                        if (bookList != null && bookList.size() > 0
                                && pos < bookList.size()) {
                            fromGridClick = true;
                            // The recommend shelf position is passed only while the banner is
                            // visible, otherwise 0.
                            forwardOpenBook(view, pos, bookList.get(pos),
                                    false, true,
                                    (recommendLayout.getVisibility() == View.VISIBLE) ? recommendShelfPosition : 0);
                        } else {
                            ToastUtil.show("操作错误，请下拉刷新后重试！");
                        }
                    }
                } else {// 列表末尾项
                    if (longClickDisabled) {// 批量操作状态下，点击屏蔽
                        ToastUtil.show("批量操作状态下不可使用该功能");
                    } else {
                        goToBookCity();
                    }
                }
            } else {
                // In list mode every row is a book or a folder, and there is no trailing-cell
                // branch.
                listHolder = (FavListAdapter.ItemHolder) view
                        .getTag();
                if(listHolder.book.isFolder) {// 文件夹被选中点击无效
                    return;
                }
                if (longClickDisabled) {// 批量编辑状态下切换选中
                    listHolder.checkBox.toggle();
                    Logger.d(logConfig,
                            "favBook: onItemClick: editState:"
                                    + longClickDisabled + ",box checkState:"
                                    + listHolder.checkBox.isChecked());
                    listHolder.book.isChecked = listHolder.checkBox.isChecked();
                    changeSelectedBooksCount(listHolder.checkBox.isChecked());
                    checkAllSelected();
                } else { // 点击阅读
                    if (bookList != null && bookList.size() > 0
                            && pos < bookList.size()) {
                        forwardOpenBook(view, pos, bookList.get(pos),
                                false, true, (recommendLayout.getVisibility() == View.VISIBLE) ? recommendShelfPosition : 0);
                    } else {
                        ToastUtil.show("操作错误，请下拉刷新后重试！");
                    }
                }
            }
        } catch (Exception e) {}
    }

    public void setRecommendVisible(boolean isRecommendVisible) {
        // true hides the banner, matching the mapping in showRecommend.
        recommendEnabled = isRecommendVisible;
        recommendLayout.setVisibility(recommendEnabled
                ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onBookItemSelected(View view, int pos, Book book,
            int which) {
        // pos indexes the long-press menu strings loaded in the constructor.
        Logger.d(logConfig, "name click: " + longClickItems[pos]);
        Intent intent = new Intent();
        switch (pos) {
            case 0:// 下载选中的书籍
                // Downloading needs a login. The login state "0" opens the login helper instead.
                if ("0".equals(UserSession.getLoginState(activity))) {// 未登录状态
                    new LoginHelper(activity);
                } else {
                    intent.setClass(activity, XXSYBookDownloadActivity.class);
                    String pageUrl = AppConstants.BOOK_DOWNLOAD_URL + book.Id
                            + "&stat_page=6_download_p502";

                    intent.putExtra("web_activity_url", pageUrl);
                    intent.putExtra("bookName", book.Title);
                    intent.putExtra("bookId", book.Id);
                    activity.startActivity(intent);
                    ActivityHelper.applyEnterAnimation(activity);
                }
                break;
            case 1:// 书籍详情
                intent.putExtra("web_activity_url", AppConstants.BOOK_DETAIL_URL
                        + book.Id + "&stat_page=6_detail_p502");
                intent.setClass(activity, XXSYBookDetailActivity.class);
                intent.putExtra("use_txt_close", true);
                ((XXSYMainActivity) activity).startActivity(intent);
                ActivityHelper.applyEnterAnimation(activity);
                break;
            case 2:// 章节目录
                intent.putExtra("bookid", book.Id);
                intent.putExtra("bookname", book.Title);
                intent.putExtra("type", 0);
                intent.setClass(activity, BookCatalogActivity.class);
                ((XXSYMainActivity) activity).startActivity(intent);
                ActivityHelper.applyEnterAnimation(activity);
                break;
            case 3:// 移动到文件夹
                // The menu-chosen book becomes checked, and the one chosen before is unchecked.
                // The main activity then works from the checked books.
                if(lastChecked != null) {
                    lastChecked.isChecked = false;
                }
                book.isChecked = true;
                ((XXSYMainActivity) activity).sendMessage(67108872, null);
                lastChecked = book;
                break;
            case 4:// 删除书籍
                if(lastChecked != null) {
                    lastChecked.isChecked = false;
                }
                // The dialog's confirm button gathers every checked book, so this book is deleted
                // together with any others already checked.
                book.isChecked = true;
                showDeleteDialog();	// 删除图书
                lastChecked = book;

                break;
            case 5:
                // The 300 ms delay lets the menu close before messageHandler starts the read task.
                Message msg = messageHandler.obtainMessage();
                msg.what = 0;
                msg.obj = book;
                messageHandler.sendMessageDelayed(msg, 300L);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFolderClick(View view) {
        // List-mode folder tap: the list panel is shown, and listHolder records the folder row for
        // selectedSize updates.
        folderList.setVisibility(View.VISIBLE);
        folderGrid.setVisibility(View.GONE);

        listHolder = (FavListAdapter.ItemHolder) view
                .getTag();
        Book folder = listHolder.book;
        currentFolderName = folder.Title;
        Logger.d(logConfig, "onFolderClick:" + folder.Title);
        loadFolder(folder.Title);
    }

    public void onFolderDeleted(BookFolder folder) {
        try {
            // Gathers every checked book and hands the list to the main activity. Failures are
            // only printed.
            getAllSelectedBooks();
            Logger.i(logConfig, "mSelectedBooks.size():" + books.size());
            ((XXSYMainActivity) activity).sendMessage(67108871, books);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
