/*
 * Shows the signed-in user's own comments for one tab type in a pull-to-refresh list that loads
 * pages as the user scrolls, and lets them open, expand, delete or follow links from each comment.
 * The constructor wires the adapter's bind, click and long-click listeners and the refresh
 * handler, and each of them ends up calling fetchComments or deleteComment. Network callbacks
 * update paging state, then post a message whose handler in onMessage changes the shared comments
 * list and redraws the adapter. Static pending fields carry the tapped comment's position and
 * reply count across to the detail screen, and applyPendingUpdate folds the changes back in
 * afterwards.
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
import com.nornenix.personalcenter.comment.adapter.MyCommentAdapter;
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

/**
 * Relies on BookOpenHelper for activity, sendMessage, showToast and the open helpers, and receives
 * its own posted results through onMessage.
 */
public class MyCommentView extends BookOpenHelper {

    /**
     * Shared static state: the item click sets pendingPosition and pendingReplyCount before
     * opening the detail screen, and applyPendingUpdate reads all four fields, then resets them to
     * their defaults.
     */
    public static boolean pendingUpdate = false;
    public static int pendingPosition = -1;

    public static String pendingActions;

    public static int pendingReplyCount;

    protected static final Logger.LogConfig logConfig = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.DEFAULT_LEVEL;
        }

        @Override
        public String tag() {
            return MyCommentView.class.getSimpleName();
        }
    };

    private View rootView;

    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private MyCommentAdapter adapter;

    private PtrClassicFrameLayout refreshLayout;

    private XXSYHeartbeatProgressBar progressBar;

    private int tabType;

    private boolean isRefreshing;

    private boolean hasMore;

    private boolean loading;

    /**
     * Increases with every request, so a callback can tell whether a newer request has been
     * started since it was sent.
     */
    private int requestSeq;

    /**
     * Cleared by the first logged-in loadTab call, so later calls do not reload a list that is
     * already filled.
     */
    private boolean needsLoad = true;

    /**
     * Counts the pages received since the last refresh and sets the next request's offset to
     * pageIndex * pageSize.
     */
    private int pageIndex;

    /**
     * Total taken from the first page's response (rsp.Attachments) and used to decide whether
     * every page has arrived.
     */
    private int totalCount;

    private final int msgNone = 0x04090000;

    private final int msgLoadSuccess = 0x04090001;

    private final int msgLoadFailed = 0x04090002;

    private final int msgDeleteSuccess = 0x04090003;

    private final int pageSize = 18;

    /**
     * The one backing list: it is appended to on load, removed from on delete, and indexed by
     * adapter position in the click handlers.
     */
    private ArrayList<Entity.ChapterComment> comments = new ArrayList<>();

    public MyCommentView(Activity activity) {
        this.activity = activity;

        rootView = LayoutInflater.from(activity).inflate(R.layout.my_comment_view, null);

        // Lets the anonymous listeners below reach this view's fields and its inherited activity.
        MyCommentView outer = this;

        progressBar = rootView.findViewById(R.id.heartbeat_progress_bar);

        recyclerView = rootView.findViewById(R.id.recycler_view);

        layoutManager = new LinearLayoutManager(activity);

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        adapter = new MyCommentAdapter(activity);

        adapter.setBindListener(new MyCommentAdapter.OnItemBindListener() {
            @Override
            public void onItemEvent(long itemId, int position, int itemViewType) {

            }

            @Override
            public void onItemBind(int position) {
                // load the next page when the list nears its end
                if (!hasMore && !loading
                        && comments != null
                        && (comments.size() - position) < 6) {
                    fetchComments(outer.tabType);
                }
            }
        });

        adapter.setClickListener(new MyCommentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MyCommentAdapter.VH holder = (MyCommentAdapter.VH) recyclerView.findViewHolderForAdapterPosition(position);
                Entity.ChapterComment comment = comments.get(position);
                switch (view.getId()) {
                    case R.id.comment_item:
                    case R.id.comment_content:
                        // Saved so that applyPendingUpdate can write the detail screen's reply
                        // count back into this same row.
                        pendingReplyCount = comment.ReplyCount;
                        pendingPosition = position;
                        openCommentDetail(outer.activity, comment.ID, outer.tabType, position, false, 0);
                        break;
                    case R.id.comment_expand:
                        // The flag is kept on the comment itself, so the expanded state survives
                        // when its row is rebound.
                        comment.expand = !comment.expand;
                        if (comment.expand) {
                            holder.expandText.setText("收起");
                            holder.contentText.setMaxLines(999);
                            holder.contentText.setEllipsize(null);
                        } else {
                            holder.contentText.setMaxLines(AppConstants.COMMENT_MAX_LINES);
                            holder.contentText.setEllipsize(TextUtils.TruncateAt.END);
                            holder.expandText.setText("全文");
                        }
                        break;
                    case R.id.comment_people:
                    case R.id.comment_img:
                        openUserHomepage(outer.activity, comment.JumpUrl, comment.Anonymous);
                        break;
                    case R.id.book_info:
                        openBookById("" + comment.BookID, "" + comment.ChapterID);
                        break;
                    default:
                        break;
                }
            }
        });

        adapter.setLongClickListener(new MyCommentAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                Entity.ChapterComment comment = comments.get(position);
                // Comments that are marked essence, pinned, or that have received any reward
                // points cannot be deleted, so the delete popup is shown for all other comments
                // only.
                if (comment.IsEssence == 1) {
                    showToast("书评已加精, 不可删除");
                } else if (comment.IsTop == 1) {
                    showToast("书评已置顶, 不可删除");
                } else if (comment.RewardTotalPoint > 0) {
                    showToast("书评已获奖励, 不可删除");
                } else {
                    showDeletePopup(view, "删除", position);
                }
            }
        });

        refreshLayout = rootView.findViewById(R.id.pull_to_refresh);

        refreshLayout.setEnabledNextPtrAtOnce(true);

        refreshLayout.setLastUpdateTimeRelateObject(this);

        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                // With the flag set, fetchComments skips its loading guard, requests offset 0, and
                // clears the old list once the response arrives.
                outer.isRefreshing = true;

                fetchComments(outer.tabType);

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Tests whether the RecyclerView can still scroll up, instead of testing the
                // content view that is passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }
        });
    }

    protected View getRootView() {
        return rootView;
    }

    @Override
    public void onMessage(Message msg) {
        super.onMessage(msg);

        switch (msg.what) {
            case msgLoadSuccess: {
                progressBar.setVisibility(View.GONE);

                // Ends the pull-to-refresh animation, if one is running, before the new items are
                // shown.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.refreshComplete();
                }

                if (msg.obj != null) {
                    // 数据正常返回

                    hasMore = pageIndex * pageSize >= totalCount;

                    ArrayList<Entity.ChapterComment> cmts = (ArrayList) msg.obj;

                    comments.addAll(cmts);
                }

                // The adapter is attached on the first page after each load or refresh, and later
                // pages only update its data.
                if (pageIndex == 1) {
                    // setAdapter
                    recyclerView.setAdapter(adapter);
                }

                adapter.setData(comments, hasMore, tabType);
                adapter.notifyDataSetChanged();
                break;
            }
            case msgLoadFailed: {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.refreshComplete();
                }
                progressBar.setVisibility(View.GONE);
                break;
            }
            case msgDeleteSuccess: {
                // The position is the one captured when deletion was requested, and it is removed
                // from the list now.
                int position = (Integer) cast(msg.obj);
                comments.remove(position);
                adapter.setData(comments, hasMore, tabType);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * The tab type is stored even when the user is not signed in, so later refreshes and page
     * loads use it.
     */
    public void loadTab(int tabType) {
        this.tabType = tabType;
        boolean isLogin = UserSession.isLoggedIn();
        if (!isLogin) {
            new LoginHelper(activity);
            return;
        }
        if (needsLoad) {
            needsLoad = false;
            progressBar.setVisibility(View.VISIBLE);
            fetchComments(tabType);
        }
    }

    /**
     * Requests the next page, or the first page during a refresh, and the callback then updates
     * the paging state before posting the result.
     */
    private void fetchComments(int tabType) {
        // Only one request runs at a time, except that a refresh replaces a pending page load;
        // the callback of the latest request clears loading, on success or failure.
        if (loading && !isRefreshing) {
            return;
        }

        loading = true;

        // 拉取数据
        int offset = isRefreshing ? 0 : this.pageIndex * pageSize;

        // A refresh started while a page load is still running makes that earlier callback stale,
        // and the check below makes it return early.
        final int seq = ++requestSeq;

        WebWrapper.getMyCommentList(new WebWrapper.GetMyCommentReq(UserSession.getUserId(), tabType, offset, pageSize), new WebWrapper.GetMyCommentCb() {
            @Override
            public void onGetMyComment(int retCode, WebWrapper.GetMyCommentRsp rsp) {
                if (seq != requestSeq) {
                    return;
                }
                loading = false;
                // A response code of 0 or 99 is treated as success.
                if (retCode == 0 && rsp != null && (rsp.Code == 0 || rsp.Code == 99)) {

                    // The old rows are dropped only after the refresh succeeds, so a failed
                    // refresh leaves the current list on screen.
                    if (isRefreshing) {
                        comments.clear();
                        pageIndex = 0;
                        loading = false;
                        hasMore = false;
                        totalCount = 0;
                        isRefreshing = false;
                    }
                    // With pageIndex back at 0, the total is taken from this first page.
                    if (pageIndex == 0) {
                        totalCount = rsp.Attachments;
                    }

                    // Incremented before the message is posted, so onMessage sees the count that
                    // already includes this page.
                    pageIndex++;

                    sendMessage(msgLoadSuccess, rsp.Data);

                } else {
                    showToast("加载失败，返回重试");
                    // Clearing the flag makes the next fetch append again from the current
                    // pageIndex.
                    isRefreshing = false;
                    sendMessage(msgLoadFailed, null);
                }
            }
        });


    }

    /**
     * Removes a row directly and redraws, without contacting the server.
     */
    public void removeComment(int position) {
        comments.remove(position);
        adapter.notifyDataSetChanged();
    }

    private void showDeletePopup(View anchor, String text, int deleteItemPosition) {
        int style = 1;
        int textColor = -1;

        MyCommentView outer = this;

        PopupBuilder popupWindow = new PopupBuilder.Builder(activity)
                .setStyle(style)
                .addItem(text)
                .setTextColor(textColor)
                .setCornerRadius(DisplayUtil.dp2px(8.f))
                .setOnItemClickListener(new PopupBuilder.OnItemClickListener() {
                    @Override
                    public boolean onItemClick(PopupBuilder menu, PopupItem item, int index) {
                        // The popup's single item starts the delete for the row that was
                        // long-pressed.
                        outer.deleteComment(deleteItemPosition);
                        return false;
                    }
                })
                .build();

        popupWindow.setFocusable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Rect rect = new Rect();

        // The anchor's on-screen bounds are what showAtRectWithOffset uses to place the popup.
        anchor.getGlobalVisibleRect(rect);

        popupWindow.setAnimationStyle(R.style.PopupWindowFade);

        popupWindow.showAtRectWithOffset(anchor, rect, 1);
    }

    private void deleteComment(final int position) {
        if (NetworkUtil.isNetworkAvailable()) {

            // The comment ID is read now, and the position itself is sent in msgDeleteSuccess when
            // the server confirms.
            Entity.ChapterComment comment = comments.get(position);

            WebWrapper.delComment(new WebWrapper.DelCommentReq(comment.ID, UserSession.getUserId(), tabType), new WebWrapper.DelCommentCb() {
                @Override
                public void onDelComment(int retCode, WebWrapper.DelCommentRsp rsp) {
                    if (retCode == 0 && rsp != null && rsp.Code == 0) {
                        showToast("删除成功");
                        sendMessage(msgDeleteSuccess, position);
                    } else {
                        showToast("删除失败，请重试");
                    }
                }
            });
        } else {
            ToastUtil.show("连接网络后重试");
        }
    }

    public void applyPendingUpdate() {
        // Nothing is done unless an update is flagged, a position has been recorded and some
        // actions are listed.
        if (pendingUpdate && pendingPosition != -1 && !TextUtils.isEmpty(pendingActions)) {
            Entity.ChapterComment comment = comments.get(pendingPosition);

            // The actions string is checked for the markers "1" and "2": "1" marks the comment as
            // liked and adds one like, "2" copies the saved reply count, and both markers apply
            // both changes.
            if (pendingActions.contains("1") && pendingActions.contains("2")) {
                comment.IsDolike = 1;
                comment.Likes++;
                comment.ReplyCount = pendingReplyCount;
            } else if (pendingActions.contains("1")) {
                comment.IsDolike = 1;
                comment.Likes++;
            } else if (pendingActions.contains("2")) {
                comment.ReplyCount = pendingReplyCount;
            }

            // 刷新 UI
            adapter.notifyDataSetChanged();

            // The reset puts every pending field back to its default, so the same changes are not
            // applied a second time.
            pendingUpdate = false;
            pendingPosition = -1;
            pendingActions = null;
            pendingReplyCount = 0;
        }
    }
}
