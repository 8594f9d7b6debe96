/*
 * Shows a yes/no dialog for deleting the selected favourite books. Both buttons close the dialog,
 * and the confirm button then starts the owning FavShelfView's background deletion.
 */
package com.nornenix.bookshelf.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nornenix.R;
import com.nornenix.view.BaseDialog;

class DeleteConfirmDialog extends BaseDialog {
    /**
     * The shelf whose selection is deleted. Its activity is also the context used to inflate the
     * dialog layout.
     */
    final FavShelfView owner;

    DeleteConfirmDialog(FavShelfView view, Context context) {
        super(context);
        owner = view;
    }

    @Override
    protected View getContentView() {
        return View.inflate(owner.activity, R.layout.book_delete_hint_dialog, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The buttons are stored on the owner through its static accessors, so the owner's fields
        // are only filled once this dialog's onCreate has run.
        FavShelfView.setDeleteOkView(owner, (TextView) findViewById(R.id.delete_ok));
        FavShelfView.setDeleteNoView(owner, (TextView) findViewById(R.id.delete_no));

        FavShelfView.getDeleteOkView(owner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first, and only then does syncFavoritesToServer gather the
                // checked books and start its worker thread.
                cancel();
                owner.syncFavoritesToServer();
            }
        });

        FavShelfView.getDeleteNoView(owner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }
}
