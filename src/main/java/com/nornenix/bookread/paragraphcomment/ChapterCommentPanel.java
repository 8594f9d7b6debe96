/*
 * Shows a chapter's comments in a paged RecyclerView with expandable reply threads, and lets the
 * reader post, like, delete and report comments and replies. Nothing loads until onPageVisible
 * first runs. loadComments and loadReplies call WebWrapper, and their callbacks pass results to
 * onMessage through sendMessage with the msg* codes; onMessage updates the shared comments list
 * and replyMap and pushes both into CommentAdapter. Adapter listeners send taps and long presses
 * back into the panel, and long presses open showCommentMenu, which leads to deleteComment,
 * deleteReply or showReportDialog and then reportComment. The loading and loadingReplies flags
 * allow one comment-page request and one reply request at a time.
 */
package com.nornenix.bookread.paragraphcomment;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornenix.app.base.BookOpenHelper;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.paragraphcomment.CommentCallback;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentConfig;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentDialog;
import com.nornenix.bookread.paragraphcomment.RoleRepository;
import com.nornenix.bookread.paragraphcomment.tools.BaseToolItem;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.login.LoginHelper;
import com.nornenix.UserSession;
import com.nornenix.AppConstants;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.R;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.paragraphcomment.adapter.CommentAdapter;
import com.nornenix.view.XXSYHeartbeatProgressBar;
import com.nornenix.view.popupwindow.PopupBuilder;
import com.nornenix.view.popupwindow.PopupItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Inherits the activity, the handler that onMessage serves, and the toast, progress-dialog, like
 * and homepage helpers used throughout, since none of them is declared here.
 */
public class ChapterCommentPanel extends BookOpenHelper{

    /**
     * Supplies the global Logger level, and this class's simple name as the tag, for the debug and
     * info lines written in onMessage.
     */
    protected static final Logger.LogConfig LOG_CONFIG = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return ChapterCommentPanel.class.getSimpleName();
        }
    };
    //消息what
    private final int msgInit = 0x04040000;
    /**
     * Each message code is a consecutive offset from msgInit, so every what value is distinct;
     * onMessage switches on these codes and throws on any other value, msgInit itself included.
     */
    private final int msgCommentsLoaded = msgInit + 1;
    private final int msgCommentsEmpty = msgInit + 2;
    private final int msgRepliesLoaded = msgInit + 3;
    private final int msgCommentSent = msgInit + 4;
    private final int msgReplySent = msgInit + 5;
    private final int msgLoadFailed = msgInit + 6;



    /**
     * Comments per page; the request offset is pageIndex * pageSize, so the third page (pageIndex
     * 2) starts at offset 36.
     */
    private final int pageSize = 18;
    /**
     * Server total, taken from the Attachments field of the first page only; later pages never
     * change it.
     */
    private int totalComments;
    /**
     * Count of pages loaded so far. It rises in the network callback before the page reaches
     * onMessage, so onMessage sees pageIndex == 1 while handling the first page.
     */
    int pageIndex;
    /**
     * Set true once the loaded pages reach totalComments or the server answers code 99;
     * onItemBound asks for another page only while it is false.
     */
    private boolean hasMore;
    /**
     * Shared backing list handed to the adapter; the indexes passed by the click and long-press
     * callbacks refer into it.
     */
    ArrayList<Entity.ChapterComment> comments = new ArrayList<>();
    /**
     * Replies per request; with a totalCount of 10, two successful loads are needed before
     * allLoaded turns true.
     */
    private final int replyPageSize = 6;
    /**
     * Loaded replies per comment, keyed by the comment's hashCode(). An entry exists only after at
     * least one successful reply load, and it is dropped when the thread is collapsed or the
     * comment is deleted.
     */
    private HashMap<Integer, Entity.ReplyForPosition> replyMap = new HashMap<>();
    private View rootView;
    CommentAdapter commentAdapter;
    private String chapterId;
    private String bookId;
    private String chapterTitle;
    int startIndex;
    private XXSYHeartbeatProgressBar progressBar;
    private TextView moreHintView;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Guards loadComments so only one page request is in flight; the network callback clears it,
     * and onMessage clears it again.
     */
    private boolean loading;
    /**
     * Same guard for loadReplies; a call made while it is set is dropped, not queued.
     */
    private boolean loadingReplies;
    // Set until the first page of comments is asked for.
    private boolean needLoad = true;
    /**
     * Dialog currently open for writing; it is set when the dialog is built and cleared through
     * onDialogClosed.
     */
    private ParagraphCommentDialog commentDialog;
    /**
     * Told whether the list is scrolled to its very top, both on each scroll and when the page
     * becomes visible.
     */
    private PageVisibilityListener pageVisibilityListener;
    /**
     * The activity must implement PageVisibilityListener, because it is cast here and a mismatch
     * throws ClassCastException. The views are built at once, but no comments load until
     * onPageVisible.
     */
    public ChapterCommentPanel(Activity activity, String bookId, String chapterId, String chapterTitle, int startIndex) {
        this.activity = activity;
        this.pageVisibilityListener = (PageVisibilityListener) activity;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.chapterTitle = chapterTitle;
        this.startIndex = startIndex;
        initViews();
    }

    private void initViews() {
        final ChapterCommentPanel self = this;
        // Inflated with a null parent, so the caller places the view returned by getRootView.
        rootView = LayoutInflater.from(activity).inflate(R.layout.chapter_view, null);
        moreHintView = rootView.findViewById(R.id.chapter_more_hint);
        TextView inputTv = rootView.findViewById(R.id.input_chapter_tv);
        // Shows one of the first five sample prompts at random; nextInt(5) yields 0 to 4, so
        // sampleComments needs at least five entries.
        inputTv.setText(ParagraphCommentConfig.sampleComments[new Random().nextInt(5)]);
        // Both the text field and the icon open a new chapter comment with no quote, draft id -1
        // and topic 0, and sendComment treats topic 0 as a top-level comment.
        rootView.findViewById(R.id.input_chapter_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.showCommentDialog(false, self.chapterTitle, null, -1L, 0L, -1);
            }
        });
        rootView.findViewById(R.id.input_comment_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.showCommentDialog(false, self.chapterTitle, null, -1L, 0L, -1);
            }
        });
        progressBar = rootView.findViewById(R.id.heartbeat_progress_bar);
        recyclerView = rootView.findViewById(R.id.chapter_comment_recycler_view);
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is attached to the list only after the first page arrives, in onMessage.
        commentAdapter = new CommentAdapter(activity);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // An offset of 0 means the list is at its very top. The listener is told on every
                // scroll event, not only when the state changes.
                int scrollY = recyclerView.computeVerticalScrollOffset();
                if (scrollY > 0) {
                    if (self.pageVisibilityListener != null) {
                        self.pageVisibilityListener.onAtTopChanged(false);
                    }
                } else {
                    if (self.pageVisibilityListener != null) {
                        self.pageVisibilityListener.onAtTopChanged(true);
                    }
                }
            }
        });
        commentAdapter.setCommentListener(new CommentAdapter.CommentClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped row's views are changed in place through its holder. The flags on the
                // comment object change alongside them, so the next bind shows the same state.
                CommentAdapter.VH holder = (CommentAdapter.VH) self.recyclerView.findViewHolderForAdapterPosition(position);
                Entity.ChapterComment comment = self.comments.get(position);
                switch (view.getId()) {
                    case R.id.comment_img:
                    case R.id.comment_nickname:
                    case R.id.comment_people:
                        // Avatar, nickname and people label all lead to the author's page; the
                        // Anonymous flag is passed along for openUserHomepage to act on.
                        self.openUserHomepage(self.activity, comment.JumpUrl, comment.Anonymous);
                        break;
                    case R.id.comment_content:
                        // Replying quotes the comment indented with two full-width spaces. The
                        // comment ID serves as both draft key and topic, so sendComment sends a
                        // reply.
                        self.showCommentDialog(true, "　　" + comment.Comment, comment.Face, comment.ID, comment.ID, position);
                        break;
                    case R.id.comment_zan_layout:
                    case R.id.comment_love_txt:
                    case R.id.comment_love_img: {
                        // A like updates the count and icon at once and then calls likeComment. A
                        // second tap only shows a toast, because IsDolike stays 1.
                        if (comment.IsDolike == 0) {
                            comment.IsDolike = 1;
                            comment.Likes++;
                            holder.likeIconView.setImageResource(R.drawable.zaned);
                            holder.likeCountView.setText(String.valueOf(comment.Likes));
                            self.likeComment(comment.ID);
                        } else {
                            self.showToast("你已经点过赞了");
                        }
                        break;
                    }
                    case R.id.comment_count_img:
                    case R.id.comment_count_layout:
                    case R.id.comment_count_txt: {
                        // When the comment has no replies yet, tapping the count opens the reply
                        // dialog instead of an empty thread.
                        if (comment.ReplyCount == 0) {
                            self.showCommentDialog(true, "　　" + comment.Comment, comment.Face, comment.ID, comment.ID, position);
                        }else {
                            // Expanding fetches the first reply page. Collapsing drops the cached
                            // replies, so the next expansion starts again from offset 0.
                            comment.replyExpand = !comment.replyExpand;
                            if (comment.replyExpand) {
                                holder.replyLayout.setVisibility(View.VISIBLE);
                                self.loadReplies(comment.ID, comment.hashCode(), comment.ReplyCount);
                            } else {
                                holder.replyLayout.setVisibility(View.GONE);
                                self.replyMap.remove(comment.hashCode());
                            }

                        }
                        break;
                    }
                    case R.id.comment_expand: {
                        comment.expand = !comment.expand;
                        // When expanded, 999 lines acts as no limit; collapsing restores
                        // AppConstants.COLLAPSED_MAX_LINES with an end ellipsis.
                        if (comment.expand) {
                            holder.expandView.setText("收起");
                            holder.contentView.setMaxLines(999);
                            holder.contentView.setEllipsize(null);
                        } else {
                            holder.contentView.setMaxLines(AppConstants.COLLAPSED_MAX_LINES);
                            holder.contentView.setEllipsize(TextUtils.TruncateAt.END);
                            holder.expandView.setText("全文");
                        }
                        break;
                    }
                }
            }
        });
        commentAdapter.setItemListener(new CommentAdapter.CommentItemListener() {
            @Override
            public void onItemBound(int position) {
                // Prefetches while pages remain, once a row within 6 of the end is bound. With 18
                // comments loaded, binding row 13 triggers a load (18 - 13 = 5 < 6).
                if (!self.hasMore && !self.loading) {
                    if (self.comments != null && self.comments.size() - position < 6) {
                        self.loadComments();
                    }
                }
            }

            @Override
            public void onLoadMoreReplies(long commentId, int hash, int totalCount) {
                self.loadReplies(commentId, hash, totalCount);
            }
        });
        commentAdapter.setActionListener(new CommentAdapter.CommentActionListener() {
            // The user's own items offer deletion and other users' items offer reporting. A
            // position of -1 marks a top-level comment at index; otherwise index is a reply inside
            // the comment at position.
            @Override
            public void onMyCommentLongClick(View anchor, int index) {
                self.showCommentMenu(anchor, "删除", index, -1);
            }

            @Override
            public void onMyReplyLongClick(View anchor, int index, int position) {
                self.showCommentMenu(anchor, "删除", index, position);
            }

            @Override
            public void onOtherReplyLongClick(View anchor, int index, int position) {
                self.showCommentMenu(anchor, "举报", index, position);
            }

            @Override
            public void onOtherCommentLongClick(View anchor, int index) {
                self.showCommentMenu(anchor, "举报", index, -1);
            }
        });
    }
    /**
     * Requests the page after the last one loaded and leaves all list changes to onMessage.
     */
    private void loadComments() {
        // A call made while a page is still loading only shows the more hint and sends nothing.
        if (this.loading) {
            this.moreHintView.setVisibility(View.VISIBLE);
            return;
        }
        this.loading = true;
        final ChapterCommentPanel self = this;
        // The offset is pageIndex * pageSize, so each successful page moves the window forward by
        // 18.
        WebWrapper.getChapterCommentList(new WebWrapper.GetChapterCommentListReq(
                UserSession.getUserId(),
                this.bookId,
                this.chapterId,
                String.valueOf(-1),
                this.pageIndex * this.pageSize,
                this.pageSize
        ), new WebWrapper.GetChapterCommentListCb() {
            @Override
            public void onGetChapterCommentList(int statusCode, WebWrapper.GetChapterCommentListRsp data) {
                // The flag is cleared before the finishing check so that later calls are not
                // blocked; a result that arrives while the activity is finishing is dropped.
                self.loading = false;
                if (self.activity.isFinishing()) {
                    return;
                }
                if (statusCode == 0 && data != null) {
                    // Code 0 with data advances pageIndex here, before onMessage runs. Code 99 is
                    // treated as no more comments, and any other code passes the server Message on
                    // to be shown.
                    if (data.Code == 0 && data.Data != null) {
                        if (self.pageIndex == 0) {
                            self.totalComments = data.Attachments;
                        }
                        self.pageIndex++;
                        self.sendMessage(msgCommentsLoaded, data.Data);
                    } else if (data.Code == 99) {
                        self.sendMessage(msgCommentsEmpty, data.Data);
                    } else {
                        self.sendMessage(msgLoadFailed, data.Message);
                    }
                } else {
                    self.sendMessage(msgLoadFailed, null);
                }
            }
        });
    }
    /**
     * hash keys the cache in replyMap, and totalCount is the comment's ReplyCount; it is stored
     * with each page so that onMessage can work out allLoaded.
     */
    private void loadReplies(long commentId, final int hash, final int totalCount) {
        if (this.loadingReplies) {
            return;
        }
        this.loadingReplies = true;
        Entity.ReplyForPosition data = this.replyMap.get(hash);
        // The page to fetch is the number of pages already merged for this comment, or 0 when
        // nothing is cached; after one load the offset is 1 * 6 = 6.
        int pageIndex = data == null ? 0 : data.loadCount;
        final ChapterCommentPanel self = this;
        WebWrapper.getChapterCommentReplyList(new WebWrapper.GetChapterCommentReplyListReq(
                UserSession.getUserId(),
                this.bookId,
                this.chapterId,
                commentId,
                pageIndex * this.replyPageSize,
                this.replyPageSize
        ), new WebWrapper.GetChapterCommentReplyListCb() {
            @Override
            public void onGetChapterCommentReplyList(int statusCode, WebWrapper.GetChapterCommentReplyListRsp data) {
                self.loadingReplies = false;
                if (self.activity.isFinishing()) {
                    return;
                }
                if (statusCode == 0 && data != null) {
                    if (data.Code == 0 && data.Data != null) {
                        // Reuses the cached entry, so each page's replies are appended to those
                        // already held; loadCount counts only successful pages.
                        Entity.ReplyForPosition replyForPosition = self.replyMap.get(hash);
                        if (replyForPosition == null) {
                            replyForPosition = new Entity.ReplyForPosition();
                        }
                        replyForPosition.loadCount++;
                        replyForPosition.commentHashCode = hash;
                        replyForPosition.totalCount = totalCount;
                        if (replyForPosition.replies == null) {
                            replyForPosition.replies = new ArrayList<>();
                        }
                        replyForPosition.replies.addAll(data.Data);
                        self.sendMessage(msgRepliesLoaded, replyForPosition);
                    } else if (data.Code == 99) {
                        // No replies came back; the comment list and its paging are left as they are.
                    } else {
                        self.showToast(data.Message);
                    }
                } else {
                    // Each of the four transport status codes gets its own toast, and any other
                    // code gets a generic failure text.
                    switch (statusCode) {
                        case 9996:
                            self.showToast("网络异常");
                            break;
                        case 9997:
                            self.showToast("请求超时");
                            break;
                        case 9998:
                            self.showToast("无网络，请连接网络");
                            break;
                        case 9999:
                            self.showToast("未知错误");
                            break;
                        default:
                            self.showToast("请求失败");
                            break;
                    }
                }

            }
        });
    }
    private void reportComment(int index, int position, String reasonType) {
        // An empty or null reason, such as the one the Cancel item gives, ends the method without
        // sending anything.
        if (TextUtils.isEmpty(reasonType)) {
            return;
        }
        String type;
        String targetId;
        String targetUserId;
        // A position of -1 means index names a top-level comment, reported as type 8. Otherwise
        // index names a reply in the cached replies of the comment at position, reported as type
        // 9.
        if (position == -1) {
            Entity.ChapterComment comment = this.comments.get(index);
            targetUserId = comment.UserID;
            targetId = String.valueOf(comment.ID);
            type = "8";
        } else {
            Entity.ChapterComment comment = this.comments.get(position);
            Entity.ReplyForPosition replyForPosition = this.replyMap.get(comment.hashCode());
            Entity.CommentReply reply = replyForPosition.replies.get(index);
            targetUserId = reply.UserID;
            targetId = String.valueOf(reply.ID);
            type = "9";
        }
        // Sends only when connected. The outcome is shown only as a success or failure toast.
        if (NetworkUtil.isConnected()) {
            final ChapterCommentPanel self = this;
            WebWrapper.report(new WebWrapper.ReportReq(
                    this.bookId,
                    this.chapterId,
                    UserSession.getUserId(),
                    targetUserId,
                    targetId,
                    reasonType,
                    type
            ), new WebWrapper.ReportCb() {
                @Override
                public void onReport(int statusCode, WebWrapper.ReportRsp data) {
                    if (statusCode == 0 && data != null && data.Code == 0) {
                        self.showToast("举报成功");
                    } else {
                        self.showToast("举报失败");
                    }
                }
            });
        } else {
            ToastUtil.show("连接网络后重试");
        }
    }
    /**
     * reply decides whether quote is shown as quoted text or only as the hint. draftId keys the
     * saved draft, and topicId and position are kept for sendComment.
     */
    private void showCommentDialog(boolean reply, String quote, String imgUrl, final long draftId, final long topicId, final int position) {
        final ChapterCommentPanel self = this;
        ParagraphCommentDialog.Builder builder = new ParagraphCommentDialog.Builder();
        builder.setBookId(this.bookId)
                .setPosition(-1)
                ;
        if (reply)
        {
            builder.setQuote(quote);
        }else {
            builder.setHint(quote);
        }
        builder.setAvatarUrl(imgUrl);
        // Drafts are kept per book, chapter and draft id, so each comment's reply draft stays
        // apart from the chapter-comment draft stored under -1.
        builder.setDraftSource(new RoleRepository(bookId+chapterId+draftId));
        builder.setCommentCallback(new CommentCallback() {
            @Override
            public boolean submit(String text, boolean domains, List<BaseToolItem> tools, long reviewId) {
                // Blank text is ignored. The dialog held in the field at submit time is passed on
                // with the text.
                if (!TextUtils.isEmpty(text)) {
                    self.sendComment(text, self.commentDialog, topicId, position, domains ? "1" : "0", reviewId);
                }
                return false;
            }

            @Override
            public void onDialogClosed() {
                commentDialog = null;
            }
        });

        // Stored in a field so that submit can hand it to sendComment; onDialogClosed clears it
        // again.
        this.commentDialog = builder.build(this.activity);
        this.commentDialog.show2();
    }
    private void sendComment(String text, ParagraphCommentDialog dialogShell, long topicId, int position, String domains, long reviewId) {
        // While a progress dialog is showing, a submission is dropped, so a second tap cannot post
        // twice.
        if (!isDialogShowing()) {
            showDialog("正在发表...");
            // topicId 0 posts a new chapter comment. Any other value posts a reply to the comment
            // with that ID, and position lets the reply find its parent row.
            if (topicId == 0) {
                WebWrapper.sendChapterComment(new WebWrapper.SendChapterCommentReq(
                        UserSession.getUserId(),
                        this.bookId,
                        this.chapterId,
                        String.valueOf(-1),
                        text, domains, reviewId
                ), new SendCommentCallback(this, dialogShell, topicId));
            } else {
                WebWrapper.sendReply(new WebWrapper.SendReplyReq(
                        UserSession.getUserId(),
                        this.bookId,
                        this.chapterId,
                        String.valueOf(-1),
                        text, topicId, domains, reviewId
                ), new SendReplyCallback(this, dialogShell, position));
            }
        }
    }



    /**
     * position is the item index and reply is the parent comment position or -1, passed through
     * unchanged as reportComment's index and position.
     */
    private void showReportDialog(final int position, final int reply) {
        // Reporting needs a login; without one, a LoginHelper is created and nothing else happens.
        if (!UserSession.isLoggedIn()) {
            new LoginHelper(this.activity);
            return;
        }
        final ChapterCommentPanel self = this;
        ReportDialog.Builder builder = new ReportDialog.Builder(this.activity);
        builder.addItem(ReportDialog.createItem("低俗色情", "pornography"))
                .addItem(ReportDialog.createItem("政治敏感", "political"))
                .addItem(ReportDialog.createItem("营销广告", "advertisement"))
                .addItem(ReportDialog.createItem("取消", "cancel"))
                .setOnItemClickListener(new ReportDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, ReportDialog adapter) {
                        // Each item's tag maps to a reason code: pornography 1, political 2,
                        // advertisement 4. Cancel leaves the code null, which reportComment
                        // ignores, and the dialog closes in every case.
                        String tag = (String) view.getTag();
                        String type = null;
                        if ("pornography".equals(tag)) {
                            type = "1";
                        } else if ("political".equals(tag)) {
                            type = "2";
                        } else if ("advertisement".equals(tag)) {
                            type = "4";
                        } else if ("cancel".equals(tag)) {
                        }
                        self.reportComment(position, reply, type);
                        adapter.cancel();
                    }
                });
        builder.build().show();
    }

    /**
     * Runs the UI side of every request. Depending on what, msg.obj carries a comment page, a
     * ReplyForPosition, a new comment, a new reply or an error text.
     */
    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case msgCommentsLoaded: {
                Logger.debug(LOG_CONFIG, "onHandleMsg: GET_COMMENT_SUCCESS");
                this.loading = false;
                this.progressBar.setVisibility(View.GONE);
                this.moreHintView.setVisibility(View.GONE);
                ArrayList<Entity.ChapterComment> data = (ArrayList<Entity.ChapterComment>) cast(msg.obj);
                if (data != null) {
                    // True once the loaded pages cover the total. With 40 comments, pageIndex 1
                    // gives 18 < 40 and paging goes on; pageIndex 3 gives 54 >= 40 and paging
                    // stops.
                    this.hasMore = this.pageIndex * this.pageSize >= this.totalComments;
                    comments.addAll(data);
                    commentAdapter.setComments(comments, this.hasMore);
                    // The first page attaches the adapter; later pages only refresh it.
                    if (pageIndex == 1)
                    {
                        this.recyclerView.setAdapter(commentAdapter);
                    }else {
                        commentAdapter.notifyDataSetChanged();
                    }

                }
            }
            break;
            case msgCommentsEmpty: {
                this.progressBar.setVisibility(View.GONE);
                this.moreHintView.setVisibility(View.GONE);
                // Code 99 stops further paging but still attaches the adapter, so the list shows
                // whatever it already holds.
                this.hasMore = true;
                this.commentAdapter.setComments(comments, this.hasMore);
                this.recyclerView.setAdapter(commentAdapter);
            }
            break;
            case msgRepliesLoaded: {
                Logger.debug(LOG_CONFIG, "handleMessage: GET_REPLY_SUCCESS");
                this.loadingReplies = false;
                Entity.ReplyForPosition data = (Entity.ReplyForPosition) cast(msg.obj);
                if (data != null) {
                    // allLoaded turns true when the fetched pages cover the reply count: a
                    // totalCount of 10 needs a loadCount of 2, because 12 >= 10.
                    data.allLoaded = data.loadCount * this.replyPageSize >= data.totalCount;
                    this.replyMap.put(data.commentHashCode, data);
                    commentAdapter.setComments(comments, this.hasMore);
                    commentAdapter.setReplyMap(replyMap);
                    commentAdapter.notifyDataSetChanged();
                }
            }
            break;
            case msgCommentSent: {
                Logger.info(LOG_CONFIG, "handleMessage: SEND_COMMENT");
                // The progress dialog closes and the success toast appears 2 seconds later, while
                // the list is updated at once.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        showToast("发表成功");
                    }
                }, 2000);
                Entity.ChapterComment comment = (Entity.ChapterComment) cast(msg.obj);
                // The new comment goes before the first non-hot comment, after the leading hot
                // ones. With Hot flags 1,1,0 it lands at index 2; when no comment has Hot 0, it
                // goes to the top.
                int index = 0;
                for (int i = 0; i < comments.size(); i++) {
                    if (comments.get(i).Hot == 0) {
                        index = i;
                        break;
                    }
                }
                if (comment != null) {
                    comments.add(index, comment);
                    commentAdapter.setComments(comments, this.hasMore);
                    commentAdapter.notifyDataSetChanged();
                }
            }
            break;
            case msgReplySent: {
                Logger.info(LOG_CONFIG, "handleMessage: SEND_REPLY");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        showToast("发表成功");
                    }
                }, 2000);
                Entity.CommentReply reply = (Entity.CommentReply) cast(msg.obj);
                // parentPos must still fall inside comments. The reply goes to the head of the
                // cached thread only when some replies are already loaded; otherwise the next
                // expansion fetches it from the server.
                if (this.comments != null && this.comments.size() > reply.parentPos) {
                    Entity.ChapterComment comment = this.comments.get(reply.parentPos);
                    comment.ReplyCount++;
                    Entity.ReplyForPosition replies = this.replyMap.get(comment.hashCode());
                    if (replies != null && (replies.replies != null && replies.replies.size() > 0)) {
                        replies.replies.add(0, reply);
                    }
                }
                commentAdapter.setComments(comments, this.hasMore);
                commentAdapter.setReplyMap(this.replyMap);
                commentAdapter.notifyDataSetChanged();
            }
            break;
            case msgLoadFailed: {
                // Shows the server's text when there is one, or else a generic failure text.
                this.showToast(msg.obj != null ? (String) msg.obj : "请求失败");
                this.progressBar.setVisibility(View.GONE);
                this.moreHintView.setVisibility(View.GONE);
                // A failed first page is asked for again the next time the page shows.
                this.needLoad = this.pageIndex == 0;
            }
            break;
            default:
                // Any what value not listed here throws, so every message sent to this handler
                // must use one of these codes.
                throw new IllegalStateException("Unexpected value: " + msg.what);
        }
    }
    /**
     * position is captured when the request starts and used again on success, so the row removed
     * is whichever one sits at that index then. A failure only shows a toast.
     */
    protected void deleteComment(final int position) {
        if (NetworkUtil.isConnected()) {
            final Entity.ChapterComment comment = this.comments.get(position);
            final ChapterCommentPanel self = this;
            WebWrapper.delComment(new WebWrapper.DelCommentReq(
                    comment.ID,
                    UserSession.getUserId(),
                    -1
            ), new WebWrapper.DelCommentCb() {
                @Override
                public void onDelComment(int statusCode, WebWrapper.DelCommentRsp data) {
                    if (statusCode == 0) {
                        if (data != null && data.Code == 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The cached replies are dropped under the comment's hashCode,
                                    // and then the comment leaves the list; setting the adapter
                                    // again rebinds every row.
                                    self.replyMap.remove(comment.hashCode());
                                    self.comments.remove(position);
                                    commentAdapter.setComments(self.comments, self.hasMore);
                                    recyclerView.setAdapter(commentAdapter);
                                }
                            });
                        } else {
                            self.showToast("删除失败");
                        }
                    } else {
                        self.showToast("删除失败");
                    }
                }
            });
        } else {
            ToastUtil.show("连接网络后重试");
        }
    }
    public View getRootView() {
        return this.rootView;
    }

    /**
     * Reports the current at-top state at once. On the first call, or after a failed first page,
     * it also shows the progress bar and loads page one.
     */
    public void onPageVisible() {
        int scrollY = recyclerView.computeVerticalScrollOffset();
        if (scrollY > 0) {
            if (pageVisibilityListener != null)
            pageVisibilityListener.onAtTopChanged(false);
        } else {
            if (pageVisibilityListener != null)
                pageVisibilityListener.onAtTopChanged(true);
        }
        if (needLoad){
            progressBar.setVisibility(View.VISIBLE);
            loadComments();
            needLoad = false;
        }


    }

    /**
     * position is the reply index and commentPosition is the parent row. When that comment has no
     * cached replies, nothing is sent.
     */
    protected void deleteReply(final int position, final int commentPosition) {
        if (NetworkUtil.isConnected()) {
            final Entity.ChapterComment comment = this.comments.get(commentPosition);
            Entity.ReplyForPosition replyForPosition = this.replyMap.get(comment.hashCode());
            if (replyForPosition != null) {
                Entity.CommentReply reply = replyForPosition.replies.get(position);
                final ChapterCommentPanel self = this;
                final Entity.ReplyForPosition finalReplyForPosition = replyForPosition;
                WebWrapper.delReply(new WebWrapper.DelReplyReq(
                        reply.ID,
                        UserSession.getUserId(),
                        -1
                ), new WebWrapper.DelReplyCb() {
                    @Override
                    public void onDelReply(int statusCode, WebWrapper.DelReplyRsp data) {
                        if (statusCode == 0) {
                            if (data != null && data.Code == 0) {
                                // The reply is removed by its index in the list captured when the
                                // request was made, and its comment's count is lowered, never below 0.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        finalReplyForPosition.replies.remove(position);
                                        comment.ReplyCount = Math.max(0, comment.ReplyCount - 1);
                                        commentAdapter.setComments(self.comments, self.hasMore);
                                        commentAdapter.setReplyMap(self.replyMap);
                                        commentAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                self.showToast("删除失败");
                            }
                        } else {
                            self.showToast("删除失败");
                        }
                    }
                });
            }
        } else {
            ToastUtil.show("连接网络后重试");
        }
    }

    /**
     * label both titles the popup and picks the action. The report label leads to
     * showReportDialog; the delete label leads to deleteComment when position is -1 and to
     * deleteReply otherwise.
     */
    protected void showCommentMenu(View anchor, final String label, final int index, final int position) {
        final ChapterCommentPanel self = this;
        // Sizes scale with ReadSettings2's minimum padding; for a value of 1100, the text is 44 px
        // and the height is 200 px.
        PopupBuilder.Builder builder = new PopupBuilder.Builder(this.activity)
                .setStyle(1)
                .setTitle(label)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, ReadSettings2.getInstance().getMinPadding() / 25)
                .setSpanCount(1)
                .setCornerRadius(DisplayUtil.dpToPx(26.0f))
                .setHeight((int) (ReadSettings2.getInstance().getMinPadding() / 5.5f))
                .setArrowWidth(ReadSettings2.getInstance().getMinPadding() / 10)
                .setArrowHeight(ReadSettings2.getInstance().getMinPadding() / 50)
                .setArrowSize(ReadSettings2.getInstance().getMinPadding() / 90)
                .setPadding(0, ReadSettings2.getInstance().getMinPadding() / 60, 0, ReadSettings2.getInstance().getMinPadding() / 60)
                .setOnItemClickListener(new PopupBuilder.OnItemClickListener() {
                    @Override
                    public boolean onItemClick(PopupBuilder adapter, PopupItem item, int pos) {
                        if ("举报".equals(label)) {
                            self.showReportDialog(index, position);
                        } else if ("删除".equals(label)) {
                            if (position == -1) {
                                self.deleteComment(index);
                            } else {
                                self.deleteReply(index, position);
                            }
                        }
                        return false;
                    }
                })
                ;

        // The popup takes focus without asking for the keyboard, and it is placed against the
        // anchor's visible rectangle on screen.
        PopupBuilder previewButton = builder.build();
        previewButton.setFocusable(true);
        previewButton.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        previewButton.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Rect rect = new Rect();
        anchor.getGlobalVisibleRect(rect);
        previewButton.setAnimationStyle(R.style.PopupWindowFade);
        previewButton.showAtRectWithOffset(anchor, rect, 1);
    }
}
