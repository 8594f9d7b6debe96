/*
 * Binds a RecyclerView of paragraph comments, each with the replies loaded for it so far, or a
 * single placeholder row when there are no comments. The host supplies the comment list and a map
 * of loaded replies keyed by each comment's hashCode(), then refreshes the adapter itself.
 * onBindViewHolder rebuilds every comment row, including its reply rows, which it inflates freshly
 * through ReplyAdapter. Taps, long presses, load-more and bind events go out through three
 * listener interfaces, and expand state is written back into the entities so it survives
 * rebinding.
 */
package com.nornenix.bookread.paragraphcomment.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.nornenix.bookcity.BookCityLayout;
import com.nornenix.AppConstants;
import com.nornenix.NetworkUtil;
import com.nornenix.TextLayoutUtils;
import com.nornenix.Logger;
import com.nornenix.R;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentRoundActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The unchecked suppression covers the generic cast helper, which click handlers use to turn view
 * tags back into holders.
 */
@SuppressWarnings("unchecked")
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Logger configuration whose tag is this class's simple name and whose level follows the
     * global Logger.LOG_LEVEL.
     */
    private static final Logger.LogConfig logger = new Logger.LogConfig(){
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return CommentAdapter.class.getSimpleName();
        }
    };
    private Context context;
    /**
     * Never null after setComments, which swaps a null argument for an empty list, so size checks
     * in getItemCount and getItemViewType can run without null guards.
     */
    private ArrayList<Entity.ChapterComment> comments = new ArrayList<>();
    /**
     * Keyed by ChapterComment.hashCode(), so whoever fills the map must use that same key;
     * onLoadMoreReplies hands that key back so new replies can be stored under it.
     */
    private HashMap<Integer, Entity.ReplyForPosition> replyMap = new HashMap<>();
    public interface CommentItemListener {
        /**
         * hashCode is the map key of the parent comment; the third argument is filled with the
         * parent comment's ReplyCount, not a list index.
         */
        void onLoadMoreReplies(long CCID, int hashCode, int position);
        /**
         * Called at the start of each bind of a comment row, before its content is set; the
         * placeholder row never triggers it.
         */
        void onItemBound(int position);
    }
    private CommentItemListener itemListener;

    public void setItemListener(CommentItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * The map is kept by reference, not copied, so expand toggles in ReplyAdapter write into the
     * caller's map entries.
     */
    public void setReplyMap(HashMap<Integer, Entity.ReplyForPosition> replyMap) {
        this.replyMap = replyMap;
    }

    public interface CommentActionListener{
        void onMyCommentLongClick(View view, int position);

        void onMyReplyLongClick(View view, int position, int groupPosition);

        void onOtherCommentLongClick(View view, int position);

        void onOtherReplyLongClick(View view, int position, int groupPosition);
    }

    public void setCommentListener(CommentClickListener commentListener) {
        this.commentListener = commentListener;
    }

    private CommentClickListener commentListener;

    public void setActionListener(CommentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    private CommentActionListener actionListener;
    /**
     * When true, the last comment row shows allLoadedView; otherwise that view is hidden on every
     * row.
     */
    private boolean hasMore;

    /**
     * Per-reply-row state, set as the tag on each clickable child so that click handlers can find
     * the reply index, parent comment position and parent comment.
     */
    public class ReplyHolder {
        TextView peopleView;
        TextView nicknameView;
        TextView timeView;
        ImageView levelView;
        TextView contentView;
        TextView expandView;
        LinearLayout loadMoreLayout;
        LinearLayout mainLayout;

        Entity.ChapterComment comment;
        int position;
        int groupPosition;
        int replyCount;
    }

    /**
     * Used only as a view factory: onBindViewHolder calls getView for each reply and adds the
     * results to a LinearLayout, so no ListView recycling takes place.
     */
    private class ReplyAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener{

        private int parentPosition;
        private int replyCount;
        Entity.ChapterComment comment;

        public ReplyAdapter(int position,int replyCount,Entity.ChapterComment comment){
            this.parentPosition = position;
            this.replyCount = replyCount;
            this.comment = comment;
        }

        /**
         * A null list is replaced by an empty one, so getCount and getItem never have to check for
         * null.
         */
        public void setReplies(ArrayList<Entity.CommentReply> replies) {
            this.replies = replies;
            if (this.replies == null){
                this.replies = new ArrayList<Entity.CommentReply>();
            }
        }

        private ArrayList<Entity.CommentReply> replies = new ArrayList<Entity.CommentReply>();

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
            // convertView is always overwritten with a fresh inflation, because the caller passes
            // null and the rows are added to a plain LinearLayout.
            ReplyHolder holder = new ReplyHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_reply_item,null);

            holder.mainLayout = convertView.findViewById(R.id.reply_main);
            holder.peopleView = (TextView)convertView.findViewById(R.id.reply_people);
            holder.nicknameView = convertView.findViewById(R.id.reply_nickname);
            holder.levelView = (ImageView)convertView.findViewById(R.id.reply_people_level);
            holder.timeView = (TextView)convertView.findViewById(R.id.reply_time);
            holder.contentView = (TextView)convertView.findViewById(R.id.reply_txt);
            holder.expandView = convertView.findViewById(R.id.reply_expand);
            holder.loadMoreLayout = convertView.findViewById(R.id.reply_load_more_layout);


            // nicknameView gets no click listener here, so only peopleView, expandView and
            // loadMoreLayout reach onClick, and a long press anywhere on mainLayout reaches
            // onLongClick.
            holder.peopleView.setOnClickListener(this);
            holder.expandView.setOnClickListener(this);
            holder.loadMoreLayout.setOnClickListener(this);
            holder.mainLayout.setOnLongClickListener(this);

            Entity.CommentReply reply = getItem(position);
            holder.position = position;
            holder.groupPosition = parentPosition;
            holder.replyCount = replyCount;
            holder.comment = comment;

            TextView textView = holder.peopleView;
            if(!TextUtils.isEmpty(reply.RealName)){
                holder.nicknameView.setVisibility(View.VISIBLE);
                holder.nicknameView.setText("（"+reply.RealName+	"）");
            }else{
                holder.nicknameView.setVisibility(View.GONE);
            }
            textView.setText(reply.ShowName);
            String namecolor = reply.NameColor;
            if(!TextUtils.isEmpty(namecolor)){
                // Replies draw the server's #333333 name color as #aaaaaa, and a null or empty
                // color also falls back to #aaaaaa.
                if("#333333".equals(namecolor)){
                    textView.setTextColor(Color.parseColor("#aaaaaa"));
                }else{
                    textView.setTextColor(Color.parseColor(reply.NameColor));
                }
            }else{
                textView.setTextColor(Color.parseColor("#aaaaaa"));
            }
            holder.timeView.setText(reply.InsertTimeStr);
            // Author replies get the author badge; other replies have their fan level clamped into
            // 0..10 and written back into the entity, so FANS_LEVEL_ICONS is indexed at 0 through
            // 10 and must hold at least 11 entries.
            if(reply.IsAuthor == 1){
                holder.levelView.setImageResource(R.drawable.level_zuozhe);
            }else{
                if(reply.UserFansLv > 10){
                    reply.UserFansLv = 10;
                }
                if(reply.UserFansLv < 0){
                    reply.UserFansLv = 0;
                }
                holder.levelView.setImageResource(AppConstants.FANS_LEVEL_ICONS[reply.UserFansLv]);
            }
            holder.contentView.setText(reply.Comment);
            //动态设置行数
            int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, context.getResources().getDisplayMetrics());
            int width = NetworkUtil.getScreenWidth() - right;
            int lineCount = TextLayoutUtils.computeLineCount(holder.contentView, width);
            // The expand toggle appears only when the reply wraps past COLLAPSED_MAX_LINES;
            // expanded rows lift the limit to 999 lines with no ellipsis, and collapsed rows end
            // in an ellipsis.
            if(lineCount > AppConstants.COLLAPSED_MAX_LINES){
                holder.expandView.setVisibility(View.VISIBLE);
                if (reply.expand){
                    holder.expandView.setText("收起");
                    holder.contentView.setMaxLines(999);
                    holder.contentView.setEllipsize(null);
                }else{
                    holder.expandView.setText("全文");
                    holder.contentView.setMaxLines(AppConstants.COLLAPSED_MAX_LINES);
                    holder.contentView.setEllipsize(TextUtils.TruncateAt.END);
                }
            }else{
                holder.expandView.setVisibility(View.GONE);
            }
            // The load-more row appears only under the last reply of a comment whose map entry
            // exists and is not yet allLoaded.
            Entity.ReplyForPosition replyForPosition = replyMap.get(comment.hashCode());
            if(replyForPosition != null && !replyForPosition.allLoaded && position == getCount() - 1){
                holder.loadMoreLayout.setVisibility(View.VISIBLE);
            }else{
                holder.loadMoreLayout.setVisibility(View.GONE);
            }
            // Every clickable child carries the same holder, so any click handler can recover the
            // position and parent comment from the view it receives.
            convertView.setTag(holder);
            holder.peopleView.setTag(holder);
            holder.nicknameView.setTag(holder);
            holder.expandView.setTag(holder);
            holder.loadMoreLayout.setTag(holder);
            holder.mainLayout.setTag(holder);
            return convertView;
        }

        @Override
        public void onClick(View view) {
            // The tag is always a ReplyHolder set in getView; getItem(position) reads this
            // adapter's list, which is the map entry's list when built by onBindViewHolder.
            ReplyHolder holder = cast(view.getTag());
            int position = holder.position;
            int groupPosition = holder.groupPosition;
            int replyCount = holder.replyCount;
            Entity.ChapterComment comment = holder.comment;
            Entity.CommentReply reply = getItem(position);
            switch (view.getId()) {
                case R.id.reply_nickname:
                case R.id.reply_people:
                    ParagraphCommentRoundActivity.openUserPage((Activity)context,reply.JumpUrl,reply.Anonymous);
                    break;
                case R.id.reply_load_more_layout:
                    if (itemListener != null){
                        // Passes the tapped reply's CCID, the map key of the parent comment and
                        // the parent's total ReplyCount, so the listener can fetch more replies
                        // and store them under that key.
                        itemListener.onLoadMoreReplies(reply.CCID,comment.hashCode(),replyCount);
                    }
                    break;
                case R.id.reply_expand:
                    // The flag is flipped on the entity so that the next rebind restores the same
                    // state; the map entry's reply at the same index is updated too, keeping both
                    // in step.
                    reply.expand = !reply.expand;

                    Entity.ReplyForPosition replyForPosition = replyMap.get(comment.hashCode());
                    replyForPosition.replies.get(position).expand = reply.expand;

                    // The TextView is updated in place rather than through a rebind, using the
                    // same labels and line limits as in getView.
                    if (reply.expand){
                        holder.expandView.setText("收起");
                        holder.contentView.setMaxLines(999);
                        holder.contentView.setEllipsize(null);
                    }else{
                        holder.expandView.setText("全文");
                        holder.contentView.setMaxLines(AppConstants.COLLAPSED_MAX_LINES);
                        holder.contentView.setEllipsize(TextUtils.TruncateAt.END);
                    }
                    break;
            }
        }

        @Override
        public boolean onLongClick(View view) {
            ReplyHolder holder = cast(view.getTag());
            int position = holder.position;
            int groupPosition = holder.groupPosition;
            Entity.CommentReply reply = getItem(position);
            // IsMy == 1 marks the current user's reply and selects the "my" callback; either way
            // the event is consumed by returning true.
            if (reply.IsMy == 1){
                if (actionListener != null){
                    actionListener.onMyReplyLongClick(view,position,groupPosition);
                }
            }else{
                if (actionListener != null){
                    actionListener.onOtherReplyLongClick(view,position,groupPosition);
                }
            }
            return true;
        }
    }

    /**
     * Unchecked generic cast: a mismatched tag throws ClassCastException where the result is
     * assigned, not inside this method.
     */
    private static <T> T cast(Object obj) {
        return (T) obj;
    }

    /**
     * Row types: EMPTY is the single placeholder row shown when there are no comments, and COMMENT
     * is any real comment row.
     */
    private static final int VIEW_TYPE_EMPTY = 0;
    private static final int VIEW_TYPE_COMMENT = 1;

    public CommentAdapter(Context context) {
        this.context = context;
    }


    /**
     * Only replaces state and does not notify the RecyclerView, so callers must trigger a refresh
     * themselves after calling it.
     */
    public void setComments(ArrayList<Entity.ChapterComment> comments,boolean hasMore) {
        this.hasMore = hasMore;
        this.comments = comments;
        if (this.comments == null){
            this.comments = new ArrayList<Entity.ChapterComment>();
        }
    }


    @Override
    public int getItemCount() {
        // An empty list still yields one row, the placeholder, which getItemViewType reports as
        // VIEW_TYPE_EMPTY.
        if(comments.size() == 0){
            return 1;
        }
        return comments.size();
    }

    public interface CommentClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public int getItemViewType(int position) {
        if(comments.size() == 0){
            return VIEW_TYPE_EMPTY;
        }
        return VIEW_TYPE_COMMENT;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Placeholder holders are not VH instances and fall through with nothing to bind.
        if (holder instanceof VH) {
            VH vh = cast(holder);
            if (itemListener != null){
                itemListener.onItemBound(position);
            }
            Entity.ChapterComment comment = comments.get(position);
            // Hot comments get the pink background, both hot images and a corner-rounded flame
            // image; the five leading spaces are added only in this branch, where hotImageView is
            // visible.
            if (comment.Hot == 1){//是热门评论
                vh.contentLayout.setBackgroundResource(R.drawable.half_corners_title_pink);
                vh.hotImageView.setVisibility(View.VISIBLE);
                vh.hotBottomImageView.setVisibility(View.VISIBLE);
                Glide.with(context).load(R.drawable.huo)
                        .apply(RequestOptions.bitmapTransform(
                                new GranularRoundedCorners(20, 0, 20, 0)))
                        .into(vh.hotBottomImageView);

                String text = "     "+comment.Comment;
                vh.contentView.setText(text);
            }else{
                vh.contentLayout.setBackgroundResource(R.drawable.half_corners_8f8);
                vh.hotImageView.setVisibility(View.GONE);
                vh.hotBottomImageView.setVisibility(View.GONE);
                vh.contentView.setText(comment.Comment);
            }



            //动态设置行数
            int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, context.getResources().getDisplayMetrics());
            int width = NetworkUtil.getScreenWidth() - right;

            int lineCount = TextLayoutUtils.computeLineCount(vh.contentView, width);
            if(lineCount > AppConstants.COLLAPSED_MAX_LINES){
                vh.expandView.setVisibility(View.VISIBLE);
                if(comment.expand){
                    vh.expandView.setText("收起");
                    vh.contentView.setMaxLines(999);
                    vh.contentView.setEllipsize(null);
                }else{
                    vh.expandView.setText("全文");
                    vh.contentView.setMaxLines(AppConstants.COLLAPSED_MAX_LINES);
                    vh.contentView.setEllipsize(TextUtils.TruncateAt.END);
                }
            }else{
                vh.expandView.setVisibility(View.GONE);
            }
            // 点赞
            if(comment.IsDolike == 1){
                vh.likeIconView.setImageResource(R.drawable.zaned);
            }else{
                vh.likeIconView.setImageResource(R.drawable.zan);
            }
            //level 等级
            if(comment.IsAuthor == 1){
                vh.levelView.setImageResource(R.drawable.level_zuozhe);
            }else{
                // Clamps the fan level into 0..10 and stores it back on the comment before
                // indexing the icon array; authors get the author badge instead.
                if(comment.UserFansLv > 10){
                    comment.UserFansLv = 10;
                }
                if(comment.UserFansLv < 0){
                    comment.UserFansLv = 0;
                }
                vh.levelView.setImageResource(AppConstants.FANS_LEVEL_ICONS[comment.UserFansLv]);
            }
            // Only the last comment row can show allLoadedView, and only while hasMore is true.
            if(position == comments.size() - 1 && hasMore){
                vh.allLoadedView.setVisibility(View.VISIBLE);
            }else{
                vh.allLoadedView.setVisibility(View.GONE);
            }
            ImageUtils.doLoadImageUrl(vh.avatarView,comment.Face);
            // If the image view holds no drawable right after the load call, the default avatar is
            // set.
            if(vh.avatarView.getDrawable() == null){
                vh.avatarView.setImageResource(R.drawable.default_avatar);
            }
            vh.peopleView.setText(comment.UserName);
            if(TextUtils.isEmpty(comment.RealName)){
                vh.nicknameView.setVisibility(View.GONE);
            }else{
                vh.nicknameView.setVisibility(View.VISIBLE);
                vh.nicknameView.setText("（"+comment.RealName+	"）");
            }
            String namecolor = comment.NameColor;
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse; an
            // empty color restores the layout's original color captured in the VH constructor, so
            // a recycled row does not keep the previous comment's color.
            if(!TextUtils.isEmpty(namecolor)){
                vh.peopleView.setTextColor(Color.parseColor(namecolor));
            }else{
                vh.peopleView.setTextColor(vh.defaultNameColor);
            }
            vh.timeView.setText(comment.InsertTimeStr);
            vh.replyCountView.setText(String.valueOf(comment.ReplyCount));
            vh.likeCountView.setText(String.valueOf(comment.Likes));

            // The reply section is rebuilt on every bind: old child views are removed and each
            // reply is inflated anew, and the section is hidden when the comment has no map entry
            // or an empty reply list.
            int hashCode = comment.hashCode();
            Entity.ReplyForPosition replyForPosition = replyMap.get(hashCode);
            if (replyForPosition != null){
                ArrayList<Entity.CommentReply> replies = replyForPosition.replies;
                if (replies != null && replies.size() > 0){
                    vh.replyLayout.setVisibility(View.VISIBLE);
                    vh.replyLayout.removeAllViews();
                    // A new ReplyAdapter per bind carries this row's position, the comment's
                    // ReplyCount and the comment itself into every ReplyHolder it creates.
                    ReplyAdapter adapter = new ReplyAdapter(position,comment.ReplyCount,comment);
                    adapter.setReplies(replies);
                    for (int i = 0;i < replies.size();i++){
                        View view = adapter.getView(i,null,null);
                        vh.replyLayout.addView(view);
                    }
                }else{
                    vh.replyLayout.setVisibility(View.GONE);
                }
            }else{
                vh.replyLayout.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The placeholder uses an anonymous ViewHolder subclass, since RecyclerView.ViewHolder is
        // abstract and this row has no views to hold.
        if(viewType == VIEW_TYPE_EMPTY){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.comment_null, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }else{
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.comment_hot_item, parent, false);
            return new VH(view);
        }
    }


    /**
     * Holds the views of a comment row and routes all taps to CommentClickListener, which can tell
     * the tapped element apart by the view it receives.
     */
    public class VH extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView peopleView;
        public TextView nicknameView;
        public FrameLayout contentLayout;
        public ImageView hotImageView;

        public ImageView hotBottomImageView;
        public TextView contentView;
        public TextView timeView;
        public TextView replyCountView;
        public TextView likeCountView;
        public ImageView replyIconView;
        public ImageView likeIconView;
        public ImageView levelView;
        public LinearLayout replyLayout;
        public TextView allLoadedView;
        public TextView expandView;
        public LinearLayout replyCountLayout;
        public LinearLayout likeLayout;
        public RoundedImageView avatarView;
        /**
         * Captured from the inflated layout before any bind changes it, so onBindViewHolder can
         * restore it when a comment has no NameColor.
         */
        private int defaultNameColor;

        public VH(View itemView) {
            super(itemView);
            peopleView = (TextView) itemView.findViewById(R.id.comment_people);
            defaultNameColor = peopleView.getCurrentTextColor();
            nicknameView = (TextView) itemView.findViewById(R.id.comment_nickname);
            levelView = (ImageView) itemView.findViewById(R.id.comment_people_level);
            contentLayout = (FrameLayout) itemView.findViewById(R.id.comment_content);
            hotImageView = (ImageView) itemView.findViewById(R.id.comment_hot_img);
            hotBottomImageView = (ImageView) itemView.findViewById(R.id.comment_hot_bottom_img);
            contentView = (TextView) itemView.findViewById(R.id.comment_txt);
            timeView = (TextView) itemView.findViewById(R.id.comment_time);
            replyCountView = (TextView) itemView.findViewById(R.id.comment_count_txt);
            replyIconView = (ImageView) itemView.findViewById(R.id.comment_count_img);
            likeCountView = (TextView) itemView.findViewById(R.id.comment_love_txt);
            likeIconView = (ImageView) itemView.findViewById(R.id.comment_love_img);
            replyLayout = (LinearLayout) itemView.findViewById(R.id.comment_response);
            allLoadedView = (TextView) itemView.findViewById(R.id.comment_allloaded);
            expandView = (TextView) itemView.findViewById(R.id.comment_expand);
            replyCountLayout = (LinearLayout) itemView.findViewById(R.id.comment_count_layout);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.comment_zan_layout);
            avatarView = (RoundedImageView) itemView.findViewById(R.id.comment_img);
            // Text sizes are applied in raw pixels from BookCityLayout values, so they do not
            // scale with the user's font setting.
            peopleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.rowGapD);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.rowGapE);
            avatarView.setOnClickListener(this);
            peopleView.setOnClickListener(this);
            nicknameView.setOnClickListener(this);
            contentLayout.setOnClickListener(this);
            replyIconView.setOnClickListener(this);
            replyCountView.setOnClickListener(this);
            likeCountView.setOnClickListener(this);
            likeIconView.setOnClickListener(this);
            expandView.setOnClickListener(this);
            replyCountLayout.setOnClickListener(this);
            likeLayout.setOnClickListener(this);

            VH holder = this;
            contentLayout.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    // getAdapterPosition returns a negative value when the holder no longer maps
                    // to an item, in which case the press is consumed and no callback fires.
                    int position = holder.getAdapterPosition();
                    if (position < 0) return true;
                    Entity.ChapterComment comment = comments.get(position);
                    // IsMy == 1 routes to the "my comment" callback and anything else to the
                    // "other comment" callback; the event is consumed either way.
                    if (comment.IsMy == 1){
                      if (actionListener != null){
                          actionListener.onMyCommentLongClick(view,position);
                      }
                    }else{
                        if (actionListener != null){
                            actionListener.onOtherCommentLongClick(view,position);
                        }
                    }
                    return true;
                }
            });

        }

        // 点击事件的处理
        @Override
        public void onClick(View view) {
            if (commentListener != null){
                // Clicks are dropped when the holder has no adapter position, so the listener only
                // ever gets a valid index into the comment list.
                if (getAdapterPosition() >= 0){// 说明 是有数据的
                    commentListener.onItemClick(view,getAdapterPosition());
                }

            }
        }
    }





}
