package com.nornenix.bookdir;

import android.os.AsyncTask;
import android.os.Message;
import android.view.View;

import com.nornenix.R;
import com.nornenix.app.webservice.Entity;
import com.nornenix.UserSession;
import com.nornenix.view.BookDirItem;

/**
 * Positive button of the clear-all confirmation. It closes the confirmation, then removes every
 * bookmark of the current file off the UI thread.
 */
class ClearBookmarksConfirmListener implements View.OnClickListener{
final BookmarkItemClickListener owner;
final BookDirItem dialog;
 ClearBookmarksConfirmListener( BookmarkItemClickListener bookmarkItemClickListener, BookDirItem bookDirItem) {
	 owner=bookmarkItemClickListener;
	 dialog= bookDirItem;
}
@Override
public void onClick(View v) {
	dialog.cancel();
	class ClearBookmarksTask extends AsyncTask<Void, Void, Void> {
		final ClearBookmarksConfirmListener listener;
		ClearBookmarksTask(ClearBookmarksConfirmListener listener) {
			this.listener = listener;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// With no adapter, no items or a zero count, nothing is removed, but onPostExecute
			// still runs.
			if(BookmarkView.getAdapter(owner.UpDownView.bookmarkView)!=null && BookmarkView.getAdapter(owner.UpDownView.bookmarkView).getItems()!=null&&BookmarkView.getAdapter(owner.UpDownView.bookmarkView).getCount()>0){
					// The user id is read once and passed to every removal.
					String token= UserSession.getUserId();
					for(Entity.BookMarkInfo m:BookmarkView.getAdapter(owner.UpDownView.bookmarkView).getItems()){
						// Epub books go through removeEpubBookmark, the rest through delete. Each
						// bookmark is keyed by file name and its reaProgress.
						if("epub".equals(BookmarkView.getType(owner.UpDownView.bookmarkView))){
							BookmarkView.getBookmarkDao(owner.UpDownView.bookmarkView).deleteBookmarkFile(BookmarkView.getFileName(owner.UpDownView.bookmarkView), m.reaProgress,token);
						}else{
							BookmarkView.getBookmarkDao(owner.UpDownView.bookmarkView).deleteBookmarkFileForUser(BookmarkView.getFileName(owner.UpDownView.bookmarkView), m.reaProgress,token);
						}
					}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// tells the handler that deleting has finished
			BookmarkView.getHandler(owner.UpDownView.bookmarkView).sendEmptyMessage(XXSYLocalBookDirActivity.MSG_CANCEL_PROGRESS);
			// Runs on the UI thread after all store removals finish. The in-memory list is emptied
			// and the empty hint replaces the list.
			BookmarkView.getBookmarks(owner.UpDownView.bookmarkView).clear();
			BookmarkView.getAdapter(owner.UpDownView.bookmarkView).notifyDataSetChanged();
			BookmarkView.getRootView(owner.UpDownView.bookmarkView).findViewById(R.id.no_bookmark_hint).setVisibility(View.VISIBLE);
			BookmarkView.getListLayout(owner.UpDownView.bookmarkView).setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			// asks the handler to show the progress hint
			Message message=BookmarkView.getHandler(owner.UpDownView.bookmarkView).obtainMessage();
			message.what=XXSYLocalBookDirActivity.MSG_SHOW_PROGRESS;
			message.obj="正在删除..";
			BookmarkView.getHandler(owner.UpDownView.bookmarkView).sendMessage(message);
			super.onPreExecute();
		}
	}
	ClearBookmarksTask clearTask = new ClearBookmarksTask(ClearBookmarksConfirmListener.this);
	clearTask.execute();
}
}
