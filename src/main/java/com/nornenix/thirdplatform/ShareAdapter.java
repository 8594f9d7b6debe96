/*
 * Fills a list widget with one share cell per Entity.ShareInfo, taking each cell's icon and label
 * from two fixed parallel arrays by the entry's resPosition. getView inflates sharedialog_item
 * only when there is no view to recycle, and stores that view's image and text views in a
 * ViewHolder set as its tag, so later binds skip findViewById.
 */
package com.nornenix.thirdplatform;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornenix.R;
import com.nornenix.app.webservice.Entity;

import java.util.ArrayList;
import java.util.List;

public class ShareAdapter extends BaseAdapter {
	private List<Entity.ShareInfo> shareInfos = new ArrayList<Entity.ShareInfo>();
	private LayoutInflater inflater;
	/**
	 * The icon array and the names array below are parallel, so index i of one goes with index i
	 * of the other; resPosition must lie in 0..4 or getView throws ArrayIndexOutOfBoundsException.
	 */
	private int[] imageResIds = new int[]{
			R.drawable.umeng_socialize_wxcircle, //微信朋友圈
			R.drawable.umeng_socialize_wechat,   //微信好友
			R.drawable.umeng_socialize_qq_on, 	//QQ好友
			R.drawable.umeng_socialize_qzone_on, 	//QQ空间
			R.drawable.umeng_socialize_sina_on}; 	//新浪微博
	private String[] names = new String[]{"朋友圈","微信好友","QQ好友","QQ空间","新浪微博"};
	public ShareAdapter(Context context,List<Entity.ShareInfo> shareInfos) {
		super();
		this.inflater = LayoutInflater.from(context);
		// The caller's list is kept as is, so later changes to it change what getCount and getItem
		// return.
		this.shareInfos = shareInfos;
	}

	@Override
	public Entity.ShareInfo getItem(int position) {
		return shareInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public int getCount() {
		return shareInfos.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View contentView = null;
		ViewHolder viewHolder = null;
		// A null convertView means there is nothing to recycle, so a new cell and holder are
		// built; otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			contentView = inflater.inflate(R.layout.sharedialog_item, null);
			viewHolder.setImageView((ImageView)contentView.findViewById(R.id.share_image));
			viewHolder.setTextView((TextView)contentView.findViewById(R.id.share_pltform_name));
			contentView.setTag(viewHolder);
		} else {
			contentView = convertView;
			viewHolder = (ViewHolder) contentView.getTag();
		}
		final Entity.ShareInfo shareInfo = getItem(position);
		viewHolder.getImageView().setImageResource(imageResIds[shareInfo.resPosition]);	
		viewHolder.getTextView().setText(names[shareInfo.resPosition]);
		return contentView;
	}
	 
    class ViewHolder {
        private ImageView imageView; 
        private TextView textView; 
		public TextView getTextView() {
			return textView;
		}
		public void setTextView(TextView textView) {
			this.textView = textView;
		}
		public ImageView getImageView() {
			return imageView;
		}
		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}
    }
}
