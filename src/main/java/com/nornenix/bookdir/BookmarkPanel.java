/*
 * Shows a book's saved bookmarks in a pull-to-refresh list and opens the reader at the one the
 * user taps. The constructor inflates the layout and wires the list, adapter and refresh handler,
 * and loadBookmarks fills the adapter from the local data manager. The needsReload flag gates that
 * load and is shared with the refresh handler and reloadIfNeeded. When a tap finds no local
 * records for the bookmark's book, the chapter directory is fetched from the web service and
 * cached before the reader opens. Long presses hand the item to a BookmarkOptionListener through
 * the static accessors.
 */
package com.nornenix.bookdir;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nornenix.UserSession;
import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.ReadParams;
import com.nornenix.bookread.ReadActivity;
import com.nornenix.bookshelf.XXSYBookShelfFragmentNew;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.view.XXSYHeartbeatProgressBar;
import com.nornenix.view.BottomListDialog;
import com.nornenix.view.LoadingDialog;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Collections;

public class BookmarkPanel implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private Activity activity;
    private View contentView;
    private XXSYHeartbeatProgressBar progressBar;
    private PtrClassicFrameLayout refreshLayout;
    private ListView bookmarkList;
    private LinearLayout noBookmarkHint;
    private BookmarkAdapter adapter;
    private Entity.Book book;
    /**
     * Gate for loadBookmarks: a load runs only while this is true and clears it first, so repeated
     * calls do nothing until something sets it again.
     */
    private boolean needsReload = true;

    public BookmarkPanel(Activity activity, Entity.Book book) {
        this.activity = activity;
        this.book = book;
        initViews();
    }

    private void initViews() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.bookmark_layout, null);
        bookmarkList = contentView.findViewById(R.id.bookmark_list_view);
        bookmarkList.setOnItemClickListener(this);
        bookmarkList.setOnItemLongClickListener(this);
        adapter = new BookmarkAdapter();
        bookmarkList.setAdapter(adapter);
        noBookmarkHint = contentView.findViewById(R.id.no_bookmark_hint);
        progressBar = contentView.findViewById(R.id.heartbeat_progress_bar);
        refreshLayout = contentView.findViewById(R.id.pull_to_refresh);
        // Ties the header's "last updated" time to this panel instance.
        refreshLayout.setLastUpdateTimeRelateObject(this);

        BookmarkPanel panel = BookmarkPanel.this;
        refreshLayout.setPtrHandler(new PtrHandler() {
            // A pull always forces a reload by setting the flag before calling loadBookmarks,
            // which would otherwise return at once.
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                panel.needsReload = true;
                panel.loadBookmarks();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only while the progress bar is hidden and the list is
                // scrolled to its top, so a pull can't start on top of the initial load.
                return panel.progressBar.getVisibility() != View.VISIBLE && PtrDefaultHandler.checkContentCanBePulledDown(frame, panel.bookmarkList, header);
            }
        });
    }

    public View getContentView() {
        return contentView;
    }

    // Accessors for the option listeners.
    static BookmarkAdapter getAdapter(BookmarkPanel panel) {
        return panel.adapter;
    }

    static Activity getActivity(BookmarkPanel panel) {
        return panel.activity;
    }

    static void setHintVisibility(BookmarkPanel panel, boolean empty) {
        panel.updateHintVisibility(empty);
    }

    /**
     * Reloads only when the flag is already false, that is after a previous load has used it up;
     * it then sets the flag so loadBookmarks gets past its check.
     */
    public void reloadIfNeeded() {
        if (!needsReload) {
            needsReload = true;
            loadBookmarks();
        }
    }

    /**
     * Created lazily by showLoading and reused for every later message; cancelLoadingDialog only
     * dismisses it.
     */
    LoadingDialog loadingDialog = null;

    public void loadBookmarks() {
        if (!needsReload) {
            return;
        }
        needsReload = false;
        // Bookmarks are read for this book and the current user, then reversed so the list shows
        // them in the opposite order to the one the data manager returns.
        ArrayList<Entity.BookMarkInfo> dbBookMarks = AppGlobals.getDataManager().getBookmarks(book.Id, UserSession.getUserId(activity));
        if (dbBookMarks != null && !dbBookMarks.isEmpty()) {
            Collections.reverse(dbBookMarks);
        }
        // setBookmarks ignores null, so a null result keeps the adapter's previous list while the
        // hint below is still set to visible.
        adapter.setBookmarks(dbBookMarks);
        adapter.notifyDataSetChanged();
        updateHintVisibility(dbBookMarks == null || dbBookMarks.size() == 0);
        // Closes whichever indicator started this load: the pull-to-refresh header or the initial
        // progress bar.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.refreshComplete();
        }
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void updateHintVisibility(boolean empty) {
        if (empty) {
            noBookmarkHint.setVisibility(View.VISIBLE);
        } else {
            noBookmarkHint.setVisibility(View.GONE);
        }
    }

    private void showDeletingBookmark() {
        showLoading(R.string.delete_bookmarking);
    }

    private void showLoading(int msgid) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show(msgid);
    }

    private void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.setMessage(msg);
    }

    /**
     * Posts to the UI thread so callers on any thread can use it; any error while posting is only
     * printed.
     */
    public void showToast(final String msg) {
        try {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(msg);
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void cancelLoadingDialog() {
        try {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.cancel();
                        }
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Entity.BookMarkInfo bookMark = adapter.getItem(position);
        // A positive count means local records exist for this book and the reader can open
        // straight away; otherwise the chapter directory is downloaded first.
        int count = AppGlobals.getDataManager().countBookmarks(bookMark.bookId);
        if (count > 0) {
            openBookmark(bookMark);
        } else {
            if (book == null) {
                ToastUtil.show("加载失败");
                return;
            }
            showDeletingBookmark();
            BookmarkPanel panel = BookmarkPanel.this;
            WebWrapper.getBookDirectory(new WebWrapper.GetBookDirectoryReq(book.Id, null, UserSession.getUserId(activity)),
                    new WebWrapper.GetBookDirectoryCb() {
                        @Override
                        public void onGetBookDirectory(int errCode, WebWrapper.GetBookDirectoryRsp rsp) {
                            // Drops the response if the user has already left the screen, so no
                            // dialog or toast is touched on a finishing activity.
                            if (activity.isFinishing()) {
                                return;
                            }
                            panel.cancelLoadingDialog();
                            // Three failure cases: a transport error or missing response, a
                            // non-zero service code (its message is shown), or an empty chapter
                            // list.
                            if (errCode != 0 || rsp == null) {
                                showToast("目录获取失败");
                            } else if (rsp.Code != 0) {
                                showToast(rsp.Message);
                            } else {
                                if (rsp.Data == null || rsp.Data.size() == 0) {
                                    showToast("目录获取失败");
                                } else {
                                    // Old chapters are cleared before the new list is saved, so
                                    // the cache holds only this response before the bookmark is
                                    // opened.
                                    AppGlobals.getDataManager().recordOpenedBook(panel.book, panel.book.Id);
                                    AppGlobals.getDataManager().clearChapters(panel.book.Id);
                                    AppGlobals.getDataManager().saveChapters(rsp.Data, panel.book.Id);
                                    panel.openBookmark(bookMark);
                                }
                            }

                        }
                    });
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String[] options = new String[]{activity.getString(R.string.delete_bookmark), activity.getString(R.string.clear_bookmark)};
        final Entity.BookMarkInfo bookMark = adapter.getItem(position);
        final BottomListDialog dialog = new BottomListDialog(activity, options, false, -1);
        dialog.setOnItemClickListener(new BookmarkOptionListener(this, dialog, position, bookMark));
        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
    }

    /**
     * Replaces the panel's book with the copy the data manager holds for the bookmark's book id;
     * if none is found, nothing opens.
     */
    private void openBookmark(Entity.BookMarkInfo bookMark) {
        // Sets the shelf fragment's static flag before the reader launches.
        XXSYBookShelfFragmentNew.bookOpened = true;
        book = AppGlobals.getDataManager().findBook(bookMark.bookId);
        if (book == null) {
            return;
        }
        Intent it = new Intent();
        Bundle bundle = new Bundle();
        ReadParams params = new ReadParams();
        if (bookMark != null) {
            params.setPercent(bookMark.percent);
            params.setReadProgress(bookMark.reaProgress);
            params.setChapterLength(bookMark.chapterContentLength);
            params.setChapterId(bookMark.chapterId);
            params.setBookId(bookMark.bookId);
        } else {
            params.setReadProgress("0");
            params.setChapterLength("1");
            params.setChapterId("0");
            params.setBookId(book.Id);
        }

        params.setBookTitle(book.Title);
        params.setAuthor(book.Author);
        params.setSource("net");

        bundle.putSerializable("params", params);
        bundle.putSerializable("book", book);
        it.putExtras(bundle);
        // Passes the current activity's countdown and sync extras on to the reader; progress sync
        // defaults to true when absent or when there is no intent.
        if (activity.getIntent() != null) {
            it.putExtra("count_down_rest_time", activity.getIntent().getLongExtra("count_down_rest_time", 0));
            it.putExtra("count_down_token", activity.getIntent().getStringExtra("count_down_token"));
            it.putExtra("synchronize_read_progress", activity.getIntent().getBooleanExtra("synchronize_read_progress", true));
        } else {
            it.putExtra("synchronize_read_progress", true);
        }
        // If a ReadActivity is already in the task, the activities above it are cleared instead of
        // stacking another reader.
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.setClass(activity, ReadActivity.class);
        activity.startActivity(it);
        ActivityHelper.animateOpen(activity);
    }

    class BookmarkAdapter extends BaseAdapter {
        private ArrayList<Entity.BookMarkInfo> bookmarks = new ArrayList<Entity.BookMarkInfo>();

        private BookmarkAdapter() {
        }

        public void clear() {
            bookmarks.clear();
            this.notifyDataSetChanged();
        }

        /**
         * A null argument is ignored, so the list is never null; a non-null list is used directly,
         * not copied, so later changes to it affect what is shown.
         */
        public void setBookmarks(ArrayList<Entity.BookMarkInfo> bookmarks) {
            if (bookmarks != null) {
                this.bookmarks = bookmarks;
            }
        }

        @Override
        public Entity.BookMarkInfo getItem(int pos) {
            return this.bookmarks.get(pos);
        }

        /**
         * Removes by position and refreshes the list at once; the position must be within 0 to
         * getCount()-1.
         */
        public void removeItem(int pos) {
            bookmarks.remove(pos);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return bookmarks.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: a new row is inflated only when no recycled view is given, and its
            // TextViews are cached in the tag so reuse skips findViewById.
            BookmarkViewHolder viewHolder;
            View itemView;
            if (convertView == null) {
                viewHolder = new BookmarkViewHolder();
                itemView = activity.getLayoutInflater().inflate(R.layout.bookmark_item, null);
                viewHolder.name = (TextView) itemView.findViewById(R.id.name);
                viewHolder.content = (TextView) itemView.findViewById(R.id.content);
                viewHolder.percentage = (TextView) itemView.findViewById(R.id.percentage);
                viewHolder.time = (TextView) itemView.findViewById(R.id.time);
                itemView.setTag(viewHolder);
            } else {
                itemView = convertView;
                viewHolder = (BookmarkViewHolder) itemView.getTag();
            }
            Entity.BookMarkInfo bookmark = bookmarks.get(position);
            viewHolder.name.setText(bookmark.chapterName);
            viewHolder.content.setText(bookmark.reference);
            // Percent read is the floor of progress over chapter length times 100, e.g.
            // reaProgress "250" and chapterContentLength "1000" give 0.25, then 25, shown as
            // "25%". Both strings must parse as integers.
            viewHolder.percentage.setText((int) Math.floor((Integer.parseInt(bookmark.reaProgress) / (Integer.parseInt(bookmark.chapterContentLength) * 1.0d)) * 100) + "%");
            // An empty or "0" createTime counts as no time and clears the field, which a recycled
            // row needs so it does not keep an earlier row's date.
            if (!TextUtils.isEmpty(bookmark.createTime) && !bookmark.createTime.equals("0")) {
                viewHolder.time.setText(NetworkUtil.formatDate(Integer.valueOf(bookmark.createTime), "yyyy-MM-dd HH:mm:ss"));
            } else {
                viewHolder.time.setText("");
            }
            return itemView;
        }
    }

    private class BookmarkViewHolder {
        private TextView name;
        private TextView time;
        private TextView content;
        private TextView percentage;
    }


    public void onDestroy() {

    }
}
