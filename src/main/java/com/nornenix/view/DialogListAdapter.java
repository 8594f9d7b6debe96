/*
 * Supplies an AdapterView with one text row per string in the given array. getView inflates a row
 * layout only when no view is passed in for reuse. It keeps a ViewHolder in the view's tag and
 * reads it back on recycled rows, so each bind only resets the text.
 */
package com.nornenix.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornenix.R;

/**
 * 加载对话框列表
 */
public class DialogListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private String[] items;

    public DialogListAdapter(Context context, String[] items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public final int getCount() {
        // Both arguments are the same, so the row count is the array length; an empty array gives
        // zero rows.
        return Math.min(items.length,items.length);
    }

    @Override
    public final Object getItem(int position) {
        // The index wraps modulo the length, so position 4 with three items returns items[1].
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
            convertView = inflater.inflate(R.layout.dialog_listview_adapter, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.getTextView().setText(items[position]);

        return convertView;
    }

    final class ViewHolder {
        private TextView textView;

        public ViewHolder(View convertView) {
            textView = (TextView) convertView.findViewById(R.id.dialog_listview_adapter_tv_setting);
        }

        public TextView getTextView() {
            return textView;
        }
    }

}
