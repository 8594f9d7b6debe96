package com.nornenix.bookshelf;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nornenix.R;
import com.nornenix.SettingStore;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.app.base.XXSYFragmentBase;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookshelf.adapter.BookLongClickMenuAdapter;
import com.nornenix.bookshelf.adapter.ShelfItemAdapter;
import com.nornenix.bookshelf.BookSelectListener;
import com.nornenix.bookshelf.HistoryController;
import com.nornenix.bookshelf.scrollablelayoutlib.ImageRequest;
import com.nornenix.bookshelf.views.BookItemClickListener;
import com.nornenix.bookshelf.views.BookViewClickListener;
import com.nornenix.bookshelf.views.BookshelfRefreshListener;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import com.nornenix.view.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class XXSYBookShelfFragmentNew extends XXSYFragmentBase implements
		AdapterView.OnItemClickListener,
		BookSelectListener, BookViewClickListener,
		AdapterView.OnItemLongClickListener, ImageRequest.OnBookCheckedListener,
        BookshelfRefreshListener, BookItemClickListener {
    ImageView arrowImage;
	private LinearLayout bottomBar3;
	private LinearLayout footerBar;
	private LinearLayout folderBar, batchBar;
	protected ImageView actionImage;
	protected TextView titleText, actionTextTwo,
			actionTextThree, actionTextFour;
	protected ListView clickBookList;
	private ListView listView, listView2;
	private TextView editText;
	private GridView bookGridView;
	private GridViewWithHeaderAndFooter bookGrid;

	private String[] sortLabels;
	private String[] collectMenuItems;
	private int currentTab, shelfMode;

	private boolean isGridMode;
	private boolean batchMode;
	
	public static  int clickedPosition;
	private RelativeLayout bottomLayout2;

	private HistoryController historyController;
	private ShelfItemAdapter shelfItemAdapter;

	Entity.User user;

	private final int REQUEST_ZERO;
	private final int MSG_ITEM_THREE;
	private final int MSG_ITEM_FOUR;
	private final int MSG_ITEM_SIX;

	List<Entity.BookFolder> bookFolders;
	private ArrayList<Entity.Book> books;
	ArrayList<String> folderNames;
	
	void showFolderPicker()
	{
		if(folderNames != null)
			folderNames.clear();
		
		// The folder list is reloaded every time the picker opens.
		bookFolders = appConfig.getBookFolders(user.Id);
		
		// "未分类" always comes first, so folder i in bookFolders sits at index i + 1 in folderNames.
		folderNames.add("未分类");

		for(int i=0; i<bookFolders.size(); i++)
        {
			folderNames.add(bookFolders.get(i).folderName);
        }

		new MoveToFolderDialog(this, activity).show();
	}
	
	void deleteFolders()
	{
		showLoading("正在删除中，请稍后");
		
		
		// Folder bookkeeping runs off the UI thread, and the result is reported back through
		// sendMessage.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					bookFolders = appConfig.getBookFolders(user.Id);
					
					if(bookFolders!=null && bookFolders.size()>0)
					{
						for(int i=0; i<bookFolders.size(); i++)
			            {
							List<Entity.Book> fBooks = appConfig.getBooksInFolder(bookFolders.get(i));
							if(fBooks!=null && fBooks.size()>0)
							{
								// The first Id seeds the string so there is no leading separator.
								// For example, books a, b, c give "a-b-c".
								String ids = fBooks.get(0).Id;
								
								for(int j=1; j<fBooks.size(); j++)
								{
									ids = ids + "-" + fBooks.get(j).Id;
								}
								
								Logger.log(getLogger(), "BooksOfFolder ids:" + ids);
								
								// childCount and bookIds are rebuilt from the folder's current
								// contents before saving.
								bookFolders.get(i).childCount = fBooks.size();
								bookFolders.get(i).bookIds = ids;
									
								appConfig.saveFolder(bookFolders.get(i));
							}
							else
							{
								// A folder whose book list is null or empty is removed rather than
								// saved.
								appConfig.removeEmptyFolder(bookFolders.get(i));
							}
			            }
						
						// The folders are re-read after the saves and removals so the cached JSON
						// leaves out the removed ones.
						bookFolders = appConfig.getBookFolders(user.Id);
			        	NetworkUtil.saveCache(new Gson().toJson(bookFolders), user.Id, "nornenix/folder");
					}
					else
					{
						// With no folders left, the cache entry is written with null.
						NetworkUtil.saveCache(null, user.Id, "nornenix/folder");
					}
		        	
				} catch (Throwable e) {
				}
				
				// This is sent even when the work above threw, because the catch swallows
				// everything, so the loading state started by showLoading always gets its message.
				sendMessage(33619970, null);
			}
		}).start();
	}
	
	/**
	 * Unchecked generic cast. Erasure means no check happens here, so a wrong type only fails with
	 * ClassCastException where the caller uses the result.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T cast(Object obj) {
		return (T) obj;
	}

	class SortOptionsDialog extends BaseDialog implements View.OnClickListener {

		public SortOptionsDialog(Context context) {
			super(context);
			setNavigationBar(true);
			setCanceledOnTouchOutside(true);
			// The dialog is shown only while the activity is alive. Any failure from show() is
			// printed, not thrown.
			try {
				if (activity != null && !activity.isFinishing())
					show();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@Override
		protected View getContentView() {
			return View.inflate(activity, R.layout.bookshelf_fav_sort, null);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fav_sort_layout:
				// The books are reloaded only when the sort actually changes. Picking the current
				// sort just dismisses.
				if (currentTab != 0) {
					currentTab = 0;
					// The sort is persisted so onCreate can restore the highlighted option next
					// time.
					SettingStore.setSortMode(currentTab);
					getShelfHelper(XXSYBookShelfFragmentNew.this)
							.reloadBooks();
				}

				this.dismiss();
				break;
			case R.id.update_sort_layout:
				if (currentTab != 1) {
					currentTab = 1;
					SettingStore.setSortMode(currentTab);
					getShelfHelper(XXSYBookShelfFragmentNew.this)
							.reloadBooks();
				}

				this.dismiss();
				break;
			case R.id.read_sort_layout:
				if (currentTab != 2) {
					currentTab = 2;
					SettingStore.setSortMode(currentTab);
					getShelfHelper(XXSYBookShelfFragmentNew.this)
							.reloadBooks();
				}

				this.dismiss();
				break;

			default:
				break;
			}
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			try {
				Window dialogWindow = getWindow();
				WindowManager m = activity.getWindowManager();
				dialogWindow
						.setWindowAnimations(R.style.bottom_dialog_anim);
				Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
				WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
				p.x = 0;
				p.y = m.getDefaultDisplay().getHeight();
				// The dialog is stretched to the full display width, and errors while adjusting
				// the window are ignored.
				p.width = (int) d.getWidth();
				getWindow().setAttributes(p); // 设置生效
			} catch (Throwable e) {
			}

			bottomBar3 = (LinearLayout) findViewById(R.id.fav_sort_layout);
			footerBar = (LinearLayout) findViewById(R.id.update_sort_layout);
			folderBar = (LinearLayout) findViewById(R.id.read_sort_layout);

			bottomBar3.setOnClickListener(this);
			footerBar.setOnClickListener(this);
			folderBar.setOnClickListener(this);

			// Any value other than 0, 1 or 2 leaves no option highlighted.
			currentTab = SettingStore.getSortMode();

			if (currentTab == 0) {//书架排序
				setLayoutSelected(true, false, false);
			} else if (currentTab == 1) {
				setLayoutSelected(false, true, false);
			} else if (currentTab == 2) {
				setLayoutSelected(false, false, true);
			}
		}
	}
	
	class BookLongClickDialog extends BaseDialog {

		public BookLongClickDialog(Context context) {
			super(context);
			setNavigationBar(true);
			setCanceledOnTouchOutside(true);
			try {
				if (activity != null && !activity.isFinishing())
					show();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@Override
		protected View getContentView() {
			return View.inflate(activity, R.layout.pop_book_longclick, null);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			try {
				Window dialogWindow = getWindow();
				WindowManager m = activity.getWindowManager();
				dialogWindow
						.setWindowAnimations(R.style.bottom_dialog_anim);
				Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
				WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
				p.x = 0;
				p.y = m.getDefaultDisplay().getHeight();
				p.width = (int) d.getWidth();
				getWindow().setAttributes(p); // 设置生效
			} catch (Exception e) {
			}

			actionImage = (ImageView) findViewById(R.id.click_book_img);
			titleText = (TextView) findViewById(R.id.click_book_name);
			actionTextTwo = (TextView) findViewById(R.id.click_book_type);
			actionTextThree = (TextView) findViewById(R.id.click_book_author_name);
			actionTextFour = (TextView) findViewById(R.id.click_book_read_chapter);
			clickBookList = (ListView) findViewById(R.id.click_book_list);

			DisplayMetrics dm = XXSYBookShelfFragmentNew.this.getResources().getDisplayMetrics();
			int itemHeight;
			
			// shelfMode 2 gets a 100 dp menu list, and every other mode gets 200 dp.
			if(shelfMode == 2)
			{
				itemHeight = 100;
			}
			else
			{
				itemHeight = 200;
			}
			
			// list height in dp, converted to pixels
			float dimen = TypedValue.applyDimension(1, itemHeight, dm);
			// The width -1 is MATCH_PARENT, and the height is truncated to whole pixels. For
			// example, 200 dp at density 3.0 gives 600 px.
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(-1, (int) dimen);
			clickBookList.setLayoutParams(linearParams);

			final BookLongClickDialog dialog = this;
			AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The holder in the row's tag supplies the book, group position and label for
					// the chosen action.
					BookLongClickMenuAdapter.MenuItemHolder holder = (BookLongClickMenuAdapter.MenuItemHolder) view.getTag();
					Entity.Book book = holder.book;
					
					onBookMenuClick(view, position, book, holder.groupPosition, holder.label);

					// The dialog is dismissed only after the action has been dispatched.
					dialog.dismiss();
				}
			};
			clickBookList.setOnItemClickListener(onItemClickListener);
		}

	}

	@Override
	public void onBookChecked(int position, Entity.Book book) 
	{
	}
	
    void updateBatchBar() {
		// Exactly one of the grid and the list is visible at a time.
		if (isGridMode) {
			bookGrid.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		else
		{
			bookGrid.setVisibility(android.view.View.GONE);
			listView.setVisibility(android.view.View.VISIBLE);
		}
		
        // The progress is refreshed with the current shelfMode after every visibility switch.
        onRefreshProgress(shelfMode);
	}
}
