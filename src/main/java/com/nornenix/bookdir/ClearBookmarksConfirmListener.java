/*
 * Runs the clear-all-bookmarks action after the user confirms. onClick closes the confirmation and
 * starts an AsyncTask. onPreExecute and onPostExecute run on the UI thread and bracket the work
 * with progress messages to the BookmarkView handler, while doInBackground deletes every bookmark
 * in the adapter from the DAO. Only after that does the UI list get emptied and the empty hint
 * shown.
 */
package com.nornenix.bookdir;

import android.os.AsyncTask;
import android.os.Message;
import android.view.View;

import com.nornenix.R;
import com.nornenix.app.webservice.Entity;
import com.nornenix.UserSession;
import com.nornenix.view.TextConfirmDialog;

class ClearBookmarksConfirmListener implements View.OnClickListener{
final BookmarkItemClickListener owner;
final TextConfirmDialog dialog;
 ClearBookmarksConfirmListener( BookmarkItemClickListener bookmarkItemClickListener, TextConfirmDialog bookDirItem) {
	 owner=bookmarkItemClickListener;
	 dialog= bookDirItem;
}
@Override
public void onClick(View v) {
	dialog.cancel();
	// Declared inside onClick, the task reads owner from the enclosing listener to reach the
	// BookmarkView.
	class ClearBookmarksTask extends AsyncTask<Void, Void, Void> {
		final ClearBookmarksConfirmListener listener;
		ClearBookmarksTask(ClearBookmarksConfirmListener listener) {
			this.listener = listener;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread; if the adapter or its items are missing or the count is
			// zero, nothing is deleted and the task still finishes normally.
			if(BookmarkView.getAdapter(owner.longClickListener.bookmarkView)!=null && BookmarkView.getAdapter(owner.longClickListener.bookmarkView).getItems()!=null&&BookmarkView.getAdapter(owner.longClickListener.bookmarkView).getCount()>0){
					String userId= UserSession.getUserId();
					for(Entity.BookMarkInfo bookmark:BookmarkView.getAdapter(owner.longClickListener.bookmarkView).getItems()){
						// The type check is repeated for each bookmark but picks the same branch
						// for all: epub uses deleteBookmarkFile and other types use
						// deleteBookmarkFileForUser.
						if("epub".equals(BookmarkView.getType(owner.longClickListener.bookmarkView))){
							BookmarkView.getBookmarkDao(owner.longClickListener.bookmarkView).deleteBookmarkFile(BookmarkView.getFileName(owner.longClickListener.bookmarkView), bookmark.reaProgress,userId);
						}else{
							BookmarkView.getBookmarkDao(owner.longClickListener.bookmarkView).deleteBookmarkFileForUser(BookmarkView.getFileName(owner.longClickListener.bookmarkView), bookmark.reaProgress,userId);
						}
					}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// tells the handler that deleting has finished
			BookmarkView.getHandler(owner.longClickListener.bookmarkView).sendEmptyMessage(XXSYLocalBookDirActivity.MSG_CANCEL_PROGRESS);
			// The list and views are emptied here regardless of what the background step deleted.
			BookmarkView.getBookmarks(owner.longClickListener.bookmarkView).clear();
			BookmarkView.getAdapter(owner.longClickListener.bookmarkView).notifyDataSetChanged();
			BookmarkView.getRootView(owner.longClickListener.bookmarkView).findViewById(R.id.no_bookmark_hint).setVisibility(View.VISIBLE);
			BookmarkView.getListLayout(owner.longClickListener.bookmarkView).setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			// asks the handler to show the progress hint
			Message message=BookmarkView.getHandler(owner.longClickListener.bookmarkView).obtainMessage();
			message.what=XXSYLocalBookDirActivity.MSG_SHOW_PROGRESS;
			message.obj="正在删除..";
			BookmarkView.getHandler(owner.longClickListener.bookmarkView).sendMessage(message);
			super.onPreExecute();
		}
	}
	ClearBookmarksTask clearTask = new ClearBookmarksTask(ClearBookmarksConfirmListener.this);
	clearTask.execute();
}
}
