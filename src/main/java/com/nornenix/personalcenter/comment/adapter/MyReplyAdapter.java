/*
 * Shows a list of comment replies in a RecyclerView: one card per reply, or a single placeholder
 * row when the list is empty. The caller hands over the list, a has-more flag and a chapter index
 * through setData, and onBindViewHolder reads all three when it fills each card. Each bind sets
 * the reply text with a collapse/expand toggle, a book and chapter line, an optional paragraph
 * excerpt, a level badge and the person replied to. Taps on several child views, and long presses
 * on the content area, go to the registered listeners along with the adapter position.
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

import androidx.recyclerview.widget.RecyclerView;

import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.R;
import com.nornenix.app.webservice.Entity;
import com.nornenix.AppConstants;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.TextLayoutUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class MyReplyAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static Logger.LogConfig LOGGER = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return MyReplyAdapter.class.getSimpleName();
        }
    };

    private final static int TYPE_EMPTY = 0;
    private final static int TYPE_ITEM = 1;

    private Context mContext;
    /**
     * Starts as an empty list and is never null afterwards, because setData swaps a null argument
     * for an empty list.
     */
    private ArrayList<Entity.CommentReply> mReplies = new ArrayList<>();
    /**
     * Set only through setData; it decides whether the last card shows mAllLoadedText.
     */
    private boolean mHasMore;
    /**
     * Set only through setData; during binding, -2 and values of zero or more pick which book line
     * and excerpt are shown.
     */
    private int mChapterIndex;
    private OnLoadListener mLoadListener;

    public MyReplyAdapter(Context context) {
        mContext = context;
    }

    /**
     * The adapter itself calls onItemBound once for each reply card it binds, before that card is
     * filled in.
     */
    public interface OnLoadListener {
        public void onItemBound(int position);

        public void onItemEvent(long commentId, int viewId, int position);
    }

    public void setLoadListener(OnLoadListener loadListener) {
        this.mLoadListener = loadListener;
    }

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {

        public void onItemClick(View view, int position);

    }

    public void setOnItemClickListener(
            OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    private OnItemLongClickListener mOnItemLongClickListener;

    public interface OnItemLongClickListener {

        public void onItemLongClick(View view, int position);

    }

    public void setOnItemLongClickListener(
            OnItemLongClickListener onItemClickListener) {
        this.mOnItemLongClickListener = onItemClickListener;
    }

    /**
     * Keeps the caller's list object itself rather than a copy. It does not notify the
     * RecyclerView, so the caller needs to call a notify method afterwards for the change to
     * appear.
     */
    public void setData(ArrayList<Entity.CommentReply> data, boolean hasMore, int chapterIndex) {
        mHasMore = hasMore;
        mChapterIndex = chapterIndex;
        mReplies = data;
        if (data == null) {
            mReplies = new ArrayList<>();
        }
    }

    @Override
    public int getItemCount() {
        // With no replies the count is 1, not 0, so the placeholder row from getItemViewType can
        // appear.
        if (mReplies.size() == 0) {
            return 1;
        }
        return mReplies.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type depends only on whether the list is empty, so every position is either all
        // placeholder or all reply cards.
        if (mReplies.size() == 0) {
            return TYPE_EMPTY;
        }
        return TYPE_ITEM;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Placeholder holders are plain ViewHolders, so this check skips binding them entirely.
        if (holder instanceof CommentViewHolder) {
            CommentViewHolder mainHolder = castHolder(holder);
            if (mLoadListener != null) {
                mLoadListener.onItemBound(position);
            }

            // Safe to index here because reply cards only exist when the list is non-empty and the
            // count matches its size.
            Entity.CommentReply item = mReplies.get(position);

            mainHolder.mContentText.setText(item.Comment);

            // Converts 75 dip to pixels for this screen's density. For example, at density 3.0 it
            // gives 225 px, so a 1080 px screen leaves a maxWidth of 855 px for measuring the
            // text.
            int marginOffset = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 75,
                    mContext.getResources().getDisplayMetrics());
            int maxWidth = NetworkUtil.getScreenWidth() - marginOffset;
            // The expand toggle is only shown when the text is longer than the collapsed line limit
            if (TextLayoutUtils.measureLines(mainHolder.mContentText, maxWidth) > AppConstants.MAX_COLLAPSED_LINES) {
                mainHolder.mExpandText.setVisibility(View.VISIBLE);
                // The expand flag belongs to the reply object, so the state outlives view
                // recycling; nothing in this adapter changes it.
                if (item.expand) {
                    mainHolder.mExpandText.setText("收起");
                    // A large line limit combined with no ellipsis shows the whole text.
                    mainHolder.mContentText.setMaxLines(999);
                    mainHolder.mContentText.setEllipsize(null);
                } else {
                    mainHolder.mExpandText.setText("全文");
                    mainHolder.mContentText.setMaxLines(AppConstants.MAX_COLLAPSED_LINES);
                    mainHolder.mContentText.setEllipsize(TextUtils.TruncateAt.END);
                }
            } else {
                mainHolder.mExpandText.setVisibility(View.GONE);
            }

            // Only when the index is exactly -2 is the chapter title left out; any other value,
            // including other negatives, adds it after two spaces.
            if (mChapterIndex == -2) {
                mainHolder.mBookInfoText.setText("《" + item.BookTitle + "》");
            } else {
                mainHolder.mBookInfoText.setText("《" + item.BookTitle + "》" + "  " + item.ChapterTitle);
            }

            // The paragraph excerpt appears only for indexes of zero or more.
            if (mChapterIndex >= 0) {
                mainHolder.mParagraphLayout.setVisibility(View.VISIBLE);
                // Text that already starts with a full-width space is used as it is; otherwise two
                // full-width spaces are put in front, and a null excerpt becomes just those two
                // spaces.
                if (!TextUtils.isEmpty(item.SectionShortTxt) && item.SectionShortTxt.startsWith("　")) {
                    mainHolder.mParagraphText.setText(item.SectionShortTxt);
                } else {
                    mainHolder.mParagraphText.setText("　　" + (item.SectionShortTxt == null ? "" : item.SectionShortTxt));
                }
            } else {
                mainHolder.mParagraphLayout.setVisibility(View.GONE);
            }

            // An IsAuthor value of 1 gets the author badge; any other value falls through to the
            // fan-level icon.
            if (item.IsAuthor == 1) {
                mainHolder.mPeopleLevel.setImageResource(R.drawable.level_zuozhe);
            } else {
                // Clamps the level to the range 0 to 10 and writes it back into the reply, so the
                // array index below stays in that range. For example, 15 becomes 10 and -3 becomes
                // 0.
                if (item.UserFansLv > 10) {
                    item.UserFansLv = 10;
                }

                if (item.UserFansLv < 0) {
                    item.UserFansLv = 0;
                }

                mainHolder.mPeopleLevel.setImageResource(AppConstants.FANS_LEVEL_ICONS[item.UserFansLv]);
            }

            // Shown only on the last card, and only while mHasMore is true.
            if (position == mReplies.size() - 1 && mHasMore) {
                mainHolder.mAllLoadedText.setVisibility(View.VISIBLE);
            } else {
                mainHolder.mAllLoadedText.setVisibility(View.GONE);
            }

            ImageUtils.doLoadImageUrl(mainHolder.mAvatar, item.Face);
            // If the view holds no drawable once the load call has returned, it falls back to the
            // default avatar.
            if (mainHolder.mAvatar.getDrawable() == null) {
                mainHolder.mAvatar.setImageResource(R.drawable.default_avatar);
            }
            mainHolder.mPeopleName.setText(item.ShowName);
            mainHolder.mTimeText.setText(item.InsertTimeStr);
            // These two layouts are always hidden on reply cards.
            mainHolder.mZanLayout.setVisibility(View.GONE);
            mainHolder.mCountLayout.setVisibility(View.GONE);

            mainHolder.mReplyInfoLayout.setVisibility(View.VISIBLE);
            mainHolder.mReplyPeopleText.setText(item.ReplyShowName);
            // The nickname view is hidden when ReplyRealName is null or empty; otherwise the name
            // is shown inside full-width parentheses.
            if (TextUtils.isEmpty(item.ReplyRealName)) {
                mainHolder.mReplyNicknameText.setVisibility(View.GONE);
            } else {
                mainHolder.mReplyNicknameText.setVisibility(View.VISIBLE);
                mainHolder.mReplyNicknameText.setText("（" + item.ReplyRealName + "）");
            }

            // The icon is shown only when Anonymous is exactly 1.
            if (item.Anonymous == 1) {
                mainHolder.mAnonymousIcon.setVisibility(View.VISIBLE);
            } else {
                mainHolder.mAnonymousIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_EMPTY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.comment_null, parent, false);
            // An empty anonymous subclass is used because RecyclerView.ViewHolder is abstract; the
            // placeholder needs no fields of its own.
            holder = new RecyclerView.ViewHolder(view) {
            };
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.my_comment_item, parent, false);

            holder = new CommentViewHolder(view);
        }
        return holder;
    }

    /**
     * An unchecked cast whose target type is taken from the assignment, so a wrong holder type
     * would fail there with a ClassCastException.
     */
    private static <T> T castHolder(Object viewHolder) {
        return (T) viewHolder;
    }

    /**
     * An inner class rather than a static one, so its handlers read the adapter's current
     * listeners at click time, and listeners set after binding still take effect.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public RoundedImageView mAvatar;
        public TextView mPeopleName;
        public ImageView mPeopleLevel;
        public FrameLayout mContentLayout;
        public TextView mContentText;
        public TextView mExpandText;
        public TextView mTimeText;

        public TextView mAllLoadedText;

        public LinearLayout mCountLayout;
        public LinearLayout mZanLayout;

        public TextView mBookInfoText;

        public LinearLayout mReplyInfoLayout;
        public TextView mReplyPeopleText;
        public TextView mReplyNicknameText;
        public ImageView mAnonymousIcon;

        public RelativeLayout mParagraphLayout;
        public TextView mParagraphText;

        public FrameLayout mItemLayout;

        public CommentViewHolder(View itemView) {
            super(itemView);

            mAvatar = itemView.findViewById(R.id.comment_img);
            mPeopleName = itemView.findViewById(R.id.comment_people);
            mPeopleLevel = itemView.findViewById(R.id.comment_people_level);
            mContentLayout = itemView.findViewById(R.id.comment_content);
            mContentText = itemView.findViewById(R.id.comment_txt);
            mTimeText = itemView.findViewById(R.id.comment_time);
            mAllLoadedText = itemView.findViewById(R.id.comment_allloaded);
            mExpandText = itemView.findViewById(R.id.comment_expand);
            mCountLayout = itemView.findViewById(R.id.comment_count_layout);
            mZanLayout = itemView.findViewById(R.id.comment_zan_layout);

            mBookInfoText = itemView.findViewById(R.id.book_info);

            mReplyInfoLayout = itemView.findViewById(R.id.reply_info);
            mReplyPeopleText = itemView.findViewById(R.id.reply_people);
            mReplyNicknameText = itemView.findViewById(R.id.reply_nickname);

            mAnonymousIcon = itemView.findViewById(R.id.niming);

            mParagraphLayout = itemView.findViewById(R.id.paragraph_content_layout);
            mParagraphText = itemView.findViewById(R.id.paragraph_content);

            mItemLayout = itemView.findViewById(R.id.comment_item);

            // All seven views share one handler, so the receiver tells them apart by the View
            // passed to onItemClick.
            mAvatar.setOnClickListener(this);
            mPeopleName.setOnClickListener(this);
            mContentLayout.setOnClickListener(this);
            mExpandText.setOnClickListener(this);
            mBookInfoText.setOnClickListener(this);
            mReplyInfoLayout.setOnClickListener(this);
            mItemLayout.setOnClickListener(this);
            mContentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (mOnItemLongClickListener != null) {
                        // Always reports mContentLayout as the view, whatever was actually
                        // pressed.
                        mOnItemLongClickListener.onItemLongClick(mContentLayout, getAdapterPosition());
                    }
                    // Returns true even when no listener is set, so a long press never also fires
                    // the click on mContentLayout.
                    return true;
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder is not
                // bound to an adapter position, so receivers should check for it before indexing.
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
