/*
 * Scans external storage for local book files, lists them grouped by date or by first letter (or
 * flat when sorted by size), and lets the user tick files to import onto the shelf. onCreate must
 * run initViews, loadPreferences and bindListeners in that order. loadPreferences starts the
 * background scan thread. Progress and results come back as Handler messages to onHandleMessage,
 * whose scan-end case sorts scanItems and calls refreshList. refreshList rebuilds the section
 * counts that ScanListAdapter uses to map positions to headers, then copies scanItems into the
 * adapter and clears every tick; importedCount and each item's imported flag decide which rows can
 * be ticked.
 */
package com.nornenix.local;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nornenix.stats.Statistics;
import com.nornenix.animation.AnimationHelper;
import com.nornenix.bookread.DeviceInfo;
import com.nornenix.Logger;
import com.nornenix.ToastUtil;
import com.nornenix.R;
import com.nornenix.app.Entity;
import com.nornenix.base.XXSYActvityBase;
import com.nornenix.filemanager.jni.ScanTool;
import com.nornenix.local.sort.NameComparator;
import com.nornenix.local.sort.SizeComparator;
import com.nornenix.local.sort.TimeComparator;
import com.nornenix.local.view.AmazingListView;
import com.nornenix.local.view.SectionListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class XXSYScanLocalBookActivity extends XXSYActvityBase implements AdapterView.OnItemClickListener, FilterHelper.FilterListener{

	/**
	 * In the shown code these framework view ids are used only as Handler message codes in
	 * onHandleMessage, never to find views.
	 */
	private static final int ID_BACKGROUND = android.R.id.background;
	private static final int ID_CHECKBOX = android.R.id.checkbox;
	private static final int ID_CONTENT = android.R.id.content;  
	private static final int ID_EMPTY = android.R.id.empty;
	private static final int ID_EDIT = android.R.id.edit;
	public static final String DATE_FORMAT = "yyyy/MM/dd HH:mm";
	
	/**
	 * Sort codes are stored under the "localsorted" preference, so changing their values changes
	 * how a saved choice is read back.
	 */
	public static final int SORT_BY_NAME = 1;
	public static final int SORT_BY_TIME = 2;
	public static final int SORT_BY_SIZE = 3;

	private static final Logger.LogConfig LOG_TAG = new ScanLogTag();

	/**
	 * Request code for the directory browser started from the mobile button; onActivityResult acts
	 * only on this code.
	 */
	private static final int REQUEST_IMPORT = 144;
	private SharedPreferences sortPrefs;
	private SharedPreferences formatPrefs;
	private SharedPreferences localPrefs;
	private boolean sortPopupRequested;
	/**
	 * sortType is the applied order and drives header visibility, section math and the comparator;
	 * pendingSortType holds a popup choice until applySort compares it with sortType.
	 */
	private int sortType = SORT_BY_TIME;
	private int pendingSortType = SORT_BY_TIME;
	/**
	 * Number of scanned items marked imported by onActivityResult; select-all and onItemClick
	 * combine it with the adapter count to decide whether every importable row is ticked.
	 */
	private int importedCount = 0;
	
	private TextView progressText;
	private TextView sortTitleLabel;
	private ImageView sortIcon;
	private ImageView mobileButton;
	private ImageView backButton;
	private FilterHelper filterHelper;
	private TextView titleText;
	private LinearLayout headerLayout;
	private View headerView;
	private AmazingListView listView;
	private ScanListAdapter adapter;
	private LinearLayout bottomView;
	private TextView saveButton;
	private TextView selectAllButton;
	private TextView cancelAllButton;
	/**
	 * Master list sorted in place by the sort methods; the adapter keeps its own list holding the
	 * same item objects, so flags set on these items show in rows after a notify.
	 */
	private ArrayList<Entity.ScanItem> scanItems;
	private ArrayList<Entity.Book> importBooks = new ArrayList<>();
	
	private View sortPopupView;
	private LinearLayout sortPopupBottomView; 
	private PopupWindow sortPopup;
	private LinearLayout sortAzButton;
	private LinearLayout sortTimeButton;
	private LinearLayout sortSizeButton;
	
	private String[] timeSortNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: loadPreferences writes into views found by initViews, and bindListeners
		// registers on filterHelper, which loadPreferences creates, so swapping these calls would
		// hit null fields.
		initViews();
		loadPreferences();
		bindListeners();
	}

	private void initViews(){
		progressText = (TextView) findViewById(R.id.dialogprogress_text);
		sortTitleLabel = (TextView) findViewById(R.id.local_book_title_sort);
		sortIcon = (ImageView) findViewById(R.id.sort_btn);
		mobileButton = (ImageView) findViewById(R.id.mobile);
		backButton = (ImageView) findViewById(R.id.local_book_backbtn);
		titleText = (TextView) findViewById(R.id.info);
		headerLayout = (LinearLayout) findViewById(R.id.scan_book_dialog);
		listView = (AmazingListView) findViewById(R.id.local_listview);
		bottomView = (LinearLayout) findViewById(R.id.bottom_view);
		saveButton = (TextView) findViewById(R.id.save_to_shelf);
		selectAllButton = (TextView) findViewById(R.id.selectall);
		cancelAllButton = (TextView) findViewById(R.id.cancelall);
		// The adapter is not attached here; refreshList sets it on the list once a sort has run.
		adapter = new ScanListAdapter();
	}
	
	
	private void bindListeners(){
		sortIcon.setOnClickListener(this);
		sortTitleLabel.setOnClickListener(this);
		mobileButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		filterHelper.setFilterListener(this);
		listView.setOnItemClickListener(this);
		saveButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);
		cancelAllButton.setOnClickListener(this);
	}
	
	
	
	public class ViewHolder {
		ImageView icon;
		TextView fileName;
		TextView fileDate;
		TextView fileSize;
		CheckBox checkBox;
		TextView importedLabel;
	}

	/**
	 * Restores the saved filter label and sort type, shows a zero result count, prepares the
	 * pinned header and starts the scan thread last, after every field it reads is set.
	 */
	private void loadPreferences(){
		filterHelper = new FilterHelper(this);
		timeSortNames = getResources().getStringArray(R.array.localbook_time_sorted);
		// The filter label is read from the "prefercelocalbookformat" file while the sort type
		// lives in "prefercelocalbooksorted"; saveSortType writes only the latter.
		sortPrefs = getSharedPreferences("prefercelocalbookformat", 0);
		String filterStr = sortPrefs.getString("localformat", getString(R.string.local_scan_format_all));
		sortTitleLabel.setText(filterStr);
		
		formatPrefs = getSharedPreferences("prefercelocalbooksorted", MODE_PRIVATE);
		sortType = formatPrefs.getInt("localsorted", SORT_BY_TIME);
		showResultCount(0);
		
		localPrefs = getSharedPreferences("LocalBook", MODE_PRIVATE);
		
		// Inflated against listView for layout params but not attached; updateHeaderView decides
		// whether the list pins it.
		headerView = getLayoutInflater().inflate(R.layout.local_scan_item_header, listView, false);
		updateHeaderView();
		new Thread(new ScanRunnable(this)).start();
	}


	/**
	 * Shows the pinned section header unless the list is sorted by size.
	 */
	private void updateHeaderView() {
		// Size order has no sections (getSections returns an empty array), so no pinned header is
		// shown.
		if (sortType == SORT_BY_SIZE){
			listView.setPinnedHeaderView(null);
			listView.setmHeaderViewVisible(false);
		}else{
			listView.setPinnedHeaderView(headerView);
			listView.setmHeaderViewVisible(true);
		}
	}
	
	
	

	/**
	 * scan local book
	 */
	private void scanStorage() {
		// Synchronized on the activity so two threads calling this cannot run scans at once; any
		// Throwable from ScanTool is printed and the scan simply ends.
		synchronized (this) {
			try {
				ScanTool scanTool = new ScanTool(new ScanCallback(this));

				// Scans from the external storage root, reporting through the ScanCallback built
				// around this activity.
				scanTool.scanDir(Environment.getExternalStorageDirectory().toString());

			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Switches on msg.what using the view-id constants as codes; any other code goes to the base
	 * handler and its return value is passed back.
	 */
	@Override
	public boolean onHandleMessage(Message msg) {
		boolean ret = true;
		switch (msg.what) {
		case ID_CHECKBOX:
			Logger.debug(LOG_TAG,
					"onHandleMessage: SCAN_BEGIN_MSG");
			headerLayout.setVisibility(View.VISIBLE);
			break;
		// At scan end the list is sorted by the saved type and each sort method calls refreshList,
		// so scanItems must already be filled; a sortType outside the three codes leaves the list
		// unsorted and not shown.
		case ID_CONTENT:
			Logger.debug(LOG_TAG,
					"onHandleMessage: SCAN_END_MSG" + " && Current sorted type:" + sortType);
			headerLayout.setVisibility(View.GONE);
			showResultCount(scanItems.size());
			if (sortType == XXSYScanLocalBookActivity.SORT_BY_TIME){
				sortByTime();
			}else if (sortType == XXSYScanLocalBookActivity.SORT_BY_SIZE){
				sortBySize();
			}else if (sortType == XXSYScanLocalBookActivity.SORT_BY_NAME){
				sortByName();
			}
			break;
		case ID_EDIT:
			Logger.debug(LOG_TAG,
					"onHandleMessage: SCAN_ONFIND_MSG");
			// The payload must be a String; any other type throws ClassCastException.
			String msgStr = (String) msg.obj;
			titleText.setText(msgStr);
			break;
		// After an import: hides progress, restores the loading text for the next use, hides the
		// save bar and returns RESULT_OK to the starting activity.
		case ID_EMPTY:
			Logger.debug(LOG_TAG,
					"onHandleMessage: SAVE_TO_SHELF_MSG");
			headerLayout.setVisibility(View.GONE);
			progressText.setText(R.string.local_scan_loading);
			setSaveBarVisible(false);
			setResult(Activity.RESULT_OK);
			adapter.notifyDataSetChanged();

			break;
		default:
			ret = super.onHandleMessage(msg);
		}
		return ret;
	}

	
	/**
	 * refresh listview
	 */
	private void refreshList() {
		if (sortType == SORT_BY_TIME){
			computeTimeCounts();
		}else if (sortType == SORT_BY_NAME){
			computeLetterCounts();
		}
		saveButton.setText(String.format(getString(R.string.local_scan_save_shelf), 0));
		setSaveBarVisible(false);
		adapter.setItems(scanItems);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}


	
	//Compute name first letter header list
	private String[] LETTERS={"#","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	private int[] letterCounts = new int[27];
	/**
	 * Counts items per first letter. A null or lowercase firstLetter fails every equals test and
	 * lands in bucket 0. Example: letters "B", "B", "x" give letterCounts[2] = 2 and
	 * letterCounts[0] = 1. Section lookups assume the sorted list keeps these buckets contiguous
	 * in this index order.
	 */
	private void computeLetterCounts(){
		for (int i = 0; i < letterCounts.length; i++) {
			letterCounts[i] = 0;
		}
		for (int i = 0; i < scanItems.size(); i++) {
			Entity.ScanItem localItem = scanItems.get(i);
			Logger.debug(LOG_TAG, "scan item firstLetter:"+localItem.firstLetter);
			if ("A".equals(localItem.firstLetter)) {
				letterCounts[1]++;
			} else if ("B".equals(localItem.firstLetter)) {
				letterCounts[2]++;
			} else if ("C".equals(localItem.firstLetter)) {
				letterCounts[3]++;
			} else if ("D".equals(localItem.firstLetter)) {
				letterCounts[4]++;
			} else if ("E".equals(localItem.firstLetter)) {
				letterCounts[5]++;
			} else if ("F".equals(localItem.firstLetter)) {
				letterCounts[6]++;
			} else if ("G".equals(localItem.firstLetter)) {
				letterCounts[7]++;
			} else if ("H".equals(localItem.firstLetter)) {
				letterCounts[8]++;
			} else if ("I".equals(localItem.firstLetter)) {
				letterCounts[9]++;
			} else if ("J".equals(localItem.firstLetter)) {
				letterCounts[10]++;
			} else if ("K".equals(localItem.firstLetter)) {
				letterCounts[11]++;
			} else if ("L".equals(localItem.firstLetter)) {
				letterCounts[12]++;
			} else if ("M".equals(localItem.firstLetter)) {
				letterCounts[13]++;
			} else if ("N".equals(localItem.firstLetter)) {
				letterCounts[14]++;
			} else if ("O".equals(localItem.firstLetter)) {
				letterCounts[15]++;
			} else if ("P".equals(localItem.firstLetter)) {
				letterCounts[16]++;
			} else if ("Q".equals(localItem.firstLetter)) {
				letterCounts[17]++;
			} else if ("R".equals(localItem.firstLetter)) {
				letterCounts[18]++;
			} else if ("S".equals(localItem.firstLetter)) {
				letterCounts[19]++;
			} else if ("T".equals(localItem.firstLetter)) {
				letterCounts[20]++;
			} else if ("U".equals(localItem.firstLetter)) {
				letterCounts[21]++;
			} else if ("V".equals(localItem.firstLetter)) {
				letterCounts[22]++;
			} else if ("W".equals(localItem.firstLetter)) {
				letterCounts[23]++;
			} else if ("X".equals(localItem.firstLetter)) {
				letterCounts[24]++;
			} else if ("Y".equals(localItem.firstLetter)) {
				letterCounts[25]++;
			} else if("Z".equals(localItem.firstLetter)){
				letterCounts[26] ++;
			}else{
				letterCounts[0]++;
			}
		}
	}
	
	
	

	/**
	 * Four date buckets: index 0 today, 1 up to a week, 2 up to a month, 3 older.
	 */
	private int[] timeCounts = new int[4];
	/**
	 * Buckets each item by DeviceInfo.daysBetween: 0 goes to today, 1 to 7 to week, 8 to 30 to
	 * month, above 30 to older; a negative result is counted nowhere. Example: 8 days lands in
	 * index 2. Locals keep the array untouched until the loop ends.
	 */
	private void computeTimeCounts(){
		int dayCount = 0;
		int weekCount = 0;
		int monthCount = 0;
		int yearCount = 0;
		for (int i = 0; i < scanItems.size(); i++) {
			int daysBetween = DeviceInfo.daysBetween(this, scanItems.get(i).date);
			if (daysBetween ==0){
				dayCount++;
				Logger.debug(LOG_TAG,
						"dayCount:"+dayCount);
			}else if(daysBetween >0 && daysBetween <=7){
				weekCount++;
			}else if(daysBetween >7 && daysBetween <=30){
				monthCount++;
			}else if(daysBetween >30){
				yearCount++;
			}
		}
		Logger.debug(LOG_TAG,
				"getTimeSortedTypeCount:"+dayCount+";"+weekCount+";"+monthCount+";"+yearCount);
		timeCounts[0] = dayCount;
		timeCounts[1] = weekCount;
		timeCounts[2] = monthCount;
		timeCounts[3] = yearCount;
	}
	
	
	
	/**
	 * show search result.
	 */
	private void showResultCount(int count) {
		titleText.setText(String.format(getString(R.string.local_scan_result), count));
	}
	
	
	/**
	 * Sends through the stat path; logEvent(true, ...) uses the event path instead.
	 */
	private void recordStat(String status) {
		logEvent(false, status);
	}
	private void logEvent(boolean eventBook, String status) {
		if (eventBook) {
			Statistics.getInstance().recordEvent(status);
		} else {
			Statistics.getInstance().recordStat(status);
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_sort:
			Logger.debug(LOG_TAG,
					"time sorted");
			recordStat("6_localscan_a7");
			pendingSortType = SORT_BY_TIME;
			applySort();
			break;
		case R.id.az_sort:
			Logger.debug(LOG_TAG,
					"name sorted");
			recordStat("6_localscan_a6");
			pendingSortType = SORT_BY_NAME;
			applySort();
			break;
		case R.id.size_sort:
			Logger.debug(LOG_TAG,
					"size sorted");
			recordStat("6_localscan_a8");
			pendingSortType = SORT_BY_SIZE;
			applySort();
			break;
		case R.id.local_book_backbtn:
			Logger.debug(LOG_TAG,
					"back last page");
			onBackPressed();
			break;
		case R.id.local_book_title_sort:
			Logger.debug(LOG_TAG,
					"select format type");
			filterHelper.show();
			break;
		case R.id.save_to_shelf:
			Logger.debug(LOG_TAG,
					"save to shelf");
			recordStat("6_localscan_a4");
			saveToShelf();
			break;
		case R.id.selectall:
			Logger.debug(LOG_TAG,
					"select all");
			recordStat("6_localscan_a5");
			setSelectAllButtonState(true);
			// Ticking every importable row means the total minus importedCount; imported rows are
			// skipped below and keep their stored state.
			int selectedCount = adapter.getCount() - importedCount;
			saveButton.setText(String.format(getString(R.string.local_scan_save_shelf), selectedCount));
			for (int i = 0; i < adapter.getCount(); i++) {
				if (!((Entity.ScanItem) adapter.getItems().get(i)).imported){
					// The cast unboxes the stored flag; setItems fills false for every index, so a
					// valid position never yields null.
					if (!(Boolean) adapter.getCheckedStates().get(i)) {
						adapter.setChecked(i, true);
					}
				}
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.cancelall:
			Logger.debug(LOG_TAG,
					"cancel all");
			recordStat("6_localscan_a5");
			// Clears ticks only on importable rows and hides the bar, matching what onItemClick
			// does when the selected count drops to zero.
			saveButton.setText(String.format(getString(R.string.local_scan_save_shelf), 0));
			setSelectAllButtonState(false);
			setSaveBarVisible(false);
			for (int i = 0; i < adapter.getCount(); i++) {
				if (!((Entity.ScanItem) adapter.getItems().get(i)).imported){
					if ((Boolean) adapter.getCheckedStates().get(i)) {
						adapter.setChecked(i, false);
					}
				}
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.sort_btn:
			Logger.debug(LOG_TAG,
					"select sorted type");
			recordStat("6_localscan_a3");
			sortPopupRequested = true;
			showSortPopup();
			break;
		case R.id.mobile:
			Logger.debug(LOG_TAG,
					"go into mobile page");
			logEvent (true, "6_localpath_p1");
			Intent i = new Intent(XXSYScanLocalBookActivity.this, XXSYDirLocalBookActivity.class);
			// Paths imported there come back in onActivityResult under REQUEST_IMPORT.
			startActivityForResult(i, REQUEST_IMPORT);
			AnimationHelper.enterFromRight(this);
			break;
		}
	}

	/**
	 * importBooks is emptied before ImportRunnable starts on a new thread; the ID_EMPTY case of
	 * onHandleMessage hides the progress header again.
	 */
	private void saveToShelf() {
		importBooks.clear();
		headerLayout.setVisibility(View.VISIBLE);
		progressText.setText(R.string.local_scan_import_loading);

		new Thread(new ImportRunnable(this)).start();
	}
	
	
	
	/**
	 * Picking the current order only shows a toast and leaves the popup open. Otherwise sortType
	 * is set before updateHeaderView and the sort, since both read it, and the choice is then
	 * persisted.
	 */
	private void applySort() {
		if (sortType == pendingSortType){
			Logger.debug(LOG_TAG,
					"the same sorted.");
			ToastUtil.show(R.string.local_scan_sort_same);
		}else{
			sortPopup.dismiss();
			sortType = pendingSortType;
			switch (pendingSortType) {
			case SORT_BY_NAME:
				updateHeaderView();
				sortByName();
				break;
			case SORT_BY_TIME:
				updateHeaderView();
				sortByTime();
				break;
			case SORT_BY_SIZE:
				updateHeaderView();
				sortBySize();
				break;
			}
			saveSortType();
		}
	}



	/**
	 * Sorts in place, then refreshList rebuilds sections and the adapter copy. If the retry also
	 * fails, the error is dropped and the list stays as it was without a refresh.
	 */
	private void sortByName(){
		try{
			Collections.sort(scanItems, new NameComparator());
			refreshList();
		}catch (Exception e) {
			// Retry with the legacy merge sort if the comparator breaks the TimSort contract.
			try{
				System.setProperty("java.util.Arrays.useLegacyMergeSort","true");  
				Collections.sort(scanItems, new NameComparator());
				refreshList();
			}catch (Throwable e2) {
			}
		}
	}
	
	
	/**
	 * Same pattern as sortByName with TimeComparator; the system property set by a retry stays set
	 * afterwards.
	 */
	private void sortByTime(){
		try{
			Collections.sort(scanItems, new TimeComparator());
			refreshList();
		}catch (Exception e) {
			try{
				System.setProperty("java.util.Arrays.useLegacyMergeSort","true");  
				Collections.sort(scanItems, new TimeComparator());
				refreshList();
			}catch (Throwable e2) {
			}
		}
	}
	
	
	/**
	 * Same pattern with SizeComparator; refreshList computes no sections for this order.
	 */
	private void sortBySize(){
		try{
			Collections.sort(scanItems, new SizeComparator());
			refreshList();
		}catch (Exception e) {
			try{
				System.setProperty("java.util.Arrays.useLegacyMergeSort","true");  
				Collections.sort(scanItems, new SizeComparator());
				refreshList();
			}catch (Throwable e2) {
			}
		}
	}
	
	private void saveSortType(){
		SharedPreferences.Editor prefEdit = formatPrefs.edit();
		prefEdit.putInt("localsorted",sortType );
		// commit writes synchronously on the calling thread.
		prefEdit.commit();
	}

	@Override
	public void onFilterSelected(String filterStr) {
		Logger.debug(LOG_TAG,
				"filtrateFile: current select:"+filterStr);
		sortTitleLabel.setText(filterStr);
	}

	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Menu key opens the sort popup; the event still goes on to super.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			sortPopupRequested = true;
			showSortPopup();
		}
		return super.onKeyUp(keyCode, event);
	}
	
	
	/**
	 * Inflates the popup view and builds the window only on the first call and reuses both
	 * afterwards; the three rows route clicks to onClick.
	 */
	private void showSortPopup() {
		if (sortPopupView == null) {
			sortPopupView = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.local_sorted_pop, null);
			sortPopupBottomView = (LinearLayout) sortPopupView.findViewById(R.id.bottom_view);
	        sortAzButton = (LinearLayout)sortPopupView.findViewById(R.id.az_sort);
	        sortTimeButton = (LinearLayout)sortPopupView.findViewById(R.id.time_sort);
	        sortSizeButton = (LinearLayout)sortPopupView.findViewById(R.id.size_sort);
	        sortAzButton.setOnClickListener(this);
	        sortTimeButton.setOnClickListener(this);
	        sortSizeButton.setOnClickListener(this);
			// Focusable in touch mode so the bottom view receives keys; the listener closes the
			// popup on menu or back and returns false so the key keeps propagating.
			sortPopupBottomView.setFocusableInTouchMode(true);
			sortPopupBottomView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
						sortPopup.dismiss();
						sortPopupRequested = false;
					}
					return false;
				}
			});
		}
		if (sortPopup == null) {
			sortPopup = new PopupWindow(sortPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			sortPopup.setFocusable(true);
			sortPopup.setOutsideTouchable (true);
			sortPopup.setAnimationStyle(R.style.bottomEnterExit);
	        // A background drawable is set so outside touches and back dismiss the window, which
	        // PopupWindow needs on older platforms.
	        sortPopup.setBackgroundDrawable(new BitmapDrawable());
		}
		sortPopup.showAtLocation(sortPopupView, Gravity.BOTTOM, 0, 0);
	}
	
	
	/**
	 * Shows exactly one of the two buttons; true means every importable row is ticked.
	 */
	private void setSelectAllButtonState(boolean isAll){
		if (isAll){
			selectAllButton.setVisibility(View.GONE);
			cancelAllButton.setVisibility(View.VISIBLE);
		}else{
			selectAllButton.setVisibility(View.VISIBLE);
			cancelAllButton.setVisibility(View.GONE);
		}
	}
	
	private void setSaveBarVisible(boolean show){
		if (show){
			bottomView.setVisibility(View.VISIBLE);
		}else{
			bottomView.setVisibility(View.GONE);
		}
	}
	

	
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int indexFromTop, long id) {
		// The tag is the ViewHolder set in createView, so only rows built there work here.
		ViewHolder holder = (ViewHolder) view.getTag();
		if(!((Entity.ScanItem)adapter.getItems().get(indexFromTop)).imported){
			holder.checkBox.toggle();
			adapter.setChecked(indexFromTop, holder.checkBox.isChecked());
			int adapterCount = adapter.getItems().size();
			int selectedCount = 0;
			for (int i = 0; i < adapterCount; i++) {
				if(!((Entity.ScanItem)adapter.getItems().get(i)).imported){
					if ((Boolean) adapter.getCheckedStates().get(i)) {
						selectedCount++;
					}
				}
			}
			if(selectedCount>0){
				saveButton.setText(String.format(getString(R.string.local_scan_save_shelf), selectedCount));
				if (bottomView.getVisibility() == View.GONE){
					setSaveBarVisible(true);
				}
				if(importedCount + selectedCount == adapterCount){
					setSelectAllButtonState(true);
				}else{
					setSelectAllButtonState(false);
				}
			}else{
				if (bottomView.getVisibility() == View.VISIBLE){
					setSaveBarVisible(false);
				}
			}
		}
	}
	
	/**
	 * Keeps its own row list plus a position-to-tick map, both replaced together by setItems, so
	 * ticks follow positions, not items.
	 */
	public class ScanListAdapter extends SectionListAdapter {
		private ArrayList<Entity.ScanItem> items;
		private HashMap<Integer, Boolean> checkedStates;
		
		public ScanListAdapter() {
			super();
			items = new ArrayList<Entity.ScanItem>();
		}
		
		@Override
		public Object getItem(int position) {
			// Rows are read through getItems instead of this method.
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
		
		@Override
		public View createView(int position, View convertView, ViewGroup t) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = XXSYScanLocalBookActivity.this.getLayoutInflater().inflate(R.layout.localbook_list_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.fileicon);
				holder.fileName = (TextView) convertView.findViewById(R.id.filename);
				holder.fileDate = (TextView) convertView.findViewById(R.id.filedate);
				holder.fileSize = (TextView) convertView.findViewById(R.id.filesize);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.file_checkBox);
				holder.importedLabel = (TextView) convertView.findViewById(R.id.file_imported);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Entity.ScanItem localItem = items.get(position);
			
			switch (localItem.format) {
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

			// Unboxes the stored tick, so setItems must have run for this position.
			holder.checkBox.setChecked(checkedStates.get(position));
			holder.fileName.setText(localItem.fileName);
			holder.fileDate.setText(DeviceInfo.formatDate((int)localItem.date, "yyyy-MM-dd"));

			Logger.debug(LOG_TAG,
					"length:"+ localItem.fileLength);
			holder.fileSize.setText(DeviceInfo.formatSize(localItem.fileLength));
			if(localItem.imported){
				holder.importedLabel.setVisibility(View.VISIBLE);
				holder.checkBox.setVisibility(View.GONE);
			}else{
				holder.importedLabel.setVisibility(View.GONE);
				holder.checkBox.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
		
		@Override
		protected void onHeaderRemoved(int sectionNumber) {
		}
		
		@Override
		protected void bindHeader(View v, int section, boolean visible) {
			if (sortType
					== XXSYScanLocalBookActivity.SORT_BY_TIME) {
				TextView tv = (TextView) v.findViewById(R.id.header);
				if (visible) {
					tv.setVisibility(View.VISIBLE);
					tv.setText(timeSortNames[getSectionForPosition(section)]);
				} else {
					tv.setVisibility(View.GONE);
				}
			}else if (sortType == SORT_BY_NAME) {
				TextView tv = (TextView) v.findViewById(R.id.header);
				if (visible) {
					tv.setVisibility(View.VISIBLE);
					tv.setText(LETTERS[getSectionForPosition(section)]);
				} else {
					tv.setVisibility(View.GONE);
				}
			}else{
				View tvHeader = (View)v.findViewById(R.id.header);
				tvHeader.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void bindPinnedHeader(View v, int section, int alpha) {
			if (sortType == SORT_BY_TIME
					|| sortType == SORT_BY_NAME) {
				String headerText = (String) getSections()[getSectionForPosition(section)].toString();
				TextView headerView = (TextView) v;
				headerView.setText(headerText);
				headerView.setBackgroundColor(0xffD5D5D5);
				// Shifting alpha into the top byte gives black text at that opacity; alpha 128
				// yields 0x80000000.
				headerView.setTextColor(alpha << 24 | 0x000000);
			}
		}
		
		@Override
		public int getPositionForSection(int section) {
			if (sortType == SORT_BY_TIME
					|| sortType == SORT_BY_NAME) {
				int count = (sortType == SORT_BY_TIME) ?  timeSortNames.length
																						:  LETTERS.length;
				if (section < 0) section = 0;
				if (section >= count) section = count -  1;
				int counter = 0;
				int showCount = 0;
				for (int i = 0; i < count; i++) {
					if (section == i) {
						return counter;
					}
					showCount = (sortType == SORT_BY_TIME) ?  timeCounts[i]:letterCounts[i];
					counter += showCount;
				}
			}
			return 0;
		}
		
		
		@Override
		public int getSectionForPosition(int position) {
			if (sortType == SORT_BY_TIME
					|| sortType == SORT_BY_NAME) {
				int count = (sortType == SORT_BY_TIME) ?  timeSortNames.length
																						:  LETTERS.length;
				int counter = 0;
				int showCount = 0;
				for (int i = 0; i < count; i++) {
					showCount = (sortType == SORT_BY_TIME) ?  timeCounts[i]:letterCounts[i];
					if (position >= counter && position < counter + showCount) {
						return i;
					}
					counter += showCount;
				}
			}
			return 0;
		}
		
		
		@Override
		public Object[] getSections() {
			if (sortType
					== XXSYScanLocalBookActivity.SORT_BY_SIZE){
				return new String[0];
			}else if (sortType
					== XXSYScanLocalBookActivity.SORT_BY_TIME){
				return timeSortNames;
			}else{
				return LETTERS;
			}
		}
		
		
		
		
		public ArrayList<Entity.ScanItem> getItems() {
			return items;
		}
		
		/**
		 * Copies rows into the adapter's own list, so in-place sorts of scanItems do not move rows
		 * until this runs again; every tick is reset to false.
		 */
		public void setItems(ArrayList<Entity.ScanItem> items) {
			if (items == null){
				this.items = new ArrayList<Entity.ScanItem>();
			}else{
				this.items.clear();
				this.items.addAll(items);
			}
			initCheckedStates(this.items);
		}
		
		public HashMap<Integer, Boolean> getCheckedStates() {
			return checkedStates;
		}
		

		/**
		 * Puts false for each index from 0 to size - 1, so every valid position has a non-null
		 * entry for the unboxing reads.
		 */
		public void initCheckedStates(ArrayList<Entity.ScanItem> items) {
			if (checkedStates == null) {
				checkedStates = new HashMap<Integer, Boolean>();
			} else {
				checkedStates.clear();
			}
			for (int i = 0; i < items.size(); i++) {
				checkedStates.put(i, false);
			}
		}
		
		public void setChecked(int position, boolean isChecked){
			checkedStates.put(position, isChecked);
		}
	}

	
	
	@Override
	protected View getContentView() {
		return View.inflate(mContext, R.layout.localbook_scan_layout, null);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultcode, Intent data) {
		super.onActivityResult(requestCode, resultcode, data);
		switch (requestCode) {
		case REQUEST_IMPORT:
			if (resultcode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				ArrayList<String> dirImportedPaths = (ArrayList<String>) data.getStringArrayListExtra("dirImportedPaths");
				for (int i = 0; i < dirImportedPaths.size(); i++) {
					String dirImportedPath = dirImportedPaths.get(i);
					
					for (int j = 0; j < scanItems.size(); j++) {
						Entity.ScanItem scanItem = scanItems.get(j);
						if(dirImportedPath.equals(scanItem.path)){
							scanItem.imported = true;
							importedCount++;
							break;
						}
					}
				}
				saveButton.setText(String.format(getString(R.string.local_scan_save_shelf), 0));
				setSaveBarVisible(false);
				adapter.setItems(scanItems);
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}
	
	
}
