/*
 * Handles the two buttons of the batch-delete confirmation dialog. Cancel only closes it. Confirm
 * closes it, shows the fragment's loading dialog and starts DeleteBooksRunnable on a new thread,
 * which reads this listener's fragment and dialog fields.
 */
package com.nornenix.bookshelf;

import android.view.View;

import com.nornenix.R;
import com.nornenix.view.LoadingDialog;
import com.nornenix.view.BottomAlertDialog;

class BatchDeleteClickListener implements View.OnClickListener {
    final XXSYBookShelfFragmentNew fragment;
    final BottomAlertDialog dialog;

    BatchDeleteClickListener(XXSYBookShelfFragmentNew fragment, BottomAlertDialog dialog)
    {
        this.fragment = fragment;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.bottom_alert_dialog_cancel:
            {
                dialog.cancel();
                break;
            }
            case R.id.bottom_alert_dialog_confirm:
            {
                dialog.cancel();
                // The loading dialog is created once and kept on the fragment, so later batch
                // deletes reuse it.
                if (fragment.loadingDialog == null)
                {
                    fragment.loadingDialog = new LoadingDialog(fragment.getActivity());
                }
                fragment.loadingDialog.show(R.string.local_batch_delete);

                // Deletion runs off the UI thread, reaching the fragment and dialog through this
                // listener.
                new Thread(new DeleteBooksRunnable(this)).start();
            }
        }
    }
}
