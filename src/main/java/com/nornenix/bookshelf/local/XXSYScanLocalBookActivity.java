/*
 * Scans device storage for txt, epub and umd files on a background thread, lists them grouped by
 * file age, by first letter or by size, and lets the user tick rows and save them as books.
 * ScanTool's callback fills scanItems and reports the start and end of the scan through sendMsg.
 * onHandleMessage then sorts the list by the stored order, and refreshList recounts the section
 * sizes that ScanListAdapter reads for headers before it rebinds. Ticks live in the adapter's
 * checkedMap, keyed by row index, while each ScanItem's imported flag and the importedCount field
 * decide which rows can still be ticked. Saving writes each chosen path to the LocalBook
 * preferences, which the next scan reads back to mark rows imported, and inserts the books through
 * mDBHelper off the main thread.
 */
package com.nornenix.bookshelf.local;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.app.base.XXSYActvityBase;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookshelf.local.view.AmazingListView;
import com.nornenix.bookshelf.local.view.SectionListAdapter;
import com.nornenix.filemanager.jni.JNIScanDirCallback;
import com.nornenix.filemanager.jni.ScanTool;
import com.nornenix.FileUtils;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.PinyinUtil;
import com.nornenix.ToastUtil;
import com.nornenix.view.BaseDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Serves as click listener for its own buttons and the sort dialog rows, as the format picker's
 * listener and as the list's item click listener, so taps on this screen reach onClick,
 * onFormatSelected or onItemClick.
 */
public class XXSYScanLocalBookActivity extends XXSYActvityBase implements FormatPopup.OnFormatSelectedListener, android.widget.AdapterView.OnItemClickListener {
    /**
     * Bottom dialog offering the three sort orders; building it also shows it, so showSortDialog
     * calls show() only when the dialog is opened again.
     */
    class SortDialog extends BaseDialog {

        public SortDialog(Context context) {
            super(context);
            setNavigationBar(true);
            setCanceledOnTouchOutside(true);
            // Skips showing while the activity is finishing; any failure from show() is printed
            // and swallowed, and the dialog stays built but hidden.
            try {
                if (!XXSYScanLocalBookActivity.this.isFinishing())
                    show();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        protected View getContentView() {
            return View.inflate(XXSYScanLocalBookActivity.this, R.layout.local_sorted_pop, null);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The window settings are best effort: an exception keeps the default placement, and
            // the view lookups below still run.
            try {
                Window window = getWindow();
                WindowManager m = XXSYScanLocalBookActivity.this.getWindowManager();
                window.setWindowAnimations(R.style.bottom_dialog_anim);

                Display d = m.getDefaultDisplay(); //为获取屏幕宽、高
                WindowManager.LayoutParams p = getWindow().getAttributes(); //获取对话框当前的参数值
                p.x = 0;
                p.y = m.getDefaultDisplay().getHeight();    //设置对话框左上角的坐标点
                p.width = d.getWidth();    //宽度设置为屏幕宽度
                getWindow().setAttributes(p);     //设置生效
            } catch (Exception e) {
            }

            // These three layouts are activity fields assigned only here, so they stay null until
            // the dialog is first created; their clicks go to the activity's onClick, which maps
            // each id to a pending sort type.
            azSortLayout = (LinearLayout) findViewById(R.id.az_sort);
            timeSortLayout = (LinearLayout) findViewById(R.id.time_sort);
            sizeSortLayout = (LinearLayout) findViewById(R.id.size_sort);

            azSortLayout.setOnClickListener(XXSYScanLocalBookActivity.this);
            timeSortLayout.setOnClickListener(XXSYScanLocalBookActivity.this);
            sizeSortLayout.setOnClickListener(XXSYScanLocalBookActivity.this);

        }
    }

    /**
     * Adapter for the scanned rows; its section methods read the activity's sortType and the
     * counts built by countTimeGroups or countLetters, so those counts must match the current
     * order of items whenever the list is drawn.
     */
    public class ScanListAdapter extends SectionListAdapter {

        /**
         * Its own list: setItems copies the references into it, so a later reorder of scanItems
         * does not show until setItems runs again, while flag changes on the shared ScanItem
         * objects show after notifyDataSetChanged.
         */
        private ArrayList<Entity.ScanItem> items = new ArrayList<Entity.ScanItem>();
        /**
         * Maps row index to ticked state; initChecked puts a key for every index, and getItemView
         * and the counting loops depend on that when they unbox get(i).
         */
        private HashMap<Integer, Boolean> checkedMap;

        public ArrayList<Entity.ScanItem> getItems() {
            return items;
        }

        public HashMap<Integer, Boolean> getCheckedMap() {
            return checkedMap;
        }

        /**
         * Null gives an empty list; in both cases every tick resets to false, so any call drops
         * the current selection.
         */
        public void setItems(ArrayList<Entity.ScanItem> items) {
            if (null == items)
                this.items = new ArrayList<Entity.ScanItem>();
            else {
                this.items.clear();
                this.items.addAll(items);
            }

            initChecked(this.items);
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
        public int getCount() {
            return items.size();
        }

        /**
         * Returns the first row of a section by adding up the sizes of the sections before it,
         * after clamping an out-of-range section. With four time groups counted {2, 3, 0, 5},
         * section 2 gives 2 + 3 = 5, and section 9 is clamped to 3 and gives 5 + 0 = 5.
         */
        @Override
        public int getPositionForSection(int section) {
            // Size order has no sections, so every section starts at row 0.
            if (sortType != XXSYScanLocalBookActivity.SORT_TIME && sortType != XXSYScanLocalBookActivity.SORT_NAME)
                return 0;

            int count = 0;
            int sections = sortType == XXSYScanLocalBookActivity.SORT_TIME ? timeGroupNames.length : letters.length;
            if (section <= 0)
                section = 0;
            else if (section >= sections) {
                section = sections - 1;
            }

            for (int i = 0; i < sections; i++) {
                if (section == i)
                    return count;

                count += sortType == XXSYScanLocalBookActivity.SORT_TIME ? timeGroupCounts[i] : letterCounts[i];
            }

            return 0;
        }

        /**
         * Walks the sections with a running start row and returns the first one whose range
         * [count, count + size) holds the position. With counts {2, 3, 0, 5}, position 4 falls in
         * [2, 5) and gives 1, position 5 passes the empty section 2 and gives 3, and a position
         * past the total falls back to 0.
         */
        @Override
        public int getSectionForPosition(int position) {
            if (sortType != XXSYScanLocalBookActivity.SORT_TIME && sortType != XXSYScanLocalBookActivity.SORT_NAME)
                return 0;

            int count = 0;
            int sections = sortType == XXSYScanLocalBookActivity.SORT_TIME ? timeGroupNames.length : letters.length;

            for (int i = 0; i < sections; i++) {
                int size = sortType == XXSYScanLocalBookActivity.SORT_TIME ? timeGroupCounts[i] : letterCounts[i];
                if (position >= count && position < (count + size)) {
                    return i;
                }

                count += size;
            }

            return 0;
        }

        /**
         * An empty array for size order; the time and name orders return the activity's arrays as
         * they are, so section indexes line up with timeGroupCounts and letterCounts.
         */
        @Override
        public Object[] getSections() {
            if (sortType == XXSYScanLocalBookActivity.SORT_SIZE)
                return new String[0];

            return sortType == XXSYScanLocalBookActivity.SORT_TIME ? timeGroupNames : letters;
        }

        /**
         * The pinned header shows the section of the given row on an opaque grey background, and
         * the alpha goes into the top byte of an otherwise black text colour: alpha 128 gives
         * 0x80000000, a half-transparent black.
         */
        @Override
        public void setPinnedHeaderAlpha(View header, int position,
                                         int alpha) {
            if (sortType == XXSYScanLocalBookActivity.SORT_TIME || sortType == XXSYScanLocalBookActivity.SORT_NAME) {
                TextView headerText = (TextView) header;
                headerText.setText(getSections()[getSectionForPosition(position)].toString());
                headerText.setBackgroundColor(0xffd5d5d5);
                headerText.setTextColor(alpha << 24 | 0x000000);
            }
        }

        /**
         * Shows a section title above a row only when displaySectionHeaders is set; the value
         * passed in goes through getSectionForPosition to pick the group name, and size order
         * hides the header view entirely.
         */
        @Override
        protected void bindHeader(View view, int sectionNumber, boolean displaySectionHeaders) {
            if (sortType == XXSYScanLocalBookActivity.SORT_TIME) {
                final TextView headerText = (TextView) view.findViewById(R.id.header);
                if (displaySectionHeaders) {
                    headerText.setVisibility(View.VISIBLE);
                    headerText.setText(timeGroupNames[getSectionForPosition(sectionNumber)]);
                } else {
                    headerText.setVisibility(View.GONE);
                }
            } else if (sortType == XXSYScanLocalBookActivity.SORT_NAME) {
                final TextView headerText = (TextView) view.findViewById(R.id.header);
                if (displaySectionHeaders) {
                    headerText.setVisibility(View.VISIBLE);
                    headerText.setText(letters[getSectionForPosition(sectionNumber)]);
                } else {
                    headerText.setVisibility(View.GONE);
                }
            } else {
                view.findViewById(R.id.header).setVisibility(View.GONE);
            }
        }

        @Override
        protected void onSectionDetached(int sectionNumber) {
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            // Holder pattern: a new row inflates the layout once and caches its child views in the
            // tag, and recycled rows reuse them.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.localbook_list_item, null);

                holder.icon = (ImageView) convertView.findViewById(R.id.fileicon);
                holder.nameText = (TextView) convertView.findViewById(R.id.filename);
                holder.dateText = (TextView) convertView.findViewById(R.id.filedate);
                holder.sizeText = (TextView) convertView.findViewById(R.id.filesize);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.file_checkBox);
                holder.importedText = (TextView) convertView.findViewById(R.id.file_imported);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Entity.ScanItem item = items.get(position);
            // Icon by the format code that onFind sets: 0 is txt, 1 is epub, 2 is umd, and any
            // other code falls back to the txt icon.
            switch (item.format) {
                case 0:
                    holder.icon.setImageResource(R.drawable.local_txt);
                    break;

                case 1:
                    holder.icon.setImageResource(R.drawable.local_epub);
                    break;

                case 2:
                    holder.icon.setImageResource(R.drawable.local_umd);
                    break;

                default:
                    holder.icon.setImageResource(R.drawable.local_txt);
                    break;
            }


            // Unboxes the stored flag, so checkedMap must hold this position; setItems ensures
            // that for every row it adds.
            holder.checkBox.setChecked(checkedMap.get(position));
            holder.nameText.setText(item.fileName);
            holder.dateText.setText(NetworkUtil.formatDate((int) item.date, "yyyy-MM-dd"));
            Logger.d(LOGGER, "length:" + item.fileLength);
            holder.sizeText.setText(NetworkUtil.formatFileSize(item.fileLength));

            // Imported rows show the imported label in place of a checkbox, matching onItemClick,
            // which ignores taps on them.
            if (item.imported) {
                holder.importedText.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.importedText.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * Puts false for indexes 0 to size - 1; saveSelectedToShelf loops over this map's size, so
         * that size must equal the row count.
         */
        public void initChecked(ArrayList<Entity.ScanItem> items) {
            if (null == checkedMap)
                checkedMap = new HashMap<Integer, Boolean>();
            else
                checkedMap.clear();

            for (int i = 0; i < items.size(); i++) {
                checkedMap.put(i, false);
            }
        }

        /**
         * Changes only the map; callers either call notifyDataSetChanged or toggle the row's own
         * checkbox so the screen matches.
         */
        public void setChecked(int position, boolean isChecked) {
            checkedMap.put(position, isChecked);
        }

    }

    /**
     * Cached child views of one list row, stored as the row view's tag by getItemView and read
     * back in onItemClick.
     */
    public class ViewHolder {
        TextView nameText;
        TextView dateText;
        TextView sizeText;
        TextView importedText;

        CheckBox checkBox;
        ImageView icon;
    }

    /**
     * Log settings that use the simple class name as the tag and the shared Logger level.
     */
    private static final Logger.LogConfig LOGGER = new Logger.LogConfig() {
        @Override
        public String tag() {
            return XXSYScanLocalBookActivity.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }
    };

    public static final String DATE_PATTERN = "yyyy/MM/dd HH:mm";
    /**
     * Sort type codes, stored in the localsorted preference and compared throughout the adapter; a
     * saved preference keeps its numeric value, so changing these numbers makes a stored choice
     * select a different order.
     */
    public static final int SORT_TIME = 2;
    public static final int SORT_NAME = 1;
    public static final int SORT_SIZE = 3;

    /**
     * Request code for the directory import screen started from the mobile button, matched in
     * onActivityResult.
     */
    private static final int REQUEST_IMPORT_DIR = 0x90;

    /**
     * Message codes for onHandleMessage; framework view ids serve here as distinct ints, and any
     * other code goes to the base handler.
     */
    private static final int MSG_BACKGROUND = android.R.id.background;
    private static final int MSG_SCAN_BEGIN = android.R.id.checkbox;
    private static final int MSG_SCAN_END = android.R.id.content;
    private static final int MSG_FIND = android.R.id.edit;
    private static final int MSG_SAVE_DONE = android.R.id.empty;

    private ImageView backButton;
    private ImageView mobileButton;
    private ImageView sortButton;

    private TextView infoText;
    private FormatPopup formatPicker;

    private AmazingListView listView;
    private ScanListAdapter adapter;

    private LinearLayout bottomView;
    private LinearLayout scanDialogLayout;
    private LinearLayout timeSortLayout;
    private LinearLayout azSortLayout;
    private LinearLayout sizeSortLayout;

    SortDialog sortDialog;

    private TextView formatLabel;

    private TextView loadingText;
    private TextView saveToShelfButton;
    private TextView selectAllButton;
    private TextView cancelAllButton;

    private RelativeLayout titleLayout;

    /**
     * Group titles from a string array resource, indexed like timeGroupCounts, which
     * countTimeGroups fills in the order today, up to 7 days, up to 30 days and older.
     */
    private String[] timeGroupNames;
    private int[] timeGroupCounts = new int[4];

    private int sortType = SORT_TIME;
    // when user select sort type, if this sort type equals current sort type, do nothing.
    private int pendingSortType = SORT_TIME;
    private boolean showSortPopup;
    /**
     * Section titles for name order: index 0 collects every name that is not A to Z, and indexes 1
     * to 26 follow the alphabet, matching letterCounts.
     */
    private String[] letters = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private int[] letterCounts = new int[27];
    /**
     * Preference files for the format label, for the sort type, and LocalBook, which maps a file
     * path to true once that file is saved to the shelf.
     */
    private SharedPreferences formatPrefs;
    private SharedPreferences localBookPrefs;
    private SharedPreferences sortPrefs;

    /**
     * Filled by the scan callback on the background thread and read on the main thread after
     * MSG_SCAN_END; stays null until a scan starts.
     */
    private ArrayList<Entity.ScanItem> scanItems;
    private ArrayList<Entity.Book> importedBooks = new ArrayList<Entity.Book>();
    /**
     * Counts rows marked imported, whether found by the scan, returned by the directory screen or
     * saved by saveSelectedToShelf; select-all and onItemClick compare it with the row count.
     */
    private int importedCount = 0;
    private View headerView;

    /**
     * When the directory screen reports success, this activity also reports RESULT_OK to its own
     * caller, then marks the matching scanned rows as imported by path.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_IMPORT_DIR:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    // Without a scan there are no rows to mark as imported.
                    if (scanItems == null) {
                        break;
                    }
                    ArrayList<String> selectedPaths = data.getStringArrayListExtra("dirImportedPaths");
                    // Each returned path marks only the first row with an equal path, and each
                    // match adds one to importedCount.
                    for (int i = 0; i < selectedPaths.size(); i++) {
                        String path = selectedPaths.get(i);
                        for (int j = 0; j < scanItems.size(); j++) {
                            Entity.ScanItem item = scanItems.get(j);
                            if (path.equals(item.path)) {
                                item.imported = true;
                                importedCount++;
                                break;
                            }
                        }
                    }
                    // Resets the save label to 0 and hides the bottom bar because setItems below
                    // clears every tick.
                    saveToShelfButton.setText(String.format(getString(R.string.local_scan_save_shelf), 0));
                    setBottomVisible(false);
                    adapter.setItems(scanItems);
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Choosing the order already in use shows a toast and leaves the dialog open; otherwise the
     * dialog closes, sortType takes the pending value, the pinned header is set for that order
     * before the sort rebuilds the list, and the choice is saved.
     */
    private void applySortType() {
        if (sortType == pendingSortType) {
            Logger.d(LOGGER, "the same sorted.");
            ToastUtil.showToast(R.string.local_scan_sort_same);
            return;
        }
        sortDialog.dismiss();

        sortType = pendingSortType;
        switch (sortType) {
            case SORT_TIME:
                updateHeaderView();
                sortByTime();
                break;

            case SORT_NAME:
                updateHeaderView();
                sortByName();
                break;

            case SORT_SIZE:
                updateHeaderView();
                sortBySize();
                break;

            default:
                break;
        }

        saveSortType();
    }

    /**
     * Counts rows per name section by an exact, case-sensitive match on firstLetter: "C" adds to
     * index 3, while "c", null or "#" add to index 0.
     */
    private void countLetters() {
        for (int i = 0; i < letterCounts.length; i++) {
            letterCounts[i] = 0;
        }

        for (int i = 0; i < scanItems.size(); i++) {
            Entity.ScanItem item = scanItems.get(i);
            Logger.d(LOGGER, "scan item firstLetter:" + item.firstLetter);
            if ("A".equals(item.firstLetter)) {
                letterCounts[1]++;
            } else if ("B".equals(item.firstLetter)) {
                letterCounts[2]++;
            } else if ("C".equals(item.firstLetter)) {
                letterCounts[3]++;
            } else if ("D".equals(item.firstLetter)) {
                letterCounts[4]++;
            } else if ("E".equals(item.firstLetter)) {
                letterCounts[5]++;
            } else if ("F".equals(item.firstLetter)) {
                letterCounts[6]++;
            } else if ("G".equals(item.firstLetter)) {
                letterCounts[7]++;
            } else if ("H".equals(item.firstLetter)) {
                letterCounts[8]++;
            } else if ("I".equals(item.firstLetter)) {
                letterCounts[9]++;
            } else if ("J".equals(item.firstLetter)) {
                letterCounts[10]++;
            } else if ("K".equals(item.firstLetter)) {
                letterCounts[11]++;
            } else if ("L".equals(item.firstLetter)) {
                letterCounts[12]++;
            } else if ("M".equals(item.firstLetter)) {
                letterCounts[13]++;
            } else if ("N".equals(item.firstLetter)) {
                letterCounts[14]++;
            } else if ("O".equals(item.firstLetter)) {
                letterCounts[15]++;
            } else if ("P".equals(item.firstLetter)) {
                letterCounts[16]++;
            } else if ("Q".equals(item.firstLetter)) {
                letterCounts[17]++;
            } else if ("R".equals(item.firstLetter)) {
                letterCounts[18]++;
            } else if ("S".equals(item.firstLetter)) {
                letterCounts[19]++;
            } else if ("T".equals(item.firstLetter)) {
                letterCounts[20]++;
            } else if ("U".equals(item.firstLetter)) {
                letterCounts[21]++;
            } else if ("V".equals(item.firstLetter)) {
                letterCounts[22]++;
            } else if ("W".equals(item.firstLetter)) {
                letterCounts[23]++;
            } else if ("X".equals(item.firstLetter)) {
                letterCounts[24]++;
            } else if ("Y".equals(item.firstLetter)) {
                letterCounts[25]++;
            } else if ("Z".equals(item.firstLetter)) {
                letterCounts[26]++;
            } else {
                letterCounts[0]++;
            }
        }
    }

    /**
     * Buckets rows by the days since their file date: 0 counts as today, 1 to 7 as the week group,
     * 8 to 30 as the month group and more than 30 as older; a negative value passes none of the
     * tests and is not counted.
     */
    private void countTimeGroups() {
        int dayZoneNumber = 0;
        int weekZoneNumber = 0;
        int montZoneNumber = 0;
        int yearZoneNumber = 0;

        int daysBetween = 0;
        for (int i = 0; i < scanItems.size(); i++) {
            daysBetween = NetworkUtil.daysBetween(this, scanItems.get(i).date);
            if (0 == daysBetween) {
                dayZoneNumber++;
                Logger.d(LOGGER, "dayCount:" + dayZoneNumber);
                continue;
            }

            // Boundary example: 7 days still counts in the week group, and 8 days moves to the
            // month group.
            if (daysBetween > 0 && daysBetween <= 7) {
                weekZoneNumber++;
                continue;
            }

            if (daysBetween > 7 && daysBetween <= 30) {
                montZoneNumber++;
                continue;
            }

            if (daysBetween > 30) {
                yearZoneNumber++;
            }
        }

        Logger.d(LOGGER, "getTimeSortedTypeCount:" + dayZoneNumber + ";" + weekZoneNumber + ";" + montZoneNumber + ";" + yearZoneNumber);
        timeGroupCounts[0] = dayZoneNumber;
        timeGroupCounts[1] = weekZoneNumber;
        timeGroupCounts[2] = montZoneNumber;
        timeGroupCounts[3] = yearZoneNumber;
    }

    /**
     * Needs the views from initView and formatPicker from initData, which is why onCreate calls it
     * last.
     */
    private void bindClickListeners() {
        sortButton.setOnClickListener(this);
        formatLabel.setOnClickListener(this);
        mobileButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        formatPicker.setOnFormatSelectedListener(this);
        listView.setOnItemClickListener(this);
        saveToShelfButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        cancelAllButton.setOnClickListener(this);
    }

    /**
     * Loads the stored format label and sort type, shows a zero count, prepares the pinned header
     * and finally starts the scan on a new thread; sortType is read before updateHeaderView so
     * that the header matches the stored order.
     */
    private void initData() {
        formatPicker = new FormatPopup(this);
        timeGroupNames = getResources().getStringArray(R.array.localbook_time_sorted);

        // Mode 0 is Context.MODE_PRIVATE.
        formatPrefs = getSharedPreferences("prefercelocalbookformat", 0);
        String formatName = formatPrefs.getString("localformat", getString(R.string.local_scan_format_all));
        formatLabel.setText(formatName);

        sortPrefs = getSharedPreferences("prefercelocalbooksorted", 0);
        sortType = sortPrefs.getInt("localsorted", SORT_TIME);

        showScanCount(0);
        localBookPrefs = this.getSharedPreferences("LocalBook", 0);

        // Inflated against listView for its layout params but not attached; updateHeaderView hands
        // it to the list as the pinned header.
        headerView = getLayoutInflater().inflate(R.layout.local_scan_item_header, listView, false);
        updateHeaderView();

        new Thread(new Runnable() {
            @Override
            public void run() {
                scanLocalFiles();
            }
        }).start();
    }

    /**
     * Looks up the screen's views; the adapter is created here but attached to the list only in
     * refreshList, after a sort has run.
     */
    private void initView() {
        mStatusBarView.setBackgroundResource(R.color.title_bg);

        titleLayout = (RelativeLayout) findViewById(R.id.scan_title);
        loadingText = (TextView) findViewById(R.id.dialogprogress_text);
        formatLabel = (TextView) findViewById(R.id.local_book_title_sort);
        sortButton = (ImageView) findViewById(R.id.sort_btn);
        mobileButton = (ImageView) findViewById(R.id.mobile);
        backButton = (ImageView) findViewById(R.id.local_book_backbtn);
        infoText = (TextView) findViewById(R.id.info);
        scanDialogLayout = (LinearLayout) findViewById(R.id.scan_book_dialog);
        listView = (AmazingListView) findViewById(R.id.local_listview);

        bottomView = (LinearLayout) findViewById(R.id.bottom_view);
        saveToShelfButton = (TextView) findViewById(R.id.save_to_shelf);
        selectAllButton = (TextView) findViewById(R.id.selectall);
        cancelAllButton = (TextView) findViewById(R.id.cancelall);

        adapter = new ScanListAdapter();
    }

    /**
     * Recounts sections for the current order, clears the selection state and rebinds; the counts
     * come from scanItems after sorting because the adapter's section mapping expects each group's
     * rows to sit together, in section order.
     */
    private void refreshList() {
        if (sortType == SORT_TIME)
            countTimeGroups();
        else if (sortType == SORT_NAME)
            countLetters();

        saveToShelfButton.setText(String.format(getString(R.string.local_scan_save_shelf), 0));
        setBottomVisible(false);
        adapter.setItems(scanItems);
        // Setting the adapter on every refresh also attaches it the first time, after the scan
        // ends.
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the progress layout, then on a new thread turns each ticked row that is not yet
     * imported into a Book, marks the row imported, records its path in the LocalBook preferences
     * and inserts the batch; MSG_SAVE_DONE then hides the progress and redraws.
     */
    private void saveSelectedToShelf() {
        importedBooks.clear();
        scanDialogLayout.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.local_scan_import_loading);

        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<Integer, Boolean> selectedMap = adapter.getCheckedMap();
                ArrayList<Entity.ScanItem> items = adapter.getItems();
                SharedPreferences.Editor editor = localBookPrefs.edit();
                // Loops over the map size, which initChecked made equal to the row count; imported
                // rows are skipped even if their flag is still true, and each saved row is marked
                // imported, so later saves skip it too.
                for (int i = 0; i < selectedMap.size(); i++) {
                    Entity.ScanItem item = items.get(i);
                    if (item.imported)
                        continue;

                    if (selectedMap.get(i)) {
                        item.imported = true;
                        importedCount++;
                        editor.putBoolean(item.path, true);
                        Entity.Book book = new Entity.Book();
                        book.Title = item.fileName;
                        book.expandedName = item.expandName;
                        book.bookPath = item.path;
                        book.strLength = item.fileLength + "";
                        book.isImported = 1;
                        // The new book gets progress -1, isImported 1, the insert time as epoch
                        // milliseconds in a string, and the file date carried over as its last
                        // modified time.
                        book.progress = -1;
                        book.InsertTime = System.currentTimeMillis() + "";
                        book.lastModifiedTime = item.date;
                        importedBooks.add(book);
                    }
                }

                // commit blocks until the preferences are written, and on this worker thread that
                // does not hold up the UI; the paths are stored before the database insert.
                editor.commit();
                mDBHelper.insertBooks(importedBooks);
                sendMsg(MSG_SAVE_DONE, null);
            }
        }).start();
    }

    /**
     * Saves sortType so that initData restores it on the next launch.
     */
    private void saveSortType() {
        SharedPreferences.Editor editor = sortPrefs.edit();
        editor.putInt("localsorted", sortType);
        editor.commit();
    }

    /**
     * Runs on the thread started by initData and holds the activity's monitor for the whole scan;
     * ScanTool walks the root path from FileUtils and reports through the callback, and any
     * Throwable is printed and swallowed.
     */
    private void scanLocalFiles() {
        synchronized (this) {
            try {
                new ScanTool(new JNIScanDirCallback() {
                    Entity.ScanItem currentItem = null;

                    @Override
                    public void onScanEnd() {
                        Logger.d(LOGGER, "JNIScanDirCallback: onScanEnd");
                        sendMsg(MSG_SCAN_END, null);
                    }

                    // Creates or empties scanItems, so it has to run before any onFind adds to the
                    // list; it then asks the main thread to show the progress layout.
                    @Override
                    public void onScanStart() {
                        Logger.d(LOGGER, "JNIScanDirCallback: onScanStart");
                        if (null == scanItems)
                            scanItems = new ArrayList<Entity.ScanItem>();
                        else
                            scanItems.clear();

                        sendMsg(MSG_SCAN_BEGIN, null);
                    }

                    // Builds one row for each file found; the format code comes from the end of
                    // the name, so "book.txt" gives format 0 and expandName "txt", and a name with
                    // none of the three endings keeps the values a new ScanItem starts with.
                    @Override
                    public void onFind(String path, String fileAbsoluteName, String pyname, int fileType, long fileDate, long length) {
                        Logger.i(LOGGER, "path" + ":" + path + ";fileName" + ":" + fileAbsoluteName + ";pinyin"
                                + ":" + pyname + ";typeNum" + ":" + fileType + ";date" + ":" + fileDate + ";fileLength" + ":" + length);

                        currentItem = new Entity.ScanItem();
                        currentItem.path = path;
                        currentItem.fileName = fileAbsoluteName;
                        currentItem.fileLength = length;
                        currentItem.date = fileDate;

                        if (fileAbsoluteName.endsWith("txt")) {
                            Logger.d(LOGGER, "txt");
                            currentItem.format = 0;
                            currentItem.expandName = "txt";
                        } else if (fileAbsoluteName.endsWith("epub")) {
                            Logger.d(LOGGER, "epub");
                            currentItem.format = 1;
                            currentItem.expandName = "epub";
                        } else if (fileAbsoluteName.endsWith("umd")) {
                            Logger.d(LOGGER, "umd");
                            currentItem.format = 2;
                            currentItem.expandName = "umd";
                        } else {
                            Logger.w(LOGGER, "invalid format.");
                        }

                        // A path saved earlier by saveSelectedToShelf is stored as true in
                        // LocalBook, so its row comes back marked imported and is counted in
                        // importedCount.
                        boolean imported = localBookPrefs.getBoolean(path, false);
                        if (imported)
                            importedCount++;

                        currentItem.imported = imported;
                        // firstLetter drives countLetters; any result other than an upper-case A
                        // to Z goes to the "#" section.
                        currentItem.firstLetter = PinyinUtil.getFirstLetter(fileAbsoluteName);

                        scanItems.add(currentItem);

                    }
                }).scanPath(new String[]{FileUtils.getRootPath()});
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * The bar is shown by onItemClick once a row is ticked, and hidden whenever the selection is
     * reset.
     */
    private void setBottomVisible(boolean show) {
        if (show) {
            bottomView.setVisibility(View.VISIBLE);
        } else {
            bottomView.setVisibility(View.GONE);
        }
    }

    /**
     * isAll true means every selectable row is ticked, so cancel-all takes the place of
     * select-all.
     */
    private void setSelectAllVisible(boolean isAll) {
        if (isAll) {
            selectAllButton.setVisibility(View.GONE);
            cancelAllButton.setVisibility(View.VISIBLE);
        } else {
            selectAllButton.setVisibility(View.VISIBLE);
            cancelAllButton.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the count into the scan result string; initData shows 0 before the scan, and
     * MSG_SCAN_END shows the final row count.
     */
    private void showScanCount(int count) {
        infoText.setText(String.format(getString(R.string.local_scan_result), count));
    }

    /**
     * The dialog shows itself from its constructor, so only later opens call show().
     */
    private void showSortDialog() {
        if (null == sortDialog)
            sortDialog = new SortDialog(mContext);
        else
            sortDialog.show();
    }

    /**
     * Sorts scanItems in place and rebuilds the list; if the sort throws, it sets the legacy merge
     * sort system property and retries once, and a second failure is ignored, leaving the screen
     * as it was.
     */
    private void sortByName() {
        try {
            Collections.sort(scanItems, new LetterComparator());
            refreshList();
        } catch (final Exception e) {
            try {
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                Collections.sort(scanItems, new LetterComparator());
                refreshList();
            } catch (final Throwable t2) {
            }
        }
    }

    /**
     * Same retry pattern as sortByName, using DateComparator; the adapter's time sections expect
     * this order to keep each age group together.
     */
    private void sortByTime() {
        try {
            Collections.sort(scanItems, new DateComparator());
            refreshList();
        } catch (final Exception e) {
            try {
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                Collections.sort(scanItems, new DateComparator());
                refreshList();
            } catch (final Throwable t2) {
            }
        }
    }

    /**
     * Same retry pattern, using SizeComparator; size order has no sections, so refreshList builds
     * no counts for it.
     */
    private void sortBySize() {
        try {
            Collections.sort(scanItems, new SizeComparator());
            refreshList();
        } catch (final Exception e) {
            try {
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                Collections.sort(scanItems, new SizeComparator());
                refreshList();
            } catch (final Throwable t2) {
            }
        }
    }

    /**
     * Size order has no sections and so no pinned header; the other orders pin the header inflated
     * in initData.
     */
    private void updateHeaderView() {
        if (sortType == SORT_SIZE) {
            listView.setPinnedHeaderView(null);
            listView.setmHeaderViewVisible(false);
        } else {
            listView.setPinnedHeaderView(headerView);
            listView.setmHeaderViewVisible(true);
        }
    }

    /**
     * Main-thread side of the scan and save threads; returns true for its own codes and passes any
     * other code to the base class.
     */
    @Override
    public boolean onHandleMessage(Message msg) {
        boolean done = true;
        switch (msg.what) {
            case MSG_SCAN_BEGIN:
                Logger.d(LOGGER, "onHandleMessage: SCAN_BEGIN_MSG");
                scanDialogLayout.setVisibility(View.VISIBLE);
                break;

            case MSG_SCAN_END:
                Logger.d(LOGGER, "onHandleMessage: SCAN_END_MSG && Current sorted type:" + sortType);
                scanDialogLayout.setVisibility(View.GONE);
                showScanCount(scanItems.size());

                // Sorting by the stored order also runs refreshList, which attaches the adapter; a
                // sortType other than the three codes leaves the list unbound.
                if (sortType == SORT_TIME) {
                    sortByTime();
                } else if (sortType == SORT_SIZE) {
                    sortBySize();
                } else if (sortType == SORT_NAME) {
                    sortByName();
                }
                break;

            case MSG_FIND:
                Logger.d(LOGGER, "onHandleMessage: SCAN_ONFIND_MSG");
                // Shows the file name carried in msg.obj on the info line.
                String fileName = (String) msg.obj;
                infoText.setText(fileName);
                break;

            case MSG_SAVE_DONE:
                Logger.d(LOGGER, "onHandleMessage: SAVE_TO_SHELF_MSG");
                // Puts the scan wording back on the shared progress text, reports RESULT_OK to the
                // caller, and redraws so that newly imported rows lose their checkbox.
                scanDialogLayout.setVisibility(View.GONE);
                loadingText.setText(R.string.local_scan_loading);
                setBottomVisible(false);
                setResult(RESULT_OK);
                adapter.notifyDataSetChanged();
                break;

            default:
                done = super.onHandleMessage(msg);
                break;
        }

        return done;
    }

    @Override
    protected String getActivityClassName() {
        // The simple class name in lower case, here "xxsyscanlocalbookactivity".
        return XXSYScanLocalBookActivity.class.getSimpleName().toLowerCase();
    }

    @Override
    protected View getContentView() {
        return View.inflate(this, R.layout.localbook_scan_layout, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views first, then the data that writes into them and starts the scan,
        // then the listeners that need formatPicker from initData.
        super.onCreate(savedInstanceState);
        initView();
        initData();
        bindClickListeners();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The menu key opens the same sort dialog as the sort button.
            case KeyEvent.KEYCODE_MENU:
                showSortPopup = true;
                showSortDialog();
                break;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.local_book_backbtn:
                Logger.d(LOGGER, "back last page");
                onBackPressed();
                break;

            case R.id.mobile:
                Logger.d(LOGGER, "go into mobile page");
                // Opens the directory import screen; its result comes back to onActivityResult
                // under REQUEST_IMPORT_DIR.
                startActivityForResult(new Intent(this, XXSYDirLocalBookActivity.class), REQUEST_IMPORT_DIR);
                ActivityHelper.slideInActivity(this);
                break;

            case R.id.local_book_title_sort:
                Logger.d(LOGGER, "select format type");
                formatPicker.show();
                break;

            case R.id.sort_btn:
                Logger.d(LOGGER, "select sorted type");
                showSortPopup = true;
                showSortDialog();
                break;

            case R.id.save_to_shelf:
                Logger.d(LOGGER, "save to shelf");
                saveSelectedToShelf();
                break;

            case R.id.selectall:
                Logger.d(LOGGER, "select all");
                setSelectAllVisible(true);
                // Selectable rows are all rows minus imported ones: 10 rows with 3 imported shows
                // 7.
                int count = adapter.getCount() - importedCount;
                saveToShelfButton.setText(String.format(getString(R.string.local_scan_save_shelf), count));
                // Ticks every row that is not yet imported; imported rows keep whatever flag they
                // had, and the counting loops ignore them.
                for (int i = 0; i < adapter.getCount(); i++) {
                    Entity.ScanItem item = adapter.getItems().get(i);
                    if (item.imported)
                        continue;

                    if (!adapter.getCheckedMap().get(i))
                        adapter.setChecked(i, true);
                }

                adapter.notifyDataSetChanged();
                break;

            case R.id.cancelall:
                Logger.d(LOGGER, "cancel all");
                // Resets the label and both bars, then unticks every selectable row.
                saveToShelfButton.setText(String.format(getString(R.string.local_scan_save_shelf), 0));
                setSelectAllVisible(false);
                setBottomVisible(false);

                for (int i = 0; i < adapter.getCount(); i++) {
                    Entity.ScanItem item = adapter.getItems().get(i);
                    if (item.imported)
                        continue;

                    if (adapter.getCheckedMap().get(i))
                        adapter.setChecked(i, false);
                }

                adapter.notifyDataSetChanged();
                break;

            case R.id.size_sort:
                Logger.d(LOGGER, "size sorted");
                // The sort rows only set the pending order; applySortType compares it with the
                // current one.
                pendingSortType = SORT_SIZE;
                applySortType();
                break;

            case R.id.time_sort:
                Logger.d(LOGGER, "time sorted");
                pendingSortType = SORT_TIME;
                applySortType();
                break;

            case R.id.az_sort:
                Logger.d(LOGGER, "name sorted");
                pendingSortType = SORT_NAME;
                applySortType();
                break;

            default:
                break;
        }
    }

    /**
     * Updates only the label with the chosen format; this method does not filter the list.
     */
    @Override
    public void onFormatSelected(String select) {
        Logger.d(LOGGER, "filtrateFile: current select:" + select);
        formatLabel.setText(select);
    }

    /**
     * Toggles a selectable row, then recounts the ticked rows that are not imported to update the
     * save label and the bars; the position is used directly as the index into the adapter's rows.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ViewHolder holder = (ViewHolder) view.getTag();
        Entity.ScanItem item = adapter.getItems().get(position);
        if (item.imported)
            return;

        holder.checkBox.toggle();
        adapter.setChecked(position, holder.checkBox.isChecked());

        int count = 0;
        int size = adapter.getItems().size();
        for (int i = 0; i < size; i++) {
            Entity.ScanItem tempItem = adapter.getItems().get(i);
            if (tempItem.imported)
                continue;

            if (adapter.getCheckedMap().get(i))
                count++;
        }

        if (count > 0) {
            saveToShelfButton.setText(String.format(getString(R.string.local_scan_save_shelf), count));

            if (bottomView.getVisibility() == View.GONE) {
                setBottomVisible(true);
            }

            // When imported and ticked rows together cover the whole list, nothing is left to
            // tick, so cancel-all shows: 10 rows with 3 imported and 7 ticked gives 10.
            if ((importedCount + count) == size) {
                setSelectAllVisible(true);
            } else {
                setSelectAllVisible(false);
            }
        } else {
            // With nothing ticked, the bar hides.
            if (bottomView.getVisibility() == View.VISIBLE)
                setBottomVisible(false);
        }
    }

}
