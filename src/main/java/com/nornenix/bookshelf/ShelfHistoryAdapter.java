/*
 * Supplies rows for a list of shelf-history books. setBooks replaces the data and the edit flag
 * without notifying observers. getView inflates or reuses a row, keeps its views in a ViewHolder
 * and fills them from the book at that position: cover, title, author, progress from the stored
 * bookmark and last read time. In edit mode a checkbox takes the place of the favourite button. A
 * status badge is then chosen from countdowns and timestamps. Taps on the favourite button go to
 * the listener given to setClickListener.
 */
package com.nornenix.bookshelf;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.nornenix.UserSession;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

// 书架阅读历史列表适配器
public class ShelfHistoryAdapter extends BaseAdapter {
    /**
     * Gives Logger the shared level and this class's simple name as tag.
     */
    private static final Logger.LogConfig logConfig = new Logger.LogConfig() {

        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return ShelfHistoryAdapter.class.getSimpleName();
        }
    };

    // 图书数据
    private ArrayList<Entity.Book> bookList = new ArrayList<Entity.Book>();
    // 是否是编辑模式，此模式下显示图书复选框
    private boolean editMode;
    // 上下文
    private Activity activity;
    // 收藏点击监听
    private View.OnClickListener clickListener;

    // 折扣角标
    private int[] zkIcons = {
            R.drawable.shelf_zk1,
            R.drawable.shelf_zk2,
            R.drawable.shelf_zk3,
            R.drawable.shelf_zk4,
            R.drawable.shelf_zk5,
            R.drawable.shelf_zk6,
            R.drawable.shelf_zk7,
            R.drawable.shelf_zk8,
            R.drawable.shelf_zk9
    };

    // 提取后缀名，以便匹配本地图书图标
    private int[] localIcons = {R.drawable.local_txt,
            R.drawable.local_epub,
            R.drawable.local_umd,
            R.drawable.local_pdf
    };
    /**
     * Parallel to localIcons: the extension at index i maps to the icon at the same index.
     */
    private String[] formats = {"txt", "epub", "umd", "pdf"};

    /**
     * Set this before any row is tapped; each favourite button's handler forwards its click here,
     * passing the button as the view.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public ShelfHistoryAdapter(Activity act) {
        activity = act;
    }

    // 设置图书数据
    public void setBooks(ArrayList<Entity.Book> books, boolean edit) {
        // A null list empties the adapter. Otherwise the items are copied into the adapter's own
        // list, so later adds or removes on the caller's list do not show here.
        editMode = edit;
        if (books == null)
            bookList = new ArrayList<Entity.Book>();
        else {
            bookList.clear();
            bookList.addAll(books);
        }

    }

    @Override
    public Entity.Book getItem(int position) {
        return bookList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id names whatever book is at that index after the latest
        // setBooks.
        return position;
    }

    @Override
    public int getCount() {
        return bookList.size();
    }

    @Override
    public View getView(int posi, View convertView, ViewGroup parent) {
        View ret = null;
        ViewHolder holder;
        // No recycled row: inflate one and look up its views once. Their sizes are set from
        // BookCityLayout values, and the views are kept in a ViewHolder stored as the row's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            ret = LayoutInflater.from(activity).inflate(R.layout.shelf_history_item, null);
            holder.cover = (RoundedImageView) ret.findViewById(R.id.cover_img);
            holder.name = (TextView) ret.findViewById(R.id.book_name);
            holder.fav = (TextView) ret.findViewById(R.id.book_fav);
            holder.author = (TextView) ret.findViewById(R.id.book_author);
            holder.record = (TextView) ret.findViewById(R.id.read_record);
            holder.readTime = (TextView) ret.findViewById(R.id.read_time);
            holder.checkBox = (CheckBox) ret.findViewById(R.id.list_checkBox);
            holder.infoLayout = (LinearLayout) ret.findViewById(R.id.book_info_layout);
            holder.statusIcon = (ImageView) ret.findViewById(R.id.book_status);
            // Sizes are raw pixels from BookCityLayout fields, so they do not follow the system
            // font scale.
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (BookCityLayout.rowGapC));
            holder.fav.setTextSize(TypedValue.COMPLEX_UNIT_PX, (BookCityLayout.thumbWidthB));
            holder.author.setTextSize(TypedValue.COMPLEX_UNIT_PX, (BookCityLayout.thumbWidthB));
            holder.record.setTextSize(TypedValue.COMPLEX_UNIT_PX, (BookCityLayout.thumbWidthB));
            holder.readTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, (BookCityLayout.tinyGap));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (BookCityLayout.columnCountB, BookCityLayout.pagePaddingA);
            holder.cover.setLayoutParams(params);
            // Width 0 with weight 1 lets the info column take the space left beside the cover.
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams
                    (0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.weight = 1;
            params1.gravity = Gravity.CENTER_VERTICAL;
            params1.setMargins(BookCityLayout.dpSubtitleSize, 0, 0, 0);
            holder.infoLayout.setLayoutParams(params1);

            holder.fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(v);
                }
            });

            // The row holds its holder and the favourite button holds the row, so a click handler
            // can reach the row and, through its tag, the holder's book and position.
            ret.setTag(holder);
            holder.fav.setTag(ret);
        } else {
            // Recycled row: its holder already exists and only the data below is rebound.
            ret = convertView;
            holder = (ViewHolder) ret.getTag();
        }

        // Every view below gets its content or visibility set on each path, because a recycled row
        // still shows the previous book's state.
        Entity.Book book = getItem(posi);
        holder.book = book;
        holder.position = posi;

        ImageUtils.doLoadImageUrl(holder.cover, book.CoverImage);

        holder.name.setText(book.Title);
        holder.author.setText(book.Author);
        Entity.BookMarkInfo bookMarkInfo = BookMarkController.getBookMarkByArgs(book.Id, "1", UserSession.getUserId(activity));
        String chapterName;
        // With no bookmark for this book and user, the progress line shows the unread text;
        // otherwise it names the bookmarked chapter.
        if (bookMarkInfo == null) {
            chapterName = "未阅读";
        } else {
            chapterName = "阅读至：" + bookMarkInfo.chapterName;
        }
        holder.record.setText(chapterName);

        String date = NetworkUtil.formatTime((book.readTime));
        // An empty formatted time hides the line instead of showing a bare label.
        if (!TextUtils.isEmpty(date)) {
            holder.readTime.setVisibility(View.VISIBLE);
            holder.readTime.setText("上次阅读时间：" + date);
        } else {
            holder.readTime.setVisibility(View.GONE);
        }

        // Edit mode shows the checkbox with the book's saved selection and hides the favourite
        // button. Otherwise the checkbox is hidden and unchecked, and the favourite button shows
        // only when IsCollect is not 1.
        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(book.bookSelected);
            holder.fav.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setChecked(false);

            if (holder.book.IsCollect == 1)
                holder.fav.setVisibility(View.GONE);
            else
                holder.fav.setVisibility(View.VISIBLE);

        }

        // The badge is chosen by priority: free-period icon, then discount, then update since last
        // read, then update since login or shelving. A countdown of "0" (none, or already over)
        // counts as no such period.
        String freeFinishedDate = NetworkUtil.formatCountdown(book.FreeFinishedDate);
        String discountFinished = NetworkUtil.formatCountdown(book.DiscountFinishedDate);

        if (!"0".equals(freeFinishedDate)) {
            Logger.log(logConfig, "CountDownTimer: " + "true");
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setImageResource(R.drawable.shelf_xm);

        } else if (!"0".equals(discountFinished)) {

            // The first character of DiscountInfo is read as a number and picks zkIcons[n - 1]:
            // "8" gives index 7, and "0" gives -1, which is raised to 0.
            if (!TextUtils.isEmpty(book.DiscountInfo)) {
                holder.statusIcon.setVisibility(View.VISIBLE);
                int zkIndex = Integer.valueOf(book.DiscountInfo.substring(0, 1)) - 1;
                zkIndex = zkIndex >= 0 ? zkIndex : 0;
                holder.statusIcon.setImageResource(zkIcons[zkIndex]);
            } else {
                // A running discount with no DiscountInfo shows no badge, and the update checks
                // below are skipped.
                holder.statusIcon.setVisibility(View.GONE);
            }
        } else if (!TextUtils.isEmpty(book.readTime)) {
            // For a book with a read time, the update badge shows when compareDate(UpdateTime,
            // readTime) is positive.
            if (NetworkUtil.compareDate(book.UpdateTime, book.readTime) > 0) {
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(R.drawable.shelf_ud);
            } else {
                holder.statusIcon.setVisibility(View.GONE);
            }
        } else {
            // Never read: if compareDate(InsertTime, loginTime) is positive, the badge needs
            // UpdateTime to compare positive against InsertTime; otherwise it must compare
            // positive against loginTime.
            String loginTime = UserSession.getLoginTime();

            Logger.log(logConfig, "loginTime:" + loginTime);
            if (NetworkUtil.compareDate(book.InsertTime, loginTime) > 0) {
                if (NetworkUtil.compareDate(book.UpdateTime, book.InsertTime) > 0) {
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusIcon.setImageResource(R.drawable.shelf_ud);
                } else {
                    holder.statusIcon.setVisibility(View.GONE);
                }
            } else {
                if (NetworkUtil.compareDate(book.UpdateTime, (loginTime)) > 0) {
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusIcon.setImageResource(R.drawable.shelf_ud);
                } else {
                    holder.statusIcon.setVisibility(View.GONE);
                }
            }
        }
        return ret;
    }

    /**
     * Matches a file extension case-insensitively against formats and returns the matching local
     * icon; an unknown extension falls back to the first icon, so "PDF" gives local_pdf and "mobi"
     * gives local_txt.
     */
    private int getFormatIcon(String format) {
        int resid = localIcons[0];
        String locaFormat = format.toLowerCase();
        for (int i = 0; i < formats.length; i++) {
            if (formats[i].equals(locaFormat)) {
                resid = localIcons[i];
                break;
            }
        }

        return resid;
    }


    // 视图缓存
    public class ViewHolder {
        public RoundedImageView cover;
        public LinearLayout infoLayout;
        public TextView name;
        public TextView fav;
        public TextView author;
        public TextView record;
        public TextView readTime;
        public CheckBox checkBox;
        public ImageView statusIcon;
        public int position;
        public Entity.Book book;
    }
}
