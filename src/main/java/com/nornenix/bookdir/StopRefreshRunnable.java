/*
 * Runnable that stops the catalog's swipe-refresh spinner for the callback's view.
 */
package com.nornenix.bookdir;

class StopRefreshRunnable implements Runnable{
	public void run(){
		BookCatalogView.getSwipeRefresh(outer.view).setRefreshing(false);
	}
	
	final DirectoryCallback outer;
	
	StopRefreshRunnable(DirectoryCallback dc){
		outer = dc;
	}
}
