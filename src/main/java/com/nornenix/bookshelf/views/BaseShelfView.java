/*
 * Shared base for bookshelf tabs. It inflates one layout holding a grid and a list of books, each
 * inside its own pull-to-refresh container. It routes every click, item click, long click and
 * refresh back to itself, then hands them to abstract or overridable hooks for subclasses. Opening
 * a book first checks the cached chapter directory; when the directory is missing or needs a
 * refresh, it is fetched through WebWrapper and stored in BookCacheManager. A successful open ends
 * on the UI thread, either in the host activity's animated shelf opener or in openReadActivity,
 * which builds ReadParams from the saved bookmark or from the first chapter file on disk.
 */
package com.nornenix.bookshelf.views;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornenix.Logger;
import com.nornenix.FileUtils;
import com.nornenix.NetworkUtil;
import com.nornenix.BookStorage;
import com.nornenix.ToastUtil;
import com.nornenix.R;
import com.nornenix.UserSession;
import com.nornenix.app.BookCacheManager;
import com.nornenix.app.XXSYMainActivity;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.BookMarkStore;
import com.nornenix.bookread.ReadActivity;
import com.nornenix.bookread.core.model.ReadParams;
import com.nornenix.bookshelf.BookLongClickMenu;
import com.nornenix.bookshelf.ShelfGridAdapter;
import com.nornenix.bookshelf.ShelfHelper;
import com.nornenix.ActivityHelper;
import com.nornenix.online.XXSYBookDetailActivity;
import com.nornenix.view.BaseDialog;
import com.nornenix.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseShelfView implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Logging settings for this class: debug level, tagged with the simple class name.
     */
    private static final Logger.LogConfig LOG_CONFIG = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LEVEL_DEBUG;
        }

        @Override
        public String tag() {
            return BaseShelfView.class.getSimpleName();
        }
    };

    /**
     * Base value for the action codes below, each of which adds a small offset to it. For example,
     * ACTION_CODE_3 is 0x04000000 + 2 = 0x04000002. The offsets do not follow name order:
     * ACTION_CODE_2 uses +4 and ACTION_CODE_4 uses +3.
     */
    private static final int ACTION_CODE_0 = 0x04000000;
    public static final int ACTION_CODE_1 = ACTION_CODE_0 + 1;
    public static final int ACTION_CODE_2 = ACTION_CODE_0 + 4;
    public static final int ACTION_CODE_3 = ACTION_CODE_0 + 2;
    public static final int ACTION_CODE_4 = ACTION_CODE_0 + 3;
    public static final int ACTION_CODE_5 = ACTION_CODE_0 + 5;
    public static final int ACTION_CODE_6 = ACTION_CODE_0 + 6;
    public static final int ACTION_CODE_7 = ACTION_CODE_0 + 7;
    public static final int ACTION_CODE_8 = ACTION_CODE_0 + 8;
    public static final int ACTION_CODE_9 = ACTION_CODE_0 + 9;
    public static final int ACTION_CODE_10 = ACTION_CODE_0 + 0xA;

    /**
     * Host activity. changeSelectedBooksCount and runOpenBookOnMain cast it to the main activity
     * class, so on those paths it must be that type or the cast throws.
     */
    protected Activity activity;
    protected SharedPreferences preferences;

    protected View rootView;
    protected RelativeLayout contentLayout;
    protected ListView listView;
    protected GridView gridView;
    protected LinearLayout recommendLayout;
    protected ShelfHelper shelfHelper;

    protected ArrayList<Entity.Book> books;
    /**
     * Adapter for the long-click menu's chapter list, bound in bindBookInfo. Its row views must
     * carry a BookLongClickMenu.ShelfBookHolder tag, because the menu's item listener reads that
     * tag.
     */
    protected BookLongClickMenu bookAdapter;
    protected ShelfGridAdapter gridAdapter;

    protected SwipeRefreshLayout mainRefreshLayout;
    /**
     * Created lazily by showLoadingDialog or showLoadingMessage and then reused, so one dialog
     * instance serves both, and cancelProgressDialog closes it.
     */
    LoadingDialog loadingDialog;

    protected LinearLayout onlineErrorLayout;
    protected FrameLayout notLoginLayout;
    protected TextView notLoginButton;
    protected TextView favNullHintView;
    protected TextView moreBooksView;
    protected SwipeRefreshLayout listRefreshLayout;

    /**
     * When true, onItemLongClick still consumes the press but skips onBookLongClicked.
     */
    protected boolean longClickDisabled;
    // 是否以网格方式显示
    protected boolean gridMode;

    /**
     * Number of books the user has marked. changeSelectedBooksCount moves it one step at a time
     * and reports each new value to the host activity.
     */
    private int selectedCount = 0;
    protected boolean recommendEnabled;

    /**
     * Tab index given to the constructor. Only 1 enables pull-to-refresh and lets the
     * not-logged-in button reach onLoginClick; 0 and 2 disable refresh.
     */
    protected int selectedIndex;
    /**
     * Pixel heights converted from 50dp and 92dp in the constructor. listItemHeight also sets the
     * height of the recommendation row in updateLayoutMode.
     */
    protected int listItemHeight;
    protected int gridItemHeight;

    /**
     * Posts the cancel to the UI thread so web-service callbacks can call it. The isShowing check
     * runs inside the posted task, so a dialog already closed by then is left alone.
     */
    private void cancelProgressDialog() {

        Logger.d(LOG_CONFIG, "cancel progress dialog------");
        try {

            if (activity != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.cancel();
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs findViews to have run first, since every field used here is assigned there. Both
     * adapter views pause image loading while scrolling and flinging, and this object handles all
     * clicks, item clicks, long clicks and refreshes.
     */
    private void bindListeners() {
        gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        notLoginButton.setOnClickListener(this);
        onlineErrorLayout.setOnClickListener(this);

        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        mainRefreshLayout.setOnRefreshListener(this);
        listRefreshLayout.setOnRefreshListener(this);
        recommendLayout.setOnClickListener(this);
    }

    /**
     * Index 1 enables both refresh containers and indexes 0 and 2 disable both. Any other index
     * leaves their current enabled state untouched.
     */
    private void updateRefreshEnabled() {
        Logger.i(LOG_CONFIG, "setTabRefreshable:" + selectedIndex);

        switch (selectedIndex) {
            case 0:
            case 2:
                mainRefreshLayout.setEnabled(false);
                listRefreshLayout.setEnabled(false);
                break;
            case 1:
                mainRefreshLayout.setEnabled(true);
                listRefreshLayout.setEnabled(true);
                break;
        }
    }

    /**
     * Reuses the single loading dialog and creates it on first use. It shows the dialog directly,
     * so it must be called on the UI thread.
     */
    private void showLoadingDialog(int resId) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }

        loadingDialog.show(resId);
    }

    /**
     * Looks up the views from rootView and gives both refresh layouts the same four-colour
     * spinner. The list also gets a footer whose more_books text reaches refreshBookList through
     * onClick.
     */
    private void findViews() {

        contentLayout = (RelativeLayout) rootView.findViewById(R.id.content_layout);

        mainRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        listRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.listView_swipe_refresh);

        notLoginLayout = (FrameLayout) rootView.findViewById(R.id.not_login);
        notLoginButton = (TextView) rootView.findViewById(R.id.not_login_btn);
        onlineErrorLayout = (LinearLayout) rootView.findViewById(R.id.online_error_layout);
        favNullHintView = (TextView) rootView.findViewById(R.id.fav_null_hint);

        recommendLayout = (LinearLayout) rootView.findViewById(R.id.recommend_content_layout);
        recommendContentView = (TextView) rootView.findViewById(R.id.recommend_content);

        mainRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright,
                R.color.holo_green_light, R.color.holo_orange_light,
                R.color.holo_red_light);

        listRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright,
                R.color.holo_green_light, R.color.holo_orange_light,
                R.color.holo_red_light);

        listView = (ListView) rootView.findViewById(R.id.shelf_list_view);
        View footView = LayoutInflater.from(activity).inflate(R.layout.shelft_footview, null);
        moreBooksView = (TextView) footView.findViewById(R.id.more_books);
        moreBooksView.setOnClickListener(this);
        // The footer is added while the constructor runs, before a subclass can set a list
        // adapter; older Android versions reject addFooterView after setAdapter.
        listView.addFooterView(footView);
        gridView = (GridView) rootView.findViewById(R.id.shelf_grid_view);

    }

    private boolean isLoadingDialogShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    /**
     * Applies the saved grid/list choice first, then the per-tab refresh setting. Both steps only
     * read fields set by the constructor and findViews.
     */
    private void initViewState() {

        updateLayoutMode();
        updateRefreshEnabled();
    }

    private void showLoadingChapter() {
        showLoadingDialog(R.string.loading_chapter);
    }

    /**
     * Order matters: preferences and rootView must exist before findViews, and findViews must
     * finish before bindListeners and initViewState use the views it assigns.
     */
    public BaseShelfView(Activity activity, int index) {
        this.activity = activity;
        this.selectedIndex = index;
        // The recommendation flag here, and later the grid mode and open animation flags, are read
        // from the private "setting" preferences file.
        preferences = activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
        recommendEnabled = preferences.getBoolean("bookshelf_recommend", false);
        rootView = LayoutInflater.from(activity).inflate(R.layout.bookshelf_base_grid_layout, null);
        gridAdapter = new ShelfGridAdapter(activity, BookCacheManager.getInstance());
        shelfHelper = new ShelfHelper(activity);

        // Converted once using the device density, with the cast dropping any fraction. For
        // example, at density 2.0, 50dp gives 100px and 92dp gives 184px.
        listItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                activity.getResources().getDisplayMetrics());
        gridItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 92,
                activity.getResources().getDisplayMetrics());

        findViews();
        bindListeners();
        initViewState();
    }

    /**
     * The dialog shows itself from its constructor, so creating it is enough; no reference to it
     * is kept.
     */
    protected void showBookMenu() {
        new BookLongClickDialog(activity);
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public View getRootView() {
        Logger.i(LOG_CONFIG, "getView: mSelectedIndex: " + selectedIndex);

        return rootView;
    }

    /**
     * Re-reads bookshelf_grid_mode on every call, so calling it again applies a changed
     * preference. Grid mode shows the grid's refresh container and hides the list's, and list mode
     * does the reverse. The recommendation row keeps listItemHeight and gets 27dp side margins in
     * grid mode and 10dp in list mode, i.e. 54px or 20px at density 2.0.
     */
    protected void updateLayoutMode() {
        int dp10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                activity.getResources().getDisplayMetrics());
        int dp27 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27,
                activity.getResources().getDisplayMetrics());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                listItemHeight);

        gridMode = preferences.getBoolean("bookshelf_grid_mode", false);
        if (gridMode) {
            mainRefreshLayout.setVisibility(View.VISIBLE);
            listRefreshLayout.setVisibility(View.GONE);
            lp.setMargins(dp27, 0, dp27, 0);
        } else {
            mainRefreshLayout.setVisibility(View.GONE);
            listRefreshLayout.setVisibility(View.VISIBLE);
            lp.setMargins(dp10, 0, dp10, 0);
        }

        recommendLayout.setLayoutParams(lp);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; ids not listed below are ignored.
        switch (view.getId()) {
            case R.id.not_login_btn:
                // The login button acts only on tab 1.
                if (selectedIndex == 1) {
                    onLoginClick();
                }
                break;
            case R.id.online_error_layout:
                onErrorRetry();
                break;
            case R.id.more_books:
                refreshBookList();
                break;
            case R.id.recommend_content_layout:
                Logger.d(LOG_CONFIG, "toBookDetailActivity");
                // Relies on the recommendation layout's tag being an Entity.ShelfRecommend; its
                // JumpUrl is handed to the detail screen.
                Entity.ShelfRecommend recommend = (Entity.ShelfRecommend) view.getTag();
                Intent intent = new Intent(activity, XXSYBookDetailActivity.class);
                intent.putExtra("web_activity_url", recommend.JumpUrl);
                intent.putExtra("use_txt_close", true);
                activity.startActivity(intent);
                ActivityHelper.applyOpenAnimation(activity);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Taps from both the grid and the list arrive here and go to onBookClicked with the raw
        // adapter position.
        Logger.d(LOG_CONFIG, "onItemClick---->position: " + position);
        onBookClicked(view, position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // Returns true in every case, so the long press is consumed even when long clicks are
        // disabled.
        if (!longClickDisabled)
            onBookLongClicked(view, position);

        return true;
    }

    @Override
    public void onRefresh() {
        // Pulling either container calls onRefreshData, which does nothing unless a subclass
        // overrides it.
        onRefreshData();
    }

    public void setSelectedCount(int count) {
        // Sets the count without notifying the host activity, unlike changeSelectedBooksCount.
        this.selectedCount = count;
    }

    /**
     * Same lazy reuse as showLoadingDialog, but shows a text message instead of a string resource.
     */
    private void showLoadingMessage(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }

        loadingDialog.show(msg);
    }

    protected void changeSelectedBooksCount(boolean add) {
        // Each call moves the count by exactly one and sends the new value to the main activity.
        // Callers must pair each decrement with an earlier increment to keep the count at or above
        // zero.
        Logger.d(LOG_CONFIG, "changeSelectedBooksCount---->isAdd:" + add);
        if (add) {
            ++selectedCount;
        } else
            --selectedCount;
        ((XXSYMainActivity) activity).updateSelectedCount(selectedCount);
    }


    /**
     * Decides whether the chapter directory needs a network fetch before opening. With cached
     * chapters, the book opens directly when its current chapter is cached and it has not been
     * updated since it was last read. Otherwise, if a bookmark exists and progress is near the
     * end, the directory is refreshed first. With no cached chapters, the full directory is
     * downloaded, stored and then opened.
     */
    protected void openBookWithDirectory(View view, int position, Entity.Book book, boolean isRecent,
                                         boolean fromShelf, int openChapterStyle, int openPostion) {

        // A book without an id cannot be looked up in the cache, so nothing happens.
        if (book == null || TextUtils.isEmpty(book.Id))
            return;

        // Final copies let the anonymous callbacks below capture these values.
        final View v = view;
        final boolean flag = isRecent;
        final Entity.Book b = book;
        final int p = position;
        final boolean fs = fromShelf;
        final int ocs = openChapterStyle;
        final int op = openPostion;

        // Read once here and passed along, so every open path from this call uses the same
        // animation choice.
        final boolean openAnim = preferences.getBoolean("open_anim", true);
        int chapterCount = BookCacheManager.getInstance().getChapterCount(book.Id);

        if (chapterCount > 0) {
            NetworkUtil.formatTime(b.UpdateTime);
            // Compares parsed times: a book updated later than it was last read counts as having
            // new content.
            boolean bookHasUpdate = NetworkUtil.parseTimeMillis(b.UpdateTime) > NetworkUtil.parseTimeMillis(b.readTime);
            boolean chapterCached = BookCacheManager.getInstance().isChapterCached(b.ChapterId);

            // Fast path with no network: the chapter is cached and nothing changed.
            if (chapterCached && !bookHasUpdate) {
                runOpenBookOnMain(v, p, b, flag, fs, ocs, op, openAnim);
            } else {

                String chapterId = "1";
                Entity.BookMarkInfo markInfo = BookMarkStore.getBookMark(book.Id, chapterId, UserSession.getToken());
                if (markInfo != null) {

                    int[] progress = BookCacheManager.getInstance().getChapterProgress(book.Id, markInfo.chapterId);

                    // Needs progress[0] of at least 1. With progress {20, 17}, 17 + 3 >= 20, so
                    // the directory is refreshed first. With {20, 16}, 19 < 20, so the book opens
                    // directly.
                    if (progress != null && progress[0] >= 1) {
                        if (progress[1] + 3 >= progress[0]) {
                            showLoadingMessage("正在加载新章节");
                            final Entity.Book book2 = b;
                            String version = BookCacheManager.getInstance().getDirectoryVersion(book.Id);

                            WebWrapper.GetBookDirectoryReq directoryReq = new WebWrapper.GetBookDirectoryReq(book.Id, version, UserSession.getToken());
                            WebWrapper.getBookDirectory(directoryReq, new WebWrapper.GetBookDirectoryCb() {
                                @Override
                                public void onGetBookDirectory(int resut, WebWrapper.GetBookDirectoryRsp res) {

                                    // Closed before checking the result, so the dialog never
                                    // outlives the callback.
                                    cancelProgressDialog();

                                    // A failed or empty refresh does not block reading; the book
                                    // still opens with the directory already cached.
                                    if (resut != 0 || res == null || res.Code != 0 || res.Data == null || res.Data.size() <= 0) {

                                        showToast("");
                                        runOpenBookOnMain(v, p, b, flag, fs, ocs, op, openAnim);
                                        return;
                                    }

                                    //save chapter directory
                                    List<Entity.Chapter> directory = res.Data;
                                    // This path uses saveDirectory, while the first-download paths
                                    // clear the old chapters and then call saveChapters.
                                    BookCacheManager.getInstance().saveDirectory(directory, book2.Id);
                                    runOpenBookOnMain(v, p, b, flag, fs, ocs, op, openAnim);

                                }
                            });
                        } else {
                            runOpenBookOnMain(v, p, b, flag, fs, ocs, op, openAnim);
                        }
                    } else {
                        runOpenBookOnMain(v, p, b, flag, fs, ocs, op, openAnim);
                    }
                } else {
                    runOpenBookOnMain(v, p, b, flag, fs, ocs, op, openAnim);
                }

            }
        } else {
            // With no cached chapters, the directory must be downloaded before the reader can
            // open.
            showLoadingChapter(); // 显示一个等待的Progress

            WebWrapper.GetBookDirectoryReq directoryReq = new WebWrapper.GetBookDirectoryReq(book.Id, "", UserSession.getToken());
            WebWrapper.getBookDirectory(directoryReq, new WebWrapper.GetBookDirectoryCb() {
                @Override
                public void onGetBookDirectory(int resut, WebWrapper.GetBookDirectoryRsp res) {

                    // 网络正常返回的outcome = 0
                    Logger.d(LOG_CONFIG, "onGetBookDirectory: resut: " + resut);

                    // Stops if the activity is closing, so no toast or reader is started for that
                    // screen.
                    if (activity.isFinishing()) return;

                    cancelProgressDialog();
                    if (resut == 0 && res != null) {
                        // If the request succeeds but the reply has a nonzero code or no chapters,
                        // a toast is shown and the book is not opened, since there is nothing to
                        // read.
                        if (res.Code != 0 || res.Data == null || res.Data.isEmpty()) {

                            showToast("");
                            Logger.d(LOG_CONFIG, "loadBookDirectory---加载失败");
                            return;
                        }

                        // Old chapters are cleared before saving, so entries missing from the new
                        // directory do not remain.
                        BookCacheManager.getInstance().clearChapters(b.Id);
                        BookCacheManager.getInstance().saveChapters(res.Data, b.Id);
                        runOpenBookOnMain(v, p, b, flag, fs, ocs, op, openAnim);

                    } else {

                        // Results 9996 through 9999 each show a toast; any other nonzero result
                        // ends without feedback.
                        switch (resut) {
                            case 9996:
                                showToast("");
                                break;
                            case 9997:
                                showToast("");
                                break;
                            case 9998:
                                showToast("");
                                break;
                            case 9999:
                                showToast("");
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Can be called from any thread because the toast is posted to the UI thread; does nothing
     * when activity is null.
     */
    public void showToast(final String pText) {
        try {
            if (activity != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(pText);
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Text inside the recommendation row, looked up in findViews.
     */
    protected TextView recommendContentView;

    /**
     * Full-width bottom menu for a long-pressed book. It shows itself from its constructor if the
     * activity is not finishing, and picking a row in its chapter list forwards to
     * onBookItemSelected and closes the menu.
     */
    class BookLongClickDialog extends BaseDialog {

        public BookLongClickDialog(Context context) {
            super(context);
            setFullWidth(true);
            setCanceledOnTouchOutside(true);
            try {
                // Showing a dialog for a finishing activity can fail, so both the check and the
                // catch guard the show call.
                if (activity != null && !activity.isFinishing()) {
                    show();
                }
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
            // Runs when the dialog is first shown. Window setup comes first; then the views are
            // looked up into the outer class's fields, which bindBookInfo fills afterwards.
            super.onCreate(savedInstanceState);
            try {

                Window window = this.getWindow();
                WindowManager wm = activity.getWindowManager();

                window.setWindowAnimations(R.style.Animation_menuAnim);
                Display display = wm.getDefaultDisplay();

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Places the window at the left edge with y set to the screen height and width
                // matching the display. Any setup exception is swallowed, so the menu still
                // appears.
                lp.x = 0;
                lp.y = wm.getDefaultDisplay().getHeight();
                lp.width = display.getWidth();
                getWindow().setAttributes(lp);

            } catch (Exception e) {

            }

            bookCoverImage = (ImageView) findViewById(R.id.click_book_img);
            titleView = (TextView) findViewById(R.id.click_book_name);
            bookTypeView = (TextView) findViewById(R.id.click_book_type);
            authorNameView = (TextView) findViewById(R.id.click_book_author_name);
            chapterNameView = (TextView) findViewById(R.id.click_book_read_chapter);
            chapterList = (ListView) findViewById(R.id.click_book_list);
            final BookLongClickDialog dialog = this;
            chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The row's ShelfBookHolder supplies the book and its stored position; the
                    // clicked row index is passed as the second argument.
                    BookLongClickMenu.ShelfBookHolder holder = (BookLongClickMenu.ShelfBookHolder) view.getTag();
                    Entity.Book tagBook = holder.book;
                    onBookItemSelected(view, position, tagBook, holder.position);
                    // The menu closes after every selection, once the hook has run.
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Views of the long-click menu. They stay null until the dialog's onCreate runs, so
     * bindBookInfo must only be called once the dialog has been shown.
     */
    protected TextView titleView;
    protected TextView authorNameView;
    protected TextView chapterNameView;
    protected ImageView bookCoverImage;
    protected TextView bookTypeView;
    protected ListView chapterList;

    /**
     * Fills the menu for one book; a failure to load the cover is logged and the rest still binds.
     * The chapter line comes from the saved bookmark and is empty when there is none. A blank
     * ClassName is replaced on the book object itself with the init_type string, so the change
     * stays on that book.
     */
    protected void bindBookInfo(Entity.Book book) {

        String coverImgPath = NetworkUtil.getCoverUrl(book.Id);
        try {
            ImageLoader.getInstance().displayImage(coverImgPath, bookCoverImage);

        } catch (Exception e) {
            Logger.e(LOG_CONFIG, "Display image failed");
        }


        titleView.setText(book.Title);

        String t = UserSession.getTokenFor(activity);

        String userId = "1";
        Entity.BookMarkInfo markInfo = BookMarkStore.getBookMark(book.Id, userId, t);

        String chapterName = "";
        if (markInfo != null)
            chapterName = markInfo.chapterName;

        chapterNameView.setText(chapterName);
        if (TextUtils.isEmpty(book.ClassName))
            book.ClassName = activity.getString(R.string.init_type);

        bookTypeView.setText(book.ClassName);
        authorNameView.setText(book.Author);
        chapterList.setAdapter(bookAdapter);
    }


    protected void openBook(View v, int p, Entity.Book b, boolean flag, boolean fs, int ocs) {

        // Shortcut for openBookCatalog with open position 0.
        openBookCatalog(v, p, b, flag, fs, ocs, 0);
    }

    /**
     * Every successful open ends here. On the UI thread it uses the host activity's animated
     * opener when the open came from the shelf and open_anim is on; otherwise it starts the reader
     * directly. Only the animated path receives the chapter style and open position.
     */
    private void runOpenBookOnMain(final View v, final int p, final Entity.Book b, final boolean flag,
                                   final boolean fs, final int ocs, final int op, final boolean openAnim) {

        try {

            if (activity != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (fs && openAnim) {
                            ((XXSYMainActivity) activity).openBookFromShelf(v, p, b, flag, ocs, op);
                        } else {
                            openReadActivity(p, b);
                        }

                    }
                });
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    /**
     * Simpler than openBookWithDirectory: any non-empty cached directory version opens the book at
     * once, and otherwise the directory is downloaded first. It never refreshes a directory that
     * is already cached.
     */
    protected void openBookCatalog(final View v, final int p, final Entity.Book b, final boolean flag,
                                   final boolean fs, final int ocs, final int openPos) {

        if (b == null || TextUtils.isEmpty(b.Id))
            return;

        final boolean openAnim = preferences.getBoolean("open_anim", true);
        String version = BookCacheManager.getInstance().getDirectoryVersion(b.Id);
        Logger.v(LOG_CONFIG, "loadCatalog-------->" + version);

        if (!TextUtils.isEmpty(version)) {
            runOpenBookOnMain(v, p, b, flag, fs, ocs, openPos, openAnim);
            return;
        }

        showLoadingChapter();
        WebWrapper.GetBookDirectoryReq req = new WebWrapper.GetBookDirectoryReq(b.Id, null, UserSession.getToken());

        WebWrapper.getBookDirectory(req, new WebWrapper.GetBookDirectoryCb() {
            @Override
            public void onGetBookDirectory(int resut, WebWrapper.GetBookDirectoryRsp res) {

                // 网络正常返回的outcome = 0
                Logger.d(LOG_CONFIG, "onGetBookDirectory: resut: " + resut);

                if (activity.isFinishing()) return;

                cancelProgressDialog();
                if (resut == 0 && res != null) {

                    // A server error shows the server's message when one is present, and the book
                    // is not opened.
                    if (res.Code != 0) {
                        showToast(TextUtils.isEmpty(res.Message) ? "" : res.Message);
                        return;
                    }

                    // A successful reply with no chapters also stops here.
                    if (res.Data == null || res.Data.isEmpty()) {
                        showToast("");
                        return;
                    }

                    //clear old chapters
                    BookCacheManager.getInstance().clearChapters(b.Id);
                    BookCacheManager.getInstance().saveChapters(res.Data, b.Id);
                    // Same clear-then-save order as openBookWithDirectory's first-download path,
                    // followed by the open.
                    runOpenBookOnMain(v, p, b, flag, fs, ocs, openPos, openAnim);

                } else {

                    switch (resut) {
                        case 9996:
                            showToast("");
                            break;
                        case 9997:
                            showToast("");
                            break;
                        case 9998:
                            showToast("");
                            break;
                        case 9999:
                            showToast("");
                            break;
                    }
                }
            }
        });
    }

    /**
     * Builds the reader launch. It closes any loading dialog, flags the history shelf and, for
     * favourites, the favourite shelf, then saves the book to the cache. The reading position
     * comes from the bookmark when one exists; otherwise it starts at progress "0" in the first
     * chapter file found on disk.
     */
    protected void openReadActivity(int p, Entity.Book b) {

        cancelProgressDialog();
        HistoryShelfView.sEditAllowed = true;

        if (BookCacheManager.getInstance().isFavorite(UserSession.getToken(), b.Id))
            FavShelfView.sNeedRefresh = true;

        BookCacheManager.getInstance().saveBook(b, b.Id);
        Intent readIntent = new Intent();
        Bundle bundle = new Bundle();
        ReadParams readParams = new ReadParams();
        String chapterId = "1";
        Entity.BookMarkInfo markInfo = BookMarkStore.getBookMark(b.Id, chapterId, UserSession.getToken());

        if (markInfo != null) {
            readParams.setChapterName(markInfo.chapterName);
            readParams.setChapterId(markInfo.chapterId);
            readParams.setReadProgress(markInfo.reaProgress);
            readParams.setContentLength(markInfo.chapterContentLength);
        } else {
            // Chapter files sit at storage root / book id / chapter id. The loop takes the first
            // listed id whose file exists and leaves id null if none does.
            String fileDir = BookStorage.getRootDir() + "/" + b.Id;

            if (FileUtils.exists(fileDir)) {
                try {

                    List<String> chapterIds = BookCacheManager.getInstance().getBookFiles(b.Id);
                    Logger.d(LOG_CONFIG, "goToReadActivity---file is exist");
                    String id = null;

                    if (chapterIds != null) {
                        for (int i = 0; i < chapterIds.size(); i++) {
                            if (FileUtils.exists(fileDir + "/" + chapterIds.get(i))) {
                                id = "" + chapterIds.get(i);
                                break;
                            }
                        }
                    }

                    // Progress "0" with content length "1" starts the chapter from its beginning.
                    readParams.setChapterId(id);
                    readParams.setReadProgress("0");
                    readParams.setContentLength("1");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Without a book folder, no chapter id is set, and the same start values as above
                // are used.
                Logger.d(LOG_CONFIG, "goToReadActivity---file is not exist");
                readParams.setChapterId(null);
                readParams.setReadProgress("0");
                readParams.setContentLength("1");
            }
        }

        readParams.setBookId(b.Id);
        readParams.setBookName(b.Title);
        readParams.setAuthor(b.Author);
        // Every book opened here is marked as coming from "net".
        readParams.setFrom("net");
        // The params and the book travel as Serializable extras under the keys "params" and
        // "book".
        bundle.putSerializable("params", readParams);
        bundle.putSerializable("book", b);
        readIntent.putExtras(bundle);
        readIntent.setClass(activity, ReadActivity.class);
        activity.startActivity(readIntent);
        ActivityHelper.applyEnterAnimation(activity);
    }

    // 登录按钮
    protected void onLoginClick() {
    }

    // 用户点击图书
    protected abstract void onBookClicked(View view, int position);

    // 网络出错 重试
    protected void onErrorRetry() {
    }

    // 长按菜单中选择了某一项
    protected void onBookItemSelected(View view, int bookIndex, Entity.Book book, int chapterIndex) {
    }

    // 下拉刷新操作
    protected void onRefreshData() {
    }

    // 更多图书
    protected abstract void refreshBookList();

    // 用户长按图书
    protected abstract void onBookLongClicked(View view, int pos);


}
