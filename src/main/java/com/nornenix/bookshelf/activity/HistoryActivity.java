/*
 * Shows a reading history as a list whose books can be opened, added to the shelf, multi-selected
 * and deleted. Books are loaded from the data manager on a background thread, which posts
 * MSG_DATABASE_LOAD_RSP; onHandleMessage then calls refreshListView. After loadHistory or a pull,
 * the first refresh with books also asks the server for update times, and that callback reloads
 * the list and posts MSG_UPDATE_BOOK_INFO. Edit mode, selectedCount and allSelected are kept in
 * step by toggleEditMode, toggleSelectAll and onHistoryItemClick. Opening a book needs a cached
 * catalog; without one it is fetched and stored before ReadActivity starts.
 */
package com.nornenix.bookshelf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity.Book;
import com.nornenix.app.webservice.Entity.BookMarkInfo;
import com.nornenix.app.webservice.Entity.Chapter;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.BookMarkController;
import com.nornenix.bookread.ReadActivity;
import com.nornenix.bookread.ReadParams;
import com.nornenix.bookshelf.XXSYBookShelfFragmentNew;
import com.nornenix.bookshelf.ShelfHistoryAdapter;
import com.nornenix.login.LoginHelper;
import com.nornenix.UserSession;
import com.nornenix.BookStorage;
import com.nornenix.FileUtils;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.view.LoadingDialog;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class HistoryActivity.
 */
public class HistoryActivity extends ShelfBaseActivity {
    
    /** The log. */
    private final static Logger.LogConfig LOG = new Logger.LogConfig() {
        @Override
        public String tag() {
            // Log entries are tagged with the class's simple name and written at debug level.
            return HistoryActivity.class.getSimpleName();
        }
        
        @Override
        public int logLevel() {
            return Logger.LEVEL_DEBUG;
        }
    };
    
    /** The progress dialog. */
    LoadingDialog progressDialog;
    
    /** The History books. */
    private ArrayList<Book> historyBooks;
    
    /** The history listView. */
    private ListView historyListView;
    
    /** The bottom view. */
    private LinearLayout bottomView;
    
    /** The no_history_layout. */
    private LinearLayout noHistoryLayout;
    
    /** The manage text. */
    private TextView manageText, chooseText;
    
    /** The history delete. */
    private TextView deleteText;
    
    /** The backImage. */
    private ImageView backImage;
    
    /** The history adapter. */
    private ShelfHistoryAdapter historyAdapter;
    
    /** The is reload db pendding. */
    private boolean reloadPending;
    
    /** The is edit mode. */
    private boolean editMode;
    
    /** The is all selected. */
    private boolean allSelected;
    
    /** The selected count. */
    private int selectedCount;
    
    /** The pull to refresh. */
    private PtrClassicFrameLayout pullToRefresh;
    
    /** The Constant MSG_BASE_ID. */
    final static int MSG_BASE_ID = 18874368;
    
    /** The Constant MSG_DATABASE_LOAD_RSP. */
    final static int MSG_DATABASE_LOAD_RSP = MSG_BASE_ID + 1;
    
    /** The Constant MSG_UPDATE_BOOKINFO. */
    final static int MSG_UPDATE_BOOK_INFO = MSG_BASE_ID + 2;
    
    /**
     * Controll flag for refresh data while activity is on resume
     */
    public static boolean refreshHistory = false;
    
    /**
     * Instantiates a new history activity.
     */
    public HistoryActivity() {
    }
    
    @Override
    protected String getActivityClassName() {
        // Gives the base class the lower-cased simple class name, "historyactivity".
        return HistoryActivity.class.getSimpleName().toLowerCase();
    }
    
    @Override
    protected View getContentView() {
        // Inflated with no parent and handed to the base class; initView later looks up its views
        // by id.
        return View.inflate(HistoryActivity.this, R.layout.shelft_history, null);
    }
    
    /**
     * Cancel progress dialog.
     */
    private void cancelProgressDialog() {
        Logger.log(LOG, "cancel progress dialog------");
        try {
            // runOnUiThread lets network callbacks call this; the null and isShowing checks make a
            // second cancel, or a cancel before any dialog exists, do nothing.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Show progress dialog.
     */
    private void showProgressDialog() {
        // The default text is the chapter-loading string resource.
        showProgressDialog(R.string.loading_chapter);
    }
    
    /**
     * Adds the to bookshelf.
     * 
     * @param book
     *            the book
     * @param position
     *            the position
     */
    void addToBookshelf(final Book book, final int position) {
        // The whole book is turned into JSON only for this log line.
        Logger.log(LOG, "book:" + new Gson().toJson(book));
        // AddBookcaseCallback keeps the position so that on success AddBookSuccessTask sets
        // IsCollect to 1 on the same row, while on any failure AddBookFailTask only closes the
        // dialog and shows a toast.
        WebWrapper.setBookcase(new WebWrapper.SetBookcaseReq("0", UserSession.getUserId(), book.Id, 6),
                new AddBookcaseCallback(HistoryActivity.this, book, position));
    }
    
    /**
     * Load history update time.
     */
    void loadHistoryUpdateTime() {
        // Offline or with no books, no request is made; the guard also ensures the builder below
        // ends with a comma for the substring to remove.
        if (historyBooks == null || historyBooks.size() == 0 || !NetworkUtil.isNetworkAvailable()) {
            return;
        }
        StringBuilder sbBookIds = new StringBuilder();
        for (Book book : historyBooks) {
            sbBookIds.append(book.Id + ",");
        }
        String bookids = sbBookIds.toString().trim();
        // Drops the trailing comma: for ids 12 and 34 the builder holds "12,34," and this leaves
        // "12,34".
        bookids = bookids.substring(0, bookids.length() - 1);
        Logger.log(LOG, "bookids:" + bookids);
        
        final HistoryActivity activity = this;
        // On success the callback writes the server times into the database, replaces historyBooks
        // with a fresh load and posts MSG_UPDATE_BOOK_INFO.
        WebWrapper.getHistoryUpdateTime(
                new WebWrapper.GetHistoryUpdateTimeReq(bookids, UserSession.getUserId(HistoryActivity.this)),
                new WebWrapper.GetHistoryUpdateTimeCb() {
                    
                    @Override
                    public void onGetHistoryUpdateTime(int resultCode, WebWrapper.GetHistoryUpdateTimeRsp rsp) {
                        // A failed call, a non-zero code or missing data leaves the list
                        // untouched.
                        if (resultCode != 0 || rsp == null || rsp.Code != 0 || rsp.Data == null) {
                            return;
                        }
                        
                        AppGlobals.getDataManager().updateHistoryTime(rsp.Data);
                        // Empties the current list object before the reference is replaced, so
                        // anything still holding the old list sees it empty.
                        getHistoryBooks(activity).clear();
                        setHistoryBooks(activity, AppGlobals.getDataManager().loadHistoryBooks());
                        // onHandleMessage calls refreshListView again, but reloadPending is
                        // already false by then, so no second update-time request follows.
                        sendMsg(MSG_UPDATE_BOOK_INFO, null);
                    }
                });
    }
    
    void openBook(View coverView, int position, final Book book, boolean readFlag, boolean addToShelf,
            int maxchange, int minchange) {
        // A null book or one with an empty id is ignored.
        if (book == null || TextUtils.isEmpty(book.Id)) {
            return;
        }
        
        // load catalog from local cache firstly, if not exsit, load from server.
        String catalog = AppGlobals.getDataManager().getCatalogCache(book.Id);
        Logger.logInfo(LOG, "loadCatalog-------->" + catalog);
        final int mposition = position;
        // A non-empty cached catalog lets the reader start at once with no network call.
        if (!TextUtils.isEmpty(catalog)) {
            // open read activity directly.
            openReadActivity(mposition, book);
        } else {
            // get the catalog of this book from server
            showProgressDialog();
            final HistoryActivity activity = this;
            WebWrapper.getBookDirectory(new WebWrapper.GetBookDirectoryReq(book.Id, null, UserSession.getUserId()),
                    new WebWrapper.GetBookDirectoryCb() {
                        @Override
                        public void onGetBookDirectory(int resultCode, WebWrapper.GetBookDirectoryRsp rsp) {
                            Logger.log(LOG, "onGetBookDirectory: resut: " + resultCode);
                            // A response that arrives after the screen is finishing shows and
                            // saves nothing, and leaves the dialog alone.
                            if (activity.isFinishing()) {
                                return;
                            }
                            // cancel progress dialog
                            dismissProgressDialog(activity);
                            // parse response
                            switch (resultCode) {
                                case 0:
                                    // A null response with result 0 shows no message.
                                    if (rsp != null) {
                                        if (rsp.Code == 0) {
                                            ArrayList<Chapter> catalog = rsp.Data;
                                            // An empty or missing catalog counts as a failure: a
                                            // toast appears and nothing is stored.
                                            if (catalog == null || catalog.isEmpty()) {
                                                activity.showToastOnUiThread("无目录，加载失败");
                                                break;
                                            }
                                            // save the book before its chapters
                                            AppGlobals.getDataManager().saveBook(book, book.Id);
                                            
                                            // clear local cache
                                            AppGlobals.getDataManager().deleteChapters(book.Id);
                                            
                                            // add to cache
                                            AppGlobals.getDataManager().saveChapters(rsp.Data, book.Id);
                                            // Reached only after the book row and its fresh
                                            // chapter list are stored; the extra dialog cancel
                                            // inside openReadActivity is then a no-op.
                                            openReadActivity(mposition, book);
                                        } else {
                                            // The server's message is shown, falling back to a
                                            // fixed text when it is empty.
                                            activity.showToastOnUiThread(TextUtils.isEmpty(rsp.Message) ? "目录获取失败"
                                                    : rsp.Message);
                                        }
                                    }
                                    break;
                                // request failure codes
                                case 9996:
                                    // Codes 9996 to 9999 each map to a fixed toast; any other
                                    // result code is ignored.
                                    activity.showToastOnUiThread("网络异常");
                                    break;
                                case 9997:
                                    activity.showToastOnUiThread("网络超时");
                                    break;
                                case 9998:
                                    activity.showToastOnUiThread("网络异常");
                                    break;
                                case 9999:
                                    activity.showToastOnUiThread("未知错误");
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        }
    }
    
    /**
     * In edit mode a tap flips the row's checkbox and updates the count, the select-all label and
     * the bottom bar; otherwise it records the read time and opens the row's book.
     */
    void onHistoryItemClick(AdapterView<?> parent, View view, final int position, long id) {
        Object tag = view.getTag();
        // The row view's tag must be the adapter's ViewHolder; in normal mode its book, not the
        // historyBooks entry, is the one opened.
        final ShelfHistoryAdapter.ViewHolder holder = (ShelfHistoryAdapter.ViewHolder) tag;
        if (editMode) {
            // toggle checkbox status
            holder.checkBox.toggle();
            // The book's own bookSelected flag is what the delete handler later reads, so it must
            // follow the checkbox.
            historyBooks.get(position).bookSelected = holder.checkBox.isChecked();
            if (holder.checkBox.isChecked()) {
                selectedCount++;
            } else {
                selectedCount--;
            }
            // Show BottomView
            bottomView.setVisibility(View.VISIBLE);
            // With three books, checking the third makes selectedCount 3, equal to the size, so
            // the label switches and allSelected becomes true; unchecking one drops it to 2 and
            // switches it back.
            if (selectedCount == historyBooks.size()) {
                chooseText.setText("取消");
                allSelected = true;
            } else {
                chooseText.setText("全选");
                allSelected = false;
                // At zero the bar is hidden again, and the clamp keeps the count from going
                // negative.
                if (selectedCount <= 0) {
                    selectedCount = 0;
                    bottomView.setVisibility(View.GONE);
                }
            }
            // set to delete view at the
            // bottom
            deleteText.setText("删除(" + selectedCount + ")");
        } else {
            // update read time
            AppGlobals.getDataManager().updateLastRead(holder.book.Id);
            // open current book
            openBook(view, position, holder.book, true, true, 0, 0);
        }
    }
    
    /**
     * Toggles all item's checkbox selected status.
     */
    void toggleSelectAll() {
        // Flips allSelected and copies it to every book, so the count becomes either the list size
        // or zero; an empty list only shows a hint toast.
        if (historyBooks != null && historyBooks.size() > 0) {
            allSelected = !allSelected;
            chooseText.setText(allSelected ? "取消" : "全选");
            
            for (Book book : historyBooks) {
                book.bookSelected = allSelected;
            }
            
            // Show BottomView
            bottomView.setVisibility(allSelected ? View.VISIBLE : View.GONE);
            selectedCount = (allSelected) ? historyBooks.size() : 0;
            deleteText.setText("删除(" + selectedCount + ")");
            // Redraws the rows so their checkboxes match the new flags.
            refreshListView(editMode);
        } else {
            ToastUtil.show(R.string.batch_no_book_hint);
        }
    }
    
    /**
     * Toggles edit mode and updates the title bar views.
     */
    void toggleEditMode() {
        // Leaving edit mode clears every selection, so the next entry starts with nothing
        // selected.
        editMode = !editMode;
        if (!editMode) {
            // Set to initial state
            chooseText.setText("全选");
            allSelected = false;
            selectedCount = 0;
            bottomView.setVisibility(View.GONE);
            deleteText.setText("删除(" + selectedCount + ")");
            for (Book book : historyBooks) {
                book.bookSelected = false;
            }
        }
        // Change visibility of views.
        backImage.setVisibility(editMode ? View.GONE : View.VISIBLE);
        chooseText.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Whichever way the mode changed, the bar's visibility here follows allSelected; row taps
        // and select-all change it later.
        bottomView.setVisibility(allSelected ? View.VISIBLE : View.GONE);
        
        manageText.setText(editMode ? "完成" : "管理");
    }
    
    /**
     * Open read activity.
     * 
     * @param position
     *            the shelfAdapter position
     * @param book
     *            the book
     */
    void openReadActivity(int position, final Book book) {
        // The dialog may still be showing from the catalog fetch in openBook.
        cancelProgressDialog();
        
        // The static flag makes onResume reload the history when the user comes back from the
        // reader.
        refreshHistory = true;
        // Add book to bookshelf
        if (AppGlobals.getDataManager().addToShelf(UserSession.getUserId(), book.Id)) {
            XXSYBookShelfFragmentNew.bookCollectChanged = true;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        ReadParams params = new ReadParams();
        // A saved bookmark supplies chapter name, id, progress and length directly.
        BookMarkInfo bookmark = BookMarkController.getBookMarkByArgs(book.Id, "1", UserSession.getUserId());
        if (bookmark != null) {
            params.setChapterName(bookmark.chapterName);
            params.setChapterId(bookmark.chapterId);
            params.setProgress(bookmark.reaProgress);
            params.setChapterLength(bookmark.chapterContentLength);
        } else {
            // if book contains chapter files, start from the first existing
            // chapter file
            String bookDirectory = BookStorage.getBookDir() + "/" + book.Id;
            boolean isExists = FileUtils.exists(bookDirectory);
            if (isExists) {
                try {
                    // Without a bookmark, the first name from getChapterFileNames whose file
                    // exists in the book's folder becomes the chapter id; if none exists it stays
                    // null.
                    List<String> localFileNames = AppGlobals.getDataManager().getChapterFileNames(book.Id);
                    Logger.log(LOG, "goToReadActivity---file is exist");
                    String localChapterId = null;
                    if (localFileNames != null) {
                        for (int i = 0; i < localFileNames.size(); i++) {
                            String file = bookDirectory + "/" + localFileNames.get(i);
                            if (FileUtils.exists(file)) {
                                localChapterId = localFileNames.get(i) + "";
                                break;
                            }
                        }
                    }
                    params.setChapterId(localChapterId);
                    // Progress starts at "0", the same values used when the book has no folder.
                    params.setProgress(0 + "");
                    params.setChapterLength("1");
                } catch (Exception e) {
                    // If listing the chapter names throws, no chapter, progress or length is set,
                    // and the reader is still started.
                    e.printStackTrace();
                }
            } else {
                Logger.log(LOG, "goToReadActivity---file is not exist");
                params.setChapterId(null);
                params.setProgress(0 + "");
                params.setChapterLength("1");
            }
        }
        // Id, title, author and the source "net" are set whichever path chose the chapter.
        params.setBookId(book.Id);
        params.setBookTitle(book.Title);
        params.setBookAuthor(book.Author);
        params.setSource("net");
        // The reader gets both the params and the Book object as serializable extras, under
        // "params" and "book".
        bundle.putSerializable("params", params);
        bundle.putSerializable("book", book);
        intent.putExtras(bundle);
        intent.setClass(HistoryActivity.this, ReadActivity.class);
        startActivity(intent);
        ActivityHelper.applyTransition(this);
    }
    
    /**
     * Load book record from local database to initialize list view.
     */
    void loadHistory() {
        // Marks that the next refresh with books should also fetch server update times.
        reloadPending = true;
        if (historyBooks == null) {
            historyBooks = new ArrayList<Book>();
        } else {
            historyBooks.clear();
        }
        // A fresh adapter is created on every full load, and setClickListener hands its fav taps to this
        // activity.
        historyAdapter = new ShelfHistoryAdapter(this);
        historyAdapter.setClickListener(this);
        loadHistoryInBackground();
    }
    
    /**
     * Load history books List<Book> in background.
     */
    void loadHistoryInBackground() {
        final HistoryActivity activity = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a plain thread, so only the list is replaced here; the views are updated
                // later when onHandleMessage handles the posted message.
                getHistoryBooks(activity).clear();
                try {
                    setHistoryBooks(activity, AppGlobals.getDataManager().loadHistoryBooks());
                } catch (Throwable t) {
                    // retry
                    NetworkUtil.reportError();
                    // One retry after an error report; if that also fails, historyBooks stays the
                    // list emptied above and the screen shows no history.
                    try {
                        setHistoryBooks(activity, AppGlobals.getDataManager().loadHistoryBooks());
                    } catch (Throwable t2) {
                        // ignored
                    }
                }
                Logger.logWarn(LOG, "mHisBooks.size():" + getHistoryBooks(activity).size());
                // Posted whether or not loading worked, so a pull-to-refresh spinner always
                // completes.
                sendMsg(MSG_DATABASE_LOAD_RSP, null);
            }
        }).start();
    }
    
    /**
     * Reloads the history when pulled to refresh.
     */
    void refreshHistory() {
        // checkCanDoRefresh already blocks pulls in edit mode; this toast is a second guard.
        if (editMode) {
            ToastUtil.show("编辑模式下不可刷新数据");
        } else {
            // Unlike loadHistory, the adapter is kept and only the data is reloaded.
            reloadPending = true;
            // Reload items in background
            loadHistoryInBackground();
        }
    }
    
    /**
     * Show progress dialog.
     * 
     * @param resid
     *            the resid
     */
    private void showProgressDialog(int resid) {
        // One dialog per activity, created on first use and shared by both overloads.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(HistoryActivity.this);
        }
        progressDialog.show(resid);
    }
    
    /**
     * Show progress dialog.
     * 
     * @param msg
     *            the msg
     */
    private void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(HistoryActivity.this);
        }
        progressDialog.show(msg);
    }
    
    /**
     * Shows toast on ui thread.
     * 
     * @param message
     *            the message
     */
    void showToastOnUiThread(final String message) {
        try {
            // Lets network callbacks show toasts whatever thread they run on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(message);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Update list view by reset adapter.
     */
    void refreshListView(boolean isEdit) {
        // A null or empty list shows the empty-history layout and hides the manage button; the
        // adapter is not touched.
        if (historyBooks == null || historyBooks.size() <= 0) {
            // Hide manage text and display reminder
            noHistoryLayout.setVisibility(View.VISIBLE);
            manageText.setVisibility(View.GONE);
        } else {
            noHistoryLayout.setVisibility(View.GONE);
            manageText.setVisibility(View.VISIBLE);
            // The adapter is reattached each time, which also picks up the new adapter made by
            // loadHistory.
            historyAdapter.setBooks(historyBooks, isEdit);
            historyListView.setAdapter(historyAdapter);
            historyAdapter.notifyDataSetChanged();
            
            // reloadPending is used up by the first refresh that has books, so each loadHistory or
            // pull asks for update times at most once.
            if (reloadPending) {
                reloadPending = false;
                loadHistoryUpdateTime();
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        // While editing, back leaves edit mode and redraws rows without checkboxes; only outside
        // edit mode does it close the screen.
        if (editMode) {
            // Quit edit mode !!!
            toggleEditMode();
            // Refresh listview
            refreshListView(editMode);
            return;
        }
        
        super.onBackPressed();
    }
    
    /**
     * Gets the history books.
     * 
     * @param historyActivity
     *            the history activity
     * @return the history books
     */
    static ArrayList<Book> getHistoryBooks(HistoryActivity historyActivity) {
        // Returns the live list, which the background thread, the callbacks and the tasks all read
        // and change.
        return historyActivity.historyBooks;
    }
    
    /**
     * Sets the history books.
     * 
     * @param activity
     *            the activity
     * @param loadHistoryBooks
     *            the load history books
     * @return the array list
     */
    static ArrayList<Book> setHistoryBooks(HistoryActivity activity, ArrayList<Book> loadHistoryBooks) {
        // Replaces the reference with whatever list loadHistoryBooks returned, without copying.
        activity.historyBooks = loadHistoryBooks;
        return activity.historyBooks;
    }
    
    @Override
    public boolean onHandleMessage(Message msg) {
        // Returns true for the two history messages and false for any other, leaving those
        // unhandled here.
        switch (msg.what) {
            case MSG_DATABASE_LOAD_RSP:
                Logger.log(LOG, "onHandleMessage: DATABASE_LOAD_RSP");
                // Ends the spinner if a pull started this load.
                if (pullToRefresh.isRefreshing()) {
                    pullToRefresh.refreshComplete();
                }
                refreshListView(editMode);
                break;
            case MSG_UPDATE_BOOK_INFO:
                Logger.log(LOG, "onHandleMessage: UPDATE_BOOK_INFO");
                refreshListView(editMode);
                break;
            default:
                return false;
        }
        return true;
    }
    
    /**
     * Dismiss progress dialog, may called by AddBookcaseCallback.
     * 
     * @param activity
     *            the activity
     */
    static void dismissProgressDialog(HistoryActivity activity) {
        // Static so the add-to-shelf tasks and the catalog callback can reach the private cancel
        // method.
        activity.cancelProgressDialog();
    }
    
    @Override
    public void onClick(View v) {
        // The base class sees every click before these cases.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.manage_txt:
                toggleEditMode();
                refreshListView(editMode);
                break;
            case R.id.choose_txt:
                toggleSelectAll();
                break;
            case R.id.book_fav:
                // A session user id of "0" creates a LoginHelper and sends no request.
                if ("0".equals(UserSession.getUserId())) {
                    new LoginHelper(HistoryActivity.this);
                    return;
                }
                if (NetworkUtil.isNetworkAvailable()) {
                    showProgressDialog("收藏中");
                    // The tapped view's tag is another view whose tag is the row's ViewHolder; its
                    // position picks the book and is kept for the success task.
                    int position = ((ShelfHistoryAdapter.ViewHolder) (((View) v.getTag()).getTag())).position;
                    addToBookshelf(historyBooks.get(position), position);
                } else {
                    ToastUtil.show("联网后重试");
                }
                break;
            case R.id.history_del:
                Logger.log(LOG, "历史批量删除中");
                try {
                    ArrayList<Book> deleteBook = new ArrayList<Book>();
                    // Walks backward and collects the books whose bookSelected flag is set; the
                    // direction only sets the order of the delete list.
                    for (int i = historyBooks.size() - 1; i >= 0; i--) {
                        if (historyBooks.get(i).bookSelected) {
                            deleteBook.add(historyBooks.get(i));
                        }
                    }
                    if (deleteBook.size() > 0) {
                        // Errors while deleting are swallowed; the screen still leaves edit mode
                        // and reloads.
                        AppGlobals.getDataManager().deleteHistory(deleteBook);
                    }
                } catch (Throwable t) {
                    // ignored
                }
                // Leave edit mode
                toggleEditMode();
                // Clear the list until it is reloaded
                historyAdapter.setBooks(null, editMode);
                historyAdapter.notifyDataSetChanged();
                // Reload reset historybooks
                loadHistoryInBackground();
                break;
            case R.id.back_img:
                onBackPressed();
                break;
            default:
                break;
        }
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Logger.log(LOG, "onresume: refreshHistory:" + refreshHistory);
        // The static flag is cleared before the reload, so one return from the reader causes one
        // load.
        if (refreshHistory) {
            Logger.log(LOG, "onresume: refreshHistory: 2" + refreshHistory);
            refreshHistory = false;
            loadHistoryInBackground();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist first, because the load's message leads to refreshListView, which
        // uses them.
        initView();
        loadHistory();
    }
    
    /**
     * Inits the view.
     */
    void initView() {
        final HistoryActivity activity = this;
        bottomView = (LinearLayout) findViewById(R.id.bottom_view);
        noHistoryLayout = (LinearLayout) findViewById(R.id.no_history_layout);
        
        manageText = (TextView) findViewById(R.id.manage_txt);
        chooseText = (TextView) findViewById(R.id.choose_txt);
        deleteText = (TextView) findViewById(R.id.history_del);
        
        backImage = (ImageView) findViewById(R.id.back_img);
        manageText.setOnClickListener(this);
        chooseText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        backImage.setOnClickListener(this);
        historyListView = (ListView) findViewById(R.id.history_list_view);
        // Row taps go to onHistoryItemClick, while the four buttons registered above go to
        // onClick.
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                activity.onHistoryItemClick(parent, view, position, id);
            }
        });
        
        pullToRefresh = (PtrClassicFrameLayout) findViewById(R.id.pull_to_refresh);
        pullToRefresh.setLastUpdateTimeRelateObject(HistoryActivity.this);
        pullToRefresh.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                activity.refreshHistory();
            }
            
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts only outside edit mode, with a non-empty list scrolled to its top.
                return !isEditMode(activity)
                        && getHistoryListView(activity) != null
                        && getHistoryListView(activity).getCount() > 0
                        && PtrDefaultHandler.checkContentCanBePulledDown(frame, getHistoryListView(activity), header);
            }
        });
    }
    
    /**
     * Checks if is edits the mode.
     * 
     * @param activity
     *            the activity
     * @return true, if is edits the mode
     */
    static boolean isEditMode(HistoryActivity activity) {
        // These static getters give the other classes in this package the activity's live objects
        // rather than copies.
        return activity.editMode;
    }
    
    /**
     * Gets the history adapter.
     * 
     * @param activity
     *            the activity
     * @return the history adapter
     */
    static ShelfHistoryAdapter getHistoryAdapter(HistoryActivity activity) {
        return activity.historyAdapter;
    }
    
    /**
     * Gets the back image.
     * 
     * @param activity
     *            the activity
     * @return the back image
     */
    static ImageView getBackImage(HistoryActivity activity) {
        // The back image also serves as the View whose post runs AddBookcaseCallback's tasks on
        // the UI thread.
        return activity.backImage;
    }
    
    /**
     * Gets the log.
     * 
     * @return the log
     */
    static Logger.LogConfig getLogger() {
        return LOG;
    }
    
    /**
     * Gets the history list view.
     * 
     * @param activity
     *            the activity
     * @return the history list view
     */
    static ListView getHistoryListView(HistoryActivity activity) {
        return activity.historyListView;
    }
}
