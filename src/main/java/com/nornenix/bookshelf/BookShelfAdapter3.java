/*
 * Backs a bookshelf grid with one cell per Entity.Book. An item flagged isFolder is drawn as a
 * folder tile that holds a nested grid of up to four covers of that folder's books; any other item
 * is drawn as a book tile with a cover, a pin marker, a countdown and an update badge. Callers
 * pass the list through setData, which also sets edit mode, and long or short clicks on folder
 * tiles go to the BookViewClickListener given to setListener. getView recycles cells by view type
 * and keeps their child views in a BookViewHolder stored as the cell's tag, then rebinds every
 * field from the book at that position. sortBooks orders a given list by one of three comparators,
 * and each folder's contents are ordered with it using the stored sort setting.
 */
package com.nornenix.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookcity.BookCityLayout;
import com.nornenix.bookshelf.XXSYBookShelfFragmentNew;
import com.nornenix.bookshelf.InsertTimeComparator;
import com.nornenix.bookshelf.ReadTimeComparator;
import com.nornenix.bookshelf.UpdateTimeComparator;
import com.nornenix.bookshelf.views.BookViewClickListener;
import com.nornenix.SettingStore;
import com.nornenix.UserSession;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.bookshelf.adapter.ItemAdapter;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The grid's data is the books field, so getCount, getItem and getItemViewType must all read the
 * same list; replacing or changing it takes effect only when the hosting view asks for cells
 * again.
 */
public class BookShelfAdapter3 extends BaseAdapter {

    /**
     * Used both to inflate layouts and to supply the user id for folder lookups in
     * FolderGridAdapter.
     */
    private Activity activity;
    /**
     * May stay null; the folder click handlers check for null before calling it, so clicks are
     * ignored until setListener is called.
     */
    private BookViewClickListener listener;
    private ArrayList<Entity.Book> books = new ArrayList<Entity.Book>();
    /**
     * Set only through setData's second argument. When true, getView shows the selection count on
     * folders and a checkbox on books.
     */
    private boolean editMode;
    /**
     * The two view type values must stay within 0 to getViewTypeCount() - 1, which here is 0 and
     * 1, because ListView-style recyclers index their recycle bins by this value.
     */
    private final int folderType = 0;
    private final int bookType = 1;

    /**
     * Every Logger call in this class passes this config, so all of its messages carry the class's
     * simple name as tag and follow the global Logger.LOG_LEVEL.
     */
    private static final Logger.LogConfig logConfig = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return BookShelfAdapter3.class.getSimpleName();
        }

    };
    private int[] coverIds = {R.drawable.shelf_zk1,R.drawable.shelf_zk2,R.drawable.shelf_zk3,R.drawable.shelf_zk4,R.drawable.shelf_zk5,
            R.drawable.shelf_zk6,R.drawable.shelf_zk7,R.drawable.shelf_zk8,R.drawable.shelf_zk9};

    public BookShelfAdapter3(Activity activity){
        this.activity = activity;
    }

    @Override
    public Entity.Book getItem(int position) {
        return books.get(position);
    }

    /**
     * A null data resets to a fresh empty list. Otherwise the elements are copied into the
     * existing list, so a list obtained earlier from getBooks sees the new contents. The caller
     * still has to notify the adapter for the grid to redraw.
     */
    public void setData(ArrayList<Entity.Book> data, boolean justForLongClick) {
        this.editMode = justForLongClick;
        if(data == null){
            books = new ArrayList<Entity.Book>();
            return;
        }
        books.clear();
        books.addAll(data);
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it show up in the
     * grid on the next redraw.
     */
    public ArrayList<Entity.Book> getBooks() {
        return books;
    }

    public void setListener(BookViewClickListener listener) {
        this.listener = listener;
    }

    /**
     * Sorts the list passed in, in place, and leaves the books field alone unless that same list
     * is passed. sortType 0 uses insert time, 1 update time and 2 read time; any other value
     * leaves the order unchanged. If Collections.sort throws, the list is re-sorted with
     * ItemAdapter.insertionSort using the same comparator. An exception in that fallback is
     * swallowed, so the list ends up in whatever order it reached.
     */
    public void sortBooks(int sortType, ArrayList<Entity.Book> books) {
        switch (sortType) {
            case 0:
                try {
                    Collections.sort(books, new InsertTimeComparator());
                }catch(Exception ex){
                    try {
                        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                        ItemAdapter.insertionSort(books, new InsertTimeComparator());
                    }catch(Exception e){}
                }
                break;
            case 1:
                try {
                    Collections.sort(books, new UpdateTimeComparator());
                }catch(Exception ex){
                    try {
                        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                        ItemAdapter.insertionSort(books, new UpdateTimeComparator());
                    }catch(Exception e){}
                }
                break;
            case 2:
                try {
                    Collections.sort(books, new ReadTimeComparator());
                }catch(Exception ex){
                    try {
                        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                        ItemAdapter.insertionSort(books, new ReadTimeComparator());
                    }catch(Throwable e){}
                }
                break;
        }
    }

    @Override
    public int getCount() {
        return books.size();
    }

    /**
     * The id is just the position, so ids change whenever the list is reordered and are not stable
     * across setData calls.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * getView relies on this to pick both the layout and which holder fields exist. A recycled
     * convertView therefore always matches the type of the item it is rebound to.
     */
    @Override
    public int getItemViewType(int position) {
        if(getItem(position).isFolder){
            return folderType;
        }else{
            return bookType;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Logger.debug(logConfig, position+"<<<position");
        View view;
        BookViewHolder holder;
        if (convertView == null) {
            holder = new BookViewHolder();
            if(getItemViewType(position) == folderType){
                view = LayoutInflater.from(activity).inflate(R.layout.book_folder_item, parent, false);
                holder.cover = (RoundedImageView) view.findViewById(R.id.cover);
                holder.coverShadow = (TextView) view.findViewById(R.id.cover_shadow);
                holder.name = (TextView) view.findViewById(R.id.book_name);
                holder.folderCheckParent = (FrameLayout)view.findViewById(R.id.folder_check_parent_layout);
                holder.folderBox = (ImageView)view.findViewById(R.id.box);
                holder.checkDigital = (TextView)view.findViewById(R.id.check_digital);
                holder.folderGridView = (GridView)view.findViewById(R.id.folder_gridview);

                holder.leftDivide = view.findViewById(R.id.left_divide);
                holder.coverParent = (RelativeLayout) view.findViewById(R.id.cover_layout);
                holder.top = (ImageView) view.findViewById(R.id.book_top);

                holder.rootLayout = (LinearLayout)view.findViewById(R.id.root_layout);

                // The click handlers read the cell view from coverShadow's tag, which is set
                // below, and hand that cell to the listener. The listener can then reach the
                // holder, and through it the book and position, from the cell's own tag.
                holder.coverShadow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            View convertView = (View)v.getTag();
                            listener.onViewClick(convertView);
                        }
                    }
                });

                holder.coverShadow.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (listener != null) {
                            View convertView = (View)v.getTag();
                            listener.onViewLongClick(convertView);
                        }
                        // Returning true consumes the long press even when no listener is set, so
                        // a plain click does not also fire after it.
                        return true;
                    }
                });

                // The cover, its shadow overlay and the nested grid share one size so that they
                // stack exactly on top of each other inside the cover layout.
                RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(BookCityLayout.columnCountA, BookCityLayout.coverWidthA);
                holder.cover.setLayoutParams(coverParams);
                holder.coverShadow.setLayoutParams(coverParams);
                holder.folderGridView.setLayoutParams(coverParams);
                LinearLayout.LayoutParams coverBackParams = new LinearLayout.LayoutParams(BookCityLayout.columnCountA, LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.coverParent.setLayoutParams(coverBackParams);



                LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(BookCityLayout.columnCountA, LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.name.setLayoutParams(nameParams);

                LinearLayout.LayoutParams gapParams = new LinearLayout.LayoutParams(BookCityLayout.rowGapF, LinearLayout.LayoutParams.MATCH_PARENT);
                holder.leftDivide.setLayoutParams(gapParams);

                // The root width is the cover width plus the left divider width, because each cell
                // holds its own gap. For example, 200 + 20 gives 220.
                FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(BookCityLayout.columnCountA+BookCityLayout.rowGapF,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                holder.rootLayout.setLayoutParams(rootParams);

                // Set only on folder cells. Book cells get no click listeners on coverShadow here,
                // so their clicks are handled elsewhere.
                holder.coverShadow.setTag(view);
            }else{
                // Unlike the folder branch, this inflates with no parent, so the layout's own root
                // layout params are not applied; rootLayout's params are set in code instead.
                view = activity.getLayoutInflater().inflate(R.layout.book_item, null);
                holder.cover = (RoundedImageView) view.findViewById(R.id.cover);
                holder.rootLayout = (LinearLayout)view.findViewById(R.id.shelf_grid_item_layout);
                holder.coverShadow = (TextView) view.findViewById(R.id.cover_shadow);
                holder.checkBox = (CheckBox) view.findViewById(R.id.box);
                holder.name = (TextView) view.findViewById(R.id.book_name);
                holder.status = (ImageView) view.findViewById(R.id.book_status);
                holder.top = (ImageView) view.findViewById(R.id.book_top);
                holder.countdown = (TextView) view.findViewById(R.id.book_countdown);
                holder.leftDivide = view.findViewById(R.id.left_divide);
                holder.coverParent = (RelativeLayout) view.findViewById(R.id.cover_parent);

                RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(BookCityLayout.columnCountA, BookCityLayout.coverWidthA);
                holder.cover.setLayoutParams(coverParams);
                holder.coverParent.setLayoutParams(coverParams);
                holder.coverShadow.setLayoutParams(coverParams);

                LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(BookCityLayout.columnCountA, LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.name.setLayoutParams(nameParams);

                LinearLayout.LayoutParams gapParams = new LinearLayout.LayoutParams(BookCityLayout.rowGapF, LinearLayout.LayoutParams.MATCH_PARENT);
                holder.leftDivide.setLayoutParams(gapParams);

                FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(BookCityLayout.columnCountA+BookCityLayout.rowGapF,
                                       FrameLayout.LayoutParams.WRAP_CONTENT);
                holder.rootLayout.setLayoutParams(rootParams);

            }
            // The holder is stored on the cell so the recycling branch below can retrieve it
            // without calling findViewById again.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (BookViewHolder) view.getTag();
        }

        // load data start
        Entity.Book book = getItem(position);
        // Book and position are written on every bind, because a recycled cell's holder still
        // points at the item it showed before.
        holder.book = book;
        holder.position = position;
        holder.name.setText(book.Title);
        if(getItemViewType(position) == folderType){

            // The cover of a folder is a plain drawable; the folder's look comes from the nested
            // grid laid over it.
            holder.cover.setImageResource(R.drawable.white);
            // The folder's grid adapter is built on every bind, from the title of the item at
            // this position.
            FolderGridAdapter gridAdapter = new FolderGridAdapter(book.Title);
            holder.folderGridView.setAdapter(gridAdapter);
            // The pin marker shows whenever TopDate is non-empty, whatever its value.
            if(!TextUtils.isEmpty(book.TopDate)){
                holder.top.setVisibility(View.VISIBLE);
            }else{
                holder.top.setVisibility(View.GONE);
            }

            // In edit mode, a folder with at least one selected book shows a count badge and an
            // unselected shadow. A folder with none selected shows a selected shadow and no badge.
            // Outside edit mode the badge is hidden and the shadow is unselected.
            if (editMode) {
                if(book.selectedSize > 0){
                    holder.coverShadow.setSelected(false);
                    holder.folderCheckParent.setVisibility(View.VISIBLE);
                    // Counts of three or more digits get a smaller, bold font so they fit the
                    // badge. For example, selectedSize 120 uses size 7 bold, while 5 uses size 9
                    // regular.
                    if(book.selectedSize > 99) {
                        holder.checkDigital.setTextSize(NetworkUtil.textSize(7));
                        holder.checkDigital.setTypeface(Typeface.DEFAULT_BOLD);
                    }else{
                        holder.checkDigital.setTextSize(NetworkUtil.textSize(9));
                        holder.checkDigital.setTypeface(Typeface.DEFAULT);
                    }
                    holder.checkDigital.setText(book.selectedSize+"");
                }else{
                    holder.coverShadow.setSelected(true);
                    holder.folderCheckParent.setVisibility(View.GONE);
                }
            } else {
                holder.coverShadow.setSelected(false);
                holder.folderCheckParent.setVisibility(View.GONE);
            }
        }else {
            try {
                // When a book has no CoverImage, a default cover chosen by its Id is loaded. An
                // exception from loading is only logged, so the cell may keep the image it showed
                // before recycling.
                String url = TextUtils.isEmpty(book.CoverImage) ? NetworkUtil.getDefaultCover(book.Id) : book.CoverImage;
                ImageUtils.doLoadImageUrl(holder.cover, url);
            } catch (Exception e) {
                Logger.error(logConfig,
                        "Display image failed");
            }
            if (!TextUtils.isEmpty(book.TopDate)) {
                holder.top.setVisibility(View.VISIBLE);
            } else {
                holder.top.setVisibility(View.GONE);
            }
            // formatRemain returns "0" when no time is left. Otherwise its result is split on "-"
            // and read as days, hours and minutes. The free-period countdown takes priority over
            // the discount countdown, and only one of them is shown.
            String freeRemain = NetworkUtil.formatRemain(book.FreeFinishedDate);
            String discountRemain = NetworkUtil.formatRemain(book.DiscountFinishedDate);
            if (!"0".equals(freeRemain)) {//free
                Logger.debug(logConfig, "CountDownTimer: true");
                String[] temp = freeRemain.split("-");
                // This shared static flag is set whenever any book shows a countdown. Nothing here
                // sets it back to false.
                XXSYBookShelfFragmentNew.isShelfLoaded = true;
                holder.countdown.setVisibility(View.VISIBLE);
                // The status badge is hidden first and only turned back on by the update checks
                // below, so a recycled cell never keeps an earlier badge.
                holder.status.setVisibility(View.GONE);
                // The first test that matches picks the unit. For example, "0-5-30" has 0 days and
                // 5 hours, which is not above 9 but above 0, so the text shows 5 hours. Hours and
                // minutes above 9 get four spaces of padding and smaller values eight. Minutes of
                // 1 or 0 show the ending-soon text. Integer.valueOf throws on non-numeric parts.
                if (Integer.valueOf(temp[0]) > 0) {
                    holder.countdown.setText("限免        剩余" + temp[0] + "天");
                } else if (Integer.valueOf(temp[1]) > 9) {
                    holder.countdown.setText("限免    剩余" + temp[1] + "小时");
                } else if (Integer.valueOf(temp[1]) > 0) {
                    holder.countdown.setText("限免        剩余" + temp[1] + "小时");
                } else if (Integer.valueOf(temp[2]) > 9) {
                    holder.countdown.setText("限免    剩余" + temp[2] + "分钟");
                } else if (Integer.valueOf(temp[2]) > 1) {
                    holder.countdown.setText("限免        剩余" + temp[2] + "分钟");
                } else {
                    holder.countdown.setText("限免        即将结束");
                }
                // The update badge uses the book's read time when it has one: the badge shows if
                // compareTime finds UpdateTime later than readTime. Without a read time, a book
                // inserted after the current login is compared with its own InsertTime. Any other
                // book is compared with the login time.
                if (!TextUtils.isEmpty(book.readTime)) {
                    int compareResult = NetworkUtil.compareTime(book.UpdateTime, book.readTime);
                    if (compareResult > 0) {
                        holder.status.setVisibility(View.VISIBLE);
                        holder.status.setImageResource(R.drawable.shelf_ud);
                    }
                } else {
                    String loginTime = UserSession.getLoginTime();
                    Logger.debug(logConfig, "loginTime:" + loginTime);
                    if (NetworkUtil.compareTime(book.InsertTime, loginTime) > 0) {
                        if (NetworkUtil.compareTime(book.UpdateTime, book.InsertTime) > 0) {
                            holder.status.setVisibility(View.VISIBLE);
                            holder.status.setImageResource(R.drawable.shelf_ud);
                        }
                    } else {
                        if (NetworkUtil.compareTime(book.UpdateTime, loginTime) > 0) {
                            holder.status.setVisibility(View.VISIBLE);
                            holder.status.setImageResource(R.drawable.shelf_ud);
                        }
                    }
                }
            } else if (!"0".equals(discountRemain)) {// free out discount in
                XXSYBookShelfFragmentNew.isShelfLoaded = true;
                String[] temp = discountRemain.split("-");
                holder.status.setVisibility(View.GONE);
                holder.countdown.setVisibility(View.VISIBLE);

                // This is the same unit cascade as the free countdown, but it is prefixed with the
                // book's DiscountInfo text instead of the fixed free label.
                if (Integer.valueOf(temp[0]) > 0) {
                    holder.countdown.setText(book.DiscountInfo + "        剩余" + temp[0] + "天");
                } else if (Integer.valueOf(temp[1]) > 9) {
                    holder.countdown.setText(book.DiscountInfo + "    剩余" + temp[1] + "小时");
                } else if (Integer.valueOf(temp[1]) > 0) {
                    holder.countdown.setText(book.DiscountInfo + "        剩余" + temp[1] + "小时");
                } else if (Integer.valueOf(temp[2]) > 9) {
                    holder.countdown.setText(book.DiscountInfo + "    剩余" + temp[2] + "分钟");
                } else if (Integer.valueOf(temp[2]) > 1) {
                    holder.countdown.setText(book.DiscountInfo + "        剩余" + temp[2] + "分钟");
                } else {
                    holder.countdown.setText(book.DiscountInfo + "        即将结束");
                }
                if (!TextUtils.isEmpty(book.readTime)) {
                    if (NetworkUtil.compareTime(book.UpdateTime, book.readTime) > 0) {
                        holder.status.setVisibility(View.VISIBLE);
                        holder.status.setImageResource(R.drawable.shelf_ud);
                    }
                } else {
                    String loginTime = UserSession.getLoginTime();
                    Logger.debug(logConfig, "loginTime:" + loginTime);
                    if (NetworkUtil.compareTime(book.InsertTime, loginTime) > 0) {
                        if (NetworkUtil.compareTime(book.UpdateTime, book.InsertTime) > 0) {
                            holder.status.setVisibility(View.VISIBLE);
                            holder.status.setImageResource(R.drawable.shelf_ud);
                        }
                    } else {
                        if (NetworkUtil.compareTime(book.UpdateTime, loginTime) > 0) {
                            holder.status.setVisibility(View.VISIBLE);
                            holder.status.setImageResource(R.drawable.shelf_ud);
                        }
                    }
                }
            } else {
                // With no countdown, each path explicitly sets the status badge to visible or
                // gone, because this branch does not hide it beforehand the way the countdown
                // branches do.
                holder.countdown.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(book.readTime)) {
                    if (NetworkUtil.compareTime(book.UpdateTime, book.readTime) > 0) {
                        holder.status.setVisibility(View.VISIBLE);
                        holder.status.setImageResource(R.drawable.shelf_ud);
                    } else {
                        holder.status.setVisibility(View.GONE);
                    }
                } else {
                    String loginTime = UserSession.getLoginTime();
                    Logger.debug(logConfig, "loginTime:" + loginTime);
                    if (NetworkUtil.compareTime(book.InsertTime, loginTime) > 0) {
                        if (NetworkUtil.compareTime(book.UpdateTime, book.InsertTime) > 0) {
                            holder.status.setVisibility(View.VISIBLE);
                            holder.status.setImageResource(R.drawable.shelf_ud);
                        } else {
                            holder.status.setVisibility(View.GONE);
                        }
                    } else {
                        if (NetworkUtil.compareTime(book.UpdateTime, loginTime) > 0) {
                            holder.status.setVisibility(View.VISIBLE);
                            holder.status.setImageResource(R.drawable.shelf_ud);
                        } else {
                            holder.status.setVisibility(View.GONE);
                        }
                    }
                }

            }
            // In edit mode the checkbox shows the book's bookSelected flag, and the shadow is
            // selected exactly when the book is not. Outside edit mode the checkbox is hidden and
            // cleared so a recycled cell shows no leftover tick.
            if (editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                if (book.bookSelected) {
                    holder.coverShadow.setSelected(false);
                    holder.checkBox.setChecked(true);
                } else {
                    holder.coverShadow.setSelected(true);
                    holder.checkBox.setChecked(false);
                }

            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.checkBox.setChecked(false);

                holder.coverShadow.setSelected(false);
            }
        }

        return view;
    }

    /**
     * Shows the covers of one folder's books inside the folder tile. A new instance is created on
     * every bind of a folder cell, so each bind queries the data manager again and re-sorts the
     * result.
     */
    private class FolderGridAdapter extends BaseAdapter{

        ArrayList<Entity.Book> folderBooks = new ArrayList<Entity.Book>();
        SharedPreferences prefs = activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
        int sortType = 0;

        public FolderGridAdapter(String folderName){
            // The stored sort type is passed to sortBooks, so folder contents follow the same
            // ordering rules: 0, 1 or 2, with any other value leaving the data manager's order.
            sortType = SettingStore.getSortType();
            Logger.debug(logConfig, "userid:"+UserSession.getUserId(activity)+";folderName:"+folderName);
            folderBooks = AppGlobals.getDataManager().getFolderBooks(folderName, UserSession.getUserId(activity));
            // A null result from the data manager leaves an empty list, so getCount returns 0 and
            // the folder shows only its blank cover.
            if(folderBooks == null) {
                folderBooks = new ArrayList<Entity.Book>();
                return;
            }
            sortBooks(sortType, folderBooks);
        }

        @Override
        public Entity.Book getItem(int position) {
            return folderBooks.get(position);
        }

        @Override
        public int getCount() {
            // Caps the preview at four covers. A folder with 7 books shows 4, and one with 3 shows
            // 3.
            return folderBooks.size()<=4?folderBooks.size():4;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FolderGridHolder holder;
            View view;
            if (convertView == null) {
                holder = new FolderGridHolder();
                view = activity.getLayoutInflater().inflate(R.layout.book_folder_gridview_list_item, null);
                holder.cover = (RoundedImageView) view.findViewById(R.id.cover);

                // Each preview cover is half the tile width and 1.28 times as tall as it is wide.
                // For example, a width of 200 gives 100 by 128.
                int coverWidth = (int)(BookCityLayout.columnCountA/2.0);
                int coverHeight = (int)(coverWidth*1.28);
                Logger.debug(logConfig,
                        "FavListAdapter: FolderGridViewAdapter: width；"+coverWidth+";height:"+coverHeight);
                RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(coverWidth, coverHeight);
                holder.cover.setLayoutParams(coverParams);
                view.setTag(holder);

            }else{
                view = convertView;
                holder = (FolderGridHolder) view.getTag();
            }

            Entity.Book book = folderBooks.get(position);

            try {
                // Unlike the book tiles, an empty CoverImage gets no default cover here; the URL
                // is passed to the loader as it is.
                ImageUtils.doLoadImageUrl(holder.cover, book.CoverImage);
            } catch (Exception e) {
                Logger.error(logConfig,
                        "Display image failed");
            }
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * All preview cells are disabled, so the nested grid does not react to item clicks.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }
    }

    /**
     * Holds the single cover view of a preview cell, cached as that cell's tag.
     */
    public class FolderGridHolder{
        public RoundedImageView cover;
    }

    /**
     * Caches a cell's child views together with the book and position it last showed. Which view
     * fields are non-null depends on whether the cell was inflated as a folder or as a book.
     */
    public class BookViewHolder {
        public RoundedImageView cover;
        public ImageView status;
        public ImageView top;
        public TextView name;
        public TextView coverShadow;
        public CheckBox checkBox;
        public TextView countdown;
        public View leftDivide;
        public RelativeLayout coverParent;
        /**
         * Refreshed on every bind, so code that reads the holder through a cell's tag sees the
         * item currently shown there.
         */
        public Entity.Book book;
        public int position;
        public LinearLayout rootLayout;
        public FrameLayout folderCheckParent;
        public ImageView folderBox;
        public TextView checkDigital;
        public GridView folderGridView;
    }
}
