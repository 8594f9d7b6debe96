/*
 * Drives a bookshelf tab that shows the user's reading history as a grid or a list, with a
 * check-box edit mode for bulk actions. Shelf data arrives from BookLoader through onDataChanged
 * and updateUI, lands in books2, and is pushed into whichever adapter gridMode selects. Each check
 * state lives in that adapter as a map from list index to Boolean, so any code that removes from
 * books2 must also remove the matching map entry. Bulk results and list changes go back to the
 * host XXSYMainActivity as posted messages carrying the affected list. A synthetic guide entry
 * whose Id contains "drawable" is mixed into the list and gets its own click, long-click and
 * delete handling.
 */
package com.nornenix.bookshelf.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.nornenix.Logger;
import com.nornenix.FileUtils;
import com.nornenix.NetworkUtil;
import com.nornenix.AppConstants;
import com.nornenix.BookStorage;
import com.nornenix.ToastUtil;
import com.nornenix.ActivityHelper;
import com.nornenix.R;
import com.nornenix.app.BookCacheManager;
import com.nornenix.app.XXSYMainActivity;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookdir.BookCatalogActivity;
import com.nornenix.bookshelf.BookLongClickMenu;
import com.nornenix.bookshelf.ShelfGridAdapter;
import com.nornenix.bookshelf.ShelfHelper;
import com.nornenix.bookshelf.loader.BookLoader;
import com.nornenix.download.XXSYBookDownloadActivity;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.login.LoginHelper;
import com.nornenix.UserSession;
import com.nornenix.user.UserGuideState;
import com.nornenix.online.XXSYBookDetailActivity;
import com.nornenix.thirdplatform.AnalyticsTracker;
import com.nornenix.thirdplatform.reader.BookOpener;
import com.nornenix.view.dialog.CheckBoxDialog;
import com.nornenix.view.ListDialog;
import com.nornenix.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class HistoryShelfView extends BaseShelfView implements ShelfContract {
    /**
     * Logging settings for this view: the level comes from Logger.LOG_LEVEL and the tag is the
     * simple class name, resolved each time the logger asks.
     */
    private static final Logger.LogConfig LOG = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return HistoryShelfView.class.getSimpleName();
        }
    };

    private final int mPosition = 0;
    private final Handler mHandler = new HistoryShelfView.MyHandler();
    public static boolean sEditAllowed = false;
    /**
     * Checkbox values from the clear-cache dialog in onBookItemSelected; they start as false and
     * true and go back to those values whenever that dialog closes.
     */
    private boolean clearBookChecked = false;
    private boolean clearCacheChecked = true;
    /**
     * Full list the adapters display, including any guide entry; books, from the base class, holds
     * only the subset picked by a bulk action.
     */
    private ArrayList<Entity.Book> books2;

    /**
     * Created on first use by showProgress and reused afterwards; cancelProgress does nothing
     * while it is still null.
     */
    LoadingDialog progressDialog = null;
    private BookLoader bookLoader;
    private String[] longClickItems;

    /**
     * Builds the loader with this view as its callback target and makes sure both book lists exist
     * before any callback can read them.
     */
    public HistoryShelfView(Activity activity, int position) {
        super(activity, position);
        Logger.log(LOG, "HistoryShelfView create");
        bookLoader = new BookLoader(this, activity);

        if (books2 == null) {
            books2 = new ArrayList<>();
        }
        if (books == null) {
            books = new ArrayList<>();
        }
        // Labels for the long-click menu; the index of each label is the itemId that
        // onBookItemSelected switches on.
        longClickItems = activity.getResources().getStringArray(R.array.his_book_long_click_item);
    }

    /**
     * Collects the checked books into books and hands them to the activity; it needs a network
     * connection and otherwise only shows a toast.
     */
    public void loadHistory() {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.show(R.string.net_error);
            return;
        }
        books.clear();
        // The list is reloaded from the cache manager here, so the check indices are matched
        // against the cached order, not against what the adapter last drew.
        books2 = BookCacheManager.getInstance().getShelfBooks();
        HashMap<Integer, Boolean> checkStates;
        if (gridMode) {
            checkStates = (HashMap<Integer, Boolean>) gridAdapter.getCheckStates();
        } else {
            checkStates = (HashMap<Integer, Boolean>) shelfHelper.getCheckStates();
        }
        for (int i = 0; i < books2.size(); i++) {
            // An index counts only when it is below the map size and maps to true; for example,
            // with three books and a map of {0: true, 1: false}, index 0 is added, index 1 is
            // false and index 2 fails the size test, leaving one book.
            if ((checkStates != null) && (i < checkStates.size()) && (checkStates.get(i) != null) && checkStates.get(i)) {
                books.add(books2.get(i));
            }
        }

        Logger.logInfo(LOG, "mSelectedBooks.size():" + books.size());
        // An empty selection gives a toast and a message to the cache manager; otherwise the
        // selected list is posted to the activity.
        if (books.size() == 0) {
            ToastUtil.show("没有可收藏的书籍");
            BookCacheManager.sendMessage(67108874, null);
        } else {
            ((XXSYMainActivity) activity).postMessage(67108873, books);
        }
    }

    /**
     * Rebinds the active adapter to the full list and drops the current selection.
     */
    public void deleteSelected() {
        if (gridMode) {
            gridAdapter.setBooks(books2);
        } else {
            shelfHelper.setBooks(books2);
        }
        books.clear();
    }

    public void refreshShelf() {
        bookLoader.refresh();
    }

    /**
     * Switches the host to its book-city tab and records an analytics event; it is reached from
     * the footer and from clicks past the last book.
     */
    private void openBookCity() {
        ((XXSYMainActivity) activity).onTabChanged("bookcity");
        ((XXSYMainActivity) activity).showBookCity();
        AnalyticsTracker.trackEventInContext(activity, "history_more");
    }

    /**
     * Moves every checked book out of books2 into books, then clears the moved books from the
     * cache on a background thread and posts the reloaded shelf to the activity.
     */
    public void removeSelectedBooks() {
        showLoading();
        books.clear();
        HashMap<Integer, Boolean> checkStates;
        if (gridMode) {
            checkStates = (HashMap<Integer, Boolean>) gridAdapter.getCheckStates();
        } else {
            checkStates = (HashMap<Integer, Boolean>) shelfHelper.getCheckStates();
        }
        // Walking from the end keeps lower indices valid while entries are removed, and inserting
        // at 0 keeps the original order; for example, [A, B, C] with 0 and 2 checked leaves books2
        // as [B] and books as [A, C].
        for (int j = books2.size() - 1; j >= 0; j--) {
            if ((checkStates != null) && Boolean.TRUE.equals(checkStates.get(j))) {
                books.add(0, books2.get(j));
                books2.remove(j);
                // The check map is keyed by index, so each moved book's entry is dropped along
                // with it.
                checkStates.remove(j);
            }
        }
        // The cache removal runs off the UI thread, and any exception is only printed, so the
        // loading dialog opened above is not closed on this path.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String userId = UserSession.getUserId(activity);
                    // Guide entries are not cached books; deleting one only records the event and
                    // marks the guide done, so it is not added back later.
                    for (int i = 0; i < books.size(); i++) {
                        // 如果书籍列表不为空，而且不是新人指南
                        if (!(books.size() <= 0 || books.get(i).Id.contains("drawable"))) {
                            BookCacheManager.getInstance().removeBook(books.get(i), userId);
                        } else {
                            // 新人指南删除成功
                            AnalyticsTracker.trackEventInContext(activity, "new_user_guide_del");
                            UserGuideState.setGuideDone(true);
                        }
                    }
                    // The shelf is read again after the removals, and that fresh list is what the
                    // activity receives.
                    books2 = BookCacheManager.getInstance().getShelfBooks();
                    ((XXSYMainActivity) activity).postMessage(67108865, books2);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onErrorRetry() {
        if (NetworkUtil.isNetworkAvailable()) {
            showLoading();
            bookLoader.start();
        } else {
            ToastUtil.show(R.string.network_error);
        }
    }

    @Override
    protected void refreshBookList() {
        if (longClickDisabled) {
            ToastUtil.show("批量操作状态下不可使用该功能");
        } else {
            openBookCity();
        }
    }

    /**
     * Checks every row and reports the full count; an empty shelf only disables the select-all
     * control and returns.
     */
    public void selectAll() {
        if (books2.size() == 0) {
            ((XXSYMainActivity) activity).setSelectAllEnabled(false);
            return;
        } else {
            ((XXSYMainActivity) activity).setSelectAllEnabled(true);
        }
        ((XXSYMainActivity) activity).showSelectedCount(books2.size());
        setSelectedCount(books2.size());
        if (gridMode) {
            HashMap<Integer, Boolean> checkStates = (HashMap<Integer, Boolean>) gridAdapter.getCheckStates();
            for (int i = 0; i < books2.size(); i++) {
                // Rows already checked are skipped, so only unchecked indices are set before one
                // redraw.
                if (!checkStates.get(i)) {
                    gridAdapter.setChecked(i, true);
                }
            }
            gridAdapter.notifyDataSetChanged();
        } else {
            HashMap<Integer, Boolean> checkStates = (HashMap<Integer, Boolean>) shelfHelper.getCheckStates();
            for (int i = 0; i < books2.size(); i++) {
                if (!checkStates.get(i)) {
                    shelfHelper.setChecked(i, true);
                }
            }
            shelfHelper.notifyDataSetChanged();
        }
    }

    /**
     * Applies the current grid or list layout and rebinds the full list.
     */
    public void refreshAdapter() {
        updateLayoutMode();
        updateUI(books2);
    }

    /**
     * A shelf of fewer than 80 books is reloaded instead of scrolled; for example, 79 books
     * trigger refreshShelf, while 80 books, or a null list, scroll the active view to the first
     * row.
     */
    public void scrollToTop() {
        if (books2 != null && books2.size() < 80) {
            refreshShelf();
            AnalyticsTracker.trackEventInContext(activity, "bookshelf_history_go_top");
        } else {
            if (gridMode) {
                if (gridView != null) {
                    gridView.smoothScrollToPosition(0);
                    AnalyticsTracker.trackEventInContext(activity, "bookshelf_history_go_top");
                }
            } else {
                if (listView != null) {
                    listView.smoothScrollToPosition(0);
                    AnalyticsTracker.trackEventInContext(activity, "bookshelf_history_go_top");
                }
            }
        }
    }

    /**
     * Clears every check and resets the shown count to zero; rows already unchecked are left
     * alone.
     */
    public void deselectAll() {
        ((XXSYMainActivity) activity).showSelectedCount(0);
        setSelectedCount(0);
        if (gridMode) {
            HashMap<Integer, Boolean> checkStates = (HashMap<Integer, Boolean>) gridAdapter.getCheckStates();
            for (int i = 0; i < books2.size(); i++) {
                if (checkStates.get(i)) {
                    gridAdapter.setChecked(i, false);
                }
            }
            gridAdapter.notifyDataSetChanged();
        } else {
            HashMap<Integer, Boolean> checkStates = (HashMap<Integer, Boolean>) shelfHelper.getCheckStates();
            for (int i = 0; i < books2.size(); i++) {
                if (checkStates.get(i)) {
                    shelfHelper.setChecked(i, false);
                }
            }
            shelfHelper.notifyDataSetChanged();
        }
    }

    /**
     * Sets the footer text and asks the loader for the next page.
     */
    public void showMoreFooter() {
        moreBooksView.setText("+更多好书");
        bookLoader.loadMore();
    }

    /**
     * The flag takes the passed value as given, and true hides the recommendation row.
     */
    public void setRecommendHidden(boolean hide) {
        recommendEnabled = hide;
        recommendLayout.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * Acts only when the mode really changes; the new flag goes to whichever adapter is active,
     * which then redraws so the check boxes appear or disappear.
     */
    public void setEditState(boolean bEditState) {
        Logger.log(LOG, "Set editState:" + bEditState + ";bEditState: " + longClickDisabled);
        if (longClickDisabled != bEditState) {
            longClickDisabled = bEditState;

            if (gridMode) {
                gridAdapter.setEditMode(longClickDisabled);
                gridAdapter.notifyDataSetChanged();
            } else {
                shelfHelper.setEditMode(longClickDisabled);
                shelfHelper.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDataChanged(ArrayList<Entity.Book> books2) {
        if (this.books2 != null) {
            if (books2 != null) {
                this.books2.clear();
                if (!UserGuideState.isGuideDone() && ("0".equals(UserSession.getLoginType()) || (Math.abs(UserSession.getDaysSinceRegister()) < 15))) {
                    Entity.Book guide = new Entity.Book();
                    guide.Title = "新人读书攻略";
                    guide.Id = "drawable";
                    guide.Author = "新人必读";
                    books2.add(0, guide);
                }
                this.books2 = books2;
            }
        }
    }

    @Override
    public void onStartLoading() {
        showLoading();
    }

    @Override
    public void onShow() {
        cancelProgress();
        if (onlineErrorLayout.getVisibility() == View.GONE) {
            onlineErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    // 展示推荐
    public void showRecommend(ArrayList<Entity.ShelfRecommend> recommends) {
        recommendEnabled = preferences.getBoolean("bookshelf_recommend", false);
        recommendLayout.setVisibility(recommendEnabled ? View.GONE : View.VISIBLE);
        if (recommendEnabled) {
            return;
        }
        // The index is Math.random() times the size, cut to an int, so it falls in 0 to size minus
        // 1; for example, size 3 and a draw of 0.7 give 2.1, which becomes 2.
        Entity.ShelfRecommend shelfRecommend = recommends.get((int) (Math.random() * recommends.size()));
        recommendContentView.setText("【" + shelfRecommend.SubTitle + "】" + shelfRecommend.Title);
        // The chosen recommendation is kept as the layout's tag so the row's click handling can
        // read it back.
        recommendLayout.setTag(shelfRecommend);
    }

    @Override
    public void hideRecommend() {
        if (onlineErrorLayout.getVisibility() == View.VISIBLE) {
            onlineErrorLayout.setVisibility(View.GONE);
        }
    }

    // 阅读指定图书
    public void onBookRead(int position, Entity.Book book) {
        Logger.logInfo(LOG, "history: read:" + book.Title);
        openReadActivity(position, book);
    }

    @Override
    public void updateUI(ArrayList<Entity.Book> books) {
        cancelProgress();
        // The guide is offered while it is not done and either the login type is "0" or the
        // absolute day count since registration is under 15; for example, 14 or -3 days qualify
        // and 15 does not.
        if (!UserGuideState.isGuideDone() && ("0".equals(UserSession.getLoginType()) || (Math.abs(UserSession.getDaysSinceRegister()) < 15))) {
            Entity.Book guide = new Entity.Book();
            guide.Title = "新人读书攻略";
            guide.Id = "drawable";
            guide.Author = "新人必读";
            // Whether contains finds an earlier guide depends on how Entity.Book defines equality,
            // since a new guide object is built on every call.
            if (books != null && !books.contains(guide)) {
                books.add(0, guide);
            }
        }
        if (gridMode) {
            gridAdapter.setBooks(books, 0, longClickDisabled);
            gridView.setAdapter(gridAdapter);
            gridAdapter.notifyDataSetChanged();
        } else {
            shelfHelper.setBooks(books, 0, longClickDisabled);
            listView.setAdapter(shelfHelper);
            shelfHelper.notifyDataSetChanged();
        }

        this.books2 = books;
        Logger.log(LOG, "updateUI: history book size:" + this.books2.size());
    }

    @Override
    protected void onBookLongClicked(View view, int position) {
        if (books2 == null || books2.size() <= 0 || position >= books2.size()) {
            return;
        }
        Entity.Book book = books2.get(position);

        if (book != null && book.Id.contains("drawable")) {
            final String[] guideLongClickItems = {"删除", "取消"};
            final ListDialog dialog = new ListDialog(activity, guideLongClickItems, false, -1);
            dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int selectItem, long id) {
                    switch (selectItem) {
                        case 0:
                            // 新人指南删除成功
                            AnalyticsTracker.trackEventInContext(activity, "new_user_guide_del");
                            dialog.cancel();
                            UserGuideState.setGuideDone(true);

                            // Removing the guide shifts later rows down by one, so its check-map
                            // entry is removed too before the list is posted back to the activity.
                            books2.remove(position);
                            HashMap<Integer, Boolean> checkStates;
                            if (gridMode) {
                                checkStates = (HashMap<Integer, Boolean>) gridAdapter.getCheckStates();
                            } else {
                                checkStates = (HashMap<Integer, Boolean>) shelfHelper.getCheckStates();
                            }
                            checkStates.remove(position);
                            ((XXSYMainActivity) activity).postMessage(67108865, books2);
                            break;
                        case 1:
                            dialog.cancel();
                            break;
                    }
                }
            });
        } else {
            showBookMenu();
            bookAdapter = new BookLongClickMenu(activity, longClickItems, book, position);
            bindBookInfo(book);
        }
    }

    @Override
    protected void onBookItemSelected(View view, int itemId, Entity.Book book, int position) {
        Logger.log(LOG, "click item: " + longClickItems[itemId]);
        Intent intent = new Intent();
        switch (itemId) {
            case 0:
                // A user id of "0" is treated as not logged in, so the login flow starts instead
                // of the download page.
                if ("0".equals(UserSession.getUserId(activity))) {
                    new LoginHelper(activity);
                } else {
                    Intent downloadIntent = new Intent(activity, XXSYBookDownloadActivity.class);
                    // The download page URL is the base URL with the book id and a fixed stat_page
                    // suffix appended.
                    downloadIntent.putExtra("web_activity_url", AppConstants.BOOK_DOWNLOAD_URL
                            + book.Id + "&stat_page=6_download_p501");
                    downloadIntent.putExtra("bookName", book.Title);
                    downloadIntent.putExtra("bookId", book.Id);
                    activity.startActivity(downloadIntent);
                    ActivityHelper.applyEnterAnimation(activity);
                }
                break;
            case 1:
                intent.putExtra("web_activity_url", AppConstants.BOOK_DETAIL_URL + book.Id
                        + "&stat_page=6_detail_p501");
                intent.setClass(activity, XXSYBookDetailActivity.class);
                intent.putExtra("use_txt_close", true);
                ((XXSYMainActivity) activity).startActivity(intent);
                ActivityHelper.applyEnterAnimation(activity);
                break;
            case 2:
                intent.putExtra("bookid", book.Id);
                intent.putExtra("bookname", book.Title);
                intent.putExtra("type", 0);
                intent.setClass(activity, BookCatalogActivity.class);
                ((XXSYMainActivity) activity).startActivity(intent);
                ActivityHelper.applyEnterAnimation(activity);
                break;
            case 3:
                // This action needs both a network connection and a logged-in user; either failure
                // only shows a toast.
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.show(R.string.net_error);
                    break;
                }
                if (UserSession.getUser().bLogin) {
                    BookCacheManager.sendMessage(33619978, book);
                } else {
                    ToastUtil.show(R.string.login_first);
                }
                break;
            case 4:
                final String bookPath = BookStorage.getCacheDir() + "/" + book.Id;
                // If reading the cache size throws, the dialog shows the "0 KB" default instead.
                String cacheDirSize = "0 KB";
                try {
                    cacheDirSize = FileUtils.formatSize(FileUtils.getDirSize(new File(bookPath)));
                } catch (Exception e) {
                }
                String dialogMessage = activity.getString(R.string.delete_book_cache_size) + cacheDirSize + "\n"
                        + activity.getString(R.string.delete_book_cache_tip);
                final CheckBoxDialog dialog = new CheckBoxDialog(activity, "清除缓存", dialogMessage);
                dialog.setBookCheckListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        clearBookChecked = isChecked;
                    }
                });
                dialog.setCacheCheckListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        clearCacheChecked = isChecked;
                    }
                });
                dialog.setButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.bottom_alert_dialog_confirm:
                                if (clearCacheChecked) {
                                    // Success is reported only when deletion returns true and the
                                    // directory is then empty; otherwise deletion is run a second
                                    // time, and the "nothing to delete" toast appears only if that
                                    // second run also returns false.
                                    if (FileUtils.deleteCacheDir(bookPath)
                                            && FileUtils.isCacheDirEmpty(bookPath)) {
                                        ToastUtil.show(activity.getString(R.string.delete_book_cache_success));
                                    } else {
                                        if (!FileUtils.deleteCacheDir(bookPath)) {
                                            ToastUtil.show(activity.getString(R.string.delete_book_cache_null));
                                        }
                                    }
                                }
                                if (clearBookChecked) {
                                    String filePath = BookStorage.getBookPath(book.Id);
                                    try {
                                        // Any Throwable from removing the book file path is
                                        // swallowed, so the grid still refreshes afterwards.
                                        $LLLLLLLLLLL.$1111111111.$1111111.$LLLLLLL.$1111111111_2.$1111111111111111111()
                                                .$LLLLLLLLLLLL().remove(filePath);
                                        $LLLLLLLLLLL.$1111111111.$1111111.$LLLLLLL.$1111111111_2.$1111111111111111111()
                                                .$11111111111().remove(filePath);
                                    } catch (Throwable e) {

                                    }

                                    if (gridAdapter != null) {
                                        gridAdapter.notifyDataSetChanged();
                                    }
                                }
                                // Both flags go back to their starting values on confirm and on
                                // cancel, so each new dialog begins from the same state.
                                clearBookChecked = false;
                                clearCacheChecked = true;
                                dialog.cancel();
                                break;
                            case R.id.bottom_alert_dialog_cancel:
                                clearBookChecked = false;
                                clearCacheChecked = true;
                                dialog.cancel();
                                break;
                            default:
                                break;
                        }
                    }
                });
                dialog.show();
                break;
            case 5:
                // The book is passed to MyHandler with a 300 ms delay; the handler opens it
                // through BookOpener.
                Message msg = mHandler.obtainMessage();
                msg.what = 0;
                msg.obj = book;
                mHandler.sendMessageDelayed(msg, 300);
                break;
            case 6:
                // Removes the book from the list, its check entry and the cache, then posts the
                // shortened list to the activity.
                books2.remove(position);
                HashMap<Integer, Boolean> checkStates;
                if (gridMode) {
                    checkStates = (HashMap<Integer, Boolean>) gridAdapter.getCheckStates();
                } else {
                    checkStates = (HashMap<Integer, Boolean>) shelfHelper.getCheckStates();
                }
                checkStates.remove(position);
                BookCacheManager.getInstance().removeBook(book, UserSession.getUserId(activity));
                ((XXSYMainActivity) activity).postMessage(67108865, books2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onBookClicked(View view, int position) {
        Logger.logInfo(LOG, "History onItemClick pos:" + position);
        if (longClickDisabled) {
            if (position < books2.size()) {
                if (gridMode) {
                    ShelfGridAdapter.ViewHolder holder = (ShelfGridAdapter.ViewHolder) view.getTag();
                    holder.checkBox.toggle();
                    Logger.log(LOG, "history: onItemClick: editState:" + longClickDisabled + ",box checkState:"
                            + holder.checkBox.isChecked());
                    gridAdapter.setChecked(position, holder.checkBox.isChecked());
                    holder.selectedView.setSelected(holder.checkBox.isChecked());
                    holder.unselectedView.setSelected(!holder.checkBox.isChecked());
                    onItemCheckChanged(holder.checkBox.isChecked());
                    // 全部选中时同步全选状态
                    int i;
                    // The loop stops at the first unchecked index, so reaching the end means every
                    // row is checked; an empty check map never breaks the loop and also counts as
                    // all checked.
                    for (i = 0; i < books2.size(); i++) {
                        if (gridAdapter != null && gridAdapter.getCheckStates() != null
                                && gridAdapter.getCheckStates().size() > 0
                                && !(Boolean) gridAdapter.getCheckStates().get(i)) {
                            break;
                        }
                    }
                    if (i == books2.size()) {
                        ((XXSYMainActivity) activity).setAllSelected(true);
                        return;
                    }
                    ((XXSYMainActivity) activity).setAllSelected(false);
                    return;
                }
                // The list-mode branch mirrors the grid branch but has no selected or unselected
                // views to update.
                ShelfHelper.ViewHolder holder = (ShelfHelper.ViewHolder) view.getTag();
                holder.checkBox.toggle();
                Logger.log(LOG, "history: onItemClick: editState:" + longClickDisabled + ",box checkState:"
                        + holder.checkBox.isChecked());
                shelfHelper.setChecked(position, holder.checkBox.isChecked());
                onItemCheckChanged(holder.checkBox.isChecked());
                // 全部选中时同步全选状态
                int i;
                for (i = 0; i < books2.size(); i++) {
                    if (shelfHelper != null && shelfHelper.getCheckStates() != null
                            && shelfHelper.getCheckStates().size() > 0
                            && !(Boolean) shelfHelper.getCheckStates().get(i)) {
                        break;
                    }
                }
                if (i == books2.size()) {
                    ((XXSYMainActivity) activity).setAllSelected(true);
                    return;
                }
                ((XXSYMainActivity) activity).setAllSelected(false);
                return;
            }
            ToastUtil.show("批量操作状态下不可使用该功能");
        } else {
            try {
                if (position < books2.size()) {
                    Entity.Book book = books2.get(position);

                    if (book != null && book.Id.contains("drawable")) {
                        // 新人指南点击
                        AnalyticsTracker.trackEventInContext(activity, "new_user_guide_click");
                        Intent intent = new Intent();
                        intent.setClass(activity, WebEmptyContainerActivity.class);
                        intent.putExtra("web_activity_url", AppConstants.newGuideUrl);
                        intent.putExtra("use_txt_close", true);
                        intent.putExtra("web_is_set_title", true);
                        intent.putExtra("refreshEnable", true);
                        activity.startActivity(intent);
                        ActivityHelper.applyEnterAnimation(activity);
                    } else {
                        // The open is recorded with the cache manager before the catalog is
                        // opened.
                        BookCacheManager.getInstance().recordBookOpen(book.Id);
                        int offset = 0;
                        int guideOffset = 0;
                        Entity.Book guide = new Entity.Book();
                        guide.Id = "drawable";

                        // A guide row at the top shifts where the tapped row appears: in grid mode
                        // the adapter's item height goes into guideOffset, and in list mode
                        // gridItemHeight goes into offset.
                        if (books2 != null && books2.contains(guide)) {
                            if (gridMode) {
                                guideOffset += gridAdapter.getItemHeight();
                            } else {
                                offset += gridItemHeight;
                            }
                        }
                        // A visible recommendation row adds listItemHeight; for example, in list
                        // mode with both the guide and the recommendation shown, offset is
                        // gridItemHeight plus listItemHeight and guideOffset stays 0.
                        offset = recommendLayout.getVisibility() == View.VISIBLE ? offset + listItemHeight : offset;
                        openBookCatalog(view, position, book, true, true, offset, guideOffset);
                    }
                } else {
                    openBookCity();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    // 取消读取提示
    private void cancelProgress() {
        Logger.log(LOG, "cancel progress dialog------");
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    /**
     * Shows the shared dialog with the standard loading text.
     */
    private void showLoading() {
        showProgress(R.string.loading);
    }

    private void showProgress(int msg) {
        // The loading dialog is created lazily and then reused. Later calls change its
        // message and show it again.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(activity);
        }
        progressDialog.show(msg);
    }

    /**
     * Runs on the thread that created the view; a message with what 0 and a book in obj opens that
     * book, and all other messages are ignored.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (msg.obj != null) {
                    Entity.Book book = (Entity.Book) msg.obj;
                    Logger.log(LOG, "handleMessage bookId,bookTitle: " + book.Id + ", " + book.Title);
                    new BookOpener(activity, book.Id, book.Title);
                }
            }
        }
    }
}
