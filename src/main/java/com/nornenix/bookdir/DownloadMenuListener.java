/*
 * Reacts to the two entries of a chapter's long-press menu. Position 0 deletes that chapter's
 * single file, and position 1 opens a confirmation dialog whose confirm button hands off to
 * ClearDownloadClickListener to remove the whole book's download directory. The menu dialog is
 * closed in both branches.
 */
package com.nornenix.bookdir;

import android.view.View;
import android.widget.AdapterView;

import com.nornenix.R;
import com.nornenix.FileUtils;
import com.nornenix.ToastUtil;
import com.nornenix.app.webservice.Entity;
import com.nornenix.view.TextConfirmDialog;
import com.nornenix.view.ListDialog;

class DownloadMenuListener implements AdapterView.OnItemClickListener{
	final BookCatalogView.ItemLongClickListener longClickListener;
	final String path;
	final Entity.Chapter chapter;
	final ListDialog dialog;
	
	DownloadMenuListener(BookCatalogView.ItemLongClickListener outer,String path,Entity.Chapter c,ListDialog d){
		this.longClickListener = outer;
		this.path = path;
		this.chapter = c;
		this.dialog = d;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {		
			switch(position){
			case 0: 
				// The chapter is marked not downloaded only when the deletion succeeded and an
				// adapter exists to redraw it; otherwise a toast is shown.
				if(FileUtils.deleteFile(path)&&BookCatalogView.getChapterAdapter(longClickListener.outer)!=null){
					chapter.isDownload = 0;
					BookCatalogView.getChapterAdapter(longClickListener.outer).notifyDataSetChanged();				
				}else{
					ToastUtil.show("");
				}
				dialog.cancel();
				break;
			case 1:
				dialog.cancel();
				// The menu is closed before the confirm dialog is built from the catalog's
				// activity.
				final TextConfirmDialog confirmDialog = new TextConfirmDialog(BookCatalogView.getActivity(longClickListener.outer));
				confirmDialog.setTitleText(R.string.title_dialog);
				confirmDialog.setMessageText(R.string.ensure_clear_download);
				confirmDialog.setPositiveButton(R.string.certain,new ClearDownloadClickListener(this,confirmDialog)); 
				confirmDialog.setNegativeButton(R.string.cancel, new View.OnClickListener(){
					public void onClick(View v) {
						confirmDialog.cancel();
					}
				});
				confirmDialog.show();
				break;
			}
	}
}
