/*
 * Shows a book's catalog screen as two swipeable pages, the chapter list and the bookmark panel,
 * under a tab strip. onCreate builds a book from intent extras and reads the tab titles, then
 * initView wires the pager, adapter, tab strip and listener together. Whenever the pager settles,
 * PageChangeListener prompts the page now showing, resuming the chapter list or loading bookmarks.
 * A scroller swapped in by reflection makes each page change animate over a fixed duration, and
 * onResume and onDestroy pass lifecycle events on to both pages.
 */
package com.nornenix.bookdir;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nornenix.R;
import com.nornenix.app.ReadApplicationLike;
import com.nornenix.app.base.XXSYActvityBase;
import com.nornenix.app.webservice.Entity;
import com.nornenix.Logger;
import com.nornenix.view.PagerSlidingTabStripLine;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class BookCatalogActivity extends XXSYActvityBase{

	private RelativeLayout dirHead;
	private ViewPager viewPager;
	private BookCatalogView chapterListView;
	private PagerSlidingTabStripLine tabStrip;
	private PageChangeListener pageChangeListener;
	private TabPagerAdapter pagerAdapter;
	private BookmarkPanel bookmarkListView;
	private LinearLayout backLayout;
	private TextView bookNameView;
	private ImageView backButton;
	private Entity.Book book;
	private String[] dirTitles;
	private int bookType;

	/**
	 * Used both by the page listener and by PageScroller for logging; onDestroy clears it.
	 */
	private Logger.LogConfig logger = new Logger.LogConfig() {

		@Override
		public int logLevel() {
			return Logger.LOG_LEVEL;
		}

		@Override
		public String tag() {
			return BookCatalogActivity.class.getSimpleName();
		}
	};
	
	@Override
	protected String getActivityClassName() {
		// Lower-cases the simple name, giving "bookcatalogactivity".
		return BookCatalogActivity.class.getSimpleName().toLowerCase();
	}

	private void initView() {
		dirHead= (RelativeLayout) findViewById(R.id.dir_head);
		viewPager = (ViewPager) findViewById(R.id.directory_viewPager);
		backButton = (ImageView) findViewById(R.id.bookdir_back);
		backLayout = (LinearLayout) findViewById(R.id.bookdir_back_layout);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		bookNameView= (TextView) findViewById(R.id.bookdir_name);

		if(ReadApplicationLike.typeface!=null){
			bookNameView.setTypeface(ReadApplicationLike.typeface);
		}

		// Needs onCreate to have built book first; Title comes from the "bookname" extra and is
		// null if that extra is absent.
		bookNameView.setText(book.Title);
		tabStrip = (PagerSlidingTabStripLine) findViewById(R.id.directory_tabs);
		// Each panel is created only once, so a repeated initView reuses the existing panels
		// instead of rebuilding them.
		if(chapterListView==null)
			chapterListView = new BookCatalogView(this, book);
		if(bookmarkListView==null)
			bookmarkListView = new BookmarkPanel(this, book);
		
		// The order here fixes the page indices: 0 is the chapter list and 1 the bookmark panel,
		// which PageChangeListener and the two tab arrays rely on.
		ArrayList<View> list = new ArrayList<View>();
		list.add(chapterListView.getRootView());
		list.add(bookmarkListView.getContentView());
		pagerAdapter = new TabPagerAdapter(list);
		
		viewPager.setAdapter(pagerAdapter);
		try {
			// Swap the ViewPager's private scroller for one with a fixed scroll duration
			pageScroller=new PageScroller(viewPager.getContext());
			// Reflection reaches the pager's private field; if the field is missing or cannot be
			// set, the exception is printed and the pager keeps its own scroller.
			Field mScroller=ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			mScroller.set(viewPager, pageScroller);
			if(viewPager.getAdapter() == null) {
				throw new IllegalStateException("ViewPager does not have adapter instance.");
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		pageChangeListener = new PageChangeListener();
		
		tabStrip.setShouldExpand(true);
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(pageChangeListener);
		tabStrip.setIndicatorColorResource(R.color.brown);
		tabStrip.notifyDataSetChanged();
		
		viewPager.setCurrentItem(0);
		// Selecting item 0 at startup involves no scroll, so the idle handler is called directly
		// to load the first page's content.
		pageChangeListener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
	}
	
	/**
	 * Fixed at two slots to match the two pages; getTabView fills them and onPageSelected reads
	 * every slot.
	 */
	private TextView[] tabTitleViews = new TextView[2];
	private View[] tabViews = new View[2];
	
	private class TabPagerAdapter extends PagerAdapter implements PagerSlidingTabStripLine.TabViewProvider{

		private ArrayList<View> views;
		
		public TabPagerAdapter(ArrayList<View> views) {
			super();
			this.views = views;
		}

		@Override
		public View getTabView(int position) {
			// Each tab view is inflated once per position and then cached; later calls only reset
			// its title from dirTitles, which needs one entry per page.
			if(tabViews[position]==null)
				tabViews[position] = getLayoutInflater().inflate(R.layout.sliding_tab_title_item, null);
			tabTitleViews[position] = (TextView) tabViews[position].findViewById(R.id.sliding_tab_title);
			tabTitleViews[position].setText(dirTitles[position]);
			return tabViews[position];
		}

		@Override
		public void onTabClicked(int position) {
			
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; it stays in the list, so instantiateItem can add it back
			// later.
			container.removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page's own view serves as its item key, which is why isViewFromObject compares
			// by identity.
			container.addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		
	}
	
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			Logger.log(logger, "onPageScrollStateChanged-------->state: "+state);
			
			// Work happens only once scrolling settles, not mid-swipe; for example, a swipe to the
			// second page ends idle with index 1, which loads bookmarks.
			if(state==ViewPager.SCROLL_STATE_IDLE){
				int index = viewPager.getCurrentItem();
				switch (index) {
				case 0:
					chapterListView.onResume();
					break;
				case 1:
					bookmarkListView.loadBookmarks();
					break;
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			Logger.log(logger, "onPageSelected-------->position: "+position);
			
			// Marks only the tab at position as selected and clears the rest; assumes getTabView
			// has already filled every slot.
			final int tabs = tabViews.length;
			for(int i=0; i<tabs; i++){
				if(i==position)
					tabViews[i].setSelected(true);
				else
					tabViews[i].setSelected(false);
			}
		}

	}
	
	@Override
	protected View getContentView() {
		return View.inflate(mContext, R.layout.book_directory_layout, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// book has to exist before initView runs, because initView reads its title and passes it
		// to both panels.
		book = new Entity.Book();
		book.Id = getIntent().getStringExtra("bookid");
		book.Title = getIntent().getStringExtra("bookname");
		bookType = getIntent().getIntExtra("type", 0);		

		// Needs at least two entries, one for each tab.
		dirTitles = getResources().getStringArray(R.array.book_dir);
		
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.logger = null;
		if(chapterListView!=null){
			chapterListView.release();
		}
		if(bookmarkListView!=null){
			bookmarkListView.onDestroy();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both panels are refreshed on every resume, not only the visible one.
		chapterListView.refreshData();
		bookmarkListView.reloadIfNeeded();
		if(activityPageInfo!=null&&book!=null)
			activityPageInfo.BID = book.Id;
	}

	@Override
	protected String getBookId() {
		// Falls back to "0" when either the page info or the book is missing.
		if(activityPageInfo!=null&&book!=null)
			return book.Id;
		return "0";
	}
	
	private class PageScroller extends Scroller{
		
		/**
		 * Animation length in milliseconds, applied to every scroll this scroller starts.
		 */
		private int duration = 500;

		public PageScroller(Context context) {
			super(context);
		}

		public PageScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}
		
		@Override
		public void abortAnimation() {
			Logger.log(logger, "BookCatalogActivity---->MScroller---->abortAnimation");
			super.abortAnimation();
		}
		
		@Override
		public final void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, duration);
		}
		
		// Always uses the fixed duration, ignoring the one passed in
		@Override
		public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, this.duration);
		}
	}
	
	/**
	 * Set by initView's reflection step.
	 */
	private PageScroller pageScroller = null;
	
}
