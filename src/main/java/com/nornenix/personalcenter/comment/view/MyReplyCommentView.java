/*
 * Shows the signed-in user's comment replies in a paged, pull-to-refresh RecyclerView and lets the
 * user open, expand or delete them. reload stores the list type and starts the first fetch.
 * loadReplies asks WebWrapper for one page at an offset, and its callback posts a message that
 * onMessage handles by appending data and redrawing the adapter. Scrolling near the end and
 * pulling down both call loadReplies again, and a successful delete removes the row and counts it
 * in deletedCount. Because pageIndex, deletedCount, isLoading and isRefreshing are shared across
 * these paths, each page's offset depends on every earlier load and delete.
 */
package com.nornenix.personalcenter.comment.view;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornenix.R;
import com.nornenix.app.base.BookOpenHelper;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.login.LoginHelper;
import com.nornenix.personalcenter.comment.adapter.MyReplyAdapter;
import com.nornenix.UserSession;
import com.nornenix.AppConstants;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.view.XXSYHeartbeatProgressBar;
import com.nornenix.view.popupwindow.PopupBuilder;
import com.nornenix.view.popupwindow.PopupItem;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class MyReplyCommentView extends BookOpenHelper {

    protected static final Logger.LogConfig logger = new Logger.LogConfig() {
        @Override
        public String tag () {
            return MyReplyCommentView.class.getSimpleName();
        }

        @Override
        public int logLevel () {
            return Logger.LOG_LEVEL;
        }
    };

    /**
     * The message codes are consecutive values after msgStart, which keeps each onMessage case
     * distinct.
     */
    private final int msgStart = 68157440;
    private final int msgLoadSuccess = msgStart + 1;
    private final int msgLoadFailed = msgStart + 2;
    private final int msgDeleteSuccess = msgStart + 3;

    /**
     * Number of replies per page, used for the request offset and for the all-loaded check in
     * onMessage.
     */
    private final int pageSize = 18;
    /**
     * List type sent with every list and delete request; set by reload.
     */
    private int loadType;

    private View rootView;
    private LinearLayoutManager layoutManager;
    private MyReplyAdapter adapter;
    /**
     * The one backing list for the adapter: pages are appended here, deletions remove from it, and
     * click handlers index into it by adapter position.
     */
    private ArrayList<Entity.CommentReply> comments = new ArrayList<>();
    /**
     * isLoading blocks overlapping requests. Despite its name, hasMore becomes true once pageIndex
     * * pageSize reaches totalCount, so it signals that nothing is left to fetch.
     */
    private boolean hasMore, isLoading;
    private XXSYHeartbeatProgressBar progressBar;
    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private int pageIndex, totalCount;
    /**
     * Replies deleted since the last refresh, which are subtracted from the next page's offset.
     */
    private int deletedCount;
    private boolean isRefreshing;
    /**
     * Only the first reload call triggers a fetch; later calls just switch loadType.
     */
    private boolean needsReload = true;

    public MyReplyCommentView (Activity activity) {
        this.activity = activity;
        rootView = LayoutInflater.from(activity).inflate(R.layout.my_comment_view, null);
        progressBar = (XXSYHeartbeatProgressBar) rootView.findViewById(R.id.heartbeat_progress_bar);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MyReplyAdapter(activity);
        adapter.setLoadListener(new MyReplyAdapter.OnLoadListener() {
            @Override
            public void onItemBound (int position) {
                // Fetches the next page when replies remain and no request is running, once the
                // bound row is within six of the end. With 18 rows loaded, binding position 13 (18
                // - 13 = 5) triggers a fetch, but position 12 does not.
                if (!hasMore && !isLoading && null != comments) {
                    if (comments.size() - position < 6) {
                        loadReplies(loadType);
                    }
                }
            }

            @Override
            public void onItemEvent (long event, int position, int value) {

            }
        });
        adapter.setOnItemLongClickListener(new MyReplyAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick (View view, int position) {
                // The menu has a single item, and choosing it deletes the reply at this position.
                showPopupMenu(view, "删除", position);
            }
        });
        adapter.setOnItemClickListener(new MyReplyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick (View view, int position) {
                MyReplyAdapter.CommentViewHolder vh = (MyReplyAdapter.CommentViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                // Rows map one-to-one onto comments, so the adapter position indexes the reply
                // directly.
                Entity.CommentReply reply = comments.get(position);
                switch (view.getId()) {
                    case R.id.book_info:
                        openBookById("" + reply.BookID, "" + reply.ChapterID);
                        break;
                    case R.id.comment_content:
                    case R.id.comment_item:
                        // A nonzero ReplyState means the main comment is gone, so only a toast is
                        // shown and the detail page is not opened.
                        if (0 != reply.ReplyState) {
                            showToast("主评已删除");
                            return;
                        }
                        openCommentDetail(activity, reply.CCID, loadType, position, true, reply.ID);
                        break;
                    case R.id.comment_expand:
                        // Flips reply.expand and branches on the new value. When expanded, the
                        // text shows up to 999 lines with no ellipsis; when collapsed, it returns
                        // to COMMENT_MAX_LINES with an end ellipsis. Because the state is kept on
                        // the reply, it follows the data rather than the recycled holder.
                        if (reply.expand ^= true) {
                            vh.mExpandText.setText("收起");
                            vh.mContentText.setMaxLines(999);
                            vh.mContentText.setEllipsize(null);
                        } else {
                            vh.mContentText.setMaxLines(AppConstants.COMMENT_MAX_LINES);
                            vh.mContentText.setEllipsize(TextUtils.TruncateAt.END);
                            vh.mExpandText.setText("全文");
                        }
                        break;
                    case R.id.comment_img:
                    case R.id.comment_people:
                        openUserHomepage(activity, reply.JumpUrl, reply.Anonymous);
                        break;
                    case R.id.reply_info:
                        openUserHomepage(activity, reply.ReplyJumpUrl, reply.ReplyAnonymous);
                        break;
                }
            }
        });

        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.pull_to_refresh);
        refreshLayout.setEnabledNextPtrAtOnce(true);
        refreshLayout.setLastUpdateTimeRelateObject(MyReplyCommentView.this);
        refreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin (PtrFrameLayout frame) {
                // The flag must be set first. If a page request is already running, loadReplies
                // returns at once, and that request's callback sees the flag and starts the
                // refresh fetch.
                isRefreshing = true;
                loadReplies(loadType);
            }

            @Override
            public boolean checkCanDoRefresh (PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only when the recycler view is at its top, as judged by the
                // library's default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }
        });
    }

    /**
     * status is sent as the request's list type; every caller passes loadType.
     */
    private void loadReplies (int status) {
        if (isLoading) {
            return;
        }

        isLoading = true;

        // A refresh starts at offset 0. Otherwise the offset skips the pages already fetched minus
        // later deletions: pageIndex 2 with one deletion gives 2 * 18 - 1 = 35, which equals the
        // replies still held when both pages were full.
        int offset = isRefreshing ? 0 : pageIndex * pageSize - deletedCount;
        // Records whether this request was a refresh, so the callback can tell a stale page from
        // the refresh result.
        final boolean refresh = isRefreshing;
        final MyReplyCommentView owner = MyReplyCommentView.this;
        WebWrapper.getMyReplyList(new WebWrapper.GetMyReplyReq(UserSession.getUserId(), status, offset, pageSize),
                new WebWrapper.GetMyReplyCb() {

                    @Override
                    public void onGetMyReply (int code, final WebWrapper.GetMyReplyRsp rsp) {
                        isLoading = false;
                        // A refresh requested while this page was in flight: drop the page and
                        // fetch from the start.
                        if (isRefreshing && !refresh) {
                            loadReplies(loadType);
                            return;
                        }
                        // A transport error, a missing response, or a Code other than 0 or 99
                        // counts as failure. The refresh flag is then cleared so later scroll
                        // loads use normal offsets.
                        if (code != 0 || null == rsp || (rsp.Code != 0 && rsp.Code != 99)) {
                            isRefreshing = false;
                            owner.showToast("加载失败，返回重试");
                            sendMessage(msgLoadFailed, null);
                        } else {
                            // Only the response to a refresh request gets here with the flag still
                            // set, so the old list and counters are dropped before its page is
                            // appended.
                            if (isRefreshing) {
                                comments.clear();
                                pageIndex = 0;    // reset current page index
                                deletedCount = 0;
                                isLoading = false;
                                hasMore = false;
                                totalCount = 0;
                                isRefreshing = false;
                            }
                            // The total is read only from the first page of a run, that is, the
                            // initial load or the page right after a refresh reset.
                            if (0 == pageIndex) {
                                totalCount = rsp.Attachments; // 'Attachments' carries the total reply count
                            }
                            // Incremented before posting, so onMessage sees a page count that
                            // includes this page.
                            pageIndex++;
                            sendMessage(msgLoadSuccess, rsp.Data);
                        }
                    }
                });
    }

    /**
     * Requires a network first. The position captured at long-press time is passed on to the
     * success message, which removes the row at that index.
     */
    private void deleteReply (final int position) {
        if (NetworkUtil.isNetworkAvailable()) {
            Entity.CommentReply reply = comments.get(position);
            final MyReplyCommentView owner = MyReplyCommentView.this;
            WebWrapper.delReply(new WebWrapper.DelReplyReq(reply.ID, UserSession.getUserId(), loadType), new WebWrapper.DelReplyCb() {

                @Override
                public void onDelReply (int code, WebWrapper.DelReplyRsp rsp) {
                    // Any transport error, missing response or nonzero Code leaves the list
                    // unchanged.
                    if (code != 0 || null == rsp || rsp.Code != 0) {
                        owner.showToast("删除失败，请重试");
                    } else {
                        owner.showToast("删除成功");
                        sendMessage(msgDeleteSuccess, position);
                    }
                }
            });
        } else {
            ToastUtil.show("连接网络后重试");
        }
    }

    /**
     * Builds a one-item popup anchored to the pressed row's on-screen rectangle; clicking the
     * item, at any index, calls deleteReply for the given position.
     */
    private void showPopupMenu (View srcView, String title, final int position) {
        PopupBuilder builder = new PopupBuilder.Builder(activity)
                .setMode(1)
                .addItem(title)
                .setWidth(-1)
                .setCornerRadius(DisplayUtil.dpToPx(8.0F))
                .setOnItemClickListener(new PopupBuilder.OnItemClickListener() {
                    @Override
                    public boolean onItemClick (PopupBuilder popup, PopupItem item, int index) {
                        deleteReply(position);
                        return false;
                    }
                })
                .build();
        builder.setFocusable(true);
        builder.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        builder.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Rect rect = new Rect();
        srcView.getGlobalVisibleRect(rect);
        builder.setAnimationStyle(R.style.PopupWindowFade);
        builder.showAtRectWithOffset(srcView, rect, 1);
    }


    /**
     * Handles the UI updates posted by the web callbacks, after the base class handles the message
     * first.
     */
    @Override
    public void onMessage (Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case msgLoadSuccess:
                progressBar.setVisibility(View.GONE);
                // Ends the pull-to-refresh animation only if one is showing, so scroll-triggered
                // loads do not touch it.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.refreshComplete();
                }
                if (null != msg.obj) {
                    // true once every reply has been loaded
                    hasMore = pageIndex * pageSize >= totalCount;
                    ArrayList<Entity.CommentReply> replies = (ArrayList<Entity.CommentReply>) msg.obj;
                    comments.addAll(replies);
                }

                // The adapter is attached when the first page of a run arrives, which happens
                // again after each refresh because pageIndex restarts at 1.
                if (1 == pageIndex) {
                    recyclerView.setAdapter(adapter);
                }
                adapter.setData(comments, hasMore, loadType);
                adapter.notifyDataSetChanged();
                break;
            case msgDeleteSuccess:
                // Removes by index, so the position must still refer to the same reply.
                // deletedCount rises, so the next page's offset shrinks by one.
                int position = (Integer) cast(msg.obj);
                comments.remove(position);
                deletedCount++;
                adapter.setData(comments, hasMore, loadType);
                adapter.notifyDataSetChanged();
                break;
            case msgLoadFailed:
                // On failure only the loading indicators are cleared; the list stays as it is.
                progressBar.setVisibility(View.GONE);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.refreshComplete();
                }
                break;
        }
    }

    protected View getView () {
        return rootView;
    }


    /**
     * Always records loadType. When signed out, it creates a LoginHelper instead of loading and
     * leaves needsReload set, so a later call still loads.
     */
    public void reload (int loadType) {
        this.loadType = loadType;
        if (!UserSession.isLoggedIn()) {
            new LoginHelper(activity);
        } else {
            if (needsReload) {
                needsReload = false;
                progressBar.setVisibility(View.VISIBLE);
                loadReplies(loadType);
            }
        }
    }

    /**
     * Drops the row at position locally and redraws, without a server request, without changing
     * deletedCount and without calling setData.
     */
    public void removeReply (int position) {
        comments.remove(position);
        adapter.notifyDataSetChanged();
    }
}
