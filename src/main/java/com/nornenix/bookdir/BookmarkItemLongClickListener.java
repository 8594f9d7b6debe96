/*
 * Builds a bottom menu with delete and clear entries for a long-pressed bookmark row, and sends
 * its item clicks to a BookmarkItemClickListener bound to that row's position.
 */
package com.nornenix.bookdir;

import android.view.View;
import android.widget.AdapterView;

import com.nornenix.R;
import com.nornenix.view.BottomListDialog;

class BookmarkItemLongClickListener implements AdapterView.OnItemLongClickListener {
final BookmarkView bookmarkView;
 BookmarkItemLongClickListener( BookmarkView bookmarkView ) {
	 this.bookmarkView=bookmarkView;
}
@Override
public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
	String[] ments = {BookmarkView.getActivity(bookmarkView).getString(R.string.delete_bookmark),BookmarkView.getActivity(bookmarkView).getString(R.string.clear_bookmark)};
	final BottomListDialog bookmarkDialog = new BottomListDialog(BookmarkView.getActivity(bookmarkView), ments, false, -1);
	bookmarkDialog.setOnItemClickListener(new BookmarkItemClickListener(BookmarkItemLongClickListener.this,position, bookmarkDialog));
	
	// Returning true marks the long press as consumed, so the list does not also fire a normal
	// item click.
	return true;
}

}
