/*
 * Binds a string array to single-choice dialog rows, each showing the text and a checkbox image
 * that is on only for the row whose index equals selectedPosition. Rows are recycled through a
 * ViewHolder kept in each view's tag. The checkbox bitmap is decoded from resources at 25 by 25 on
 * every bind, so a recycled row gets the image for its current position.
 */
package com.nornenix.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornenix.R;

import net.tsz.afinal.bitmap.core.BitmapDecoder;

/**
 * 加载对话框列表
 */
public final class DialogSingleAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private String[] items;
    /**
     * Index of the checked row; a value outside 0 to count-1 leaves every row unchecked.
     */
    private int selectedPosition=0;
    private Context context=null;
    /**
     * Only stores the index; rows already on screen keep their old image until getView binds them
     * again.
     */
    public void setSelectedPosition(int selectedPosition){
        this.selectedPosition=selectedPosition;
    }

    public DialogSingleAdapter(Context context, String[] items,int selectedPosition) {
        this.context=context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.selectedPosition=selectedPosition;
    }

    @Override
    public final int getCount() {
        return Math.min(items.length,items.length);
    }

    @Override
    public final Object getItem(int position) {
        return items[position % items.length];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the row root's layout_* attributes are not turned
            // into LayoutParams.
            convertView = inflater.inflate(R.layout.dialog_listview_single_adapter, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.getTextView().setText(items[position]);
        // Both branches set an image, because a recycled view may still show the other state from
        // its previous position.
        if(selectedPosition==position){
            holder.getCheckImageView().setImageBitmap(BitmapDecoder.decodeSampledBitmapFromResource(context.getResources(), R.drawable.checkbox_on, 25, 25));
        }else{
            holder.getCheckImageView().setImageBitmap(BitmapDecoder.decodeSampledBitmapFromResource(context.getResources(), R.drawable.checkbox_off, 25, 25));
        }
        return convertView;
    }

    final class ViewHolder {
        private ImageView checkImageView;
        private TextView textView;

        public ViewHolder(View convertView) {
            textView = (TextView) convertView.findViewById(R.id.dialog_listview_single_adapter_tv_setting);
            checkImageView = (ImageView) convertView.findViewById(R.id.dialog_listview_single_adapter_iv_setting);
        }

        public TextView getTextView() {
            return textView;
        }
        public ImageView getCheckImageView() {
            return checkImageView;
        }
    }

}
