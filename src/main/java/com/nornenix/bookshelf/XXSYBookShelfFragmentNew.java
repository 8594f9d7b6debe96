/*
 * Runs the bookshelf screen: one fragment that shows one of three lists chosen by shelfMode (0 the
 * online shelf with its folders, 1 recently read books, 2 local files) as a grid or a list, and
 * lets the user open, pin, move, share, collect and delete books. Three helpers built in initData
 * (BookshelfPresenter, HistoryController, LocalShelfPresenter) are handed this fragment; their
 * lists land in onRefreshData, and onShelfRefreshed binds the current tab's adapters. User actions
 * and network replies become sendMessage codes that handleMessage2 dispatches. shelfMode,
 * isGridMode and batchMode decide which lists, adapters and views each method touches, and the
 * Entity.Book objects carry the selection state (bookSelected, selectedSize) shared by the lists,
 * folderBookMap and the adapters. onCreateView must run bindViews before initData,
 * dismissPendingOp must build the long-click dialog before bindBookItem fills it, and the read
 * broadcast receiver stays registered from onCreate to onDestroy.
 */
package com.nornenix.bookshelf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornenix.ActivityHelper;
import com.nornenix.AppConstants;
import com.nornenix.BookStorage;
import com.nornenix.FileUtils;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.PermissionUtils;
import com.nornenix.R;
import com.nornenix.SettingStore;
import com.nornenix.ToastUtil;
import com.nornenix.UserSession;
import com.nornenix.animation.AnimationHelper;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.BookDatabase;
import com.nornenix.app.ReadApplicationLike;
import com.nornenix.app.XXSYMainActivity;
import com.nornenix.app.XXSYSearchActivity;
import com.nornenix.app.base.XXSYFragmentBase;
import com.nornenix.app.webservice.Entity.Book;
import com.nornenix.app.webservice.Entity.BookFolder;
import com.nornenix.app.webservice.Entity.BookMarkInfo;
import com.nornenix.app.webservice.Entity.User;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookcity.BookCityLayout;
import com.nornenix.bookcity.PtrClassicRefreshLayout;
import com.nornenix.bookdir.BookCatalogActivity;
import com.nornenix.bookdir.XXSYLocalBookDirActivity;
import com.nornenix.bookread.BookMarkController;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.bookread.ReadActivity;
import com.nornenix.bookread.ReadParams;
import com.nornenix.bookshelf.BookSelectListener;
import com.nornenix.bookshelf.BookShelfAdapter2;
import com.nornenix.bookshelf.BookShelfAdapter3;
import com.nornenix.bookshelf.BookShelfAdapter4;
import com.nornenix.bookshelf.BookShelfAdapter5;
import com.nornenix.bookshelf.BookShelfAdapter6;
import com.nornenix.bookshelf.BookShelfAdapter;
import com.nornenix.bookshelf.BookshelfPresenter;
import com.nornenix.bookshelf.HistoryController;
import com.nornenix.bookshelf.LocalBookAdapter;
import com.nornenix.bookshelf.presenter.LocalShelfPresenter;
import com.nornenix.bookshelf.LongClickMenuAdapter;
import com.nornenix.bookshelf.adapter.ItemAdapter;
import com.nornenix.bookshelf.scrollablelayoutlib.ScrollableHelper;
import com.nornenix.bookshelf.adapter.ShelfItemAdapter;
import com.nornenix.bookshelf.local.WifiTransferDialog;
import com.nornenix.bookshelf.local.XXSYScanLocalBookActivity;
import com.nornenix.bookshelf.views.BookItemClickListener;
import com.nornenix.bookshelf.views.BookViewClickListener;
import com.nornenix.bookshelf.views.BookshelfRefreshListener;
import com.nornenix.bookshelf.views.ShelfMarqueeView;
import com.nornenix.download.XXSYBookDownloadActivity;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.login.LoginHelper;
import com.nornenix.thirdplatform.ShareDialog2;
import com.nornenix.thirdplatform.scan.activity.CaptureActivity;
import com.nornenix.view.AddBookDialog;
import com.nornenix.view.BaseDialog;
import com.nornenix.view.BottomAlertDialog;
import com.nornenix.view.BottomListDialog;
import com.nornenix.view.LoadingDialog;
import com.nornenix.view.sticky.CanScrollVerticallyDelegate;
import com.nornenix.view.sticky.OnFlingOverListener;
import com.nornenix.view.sticky.OnScrollChangedListener;
import com.nornenix.view.sticky.ScrollableLayout;
import com.nornenix.view.sticky.StickyConfig;
import com.nornenix.view.widget.ShelfPopup;
import com.tmall.wireless.tangram.util.ImageUtils;
import guide.lib.overlay.core.GuideConfig;
import guide.lib.overlay.core.model.GuideBuilder;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
/**
 * 书架列表界面
 */
public class XXSYBookShelfFragmentNew extends XXSYFragmentBase
        implements AdapterView.OnItemClickListener,
        BookSelectListener, BookViewClickListener, AdapterView.OnItemLongClickListener,
        ScrollableHelper.ScrollableContainer, BookshelfRefreshListener, BookItemClickListener
{
    /**
     * Message codes for sendMessage and handleMessage2. Several names share a value, and the
     * switch only sees the value. MSG_ITEM_RENAME, MSG_MOVE_MSG, MSG_BASE2 and MSG_ITEM_UPDATE are
     * all 33619971. MSG_FOLDER_OPEN equals MSG_HIDE_FAV_CATEGORY_LAYOUT, MSG_FOLDER_CLOSE equals
     * MSG_HIDE_BOTTOM_LAYOUT, MSG_EDIT_MODE equals MSG_DISMISS_POPUP_MENU, and
     * MSG_FAV_CATEGORY_CHECK equals FAV_MOVE_ONE_BOOK_RSP. Sending any of these names runs the one
     * case written for that value.
     */
    private static final int MSG_BASE = 33619968;
    public static final int MSG_ITEM_DELETE = 33619969;
    public static final int MSG_ITEM_RENAME = 33619971;
    private static final int MSG_ITEM_RIGHT_VIEW = 33619972;
    public static final int MSG_FOLDER_OPEN = 33619973;
    public static final int MSG_FOLDER_CLOSE = 33619974;
    /**
     * ADD_BOOK has the same value as the pin/unpin case (33619975) in handleMessage2, and
     * MSG_SYNC_DONE matches the folder-pin case (33619976).
     */
    private static final int ADD_BOOK = 33619975;
    private static final int MSG_SYNC_DONE = 33619976;
    /**
     * onBookMenuClick sends this code for "移动此书". Because it equals FAV_MOVE_ONE_BOOK_RSP, the
     * folder picker opens for the single book it just marked.
     */
    private static final int MSG_FAV_CATEGORY_CHECK = 33619978;
    /**
     * go_bookcity sends this code. No case in handleMessage2 matches it, so it reaches
     * super.handleMessage2 through the default branch.
     */
    public static final int MSG_SEARCH = 33619979;
    public static final int MSG_EDIT_MODE = 33619980;
    public static final int MSG_SELECT_ALL = 33619986;

    /**
     * These flags are static, so they outlive any one view and every instance of the fragment
     * shares them. onResume and onHiddenChanged read and clear the ones that openBook, goToRead
     * and the collect callback set.
     */
    public static boolean isRefreshing;
    public static boolean isLoadingData;
    public static int refreshCount;
    public static boolean isShelfVisible;
    public static boolean isSyncing;
    public static boolean isFolderOpen;
    public static boolean hasCountdown;

    /**
     * The one log configuration in this file: the default level, tagged with the simple class
     * name. LOG, LOG_TAG, logger and getLogger all return this object.
     */
    private static final Logger.LogConfig logger10 = new Logger.LogConfig()
    {
        @Override
        public int logLevel()
        {
            return Logger.DEFAULT_LEVEL;
        }

        @Override
        public String tag()
        {
            return XXSYBookShelfFragmentNew.class.getSimpleName();
        }
    };

    // The pieces log through these names; all of them are the one config above.
    private static final Logger.LogConfig LOG = logger10;
    private static final Logger.LogConfig LOG_TAG = logger10;
    private static final Logger.LogConfig logger = logger10;

    /**
     * Static access for anonymous listeners and the catalog callback, which log through
     * getLogger() instead of the field.
     */
    static Logger.LogConfig getLogger()
    {
        return logger10;
    }

    private View rootView;
    private LinearLayout headerLayout;
    ImageView coverImage;
    private ShelfMarqueeView marqueeView;
    private TextView favTab;
    private TextView localTab;
    private TextView titleText;
    private GridViewWithHeaderAndFooter bookGrid;
    private View emptyView;
    private RelativeLayout headerLayout2;
    private LinearLayout bottomLayout;
	private RelativeLayout bottomLayout2;
    ImageView arrowImage;
    private View blankView;
    private TextView historyTab;
    private RelativeLayout bottomBar;
    private TextView historyTitle;
    private LinearLayout categoryLayout;
    private ListView listView2;
    private LinearLayout batchBar2;
    private StickyConfig stickyConfig;
    ImageView floatingImage;
    protected ImageView actionImage2;
    Entity.FloatingImgData floatingImg;
    protected TextView selectAllText;
    private BookShelfAdapter shelfAdapter;
    protected TextView editCloseText;
    private ItemAdapter folderAdapter;
    protected TextView editSureText;
    private LongClickMenuAdapter menuAdapter;
    protected TextView menuTitle;
    protected ListView listView;
    private LinearLayout batchLayout;
    private LinearLayout editBar;
    private LinearLayout moveBar;
    private View cancelCategoryView;
    private TextView folderTitleText;
    /**
     * The shelf sort type. It is loaded from SettingStore.getSortMode and changed by
     * SortOptionsDialog, where 0 means collect time, 1 update time and 2 read time. openBook
     * checks it for 2 to decide which refresh flag to raise.
     */
    private int currentTab;
    private Animation menuOpenAnimation;
    private Animation menuCloseAnimation;
    private BookShelfAdapter5 historyAdapter;
    /**
     * The "LocalBook" preferences. deleteBook removes a book's path key from them, and the Wi-Fi
     * transfer dialog is given the same file.
     */
    private SharedPreferences localBookPrefs;
    SharedPreferences.Editor localBookEditor;
	private PtrClassicRefreshLayout refreshLayout;
    private TextView headerText;
    private ItemAdapter.ViewHolder itemHolder;
    /**
     * Cancelled in onPause and onDestroy if set. No method here starts it.
     */
    private CountDownTimer autoHideTimer;
    private LongClickMenuAdapter.MenuItemHolder menuHolder;
    /**
     * Set nowhere in the methods shown.
     */
    private boolean hasLoaded;
    private LinearLayout emptyLayout;
    private GridView bookGridView;
    private ListView bookListView;
    private View barView;
    /**
     * lastPosition, lastVisibleItem and currentIndex are not read by the methods shown.
     */
    int lastPosition;
    private TextView actionText;
    private ItemAdapter.ViewHolder folderHolder;
    private RelativeLayout searchLayout;
    private BookShelfAdapter.BookItemHolder shelfItemHolder;
    private EditText categoryTitleEdit;
    private BookShelfAdapter5.ViewHolder historyHolder;
    private TextView categoryTitleText;
    private BookShelfAdapter6.ItemHolder shelfListHolder;
    private int selectedCount;
    private BookShelfAdapter3.BookViewHolder gridHolder;
    Entity.User user;
    private BookShelfAdapter6.ItemHolder listHolder;
    private SharedPreferences guidePrefs;
    private BookShelfAdapter2 arrowDrawable;
    private HistoryController historyController;
    private String[] localMenuItems;
    private DisplayMetrics displayMetrics;
    private String[] folderBookMenuItems;
    int screenWidth;
    /**
     * Long-click menu labels loaded in initData. onBookMenuClick matches the tapped label text
     * against fixed strings, so these arrays must contain exactly those strings.
     */
    private String[] alreadyCollectedMenuItems;
    int screenHeight;
    private String[] pinnedMenuItems;
    int itemWidth;
    private String[] collectMenuItems;
    int itemHeight;
    private String[] bookMenuItems;
    RelativeLayout.LayoutParams coverLayoutParams;
    /**
     * Grid or list display, persisted through SettingStore. Each redraw picks the grid adapter
     * (bookGrid, gridAdapter2) or the list adapter (listView, listAdapter2) from this flag.
     */
    private boolean isGridMode;
    /**
     * Timestamp for the 200 ms guard in syncTopBooks.
     */
    private long lastClickTime;
    /**
     * True while the shelf is in batch edit mode. Item taps then toggle check boxes instead of
     * opening books, long-presses are refused, and pull-to-refresh is blocked.
     */
    private boolean batchMode;
    /**
     * The folder chosen as the move target. syncTopBooks reads its folderName, so it must be set
     * before that method runs.
     */
    Entity.BookFolder targetFolder;
    /**
     * Captured once at construction from AppGlobals. Other methods also call
     * AppGlobals.getDataManager() directly.
     */
    final BookDatabase bookDao = AppGlobals.getDataManager();
    private RelativeLayout topBar;
    private ScrollableLayout scrollableLayout;
    private final int REQUEST_ZERO = 0;
    private final int REQUEST_ONE = 1;
    private final int REQUEST_TWO = 2;
    private final int MSG_ITEM_THREE = 33619970;
    private final int MSG_ITEM_FOUR = 33619981;
    private final int MSG_ITEM_FIVE = 33619982;
    private final int MSG_ITEM_SIX = 33619983;
    private final int MSG_ITEM_SEVEN = 33619984;
    private final int MSG_ITEM_EIGHT = 33619985;
    private final int MSG_ITEM_NINE = 33619987;
    /**
     * The qiandao_bg click only acts when this is 0. It starts at 1.
     */
    int editCount = 1;
    /**
     * The books currently drawn on the shelf tab, folders included as entries with isFolder true.
     * It is replaced by reference in onRefreshData.
     */
    private ArrayList<Entity.Book> shelfBooks = new ArrayList<>();
    /**
     * In shelfMode 0, collectSelectedBooks, countSelected, batchSelectAll2 and updateSelectAllText
     * read allBooks, favoriteBooks and the folder children together as the full selectable set.
     */
    private ArrayList<Entity.Book> allBooks = new ArrayList<>();
    private ArrayList<Entity.Book> favoriteBooks = new ArrayList<>();
    private ArrayList<Entity.Book> recentBooks = new ArrayList<>();
    List<Entity.BookFolder> bookFolders = new ArrayList<>();
    /**
     * Folder title to the books inside it. Folder entries are looked up by book.Title and
     * BookFolder rows by folderName, so both must use the same string.
     */
    private HashMap<String, ArrayList<Entity.Book>> folderBookMap = new HashMap<>();
    /**
     * Rebuilt by collectSelectedBooks before each batch action, so its contents are only current
     * right after that call.
     */
    ArrayList<Entity.Book> selectedBooks = new ArrayList<>();
    private ArrayList<Entity.Book> localBooks = new ArrayList<>();

    /**
     * 该fragment中的广播接收者
     */
    private BroadcastReceiver readReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Every exception inside the handler is swallowed, so a bad intent or list never
            // reaches the caller.
            try
            {
                // Only broadcasts with the action "com.nornenix.read" are handled; any other
                // action is ignored.
                if ("com.nornenix.read"
                        .equals(intent.getAction()))
                {
                    Logger.log(logger10, "onReceive:MSG_READ_BROCASTRECEIVER");
                    // Only shelfBooks is searched, so books on the recent or local tabs get no
                    // update here.
                    String readBookId = intent
                            .getStringExtra("readbook");
                    for (Entity.Book book : shelfBooks)
                    {
                        if (!book.isFolder)
                        {
                            // A plain book matches by Id. Its readTime becomes the current time,
                            // and break ends the scan.
                            if (TextUtils.equals(readBookId, book.Id))
                            {
                                //设置阅读时间
                                String time = NetworkUtil.getCurrentTime();
                                book.readTime = time;
                                break;
                            }
                        } else
                        {
                            //遍历folder
                            List<Entity.Book> folderList = folderBookMap.get(book.Title);
                            // A folder with no mapped children falls through, and the scan moves
                            // on to the next shelf entry.
                            if (folderList != null && folderList.size() > 0)
                            {
                                for (Entity.Book bean : folderList)
                                {
                                    if (TextUtils.equals(readBookId, bean.Id))
                                    {
                                        String time = NetworkUtil.getCurrentTime();
                                        // The time is written to the folder entry (book), not to
                                        // the matched child (bean). return then ends the whole
                                        // scan.
                                        book.readTime = time;
                                        return;
                                    }
                                }
                                continue;
                            }
                        }
                    }
                }
            } catch (Throwable e)
            {
            }
        }
    };

    /**
     * DEFAULT_PAGE_SIZE and pageSize are not read by the methods shown.
     */
    private final int DEFAULT_PAGE_SIZE = 60;
    private int pageSize = 60;
    private ArrayList<Entity.Book> folderBooks = new ArrayList<>();
    /**
     * The title of the open folder and the key into folderBookMap. refreshCurrentFolder,
     * dismissPanels and the rename flow use it.
     */
    private String currentFolderName = null;
    /**
     * The one book marked by the single-book "move" or "delete" menu items. The previous one is
     * unmarked before a new one is set, so only one such mark lingers.
     */
    private Entity.Book currentBook = null;
    /**
     * Filled by showFolderPicker with "未分类" first, then each folder name in database order.
     */
    ArrayList<String> folderNames = new ArrayList<>();
    /**
     * Created lazily by showLoading or showProgress and shared by both, so one dialog shows either
     * text or progress.
     */
    LoadingDialog loadingDialog = null;
    private ItemAdapter listAdapter2;
    private BookShelfAdapter2 gridAdapter2;
    private static final int MSG_ITEM_ACTION_BASE = 0x02010000;
    /**
     * The visible tab: 0 the shelf (fav_tab), 1 recently read (history_tab), 2 local books
     * (local_tab). It is saved through SettingStore.setShelfTabIndex whenever the tab changes.
     */
    private int shelfMode;
    /**
     * Set by goToRead. onResume then reloads local books once when the local tab is showing.
     */
    public static boolean isFirstLoad = false;
    /**
     * Set after a successful collect or when a book opened from the shelf while sorted by read
     * time. onResume or onHiddenChanged then refreshes the shelf once.
     */
    public static boolean bookCollectChanged = false;
    private View bottomBar2;
    private View menuBackdrop;
    private View overlayView;

    private BookshelfPresenter favoritePresenter;

    public static final int MSG_MOVE_MSG = 33619971;
    public static final int MSG_HIDE_FAV_CATEGORY_LAYOUT = 33619973;
    public static final int MSG_HIDE_BOTTOM_LAYOUT = 33619974;
    private static final int FAV_MOVE_ONE_BOOK_RSP = 33619978;

    public static final int MSG_DISMISS_POPUP_MENU = 33619980;
    public static boolean shelfChanged;

    public static int lastTabIndex;

    protected ImageView headerImage;
    protected TextView headerSubText;
    private LinearLayout contentLayout;
    private LinearLayout footerLayout;
    private TextView tipView;
    int currentFolderId;
    private BookShelfAdapter3.BookViewHolder gridFolderHolder;
    private BookShelfAdapter6.ItemHolder listFolderHolder;
    private String[] menuTitles;
    private LinearLayout folderLayout;
    private int viewWidth;
    private int viewHeight;
    int signState;//批量操作选中的书
    //1：收藏
    //2：分类
    private ArrayList<Entity.Book> tempBooks;

	public static final int MSG_BASE2 = 33619971;
	public static int position_recent = 0;
	public static boolean isShelfLoaded = false;
	private RelativeLayout batchBar;
	private LinearLayout readSortLayout;
	private LinearLayout updateSortLayout;
	protected TextView actionTextTwo;
	protected TextView actionTextThree;
	protected TextView actionTextFour;
	private LinearLayout leftLayout;
	private View topView2;
	private BookShelfAdapter gridAdapterAlt;
	private TextView titleText2;
	private BookShelfAdapter3.BookViewHolder currentGridHolder;
	private BookShelfAdapter6.ItemHolder currentListFolderTag;
	private LongClickMenuAdapter bookInfoAdapter;
	private int MSG_ITEM_ONE;
	private int MSG_ITEM_TWO;
	private ArrayList<Entity.Book> bookItems;
    public static final int MSG_ITEM_UPDATE = 33619971;
    /**
     * Set by openBook for shelf books when not sorted by read time. onResume then rebinds the
     * shelf adapters to shelfBooks without refetching.
     */
    public static boolean bookSetPending;
    /**
     * Set by initData to the same page numbers (81, 80, 82) that the tab clicks report through
     * reportPageInfo.
     */
    public static int clickedPosition;
    /**
     * Set by openBook. onResume then refreshes history once on the recent tab.
     */
    public static boolean bookOpened;
    protected ImageView headerIcon;
    private BookShelfAdapter6 listAdapter;
    private BookShelfAdapter3 gridAdapter;
    private View headerView;
    private View contentView;
    private BookShelfAdapter4 coverAdapter;
    private BookShelfAdapter5 bookShelfAdapter;
    /**
     * Loads local books, and receives Wi-Fi transfer results through case 33619986.
     */
    private LocalShelfPresenter localBookProvider;
    private LocalBookAdapter listAdapterAlt;
    private TextView hintText;
    ShelfPopup shelfPopup;
	public static boolean shelfStateFlag;
	private View headLayout2;
	private BookShelfAdapter2.ViewHolder folderGridHolder;
	int marginLeft;
	int marginTop;
	RelativeLayout.LayoutParams coverBodyParam;
	private int shelfRequestCode;
	private int historyRequestCode;
	private int favRequestCode;
	private int localRequestCode;
	private int removeRequestCode;
	private int folderRequestCode;
	private int recentRequestCode;
	int lastVisibleItem;

    protected ImageView actionImage;

    protected ListView clickBookList;

    /**
     * loader is not read by the methods shown.
     */
    private ItemAdapter.ItemLoader loader;  // 垂直列表框架
    int currentIndex;
    private int MSG_SHELF_UPDATE;
    private BookShelfAdapter4.ViewHolder historyGridHolder;
    private BookShelfAdapter5.ViewHolder historyListHolder;            // 0: favorite, 1: history, 2: local
    private BookShelfAdapter.BookItemHolder localGridHolder;
    private LocalBookAdapter.ViewHolder localListHolder;
	private LinearLayout favSortLayout;
	private TextView editText;
	private ShelfItemAdapter shelfItemAdapter;
	private ArrayList<Entity.Book> books;

    /**
     * A null or empty list hides the marquee. Any other list is shown and replaces the marquee's
     * data.
     */
    private void showMarquee(ArrayList<Entity.ShelfRecommend> tickers)
    {
        if (tickers != null && tickers.size() > 0)
        {
            marqueeView.setVisibility(View.VISIBLE);
            marqueeView.setData(tickers);
        } else
        {
            marqueeView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing if no dialog was ever created. cancel is used, so the same dialog object can be
     * shown again later.
     */
    private void dismissProgressDialog()
    {
        Logger.log(logger10, "cancel progress dialog------");
        if (loadingDialog != null)
        {
            // The same dialog serves showLoading and showProgress, so this closes whichever one is
            // up.
            loadingDialog.cancel();
        }
    }

    // 设置三个标签布局的选中状态
    private void setLayoutSelected(boolean collectTimeSelected, boolean updateTimeSelected, boolean readTimeSelected)
    {
        // Each view is null-checked because this may run before the sort dialog's views exist. The
        // arguments map in order to the collect-time, update-time and read-time sort options.
        if (favSortLayout != null)
        {
            favSortLayout.setSelected(collectTimeSelected);
        }
        if (updateSortLayout != null)
        {
            updateSortLayout.setSelected(updateTimeSelected);
        }
        if (readSortLayout != null)
        {
            readSortLayout.setSelected(readTimeSelected);
        }
    }

    // 设置三个标签文字的选中状态
    private void setTextViewSelected(boolean favSelected, boolean localSelected, boolean historySelected)
    {
        if (favTab != null)
        {
            favTab.setSelected(favSelected);
        }
        if (localTab != null)
        {
            localTab.setSelected(localSelected);
        }
        if (historyTab != null)
        {
            historyTab.setSelected(historySelected);
        }
    }

    /**
     * Deletes one local book's records. The file on disk is left alone here; the confirm dialog in
     * onBookMenuClick deletes it first when the user asks.
     */
    private void deleteBook(Entity.Book book)
    {
        AppGlobals.getDataManager().deleteBook(book);
        // Only files whose extension equals "txt" (any case) have a text cache to drop.
        if ("txt".equalsIgnoreCase(book.expandedName))
        {
            AppGlobals.getDataManager().deleteTxtCache(book.bookPath);
        }
        AppGlobals.getDataManager().deleteBookCache(book.bookPath);
        localBookEditor.remove(book.bookPath);
        // commit writes synchronously, so the key is gone before the list redraws.
        localBookEditor.commit();
        localBooks.remove(book);
        // Only the local-tab adapters are refreshed, which matches the only caller, the local
        // delete confirm.
        if (isGridMode)
        {
            gridAdapterAlt.setBooks(localBooks, batchMode);
            gridAdapterAlt.notifyDataSetChanged();
        } else
        {
            listAdapterAlt.updateData(localBooks, batchMode);
            listAdapterAlt.notifyDataSetChanged();
        }
    }

    /**
     * Closes the popup menu with an animation. It does nothing unless isMenuShowing reports the
     * overlay visible.
     */
    private void dismissPopupMenu()
    {
        if (isMenuShowing())
        {
            if (menuCloseAnimation == null)
            {
                // Loaded once and reused. The listener is replaced on every call, so only the
                // latest one runs.
                menuCloseAnimation = AnimationUtils.loadAnimation(getActivity(), com.nornenix.R.anim.anim_menu_close);
            }
            menuCloseAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationEnd(Animation animation1)
                {
                    // The views are hidden only when the close animation ends, so they stay on
                    // screen while it plays.
                    blankView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationStart(Animation animation)
                {
                }
            });
            emptyView.startAnimation(menuCloseAnimation);
            Animation animation = AnimationUtils.loadAnimation(activity, com.nornenix.R.anim.alpha_out);
            // The backdrop fades and the host activity gets the same fade, so its mask fades at
            // the same time.
            menuBackdrop.startAnimation(animation);
            ((XXSYMainActivity) activity).startMaskAnimation(animation);
        }
    }


    /**
     * Rebuilds selectedBooks from the list behind the current shelfMode. Mode 1 reads recentBooks
     * and mode 2 reads localBooks. Mode 0 reads allBooks, the single favorites and every
     * non-empty folder. Any other mode leaves the list empty.
     */
    private void collectSelectedBooks() {
        // Clearing instead of reallocating keeps the same list object, which other fields may also
        // hold.
        Logger.debug(LOG_TAG, "getAllSelectedBook()");
        if (selectedBooks != null) {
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
                    if (!book.isFolder && book.bookSelected)
                        selectedBooks.add(book);//(if selected )
                }
            }
            //查询获取分类数据
            bookFolders = AppGlobals.getDataManager().getFolders(user.Id);
            if (bookFolders != null && bookFolders.size() > 0) {
                for (int i = 0; i < bookFolders.size(); i++) {
                    Entity.BookFolder bf = bookFolders.get(i);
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
            if (localBooks != null && localBooks.size() > 0) {
                for (Entity.Book book : localBooks) {
                    if (book.bookSelected)
                        selectedBooks.add(book);
                }
            }
        }
    }

    /**
     * Returns true when the key has never been written. Mode 0 is MODE_PRIVATE.
     */
    private boolean isFavFirstLoad() {
        SharedPreferences prefs = activity.getSharedPreferences("book_fav_first", 0);
        return prefs.getBoolean("book_fav_first_load", true);
    }

    /**
     * Without a network nothing is requested. The reply goes to FloatingDataCallback, which is
     * given this fragment.
     */
    private void loadFloatingData() {
        if (!NetworkUtil.isNetworkAvailable()) {
            return;
        }
        WebWrapper.GetFloatingDataReq req = new WebWrapper.GetFloatingDataReq(UserSession.getUserId(), "1");
        WebWrapper.getFloatingData(req, new FloatingDataCallback(this));
    }

    /**
     * Estimated height of one grid row of three covers, used by updateFolderView. At a 1080 px
     * screen width this is 1080 × 0.475 = 513 px.
     */
    private float getMenuWidthLarge() {
        return NetworkUtil.getScreenWidth() * 0.475F;
    }

    /**
     * Estimated height of one list row, used by updateFolderView. At 1080 px width this is 1080 ×
     * 0.305 = 329.4 px.
     */
    private float getMenuWidthSmall() {
        return NetworkUtil.getScreenWidth() * 0.305F;
    }

    /**
     * Each outcome ends in a message. A good reply sends 33619981 with rsp.Data. No network, a
     * failed call, a non-zero code or empty data sends 33619982 with an empty list. Both codes go
     * to showMarquee, so the empty list hides the marquee.
     */
    private void loadShelfRecommend() {
        if (NetworkUtil.isNetworkAvailable()) {
            WebWrapper.GetShelfRecommendReq req = new WebWrapper.GetShelfRecommendReq(UserSession.getToken(activity));
            WebWrapper.getShelfRecommend(req, new WebWrapper.GetShelfRecommendCb() {
                @Override
                public void onGetShelfRecommend(int code, WebWrapper.GetShelfRecommendRsp rsp) {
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


    /**
     * Read from the application's resources in pixels. updateFolderView subtracts it from the
     * content height.
     */
    private float getShelfTabHeight() {
        Resources r = AppGlobals.getApplication().getResources();
        return r.getDimension(R.dimen.shelf_tab_height);
    }

    /**
     * Opens a local file in the reader. The intent carries a ReadParams bundle built from the
     * saved bookmark, or from defaults for an unread book.
     */
    private void goToRead(Entity.Book book) {
        if (book == null) {
            return;
        }
        Logger.debug(LOG_TAG, "goToRead-----book size: " + book.strLength);
        // Raising isFirstLoad makes onResume reload the local list once the reader closes.
        isFirstLoad = true;
        // The book is marked recent and its bookmark looked up before the format check below. An
        // unsupported file is therefore still marked recent, but the reader never opens.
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
        params.setChapterContentLength(String.valueOf(1));
        if (bookMarkInfo != null) {
            params.setChapterName(bookMarkInfo.chapterName);
            params.setChapterId(bookMarkInfo.chapterId);
            params.setProgress(bookMarkInfo.reaProgress);
            params.setChapterContentLength(bookMarkInfo.chapterContentLength);
        }
        params.setBookTitle(book.Title);
        params.setBookPath(book.bookPath);
        params.setFilePath(bookPath);
        params.setExpandedName(expandedName);
        // The extension is passed both as expandedName and as type.
        params.setType(expandedName);
        params.setLastModifiedTime(book.lastModifiedTime);
        params.setFileLength(book.strLength);
        bundle.putSerializable("params", params);
        intent.putExtras(bundle);
        intent.setClass(activity, ReadActivity.class);
        activity.startActivity(intent);
        AnimationHelper.enterFromRight(activity);
    }

    /**
     * Builds the add-book dialog. The Wi-Fi button goes to openLocalBooks and the local button
     * goes to openLocalBookScan, each after the dialog is cancelled.
     */
    private void showAddBookDialog() {
        Logger.debug(LOG_TAG, "Local onItemClick position: 0");
        final AddBookDialog dialog = new AddBookDialog(activity);
        dialog.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Opens the folder panel for one folder title. An unknown title is treated as an empty folder,
     * and an empty folder shows a toast instead of the panel.
     */
    private void showFolder(String folderName) {
        folderBooks = folderBookMap.get(folderName);
        if (folderBooks == null)
            folderBooks = new ArrayList<>();
        //显示目录内容
        if (folderBooks.size() > 0) {
            // The presenter is handed the folder's list under index 0 before the adapter is bound.
            favoritePresenter.setBooks(0, folderBooks);
            folderTitleText.setText(folderName);
            categoryLayout.setVisibility(View.VISIBLE);
            // Only the adapter is swapped here. Which folder container is visible is set by the
            // caller (onViewClick).
            if (isGridMode) {
                gridAdapter2.setData(folderBooks, batchMode);
                bookGridView.setAdapter(gridAdapter2);
                gridAdapter2.notifyDataSetChanged();
            } else {
                listAdapter2.setData(folderBooks, batchMode);
                listView2.setAdapter(listAdapter2);
                listAdapter2.notifyDataSetChanged();
            }
            // The header scroll limit is recomputed because the content height just changed.
            updateFolderView();
        } else {
            Logger.warn(LOG_TAG, "当前分类没有书籍");
            com.nornenix.ToastUtil.show("书籍已下架,刷新再尝试");
        }
    }

    /**
     * The delete-confirm dialog. Its buttons are handled by BatchDeleteClickListener, which is
     * given this fragment and the dialog.
     */
    private void showDeleteConfirm() {
        final BottomAlertDialog dialog = new BottomAlertDialog(activity, -1, R.string.delete);
        dialog.setOnClickListener(new BatchDeleteClickListener(this, dialog));
    }

    /**
     * Opens the local chapter list. The intent carries action, type (the extension), bookname and
     * filename (the book path).
     */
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
        AnimationHelper.enterFromRight(activity);
    }

    /**
     * Stores the first-load flag that isFavFirstLoad reads. commit is synchronous.
     */
    private void saveFavFirstLoad(boolean firstLoad) {
        SharedPreferences prefs = activity.getSharedPreferences("book_fav_first", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("book_fav_first_load", firstLoad);
        editor.commit();
    }

    /**
     * true switches the three tab titles to the brown backgrounds and text colours, and false to
     * the pink ones. The text colour is parsed from an XML colour resource.
     */
    final void updateTitleStyle(boolean showLocalBtn) {
        historyTab.setBackgroundResource(showLocalBtn ? R.drawable.shelf_title_bg_brown_selector : R.drawable.shelf_title_bg_pink_selector);
        localTab.setBackgroundResource(showLocalBtn ? R.drawable.shelf_title_bg_brown_selector : R.drawable.shelf_title_bg_pink_selector);
        favTab.setBackgroundResource(showLocalBtn ? R.drawable.shelf_title_bg_brown_selector : R.drawable.shelf_title_bg_pink_selector);
        XmlResourceParser xmlParser = activity.getResources().getXml(
                showLocalBtn ? R.color.shelf_title_text_brown_selector : R.color.shelf_title_text_pink_selector);
        try {
            // If parsing fails, the error is swallowed and the tabs keep their old text colour.
            // The parser is closed in finally either way.
            ColorStateList csl = ColorStateList.createFromXml(getResources(), xmlParser);
            historyTab.setTextColor(csl);
            localTab.setTextColor(csl);
            favTab.setTextColor(csl);
        } catch (Throwable e) {
        } finally {
            xmlParser.close();
        }
    }


    /**
     * Opens or closes the popup menu below the header. Its views are looked up only once per
     * created view, because onCreateView resets blankView to null.
     */
    private void showPopupMenu() {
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
            // The menu sits below the status bar and the edit bar. For example, with barView 72
            // px, bottomBar 144 px and dp6 = 18 px, the top margin is 72 + 144 − 18 = 198 px, and
            // the right margin is dp5.
            lp.setMargins(0, barView.getHeight() + bottomBar.getHeight() - (int) getResources().getDimension(R.dimen.dp6), (int) getResources().getDimension(R.dimen.dp5), 0);
            emptyView.setLayoutParams(lp);

            blankView.setOnClickListener(this);
            batchBar2.setOnClickListener(this);
            batchLayout.setOnClickListener(this);
            bottomLayout.setOnClickListener(this);
        }

        // Sorting only applies to the shelf, so the order item and its divider show only in
        // shelfMode 0.
        if (shelfMode == 0) {
            bottomLayout.setVisibility(View.VISIBLE);
            bottomBar2.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
            bottomBar2.setVisibility(View.GONE);
        }

        // The overlay's visibility decides the direction: GONE opens the menu and VISIBLE closes
        // it without an animation.
        if (blankView.getVisibility() == View.GONE) {//菜单未显示
            blankView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);

            if (menuOpenAnimation == null) {
                menuOpenAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_menu_open);
            }
            menuOpenAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The grid/list label is refreshed once the menu has finished opening.
                    refreshEditViews();
                }
            });
            emptyView.startAnimation(menuOpenAnimation);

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

    /**
     * Shows the shared dialog with a progress value. loadCatalogThenOpen passes a string resource
     * id here.
     */
    private void showProgress(int progress) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show(progress);
    }

    private void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show(message);
    }

    /**
     * Request code 3 is used both for the scan activity's result and for the permission request,
     * so onStoragePermissionGranted(3) can start the same screen.
     */
    private void openLocalBookScan() {
        boolean hasPermission = PermissionUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Logger.debug(LOG_TAG, "write permission:" + hasPermission);
        if (hasPermission) {
            Intent intent = new Intent(activity, XXSYScanLocalBookActivity.class);
            activity.startActivityForResult(intent, 3);
            AnimationHelper.enterFromRight(activity);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        }
    }

    /**
     * The storage answer the main screen hands on, granted: the screen the user picked opens, the
     * scan (request 3, as openLocalBookScan) or the Wi-Fi transfer (request 4, as openLocalBooks).
     */
    public void onStoragePermissionGranted(int requestCode) {
        // Code 3 reopens the scan screen and code 4 reopens the Wi-Fi transfer dialog. Any other
        // code does nothing.
        if (requestCode == 3) {
            activity.startActivityForResult(new Intent(activity, XXSYScanLocalBookActivity.class), 3);
            AnimationHelper.enterFromRight(activity);
        } else if (requestCode == 4) {
            new WifiTransferDialog(this.activity, "WIFI", this.activity,
                    this.activity.getSharedPreferences("LocalBook", 0));
        }
    }

    /**
     * Returns the header to normal after batch mode. The scroll offsets are header height minus
     * edit bar height minus status bar height: for 600, 144 and 72 px this is setOffsets(384,
     * −384).
     */
    private void resetEditState() {
        headerLayout2.setVisibility(View.VISIBLE);
        scrollableLayout.setHeaderVisible(true);
        refreshLayout.setPadding(0, 0, 0, 0);
        marqueeView.startMarquee();
        overlayView.setAlpha(0.0f);
        scrollableLayout.setOffsets(headerLayout2.getHeight() - bottomBar.getHeight() - NetworkUtil.getStatusBarHeight(AppGlobals.getContext()), -(headerLayout2.getHeight() - bottomBar.getHeight() - NetworkUtil.getStatusBarHeight(AppGlobals.getContext())));
    }//当前文件夹名

    /**
     * Opens the Wi-Fi transfer dialog when storage writing is allowed. Otherwise it asks for the
     * permission with request code 4, which onStoragePermissionGranted handles.
     */
    private void openLocalBooks() {
        boolean canWriteExternal = PermissionUtils.hasPermission(
                this.activity, "android.permission.WRITE_EXTERNAL_STORAGE");
        Logger.d(LOG, "write permission:" + canWriteExternal);
        //判断用户对权限的允许状态
        if (canWriteExternal) {//已授权
            new WifiTransferDialog(
                    this.activity,
                    "WIFI", this.activity,
                    this.activity.getSharedPreferences("LocalBook", 0));
        } else {
            //申请permission
            ActivityCompat.requestPermissions(this.activity,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                    }, 4);
        }

    }

    /**
     * Without a network, or for the guest user id "0", the panel shows the unsigned images at
     * marginLeft/marginTop and the brown title style, and no request is made. Otherwise the user
     * info is fetched and handled by UserInfoCallback.
     */
    private void refreshNewUserPanel() {

        if (!NetworkUtil.isNetworkAvailable() ||
                TextUtils.equals(UserSession.getUserId(), "0")) {
            signState = 0;
            // coverBodyParam is the same object as coverLayoutParams, so both fields see the new
            // margins.
            coverBodyParam.setMargins(marginLeft, marginTop, 0, 0);

            this.coverImage.setImageResource(R.drawable.new_user_unsign);
            arrowImage.setImageResource(R.drawable.new_user_sign_bg);
            this.coverImage.setLayoutParams(coverBodyParam);

            updateTitleStyle(true);
            return;
        }
        WebWrapper.getUserInfoById(new WebWrapper.GetUserInfoByIdReq(UserSession.getUserId()), new UserInfoCallback(this));
    }

    /**
     * Reports a page view. RID is the previous page's PID, or 0 when none is stored, and this page
     * then becomes the stored previous page for the next report.
     */
    private void reportPageInfo(int pageId) {
        Entity.PageInfo pageInfo = new Entity.PageInfo();
        pageInfo.PID = pageId;
        pageInfo.RID = (ReadApplicationLike.tempPageInfo == null) ? 0 : ReadApplicationLike.tempPageInfo.PID;
        pageInfo.UID = UserSession.getUserId();
        pageInfo.UDID = NetworkUtil.getUdid();
        pageInfo.ISPC = 6;
        pageInfo.BID = "0";
        pageInfo.CID = "0";
        pageInfo.SID = 0;
        pageInfo.AT = NetworkUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss");
        //保存为上一个页面信息
        ReadApplicationLike.tempPageInfo = pageInfo;
        XXSYMainActivity.reportPage(pageInfo);
    }

    // 刷新对应页的列表
    @Override
    public void onShelfRefreshed(int tab) {


        onRefreshComplete();

        // Views are redrawn only when the requested tab is the page on screen. For any other tab
        // only onRefreshComplete and updateFolderView run. The adapter is reset on every refresh
        // because grid and list modes share the same views.
        if (shelfMode == 0 && tab == 0) {//书架页刷新
            // An empty shelf shows the empty layout. Its button says "登录" for the guest id "0" and
            // "快去书城逛逛" otherwise; the go_bookcity click acts on that same distinction.
            if (this.shelfBooks != null && this.shelfBooks.size() > 0) {
                this.emptyLayout.setVisibility(View.GONE);
            } else {
                this.emptyLayout.setVisibility(View.VISIBLE);
                if (TextUtils.equals("0", UserSession.getUserId())) {
                    titleText2.setText("登录");
                } else {
                    titleText2.setText("快去书城逛逛");
                }
            }
            if (isGridMode) {
                this.gridAdapter.setData(this.shelfBooks, this.batchMode);
                this.bookGrid.setAdapter(this.gridAdapter);
                this.gridAdapter.notifyDataSetChanged();
            } else {
                this.listAdapter.setData(this.shelfBooks, this.batchMode);
                this.listView.setAdapter(this.listAdapter);
                this.listAdapter.notifyDataSetChanged();
            }
            // An open folder panel is rebuilt from the new folderBookMap, or closed if its folder
            // disappeared.
            refreshCurrentFolder();

        } else if (shelfMode == 1 && tab == 1) {//收藏页刷新
            if (this.recentBooks != null && this.recentBooks.size() > 0) {
                this.emptyLayout.setVisibility(View.GONE);
            } else {
                this.emptyLayout.setVisibility(View.VISIBLE);
                titleText2.setText("快去书城逛逛");
            }


            if (isGridMode) {
                this.coverAdapter.setBooks(this.recentBooks, this.batchMode);
                this.bookGrid.setAdapter(this.coverAdapter);
                this.coverAdapter.notifyDataSetChanged();
            } else {
                this.bookShelfAdapter.setData(this.recentBooks, this.batchMode);
                this.listView.setAdapter(this.bookShelfAdapter);
                this.bookShelfAdapter.notifyDataSetChanged();
            }
        } else if (shelfMode == 2 && tab == 2) {//分类页刷新

            // The local tab never shows the empty layout; its position 0 is the add-book entry
            // (see onItemClick).
            this.emptyLayout.setVisibility(View.GONE);

            if (isGridMode) {
                this.gridAdapterAlt.setBooks(this.localBooks, this.batchMode);
                this.bookGrid.setAdapter(this.gridAdapterAlt);
                this.gridAdapterAlt.notifyDataSetChanged();
            } else {
                this.listAdapterAlt.updateData(this.localBooks, this.batchMode);
                this.listView.setAdapter(this.listAdapterAlt);
                this.listAdapterAlt.notifyDataSetChanged();
            }
        }


        updateFolderView();

    }

    /**
     * Handles a tap on a folder entry. The folder container for the current mode becomes visible,
     * the folder's position and title are remembered, and showFolder fills the panel.
     */
    @Override
    public void onViewClick(View v) {

        // 点击文件夹
        if (isGridMode) {
            this.listView2.setVisibility(View.GONE);
            this.bookGridView.setVisibility(View.VISIBLE);

            // In grid mode the view's tag must be a BookShelfAdapter3.BookViewHolder; in list mode
            // it must be a BookShelfAdapter6.ItemHolder.
            this.gridFolderHolder = (BookShelfAdapter3.BookViewHolder) v.getTag();
            Entity.Book book2 = this.gridFolderHolder.book;
            this.currentFolderId = this.gridFolderHolder.position;
            this.currentFolderName = book2.Title;
            Logger.d(LOG, "onFolderClick:" + book2.Title);

            showFolder(book2.Title);

        } else {
            this.listView2.setVisibility(View.VISIBLE);
            this.bookGridView.setVisibility(View.GONE);

            this.listFolderHolder = (BookShelfAdapter6.ItemHolder) v.getTag();
            Entity.Book book2 = this.listFolderHolder.book;
            this.currentFolderId = this.listFolderHolder.position;
            this.currentFolderName = book2.Title;
            Logger.d(LOG, "onFolderClick:" + book2.Title);


            showFolder(book2.Title);
        }
    }

    // 返回当前可滚动的列表视图
    @Override
    public View getScrollableView() {
        if (isGridMode) {
            return this.bookGrid;
        } else {
            return this.listView;
        }
    }

    /**
     * Dispatches this fragment's message codes and returns true for each handled code. Unknown
     * codes go to the base class.
     */
    @Override
    public boolean handleMessage2(Message msg) {
        switch (msg.what) {

            // 登录成功的消息
            case 50331648:
                Logger.d(LOG, "XXSYBookShelfFragment: MSG_BASE_BROADCAST_LOGIN");
                user = (Entity.User) msg.obj;

                // An open folder panel is closed first, because the folders are about to change
                // for the new user.
                if (hasCurrentFolder()) {
                    dismissPanels();
                }
                if (this.bookFolders != null) {
                    this.bookFolders.clear();
                }
                this.bookFolders = bookDao.getFolders(user.Id);
                // When the database has no folders for this user, a cached folder JSON is parsed,
                // saved and re-read. The database stays empty if the cache is missing or parses to
                // nothing.
                if (this.bookFolders == null || this.bookFolders.size() <= 0) {    // 使用缓存数据
                    String cache = NetworkUtil.readCache(user.Id, "nornenix/folder");
                    if (cache != null && cache != "") {
                        ArrayList<Entity.BookFolder> cachedFolders =
                                new Gson().fromJson(cache, new TypeToken<List<Entity.BookFolder>>() {
                                }.getType());
                        if (cachedFolders != null && cachedFolders.size() > 0) {   // 加载缓存数据成功
                            bookDao.saveFolders(cachedFolders);
                            this.bookFolders = bookDao.getFolders(user.Id);
                        }
                    }
                }

                this.favoritePresenter.loadFavorites();

                break;


            case FAV_MOVE_ONE_BOOK_RSP:

                Logger.d(LOG, "onHandleMessage: BaseShelfView.FAV_MOVE_ONE_BOOK_RSP");

                // 显示收藏的文件夹选择界面
                showFolderPicker();

                break;

            case MSG_MOVE_MSG:
                Logger.d(LOG, "onHandleMessage: MSG_MOVE_MSG");

                // The count comes from the host activity's selection counter, not from
                // selectedBooks.
                int selectCount = ((XXSYMainActivity) this.activity).getSelectedCount();

                if (selectCount > 0)
                    showFolderPicker();
                else
                    ToastUtil.showRes(R.string.batch_operate_hint);


                break;

            case MSG_HIDE_FAV_CATEGORY_LAYOUT:
                Logger.d(LOG, "onHandleMessage:MSG_HIDE_FAV_CATEGORY_LAYOUT");

                // While the popup menu is showing, this message closes only the menu; otherwise it
                // closes the folder panels.
                if (isBottomBarShowing()) {
                    dismissPopupMenu();
                } else {
                    dismissPanels();
                }
                break;

            case MSG_HIDE_BOTTOM_LAYOUT:
                Logger.d(LOG, "onHandleMessage: MSG_HIDE_BOTTOM_LAYOUT");
                // Leaves batch mode, unchecks everything, redraws the shelf tab and scrolls its
                // list to the top before the header is restored.
                this.batchMode = false;
                setBatchMode(this.batchMode);

                clearSelections();
                onShelfRefreshed(0);
                listView.setSelection(0);

                resetEditState();

                break;

            case MSG_ITEM_DELETE:

                Logger.d(LOG, "onHandleMessage: MSG_DELETE_MSG");

                // Each tab deletes differently. The shelf confirms through DeleteHintDialog.
                // Recent deletes history at once and reports 33619970. Local confirms through the
                // delete dialog. Nothing happens for recent or local without a selection.
                if (this.shelfMode == 0) {

                    deleteShelfBooks();

                } else if (this.shelfMode == 1) {

                    collectSelectedBooks();

                    if (this.selectedBooks.size() > 0) {
                        AppGlobals.getDataManager().deleteHistory(this.selectedBooks);
                        sendMessage(33619970, null);
                    } else {
                        ToastUtil.show("请先选择书籍");
                    }

                } else if (this.shelfMode == 2) {

                    collectSelectedBooks();

                    if (this.selectedBooks.size() > 0) {
                        showDeleteConfirm();
                    } else {
                        ToastUtil.show("请先选择书籍");
                    }

                }
                break;
            case 33619970:

                Logger.d(LOG, "onHandleMessage: MSG_BATCH_DELETE_OK");

                dismissProgressDialog();

                // Batch mode ends, and the host's edit bar returns to page 0 before the selection is
                // cleared and the data reloads.
                this.batchMode = false;
                ((XXSYMainActivity) this.activity).setBottomBarMode(0);
                setBatchMode(this.batchMode);

                if (this.selectedBooks != null) {
                    this.selectedBooks.clear();
                }

                // The header is restored before the reload so that the scroll limits are computed
                // with the header visible.
                resetEditState();

                // The reload matches the page the delete came from: shelf via presenter, collect
                // via historyController, local via localBookProvider.
                if (this.shelfMode == 0) {
                    this.favoritePresenter.refreshBooks();
                } else if (this.shelfMode == 1) {
                    this.historyController.refresh();
                } else if (this.shelfMode == 2) {
                    this.localBookProvider.loadLocalBooks();
                }
                break;
            case 33619972:

                Logger.d(LOG, "onHandleMessage: MSG_BATCH_MOVE_OK");

                dismissProgressDialog();

                ((XXSYMainActivity) this.activity).setBottomBarMode(0);
                ToastUtil.show("恭喜，移动成功啦！");
                this.batchMode = false;
                setBatchMode(false);

                if (this.selectedBooks != null) {
                    this.selectedBooks.clear();
                }

                resetEditState();

                this.favoritePresenter.refreshBooks();
                break;
            case 33619975: {
                Entity.Book topBook = (Entity.Book) msg.obj;
                if (topBook == null) {
                    break;
                }
                // 置顶状态取自本地更新之前
                String topFlag = !TextUtils.isEmpty(topBook.TopDate) ? "1" : "0";
                AppGlobals.getDataManager().updateBookTop(topBook);
                WebWrapper.setBookTop(new WebWrapper.BookTopReq(topBook.Id, UserSession.getUserId(), topFlag),
                        new WebWrapper.BookTopCb() {
                            @Override
                            public void onBookTop(int code, WebWrapper.BookTopRsp rsp) {
                            }
                        });
                this.favoritePresenter.refreshBooks();
                break;
            }
            case 33619976: {
                Entity.Book topFolder = (Entity.Book) msg.obj;
                if (topFolder == null) {
                    break;
                }
                // Pins or unpins a folder by title for the current user, with the TopDate set by
                // onViewLongClick.
                AppGlobals.getDataManager().setFolderTop(topFolder.Title, UserSession.getUserId(), topFolder.TopDate);
                this.favoritePresenter.refreshBooks();
                break;
            }
            case MSG_DISMISS_POPUP_MENU:

                dismissPopupMenu();

                break;
            case 33619981:
            case 33619982:
                Logger.d(LOG, "onHandleMessage: MSG_SHELF_RECOMMEND");
                //滚动跑马灯
                showMarquee((ArrayList<Entity.ShelfRecommend>) cast(msg.obj));

                break;
            case 33619983:
                if (msg.obj != null) {
                    Entity.Book book = (Entity.Book) msg.obj;
                    Logger.d(LOG, "handleMessage bookId,bookTitle: " + book.Id + ", " + book.Title);
                    // The share dialog is built with the book's Id and Title and is not stored.
                    new ShareDialog2(this.activity, book.Id, book.Title);
                }
                break;
            case 33619984:
                final Entity.Book testBook = (Entity.Book) cast(msg.obj);

                // 判断用户是否登录
                final String userId = UserSession.getUserId();
                // The guest id "0" is sent to login instead of collecting.
                if (TextUtils.equals("0", userId)) {
                    new LoginHelper(this.activity);
                    break;
                }

                // 判断网络是否连接，没有连接时提示用户重试
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.show("联网时重试");
                    break;
                }

                // The id is written to the local sort file before the server answers, so it stays
                // there even if the collect fails.
                this.addToSortList(testBook.Id);

                WebWrapper.setBookcase(
                        new WebWrapper.SetBookcaseReq("0", userId, testBook.Id, 6),
                        new WebWrapper.SetBookcaseCb() {
                            @Override
                            public void onSetBookcase(int errorCode, WebWrapper.SetBookcaseRsp rsp) {
                                if (errorCode == 0 && rsp != null && rsp.Code == 0) {
                                    // 本地保存收藏数据
                                    AppGlobals.getDataManager().addLocalCollect(testBook, UserSession.getUserId());

                                    // 标记书籍收藏状态变更了
                                    bookCollectChanged = true;

                                    // 修改书籍收藏状态
                                    testBook.IsCollect = 1;
                                    // 显示收藏成功提示
                                    sendMessage(33619985, "加入收藏成功");
                                } else {
                                    // 显示收藏失败提示
                                    sendMessage(33619985, "加入收藏失败，刷新后重试");
                                }
                            }
                        });

                break;

            // The collect callback sends its result text here, so the toast is shown by
            // handleMessage2 rather than inside the callback.
            case 33619985:
                ToastUtil.show((String) cast(msg.obj));
                break;

            case 33619986:
                String path = (String) cast(msg.obj);
                // msg.obj must be a path string; the local presenter loads the book received over
                // Wi-Fi.
                localBookProvider.loadWifiBookRsp(path);
                break;
            case 33619987:        // 打开悬浮图

                // The floating image is shown only when data has been stored in floatingImg with a
                // non-empty image URL.
                if (floatingImg != null && !TextUtils.isEmpty(floatingImg.ImgUrl)) {
                    floatingImage.setVisibility(View.VISIBLE);
                    ImageUtils.doLoadImageUrl(floatingImage, floatingImg.ImgUrl);
                }
                break;

            default:
                return super.handleMessage2(msg);
        }
        return true;
    }

	/**
	 * Ends the pull-to-refresh animation. It does nothing before bindViews has set refreshLayout.
	 */
	@Override
	public void onRefreshComplete() {
		if (refreshLayout != null) {
			refreshLayout.refreshComplete();
		}
	}

	/**
	 * Sets the empty-state button text: "登录" for the guest id "0", "快去书城逛逛" for anyone else.
	 */
	@Override
	public void updateEmptyHint() {
		String uid = UserSession.getUserId();
		if (TextUtils.equals(uid, "0")) {
			titleText2.setText("登录");
		} else {
			titleText2.setText("快去书城逛逛");
		}
	}

	/**
	 * The long-press menu for a folder entry. It offers one item, which pins the folder if TopDate
	 * is empty and unpins it otherwise. Batch mode ignores the press.
	 */
	@Override
	public void onViewLongClick(View v) {
		if (batchMode) {
			return;
		}
		Entity.Book book;
		if (isGridMode) {
			currentGridHolder = (BookShelfAdapter3.BookViewHolder) v
			        .getTag();
			book = currentGridHolder.book;
		} else {
			currentListFolderTag = (BookShelfAdapter6.ItemHolder) v
			        .getTag();
			book = currentListFolderTag.book;
		}
		final Entity.Book finalBook = book;
		String[] stringList;
		if (TextUtils.isEmpty(book.TopDate)) {
			stringList = new String[] { "置顶" };
		} else {
			stringList = new String[] { "取消置顶" };
		}
		final BottomListDialog dialog = new BottomListDialog(
		        activity, stringList,
		        false, -1);
		final XXSYBookShelfFragmentNew fragment = this;
		dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
					case 0:
						dialog.cancel();
						if (TextUtils.isEmpty(finalBook.TopDate)) {
							// The current time in "yyyy-MM-dd HH:mm:ss" becomes the pin date; case
							// 33619976 then writes it.
							finalBook.TopDate = NetworkUtil.formatNow("yyyy-MM-dd HH:mm:ss");
						} else {
							finalBook.TopDate = null;
						}
						fragment.sendMessage(33619976, finalBook);
						break;
					case 1:
						dialog.cancel();
						break;
				}
			}
		});
	}

	@Override
	public void onRefreshData(int mode, ArrayList<Entity.Book> favorites, ArrayList<Entity.Book> books,
	        ArrayList<Entity.Book> allBooks, List<Entity.BookFolder> folders,
	        HashMap<String, ArrayList<Entity.Book>> folderBooks, ArrayList<Entity.Book> results) {
		// Results are kept only when the callback's mode matches the tab currently shown (0 shelf,
		// 1 recent, 2 local), so a late reply for another tab is dropped rather than overwriting
		// this tab's lists.
		switch (shelfMode) {
			case 0:
				if (mode == 0) {
					shelfBooks = results;
					favoriteBooks = favorites;
					bookFolders = folders;
					this.allBooks = allBooks;
					bookItems = books;
					folderBookMap = folderBooks;
				}
				break;
			case 1:
				if (mode == 1) {
					recentBooks = results;
				}
				break;
			case 2:
				if (mode == 2) {
					localBooks = results;
				}
				break;
		}
	}

	/**
	 * The position argument tells which adapter raised the "more" tap and what the view's tag
	 * holds. 0 is a shelf list item (BookShelfAdapter6), 1 a folder (onViewLongClick), 2 a book
	 * inside a folder (BookShelfAdapter2), 3 a recent book (BookShelfAdapter5) and 4 a local book
	 * (LocalBookAdapter). Other values do nothing.
	 */
	@Override public void onItemMoreClick(View view, int position) {
		if (position == 0) {
			BookShelfAdapter6.ItemHolder holder = (BookShelfAdapter6.ItemHolder) cast(view
					.getTag());
			Entity.Book book = holder.book;
			int index = holder.position;
			dismissBookMenu();
			// A book without TopDate gets the menu that offers pinning; a pinned book gets the
			// menu that offers unpinning.
			if (TextUtils.isEmpty(book.TopDate)) {
				bookInfoAdapter = new LongClickMenuAdapter(activity,
				        bookMenuItems, book,
				        index);
			} else {
				bookInfoAdapter = new LongClickMenuAdapter(activity,
				        pinnedMenuItems, book, index);
			}
			showBookMenu(book);
		} else if (position == 1) {
			onViewLongClick(view);
		} else if (position == 2) {
			BookShelfAdapter2.ViewHolder holder = (BookShelfAdapter2.ViewHolder) view
			        .getTag();
			Entity.Book book = holder.book;
			int index = holder.position;
			dismissBookMenu();
			bookInfoAdapter = new LongClickMenuAdapter(activity,
			        folderBookMenuItems, book,
			        index);
			showBookMenu(book);
		} else if (position == 3) {
			BookShelfAdapter5.ViewHolder holder11 = (BookShelfAdapter5.ViewHolder) cast(
			        view.getTag());
			Entity.Book book = holder11.book;
			int index = holder11.position;
			dismissBookMenu();
			// IsCollect == 1 picks alreadyCollectedMenuItems; any other value picks collectMenuItems.
			if (book.IsCollect == 1) {
				bookInfoAdapter = new LongClickMenuAdapter(activity,
				        alreadyCollectedMenuItems, book,
				        index);
			} else {
				bookInfoAdapter = new LongClickMenuAdapter(activity,
				        collectMenuItems, book,
				        index);
			}
			showBookMenu(book);
		} else if (position == 4) {
			LocalBookAdapter.ViewHolder holder11 = (LocalBookAdapter.ViewHolder) cast(
		        view.getTag());
			Entity.Book book = holder11.book;
			int index = holder11.position;
			dismissBookMenu();
			bookInfoAdapter = new LongClickMenuAdapter(activity,
			        localMenuItems, book, index);
			showBookMenu(book);
		}
	}

	/**
	 * Moves the selected shelf books into targetFolder and pushes their pin state to the server.
	 * Calls within 200 ms of the last accepted one are dropped: calls at 1000 and 1150 ms accept
	 * only the first, because 150 ≤ 200.
	 */
	void syncTopBooks() {
		try {
			collectSelectedBooks();
			long currentTime = System.currentTimeMillis();
			if (currentTime - lastClickTime > 200) {
				lastClickTime = currentTime;
				Logger.info(logger10,
				        "moveBooks.size:" + selectedBooks.size());
				showLoading("正在移动中，请稍后");
				if (selectedBooks != null && !selectedBooks.isEmpty()) {
					ArrayList<String> bookIds = new ArrayList<>();
					// No ids are collected for "未分类", so an empty list is sent; for other folders
					// the pinned plain books keep their pin.
					if (!"未分类".equals(targetFolder.folderName)) {
						for (Entity.Book book : selectedBooks) {
							if (!book.isFolder && !TextUtils.isEmpty(book.TopDate)) {
								bookIds.add(book.Id);
							}
						}
					}
					AppGlobals.getDataManager().setTopBookIds(bookIds);
					final XXSYBookShelfFragmentNew fragment = this;
					WebWrapper.batchSetTopBook(
					        new WebWrapper.BatchSetTopBookReq(UserSession.getUserId(), bookIds, 0),
					        new WebWrapper.BatchSetTopBookCb() {
						        @Override public void onBatchSetTopBook(boolean success, String message) {
						        }
					        }, new WebWrapper.BookTopCb() {
						        @Override public void onBookTop(int error, WebWrapper.BookTopRsp message) {
						        }
					        });
					// Folder bookkeeping runs off the UI thread; on any failure the batch-ok
					// message is sent instead, so the dialog closes and the shelf reloads.
					Thread saveThread = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								fragment.bookDao.moveBooksToFolder(fragment.selectedBooks, fragment.targetFolder);
								fragment.bookFolders = fragment.bookDao.getBookFolders(fragment.user.Id);
								if (fragment.bookFolders != null && !fragment.bookFolders.isEmpty()) {
									for (int i = 0; i < fragment.bookFolders.size(); i++) {
										List<Entity.Book> folderBooks = fragment.bookDao.getFolderBooks(fragment.bookFolders.get(i));
										if (folderBooks != null && !folderBooks.isEmpty()) {
											// Each folder's child ids are joined with "-":
											// children 12, 34 and 56 give "12-34-56", and
											// childCount becomes 3.
											String bookIds = folderBooks.get(0).Id;
											for (int j = 1; j < folderBooks.size(); j++) {
												bookIds += "-" + folderBooks.get(j).Id;
											}
											Logger.info(logger10, "BooksOfFolder ids:" + bookIds);
											fragment.bookFolders.get(i).childCount = folderBooks.size();
											fragment.bookFolders.get(i).bookIds = bookIds;
											fragment.bookDao.updateFolder(fragment.bookFolders.get(i));
										} else {
											// A folder left with no books is removed from the
											// database.
											fragment.bookDao.removeEmptyFolder(fragment.bookFolders.get(i));
										}
									}
									fragment.bookFolders = fragment.bookDao.getBookFolders(fragment.user.Id);
									// The rebuilt folder list is saved as JSON under the user's
									// id. With no folders left, null is saved instead.
									NetworkUtil.saveJson(new Gson().toJson(fragment.bookFolders), fragment.user.Id,
									        "nornenix/folder");
								} else {
									NetworkUtil.saveJson(null, fragment.user.Id, "nornenix/folder");
								}
								fragment.sendMessage(33619972, null);
							} catch (Throwable e) {
								fragment.sendMessage(33619970, null);
							}
						}});
					saveThread.start();
				}
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Redraws the open folder panel from the current folderBookMap. Nothing happens unless a panel
	 * is open and a folder name is known; a folder that is now missing or empty closes the panels.
	 */
	void refreshCurrentFolder() {
		Logger.debug(logger10, "mCurrentFolderName:" + currentFolderName);
		if (hasCurrentFolder()) {
			if (currentFolderName != null) {
				folderBooks = folderBookMap.get(currentFolderName);
				if (folderBooks != null && !folderBooks.isEmpty()) {
					if (isGridMode) {
						gridAdapter2.setData(folderBooks, batchMode);
						gridAdapter2.notifyDataSetChanged();
					} else {
						listAdapter2.setData(folderBooks, batchMode);
						listAdapter2.notifyDataSetChanged();
					}
					updateFolderView();
				} else {
					dismissPanels();
				}
			}
		}
	}

	/**
	 * Marks every book on the current tab selected and redraws its adapters. The shelf tab also
	 * updates the folder entries' selectedSize. An empty tab shows a hint and selects nothing.
	 */
	public void batchSelectAll2() {
		Logger.debug(logger10, "batchSelectAll()");
		if (shelfMode == 0) {
			if (shelfBooks.size() == 0) {
				com.nornenix.ToastUtil.show(com.nornenix.R.string.batch_no_book_hint);
				return;
			}
			// The count is taken from countSelected(0) before any flag changes; it counts every
			// book on the shelf whether selected or not, which is the right total once all are
			// selected.
			int count = countSelected(0);
			((com.nornenix.app.XXSYMainActivity) activity).setSelectedCount(count);

			if (allBooks != null && allBooks.size() > 0) {
				for (Entity.Book book : allBooks) {
					if (!book.bookSelected) {
						book.bookSelected = true;
					}
				}
			}
			if (favoriteBooks != null && favoriteBooks.size() > 0) {
				for (Entity.Book book : favoriteBooks) {
					if (!book.isFolder) {
						if (!book.bookSelected) {
							book.bookSelected = true;
						}
					}
				}
			}
			// Folder rows are re-read for user.Id, which replaces bookFolders, so user must be
			// non-null.
			bookFolders = AppGlobals.getDataManager().getBookFolders(user.Id);
			if (bookFolders != null && bookFolders.size() > 0) {
				for (int i = 0; i < bookFolders.size(); i++) {
					Entity.BookFolder tag = bookFolders.get(i);
					if (tag.childCount > 0) {
						ArrayList<Entity.Book> books = folderBookMap.get(tag.folderName);
						if (books != null && books.size() > 0) {
							for (Entity.Book book : books) {
								if (!book.bookSelected) {
									book.bookSelected = true;
								}
							}
						}
					}
				}
			}
			if (bookItems != null && bookItems.size() > 0) {
				for (Entity.Book book : bookItems) {
					ArrayList<Entity.Book> books = folderBookMap.get(book.Title);
					// Each folder entry's selectedSize becomes its child count: a folder holding 4
					// books shows 4 selected.
					book.selectedSize = books != null ? books.size() : 0;
				}
			}
			if (favoriteBooks != null && favoriteBooks.size() > 0) {
				for (Entity.Book book : favoriteBooks) {
					if (book.isFolder) {
						ArrayList<Entity.Book> books = folderBookMap.get(book.Title);
						book.selectedSize = books != null ? books.size() : 0;
					}
				}
			}
			// Both the shelf adapter and the folder-panel adapter of the current mode are
			// notified, so an open folder panel also shows the new checks.
			if (isGridMode) {
				gridAdapter.notifyDataSetChanged();
				gridAdapter2.notifyDataSetChanged();
			} else {
				listAdapter.notifyDataSetChanged();
				listAdapter2.notifyDataSetChanged();
			}
		} else if (shelfMode == 1) {
			if (recentBooks.size() == 0) {
				com.nornenix.ToastUtil.show(com.nornenix.R.string.batch_no_book_hint);
				return;
			}
			int count = recentBooks.size();
			((com.nornenix.app.XXSYMainActivity) activity).setSelectedCount(count);
			if (recentBooks != null && recentBooks.size() > 0) {
				for (Entity.Book book : recentBooks) {
					if (!book.bookSelected) {
						book.bookSelected = true;
					}
				}
			}
			if (isGridMode) {
				coverAdapter.notifyDataSetChanged();
			} else {
				bookShelfAdapter.notifyDataSetChanged();
			}
		} else if (shelfMode == 2) {
			if (localBooks.size() == 0) {
				com.nornenix.ToastUtil.show(com.nornenix.R.string.batch_no_book_hint);
				return;
			}
			int count = localBooks.size();
			((com.nornenix.app.XXSYMainActivity) activity).setSelectedCount(count);
			if (localBooks != null && localBooks.size() > 0) {
				for (Entity.Book book : localBooks) {
					if (!book.bookSelected) {
						book.bookSelected = true;
					}
				}
			}
			if (isGridMode) {
				gridAdapterAlt.notifyDataSetChanged();
			} else {
				listAdapterAlt.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Flips between grid and list, saves the choice, updates the menu label, then updateBatchBar
	 * swaps the visible view and redraws.
	 */
	void toggleEditMode() {
		isGridMode = !isGridMode;
		SettingStore.setBookshelfGridMode(isGridMode);
		refreshEditViews();
		updateBatchBar();
	}

	/**
	 * Enters or leaves batch edit: the normal bar and the edit bar trade places, and the host's
	 * edit panel and main tabs are swapped only if they are not already in the wanted state. The
	 * select-all label resets to "全选" both ways. Any error is printed and ignored.
	 */
	void setBatchMode(boolean enable) {
		try {
			if (enable) {
				batchBar.setVisibility(View.GONE);
				selectAllText.setText("全选");
				bottomBar.setVisibility(View.VISIBLE);
				if (!((com.nornenix.app.XXSYMainActivity) activity).isEditPanelShown()) {
					((com.nornenix.app.XXSYMainActivity) activity).showEditPanel();
					((com.nornenix.app.XXSYMainActivity) activity).hideMainTabs();
				}
			} else {
				batchBar.setVisibility(View.VISIBLE);
				selectAllText.setText("全选");
				bottomBar.setVisibility(View.GONE);
				if (((com.nornenix.app.XXSYMainActivity) activity).isEditPanelShown()) {
					((com.nornenix.app.XXSYMainActivity) activity).hideEditPanel();
					((com.nornenix.app.XXSYMainActivity) activity).showMainTabs();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requires a network. Order matters: the selection is collected first, because moveBooks and
	 * deleteSelectedBooks both read selectedBooks; deleteFolders then rebuilds the folder rows on
	 * a thread and reports 33619970.
	 */
	void moveSelectedBooks() {
		if (!NetworkUtil.isNetworkAvailable()) {
			com.nornenix.ToastUtil.show(com.nornenix.R.string.net_error);
			return;
		}
		try {
			collectSelectedBooks();
			AppGlobals.getDataManager().moveBooks(selectedBooks);
			deleteSelectedBooks();
			deleteFolders();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

    // Removes the selected books from the logged-in user's bookcase on the server; the response is ignored.
    void deleteSelectedBooks() {
        // For books 7 and 9 the builder holds "7,9,", and the last comma is cut off to give "7,9".
        // An empty selection returns before any request is made.
        StringBuilder builder = new StringBuilder();
        if (selectedBooks != null && user != null && !"0".equals(user.Id)) {
            for (Book book : selectedBooks) {
                builder.append(book.Id + ",");
            }
            if (builder.toString().length() == 0) {
                return;
            }
            String bookIds = builder.toString().substring(0, builder.toString().length() - 1);
            WebWrapper.deleteBookcase(new WebWrapper.DeleteBookcaseReq(user.Id, bookIds, 6),
                    new WebWrapper.DeleteBookcaseCb() {
                        @Override
                        public void onDeleteBookcase(int code, WebWrapper.DeleteBookcaseRsp rsp) {
                        }
                    });
        }
    }

    /**
     * True while the rename bar or the folder panel is visible; dismissPanels closes them in that
     * order.
     */
    public boolean hasCurrentFolder() {
        if ((searchLayout != null && searchLayout.getVisibility() == View.VISIBLE)
                || (categoryLayout != null && categoryLayout.getVisibility() == View.VISIBLE)) {
            return true;
        }
        return false;
    }

    /**
     * Counts books that can be selected on the shelf, regardless of whether they are checked. Type
     * 1 counts allBooks plus non-folder favorites, type 2 counts books inside folders, type 0 adds
     * both and other values give 0. With allBooks 5, three plain favorites and one folder holding
     * 4 books, type 0 gives 12, type 1 gives 8 and type 2 gives 4.
     */
    int countSelected(int filterType) {
        int count = 0;
        int folderCount = 0;
        // 书架数据
        if (filterType == 1 || filterType == 0) {
            if (allBooks != null) {
                count += allBooks.size();
            }

            if (favoriteBooks != null) {
                for (Book book : favoriteBooks) {
                    if (!book.isFolder) {
                        count++;
                    }
                }
            }
        }

        // 目录数据
        if ((filterType == 2 || filterType == 0) && bookFolders != null && bookFolders.size() > 0) {
            for (int i = 0; i < bookFolders.size(); i++) {
                BookFolder bookFolder = bookFolders.get(i);
                if (bookFolder.childCount > 0) {
                    ArrayList<Book> childBooks = folderBookMap.get(bookFolder.folderName);
                    if (childBooks != null && childBooks.size() > 0) {
                        folderCount += childBooks.size();
                    }
                }
            }
        }

        switch (filterType) {
            case 0:
                count = count + folderCount;
                break;
            case 1:
                count = count;
                break;
            case 2:
                count = folderCount;
                break;
            default:
                count = 0;
                break;
        }
        Logger.d(logger10, "getCount(): all book count: " + count + ";type:" + filterType);
        return count;
    }

    public int getShelfMode() {
        return shelfMode;
    }

    /**
     * Opens an online book in the reader. It passes a ReadParams built from the bookmark, from the
     * first downloaded chapter file or from defaults, and it passes the Book itself.
     */
    void openBook(int bookIndex, Book book) {
        dismissProgressDialog();
        bookOpened = true;

        // For a book on the shelf tab, sorting by read time (currentTab 2) raises
        // bookCollectChanged, so onResume does a full refresh. Any other sort raises
        // bookSetPending, so the adapters are only rebound.
        if (AppGlobals.getDataManager().isInBookshelf(UserSession.getUserId(), book.Id) && shelfMode == 0) {
            if (currentTab == 2) {
                bookCollectChanged = true;
            } else {
                bookSetPending = true;
            }
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        ReadParams readParams = new ReadParams();
        BookMarkInfo bookMark = BookMarkController.getBookMarkByArgs(book.Id, "1", UserSession.getUserId());
        if (bookMark != null) {
            readParams.setChapterName(bookMark.chapterName);
            readParams.setChapterId(bookMark.chapterId);
            readParams.setReadProgress(bookMark.reaProgress);
            readParams.setChapterContentLength(bookMark.chapterContentLength);
        } else {
            // Without a bookmark, the book's download directory is checked. The first id from
            // getBookFiles whose file exists there becomes the starting chapter, and if none is
            // found the chapter id is null. Progress "0" and length "1" are used in both cases.
            String bookFilePath = BookStorage.getBookDir() + "/" + book.Id;
            boolean isFileExists = FileUtils.exists(bookFilePath);
            if (isFileExists) {
                try {
                    List files = AppGlobals.getDataManager().getBookFiles(book.Id);
                    Logger.d(logger10, "goToReadActivity---file is exist");
                    String chapterId = null;
                    if (files != null) {
                        for (int i = 0; i < files.size(); i++) {
                            boolean exists = FileUtils.exists(bookFilePath + "/" + files.get(i));
                            if (exists) {
                                chapterId = files.get(i) + "";
                                break;
                            }
                        }
                    }
                    readParams.setChapterId(chapterId);
                    readParams.setReadProgress("0");
                    readParams.setChapterContentLength("1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Logger.d(logger10, "goToReadActivity---file is not exist");
                readParams.setChapterId(null);
                readParams.setReadProgress("0");
                readParams.setChapterContentLength("1");
            }
        }
        readParams.setBookId(book.Id);
        readParams.setBookTitle(book.Title);
        readParams.setBookAuthor(book.Author);
        // Marks the parameters as a network book, in contrast to goToRead, which sets a file path
        // and extension instead.
        readParams.setSource("net");

        bundle.putSerializable("params", readParams);
        bundle.putSerializable("book", book);
        intent.putExtras(bundle);
        intent.setClass(activity, ReadActivity.class);
        activity.startActivity(intent);
        ActivityHelper.overrideExitAnimation(activity);
    }

    /**
     * Closes one panel per call. An open rename bar is closed first (and the keyboard hidden);
     * only when it is not open is the folder panel closed.
     */
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public void dismissPanels() {
        if (searchLayout != null && searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.setVisibility(View.GONE);
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (activity.getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else if (categoryLayout != null && categoryLayout.getVisibility() == View.VISIBLE) {
            categoryLayout.setVisibility(View.GONE);
            if (batchMode) {
                // In batch mode, the folder's selectedSize is recounted from its children before
                // the shelf redraws. A folder with 5 books, 2 of them checked, shows 2.
                Book folderBook = null;
                for (Book book : shelfBooks) {
                    if (book.isFolder && currentFolderName != null && currentFolderName.equals(book.Title)) {
                        folderBook = book;
                        break;
                    }
                }
                if (folderBook != null) {
                    folderBook.selectedSize = 0;
                }
                if (folderBooks != null && folderBooks.size() > 0) {
                    for (Book book : folderBooks) {
                        if (book.bookSelected && folderBook != null) {
                            folderBook.selectedSize++;
                        }
                    }
                }
                onShelfRefreshed(0);
            }
        }
    }

    /**
     * Clears selection flags for the current tab without notifying adapters; the callers follow
     * with onShelfRefreshed.
     */
    void clearSelections() {
        if (selectedBooks != null) {
            selectedBooks.clear();
        }

        if (shelfMode == 0) {
            if (bookFolders != null && bookFolders.size() > 0) {
                for (int i = 0; i < bookFolders.size(); i++) {
                    BookFolder bookFolder = bookFolders.get(i);
                    if (bookFolder.childCount > 0) {
                        ArrayList<Book> childBooks = folderBookMap.get(bookFolder.folderName);
                        if (childBooks != null && childBooks.size() > 0) {
                            for (Book book : childBooks) {
                                book.bookSelected = false;
                            }
                        }
                    }
                }
            }
            if (shelfBooks != null && shelfBooks.size() > 0) {
                for (Book book : shelfBooks) {
                    if (book.isFolder) {
                        // Folder entries keep no check of their own; only their selectedSize count
                        // is reset.
                        book.selectedSize = 0;
                    } else {
                        book.bookSelected = false;
                    }
                }
            }
        } else if (shelfMode == 1) {
            if (recentBooks != null && recentBooks.size() > 0) {
                for (Book book : recentBooks) {
                    book.bookSelected = false;
                }
            }
        } else if (shelfMode == 2) {
            if (localBooks != null && localBooks.size() > 0) {
                for (Book book : localBooks) {
                    book.bookSelected = false;
                }
            }
        }
    }

    /**
     * The views used below (bookGrid, listView, titleText2, emptyLayout, coverImage) must already
     * be bound, because this method does not look them up.
     */
    void initData(LayoutInflater inflater) {
        // The long-click menu arrays are loaded from resources once per created view.
        folderBookMenuItems = activity.getResources().getStringArray(R.array.fav_book_long_click_item);
        pinnedMenuItems = activity.getResources().getStringArray(R.array.fav_book_long_click_item_cancel);
        bookMenuItems = activity.getResources().getStringArray(R.array.fav_book_long_click_item_set);
        collectMenuItems = activity.getResources().getStringArray(R.array.his_book_long_click_item);
        alreadyCollectedMenuItems = activity.getResources().getStringArray(R.array.his_book_long_click_item2);
        localMenuItems = activity.getResources().getStringArray(R.array.local_book_long_click_item);
        guidePrefs = activity.getSharedPreferences("guide", Activity.MODE_PRIVATE);
        isGridMode = SettingStore.isBookshelfGridMode();
        // The saved tab, layout mode and sort type decide what loads below, so a restart returns
        // to the same tab.
        shelfMode = SettingStore.getShelfTabIndex();
        currentTab = SettingStore.getSortMode();
        user = UserSession.getCurrentUser();
        localBookPrefs = activity.getSharedPreferences("LocalBook", Activity.MODE_PRIVATE);
        localBookEditor = localBookPrefs.edit();

        favoritePresenter = new BookshelfPresenter(this, activity);
        historyController = new HistoryController(this, activity);
        localBookProvider = new LocalShelfPresenter(this, activity);

        listAdapter = new BookShelfAdapter6(activity);
        listAdapter.setBookViewClickListener(this);
        gridAdapter = new BookShelfAdapter3(activity);
        gridAdapter.setListener(this);
        coverAdapter = new BookShelfAdapter4(activity);
        bookShelfAdapter = new BookShelfAdapter5(activity);
        gridAdapterAlt = new BookShelfAdapter(activity);
        listAdapterAlt = new LocalBookAdapter(activity);
        // The same fragment listens to item taps from the shelf list, recent list and local list
        // adapters.
        listAdapter.setItemClickListener(this);

        bookShelfAdapter.setItemClickListener(this);
        listAdapterAlt.setItemClickListener(this);

        if (isGridMode) {
            bookGrid.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            bookGrid.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        // Recommendations load for every tab. Only the block for the saved shelfMode runs after
        // that.
        loadShelfRecommend();
        if (shelfMode == 0) {
            clickedPosition = 81;
            // A guest or logged-out user gets the login text and an empty shelf drawn from the
            // current lists, without a network load.
            if (user == null || !user.bLogin) {
                titleText2.setText("登录");
                onShelfRefreshed(0);
            } else {
                titleText2.setText("快去去书城逛逛");
                favoritePresenter.loadData();
            }
            setTextViewSelected(true, false, false);
        }

        if (shelfMode == 1) {
            clickedPosition = 80;
            historyController.loadHistory();
            setTextViewSelected(false, false, true);
        }

        if (shelfMode == 2) {
            clickedPosition = 82;
            emptyLayout.setVisibility(View.GONE);
            localBookProvider.loadLocalBooks();
            setTextViewSelected(false, true, false);
        }

        // The guide overlay with key "shelf_guide" points at the sign-in image coverImage.
        GuideConfig.forContext(activity).show("shelf_guide").setPriority(1)
                .addView(GuideBuilder.newBuilder().setTarget(coverImage).setLayout(R.layout.shelf_guide_sign)).build();
    }

	/**
	 * Finds every view of the layout and wires the listeners, the pull-to-refresh handler and the
	 * scroll effects. initData relies on these views, so this runs first.
	 */
	void bindViews(View view) {
		floatingImage = (ImageView) view.findViewById(R.id.bookshelf_floating_img);
		bottomLayout2 = (RelativeLayout) view.findViewById(R.id.bookshelf_content);
		scrollableLayout = (ScrollableLayout) view.findViewById(R.id.scrollableLayout);
		headerLayout2 = (RelativeLayout) view.findViewById(R.id.shelf_headview);
		stickyConfig = StickyConfig.createDefault(Color.GREEN, Color.WHITE);
		barView = view.findViewById(R.id.bar_view);
		
		batchBar = (RelativeLayout) view.findViewById(R.id.normal_layout);
		editBar = (LinearLayout) view.findViewById(R.id.menu);
		headerLayout = (LinearLayout) view.findViewById(R.id.scan);
		moveBar = (LinearLayout) view.findViewById(R.id.sousuo);
		overlayView = view.findViewById(R.id.top_divide);
		historyTab = (TextView) view.findViewById(R.id.history_tab);
		favTab = (TextView) view.findViewById(R.id.fav_tab);
		localTab = (TextView) view.findViewById(R.id.local_tab);
		if(ReadApplicationLike.typeface != null) {
			historyTab.setTypeface(ReadApplicationLike.typeface);
			favTab.setTypeface(ReadApplicationLike.typeface);
			localTab.setTypeface(ReadApplicationLike.typeface);
		}
		historyTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbWidthA);
		favTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbWidthA);
		localTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbWidthA);
		 
		bottomBar = (RelativeLayout) view.findViewById(R.id.edit_layout);
		selectAllText = (TextView) view.findViewById(R.id.edit_choose);
		editCloseText = (TextView) view.findViewById(R.id.edit_close);
		emptyLayout = (LinearLayout) view.findViewById(R.id.no_book_layout);

		listView = (ListView)view.findViewById(R.id.shelf_listview);
		titleText2 = (TextView) view.findViewById(R.id.go_bookcity);
		bookGrid = (GridViewWithHeaderAndFooter) view.findViewById(R.id.shelf_gridview);
		refreshLayout = (PtrClassicRefreshLayout) view.findViewById(R.id.pull_to_refresh);
		final XXSYBookShelfFragmentNew fragment = this;
		refreshLayout.setLastUpdateTimeRelateObject(this);
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The local tab reloads from disk without any network check; the shelf and recent
				// tabs reload only when connected, and otherwise the refresh ends at once.
				if(shelfMode == 2) {
					localBookProvider.loadLocalBooks();
					return;
				}
				if(NetworkUtil.isNetworkConnected()) {
					loadShelfRecommend();
					if(shelfMode == 0) {
						getFavoritePresenter(fragment).reloadShelf();
						return;
					}
					if(shelfMode == 1) {
						// The flag is cleared before asking the history controller for data, the
						// same as when the history tab is opened.
						HistoryController.shouldRefresh = false;
						getHistoryController(fragment).refreshData();
						return;
					}
				}
				else {
					getRefreshLayout(fragment).refreshComplete();
				}
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pulling is refused in batch mode. Otherwise it is allowed only when the visible
				// grid or list is scrolled to its top.
				if(isBatchMode(fragment)) {
					return false;
				}
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, isGridMode ? bookGrid : listView, header);
			}
		});
		refreshLayout.setOnPullListener(new PtrClassicRefreshLayout.OnPullListener() {
			@Override
			public void onPullEnd() {
				updateFolderView();
			}
			
			@Override
			public void onPullStart() {
				// The header stops scrolling while the pull is in progress; onPullEnd recomputes
				// the limit through updateFolderView.
				getScrollLayout(fragment).setMaxScrollY(0);
			}
		});
		coverImage = (ImageView) view.findViewById(R.id.qiandao);
		arrowImage = (ImageView) view.findViewById(R.id.qiandao_bg);
		marqueeView = (ShelfMarqueeView) view.findViewById(R.id.shelf_notice);
		// 绑定事件
		historyTab.setOnClickListener(this);
		favTab.setOnClickListener(this);
		localTab.setOnClickListener(this);
		titleText2.setOnClickListener(this);
		editBar.setOnClickListener(this);
		headerLayout.setOnClickListener(this);
		moveBar.setOnClickListener(this);
		coverImage.setOnClickListener(this);
		arrowImage.setOnClickListener(this);
		selectAllText.setOnClickListener(this);
		editCloseText.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		bookGrid.setOnItemClickListener(this);
		bookGrid.setOnItemLongClickListener(this);
		floatingImage.setOnClickListener(this);
		scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
			@Override
			public boolean canScrollVertically(int direction) {
				// The outer layout asks the visible list whether it can scroll further before
				// taking the scroll itself.
				return (isGridMode ? bookGrid : listView).canScrollVertically(direction);
			}
		});
		scrollableLayout.setOnFlingOverListener(new OnFlingOverListener() {
			@Override
			public void onFlingOver(int y, long duration) {
				(isGridMode ? bookGrid : listView).smoothScrollBy(y, (int)duration);
			}
		});
		final View normalBgView = view.findViewById(R.id.normal_bg_view);
		final View editBgView = view.findViewById(R.id.edit_bg_view);
		scrollableLayout.setOnScrollChangedListener(new OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int y, int oldY, int maxY) {
				// The header backgrounds fade in over the first 215 px of scroll: y = 86 gives 86
				// / 215 = 0.4, y ≥ 215 gives 1 and y ≤ 0 gives 0.
				float emptyAlpha = 0f;
				if (y >= 215) {
					emptyAlpha = 1f;
				} else if (y <= 0) {
					emptyAlpha = 0f;
				} else {
					emptyAlpha = Math.abs((float) y / 215f);
				}
				emptyAlpha = emptyAlpha > 1f ? 1f : emptyAlpha;
				
				// The views are only touched when the alpha actually changed.
				if(getBarView(fragment).getAlpha() != emptyAlpha) {
					getBarView(fragment).setAlpha(emptyAlpha);
					normalBgView.setAlpha(emptyAlpha);
					editBgView.setAlpha(emptyAlpha);
					getOverlayView(fragment).setAlpha(emptyAlpha);
				}
				// This method is called every scroll.
				if(getHeaderBar(fragment) != null) {
					if(getMarqueeView(fragment) != null) {
						// The marquee stops once the scroll passes the header height and restarts
						// when it comes back.
						if(y >= getHeaderBar(fragment).getHeight()) {
							getMarqueeView(fragment).stopMarquee();
						}
						else {
							getMarqueeView(fragment).startMarquee();
						}
					}
				}
			}
		});
		//状态栏
		int result;
		// From KitKat on, barView takes the status bar height; on older versions it is hidden with
		// height 0.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			result = NetworkUtil.getStatusBarHeight(activity);
			barView.setVisibility(View.VISIBLE);
		}
		else {
			barView.setVisibility(View.GONE);
			result = 0;
		}
		//设置状态栏的高度
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, result);
		barView.setLayoutParams(barParams);
		
		categoryLayout = (LinearLayout) view.findViewById(R.id.fav_category_layout);
		bookGridView = (GridView) view.findViewById(R.id.fav_category_grid_view);
		cancelCategoryView = view.findViewById(R.id.cancel_fav_category_view);
		listView2 = (ListView) view.findViewById(R.id.fav_category_list_view);
		folderTitleText = (TextView) view.findViewById(R.id.fav_category_title);
		searchLayout = (RelativeLayout) view.findViewById(R.id.fav_category_edit_layout);
		categoryTitleEdit = (EditText) view.findViewById(R.id.fav_category_title_edit);
		editSureText = (TextView) view.findViewById(R.id.fav_edit_sure);

		// The folder panel's grid and list are half the screen height: 960 px on a 1920 px screen.
		// One LayoutParams object is shared by both views.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				NetworkUtil.getScreenHeight() * 1 / 2);
		int m = BookCityLayout.rowGapF;
		layoutParams.setMargins(0, m, 0, m);
		bookGridView.setLayoutParams(layoutParams);
		gridAdapter2 = new BookShelfAdapter2(activity);
		listView2.setLayoutParams(layoutParams);
		listAdapter2 = new ItemAdapter(activity);

		folderTitleText.setOnClickListener(this);
		editSureText.setOnClickListener(this);
		cancelCategoryView.setOnClickListener(this);
		// 文本变化时禁止输入空格
		categoryTitleEdit.addTextChangedListener(new TextWatcher() {
			private String lastText = null;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				lastText = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String newText = s.toString();
				// Only growth is checked. The inserted range runs from start to start plus the
				// growth. Typing a space into "ab" after "a" gives "a b", start 1, growth 1, and
				// the space restores "ab" with the cursor at 1 and a toast. The restoring setText
				// shortens the text, so this check does not run again.
				int textLength = s.length() - lastText.length();
				if(textLength > 0) {
					char[] spaceChars = newText.substring(start, textLength + start).toCharArray();
					for(char c : spaceChars) {
						if(c == ' ') {
							getSearchInput(fragment).setText(lastText);
							getSearchInput(fragment).setSelection(start);
							ToastUtil.showResource(R.string.category_space);
							return;
						}
					}
					return;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 长按操作
		bookGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Long-press on a book inside a folder: outside batch mode it opens the
				// folder-book menu for that book, and in batch mode it only shows a hint.
				if (!isBatchMode(fragment)) {
					Entity.Book book = ((BookShelfAdapter2.ViewHolder) view.getTag()).book;
					// The dialog must exist before bindBookItem, which fills the dialog's views.
					dismissPendingOp();
					setBookInfoAdapter(fragment,new LongClickMenuAdapter(getHostActivity(fragment), getFolderBookMenuItems(fragment), book, position));
					bindBookItem(book);
				} else {
					ToastUtil.show("取消编辑状态后重试");
				}
				return true;
			}
		});
		listView2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!isBatchMode(fragment)) {
					Entity.Book book = ((ItemAdapter.ViewHolder) view.getTag()).book;
					dismissPendingOp();
					setBookInfoAdapter(fragment,new LongClickMenuAdapter(getListHostActivity(fragment), getFolderBookMenuItems(fragment), book, position));
					bindBookItem(book);
				} else {
					ToastUtil.show("取消编辑状态后重试");
				}
			return true;
			}
		});

		// Tap inside the folder grid: in batch mode it toggles the book's check and the adapter's
		// selectedSize, which never goes below 0. Otherwise it stamps readTime and opens the book.
		bookGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setFolderGridHolder(fragment,((BookShelfAdapter2.ViewHolder) view.getTag()));
				if (getFolderGridHolder(fragment) != null) {
					if (isBatchMode(fragment)) {
						getFolderGridHolder(fragment).checkBox.toggle();
						Logger.debug(getLogger(), "favBook: onItemClick: editState:" + isBatchMode(fragment) + ",box checkState:"
								+ getFolderGridHolder(fragment).checkBox.isChecked());
						getFolderGridHolder(fragment).book.bookSelected = getFolderGridHolder(fragment).checkBox.isChecked();
						// The cover shadow is selected when the book is unchecked, the reverse of
						// the check box.
						getFolderGridHolder(fragment).coverShadow.setSelected(!getFolderGridHolder(fragment).checkBox.isChecked());
						((XXSYMainActivity) getGridEditActivity(fragment)).setEditMode(getFolderGridHolder(fragment).checkBox.isChecked());
						if (getFolderGridHolder(fragment).checkBox.isChecked()) {
							if (getGridAdapter(fragment) != null) {
								getGridAdapter(fragment).selectionState.selectedSize++;
							}
						} else {
							getGridAdapter(fragment).selectionState.selectedSize--;
							if (getGridAdapter(fragment).selectionState.selectedSize < 0) {
								getGridAdapter(fragment).selectionState.selectedSize = 0;
							}
						}
						updateSelectAllText();
					} else {
						Entity.Book book = getFolderGridHolder(fragment).book;
						if (book != null) {
							book.readTime = NetworkUtil.getNowTime();
							loadCatalogThenOpen(view,position,book,true,false,0,0);
						}else{
							ToastUtil.show("该书已下架");
						}
					}
				} else {
					ToastUtil.show("文件夹已损坏");
				}
			}
		});
		// The folder list mirrors the grid handler above but has no cover shadow to update.
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setFolderListHolder(fragment,(ItemAdapter.ViewHolder) view.getTag());
				if (getFolderListHolder(fragment) != null) {
					if (isBatchMode(fragment)) {
						getFolderListHolder(fragment).checkBox.toggle();
						getFolderListHolder(fragment).book.bookSelected = getFolderListHolder(fragment).checkBox.isChecked();
						((XXSYMainActivity) getListEditActivity(fragment)).setEditMode(getFolderListHolder(fragment).checkBox.isChecked());
						if (getFolderListHolder(fragment).checkBox.isChecked()) {
							if (getListAdapter(fragment) != null) {
								getListAdapter(fragment).selectionState.selectedSize++;
							}
						} else {
							getListAdapter(fragment).selectionState.selectedSize--;
							if (getListAdapter(fragment).selectionState.selectedSize < 0) {
								getListAdapter(fragment).selectionState.selectedSize = 0;
							}
						}
						updateSelectAllText();
					} else {
						Entity.Book book = getFolderListHolder(fragment).book;
						if (book != null) {
							book.readTime = NetworkUtil.getNowTime();
							loadCatalogThenOpen(view,position,book,true,false,0,0);
						}else{
							ToastUtil.show("该书已下架");
						}
					}
				} else {
					ToastUtil.show("文件夹已损坏");
				}
			}
		});
		// The dp values become pixels at the screen density. At density 3.0, 30, 95, 50 and 110 dp
		// give 90, 285, 150 and 330 px.
		marginLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, displayMetrics = activity.getResources().getDisplayMetrics());
		marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, displayMetrics);
		itemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, displayMetrics);
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, displayMetrics);
		// The sign-in image starts at itemWidth/itemHeight; refreshNewUserPanel moves it to
		// marginLeft/marginTop for guests.
		coverLayoutParams = coverBodyParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		coverBodyParam.setMargins(itemWidth, itemHeight, 0, 0);
		coverImage.setLayoutParams(coverBodyParam);
	}

    /**
     * True while the popup menu's overlay (blankView) is visible. It is false before showPopupMenu
     * has ever looked that view up.
     */
    public boolean isBottomBarShowing() {
        return blankView != null && blankView.getVisibility() == View.VISIBLE;
    }

    /**
     * Opens a book once its chapter list is known. A cached catalog opens it straight away;
     * otherwise the catalog is fetched, saved and then opened. Only view, position and book are
     * used by the shown code.
     */
    void loadCatalogThenOpen(final View view, final int position,
                             final Entity.Book book, final boolean updateLocalSort,
                             final boolean isManual, final int bookSource, final int operateState) {
        if (book == null || TextUtils.isEmpty(book.Id)) {
            return;
        }
        String catalogJson = AppGlobals.getDataManager().getCatalogJson(book.Id);
        Logger.debug(logger10, "loadCatalog-------->" + catalogJson);
        if (!TextUtils.isEmpty(catalogJson)) {
            openBook(position, book);
        } else {
            showProgress(R.string.loading_chapter);
            WebWrapper.getBookDirectory(new WebWrapper.GetBookDirectoryReq(book.Id, null,
                    UserSession.getUserKey()),
                    new WebWrapper.GetBookDirectoryCb() {
                        @Override
                        public void onGetBookDirectory(int result, WebWrapper.GetBookDirectoryRsp rsp) {
                            Logger.info(getLogger(), "onGetBookDirectory: resut: " + result);
                            // A reply arriving after the activity started finishing is dropped
                            // before any dialog or toast is touched.
                            if (activity.isFinishing()) {
                                return;
                            }
                            dismissProgressDialog();
                            if (result == 0 && rsp != null) {
                                // check return code
                                if (rsp.Code != 0) {  // 正常返回为0
                                    // error
                                    showMessage(TextUtils.isEmpty(rsp.Message) ?
                                            "目录获取失败" : rsp.Message);
                                } else {
                                    if (rsp.Data != null && !rsp.Data.isEmpty()) {
                                        // The book row is updated and its old chapters replaced
                                        // before opening, so the reader sees only the new catalog.
                                        AppGlobals.getDataManager().updateBook(book, book.Id);
                                        AppGlobals.getDataManager().clearChapters(book.Id);
                                        AppGlobals.getDataManager().saveChapters(rsp.Data, book.Id);
                                        openBook(position, book);
                                    } else {
                                        showMessage("无目录，加载失败");
                                    }
                                }
                            } else {
                                // Codes 9996 to 9999 show the messages below; any other failing
                                // code closes the dialog silently.
                                switch (result) {
                                    case 9996:
                                        showMessage("网络异常");
                                        break;
                                    case 9997:
                                        showMessage("网络超时");
                                        break;
                                    case 9998:
                                        showMessage("网络异常");
                                        break;
                                    case 9999:
                                        showMessage("未知错误");
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Returns the same answer as hasCurrentFolder.
     */
    public boolean isFolderOpen() {
        if (hasCurrentFolder()) {
            return true;
        }
        return false;
    }

    /**
     * Pushes a book id to the front of the user's sort file. With [A, B] stored, adding C writes
     * [C, A, B]; an empty file starts a one-item list. Any failure writes null to the file.
     */
    void addToSortList(String s) {
        String key = UserSession.getUserKey();
        try {
            Entity.Book book = new Entity.Book();
            book.Id = s;
            String json = NetworkUtil.readFile(key, "nornenix/sort");
            if (TextUtils.isEmpty(json)) {
                List<Entity.Book> sortList = new ArrayList<>();
                sortList.add(book);
                NetworkUtil.writeFile(new Gson().toJson(sortList), key,
                        "nornenix/sort");
            }
            else {
                ArrayList<Entity.Book> sortList = new Gson().fromJson(json,
                        new TypeToken<ArrayList<Entity.Book>>() {
                        }.getType());
                sortList.add(0, book);
                NetworkUtil.writeFile(new Gson().toJson(sortList), key,
                        "nornenix/sort");
            }
        } catch (Throwable e) {
            NetworkUtil.writeFile(null, key,
                    "nornenix/sort");
        }
    }

    /**
     * handle quick menu item click
     */
    void onBookMenuClick(View view, int position, final Entity.Book book, int action,
                         String itemName) {
        // Items are told apart by their label text, which must match the strings in the menu
        // arrays loaded in initData.
        if("图书下载".equals(itemName)) {  //图书下载
            String isLogined = UserSession.getLoginState(activity);
            // "0" from getLoginState sends the user to login; any other value opens the download
            // page.
            if("0".equals(isLogined)) {
                new LoginHelper(activity);
            } else {
                Intent weblinkIntent = new Intent(activity, XXSYBookDownloadActivity.class);
                String url = AppConstants.BOOK_DOWNLOAD_URL + book.Id + "&stat_page=6_download_p502";
                weblinkIntent.putExtra("web_activity_url", url);
                weblinkIntent.putExtra("bookName", book.Title);
                weblinkIntent.putExtra("bookId", book.Id);
                activity.startActivity(weblinkIntent);
                ActivityHelper.applyTransition(activity);
            }
        }  else if("图书简介".equals(itemName)) { //图书简介
            Intent weblinkIntent = new Intent();
            String url = AppConstants.BOOK_DETAIL_URL + book.Id + "&stat_page=6_detail_p502";
            weblinkIntent.putExtra("web_activity_url", url);
            weblinkIntent.setClass(activity, WebEmptyContainerActivity.class);
            weblinkIntent.putExtra("use_txt_close", false);
            ((XXSYMainActivity)activity).startActivity(weblinkIntent);
            ActivityHelper.applyTransition(activity);
        } else if("查看目录".equals(itemName)) {  //查看目录
            // On the local tab the catalog comes from the file, which must still exist; other tabs
            // open the online catalog by book id.
            if(shelfMode == 2) {
                if (FileUtils.exists(book.bookPath)) {
                    openLocalBookDir(book, "book_directory");
                } else {
                    ToastUtil.show("此书已删除或损坏");
                }
            } else {
                Intent intent = new Intent();
                intent.putExtra("bookid", book.Id);
                intent.putExtra("bookname", book.Title);
                intent.putExtra("type", 0);
                intent.setClass(activity, BookCatalogActivity.class);
                ((XXSYMainActivity) activity).startActivity(intent);
                ActivityHelper.applyTransition(activity);
            }
        } else if("移动此书".equals(itemName)) {  //移动此书
            // Marks only this book and sends the move code, which reaches the folder picker
            // because MSG_FAV_CATEGORY_CHECK equals FAV_MOVE_ONE_BOOK_RSP.
            if(null != currentBook) {
                currentBook.bookSelected = false;
            }
            book.bookSelected = true;
            currentBook = book;
            sendMessage(MSG_FAV_CATEGORY_CHECK, null);
        } else if("删除此书".equals(itemName)) {  //删除此书
            // On the shelf, the single book is marked and the host switches to tab 1 before
            // clearBatchSelection calls deleteShelfBooks, which shows the delete hint when the
            // host counts a selection.
            if(shelfMode == 0) {
                if(null != currentBook) {
                    currentBook.bookSelected = false;
                }
                book.bookSelected = true;
                currentBook = book;
                ((XXSYMainActivity)activity).switchTab(1);
                clearBatchSelection();
            } else if(shelfMode == 1) {
                if(null != currentBook) {
                    currentBook.bookSelected = false;
                }
                book.bookSelected = true;
                currentBook = book;
                collectSelectedBooks();
                if(selectedBooks.size() > 0) {
                    AppGlobals.getDataManager().deleteHistory(selectedBooks);
                }
                // action is an int, so this removes the entry at that list position, which the
                // menu adapter took from the long-pressed item.
                recentBooks.remove(action);
                if(isGridMode) {
                    coverAdapter.setBooks(recentBooks, batchMode);
                    coverAdapter.notifyDataSetChanged();
                } else {
                    bookShelfAdapter.setData(recentBooks, batchMode);
                    bookShelfAdapter.notifyDataSetChanged();
                }
            } else if(shelfMode == 2){
                final BottomAlertDialog dialog = new BottomAlertDialog(activity, -1, R.string.delete);
                dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.bottom_alert_dialog_cancel:
                                dialog.cancel();
                                break;
                            case R.id.bottom_alert_dialog_confirm:
                                // The source file is deleted only when the user ticked that
                                // option; deleteBook then drops the database and cache entries
                                // either way.
                                if (dialog.isDeleteSource()) {
                                    FileUtils.deleteFile(book.bookPath);
                                }
                                deleteBook(book);
                                dialog.cancel();
                                break;
                            default:
                                break;
                        }

                    }
                });
            }
        } else if("分享此书".equals(itemName)) {  //分享此书
            sendMessage(33619983, book);
        } else if("置顶".equals(itemName)) { //置顶
            // The pin date is the current time in "yyyy-MM-dd HH:mm:ss"; case 33619975 derives the
            // server flag from it.
            book.TopDate = NetworkUtil.formatNow("yyyy-MM-dd HH:mm:ss");
            sendMessage(33619975, book);
        } else if("取消置顶".equals(itemName)) { //取消置顶
            book.TopDate = null;
            sendMessage(33619975, book);
        } else if("已收藏".equals(itemName)) { //已收藏
            ToastUtil.show("已收藏");
        }  else if("收藏".equals(itemName)) { //收藏
            sendMessage(33619984, book);
        }
    }

    //全选更新文案
    void updateSelectAllText() {
        boolean allCheck = true;
        if(shelfMode == 0) {
            for (Entity.Book book : allBooks) {
                if (!book.bookSelected) {
                    allCheck = false;
                    break;
                }
            }

            if (allCheck) {
                for (Entity.Book book : favoriteBooks) {
                    if(!book.isFolder && !book.bookSelected) {
                        allCheck = false;
                        break;
                    }
                }
            }

            // Folder children are checked only after the plain books all passed; isEnd stops the
            // outer loop at the first unchecked child.
            if(allCheck && bookFolders != null && bookFolders.size() > 0) {
                boolean isEnd = false;
                for(Entity.BookFolder bookFolder : bookFolders) {
                    if(isEnd) {
                        break;
                    }
                    if(bookFolder.childCount > 0) {
                        ArrayList<Entity.Book> books = folderBookMap.get(bookFolder.folderName);
                        if(books != null && books.size() > 0) {
                            for(Entity.Book book : books) {
                                if(!book.bookSelected) {
                                    allCheck = false;
                                    isEnd = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else if(shelfMode == 1) {
            for (Entity.Book book : recentBooks) {
                if (!book.bookSelected) {
                    allCheck = false;
                    break;
                }
            }
        } else if(shelfMode == 2) {
            for (Entity.Book book : localBooks) {
                if (!book.bookSelected) {
                    allCheck = false;
                    break;
                }
            }
        }

        if(allCheck) {
            selectAllText.setText("取消");
        } else {
            selectAllText.setText("全选");
        }
    }

    /**
     * Fills the long-click dialog's header with one book and attaches bookInfoAdapter to its menu
     * list. The dialog must already exist, so callers run dismissPendingOp first.
     */
    void bindBookItem(Entity.Book book) {
        if(shelfMode == 2) { // 本地书籍展示
            actionTextFour.setText("");
            actionTextThree.setText("");
            // Only txt, epub and umd set a type label and icon; any other extension leaves them as
            // they were.
            if("txt".equalsIgnoreCase(book.expandedName)) {  // 后缀名: txt
                actionTextTwo.setText("TXT");
                actionImage.setImageResource(R.drawable.local_txt);
            } else if("epub".equalsIgnoreCase(book.expandedName)) {
                actionTextTwo.setText("EPUB");
                actionImage.setImageResource(R.drawable.local_epub);
            } else if("umd".equalsIgnoreCase(book.expandedName)) {
                actionTextTwo.setText("UMD");
                actionImage.setImageResource(R.drawable.local_umd);
            }

            titleText.setText(NetworkUtil.formatTitle(book.Title));
        } else {
            titleText.setText(book.Title);

        try {
            ImageUtils.doLoadImageUrl(actionImage, book.CoverImage);
        } catch (Exception e) {
            Logger.error(logger10, "Display image failed");

        }

            // The last read chapter comes from the bookmark; without one the label reads "刚开始读".
            Entity.BookMarkInfo mark = BookMarkController.getBookMarkByArgs(book.Id, "1", UserSession.getUserId());
            String chapterName = "刚开始读";
            if(null != mark) {
                chapterName = mark.chapterName;
            }
            actionTextFour.setText(chapterName);
            if (TextUtils.isEmpty(book.ClassName)) {
                // A missing class name is replaced by the default string and written back into the
                // book object.
                book.ClassName = activity.getString(R.string.init_type);
            }
            actionTextTwo.setText(book.ClassName);
            actionTextThree.setText(book.Author);
        }

        clickBookList.setAdapter(bookInfoAdapter);
    }
    // Limit how far the header can scroll to what the shelf content can fill
    public void updateFolderView() {
        // The limit is zeroed until the content area and header have been laid out, when their
        // heights are still 0.
        if ((((bottomLayout2 == null) || (bottomLayout2.getHeight() == 0)))
                || (headerLayout2.getHeight() == 0))
        {
            scrollableLayout.setMaxScrollY(0);
            return;
        }
        int headerHeight = headerLayout2.getHeight();
        int mh = -1;

        if (isGridMode && bookGrid != null) {
            // Grid content height is rows of three times one row height. Ten books at 1080 px
            // width give ceil(10 / 3) = 4 rows × 513 = 2052 px.
            double height = getMenuWidthLarge() *
                    Math.ceil(bookGrid.getCount() / 3.f);
            mh = (int) height;
        } else {
            if (listView != null) {
                float height = getMenuWidthSmall() * listView.getCount();
                mh = (int) height;
            }
        }

        if (mh >= 0) {
            // The content height minus the room left under the header and status bar is the scroll
            // needed. With 2052 px of content, 1700 px content area, 120 px tabs, 500 px header
            // and 72 px status bar: 2052 − (1700 − 120 − 500) − 72 = 900, capped at the 500 px
            // header.
            int maxScrollY = (int) (mh - (bottomLayout2.getHeight()
                    - getShelfTabHeight() - headerHeight)
                    - NetworkUtil.getStatusBarHeight(getActivity()));
            if (maxScrollY >= headerHeight) {
                scrollableLayout.setMaxScrollY(headerHeight);
            } else {
                if (maxScrollY > 0) {
                    scrollableLayout.setMaxScrollY(maxScrollY);
                } else {
                    scrollableLayout.setMaxScrollY(0);
                }
            }
            // The layout returns to the top whenever a new limit is set; this is skipped only in
            // list mode with no list view.
            scrollableLayout.scrollTo(0, 0);
        }
    }

    /**
     * The menu label names the mode that a tap switches to: grid mode shows the list label, and
     * list mode shows the grid label.
     */
    void refreshEditViews() {
        if(isGridMode) {
            menuTitle.setText(R.string.list_mode);
        } else {
            menuTitle.setText(R.string.grid_mode);
        }
    }

    @Override
    public void onClick(View view) {
        // The base class sees every click first, then the view id selects the action.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.menu:
                showPopupMenu();
                break;
            case R.id.qiandao:
                // An empty or "0" uid opens login instead of the task page.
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
                // While editCount is not 0, this click does nothing.
                if (editCount == 0) {
                    if (TextUtils.isEmpty(UserSession.getUid())|| "0".equals(UserSession.getUid())) {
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
            case R.id.fav_tab:
                // Each tab reacts only when it is not already showing. It reports its page, stores
                // the new tab and loads its data.
                if (shelfMode != 0) {
                    reportPageInfo(81);
                    BookshelfPresenter.needRefresh = false;
                    shelfMode = 0;
                    SettingStore.setShelfTabIndex(0);
                    // A guest on the shelf tab gets a cleared list and the login prompt instead of
                    // a load.
                    if (user != null && user.bLogin) {
                        favoritePresenter.loadFavorites();
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        titleText2.setText("登录");
                        if (shelfBooks != null)
                            shelfBooks.clear();
                        onShelfRefreshed(shelfMode);
                    }
                    setTextViewSelected(true, false, false);
                }
                break;
            case R.id.history_tab:
                if (shelfMode != 1) {
                    reportPageInfo(80);
                    HistoryController.shouldRefresh = false;
                    shelfMode = 1;
                    SettingStore.setShelfTabIndex(1);
                    historyController.loadHistory();
                    setTextViewSelected(false, false, true);
                }
                break;
            case R.id.local_tab:
                if (shelfMode != 2) {
                    reportPageInfo(82);
                    shelfMode = 2;
                    SettingStore.setShelfTabIndex(2);
                    emptyLayout.setVisibility(View.GONE);
                    localBookProvider.loadLocalBooks();
                    setTextViewSelected(false, true, false);
                }
                break;
            case R.id.go_bookcity:
                // The empty-state button logs in a guest on the shelf tab. Otherwise it sends
                // 33619979, which handleMessage2 passes on to the base class.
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
                // Batch edit on the shelf tab requires login; the recent and local tabs allow it
                // for guests.
                if (shelfMode == 0 && TextUtils.equals("0", UserSession.getUid())) {
                    ToastUtil.show(R.string.login_first);
                    return;
                }
                batchMode = true;
                marqueeView.stopMarquee();
                setBatchMode(batchMode);
                clearSelections();
                onShelfRefreshed(shelfMode);
                // The outer layout scrolls up by header height minus edit bar height minus status
                // bar height, so the header is pushed off as the edit bar appears.
                scrollableLayout.setScrollY(0, headerLayout2
                        .getHeight()
                        - bottomBar
                        .getHeight()
                        - NetworkUtil.getStatusBarHeight(AppGlobals.getContext()));
                final XXSYBookShelfFragmentNew fragment = this;
                // After 800 ms, and only if isBatchMode still returns true for this fragment,
                // the header is hidden and max scroll is locked at 0. The refresh layout is then
                // padded by bottom bar plus status bar height, so the list starts below the edit
                // bar.
                scrollableLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isBatchMode(fragment)) {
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
                // The label's current text decides the action: "全选" selects all and "取消" clears
                // all.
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
                // The rename bar opens empty, with the folder's current title as its hint.
                if (searchLayout != null&& searchLayout.getVisibility() == View.GONE) {
                    if (categoryTitleEdit != null&& folderTitleText != null) {
                        categoryTitleEdit.setText("");
                        categoryTitleEdit.setHint(folderTitleText.getText().toString().trim());
                    }
                    searchLayout.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.fav_edit_sure:
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (activity.getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);/*隐藏软键盘*/
                }
                String newTitle = categoryTitleEdit.getText().toString().trim();
                String oldTitle = folderTitleText.getText().toString().trim();
                // An empty new title simply closes the bar.
                if (TextUtils.isEmpty(newTitle)) {
                    searchLayout.setVisibility(View.GONE);
                    return;
                }
                if (newTitle.equals(folderTitleText.getText().toString())) {
                    ToastUtil.show("文件夹名未改变");
                    return;
                }
                // "未分类" is reserved for the unassigned group in the move picker, so it is refused
                // like a duplicate name.
                if ("未分类".equals(newTitle)) {
                    ToastUtil.show(R.string.menu_rename_floder_exist);
                    return;
                }
                if (bookFolders != null && bookFolders.size() > 0) {
                    int i = 0;
                    // Stops at the first folder with the same name; reaching the end means the
                    // name is free.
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
                folderTitleText.setText(newTitle);
                Entity.BookFolder editFolder = null;
                // The matching in-memory folder is renamed first, and the database rename below
                // uses the old title to find its row.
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
                if (editFolder != null && !TextUtils.isEmpty(oldTitle)) {
                    AppGlobals.getDataManager().renameFolder(editFolder, oldTitle);
                }
                ((XXSYMainActivity) activity).showTab(0);
                this.currentFolderName = newTitle;
                bookFolders = AppGlobals.getDataManager().getBookFolders(user.Id);
                // The re-read folder list is saved under the user's id before the shelf refreshes.
                NetworkUtil.saveRemoteData(new Gson().toJson(bookFolders), user.Id, "nornenix/folder");
                favoritePresenter.refreshData();
                break;
            case R.id.cancel_fav_category_view:
                dismissPanels();
                break;
            // Leaving batch mode resumes the marquee, clears the checks, redraws the current tab
            // and restores the header.
            case R.id.edit_close:
                batchMode = false;
                marqueeView.startMarquee();
                setBatchMode(batchMode);
                clearSelections();
                onShelfRefreshed(shelfMode);
                resetEditState();
                break;
            case R.id.order_book:
                dismissPopupMenu();
                // Sorting is offered only on the shelf tab and needs login.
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
                // Without camera permission, request code 1 is used and the scanner does not open
                // on this click.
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
     * The read receiver is registered on the activity for the fragment's whole life, not just
     * while a view exists; onDestroy removes it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nornenix.read");
        activity.registerReceiver(readReceiver, intentFilter);
    }

    /**
     * Builds a new view each time. bindViews must run before initData, which uses the bound views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.debug(logger, "bookshelfnew fragment oncreatview");
        rootView = inflater.inflate(R.layout.bookshelfnew, container, false);
        // The tab host gives the shelf a new view each time it shows: its menu is looked up afresh.
        blankView = null;
        bindViews(rootView);
        initData(inflater);
        return rootView;
    }


    /**
     * Stops the timer and removes the read receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (autoHideTimer != null)
            autoHideTimer.cancel();
        if (readReceiver != null)
            activity.unregisterReceiver(readReceiver);
    }

    /**
     * The marquee runs only while the shelf is visible. Coming back with bookCollectChanged on the
     * shelf tab clears the flag and refreshes the shelf and any open folder.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            marqueeView.stopMarquee();
        } else {
            marqueeView.startMarquee();
            if (bookCollectChanged && shelfMode == 0) {
                bookCollectChanged = false;
                favoritePresenter.refreshData();
                refreshCurrentFolder();
            }
        }
    }

    /**
     * A tap on an item. In batch mode it toggles the item's check and tells the host; otherwise it
     * opens the book. Folder entries return here because onViewClick handles them. Any error is
     * printed and ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        try {
            Logger.info(LOG, "Fav onItemClick pos:" + pos);
            if (shelfMode == 0) {
                Entity.Book book;
                if (isGridMode) {
                    currentGridHolder = (BookShelfAdapter3.BookViewHolder) view.getTag();
                    book = currentGridHolder.book;
                    if (book.isFolder) {
                        return;
                    }

                    if (batchMode) {
                        currentGridHolder.checkBox.toggle();
                        Logger.debug(LOG, "favBook: onItemClick: editState:" + batchMode + ",box checkState:" + currentGridHolder.checkBox.isChecked());
                        currentGridHolder.book.bookSelected = currentGridHolder.checkBox.isChecked();

                        currentGridHolder.coverShadow.setSelected(!currentGridHolder.checkBox.isChecked());
                        ((XXSYMainActivity) activity).setBatchSelected(currentGridHolder.checkBox.isChecked());
                        updateSelectAllText();

                    } else {

                        // The read time is stamped in memory before opening, so the entry shows it
                        // without a reload.
                        book.readTime = NetworkUtil.getCurrentTime();
                        loadCatalogThenOpen(view, pos, book, true, false,0, 0);
                    }
                } else {
                    currentListFolderTag = (BookShelfAdapter6.ItemHolder) view.getTag();
                    book = currentListFolderTag.book;
                    if (book.isFolder) {
                        return;
                    }

                    if (batchMode) {
                        currentListFolderTag.checkBox.toggle();
                        Logger.debug(LOG, "favBook: onItemClick: editState:" + batchMode + ",box checkState:" + currentListFolderTag.checkBox.isChecked());
                        currentListFolderTag.book.bookSelected = currentListFolderTag.checkBox.isChecked();
                        ((XXSYMainActivity) activity).setBatchSelected(currentListFolderTag.checkBox.isChecked());
                        updateSelectAllText();
                    } else {
                        book.readTime = NetworkUtil.getCurrentTime();
                        loadCatalogThenOpen(view, pos, book,true, false, 0, 0);
                    }
                }
            } else if (shelfMode == 1){
                Entity.Book book;
                // Recent books open the same way as shelf books but get no new read time here.
                if (isGridMode) {
                    historyGridHolder = cast(view.getTag());
                    book = historyGridHolder.book;

                    if (batchMode) {
                        historyGridHolder.checkBox.toggle();
                        Logger.debug(LOG, "history grid: onItemClick: editState:" + batchMode + ",box checkState:" + historyGridHolder.checkBox.isChecked());
                        historyGridHolder.book.bookSelected = historyGridHolder.checkBox.isChecked();

                        historyGridHolder.coverShadow.setSelected(!historyGridHolder.checkBox.isChecked());
                        ((XXSYMainActivity) activity).setBatchSelected(historyGridHolder.checkBox.isChecked());
                        updateSelectAllText();
                    } else {
                        loadCatalogThenOpen(view, pos, book, true, false, 0, 0);
                    }

                } else {
                    historyListHolder = cast(view.getTag());
                    book = historyListHolder.book;

                    if (batchMode) {
                        historyListHolder.checkBox.toggle();
                        Logger.debug(LOG, "history list: onItemClick: editState:" + batchMode + ",box checkState:" + historyListHolder.checkBox.isChecked());
                        historyListHolder.book.bookSelected = historyListHolder.checkBox.isChecked();
                        ((XXSYMainActivity) activity).setBatchSelected(historyListHolder.checkBox.isChecked());
                        updateSelectAllText();
                    } else {
                        loadCatalogThenOpen(view, pos, book, true, false,0,0);
                    }
                }

            } else if (shelfMode == 2) {
                Entity.Book book;
                if (isGridMode) {
                    localGridHolder = (BookShelfAdapter.BookItemHolder) cast(view.getTag());
                    book = localGridHolder.book;
                    // 批量操作
                    if (batchMode) {
                        // In the local list position 0 is the add-book entry: batch mode refuses
                        // to check it, and a normal tap opens the add-book dialog.
                        if (pos == 0) {
                            ToastUtil.showRes(R.string.local_scan_editstate_hint);
                        } else {
                            localGridHolder.checkBox.toggle();
                            Logger.debug(LOG, "history grid: onItemClick: editState:" + batchMode + ",box checkState:" + localGridHolder.checkBox.isChecked());
                            localGridHolder.book.bookSelected = localGridHolder.checkBox.isChecked();
                            localGridHolder.coverShadow.setSelected(!localGridHolder.checkBox.isChecked());
                            ((XXSYMainActivity) activity).setBatchSelected(localGridHolder.checkBox.isChecked());
                            updateSelectAllText();
                        }
                    } else {
                        if (pos == 0) {
                            showAddBookDialog();
                        } else {
                            // A local file is opened only if it still exists at bookPath;
                            // otherwise a toast says it was deleted or damaged.
                            if (FileUtils.exists(book.bookPath)) {
                                goToRead(book);
                            } else {
                                ToastUtil.show("此书已删除或损坏");
                            }
                        }
                    }

                } else {
                    localListHolder = (LocalBookAdapter.ViewHolder) cast(view.getTag());
                    book = localListHolder.book;
                    if (batchMode) {
                        if (pos == 0) {
                            ToastUtil.showRes(R.string.local_scan_editstate_hint);
                        } else {
                            localListHolder.checkBox.toggle();
                            Logger.debug(LOG, "history list: onItemClick: editState:" + batchMode + ",box checkState:" + localListHolder.checkBox.isChecked());
                            localListHolder.book.bookSelected = localListHolder.checkBox.isChecked();
                            ((XXSYMainActivity) activity).setBatchSelected(localListHolder.checkBox.isChecked());
                            updateSelectAllText();
                        }
                    } else {
                        if (pos == 0) {
                            showAddBookDialog();
                        } else {
                            if (FileUtils.exists(book.bookPath)) {
                                goToRead(book);
                            } else {
                                ToastUtil.show("此书已删除或损坏");
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A long-press opens the book menu for the tapped book. Batch mode shows a hint instead.
     * Returning true on every path consumes the press, so no normal click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
        if (batchMode) {
            ToastUtil.show("取消编辑状态后重试");
        } else {
            Entity.Book book;
            if (shelfMode == 0) {
                if (isGridMode) {
                    BookShelfAdapter3.BookViewHolder vh = (BookShelfAdapter3.BookViewHolder) view.getTag();
                    book = vh.book;
                } else {
                    book = ((BookShelfAdapter6.ItemHolder) view.getTag()).book;
                }

                // Folder entries are skipped here; onViewLongClick gives them their pin menu.
                if (book != null && !book.isFolder) {
                    dismissPendingOp();

                    // 如果book有置顶日期，则调用置顶选项
                    if (TextUtils.isEmpty(book.TopDate)) {
                        bookInfoAdapter = new LongClickMenuAdapter(activity, bookMenuItems, book, pos);
                    } else {
                        bookInfoAdapter = new LongClickMenuAdapter(activity, pinnedMenuItems, book, pos);
                    }

                    bindBookItem(book);
                }

            } else if (shelfMode == 1){
                if (isGridMode) {
                    book = ((BookShelfAdapter4.ViewHolder) cast(view.getTag())).book;
                } else {
                    book = ((BookShelfAdapter5.ViewHolder) cast(view.getTag())).book;
                }

                dismissPendingOp();

                // IsCollect equal to 1 selects the alreadyCollectedMenuItems menu. Any other value selects
                // collectMenuItems.
                if (book.IsCollect ==  1 ) {
                    bookInfoAdapter = new LongClickMenuAdapter(activity, alreadyCollectedMenuItems, book, pos);
                } else {
                    bookInfoAdapter = new LongClickMenuAdapter(activity, collectMenuItems, book, pos);
                }

                bindBookItem(book);
            } else if (shelfMode == 2) {
                // The local tab's first item is the add-book entry and has no menu.
                if (pos == 0 ) {
                    ToastUtil.show("导入书籍，不可长按操作");
                    return true;
                }

                if (isGridMode) {
                    book = ((BookShelfAdapter.BookItemHolder) cast(view.getTag())).book;
                } else {
                    book = ((LocalBookAdapter.ViewHolder) cast(view.getTag())).book;
                }

                dismissPendingOp();

                bookInfoAdapter = new LongClickMenuAdapter(activity, localMenuItems, book, pos);

                bindBookItem(book);
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer must not run while the fragment is paused.
        if (autoHideTimer != null) autoHideTimer.cancel();
    }

    /**
     * Each pending flag is handled once and cleared, and only when its tab is showing; otherwise
     * it waits for a later resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The sign-in panel and the floating image are refreshed on every resume, since login may
        // have changed.
        refreshNewUserPanel();
        loadFloatingData();

        if (bookSetPending && shelfMode == 0) {
            bookSetPending = false;
            if (isGridMode) {
                gridAdapter.setData(shelfBooks, batchMode);
                gridAdapter.notifyDataSetChanged();
            } else {
                listAdapter.setData(shelfBooks, batchMode);
                listAdapter.notifyDataSetChanged();
            }
            refreshCurrentFolder();
        }

        if (bookCollectChanged && shelfMode == 0) {
            bookCollectChanged = false;
            favoritePresenter.refresh();
            refreshCurrentFolder();
        }

        if (bookOpened && shelfMode == 1) {
            bookOpened = false;
            historyController.refresh();
        }

        if (isFirstLoad && shelfMode == 2) {
            isFirstLoad = false;
            localBookProvider.loadLocalBooks();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Creates a BookLongClickDialog, whose constructor shows it while the activity is alive. Its
     * onCreate binds the views that bindBookItem fills, so this must run first.
     */
    protected void dismissPendingOp() {
        new BookLongClickDialog(activity);
    }

    void dismissBookMenu() {
        dismissPendingOp();
    }

    /**
     * Fills the long-click dialog for the book.
     */
    void showBookMenu(Entity.Book book) {
        bindBookItem(book);
    }

    /**
     * The popup menu counts as showing while its overlay is visible.
     */
    boolean isMenuShowing() {
        return isBottomBarShowing();
    }

    /**
     * On the shelf the single-book delete goes through the same confirm path as batch delete.
     */
    void clearBatchSelection() {
        deleteShelfBooks();
    }

    /**
     * Opens the sort dialog, which shows itself on construction.
     */
    protected void orderBooks() {
        new SortOptionsDialog(activity);
    }

    /**
     * Clears every check on the current tab and notifies its adapters. The host's bottom bar goes
     * back to mode 0 first.
     */
    public void deselectAllBooks() {
        Logger.debug(LOG, "batchCancelAll()");
        ((XXSYMainActivity) activity).setBottomBarMode(0);

        if (shelfMode == 0) {
            // Reset allBooks
            if (allBooks != null && allBooks.size() > 0)
                for (Entity.Book book : allBooks) {
                    if (book.bookSelected) book.bookSelected = false;
                }
            // Reset favoriteBooks
            if (favoriteBooks != null && favoriteBooks.size() > 0)
                for (Entity.Book book : favoriteBooks) {
                    if (!book.isFolder && book.bookSelected) book.bookSelected = false;
                }
            // 清除每個文件夾中選中的書籍
            bookFolders = AppGlobals.getDataManager().getBookFolders(user.Id);

            if (bookFolders != null && bookFolders.size() > 0) {
                for (int i = 0; i < bookFolders.size(); i++) {
                    Entity.BookFolder folder = bookFolders.get(i);

                    // 如果文件夾有書籍，則取得該文件夾的所有書籍
                    if (folder.childCount > 0) {
                        ArrayList<Entity.Book> books = folderBookMap.get(folder.folderName);

                        if (books != null && books.size() > 0) {
                            for (Entity.Book book : books) {
                                if (book.bookSelected) book.bookSelected = false;
                            }
                        }
                    }
                }
            }

            // Reset bookItems
            if (bookItems != null && bookItems.size() > 0)
                for (Entity.Book book : bookItems) {
                    book.selectedSize = 0;
                }
            // 清空資料夾內選中書籍的記錄
            if (favoriteBooks != null && favoriteBooks.size() > 0) {
                for (Entity.Book book : favoriteBooks) {
                    if (book.isFolder) {
                        ArrayList<Entity.Book> books = folderBookMap.get(book.Title);
                        book.selectedSize = 0;
                    }
                }
            }
            // Notify adapters
            if(isGridMode) {
                gridAdapter.notifyDataSetChanged();
                gridAdapter2.notifyDataSetChanged();
            } else {
                listAdapter.notifyDataSetChanged();
                listAdapter2.notifyDataSetChanged();
            }

        } else if (shelfMode == 1) {
            // Reset recentBooks
            if (recentBooks != null && recentBooks.size() > 0)
                for (Entity.Book book : recentBooks) {
                    if (book.bookSelected) book.bookSelected = false;
                }
            // Notify adapters
            if(isGridMode) {
                coverAdapter.notifyDataSetChanged();
            } else {
                bookShelfAdapter.notifyDataSetChanged();
            }

        } else if (shelfMode == 2) {
            // Reset localBooks
            if (localBooks != null && localBooks.size() > 0)
                for (Entity.Book book : localBooks) {
                    if (book.bookSelected) book.bookSelected = false;
                }
            // Notify adapters
            if(isGridMode) {
                gridAdapterAlt.notifyDataSetChanged();
            } else {
                listAdapterAlt.notifyDataSetChanged();
            }
        }
    }

    /**
     * Posts the toast to the UI thread, because the catalog callback may call this from another
     * thread. A failure to post is printed and ignored.
     */
    void showMessage(final String message) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the host's selection counter, not selectedBooks. Without a selection only the hint
     * toast shows.
     */
    void deleteShelfBooks() {
        if (((XXSYMainActivity) activity).getSelectedCount() > 0) {
            new DeleteHintDialog(this, activity).show();
        } else
            ToastUtil.showRes(R.string.batch_operate_hint);
    }
	
	/**
	 * Builds the folder choices for a move: "未分类" first, then every folder of the user, and shows
	 * MoveToFolderDialog, which is given this fragment.
	 */
	void showFolderPicker()
	{
		if(folderNames != null)
			folderNames.clear();
		
		bookFolders = appConfig.getBookFolders(user.Id);
		
		// folderNames is cleared above only when non-null, so it must exist before this add.
		folderNames.add("未分类");

		for(int i=0; i<bookFolders.size(); i++)
        {
			folderNames.add(bookFolders.get(i).folderName);
        }

		new MoveToFolderDialog(this, activity).show();
	}
	
	/**
	 * Rebuilds the folder rows after books were removed: a background thread recomputes each
	 * folder's ids and count, drops empty folders and saves the folder cache. 33619970 is always
	 * sent at the end, even after an error, so the dialog closes and the tab reloads.
	 */
	void deleteFolders()
	{
		showLoading("正在删除中，请稍后");
		
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					List<Entity.BookFolder> bookFolders = appConfig.getBookFolders(user.Id);
					
					if(bookFolders!=null && bookFolders.size()>0)
					{
						for(int i=0; i<bookFolders.size(); i++)
			            {
							List<Entity.Book> fBooks = appConfig.getBooksInFolder(bookFolders.get(i));
							if(fBooks!=null && fBooks.size()>0)
							{
								String ids = fBooks.get(0).Id;
								
								for(int j=1; j<fBooks.size(); j++)
								{
									// Ids are joined with "-": books 3, 8 and 11 give "3-8-11",
									// and childCount becomes 3.
									ids = ids + "-" + fBooks.get(j).Id;
								}
								
								Logger.log(getLogger(), "BooksOfFolder ids:" + ids);
								
								bookFolders.get(i).childCount = fBooks.size();
								bookFolders.get(i).bookIds = ids;
									
								appConfig.saveFolder(bookFolders.get(i));
							}
							else
							{
								appConfig.removeEmptyFolder(bookFolders.get(i));
							}
			            }
						
						bookFolders = appConfig.getBookFolders(user.Id);
			        	NetworkUtil.saveCache(new Gson().toJson(bookFolders), user.Id, "nornenix/folder");
					}
					else
					{
						NetworkUtil.saveCache(null, user.Id, "nornenix/folder");
					}
		        	
				} catch (Throwable e) {
				}
				
				sendMessage(33619970, null);
			}
		}).start();
	}
	
	/**
	 * An unchecked cast to whatever type the caller assigns to. A wrong type fails with
	 * ClassCastException where the result is first used as that type.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T cast(Object obj) {
		return (T) obj;
	}

	@Override
	public void onBookSelected(int position, Entity.Book book) 
	{
	}
	
    /**
     * Shows the grid or the list to match isGridMode, then redraws the current tab into it.
     */
    void updateBatchBar() {
		if (isGridMode) {
			bookGrid.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		else
		{
			bookGrid.setVisibility(android.view.View.GONE);
			listView.setVisibility(android.view.View.VISIBLE);
		}
		
        onShelfRefreshed(shelfMode);
	}

	// Listeners and runnables reach the fragment's state through these.
	static boolean isBatchMode(XXSYBookShelfFragmentNew f) { return f.batchMode; }
	/**
	 * Accessors for the listeners and runnables in this file. Each returns or sets one field of
	 * the given fragment.
	 */
	static BookshelfPresenter getFavoritePresenter(XXSYBookShelfFragmentNew f) { return f.favoritePresenter; }
	static HistoryController getHistoryController(XXSYBookShelfFragmentNew f) { return f.historyController; }
	static PtrClassicRefreshLayout getRefreshLayout(XXSYBookShelfFragmentNew f) { return f.refreshLayout; }
	static ScrollableLayout getScrollLayout(XXSYBookShelfFragmentNew f) { return f.scrollableLayout; }
	static RelativeLayout getHeaderBar(XXSYBookShelfFragmentNew f) { return f.headerLayout2; }
	static RelativeLayout getBottomBar(XXSYBookShelfFragmentNew f) { return f.bottomBar; }
	static ShelfMarqueeView getMarqueeView(XXSYBookShelfFragmentNew f) { return f.marqueeView; }
	static View getOverlayView(XXSYBookShelfFragmentNew f) { return f.overlayView; }
	static View getBarView(XXSYBookShelfFragmentNew f) { return f.barView; }
	static EditText getSearchInput(XXSYBookShelfFragmentNew f) { return f.categoryTitleEdit; }
	static Activity getHostActivity(XXSYBookShelfFragmentNew f) { return f.activity; }
	/**
	 * The four activity getters all return the same activity field.
	 */
	static Activity getListHostActivity(XXSYBookShelfFragmentNew f) { return f.activity; }
	static Activity getGridEditActivity(XXSYBookShelfFragmentNew f) { return f.activity; }
	static Activity getListEditActivity(XXSYBookShelfFragmentNew f) { return f.activity; }
	static String[] getFolderBookMenuItems(XXSYBookShelfFragmentNew f) { return f.folderBookMenuItems; }
	static void setBookInfoAdapter(XXSYBookShelfFragmentNew f, LongClickMenuAdapter adapter) { f.bookInfoAdapter = adapter; }
	static BookShelfAdapter2 getGridAdapter(XXSYBookShelfFragmentNew f) { return f.gridAdapter2; }
	static ItemAdapter getListAdapter(XXSYBookShelfFragmentNew f) { return f.listAdapter2; }
	static BookShelfAdapter2.ViewHolder getFolderGridHolder(XXSYBookShelfFragmentNew f) { return f.folderGridHolder; }
	static void setFolderGridHolder(XXSYBookShelfFragmentNew f, BookShelfAdapter2.ViewHolder holder) { f.folderGridHolder = holder; }
	/**
	 * The folder-list holder is kept in the itemHolder field.
	 */
	static ItemAdapter.ViewHolder getFolderListHolder(XXSYBookShelfFragmentNew f) { return f.itemHolder; }
	static void setFolderListHolder(XXSYBookShelfFragmentNew f, ItemAdapter.ViewHolder holder) { f.itemHolder = holder; }


	/**
	 * The bottom sheet for choosing the shelf sort order. It shows itself in the constructor when
	 * the activity is alive. Its onCreate binds the three sort rows into the fragment's fields and
	 * highlights the saved choice.
	 */
	class SortOptionsDialog extends BaseDialog implements View.OnClickListener {

		public SortOptionsDialog(Context context) {
			super(context);
			setNavigationBar(true);
			setCanceledOnTouchOutside(true);
			try {
				if (activity != null && !activity.isFinishing())
					show();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@Override
		protected View getContentView() {
			return View.inflate(activity, R.layout.bookshelf_fav_sort, null);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fav_sort_layout:
				// Selecting a new sort saves it and reloads the shelf; picking the current sort
				// only closes the dialog.
				if (currentTab != 0) {
					currentTab = 0;
					SettingStore.setFavSortType(currentTab);
					getFavoritePresenter(XXSYBookShelfFragmentNew.this)
							.reloadBooks();
				}

				this.dismiss();
				break;
			case R.id.update_sort_layout:
				if (currentTab != 1) {
					currentTab = 1;
					SettingStore.setFavSortType(currentTab);
					getFavoritePresenter(XXSYBookShelfFragmentNew.this)
							.reloadBooks();
				}

				this.dismiss();
				break;
			case R.id.read_sort_layout:
				if (currentTab != 2) {
					currentTab = 2;
					SettingStore.setFavSortType(currentTab);
					getFavoritePresenter(XXSYBookShelfFragmentNew.this)
							.reloadBooks();
				}

				this.dismiss();
				break;

			default:
				break;
			}
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			try {
				Window dialogWindow = getWindow();
				WindowManager m = activity.getWindowManager();
				dialogWindow
						.setWindowAnimations(R.style.bottom_dialog_anim);
				Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
				WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
				p.x = 0;
				// The window is given the display height as y and the full display width, with the
				// bottom-dialog animation.
				p.y = m.getDefaultDisplay().getHeight();
				p.width = d.getWidth();
				getWindow().setAttributes(p); // 设置生效
			} catch (Throwable e) {
			}

			// The rows are stored in the fragment's fields, so setLayoutSelected can highlight
			// them.
			favSortLayout = (LinearLayout) findViewById(R.id.fav_sort_layout);
			updateSortLayout = (LinearLayout) findViewById(R.id.update_sort_layout);
			readSortLayout = (LinearLayout) findViewById(R.id.read_sort_layout);

			favSortLayout.setOnClickListener(this);
			updateSortLayout.setOnClickListener(this);
			readSortLayout.setOnClickListener(this);

			// The highlight follows the saved sort mode, not the fragment's last value; a mode
			// other than 0, 1 or 2 highlights nothing.
			currentTab = SettingStore.getSortMode();

			if (currentTab == 0) {//书架排序
				setLayoutSelected(true, false, false);
			} else if (currentTab == 1) {
				setLayoutSelected(false, true, false);
			} else if (currentTab == 2) {
				setLayoutSelected(false, false, true);
			}
		}
	}
	
	/**
	 * The bottom sheet for one book's long-click menu. It shows itself when constructed. onCreate
	 * binds the header and menu views that bindBookItem fills, and each menu tap goes to
	 * onBookMenuClick.
	 */
	class BookLongClickDialog extends BaseDialog {

		public BookLongClickDialog(Context context) {
			super(context);
			setNavigationBar(true);
			setCanceledOnTouchOutside(true);
			try {
				if (activity != null && !activity.isFinishing())
					show();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@Override
		protected View getContentView() {
			return View.inflate(activity, R.layout.pop_book_longclick, null);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			try {
				Window dialogWindow = getWindow();
				WindowManager m = activity.getWindowManager();
				dialogWindow
						.setWindowAnimations(R.style.bottom_dialog_anim);
				Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
				WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
				p.x = 0;
				p.y = m.getDefaultDisplay().getHeight();
				p.width = d.getWidth();
				getWindow().setAttributes(p); // 设置生效
			} catch (Exception e) {
			}

			actionImage = (ImageView) findViewById(R.id.click_book_img);
			titleText = (TextView) findViewById(R.id.click_book_name);
			actionTextTwo = (TextView) findViewById(R.id.click_book_type);
			actionTextThree = (TextView) findViewById(R.id.click_book_author_name);
			actionTextFour = (TextView) findViewById(R.id.click_book_read_chapter);
			clickBookList = (ListView) findViewById(R.id.click_book_list);

			DisplayMetrics dm = XXSYBookShelfFragmentNew.this.getResources().getDisplayMetrics();
			int itemHeight;
			
			// The menu list is 100 dp tall on the local tab and 200 dp on the others.
			if(shelfMode == 2)
			{
				itemHeight = 100;
			}
			else
			{
				itemHeight = 200;
			}
			
			// list height in dp, converted to pixels
			float dimen = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemHeight, dm);
			// The height is truncated to whole pixels. For example, 200 dp at density 3.0 gives
			// 600 px.
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) dimen);
			clickBookList.setLayoutParams(linearParams);

			final BookLongClickDialog dialog = this;
			AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Each menu row's tag is a MenuItemHolder carrying the book, the original list
					// position and the label; onBookMenuClick receives the position as action and
					// the label as itemName.
					LongClickMenuAdapter.MenuItemHolder holder = (LongClickMenuAdapter.MenuItemHolder) view.getTag();
					Entity.Book book = holder.book;
					
					onBookMenuClick(view, position, book, holder.position, holder.name);

					// The dialog closes after every item, whatever the item did.
					dialog.dismiss();
				}
			};
			clickBookList.setOnItemClickListener(onItemClickListener);
		}

	}
}
