/*
 * Handles a tap in the long-press menu of a downloaded catalog chapter. Row 0 deletes the
 * chapter's file at path and, on success, marks the chapter as not downloaded and refreshes the
 * catalog adapter. Row 1 closes the menu and opens a confirmation dialog whose positive button
 * goes to DeleteClickListener and whose negative button only closes it. The catalog view and
 * activity come from BookCatalogView static accessors on the long-click listener's catalogView.
 */
package com.nornenix.bookdir;

import android.view.View;
import android.widget.AdapterView;

import com.nornenix.R;
import com.nornenix.app.webservice.Entity;
import com.nornenix.FileUtils;
import com.nornenix.ToastUtil;
import com.nornenix.view.TextConfirmDialog;
import com.nornenix.view.BottomListDialog;

class ChapterDownloadMenuListener implements AdapterView.OnItemClickListener {
	final String path;
	final Entity.Chapter chapter;
	final BottomListDialog dialog;
	final BookCatalogView.ChapterLongClickListener chapterLongClickListener;
	ChapterDownloadMenuListener(BookCatalogView.ChapterLongClickListener chapterLongClickListener,String path, Entity.Chapter chapter,
			BottomListDialog dialog) {
		this.chapterLongClickListener = chapterLongClickListener;;
		this.path = path;
		this.chapter = chapter;
		this.dialog = dialog;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case 0:
			// The download flag is reset only when the file at path is deleted and the catalog
			// adapter is present; otherwise a failure toast is shown. The menu closes either way.
			if (FileUtils.deleteFile(path) && BookCatalogView.getAdapter(chapterLongClickListener.catalogView)!=null) {
				chapter.isDownload = 0;
				BookCatalogView.getAdapter(chapterLongClickListener.catalogView).notifyDataSetChanged();
			} else {
				ToastUtil.show("删除失败");
			}
			dialog.cancel();
			break;
		case 1:
			// The menu is closed before the confirmation opens, so only one dialog is on screen at
			// a time.
			dialog.cancel();
			final TextConfirmDialog bookDirItem=new TextConfirmDialog(BookCatalogView.getActivity(chapterLongClickListener.catalogView));
			bookDirItem.setTitle(R.string.title_dialog);
			bookDirItem.setMessage(R.string.ensure_clear_download);
			bookDirItem.setPositiveButton(R.string.certain, new DeleteClickListener(ChapterDownloadMenuListener.this, bookDirItem));
			bookDirItem.setNegativeButton(R.string.cancel, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bookDirItem.cancel();
				}
			});
			bookDirItem.show();
			break;
		}
	}
}
