/*
 * Adapts a string array to a list with one row per string, inflating the read_menu_more_item
 * layout for each new row. Recycled rows keep a ViewHolder in their tag, so getView looks up the
 * TextView only once per row. Item ids are just positions.
 */
package com.nornenix.bookread.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornenix.R;

public class MoreMenuAdapter extends BaseAdapter {

    /**
     * Caches the row's item_name TextView so that rebinding a recycled row skips findViewById.
     */
    final class ViewHolder {

        public ViewHolder(View convertView) {
            textView = (TextView) convertView.findViewById(R.id.item_name);
        }

        private TextView textView;
    }

    private LayoutInflater inflater;

    private String items[];

    /**
     * 获取条目总数
     */
    @Override
    public final int getCount() {
        // Math.ceil of an int length returns the same value, so pages equals items.length and the
        // count is the array length, for example 5 items give 5 rows.
        int pages = (int)Math.ceil(items.length);
        return Math.min(items.length, pages);
    }

    /**
     * 根据position获取条目的对象
     */
    @Override
    public final Object getItem(int position) {
        // The modulo maps any non-negative position back into the array, for example position 7
        // with 5 items returns items[2].
        return items[position % items.length];
    }

    /**
     * 根据position获取相应的id
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }


    public MoreMenuAdapter(Context context, String items[]) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * 根据position获取到相应的View
     */
    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means the list has no row to recycle, so one is inflated and its
        // holder is stored as the tag; otherwise the tag set here is read back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.read_menu_more_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.textView.setText(items[position]);
        return convertView;
    }
}
