/*
 * Fills a list of menu rows, one per string in names, each row inflated from book_longclick_item.
 * Every row's holder is stamped with its own label plus the same book and position passed to the
 * constructor. Anyone reading a row's tag therefore gets the chosen label together with the book
 * it applies to.
 */
package com.nornenix.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornenix.R;
import com.nornenix.app.webservice.Entity.Book;

public class LongClickMenuAdapter extends BaseAdapter {
	private String[] names;
	private Context context;
	private Book book;
	private int position;

	public LongClickMenuAdapter(Context context, String[] names, Book book,
			int position) {
		this.context = context;
		this.names = names;
		this.book = book;
		this.position = position;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItemHolder holder = null;
		if (convertView == null) {
			holder = new MenuItemHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.book_longclick_item, null);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.item_name);
			convertView.setTag(holder);
		} else {
			holder = (MenuItemHolder) convertView.getTag();
		}
		holder.book = book;
		// The method parameter shadows the field, so this.position stores the book's position
		// given at construction, not the row index.
		holder.position = this.position;

		String name = names[position];
		holder.nameView.setText(name);
		holder.name = name;

		return convertView;
	}

	/**
	 * Holds the label view and the label text, book and position of one menu row.
	 */
	public class MenuItemHolder {
		public TextView nameView;
		public String name;
		public Book book;
		public int position;
	}
}
