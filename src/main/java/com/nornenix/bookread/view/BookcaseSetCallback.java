/*
 * Handles the server's reply to adding a book to the bookcase. Every reply first posts
 * DismissLoadingRunnable, then one outcome runnable: FavoriteFailToastRunnable for a failed call
 * or null body, FavoriteOkUiRunnable on code 0, AlreadyFavoriteUiRunnable on code 2, and
 * FavoriteFailUiRunnable otherwise. All UI work goes through runOnUiThread, so BookReadView's
 * context must be an Activity.
 */
package com.nornenix.bookread.view;

import android.app.Activity;
import android.content.ContentValues;

import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookshelf.XXSYBookShelfFragmentNew;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.UserSession;
import com.nornenix.NetworkUtil;

class BookcaseSetCallback extends WebWrapper.SetBookcaseCb {
    final BookReadView this$0;
    final String val$bookId;

    BookcaseSetCallback(BookReadView bookReadView, String bookId) {
        this.this$0 = bookReadView;
        this.val$bookId = bookId;
    }

    @Override
    public void onSetBookcase(int result, WebWrapper.SetBookcaseRsp body) {
        ((Activity) BookReadView.getContext(this.this$0)).runOnUiThread(new DismissLoadingRunnable(this));
        // This test comes before body.Code is read, so a null body never reaches the code checks.
        if (result != 0 || body == null) {
            ((Activity) BookReadView.getContext(this.this$0)).runOnUiThread(new FavoriteFailToastRunnable(this));
            return;
        }
        int code = body.Code;
        if (code == 0) {
            // On code 0 the book is filed in the 未分类 folder, its record is updated, and two static
            // flags in other classes are set before the report call. All of this runs on the
            // callback's own thread, ahead of the success toast.
            Entity.BookFolder bookFolder = new Entity.BookFolder();
            bookFolder.folderName = "未分类";
            AppGlobals.getDataManager().addBookToFolder(this.val$bookId, bookFolder);
            AppGlobals.getDataManager().updateBookRecord(UserSession.getUserId(), 1, this.val$bookId, new ContentValues());
            XXSYBookShelfFragmentNew.bookCollectChanged = true;
            WebEmptyContainerActivity.mIsUpdateFavStatus = true;
            NetworkUtil.reportAddToBookcase(this.val$bookId, UserSession.getUserId());
            ((Activity) BookReadView.getContext(this.this$0)).runOnUiThread(new FavoriteOkUiRunnable(this));
        } else if (code == 2) {
            // the book is already in the bookcase
            ((Activity) BookReadView.getContext(this.this$0)).runOnUiThread(new AlreadyFavoriteUiRunnable(this));
        } else {
            ((Activity) BookReadView.getContext(this.this$0)).runOnUiThread(new FavoriteFailUiRunnable(this));
        }
    }
}
