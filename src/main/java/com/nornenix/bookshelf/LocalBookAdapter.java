/*
 * Feeds locally stored books to an Android list view; once updateData has run, position 0 always
 * holds an import entry ahead of the real books. updateData replaces the adapter's own copy of the
 * books and prepends that entry. getCount and getItem report the list with the entry included.
 * getView inflates or recycles a row through ViewHolder and binds icon, name and controls. The
 * edit-mode flag stored by updateData decides whether rows show a selection checkbox or a more
 * button, whose clicks reach the listener set through setItemClickListener.
 */
package com.nornenix.bookshelf;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornenix.R;
import com.nornenix.app.webservice.Entity.Book;
import com.nornenix.bookcity.BookCityLayout;
import com.nornenix.bookshelf.views.BookItemClickListener;
import com.nornenix.Logger;

import java.util.ArrayList;

public class LocalBookAdapter extends BaseAdapter {

	private Activity activity;

	/**
	 * Owned by the adapter: updateData copies the caller's books into it, so later changes to the
	 * caller's list do not show here.
	 */
	private ArrayList<Book> books = new ArrayList<Book>();
	private BookItemClickListener itemClickListener;

	/**
	 * Read on every getView call, so a change takes effect only on rows bound after the next
	 * updateData.
	 */
	private boolean editMode;
	/**
	 * Parallel to extensions: the icon at index i belongs to the extension at index i, so both
	 * arrays must keep the same order and length.
	 */
	private int[] iconResIds = new int[] { R.drawable.local_txt, R.drawable.local_epub, R.drawable.local_umd, R.drawable.local_pdf };
	private String[] extensions = new String[] { "txt", "epub", "umd", "pdf" };

	/**
	 * Logging setup whose tag is this class's simple name and whose level follows
	 * Logger.LOG_LEVEL.
	 */
	private static final Logger.LogConfig LOG_CONFIG = new Logger.LogConfig() {
		@Override
		public int logLevel() {
			return Logger.LOG_LEVEL;
		}

		@Override
		public String tag() {
			return LocalBookAdapter.class.getSimpleName();
		}
	};

	/**
	 * Caches a row's child views so recycled rows skip findViewById. book and position record what
	 * the row was last bound to.
	 */
	public class ViewHolder {
		public ImageView cover;
		public ImageView status;
		public TextView name;
		public TextView countdown;
		public TextView readRecord;
		public TextView updateChapter;
		public CheckBox checkBox;
		public RelativeLayout coverParent;
		public LinearLayout infoLayout;
		public ImageView top;
		public LinearLayout moreButton;
		public Book book;
		public int position;
		public TextView txtUpdate;
	}

	/**
	 * The extension is lowercased before matching, so "PDF" matches "pdf" at index 3 and gives
	 * local_pdf. An unmatched extension such as "mobi" falls back to index 0, the txt icon.
	 */
	private int getIconRes(String extension) {
		int result = iconResIds[0];

		for (int i = 0; i < extensions.length; i++) {
			if (extensions[i].equals(extension.toLowerCase())) {
				result = iconResIds[i];
				break;
			}
		}
		return result;
	}

	public LocalBookAdapter(Activity activity) {
		super();
		this.activity = activity;
	}

	public void updateData(ArrayList<Book> mBooks, boolean editMode) {
		this.editMode = editMode;
		if (mBooks == null) {
			this.books = new ArrayList<Book>();
		} else {
			// Clearing and refilling keeps the same list instance rather than holding the caller's
			// list.
			this.books.clear();
			this.books.addAll(mBooks);
		}

		// The first entry is the "import books" placeholder
		Book book = new Book();
		book.Title = "导入书籍.";
		// Inserting at index 0 shifts every real book up by one, so getCount is the number of
		// books plus one. The trailing dot in the title is removed by getView's extension
		// stripping.
		this.books.add(0, book);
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
		// The id is the position, so ids shift whenever updateData inserts or removes books.
		return position;
	}
	
	public void setItemClickListener(BookItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		if (view == null) {
			holder = new ViewHolder();
			view = activity.getLayoutInflater().inflate(R.layout.shelf_list_item, null);
			holder.cover = (ImageView) view.findViewById(R.id.cover_img);
			holder.status = (ImageView) view.findViewById(R.id.book_status);
			holder.name = (TextView) view.findViewById(R.id.book_name);
			holder.countdown = (TextView) view.findViewById(R.id.book_countdown);
			holder.txtUpdate = (TextView) view.findViewById(R.id.txt_update);
			holder.readRecord = (TextView) view.findViewById(R.id.read_record);
			holder.updateChapter = (TextView) view.findViewById(R.id.book_update_chapter);
			holder.checkBox = (CheckBox) view.findViewById(R.id.list_checkBox);
			holder.coverParent = (RelativeLayout) view.findViewById(R.id.cover_parent);
			holder.infoLayout = (LinearLayout) view.findViewById(R.id.book_info_layout);
			holder.top = (ImageView) view.findViewById(R.id.book_top);
			holder.moreButton = (LinearLayout) view.findViewById(R.id.item_more);
			// The listener is created once per inflated row. The tag set below holds the row view,
			// which is passed on with the constant 4.
			holder.moreButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						View innerView = (View) v.getTag();
						itemClickListener.onItemMoreClick(innerView, 4);
					}
				}
			});
			holder.moreButton.setTag(view);

			// Sizes and layout params are applied only when a row is first inflated. Recycled rows
			// keep them.
			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbWidthA);
			holder.countdown.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.tinyGap);
			holder.readRecord.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbWidthB);
			holder.updateChapter.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbWidthB);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(BookCityLayout.columnCountB, LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.coverParent.setLayoutParams(layoutParams);
			android.widget.RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(BookCityLayout.columnCountB,
					BookCityLayout.pagePaddingA);
			holder.cover.setLayoutParams(layoutParams2);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			llp.weight = 1;
			llp.gravity = Gravity.CENTER_VERTICAL;
			llp.setMargins(BookCityLayout.dpSubtitleSize, 0, 0, 0);
			holder.infoLayout.setLayoutParams(llp);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Book book = getItem(position);
		holder.book = book;
		holder.position = position;

		// Drops everything from the last dot onward: "novel.txt" shows as "novel", a title with no
		// dot shows unchanged, and an empty or null title shows as "".
		String title = book.Title;
		String nameString = "";
		if (!TextUtils.isEmpty(title)) {
			int index = title.lastIndexOf(".");
			nameString = index >= 0 ? title.substring(0, index) : title;
		}
		holder.name.setText(nameString);
		// Every visibility is reset on each bind because a recycled row keeps the state left by
		// its previous item.
		holder.updateChapter.setVisibility(View.INVISIBLE);
		holder.txtUpdate.setVisibility(View.GONE);
		holder.top.setVisibility(View.GONE);
		holder.countdown.setVisibility(View.GONE);
		// Position 0 is the import entry, so it gets the add icon instead of a file-type icon.
		if (position == 0) {
			holder.cover.setImageResource(R.drawable.local_add);
			holder.readRecord.setText("支持txt、epub、umd");
		} else {
			holder.cover.setImageDrawable(activity.getResources().getDrawable(getIconRes(book.expandedName)));
			holder.readRecord.setText(book.expandedName);
		}
		holder.cover.setBackgroundColor(Color.WHITE);

		if (editMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(book.bookSelected);
			holder.moreButton.setVisibility(View.GONE);
			// The import entry is never selectable, so its checkbox is hidden again after being
			// shown above.
			if (position == 0) {
				holder.checkBox.setVisibility(View.GONE);
			} else {
				holder.checkBox.setVisibility(View.VISIBLE);
			}
		} else {
			holder.checkBox.setVisibility(View.GONE);
			// Unchecking here stops a recycled row from carrying over a checked state into the
			// next edit-mode bind.
			holder.checkBox.setChecked(false);
			if (position == 0) {
				holder.moreButton.setVisibility(View.GONE);
			} else {
				holder.moreButton.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}
}
