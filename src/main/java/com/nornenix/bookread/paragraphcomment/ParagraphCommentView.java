/*
 * Shows a chapter's paragraphs in a ListView with their comments and reply threads, and lets the
 * reader page through them, post, like, report and delete. Paragraphs are requested six per page,
 * and more comments per paragraph and more replies per comment are fetched in later pages. Network
 * callbacks either show a toast or call sendMessage, and onMessage merges the result into the
 * shared paragraphs list and replyPositions map before refreshing ParagraphAdapter. Each paragraph
 * row builds a CommentAdapter2, whose rows build ReplyAdapter rows, and clicks carry paragraph,
 * comment and reply indexes back through view-holder tags. Nothing is requested until
 * onPageVisible runs.
 */
package com.nornenix.bookread.paragraphcomment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.nornenix.R;
import com.nornenix.app.GlideHelper;
import com.nornenix.app.base.BookOpenHelper;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookcity.BookCityLayout;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.bookread.paragraphcomment.CommentCallback;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentDialog;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentRoundActivity;
import com.nornenix.bookread.paragraphcomment.RoleRepository;
import com.nornenix.bookread.paragraphcomment.tools.BaseToolItem;
import com.nornenix.login.LoginHelper;
import com.nornenix.UserSession;
import com.nornenix.AppConstants;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.TextLayoutUtils;
import com.nornenix.ToastUtil;
import com.nornenix.view.XXSYHeartbeatProgressBar;
import com.nornenix.view.popupwindow.PopupBuilder;
import com.nornenix.view.popupwindow.PopupItem;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParagraphCommentView extends BookOpenHelper {
    /**
     * Log settings passed to Logger.debug in onMessage, tagged with the simple class name.
     */
    protected static final Logger.LogConfig LOG_CONFIG = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LEVEL_DEBUG;
        }

        @Override
        public String tag() {
            return ParagraphCommentView.class.getSimpleName();
        }
    };
    /**
     * The host activity cast to PageVisibilityListener in the constructor; onPageVisible uses it
     * to turn off dragging.
     */
    private PageVisibilityListener roundActivity;
    /**
     * Created once in initViews, but only attached to listView when the first paragraph page
     * arrives.
     */
    ParagraphAdapter paragraphAdapter;
    // keyed by "paragraphIndex-commentHashCode"
    HashMap<String, Entity.ReplyForPosition> replyPositions = new HashMap<>();
    /**
     * The open comment or reply input dialog; the dialog's close callback sets it back to null.
     */
    private ParagraphCommentDialog commentDialog;
    private String bookId;
    private String chapterId;
    int chapterIndex;
    private String chapterName;

    /**
     * Each message id is a distinct offset from this base, and onMessage switches on these ids.
     */
    private final int MSG_BASE = 0x4050000;
    private final int MSG_PARAGRAPH_LIST = MSG_BASE + 1;
    private final int MSG_COMMENT_LIST = MSG_BASE + 2;
    private final int MSG_REPLY_LIST = MSG_BASE + 3;
    private final int MSG_COMMENT_SENT = MSG_BASE + 4;
    private final int MSG_REPLY_SENT = MSG_BASE + 5;
    private final int MSG_LOAD_FAILED = MSG_BASE + 6;

    private ListView listView;
    private TextView moreHintText;
    private View rootView;
    private XXSYHeartbeatProgressBar loadingBar;

    /**
     * Paragraphs asked for per page; the server offset is paragraphPage times this value.
     */
    private final int PARAGRAPHS_PER_PAGE = 6;
    /**
     * Comments the paragraph-list request pre-loads for each paragraph; loadComments starts its
     * own offset at 5 to skip past them.
     */
    private final int PRELOADED_COMMENTS = 5;
    /**
     * Count of paragraph pages loaded so far. It is incremented in the list callback before the
     * message is sent, so onMessage sees the value after the increment.
     */
    private int paragraphPage;
    /**
     * Guards loadParagraphs against overlapping requests; it is cleared in onMessage on both
     * success and failure.
     */
    private boolean paragraphsLoading;
    // true once every paragraph of the chapter has been fetched
    private boolean hasMore;

    private final int COMMENTS_PER_PAGE = 10;
    private final int REPLIES_PER_PAGE = 6;
    /**
     * One flag for the whole view, so only one reply request can run at a time across all
     * comments.
     */
    private boolean replyLoading;
    // Set until the first page of paragraphs is asked for.
    private boolean pendingLoad = true;

    /**
     * Total paragraph count reported by the server with the first page; it is compared against
     * paragraphPage * PARAGRAPHS_PER_PAGE to set hasMore.
     */
    private int totalParagraphs;
    /**
     * The list every adapter and message handler reads and changes; positions in it are the
     * paragraph indexes used in replyPositions keys.
     */
    ArrayList<Entity.Paragraph> paragraphs = new ArrayList<>();

    /** Unchecked cast to whatever type the caller assigns to (view tags, the host activity). */
    @SuppressWarnings("unchecked")
    static <T> T castObject(Object object) {
        return (T) object;
    }

    /**
     * The activity is stored and also cast to PageVisibilityListener, so it must implement that
     * interface or the cast fails when roundActivity is later used.
     */
    public ParagraphCommentView(Activity activity, String bookId, String chapterId, String chapterName, int chapterIndex) {
        this.activity = activity;
        roundActivity = castObject(activity);
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.chapterIndex = chapterIndex;
        initViews();
    }

    /**
     * Only inflates the layout and creates the adapter; no request is made here.
     */
    private void initViews() {
        // Inflated with a null parent; getRootView hands this view to the caller to attach.
        rootView = LayoutInflater.from(activity).inflate(R.layout.paragraph_view, null);
        listView = rootView.findViewById(R.id.paragraph_listview);
        moreHintText = rootView.findViewById(R.id.paragraph_more_hint);
        loadingBar = rootView.findViewById(R.id.heartbeat_progress_bar);

        paragraphAdapter = new ParagraphAdapter();
    }

    /**
     * Fetches the next page of comments for one paragraph and appends them through
     * MSG_COMMENT_LIST.
     */
    private void loadComments(int paragraphIndex) {
        final Entity.Paragraph paragraph = paragraphs.get(paragraphIndex);
        // Each paragraph has its own loading flag, so different paragraphs can load at the same
        // time while repeated taps on one only show a toast.
        if (paragraph.loading) {
            ToastUtil.show("正在加载中");
            return;
        }

        paragraph.loading = true;
        // The first 5 comments come with the paragraph list, so paging starts after them:
        // loadCount 0 asks for comments 5 to 14, loadCount 1 for 15 to 24.
        int offset = 5 + paragraph.loadCount * COMMENTS_PER_PAGE;
        WebWrapper.GetChapterCommentListReq req = new WebWrapper.GetChapterCommentListReq(
                UserSession.getUserId(), bookId, chapterId, String.valueOf(paragraph.PID),
                offset, COMMENTS_PER_PAGE
        );

        WebWrapper.getChapterCommentList(req, new WebWrapper.GetChapterCommentListCb() {
            @Override
            public void onGetChapterCommentList(int code, WebWrapper.GetChapterCommentListRsp rsp) {
                // Cleared before the finishing check so the flag never stays set; onMessage clears
                // it again on success.
                paragraph.loading = false;
                if (activity.isFinishing()) {
                    return;
                }

                // A server Code of 0 or 99 counts as success. A transport code of 0 with a bad
                // response falls to the default case of the switch and shows the generic failure
                // toast.
                if (code != 0 || rsp == null || (rsp.Code != 0 && rsp.Code != 99)) {

                    switch (code) {
                        case 9998:
                            showToast("无网络，请连接网络");
                            break;

                        case 9999:
                            showToast("未知错误");
                            break;

                        case 9997:
                            showToast("请求超时");
                            break;

                        case 9996:
                            showToast("网络异常");
                            break;

                        default:
                            showToast("请求失败");
                            break;
                    }
                    return;
                }

                // The paragraph index goes in as the message argument; onMessage increments
                // loadCount there, not here.
                sendMessage(MSG_COMMENT_LIST, rsp.Data, paragraphIndex);
            }
        });
    }

    /**
     * Fetches a page of replies for one comment. The cached thread is looked up by the paragraph
     * index and comment hash code, and MSG_REPLY_LIST appends the result to it.
     */
    private void loadReplies(final int paragraphIndex, final int commentIndex,
                             long cid, final int replyCount, final int commentHashCode) {
        if (replyLoading) {
            ToastUtil.show("正在加载中...");
            return;
        }
        replyLoading = true;
        String key = paragraphIndex + "-" + commentHashCode;
        Entity.ReplyForPosition pos = replyPositions.get(key);
        // With no cached thread the request starts at 0; otherwise it continues after the pages
        // already loaded, e.g. loadCount 2 gives offset 12.
        int offset = pos == null ? 0 : pos.loadCount * REPLIES_PER_PAGE;

        WebWrapper.GetChapterCommentReplyListReq req =
                new WebWrapper.GetChapterCommentReplyListReq(
                        UserSession.getUserId(), bookId, chapterId, cid, offset, REPLIES_PER_PAGE
                );

        WebWrapper.getChapterCommentReplyList(req, new WebWrapper.GetChapterCommentReplyListCb() {
            @Override
            public void onGetChapterCommentReplyList(int code, WebWrapper.GetChapterCommentReplyListRsp rsp) {
                // Cleared here and again in onMessage, so a failed or ignored response still lets
                // the next tap through.
                replyLoading = false;

                if (activity.isFinishing()) {
                    return;
                }

                if (code == 0 && rsp != null) {
                    if (rsp.Code == 0) {
                        // Attachments is overwritten with the comment's reply count, and onMessage
                        // reads it as the thread total to decide allLoaded.
                        rsp.Attachments = replyCount;
                        sendMessage(MSG_REPLY_LIST, rsp, paragraphIndex, commentHashCode);
                    } else {
                        // A server-side failure shows the server's message only when it is not
                        // empty; otherwise the user sees nothing.
                        if (!TextUtils.isEmpty(rsp.Message)) {
                            showToast(rsp.Message);
                        }
                    }
                    return;
                }

                // Only reached when the transport code is not 0 or the response is null, and each
                // known transport code gets its own toast.
                switch (code) {
                    case 9998:
                        showToast("无网络，请连接网络");
                        break;

                    case 9999:
                        showToast("未知错误");
                        break;

                    case 9997:
                        showToast("请求超时");
                        break;

                    case 9996:
                        showToast("网络异常");
                        break;

                    default:
                        showToast("请求失败");
                        break;
                }
            }
        });
    }

    /**
     * Requests the next page of paragraphs, each carrying PRELOADED_COMMENTS comments, starting at
     * paragraphPage * PARAGRAPHS_PER_PAGE.
     */
    private void loadParagraphs() {
        if (paragraphsLoading) {
            return;
        }
        paragraphsLoading = true;
        // Clearing this here means a later onPageVisible won't re-request; MSG_LOAD_FAILED can set
        // it again.
        pendingLoad = false;
        WebWrapper.GetParagraphListReq req = new WebWrapper.GetParagraphListReq(
                UserSession.getUserId(), bookId, chapterId,
                PRELOADED_COMMENTS, paragraphPage * PARAGRAPHS_PER_PAGE, PARAGRAPHS_PER_PAGE
        );
        WebWrapper.getParagraphList(req, new WebWrapper.GetParagraphListCb() {
            @Override
            public void onGetParagraphList(int code, WebWrapper.GetParagraphListRsp rsp) {
                if (code == 0 && rsp != null && (rsp.Code == 0 || rsp.Code == 99)) {
                    // The total is taken only from the first page's Attachments and is kept for
                    // later pages.
                    if (paragraphPage == 0) {
                        totalParagraphs = rsp.Attachments;
                    }
                    paragraphPage++;
                    sendMessage(MSG_PARAGRAPH_LIST, rsp.Data);
                    return;
                }
                // Every failure, including a null response, goes through MSG_LOAD_FAILED so
                // paragraphsLoading gets reset.
                sendMessage(MSG_LOAD_FAILED, null);
            }
        });
    }

    /**
     * Sends a report for one comment (replyIndex -1) or one reply. An empty or null reportCode, as
     * the Cancel item produces, makes it return without doing anything.
     */
    private void reportComment(int replyIndex, int commentIndex,
                               int paragraphIndex, String reportCode, int commentHashCode) {
        if (TextUtils.isEmpty(reportCode)) {
            return;
        }

        String targetUserId;
        String targetId;
        String targetType;
        if (replyIndex == -1) {
            // Comment targets are read from the paragraph's Comments list and sent with target
            // type "8".
            Entity.ChapterComment comment = paragraphs.get(paragraphIndex).Comments.get(commentIndex);
            targetUserId = comment.UserID;
            targetId = String.valueOf(comment.ID);
            targetType = "8";
        } else {
            // Reply targets are read from the cached thread under the same paragraphIndex-hash key
            // as the adapters, and sent with target type "9".
            String key = paragraphIndex + "-" + commentHashCode;
            Entity.ReplyForPosition position = replyPositions.get(key);
            Entity.CommentReply reply = position.replies.get(replyIndex);
            targetUserId = reply.UserID;
            targetId = String.valueOf(reply.ID);
            targetType = "9";
        }

        if(NetworkUtil.isNetworkConnected()) {
            WebWrapper.ReportReq req = new WebWrapper.ReportReq(
                    bookId, chapterId, UserSession.getUserId(),
                    targetUserId, targetId, reportCode, targetType
            );

            WebWrapper.report(req, new WebWrapper.ReportCb() {
                @Override
                public void onReport(int code, WebWrapper.ReportRsp rsp) {
                    // The result only produces a toast; the local lists are not changed.
                    if (code != 0 || rsp == null || rsp.Code != 0) {
                        showToast("请求失败");
                        return;
                    }
                    showToast("举报成功");
                }
            });
        } else {
            ToastUtil.show("连接网络后重试");
        }
    }

    /**
     * Posts a new paragraph comment when commentIndex is -1, otherwise a reply. commentId is the
     * paragraph PID in the first case and the comment ID in the second.
     */
    private void sendComment(final String comment, ParagraphCommentDialog commentDialog, final long commentId,
                             final int commentIndex, final int paragraphIndex, String flag, long atParagraphID) {
        // A progress dialog that is already open means a post is in flight, so further submits are
        // dropped.
        if (isDialogShowing()) {
            return;
        }

        showDialog("正在发表...");

        if (commentIndex == -1) {
            WebWrapper.SendChapterCommentReq req = new WebWrapper.SendChapterCommentReq(
                    UserSession.getUserId(), bookId, chapterId,
                    String.valueOf(commentId), comment, flag, atParagraphID);

            // The result goes through SendChapterCommentCallback with the paragraph index, dialog
            // and id.
            WebWrapper.sendChapterComment(req, new SendChapterCommentCallback(this, paragraphIndex, commentDialog,
                    commentId));
        } else {
            WebWrapper.SendReplyReq req = new WebWrapper.SendReplyReq(
                    UserSession.getUserId(), bookId, chapterId,
                    String.valueOf(commentId), comment, commentId, flag, atParagraphID);

            // Replies go through ParagraphViewSendReplyCallback, which is given the comment and
            // paragraph indexes.
            WebWrapper.sendReply(req, new ParagraphViewSendReplyCallback(this, commentDialog, commentIndex, paragraphIndex));
        }
    }

    /**
     * Opens the input dialog for a paragraph comment (commentIndex -1) or for a reply to the
     * comment at commentIndex. quote is shown as the text being answered.
     */
    private void showCommentInput(String quote, String avatar, final long commentId,
                                  final int commentIndex, final int paragraphIndex) {
        // This key uses the comment index, not the hash code, so RoleRepository is scoped per
        // book, chapter, paragraph and comment position; paragraph-level input gets an index of
        // -1.
        String key = paragraphIndex + "-" + commentIndex;
        final ParagraphCommentDialog.Builder optBuilder = new ParagraphCommentDialog.Builder();
        optBuilder.setBookId(bookId);
        optBuilder.setQuote(quote);
        optBuilder.setAvatarUrl(avatar);
        optBuilder.setRoleRepository(new RoleRepository(bookId + chapterId + key));
        optBuilder.setCommentCallback(new CommentCallback() {
            @Override
            public boolean submit(String commentContent, boolean flagAnonym, List<BaseToolItem> selectedTools, long atParagraphID) {
                // Empty text is not sent. The callback returns false in every case.
                if (!TextUtils.isEmpty(commentContent)) {
                    // The commentDialog field is passed here, which is the dialog built just below
                    // once the callback runs.
                    sendComment(commentContent, commentDialog, commentId, commentIndex, paragraphIndex, flagAnonym ? "1" : "0", atParagraphID);
                }
                return false;
            }

            @Override
            public void onDialogClosed() {
                // Clearing the field on close lets the next showCommentInput build a new dialog.
                commentDialog = null;
            }
        });
        commentDialog = optBuilder.build(activity);
        commentDialog.show2();
    }

    /**
     * Needs a logged-in user: without one it starts LoginHelper and returns. Otherwise it shows
     * the report reasons and forwards the chosen code to reportComment.
     */
    private void showReportMenu(final int replyIndex, final int commentIndex,
                                final int paragraphIndex, final int commentHashCode) {
        if (!UserSession.isLoggedIn()) {
            new LoginHelper(activity);
            return;
        }

        new ReportDialog.Builder(activity)
                .addItem(ReportDialog.createItem("低俗色情", "pornography"))
                .addItem(ReportDialog.createItem("政治敏感", "political"))
                .addItem(ReportDialog.createItem("营销广告", "advertisement"))
                .addItem(ReportDialog.createItem("取消", "cancel"))
                .setOnItemClickListener(new ReportDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, ReportDialog adapter) {
                        // Each item's tag maps to a report code, e.g. "advertisement" gives "4".
                        // The cancel tag leaves code null, which reportComment treats as nothing
                        // to send.
                        String code = null;
                        String tag = (String) itemView.getTag();
                        if ("pornography".equals(tag)) {
                            code = "1";
                        } else if ("political".equals(tag)) {
                            code = "2";
                        }else if ("advertisement".equals(tag)) {
                            code = "4";
                        } else if ("cancel".equals(tag)) {

                        }
                        reportComment(replyIndex, commentIndex, paragraphIndex, code, commentHashCode);
                        // The dialog is closed after every choice, including cancel.
                        adapter.cancel();
                    }
                }).build().show();

    }

    /**
     * Tagged on the row and its clickable children so onClick can recover the paragraph index;
     * paragraphIndex is rewritten on each bind.
     */
    public class ParagraphViewHolder {
        public TextView textView;
        public LinearLayout commentLayout;
        public LinearLayout expandLayout;
        public View divider;
        public int paragraphIndex;
    }

    /**
     * Builds one row per paragraph with its comments nested inside, and starts the next paragraph
     * page when the list is scrolled near its end.
     */
    public class ParagraphAdapter extends BaseAdapter implements View.OnClickListener {

        /**
         * These shadow the outer fields of the same name; setData points them at the outer list
         * and map, so both usually hold the same objects.
         */
        private ArrayList<Entity.Paragraph> paragraphs = new ArrayList<>();
        private HashMap<String, Entity.ReplyForPosition> replyPositions = new HashMap<>();

        private final int VIEW_TYPE_EMPTY = 0;
        private final int VIEW_TYPE_ITEM = 1;

        @Override
        public int getCount() {
            // An empty list still reports one row so the empty placeholder can be shown.
            return paragraphs.size() == 0 ? 1 : paragraphs.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (paragraphs.size() == 0) {
                return VIEW_TYPE_EMPTY;
            }
            return VIEW_TYPE_ITEM;
        }

        @Override
        public Entity.Paragraph getItem(int position) {
            return paragraphs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Null arguments are replaced with empty collections, so getView never sees null.
         */
        public void setData(ArrayList<Entity.Paragraph> paras, HashMap<String, Entity.ReplyForPosition> replies) {
            paragraphs = paras;
            if (paragraphs == null) {
                paragraphs = new ArrayList<>();
            }

            replyPositions = replies;
            if (replyPositions == null) {
                replyPositions = new HashMap<>();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            View view = convertView;
            if (type == VIEW_TYPE_EMPTY) {
                // The placeholder is inflated fresh each time, ignoring convertView, and its image
                // gets a 350 px top margin.
                convertView = LayoutInflater.from(activity).inflate(R.layout.comment_null, null);
                ImageView textView = convertView.findViewById(R.id.comment_null_img);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 350, 0, 0);
                textView.setLayoutParams(params);
                return convertView;
            }

            // Starts the next page when the bound row is fewer than two from the end, e.g. with 6
            // paragraphs binding position 5 gives 1 and loads, while position 4 gives 2 and does
            // not. It is skipped once hasMore is true or a load is running.
            if (!hasMore && !paragraphsLoading && ParagraphCommentView.this.paragraphs != null) {
                int count = ParagraphCommentView.this.paragraphs.size() - position;
                if (count < 2) {
                    loadParagraphs();
                }
            }

            ParagraphViewHolder holder = null;
            if (view == null) {
                holder = new ParagraphViewHolder();
                view = LayoutInflater.from(activity).inflate(R.layout.paragraph_view_item, null);
                holder.textView = view.findViewById(R.id.paragraph_txt);
                holder.commentLayout = view.findViewById(R.id.paragraph_comment_layout);
                holder.expandLayout = view.findViewById(R.id.comment_expand_layout);
                holder.divider = view.findViewById(R.id.para_divide);
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.FontSize24);

                holder.textView.setOnClickListener(this);
                holder.expandLayout.setOnClickListener(this);

                holder.expandLayout.setTag(holder);
                holder.textView.setTag(holder);
                view.setTag(holder);

            } else {
                holder = castObject(view.getTag());
            }

            holder.paragraphIndex = position;
            Entity.Paragraph paragraph = getItem(position);
            // Text that already starts with a full-width space is kept; anything else gets two
            // full-width spaces as an indent. Empty text also ends up as just the indent.
            if (!TextUtils.isEmpty(paragraph.ShortTxt) && paragraph.ShortTxt.startsWith("　")) {
                holder.textView.setText(paragraph.ShortTxt);
            } else {
                holder.textView.setText("　　" + paragraph.ShortTxt);
            }

            // Recomputed on every bind: with 12 comments in total and loadCount 0, 5 >= 12 is
            // false and the expand bar shows; after one page, 15 >= 12 hides it.
            paragraph.allLoaded = 5 + paragraph.loadCount * COMMENTS_PER_PAGE >= paragraph.CommentsTotal;
            if (paragraph.allLoaded) {
                holder.expandLayout.setVisibility(View.GONE);
            } else {
                holder.expandLayout.setVisibility(View.VISIBLE);
            }

            if (position == getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            // The comment views are rebuilt on every bind, each newly inflated, because the nested
            // adapter is given a null convertView.
            holder.commentLayout.removeAllViews();

            CommentAdapter2 adapter = new CommentAdapter2();
            adapter.setData(paragraph, position, replyPositions);
            for (int i = 0; i < paragraph.Comments.size(); i++) {
                holder.commentLayout.addView(adapter.getView(i, null, null));
            }

            return view;
        }

        @Override
        public void onClick(View v) {
            // Both listeners were tagged with the ParagraphViewHolder in getView, so this cast
            // depends on those tags.
            ParagraphViewHolder holder = (ParagraphViewHolder) v.getTag();
            int paragraphIndex = holder.paragraphIndex;
            switch (v.getId()) {

                case R.id.paragraph_txt: {
                    Entity.Paragraph paragraph = ParagraphCommentView.this.paragraphs.get(paragraphIndex);
                    // Tapping the paragraph text opens a paragraph-level comment: commentIndex -1
                    // and the paragraph PID as the id, with the shown text as the quote.
                    showCommentInput(holder.textView.getText().toString(), null, paragraph.PID, -1, paragraphIndex);
                    break;
                }

                case R.id.comment_expand_layout: {
                    loadComments(paragraphIndex);
                    break;
                }
            }
        }

    }


    /**
     * Tagged on every clickable child of a comment row; position and paragraphPos are set on each
     * bind and identify the comment in the shared lists.
     */
    public class CommentViewHolder {
        public Entity.ChapterComment comment;

        public FrameLayout contentFrame;

        public RoundedImageView avatarImage;

        public LinearLayout imgLayout;

        public TextView nameText;

        public TextView realNameText;

        public ImageView levelIcon;

        public ImageView hotImage;

        public ImageView hotBottomImage;

        public ImageView replyCountImage;

        public TextView replyCountText;


        public TextView contentText;

        public TextView timeText;


        public TextView loveText;

        public ImageView loveImage;

        public LinearLayout replyContainer;

        public TextView expandText;

        public LinearLayout replyCountLayout;

        public LinearLayout zanLayout;

        public int position;

        public int paragraphPos;
    }

    /**
     * Builds the comment views of one paragraph, including any cached reply thread, and handles
     * likes, reply toggling, replying, opening profiles and expanding long text.
     */
    public class CommentAdapter2 extends BaseAdapter implements View.OnClickListener {

        private ArrayList<Entity.ChapterComment> comments = new ArrayList<>();
        private HashMap<String, Entity.ReplyForPosition> positions = new HashMap<>();
        private int paragraphIndex;

        public CommentAdapter2() {
        }

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Entity.ChapterComment getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            CommentViewHolder holder = null;
            if (view == null) {
                holder = new CommentViewHolder();
                view = LayoutInflater.from(activity).inflate(R.layout.comment_hot_item, null);
                holder.avatarImage = view.findViewById(R.id.comment_img);

                holder.nameText = view.findViewById(R.id.comment_people);
                holder.realNameText = view.findViewById(R.id.comment_nickname);
                holder.levelIcon = view.findViewById(R.id.comment_people_level);
                holder.contentFrame = view.findViewById(R.id.comment_content);
                holder.hotImage = view.findViewById(R.id.comment_hot_img);
                holder.hotBottomImage = view.findViewById(R.id.comment_hot_bottom_img);

                holder.contentText = view.findViewById(R.id.comment_txt);
                holder.timeText = view.findViewById(R.id.comment_time);
                holder.replyCountText = view.findViewById(R.id.comment_count_txt);
                holder.replyCountImage = view.findViewById(R.id.comment_count_img);
                holder.loveText = view.findViewById(R.id.comment_love_txt);
                holder.loveImage = view.findViewById(R.id.comment_love_img);
                holder.replyContainer = view.findViewById(R.id.comment_response);
                holder.expandText = view.findViewById(R.id.comment_expand);
                holder.replyCountLayout = view.findViewById(R.id.comment_count_layout);
                holder.zanLayout = view.findViewById(R.id.comment_zan_layout);
                holder.imgLayout = view.findViewById(R.id.comment_img_layout);
                holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.FontSize24);
                holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.FontSize26);

                holder.imgLayout.setOnClickListener(this);
                holder.nameText.setOnClickListener(this);
                holder.contentFrame.setOnClickListener(this);
                holder.replyCountImage.setOnClickListener(this);
                holder.replyCountText.setOnClickListener(this);
                holder.loveText.setOnClickListener(this);
                holder.loveImage.setOnClickListener(this);
                holder.expandText.setOnClickListener(this);
                holder.replyCountLayout.setOnClickListener(this);
                holder.zanLayout.setOnClickListener(this);
                holder.realNameText.setOnClickListener(this);
                holder.contentFrame.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // The outer paragraphs list is read here, not this adapter's comments, so
                        // the indexes must still match the shared data when the long-press
                        // happens.
                        CommentViewHolder holder = (CommentViewHolder) v.getTag();
                        int paragraphIndex = holder.paragraphPos;
                        int commentIndex = holder.position;
                        Entity.ChapterComment comment = paragraphs.get(paragraphIndex).Comments.get(commentIndex);
                        if (comment.IsMy == 1) {
                            // Own comments offer delete and others offer report. The -1 reply
                            // index marks a comment, and the comment's hash code is passed on for
                            // the reply-cache key.
                            showPopupMenu(v, "删除", -1, commentIndex, paragraphIndex, comment.hashCode());
                        } else
                            showPopupMenu(v, "举报", -1, commentIndex, paragraphIndex, comment.hashCode());
                        return true;
                    }
                });
                holder.replyCountLayout.setTag(holder);
                holder.zanLayout.setTag(holder);
                holder.imgLayout.setTag(holder);
                holder.nameText.setTag(holder);
                holder.realNameText.setTag(holder);
                holder.contentFrame.setTag(holder);
                holder.replyCountImage.setTag(holder);
                holder.replyCountText.setTag(holder);
                holder.loveText.setTag(holder);
                holder.loveImage.setTag(holder);
                holder.expandText.setTag(holder);
                view.setTag(holder);

            } else {
                holder = castObject(view.getTag());
            }
            holder.position = position;
            holder.paragraphPos = paragraphIndex;
            Entity.ChapterComment comment = getItem(position);
            holder.comment = comment;
            // Hot comments get a pink frame, both hot images, and the text padded with leading
            // spaces while the hot badge is visible.
            if (comment.Hot == 1) {
                holder.contentFrame.setBackgroundResource(R.drawable.half_corners_title_pink);
                holder.hotImage.setVisibility(View.VISIBLE);
                holder.hotBottomImage.setVisibility(View.VISIBLE);
                GlideHelper.withActivity(activity).load(R.drawable.huo).apply(RequestOptions.bitmapTransform(new GranularRoundedCorners(20.0F, 0.0F, 20.0F, 0.0F))).into(holder.hotBottomImage);
                holder.contentText.setText("     " + comment.Comment);
            } else {
                holder.contentFrame.setBackgroundResource(R.drawable.half_corners_8f8);
                holder.hotImage.setVisibility(View.GONE);
                holder.hotBottomImage.setVisibility(View.GONE);
                holder.contentText.setText(comment.Comment);
            }

            // Available text width is the screen width minus 75dp. It is used only to count lines
            // and decide whether the expand toggle appears.
            int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75,
                    activity.getResources().getDisplayMetrics());

            w = NetworkUtil.getScreenWidth() - w;

            int lines = TextLayoutUtils.countLines(holder.contentText, w);
            // Long text starts collapsed to MAX_LINES with an ellipsis. The 999-line limit used
            // when expanded does not clip normal comments, and the expand state is kept on the
            // comment so it survives a rebuild.
            if (lines > AppConstants.MAX_LINES) {
                holder.expandText.setVisibility(View.VISIBLE);
                if (comment.expand) {
                    holder.expandText.setText("收起");
                    holder.contentText.setMaxLines(999);
                    holder.contentText.setEllipsize(null);
                } else {
                    holder.expandText.setText("全文");
                    holder.contentText.setMaxLines(AppConstants.MAX_LINES);
                    holder.contentText.setEllipsize(TextUtils.TruncateAt.END);
                }
            } else {
                holder.expandText.setVisibility(View.GONE);
            }

            if (comment.IsDolike == 1) {
                holder.loveImage.setImageResource(R.drawable.zaned);
            } else {
                holder.loveImage.setImageResource(R.drawable.zan);
            }
            if (comment.IsAuthor == 1) {
                holder.levelIcon.setImageResource(R.drawable.level_zuozhe);
            } else {
                // The level is clamped to 0..10 in place on the comment, so LEVEL_ICONS is always
                // indexed within 0..10.
                if (comment.UserLv > 10) {
                    comment.UserLv = 10;
                }
                if (comment.UserLv < 0) {
                    comment.UserLv = 0;
                }
                holder.levelIcon.setImageResource(AppConstants.LEVEL_ICONS[comment.UserLv]);
            }

            GlideHelper.withActivity(activity)
                    .load(comment.Face)
                    .apply(new RequestOptions().placeholder(R.drawable.default_avatar))
                    .into(holder.avatarImage);

            if (TextUtils.isEmpty(comment.RealName)) {
                holder.realNameText.setVisibility(View.GONE);
            } else {
                holder.realNameText.setVisibility(View.VISIBLE);
                holder.realNameText.setText("（" + comment.RealName + "）");
            }
            holder.nameText.setText(comment.UserName);
            // The name colour changes only when the server sends one, and Color.parseColor throws
            // if the string is not a colour it can read.
            if (!TextUtils.isEmpty(comment.NameColor)) {
                holder.nameText.setTextColor(Color.parseColor(comment.NameColor));
            }
            holder.timeText.setText(comment.InsertTimeStr);
            holder.replyCountText.setText(String.valueOf(comment.ReplyCount));
            holder.loveText.setText(String.valueOf(comment.Likes));

            // Replies show only when a thread is cached under this paragraph-index and hash key
            // with at least one reply; otherwise the container is hidden.
            String key = paragraphIndex + "-" + comment.hashCode();
            Entity.ReplyForPosition reply = positions.get(key);

            if (reply != null) {
                ArrayList<Entity.CommentReply> replies = reply.replies;
                if (replies != null && replies.size() > 0) {
                    holder.replyContainer.setVisibility(View.VISIBLE);
                    holder.replyContainer.removeAllViews();
                    // The thread's allLoaded value decides whether the last reply row offers
                    // load-more.
                    ReplyAdapter adapter = new ReplyAdapter(paragraphIndex, position,
                            comment.ReplyCount, reply.allLoaded);
                    adapter.setData(replies, comment.hashCode());
                    for (int i = 0; i < replies.size(); i++) {
                        holder.replyContainer.addView(adapter.getView(i, null, null));
                    }
                } else {
                    holder.replyContainer.setVisibility(View.GONE);
                }
            } else {
                holder.replyContainer.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * A null paragraph keeps the previous comment list; a paragraph whose Comments is null
         * gets an empty list.
         */
        public void setData(Entity.Paragraph paragraph, int paraIndex,
                            HashMap<String, Entity.ReplyForPosition> replies) {
            paragraphIndex = paraIndex;
            if (paragraph != null) {
                comments = paragraph.Comments;
                if (comments == null) {
                    comments = new ArrayList<>();
                }
            }

            positions = replies;
            if (positions == null) {
                positions = new HashMap<>();
            }
        }

        /**
         * position and paragraphPos come from the tapped view's holder, and the comment is read
         * from this adapter's list.
         */
        @Override
        public void onClick(View v) {
            CommentViewHolder holder = (CommentViewHolder) v.getTag();
            int position = holder.position;
            int paragraphIndex = holder.paragraphPos;
            Entity.ChapterComment comment = comments.get(position);
            switch (v.getId()) {
                case R.id.comment_zan_layout:
                case R.id.comment_love_img:
                case R.id.comment_love_txt:
                    // A like is applied locally first (flag, count, icon, text) and then sent with
                    // likeComment. A second tap only shows a toast and nothing is sent.
                    if (comment.IsDolike == 0) {
                        comment.IsDolike = 1;
                        comment.Likes++;
                        holder.loveImage.setImageResource(R.drawable.zaned);
                        holder.loveText.setText(String.valueOf(comment.Likes));
                        likeComment(comment.ID);
                    } else {
                        showToast("你已经点过赞了");
                    }

                    break;

                case R.id.comment_count_layout:
                case R.id.comment_count_img:
                case R.id.comment_count_txt:
                    // A comment with no replies opens the reply input instead of toggling an empty
                    // thread.
                    if (comment.ReplyCount == 0) {
                        showCommentInput("　　" + comment.Comment, comment.Face, comment.ID, position, paragraphIndex);
                        break;
                    }
                    // The first expand loads page one. Collapsing drops the cached thread, so the
                    // next expand starts again from offset 0.
                    comment.replyExpand = !comment.replyExpand;

                    if (comment.replyExpand) {
                        holder.replyContainer.setVisibility(View.VISIBLE);
                        loadReplies(paragraphIndex, position, comment.ID, comment.ReplyCount, comment.hashCode());
                    } else {
                        holder.replyContainer.setVisibility(View.GONE);
                        String key = paragraphIndex + "-" + comment.hashCode();
                        replyPositions.remove(key);
                    }
                    break;

                case R.id.comment_content:
                    showCommentInput("　　" + comment.Comment, comment.Face, comment.ID, position, paragraphIndex);
                    break;

                case R.id.comment_nickname:
                case R.id.comment_people:
                case R.id.comment_img_layout:
                    // Name, real name and avatar all open the commenter's page, passing the
                    // comment's Anonymous value along.
                    openUserHomepage(activity, comment.JumpUrl, comment.Anonymous);
                    break;

                case R.id.comment_expand:
                    // Flips and applies the same collapsed or expanded state that getView uses on
                    // rebuild.
                    comment.expand = !comment.expand;
                    if (comment.expand) {
                        holder.expandText.setText("收起");
                        holder.contentText.setMaxLines(999);
                        holder.contentText.setEllipsize(null);
                    } else {
                        holder.contentText.setMaxLines(AppConstants.MAX_LINES);
                        holder.contentText.setEllipsize(TextUtils.TruncateAt.END);
                        holder.expandText.setText("全文");
                    }
                    break;
            }
        }
    }

    /**
     * Carries everything a reply click needs: the reply position, owning comment index, paragraph
     * index, reply total and comment hash for the cache key.
     */
    public class ReplyViewHolder {
        LinearLayout replyMain;
        TextView peopleText;
        TextView nicknameText;
        ImageView levelIcon;
        TextView timeText;

        TextView contentText;

        TextView expandText;

        LinearLayout loadMoreLayout;

        int position;

        int commentIndex;

        int replyCount;

        int paragraphPos;

        int commentHash;
    }

    /**
     * Builds the rows of one cached reply thread, with a load-more row after the last reply while
     * the thread is incomplete, and handles profile, expand, load-more and long-press actions.
     */
    private class ReplyAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

        private ArrayList<Entity.CommentReply> replies = new ArrayList<>();
        private int commentIndex;
        private int replyCount;
        private boolean allLoaded;
        private int paragraphIndex;
        private int commentHash;

        /**
         * count is the comment's reply total and all is the thread's allLoaded flag; both are
         * copied into each row's holder.
         */
        public ReplyAdapter(int paragraphPos, int index, int count, boolean all) {
            paragraphIndex = paragraphPos;
            commentIndex = index;
            replyCount = count;
            allLoaded = all;
        }

        /**
         * commentHashCode is stored so clicks can rebuild the paragraphIndex-hash key of the
         * cached thread.
         */
        public void setData(ArrayList<Entity.CommentReply> newReplies, int commentHashCode) {
            replies = newReplies;
            commentHash = commentHashCode;
            if (replies == null) {
                replies = new ArrayList<>();
            }
        }

        @Override
        public int getCount() {
            return replies.size();
        }

        @Override
        public Entity.CommentReply getItem(int position) {
            return replies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A new view and holder are built on every call, and any convertView is discarded.
            ReplyViewHolder holder = new ReplyViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.comment_reply_item, null);
            holder.replyMain = view.findViewById(R.id.reply_main);
            holder.peopleText = view.findViewById(R.id.reply_people);
            holder.nicknameText = view.findViewById(R.id.reply_nickname);
            holder.nicknameText = view.findViewById(R.id.reply_nickname);
            holder.levelIcon = view.findViewById(R.id.reply_people_level);
            holder.timeText = view.findViewById(R.id.reply_time);
            holder.contentText = view.findViewById(R.id.reply_txt);
            holder.expandText = view.findViewById(R.id.reply_expand);
            holder.loadMoreLayout = view.findViewById(R.id.reply_load_more_layout);

            holder.peopleText.setOnClickListener(this);
            holder.nicknameText.setOnClickListener(this);
            holder.expandText.setOnClickListener(this);
            holder.loadMoreLayout.setOnClickListener(this);
            holder.replyMain.setOnLongClickListener(this);

            Entity.CommentReply reply = getItem(position);
            holder.position = position;
            holder.commentIndex = commentIndex;
            holder.replyCount = replyCount;
            holder.paragraphPos = paragraphIndex;
            holder.commentHash = commentHash;
            if (TextUtils.isEmpty(reply.RealName)) {
                holder.nicknameText.setVisibility(View.GONE);
            } else {
                holder.nicknameText.setVisibility(View.VISIBLE);
                holder.nicknameText.setText("（" + reply.RealName + "）");
            }
            holder.peopleText.setText(reply.ShowName);
            if (!TextUtils.isEmpty(reply.NameColor)) {
                // The colour "#333333" and a missing colour both show as "#aaaaaa"; any other
                // value is used as sent.
                if("#333333".equals(reply.NameColor)){
                    holder.peopleText.setTextColor(Color.parseColor("#aaaaaa"));
                }else{
                    holder.peopleText.setTextColor(Color.parseColor(reply.NameColor));
                }
            }else{
                holder.peopleText.setTextColor(Color.parseColor("#aaaaaa"));
            }

            holder.timeText.setText(reply.InsertTimeStr);

            if (reply.IsAuthor == 1) {
                holder.levelIcon.setImageResource(R.drawable.level_zuozhe);
            } else {
                // Clamped in place to 0..10 before indexing LEVEL_ICONS, the same as the comment
                // level.
                if (reply.UserFansLv > 10) {
                    reply.UserFansLv = 10;
                }
                if (reply.UserFansLv < 0) {
                    reply.UserFansLv = 0;
                }
                holder.levelIcon.setImageResource(AppConstants.LEVEL_ICONS[reply.UserFansLv]);
            }
            holder.contentText.setText(reply.Comment);

            // Replies are indented more than comments, so 95dp is taken from the screen width
            // before counting lines.
            int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95,
                    activity.getResources().getDisplayMetrics());

            w = NetworkUtil.getScreenWidth() - w;

            int lines = TextLayoutUtils.countLines(holder.contentText, w);
            if (lines > AppConstants.MAX_LINES) {
                holder.expandText.setVisibility(View.VISIBLE);
                if (reply.expand) {
                    holder.expandText.setText("收起");
                    holder.contentText.setMaxLines(999);
                    holder.contentText.setEllipsize(null);
                } else {
                    holder.expandText.setText("全文");
                    holder.contentText.setMaxLines(AppConstants.MAX_LINES);
                    holder.contentText.setEllipsize(TextUtils.TruncateAt.END);
                }
            } else {
                holder.expandText.setVisibility(View.GONE);
            }

            // Only the last row of a thread that is not fully loaded shows load-more, e.g. 6 of 14
            // replies gives one load-more row, under reply 6.
            if (!allLoaded && position == getCount() - 1) {
                holder.loadMoreLayout.setVisibility(View.VISIBLE);
            } else {
                holder.loadMoreLayout.setVisibility(View.GONE);
            }

            view.setTag(holder);
            holder.peopleText.setTag(holder);
            holder.expandText.setTag(holder);
            holder.loadMoreLayout.setTag(holder);
            holder.replyMain.setTag(holder);
            holder.nicknameText.setTag(holder);
            return view;
        }

        /**
         * All clickable children and the row share one holder through their tags, and the reply is
         * taken from this adapter's list by the holder's position.
         */
        @Override
        public void onClick(View v) {
            ReplyViewHolder holder = castObject(v.getTag());
            int position = holder.position;
            int commentIndex = holder.commentIndex;
            int paragraphIndex = holder.paragraphPos;
            int replyCount = holder.replyCount;
            int commentHashCode = holder.commentHash;
            Entity.CommentReply reply = getItem(position);
            switch (v.getId()) {
                case R.id.reply_people:
                    ParagraphCommentRoundActivity.openUserPage(activity, reply.JumpUrl, reply.Anonymous);
                    break;

                case R.id.reply_expand:
                    reply.expand = !reply.expand;

                    // The new expand state is also written into the cached thread under the same
                    // key, so the next rebuild keeps it.
                    String key = paragraphIndex + "-" + commentHashCode;
                    Entity.ReplyForPosition cachedThread = replyPositions.get(key);
                    cachedThread.replies.get(position).expand = reply.expand;

                    if (reply.expand) {
                        holder.expandText.setText("收起");
                        holder.contentText.setMaxLines(999);
                        holder.contentText.setEllipsize(null);
                    } else {
                        holder.contentText.setMaxLines(AppConstants.MAX_LINES);
                        holder.contentText.setEllipsize(TextUtils.TruncateAt.END);
                        holder.expandText.setText("全文");
                    }
                    break;

                case R.id.reply_load_more_layout: {
                    // The reply's CCID is passed as the comment id for the next page, with the
                    // stored reply total and hash so the result lands in the same cached thread.
                    loadReplies(paragraphIndex, commentIndex, reply.CCID, replyCount, commentHashCode);
                    break;
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Own replies offer delete and others report, passing the reply position as
            // replyIndex.
            ReplyViewHolder holder = castObject(v.getTag());
            int position = holder.position;
            int commentIndex = holder.commentIndex;
            int paragraphIndex = holder.paragraphPos;
            int commentHash = holder.commentHash;
            Entity.CommentReply reply = getItem(position);
            if (reply.IsMy == 1) {
                showPopupMenu(v, "删除", position, commentIndex, paragraphIndex, commentHash);
            } else
                showPopupMenu(v, "举报", position, commentIndex, paragraphIndex, commentHash);
            return true;
        }

    }

    /**
     * The inflated layout from initViews; the caller places it on screen.
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * Each time the page shows, dragging on the host is turned off. The first paragraph page is
     * requested only while pendingLoad is set, and the progress bar appears for that request.
     */
    public void onPageVisible() {
        roundActivity.setDraggableEnabled(false);
        if (pendingLoad) {
            loadParagraphs();
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs a network connection, else it shows a toast. The key sent to the callback is built
     * from the comment's own hash code, matching the reply-cache key, and a progress dialog opens
     * before the request.
     */
    protected void deleteComment(final int commentIndex, final int paragraphIndex, int commentHashCode) {
        if(NetworkUtil.isNetworkConnected()) {
            Entity.ChapterComment comment = paragraphs.get(paragraphIndex).Comments.get(commentIndex);

            final String key = paragraphIndex + "-" + comment.hashCode();

            showDialog("正在删除...");

            WebWrapper.DelCommentReq req = new WebWrapper.DelCommentReq(
                    comment.ID, UserSession.getUserId(), 0
            );

            // ParagraphViewDeleteCommentCallback gets the comment object, its index and the cache
            // key to update local state.
            WebWrapper.delComment(req, new ParagraphViewDeleteCommentCallback(this, paragraphIndex, comment, key,
                    commentIndex));
        } else {
            ToastUtil.show("连接网络后重试");
        }
    }

    /**
     * Deletes one reply from the cached thread of the given comment. If no thread is cached under
     * the key, nothing is sent.
     */
    protected void deleteReply(final int replyIndex, final int commentIndex,
                               final int paragraphIndex, final int commentHashCode) {
        // Any throwable from the lookup or request is caught and printed, so a bad index ends the
        // call without crashing.
        try {
            if(NetworkUtil.isNetworkConnected()) {
                String key = paragraphIndex + "-" + commentHashCode;
                final Entity.ReplyForPosition reply = replyPositions.get(key);
                if (reply != null) {
                    Entity.CommentReply cr = reply.replies.get(replyIndex);
                    WebWrapper.DelReplyReq req = new WebWrapper.DelReplyReq(
                            cr.ID, UserSession.getUserId(), 0
                    );
                    WebWrapper.delReply(req, new ParagraphViewDeleteReplyCallback(this, reply, replyIndex, paragraphIndex,
                            commentIndex));
                }
            } else {
                ToastUtil.show("连接网络后重试");
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Shows a one-item popup titled with action at the tapped view. Choosing it reports, or
     * deletes the comment (replyIndex -1) or the reply at replyIndex.
     */
    protected void showPopupMenu(View triggerView, String action, final int replyIndex,
                                 final int commentIndex, final int paragraphIndex, final int commentHashCode) {
        final PopupBuilder.OnItemClickListener onItemClickListener = new PopupBuilder.OnItemClickListener() {
            @Override
            public boolean onItemClick(PopupBuilder builder, PopupItem item, int popupViewId) {
                // The action string, "举报" or "删除", decides what happens and must match the titles
                // passed by the long-press handlers.
                if ("举报".equals(action)) {
                    showReportMenu(replyIndex, commentIndex, paragraphIndex, commentHashCode);
                } else if ("删除".equals(action)) {
                    if (replyIndex == -1) {
                        deleteComment(commentIndex, paragraphIndex, commentHashCode);
                    } else deleteReply(replyIndex, commentIndex, paragraphIndex, commentHashCode);
                }
                return false;
            }
        };

        // Sizes scale with the reader's minimum padding, e.g. a value of 1000 gives text size
        // 1000/25 = 40 px and height (int)(1000/5.5f) = 181.
        PopupBuilder boardWindow = new PopupBuilder.Builder(activity)
                .setStyle(1)
                .setTitle(action)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, ReadSettings2.getInstance().getMinPadding() / 25)
                .setSpanCount(1)
                .setCornerRadius(DisplayUtil.dpToPx(26.0f))
                .setHeight((int) (ReadSettings2.getInstance().getMinPadding() / 5.5f))
                .setArrowWidth(ReadSettings2.getInstance().getMinPadding() / 10)
                .setArrowHeight(ReadSettings2.getInstance().getMinPadding() / 50)
                .setArrowSize(ReadSettings2.getInstance().getMinPadding() / 90)
                .setPadding(0,ReadSettings2.getInstance().getMinPadding() / 60,0,ReadSettings2.getInstance().getMinPadding() / 60)
                .setItemClickListener(onItemClickListener).build();

        // Focusable so the popup takes touches first, with no input method and resize-on-keyboard
        // mode.
        boardWindow.setFocusable(true);
        boardWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        boardWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The view's on-screen rectangle is the anchor for showAtRectWithOffset.
        Rect location = new Rect();
        triggerView.getGlobalVisibleRect(location);

        boardWindow.setAnimationStyle(R.style.PopupWindowFade);

        boardWindow.showAtRectWithOffset(triggerView, location, 1);
    }

    /**
     * Requests one paragraph by pid, sending commentIndex as a string, and hands paragraphPos and
     * commentIndex to GetParagraphCallback.
     */
    final void loadSingleParagraph(String pid, final int commentIndex,
                                   final long paragraphPos) {
        final WebWrapper.GetChapterParagraphSingleReq req = new WebWrapper
                .GetChapterParagraphSingleReq(UserSession.getUserId(), pid, String.valueOf(commentIndex));
        WebWrapper.getSingleChapterParagraph(req, new GetParagraphCallback(this, paragraphPos, commentIndex));
    }

    /**
     * Applies every network result on the message path. Each case that changes data calls setData
     * again and then notifyDataSetChanged so the list redraws.
     */
    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case MSG_PARAGRAPH_LIST: {
                Logger.debug(LOG_CONFIG, "onHandleMsg: GET_PARAGRAPH_LIST");
                loadingBar.setVisibility(View.GONE);
                paragraphsLoading = false;
                moreHintText.setVisibility(View.GONE);
                if (msg.obj != null) {
                    ArrayList<Entity.Paragraph> paras = castObject(msg.obj);
                    if (paras != null) {
                        // hasMore becomes true once the pages loaded cover the total, e.g. with 14
                        // paragraphs page 2 gives 12 >= 14 false and page 3 gives 18 >= 14 true.
                        // After that, getView stops asking for pages.
                        hasMore = paragraphPage * PARAGRAPHS_PER_PAGE >= totalParagraphs ? true : false;
                        paragraphs.addAll(paras);
                    }
                }

                paragraphAdapter.setData(paragraphs, replyPositions);

                // The adapter is attached only after the first page arrives, which keeps the empty
                // placeholder off screen until then; later pages just notify.
                if(paragraphPage == 1){
                    listView.setAdapter(paragraphAdapter);
                }
                paragraphAdapter.notifyDataSetChanged();
                break;
            }

            case MSG_COMMENT_LIST: {
                Logger.debug(LOG_CONFIG, "onHandleMsg: Paragraphview GET_COMMENT_LIST");
                int paraPos = msg.arg1;
                final Entity.Paragraph paragraph = paragraphs.get(paraPos);
                paragraph.loading = false;
                // loadCount goes up even when no comments came back, so the offset and allLoaded
                // move on by one page either way.
                paragraph.loadCount++;
                if (msg.obj != null) {
                    ArrayList<Entity.ChapterComment> comments = castObject(msg.obj);
                    // Comments are appended after the pre-loaded ones, matching the offset
                    // loadComments sent.
                    paragraph.Comments.addAll(comments);
                }

                paragraphAdapter.setData(paragraphs, replyPositions);
                paragraphAdapter.notifyDataSetChanged();
                break;

            }

            case MSG_REPLY_LIST: {
                int paraPos = msg.arg1;
                int commentHash = msg.arg2;
                replyLoading = false;
                WebWrapper.GetChapterCommentReplyListRsp rsp = castObject(msg.obj);
                String key = paraPos + "-" + commentHash;
                Entity.ReplyForPosition pos = replyPositions.get(key);

                // A missing entry starts a new thread; the entry is put back under the same key
                // below.
                if (pos == null) {
                    pos = new Entity.ReplyForPosition();
                }
                pos.loadCount++;
                pos.paragraphPos = paraPos;
                pos.commentHashCode = commentHash;
                // The total is the comment's ReplyCount, placed in Attachments by loadReplies.
                pos.totalCount = rsp.Attachments;

                if (pos.replies == null) {
                    pos.replies = new ArrayList<>();
                }
                if (rsp.Data != null && !rsp.Data.isEmpty()) {
                    pos.replies.addAll(rsp.Data);
                }

                // With 14 replies: one page gives 6 >= 14 false, two give 12 false, three give 18
                // true and load-more disappears.
                pos.allLoaded = pos.loadCount * REPLIES_PER_PAGE >= pos.totalCount;

                replyPositions.put(key, pos);
                paragraphAdapter.setData(paragraphs, replyPositions);
                paragraphAdapter.notifyDataSetChanged();
                break;
            }

            case MSG_COMMENT_SENT: {
                final int paraIndex = msg.arg1;
                // The progress dialog stays up for 2000 ms before it is closed and success is
                // shown.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        showToast("发表成功");
                    }
                }, 2000);
                Entity.ChapterComment comment = (Entity.ChapterComment) msg.obj;
                Entity.Paragraph para = paragraphs.get(paraIndex);
                // The new comment goes before the first non-hot comment, e.g. [hot, hot, normal]
                // gives index 2. With only hot comments, or none, index stays 0 and it goes first.
                int index = 0;
                for (int i = 0; i < para.Comments.size(); i++) {
                    if (para.Comments.get(i).Hot == 0) {
                        index = i;
                        break;
                    }
                }
                para.Comments.add(index, comment);
                paragraphAdapter.setData(paragraphs, replyPositions);
                paragraphAdapter.notifyDataSetChanged();
                break;
            }

            case MSG_REPLY_SENT: {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        showToast("发表成功");
                    }
                }, 2000);

                // arg1 holds the comment index and arg2 the paragraph index, the reverse of the
                // other messages, which put the paragraph in arg1.
                int commentIndex = msg.arg1;
                int paraIndex = msg.arg2;

                Entity.CommentReply reply = castObject(msg.obj);
                Entity.ChapterComment comment = paragraphs.get(paraIndex).Comments.get(commentIndex);
                String key = paraIndex + "-" + comment.hashCode();

                // The count always goes up. The reply itself is put at the front only when a
                // non-empty thread is cached, otherwise it appears once the thread is next loaded.
                comment.ReplyCount++;

                Entity.ReplyForPosition pos = replyPositions.get(key);

                if (pos != null) {
                    ArrayList<Entity.CommentReply> replies = pos.replies;
                    if (replies != null && replies.size() > 0) {
                        replies.add(0, reply);
                    }
                }
                paragraphAdapter.setData(paragraphs, replyPositions);
                paragraphAdapter.notifyDataSetChanged();
                break;
            }

            case MSG_LOAD_FAILED: {
                showToast("加载失败");
                loadingBar.setVisibility(View.GONE);
                paragraphsLoading = false;
                // pendingLoad is set again only if no page has loaded yet, so the next
                // onPageVisible retries the first page; later-page failures are retried by
                // scrolling.
                pendingLoad = paragraphPage == 0;
                break;
            }
        }
    }

}
