/*
 * Fills a bookshelf list with one row per book. setData copies the books into the adapter's own
 * list, and the list view then calls getCount, getItem and getView to build each row. getView
 * inflates a row once, caches its child views in a ViewHolder stored as the row's tag, and on
 * every call rebinds title, cover, reading progress, latest chapter, a free or discount countdown,
 * an update hint and the edit-mode checkbox. Because rows are recycled, each bind sets the
 * visibility of every varying view again. The edit flag passed to setData applies to all rows, and
 * taps on a row's more button go to the listener set through setItemClickListener.
 */
package com.nornenix.bookshelf;

import android.app.Activity;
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

import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.R;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookcity.BookCityLayout;
import com.nornenix.bookread.BookMarkController;
import com.nornenix.bookshelf.XXSYBookShelfFragmentNew;
import com.nornenix.bookshelf.views.BookItemClickListener;
import com.nornenix.UserSession;
import com.nornenix.NetworkUtil;
import com.nornenix.Logger;

import java.util.ArrayList;

public class BookShelfAdapter5 extends BaseAdapter {
    /**
     * Log settings for this adapter: the level follows Logger.LOG_LEVEL and the tag is the class's
     * simple name.
     */
    private static final Logger.LogConfig logConfig = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return BookShelfAdapter5.class.getSimpleName();
        }
    };

    private Activity             activity;
    /**
     * Backing list owned by the adapter; setData refills it, so positions here match what getCount
     * reports.
     */
    private ArrayList<Entity.Book> items;
    private BookItemClickListener itemClickListener;

    /**
     * Applies to every row at once: when true, rows show a selection checkbox instead of the more
     * button.
     */
    private boolean editMode;

    /**
     * Starts with an empty list, so getCount is 0 until setData is called; the activity supplies
     * the layout inflater and the user id used in getView.
     */
    public BookShelfAdapter5(Activity activity) {
        super();
        this.items = new ArrayList<>();
        this.activity = activity;

    }

    /**
     * The click handler reads this field at click time, so a listener set after rows exist is
     * still used; with none set, more-button taps do nothing.
     */
    public void setItemClickListener(BookItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public Entity.Book getItem(int position) {
        // A position outside 0 to getCount() - 1 throws IndexOutOfBoundsException, as
        // ArrayList.get does.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever setData reorders or replaces the
        // books.
        return position;
    }

    /**
     * A null list replaces the backing list with a new empty one; otherwise the books are copied
     * into the existing list, so later changes to the caller's list do not reach the adapter.
     * Nothing here notifies the list view, so the caller must call notifyDataSetChanged for rows
     * to redraw.
     */
    public void setData(ArrayList<Entity.Book> items, boolean editMode) {
        this.editMode = editMode;
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items.clear();
            this.items.addAll(items);
        }

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View toReturn = convertView;

        // A null convertView means no row can be reused, so a new one is inflated and its child
        // views are found and sized once; a recycled row gets its holder back from the tag
        // instead.
        if (toReturn == null) {
            holder = new ViewHolder();
            toReturn = activity.getLayoutInflater().inflate(R.layout.shelf_list_item, null);
            holder.coverImage = (ImageView) toReturn.findViewById(R.id.cover_img);
            holder.statusImage = (ImageView) toReturn.findViewById(R.id.book_status);
            holder.nameText = (TextView) toReturn.findViewById(R.id.book_name);
            holder.countdownText = (TextView) toReturn.findViewById(R.id.book_countdown);
            holder.updateText = (TextView) toReturn.findViewById(R.id.txt_update);
            holder.readRecordText = (TextView) toReturn.findViewById(R.id.read_record);
            holder.chapterText = (TextView) toReturn.findViewById(R.id.book_update_chapter);
            holder.checkBox = (CheckBox) toReturn.findViewById(R.id.list_checkBox);

            holder.coverParent = (RelativeLayout) toReturn.findViewById(R.id.cover_parent);
            holder.infoLayout = (LinearLayout) toReturn.findViewById(R.id.book_info_layout);
            holder.topImage = (ImageView) toReturn.findViewById(R.id.book_top);

            holder.moreLayout = (LinearLayout) toReturn.findViewById(R.id.item_more);
            holder.moreClick = (TextView) toReturn.findViewById(R.id.item_more_click);

            // Registered only when a row is inflated; because the tag set below points at this
            // same row view, a recycled row keeps a working handler.
            holder.moreClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // the tag holds the whole item view
                        View item = (View) v.getTag();
                        // Passes the whole row view and the constant 3 to the listener.
                        itemClickListener.onItemMoreClick(item, 3);
                    }
                }
            });
            holder.moreClick.setTag(toReturn);

            //init text sizes
            float tmp = BookCityLayout.thumbWidthA;
            // Sizes are given in pixels from BookCityLayout fields, and the read-record and
            // chapter lines share one size.
            holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmp);
            tmp = BookCityLayout.tinyGap;
            holder.countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmp);
            tmp = BookCityLayout.thumbWidthB;
            holder.readRecordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmp);
            holder.chapterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmp);

            //init cover
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(BookCityLayout.columnCountB, BookCityLayout
                    .pagePaddingA);
            // The cover's width and height come from BookCityLayout values, and its parent gets
            // the same width with wrap-content height, so the cover fixes the width of that
            // column.
            holder.coverImage.setLayoutParams(lp);

            //init cover parent
            LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(BookCityLayout.columnCountB, LinearLayout
                    .LayoutParams.WRAP_CONTENT);
            holder.coverParent.setLayoutParams(llp1);

            //init info layout
            LinearLayout.LayoutParams infosub = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            infosub.weight = 1;
            infosub.gravity = Gravity.CENTER_VERTICAL;

            infosub.setMargins(BookCityLayout.dpSubtitleSize, 0, 0, 0);
            holder.infoLayout.setLayoutParams(infosub);

            // The holder must be stored as the tag here, since the else branch reads it back for
            // every recycled row.
            toReturn.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Entity.Book currentItem = getItem(position);

        // Overwritten on every bind, because a recycled holder still carries the book and position
        // of the row it showed before.
        holder.book = currentItem;
        holder.position = position;
        holder.nameText.setText(currentItem.Title);
        Logger.debug(logConfig, "getView: pos:" + position + ",allsize:" + (getCount() - 1));
        getItemViewType(position);
        try {
            // A book with an empty CoverImage falls back to NetworkUtil.getDefaultCoverUrl for its
            // Id; any exception while building or loading the URL is only logged, so the rest of
            // the row is still bound.
            String coverUrl = TextUtils.isEmpty(currentItem.CoverImage) ? NetworkUtil
                    .getDefaultCoverUrl(currentItem.Id) : currentItem.CoverImage;
            ImageUtils.doLoadImageUrl(holder.coverImage, coverUrl);

        } catch (Exception e) {
            Logger.error(logConfig, "Display image failed");
        }

        // Hidden on every bind, so no row shows topImage whatever state the recycled view had.
        holder.topImage.setVisibility(View.GONE);
        //最近阅读

        Entity.BookMarkInfo bm = BookMarkController.getBookMarkByArgs(currentItem.Id, "1", UserSession.getUserId(activity));
        // The bookmark is looked up by book Id, "1" and the current user's id; when none is found
        // the row reads 未读 (unread).
        String readRecord = "未读";
        if (bm != null) {
            // If the bookmark is on the book's current chapter and that chapter has a name, the
            // book's ChapterName is shown; otherwise the bookmark's own chapterName is used. For
            // example, bookmark chapterId 42 against book ChapterId 42 shows the book's name for
            // chapter 42.
            if (bm.chapterId.equals(currentItem.ChapterId) && !TextUtils.isEmpty(currentItem.ChapterName)) {
                readRecord = "阅读至：" + currentItem.ChapterName;
            } else {
                readRecord = "阅读至：" + bm.chapterName;
            }
        }
        holder.readRecordText.setText(readRecord);

        //最新阅读end

        if ("已完成".equals(currentItem.Status)) {
            // Only a Status of exactly 已完成 gives the 已完结 (finished) prefix; any other status, null
            // included, gives 更新至 (updated to). A null ChapterName leaves just the prefix.
            holder.chapterText.setText("已完结：" + (currentItem.ChapterName == null ? "" : currentItem.ChapterName));
        } else {
            holder.chapterText.setText("更新至：" + (currentItem.ChapterName == null ? "" : currentItem.ChapterName));
        }
        String free_countdown = NetworkUtil.formatCountdown(currentItem.FreeFinishedDate);
        String discount_countdown = NetworkUtil.formatCountdown(currentItem.DiscountFinishedDate);
        // NetworkUtil.formatCountdown gives "0" when there is no countdown; otherwise the text is
        // split on "-" into days, hours and minutes at indexes 0, 1 and 2. The free countdown wins
        // over the discount countdown, so a book with both shows only the free one.
        if (!"0".equals(free_countdown)) {
            Logger.info(logConfig, "CountDownTimer: true");
            String[] freeTimes = free_countdown.split("-");
            // Sets a static flag on XXSYBookShelfFragmentNew whenever a row shows either
            // countdown; this adapter never clears it.
            XXSYBookShelfFragmentNew.isShelfLoaded = true;
            // In the countdown branches the countdown text replaces updateText, and statusImage is
            // hidden first so that only the checks below decide whether it shows.
            holder.countdownText.setVisibility(View.VISIBLE);
            holder.updateText.setVisibility(View.GONE);
            holder.statusImage.setVisibility(View.GONE);
            // Picks the largest non-zero unit: "2-5-30" gives 剩余2天, "0-5-30" gives 剩余5小时, "0-0-30"
            // gives 剩余30分钟, and "0-0-1" or "0-0-0" gives 即将结束 because minutes must exceed 1.
            // Two-digit hours and minutes get four spaces of padding, single digits six.
            if (Integer.parseInt(freeTimes[0]) > 0) {
                holder.countdownText.setText("限免      " + "剩余" + freeTimes[0] + "天");
            } else if (Integer.parseInt(freeTimes[1]) > 9) {
                holder.countdownText.setText("限免    " + "剩余" + freeTimes[1] + "小时");
            } else if (Integer.parseInt(freeTimes[1]) > 0) {
                holder.countdownText.setText("限免      " + "剩余" + freeTimes[1] + "小时");
            } else if (Integer.parseInt(freeTimes[2]) > 9) {
                holder.countdownText.setText("限免    " + "剩余" + freeTimes[2] + "分钟");
            } else if (Integer.parseInt(freeTimes[2]) > 1) {
                holder.countdownText.setText("限免      " + "剩余" + freeTimes[2] + "分钟");
            } else {
                holder.countdownText.setText("限免      " + "即将结束");
            }

            // With a readTime, the update hint shows when compareDate ranks UpdateTime above
            // readTime. Without one, a book whose InsertTime ranks above the login time is judged
            // by UpdateTime against InsertTime, and any other book by UpdateTime against the login
            // time.
            if (!TextUtils.isEmpty(currentItem.readTime)) {
                if (NetworkUtil.compareDate(currentItem.UpdateTime, currentItem.readTime) > 0) {
                    holder.statusImage.setVisibility(View.VISIBLE);
                    holder.statusImage.setImageResource(R.drawable.shelf_ud);
                }
            } else {
                String loginTime = UserSession.getLoginTime();
                Logger.info(logConfig, "loginTime:" + loginTime);
                if (NetworkUtil.compareDate(currentItem.InsertTime, loginTime) > 0) {
                    if (NetworkUtil.compareDate(currentItem.UpdateTime, currentItem.InsertTime) > 0) {
                        holder.statusImage.setVisibility(View.VISIBLE);
                        holder.statusImage.setImageResource(R.drawable.shelf_ud);
                    }
                } else {
                    if (NetworkUtil.compareDate(currentItem.UpdateTime, loginTime) > 0) {
                        holder.statusImage.setVisibility(View.VISIBLE);
                        holder.statusImage.setImageResource(R.drawable.shelf_ud);
                    }
                }
            }
        } else if (!"0".equals(discount_countdown)) {
            // Same layout as the free countdown, but each text starts with the book's
            // DiscountInfo, the day case uses eight spaces of padding, and the update-hint checks
            // below repeat the free branch's.
            XXSYBookShelfFragmentNew.isShelfLoaded = true;
            String[] discountTimes = discount_countdown.split("-");
            holder.statusImage.setVisibility(View.GONE);
            holder.countdownText.setVisibility(View.VISIBLE);
            holder.updateText.setVisibility(View.GONE);
            if (Integer.parseInt(discountTimes[0]) > 0) {

                holder.countdownText.setText(currentItem.DiscountInfo + "        " + "剩余" + discountTimes[0] + "天");
            } else if (Integer.parseInt(discountTimes[1]) > 9) {

                holder.countdownText.setText(currentItem.DiscountInfo + "    " + "剩余" + discountTimes[1] + "小时");
            } else if (Integer.parseInt(discountTimes[1]) > 0) {
                holder.countdownText.setText(currentItem.DiscountInfo + "      " + "剩余" + discountTimes[1] + "小时");
            } else if (Integer.parseInt(discountTimes[2]) > 9) {
                holder.countdownText.setText(currentItem.DiscountInfo + "    " + "剩余" + discountTimes[2] + "分钟");
            } else if (Integer.parseInt(discountTimes[2]) > 1) {
                holder.countdownText.setText(currentItem.DiscountInfo + "      " + "剩余" + discountTimes[2] + "分钟");
            } else {
                holder.countdownText.setText(currentItem.DiscountInfo + "      " + "即将结束");
            }

            if (!TextUtils.isEmpty(currentItem.readTime)) {
                if (NetworkUtil.compareDate(currentItem.UpdateTime, currentItem.readTime) > 0) {
                    holder.statusImage.setVisibility(View.VISIBLE);
                    holder.statusImage.setImageResource(R.drawable.shelf_ud);
                }
            } else {
                String loginTime = UserSession.getLoginTime();
                Logger.info(logConfig, "loginTime:" + loginTime);
                if (NetworkUtil.compareDate(currentItem.InsertTime, loginTime) > 0) {
                    if (NetworkUtil.compareDate(currentItem.UpdateTime, currentItem.InsertTime) > 0) {
                        holder.statusImage.setVisibility(View.VISIBLE);
                        holder.statusImage.setImageResource(R.drawable.shelf_ud);
                    }
                } else {
                    if (NetworkUtil.compareDate(currentItem.UpdateTime, loginTime) > 0) {
                        holder.statusImage.setVisibility(View.VISIBLE);
                        holder.statusImage.setImageResource(R.drawable.shelf_ud);
                    }
                }
            }
        } else {
            // Without any countdown the update hint is updateText rather than statusImage; every
            // path below sets its visibility explicitly, so a recycled row never keeps a stale
            // hint.
            holder.countdownText.setVisibility(View.GONE);
            holder.statusImage.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(currentItem.readTime)) {
                if (NetworkUtil.compareDate(currentItem.UpdateTime, currentItem.readTime) > 0) {
                    holder.updateText.setVisibility(View.VISIBLE);
                } else {
                    holder.updateText.setVisibility(View.GONE);
                }
            } else {
                String loginTime = UserSession.getLoginTime();
                Logger.info(logConfig, "loginTime:" + loginTime);
                if (NetworkUtil.compareDate(currentItem.InsertTime, loginTime) > 0) {
                    if (NetworkUtil.compareDate(currentItem.UpdateTime, currentItem.InsertTime) > 0) {
                        holder.updateText.setVisibility(View.VISIBLE);
                    } else {
                        holder.updateText.setVisibility(View.GONE);
                    }
                } else {
                    if (NetworkUtil.compareDate(currentItem.UpdateTime, loginTime) > 0) {
                        holder.updateText.setVisibility(View.VISIBLE);
                    } else {
                        holder.updateText.setVisibility(View.GONE);
                    }
                }
            }
        }

        // In edit mode the checkbox mirrors the book's bookSelected flag and the more controls are
        // hidden; outside it the checkbox is unchecked and hidden, so a recycled row carries no
        // stale tick.
        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(currentItem.bookSelected);
            holder.moreLayout.setVisibility(View.GONE);
            holder.moreClick.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setChecked(false);
            holder.moreLayout.setVisibility(View.VISIBLE);
            holder.moreClick.setVisibility(View.VISIBLE);
        }

        return toReturn;
    }

    /**
     * Caches the child views of one inflated row so that getView skips findViewById on recycled
     * rows; each row view owns exactly one holder through its tag.
     */
    public class ViewHolder {
        public RelativeLayout coverParent;
        public LinearLayout   infoLayout;

        public ImageView coverImage;
        public ImageView statusImage;
        public TextView  nameText;
        public TextView  countdownText;
        public TextView  updateText;
        public TextView  readRecordText;
        public TextView  chapterText;
        public CheckBox  checkBox;

        public Entity.Book book;
        public int  position;

        public ImageView topImage;

        public LinearLayout moreLayout;
        public TextView     moreClick;
    }
}
