package com.nornenix.bookshelf;

import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.nornenix.R;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.app.ReadApplicationLike;
import com.nornenix.app.XXSYMainActivity;
import com.nornenix.app.base.XXSYFragmentBase;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookcity.BookCityLayout;
import com.nornenix.bookshelf.adapter.ArrowDrawable;
import com.nornenix.bookshelf.adapter.ItemAdapter;
import com.nornenix.bookshelf.LongClickMenuAdapter;
import com.nornenix.bookshelf.BookSelectListener;
import com.nornenix.bookshelf.data.CategoryAdapter;
import com.nornenix.bookshelf.HistoryController;
import com.nornenix.bookshelf.scrollablelayoutlib.ScrollableCallbacks;
import com.nornenix.bookshelf.views.BookItemClickListener;
import com.nornenix.bookshelf.views.BookshelfRefreshListener;
import com.nornenix.bookshelf.views.BookViewClickListener;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import com.nornenix.bookshelf.views.ShelfMarqueeView;
import com.nornenix.view.sticky.CanScrollVerticallyDelegate;
import com.nornenix.view.sticky.OnFlingOverListener;
import com.nornenix.view.sticky.OnScrollChangedListener;
import com.nornenix.view.sticky.ScrollableLayout;
import com.nornenix.view.sticky.StickyConfig;

import com.nornenix.bookcity.PtrClassicRefreshLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 书架界面
 */
public class XXSYBookShelfFragmentNew extends XXSYFragmentBase implements AdapterView.OnItemClickListener, BookSelectListener, BookViewClickListener, AdapterView.OnItemLongClickListener, ScrollableCallbacks.ShelfCallback,
		BookshelfRefreshListener, BookItemClickListener {
	private static final int MSG_SYNC_DONE = 33619976;
	public static final int MSG_SEARCH = 33619979;
	public static final int MSG_SELECT_ALL = 33619986;
	public static int clickedPosition;
	public static boolean bookOpened;
	public static boolean shelfStateFlag;

	private View barView;
	private LinearLayout headerLayout;
	ImageView coverImage;
	private ShelfMarqueeView marqueeView;
	private TextView favTab;
	private TextView localTab;
	private TextView editCloseText;
	private GridViewWithHeaderAndFooter bookGrid;
	private View headLayout2;
	private RelativeLayout batchBar;
	private LinearLayout editBar;
	private LinearLayout moveBar;
	ImageView arrowImage;
	private View overlayView;
	private TextView historyTab;
	private RelativeLayout bottomBar;
	private TextView selectAllText;
	private LinearLayout emptyLayout;
	private ListView listView;
	private RelativeLayout headerLayout2;
	private StickyConfig stickyConfig;
	ImageView floatingImage;
	private ItemAdapter listAdapter2;
	private ArrowDrawable gridAdapter2;
	private HistoryController historyController;
	private Animation menuCloseAnimation;
	private CategoryAdapter categoryAdapter;
	private PtrClassicRefreshLayout refreshLayout;
	private TextView titleText2;
	private ArrowDrawable.ItemHolder loadingDialog2;
	private LinearLayout categoryLayout;
	private GridView bookGridView;// 书籍收藏GridView
	private ListView listView2;
	private View cancelCategoryView;
	private TextView accountText;
	private RelativeLayout searchLayout;
	private EditText categoryTitleEdit;
	private TextView editSureText;
	private int shelfMode;
	private DisplayMetrics displayMetrics;
	int marginLeft;
	private String[] sortLabels;
	int marginTop;
	int itemWidth;
	int itemHeight;
	RelativeLayout.LayoutParams coverBodyParam;
	private boolean isGridMode;
	private RelativeLayout bottomLayout2;
	private ScrollableLayout scrollableLayout;
	private final int shelfRequestCode;
	private final int historyRequestCode;
	private final int favRequestCode;
	private final int localRequestCode;
	private final int removeRequestCode;
	private final int folderRequestCode;
	private final int recentRequestCode;
	int lastVisibleItem;

	void bindViews(View view) {
		floatingImage = (ImageView) view.findViewById(R.id.bookshelf_floating_img);
		bottomLayout2 = (RelativeLayout) view.findViewById(R.id.bookshelf_content);
		scrollableLayout = (ScrollableLayout) view.findViewById(R.id.scrollableLayout);
		headerLayout2 = (RelativeLayout) view.findViewById(R.id.shelf_headview);
		stickyConfig = StickyConfig.createDefault(Color.GREEN, Color.WHITE);
		barView = (View) view.findViewById(R.id.bar_view);
		
		batchBar = (RelativeLayout) view.findViewById(R.id.normal_layout);
		editBar = (LinearLayout) view.findViewById(R.id.menu);
		headerLayout = (LinearLayout) view.findViewById(R.id.scan);
		moveBar = (LinearLayout) view.findViewById(R.id.sousuo);
		overlayView = (View) view.findViewById(R.id.top_divide);
		historyTab = (TextView) view.findViewById(R.id.history_tab);
		favTab = (TextView) view.findViewById(R.id.fav_tab);
		localTab = (TextView) view.findViewById(R.id.local_tab);
		if(ReadApplicationLike.typeface != null) {
			historyTab.setTypeface(ReadApplicationLike.typeface);
			favTab.setTypeface(ReadApplicationLike.typeface);
			localTab.setTypeface(ReadApplicationLike.typeface);
		}
		// Sizes are set in raw pixels, not sp, so these tabs do not follow the system font-scale
		// setting.
		historyTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbWidthA);
		favTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbWidthA);
		localTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbWidthA);
		 
		bottomBar = (RelativeLayout) view.findViewById(R.id.edit_layout);
		selectAllText = (TextView) view.findViewById(R.id.edit_choose);
		editCloseText = (TextView) view.findViewById(R.id.edit_close);
		emptyLayout = (LinearLayout) view.findViewById(R.id.no_book_layout);

		listView = (ListView)view.findViewById(R.id.shelf_listview);
		titleText2 = (TextView) view.findViewById(R.id.go_bookcity);
		bookGrid = (GridViewWithHeaderAndFooter) view.findViewById(R.id.shelf_gridview);
		refreshLayout = (PtrClassicRefreshLayout) view.findViewById(R.id.pull_to_refresh);
		// Anonymous listeners below reach the fragment through this reference, because "this"
		// inside them means the listener.
		final XXSYBookShelfFragmentNew fragment = this;
		// This ties the pull header's last-update time to this fragment.
		refreshLayout.setLastUpdateTimeRelateObject(this);
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Mode 2 refreshes the category books only and skips the network check. Modes 0
				// and 1 need a connection.
				if(shelfMode == 2) {
					categoryAdapter.refreshBooks();
					return;
				}
				if(NetworkUtil.isNetworkConnected()) {
					loadShelfRecommend();
					if(shelfMode == 0) {
						getShelfHelper(fragment).reloadShelf();
						return;
					}
					if(shelfMode == 1) {
						// The static shouldRefresh flag is cleared before this pull-driven reload
						// starts.
						HistoryController.shouldRefresh = false;
						getHistoryController(fragment).refreshData();
						return;
					}
				}
				else {
					// When offline, the refresh is finished at once so the pull header does not
					// stay in its loading state.
					getRefreshLayout(fragment).finishRefresh();
				}
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull-to-refresh is disabled while the shelf is in select/edit state.
				if(isSelectAllFlag(fragment)) {
					return false;
				}
				// A pull may start only when whichever of the grid or list is showing (per
				// isGridMode) is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, isGridMode ? bookGrid : listView, header);
			}
		});
		refreshLayout.setOnPullListener(new PtrClassicRefreshLayout.OnPullListener() {
			@Override
			public void onPullEnd() {
				updateFolderView();
			}
			
			@Override
			public void onPullStart() {
				// This pins the sticky layout's maximum scroll to 0.
				getScrollLayout(fragment).setMaxScrollY(0);
			}
		});
		coverImage = (ImageView) view.findViewById(R.id.qiandao);
		arrowImage = (ImageView) view.findViewById(R.id.qiandao_bg);
		marqueeView = (ShelfMarqueeView) view.findViewById(R.id.shelf_notice);
		// 绑定事件
		historyTab.setOnClickListener(this);
		favTab.setOnClickListener(this);
		localTab.setOnClickListener(this);
		titleText2.setOnClickListener(this);
		editBar.setOnClickListener(this);
		headerLayout.setOnClickListener(this);
		moveBar.setOnClickListener(this);
		coverImage.setOnClickListener(this);
		arrowImage.setOnClickListener(this);
		selectAllText.setOnClickListener(this);
		editCloseText.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		bookGrid.setOnItemClickListener(this);
		bookGrid.setOnItemLongClickListener(this);
		floatingImage.setOnClickListener(this);
		scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
			@Override
			public boolean canScrollVertically(int direction) {
				// The sticky layout asks the visible grid or list whether it can still scroll, so
				// the header and the content share one scroll gesture.
				return (isGridMode ? bookGrid : listView).canScrollVertically(direction);
			}
		});
		scrollableLayout.setOnFlingOverListener(new OnFlingOverListener() {
			@Override
			public void onFlingOver(int y, long duration) {
				(isGridMode ? bookGrid : listView).smoothScrollBy(y, (int)duration);
			}
		});
		final View normalBgView = view.findViewById(R.id.normal_bg_view);
		final View editBgView = view.findViewById(R.id.edit_bg_view);
		scrollableLayout.setOnScrollChangedListener(new OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int y, int oldY, int maxY) {
				float emptyAlpha = 0f;
				// Alpha ramps linearly over the first 215 px of scroll and is clamped to [0, 1].
				// For example, y = 107 gives about 0.5.
				if (y >= 215) {
					emptyAlpha = 1f;
				} else if (y <= 0) {
					emptyAlpha = 0f;
				} else {
					emptyAlpha = Math.abs((float) y / 215f);
				}
				emptyAlpha = emptyAlpha > 1f ? 1f : emptyAlpha;
				
				// Alpha is set only when it changes, because this runs on every scroll step. All
				// four views always share the same alpha.
				if(getEmptyView(fragment).getAlpha() != emptyAlpha) {
					getEmptyView(fragment).setAlpha(emptyAlpha);
					normalBgView.setAlpha(emptyAlpha);
					editBgView.setAlpha(emptyAlpha);
					getOverlayView(fragment).setAlpha(emptyAlpha);
				}
				// This method is called every scroll.
				if(getHeaderBar(fragment) != null) {
					if(getMarqueeView(fragment) != null) {
						// The marquee stops once the header bar is fully scrolled past and
						// restarts when it comes back into view.
						if(y >= getHeaderBar(fragment).getHeight()) {
							getMarqueeView(fragment).stopMarquee();
						}
						else {
							getMarqueeView(fragment).startMarquee();
						}
					}
				}
			}
		});
		//状态栏
		int result;
		// From API 19, the bar view reserves space for the status bar at its real height. Below
		// that it is hidden and given zero height.
		if(Build.VERSION.SDK_INT >= 19) {
			result = NetworkUtil.getStatusBarHeight(activity);
			barView.setVisibility(View.VISIBLE);
		}
		else {
			barView.setVisibility(View.GONE);
			result = 0;
		}
		//设置状态栏的高度
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, result);
		barView.setLayoutParams(barParams);
		
		categoryLayout = (LinearLayout) view.findViewById(R.id.fav_category_layout);
		bookGridView = (GridView) view.findViewById(R.id.fav_category_grid_view);
		cancelCategoryView = view.findViewById(R.id.cancel_fav_category_view);
		listView2 = (ListView) view.findViewById(R.id.fav_category_list_view);
		accountText = (TextView) view.findViewById(R.id.fav_category_title);
		searchLayout = (RelativeLayout) view.findViewById(R.id.fav_category_edit_layout);
		categoryTitleEdit = (EditText) view.findViewById(R.id.fav_category_title_edit);
		editSureText = (TextView) view.findViewById(R.id.fav_edit_sure);

		// The grid and the list share one params object: half the screen height, with rowGapF
		// margins above and below. For example, a 1920 px screen gives 960 px.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				NetworkUtil.getScreenHeight() * 1 / 2);
		int m = BookCityLayout.rowGapF;
		layoutParams.setMargins(0, m, 0, m);
		bookGridView.setLayoutParams(layoutParams);
		gridAdapter2 = new ArrowDrawable(activity);
		listView2.setLayoutParams(layoutParams);
		listAdapter2 = new ItemAdapter(activity);

		accountText.setOnClickListener(this);
		editSureText.setOnClickListener(this);
		cancelCategoryView.setOnClickListener(this);
		// 文本变化时禁止输入空格
		categoryTitleEdit.addTextChangedListener(new TextWatcher() {
			private String lastText = null;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				lastText = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String newText = s.toString();
				// lastText is captured in beforeTextChanged, so this difference is how many
				// characters the edit added. Only edits that grow the text are checked; deletions
				// give zero or less and pass through.
				int textLength = s.length() - lastText.length();
				if(textLength > 0) {
					// The inserted run is substring(start, start + added). For example, "ab"
					// becoming "a b" gives start 1 and added 1, so the run is " ", and the text
					// reverts to "ab" with the cursor back at 1. The setText call fires this
					// watcher again, but that pass shrinks the text, so it cannot loop.
					char[] spaceChars = newText.substring(start, textLength + start).toCharArray();
					for(char c : spaceChars) {
						if(c == ' ') {
							getSearchInput(fragment).setText(lastText);
							getSearchInput(fragment).setSelection(start);
							ToastUtil.showResource(R.string.category_space);
							return;
						}
					}
					return;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 长按操作
		bookGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Long-press opens the book menu only outside edit state. Any pending operation is
				// dismissed first. Returning true consumes the press, so no item click follows.
				if (!isSelectAllFlag(fragment)) {
					Entity.Book book = ((ArrowDrawable.ItemHolder) view.getTag()).book;
					dismissPendingOp();
					setPopupHolder(fragment,new LongClickMenuAdapter(getHostActivity(fragment), getBookActionListener(fragment), book, position));
					bindBookItem(book);
				} else {
					ToastUtil.show("取消编辑状态后重试");
				}
				return true;
			}
		});
		listView2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!isSelectAllFlag(fragment)) {
					Entity.Book book = ((ItemAdapter.ItemHolder) view.getTag()).book;
					dismissPendingOp();
					setPopupHolder(fragment,new LongClickMenuAdapter(getListHostActivity(fragment), getBookActionListener(fragment), book, position));
					bindBookItem(book);
				} else {
					ToastUtil.show("取消编辑状态后重试");
				}
			return true;
			}
		});

		bookGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's holder comes from the view tag. A null holder is reported as a damaged
				// folder.
				setLoadingDialog(fragment,((ArrowDrawable.ItemHolder) view.getTag()));
				if (getLoadingDialog(fragment) != null) {
					if (isSelectAllFlag(fragment)) {
						getLoadingDialog(fragment).checkBox.toggle();
						Logger.debug(getLogger(), "favBook: onItemClick: editState:" + isSelectAllFlag(fragment) + ",box checkState:"
								+ getLoadingDialog(fragment).checkBox.isChecked());
						// In edit state, each tap toggles the checkbox and mirrors its value into
						// book.bookSelected and the activity's edit mode.
						getLoadingDialog(fragment).book.bookSelected = getLoadingDialog(fragment).checkBox.isChecked();
						getLoadingDialog(fragment).selectedMark.setSelected(!getLoadingDialog(fragment).checkBox.isChecked());
						((XXSYMainActivity) getGridEditActivity(fragment)).setEditMode(getLoadingDialog(fragment).checkBox.isChecked());
						if (getLoadingDialog(fragment).checkBox.isChecked()) {
							if (getGridAdapter(fragment) != null) {
								getGridAdapter(fragment).selectionState.selectedSize++;
							}
						} else {
							// selectedSize is kept from going below zero when a box is unchecked.
							getGridAdapter(fragment).selectionState.selectedSize--;
							if (getGridAdapter(fragment).selectionState.selectedSize < 0) {
								getGridAdapter(fragment).selectionState.selectedSize = 0;
							}
						}
						updateSelectAllText();
					} else {
						Entity.Book book = getLoadingDialog(fragment).book;
						if (book != null) {
							// The read time is stamped with the current time before the catalog is
							// loaded and the book opened.
							book.readTime = NetworkUtil.getNowTime();
							loadCatalogThenOpen(view,position,book,true,false,0,0);
						}else{
							ToastUtil.show("该书已下架");
						}
					}
				} else {
					ToastUtil.show("文件夹已损坏");
				}
			}
		});
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This mirrors the grid click handler for the list layout, without the
				// selectedMark update.
				setRefreshTask(fragment,(ItemAdapter.ItemHolder) view.getTag());
				if (getRefreshTask(fragment) != null) {
					if (isSelectAllFlag(fragment)) {
						getRefreshTask(fragment).checkBox.toggle();
						getRefreshTask(fragment).book.bookSelected = getRefreshTask(fragment).checkBox.isChecked();
						((XXSYMainActivity) getListEditActivity(fragment)).setEditMode(getRefreshTask(fragment).checkBox.isChecked());
						if (getRefreshTask(fragment).checkBox.isChecked()) {
							if (getListAdapter(fragment) != null) {
								getListAdapter(fragment).selectionState.selectedSize++;
							}
						} else {
							getListAdapter(fragment).selectionState.selectedSize--;
							if (getListAdapter(fragment).selectionState.selectedSize < 0) {
								getListAdapter(fragment).selectionState.selectedSize = 0;
							}
						}
						updateSelectAllText();
					} else {
						Entity.Book book = getRefreshTask(fragment).book;
						if (book != null) {
							book.readTime = NetworkUtil.getNowTime();
							loadCatalogThenOpen(view,position,book,true,false,0,0);
						}else{
							ToastUtil.show("该书已下架");
						}
					}
				} else {
					ToastUtil.show("文件夹已损坏");
				}
			}
		});
		// Dip values are converted with the screen density. For example, at density 3, 30 dp
		// becomes 90 px and 110 dp becomes 330 px.
		marginLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, displayMetrics = activity.getResources().getDisplayMetrics());
		marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, displayMetrics);
		itemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, displayMetrics);
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, displayMetrics);
		coverBodyParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The cover is offset by itemWidth (50 dp) on the left and itemHeight (110 dp) on top.
		coverBodyParam.setMargins(itemWidth, itemHeight, 0, 0);
		coverImage.setLayoutParams(coverBodyParam);
	}
	
}
