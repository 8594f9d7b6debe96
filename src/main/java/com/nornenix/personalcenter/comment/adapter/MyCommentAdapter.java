/*
 * Shows a user's chapter comments as RecyclerView rows, with one placeholder row when there are no
 * comments. setData stores the list, an all-loaded flag and a section index. getItemCount and
 * getItemViewType derive the row count and row kind from the list size alone. onCreateViewHolder
 * inflates either the placeholder or an item row (VH), and onBindViewHolder fills a VH from one
 * comment, using sectionIndex to choose the book and paragraph lines. VH sends clicks and long
 * presses to the adapter's listeners, reading them at event time.
 */
package com.nornenix.personalcenter.comment.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.AppConstants;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.TextLayoutUtils;
import com.nornenix.R;
import com.nornenix.app.webservice.Entity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class MyCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Starts empty so getItemCount works before setData, and setData never leaves it null.
     */
    private ArrayList<Entity.ChapterComment> comments = new ArrayList<>();
    /**
     * When true, the last real row shows allLoadedText.
     */
    private boolean allLoaded;
    /**
     * Drives the book and paragraph lines: -2 shows only the book title; 0 or more also shows the
     * chapter title and the paragraph block; other negative values show book and chapter without
     * the paragraph.
     */
    private int sectionIndex;
    private static final int VIEW_TYPE_EMPTY = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    /**
     * Each listener may be null; every use checks before calling.
     */
    private OnItemLongClickListener longClickListener;
    private OnItemBindListener bindListener;

    private OnItemClickListener clickListener;

    /**
     * Log settings with the level taken from Logger.LOG_LEVEL and the tag "MyCommentAdapter".
     */
    private static final Logger.LogConfig logConfig = new Logger.LogConfig() {

        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return MyCommentAdapter.class.getSimpleName();
        }
    };

    /**
     * The context is kept to convert dp to pixels while binding.
     */
    public MyCommentAdapter(Context context) {
        this.context = context;
    }

    public void setBindListener(OnItemBindListener bindListener) {
        this.bindListener = bindListener;
    }

    public void setClickListener(OnItemClickListener clickListener){
        this.clickListener = clickListener;
    }

    public void setLongClickListener(OnItemLongClickListener longClickListener){
        this.longClickListener = longClickListener;
    }

    /**
     * Stores the caller's list by reference, replacing null with an empty list. It only swaps
     * fields and does not notify the RecyclerView itself.
     */
    public void setData(ArrayList<Entity.ChapterComment> comments, boolean allLoaded, int sectionIndex) {
        this.allLoaded = allLoaded;
        this.sectionIndex = sectionIndex;
        this.comments = comments;
        if(comments == null){
            this.comments = new ArrayList<>();
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row so the placeholder can show: 0 comments give 1 row,
        // 3 comments give 3.
        if(comments.size() == 0){
            return 1;
        }
        return comments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, not on the position, so all rows
        // share one kind.
        if(comments.size() == 0){
            return VIEW_TYPE_EMPTY;
        }else{
            return VIEW_TYPE_ITEM;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {

        // The placeholder holder is not a VH, so comments.get(i) is reached only when the list is
        // non-empty.
        if(holder instanceof VH){
            VH vh = cast(holder);
            if(bindListener != null) {
                // Called with the adapter position before the row's views are filled.
                bindListener.onItemBind(i);
            }
            Entity.ChapterComment comment = comments.get(i);

            // Every flag sets both visible and gone because holders are recycled; setting only one
            // state would leave stale icons from a previous comment.
            if(comment.Anonymous == 1){
                vh.anonymousIcon.setVisibility(View.VISIBLE);
            }else{
                vh.anonymousIcon.setVisibility(View.GONE);
            }

            if(comment.IsTop == 1){
                vh.topIcon.setVisibility(View.VISIBLE);
            }else{
                vh.topIcon.setVisibility(View.GONE);
            }

            if(comment.IsEssence == 1){
                vh.essenceIcon.setVisibility(View.VISIBLE);
            }else{
                vh.essenceIcon.setVisibility(View.GONE);
            }
            if(comment.IsEssence == 1){
                vh.essenceIcon.setVisibility(View.VISIBLE);
            }else{
                vh.essenceIcon.setVisibility(View.GONE);
            }

            if(comment.RewardTotalPoint > 0){
                vh.rewardIcon.setVisibility(View.VISIBLE);
            }else{
                vh.rewardIcon.setVisibility(View.GONE);
            }

            vh.contentText.setText(comment.Comment);
            // 75dp is converted to pixels and taken from the screen width to get the width used
            // for measuring the text. For example, at density 3.0 it is 225px, so a 1080px screen
            // gives 855px.
            int paddings = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, context.getResources().getDisplayMetrics());
            int width = NetworkUtil.getScreenWidth() - paddings;
            int textHeight = TextLayoutUtils.measureLinesHeight(vh.contentText, width);
            // The toggle appears only when the measured value exceeds COLLAPSED_MAX_LINES. The
            // expanded state lives on the comment entity, so it survives recycling. 999 lines with
            // no ellipsis acts as unlimited.
            if(textHeight > AppConstants.COLLAPSED_MAX_LINES){
                vh.expandText.setVisibility(View.VISIBLE);
                if(comment.expand){
                    vh.expandText.setText("\u6536\u8d77");
                    vh.contentText.setMaxLines(999);
                    vh.contentText.setEllipsize(null);
                }else{
                    vh.expandText.setText("\u5168\u6587");
                    vh.contentText.setMaxLines(AppConstants.COLLAPSED_MAX_LINES);
                    vh.contentText.setEllipsize(TextUtils.TruncateAt.END);
                }
            }else{
                vh.expandText.setVisibility(View.GONE);
            }

            // The bracketed book title always shows. The chapter title is appended unless
            // sectionIndex is -2.
            if(sectionIndex == -2){
                vh.bookInfoText.setText("\u300a"+comment.BookTitle+"\u300b");
            }else {
                vh.bookInfoText.setText("\u300a"+comment.BookTitle + "\u300b   " + comment.ChapterTitle);
            }

            if(sectionIndex >= 0){
                vh.paragraphLayout.setVisibility(View.VISIBLE);
                // If the text already starts with that leading character, it is used as is.
                // Otherwise two of them are prefixed, so the paragraph text starts indented either
                // way.
                if(!TextUtils.isEmpty(comment.SectionShortTxt) && comment.SectionShortTxt.startsWith("\u3000")){
                    vh.paragraphText.setText(comment.SectionShortTxt);
                }else{
                    vh.paragraphText.setText("\u3000\u3000"+comment.SectionShortTxt);
                }
            }else{
                vh.paragraphLayout.setVisibility(View.GONE);
            }

            // Chooses between zaned and zan depending on IsDolike.
            if (comment.IsDolike == 1) {
                vh.likeIcon.setImageResource(R.drawable.zaned);
            }else{
                vh.likeIcon.setImageResource(R.drawable.zan);
            }

            if (comment.IsAuthor == 1) {
                vh.levelImage.setImageResource(R.drawable.level_zuozhe);
            } else {
                // The clamp writes back into the entity and keeps the index into FANS_LEVEL_ICONS
                // between 0 and 10. Authors skip it and get the fixed author icon.
                if (comment.UserFansLv > 10) { //容错处理
                    comment.UserFansLv = 10;
                }
                if (comment.UserFansLv < 0) {
                    comment.UserFansLv = 0;
                }
                vh.levelImage.setImageResource(AppConstants.FANS_LEVEL_ICONS[comment.UserFansLv]);
            }
            // The footer goes only on the last row, and only when allLoaded is set. With 5
            // comments, that is position 4.
            if (i == comments.size() - 1 && allLoaded) {
                vh.allLoadedText.setVisibility(View.VISIBLE);
            }else{
                vh.allLoadedText.setVisibility(View.GONE);
            }

            ImageUtils.doLoadImageUrl(vh.avatarImage, comment.Face);

            // If the view has no drawable right after the load call, it gets the default avatar.
            if (vh.avatarImage.getDrawable() == null){
                vh.avatarImage.setImageResource(R.drawable.default_avatar);
            }
            vh.nameText.setText(comment.UserName);
            vh.timeText.setText(comment.InsertTimeStr);
            // Counts are converted to strings because setText(int) would treat the number as a
            // resource id.
            vh.replyCountText.setText(String.valueOf(comment.ReplyCount));
            vh.likeCountText.setText(String.valueOf(comment.Likes));

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // RecyclerView.ViewHolder is abstract, so the placeholder uses an empty anonymous
        // subclass.
        if(i == VIEW_TYPE_EMPTY){
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comment_null, viewGroup, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_comment_item, viewGroup, false);
        return new VH(view);
    }

    public class VH extends RecyclerView.ViewHolder implements View.OnClickListener{
        /**
         * The outer adapter is captured so listeners are read through the static getters at event
         * time. Listeners set after the holder was created still receive events.
         */
        final MyCommentAdapter adapter = MyCommentAdapter.this;
        public RoundedImageView avatarImage;
        public ImageView anonymousIcon;
        public TextView nameText;
        public ImageView levelImage;
        public ImageView topIcon;
        public ImageView essenceIcon;
        public ImageView rewardIcon;
        public FrameLayout contentLayout;
        public TextView contentText;
        public TextView timeText;
        public LinearLayout replyLayout;
        public TextView replyCountText;
        public ImageView replyIcon;
        public LinearLayout likeLayout;
        public ImageView likeIcon;
        public TextView likeCountText;
        public TextView allLoadedText;
        public TextView expandText;
        public TextView bookInfoText;
        public RelativeLayout paragraphLayout;
        public TextView paragraphText;

        public FrameLayout itemLayout;

        public VH(@NonNull View view) {
            super(view);
            avatarImage = view.findViewById(R.id.comment_img);
            nameText = view.findViewById(R.id.comment_people);
            levelImage = view.findViewById(R.id.comment_people_level);
            contentLayout = view.findViewById(R.id.comment_content);
            anonymousIcon = view.findViewById(R.id.niming);
            essenceIcon = view.findViewById(R.id.jingpin);
            topIcon = view.findViewById(R.id.zhiding);
            rewardIcon = view.findViewById(R.id.reward);
            contentText = view.findViewById(R.id.comment_txt);
            timeText = view.findViewById(R.id.comment_time);
            replyCountText = view.findViewById(R.id.comment_count_txt);
            replyIcon = view.findViewById(R.id.comment_count_img);
            likeCountText = view.findViewById(R.id.comment_love_txt);
            likeIcon = view.findViewById(R.id.comment_love_img);
            allLoadedText = view.findViewById(R.id.comment_allloaded);
            expandText = view.findViewById(R.id.comment_expand);
            replyLayout = view.findViewById(R.id.comment_count_layout);
            likeLayout = view.findViewById(R.id.comment_zan_layout);
            bookInfoText = view.findViewById(R.id.book_info);
            paragraphLayout = view.findViewById(R.id.paragraph_content_layout);
            paragraphText = view.findViewById(R.id.paragraph_content);

            itemLayout = view.findViewById(R.id.comment_item);

            // The avatar, name, content, expand toggle, book info and whole-item views all share
            // onClick. The receiver tells them apart by the view passed in.
            avatarImage.setOnClickListener(this);
            nameText.setOnClickListener(this);
            contentLayout.setOnClickListener(this);
            expandText.setOnClickListener(this);
            bookInfoText.setOnClickListener(this);

            VH viewHolder = this;
            itemLayout.setOnClickListener(this);
            // Long press is wired only on the content area. Returning true consumes it even
            // without a listener, so no click follows the long press.
            contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(getLongClickListener(adapter) != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout
                        // update is pending, so receivers should check it.
                        getLongClickListener(adapter).onItemLongClick(v, viewHolder.getAdapterPosition());
                    }
                    return true;
                }
            });

        }

        @Override
        public void onClick(View view) {
            if(getClickListener(adapter) != null) {
                // Passes the clicked view and the holder's current adapter position.
                getClickListener(adapter).onItemClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * Unchecked generic cast; the result type is inferred from the assignment target.
     */
    private static <T> T cast(Object obj) {
        return (T) obj;
    }

    /**
     * Static accessors that let VH read the current listeners of a given adapter.
     */
    static OnItemLongClickListener getLongClickListener(MyCommentAdapter MyCommentAdapter) {
        return MyCommentAdapter.longClickListener;
    }

    static OnItemClickListener getClickListener(MyCommentAdapter MyCommentAdapter) {
        return MyCommentAdapter.clickListener;
    }


    public interface OnItemLongClickListener{
        void onItemLongClick(View view,int position);
    }
    public interface OnItemClickListener{
        void onItemClick(View view,int position);
    }

    public interface OnItemBindListener{
        void onItemBind(int position);
        /**
         * Carries a comment id, a type and an event code.
         */
        void onItemEvent(long commentId, int type, int event);
    }

}
