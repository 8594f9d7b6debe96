/*
 * Lets the user browse device folders, tick book files and import them onto the shelf. The folder
 * being browsed is kept as a stack of path segments, persisted in preferences so the next visit
 * reopens it. Each navigation step rescans the folder into fileItems, with folders first and files
 * after, and resets the adapter's tick map. Tick keys are file indexes, i.e. list position minus
 * folderCount. Saving marks the ticked files as imported in preferences and inserts them on a
 * worker thread, whose message makes the handler return the imported paths as the activity result.
 */
package com.nornenix.bookshelf.local;

import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornenix.FileUtils;
import com.nornenix.NetworkUtil;
import com.nornenix.Logger;
import com.nornenix.ToastUtil;
import com.nornenix.R;
import com.nornenix.app.base.XXSYActvityBase;
import com.nornenix.app.webservice.Entity.Book;
import com.nornenix.app.webservice.Entity.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

public class XXSYDirLocalBookActivity extends XXSYActvityBase implements AdapterView.OnItemClickListener {
	
	private RelativeLayout dirHead;
	private ImageView backButton;
	private TextView infoText;
	private TextView upLevelButton;
	
	private TextView selectAllButton;
	private TextView cancelAllButton;
	private TextView saveToShelfButton;
	private LinearLayout bottomBar;
	
	private ListView fileList;
	private FileListAdapter adapter;
	
	private SharedPreferences bookPrefs;
	private SharedPreferences pathPrefs;
	
	/**
	 * Joined in order by getCurrentPath; the bottom element is "/mnt" unless a saved path says
	 * otherwise, and the up-level button never pops it.
	 */
	private Stack<String> pathStack = new Stack<>();	//用来存放浏览过的路径
	/**
	 * Folders fill list positions 0 to folderCount-1, so subtracting this from a position gives
	 * the key into the adapter's tick map.
	 */
	private int folderCount  ;		    //当前目录下文件夹的数目
	/**
	 * Set by scanDirectory and raised by saveToShelf; together with folderCount it tells how many
	 * rows can still be ticked.
	 */
	private int importedFileCount ; //当前目录下已导入的文件数
	private ArrayList<FileItem> fileItems = new ArrayList<>();
	private ArrayList<Book> books = new ArrayList<>();
	/**
	 * Paths imported by the latest save, handed back in the result intent under
	 * "dirImportedPaths".
	 */
	private ArrayList<String> importedPaths = new ArrayList<>();
	/**
	 * Used only as the message code that onHandleMessage matches when the worker thread reports
	 * the save is done.
	 */
	private final static int SAVE_TO_SHELF = android.R.style.Animation_Activity;
	
    private static final Logger.LogConfig logger = new Logger.LogConfig() {

		@Override
		public int logLevel() {
			return Logger.LOG_LEVEL;
		}

		@Override
		public String tag() {
			return XXSYDirLocalBookActivity.class.getSimpleName();
		}
	};

	@Override
	protected String getActivityClassName() {
		return XXSYDirLocalBookActivity.class.getSimpleName().toLowerCase();
	}
	
	@Override
	protected View getContentView() {
		return View.inflate(mContext, R.layout.localbook_layout, null);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStatusBarView.setBackgroundResource(R.color.title_bg);
		backButton = (ImageView) findViewById(R.id.local_book_backbtn);
		infoText = (TextView) findViewById(R.id.info);
		upLevelButton = (TextView) findViewById(R.id.local_book_uplevel);
		
		bottomBar = (LinearLayout) findViewById(R.id.local_book_bottom);
		saveToShelfButton = (TextView) findViewById(R.id.save_to_shelf);
		selectAllButton = (TextView) findViewById(R.id.selectall);
		cancelAllButton = (TextView) findViewById(R.id.cancelall);
		
		fileList = (ListView) findViewById(R.id.file_list);
		adapter = new FileListAdapter();
		dirHead = (RelativeLayout) findViewById(R.id.dir_phone_head);
		
		bindClickListeners();
		
		// Must run after the views and adapter are set up, because getCurrentPath writes to
		// infoText and refreshFileList uses the adapter.
		initData();
	}
	
	private void bindClickListeners(){
		backButton.setOnClickListener(this);
		upLevelButton.setOnClickListener(this);
		saveToShelfButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);
		cancelAllButton.setOnClickListener(this);
		fileList.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v){
		super.onClick(v);
		switch(v.getId()){
		case R.id.save_to_shelf:		//导入到书架
			Logger.log(logger, "sava2shelf");
			saveToShelf();
			break;
		case R.id.local_book_backbtn:	//返回
			Logger.log(logger, "back clicked.");
			onBackPressed();
			break;
		case R.id.local_book_uplevel:	//返回上级目录
			Logger.log(logger, "last path.");
			// Requiring more than one element keeps the bottom segment, so the user can never
			// browse above it.
			if (pathStack.size() > 1){
				setBottomBarVisible(false);
				pathStack.pop();
				// getCurrentPath also updates infoText, so the header shows the parent folder
				// before the rescan.
				saveCurrentPath(getCurrentPath());
				scanDirectory();
				refreshFileList();
			} else {
				ToastUtil.show(R.string.local_dir_root);
			}
			break;
		case R.id.selectall:			//全选
			Logger.log(logger, "select all.");
			setCancelAllVisible(true);
			// Only rows that are neither folders nor already imported count; e.g. 10 rows with 3
			// folders and 2 imported give 5.
			int select = adapter.getCount()-importedFileCount-folderCount;
			saveToShelfButton.setText(String.format(getString(R.string.local_scan_save_shelf), select));
			// Starts at folderCount because folders have no tick entry; imported files are left
			// untouched since their check box is hidden.
			for (int i = folderCount; i < adapter.getCount(); i++) {
				FileItem item = fileItems.get(i);
				if (!item.isImported) {
					if (adapter.getCheckedStates().get(i-folderCount) == false) {
						adapter.setChecked(i - folderCount, true);
					}
				}
			}
			adapter.notifyDataSetChanged();
			break;

		case R.id.cancelall:			//取消全选
			Logger.log(logger, "cancel all.");
			saveToShelfButton.setText(String.format(getString(R.string.local_scan_save_shelf), 0));
			setCancelAllVisible(false);
			setBottomBarVisible(false);
			for (int i = folderCount; i < adapter.getCount(); i++) {
				FileItem item = fileItems.get(i);
				if (!item.isImported) {
					if (adapter.getCheckedStates().get(i - folderCount) == true) {
						adapter.setChecked(i - folderCount, false);
					}
				}
			}
			adapter.notifyDataSetChanged();
			
			break;
		}
	}
	
	private void saveToShelf(){
			books.clear();
			importedPaths.clear();
			// The list scan runs on the UI thread; the prefs write and database insert run off it.
			// books and importedPaths are cleared first and filled by the scan below.
			FileItem item;
			final SharedPreferences.Editor editor = bookPrefs.edit();
			HashMap<Integer, Boolean> checked = adapter.getCheckedStates();
			// Tick key i maps to row folderCount+i; keys were created for every file row by
			// initChecked.
			for(int i=0; i<checked.size(); i++){
				item = fileItems.get(folderCount+i);
				// Already imported files are skipped even if their tick is still set from before,
				// so no book is inserted twice.
				if(item.isImported == true){
					continue;
				}
				if(checked.get(i) == true){
					// Flagging the item now makes the next getView show the imported label instead
					// of the check box.
					item.isImported = true;
					importedFileCount ++;
					editor.putBoolean(item.filePath, true);
					Book book = new Book();
					book.Title = item.fileName;
					book.expandedName = item.fileType;
					book.bookPath = item.filePath;
					book.Words = item.fileLength+"";
					book.isImported = 1;
					book.progress = -1;
					book.InsertTime = System.currentTimeMillis()+"";
					book.lastModifiedTime = item.fileDate;
					books.add(book);
					importedPaths.add(item.filePath);
				}
			}
			// The worker gets its own copy, so a later save clearing books cannot change the list
			// being inserted.
			final ArrayList<Book> toInsert = new ArrayList<>(books);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Preferences are written before the insert, and the message is sent only
					// after both finish.
					editor.commit();
					mDBHelper.insertBooks(toInsert);
					sendMsg(SAVE_TO_SHELF, null);
				}
			}).start();
	}
	
	private void setBottomBarVisible(boolean visible) {
		if (visible == true) {
			bottomBar.setVisibility(View.VISIBLE);
		} else {
			bottomBar.setVisibility(View.GONE);
			// Hiding the bar also resets the button label to a count of zero, so it never shows a
			// stale number.
			saveToShelfButton.setText(String.format(getString(R.string.local_scan_save_shelf), 0));
		}
	}
	
	private void setCancelAllVisible(boolean visible ){
		if (visible == true) {
			selectAllButton.setVisibility(View.GONE);
			cancelAllButton.setVisibility(View.VISIBLE);
		} else {
			selectAllButton.setVisibility(View.VISIBLE);
			cancelAllButton.setVisibility(View.GONE);
		}
	}
	
	//恢复目录路径
	private void restorePathStack(){
		// An empty or missing saved path falls back to a single "/mnt" segment.
		String prePath = pathPrefs.getString("prepath", "");
		if(prePath==null || "".equals(prePath)){
			pathStack.push("/mnt");
			return;
		}
		// For example "/mnt/sdcard/" splits into "", "mnt" and "sdcard"; the empty first piece is
		// skipped below.
		String[] paths = prePath.split("/");
		if(paths.length < 1){
			return;
		}
		
		//过滤掉有个""的首项
		for(int i=0; i<paths.length; i++){
			if(paths[i] == null || "".equals(paths[i])){
				continue;
			}
			// Any "mnt" segment gets a leading slash back, so rejoining gives "/mnt/sdcard/"
			// again.
			if("mnt".equals(paths[i])){
				pathStack.push("/"+paths[i]);
			} else {
				pathStack.push(paths[i]);
			}
		}
	}
	
	private void initData(){
		bookPrefs = getSharedPreferences("LocalBook", Context.MODE_PRIVATE);
		pathPrefs = getSharedPreferences("prefercelocalbookprepath", Context.MODE_PRIVATE);
		restorePathStack();
		scanDirectory();
		refreshFileList();
	}
	
	/**
	 * 查询当前目录下有没有子文件
	 */
	private void scanDirectory() {
		// The counters and list are reset before listing, so an unreadable or empty folder yields
		// an empty list with both counts at zero.
		folderCount = 0;
		importedFileCount = 0;
		fileItems.clear();

		File[] files = new File(getCurrentPath()).listFiles();
		if (files == null || files.length < 1) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory() && file.canRead() == true) {
				int childnum = 0;
				if (file.listFiles() != null) {
					childnum = file.listFiles().length;
				}
				// Folders with no entries at all are not shown.
				if (childnum >= 1) {
					FileItem fileInfo = new FileItem();
					fileInfo.fileName = file.getName();
					fileInfo.childNum = childnum;
					fileInfo.isDirectory = true;
					folderCount ++;
					// Inserting at the front keeps every folder ahead of the files, which the
					// position-minus-folderCount mapping depends on.
					fileItems.add(0, fileInfo);
				}
			} else {
				String fileType = getFileExtension(file.getName())
						.toLowerCase();
				// Names starting with a dot are dropped here, after the extension is taken,
				// whatever the extension is.
				if(file.getName().startsWith(".")){
					continue;
				}
				// 支持txt、epub、umd格式的图书
				if (fileType.equals("txt") || fileType.equals("epub") || fileType.equals("umd")) {
					// Files of 1024 bytes or less are skipped even if the extension matches.
					if (file.length() <= 1024) {// 小于1K的不认为是一本书
						continue;
					}
					FileItem fileInfo = new FileItem();
					fileInfo.fileName = file.getName();
					fileInfo.fileType = fileType;
					fileInfo.fileLength = file.length();
					fileInfo.fileDate = file.lastModified();
					fileInfo.filePath = file.getPath();
					fileInfo.isDirectory = false;
					// The imported state comes from bookPrefs, keyed by the full file path that
					// saveToShelf stores.
					if (isImported(file)) {
						fileInfo.isImported = true;
						importedFileCount ++;
					}
					fileItems.add(fileInfo);
				}
			}
		}

	}
	
	private String getCurrentPath(){
		String path = "";
		// Each segment gets a trailing slash, e.g. "/mnt" then "sdcard" gives "/mnt/sdcard/"; a
		// lone "/" segment would give "//", which is reduced to "/".
		for (String string : pathStack) {
			path += string + "/";
			if("//".equals(path)){
				path = "/";
			}
		}
		String subPath = path.substring(0, path.length());
		// Side effect: every call updates the header text to the path it returns.
		infoText.setText(subPath);
		return subPath;
	}
	
	/**
	 * 获得文件拓展名(不包含".")
	 */
	private String getFileExtension(String fileName) {
		// The last dot wins, so "a.b.TXT" gives "TXT" (lower-cased by the caller) and a name with
		// no dot gives "".
		int dotIndex = fileName.lastIndexOf(".");
		if (dotIndex >= 0) {
			return fileName.substring(dotIndex + 1);
		} else {
			return "";
		}
	}
	
	private boolean isImported(File file){
		return bookPrefs.getBoolean(file.getPath(), false);
	}
	
	private void refreshFileList() {
		// Every file row starts unticked after a rescan, and the tick map is sized to the file
		// rows only.
		adapter.initChecked(fileItems.size()-folderCount);
		fileList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	private void saveCurrentPath(String prePath){
		SharedPreferences.Editor prefsEditor = pathPrefs.edit();
		prefsEditor.putString("prepath", prePath);
		prefsEditor.commit();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Logger.log(logger, "onItemClick:"+position+"; mFolderCount:"+folderCount);
		// A folder tap pushes its name as a new segment, saves the path and rescans, so the ticks
		// of the old folder are discarded.
		if (position < folderCount) { // 是文件夹
			setBottomBarVisible(false);
			pathStack.push(fileItems.get(position).fileName);
			saveCurrentPath(getCurrentPath());
			scanDirectory();
			refreshFileList();
			return;
		}

		//导入相对应的文件
		ViewHolder holder = (ViewHolder) view.getTag();
		FileItem fileInfo = fileItems.get(position);
		// Imported rows ignore taps, as their check box is hidden.
		if (fileInfo.isImported == true) {
			return;
		}
		holder.checkBox.toggle();
		// The toggled box state is written back to the map, because getView resets each box from
		// the map when rows are recycled.
		adapter.setChecked(position - folderCount, holder.checkBox.isChecked());
		int selectSum = 0;
		for (int i = folderCount; i < fileItems.size(); i++) {
			FileItem item = fileItems.get(i);
			if (!item.isImported) {
				boolean status = adapter.getCheckedStates().get(i-folderCount).booleanValue();
				if(status == true){
					selectSum ++;
				}
			}
		}
		if (selectSum > 0) {
			saveToShelfButton.setText(String.format(getString(R.string.local_scan_save_shelf), selectSum));
			if (bottomBar.getVisibility() == View.GONE) {
				setBottomBarVisible(true);
			}
			// E.g. 5 ticked, 2 imported and 3 folders in a list of 10 means every selectable row
			// is ticked, so the button switches to cancel-all.
			if ((selectSum + importedFileCount + folderCount) == fileItems.size()) {// 如果全部选择，则显示为取消全选
				setCancelAllVisible(true);
			} else {
				setCancelAllVisible(false);
			}
		} else {
			if (bottomBar.getVisibility() == View.VISIBLE) {
				setBottomBarVisible(false);
			}
		}
	}
	
	
	/**
	 * 文件夹与书籍文件列表项的ViewHolder
	 */
	public class ViewHolder {
		TextView folderName;
		TextView folderChildren;
		ImageView fileIcon;
		TextView fileName;
		TextView fileDate;
		TextView fileSize;
		CheckBox checkBox;
		TextView importedLabel;
		TextView header;	// 用于header
	}
	
	
	private class FileListAdapter extends BaseAdapter{

		/**
		 * Two view types stop a recycled folder row from being bound as a file row, or the
		 * reverse.
		 */
		private static final int TYPE_FOLDER = 0;
		private static final int TYPE_FILE = 1;

		/**
		 * Keys run from 0 to the number of file rows minus one; folder rows have no entry.
		 */
		private HashMap<Integer, Boolean> checkedStates;	//<item index, isChecked>

        public HashMap<Integer, Boolean> getCheckedStates(){
            return this.checkedStates;
        }

		/**
		 * Reuses the map when it already exists, so getCheckedStates keeps returning the same
		 * object.
		 */
		public void initChecked(int count){
			if(checkedStates == null){
				checkedStates = new HashMap<>();
			} else {
				checkedStates.clear();
			}
			for(int i=0; i<count; i++){
				checkedStates.put(i, false);
			}
		}

		public void setChecked(int pos, boolean isChecked){
			checkedStates.put(pos, isChecked);
		}
		@Override
		public int getCount() {
			return fileItems.size();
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
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Relies on scanDirectory having put all folders ahead of the files.
			return position<folderCount ? TYPE_FOLDER : TYPE_FILE;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = null;
			// A recycled view already matches this row's type, so only its tag holder needs new
			// content.
			if(convertView == null){
				holder = new ViewHolder();
				if (getItemViewType(position) == TYPE_FOLDER) { // 文件夹
					view = getLayoutInflater().inflate(R.layout.localbook_folder_list_item, null);
					holder.folderName = (TextView) view
							.findViewById(R.id.folder_name);
					holder.folderChildren = (TextView) view
							.findViewById(R.id.folder_children);
				} else { //文件
					view = getLayoutInflater().inflate(R.layout.localbook_list_item, null);
					holder.header = (TextView) view.findViewById(R.id.header);
					holder.fileIcon = (ImageView) view
							.findViewById(R.id.fileicon);
					holder.fileName = (TextView) view.findViewById(R.id.filename);
					holder.fileDate = (TextView) view.findViewById(R.id.filedate);
					holder.fileSize = (TextView) view.findViewById(R.id.filesize);
					holder.checkBox = (CheckBox) view.findViewById(R.id.file_checkBox);
					holder.importedLabel = (TextView) view.findViewById(R.id.file_imported);
				}
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			FileItem fileInfo = fileItems.get(position);
			if (getItemViewType(position) == TYPE_FOLDER) {
				holder.folderName.setText(fileInfo.fileName);
				String childNum = String.format(
						getString(R.string.local_folder_child_count),
						fileInfo.childNum);
				holder.folderChildren.setText(childNum);
			} else {
				holder.header.setVisibility(View.GONE);
				// The tick map is read with the file index, not the list position.
				holder.checkBox.setChecked(checkedStates.get(position-folderCount));
				holder.fileName.setText(FileUtils.getFileNameNoExtension(fileInfo.fileName));
				// The modification time is in milliseconds and is passed to formatDate as whole
				// seconds.
				holder.fileDate.setText(NetworkUtil.formatDate((int) (fileInfo.fileDate / 1000), "yyyy-MM-dd"));
				holder.fileSize.setText(FileUtils.formatFileSize(fileInfo.fileLength));
				if (fileInfo.isImported == true) {
					holder.importedLabel.setVisibility(View.VISIBLE);
					holder.checkBox.setVisibility(View.GONE);
				} else {
					holder.importedLabel.setVisibility(View.GONE);
					holder.checkBox.setVisibility(View.VISIBLE);
				}
				if ("epub".equals(fileInfo.fileType)) {
					holder.fileIcon.setImageResource(R.drawable.local_epub);
				} else if ("umd".equals(fileInfo.fileType)) {
					holder.fileIcon.setImageResource(R.drawable.local_umd);
				} else {
					holder.fileIcon.setImageResource(R.drawable.local_txt);
				}
				

			}
			return view;
		}
		
	}

	@Override
	public boolean onHandleMessage(Message msg) {
		switch(msg.what){
		case SAVE_TO_SHELF:
			Logger.log(logger, "onHandleMessage: SAVE_TO_SHELF");
			Intent intent = new Intent();
			// Reports only the paths from the latest save.
			intent.putStringArrayListExtra("dirImportedPaths", importedPaths);
			setResult(RESULT_OK, intent);
			setBottomBarVisible(false);
			adapter.notifyDataSetChanged();
			return true;
		}
		return super.onHandleMessage(msg);
	}
	
}
