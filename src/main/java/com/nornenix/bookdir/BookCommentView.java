/*
 * Builds a book's comment panel: the constructor inflates the comment layout, finds the
 * swipe-refresh container and the no-comment hint, registers itself as the refresh listener and
 * starts the refresh spinner at once. Callers get the inflated root through getView.
 */
package com.nornenix.bookdir;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nornenix.R;
import com.nornenix.app.webservice.Entity;
import com.nornenix.Logger;

public class BookCommentView implements SwipeRefreshLayout.OnRefreshListener {
	
	private View rootView;
	private Activity activity;
	private Entity.Book book;

	private SwipeRefreshLayout refreshLayout;
	private LinearLayout noCommentHint;

	/**
	 * Shared by every instance; its tag is the class's simple name.
	 */
	private static final Logger.LogConfig logConfig = new Logger.LogConfig() {
		@Override
		public String tag() {
            return BookCommentView.class.getSimpleName();
        }

		
		@Override
		public int logLevel() {
            return Logger.LOG_LEVEL;
        }
	};
	
	public View getView(){
		return this.rootView;
	}
	
	public BookCommentView(Activity activity, Entity.Book book) {
		Logger.log(logConfig, "Oncreate: BookCommentView");
		this.activity = activity;
		this.book = book;
		// Inflated with no parent, so the caller must attach the view returned by getView.
		this.rootView = LayoutInflater.from(activity).inflate(R.layout.book_comment, null);
		// findViews must run first, since both binding the listener and showRefreshing use
		// refreshLayout.
		findViews();
		bindRefreshListener();
		showRefreshing();		
	}
	
	
	private void showRefreshing(){
		// The spinner cycles through these four colors; setRefreshing(true) shows it without
		// waiting for a user swipe.
		refreshLayout.setColorSchemeResources(R.color.holo_blue_bright,
				R.color.holo_green_light, R.color.holo_orange_light,
				R.color.holo_red_light);
		refreshLayout.setRefreshing(true);
	}
	
	private void bindRefreshListener()
	{
		refreshLayout.setOnRefreshListener(this);
	}
	
	
	private void findViews() {
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_comment_layout);
		noCommentHint = (LinearLayout) rootView.findViewById(R.id.no_comment_hint);

	}


	@Override
	public void onRefresh() {
	}
}
