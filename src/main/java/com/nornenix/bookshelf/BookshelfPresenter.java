/*
 * Builds the signed-in user's bookshelf from the local data manager, merges it with the server's
 * bookcase and hands the result to a BookshelfRefreshListener. loadData and its aliases refresh
 * the user and folders and then call initData. initData posts a rebuild to the handler that makes
 * folder entries and pinned and grouped lists, and buildBookList then orders them into books by
 * sortType. The usual paths end by posting msgLoadDatabase, whose handler delivers every list to
 * the listener and, if no sync has started yet, uploads locally recorded favourites and reloads
 * the bookcase through loadBookcase. A book list handed in with msgNetFavBooks is diffed against
 * the cache, written to the database and regrouped into folders, and then the shelf is rebuilt.
 */
package com.nornenix.bookshelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornenix.app.AppGlobals;
import com.nornenix.bookshelf.InsertTimeComparator;
import com.nornenix.bookshelf.TitleComparator;
import com.nornenix.bookshelf.ReadTimeComparator;
import com.nornenix.bookshelf.TopDateComparator;
import com.nornenix.bookshelf.UpdateTimeComparator;
import com.nornenix.bookshelf.views.BookshelfRefreshListener;
import com.nornenix.login.LoginHelper;
import com.nornenix.SettingStore;
import com.nornenix.UserSession;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.Logger;
import com.nornenix.Logger.LogConfig;
import com.nornenix.ToastUtil;
import com.nornenix.bookshelf.adapter.ItemAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own BookcaseDataView and shelf loader. Its lists are fields shared by the
 * handler-run rebuild, the message handler and the async sort, and listGeneration tells the async
 * sort whether its snapshot is still current.
 */
public class BookshelfPresenter extends BasePresenter
        implements BookcaseDataView, ShelfDataLoader {

    /**
     * Set from UserSession in loadData and loadBookcase. initData does nothing until it is set and
     * logged in, and its Id keys the database and cache lookups.
     */
    private Entity.User user;
    /**
     * Reassigned by initData, loadData and msgNetFavBooks, and handed to the listener with the
     * other lists.
     */
    private List<Entity.BookFolder> folders;
    /**
     * Books of each folder keyed by folderName, kept in read-time order because that is the last
     * sort initData applies. A folder whose book list came back null is stored with null.
     */
    private HashMap<String, ArrayList<Entity.Book>> folderBooks;
    /**
     * The user's books as cached in the database; when this is empty, initData skips ordering and
     * delivers an empty books list.
     */
    private ArrayList<Entity.Book> cachedBooks;
    /**
     * The final shelf list filled by buildBookList, with pinned entries placed ahead of the rest.
     */
    private ArrayList<Entity.Book> books;

    private BookshelfRefreshListener refreshListener;
    private Activity activity;
    /**
     * 0 orders by insert time, 1 by update time and 2 by the saved order. It is re-read from
     * SettingStore on each initData run.
     */
    private int sortType;
    /**
     * Bumped on each initData run so that a sort started by sortNetBooksAsync for an earlier run
     * discards its result.
     */
    private int listGeneration;

    /**
     * Shelf entries standing for folders that hold books and have no topDate.
     */
    private ArrayList<Entity.Book> localBooks;
    /**
     * Group 0 of the data manager's grouped books, placed after the folder entries; group 1 goes
     * into topBooks instead.
     */
    private ArrayList<Entity.Book> matchedBooks;
    /**
     * Pinned entries: folders with a topDate plus group 1 of the grouped books.
     */
    private ArrayList<Entity.Book> topBooks;

    /**
     * Static, so it is shared by every presenter. syncFavBooksIfOnline sets it when it starts a
     * sync, and msgLoadDatabase starts a sync only while it is false, which stops later shelf
     * loads from starting another.
     */
    public static boolean synFavPending = false;
    public static boolean needRefresh = false;

    /**
     * Message codes dispatched by onHandleMessage; they must stay distinct.
     */
    private static final int msgInit = 0x04030000;
    /**
     * Posted once books is ready; handled by delivering every list to the listener.
     */
    private static final int msgLoadDatabase = 0x04030001;
    /**
     * Posted after the batch upload answers, whatever the outcome; handled by reloading the server
     * bookcase.
     */
    private static final int msgSynFavBook = 0x04030002;
    private static final int msgNoFavBooks = 0x04030003;
    /**
     * Carries in msg.obj the book list to diff against the cached books.
     */
    private static final int msgNetFavBooks = 0x04030004;

    /**
     * Every list starts empty, so callers can read the lists before the first load. sortType
     * starts at 2 until initData reads the stored setting.
     */
    public BookshelfPresenter(final BookshelfRefreshListener refreshListener, Activity activity) {
        this.books = new ArrayList<>();
        this.cachedBooks = new ArrayList<>();

        this.localBooks = new ArrayList<>();
        this.matchedBooks = new ArrayList<>();
        this.topBooks = new ArrayList<>();

        this.folders = new ArrayList<>();
        this.folderBooks = new HashMap<>();

        this.sortType = 2;

        this.refreshListener = refreshListener;
        this.activity = activity;
    }

    /**
     * Rebuilds every shelf list from the database for the current user. user must already be set
     * by loadData or loadBookcase; if it is null or logged out, nothing happens.
     */
    public void initData() {
        if (user != null && user.bLogin) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    localBooks.clear();
                    matchedBooks.clear();
                    folderBooks.clear();
                    books.clear();
                    topBooks.clear();
                    cachedBooks.clear();
                    folders.clear();
                    // Marks a new run so that sortNetBooksAsync drops any sort result from the run
                    // before.
                    listGeneration++;

                    sortType = SettingStore.getSortType();

                    Logger.info(logConfig, "initData: mCurrentSortedType:" + sortType);

                    cachedBooks = AppGlobals.getDataManager().getCachedBooks(user.Id);

                    folders = AppGlobals.getDataManager().getFolders(user.Id);
                    if (folders.size() > 0) {
                        for (int i = 0; i < folders.size(); i++) {
                            Entity.BookFolder folder = folders.get(i);

                            Logger.debug(logConfig, "title:" + folder.folderName + ";count:" + folder.childCount);

                            // Folders with no children get no shelf entry and are left out of
                            // folderBooks.
                            if (folder.childCount > 0) {

                                // A folder is shown as a pseudo-book flagged isFolder, whose size
                                // is the folder's child count and whose pin date is the folder's.
                                Entity.Book folderBook = new Entity.Book();
                                folderBook.Title = folder.folderName;
                                folderBook.folderName = folder.folderName;
                                folderBook.isFolder = true;
                                folderBook.size = folder.childCount;
                                folderBook.TopDate = folder.topDate;

                                //排序
                                ArrayList<Entity.Book> allBooks = AppGlobals.getDataManager().getFolderBooks(folder);
                                if (allBooks != null && allBooks.size() > 0) {
                                    // Each time is copied from whichever book that comparator puts
                                    // first, so the folder entry can be sorted alongside books by
                                    // the same comparators. The last sort is by read time, so that
                                    // is the order stored in folderBooks.
                                    sortBooks(1, allBooks);
                                    folderBook.UpdateTime = allBooks.get(0).UpdateTime;
                                    sortBooks(0, allBooks);
                                    folderBook.InsertTime = allBooks.get(0).InsertTime;
                                    sortBooks(2, allBooks);
                                    folderBook.readTime = allBooks.get(0).readTime;
                                }

                                // Stored even when the list is null or empty; in that case the
                                // folder entry keeps its default times.
                                folderBooks.put(folder.folderName, allBooks);

                                //书架局部加文件夹数据
                                if (TextUtils.isEmpty(folder.topDate)) {
                                    // Unpinned folders join localBooks; folders with a topDate go
                                    // to topBooks.
                                    localBooks.add(folderBook);
                                } else {
                                    topBooks.add(folderBook);
                                }
                            }
                        }
                    }

                    //书架局部加书籍数据
                    HashMap<Integer, ArrayList<Entity.Book>> matchedBooksList = AppGlobals.getDataManager().getGroupedBooks(user.Id);

                    // Group 0 replaces matchedBooks outright, while group 1 is appended to
                    // topBooks after the pinned folder entries.
                    matchedBooks = matchedBooksList.get(0);

                    ArrayList<Entity.Book> allTopBooks = matchedBooksList.get(1);
                    topBooks.addAll(allTopBooks);

                    // With no cached books, ordering is skipped and an empty books list goes out
                    // through msgLoadDatabase. The folder entries and grouped lists are still
                    // passed to the listener.
                    if (cachedBooks != null && cachedBooks.size() > 0) {
                        buildBookList();
                    } else {
                        // books can be replaced through the static setBooks, so it is checked for
                        // null before reuse.
                        if (books != null) {
                            books.clear();
                        } else {
                            books = new ArrayList<>();
                        }
                        postMessage(msgLoadDatabase, null);
                    }
                }
            });

        }
    }

    /**
     * These four entry points all run the same full reload through loadData.
     */
    public void loadFavorites() {
        loadData();
    }

    public void refreshBooks() {
        loadData();
    }

    public void refreshData() {
        loadData();
    }

    public void refresh() {
        loadData();
    }

    /** After a sort change: initData re-reads the sort type and rebuilds the lists. */
    public void reloadBooks() {
        initData();
    }

    /** Pull to refresh: fetch the bookcase from the server. */
    public void reloadShelf() {
        loadBookcase();
    }

    /**
     * Fetches the user's bookcase from the server. Most paths of synFavBooks end here, whether or
     * not anything was uploaded.
     */
    public void loadBookcase() {
        // Re-read on every call so that a change of account is picked up before fetching.
        user = UserSession.getCurrentUser();

        // An Id of "0" is treated as no logged-in user. The refresh indicator is ended and login
        // is opened instead of a fetch.
        if ("0".equals(user.Id)) {
            refreshListener.onRefreshComplete();

            new LoginHelper(activity);
        } else {
            // Requests the bookcase for this user with the fixed arguments 0 and 99999. The
            // response goes to BookcaseListCallback, which is given this presenter.
            WebWrapper.getBookcaseList(new WebWrapper.GetBookcaseListReq(user.Id, 0, 99999), new BookcaseListCallback(this));
        }
    }

    //同步(收藏)书籍信息
    private void synFavBooks() {
        // Uploads the book Ids recorded locally as favourites for this user, then reloads the
        // bookcase. The records live in the syn_fav_book preferences: syn_book holds
        // comma-separated book Ids, and the key for each book Id holds comma-separated user Ids.
        try {
            Logger.debug(logConfig, "synFavBook executing");

            SharedPreferences prefs = activity.getSharedPreferences("syn_fav_book", Context.MODE_PRIVATE);
            String bookIds = prefs.getString("syn_book", "");

            Logger.debug(logConfig, "synFavBook: bookId:" + bookIds);

            // An empty or missing list means there is nothing to upload, so the bookcase is
            // reloaded straight away.
            if (TextUtils.isEmpty(bookIds)) {
                loadBookcase();
            } else {

                String[] allbookIds;

                if (bookIds.contains(",")) {
                    allbookIds = bookIds.split(",");
                } else {
                    allbookIds = new String[]{bookIds};
                }

                StringBuilder sb = new StringBuilder();

                for (String bookId : allbookIds) {
                    String userId = prefs.getString(bookId, "");

                    Logger.debug(logConfig, "synBook: bookId:" + bookId + "; userId:" + userId);

                    // A book is synced for this user when its stored value lists the user's Id
                    // as an exact entry.
                    if (!TextUtils.isEmpty(userId) && Arrays.asList(userId.split(",")).contains(user.Id)) {
                        sb.append(bookId).append(",");
                    }
                }

                // No recorded book belongs to this user, so nothing is uploaded.
                if (TextUtils.isEmpty(sb.toString())) {
                    loadBookcase();
                } else {

                    // Cuts the trailing comma. Example: syn_book "a,b", key a "u1,u2", key b "u3"
                    // and user u2 give sb "a,", which becomes the single Id a.
                    bookIds = sb.toString().substring(0, sb.toString().length() - 1);

                    if (bookIds.contains(",")) {
                        allbookIds = bookIds.split(",");
                    } else {
                        allbookIds = new String[]{bookIds};
                    }

                    // Final copies for the callback, which runs later, after a load may have
                    // replaced user. Records are cleared for the user who uploaded.
                    final String[] syncedIds = allbookIds;
                    final String syncUserId = user.Id;

                    // Only the BatchSetBookcaseCb result drives what happens next; the
                    // SetBookcaseCb callback is left empty.
                    WebWrapper.batchSetBookcase(new WebWrapper.BatchSetBookcaseReq(user.Id, allbookIds, 0), new WebWrapper.BatchSetBookcaseCb() {
                        @Override
                        public void onBatchSetBookcase(boolean bSuccess, String msg) {
                            if (bSuccess) {
                                for (String bookId : syncedIds) {
                                    // Local records are cleared only once the batch call
                                    // succeeds, so a failed call leaves them for a later sync.
                                    com.nornenix.NetworkUtil.clearSynRecord(bookId, syncUserId);
                                }
                            }
                            // Reloads the bookcase whether or not the batch call succeeded;
                            // msg is not checked.
                            postMessage(msgSynFavBook, null);
                        }
                    }, new WebWrapper.SetBookcaseCb() {
                        @Override
                        public void onSetBookcase(int errCode, WebWrapper.SetBookcaseRsp rsp) {

                        }
                    });
                }
            }
        } catch (Throwable e) {
            // On any failure, with no activity or no network the empty-shelf hint is updated
            // only when the shelf is empty; otherwise the bookcase is reloaded.
            if (activity == null || !com.nornenix.NetworkUtil.isNetworkAvailable()) {
                if (books == null || books.size() == 0) {
                    refreshListener.updateEmptyHint();
                }
            } else {
                loadBookcase();
            }
        }
    }

    /**
     * Tags logs with the simple class name at Logger's default level. Other classes of the package
     * reach it through getLogConfig.
     */
    private static final LogConfig logConfig = new LogConfig() {
        @Override
        public String tag() {
            return BookshelfPresenter.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return Logger.DEFAULT_LEVEL;
        }
    };

    static LogConfig getLogConfig() {
        return logConfig;
    }

    /**
     * Package-level accessors let other classes in the package read or replace books without a
     * public getter.
     */
    static ArrayList<Entity.Book> getBooks(BookshelfPresenter presenter) {
        return presenter.books;
    }

    /**
     * Replaces the list object itself, so later builds clear and fill the new list.
     */
    static void setBooks(BookshelfPresenter presenter, ArrayList<Entity.Book> books) {
        presenter.books = books;
    }

    /** The books cached on this device, saved again when the server's bookcase comes back empty. */
    static ArrayList<Entity.Book> getBooksToSave(BookshelfPresenter presenter) {
        return presenter.cachedBooks;
    }

    /** The presenter is its own loading view: it passes the state on to the refresh listener. */
    static BookcaseDataView getView(BookshelfPresenter presenter) {
        return presenter;
    }

    /**
     * The BookcaseDataView methods forward to the refresh listener; refreshShelf passes 0.
     */
    @Override
    public void refreshShelf() {
        refreshListener.onShelfRefreshed(0);
    }

    @Override
    public void updateEmptyHint() {
        refreshListener.updateEmptyHint();
    }

    /**
     * An unchecked cast whose target type is inferred from the assignment. Because of erasure, a
     * wrong object fails with ClassCastException at the caller's assignment, not inside this
     * method.
     */
    private static <T> T cast(Object object) {
        @SuppressWarnings("unchecked") T t = (T) object;
        return t;
    }

    @Override
    public void onHandleMessage(Message msg) {
        switch (msg.what) {
            case msgNoFavBooks:
                Logger.debug(logConfig, "onHandleMessage: NO_FAV_BOOKS");
                refreshListener.onShelfRefreshed(0);
                break;
            case msgNetFavBooks:
                Logger.debug(logConfig, "onHandleMessage: NET_FAV_BOOKS");

                ArrayList<Entity.Book> netFavBooks = cast(msg.obj);

                //分类
                HashMap<Integer, ArrayList<Entity.Book>> netFavBooksList = classifyBooks(cachedBooks, netFavBooks);

                // Diff of cached against new: shared books, taken from the new list, are updated;
                // books only in the cache are deleted; books only in the new list are inserted.
                AppGlobals.getDataManager().updateBooks(netFavBooksList.get(0), user.Id);

                AppGlobals.getDataManager().deleteBooks(netFavBooksList.get(1));

                AppGlobals.getDataManager().insertBooks(netFavBooksList.get(2), user.Id);

                // Re-reads the database after the writes into a local that shadows the field. The
                // field itself is refreshed by initData at the end.
                ArrayList<Entity.Book> cachedBooks = AppGlobals.getDataManager().getCachedBooks(user.Id);

                folders = AppGlobals.getDataManager().getFolders(user.Id);

                // Puts each book in the first folder whose dash-separated bookIds lists its Id.
                // Pinned books, and books that no folder lists, are moved to the folder named 未分类.
                for (Entity.Book sBook : cachedBooks) {
                    boolean bExistsInFolder = false;

                    for (Entity.BookFolder aFolder : folders) {
                        if (aFolder != null && !TextUtils.isEmpty(aFolder.bookIds)) {
                            if (Arrays.asList(aFolder.bookIds.split("-")).contains(sBook.Id) && TextUtils.isEmpty(sBook.TopDate)) {
                                AppGlobals.getDataManager().moveBookToFolder(sBook, aFolder.folderName);
                                bExistsInFolder = true;
                                break;
                            }
                        }
                    }

                    if (!bExistsInFolder) {
                        AppGlobals.getDataManager().moveBookToFolder(sBook, "未分类");
                    }
                }

                //更新文件夹中的书籍
                if (folders != null && folders.size() > 0) {
                    // Rewrites each folder's membership from the books it now holds, counting only
                    // unpinned ones. A folder with no books, or with only pinned ones, is deleted.
                    for (int i = 0; i < folders.size(); i++) {
                        ArrayList<Entity.Book> allBooks = AppGlobals.getDataManager().getFolderBooks(folders.get(i));

                        if (allBooks == null || allBooks.size() <= 0) {
                            if (i < folders.size()) {
                                AppGlobals.getDataManager().deleteFolder(folders.get(i));
                            }
                            continue;
                        }

                        // Example: books x, pinned y and z build "-x-z", which is stored as
                        // bookIds "x-z" with childCount 2.
                        StringBuilder sbIds = new StringBuilder();

                        for (Entity.Book book : allBooks) {
                            if (TextUtils.isEmpty(book.TopDate)) {
                                sbIds.append("-").append(book.Id);
                            }
                        }

                        if (TextUtils.isEmpty(sbIds.toString()) || !sbIds.toString().contains("-")) {
                            if (i < folders.size()) {
                                AppGlobals.getDataManager().deleteFolder(folders.get(i));
                            }
                            continue;
                        }

                        String strIds = sbIds.toString().substring(1);

                        if (i < folders.size()) {
                            Entity.BookFolder folder = folders.get(i);
                            folder.childCount = strIds.split("-").length;
                            folder.bookIds = strIds;
                            AppGlobals.getDataManager().updateFolder(folder);
                        }
                    }

                    // Reloaded after the deletes and updates, then saved as JSON to the
                    // nornenix/folder cache. loadData restores folders from that cache when the
                    // database has none.
                    folders = AppGlobals.getDataManager().getFolders(user.Id);

                    //保存文件夹
                    com.nornenix.NetworkUtil.writeCache(new Gson().toJson(folders), user.Id, "nornenix/folder");
                } else {
                    //清除文件夹
                    com.nornenix.NetworkUtil.writeCache(null, user.Id, "nornenix/folder");
                }
                //刷新
                initData();
                break;
            case msgLoadDatabase:
                Logger.debug(logConfig, "onHandleMessage: LOAD_DATABASE_RSP");

                // Only the saved-order mode keeps a snapshot. books is written in its current
                // order as JSON to nornenix/sort for buildBookList to read back, and an empty
                // shelf clears the snapshot.
                if (sortType == 2) {
                    if (books != null && books.size() > 0) {
                        com.nornenix.NetworkUtil.writeCache(new Gson().toJson(books), UserSession.getCurrentUserId(), "nornenix/sort");
                    } else {
                        com.nornenix.NetworkUtil.writeCache(null, UserSession.getCurrentUserId(), "nornenix/sort");
                    }
                }

                // Delivers the list objects the presenter itself keeps, with 0, and then ends the
                // refresh.
                refreshListener.onRefreshData(0, topBooks, localBooks, matchedBooks, folders, folderBooks, books);

                refreshListener.onShelfRefreshed(0);

                if (!synFavPending) {
                    syncFavBooksIfOnline();
                }
                break;
            case msgSynFavBook:
                Logger.debug(logConfig, "onHandleMessage: SYN_FAV_BOOK");
                loadBookcase();
                break;
            default:
                break;
        }
    }

    @Override
    public void loadData() {
        if (folders != null) {
            folders.clear();
        }

        user = UserSession.getCurrentUser();

        //获取本地文件夹
        folders = AppGlobals.getDataManager().getFolders(user.Id);

        //清除无效的排序缓存
        if (user.bLogin) {
            // The saved order is checked only for logged-in users. An invalid snapshot is cleared
            // so that buildBookList falls back to sorting.
            String bookID = com.nornenix.NetworkUtil.readCache(UserSession.getCurrentUserId(), "nornenix/sort");
            if (!TextUtils.isEmpty(bookID)) {
                if (!com.nornenix.NetworkUtil.isValidCache(bookID)) {
                    com.nornenix.NetworkUtil.writeCache(null, UserSession.getCurrentUserId(), "nornenix/sort");
                }
            }
        }

        //如果本地文件夹存在，就不需要恢复了；否则，从保存的文件夹数据恢复
        if (folders.size() > 0) {
            Logger.debug(logConfig, "不需要恢复文件夹");

        } else {
            String netFolders = com.nornenix.NetworkUtil.readCache(user.Id, "nornenix/folder");
            if (!TextUtils.isEmpty(netFolders)) {
                // The JSON is the folder list written after msgNetFavBooks. It is saved to the
                // database and read back, so folders holds the database's objects.
                ArrayList<Entity.BookFolder> allFolders = new Gson().fromJson(netFolders, new TypeToken<List<Entity.BookFolder>>() {
                }.getType());
                if (allFolders != null && allFolders.size() > 0) {
                    AppGlobals.getDataManager().saveFolders(allFolders);

                    folders = AppGlobals.getDataManager().getFolders(user.Id);
                }
            }
        }

        initData();
    }

    /**
     * Fills books from topBooks, localBooks and matchedBooks in the order sortType selects, pinned
     * entries first, and posts msgLoadDatabase either directly or from the async sort. For any
     * sortType other than 0, 1 or 2, books stays empty and nothing is posted.
     */
    private void buildBookList() {
        books.clear();

        // Types 0 and 1 differ only in the key. Pinned entries are sorted by insert (or update)
        // time, then folder entries and grouped books are sorted together by the same key.
        if (sortType == 0) {
            if (topBooks != null && topBooks.size() > 0) {
                sortBooks(0, topBooks);
                books.addAll(topBooks);
            }

            ArrayList<Entity.Book> allLocalBooks = new ArrayList<>();

            if (localBooks != null && localBooks.size() > 0) {
                allLocalBooks.addAll(localBooks);
            }

            if (matchedBooks != null && matchedBooks.size() > 0) {
                allLocalBooks.addAll(matchedBooks);
            }

            if (allLocalBooks.size() > 0) {
                sortBooks(0, allLocalBooks);
                books.addAll(allLocalBooks);
            }

            postMessage(msgLoadDatabase, null);
        } else if (sortType == 1) {
            if (topBooks != null && topBooks.size() > 0) {
                sortBooks(1, topBooks);
                books.addAll(topBooks);
            }

            ArrayList<Entity.Book> allLocalBooks = new ArrayList<>();

            if (localBooks != null && localBooks.size() > 0) {
                allLocalBooks.addAll(localBooks);
            }

            if (matchedBooks != null && matchedBooks.size() > 0) {
                allLocalBooks.addAll(matchedBooks);
            }

            if (allLocalBooks.size() > 0) {
                sortBooks(1, allLocalBooks);
                books.addAll(allLocalBooks);
            }

            postMessage(msgLoadDatabase, null);
        } else if (sortType == 2) {

            //读取保存的排序结果
            String strContent = com.nornenix.NetworkUtil.readCache(UserSession.getCurrentUserId(), "nornenix/sort");
            // An invalid snapshot is cleared and treated as missing.
            if (!TextUtils.isEmpty(strContent)) {
                if (!com.nornenix.NetworkUtil.isValidCache(strContent)) {
                    com.nornenix.NetworkUtil.writeCache(null, UserSession.getCurrentUserId(), "nornenix/sort");
                    strContent = null;
                }
            }

            // With no snapshot, pinned entries go first by pin date, then folder entries in build
            // order, then grouped books. The grouped books are sorted by update time on a
            // background thread, and that path posts msgLoadDatabase itself.
            if (TextUtils.isEmpty(strContent)) {
                if (topBooks != null && topBooks.size() > 0) {
                    sortBooks(3, topBooks);
                    books.addAll(topBooks);
                }

                if (localBooks != null && localBooks.size() > 0) {
                    books.addAll(localBooks);
                }

                if (matchedBooks != null && matchedBooks.size() > 0) {
                    sortNetBooksAsync();
                } else {
                    postMessage(msgLoadDatabase, null);
                }
            } else {
                // With a snapshot, its order is kept, but it is reconciled with the current lists
                // so that added and removed books show.
                ArrayList<Entity.Book> netBooks = new Gson().fromJson(strContent, new TypeToken<ArrayList<Entity.Book>>() {
                }.getType());

                ArrayList<Entity.Book> topNetBooks = new ArrayList<>();
                ArrayList<Entity.Book> normalNetBooks = new ArrayList<>();

                for (Entity.Book book : netBooks) {
                    if (TextUtils.isEmpty(book.TopDate)) {
                        normalNetBooks.add(book);
                    } else {
                        topNetBooks.add(book);
                    }
                }

                // classifyBooks(saved, current) yields the current objects of books found in both,
                // in saved order, as key 0, and current books missing from the snapshot as key 2.
                // Saved books no longer present are dropped. Example: saved [A pinned, B, C],
                // pinned now [A, D] and others now [B, E] give D, A, E, B.
                HashMap<Integer, ArrayList<Entity.Book>> topNetBooksList = classifyBooks(topNetBooks, topBooks);

                ArrayList<Entity.Book> netTopBooks = topNetBooksList.get(2);

                // Newly pinned entries come first, sorted by pin date.
                if (netTopBooks.size() > 0) {
                    sortBooks(3, netTopBooks);
                    books.addAll(netTopBooks);
                }

                ArrayList<Entity.Book> netCommonBooks = topNetBooksList.get(0);

                books.addAll(netCommonBooks);

                ArrayList<Entity.Book> allNetBooks = new ArrayList<>();

                allNetBooks.addAll(localBooks);
                allNetBooks.addAll(matchedBooks);

                HashMap<Integer, ArrayList<Entity.Book>> normalNetBooksList = classifyBooks(normalNetBooks, allNetBooks);

                ArrayList<Entity.Book> topMatchedNetBooks = normalNetBooksList.get(2);

                // New unpinned entries are sorted by insert time and placed ahead of those already
                // in the snapshot.
                sortBooks(0, topMatchedNetBooks);

                books.addAll(topMatchedNetBooks);

                ArrayList<Entity.Book> commonMatchedNetBooks = normalNetBooksList.get(0);

                books.addAll(commonMatchedNetBooks);

                postMessage(msgLoadDatabase, null);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void sortNetBooksAsync() {
        final ArrayList<Entity.Book> toSort = new ArrayList<>(matchedBooks);
        final int generation = listGeneration;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                sortBooks(1, toSort);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // initData has run since this sort began, so its lists are newer, and appending
                // this result would mix the two runs.
                if (generation != listGeneration) {
                    return;
                }
                // The sorted copy replaces matchedBooks' contents and is appended after the pinned
                // and folder entries already in books.
                matchedBooks.clear();
                matchedBooks.addAll(toSort);
                books.addAll(matchedBooks);

                postMessage(msgLoadDatabase, null);
            }
        }.execute();
    }

    // 排序失败时改用旧版归并排序重试，仍失败则保持原顺序
    /** The fragment hands a folder's books over to be put in the given order (sortBooks). */
    public void setBooks(int sortedType, ArrayList<Entity.Book> books) {
        sortBooks(sortedType, books);
    }

    /**
     * Sorts in place. If Collections.sort throws, as TimSort does with IllegalArgumentException
     * when a comparator breaks its contract, the legacy merge sort property is set for the whole
     * process and ItemAdapter.insertionSort is tried. Anything thrown by that fallback is
     * swallowed, and the list keeps whatever order it has.
     */
    public void sortBooks(int sortedType, ArrayList<Entity.Book> books) {
        // Type 0 sorts by insert time, 1 by update time, 2 by read time, 3 by pin date and 4 with
        // TitleComparator. Any other value leaves the list as it is.
        switch (sortedType) {
            case 0:
                try {
                    Collections.sort(books, new InsertTimeComparator());
                } catch (Exception e) {
                    try {
                        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                        ItemAdapter.insertionSort(books, new InsertTimeComparator());
                    } catch (Throwable ignored) {
                    }
                }
                break;
            case 1:
                try {
                    Collections.sort(books, new UpdateTimeComparator());
                } catch (Exception e) {
                    try {
                        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                        ItemAdapter.insertionSort(books, new UpdateTimeComparator());
                    } catch (Throwable ignored) {
                    }
                }
                break;
            case 2:
                try {
                    Collections.sort(books, new ReadTimeComparator());
                } catch (Exception e) {
                    try {
                        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                        ItemAdapter.insertionSort(books, new ReadTimeComparator());
                    } catch (Throwable ignored) {
                    }
                }
                break;
            case 3:
                try {
                    Collections.sort(books, new TopDateComparator());
                } catch (Exception e) {
                    try {
                        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                        ItemAdapter.insertionSort(books, new TopDateComparator());
                    } catch (Throwable ignored) {
                    }
                }
                break;
            case 4:
                try {
                    Collections.sort(books, new TitleComparator());
                } catch (Exception e) {
                    try {
                        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                        ItemAdapter.insertionSort(books, new TitleComparator());
                    } catch (Throwable ignored) {
                    }
                }
                break;
            default:
                break;
        }
    }

    // 0: 两个列表都有（取第二个列表中的对象），1: 仅第一个列表有，2: 仅第二个列表有
    private HashMap<Integer, ArrayList<Entity.Book>> classifyBooks(ArrayList<Entity.Book> netBooks, ArrayList<Entity.Book> localBooks) {
        // Membership is tested with Book.equals through contains, while the kept object is found
        // by folderName for folders and by Id otherwise. An equal book that matches neither way
        // lands in no group. Keys 0 and 1 follow the first list's order and key 2 the second's,
        // and the cost grows with the product of the two sizes.
        HashMap<Integer, ArrayList<Entity.Book>> classifiedBooks = new HashMap<Integer, ArrayList<Entity.Book>>();

        ArrayList<Entity.Book> netNoLocalBookList = new ArrayList<>();

        ArrayList<Entity.Book> localNoNetBookList = new ArrayList<>();

        ArrayList<Entity.Book> sameBookList = new ArrayList<>();

        for (Entity.Book netBook : netBooks) {
            boolean isExists = localBooks.contains(netBook);
            if (!isExists) {
                localNoNetBookList.add(netBook);
            } else {
                if (netBook.isFolder) {
                    for (Entity.Book book : localBooks) {
                        if (netBook.folderName.equals(book.folderName)) {
                            sameBookList.add(book);
                            break;
                        }
                    }
                } else {
                    for (Entity.Book book : localBooks) {
                        if (netBook.Id.equals(book.Id)) {
                            sameBookList.add(book);
                            break;
                        }
                    }
                }
            }
        }

        for (Entity.Book localBook : localBooks) {
            boolean isExists = netBooks.contains(localBook);
            if (!isExists) {
                netNoLocalBookList.add(localBook);
            }
        }

        classifiedBooks.put(0, sameBookList);
        classifiedBooks.put(1, localNoNetBookList);
        classifiedBooks.put(2, netNoLocalBookList);

        return classifiedBooks;
    }

    /**
     * Sets synFavPending before syncing, so later msgLoadDatabase runs skip the sync. Offline with
     * a null books, the toast is shown rather than the empty hint.
     */
    public void syncFavBooksIfOnline() {
        if (com.nornenix.NetworkUtil.isNetworkAvailable()) {
            synFavPending = true;
            synFavBooks();
        } else {
            // Offline, an empty shelf just updates its hint. A non-empty one keeps its data and a
            // toast reports that favourites were not synced.
            if (books != null && books.size() == 0) {
                refreshListener.updateEmptyHint();
            } else {
                ToastUtil.show("网络错误，收藏书籍未同步成功");
            }
        }
    }
}
