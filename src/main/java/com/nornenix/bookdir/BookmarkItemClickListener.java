/*
 * Handles a tap in the bookmark long-press menu: row 0 deletes the bookmark at the pressed
 * position from storage and from the adapter, and row 1 closes the menu and opens a confirmation
 * whose buttons hand off to ClearBookmarksConfirmListener or CancelDialogListener. All list, DAO
 * and view access goes through BookmarkView static accessors on the view held by the long-click
 * listener that built this object.
 */
package com.nornenix.bookdir;

import android.view.View;
import android.widget.AdapterView;

import com.nornenix.R;
import com.nornenix.app.webservice.Entity;
import com.nornenix.UserSession;
import com.nornenix.view.TextConfirmDialog;
import com.nornenix.view.BottomListDialog;

class BookmarkItemClickListener implements AdapterView.OnItemClickListener {
final int position;
final BottomListDialog dialog;
final BookmarkItemLongClickListener longClickListener;
 BookmarkItemClickListener(BookmarkItemLongClickListener onItemLongClickListener,int position, BottomListDialog bookmarkDialog) {
	 longClickListener=onItemLongClickListener;
	 this.position= position;
	 this.dialog= bookmarkDialog;
}
@Override
public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
	String userId=UserSession.getUserId();
	switch (which) {
	case 0:
		// With no adapter, no item list or zero items, nothing happens and the menu stays open,
		// since the cancel call sits inside this check.
		if(BookmarkView.getAdapter(longClickListener.bookmarkView)!=null && BookmarkView.getAdapter(longClickListener.bookmarkView).getItems()!=null&&BookmarkView.getAdapter(longClickListener.bookmarkView).getCount()>0){
			Entity.BookMarkInfo bookmark=(Entity.BookMarkInfo) BookmarkView.getAdapter(longClickListener.bookmarkView).getItem(position);
			
			// Epub books use deleteBookmarkFile and all other types use deleteBookmarkFileForUser;
			// both take the file name, the bookmark's reaProgress and the current user id.
			if("epub".equals(BookmarkView.getType(longClickListener.bookmarkView))){
				BookmarkView.getBookmarkDao(longClickListener.bookmarkView).deleteBookmarkFile(BookmarkView.getFileName(longClickListener.bookmarkView), bookmark.reaProgress,userId);
			}else{
				BookmarkView.getBookmarkDao(longClickListener.bookmarkView).deleteBookmarkFileForUser(BookmarkView.getFileName(longClickListener.bookmarkView), bookmark.reaProgress,userId);
			}
			// Removing by position after the storage delete keeps the list in step; with one
			// bookmark at position 0, the count falls to 0 and the empty hint replaces the list.
			BookmarkView.getAdapter(longClickListener.bookmarkView).getItems().remove(position);
			BookmarkView.getAdapter(longClickListener.bookmarkView).notifyDataSetChanged();
			if(BookmarkView.getAdapter(longClickListener.bookmarkView).getCount()<=0){
				BookmarkView.getRootView(longClickListener.bookmarkView).findViewById(R.id.no_bookmark_hint).setVisibility(View.VISIBLE);
				BookmarkView.getListLayout(longClickListener.bookmarkView).setVisibility(View.GONE);
			}
			dialog.cancel();
		}
		break;
	case 1:
		dialog.cancel();
		final TextConfirmDialog bookDirItem=new TextConfirmDialog(BookmarkView.getActivity(longClickListener.bookmarkView));
		bookDirItem.setTitle(R.string.title_dialog);
		bookDirItem.setMessage(R.string.ensure_clear_bookmark);
		bookDirItem.setPositiveButton(R.string.certain, new ClearBookmarksConfirmListener( BookmarkItemClickListener.this, bookDirItem));
		bookDirItem.setNegativeButton(R.string.cancel,new CancelDialogListener(BookmarkItemClickListener.this, bookDirItem));
		bookDirItem.show();
		break;
	}
}
}
