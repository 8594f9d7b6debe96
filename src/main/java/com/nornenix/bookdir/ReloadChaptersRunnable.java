/*
 * Runnable that reloads the catalog's chapters for the callback's view.
 */
package com.nornenix.bookdir;

class ReloadChaptersRunnable implements Runnable{
	public void run(){
		BookCatalogView.runLoadChapters(outer.view);
	}
	
	final DirectoryCallback outer;
	
	ReloadChaptersRunnable(DirectoryCallback dc){
		outer = dc;
	}
}
