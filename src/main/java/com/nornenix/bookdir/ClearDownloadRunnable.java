/*
 * Deletes a book's downloaded chapter directory, then on the UI thread shows a toast if the
 * directory still exists, or else closes the confirm dialog and refreshes the chapter list.
 */
package com.nornenix.bookdir;

import com.nornenix.FileUtils;
import com.nornenix.ToastUtil;

class ClearDownloadRunnable implements Runnable{
	final String path;
	final ClearDownloadClickListener outer;
	
	ClearDownloadRunnable(ClearDownloadClickListener outer,String path){
		this.outer = outer;
		this.path = path;
	}
	
	public void run(){
		FileUtils.deleteDirectory(path);
		// UI feedback is skipped entirely when the catalog view has no activity.
		if(BookCatalogView.getActivity(outer.outer.longClickListener.outer)!=null){
			BookCatalogView.getActivity(outer.outer.longClickListener.outer).runOnUiThread(new Runnable(){
				public void run() {
					if(FileUtils.exists(path)){
						ToastUtil.show("");
					}else{
						outer.confirmDialog.cancel();
						BookCatalogView.getChapterAdapter(outer.outer.longClickListener.outer).notifyDataSetChanged();
					}
				}
			});
		}
	}
}
