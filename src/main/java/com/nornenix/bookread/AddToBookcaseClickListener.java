/*
 * Handles the confirm and cancel buttons of a BottomAlertDialog, and both end reading. Confirm
 * saves the book to the bookcase: it stores it locally, files it in a folder named 未分类, sets
 * static flags on the bookshelf fragment and the web container activity, and sends a setBookcase
 * request whose reply goes to SetBookcaseCallback.
 */
package com.nornenix.bookread;

import android.content.ContentValues;
import android.view.View;

import com.nornenix.NetworkUtil;
import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookshelf.XXSYBookShelfFragmentNew;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.view.BottomAlertDialog;

class AddToBookcaseClickListener implements View.OnClickListener {

    final ReadActivity activity;

    final String userId;

    final BottomAlertDialog dialog;

    final String bookId;

    AddToBookcaseClickListener(ReadActivity activity, String userId, BottomAlertDialog dialog, String bookId) {
        this.activity = activity;
        this.userId = userId;
        this.dialog = dialog;
        this.bookId = bookId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_alert_dialog_confirm:
                // A user id of "0" calls activity.toLogin() instead of saving. This branch returns
                // before finishReading, so the reader stays open.
                if (userId.equals("0")) {
                    activity.toLogin();
                    dialog.cancel();
                    return;
                }
                // 网络是否可用
                if (NetworkUtil.isConnected()) {
                    // Without a loaded book or read parameters this returns before cancel, so the
                    // dialog stays open and the activity is not closed.
                    if (activity.book == null || activity.readParams == null) return;
                    activity.saveSyncFavoriteBook(bookId, userId);
                    Entity.BookFolder folder = new Entity.BookFolder();
                    folder.folderName = "未分类";
                    AppGlobals.getDataManager().addBookFolder(bookId, folder);
                    AppGlobals.getDataManager().updateBook(userId, 1, bookId, new ContentValues());

                    // These static flags are set before the server request is sent, so they stay
                    // set even if that request later fails.
                    XXSYBookShelfFragmentNew.bookCollectChanged = true;
                    WebEmptyContainerActivity.mIsUpdateFavStatus = true;

                    // The success toast relies on the local save alone. The server reply is
                    // handled later and only affects the saved bookcase state.
                    activity.showToast("收藏成功");
                    // 保存到服务器
                    WebWrapper.setBookcase(
                            new WebWrapper.SetBookcaseReq(
                                    activity.readParams.getChapterId(), userId, bookId,
                                    6),
                            new SetBookcaseCallback(this));
                } else {
                    // Offline, nothing is saved locally. The toast is skipped if the activity is
                    // already finishing.
                    if (!activity.isFinishing())
                        activity.showToast("网络异常，收藏失败");
                }
                // This runs for both the online and offline paths. It does not wait for the server
                // reply, so the callback may arrive after reading has ended.
                dialog.cancel();
                activity.finishReading();
                break;
            // Cancel adds nothing, but still closes the dialog and ends reading.
            case R.id.bottom_alert_dialog_cancel:
                dialog.cancel();
                activity.finishReading();
                break;
        }
    }
}
