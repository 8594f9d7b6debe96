/*
 * Shows the user's local book files on the shelf, in either a grid adapter or a list adapter
 * (shelfHelper), chosen by gridMode. books3 is the displayed list, and position books3.size() is
 * the trailing import slot. In normal mode a tap opens a book or the import choice. In edit mode
 * (longClickDisabled) a tap toggles the book's selection and keeps the main activity's select-all
 * flag current. Deletions clear BookCacheManager records and the path's entry in the "LocalBook"
 * preferences, then send the remaining list to the main activity. For batch deletes,
 * DeleteClickListener and DeleteRunnable share this view's books, books3, editor and loading
 * dialog.
 */
package com.nornenix.bookshelf.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.nornenix.R;
import com.nornenix.app.BookCacheManager;
import com.nornenix.app.XXSYMainActivity;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookdir.XXSYLocalBookDirActivity;
import com.nornenix.bookread.BookMarkStore;
import com.nornenix.bookread.ReadActivity;
import com.nornenix.bookread.model.params.ReadParams;
import com.nornenix.bookread.format.BookFormatUtils;
import com.nornenix.bookshelf.BookAdapter;
import com.nornenix.bookshelf.local.importer.ImportLauncher;
import com.nornenix.bookshelf.local.XXSYScanLocalBookActivity;
import com.nornenix.bookshelf.widget.BookItemLongClickView;
import com.nornenix.bookshelf.ShelfGridAdapter;
import com.nornenix.bookshelf.widget.ShelfListAdapter;
import com.nornenix.ActivityHelper;
import com.nornenix.Logger;
import com.nornenix.FileUtils;
import com.nornenix.NetworkUtil;
import com.nornenix.PermissionUtils;
import com.nornenix.ToastUtil;
import com.nornenix.thirdplatform.AnalyticsTracker;
import com.nornenix.view.dialog.ActionSheet;
import com.nornenix.view.BottomAlertDialog;
import com.nornenix.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class LocalShelfView extends BaseShelfView implements BookListCallback{

	private static final Logger.LogConfig logger = new Logger.LogConfig() {
		@Override
		public int logLevel() {
			return Logger.DEBUG_LEVEL;
		}

		@Override
		public String tag() {
			return LocalShelfView.class.getSimpleName();
		}
	};

	public static boolean reading = false;

	/**
	 * The list that is actually displayed. setBooks replaces it, and DeleteRunnable reaches it
	 * through getBooks and removes entries from it.
	 */
	private ArrayList<Entity.Book> books3;
	private BookAdapter bookAdapter2;
	/**
	 * Package-visible so DeleteClickListener can create and show it; setBooks cancels it if it is
	 * showing.
	 */
	LoadingDialog loadingDialog2 = null;
	private SharedPreferences prefs;
	/**
	 * Editor on the "LocalBook" preferences, where entries are keyed by book path; both delete
	 * paths remove the path and commit.
	 */
	private SharedPreferences.Editor prefsEditor;
	private String[] longClickItems;

	public LocalShelfView(Activity activity, int position) {
		super(activity, position);
		Logger.debug(logger,"LocalShelfView oncreate");

		if (books3 == null)
			books3 = new ArrayList<Entity.Book>();
		// books is inherited from BaseShelfView. Here it serves as the staging list that
		// DeleteRunnable fills with the books to delete.
		if (books == null) {
			books = new ArrayList<Entity.Book>();
		}
		bookAdapter2 = new BookAdapter(LocalShelfView.this,this.activity);
		longClickItems = activity.getResources().getStringArray(R.array.local_book_long_click_item);
		prefs = this.activity.getSharedPreferences("LocalBook", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();	
	}

	/**
	 * Static accessors that let DeleteRunnable reach the private list and editor.
	 */
	static ArrayList<Entity.Book> getBooks(LocalShelfView view) {
		return view.books3;
	}

	static SharedPreferences.Editor getEditor(LocalShelfView view) {
		return view.prefsEditor;
	}

	/**
	 * Opens the scan screen only when write-storage permission is held; otherwise it requests the
	 * permission using request code 3, the same code the scan result uses.
	 */
	private void startLocalScan() {
		boolean hasPermission = PermissionUtils.hasPermission(activity,"android.permission.WRITE_EXTERNAL_STORAGE");
		Logger.debug(logger,"write permission:" + hasPermission);
		if (hasPermission) {
			Intent intent = new Intent(activity, XXSYScanLocalBookActivity.class);
			activity.startActivityForResult(intent, 3);
			ActivityHelper.applyEnterAnimation(activity);
		} else {
			ActivityCompat
					.requestPermissions(activity,
							new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
							3);
		}
	}

	/**
	 * Uses the same permission gate as startLocalScan, but with request code 4. With permission
	 * granted it builds an ImportLauncher that is given the shared "LocalBook" preferences.
	 */
	private void startWifiImport() {
		boolean hasPermission = PermissionUtils.hasPermission(activity,"android.permission.WRITE_EXTERNAL_STORAGE");
		Logger.debug(logger,"write permission:" + hasPermission);
		if (hasPermission) {
			new ImportLauncher(activity, "WIFI", activity, prefs);
		} else {
			ActivityCompat
					.requestPermissions(activity,
							new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
							4);
		}
	}

	private void showImportChoice() {
		Logger.debug(logger, "Local onItemClick position: " + 0);
		final ActionSheet sheet = new ActionSheet(activity);
		// Each choice closes the sheet before starting its flow.
		sheet.setOnActionListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.add_book_from_local_txt:
					sheet.cancel();
					startLocalScan();
					break;
				case R.id.add_book_from_wifi_txt:
					sheet.cancel();
					startWifiImport();
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Builds the batch-delete confirmation and hands its buttons to a DeleteClickListener, which
	 * moves the deletion to a background thread.
	 */
	public void showDeleteDialog(){
		BottomAlertDialog confirmDialog = new BottomAlertDialog(activity, -1,
				R.string.delete);
		confirmDialog.setOnActionListener(new DeleteClickListener(this, confirmDialog));
	}

	public void filterBooks(String text) {
		bookAdapter2.filter(text);
	}

	@Override
	public void setBooks(ArrayList<Entity.Book> books) {
		books3 = books;
		// Closes the loading dialog shown during a batch delete once the new list is bound.
		if (loadingDialog2 != null && loadingDialog2.isShowing()) {
			loadingDialog2.cancel();
		}
		// Only the adapter that matches gridMode is rebound. It is set on its view again before
		// being notified.
		if (gridMode) {
			gridAdapter.setBooks(books3, 2, false);
			gridView.setAdapter(gridAdapter);
			gridAdapter.notifyDataSetChanged();
		} else {
			shelfHelper.setBooks(books3, 2, false);
			listView.setAdapter(shelfHelper);
			shelfHelper.notifyDataSetChanged();
		}
	}

	

	@Override
	public void onBookLongClicked(View view, int position) {
		// Positions at or beyond books3.size(), such as the import slot, get no menu.
		if (position < books3.size()) {
			showBookMenu();
			Entity.Book book = books3.get(position);
			longClickMenu = new BookItemLongClickView(activity,longClickItems, book, position);
			bindBookInfo(book);
		}
	}

	public void showImportButton(boolean show) {
		moreBooksView.setText("+导入书籍");
		bookAdapter2.setEditState(show);
	}

	/**
	 * 点击书架中的书籍调到阅读相应页面
	 **/
	private void openBook(Entity.Book book) {
		if (book == null) {
			return;
		}

		Logger.debug(logger, "goToRead-----book size: " + book.strLength);
		reading = true;
		BookCacheManager.getInstance().setCurrentBookPath(book.bookPath);

		String expandedName = book.expandedName;
		String bookPath = book.bookPath;
		Entity.BookMarkInfo bookmark;
		// The bookmark is looked up by path and format key. If none is found, the read parameters
		// carry no chapter or progress values.
		bookmark = BookMarkStore.getBookMark(
				bookPath, BookFormatUtils.getFormatKey(expandedName), null);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		ReadParams readParams = new ReadParams();
		// Only formats that BookFormatUtils accepts are opened; any other format is only logged.
		if (BookFormatUtils.isSupported(expandedName)) {
			readParams.setType(String.valueOf(0));
			readParams.setFrom(String.valueOf(1));
			if (bookmark != null) {
				readParams.setChapterName(bookmark.chapterName);
				readParams.setChapterId(bookmark.chapterId);
				readParams.setReadProgress(bookmark.reaProgress);
				readParams.setChapterContentLength(bookmark.chapterContentLength);
			}
			readParams.setTitle(book.Title);
			readParams.setBookPath(book.bookPath);
			// setBookPath and setFilePath both receive the book's path.
			readParams.setFilePath(bookPath);
			readParams.setExpandedName(expandedName);
			readParams.setFileType(expandedName);
			readParams.setLastModified(book.lastModifiedTime);
			readParams.setLength(book.strLength);

			bundle.putSerializable("params", readParams);
			intent.putExtras(bundle);
			intent.setClass(activity, ReadActivity.class);
			activity.startActivity(intent);
			ActivityHelper.applyEnterAnimation(activity);
		} else {
			Logger.error(logger,"goToRead------the file type is not txt,epub,umd");
		}
	}

	
	

	/**
	 * 从书架移除书籍并清理缓存记录
	 */
	private void deleteBook(Entity.Book book) {
		// Unlike DeleteRunnable, this path commits the preferences for each book and removes the
		// entry from books3 by object rather than by index.
		BookCacheManager.getInstance().deleteBook(book);
		// The comparison ignores case, like bindBookInfo, so any "txt" extension clears the
		// text cache.
		if ("txt".equalsIgnoreCase(book.expandedName)) {
			BookCacheManager.getInstance().deleteTxtCache(book.bookPath);
		}
		BookCacheManager.getInstance().deleteBookCache(book.bookPath);
		prefsEditor.remove(book.bookPath);
		prefsEditor.commit();
		// books3 is updated only after the cache and preference records are gone, and the
		// remaining list is then sent to the main activity.
		books3.remove(book);
		((XXSYMainActivity) activity).sendMessage(67108866,books3);
	}

	

	@Override
	protected void bindBookInfo(Entity.Book item) {
		// Extensions other than txt, epub or umd leave the type label and cover image as they
		// were; the checks ignore case.
		if ("txt".equalsIgnoreCase(item.expandedName)) {
			bookTypeView.setText("TXT");
			bookCoverImage.setImageResource(R.drawable.local_txt);
		} else if ("epub".equalsIgnoreCase(item.expandedName)) {
			bookTypeView.setText("EPUB");
			bookCoverImage.setImageResource(R.drawable.local_epub);
		} else if ("umd".equalsIgnoreCase(item.expandedName)) {
			bookTypeView.setText("UMD");
			bookCoverImage.setImageResource(R.drawable.local_umd);
		}
		titleView.setText(NetworkUtil.formatTitle(item.Title));
		// Local books carry no author or chapter, so both fields are blanked.
		authorNameView.setText("");
		chapterNameView.setText("");
		chapterList.setAdapter(longClickMenu);
	}

	public void onBookRead(int position, Entity.Book bookBean) {
		Logger.info(logger, "local: read:" + bookBean.Title);
		openBook(bookBean);
	}

	public void setRecommendHidden(boolean hidden) {
		// The flag is stored exactly as passed, and true hides the recommend banner.
		recommendEnabled = hidden;
		recommendLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
	}

	

	@Override
	protected void onBookClicked(View view, int position) {
		Logger.info(logger,"Local onItemClick pos:" + position);
		// In edit mode the trailing slot only shows a hint, and any other position toggles
		// selection instead of opening the book.
		if (longClickDisabled) {
			if (position == books3.size()) {
				ToastUtil.show(R.string.local_scan_editstate_hint);
			} else {
				if (gridMode) {
					ShelfGridAdapter.GridItemHolder viewHolder = (ShelfGridAdapter.GridItemHolder) view.getTag();
					// The holder's checkbox decides the new state, which is then copied into the
					// adapter's map, the two icons and the selected count.
					viewHolder.checkBox.toggle();
					gridAdapter.setItemSelected(position, viewHolder.checkBox.isChecked());
					viewHolder.selectedIcon.setSelected(viewHolder.checkBox.isChecked());
					viewHolder.normalIcon.setSelected(!viewHolder.checkBox.isChecked());

					changeSelectedBooksCount(viewHolder.checkBox.isChecked());
					// The scan stops at the first unselected position, so reaching books3.size()
					// means every book is selected. For example, with 3 books all marked true, i
					// ends at 3 and select-all is set to true.
					int i=0;
					for (; i<books3.size(); i++) {
						if (!gridAdapter.getSelectedMap().get(i)) {
							break;
						}
					}
					if (i == books3.size()) {
						((XXSYMainActivity) activity).setSelectAll(true);
					} else {
						((XXSYMainActivity) activity).setSelectAll(false);
					}
				} else {
					ShelfListAdapter.ListItemHolder viewHolder = (ShelfListAdapter.ListItemHolder) view.getTag();
					viewHolder.checkBox.toggle();
					// The list holder has no icons, so only the map and count are updated before
					// the same select-all scan.
					shelfHelper.setItemSelected(position, viewHolder.checkBox.isChecked());
					changeSelectedBooksCount(viewHolder.checkBox.isChecked());
					
					int i=0;
					for (; i<books3.size(); i++) {
						if (!shelfHelper.getSelectedMap().get(i)) {
							break;
						}
					}
					if (i == books3.size()) {
						((XXSYMainActivity) activity).setSelectAll(true);
					} else {
						((XXSYMainActivity) activity).setSelectAll(false);
					}
				}
			}
		} else {
			if (position == books3.size()) {
				// In normal mode the trailing slot opens the import choice.
				showImportChoice();
			} else {
				Entity.Book book = (Entity.Book) books3.get(position);
				// A missing file stops here with a toast, before any animation or reader starts.
				if(!FileUtils.fileExists(book.bookPath)) {
					ToastUtil.show("此书已删除或损坏");
					return;
				}
				// open_anim defaults to true. The animated path passes listItemHeight only while
				// the recommend banner is visible, and 0 otherwise.
				boolean openAnim = preferences.getBoolean(
						"open_anim", true);
				if (openAnim) {
					((XXSYMainActivity) activity).openBookFromShelf(view, position, book,
							true, recommendLayout.getVisibility() == View.VISIBLE ? listItemHeight : 0,0);
				} else {
					openBook(book);
				}
			}
		}
	}

	public void scrollToTop() {
		// Also puts the adapter in the state that showImportButton(true) sets.
		showImportButton(true);
		AnalyticsTracker.trackEventInContext(activity, "bookshelf_local_go_top");
	}

	public void updateRecommend(final ArrayList<Entity.ShelfRecommend> shelfRecommenders) {
		// A true "bookshelf_recommend" preference hides the banner. A recommender is picked only
		// while the banner is shown, and the list must then be non-empty.
		recommendEnabled = preferences.getBoolean("bookshelf_recommend",false);
		recommendLayout.setVisibility(recommendEnabled ? View.GONE:View.VISIBLE);
		if(!recommendEnabled) {
			// The index is (int)(Math.random() * size), so with 4 recommenders it falls between 0
			// and 3.
			Entity.ShelfRecommend recommender = shelfRecommenders.get((int) (Math.random()* shelfRecommenders.size()));
			recommendContentView.setText("【" + recommender.SubTitle + "】" + recommender.Title);
			recommendLayout.setTag(recommender);
		}
	}

	@Override
	protected void onBookItemSelected(View view, int position, final Entity.Book bookVO, int active) {
		// position indexes longClickItems: 0 opens the directory page, 1 the bookmark page, and 2
		// asks to confirm deletion.
		Logger.debug(logger, "click item: " + longClickItems[position]);

		switch (position) {
		case 0:
			// Both page actions first check that the file still exists on storage.
			if(!FileUtils.fileExists(bookVO.bookPath)) {
				ToastUtil.show("此书已删除或损坏");
				return;
			}
			openBookPage(bookVO, "book_directory");
			break;
		case 1:
			if(!FileUtils.fileExists(bookVO.bookPath)) {
				ToastUtil.show("此书已删除或损坏");
				return;
			}
			openBookPage(bookVO, "book_mark");
			break;
		case 2:
			final BottomAlertDialog confirmDialog = new BottomAlertDialog(activity,
					-1,
					R.string.delete);
			confirmDialog.setOnActionListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					int id = view.getId();
					switch (id) {
					case R.id.bottom_alert_dialog_cancel:
						confirmDialog.cancel();
						break;
					case R.id.bottom_alert_dialog_confirm:
						// A checked box also deletes the file from storage before the shelf record
						// is removed.
						if (confirmDialog.isCheckboxChecked()) {
							FileUtils.deleteFile(bookVO.bookPath);
						}
						deleteBook(bookVO);
						confirmDialog.cancel();
						break;
					default:
						break;
					}
				}
			});
		default:
			break;
		}
	}

	private void openBookPage(Entity.Book book, String key) {
		Intent intent = new Intent();
		// The page key is sent as the intent action, with the book's extension, title and path as
		// extras.
		intent.setAction(key);
		intent.putExtra("type", book.expandedName);
		if (book != null) {
			intent.putExtra("bookname", book.Title);
			intent.putExtra("filename", book.bookPath);
		}
		intent.setClass(activity, XXSYLocalBookDirActivity.class);
		activity.startActivity(intent);
		ActivityHelper.applyEnterAnimation(activity);
	}


	@Override
	protected void refreshBookList() {
		// While editing, importing is refused with the same hint shown for the trailing slot.
		if (!longClickDisabled) {
			showImportChoice();
		}else{
			ToastUtil.show(R.string.local_scan_editstate_hint);
		}
	}
	
	public void refreshCount(){
		// An empty shelf turns edit mode off and returns; otherwise edit mode is turned on and the
		// count shown is the full list size.
		if(books3.size()==0){
			((XXSYMainActivity) activity).setEditMode(false);
			return;
		}
		((XXSYMainActivity) activity).setEditMode(true);
		((XXSYMainActivity) activity).setSelectedCount(books3.size());
		setSelectedCount(books3.size());
		if(gridMode){
			HashMap<Integer, Boolean> selectedMap = gridAdapter.getSelectedMap();
			// Marks each unselected position as selected, then refreshes the active adapter once.
			for(int i=0;i<books3.size();i++){
				if(!selectedMap.get(i))
				{
					gridAdapter.setItemSelected(i, true);
				}
			}
			gridAdapter.notifyDataSetChanged();
		}else{
			HashMap<Integer, Boolean> selectedMap = shelfHelper.getSelectedMap();
			for(int i=0;i<books3.size();i++){
				if(!selectedMap.get(i))
				{
					shelfHelper.setItemSelected(i, true);
				}
			}
			shelfHelper.notifyDataSetChanged();
		}
	}
	
	public void cancelEdit(){
		// Restores the layout mode and rebinds books3, which also closes any loading dialog that
		// is still showing.
		updateLayoutMode();
		setBooks(books3);
	}
	
	public void selectNone(){
		((XXSYMainActivity) activity).setSelectedCount(0);
		setSelectedCount(0);
		if(gridMode){
			HashMap<Integer, Boolean> selectedMap = gridAdapter.getSelectedMap();
			for(int i=0;i<books3.size();i++){
				if(selectedMap.get(i)){
					gridAdapter.setItemSelected(i, false);
				}
			}
			gridAdapter.notifyDataSetChanged();
		}else{
			HashMap<Integer, Boolean> selectedMap = shelfHelper.getSelectedMap();
			for(int i=0;i<books3.size();i++){
				if(selectedMap.get(i)){
					shelfHelper.setItemSelected(i, false);
				}
			}
			shelfHelper.notifyDataSetChanged();
		}
	}

	/**
	 * Hands the current books3 to the active adapter and empties the staging list that
	 * DeleteRunnable fills.
	 */
	public void deleteSelected() {
		if(gridMode){
			gridAdapter.setBooks(books3);
		}else{
			shelfHelper.setBooks(books3);
		}
		books.clear();
	}
	
	public void setEditState(boolean bEditState) {
		Logger.debug(logger,"Set editState:" + bEditState + ";bEditState: "+ longClickDisabled);
		// The adapter is updated and refreshed only when the edit state actually changes.
		if(longClickDisabled != bEditState){
			longClickDisabled = bEditState;
			if(gridMode){
				gridAdapter.setEditState(longClickDisabled);
				gridAdapter.notifyDataSetChanged();
			}else{
				shelfHelper.setEditState(longClickDisabled);
				shelfHelper.notifyDataSetChanged();
			}
		}
	}
}
