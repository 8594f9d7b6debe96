/*
 * Hosts three comment lists (book, chapter and paragraph comments) as pages of a non-swipeable
 * pager driven by a tab strip. onCreate calls initView, which builds the three comment view
 * objects and hands their content views to TabPagerAdapter in a fixed order; that order fixes the
 * index mapping 0 book, 1 chapter, 2 paragraph used everywhere else. When the pager settles, the
 * selected tab is recorded and refreshed. On every resume the current tab applies any position
 * left in the static pendingPosition and then resets its state, so onResume relies on initView
 * having run first.
 */
package com.nornenix.personalcenter.comment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nornenix.R;
import com.nornenix.app.base.XXSYActvityBase;
import com.nornenix.bookcity.NoScrollViewPager;
import com.nornenix.bookread.ReaderToast;
import com.nornenix.personalcenter.comment.view.MyBookCommentView;
import com.nornenix.personalcenter.comment.view.MyChapterCommentView;
import com.nornenix.personalcenter.comment.view.MyParagraphCommentView;
import com.nornenix.Logger;
import com.nornenix.view.XXSYPagerSlidingTabStrip;

import java.util.ArrayList;

public class MyCommentActivity extends XXSYActvityBase {
	private static final int TAB_REQUEST_CODE = 19202048;
	public static int ACTIVITY_RESULT_CODE=19202049;
	
	/**
	 * Log settings for this screen: the level comes from Logger.LOG_LEVEL and the tag is the
	 * class's simple name; used by the scroll-state log in initView.
	 */
	protected static final Logger.LogConfig LOG4 = new Logger.LogConfig() {
		@Override
		public int logLevel() {
			return Logger.LOG_LEVEL;
		}

		@Override
		public String tag() {
			return MyCommentActivity.class.getSimpleName();
		}
	};
	
	private XXSYPagerSlidingTabStrip tabStrip;//tab控件
	private NoScrollViewPager viewPager;//禁止滑动的ViewPager
	private TabPagerAdapter pagerAdapter;
	/**
	 * 0 is the book tab, 1 the chapter tab and any other value the paragraph tab; it starts at 0
	 * and changes only when the pager reaches the idle state.
	 */
	private int currentTabIndex;
	/**
	 * Titles are indexed by page position in getPageTitle, so they must stay in the same order as
	 * the views added in initView.
	 */
	private String tabTitles[] = {"书评", "章评", "段评"};
	private MyChapterCommentView chapterView;
	private MyParagraphCommentView paragraphView;
	private MyBookCommentView bookView;
	/**
	 * Static, so any code can set it before this screen resumes; -1 means nothing pending, and
	 * onResume consumes it once and puts -1 back.
	 */
	public static int pendingPosition = -1;
	
	/**
	 * Posts the toast through runOnUiThread so it can be called from any thread; any throwable is
	 * only printed.
	 */
	private void showToast(final String msg) {
		try {
			final MyCommentActivity activity = this;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					ReaderToast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			});
		} catch(Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same index mapping as the page order in initView: 0 book, 1 chapter, anything else
	 * paragraph.
	 */
	private void refreshCurrentTab() {
		if (currentTabIndex == 0) {
			bookView.refresh();
		} else if (currentTabIndex == 1) {
			chapterView.refresh();
		} else {
			paragraphView.refresh();
		}
	}
	
	private void initView() {
		final MyCommentActivity activity = this;
		findViewById(R.id.my_comment_back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		
		tabStrip = (XXSYPagerSlidingTabStrip) findViewById(R.id.chapter_slide_tab);
		viewPager = (NoScrollViewPager)findViewById(R.id.chapter_viewpager);
		
		chapterView = new MyChapterCommentView(this);
		paragraphView = new MyParagraphCommentView(this);
		bookView = new MyBookCommentView(this);
		
		// The order of these adds defines each page's index, which currentTabIndex,
		// refreshCurrentTab and onResume all depend on.
		ArrayList<View> views = new ArrayList<View>();
		views.add(bookView.getContentView());//书评
		views.add(chapterView.getContentView());//章评
		views.add(paragraphView.getContentView());//段评
		
		pagerAdapter = new TabPagerAdapter(views);
		
        viewPager.setAdapter(pagerAdapter);
        
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Acting only on the idle state means one refresh runs after the page has settled,
				// not one per scroll callback while it moves.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					currentTabIndex = viewPager.getCurrentItem();
					Logger.log(LOG4, "onPageScrollStateChanged: mCurrentTabIndex:" + currentTabIndex);
					refreshCurrentTab();
				}
			}
		});
	}
	

	@Override
	protected String getActivityClassName() {
		return MyCommentActivity.class.getSimpleName().toLowerCase();
	}

	@Override
	protected View getContentView() {
		// initView looks up its views by id in this layout after super.onCreate returns.
		return View.inflate(this, R.layout.my_comment_activity_layout, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// On resume only the book tab is refreshed, and only when it is the current tab.
		if (viewPager != null) {
			if (currentTabIndex == 0) {
				bookView.refresh();
			}
		}
		
		// Example: if pendingPosition was set to 3 while the chapter tab is current,
		// chapterView.onItemUpdated(3) runs and the value goes back to -1, so the update is
		// applied once.
		if (pendingPosition != -1) {
			if (currentTabIndex == 0) {
				bookView.onItemUpdated(pendingPosition);
			} else if (currentTabIndex == 1) {
				chapterView.onItemUpdated(pendingPosition);
			} else {
				paragraphView.onItemUpdated(pendingPosition);
			}
			pendingPosition = -1;
		}
		
		if (currentTabIndex == 0) {
			bookView.resetState();
		} else if (currentTabIndex == 1) {
			chapterView.resetState();
		} else {
			paragraphView.resetState();
		}
	}


	@Override
	public boolean onHandleMessage(Message msg) {
		return super.onHandleMessage(msg);
	}
	
	
	/**
	 * Serves a fixed list of prebuilt page views and also supplies the tab strip's title, icon and
	 * description lookups.
	 */
	private class TabPagerAdapter extends PagerAdapter implements 
	XXSYPagerSlidingTabStrip.IconTabProvider, XXSYPagerSlidingTabStrip.ContentDescriptionProvider{
		private ArrayList<View> views;
		
		public TabPagerAdapter(ArrayList<View> views){
			this.views = views;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// Only detaches the view; instantiateItem adds the same instance back later, so each
			// page keeps its state across destroy and recreate.
			container.removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		@Nullable
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returning the view itself as the page key is what makes the identity test in
			// isViewFromObject work.
			container.addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Tabs carry text titles only: no content description and an icon id of 0 for every
		 * position, both selected and unselected.
		 */
		@Override
		public String getPageContentDescription(int position) {
			return null;
		}

		@Override
		public int getPageIconResId(int position) {
			return 0;
		}

		@Override
		public int getPageSelectedIconResId(int position) {
			return 0;
		}
	}
}
