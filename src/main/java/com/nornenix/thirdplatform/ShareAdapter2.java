/*
 * Binds ShareItem objects to share grid cells, each shown as an icon with a name. setItems swaps
 * the whole list, and getView recycles cells through a ViewHolder kept in the view tag. A cell
 * whose item has image resource -1 is shown blank.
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

import java.util.ArrayList;
import java.util.List;

public class ShareAdapter2 extends BaseAdapter {
	private List<ShareItem> items = new ArrayList<ShareItem>();
	private LayoutInflater inflater;
	
	public ShareAdapter2(final Context context, final List<ShareItem> items){
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	/**
	 * Only the reference is replaced; nothing here tells the grid to redraw, so
	 * notifyDataSetChanged has to be called for the new list to show.
	 */
	public void setItems(List<ShareItem> items) {
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder = null;
		if(view == null){
			view = inflater.inflate(R.layout.sharedialog_item, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		// A position past the end or a null entry leaves a recycled cell showing whatever it
		// showed last.
		if(items != null && position < items.size() && items.get(position) != null){
			// -1 marks an empty slot: the icon is cleared and the label set to "", so a recycled
			// cell shows nothing.
			if(items.get(position).getImageRes() != -1){
				holder.getImageView().setImageResource(items.get(position).getImageRes());
				holder.getTextView().setText(items.get(position).getName());
			}else{
				holder.getImageView().setImageDrawable(null);
				holder.getTextView().setText("");
			}
		}
		return view;
	}
	
	 class ViewHolder {
	        private ImageView imageView; 
	        private TextView textView; 
	        
	        public ViewHolder(View convertView){
	        	imageView = (ImageView) convertView.findViewById(R.id.share_image);
				textView = (TextView) convertView.findViewById(R.id.share_pltform_name);
	        }

			public ImageView getImageView() {
				return imageView;
			}

			public TextView getTextView() {
				return textView;
			}
	    }
}
