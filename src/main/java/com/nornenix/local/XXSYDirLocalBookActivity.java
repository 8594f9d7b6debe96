/*
 * Lets the user browse folders on the device, pick txt, epub or umd files and add them to the
 * shelf, either one by one or all at once. A stack of path segments gives the current folder; each
 * change to it is saved to preferences, then scanCurrentDir rebuilds fileItems with all folders
 * first and readable files after, and refreshList resets the adapter's check marks. Checked states
 * are keyed by file index, which is list position minus folderCount, so every count and index here
 * must agree with the most recent scan. The save button clears the result lists and starts a
 * ScanTask on a new thread; a save-to-shelf message then returns importedPaths to the caller.
 */
package com.nornenix.local;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nornenix.R;
import com.nornenix.app.Entity;
import com.nornenix.app.Entity.FileItem;
import com.nornenix.base.XXSYActvityBase;
import com.nornenix.db.DatabaseHelper;
import com.nornenix.stats.Statistics;
import com.nornenix.bookread.DeviceInfo;
import com.nornenix.Logger;
import com.nornenix.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * 本地文件导入界面，包括导入全部和单本导入
 */
public class XXSYDirLocalBookActivity extends XXSYActvityBase implements
        AdapterView.OnItemClickListener {

    /**
     * Log configuration passed to every Logger call in this class.
     */
    private static final Logger.LogConfig LOG_TAG = new MessageHandler();

    /**
     * Message ids reuse framework resource constants; onHandleMessage only acts on
     * MSG_SAVE_TO_SHELF and hands every other id to the base class.
     */
    private static final int MSG_BASE = android.R.style.Animation;
    private static final int MSG_SAVE_TO_SHELF = android.R.style.Animation_Activity;

    // Static accessors for helper classes in this package
    static FileListAdapter getAdapter(XXSYDirLocalBookActivity activity) {
        return activity.mAdapter;
    }

    /**
     * Each accessor returns the activity's own field, not a copy, so helper classes that change
     * these lists change the state the adapter draws from.
     */
    static ArrayList getFileItems(XXSYDirLocalBookActivity activity) {
        return activity.fileItems;
    }

    static ArrayList getImportedPaths(XXSYDirLocalBookActivity activity) {
        return activity.importedPaths;
    }

    static SharedPreferences getBookPrefs(XXSYDirLocalBookActivity activity) {
        return activity.bookPrefs;
    }

    static int getFolderCount(XXSYDirLocalBookActivity activity) {
        return activity.folderCount;
    }

    static ArrayList getBooks(XXSYDirLocalBookActivity activity) {
        return activity.books;
    }

    static DatabaseHelper getDbHelper(XXSYDirLocalBookActivity activity) {
        return activity.mDBHelper;
    }

    @Override
    protected View getContentView() {
        return View.inflate(mContext, R.layout.localbook_layout, null);
    }

    @Override
    public boolean onHandleMessage(Message message) {
        switch (message.what) {
            // Puts the imported paths into the result under "dirImportedPaths", hides the bottom
            // bar and redraws the list so new imported labels can show; it does not rescan the
            // folder.
            case MSG_SAVE_TO_SHELF:
                Logger.d(LOG_TAG, "onHandleMessage: SAVE_TO_SHELF");
                Intent intent = new Intent();
                intent.putStringArrayListExtra("dirImportedPaths",
                        importedPaths);
                setResult(RESULT_OK, intent);
                setBottomBarVisible(false);
                mAdapter.notifyDataSetChanged();
                break;
            default:
                return super.onHandleMessage(message);
        }
        return true;
    }

    // 界面组件
    private ImageView backButton;
    private TextView pathText;
    private TextView upLevelButton;
    private LinearLayout bottomBar;
    private TextView saveToShelfButton;
    private TextView selectAllButton;
    private TextView cancelAllButton;
    private ListView fileList;

    private SharedPreferences pathPrefs;
    private SharedPreferences bookPrefs;

    private Stack<String> pathStack = new Stack<String>();

    private ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
    private ArrayList<Entity.Book> books = new ArrayList<Entity.Book>();
    private ArrayList<String> importedPaths = new ArrayList<String>();

    private FileListAdapter mAdapter;

    private void recordStat(String event) {
        Statistics.getInstance().record(event);
    }

    private int folderCount; // 文件夹
    private int importedCount; // 已导入

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.local_book_backbtn:
                Logger.d(LOG_TAG, "back clicked.");
                onBackPressed();
                break;
            case R.id.local_book_uplevel:
                Logger.d(LOG_TAG, "last path.");
                recordStat("6_localpath_a2");
                // The stack always holds at least the two root segments, so a pop is only allowed
                // above that depth; at the root a toast is shown instead.
                if (pathStack.size() > 2) {
                    setBottomBarVisible(false);
                    // Pop, save, scan, refresh must run in this order: the saved and scanned path
                    // are both built from the stack, and refreshList sizes the check map from the
                    // new scan.
                    pathStack.pop();
                    savePrePath(buildPathString());
                    scanCurrentDir();
                    refreshList();
                } else {
                    ToastUtil.show(R.string.local_dir_root);
                }
                break;
            case R.id.save_to_shelf:
                Logger.d(LOG_TAG, "sava2shelf");
                recordStat("6_localpath_a3");
                startScan();
                break;
            case R.id.selectall:
                Logger.d(LOG_TAG, "select all.");
                recordStat("6_localpath_a4");
                setSelectAllVisible(true);
                // Only files that are not imported can be checked, so the button shows the rest of
                // the list, e.g. 8 items with 3 folders and 2 imported gives 3.
                int checkedCount = mAdapter.getCount() - importedCount
                        - folderCount;
                saveToShelfButton.setText(String.format(
                        getString(R.string.local_scan_save_shelf),
                        checkedCount));
                // Starts at folderCount because folders occupy the first positions; the check map
                // index is the position minus folderCount.
                for (int i = folderCount; i < mAdapter.getCount(); ++i) {
                    if (fileItems.get(i).isImported
                            || (Boolean) mAdapter.getCheckedStates().get(
                                    i - folderCount))
                        continue;
                    mAdapter.setChecked(i - folderCount, true);
                }
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.cancelall:
                Logger.d(LOG_TAG, "cancel all.");
                recordStat("6_localpath_a4");
                saveToShelfButton.setText(String.format(
                        getString(R.string.local_scan_save_shelf), 0));
                setSelectAllVisible(false);
                setBottomBarVisible(false);
                for (int i = folderCount; i < mAdapter.getCount(); ++i) {
                    if (fileItems.get(i).isImported
                            || (!(Boolean) mAdapter.getCheckedStates().get(
                                    i - folderCount)))
                        continue;
                    mAdapter.setChecked(i - folderCount, false);
                }
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Logger.d(LOG_TAG, "onItemClick:" + position + "; mFolderCount:"
                + folderCount);
        // Positions below folderCount are folders, since scanCurrentDir puts every folder ahead of
        // every file.
        if (position < folderCount) {
            setBottomBarVisible(false);
            // Entering a folder pushes only its name; buildPathString joins the stack with slashes
            // to make the full path.
            pathStack.push(fileItems.get(position).fileName);
            savePrePath(buildPathString());
            scanCurrentDir();
            refreshList();
        } else {
            ViewHolder holder = (ViewHolder) view.getTag();
            // Imported files have no visible checkbox and cannot be toggled.
            if (fileItems.get(position).isImported)
                return;
            holder.checkBox.toggle();
            mAdapter.setChecked(position - folderCount,
                    holder.checkBox.isChecked());

            // Recounts checked, not-imported files across the whole list rather than adjusting a
            // running total, so the count stays right after select-all or clear-all.
            int count = 0, itemCount = fileItems.size();
            for (int i = folderCount; i < itemCount; i++) {
                if (!(fileItems.get(i).isImported)
                        && (Boolean) mAdapter.getCheckedStates().get(
                                Integer.valueOf(i - folderCount))) {
                    count++;
                }
            }
            if (count > 0) {
                saveToShelfButton.setText(String.format(
                        getString(R.string.local_scan_save_shelf), count));
                if (bottomBar.getVisibility() == LinearLayout.GONE)
                    setBottomBarVisible(true);
                // When checked files plus imported files plus folders equal the list size, every
                // selectable file is checked and the clear-all button replaces select-all; e.g. 2
                // folders, 1 imported and 3 checked of 6 items.
                if ((count + importedCount + folderCount) == itemCount)
                    setSelectAllVisible(true);
                else
                    setSelectAllVisible(false);
            } else if (bottomBar.getVisibility() == LinearLayout.VISIBLE) {
                setBottomBarVisible(false);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backButton = (ImageView) findViewById(R.id.local_book_backbtn);
        pathText = (TextView) findViewById(R.id.info);
        upLevelButton = (TextView) findViewById(R.id.local_book_uplevel);
        bottomBar = (LinearLayout) findViewById(R.id.local_book_bottom);
        saveToShelfButton = (TextView) findViewById(R.id.save_to_shelf);
        selectAllButton = (TextView) findViewById(R.id.selectall);
        cancelAllButton = (TextView) findViewById(R.id.cancelall);
        fileList = (ListView) findViewById(R.id.file_list);

        // The adapter must exist before initPrefs, because the first scan ends in refreshList,
        // which uses it.
        mAdapter = new FileListAdapter();
        bindListeners();

        initPrefs();

    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        upLevelButton.setOnClickListener(this);
        saveToShelfButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        cancelAllButton.setOnClickListener(this);
        fileList.setOnItemClickListener(this);
    }

    private void initPrefs() {

        // "LocalBook" maps a file path to true once that file is imported; isImported reads it.
        bookPrefs = getSharedPreferences("LocalBook", MODE_PRIVATE);
        pathPrefs = getSharedPreferences("prefercelocalbookprepath",
                MODE_PRIVATE);

        restorePathStack();
        scanCurrentDir();
        refreshList();
    }

    /**
     * Both result lists are emptied before the worker starts, so only files from this run are
     * gathered; the task gets the activity and reaches its state through the static accessors.
     */
    private void startScan() {
        books.clear();
        importedPaths.clear();
        new Thread(new ScanTask(this)).start();
    }

    private void setBottomBarVisible(boolean visible) {
        if (visible) {
            bottomBar.setVisibility(LinearLayout.VISIBLE);
        } else {
            // Hiding the bar also resets the save button text to a count of zero.
            bottomBar.setVisibility(LinearLayout.GONE);
            saveToShelfButton.setText(String.format(
                    getString(R.string.local_scan_save_shelf), 0));
        }
    }

    private void setSelectAllVisible(boolean visible) {
        // true means everything is selected: select-all is hidden and clear-all is shown in its
        // place.
        if (visible) {
            selectAllButton.setVisibility(TextView.GONE);
            cancelAllButton.setVisibility(TextView.VISIBLE);
        } else {
            selectAllButton.setVisibility(TextView.VISIBLE);
            cancelAllButton.setVisibility(TextView.GONE);
        }
    }

    /**
     * Rebuilds the stack from the saved path, or starts at /mnt/sdcard when nothing is stored.
     */
    private void restorePathStack() {
        String prePath = pathPrefs.getString("prepath", "");
        if (prePath == null || prePath == "") {
            pathStack.push("/" + "mnt");
            pathStack.push("sdcard");
        } else {
            // Splitting "/mnt/sdcard/books/" gives an empty first part, then "mnt", "sdcard",
            // "books"; empty parts are skipped and "mnt" gets its leading slash back so the stack
            // matches the default.
            String[] path = prePath.split("/");
            if (path.length > 0) {
                for (int i = 0; i < path.length; i++) {
                    if (path[i] == null || "".equals(path[i]))
                        continue;
                    if ("mnt".equals(path[i])) {
                        pathStack.push("/" + path[i]);
                    } else {
                        pathStack.push(path[i]);
                    }
                }
            }
        }

    }

    /**
     * Resets the counts and list, then lists the folder built from the stack; if listFiles returns
     * null, e.g. for a missing or unreadable folder, the list stays empty.
     */
    private void scanCurrentDir() {

        folderCount = 0; // Reset folder count
        importedCount = 0; // Reset imported count
        fileItems.clear();
        File[] fileArray = new File(buildPathString()).listFiles();
        if (fileArray != null) {
            for (File file : fileArray) {
                if (file.isDirectory()) {
                    FileItem item = new FileItem();
                    item.fileName = file.getName();
                    // The child count covers every entry inside the folder, files and subfolders
                    // alike, or 0 when it cannot be listed.
                    item.childNum = file.listFiles() != null ? file
                            .listFiles().length : 0;
                    item.isDirectory = true;
                    // Record the number of folders
                    folderCount++;
                    // Insert folder at the top
                    fileItems.add(0, item);
                } else {
                    String ext = getFileExtension(file.getName())
                            .toLowerCase();
                    // A file is kept only if it is not hidden, its extension is txt, epub or umd
                    // in any case, and it is larger than 1024 bytes.
                    if (!file.getName().startsWith(".")
                            && (ext.equals("txt") || ext.equals("epub") || ext
                                    .equals("umd"))
                            && file.length() > 1024) {
                        FileItem item = new FileItem();
                        item.fileName = file.getName();
                        item.fileType = ext;
                        item.fileLength = file.length();
                        item.fileDate = file.lastModified();
                        item.filePath = file.getPath();
                        item.isDirectory = false;
                        // Imported files stay in the list but are counted so select-all and the
                        // item click count can leave them out.
                        if (isImported(file)) {
                            item.isImported = true;
                            importedCount++;
                        }
                        fileItems.add(item);
                    }
                }
            }
        }
        for (FileItem item : fileItems) {
            Logger.i(LOG_TAG,
                    "file:fileName: " + item.fileName + ";fileType: "
                            + item.fileType + ";fileLength: "
                            + item.fileLength + ";fileDate: " + item.fileDate
                            + ";filePath: " + item.filePath + ";isDirectory :"
                            + item.isDirectory + ";childNum: " + item.childNum
                            + ";isImported: " + item.isImported);
        }
    }

    private void refreshList() {
        // The check map holds one false entry per file, indexed from 0, and must be rebuilt after
        // every scan.
        mAdapter.initCheckedStates(fileItems.size() - folderCount);
        fileList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Joins the stack with a trailing slash after each segment, e.g. "/mnt" and "sdcard" give
     * "/mnt/sdcard/"; a bare "/" segment would make "//", which is cut back to "/". The result is
     * also shown in the path label.
     */
    private String buildPathString() {
        String pathString = "";
        for (String path : pathStack) {
            pathString += path + "/";
            if ("//".equals(pathString)) {
                pathString = "/";
            }
        }
        pathString = pathString.substring(0, pathString.length());
        pathText.setText(pathString);
        return pathString;
    }

    /**
     * Returns the text after the last dot, or empty when there is none, so a name like "book" is
     * filtered out by scanCurrentDir.
     */
    private String getFileExtension(String filePath) {
        int dotIndex = filePath.lastIndexOf(".");
        String fileExt = "";
        if (dotIndex >= 0)
            fileExt = filePath.substring(dotIndex + 1);
        return fileExt;
    }

    private boolean isImported(File file) {
        return bookPrefs.getBoolean(file.getPath(), false);
    }

    /**
     * Stores the path at once so the next start can resume in the same folder through
     * restorePathStack.
     */
    private void savePrePath(String pathString) {
        SharedPreferences.Editor edit = pathPrefs.edit();
        edit.putString("prepath", pathString);
        edit.commit();
    }

    /**
     * Holds one row's views; folder rows fill only the two folder fields and file rows only the
     * rest.
     */
    public class ViewHolder {
        TextView header;
        ImageView fileIcon;
        TextView fileName;
        TextView fileDate;
        TextView fileSize;
        TextView importedLabel;
        CheckBox checkBox;
        TextView folderName;
        TextView folderChildren;
    }

    class FileListAdapter extends BaseAdapter {
        private static final int TYPE_FOLDER = 0;
        private static final int TYPE_FILE = 1;
        /**
         * Maps file index, which is position minus folderCount, to its checked flag; every file
         * has an entry after initCheckedStates.
         */
        private HashMap<Integer, Boolean> checkedStates;

        private FileListAdapter() {
            super();
        }

        public HashMap<Integer, Boolean> getCheckedStates() {
            return checkedStates;
        }

        /**
         * Reuses the map when one exists, clearing old entries so a smaller folder leaves no stale
         * indexes.
         */
        public void initCheckedStates(int count) {
            if (checkedStates == null)
                checkedStates = new HashMap<Integer, Boolean>();
            else
                checkedStates.clear();

            for (int i = 0; i < count; i++) {
                checkedStates.put(i, false);
            }
        }

        public void setChecked(int pos, boolean checked) {
            checkedStates.put(pos, checked);
        }

        @Override
        public int getItemViewType(int position) {
            // Two view types keep folder rows and file rows from being reused as each other, since
            // their holders fill different fields.
            return (position < folderCount ? TYPE_FOLDER : TYPE_FILE);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return fileItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are drawn straight from fileItems, so no item object is returned.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; otherwise the holder
            // stored in its tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();

                if (getItemViewType(position) == TYPE_FOLDER) {
                    convertView = getLayoutInflater().inflate(
                            R.layout.localbook_folder_list_item, null);
                    holder.folderName = (TextView) convertView
                            .findViewById(R.id.folder_name);
                    holder.folderChildren = (TextView) convertView
                            .findViewById(R.id.folder_children);
                } else {
                    convertView = getLayoutInflater().inflate(
                            R.layout.localbook_list_item, null);
                    holder.header = (TextView) convertView
                            .findViewById(R.id.header);
                    holder.fileIcon = (ImageView) convertView
                            .findViewById(R.id.fileicon);
                    holder.fileName = (TextView) convertView
                            .findViewById(R.id.filename);
                    holder.fileDate = (TextView) convertView
                            .findViewById(R.id.filedate);
                    holder.fileSize = (TextView) convertView
                            .findViewById(R.id.filesize);
                    holder.checkBox = (CheckBox) convertView
                            .findViewById(R.id.file_checkBox);
                    holder.importedLabel = (TextView) convertView
                            .findViewById(R.id.file_imported);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            FileItem item = fileItems.get(position);
            if (getItemViewType(position) == TYPE_FOLDER) {
                holder.folderName.setText(item.fileName);
                String childCount = String.format(
                        getString(R.string.local_folder_child_count),
                        item.childNum);
                holder.folderChildren.setText(childCount);
            } else {
                // Each file row hides its header.
                holder.header.setVisibility(TextView.GONE);
                // The checkbox is set from the map on every bind, because a recycled row still
                // shows the previous file's state.
                holder.checkBox.setChecked((boolean) checkedStates
                        .get(position - folderCount));
                holder.fileName.setText(DeviceInfo.formatName(item.fileName));
                // lastModified is in milliseconds; dividing by 1000 gives the seconds that
                // formatDate receives.
                holder.fileDate.setText(DeviceInfo.formatDate(
                        (int) (item.fileDate / 1000), "yyyy-MM-dd"));
                holder.fileSize
                        .setText(DeviceInfo.formatSize(item.fileLength));
                // Imported files show a label instead of a checkbox; both are set either way so a
                // recycled row does not keep the old visibility.
                if (item.isImported) {
                    holder.importedLabel.setVisibility(TextView.VISIBLE);
                    holder.checkBox.setVisibility(CheckBox.GONE);
                } else {
                    holder.importedLabel.setVisibility(TextView.GONE);
                    holder.checkBox.setVisibility(CheckBox.VISIBLE);
                }
                // epub and umd get their own icons; anything else, meaning txt after the scan
                // filter, uses the text icon.
                if ("epub".equals(item.fileType)) {
                    holder.fileIcon.setImageResource(R.drawable.local_epub);
                } else if ("umd".equals(item.fileType)) {
                    holder.fileIcon.setImageResource(R.drawable.local_umd);
                } else {
                    holder.fileIcon.setImageResource(R.drawable.local_txt);
                }
            }

            return convertView;
        }

    }

}
