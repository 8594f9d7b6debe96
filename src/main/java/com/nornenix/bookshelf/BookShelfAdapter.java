/*
 * Backs the bookshelf grid with a list of books in which position 0 is always an import entry
 * rather than a real book. setBooks prepends that entry itself, while setItems expects the
 * caller's list to already start with it. getView recycles rows through a BookItemHolder stored as
 * the view's tag. It shows the import icon for position 0 and a format icon for the rest, plus the
 * title without its extension. In editing mode it also shows per-book checkboxes driven by each
 * Book's bookSelected flag.
 */
package com.nornenix.bookshelf;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornenix.R;
import com.nornenix.app.webservice.Entity.Book;
import com.nornenix.bookcity.BookCityLayout;
import com.nornenix.Logger;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class BookShelfAdapter extends BaseAdapter {
	private ArrayList<Book> books = new ArrayList<Book>();

	private boolean isEditing;
	private Activity activity;
	/**
	 * Parallel to types: the icon at index i is used for the extension at index i, so both arrays
	 * must keep the same length and order.
	 */
	private int[] iconResIds = new int[] { R.drawable.local_txt,
			R.drawable.local_epub, R.drawable.local_umd, R.drawable.local_pdf };
	private String[] types = new String[] { "txt", "epub", "umd", "pdf" };

	/**
	 * Lower-cases the type before matching, so "EPUB" matches index 1 and returns local_epub; an
	 * unmatched type such as "mobi" falls back to the txt icon.
	 */
	private int getIconRes(String type) {
		int selectedResId = iconResIds[0]; // 默认为txt图标
		for (int i = 0; i < types.length; i++) {
			if (types[i].equals(type.toLowerCase())) {
				selectedResId = iconResIds[i];
				break;
			}
		}
		return selectedResId;
	}

	public BookShelfAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return this.books.size();
	}

	@Override
	public Book getItem(int position) {
		return this.books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Copies into the adapter's own list rather than keeping the caller's reference, then inserts
	 * the import entry at index 0, so getCount is the book count plus one.
	 */
	public void setBooks(ArrayList<Book> books, boolean isEditing) {
		this.isEditing = isEditing;
		if (books == null) {
			this.books = new ArrayList<Book>();
		} else {
			this.books.clear();
			this.books.addAll(books);
		}
		// The placeholder has only Title set; getView never reads its expandedName because
		// position 0 takes the import-icon branch.
		Book addBook = new Book();
		addBook.Title = "导入书籍.";
		this.books.add(0, addBook);
	}

	/**
	 * The local books screen's form: its list already starts with the import entry, so the books
	 * are taken as given.
	 */
	public void setItems(ArrayList<Book> books, boolean isEditing) {
		this.isEditing = isEditing;
		this.books = books == null ? new ArrayList<Book>() : new ArrayList<Book>(books);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookItemHolder holder = null;
		if (convertView == null) {
			holder = new BookItemHolder();
			convertView = activity.getLayoutInflater().inflate(
					R.layout.book_item, null);
			holder.cover = (RoundedImageView) convertView
					.findViewById(R.id.cover);
			holder.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.shelf_grid_item_layout);
			holder.coverShadow = (TextView) convertView
					.findViewById(R.id.cover_shadow);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.box);
			holder.bookName = (TextView) convertView
					.findViewById(R.id.book_name);
			holder.bookStatus = (ImageView) convertView
					.findViewById(R.id.book_status);
			holder.bookTop = (ImageView) convertView.findViewById(R.id.book_top);
			holder.countdown = (TextView) convertView.findViewById(R.id.book_countdown);
			holder.leftDivide = convertView.findViewById(R.id.left_divide);
			holder.coverParent = (RelativeLayout) convertView
					.findViewById(R.id.cover_parent);

			// One params object sizes the cover, its parent and the shadow identically, so the
			// shadow overlays the cover exactly.
			RelativeLayout.LayoutParams layoutParmas = new RelativeLayout.LayoutParams(
					BookCityLayout.columnCountA, BookCityLayout.coverWidthA);
			holder.cover.setLayoutParams(layoutParmas);
			holder.coverParent.setLayoutParams(layoutParmas);
			holder.coverShadow.setLayoutParams(layoutParmas);

			LinearLayout.LayoutParams lPaarams = new LinearLayout.LayoutParams(
					BookCityLayout.columnCountA, LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.bookName.setLayoutParams(lPaarams);

			LinearLayout.LayoutParams hPaarams = new LinearLayout.LayoutParams(
					BookCityLayout.rowGapF, LinearLayout.LayoutParams.MATCH_PARENT);
			holder.leftDivide.setLayoutParams(hPaarams);

			// The item width is the cover width plus the left divider width, which matches the
			// name width plus the divider set just above.
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
					BookCityLayout.columnCountA+BookCityLayout.rowGapF, FrameLayout.LayoutParams.WRAP_CONTENT);
			holder.itemLayout.setLayoutParams(flp);
			convertView.setTag(holder);
		} else {
			holder = (BookItemHolder) convertView.getTag();
		}
		Book book = getItem(position);
		holder.book = book;

		// Position 0 is treated as the import entry by index alone, so any list given to setItems
		// must keep that entry first.
		if(position == 0) {
			holder.cover.setImageResource(R.drawable.local_add);
		} else {
			holder.cover.setImageDrawable(activity.getResources()
					.getDrawable(getIconRes(book.expandedName)));
		}

		// Strips everything from the last dot, so "novel.txt" shows "novel" and the import title
		// loses its trailing dot; a title without a dot is shown whole, and an empty or null title
		// shows nothing.
		String title = book.Title;
		String name = "";
		if(!TextUtils.isEmpty(title)) {
			int dot = title.lastIndexOf(".");
			name = dot >= 0 ? title.substring(0, dot) : title;
		}
		holder.bookName.setText(name);

		// The shadow's selected state is the inverse of the book's selection, while the checkbox
		// mirrors it; the import entry at position 0 never gets a checkbox.
		if (isEditing) {
			if (book.bookSelected) {
				holder.coverShadow.setSelected(false);
				holder.checkBox.setChecked(true);
			} else {
				holder.coverShadow.setSelected(true);
				holder.checkBox.setChecked(false);
			}
			if(position==0) {
				holder.checkBox.setVisibility(View.GONE);
			}else {
				holder.checkBox.setVisibility(View.VISIBLE);
			}
		} else {
			// Recycled rows may still carry editing state, so outside editing the checkbox and
			// shadow are reset explicitly.
			holder.checkBox.setVisibility(View.GONE);
			holder.checkBox.setChecked(false);
			holder.coverShadow.setSelected(false);
		}
		return convertView;
	}

	public class BookItemHolder {
		public CheckBox checkBox;
		public TextView bookName;
		public ImageView bookStatus;
		public ImageView bookTop;
		public TextView countdown;
		public RoundedImageView cover;
		public FrameLayout frameLayout;
		public GridView gridView;
		public TextView textView;
		public Book book;
		public TextView coverShadow;
		public ImageView imageView;
		public RelativeLayout coverParent;
		public LinearLayout itemLayout;
		public View leftDivide;
	}

	/**
	 * Gives Logger this class's simple name as the tag and the global Logger.LOG_LEVEL as the
	 * level.
	 */
	private static final Logger.LogConfig LOG_CONFIG = new Logger.LogConfig() {
		@Override
		public int logLevel() {
			return Logger.LOG_LEVEL;
		}

		@Override
		public String tag() {
			return BookShelfAdapter.class.getSimpleName();
		}
	};
}
