/*
 * Supplies the rows of a bookshelf list or grid from a list of Entity.Book, binding each book to a
 * recycled book_item view. Each row shows a cover, the title, a countdown label for a free or
 * discount promotion, an update badge, and a checkbox while in edit mode. Callers replace the
 * contents and the edit flag through setData; this class does not call notifyDataSetChanged
 * itself. sortBooks reorders a list the caller passes in, by insert time, update time or title.
 * Binding reads the login time from UserSession and sets a static flag on XXSYBookShelfFragmentNew
 * whenever a promotion countdown is shown.
 */
package com.nornenix.bookshelf;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.R;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookcity.BookCityLayout;
import com.nornenix.bookshelf.XXSYBookShelfFragmentNew;
import com.nornenix.bookshelf.adapter.ItemAdapter;
import com.nornenix.bookshelf.InsertTimeComparator;
import com.nornenix.bookshelf.TitleComparator;
import com.nornenix.bookshelf.UpdateTimeComparator;
import com.nornenix.UserSession;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 书架适配器
 */

public class BookShelfAdapter2 extends BaseAdapter {
    /**
     * Logging setup shared by every Logger call in this adapter: default level, with the class's
     * simple name as the tag.
     */
    private static final Logger.LogConfig logConfig = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.DEFAULT_LOG_LEVEL;
        }

        @Override
        public String tag() {
            return BookShelfAdapter2.class.getSimpleName();
        }
    };

    private Activity activity;
    /**
     * Backing list for every row. setData copies into this same instance, except for a null
     * argument, which replaces it with a new empty list.
     */
    private ArrayList<Entity.Book> books = new ArrayList<>();
    /**
     * Set only through setData. While true, getView shows a checkbox on each row, checked from
     * Entity.Book.bookSelected.
     */
    private boolean editMode;
    public final SelectionState selectionState = new SelectionState();
    private int[] shelfIcons = new int[]{R.drawable.shelf_zk1, R.drawable.shelf_zk2, R.drawable.shelf_zk3, R.drawable.shelf_zk4, R.drawable.shelf_zk5, R.drawable.shelf_zk6, R.drawable.shelf_zk7, R.drawable.shelf_zk8, R.drawable.shelf_zk9};

    /**
     * The activity is kept only for its layout inflater, which creates new rows in getView.
     */
    public BookShelfAdapter2(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Entity.Book getItem(int index) {
        return this.books.get(index);
    }

    // On failure, retries once with the legacy merge sort (tolerates inconsistent comparators)
     void sortBooks(int sortType, ArrayList<Entity.Book> books){
        // Sorts the list passed in, not this.books: 0 sorts by insert time, 1 by update time, 2 by
        // title, and any other value leaves the list untouched. If Collections.sort throws, the
        // process-wide java.util.Arrays.useLegacyMergeSort property is set and the same comparator
        // is applied again through ItemAdapter.insertionSort. Any exception from that second
        // attempt is swallowed, so the method never throws.
        switch (sortType){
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
                    Collections.sort(books, new TitleComparator());
                } catch (Exception e) {
                    try {
                        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                        ItemAdapter.insertionSort(books, new TitleComparator());
                    } catch (Exception e1) {
                    }
                }
                break;
        }
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it appear on the next
     * getView.
     */
    public ArrayList<Entity.Book> getBooks() {
        return this.books;
    }

    public void setData(ArrayList<Entity.Book> books, boolean editMode) {
        this.editMode = editMode;
        // With null, a fresh empty list takes the field's place, so a list obtained earlier from
        // getBooks is no longer the one the adapter reads.
        if (books == null) {
            this.books = new ArrayList<Entity.Book>();
        } else {
            // Clearing comes before copying, so the argument must not be the list returned by
            // getBooks, or nothing would be left to copy.
            this.books.clear();
            this.books.addAll(books);
        }
    }

    @Override
    public int getCount() {
        return this.books.size();
    }

    @Override
    public long getItemId(int index) {

        // Row IDs are plain positions, so an ID matches a book only until the list is replaced or
        // re-sorted.
        return (long) index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.log(logConfig, position + "<<<position");
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            // Inflating with a null parent ignores the layout root's own layout params, so the
            // sizes are set explicitly below, only when a row is first created.
            convertView = activity.getLayoutInflater().inflate(R.layout.book_item, null);
            vh.cover = (RoundedImageView) convertView.findViewById(R.id.cover);
            vh.gridItemLayout = (LinearLayout) convertView
                    .findViewById(R.id.shelf_grid_item_layout);
            vh.coverShadow = (TextView) convertView.findViewById(R.id.cover_shadow);
            vh.checkBox = (CheckBox) convertView.findViewById(R.id.box);
            vh.bookName = (TextView) convertView.findViewById(R.id.book_name);
            vh.status = (ImageView) convertView.findViewById(R.id.book_status);
            vh.top = (ImageView) convertView.findViewById(R.id.book_top);
            vh.countdown = (TextView) convertView.findViewById(R.id.book_countdown);
            vh.leftDivide = convertView.findViewById(R.id.left_divide);
            vh.coverParent = (RelativeLayout) convertView.findViewById(R.id.cover_parent);
            // The cover, its parent and its shadow share one size: width
            // BookCityLayout.columnCountA, height BookCityLayout.coverWidthA.
            RelativeLayout.LayoutParams kLP = new RelativeLayout.LayoutParams(
                    BookCityLayout.columnCountA, BookCityLayout.coverWidthA);
            vh.cover.setLayoutParams(kLP);
            vh.coverParent.setLayoutParams(kLP);
            vh.coverShadow.setLayoutParams(kLP);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    BookCityLayout.columnCountA, ViewGroup.LayoutParams.WRAP_CONTENT);
            vh.bookName.setLayoutParams(lp);
            LinearLayout.LayoutParams lpDivide = new LinearLayout.LayoutParams(
                    BookCityLayout.rowGapF, ViewGroup.LayoutParams.MATCH_PARENT);
            vh.leftDivide.setLayoutParams(lpDivide);
            // The item is as wide as the cover plus the divider: with columnCountA 200 and rowGapF
            // 20 it is 220 wide.
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                    BookCityLayout.columnCountA + BookCityLayout.rowGapF,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            vh.gridItemLayout.setLayoutParams(flp);
            convertView.setTag(vh);
        } else {
            // A recycled row keeps the sizes from its creation but still shows the previous book,
            // so every visibility, text and check state below is rewritten on each call.
            vh = (ViewHolder) convertView.getTag();
        }
        Entity.Book book = getItem(position);
        // Stored on each bind so code holding the row view can find which book and position it
        // shows now.
        vh.book = book;
        vh.position = position;
        vh.bookName.setText(book.Title);
                getItemViewType(position);
                try {
                    String path = book.CoverImage;
                    // When no cover path is given, a URL is built from the book's Id through
                    // NetworkUtil.getCoverUrl.
                    if (TextUtils.isEmpty(path)) {
                        path = NetworkUtil.getCoverUrl(book.Id);
                    }

                    ImageUtils.doLoadImageUrl(vh.cover, path);
                } catch (Exception e) {
                    // A failed image load is only logged, so the rest of the row still binds.
                    Logger.logError(logConfig, "Display image failed");
                }
        // The top marker is hidden on every bind, whatever the book.
        vh.top.setVisibility(View.GONE);
        // countdowns are "days-hours-minutes", or "0" when there is none
        String freeCountDownTime = NetworkUtil.getCountdown(book.FreeFinishedDate);
        // Both countdowns are computed each time, but the free one takes precedence: the discount
        // label appears only when the free countdown is "0".
        String disCountDownTime = NetworkUtil.getCountdown(book.DiscountFinishedDate);
        if (!"0".equals(freeCountDownTime)) {
            Logger.log(logConfig, "CountDownTimer: true");
            // For "0-5-30", times holds 0, 5 and 30. Days are 0 and hours are above 0, so the
            // label reads 剩余5小时.
            String[] times = freeCountDownTime.split("-");
            // Static flag on the fragment, set whenever any row shows a countdown.
            XXSYBookShelfFragmentNew.isShelfLoaded = true;
            vh.countdown.setVisibility(View.VISIBLE);
            // The badge is hidden first and re-shown below only when an update is detected.
            vh.status.setVisibility(View.GONE);
            // Checks days, then hours, then minutes. Two-digit hours or minutes (above 9) get a
            // four-space gap instead of eight. When days and hours are 0 and minutes are 0 or 1,
            // for example "0-0-1", the label reads 即将结束.
            if (Integer.valueOf(times[0]) > 0) {
                vh.countdown.setText("限免        " + "剩余" + times[0] + "天");
            } else if (Integer.valueOf(times[1]) > 9) {
                vh.countdown.setText("限免    " + "剩余" + times[1] + "小时");
            } else if (Integer.valueOf(times[1]) > 0) {
                vh.countdown.setText("限免        " + "剩余" + times[1] + "小时");
            } else if (Integer.valueOf(times[2]) > 9) {
                vh.countdown.setText("限免    " + "剩余" + times[2] + "分钟");
            } else if (Integer.valueOf(times[2]) > 1) {
                vh.countdown.setText("限免        " + "剩余" + times[2] + "分钟");
            } else {
                vh.countdown.setText("限免        " + "即将结束");
            }

            // With a recorded read time, the badge shows when NetworkUtil.compareTime(UpdateTime,
            // readTime) is positive.
            if (!TextUtils.isEmpty(book.readTime)) {
                if (NetworkUtil.compareTime(book.UpdateTime, book.readTime) > 0) {
                    vh.status.setVisibility(View.VISIBLE);
                    vh.status.setImageResource(R.drawable.shelf_ud);
                }
            } else {
                // Without a read time, the login time decides. A book inserted after login is
                // compared against its insert time; any other book is compared against the login
                // time.
                String loginTime = UserSession.getLoginTime();
                Logger.log(logConfig, "loginTime:" + loginTime);
                if (NetworkUtil.compareTime(book.InsertTime, loginTime) > 0) {
                    if (NetworkUtil.compareTime(book.UpdateTime, book.InsertTime) > 0) {
                        vh.status.setVisibility(View.VISIBLE);
                        vh.status.setImageResource(R.drawable.shelf_ud);
                    }
                } else {
                    if (NetworkUtil.compareTime(book.UpdateTime, loginTime) > 0) {
                        vh.status.setVisibility(View.VISIBLE);
                        vh.status.setImageResource(R.drawable.shelf_ud);
                    }
                }
            }

        } else if (!"0".equals(disCountDownTime)) {
            // Same thresholds and spacing as the free branch, but the label starts with the book's
            // DiscountInfo text.
            XXSYBookShelfFragmentNew.isShelfLoaded = true;
            String[] times = disCountDownTime.split("-");
            vh.status.setVisibility(View.GONE);
            vh.countdown.setVisibility(View.VISIBLE);
            if (Integer.valueOf(times[0]) > 0) {
                vh.countdown.setText(book.DiscountInfo
                        + "        " + "剩余" + times[0] + "天");
            } else if (Integer.valueOf(times[1]) > 9) {
                vh.countdown.setText(book.DiscountInfo
                        + "    " + "剩余" + times[1] + "小时");
            } else if (Integer.valueOf(times[1]) > 0) {
                vh.countdown.setText(book.DiscountInfo
                        + "        " + "剩余" + times[1] + "小时");
            } else if (Integer.valueOf(times[2]) > 9) {
                vh.countdown.setText(book.DiscountInfo
                        + "    " + "剩余" + times[2] + "分钟");
            } else if (Integer.valueOf(times[2]) > 1) {
                vh.countdown.setText(book.DiscountInfo
                        + "        " + "剩余" + times[2] + "分钟");
            } else {
                vh.countdown.setText(book.DiscountInfo
                        + "        " + "即将结束");
            }

            if (!TextUtils.isEmpty(book.readTime)) {
                if (NetworkUtil.compareTime(book.UpdateTime, book.readTime) > 0) {
                    vh.status.setVisibility(View.VISIBLE);
                    vh.status.setImageResource(R.drawable.shelf_ud);
                }
            } else {
                String loginTime = UserSession.getLoginTime();
                Logger.log(logConfig, "loginTime:" + loginTime);
                if (NetworkUtil.compareTime(book.InsertTime, loginTime) > 0) {
                    if (NetworkUtil.compareTime(book.UpdateTime, book.InsertTime) > 0) {
                        vh.status.setVisibility(View.VISIBLE);
                        vh.status.setImageResource(R.drawable.shelf_ud);
                    }
                } else {
                    if (NetworkUtil.compareTime(book.UpdateTime, loginTime) > 0) {
                        vh.status.setVisibility(View.VISIBLE);
                        vh.status.setImageResource(R.drawable.shelf_ud);
                    }
                }
            }
        } else {
            // With no promotion running, the countdown is hidden.
            vh.countdown.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(book.readTime)) {
                if (NetworkUtil.compareTime(book.UpdateTime, book.readTime) > 0) {
                    vh.status.setVisibility(View.VISIBLE);
                    vh.status.setImageResource(R.drawable.shelf_ud);
                } else {
                    // Each branch here hides the badge explicitly, since a recycled row may still
                    // show the previous book's badge.
                    vh.status.setVisibility(View.GONE);
                }
            } else {
                String loginTime = UserSession.getLoginTime();
                Logger.log(logConfig, "loginTime:" + loginTime);
                if (NetworkUtil.compareTime(book.InsertTime, loginTime) > 0) {
                    if (NetworkUtil.compareTime(book.UpdateTime, book.InsertTime) > 0) {
                        vh.status.setVisibility(View.VISIBLE);
                        vh.status.setImageResource(R.drawable.shelf_ud);
                    } else {
                        vh.status.setVisibility(View.GONE);
                    }
                } else {
                    if (NetworkUtil.compareTime(book.UpdateTime, loginTime) > 0) {
                        vh.status.setVisibility(View.VISIBLE);
                        vh.status.setImageResource(R.drawable.shelf_ud);
                    } else {
                        vh.status.setVisibility(View.GONE);
                    }
                }
            }

        }
        // In edit mode the cover shadow's selected state is the inverse of the book's: unselected
        // books get a selected shadow.
        if (editMode) {
            vh.checkBox.setVisibility(View.VISIBLE);
            if (book.bookSelected) {
                vh.coverShadow.setSelected(false);
                vh.checkBox.setChecked(true);
            } else {
                vh.coverShadow.setSelected(true);
                vh.checkBox.setChecked(false);
            }
        } else {
            // Outside edit mode the checkbox is hidden and unchecked and the shadow cleared, so a
            // recycled row carries no edit state.
            vh.checkBox.setVisibility(View.GONE);
            vh.checkBox.setChecked(false);
            vh.coverShadow.setSelected(false);
        }

        return convertView;
    }

    /**
     * Created once per inflated row and stored as the view's tag. Its view references live as long
     * as the row and are reused on every rebind.
     */
    public class ViewHolder {
        public Entity.Book book;
        public int position;

        public RelativeLayout coverParent;
        public RoundedImageView cover;
        public TextView coverShadow;
        public LinearLayout gridItemLayout;
        public CheckBox checkBox;
        public TextView bookName;
        public ImageView status;
        public ImageView top;
        public TextView countdown;
        public View leftDivide;
    }

}
