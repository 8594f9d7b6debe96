/*
 * Handles the batch-delete confirmation buttons. Cancel only closes the dialog. Confirm closes it,
 * shows the shelf's loading dialog and starts a DeleteRunnable on a new thread to do the removal.
 */
package com.nornenix.bookshelf.views;

import android.view.View;

import com.nornenix.R;
import com.nornenix.view.BottomAlertDialog;
import com.nornenix.view.LoadingDialog;

class DeleteClickListener implements View.OnClickListener {
    final BottomAlertDialog dialog;
    final LocalShelfView shelfView;

    DeleteClickListener(LocalShelfView shelfView, BottomAlertDialog dialog) {
        this.shelfView = shelfView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.bottom_alert_dialog_cancel:
                dialog.cancel();
                break;
            case R.id.bottom_alert_dialog_confirm:
                dialog.cancel();
                // The loading dialog is created once and kept on the shelf view, so a later
                // setBooks call can close it when the refreshed list arrives.
                if (shelfView.loadingDialog2 == null) {
                    shelfView.loadingDialog2 = new LoadingDialog(shelfView.activity);
                }
                shelfView.loadingDialog2.show(R.string.local_batch_delete);
                new Thread(new DeleteRunnable(this)).start();
                break;
            default:
                break;
        }
    }
}
