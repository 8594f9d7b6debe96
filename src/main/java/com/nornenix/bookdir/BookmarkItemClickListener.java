package com.nornenix.bookdir;

import android.view.View;
import android.widget.AdapterView;

import com.nornenix.R;
import com.nornenix.app.webservice.Entity;
import com.nornenix.UserSession;
import com.nornenix.view.BookDirItem;
import com.nornenix.view.BottomListDialog;

/**
 * Handles the bookmark long-press menu. position is the long-pressed row, while which is the
 * chosen menu row.
 */
class BookmarkItemClickListener implements AdapterView.OnItemClickListener {
final int position;
final BottomListDialog dialog;
final BookmarkItemLongClickListener UpDownView;
 BookmarkItemClickListener(BookmarkItemLongClickListener onItemLongClickListener,int position, BottomListDialog bookmarkDialog) {
	 UpDownView=onItemLongClickListener;
	 this.position= position;
	 this.dialog= bookmarkDialog;
}
@Override
public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
	String id2=UserSession.getUserId();
	switch (which) {
	case 0:
		if(BookmarkView.getAdapter(UpDownView.bookmarkView)!=null && BookmarkView.getAdapter(UpDownView.bookmarkView).getItems()!=null&&BookmarkView.getAdapter(UpDownView.bookmarkView).getCount()>0){
			// The item is read before it is removed from the list, since removal shifts the
			// following rows.
			Entity.BookMarkInfo i=(Entity.BookMarkInfo) BookmarkView.getAdapter(UpDownView.bookmarkView).getItem(position);
			
			if("epub".equals(BookmarkView.getType(UpDownView.bookmarkView))){
				BookmarkView.getBookmarkDao(UpDownView.bookmarkView).deleteBookmarkFile(BookmarkView.getFileName(UpDownView.bookmarkView), i.reaProgress,id2);
			}else{
				BookmarkView.getBookmarkDao(UpDownView.bookmarkView).deleteBookmarkFileForUser(BookmarkView.getFileName(UpDownView.bookmarkView), i.reaProgress,id2);
			}
			// The store removal runs first, and the list row is removed after it.
			BookmarkView.getAdapter(UpDownView.bookmarkView).getItems().remove(position);
			BookmarkView.getAdapter(UpDownView.bookmarkView).notifyDataSetChanged();
			// Once the last bookmark is gone, the empty hint replaces the list.
			if(BookmarkView.getAdapter(UpDownView.bookmarkView).getCount()<=0){
				BookmarkView.getRootView(UpDownView.bookmarkView).findViewById(R.id.no_bookmark_hint).setVisibility(View.VISIBLE);
				BookmarkView.getListLayout(UpDownView.bookmarkView).setVisibility(View.GONE);
			}
			// The menu closes only when the delete branch ran.
			dialog.cancel();
		}
		break;
	case 1:
		// Closes the menu before the confirmation dialog opens.
		dialog.cancel();
		final BookDirItem bookDirItem=new BookDirItem(BookmarkView.getActivity(UpDownView.bookmarkView));
		bookDirItem.setTitle(R.string.title_dialog);
		bookDirItem.setMessage(R.string.ensure_clear_bookmark);
		bookDirItem.setPositiveButton(R.string.certain, new ClearBookmarksConfirmListener( BookmarkItemClickListener.this, bookDirItem));
		bookDirItem.setNegativeButton(R.string.cancel,new CancelDialogListener(BookmarkItemClickListener.this, bookDirItem));
		bookDirItem.show();
		break;
	}
}
}
