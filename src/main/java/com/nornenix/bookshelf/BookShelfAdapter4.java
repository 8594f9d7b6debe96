/*
 * Supplies a grid of shelf books to an Android adapter view. setBooks copies the caller's list
 * into the adapter's own list and sorts it by the sort type stored in SettingStore; getView then
 * binds each book to a recycled card. A card shows the cover, the title, a free or discount
 * countdown, an update badge and, in edit mode, a selection checkbox. The edit flag and sort type
 * are read only in setBooks, so a mode or sort change shows only after setBooks runs again.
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

import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.R;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.Entity.Book;
import com.nornenix.bookcity.BookCityLayout;
import com.nornenix.bookshelf.XXSYBookShelfFragmentNew;
import com.nornenix.bookshelf.adapter.ItemAdapter;
import com.nornenix.bookshelf.InsertTimeComparator;
import com.nornenix.bookshelf.ReadTimeComparator;
import com.nornenix.bookshelf.UpdateTimeComparator;
import com.nornenix.SettingStore;
import com.nornenix.UserSession;
import com.nornenix.Logger;
import com.nornenix.Logger.LogConfig;
import com.nornenix.NetworkUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;

public class BookShelfAdapter4 extends BaseAdapter {
	
	/**
	 * Log settings shared by all instances: the level follows Logger.LOG_LEVEL and the tag is this
	 * class's simple name.
	 */
	private static final LogConfig lOG_CONFIG = new LogConfig() {

		@Override
		public int logLevel() {
			return Logger.LOG_LEVEL;
		}

		@Override
		public String tag() {
			return BookShelfAdapter4.class.getSimpleName();
		}
		
	};

	/**
	 * The adapter owns this list: setBooks copies entries into it, so later changes to the
	 * caller's list don't reach the grid.
	 */
	private ArrayList<Book> books = new ArrayList<Entity.Book>();
	private Activity activity;
	/**
	 * Captured in setBooks and read by getView to show or hide the checkboxes.
	 */
	private boolean isEditMode;
	private int sortType;
	private int shelfDrawableIds[] = { R.drawable.shelf_zk1,
			R.drawable.shelf_zk2, R.drawable.shelf_zk3, R.drawable.shelf_zk4,
			R.drawable.shelf_zk5, R.drawable.shelf_zk6, R.drawable.shelf_zk7,
			R.drawable.shelf_zk8, R.drawable.shelf_zk9, };

	public BookShelfAdapter4(Activity activity) {
		this.activity = activity;
	}

	@Override
	public Book getItem(int position) {
		// Positions outside 0..getCount()-1 throw IndexOutOfBoundsException from the list.
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across a re-sort.
		return position;
	}

	/**
	 * Both the edit flag and the stored sort type are refreshed on each call, before the list is
	 * replaced.
	 */
	public void setBooks(ArrayList<Book> books, boolean isEditMode) {
		this.isEditMode = isEditMode;
		this.sortType = SettingStore.getSortType();
		// A null list becomes a fresh empty list with no sort; otherwise the contents are copied
		// and then sorted in place.
		if (books == null) {
			this.books = new ArrayList<Entity.Book>();
		} else {
			this.books.clear();
			this.books.addAll(books);
			sortBooks(sortType, this.books);
		}
	}
	
	/**
	 * Sorts the given list in place: 0 uses insert time, 1 update time and 2 read time, and any
	 * other value leaves the copied order unchanged. If Collections.sort throws, for example on a
	 * comparator that breaks its contract, the list is sorted again with
	 * ItemAdapter.insertionSort. A failure there is swallowed, and the list keeps whatever order
	 * it reached.
	 */
	public void sortBooks(int sortType, ArrayList<Book> books){
		// 排序失败时改用旧版归并排序重试
		switch (sortType) {
		case 0:
			try {
				Collections.sort(books, new InsertTimeComparator());
			} catch (Exception e) {
				try {
					System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
					ItemAdapter.insertionSort(books, new InsertTimeComparator());
				} catch (Exception e1) {
				}
			}
			break;
		case 1:
			try {
				Collections.sort(books, new UpdateTimeComparator());
			} catch (Exception e) {
				try {
					System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
					ItemAdapter.insertionSort(books, new UpdateTimeComparator());
				} catch (Exception e1) {
				}
			}
			break;
		case 2:
			try {
				Collections.sort(books, new ReadTimeComparator());
			} catch (Exception e) {
				// In this branch the fallback's handler catches Throwable, so errors are swallowed
				// as well as exceptions.
				try {
					System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
					ItemAdapter.insertionSort(books, new ReadTimeComparator());
				} catch (Throwable e1) {
				}
			}
			break;
		}
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public View getView(final int position, View itemView, ViewGroup parent) {
		
		ViewHolder holder;
		View card;
		// A new card is inflated and sized only when there is no view to recycle; a recycled card
		// reuses the holder stored in its tag.
		if (itemView == null) {
			holder = new ViewHolder();
			card = activity.getLayoutInflater().inflate(R.layout.book_item,
					null);

			holder.cover = (RoundedImageView) card.findViewById(R.id.cover);
			holder.shelfGridItemLayout = (LinearLayout) card
					.findViewById(R.id.shelf_grid_item_layout);
			holder.coverShadow = (TextView) card.findViewById(R.id.cover_shadow);
			holder.checkBox = (CheckBox) card.findViewById(R.id.box);
			holder.bookName = (TextView) card.findViewById(R.id.book_name);
			holder.bookStatus = (ImageView) card.findViewById(R.id.book_status);
			holder.bookTop = (ImageView) card.findViewById(R.id.book_top);
			holder.bookCountdown = (TextView) card
					.findViewById(R.id.book_countdown);
			holder.leftDivide =  card.findViewById(R.id.left_divide);
			holder.coverParent = (RelativeLayout) card.findViewById(R.id.cover_parent);
			
			// The cover, its parent and its shadow share one params object, so all three get the
			// same width and height.
			RelativeLayout.LayoutParams coverLp = new RelativeLayout.LayoutParams(BookCityLayout.columnCountA, BookCityLayout.coverWidthA);
			holder.cover.setLayoutParams(coverLp);
			holder.coverParent.setLayoutParams(coverLp);
			holder.coverShadow.setLayoutParams(coverLp);
			
			LinearLayout.LayoutParams transverseLp = new LinearLayout.LayoutParams(BookCityLayout.columnCountA,ViewGroup.LayoutParams.WRAP_CONTENT);
			holder.bookName.setLayoutParams(transverseLp);
			
			LinearLayout.LayoutParams verticalLp = new LinearLayout.LayoutParams(BookCityLayout.rowGapF, ViewGroup.LayoutParams.MATCH_PARENT);
			holder.leftDivide.setLayoutParams(verticalLp);
			
			// The item width is the cover width plus the divider width set just above, so the two
			// fit side by side.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(BookCityLayout.columnCountA+BookCityLayout.rowGapF,ViewGroup.LayoutParams.WRAP_CONTENT);
			holder.shelfGridItemLayout.setLayoutParams(lp);

			card.setTag(holder);
		} else {
			holder = (ViewHolder) itemView.getTag();
			card = itemView;
		}

		// The holder records its current book, which changes each time the card is recycled for
		// another position.
		final Book book = getItem(position);
		holder.book = book;

		final CheckBox selectBox = holder.checkBox;
		try {
			// An empty cover URL is replaced by a default URL derived from the book Id; a failure
			// while loading is only logged, and the rest of the card is still bound.
			String url = book.CoverImage;
			if (TextUtils.isEmpty(book.CoverImage))
				url = NetworkUtil.getDefaultCoverUrl(book.Id);
			ImageUtils.doLoadImageUrl(holder.cover, url);
		} catch (Exception e) {
			Logger.error(lOG_CONFIG, "Display image failed");
		}
		holder.bookName.setText(book.Title);
		// A result of "0" means no countdown; any other result is split on "-" into days, hours
		// and minutes.
		String freeRemain = NetworkUtil.getRemainingTime(book.FreeFinishedDate);
		String discountRemain = NetworkUtil
				.getRemainingTime(book.DiscountFinishedDate);

		// The free countdown takes precedence: the discount countdown is shown only when no free
		// time remains.
		if (!"0".equals(freeRemain)) {
			Logger.debug(lOG_CONFIG, "CountDownTimer: true");

			String freeTimes[] = freeRemain.split("-");

			// Set whenever a card shows a countdown of either kind.
			XXSYBookShelfFragmentNew.isShelfLoaded = true;

			String freeInfo = "限免        剩余";

			// 设置倒计时文字
			holder.bookCountdown.setVisibility(View.VISIBLE);
			holder.bookStatus.setVisibility(View.GONE);
			// For example, "0-5-30" has 0 days and 5 hours, which is one digit, so it shows
			// freeInfo followed by 5 and the hours unit. Two-digit values use less padding so the
			// text width stays about the same. A minute value of 0 or 1 falls through to the
			// ending-soon text.
			if (Integer.parseInt(freeTimes[0]) > 0) {
				// 大于0天,显示天,不足一天显示小时分钟
				holder.bookCountdown.setText(freeInfo + freeTimes[0] + "天");
			} else if (Integer.parseInt(freeTimes[1]) > 9) {
				// 两位数小时
				holder.bookCountdown.setText("限免    " + "剩余" + freeTimes[1]
						+ "小时");
			} else if (Integer.parseInt(freeTimes[1]) > 0) {
				// 一位数小时
				holder.bookCountdown.setText(freeInfo + freeTimes[1] + "小时");
			} else if (Integer.parseInt(freeTimes[2]) > 9) {
				// 不足一小时,两位数分钟
				holder.bookCountdown.setText("限免    " + "剩余" + freeTimes[2]
						+ "分钟");
			} else if (Integer.parseInt(freeTimes[2]) > 1) {
				// 一位数分钟
				holder.bookCountdown.setText(freeInfo + freeTimes[2] + "分钟");
			} else {
				// 设置即将结束文字
				holder.bookCountdown.setText("限免        即将结束");
			}
			// The update badge appears when compareTime(UpdateTime, readTime) is positive. With no
			// read time, the update time is compared with the insert time if the book was inserted
			// after login, and otherwise with the login time.
			if (!TextUtils.isEmpty(book.readTime)) {
				if (NetworkUtil.compareTime(book.UpdateTime, book.readTime) > 0) {
					holder.bookStatus.setVisibility(View.VISIBLE);
					holder.bookStatus.setImageResource(R.drawable.shelf_ud);
				}
			} else {
				String loginTime = UserSession.getLoginTime();
				Logger.debug(lOG_CONFIG, "loginTime:" + loginTime);
				if (NetworkUtil.compareTime(book.InsertTime, loginTime) > 0) {
					if (NetworkUtil
							.compareTime(book.UpdateTime, book.InsertTime) > 0) {
						holder.bookStatus.setVisibility(View.VISIBLE);
						holder.bookStatus.setImageResource(R.drawable.shelf_ud);
					}
				} else {
					if (NetworkUtil.compareTime(book.UpdateTime, loginTime) > 0) {
						holder.bookStatus.setVisibility(View.VISIBLE);
						holder.bookStatus.setImageResource(R.drawable.shelf_ud);
					}
				}
			}
			// 处理折扣倒计时逻辑
		} else if (!"0".equals(discountRemain)) {
			// The discount text uses the same day, hour and minute cascade as the free text,
			// prefixed with the book's DiscountInfo, and the update badge is always hidden here.
			XXSYBookShelfFragmentNew.isShelfLoaded = true;

			String discountTimes[] = discountRemain.split("-");

			holder.bookStatus.setVisibility(View.GONE);
			// 设置折扣文字
			holder.bookCountdown.setVisibility(View.VISIBLE);
			// For example, "2-0-0" shows DiscountInfo, the padding, the remaining prefix, 2 and
			// the day unit.
			if (Integer.parseInt(discountTimes[0]) > 0) {
				// 大于0天,显示天,不足一天显示小时分钟
				String disInfo = "剩余";
				holder.bookCountdown.setText(book.DiscountInfo + "        " + disInfo + discountTimes[0] + "天");
			} else if (Integer.parseInt(discountTimes[1]) > 9) {
				// 两位数小时
				String disInfo = "剩余";
				holder.bookCountdown.setText(book.DiscountInfo + "    " + disInfo + discountTimes[1] + "小时");
			} else if (Integer.parseInt(discountTimes[1]) > 0) {
				// 一位数小时
				String disInfo = "剩余";
				holder.bookCountdown.setText(book.DiscountInfo + "        " + disInfo + discountTimes[1] + "小时");
			} else if (Integer.parseInt(discountTimes[2]) > 9) {
				// 不足一小时,两位数分钟
				String disInfo = "剩余";
				holder.bookCountdown.setText(book.DiscountInfo + "    " + disInfo + discountTimes[2] + "分钟");
			} else if (Integer.parseInt(discountTimes[2]) > 1) {
				// 一位数分钟
				String disInfo = "剩余";
				holder.bookCountdown.setText(book.DiscountInfo + "        " + disInfo + discountTimes[2] + "分钟");
			} else {
				// 设置即将结束文字
				holder.bookCountdown.setText(book.DiscountInfo + "        " + "即将结束");
			}
			// 无倒计时
		} else {
			// Unlike the free branch, every no-update case here hides the badge explicitly, so a
			// recycled card never keeps a badge from a previous book.
			holder.bookCountdown.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(book.readTime)) {
				if (NetworkUtil.compareTime(book.UpdateTime, book.readTime) > 0) {
					holder.bookStatus.setVisibility(View.VISIBLE);
					holder.bookStatus.setImageResource(R.drawable.shelf_ud);
				} else {
					holder.bookStatus.setVisibility(View.GONE);
				}
			} else {
				String loginTime = UserSession.getLoginTime();
				Logger.debug(lOG_CONFIG, "loginTime:" + loginTime);
				if (NetworkUtil.compareTime(book.InsertTime, loginTime) > 0) {
					if (NetworkUtil
							.compareTime(book.UpdateTime, book.InsertTime) > 0) {
						holder.bookStatus.setVisibility(View.VISIBLE);
						holder.bookStatus.setImageResource(R.drawable.shelf_ud);
					} else {
						holder.bookStatus.setVisibility(View.GONE);
					}
				} else {
					if (NetworkUtil.compareTime(book.UpdateTime, loginTime) > 0) {
						holder.bookStatus.setVisibility(View.VISIBLE);
						holder.bookStatus.setImageResource(R.drawable.shelf_ud);
					} else {
						holder.bookStatus.setVisibility(View.GONE);
					}
				}
			}
		}

		// The shadow's selected state is the inverse of the checkbox: unselected books get a
		// selected shadow, and checked books a clear cover.
		if (isEditMode) {
			selectBox.setVisibility(View.VISIBLE);
			if (book.bookSelected) {
				holder.coverShadow.setSelected(false);
				selectBox.setChecked(true);
			}else{
				holder.coverShadow.setSelected(true);
				selectBox.setChecked(false);
			}
		} else {
			// Outside edit mode both states are reset, so a recycled card never keeps a check or
			// shadow from edit mode.
			selectBox.setVisibility(View.GONE);
			selectBox.setChecked(false);
			holder.coverShadow.setSelected(false);
		}

		return card;
	}

	/**
	 * Held as the tag of each inflated card, so getView finds its child views once per card rather
	 * than once per bind.
	 */
	public class ViewHolder {
		public CheckBox checkBox;
		public RoundedImageView cover;
		public TextView extraText;
		public GridView gridView;
		public TextView bookName, coverShadow;
		public ImageView iconView, bookStatus, bookTop;
		public Book book;
		public FrameLayout frameContainer;
		public TextView bookCountdown;
		public LinearLayout shelfGridItemLayout;
		public View leftDivide;
		public RelativeLayout coverParent;
	}

}
