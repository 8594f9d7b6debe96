/*
 * Shows one book paragraph with its comment thread, and lets the reader like, expand, post, delete
 * and report comments and replies. The constructor inflates the layout and wires the list,
 * onPanelVisible starts the first loadComments, and the adapter's bind callback asks for later
 * pages as the reader nears the end. Network callbacks update the paging counters and pass their
 * results to sendMessage under the MSG_ codes. onMessage matches those codes by their numeric
 * values, merges the results into comments and replyMap, and refreshes the adapter. The loading
 * and loadingReplies flags keep at most one comment-page request and one reply request running at
 * a time.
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

import com.nornenix.UserSession;
import com.nornenix.AppConstants;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.R;
import com.nornenix.app.base.BookOpenHelper;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.paragraphcomment.CommentCallback;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentConfig;
import com.nornenix.bookread.paragraphcomment.adapter.CommentAdapter;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.login.LoginHelper;
import com.nornenix.view.XXSYHeartbeatProgressBar;
import com.nornenix.view.popupwindow.PopupBuilder;
import com.nornenix.view.popupwindow.PopupItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Uses the handler and the dialog, toast and message helpers inherited from BookOpenHelper. The
 * hosting Activity must implement PageVisibilityListener, because the constructor casts it to that
 * type.
 */
public class ParagraphCommentPanel extends BookOpenHelper {

   /**
    * Log settings for this class: the level comes from Logger.LOG_LEVEL and the tag is the class's
    * simple name.
    */
   protected static final Logger.LogConfig LOG_CONFIG = new Logger.LogConfig() {
      @Override
      public int logLevel() {
         return Logger.LOG_LEVEL;
      }

      @Override
      public String tag() {
         return ParagraphCommentPanel.class.getSimpleName();
      }
   };
   private View rootView;
   private TextView paragraphContentView;
   private RecyclerView recyclerView;
   private LinearLayoutManager layoutManager;
   private XXSYHeartbeatProgressBar progressBar;
   private com.nornenix.bookread.paragraphcomment.ParagraphCommentDialog oldDialog;
   private TextView moreHintView;
   private PageVisibilityListener pageVisibilityListener;
   /**
    * The message codes are consecutive offsets from MSG_BASE, so MSG_GET_COMMENT is 68222977 and
    * MSG_SEND_REPLY is 68222981. onMessage switches on these literal numbers, so changing MSG_BASE
    * alone would stop its cases from matching.
    */
   private final int MSG_BASE = 68222976;
   private final int MSG_GET_COMMENT = MSG_BASE + 1;
   private final int MSG_NO_COMMENTS = MSG_GET_COMMENT + 1;
   private final int MSG_GET_REPLY = MSG_NO_COMMENTS + 1;
   private final int MSG_SEND_COMMENT = MSG_GET_REPLY + 1;
   private final int MSG_SEND_REPLY = MSG_SEND_COMMENT + 1;
   /**
    * Number of comments asked for per request. The request offset is page * PAGE_SIZE, so page 2
    * starts at comment 36.
    */
   private final int PAGE_SIZE = 18;
   /**
    * True while a comment-page request is running. It is cleared at the start of that request's
    * callback.
    */
   private boolean loading;
   /**
    * Total comment count, read from rsp.Attachments of the first page only. onMessage uses it to
    * decide when paging is done.
    */
   private int commentTotal;
   private boolean allCommentsLoaded;
   /**
    * Number of comment pages received so far. A value of 0 also marks the first load, which shows
    * the progress bar and on success installs the adapter.
    */
   int page;
   CommentAdapter adapter;
   ArrayList<Entity.ChapterComment> comments = new ArrayList<>();
   private boolean loadingReplies;
   // Set until the first page of comments is asked for.
   private boolean needsLoad = true;
   private final int REPLY_PAGE_SIZE = 6;
   /**
    * Loaded replies and their paging state for each comment, keyed by the comment object's
    * hashCode(). Collapsing a comment removes its entry, so expanding it again fetches from offset
    * 0.
    */
   private HashMap<Integer, Entity.ReplyForPosition> replyMap = new HashMap<>();
   private Entity.Paragraph paragraph;

   /**
    * These static accessors let other classes in the package read a panel's paragraph, reply map
    * and all-loaded flag.
    */
   static Entity.Paragraph getPosition(ParagraphCommentPanel panel) {
      return panel.paragraph;
   }

   static HashMap<Integer, Entity.ReplyForPosition> getExpandState(ParagraphCommentPanel panel) {
      return panel.replyMap;
   }

   static boolean isAllCommentsLoaded(ParagraphCommentPanel panel) {
      return panel.allCommentsLoaded;
   }

   /**
    * The cast throws ClassCastException if the activity does not implement PageVisibilityListener.
    * initViews must run after rootView is inflated, because it looks up every child view from it.
    */
   public ParagraphCommentPanel(Activity activity, Entity.Paragraph paragraph) {
      this.pageVisibilityListener = (PageVisibilityListener) activity;
      this.activity = activity;
      this.paragraph = paragraph;
      this.rootView = LayoutInflater.from(activity).inflate(R.layout.single_paragraph_view, null);
      this.initViews();
   }

   /**
    * Checks the network before doing anything. position indexes comments. A progress dialog goes
    * up before the delete request, and ParagraphPanelDeleteCommentCallback receives the comment
    * and its position.
    */
   private void deleteComment(final int position) {
      if (NetworkUtil.isNetworkAvailable()) {
         Entity.ChapterComment comment = this.comments.get(position);
         this.showDialog("正在删除...");
         WebWrapper.delComment(new WebWrapper.DelCommentReq(comment.ID, UserSession.getUserId(), 0), new ParagraphPanelDeleteCommentCallback(this, comment, position));
      } else {
         ToastUtil.show("连接网络后重试");
      }

   }

   /**
    * Adds two ideographic spaces as a first-line indent unless the content already begins with
    * them. A null paragraph or empty content yields an empty string.
    */
   private String getParagraphText() {
      String text = "";
      if (this.paragraph != null && !TextUtils.isEmpty(this.paragraph.content)) {
         if (this.paragraph.content.startsWith("　　")) {
            text = this.paragraph.content;
         } else {
            text = "　　" + this.paragraph.content;
         }
      }

      return text;
   }

   private void initViews() {
      this.progressBar = (XXSYHeartbeatProgressBar) this.rootView.findViewById(R.id.heartbeat_progress_bar);
      this.moreHintView = (TextView) this.rootView.findViewById(R.id.comment_more_hint);
      this.paragraphContentView = (TextView) this.rootView.findViewById(R.id.paragraph_content);
      this.paragraphContentView.setText(this.getParagraphText());
      TextView inputView = (TextView) this.rootView.findViewById(R.id.input_comment_tv);
      // nextInt(5) picks an index from 0 to 4, so sampleComments needs at least five entries for
      // this hint text.
      inputView.setText(ParagraphCommentConfig.sampleComments[(new Random()).nextInt(5)]);
      this.rootView.findViewById(R.id.input_comment_tv).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Opens a new top-level comment. The draft id is the paragraph index, and a replyToId
            // of 0 tells sendComment to post a comment rather than a reply. A parentPosition of -1
            // marks that there is no parent.
            ParagraphCommentPanel.this.showCommentDialog(ParagraphCommentPanel.this.getParagraphText(), null, ParagraphCommentPanel.this.paragraph.index, 0L, -1);
         }
      });
      this.rootView.findViewById(R.id.input_comment_img).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            ParagraphCommentPanel.this.showCommentDialog(ParagraphCommentPanel.this.getParagraphText(), null, ParagraphCommentPanel.this.paragraph.index, 0L, -1);
         }
      });
      this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recycler_view);
      this.layoutManager = new LinearLayoutManager(this.activity);
      this.layoutManager.setOrientation(RecyclerView.VERTICAL);// 垂直
      this.recyclerView.setLayoutManager(this.layoutManager);    // 设置LayoutManager
      this.adapter = new CommentAdapter(this.activity);
      this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
         @Override
         public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
            super.onScrollStateChanged(view, newState);
            ParagraphCommentPanel.this.recyclerView.canScrollVertically(1);
            ParagraphCommentPanel.this.recyclerView.canScrollVertically(-1);
         }

         @Override
         public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);
            // An offset above 0 means the list has moved away from its top. The listener is told
            // false then and true when back at the top, the same test onPanelVisible applies.
            int offset = view.computeVerticalScrollOffset();
            if (offset > 0) {
               if (ParagraphCommentPanel.this.pageVisibilityListener != null) {
                  ParagraphCommentPanel.this.pageVisibilityListener.onPageVisibilityChanged(false);
               }
            } else if (ParagraphCommentPanel.this.pageVisibilityListener != null) {
               ParagraphCommentPanel.this.pageVisibilityListener.onPageVisibilityChanged(true);
            }

         }
      });
      this.adapter.setCommentListener(new CommentAdapter.CommentClickListener() {
         @Override
         public void onItemClick(View view, int position) {
            // Takes the visible holder so that a single row's views can be changed directly,
            // without rebinding the whole list.
            CommentAdapter.VH holder = (CommentAdapter.VH) ParagraphCommentPanel.this.recyclerView.findViewHolderForAdapterPosition(position);
            Entity.ChapterComment comment = ParagraphCommentPanel.this.comments.get(position);
            switch (view.getId()) {
               case R.id.comment_zan_layout:
               case R.id.comment_love_img:
               case R.id.comment_love_txt:
                  // IsDolike of 0 means not yet liked. The count and icon are updated locally
                  // first, and likeComment is then called with the comment ID. A second tap only
                  // shows a toast.
                  if (comment.IsDolike == 0) {
                     comment.IsDolike = 1;
                     ++comment.Likes;
                     holder.likeIconView.setImageResource(R.drawable.zaned);
                     holder.likeCountView.setText(String.valueOf(comment.Likes));
                     ParagraphCommentPanel.this.likeComment(comment.ID);
                  } else {
                     ParagraphCommentPanel.this.showToast("你已经点过赞了");
                  }
                  break;
               case R.id.comment_expand:
                  // 999 lines serves as no limit for the expanded text. Collapsing restores
                  // COLLAPSED_MAX_LINES with an end ellipsis.
                  comment.expand = !comment.expand;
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
               case R.id.comment_content:
                  // Opens a reply dialog showing the comment's text and face. The comment ID is
                  // both the draft id and the reply target, so each comment keeps its own draft,
                  // and the row position becomes parentPosition.
                  ParagraphCommentPanel.this.showCommentDialog("　　" + comment.Comment, comment.Face, comment.ID, comment.ID, position);
                  break;
               case R.id.comment_count_img:
               case R.id.comment_count_layout:
               case R.id.comment_count_txt:
                  // With no replies, a tap opens the reply dialog. Otherwise it toggles the reply
                  // list: expanding loads a page of replies, and collapsing drops the replyMap
                  // entry so the next expand starts again from offset 0.
                  if (comment.ReplyCount == 0) {
                     ParagraphCommentPanel.this.showCommentDialog("　　" + comment.Comment, comment.Face, comment.ID, comment.ID, position);
                  } else {
                     comment.replyExpand = !comment.replyExpand;
                     if (comment.replyExpand) {
                        holder.replyLayout.setVisibility(View.VISIBLE);
                        ParagraphCommentPanel.this.loadReplies(comment.ID, comment.hashCode(), comment.ReplyCount);
                     } else {
                        holder.replyLayout.setVisibility(View.GONE);
                        ParagraphCommentPanel.this.replyMap.remove(comment.hashCode());
                     }
                  }
                  break;
               case R.id.comment_people:
               case R.id.comment_nickname:
               case R.id.comment_img:
                  // Taps on the avatar or nickname open the author's homepage from JumpUrl,
                  // passing the Anonymous flag.
                  ParagraphCommentPanel.this.openUserHomepage(ParagraphCommentPanel.this.activity, comment.JumpUrl, comment.Anonymous);
            }

         }
      });
      // Own comments and replies get a delete menu, and other people's get a report menu. A
      // parentPosition of -1 marks a top-level comment; otherwise position is a reply index within
      // comments[parentPosition].
      this.adapter.setActionListener(new CommentAdapter.CommentActionListener() {
         @Override
         public void onMyCommentLongClick(View view, int position) {
            ParagraphCommentPanel.this.showPopupMenu(view, "删除", position, -1);
         }

         @Override
         public void onMyReplyLongClick(View view, int position, int parentPosition) {
            ParagraphCommentPanel.this.showPopupMenu(view, "删除", position, parentPosition);
         }

         @Override
         public void onOtherReplyLongClick(View view, int position, int parentPosition) {
            ParagraphCommentPanel.this.showPopupMenu(view, "举报", position, parentPosition);
         }

         @Override
         public void onOtherCommentLongClick(View view, int position) {
            ParagraphCommentPanel.this.showPopupMenu(view, "举报", position, -1);
         }
      });
      this.adapter.setItemListener(new CommentAdapter.CommentItemListener() {
         @Override
         public void onItemBound(int position) {
            // Prefetches when a row within the last three is bound. For example, with 18 comments,
            // binding row 15 gives 18 - 15 = 3 < 4, so the next page is requested unless all
            // comments are loaded or a request is already running.
            if (!ParagraphCommentPanel.this.allCommentsLoaded && !ParagraphCommentPanel.this.loading && ParagraphCommentPanel.this.comments != null && ParagraphCommentPanel.this.comments.size() - position < 4) {
               ParagraphCommentPanel.this.loadComments();
            }

         }

         @Override
         public void onLoadMoreReplies(long commentId, int commentHashCode, int replyCount) {
            ParagraphCommentPanel.this.loadReplies(commentId, commentHashCode, replyCount);
         }
      });
   }

   /**
    * A single loadingReplies flag covers every comment, so a reply request for one comment blocks
    * requests for any other until it returns. The offset is loadCount * 6, so after two loads it
    * asks for replies 12 to 17.
    */
   private void loadReplies(long commentId, final int commentHashCode, final int replyCount) {
      if (this.loadingReplies) {
         return;
      }

      this.loadingReplies = true;
      Entity.ReplyForPosition position = this.replyMap.get(commentHashCode);
      int offset = position == null ? 0 : position.loadCount * 6;
      WebWrapper.getChapterCommentReplyList(new WebWrapper.GetChapterCommentReplyListReq(UserSession.getUserId(), this.paragraph.BookID, this.paragraph.ChapterID, commentId, offset, 6), new WebWrapper.GetChapterCommentReplyListCb() {
         @Override
         public void onGetChapterCommentReplyList(int code, WebWrapper.GetChapterCommentReplyListRsp rsp) {
            ParagraphCommentPanel.this.loadingReplies = false;
            // Responses are dropped once the activity is finishing.
            if (ParagraphCommentPanel.this.activity == null || !ParagraphCommentPanel.this.activity.isFinishing()) {
               if (code == 0 && rsp != null) {
                  // Server codes 0 and 99 are both handled as success; any other code shows the
                  // server's message.
                  if (rsp.Code != 0 && rsp.Code != 99) {
                     ParagraphCommentPanel.this.showToast(rsp.Message);
                  } else {
                     // Looks the entry up again when the response arrives. A first page builds a
                     // new entry, which is only stored in replyMap when onMessage handles
                     // MSG_GET_REPLY.
                     Entity.ReplyForPosition replyPosition = ParagraphCommentPanel.this.replyMap.get(commentHashCode);
                     if (replyPosition == null) {
                        replyPosition = new Entity.ReplyForPosition();
                     }

                     ++replyPosition.loadCount;
                     replyPosition.commentHashCode = commentHashCode;
                     replyPosition.totalCount = replyCount;
                     if (replyPosition.replies == null) {
                        replyPosition.replies = new ArrayList<>();
                     }

                     if (rsp.Data != null) {
                        replyPosition.replies.addAll(rsp.Data);
                     }

                     ParagraphCommentPanel.this.sendMessage(ParagraphCommentPanel.this.MSG_GET_REPLY, replyPosition);
                  }
               } else {
                  // A transport failure or null response shows a toast chosen by code: 9996 to
                  // 9999 each have their own text, and any other code gets a generic one.
                  switch (code) {
                     case 9996:
                        ParagraphCommentPanel.this.showToast("网络异常");
                        break;
                     case 9997:
                        ParagraphCommentPanel.this.showToast("请求超时");
                        break;
                     case 9998:
                        ParagraphCommentPanel.this.showToast("无网络，请连接网络");
                        break;
                     case 9999:
                        ParagraphCommentPanel.this.showToast("未知错误");
                        break;
                     default:
                        ParagraphCommentPanel.this.showToast("请求失败");
                  }
               }

            }
         }
      });
   }

   /**
    * Does nothing without a paragraph. A call made while a request is running only shows the more
    * hint, so no duplicate page is requested. The paragraph index is sent as a string along with
    * offset page * PAGE_SIZE.
    */
   private void loadComments() {
      if (this.paragraph == null) {
         return;
      }
      if (this.loading) {
         this.moreHintView.setVisibility(View.VISIBLE);
         return;
      }
      if (this.page == 0) {
         progressBar.setVisibility(View.VISIBLE);
      }
      this.loading = true;
      WebWrapper.getChapterCommentList(new WebWrapper.GetChapterCommentListReq(UserSession.getUserId(), this.paragraph.BookID, this.paragraph.ChapterID, String.valueOf(this.paragraph.index), this.page * PAGE_SIZE, PAGE_SIZE), new WebWrapper.GetChapterCommentListCb() {
         @Override
         public void onGetChapterCommentList(int code, WebWrapper.GetChapterCommentListRsp rsp) {
            ParagraphCommentPanel.this.loading = false;
            if (ParagraphCommentPanel.this.activity == null || !ParagraphCommentPanel.this.activity.isFinishing()) {
               if (code == 0 && rsp != null) {
                  if (rsp.Code == 0 && rsp.Data != null) {
                     // The total is read only from the first page. page is incremented before the
                     // message is sent, so onMessage sees the number of pages received, including
                     // this one.
                     if (ParagraphCommentPanel.this.page == 0) {
                        ParagraphCommentPanel.this.commentTotal = rsp.Attachments;
                     }

                     ++ParagraphCommentPanel.this.page;
                     ParagraphCommentPanel.this.sendMessage(ParagraphCommentPanel.this.MSG_GET_COMMENT, rsp.Data);
                  } else if (rsp.Code == 99) {
                     ParagraphCommentPanel.this.sendMessage(ParagraphCommentPanel.this.MSG_NO_COMMENTS, rsp.Data);
                  } else {
                     ParagraphCommentPanel.this.showToast(rsp.Message);
                     ParagraphCommentPanel.this.onCommentLoadFailed();
                  }
               } else {
                  ParagraphCommentPanel.this.onCommentLoadFailed();
                  switch (code) {
                     case 9996:
                        ParagraphCommentPanel.this.showToast("网络异常");
                        break;
                     case 9997:
                        ParagraphCommentPanel.this.showToast("请求超时");
                        break;
                     case 9998:
                        ParagraphCommentPanel.this.showToast("无网络，请连接网络");
                        break;
                     case 9999:
                        ParagraphCommentPanel.this.showToast("未知错误");
                        break;
                     default:
                        ParagraphCommentPanel.this.showToast("请求失败");
                  }
               }

            }
         }
      });
   }

   /**
    * Posted to the handler so that the view changes run through it. If no page has arrived yet,
    * needsLoad is set again so the next onPanelVisible retries. Because the post runs later, it
    * also takes effect after onPanelVisible clears the flag.
    */
   private void onCommentLoadFailed() {
      this.handler.post(new Runnable() {
         @Override
         public void run() {
            ParagraphCommentPanel.this.progressBar.setVisibility(View.GONE);
            ParagraphCommentPanel.this.moreHintView.setVisibility(View.GONE);
            if (ParagraphCommentPanel.this.page == 0) {
               ParagraphCommentPanel.this.needsLoad = true;
            }
         }
      });
   }

   /**
    * Finds the reply through its parent comment's replyMap entry. If that comment has no loaded
    * replies, nothing is sent. Any exception, such as a stale index, ends in a retry toast instead
    * of a crash.
    */
   private void deleteReply(int replyIndex, int commentPosition) {
      if (NetworkUtil.isNetworkAvailable()) {
         try {
            Entity.ChapterComment comment = this.comments.get(commentPosition);
            Entity.ReplyForPosition position = this.replyMap.get(comment.hashCode());
            if (position != null) {
               Entity.CommentReply reply = position.replies.get(replyIndex);
               WebWrapper.delReply(new WebWrapper.DelReplyReq(reply.ID, UserSession.getUserId(), 0), new ParagraphPanelDeleteReplyCallback(this, commentPosition, position, replyIndex));
            }
         } catch (Throwable e) {
            ToastUtil.show("关闭打开后重试");
         }
      } else {
         ToastUtil.show("连接网络后重试");
      }

   }

   /**
    * A null or empty reason, which is what the cancel item passes, skips the report. A top-level
    * comment is reported with target type "8" and a reply with "9". The network is checked only
    * after the target is resolved.
    */
   private void reportComment(int position, int parentPosition, String reason) {
      if (!TextUtils.isEmpty(reason)) {
         String targetId;
         String userId;
         String targetType;
         if (parentPosition == -1) {
            Entity.ChapterComment comment = this.comments.get(position);
            userId = comment.UserID;
            targetId = String.valueOf(comment.ID);
            targetType = "8";
         } else {
            Entity.ChapterComment comment = this.comments.get(parentPosition);
            Entity.CommentReply reply = this.replyMap.get(comment.hashCode()).replies.get(position);
            userId = reply.UserID;
            targetId = String.valueOf(reply.ID);
            targetType = "9";
         }

         if (NetworkUtil.isNetworkAvailable()) {
            WebWrapper.report(new WebWrapper.ReportReq(this.paragraph.BookID, this.paragraph.ChapterID, UserSession.getUserId(), userId, targetId, reason, targetType), new WebWrapper.ReportCb() {
               @Override
               public void onReport(int code, WebWrapper.ReportRsp rsp) {
                  // Only a transport code of 0, a non-null response and server code 0 count as a
                  // successful report.
                  if (code == 0 && rsp != null && rsp.Code == 0) {
                     ParagraphCommentPanel.this.showToast("举报成功");
                  } else {
                     ParagraphCommentPanel.this.showToast("请求失败");
                  }
               }
            });
         } else {
            ToastUtil.show("连接网络后重试");
         }

      }
   }

   /**
    * Skipped while isDialogShowing is true, which includes the progress dialog this method shows,
    * so repeated submits do not post twice. A replyToId of 0 posts a paragraph comment; anything
    * else posts a reply, whose callback gets parentPosition. The checkbox becomes flag "1" or "0".
    */
   private void sendComment(String content, com.nornenix.bookread.paragraphcomment.ParagraphCommentDialog dialog, long replyToId, int parentPosition, String flag, long extra) {
      if (!this.isDialogShowing()) {
         this.showDialog("正在发表...");
         if (replyToId == 0L) {
            WebWrapper.sendChapterComment(new WebWrapper.SendChapterCommentReq(UserSession.getUserId(), this.paragraph.BookID, this.paragraph.ChapterID, String.valueOf(this.paragraph.index), content, flag, extra), new ParagraphPanelSendChapterCommentCallback(this, dialog, replyToId));
         } else {
            WebWrapper.sendReply(new WebWrapper.SendReplyReq(UserSession.getUserId(), this.paragraph.BookID, this.paragraph.ChapterID, String.valueOf(this.paragraph.index), content, replyToId, flag, extra), new ParagraphPanelSendReplyCallback(this, parentPosition, dialog));
         }
      }

   }

   /**
    * Each call builds a new dialog and stores it in oldDialog. The draft store is built from
    * BookID, ChapterID and draftId, so drafts for the paragraph and for each comment stay apart.
    */
   private void showCommentDialog(String content, String face, final long draftId, final long replyToId, final int parentPosition) {
      com.nornenix.bookread.paragraphcomment.ParagraphCommentDialog.Builder builder = new com.nornenix.bookread.paragraphcomment.ParagraphCommentDialog.Builder();
      builder.setBookId(this.paragraph.BookID);
      builder.setContent(content);
      builder.setFace(face);
      builder.setDraftSource(new RoleRepository(this.paragraph.BookID + this.paragraph.ChapterID + draftId));
      builder.setCallback(new CommentCallback() {
         @Override
         public boolean submit(String text, boolean checked, List<com.nornenix.bookread.paragraphcomment.tools.BaseToolItem> tools, long extra) {
            if (ParagraphCommentPanel.this.paragraph != null && !TextUtils.isEmpty(text)) {
               // Empty text is ignored. The dialog passed on is whichever one oldDialog holds when
               // submit runs.
               ParagraphCommentPanel.this.sendComment(text, ParagraphCommentPanel.this.oldDialog, replyToId, parentPosition, checked ? "1" : "0", extra);
            }

            return false;
         }

         @Override
         public void onDialogClosed() {
            // Clearing the reference on close means a later submit callback never gets a dialog
            // that has already closed.
            ParagraphCommentPanel.this.oldDialog = null;
         }
      });
      this.oldDialog = builder.build(this.activity);
      this.oldDialog.showDialog();
   }

   private void showPopupMenu(View anchor, final String action, final int position, final int parentPosition) {
      // The popup's sizes scale with ReadSettings2's minimum padding. For example, with 1100 the
      // text is 44 px, the height 200 and the arrow width 110. The action string serves both as
      // the menu title and as the key checked on click.
      PopupBuilder popup = (new com.nornenix.view.popupwindow.PopupBuilder.Builder(this.activity)).setStyle(1).setTitle(action).setWidth(ViewGroup.LayoutParams.MATCH_PARENT).setTextSize(TypedValue.COMPLEX_UNIT_PX, ReadSettings2.getInstance().getMinPadding() / 25).setSpanCount(1).setCornerRadius(DisplayUtil.dpToPx(26.0F)).setHeight((int) (ReadSettings2.getInstance().getMinPadding() / 5.5F)).setArrowWidth(ReadSettings2.getInstance().getMinPadding() / 10).setArrowHeight(ReadSettings2.getInstance().getMinPadding() / 50).setArrowSize(ReadSettings2.getInstance().getMinPadding() / 90).setPadding(0, ReadSettings2.getInstance().getMinPadding() / 60, 0, ReadSettings2.getInstance().getMinPadding() / 60).setOnItemClickListener(new PopupBuilder.OnItemClickListener() {
         @Override
         public boolean onItemClick(PopupBuilder builder, PopupItem item, int index) {
            if ("举报".equals(action)) {
               ParagraphCommentPanel.this.showReportDialog(position, parentPosition);
            } else if ("删除".equals(action)) {
               // parentPosition -1 means a top-level comment; otherwise position indexes a reply
               // under that parent.
               if (parentPosition == -1) {
                  ParagraphCommentPanel.this.deleteComment(position);
               } else {
                  ParagraphCommentPanel.this.deleteReply(position, parentPosition);
               }
            }

            return false;
         }
      }).build();
      popup.setFocusable(true);
      // The menu does not bring up the keyboard.
      popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
      popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      // The anchor row's on-screen rectangle is used to place the popup next to it.
      Rect rect = new Rect();
      anchor.getGlobalVisibleRect(rect);
      popup.setAnimationStyle(R.style.PopupWindowFade);
      popup.showAtRectWithOffset(anchor, rect, 1);
   }

   /**
    * A reader who is not logged in gets LoginHelper and no report dialog. The item tags map to
    * reasons "1", "2" and "4". Cancel leaves the reason null, which makes reportComment return,
    * and the dialog closes either way.
    */
   private void showReportDialog(final int position, final int parentPosition) {
      if (!UserSession.isLoggedIn()) {
         new LoginHelper(this.activity);
      } else {
         (new ReportDialog.Builder(this.activity)).addItem(ReportDialog.createItem("低俗色情", "pornography")).addItem(ReportDialog.createItem("政治敏感", "political")).addItem(ReportDialog.createItem("营销广告", "advertisement")).addItem(ReportDialog.createItem("取消", "cancel")).setOnItemClickListener(new ReportDialog.OnItemClickListener() {
            @Override
            public void onItemClick(View view, ReportDialog dialog) {
               String tag = (String) view.getTag();
               String reason = null;
               if ("pornography".equals(tag)) {
                  reason = "1";
               } else if ("political".equals(tag)) {
                  reason = "2";
               } else if ("advertisement".equals(tag)) {
                  reason = "4";
               } else if ("cancel".equals(tag)) {
               }

               ParagraphCommentPanel.this.reportComment(position, parentPosition, reason);
               dialog.cancel();
            }
         }).build().show();
      }
   }

   /**
    * Requests the chapter's paragraph data for the current user. GetParagraphSingleCallback
    * receives the requested paragraph index.
    */
   final void loadSingleParagraph(String bookId, String chapterId, long paragraphIndex) {
      WebWrapper.getSingleChapterParagraph(new WebWrapper.GetChapterParagraphSingleReq(UserSession.getUserId(), bookId, chapterId), new GetParagraphSingleCallback(this, paragraphIndex));
   }

   /**
    * The case values equal MSG_GET_COMMENT through MSG_SEND_REPLY (MSG_BASE + 1 to + 5).
    */
   @Override
   public void onMessage(Message msg) {
      int insertIndex = 0;
      switch (msg.what) {
         // Paging ends when page * 18 reaches commentTotal. With 40 comments, two pages give 36,
         // which is below 40, and three pages give 54, which ends it. The first page installs the
         // adapter; later pages only notify it.
         case 68222977:
            Logger.logInfo(LOG_CONFIG, "handleMessage: GET_COMMENT_SUCCESS");
            this.loading = false;
            this.moreHintView.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.GONE);
            ArrayList<Entity.ChapterComment> newComments = (ArrayList) ParagraphCommentPanel.this.cast(msg.obj);
            if (newComments != null) {
               this.allCommentsLoaded = this.page * 18 >= this.commentTotal;
               this.comments.addAll(newComments);
               this.adapter.setComments(this.comments, this.allCommentsLoaded);
               if (this.page == 1) {
                  this.recyclerView.setAdapter(this.adapter);
               } else {
                  this.adapter.notifyDataSetChanged();
               }
            }
            break;
         // With no comments, the adapter is still installed, using whatever list is held, so the
         // panel shows its empty state.
         case 68222978:
            this.progressBar.setVisibility(View.GONE);
            this.moreHintView.setVisibility(View.GONE);
            this.allCommentsLoaded = true;
            this.adapter.setComments(this.comments, this.allCommentsLoaded);
            this.adapter.setReplyMap(this.replyMap);
            this.recyclerView.setAdapter(this.adapter);
            break;
         // A comment's replies are complete when loadCount * 6 reaches totalCount. With 14
         // replies, two loads give 12, which is below 14, and three give 18, which completes them.
         case 68222979:
            Logger.logInfo(LOG_CONFIG, "handleMessage: GET_REPLY_SUCCESS");
            this.loadingReplies = false;
            Entity.ReplyForPosition replyPosition = (Entity.ReplyForPosition) ParagraphCommentPanel.this.cast(msg.obj);
            if (replyPosition != null) {
               replyPosition.allLoaded = replyPosition.loadCount * 6 >= replyPosition.totalCount;
               this.replyMap.put(replyPosition.commentHashCode, replyPosition);
               this.adapter.setComments(this.comments, this.allCommentsLoaded);
               this.adapter.setReplyMap(this.replyMap);
               this.adapter.notifyDataSetChanged();
            }
            break;
         // The progress dialog and the success toast wait two seconds. The new comment goes before
         // the first comment whose Hot is 0; for hot, hot, normal that is index 2. If there is no
         // such comment, insertIndex stays 0 and the comment goes to the top.
         case 68222980:
            Logger.logDebug(LOG_CONFIG, "handleMessage: SEND_COMMENT");
            this.handler.postDelayed(new Runnable() {
               @Override
               public void run() {
                  ParagraphCommentPanel.this.dismissDialog();
                  ParagraphCommentPanel.this.showToast("发表成功");
               }
            }, 2000L);
            Entity.ChapterComment chapterComment = (Entity.ChapterComment) ParagraphCommentPanel.this.cast(msg.obj);
            for (int i = 0; i < this.comments.size(); i++) { // 找到第一个非热门评论的位置
               if (this.comments.get(i).Hot == 0) {
                  insertIndex = i;
                  break;
               }
            }
            if (chapterComment != null) {
               this.comments.add(insertIndex, chapterComment);
               this.adapter.setComments(this.comments, this.allCommentsLoaded);
               this.adapter.notifyDataSetChanged();
            }
            break;
         // reply.parentPos picks the parent comment, whose ReplyCount grows by one. The reply is
         // put at the top only when that comment already has loaded replies; otherwise it shows
         // when replies are next fetched.
         case 68222981:
            Logger.logDebug(LOG_CONFIG, "handleMessage: SEND_REPLY");
            this.handler.postDelayed(new Runnable() {
               @Override
               public void run() {
                  ParagraphCommentPanel.this.dismissDialog();
                  ParagraphCommentPanel.this.showToast("发表成功");
               }
            }, 2000L);
            Entity.CommentReply reply = (Entity.CommentReply) ParagraphCommentPanel.this.cast(msg.obj);
            if (this.comments != null && this.comments.size() > reply.parentPos) {
               Entity.ChapterComment parentComment = this.comments.get(reply.parentPos);
               ++parentComment.ReplyCount;
               Entity.ReplyForPosition parentReplies = this.replyMap.get(parentComment.hashCode());
               if (parentReplies != null && parentReplies.replies != null && parentReplies.replies.size() > 0) {
                  parentReplies.replies.add(0, reply);
               }
            }

            this.adapter.setComments(this.comments, this.allCommentsLoaded);
            this.adapter.setReplyMap(this.replyMap);
            this.adapter.notifyDataSetChanged();

      }

   }

   /**
    * The inflated root, for the host to place on screen.
    */
   public View getView() {
      return this.rootView;
   }

   /**
    * Reports the top-of-list state as the scroll listener does. The first call starts the initial
    * comment load, and a failed first load sets needsLoad again so a later call retries.
    */
   public void onPanelVisible() {
      int offset = this.recyclerView.computeVerticalScrollOffset();
      if (offset > 0) {
         if (this.pageVisibilityListener != null) {
            this.pageVisibilityListener.onPageVisibilityChanged(false);
         }
      } else if (this.pageVisibilityListener != null) {
         this.pageVisibilityListener.onPageVisibilityChanged(true);
      }

      if (this.needsLoad) {
         this.progressBar.setVisibility(View.VISIBLE);
         this.loadComments();
         this.needsLoad = false;
      }

   }


}
