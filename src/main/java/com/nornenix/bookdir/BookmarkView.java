/*
 * Shows the stored bookmarks of one file as a list and opens the reader at a tapped bookmark. The
 * constructor inflates the layout and reads the file name and type from the launching intent.
 * Bookmarks load only when handleMessage receives one of its two codes; loadBookmarks then queries
 * the database, switches between the empty hint and the list, and attaches the adapter and
 * listeners. The adapter, the click listener and the package listeners all read the same bookmarks
 * field, so a change made by one is seen by the others.
 */
package com.nornenix.bookdir;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.app.BookDatabase;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.ReadActivity;
import com.nornenix.bookread.ReadParams;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.UserSession;
import com.nornenix.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BookmarkView {
	
	private View rootView = null;
	private Activity activity = null;
	private Handler handler = null;
	private ListView listView;
	/**
	 * A SimpleDateFormat built from a pattern alone uses the default locale and time zone, so list
	 * times show in device local time.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * This list backs the adapter directly. loadBookmarks may replace it with the list the
	 * database returns, so a reference taken earlier through getBookmarks can go stale.
	 */
	private List<Entity.BookMarkInfo> bookmarks = new ArrayList<Entity.BookMarkInfo>();
	private LayoutInflater inflater;
	private RelativeLayout listLayout;
	private BookmarkAdapter adapter;
	private String fileName;
	private String type;
	public static final int MSG_CHECK_EMPTY = 300300;
	public static final int MSG_LOAD_BOOKMARK = 300301;
	
	private BookDatabase bookmarkDao;
	
	private void initViews() {
		rootView.findViewById(R.id.booksort_bt_pop).setVisibility(View.GONE);
		
		listLayout = (RelativeLayout)rootView.findViewById(R.id.layout_list);
		
		listView = (ListView)rootView.findViewById(R.id.listview);
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(itemClickListener);
	}
	
	/**
	 * The layout is inflated without a parent. The file name comes from the extras bundle under
	 * "filename" and the type from the "type" extra, and both stay fixed for this view's lifetime.
	 */
	public BookmarkView(Activity activity, Handler handler, BookDatabase bookmarkDao){
		this.activity = activity;
		this.handler = handler;
		rootView = LayoutInflater.from(activity).inflate(R.layout.local_directory_layout, null, false);
		this.bookmarkDao = bookmarkDao;
		this.inflater = LayoutInflater.from(activity);
		if (activity != null) {
			fileName = activity.getIntent().getExtras().getString("filename");
			type = activity.getIntent().getStringExtra("type");
		}
		
		adapter = new BookmarkAdapter();
		
		initViews();
		
	}
	
	public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		case MSG_CHECK_EMPTY:
			// Loading happens only while the list is empty, so repeated check messages do not
			// query again once bookmarks are shown.
			if (this.adapter != null && adapter.getCount() <= 0) {
				loadBookmarks();
			}
			break;
		case MSG_LOAD_BOOKMARK:
			// The list must be cleared here because loadBookmarks queries the database only when
			// the list is empty; without this the old entries would stay.
			bookmarks.clear();
			loadBookmarks();
			break;
		default:
			return;
		}
	};
	
	private void loadBookmarks(){
		rootView.findViewById(R.id.bookcataloglocal_layout_checkcatalog).setVisibility(View.GONE);
		if (bookmarks == null) {
			bookmarks = new ArrayList<Entity.BookMarkInfo>();
		}
		
		// An already filled list is kept as it is. A null query result is replaced below by an
		// empty list, so the adapter's size and get calls always have a list.
		if(bookmarks.size() <= 0) {
			bookmarks = bookmarkDao.getBookMarks(this.fileName, UserSession.getUserId());
		}
		if(bookmarks == null){
			bookmarks = new ArrayList<Entity.BookMarkInfo>();
		}
		if (bookmarks.size() <= 0) {
			rootView.findViewById(R.id.no_bookmark_hint).setVisibility(View.VISIBLE);
			((View) rootView.findViewById(R.id.listview).getParent()).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.no_bookmark_hint).setVisibility(View.GONE);
			((View) rootView.findViewById(R.id.listview).getParent()).setVisibility(View.VISIBLE);
		}
		// The adapter reads the field on each call, so notifying is enough after the field is
		// replaced. The click listener from initViews is set again here, along with the long-click
		// one.
		listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    	listView.setOnItemClickListener(itemClickListener);
    	listView.setOnItemLongClickListener(itemLongClickListener);
	}
	
	public View getContentView(){
		return rootView;
	}

	// Accessors for the listeners of this list.
	static BookmarkAdapter getAdapter(BookmarkView view) {
		return view.adapter;
	}

	static BookDatabase getBookmarkDao(BookmarkView view) {
		return view.bookmarkDao;
	}

	static String getFileName(BookmarkView view) {
		return view.fileName;
	}

	static String getType(BookmarkView view) {
		return view.type;
	}

	static Activity getActivity(BookmarkView view) {
		return view.activity;
	}

	static Handler getHandler(BookmarkView view) {
		return view.handler;
	}

	static View getRootView(BookmarkView view) {
		return view.rootView;
	}

	static RelativeLayout getListLayout(BookmarkView view) {
		return view.listLayout;
	}

	static List<Entity.BookMarkInfo> getBookmarks(BookmarkView view) {
		return view.bookmarks;
	}

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			ReadParams params = new ReadParams();
			Entity.BookMarkInfo bookmark = (Entity.BookMarkInfo) adapter.getItem(position);
			
			// A bookmark with no file name, or of a type DisplayUtil does not support, counts as
			// invalid and is dropped instead of opened.
			if(bookmark == null || bookmark.fileName == null || !DisplayUtil.isSupportedType(bookmark.type)) {
				ToastUtil.show("无效的书签");
				// invalid bookmark: delete it from storage and from the list
				if(adapter == null && adapter.getBookmarks() == null && adapter.getCount() <= 0) return;
				String userId =  UserSession.getUserId();
				Entity.BookMarkInfo info = (Entity.BookMarkInfo)adapter.getItem(position);
				// The delete uses this view's file name together with the bookmark's reaProgress
				// and the current user. The same position is then removed from the shared list,
				// and the hint replaces the list once it is empty.
				bookmarkDao.deleteBookmarkByFile(fileName, info.reaProgress, userId);
				adapter.getBookmarks().remove(position);
				adapter.notifyDataSetChanged();
				
				if(adapter.getCount() <= 0){
					rootView.findViewById(R.id.no_bookmark_hint).setVisibility(View.VISIBLE);
					listLayout.setVisibility(View.GONE);
				}
				return;
			}
			
			params.setFileName(bookmark.fileName);
			params.setReadProgress(bookmark.reaProgress);//得到 读状态
			params.setChapterContentLength(bookmark.chapterContentLength);
			params.setChapterId(bookmark.chapterId);
			params.setType(type);
			
			bundle.putSerializable("params", params);
			intent.putExtras(bundle);
			intent.setClass(activity, ReadActivity.class);
			// CLEAR_TOP removes any activities above an existing ReadActivity in the task, and the
			// current activity is then finished with an animation.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			ActivityHelper.finishWithAnimation(activity);
		}

    };
    
    AdapterView.OnItemLongClickListener itemLongClickListener = new BookmarkItemLongClickListener(this);
    
    /**
     * The adapter keeps no data of its own: each method reads the outer bookmarks field, and item
     * ids are the positions.
     */
    class BookmarkAdapter extends BaseAdapter {
    	
    	public List<Entity.BookMarkInfo> getBookmarks() {
    		return bookmarks;
    	}

    	public List<Entity.BookMarkInfo> getItems() {
    		return bookmarks;
    	}

		@Override
		public int getCount() {
			return bookmarks.size();
		}

		@Override
		public Object getItem(int position) {
			return bookmarks.get(position);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if (view == null) {
				view = inflater.inflate(R.layout.bookmark_item, parent, false);
				holder = new ViewHolder(view);
				view.setTag(holder);
			}
			else {
				holder = (ViewHolder)view.getTag();
			}
			
			Entity.BookMarkInfo bookmark = bookmarks.get(position);
			view.setTag(R.id.bookdirectory_item_bookmark_tag, bookmark);
			holder.nameView.setText(bookmark.chapterName);
			if (bookmark.createTime != null) {
				holder.contentView.setText(bookmark.reference);
				// createTime holds whole seconds as text and is scaled to milliseconds, so "60"
				// gives 60000. Text that is not a number makes Long.parseLong throw
				// NumberFormatException out of getView.
				String datetime = dateFormat.format(new Date(Long.parseLong(bookmark.createTime)*1000));
				holder.timeView.setText(datetime);
			}else {
				// Without a createTime, each pair of ideographic spaces is removed from the
				// reference and the current time is shown. That time is cut to whole seconds by
				// dividing by 1000 and multiplying back, so 1234567 ms becomes 1234000.
				holder.contentView.setText(bookmark.reference.replaceAll("\u3000\u3000", ""));
				holder.timeView.setText(dateFormat.format(new Date(Long.parseLong(""+System.currentTimeMillis()/1000)*1000)));
			}
			return view;
		}
		
		class ViewHolder {
			TextView nameView = null;
			TextView contentView = null;
			TextView timeView = null;
			
			public ViewHolder(View view) {
				nameView = (TextView) view.findViewById(R.id.name);
				contentView = (TextView) view.findViewById(R.id.content);
				timeView = (TextView) view.findViewById(R.id.time);
			}
		}
    	
    }
}
