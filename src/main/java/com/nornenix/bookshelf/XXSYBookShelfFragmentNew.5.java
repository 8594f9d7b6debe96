package com.nornenix.bookshelf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.RequiresApi;
import com.nornenix.R;
import com.nornenix.app.DataManager;
import com.nornenix.app.base.XXSYFragmentBase;
import com.nornenix.app.webservice.Entity.Book;
import com.nornenix.app.webservice.Entity.BookFolder;
import com.nornenix.app.webservice.Entity.BookMarkInfo;
import com.nornenix.app.webservice.Entity.User;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.BookMarkController;
import com.nornenix.bookread.ReadActivity;
import com.nornenix.bookread.ReadParams;
import com.nornenix.bookshelf.BookShelfAdapter;
import com.nornenix.bookshelf.BookshelfHistoryPresenter;
import com.nornenix.bookshelf.LocalBookAdapter;
import com.nornenix.bookshelf.adapter.ShelfCoverAdapter;
import com.nornenix.bookshelf.adapter.ShelfGridAdapter;
import com.nornenix.bookshelf.adapter.ShelfListAdapter;
import com.nornenix.bookshelf.adapter.ShelfSelectAdapter;
import com.nornenix.bookshelf.BookshelfPresenter;
import com.nornenix.bookshelf.HistoryController;
import com.nornenix.bookshelf.LocalController;
import com.nornenix.bookshelf.BookSelectListener;
import com.nornenix.bookshelf.scrollablelayoutlib.ScrollHelper;
import com.nornenix.bookshelf.views.BookItemClickListener;
import com.nornenix.bookshelf.views.BookViewClickListener;
import com.nornenix.bookshelf.views.BookshelfRefreshListener;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import com.nornenix.ActivityHelper;
import com.nornenix.SettingStore;
import com.nornenix.UserSession;
import com.nornenix.BookStorage;
import com.nornenix.FileUtils;
import com.nornenix.Logger;
import com.nornenix.view.sticky.ScrollableLayout;
import com.nornenix.view.widget.ShelfPopup;
import guide.lib.overlay.core.GuideConfig;
import guide.lib.overlay.core.model.GuideBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XXSYBookShelfFragmentNew extends XXSYFragmentBase implements AdapterView.OnItemClickListener,
        BookSelectListener, BookViewClickListener, AdapterView.OnItemLongClickListener, ScrollHelper.ShelfCallback,
        BookshelfRefreshListener, BookItemClickListener {
    public static final int MSG_ITEM_DELETE = 33619969;
    public static final int MSG_ITEM_UPDATE = 33619971;
    public static final int MSG_FOLDER_OPEN = 33619974;
    private static final int MSG_FOLDER_CLOSE = 33619975;
    /**
     * These four flags are static, so every instance shares them and they outlive this fragment;
     * openBook sets them.
     */
    public static boolean bookCollectChanged;
    public static boolean bookSetPending;
    public static int clickedPosition;
    public static boolean bookOpened;
    ImageView coverImage;
    private GridViewWithHeaderAndFooter bookGrid;
    private LinearLayout emptyLayout;
    private ListView listView;
    protected ImageView headerIcon;
    private ShelfListAdapter listAdapter;
    private ShelfGridAdapter gridAdapter;
    private BookshelfHistoryPresenter historyPresenter;
    private View headerView;
    private LinearLayout bottomLayout;
    private View contentView;
    int currentTab;
    private HistoryController historyController;
    private Animation menuCloseAnimation;
    private ShelfCoverAdapter coverAdapter;
    private ShelfSelectAdapter bookShelfAdapter;
    private LocalController categoryAdapter;
    private LocalBookAdapter listAdapterAlt;
    private BookShelfAdapter gridAdapterAlt;
    private SharedPreferences localBookPrefs;
    SharedPreferences.Editor localBookEditor;
    private TextView titleText2;
    private LinearLayout categoryLayout;
    private TextView hintText;
    private RelativeLayout searchLayout;
    private int shelfMode;
    User user;
    private SharedPreferences guidePrefs;
    private BookshelfPresenter favoritePresenter;
    private String[] categoryNames;
    private String[] bookMenuItems;
    private String[] sortLabels;
    private String[] collectMenuItems;
    private String[] groupNames;
    private String[] labelNames;
    private boolean isGridMode;
    private boolean batchMode;
    private ScrollableLayout scrollableLayout;
    private ArrayList<Book> shelfBooks;
    private ArrayList<Book> allBooks;
    private ArrayList<Book> favoriteBooks;
    List<BookFolder> bookFolders;
    private HashMap<String, ArrayList<Book>> folderBookMap;
    ArrayList<Book> selectedBooks;
    private ArrayList<Book> recentBooks;
    private ArrayList<Book> historyBooks;
    private ArrayList<Book> folderBooks;
    private String currentFolderName;
    ShelfPopup shelfPopup;

    // Removes the selected books from the logged-in user's bookcase on the server; the response is ignored.
    void deleteSelectedBooksFromBookcase() {
        StringBuilder builder = new StringBuilder();
        // A user whose Id is "0" sends no request, nor does a missing user or selection.
        if (selectedBooks != null && user != null && !"0".equals(user.Id)) {
            for (Book book : selectedBooks) {
                builder.append(book.Id + ",");
            }
            if (builder.toString().length() == 0) {
                return;
            }
            // Drops the trailing comma, so books 12 and 34 give "12,34". The empty check above
            // means this never runs on an empty builder.
            String bookIds = builder.toString().substring(0, builder.toString().length() - 1);
            // The result code and response are not read, and no local list is changed here.
            WebWrapper.deleteBookcase(new WebWrapper.DeleteBookcaseReq(user.Id, bookIds, 6),
                    new WebWrapper.DeleteBookcaseCb() {
                        @Override
                        public void onDeleteBookcase(int code, WebWrapper.DeleteBookcaseRsp rsp) {
                        }
                    });
        }
    }

    /**
     * Returns true when either the search or the category panel is visible, not only a folder.
     */
    public boolean hasCurrentFolder() {
        if ((searchLayout != null && searchLayout.getVisibility() == View.VISIBLE)
                || (categoryLayout != null && categoryLayout.getVisibility() == View.VISIBLE)) {
            return true;
        }
        return false;
    }

    /**
     * Counts books, not selected ones. filterType 0 counts shelf plus folder contents, 1 the shelf
     * only, 2 folder contents only, and any other value returns 0. For example, with 3 books in
     * allBooks, 2 plain books plus 1 folder in favoriteBooks, and a folder holding 4 books, type 0
     * gives 9, type 1 gives 5 and type 2 gives 4.
     */
    int countSelected(int filterType) {
        int count = 0;
        int folderCount = 0;
        // 书架数据
        if (filterType == 1 || filterType == 0) {
            if (allBooks != null) {
                count += allBooks.size();
            }

            // Folder entries in favoriteBooks are skipped here, but allBooks is added by size with
            // no such check.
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
                // Folders whose childCount is 0 are skipped even if folderBookMap holds books for
                // them. folderBookMap must be non-null once any folder has children.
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
                // Leaves the shelf-only total unchanged; folderCount is dropped.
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

    void openBook(int bookIndex, Book book) {
        dismissProgressDialog();
        bookOpened = true;

        // These static flags are set only in shelf mode 0 and only for books already in the
        // bookcase. Tab 2 marks the collection as changed; every other tab marks a pending set.
        if (DataManager.getInstance().isInBookcase(UserSession.getUserId(), book.Id) && shelfMode == 0) {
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
            // With no bookmark, reading starts at the first chapter file found on disk, in the
            // order getBookFiles returns. If none is found, the chapter id stays null. Progress
            // "0" and length "1" start at the beginning.
            String bookFilePath = BookStorage.getBookDir() + "/" + book.Id;
            boolean isFileExists = FileUtils.exists(bookFilePath);
            if (isFileExists) {
                // If getBookFiles throws, the exception is only printed and chapter, progress and
                // length are left unset.
                try {
                    List files = DataManager.getInstance().getBookFiles(book.Id);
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
        readParams.setSource("net");

        bundle.putSerializable("params", readParams);
        bundle.putSerializable("book", book);
        intent.putExtras(bundle);
        // Needs the fragment to be attached, since activity starts the reader and sets the exit
        // animation.
        intent.setClass(activity, ReadActivity.class);
        activity.startActivity(intent);
        ActivityHelper.overrideExitAnimation(activity);
    }

    /**
     * Closes one panel per call, with search checked before category. The keyboard is hidden only
     * when some view holds focus.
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
            // In batch mode, the open folder's selectedSize is rebuilt from folderBooks. The
            // folder is found by matching its Title to currentFolderName, so shelfBooks must be
            // non-null here.
            if (batchMode) {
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
                // Refreshes the view so the recounted folder selection shows.
                onRefreshProgress(0);
            }
        }
    }

    /**
     * Clears only the lists of the current shelfMode; any other mode only empties selectedBooks.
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
                    // Folder entries carry a count rather than a flag, so their selectedSize is
                    // reset instead.
                    if (book.isFolder) {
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
            if (historyBooks != null && historyBooks.size() > 0) {
                for (Book book : historyBooks) {
                    book.bookSelected = false;
                }
            }
        }
    }

    /**
     * The views used below (bookGrid, listView, titleText2, emptyLayout, coverImage) and
     * historyPresenter must already be assigned, because this method does not create them.
     */
    void initData(LayoutInflater inflater) {
        categoryNames = activity.getResources().getStringArray(R.array.fav_book_long_click_item);
        sortLabels = activity.getResources().getStringArray(R.array.fav_book_long_click_item_cancel);
        bookMenuItems = activity.getResources().getStringArray(R.array.fav_book_long_click_item_set);
        collectMenuItems = activity.getResources().getStringArray(R.array.his_book_long_click_item);
        groupNames = activity.getResources().getStringArray(R.array.his_book_long_click_item2);
        labelNames = activity.getResources().getStringArray(R.array.local_book_long_click_item);
        guidePrefs = activity.getSharedPreferences("guide", Activity.MODE_PRIVATE);
        isGridMode = SettingStore.isGridMode();
        shelfMode = SettingStore.getShelfMode();
        currentTab = SettingStore.getCurrentTab();
        user = UserSession.getCurrentUser();
        localBookPrefs = activity.getSharedPreferences("LocalBook", Activity.MODE_PRIVATE);
        // The editor is only created here; nothing is written or committed.
        localBookEditor = localBookPrefs.edit();

        favoritePresenter = new BookshelfPresenter(this, activity);
        historyController = new HistoryController(this, activity);
        categoryAdapter = new LocalController(this, activity);

        listAdapter = new ShelfListAdapter(activity);
        listAdapter.setCallback(this);
        gridAdapter = new ShelfGridAdapter(activity);
        gridAdapter.setListener(this);
        coverAdapter = new ShelfCoverAdapter(activity);
        bookShelfAdapter = new ShelfSelectAdapter(activity);
        gridAdapterAlt = new BookShelfAdapter(activity);
        listAdapterAlt = new LocalBookAdapter(activity);
        listAdapter.setBookItemClickListener(this);

        historyPresenter.setRefreshListener(this);
        bookShelfAdapter.setOnBookSelectListener(this);
        listAdapterAlt.setListener(this);

        if (isGridMode) {
            bookGrid.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            bookGrid.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        loadShelfRecommend();
        if (shelfMode == 0) {
            clickedPosition = 81;
            // A logged-out user sees a login prompt and an immediate refresh instead of a server
            // load.
            if (user == null || !user.bLogin) {
                titleText2.setText("登录");
                onRefreshProgress(0);
            } else {
                titleText2.setText("快去去书城逛逛");
                favoritePresenter.loadData();
            }
            // Argument order differs from mode order: mode 1 sets the third flag and mode 2 sets
            // the second.
            setTextViewSelected(true, false, false);
        }

        if (shelfMode == 1) {
            clickedPosition = 80;
            historyController.loadHistory();
            setTextViewSelected(false, false, true);
        }

        if (shelfMode == 2) {
            clickedPosition = 82;
            // Local mode hides the empty view before loading, unlike the other modes.
            emptyLayout.setVisibility(View.GONE);
            categoryAdapter.loadLocal();
            setTextViewSelected(false, true, false);
        }

        // Shown under the key "shelf_guide" and anchored to coverImage, so coverImage must be set
        // before this call.
        GuideConfig.forContext(activity).show("shelf_guide").setPriority(1)
                .addView(GuideBuilder.newBuilder().setTarget(coverImage).setLayout(R.layout.shelf_guide_sign)).build();
    }
}
