package com.nornenix.bookshelf;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.XXSYMainActivity;
import com.nornenix.app.base.XXSYFragmentBase;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookshelf.BookShelfAdapter;
import com.nornenix.bookshelf.adapter.GridItemAdapter;
import com.nornenix.bookshelf.adapter.HistoryGridAdapter;
import com.nornenix.bookshelf.adapter.HistoryListAdapter;
import com.nornenix.bookshelf.adapter.ItemAdapter;
import com.nornenix.bookshelf.LocalBookAdapter;
import com.nornenix.bookshelf.LongClickMenuAdapter;
import com.nornenix.bookshelf.adapter.ShelfGridAdapter;
import com.nornenix.bookshelf.adapter.ShelfListAdapter;
import com.nornenix.bookshelf.BookSelectListener;
import com.nornenix.bookshelf.BookshelfPresenter;
import com.nornenix.bookshelf.HistoryController;
import com.nornenix.bookshelf.LocalController;
import com.nornenix.bookshelf.scrollablelayoutlib.ScrollableHelper;
import com.nornenix.bookshelf.views.BookItemClickListener;
import com.nornenix.bookshelf.views.BookViewClickListener;
import com.nornenix.bookshelf.views.BookshelfRefreshListener;
import com.nornenix.FileUtils;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.view.sticky.ScrollableLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment for three shelves chosen by shelfMode (0 favorite, 1 history, 2 local), each shown as
 * grid or list by isGridMode. The click handlers get the book from the row's view tag, so the
 * holder type cast must match both shelfMode and isGridMode.
 */
public class XXSYBookShelfFragmentNew extends XXSYFragmentBase implements AdapterView.OnItemClickListener,
        BookSelectListener, BookViewClickListener, AdapterView.OnItemLongClickListener, ScrollableHelper.ShelfCallback,
        BookshelfRefreshListener, BookItemClickListener {
    private static final int MSG_ITEM_ACTION_BASE = 33619968;
    private static final int MSG_ITEM_RENAME = 33619972;
    public static final int MSG_SEARCH = 33619979;
    /**
     * These static flags are set outside this fragment and read in onResume. Each one is cleared
     * only when the current shelfMode matches. Otherwise it stays set until a resume happens in
     * the matching mode.
     */
    public static boolean bookCollectChanged;
    public static boolean bookSetPending;
    public static boolean bookOpened;
    public static boolean isFirstLoad;
    public static boolean isShelfLoaded;
    protected TextView titleText;
    private ShelfListAdapter shelfListAdapter;
    private ShelfGridAdapter shelfGridAdapter;
    private ItemAdapter itemAdapter;
    private GridItemAdapter gridItemAdapter;
    private View menuBackdrop;
    private HistoryController historyController;
    private HistoryGridAdapter historyGridAdapter;
    private HistoryListAdapter historyListAdapter;
    private LocalController categoryAdapter;
    private LocalBookAdapter listAdapterAlt;
    private BookShelfAdapter gridAdapterAlt;
    private CountDownTimer autoHideTimer;
    private LinearLayout categoryLayout;
    private TextView accountText;
    private ShelfGridAdapter.BookViewHolder bookActionListener;
    private ShelfListAdapter.ItemHolder currentListFolderTag;
    private HistoryGridAdapter.ViewHolder shelfPresenter;
    private HistoryListAdapter.ViewHolder bookSyncPresenter;
    private int shelfMode;            // 0: favorite, 1: history, 2: local
    private BookShelfAdapter.BookItemHolder recommendPresenter;
    Entity.User user;
    private LocalBookAdapter.ViewHolder listPresenter;
    private LongClickMenuAdapter bookInfoAdapter;
    private BookshelfPresenter favoritePresenter;
    private String[] bookMenuItems;
    private String[] sortLabels;
    private String[] collectMenuItems;
    private String[] groupNames;
    private String[] labelNames;
    private boolean isGridMode;
    private long lastClickTime;
    private boolean batchMode;
    Entity.BookFolder currentFolder;
    private ScrollableLayout scrollableLayout;
    private ArrayList<Entity.Book> shelfBooks;
    private ArrayList<Entity.Book> bookItems;
    private ArrayList<Entity.Book> allBooks;
    private ArrayList<Entity.Book> favoriteBooks;
    List<Entity.BookFolder> bookFolders;
    private HashMap<String, ArrayList<Entity.Book>> folderBookMap;
    private ArrayList<Entity.Book> recentBooks;
    private ArrayList<Entity.Book> historyBooks;

    /**
     * A tag of the wrong holder type, or a null book, throws here. The catch of Throwable below
     * swallows it, so the click is silently dropped.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        try {
            Logger.info(LOG, "Fav onItemClick pos:" + pos);
            if (shelfMode == 0) {
                Entity.Book book;
                if (isGridMode) {
                    bookActionListener = (ShelfGridAdapter.BookViewHolder) view.getTag();
                    book = bookActionListener.book;
                    // Folder entries on the favorite shelf are ignored by item click, in batch
                    // mode as well.
                    if (book.isFolder) {
                        return;
                    }

                    // The checkbox state is copied into book.bookSelected so the selection
                    // survives view recycling. The activity and the select-all text are updated
                    // from the same state.
                    if (batchMode) {
                        bookActionListener.checkBox.toggle();
                        Logger.debug(LOG, "favBook: onItemClick: editState:" + batchMode + ",box checkState:" + bookActionListener.checkBox.isChecked());
                        bookActionListener.book.bookSelected = bookActionListener.checkBox.isChecked();

                        bookActionListener.selectMark.setSelected(!bookActionListener.checkBox.isChecked());
                        ((XXSYMainActivity) activity).setBatchSelected(bookActionListener.checkBox.isChecked());
                        updateSelectAllText();

                    } else {

                        // Only the favorite shelf stamps readTime before opening. The history
                        // shelf opens books without changing it.
                        book.readTime = NetworkUtil.getCurrentTime();
                        loadCatalogThenOpen(view, pos, book, true, false,0, 0);
                    }
                } else {
                    currentListFolderTag = (ShelfListAdapter.ItemHolder) view.getTag();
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
                if (isGridMode) {
                    shelfPresenter = cast(view.getTag());
                    book = shelfPresenter.book;

                    if (batchMode) {
                        shelfPresenter.checkBox.toggle();
                        Logger.debug(LOG, "history grid: onItemClick: editState:" + batchMode + ",box checkState:" + shelfPresenter.checkBox.isChecked());
                        shelfPresenter.book.bookSelected = shelfPresenter.checkBox.isChecked();

                        shelfPresenter.selectMark.setSelected(!shelfPresenter.checkBox.isChecked());
                        ((XXSYMainActivity) activity).setBatchSelected(shelfPresenter.checkBox.isChecked());
                        updateSelectAllText();
                    } else {
                        loadCatalogThenOpen(view, pos, book, true, false, 0, 0);
                    }

                } else {
                    bookSyncPresenter = cast(view.getTag());
                    book = bookSyncPresenter.book;

                    if (batchMode) {
                        bookSyncPresenter.checkBox.toggle();
                        Logger.debug(LOG, "history list: onItemClick: editState:" + batchMode + ",box checkState:" + bookSyncPresenter.checkBox.isChecked());
                        bookSyncPresenter.book.bookSelected = bookSyncPresenter.checkBox.isChecked();
                        ((XXSYMainActivity) activity).setBatchSelected(bookSyncPresenter.checkBox.isChecked());
                        updateSelectAllText();
                    } else {
                        loadCatalogThenOpen(view, pos, book, true, false,0,0);
                    }
                }

            } else if (shelfMode == 2) {
                Entity.Book book;
                if (isGridMode) {
                    recommendPresenter = (BookShelfAdapter.BookItemHolder) cast(view.getTag());
                    book = recommendPresenter.book;
                    // 批量操作
                    if (batchMode) {
                        // On the local shelf, position 0 is the import entry rather than a book.
                        // In batch mode it only shows a hint and cannot be selected.
                        if (pos == 0) {
                            ToastUtil.showRes(R.string.local_scan_editstate_hint);
                        } else {
                            recommendPresenter.checkBox.toggle();
                            Logger.debug(LOG, "history grid: onItemClick: editState:" + batchMode + ",box checkState:" + recommendPresenter.checkBox.isChecked());
                            recommendPresenter.book.bookSelected = recommendPresenter.checkBox.isChecked();
                            recommendPresenter.selectMark.setSelected(!recommendPresenter.checkBox.isChecked());
                            ((XXSYMainActivity) activity).setBatchSelected(recommendPresenter.checkBox.isChecked());
                            updateSelectAllText();
                        }
                    } else {
                        if (pos == 0) {
                            showAddBookDialog();
                        } else {
                            // A local book opens only if its file still exists at bookPath.
                            // Otherwise a toast is shown and nothing opens.
                            if (FileUtils.exists(book.bookPath)) {
                                goToRead(book);
                            } else {
                                ToastUtil.show("此书已删除或损坏");
                            }
                        }
                    }

                } else {
                    listPresenter = (LocalBookAdapter.ViewHolder) cast(view.getTag());
                    book = listPresenter.book;
                    if (batchMode) {
                        if (pos == 0) {
                            ToastUtil.showRes(R.string.local_scan_editstate_hint);
                        } else {
                            listPresenter.checkBox.toggle();
                            Logger.debug(LOG, "history list: onItemClick: editState:" + batchMode + ",box checkState:" + listPresenter.checkBox.isChecked());
                            listPresenter.book.bookSelected = listPresenter.checkBox.isChecked();
                            ((XXSYMainActivity) activity).setBatchSelected(listPresenter.checkBox.isChecked());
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
     * Always returns true, so the long press is consumed and no item click follows it. No menu is
     * built while batch mode is on.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
        if (batchMode) {
            ToastUtil.show("取消编辑状态后重试");
        } else {
            Entity.Book book;
            if (shelfMode == 0) {
                if (isGridMode) {
                    ShelfGridAdapter.BookViewHolder vh = (ShelfGridAdapter.BookViewHolder) view.getTag();
                    book = vh.book;
                } else {
                    book = ((ShelfListAdapter.ItemHolder) view.getTag()).book;
                }

                // Only the favorite shelf checks for a null book, and folders get no long-press
                // menu. On the history and local shelves a null book throws when IsCollect or the
                // menu is read.
                if (book != null && !book.isFolder) {
                    dismissPendingOp();

                    // 如果book有置顶日期，则调用置顶选项
                    if (TextUtils.isEmpty(book.TopDate)) {
                        bookInfoAdapter = new LongClickMenuAdapter(activity, bookMenuItems, book, pos);
                    } else {
                        bookInfoAdapter = new LongClickMenuAdapter(activity, sortLabels, book, pos);
                    }

                    bindBookItem(book);
                }

            } else if (shelfMode == 1){
                if (isGridMode) {
                    book = ((HistoryGridAdapter.ViewHolder) cast(view.getTag())).book;
                } else {
                    book = ((HistoryListAdapter.ViewHolder) cast(view.getTag())).book;
                }

                dismissPendingOp();

                // IsCollect equal to 1 selects the groupNames menu. Any other value selects
                // collectMenuItems.
                if (book.IsCollect ==  1 ) {
                    bookInfoAdapter = new LongClickMenuAdapter(activity, groupNames, book, pos);
                } else {
                    bookInfoAdapter = new LongClickMenuAdapter(activity, collectMenuItems, book, pos);
                }

                bindBookItem(book);
            } else if (shelfMode == 2) {
                // Position 0 is the import entry. It returns before any cast, because that row may
                // not carry a book holder.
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

                bookInfoAdapter = new LongClickMenuAdapter(activity, labelNames, book, pos);

                bindBookItem(book);
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelled so the timer cannot fire while the fragment is paused. onResume does not
        // restart it.
        if (autoHideTimer != null) autoHideTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshNewUserPanel();
        loadFloatingData();

        // The rebind from shelfBooks runs before the collect refresh. Both can run in the same
        // resume, and the refresh then has the final say.
        if (bookSetPending && shelfMode == 0) {
            bookSetPending = false;
            if (isGridMode) {
                shelfGridAdapter.setData(shelfBooks, batchMode);
                shelfGridAdapter.notifyDataSetChanged();
            } else {
                shelfListAdapter.setData(shelfBooks, batchMode);
                shelfListAdapter.notifyDataSetChanged();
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
            categoryAdapter.refresh();
        }
    }

    /**
     * Nothing of this fragment's own state is written here. shelfMode, isGridMode and batchMode
     * come back only from whatever sets them again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    protected void dismissPendingOp() {
        new BookLongClickDialog(activity);
    }

    protected void showSortOptionsDialog() {
        new SortOptionsDialog(activity);
    }

    /**
     * Clears every selection on the current shelf and puts the bottom bar back to mode 0. In
     * favorite mode, user must be non-null, because bookFolders is fetched again from the data
     * manager by user.Id.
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
                        // folderBookMap is keyed by folder name. It must be non-null whenever any
                        // folder reports childCount above 0.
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
                    // selectedSize is zeroed both on bookItems and on folder entries in
                    // favoriteBooks, so the per-folder selected counts drop back to 0.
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
                shelfGridAdapter.notifyDataSetChanged();
                gridItemAdapter.notifyDataSetChanged();
            } else {
                shelfListAdapter.notifyDataSetChanged();
                itemAdapter.notifyDataSetChanged();
            }

        } else if (shelfMode == 1) {
            // Reset recentBooks
            if (recentBooks != null && recentBooks.size() > 0)
                for (Entity.Book book : recentBooks) {
                    if (book.bookSelected) book.bookSelected = false;
                }
            // Notify adapters
            if(isGridMode) {
                historyGridAdapter.notifyDataSetChanged();
            } else {
                historyListAdapter.notifyDataSetChanged();
            }

        } else if (shelfMode == 2) {
            // Reset historyBooks
            if (historyBooks != null && historyBooks.size() > 0)
                for (Entity.Book book : historyBooks) {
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
     * Posts to the UI thread, so it can be called from a background thread. Any exception,
     * including a NullPointerException when activity is null, is printed and no toast appears.
     */
    void showToast(final String message) {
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
     * The delete dialog opens only when the activity reports at least one selected book. With zero
     * selected, a hint toast is shown instead.
     */
    void showBatchDeleteDialog() {
        if (((XXSYMainActivity) activity).getSelectedCount() > 0) {
            new DeleteHintDialog(this, activity).show();
        } else
            ToastUtil.showRes(R.string.batch_operate_hint);
    }
}
