/*
 * Shows one book, chapter or paragraph comment with its replies, and lets the user reply, like,
 * delete, report, open the commenter's page or open the book in the reader. onCreate reads the
 * comment id, type and reply hints from the Intent, builds the views, then refreshTitle starts the
 * detail request. Each network callback posts its result with sendMsg, and onHandleMessage applies
 * it: it binds the header, which requests the first reply page, and later pages are requested as
 * the adapter binds rows near the end. Paging state (pageIndex, replyTotal, deletedReplyCount,
 * loading, allLoaded) and the replies list are shared by the loader, the handler and the adapter
 * listeners. The static helpers near the middle let the anonymous listeners reach private members.
 */
package com.nornenix.personalcenter.comment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.ReadApplicationLike;
import com.nornenix.app.base.XXSYActvityBase;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookcity.BookCityLayout;
import com.nornenix.bookread.BookMarkController;
import com.nornenix.bookread.ReaderToast;
import com.nornenix.bookread.ReadActivity;
import com.nornenix.bookread.ReadParams;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.bookread.paragraphcomment.CommentCallback;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentDialog;
import com.nornenix.bookread.paragraphcomment.ReportDialog;
import com.nornenix.bookread.paragraphcomment.RoleRepository;
import com.nornenix.bookread.paragraphcomment.tools.BaseToolItem;
import com.nornenix.bookshelf.XXSYBookShelfFragmentNew;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.login.LoginHelper;
import com.nornenix.personalcenter.comment.adapter.CommentReplyAdapter;
import com.nornenix.personalcenter.comment.view.MyCommentView;
import com.nornenix.UserSession;
import com.nornenix.AppConstants;
import com.nornenix.BookStorage;
import com.nornenix.FileUtils;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.view.LoadingDialog;
import com.nornenix.view.XXSYHeartbeatProgressBar;
import com.nornenix.view.popupwindow.PopupBuilder;
import com.nornenix.view.popupwindow.PopupItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 书评/段评详情
 */
public class CommentDetailActivity extends XXSYActvityBase {
    /**
     * Logging settings for this screen: the default log level, tagged with the class's simple
     * name.
     */
    protected static final Logger.LogConfig logger = new Logger.LogConfig() {

		@Override
		public int logLevel() {
			return Logger.DEFAULT_LEVEL;
		}

		@Override
		public String tag() {
			return CommentDetailActivity.class.getSimpleName();
		}
	};
	/**
	 * Made visible when the detail request starts, and hidden when a reply page is handled or when
	 * any toast is shown through showToast.
	 */
	private XXSYHeartbeatProgressBar heartbeatProgressBar;

	private TextView titleView;

	private LinearLayout backLayout;
	private LinearLayout moreLayout;
	private ImageView moreImage;
	/**
	 * Holds the comment header as list position 0, with the replies after it, so a list position
	 * minus one is an index into replies.
	 */
	private ListView commentListView;// 评论列表
    private CommentReplyAdapter commentAdapter;

	private View headerView;// 评论头部视图
    private ImageView avatarImage;
    private ImageView levelImage;
    private TextView peopleView;
    private TextView nicknameView;
    private ImageView hotImage;
    private ImageView topImage;
    private ImageView essenceImage;
    private ImageView anonymousImage;
    private ImageView rewardImage;
    private TextView commentTextView;
    private TextView expandView;
    private TextView bookInfoView;// 书名
    private TextView timeView;// 评论时间
    private RelativeLayout paragraphLayout;
    private TextView paragraphView;// 段评摘录
    private TextView replyCountView;// 回复评论数
    private ImageView loveImage;
    private TextView likeCountView;
    private LinearLayout zanLayout;
    private LinearLayout gotoBookCommentLayout;
    private TextView bookCommentView;
	private LinearLayout inputLayout;


    /**
     * Set from the detail response in onHandleMessage and null until then; the header, menu and
     * input listeners all read it.
     */
    private Entity.ChapterComment comment;
    private final int msgCommentLoadedPending = 0x01260000;
	/**
	 * Message codes posted by the network callbacks and handled in onHandleMessage; codes not
	 * listed there go to the base class handler.
	 */
	private final int msgCommentDetailOk = 0x01260000 + 1;
	private final int msgCommentDetailFail = 0x01260000 + 2;
	private final int msgReplyListLoaded = 0x01260000 + 3;
	private final int msgCommentDeleted = 0x01260000 + 4;
	private final int msgReplyDeleted = 0x01260000 + 5;
	private final int msgReplySent = 0x01260000 + 6;
	private final int msgUnused = 0x01260000 + 7;

	/**
	 * Written into MyCommentActivity.ACTIVITY_RESULT_CODE when the comment is deleted, just before
	 * the screen is closed.
	 */
	private int commentPos;

	private long commentId;
	/**
	 * replyId and isMyReply come from the Intent and are only handed to the adapter with each
	 * setData call.
	 */
	private long replyId;
	private boolean isMyReply;
	private int commentType; // -2:书评, -1:章评, >=0:段评
	/**
	 * 1 when the server marks the comment as the user's own; it picks delete rather than report in
	 * the top-right menu.
	 */
	private int isMyComment;// 是否是我的评论
	private boolean allLoaded;// 回复是否已全部加载
	private boolean loading;// 是否正在加载回复
	/**
	 * Number of reply pages loaded successfully; the reply callback increments it before posting,
	 * so the handler's allLoaded test already counts the new page.
	 */
	private int pageIndex;
    /**
     * Taken from the first page's Attachments and raised by one for each reply sent here; compared
     * with pageIndex * pageSize to decide allLoaded.
     */
    private int replyTotal;
    /**
     * Each reply deleted here lowers the next page offset by one. For example, after one page
     * (pageIndex 1) and two deletions, the next request starts at 18 - 2 = 16.
     */
    private int deletedReplyCount;
	/**
	 * Replies in display order; pages are appended, sent replies go to the end, and deleted ones
	 * are removed by index.
	 */
	private ArrayList<Entity.CommentReply> replies = new ArrayList<>();
	private final int pageSize = 18;

    /**
     * Created on first use by showProgressDialog and reused; while it is showing, sendReply
     * refuses to start a second request.
     */
    LoadingDialog progressDialog = null;

    /**
     * The open reply-input dialog; the submit callback passes it to sendReply so it can be
     * dismissed on success, and it is cleared when the dialog closes.
     */
    private ParagraphCommentDialog commentInputDialog;

    private boolean isDialogShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Sets the title for the comment type and hides the input bar for book comments (-2), then
     * starts the detail load, so it must run after initView has found the views.
     */
    private void refreshTitle() {
        if (commentType == -2) {
            titleView.setText("书评详情");
            inputLayout.setVisibility(View.GONE);
        } else if (commentType == -1) {
            titleView.setText("章评详情");
        } else {
            titleView.setText("段评详情");
        }
        loadCommentDetail();
    }

    //加载评论详情
    private void loadCommentDetail() {
        // With no network the screen closes at once with a toast, and no request is made.
        if (NetworkUtil.isNetworkAvailable()) {
            heartbeatProgressBar.setVisibility(View.VISIBLE);
            final WebWrapper.GetCommentDetailReq req = new WebWrapper.GetCommentDetailReq(UserSession.getUserId(), commentType, commentId);
            WebWrapper.getCommentDetail(req, new WebWrapper.GetCommentDetailCb() {
                @Override
                public void onGetCommentDetail(int status, WebWrapper.GetCommentDetailRsp rsp) {
                    // Success needs status 0, a response, Code 0 and Data. Contents and
                    // BookCommentUrl are copied onto the comment object because the header reads
                    // the book-comment count from comment.comments and the link target from
                    // comment.url.
                    if (status == 0 && rsp != null && rsp.Code == 0 && rsp.Data != null) {
                        rsp.Data.comments = rsp.Contents;
                        rsp.Data.url = rsp.BookCommentUrl;
                        sendMsg(msgCommentDetailOk, rsp.Data);
                    } else {
                        sendMsg(msgCommentDetailFail, null);
                    }
                }
            });
        }else {
            onBackPressed();
            ToastUtil.show("连接网络后重试");
        }
    }
	//绑定评论头部
    private void bindCommentHeader() {
		// A missing comment closes the screen instead of binding an empty header.
		if (comment == null) {
			onBackPressed();
			return;
		}
		// Copied so the top-right menu can pick delete or report without going back to the
		// comment.
		isMyComment = comment.IsMy;

		// 段评摘要
		if (commentType >= 0) {
			paragraphLayout.setVisibility(View.VISIBLE);
			// 如果摘要已以全角空格开头则不再重复添加
            if (!TextUtils.isEmpty(comment.SectionShortTxt) && comment.SectionShortTxt.startsWith("\u3000")) {
				paragraphView.setText(comment.SectionShortTxt);
			} else {
				// Paragraph excerpts get two ideographic spaces as a first-line indent unless the
				// text already starts with one, as the check above decides.
				paragraphView.setText("\u3000\u3000" + comment.SectionShortTxt);
			}
		}
		// If no drawable is set on the avatar right after the load call, the default avatar
		// resource is shown.
		ImageUtils.doLoadImageUrl(avatarImage, comment.Face);
        if (avatarImage.getDrawable() == null){
            avatarImage.setImageResource(R.drawable.default_avatar);
        }
		peopleView.setText(comment.UserName);
        if (TextUtils.isEmpty(comment.RealName)){
            nicknameView.setVisibility(View.GONE);
        }else {
            nicknameView.setVisibility(View.VISIBLE);
            nicknameView.setText("（"+comment.RealName+"）");
        }
        // Authors get the author badge. Other users' fan level is clamped to 0..10 before indexing
        // LEVEL_ICONS, and the clamped value is written back to the comment; for example 15
        // becomes 10 and -3 becomes 0.
        if (comment.IsAuthor == 1) {
            levelImage.setImageResource(R.drawable.level_zuozhe);
        } else {
            if (comment.UserFansLv > 10) {
                comment.UserFansLv = 10;
            }
            if (comment.UserFansLv < 0) {
                comment.UserFansLv = 0;
            }
            levelImage.setImageResource(AppConstants.LEVEL_ICONS[this.comment.UserFansLv]);
        }
        // The hot, anonymous, essence, top and reward badges are only made visible here, never
        // hidden, so their hidden state comes from the header layout.
        if (comment.Hot == 1){
            hotImage.setVisibility(View.VISIBLE);
        }
        if (comment.Anonymous == 1){
            anonymousImage.setVisibility(View.VISIBLE);
        }
        if (comment.IsEssence == 1){
            essenceImage.setVisibility(View.VISIBLE);
        }
        if (comment.IsTop == 1){
            topImage.setVisibility(View.VISIBLE);
        }
        if (comment.RewardTotalPoint > 0){
            rewardImage.setVisibility(View.VISIBLE);
        }
		commentTextView.setText(comment.Comment);
        // Book comments show only the book title plus the link to the book's comments, with a
        // count from comment.comments or "0" when empty; for example "12" gives "12评论". Chapter
        // and paragraph comments add the chapter title after two spaces.
        if (commentType == -2){
            bookInfoView.setText("《"+comment.BookTitle+"》");
            gotoBookCommentLayout.setVisibility(View.VISIBLE);
            String count = "0";
            if (!TextUtils.isEmpty(comment.comments)){
                count = comment.comments;
            }
            bookCommentView.setText(count+"评论");
        }else {
            bookInfoView.setText("《"+comment.BookTitle+"》"+"  "+comment.ChapterTitle);
        }
        timeView.setText(comment.InsertTimeStr);
		// The like icon reflects whether the user has already liked this comment; the like click
		// handler reads the same flag.
		if (comment.IsDolike == 1) {
			loveImage.setImageResource(R.drawable.zaned);
		} else {
			loveImage.setImageResource(R.drawable.zan);
		}
        likeCountView.setText(String.valueOf(comment.Likes));
		replyCountView.setText(comment.ReplyCount + "条");
		// The first reply page is requested only after the header is bound, so replies never load
		// before the comment detail.
		loadReplies();
    }

    //加载回复列表
    private void loadReplies () {
        // Both guards toast and return. The adapter's bind listener checks the same two flags
        // before calling, so paging from scrolling does not raise these toasts.
        if (loading){
            ToastUtil.show("正在加载");
            return;
        }
        if (allLoaded){
            ToastUtil.show("已全部加载");
            return;
        }
        // Set before the request and cleared as soon as the callback runs, on success or failure,
        // so a failed page can be requested again.
        loading = true;
        // The offset is pageIndex * pageSize, less the replies deleted here. For example, with
        // none deleted, pageIndex 2 requests replies starting at 36, up to 18 of them.
        final WebWrapper.GetDetailReplyReq req = new WebWrapper.GetDetailReplyReq(UserSession.getUserId(),commentType,(pageIndex*pageSize - deletedReplyCount),pageSize,commentId);
        WebWrapper.getDetailReply(req, new WebWrapper.GetDetailReplyCb() {
            @Override
            public void onGetDetailReply(int status, WebWrapper.GetDetailReplyRsp rsp) {
                loading = false;
                // A Code of 99 is accepted the same way as 0.
                if (status == 0 && rsp != null && (rsp.Code == 0 || rsp.Code == 99)){
                    // The total is taken only from the first page; later pages leave it as it is.
                    if (pageIndex == 0) {
                        replyTotal = rsp.Attachments;
                    }
                    // The page counter moves only on success, so a failed later page is requested
                    // again at the same offset. With replyTotal 40, pages one and two give 18 and
                    // 36 (still below 40), and page three gives 54, which sets allLoaded.
                    pageIndex++;
                    sendMsg(msgReplyListLoaded,rsp.Data);
                }else {
                    showToast("回复加载失败，请重试");
                    // A failed first page still attaches the adapter, so the comment header shows.
                    if (pageIndex == 0) {
                        sendMsg(msgReplyListLoaded, null);
                    }
                }

            }
        });
    }

    /**
     * Builds the reply-input dialog for this comment type and book, showing the quoted text and
     * avatar. The role repository key is BookID, ChapterID and parentId joined without separators;
     * for example 12, 3 and 45 give "12345".
     */
    private void showReplyInput(final String quote, final String avatar, final long parentId, final long repliedCommentId) {
        ParagraphCommentDialog.Builder commentBuilder = new ParagraphCommentDialog.Builder();
        commentBuilder.setCommentType(commentType);
        commentBuilder.setBookId(String.valueOf(comment.BookID));
        commentBuilder.setQuote(quote);
        commentBuilder.setAvatar(avatar);
        commentBuilder.setRepository(new RoleRepository(comment.BookID +""+ comment.ChapterID + parentId));
        final CommentDetailActivity activity = this;
        commentBuilder.setCallback(new CommentCallback() {
			@Override
			public boolean submit(String content, boolean fAnonymous, List<BaseToolItem> tools, long replyToId) {
				// Empty content sends nothing; otherwise the stored input dialog is passed along
				// so sendReply can dismiss it after a successful send.
				if (!TextUtils.isEmpty(content)) {
					sendReplyFor(activity, content, getReplyInputDialog(activity), repliedCommentId, fAnonymous ? "1" : "0", replyToId);
				}
				return false;
			}

			@Override
			public void onDialogClosed() {
				// Clears the stored dialog when it closes, so a later submit does not reach a
				// closed dialog.
				setReplyInputDialog(activity, null);
			}
		});
        // Stored so the submit callback above can fetch it through getReplyInputDialog.
        commentInputDialog = commentBuilder.create(this);
        commentInputDialog.show2();
    }

    private void sendReply(final String content, final ParagraphCommentDialog dialog, final long repliedCommentId, String fAnonymous, final long replyToId) {
		// Returns at once while the progress dialog is up, which blocks a second submit until the
		// first request ends.
		if (isDialogShowing()) return;
        showProgressDialog("正在发表...");
        // The replied comment id is sent twice, once as a string and once as a number; fAnonymous
        // is "1" or "0" as set by the submit callback.
        WebWrapper.sendReply(new WebWrapper.SendReplyReq(UserSession.getUserId(), String.valueOf(comment.BookID),String.valueOf(comment.ChapterID), String.valueOf(repliedCommentId), content, repliedCommentId, fAnonymous, replyToId),
                new WebWrapper.SendReplyCb() {
            @Override
            public void onSendReply(int status, WebWrapper.SendReplyRsp rsp) {
                // The progress dialog is cancelled on the UI thread whatever the result, before
                // the outcome is checked.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressDialog();
                    }
                });
                // On success the input dialog is dismissed on the UI thread and the new reply is
                // posted to the handler. On failure the server's Message is shown when there is
                // one, otherwise a generic failure toast.
                if (status == 0 && rsp != null && (rsp.Code == 0) && rsp.Data != null) {
                    showToast("发表成功");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismissReplyDialog();
                        }
                    });
                    sendMsg(msgReplySent, rsp.Data);
                } else if (rsp != null && !TextUtils.isEmpty(rsp.Message)) {
                    showToast(rsp.Message);
                } else {
                    showToast("发表失败");
                }
            }
        });
    }

	//删除评论
    private void deleteComment() {
		if (comment == null) {
			return;
		}
        // Essence, pinned and rewarded comments are refused with a toast before any network call,
        // checked in that order.
        if (comment.IsEssence == 1){
			showToast("书评已加精, 不可删除");
            return;
        }
        if (comment.IsTop == 1){
			showToast("书评已置顶, 不可删除");
            return;
        }
        if (comment.RewardTotalPoint > 0){
			showToast("书评已获奖励, 不可删除");
            return;
        }
        if (NetworkUtil.isNetworkAvailable()) {
            final WebWrapper.DelCommentReq req = new WebWrapper.DelCommentReq(comment.ID, UserSession.getUserId(), commentType);
            WebWrapper.delComment(req, new WebWrapper.DelCommentCb() {
                @Override
                public void onDelComment(int status, WebWrapper.DelCommentRsp rsp) {
                    // On success the handler records commentPos and closes the screen; on failure
                    // the screen stays open.
                    if (status == 0 && rsp != null && rsp.Code == 0) {
                        showToast("删除成功");
                        sendMsg(msgCommentDeleted, null);
                    } else {
                        showToast("删除失败，请重试");
                    }
                }
            });
        } else {
            ToastUtil.show("连接网络后重试");
        }
    }

    //显示书评举报对话框
	private void showCommentReportDialog() {
	    // Logged-out users get the login helper instead of the dialog.
	    if (!UserSession.isLoggedIn()) {
			new LoginHelper(this);
			return;
		}
        final CommentDetailActivity activity = this;
        ReportDialog dialog = new ReportDialog.Builder(this)
                .addItem(ReportDialog.createItem("低俗色情", "pornography"))
                .addItem(ReportDialog.createItem("政治敏感", "political"))
                .addItem(ReportDialog.createItem("营销广告", "advertisement"))
                .addItem(ReportDialog.createItem("取消", "cancel"))
                .setOnItemClickListener(new ReportDialog.OnItemClickListener() {
					@Override
					public void onItemClick(View view, ReportDialog dialog) {
						String tag = (String) view.getTag();
						// Tags map to report codes 1, 2 and 4. Cancel leaves the code null, and
						// reportComment returns on an empty value, so cancel only closes the
						// dialog.
						String reportCode = null;
						if ("pornography".equals(tag)) {
							reportCode = "1";
						} else if ("political".equals(tag)) {
							reportCode = "2";
						} else if ("advertisement".equals(tag)) {
							reportCode = "4";
						} else if ("cancel".equals(tag)) {
						}
						reportCommentFor(activity, reportCode);
						dialog.cancel();
					}
				})
                .build();
        dialog.show();
    }

    //举报评论
    private void reportComment(String reportVal) {
		if (TextUtils.isEmpty(reportVal) || comment == null) return;

		String userId = comment.UserID;
		String commentId = String.valueOf(comment.ID);
		// The page code is "1" for book comments and "8" for chapter and paragraph comments; the
		// reported user is the comment's author.
		String pageCode = commentType == -2 ? "1" : "8";
		if (NetworkUtil.isNetworkAvailable()) {
			WebWrapper.report(new WebWrapper.ReportReq(String.valueOf(comment.BookID),String.valueOf(comment.ChapterID),UserSession.getUserId(),userId,commentId,reportVal,pageCode),
					new WebWrapper.ReportCb() {
						@Override
						public void onReport(int ret, WebWrapper.ReportRsp rsp) {
							showToast(ret == 0 && rsp != null && rsp.Code == 0 ? "举报成功" : "举报失败");
						}
					});
		}else {
			ToastUtil.show("连接网络后重试");
		}
    }

    /**
     * The popup has a single entry titled with the action, and a click runs that action. The
     * action text must match "举报" or "删除" exactly, as set by the long-click listener, or the click
     * does nothing.
     */
    private void showReplyMenu(View anchorView, final String action, final int replyPos) {
        final CommentDetailActivity activity = this;
        PopupBuilder menu = new PopupBuilder.Builder(this)
                .setType(1)
                .setTitle(action)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setCornerRadius(DisplayUtil.dpToPx(8.0F))
                .setItemClickListener(new PopupBuilder.OnItemClickListener() {
                    @Override
                    public boolean onItemClick(PopupBuilder popupBuilder, PopupItem item, int position) {
                        if ("举报".equals(action)) {
                            showReportDialogFor(activity, replyPos);
                        } else if ("删除".equals(action)) {
                            deleteReplyFor(activity, replyPos);
                        }
                        return false;
                    }
                }).build();
        menu.setFocusable(true);
        menu.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        menu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Rect rect = new Rect();
        // Fills the rect with the anchor's visible bounds on screen, and the popup is placed
        // against that rect.
        anchorView.getGlobalVisibleRect(rect);
        menu.setAnimationStyle(R.style.PopupWindowFade);
        menu.showAtRectWithOffset(anchorView, rect, 1);
    }

    //显示回复举报对话框
    private void showReplyReportDialog(final int replyPos) {
	    if (!UserSession.isLoggedIn()) {
            new LoginHelper(this);
            return;
        }
        final CommentDetailActivity activity = this;
        ReportDialog dialog = new ReportDialog.Builder(this)
                .addItem(ReportDialog.createItem("低俗色情", "pornography"))
                .addItem(ReportDialog.createItem("政治敏感", "political"))
                .addItem(ReportDialog.createItem("营销广告", "advertisement"))
                .addItem(ReportDialog.createItem("取消", "cancel"))
                .setOnItemClickListener(new ReportDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, ReportDialog dialog) {
                        String tag = (String) view.getTag();
                        String reportCode = null;
                        if ("pornography".equals(tag)) {
                            reportCode = "1";
                        } else if ("political".equals(tag)) {
                            reportCode = "2";
                        } else if ("advertisement".equals(tag)) {
                            reportCode = "4";
                        } else if ("cancel".equals(tag)) {
                        }
                        reportReplyFor(activity, reportCode, replyPos);
                        dialog.cancel();
                    }
                })
                .build();
        dialog.show();
    }
    //举报回复
    private void reportReply(String reportVal, int replyPos) {
        if (TextUtils.isEmpty(reportVal)) return;
        // replyPos is an index into replies, taken from the long-clicked list position minus the
        // header row.
        Entity.CommentReply reply = replies.get(replyPos);
        String userId = reply.UserID;
        String commentId = String.valueOf(reply.ID);
        String pageCode = commentType == -2 ? "1" : "8";
        if (NetworkUtil.isNetworkAvailable()) {
            WebWrapper.report(new WebWrapper.ReportReq(String.valueOf(reply.BookID),String.valueOf(reply.ChapterID),UserSession.getUserId(),userId,commentId,reportVal,pageCode),
                    new WebWrapper.ReportCb() {
                        @Override
                        public void onReport(int ret, WebWrapper.ReportRsp rsp) {
                            showToast(ret == 0 && rsp != null && rsp.Code == 0 ? "举报成功" : "举报失败");
                        }
                    });
        }else {
            ToastUtil.show("连接网络后重试");
        }
    }
    //删除回复
    private void deleteReply(final int replyPos) {
        if (NetworkUtil.isNetworkAvailable()) {
            // On success the reply's index, not its id, is posted; the handler removes that index
            // from replies.
            final Entity.CommentReply reply = replies.get(replyPos);
			final WebWrapper.DelReplyReq req = new WebWrapper.DelReplyReq(reply.ID, UserSession.getUserId(), commentType);
			WebWrapper.delReply(req, new WebWrapper.DelReplyCb() {
				@Override
				public void onDelReply(int status, WebWrapper.DelReplyRsp rsp) {
					if (status == 0 && rsp != null && rsp.Code == 0) {
						showToast("删除成功");
						sendMsg(msgReplyDeleted, replyPos);
					} else {
						showToast("删除失败，请重试");
					}
				}
			});
		} else {
			ToastUtil.show("连接网络后重试");
		}
    }

    /**
     * A null book id shows a delisted toast. A chapter id of "0" means no chapter. A book the
     * local data manager lacks is fetched from the server and added to the shelf if missing, then
     * read back from the data manager before loading.
     */
    protected void openBookById(final String bookId, String chapterId) {
        if (bookId == null) {
            showToast("此书已下架");
            return;
        }
        if ("0".equals(chapterId)) {
            chapterId = null;
        }
        final String cid = chapterId;
        final Entity.Book book = AppGlobals.getDataManager().getBook(bookId);
        if (book == null) {
            final CommentDetailActivity self = this;
            WebWrapper.getBookList(new WebWrapper.GetBookListReq(bookId, UserSession.getUserToken(this)), new WebWrapper.GetBookListCb() {
                @Override
                public void onGetBookList(int errorCode, WebWrapper.GetBookListRsp rsp) {
                    // The callback may arrive after the screen is closing, so it stops without
                    // toasting or starting the reader.
                    if (isFinishing()) {
                        return;
                    }
                    if (errorCode != 0 || rsp == null || rsp.Code != 0) {
                        showToastFor(self,"加载失败");
                        return;
                    }
                    List<Entity.Book> list = rsp.Data;
                    if (null == list || list.size() <= 0) {
                        showToastFor(self,"加载失败");
                    } else {
                        Entity.Book book = list.get(0);
                        // 如果书籍不在书架，顺便加到书架
                        if (!AppGlobals.getDataManager().isBookOnShelf(bookId)) {
                            AppGlobals.getDataManager().addBookToShelf(book, Integer.valueOf(UserSession.getUserId()));
                        }
                        loadBookAndReadFor(self ,AppGlobals.getDataManager().getBook(bookId), bookId, cid);
                    }
                }
            });
        } else {
            loadBookAndRead(book, bookId, chapterId);
        }
    }

	/**
	 * With no last chapter stored locally, the full directory is fetched, then the book, its
	 * opened mark and its chapters are saved before reading. With a stored last chapter, the
	 * reader opens at once when no chapter was asked for or the chapter is cached. Otherwise the
	 * directory is fetched from the last chapter on and merged with updateChapters first.
	 */
	private void loadBookAndRead(final Entity.Book book, final String bookId, final String chapterId) {
	    final CommentDetailActivity self = this;
        String lastChapterId = AppGlobals.getDataManager().getLastChapterId(bookId);
        if (TextUtils.isEmpty(lastChapterId)) {
            WebWrapper.getBookDirectory(new WebWrapper.GetBookDirectoryReq(bookId, null, UserSession.getUserId()),new WebWrapper.GetBookDirectoryCb() {
                @Override
                public void onGetBookDirectory(int status, WebWrapper.GetBookDirectoryRsp rsp) {
                    if (isFinishing()) {
                        return;
                    }
                    // An empty directory counts as failure, so the reader opens only when chapters
                    // were saved.
                    if ((status == 0) && (rsp != null) && (rsp.Code == 0) &&(rsp.Data != null) && (!rsp.Data.isEmpty())) {
                        AppGlobals.getDataManager().saveBook(book, bookId);
                        AppGlobals.getDataManager().markBookOpened(bookId);
                        AppGlobals.getDataManager().saveChapters(rsp.Data, bookId);
                        openReaderFor(self, book, chapterId);
                    } else {
                        showToastFor(self, "加载失败");
                    }
                }
            });
        } else {
            if (TextUtils.isEmpty(chapterId) || AppGlobals.getDataManager().isChapterCached(chapterId)) {
                openReader(book, chapterId);
            } else {
                WebWrapper.getBookDirectory(new WebWrapper.GetBookDirectoryReq(bookId, lastChapterId, UserSession.getUserId()),new WebWrapper.GetBookDirectoryCb() {
                    @Override
                    public void onGetBookDirectory(int status, WebWrapper.GetBookDirectoryRsp rsp) {
                        if (isFinishing()) {
                            return;
                        }
                        if ((status == 0) && (rsp != null) && (rsp.Code == 0) &&(rsp.Data != null) && (!rsp.Data.isEmpty())) {
                            AppGlobals.getDataManager().updateChapters(rsp.Data, bookId);
                            openReaderFor(self, book, chapterId);
                        } else {
							showToastFor(self, "加载失败");
                        }
                    }
                });
            }
        }
    }

    /**
     * Starts ReadActivity with ReadParams and the book. With no chapter requested and a bookmark
     * present, the reader resumes at the bookmark's chapter, progress and content length.
     * Otherwise progress is "0" and length "1".
     */
    private void openReader(Entity.Book book, String chapterId) {
        if (book == null) {
            showToast("书籍加载失败");
        } else {
            // Sets the shelf fragment's static bookOpened flag before the reader starts.
            XXSYBookShelfFragmentNew.bookOpened = true;
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            ReadParams readParams = new ReadParams();
            String startChapterId = chapterId;
            String progress = "0";
            Entity.BookMarkInfo bookmark = BookMarkController.getBookMarkByArgs(book.Id, "1", UserSession.getUserId());
            String contentLength = "1";
            if (TextUtils.isEmpty(chapterId) && bookmark != null) {
                startChapterId = bookmark.chapterId;
                progress = bookmark.reaProgress;
                contentLength = bookmark.chapterContentLength;
            } else {
                String bookDir = BookStorage.getBookDir() + "/" + book.Id;
                // The directory fallback needs chapterId to be null, not just empty; it starts at
                // the first name in the book's local directory.
                if (chapterId == null && FileUtils.exists(bookDir)) {
                    startChapterId = findFirstFileName(bookDir);
                }
            }
            readParams.setChapterId(startChapterId);
            readParams.setBookId(book.Id);
            readParams.setBookTitle(book.Title);
            readParams.setAuthor(book.Author);
            readParams.setProgress(progress);
            readParams.setContentLength(contentLength);
            readParams.setSource("net");

            bundle.putSerializable("params", readParams);
            bundle.putSerializable("book", book);
            intent.putExtras(bundle);

            // 指定章节打开时不同步阅读进度
            if (!TextUtils.isEmpty(chapterId)) {
                intent.putExtra("synchronize_read_progress",false);
            }
            // If a ReadActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes the
            // activities above it and delivers the intent to that one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, ReadActivity.class);
            startActivity(intent);
            ActivityHelper.applyEnterAnimation(this);
        }
    }

    /**
     * Returns the first entry name of the directory after sorting, or null when anything throws. A
     * missing directory makes listFiles return null, and an empty one makes get(0) fail; both are
     * caught here.
     */
    private String findFirstFileName(String filePath) {
        String fileName = null;
        try {
            File path = new File(filePath);
            List<File> filelist = Arrays.asList(path.listFiles());
            // 目录在前，其余按文件名排序
            Collections.sort(filelist, new Comparator<File>() {
                @Override
                public int compare(File file, File newFile) {
                    if (file.isDirectory() && newFile.isFile()) {
                        return -1;
                    } else if (file.isFile() && newFile.isDirectory()) {
                        return 1;
                    } else {
                        return file.getName().compareTo(newFile.getName());
                    }
                }
            });
            fileName = filelist.get(0).getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * Writes the loading flag and returns the value written.
     */
    static boolean setLoadingFlag(CommentDetailActivity activity, boolean value) {
        activity.loading = value;
        return value;
    }

    static ArrayList<Entity.CommentReply> getRepliesFor(CommentDetailActivity activity) {
        return activity.replies;
    }

    static boolean isAllLoadedFor(CommentDetailActivity activity) {
        return activity.allLoaded;
    }

    static Entity.ChapterComment getComment(CommentDetailActivity activity) {
        return activity.comment;
    }

    static void loadRepliesFor(CommentDetailActivity activity) {
        activity.loadReplies();
    }

	static void dismissProgressFor(CommentDetailActivity activity) {
		activity.cancelProgressDialog();
	}

	static void showCommentReportFor(CommentDetailActivity activity) {
		activity.showCommentReportDialog();
	}

	static void deleteCommentFor(CommentDetailActivity activity) {
		activity.deleteComment();
	}

	static void reportCommentFor(CommentDetailActivity activity, String reportVal) {
		activity.reportComment(reportVal);
	}

	static void showReportDialogFor(CommentDetailActivity activity, int position) {
		activity.showReplyReportDialog(position);
	}

	static void deleteReplyFor(CommentDetailActivity activity, int position) {
		activity.deleteReply(position);
	}

	static void reportReplyFor(CommentDetailActivity activity, String reportVal, int position) {
		activity.reportReply(reportVal, position);
	}

	static void showReplyMenuFor(CommentDetailActivity activity, View anchorView, String action, int replyPos) {
		activity.showReplyMenu(anchorView, action, replyPos);
	}

	static void showToastFor(CommentDetailActivity activity, String message) {
		activity.showToast(message);
	}

	static void loadBookAndReadFor(CommentDetailActivity activity, Entity.Book book, String bookId, String chapterId) {
		activity.loadBookAndRead(book, bookId, chapterId);
	}

	//显示输入框对话框
	static void showReplyInputFor(CommentDetailActivity activity, String quote, String avatar, long parentId, long repliedCommentId) {
		activity.showReplyInput(quote, avatar, parentId, repliedCommentId);
	}

	/**
	 * Post-increment: returns the current page index and then advances it, so 2 returns 2 and
	 * leaves 3.
	 */
	static int nextPageIndex(CommentDetailActivity activity) {
        return activity.pageIndex++;
    }

	/**
	 * Returns the value just assigned.
	 */
	static int setReplyTotal(CommentDetailActivity activity, int total) {
		return activity.replyTotal = total;
	}

	static int getPageIndex(CommentDetailActivity activity) {
        return activity.pageIndex;
    }

    static boolean isLoadingFor(CommentDetailActivity activity) {
        return activity.loading;
    }

    static void openReaderFor(CommentDetailActivity activity, Entity.Book book, String chapterId) {
        activity.openReader(book, chapterId);
    }

	static XXSYHeartbeatProgressBar getHeartbeatBar(CommentDetailActivity activity) {
		return activity.heartbeatProgressBar;
	}

	static ParagraphCommentDialog getReplyInputDialog( CommentDetailActivity activity) {
        return activity.commentInputDialog;
    }

    static void sendReplyFor(CommentDetailActivity activity, String content, ParagraphCommentDialog dialog, long repliedCommentId, String fAnonymous, long replyToId) {
        activity.sendReply(content, dialog, repliedCommentId, fAnonymous, replyToId);
    }

    /**
     * Returns the value just stored; the close callback passes null here.
     */
    static ParagraphCommentDialog setReplyInputDialog( CommentDetailActivity activity, ParagraphCommentDialog value) {
        return activity.commentInputDialog = value;
    }

    private void showProgressDialog(String message) {
        // One dialog instance is kept and reused for every later progress message.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }
        progressDialog.show(message);
    }

    //取消进度对话框
    private void cancelProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * 显示吐司
     */
    private void showToast(final String message) {
        // Posts to the UI thread, so the network callbacks may call it directly. It hides the
        // heartbeat bar first, so any toast also ends the loading indicator; any throwable is
        // printed, not rethrown.
        try {
			final CommentDetailActivity self = this;
            runOnUiThread(new Runnable() {
                public void run() {
                    CommentDetailActivity.getHeartbeatBar(self).setVisibility(View.GONE);
                    ReaderToast.makeText(self, message, Toast.LENGTH_SHORT)
                            .show();
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 跳转到网页或者提示
     *
     * @param isAnonymous 1：匿名用户，只提示
     */
    private void openWebPageOrToast(Activity context, String url, int isAnonymous) {
        // Anonymous users get a toast and no page. An empty url does nothing. Otherwise the url
        // opens in WebEmptyContainerActivity with a title and refresh enabled.
        if (isAnonymous == 1) {
            ReaderToast.makeText(context, "匿名用户无法查看个人主页", Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (TextUtils.isEmpty(url)) return;
            Intent intent = new Intent();
            intent.setClass(context, WebEmptyContainerActivity.class);
            intent.putExtra("web_activity_url", url);
            intent.putExtra("use_txt_close", false);
            intent.putExtra("web_is_set_title", true);
            intent.putExtra("refreshEnable", true);
            context.startActivity(intent);
            ActivityHelper.applyEnterAnimation(context);
        }
    }

	@Override
	protected String getActivityClassName() {
		// Yields "commentdetailactivity", the lower-cased simple class name.
		return CommentDetailActivity.class.getSimpleName().toLowerCase();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // White status bar with dark icons; SYSTEM_UI_FLAG_LIGHT_STATUS_BAR only exists from API
        // 23, hence the version check.
        mStatusBarView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Missing extras fall back to 0 for ids and position, false for isMyReply, and -2 for the
        // type, which is a book comment.
        commentId = getIntent().getLongExtra("comment_id", 0);
        replyId = getIntent().getLongExtra("comment_replyid", 0);
		commentPos = getIntent().getIntExtra("comment_pos", 0);
        commentType = getIntent().getIntExtra("comment_type", -2);
        isMyReply = getIntent().getBooleanExtra("comment_ismyreply", false);

		// Views must exist before refreshTitle, which sets the title, may hide the input bar and
		// shows the heartbeat bar.
		initView();

		refreshTitle();
	}

	private void initView() {
        heartbeatProgressBar = (XXSYHeartbeatProgressBar) findViewById(R.id.heartbeat_progress_bar);

        titleView = (TextView) findViewById(R.id.detail_comment_title);
        final Typeface typeface = ReadApplicationLike.typeface;
        if (null != typeface) {
            titleView.setTypeface(typeface);
        }
        // The title text size is set in pixels from BookCityLayout.getCoverHeightB().
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.getCoverHeightB());
        backLayout = (LinearLayout) findViewById(R.id.detail_comment_back_layout);

        moreLayout = (LinearLayout) findViewById(R.id.detail_comment_more);
        moreImage = (ImageView) findViewById(R.id.detail_comment_more_img);

		commentListView = (ListView) findViewById(R.id.detail_comment_listview);

		inputLayout = (LinearLayout) findViewById(R.id.input_layout);
		final CommentDetailActivity self = this;
		// The input text and the input icon open the same reply dialog, quoting the main comment
		// with a two-space indent and using its id as both parent and replied id. Nothing happens
		// before the comment has loaded.
		findViewById(R.id.input_comment_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getComment(self) != null) {
					String quote = "\u3000\u3000" + getComment(self).Comment;
					String avatar = getComment(self).Face;
					long parentId = getComment(self).ID;
					long repliedCommentId = getComment(self).ID;
					showReplyInputFor(self, quote, avatar, parentId, repliedCommentId);
				}
			}
		});
		findViewById(R.id.input_comment_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getComment(self) != null) {
					String quote = "\u3000\u3000" + getComment(self).Comment;
					String avatar = getComment(self).Face;
					long parentId = getComment(self).ID;
					long repliedCommentId = getComment(self).ID;
					showReplyInputFor(self, quote, avatar, parentId, repliedCommentId);
				}
			}
		});

		// The header is inflated without a parent and added as a list header before any adapter is
		// set, which older Android versions require; this makes it list position 0.
		headerView = LayoutInflater.from(this).inflate(R.layout.comment_detail_head, null);
        avatarImage = (ImageView)headerView.findViewById(R.id.comment_img);
        levelImage = (ImageView)headerView.findViewById(R.id.comment_people_level);
        peopleView = (TextView)headerView.findViewById(R.id.comment_people);
        nicknameView = (TextView)headerView.findViewById(R.id.comment_nickname);
        hotImage = (ImageView)headerView.findViewById(R.id.comment_hot_img);
        topImage = (ImageView)headerView.findViewById(R.id.zhiding);
        essenceImage = (ImageView)headerView.findViewById(R.id.jingpin);
        anonymousImage = (ImageView)headerView.findViewById(R.id.niming);
        rewardImage = (ImageView)headerView.findViewById(R.id.reward);
        commentTextView = (TextView) headerView.findViewById(R.id.comment_txt);
        expandView = (TextView) headerView.findViewById(R.id.comment_expand);
        bookInfoView = (TextView)headerView.findViewById(R.id.book_info);
        timeView = (TextView)headerView.findViewById(R.id.comment_time);
        paragraphLayout = (RelativeLayout) headerView.findViewById(R.id.paragraph_content_layout);
        paragraphView = (TextView) headerView.findViewById(R.id.paragraph_content);
        replyCountView = (TextView)headerView.findViewById(R.id.comment_detail_count);
        loveImage = (ImageView)headerView.findViewById(R.id.comment_love_img);
        likeCountView = (TextView)headerView.findViewById(R.id.comment_love_txt);
        zanLayout = (LinearLayout)headerView.findViewById(R.id.comment_zan_layout);
        gotoBookCommentLayout = (LinearLayout)headerView.findViewById(R.id.goto_bookcomment_layout);
        bookCommentView = (TextView)headerView.findViewById(R.id.bookcomment_tv);

		commentListView.addHeaderView(headerView);

		commentAdapter = new CommentReplyAdapter(this);
        // When paging is neither finished nor in progress, binding a row within 6 of the end of
        // replies fetches the next page. For example, with 18 replies, binding position 13 gives
        // 18 - 13 = 5, which is below 6, so it loads.
        commentAdapter.setPositionListener(new CommentReplyAdapter.PositionListener() {
            @Override
            public void onItemBind(int position) {
                if (!isAllLoadedFor(self) && !CommentDetailActivity.isLoadingFor(self)) {
                    if (CommentDetailActivity.getRepliesFor(self) != null && CommentDetailActivity.getRepliesFor(self).size() - position < 6) {
                        CommentDetailActivity.loadRepliesFor(self);
                    }
                }
            }
        });
		commentAdapter.setClickListener(new CommentReplyAdapter.ClickListener() {
			@Override
			public void onUserClick(View view) {
                // The row's tag holds the ViewHolder with its reply, and the reply's profile opens
                // unless the reply is anonymous.
                CommentReplyAdapter.ViewHolder holder = (CommentReplyAdapter.ViewHolder) view.getTag();
                Entity.CommentReply reply = holder.reply;
				openWebPageOrToast(self,reply.JumpUrl, reply.Anonymous);
			}
		});
		commentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// 是否是当前用户的回复
				int replyPos = position - 1;
				if (position == 0) {
					return true;
				}
				View anchorView = view.findViewById(R.id.comment_content);
				String action = "";
				if (getRepliesFor(self).get(replyPos).IsMy == 1) {
					action = "删除";
				} else {
					action = "举报";
				}
				showReplyMenuFor(self, anchorView, action, replyPos);
				return true;
			}
		});
        // This activity is the click listener for these views, and onClick dispatches on the view
        // id.
        backLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);

		avatarImage.setOnClickListener(this);
		peopleView.setOnClickListener(this);
		nicknameView.setOnClickListener(this);
		expandView.setOnClickListener(this);
		zanLayout.setOnClickListener(this);
		bookInfoView.setOnClickListener(this);
		gotoBookCommentLayout.setOnClickListener(this);
    }

	@Override
	protected View getContentView() {
		return View.inflate(this, R.layout.comment_detail_activity_layout, null);
	}

	@Override
	public void onClick(View view) {
		// The base class handles the click first, then this screen's own ids are handled.
		super.onClick(view);
		int id = view.getId();
		switch (id) {
			case R.id.detail_comment_back_layout://返回
				onBackPressed();
				break;
			case R.id.detail_comment_more:
				String action = "";
				if (isMyComment == 1) {
					action = "删除";
				} else {
					action = "举报";
				}
				showCommentMenu(moreImage, action);
				break;
			case R.id.comment_img:
			case R.id.comment_nickname:
			case R.id.comment_people://打开书评用户主页
				openWebPageOrToast(this, comment.JumpUrl, comment.Anonymous);
				break;
            case R.id.comment_expand:
                // Toggles between full text (up to 999 lines, no ellipsis) and
                // AppConstants.COLLAPSED_LINES lines ending with an ellipsis.
                comment.expand = !comment.expand;
                if (comment.expand) {
                    expandView.setText("收起");
                    commentTextView.setMaxLines(999);
                    commentTextView.setEllipsize(null);
                } else {
                    expandView.setText("全文");
                    commentTextView.setMaxLines(AppConstants.COLLAPSED_LINES);
                    commentTextView.setEllipsize(android.text.TextUtils.TruncateAt.END);
                }
				break;
			case R.id.comment_zan_layout:
				// A comment already liked only toasts. Otherwise the UI updates before the
				// request: the like flag is set, MyCommentView gets a pending update with "1"
				// appended to its actions, and the count shows Likes + 1 while comment.Likes keeps
				// its old value.
				if (comment.IsDolike == 1){
					showToast("你已经点过赞了");
					return;
				}
				comment.IsDolike = 1;
				MyCommentView.pendingUpdate = true;
                MyCommentView.pendingActions = MyCommentView.pendingActions + "1";
				likeCountView.setText(String.valueOf(comment.Likes+1));
				loveImage.setImageResource(R.drawable.zaned);
				sendLike();
				break;
            case R.id.book_info:
                // Opens the book at the comment's chapter; a book comment's ChapterID of 0 becomes
                // "0", which openBookById treats as no chapter.
                openBookById(String.valueOf(comment.BookID), String.valueOf(comment.ChapterID));
				break;
            case R.id.goto_bookcomment_layout:
                // Passes 0 as the anonymous flag, so the book-comment page opens whenever the url
                // is not empty.
                openWebPageOrToast(this, comment.url, 0);
                break;
		}
	}

    //显示更多功能菜单
	private void showCommentMenu(View anchorView, final String action) {
        final CommentDetailActivity activity = this;
        PopupBuilder menu = new PopupBuilder.Builder(this)
                .setType(1)
                .setTitle(action)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setCornerRadius(DisplayUtil.dpToPx(8.0F))
                .setItemClickListener(new PopupBuilder.OnItemClickListener() {
                    @Override
                    public boolean onItemClick(PopupBuilder popupBuilder, PopupItem item, int position) {
                        if ("举报".equals(action)) {
                            showCommentReportFor(activity);
                        } else if ("删除".equals(action)) {
                            deleteCommentFor(activity);
                        }
                        return false;
                    }
                }).build();
        menu.setFocusable(true);
        menu.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        menu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        menu.showAsDropDown(anchorView);
    }

    private void sendLike(){
        WebWrapper.doLike(new WebWrapper.DoLikeReq(comment.ID, UserSession.getUserId(), commentType), new WebWrapper.DoLikeCb() {
            @Override
            public void onDoLike(int Status, WebWrapper.DoLikeRsp rsp) {
                // Success needs no further work because the UI was updated when clicked; a failed
                // response shows the server's Message.
                if (Status == 0 && rsp != null && rsp.Code == 0) {

                } else if (rsp != null) {
                    showToast(rsp.Message);
                }
            }
        });
    }

    @Override
    public boolean onHandleMessage(final Message msg) {
		boolean fHandled = true;

        switch (msg.what) {
            case msgCommentDetailOk:
                // A State other than 0 means the comment is gone: a toast, then the screen closes
                // without binding.
                comment = ((Entity.ChapterComment) msg.obj);
				if (comment.State != 0) {
					showToast("主评已删除");
					onBackPressed();
				} else {
					bindCommentHeader();
				}
                break;
            case msgCommentDetailFail:
				onBackPressed();
				ToastUtil.show("加载失败");
                break;
			case msgReplyListLoaded:
			    // A null list comes from a failed first page: the replies stay as they are, but
			    // the adapter is still set so the header appears. allLoaded compares pages loaded
			    // times 18 with the total; for example, one page against 12 replies gives 18 >=
			    // 12, so paging stops.
			    heartbeatProgressBar.setVisibility(View.GONE);
				if (msg.obj != null) {
					ArrayList<Entity.CommentReply> data = (ArrayList<Entity.CommentReply>) cast(msg.obj);
                    allLoaded = (pageIndex * pageSize) >= replyTotal;
					replies.addAll(data);
				}
                commentAdapter.setData(replies, allLoaded, isMyReply, replyId);
                // The adapter is attached only once, when the first page request ends. Later pages
                // only refresh it.
                if (commentListView.getAdapter() == null) {
					commentListView.setAdapter(commentAdapter);
                }
				commentAdapter.notifyDataSetChanged();
				break;
			case msgCommentDeleted:
                // Records the deleted comment's position, then closes the screen.
                MyCommentActivity.ACTIVITY_RESULT_CODE = commentPos;
                onBackPressed();
				break;
			case msgReplyDeleted:
				int replyPos = (Integer) cast(msg.obj);
                // Tells MyCommentView to refresh, appending "2" to its actions and lowering its
                // pending reply count. The reply is removed by index, the next page offset drops
                // by one, and ReplyCount is decremented before it is shown.
                MyCommentView.pendingUpdate = true;
                MyCommentView.pendingActions = MyCommentView.pendingActions + "2";
                MyCommentView.pendingReplyCount--;

                replies.remove(replyPos);
                deletedReplyCount++;
				commentAdapter.setData(replies, allLoaded, isMyReply, replyId);
                replyCountView.setText(--comment.ReplyCount + "条");
				commentAdapter.notifyDataSetChanged();
                break;
			case msgReplySent:
                // Tells MyCommentView to refresh and raises its pending reply count. ReplyCount is
                // incremented before it is shown, and allLoaded is recomputed with the old total.
                MyCommentView.pendingUpdate = true;
                MyCommentView.pendingActions = MyCommentView.pendingActions + "2";
                MyCommentView.pendingReplyCount++;
				Entity.CommentReply reply = (Entity.CommentReply) cast(msg.obj);

				replyCountView.setText(++comment.ReplyCount + "条");
                allLoaded = (pageIndex * pageSize) >= replyTotal;
				// Pre-increment numbers the new reply after the total: with replyTotal 40 the
				// reply gets Ranking 41 and the total becomes 41.
				reply.Ranking = ++replyTotal;// 增加回复序号

				replies.add(reply);

				commentAdapter.setData(replies, allLoaded, isMyReply, replyId);
				// The adapter is set here when this is the first reply in the list; otherwise the
				// attached adapter is just refreshed.
				if (replies.size() == 1) {
					commentListView.setAdapter(commentAdapter);
				} else {
					commentAdapter.notifyDataSetChanged();
				}
				break;
            case msgUnused:
                break;
            default:
                // Unknown codes go to the base class, and its result is returned as whether the
                // message was handled.
                fHandled = super.onHandleMessage(msg);
                break;
        }
		return fHandled;
	}

}
