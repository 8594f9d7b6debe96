package com.nornenix.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.app.BookManager;
import com.nornenix.app.XXSYMainActivity;
import com.nornenix.app.base.XXSYFragmentBase;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookshelf.adapter.ArrowDrawable;
import com.nornenix.bookshelf.adapter.BookGridAdapter;
import com.nornenix.bookshelf.adapter.BookListAdapter;
import com.nornenix.bookshelf.BookShelfAdapter;
import com.nornenix.bookshelf.adapter.FolderAdapter;
import com.nornenix.bookshelf.adapter.HistoryAdapter;
import com.nornenix.bookshelf.adapter.ItemAdapter;
import com.nornenix.bookshelf.LongClickMenuAdapter;
import com.nornenix.bookshelf.adapter.ShelfListAdapter;
import com.nornenix.bookshelf.cover.MenuItem;
import com.nornenix.bookshelf.BookshelfPresenter;
import com.nornenix.bookshelf.HistoryController;
import com.nornenix.bookshelf.LocalController;
import com.nornenix.bookshelf.scrollablelayoutlib.ScrollableHelper;
import com.nornenix.bookshelf.views.BookItemClickListener;
import com.nornenix.bookshelf.views.BookViewClickListener;
import com.nornenix.bookshelf.views.BookshelfRefreshListener;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import com.nornenix.bookshelf.views.ShelfMarqueeView;
import com.nornenix.view.LoadingDialog;
import com.nornenix.view.sticky.ScrollableLayout;
import com.nornenix.view.sticky.StickyConfig;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 书架列表界面
 */
public class XXSYBookShelfFragmentNew extends XXSYFragmentBase
        implements AdapterView.OnItemClickListener,
        MenuItem, BookViewClickListener, AdapterView.OnItemLongClickListener,
        ScrollableHelper.ScrollableContainer, BookshelfRefreshListener, BookItemClickListener
{
    /**
     * Message codes are MSG_BASE plus a small offset. Any new code must not collide with these or
     * with the private MSG_ITEM_* values declared below.
     */
    private static final int MSG_BASE = 33619968;
    public static final int MSG_ITEM_DELETE = 33619969;
    public static final int MSG_ITEM_RENAME = 33619971;
    private static final int MSG_ITEM_RIGHT_VIEW = 33619972;
    public static final int MSG_FOLDER_OPEN = 33619973;
    public static final int MSG_FOLDER_CLOSE = 33619974;
    private static final int ADD_BOOK = 33619975;
    private static final int MSG_SYNC_DONE = 33619976;
    private static final int MSG_FAV_CATEGORY_CHECK = 33619978;
    public static final int MSG_SEARCH = 33619979;
    public static final int MSG_EDIT_MODE = 33619980;
    public static final int MSG_SELECT_ALL = 33619986;

    /**
     * These flags are static, so every instance of this fragment reads and writes the same values.
     */
    public static boolean isRefreshing;
    public static boolean isLoadingData;
    public static int refreshCount;
    public static boolean isShelfVisible;
    public static boolean isSyncing;
    public static boolean isFolderOpen;

    /**
     * Logs at the default level, tagged with this class's simple name.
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
    private LinearLayout bottomLayout2;
    ImageView arrowImage;
    private View blankView;
    private TextView historyTab;
    private RelativeLayout bottomBar;
    private TextView historyTitle;
    private LinearLayout categoryLayout;
    private ListView listView2;
    private RelativeLayout batchBar2;
    private LinearLayout localTabLayout;
    private StickyConfig stickyConfig;
    private LinearLayout historyTabLayout;
    ImageView floatingImage;
    protected ImageView actionImage2;
    Entity.FloatingImgData floatingImg;
    protected TextView selectAllText;
    private BookShelfAdapter shelfAdapter;
    protected TextView editCloseText;
    private FolderAdapter folderAdapter;
    protected TextView editSureText;
    private LongClickMenuAdapter menuAdapter;
    protected TextView menuTitle;
    private ItemAdapter itemAdapter;
    protected ListView listView;
    private View menuLayout;
    private LinearLayout batchLayout;
    private LinearLayout editBar;
    private LinearLayout moveBar;
    private View cancelCategoryView;
    private TextView accountText;
    private View menuMask;
    private int currentTab;
    private View menuPanel;
    private Animation menuOpenAnimation;
    private BookshelfPresenter presenter;
    private Animation menuCloseAnimation;
    private HistoryAdapter historyAdapter;
    private ShelfListAdapter shelfListAdapter;
    private LocalController localController;
    private BookListAdapter localListAdapter;
    private BookGridAdapter localGridAdapter;
    private SharedPreferences localBookPrefs;
    SharedPreferences.Editor localBookEditor;
    private PtrClassicFrameLayout refreshLayout;
    private TextView headerText;
    private ItemAdapter.ItemHolder itemHolder;
    private CountDownTimer autoHideTimer;
    private LongClickMenuAdapter.MenuHolder menuHolder;
    private boolean hasLoaded;
    private LinearLayout emptyLayout;
    private GridView bookGridView;
    private ListView bookListView;
    private View barView;
    int lastPosition;
    private TextView actionText;
    private FolderAdapter.FolderHolder folderHolder;
    private RelativeLayout searchLayout;
    private BookShelfAdapter.BookItemHolder shelfItemHolder;
    private EditText categoryTitleEdit;
    private HistoryAdapter.HistoryHolder historyHolder;
    private TextView categoryTitleText;
    private ShelfListAdapter.ViewHolder shelfListHolder;
    private int selectedCount;
    private BookGridAdapter.ViewHolder gridHolder;
    Entity.User user;
    private BookListAdapter.ViewHolder listHolder;
    private SharedPreferences guidePrefs;
    private ArrowDrawable arrowDrawable;
    private HistoryController historyController;
    private String[] labelNames;
    private DisplayMetrics displayMetrics;
    private String[] categoryNames;
    int screenWidth;
    private String[] groupNames;
    int screenHeight;
    private String[] sortLabels;
    int itemWidth;
    private String[] collectMenuItems;
    int itemHeight;
    private String[] bookMenuItems;
    RelativeLayout.LayoutParams coverLayoutParams;
    private boolean isGridMode;
    private long lastClickTime;
    private boolean batchMode;
    Entity.BookFolder currentFolder;
    private RelativeLayout topBar;
    private ScrollableLayout scrollableLayout;
    private LinearLayout favTabLayout;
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
    int editCount = 1;
    private ArrayList<Entity.Book> shelfBooks = new ArrayList<>();
    private ArrayList<Entity.Book> allBooks = new ArrayList<>();
    private ArrayList<Entity.Book> favoriteBooks = new ArrayList<>();
    private ArrayList<Entity.Book> recentBooks = new ArrayList<>();
    List<Entity.BookFolder> bookFolders = new ArrayList<>();
    private HashMap<String, ArrayList<Entity.Book>> folderBookMap = new HashMap<>();
    ArrayList<Entity.Book> selectedBooks = new ArrayList<>();
    private ArrayList<Entity.Book> historyBooks = new ArrayList<>();
    private ArrayList<Entity.Book> localBooks = new ArrayList<>();

    /**
     * 该fragment中的广播接收者
     */
    private BroadcastReceiver readReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                // Only broadcasts with the action "com.nornenix.read" are handled; any other
                // action is ignored.
                if ("com.nornenix.read"
                        .equals(intent.getAction()))
                {
                    Logger.log(logger10, "onReceive:MSG_READ_BROCASTRECEIVER");
                    String readBookId = intent
                            .getStringExtra("readbook");
                    // A plain book matches on Id; a folder entry is looked up in folderBookMap by
                    // its Title, and a match inside that folder stamps the folder entry's
                    // readTime.
                    for (Entity.Book book : shelfBooks)
                    {
                        if (!book.isFolder)
                        {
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
                            if (folderList != null && folderList.size() > 0)
                            {
                                for (Entity.Book bean : folderList)
                                {
                                    if (TextUtils.equals(readBookId, bean.Id))
                                    {
                                        String time = NetworkUtil.getCurrentTime();
                                        book.readTime = time;
                                        return;
                                    }
                                }
                                return;
                            }
                        }
                    }
                }
            } catch (Throwable e)
            {
            }
        }
    };

    private final int DEFAULT_PAGE_SIZE = 60;
    /**
     * Starts equal to DEFAULT_PAGE_SIZE (60).
     */
    private int pageSize = 60;
    private ArrayList<Entity.Book> folderBooks = new ArrayList<>();
    private String currentFolderName = null;
    private Entity.Book currentBook = null;
    ArrayList<String> folderNames = new ArrayList<>();
    LoadingDialog loadingDialog = null;

    /**
     * A null or empty list hides the marquee instead of showing an empty ticker.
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

    private void dismissProgressDialog()
    {
        Logger.log(logger10, "cancel progress dialog------");
        // Safe to call before any dialog has been created. cancel() also runs the dialog's cancel
        // listener, if one is set.
        if (loadingDialog != null)
        {
            loadingDialog.cancel();
        }
    }

    // 设置三个标签布局的选中状态
    private void setLayoutSelected(boolean b1, boolean b2, boolean b3)
    {
        // Each view is null-checked because this may run before the tab views exist. The arguments
        // map in order to the favourites, local and history tabs.
        if (favTabLayout != null)
        {
            favTabLayout.setSelected(b1);
        }
        if (localTabLayout != null)
        {
            localTabLayout.setSelected(b2);
        }
        if (historyTabLayout != null)
        {
            historyTabLayout.setSelected(b3);
        }
    }

    // 设置三个标签文字的选中状态
    private void setTextViewSelected(boolean b1, boolean b2, boolean b3)
    {
        // Same order as setLayoutSelected: favourites, local, history. Missing views are skipped.
        if (favTab != null)
        {
            favTab.setSelected(b1);
        }
        if (localTab != null)
        {
            localTab.setSelected(b2);
        }
        if (historyTab != null)
        {
            historyTab.setSelected(b3);
        }
    }

    /**
     * Deletes a local book from storage, its reading records and the local-book preferences, then
     * from the in-memory list. Requires localBookEditor and the adapter for the current display
     * mode to be set.
     */
    private void deleteLocalBook(Entity.Book book)
    {
        BookManager.getInstance().deleteBook(book);
        // Only "txt" books have a text cache to clear; other formats skip this step.
        if ("txt".equals(book.expandedName))
        {
            BookManager.getInstance().deleteTxtCache(book.bookPath);
        }
        BookManager.getInstance().deleteRecordsByPath(book.bookPath);
        // The local-book preferences are keyed by bookPath, so this entry goes together with the
        // records deleted by path above. commit() writes synchronously before the list is
        // refreshed.
        localBookEditor.remove(book.bookPath);
        localBookEditor.commit();
        localBooks.remove(book);
        // Only the adapter for the active display mode is refreshed. batchMode is passed through
        // so the adapter keeps the batch-selection state.
        if (isGridMode)
        {
            localGridAdapter.setBooks(localBooks, batchMode);
            localGridAdapter.notifyDataSetChanged();
        } else
        {
            localListAdapter.setBooks(localBooks, batchMode);
            localListAdapter.notifyDataSetChanged();
        }
    }

    private void closeMenu()
    {
        // Does nothing unless the menu is showing, so repeated calls do not restart the animation.
        if (isMenuShowing())
        {
            if (menuCloseAnimation == null)
            {
                // Loaded once on first use and then reused.
                menuCloseAnimation = AnimationUtils.loadAnimation(getActivity(), com.nornenix.R.anim.anim_menu_close);
            }
            // The listener is set again on every call because the animation object is cached and
            // reused.
            menuCloseAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationEnd(Animation animation1)
                {
                    // The views are hidden only when the close animation ends; hiding them earlier
                    // would cut the animation off.
                    menuLayout.setVisibility(View.GONE);
                    menuPanel.setVisibility(View.GONE);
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
            menuPanel.startAnimation(menuCloseAnimation);
            Animation animation = AnimationUtils.loadAnimation(activity, com.nornenix.R.anim.alpha_out);
            // The same fade-out animation drives this fragment's mask and the activity's mask, so
            // both fade together. The cast requires the host activity to be an XXSYMainActivity.
            menuMask.startAnimation(animation);
            ((XXSYMainActivity) activity).startMaskAnimation(animation);
        }
    }

}
