/*
 * Adapts a list of comment replies to list rows: with no replies it shows one placeholder row,
 * otherwise one row per reply. setData replaces the list and flags, but does not notify the list
 * itself. Each reply row shows avatar, names, fan-level or author badge, time, floor number and
 * collapsible text, is highlighted when it is the current user's own reply, and shows the "all
 * loaded" footer on the last row. Clicks on the avatar, name or nickname go to ClickListener with
 * the clicked view, whose tag is the row's ViewHolder, and PositionListener hears each row bind.
 */
package com.nornenix.personalcenter.comment.adapter;

import android.content.Context;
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

import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.R;
import com.nornenix.app.webservice.Entity;
import com.nornenix.AppConstants;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.TextLayoutUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class CommentReplyAdapter extends BaseAdapter {
	private final static Logger.LogConfig LOG = new Logger.LogConfig() {
		@Override
		public int logLevel() {
			return Logger.LOG_LEVEL;
		}

		@Override
		public String tag() {
			return CommentReplyAdapter.class.getSimpleName();
		}
	};
	private Context context;

	private final static int VIEW_TYPE_EMPTY = 0;
	private final static int VIEW_TYPE_REPLY = 1;

	/**
	 * Never null: it starts empty and setData swaps a null list for an empty one.
	 */
	private ArrayList<Entity.CommentReply> replies = new ArrayList<Entity.CommentReply>();
	private ClickListener clickListener;
	private PositionListener positionListener;
	/**
	 * When true, the last reply row shows the "all loaded" footer.
	 */
	private boolean allLoaded;
	/**
	 * Highlighting needs this flag, reply.IsMy == 1 and a reply ID equal to currentUserId, all at
	 * once.
	 */
	private boolean highlightOwnReplies;
	private long currentUserId;

	/**
	 * The reply field lets the click listeners, which are attached once per row view, reach
	 * whatever reply that row is bound to right now.
	 */
	public class ViewHolder {
		public LinearLayout avatarLayout;
		public TextView nicknameView;
		public FrameLayout contentLayout;
		public TextView contentView;
		public RoundedImageView avatarView;
		public TextView nameView;
		public ImageView levelView;
		public TextView timeView;
		public Entity.CommentReply reply;
		public TextView allLoadedView;
		public TextView floorView;
		public TextView expandView;
		public FrameLayout itemLayout;
	}


	public CommentReplyAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list reference rather than a copy; with a null or empty list getCount
	 * returns 1 and the placeholder row is shown.
	 */
	public void setData(ArrayList<Entity.CommentReply> replies, boolean allLoaded, boolean highlightOwnReplies, long userId) {
		this.allLoaded = allLoaded;
		this.highlightOwnReplies = highlightOwnReplies;
		this.replies = replies;
		currentUserId = userId;
		if (this.replies == null) {
			this.replies = new ArrayList<Entity.CommentReply>();
		}
	}

	public void setClickListener(ClickListener listener) {
		this.clickListener = listener;
	}
	
	public void setPositionListener(PositionListener listener) {
		this.positionListener = listener;
	}

	@Override
	public int getCount() {
		// Example: 0 replies gives 1 row (the placeholder); 5 replies give 5 rows.
		if (replies.size() == 0) {
			return 1;
		}
		return replies.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; a row's reply is reachable only through its ViewHolder.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public int getItemViewType(int position) {
		// The type depends on whether the whole list is empty, not on the position.
		if(replies.size()==0)
			return VIEW_TYPE_EMPTY;
		else
		    return VIEW_TYPE_REPLY;
	}

	// 空页面和回复条目各一种视图类型，避免空页面被复用为回复条目
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//回复列表为空时显示空页面
		if(replies.size()==0){
			// The placeholder is inflated fresh each time and convertView is ignored; setMargins
			// takes pixels, so 230 is a raw pixel offset.
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_null, null);
			ImageView imgView=(ImageView)convertView.findViewById(R.id.comment_null_img);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			lp.setMargins(0, 230, 0, 0);//设置边距
			imgView.setLayoutParams(lp);
		}else{
			final ViewHolder holder;
			// Listeners are set up only when a row view is first created; they read the holder
			// from the clicked view's tag, so they stay correct after the row is bound to another
			// reply.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.detail_reply_item, null);

				holder = new ViewHolder();
				holder.avatarLayout = (LinearLayout) convertView.findViewById(R.id.comment_img_layout);
				holder.avatarView = (RoundedImageView) convertView.findViewById(R.id.comment_img);
				holder.nicknameView = (TextView) convertView.findViewById(R.id.reply_nickname);
				holder.nameView = (TextView) convertView.findViewById(R.id.comment_people);
				holder.levelView = (ImageView) convertView.findViewById(R.id.comment_people_level);
				holder.contentLayout = (FrameLayout) convertView.findViewById(R.id.comment_content);
				holder.contentView = (TextView) convertView.findViewById(R.id.comment_txt);
				holder.timeView = (TextView) convertView.findViewById(R.id.comment_time);
				holder.allLoadedView = (TextView) convertView.findViewById(R.id.comment_allloaded);
				holder.expandView = (TextView) convertView.findViewById(R.id.comment_expand);
				holder.itemLayout = (FrameLayout) convertView.findViewById(R.id.comment_item);
				holder.floorView = (TextView) convertView.findViewById(R.id.comment_lou);

				holder.expandView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The expand flag lives on the reply, not the view, so getView can restore
						// it when a recycled row shows that reply again; 999 lines lifts the limit
						// in practice.
						ViewHolder self = (ViewHolder) v.getTag();
						self.reply.expand = !self.reply.expand;
						if (self.reply.expand) {
							self.expandView.setText("收起");
							self.contentView.setMaxLines(999);
							self.contentView.setEllipsize(null);
						} else {
							self.expandView.setText("全文");
							self.contentView.setMaxLines(AppConstants.MAX_COLLAPSED_LINES);
							self.contentView.setEllipsize(TextUtils.TruncateAt.END);
						}
					}
				});

				holder.avatarLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (clickListener != null) {
							clickListener.onUserClick(v);
						}
					}
				});

				holder.nameView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (clickListener != null) {
							clickListener.onUserClick(v);
						}
					}
				});

				holder.nicknameView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (clickListener != null) {
							clickListener.onUserClick(v);
						}
					}
				});

				holder.expandView.setTag(holder);
				holder.nameView.setTag(holder);
				holder.avatarLayout.setTag(holder);
				holder.nicknameView.setTag(holder);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Called on every bind, including recycled rows, before the row's data is filled in.
			if (positionListener != null) {
                positionListener.onItemBind(position);
            }
			
			Entity.CommentReply reply = replies.get(position);
			holder.reply = reply;
			holder.contentView.setText(reply.Comment);
			
			//获取评论的行数
			int paddingMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, context.getResources().getDisplayMetrics());
			int viewWidth = NetworkUtil.getScreenWidth() - paddingMargin;
			int count = TextLayoutUtils.getLineCount(holder.contentView, viewWidth);
			if (count > AppConstants.MAX_COLLAPSED_LINES) {
				holder.expandView.setVisibility(View.VISIBLE);
				if (reply.expand) {
					holder.expandView.setText("收起");
					holder.contentView.setMaxLines(999);
					holder.contentView.setEllipsize(null);
				} else {
					holder.expandView.setText("全文");
					holder.contentView.setMaxLines(AppConstants.MAX_COLLAPSED_LINES);
					holder.contentView.setEllipsize(TextUtils.TruncateAt.END);
				}
			} else{
				holder.expandView.setVisibility(View.GONE);
			}
			
			// The row's reply ID is what gets compared with the current user id.
			long userId = reply.ID;
			if(highlightOwnReplies && reply.IsMy==1 && userId==currentUserId){
				holder.itemLayout.setBackgroundResource(R.color.select_color);
			}else{
				holder.itemLayout.setBackgroundResource(R.color.white);
			}
			
			// An author badge takes the place of the fan level. Otherwise the level is clamped
			// into 0..10 and written back to the reply so the array index stays in range; for
			// example 12 becomes 10 and -1 becomes 0.
			if(reply.IsAuthor==1){
				holder.levelView.setImageResource(R.drawable.level_zuozhe);
			}else{
			//用户的粉丝等级，限制在0~10
				if(reply.UserFansLv>10)
					reply.UserFansLv=10;
				if(reply.UserFansLv<0)
					reply.UserFansLv=0;
				holder.levelView.setImageResource(AppConstants.FANS_LEVEL_RES[reply.UserFansLv]);
			}
				
			
			// Example: with 20 replies and allLoaded true, only position 19 shows the footer.
			if(position==replies.size()-1 && allLoaded==true){
				holder.allLoadedView.setVisibility(View.VISIBLE);
			}else{
				holder.allLoadedView.setVisibility(View.GONE);
			}
			
			ImageUtils.doLoadImageUrl(holder.avatarView, reply.Face);
			// Checked right after the load call, so the default avatar appears when the loader has
			// not set a drawable by then.
			if (holder.avatarView.getDrawable() == null) {
				holder.avatarView.setImageResource(R.drawable.default_avatar);
			}
			
			// The real name appears in full-width parentheses next to the display name only when
			// it is non-empty.
			if(TextUtils.isEmpty(reply.RealName)){
				holder.nicknameView.setVisibility(View.GONE);
			}else{
				holder.nicknameView.setVisibility(View.VISIBLE);
				holder.nicknameView.setText("（" + reply.RealName + "）");
			}
			
			holder.nameView.setText(reply.ShowName);
			holder.timeView.setText(reply.InsertTimeStr);
			// Floor label is the reply's Ranking followed by "楼", e.g. 5 gives "5楼".
			holder.floorView.setText(reply.Ranking+"楼");
		}
		return convertView;
	}

	/**
	 * Receives the clicked avatar layout, name view or nickname view; its tag is the row's
	 * ViewHolder, which holds the bound reply.
	 */
	public interface ClickListener {
		public void onUserClick(View v);
	}
	
	public interface PositionListener {
		public void onItemBind(int pos);
	}
}
