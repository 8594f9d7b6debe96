/*
 * Backs a bookshelf list in which each row is either a folder or a single book, and picks the row
 * layout from the item's isFolder flag. Callers pass the book list to setData together with an
 * edit flag. getView then inflates one of two layouts, caches its child views in an ItemHolder
 * stored as the row's tag, and binds the current item on every call. A folder row embeds a grid
 * whose FolderGridAdapter loads that folder's books, sorts them with sortBooks by the stored sort
 * type and shows at most four covers. Click handlers read the row view from their tag and pass it
 * to the registered listeners; the row's tag in turn holds the ItemHolder with the bound book.
 */
package com.nornenix.bookshelf;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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
import com.nornenix.bookread.BookMarkController;
import com.nornenix.bookshelf.XXSYBookShelfFragmentNew;
import com.nornenix.bookshelf.InsertTimeComparator;
import com.nornenix.bookshelf.ReadTimeComparator;
import com.nornenix.bookshelf.UpdateTimeComparator;
import com.nornenix.bookshelf.views.BookItemClickListener;
import com.nornenix.bookshelf.views.BookViewClickListener;
import com.nornenix.SettingStore;
import com.nornenix.UserSession;
import com.nornenix.Logger;
import com.nornenix.Logger.LogConfig;
import com.nornenix.NetworkUtil;
import com.nornenix.bookshelf.adapter.ItemAdapter;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookShelfAdapter6 extends BaseAdapter {
    private Activity activity;
    /**
     * The list the adapter binds from. setData refills it in place or replaces it with an empty
     * list, and getCount, getItem and getView all index into it.
     */
    private ArrayList<Entity.Book> books = new ArrayList<Entity.Book>();
    /**
     * Filled once in the constructor from the data manager, for the session user's Id.
     */
    private List<Entity.BookFolder> folders = new ArrayList<Entity.BookFolder>();
    private Entity.User user;
    /**
     * These are the values getItemViewType returns. They must stay within 0 to
     * getViewTypeCount()-1, that is 0 and 1, so that the list recycles folder rows only into
     * folder rows and book rows only into book rows.
     */
    private final int folderViewType = 0;
    private final int bookViewType = 1;
    /**
     * Set only through setData. It switches every row between selection controls and the more
     * button.
     */
    private boolean editMode;
    private BookViewClickListener bookViewClickListener;
    private BookItemClickListener itemClickListener;

    private int shelfIcons[] = new int[] { R.drawable.shelf_zk1, R.drawable.shelf_zk2, R.drawable.shelf_zk3,
            R.drawable.shelf_zk4, R.drawable.shelf_zk5, R.drawable.shelf_zk6, R.drawable.shelf_zk7, R.drawable.shelf_zk8,
            R.drawable.shelf_zk9 };
    /**
     * Shared by this adapter and FolderGridAdapter. It tags log lines with the simple class name
     * and reports DEBUG as its level.
     */
    private static final LogConfig logConfig = new LogConfig() {
        @Override
        public String tag() {
            return BookShelfAdapter6.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return Logger.DEBUG;
        }
    };

    /**
     * Clears selection state on the list passed in, which shadows the field, so to clear the
     * shelf's own rows the caller passes the same list it gave to setData. Null entries are
     * skipped. For every other entry both selectedSize, which folder rows show as a count, and
     * isChecked are reset.
     */
    public void resetSelection(ArrayList<Entity.Book> books) {
        for (int i = 0; i < books.size(); i++) {
            if (books.get(i) != null) {
                books.get(i).selectedSize = 0;
                books.get(i).isChecked = false;
            }
        }
    }

    public void setItemClickListener(BookItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public Entity.Book getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount()-1, as
        // ArrayList.get does.
        return books.get(position);
    }

    /**
     * Reads the current user once. That user must not be null, because its Id is dereferenced
     * immediately to load the user's folders.
     */
    public BookShelfAdapter6(Activity activity) {
        super();
        this.activity = activity;
        this.user = UserSession.getCurrentUser();
        folders = AppGlobals.getDataManager().getFolders(user.Id);

    }

    /**
     * A null list replaces the field with a fresh empty list, so getCount returns 0. Otherwise the
     * contents are copied into the existing list, and later edits to the caller's list do not show
     * up here. No change notification is sent from this method, so the caller refreshes the list
     * view afterwards.
     */
    public void setData(ArrayList<Entity.Book> data, boolean editMode) {
        this.editMode = editMode;
        if (data == null) {
            books = new ArrayList<Entity.Book>();
        } else {
            books.clear();
            books.addAll(data);
        }
    }

    public void setBookViewClickListener(BookViewClickListener listener) {
        this.bookViewClickListener = listener;
    }

    @Override
    public int getCount() {
        return books.size();
    }

    /**
     * Sorts the given list in place: type 0 by insert time, 1 by update time, 2 by read time; any
     * other value leaves it untouched. If Collections.sort throws, the legacy merge-sort property
     * is set and ItemAdapter.insertionSort is tried with the same comparator. A failure there is
     * caught and dropped: an Exception for types 0 and 1, any Throwable for type 2.
     */
    public void sortBooks(int sortType, ArrayList<Entity.Book> books) {
        switch (sortType) {
            case 0:
                try {
                    Collections.sort(books, new InsertTimeComparator());
                } catch (Exception e) {
                    try {
                        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                        ItemAdapter.insertionSort(books, new InsertTimeComparator());
                    } catch (Exception e2) {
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
                    } catch (Exception e2) {
                    }
                }
                break;
            case 2:
                try {
                    Collections.sort(books, new ReadTimeComparator());
                } catch (Exception e) {
                    try {
                        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                        ItemAdapter.insertionSort(books, new ReadTimeComparator());
                    } catch (Throwable e2) {
                    }
                }
                break;
        }
    }

    /**
     * Two layouts, folder and book. This count must match the distinct values getItemViewType
     * returns, or recycled views could reach the wrong branch of getView and fail the ItemHolder
     * field lookups.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Folders are entries in the same book list, flagged with isFolder. The item at the
        // position must be non-null.
        if (this.getItem(position).isFolder) {
            return folderViewType;
        } else {
            return bookViewType;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the child views of one row so that getView looks them up only at inflation. Folder
     * rows fill folderClick, folderListClick, folderGridView and checkNumber. Book rows fill
     * bookStatus, checkBox, bookCountdown, txtUpdate and bookUpdateChapter. Fields that belong
     * only to the other layout stay null.
     */
    public class ItemHolder {
        public int position;
        public Entity.Book book;
        public ImageView coverImg;
        public ImageView bookStatus;
        public ImageView bookTop;
        public CheckBox checkBox; // 复选按钮，用来给用户选择书籍序列
        public TextView bookName;
        public TextView bookCountdown;
        public TextView readRecord;
        public TextView bookUpdateChapter;
        public LinearLayout bookInfoLayout;
        public RelativeLayout coverLayout;
        public LinearLayout itemMore;
        public TextView itemMoreClick;
        public TextView txtUpdate;

        public TextView folderClick;
        public TextView folderListClick;
        public GridView folderGridView;
        public TextView checkNumber;

    }

    /**
     * Row cache for the folder grid, holding only the cover image view.
     */
    public class CoverHolder {
        public RoundedImageView cover;
    }

    /**
     * Feeds the small cover grid inside a folder row. Its constructor queries the data manager
     * once for the books filed under the folder name for the current user id, sorts them with the
     * outer sortBooks, and the adapter then serves at most four of them.
     */
    private class FolderGridAdapter extends BaseAdapter {

        ArrayList<Entity.Book> folderBooks = new ArrayList<Entity.Book>();
        /**
         * Read when the adapter is created. A change to the stored sort type therefore shows only
         * after the folder row is bound again and a new adapter is built.
         */
        int sortType = SettingStore.getSortType();

        public FolderGridAdapter(String folderName) {
            super();

            Logger.info(logConfig,
                    "userid:" + UserSession.getUserId(activity) + ";folderName:" + folderName);
            folderBooks = AppGlobals.getDataManager().getBooksInFolder(folderName,
                    UserSession.getUserId(activity));
            // A null result becomes an empty list, so getCount returns 0. Only a non-null list is
            // sorted.
            if (folderBooks == null) {
                folderBooks = new ArrayList<Entity.Book>();
            } else {
                sortBooks(sortType, folderBooks);

            }
        }

        /**
         * Every cell reports itself disabled, so the grid does not treat its cells as selectable
         * or clickable items.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public Entity.Book getItem(int position) {
            return folderBooks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caps the grid at four cells: 7 books give 4, 3 give 3, none give 0. getView therefore
         * only sees positions 0 to 3.
         */
        @Override
        public int getCount() {
            if (folderBooks.size() <= 4) {
                return folderBooks.size();
            }
            return 4;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CoverHolder holder;
            View rowView;
            if (convertView == null) {
                holder = new CoverHolder();
                rowView = activity.getLayoutInflater().inflate(
                        R.layout.book_folder_gridview_list_item, null);
                holder.cover = (RoundedImageView) rowView.findViewById(R.id.cover);
                // Each cover is half of BookCityLayout.columnCountB wide, truncated, and 1.233
                // times that width high, truncated again. For example, 300 gives w = 150 and
                // height = (int) 184.95 = 184.
                int w = (int) (BookCityLayout.columnCountB / 2.0);
                int height = (int) (w * 1.233);

                Logger.info(logConfig, "FavListAdapter: FolderGridViewAdapter: width；" + w
                        + ";height:" + height);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, height);
                holder.cover.setLayoutParams(layoutParams);

                // The holder is created and sized only on first inflation. Recycled cells keep
                // their size and get only a new image.
                rowView.setTag(holder);
            } else {
                holder = (CoverHolder) convertView.getTag();
                rowView = convertView;
            }

            Entity.Book item = folderBooks.get(position);
            // Image load errors are logged and swallowed, and the cell is still returned.
            try {
                ImageUtils.doLoadImageUrl(holder.cover, item.CoverImage);
            } catch (Exception e) {
                Logger.error(logConfig, "Display image failed");
            }
            return rowView;
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ItemHolder holder;
        View rowView;
        // A recycled convertView already carries an ItemHolder for the same view type, because
        // getViewTypeCount and getItemViewType keep folder and book rows in separate recycle
        // pools.
        if (convertView == null) {

            holder = new ItemHolder();

            if (getItemViewType(position) == folderViewType) {

                // Inflated against parent without attaching it. The book branch below inflates
                // with a null parent instead.
                rowView = activity.getLayoutInflater().inflate(R.layout.book_folder_list_item,
                        parent, false);

                holder.folderClick = (TextView) rowView.findViewById(R.id.folder_click);
                holder.coverImg = (ImageView) rowView.findViewById(R.id.cover_img);
                holder.bookName = (TextView) rowView.findViewById(R.id.book_name);
                holder.checkNumber = (TextView) rowView.findViewById(R.id.check_numble);
                holder.folderGridView = (GridView) rowView.findViewById(R.id.folder_gridview);
                holder.readRecord = (TextView) rowView.findViewById(R.id.book_record);

                holder.folderListClick = (TextView) rowView.findViewById(R.id.folder_list_click);

                holder.bookInfoLayout = (LinearLayout) rowView.findViewById(R.id.book_info_layout);
                holder.coverLayout = (RelativeLayout) rowView.findViewById(R.id.cover_layout);

                holder.bookTop = (ImageView) rowView.findViewById(R.id.book_top);
                holder.itemMore = (LinearLayout) rowView.findViewById(R.id.item_more);
                holder.itemMoreClick = (TextView) rowView.findViewById(R.id.item_more_click);
                // The more button reports the row view held in its tag, with 1 for a folder row.
                // The book branch sends 0, which lets the listener tell the two kinds apart. The
                // row's own tag holds the ItemHolder with the bound book.
                holder.itemMoreClick.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            View itemView = (View) v.getTag();
                            itemClickListener.onItemMoreClick(itemView, 1);
                        }
                    }
                });
                holder.itemMoreClick.setTag(rowView);

                // These sizes are raw pixels from BookCityLayout.
                holder.bookName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbWidthA);
                holder.readRecord.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbWidthB);

                // The cover image, the click overlay and the grid share one parameter set,
                // BookCityLayout.columnCountB by pagePaddingA, with no placement rules. The three
                // views therefore stack at the same size and position inside their RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(BookCityLayout.columnCountB,
                        BookCityLayout.pagePaddingA);
                holder.coverImg.setLayoutParams(layoutParams);
                holder.folderClick.setLayoutParams(layoutParams);
                holder.folderGridView.setLayoutParams(layoutParams);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                        BookCityLayout.columnCountB, LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.coverLayout.setLayoutParams(layoutParams2);

                // Width 0 with weight 1 lets the info column take the space left beside the cover.
                // It is offset by dpSubtitleSize from the left and from the top.
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams3.weight = 1;
                layoutParams3.setMargins(BookCityLayout.dpSubtitleSize, BookCityLayout.dpSubtitleSize,
                        0, 0);
                holder.bookInfoLayout.setLayoutParams(layoutParams3);

                // A tap or long tap on folderClick or folderListClick forwards the row view to
                // bookViewClickListener. The long-click handlers return true even when no listener
                // is set, so the long press is always consumed.
                holder.folderClick.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (bookViewClickListener != null) {
                            View view = (View) v.getTag();
                            bookViewClickListener.onViewClick(view);
                        }
                    }
                });

                holder.folderListClick.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (bookViewClickListener != null) {
                            View view = (View) v.getTag();
                            bookViewClickListener.onViewClick(view);
                        }
                    }
                });

                holder.folderClick.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (bookViewClickListener != null) {
                            View view = (View) v.getTag();
                            bookViewClickListener.onViewLongClick(view);
                        }
                        return true;
                    }
                });

                holder.folderListClick.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (bookViewClickListener != null) {
                            View view = (View) v.getTag();
                            bookViewClickListener.onViewLongClick(view);
                        }
                        return true;
                    }
                });

                // Ties both click views back to their row; the handlers above read the row through
                // getTag.
                holder.folderClick.setTag(rowView);
                holder.folderListClick.setTag(rowView);

            } else {

                // Book rows inflate with a null parent, so the list assigns their layout
                // parameters when the row is attached.
                rowView = activity.getLayoutInflater().inflate(R.layout.shelf_list_item, null);

                holder.coverImg = (ImageView) rowView.findViewById(R.id.cover_img);
                holder.bookStatus = (ImageView) rowView.findViewById(R.id.book_status);
                holder.bookName = (TextView) rowView.findViewById(R.id.book_name);
                holder.bookCountdown = (TextView) rowView.findViewById(R.id.book_countdown);
                holder.txtUpdate = (TextView) rowView.findViewById(R.id.txt_update);
                holder.readRecord = (TextView) rowView.findViewById(R.id.read_record);
                holder.bookUpdateChapter = (TextView) rowView.findViewById(R.id.book_update_chapter);
                holder.checkBox = (CheckBox) rowView.findViewById(R.id.list_checkBox);

                holder.coverLayout = (RelativeLayout) rowView.findViewById(R.id.cover_parent);
                holder.bookInfoLayout = (LinearLayout) rowView.findViewById(R.id.book_info_layout);
                holder.bookTop = (ImageView) rowView.findViewById(R.id.book_top);
                holder.itemMore = (LinearLayout) rowView.findViewById(R.id.item_more);
                holder.itemMoreClick = (TextView) rowView.findViewById(R.id.item_more_click);
                holder.itemMoreClick.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            View itemView = (View) v.getTag();
                            itemClickListener.onItemMoreClick(itemView, 0);
                        }

                    }
                });
                holder.itemMoreClick.setTag(rowView);

                holder.bookName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbWidthA);
                holder.bookCountdown.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.tinyGap);
                holder.readRecord.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbWidthB);
                holder.bookUpdateChapter.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbWidthB);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(BookCityLayout.columnCountB,
                        BookCityLayout.pagePaddingA);
                holder.coverImg.setLayoutParams(layoutParams);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                        BookCityLayout.columnCountB, LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.coverLayout.setLayoutParams(layoutParams2);

                // Width 0, weight 1 and full height, centred vertically, with only a left margin
                // of dpSubtitleSize.
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams3.weight = 1;
                layoutParams3.gravity = Gravity.CENTER_VERTICAL;
                layoutParams3.setMargins(BookCityLayout.dpSubtitleSize, 0, 0, 0);
                holder.bookInfoLayout.setLayoutParams(layoutParams3);
            }
            // The holder is stored on the row so that the recycle branch below can fetch it
            // instead of looking up the child views again.
            rowView.setTag(holder);

        } else {
            holder = (ItemHolder) convertView.getTag();
            rowView = convertView;
        }

        Entity.Book item = getItem(position);
        // book and position are rewritten on every bind. Handlers that read the row's tag then see
        // the row's current book, not the one it was inflated for.
        holder.book = item;
        holder.position = position;
        // The title is set for both row types, since both layouts provide book_name.
        holder.bookName.setText(item.Title);
        // Logs the position together with the last valid index, getCount() - 1.
        Logger.debug(logConfig, "getView: pos:" + position + ",allsize:" + (getCount() - 1));
        if (getItemViewType(position) == folderViewType) {

            // A non-empty TopDate shows the bookTop image. Both visibilities are set on every bind
            // so that a recycled row does not keep the previous item's state.
            if (!TextUtils.isEmpty(item.TopDate)) {
                holder.bookTop.setVisibility(View.VISIBLE);
            } else {
                holder.bookTop.setVisibility(View.GONE);
            }

            // The count text comes from item.size, not from the number of books that
            // FolderGridAdapter loads.
            holder.readRecord.setText("作品数：" + item.size + "本");
            // The cover slot gets a plain drawable. The cover pictures come from the grid laid
            // over it at the same size.
            holder.coverImg.setImageResource(R.drawable.white);
            // The grid adapter is built from the folder title on every bind and loads that
            // folder's books itself.
            FolderGridAdapter adapter = new FolderGridAdapter(item.Title);
            holder.folderGridView.setAdapter(adapter);
            // In edit mode the badge shows selectedSize and is hidden at zero. Counts above 99 get
            // smaller bold text: 120 uses sp(7) bold, 5 uses sp(9) regular. The more button is
            // hidden while editing and shown otherwise.
            if (editMode) {
                if (item.selectedSize > 0) {
                    holder.checkNumber.setVisibility(View.VISIBLE);

                    if (item.selectedSize > 99) {
                        holder.checkNumber.setTextSize(NetworkUtil.sp(7));
                        holder.checkNumber.setTypeface(Typeface.DEFAULT_BOLD);
                    } else {
                        holder.checkNumber.setTextSize(NetworkUtil.sp(9));
                        holder.checkNumber.setTypeface(Typeface.DEFAULT);
                    }
                    holder.checkNumber.setText("" + item.selectedSize);

                } else {
                    holder.checkNumber.setVisibility(View.GONE);
                }
                holder.itemMore.setVisibility(View.GONE);
                holder.itemMoreClick.setVisibility(View.GONE);
            } else {
                holder.checkNumber.setVisibility(View.GONE);
                holder.itemMore.setVisibility(View.VISIBLE);
                holder.itemMoreClick.setVisibility(View.VISIBLE);

            }
        } else {

            // An empty CoverImage falls back to the URL that NetworkUtil builds from the book Id.
            // Load errors are only logged, and binding continues.
            try {
                String imageUrl = TextUtils.isEmpty(item.CoverImage) ? NetworkUtil
                        .getCoverUrl(item.Id) : item.CoverImage;
                ImageUtils.doLoadImageUrl(holder.coverImg, imageUrl);
            } catch (Exception e) {
                Logger.error(logConfig, "Display image failed");
            }

            if (!TextUtils.isEmpty(item.TopDate)) {
                holder.bookTop.setVisibility(View.VISIBLE);
            } else {
                holder.bookTop.setVisibility(View.GONE);
            }

            // Looks up the bookmark for this book and the current user. A null result means the
            // book has none.
            Entity.BookMarkInfo bookMarkInfo = BookMarkController.getBookMarkByArgs(item.Id, "1",
                    UserSession.getUserId(activity));

            {
                // With no bookmark the row shows the first literal. If the bookmark's chapterId
                // equals the book's ChapterId and ChapterName is non-empty, the book's own chapter
                // name is shown; otherwise the bookmark's chapterName is. When a bookmark exists
                // its chapterId must be non-null.
                String recordStr = bookMarkInfo == null ? "未读" : (bookMarkInfo.chapterId
                        .equals(item.ChapterId)
                        && !TextUtils.isEmpty(item.ChapterName) ? ("阅读至："
                        + item.ChapterName
                ) : ("阅读至：" + bookMarkInfo.chapterName
                ));

                holder.readRecord.setText(recordStr);
                // The prefix depends on whether Status equals the literal tested here. A null
                // ChapterName gives an empty suffix instead of the text null.
                if ("已完成".equals(item.Status)) {
                    holder.bookUpdateChapter.setText("已完结："
                            + (item.ChapterName != null ? item.ChapterName : ""));
                } else {
                    holder.bookUpdateChapter.setText("更新至："
                            + (item.ChapterName != null ? item.ChapterName : ""));
                }

                // formatCountdown returns the string 0 when there is nothing to count down;
                // otherwise it returns dash-separated numeric fields. An active free-period
                // countdown takes precedence over a discount countdown, and only one of them is
                // shown.
                String freeCountdown = NetworkUtil.formatCountdown(item.FreeFinishedDate);
                String discountCountdown = NetworkUtil.formatCountdown(item.DiscountFinishedDate);
                if (!"0".equals(freeCountdown)) { // 限免

                    // The fields are tested in order. The first field is shown if above 0, then
                    // the second, then the third, and the final text appears when the third is 1
                    // or less. For 0-5-30 the first is 0 and the second is 5, not above 9 but
                    // above 0, so the second is shown; 0-0-1 reaches the last branch. Values above
                    // 9 get fewer spaces than single digits. Every field must parse as an int.
                    String split[] = freeCountdown.split("-");
                    // Any row with an active countdown sets this static flag on the fragment.
                    XXSYBookShelfFragmentNew.isShelfLoaded = true;
                    Logger.info(logConfig, "CountDownTimer: true");
                    holder.bookCountdown.setVisibility(View.VISIBLE);
                    holder.txtUpdate.setVisibility(View.GONE);
                    holder.bookStatus.setVisibility(View.GONE);

                    if (Integer.parseInt(split[0]) > 0) {

                        holder.bookCountdown.setText("限免       " + "剩余" + split[0] + "天");

                    } else if (Integer.parseInt(split[1]) > 9) {

                        holder.bookCountdown.setText("限免    " + "剩余" + split[1] + "小时");

                    } else if (Integer.parseInt(split[1]) > 0) {

                        holder.bookCountdown.setText("限免      " + "剩余" + split[1] + "小时");

                    } else if (Integer.parseInt(split[2]) > 9) {

                        holder.bookCountdown.setText("限免    " + "剩余" + split[2] + "分钟");

                    } else if (Integer.parseInt(split[2]) > 1) {

                        holder.bookCountdown.setText("限免      " + "剩余" + split[2] + "分钟");

                    } else {
                        holder.bookCountdown.setText("限免      " + "即将结束");

                    }

                    // 同步阅读大小红点
                    if (!TextUtils.isEmpty(item.readTime)) {
                        // bookStatus was hidden above, so these checks can only turn it on. With a
                        // recorded read time, the image shows when compareTime of UpdateTime
                        // against readTime is positive.
                        if (NetworkUtil.compareTime(item.UpdateTime, item.readTime) > 0) {
                            holder.bookStatus.setVisibility(View.VISIBLE);
                            holder.bookStatus.setImageResource(R.drawable.shelf_ud);
                        }
                    } else {
                        // Without a read time, the login time is the reference. A book inserted
                        // after login compares UpdateTime with InsertTime; any other book compares
                        // UpdateTime with the login time.
                        String loginTime = UserSession.getLoginTime();
                        Logger.info(logConfig, "loginTime:" + loginTime);
                        if (NetworkUtil.compareTime(item.InsertTime, loginTime) > 0) {
                            if (NetworkUtil.compareTime(item.UpdateTime, item.InsertTime) > 0) {
                                holder.bookStatus.setVisibility(View.VISIBLE);
                                holder.bookStatus.setImageResource(R.drawable.shelf_ud);
                            }
                        } else {
                            if (NetworkUtil.compareTime(item.UpdateTime, loginTime) > 0) {
                                holder.bookStatus.setVisibility(View.VISIBLE);
                                holder.bookStatus.setImageResource(R.drawable.shelf_ud);
                            }
                        }
                    }

                } else if (!"0".equals(discountCountdown)) { // 优惠活动

                    // The same field rules as the free-period branch apply here, with the book's
                    // DiscountInfo as the leading text instead of a fixed label.
                    XXSYBookShelfFragmentNew.isShelfLoaded = true;
                    String split[] = discountCountdown.split(
                            "-");
                    holder.bookStatus.setVisibility(View.GONE);
                    holder.bookCountdown.setVisibility(View.VISIBLE);
                    holder.txtUpdate.setVisibility(View.GONE);
                    if (Integer.parseInt(split[0]) > 0) {

                        holder.bookCountdown.setText(item.DiscountInfo + "      "
                                + "剩余" + split[0] + "天");

                    } else if (Integer.parseInt(split[1]) > 9) {

                        holder.bookCountdown.setText(item.DiscountInfo + "    " + "剩余"
                                + split[1] + "小时");
                    } else if (Integer.parseInt(split[1]) > 0) {

                        holder.bookCountdown.setText(item.DiscountInfo + "      "
                                + "剩余" + split[1] + "小时");
                    } else if (Integer.parseInt(split[2]) > 9) {

                        holder.bookCountdown.setText(item.DiscountInfo + "    " + "剩余"
                                + split[2] + "分钟");
                    } else if (Integer.parseInt(split[2]) > 1) {

                        holder.bookCountdown.setText(item.DiscountInfo + "      "
                                + "剩余" + split[2] + "分钟");
                    } else {
                        holder.bookCountdown.setText(item.DiscountInfo + "      "
                                + "即将结束");
                    }
                    // 同步阅读大小红点
                    if (!TextUtils.isEmpty(item.readTime)) {
                        // The same update-image rule as in the free-period branch, based on the
                        // read time or else the login time.
                        if (NetworkUtil.compareTime(item.UpdateTime, item.readTime) > 0) {
                            holder.bookStatus.setVisibility(View.VISIBLE);
                            holder.bookStatus.setImageResource(R.drawable.shelf_ud);
                        }
                    } else {
                        String loginTime = UserSession.getLoginTime();
                        Logger.info(logConfig, "loginTime:" + loginTime);
                        if (NetworkUtil.compareTime(item.InsertTime, loginTime) > 0) {
                            if (NetworkUtil.compareTime(item.UpdateTime, item.InsertTime) > 0) {
                                holder.bookStatus.setVisibility(View.VISIBLE);
                                holder.bookStatus.setImageResource(R.drawable.shelf_ud);
                            }
                        } else {
                            if (NetworkUtil.compareTime(item.UpdateTime, loginTime) > 0) {
                                holder.bookStatus.setVisibility(View.VISIBLE);
                                holder.bookStatus.setImageResource(R.drawable.shelf_ud);
                            }
                        }
                    }

                } else {
                    // With no countdown, update state is shown through txtUpdate instead of the
                    // bookStatus image, using the same read-time and login-time comparisons. Each
                    // path sets txtUpdate explicitly, since the row may be recycled.
                    holder.bookCountdown.setVisibility(View.GONE);
                    holder.bookStatus.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(item.readTime)) {
                        if (NetworkUtil.compareTime(item.UpdateTime, item.readTime) > 0) {
                            holder.txtUpdate.setVisibility(View.VISIBLE);
                        } else {
                            holder.txtUpdate.setVisibility(View.GONE);
                        }
                    } else {
                        String loginTime = UserSession.getLoginTime();
                        Logger.info(logConfig, "loginTime:" + loginTime);
                        if (NetworkUtil.compareTime(item.InsertTime, loginTime) > 0) {
                            if (NetworkUtil.compareTime(item.UpdateTime, item.InsertTime) > 0) {
                                holder.txtUpdate.setVisibility(View.VISIBLE);
                            } else {
                                holder.txtUpdate.setVisibility(View.GONE);
                            }
                        } else {
                            if (NetworkUtil.compareTime(item.UpdateTime, loginTime) > 0) {
                                holder.txtUpdate.setVisibility(View.VISIBLE);
                            } else {
                                holder.txtUpdate.setVisibility(View.GONE);
                            }
                        }
                    }
                }

            }

            // In edit mode the checkbox mirrors item.bookSelected and the more button is hidden.
            // Otherwise the checkbox is hidden and reset to unchecked, so a recycled row starts
            // clear.
            if (editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(item.bookSelected);
                holder.itemMore.setVisibility(View.GONE);
                holder.itemMoreClick.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.itemMore.setVisibility(View.VISIBLE);
                holder.itemMoreClick.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(false);
            }
        }
        return rowView;

    }
}
