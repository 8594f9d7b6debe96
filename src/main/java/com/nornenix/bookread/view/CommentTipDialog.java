/*
 * Confirmation dialog built on BaseDialog with OK and cancel buttons, tied to one BookReadView and
 * book id. Confirming closes the dialog, changes the reader's tip-skipped setting and redraws the
 * reader. It then asks BookReadView to open paragraph comments for the book. Cancelling only
 * closes the dialog.
 */
package com.nornenix.bookread.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nornenix.R;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.view.BaseDialog;

class CommentTipDialog extends BaseDialog {
    final BookReadView readView;
    final String bookId;

    CommentTipDialog(BookReadView readView, Context context, String bookId) {
        super(context);
        this.readView = readView;
        this.bookId = bookId;
    }

    @Override
    protected View getContentView() {
        // Inflates with the reader's context and no parent, so the layout's root parameters are
        // applied by BaseDialog rather than by a container.
        return View.inflate(BookReadView.getContext(readView), R.layout.read_open_paragraph_comment_tip_dialog, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.ok)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK flips the tip-skipped setting rather than setting it to a fixed
                        // value. It then redraws the reader so pages reflect the new setting, and
                        // opens paragraph comments for the book.
                        cancel();
                        ReadSettings2.getReadManager().setTipSkipped(!ReadSettings2.getReadManager().isTipSkipped());
                        BookReadView.getReader(readView).invalidate();
                        BookReadView.showParagraphCommentFor(readView, bookId);
                    }
                });

        // Cancel leaves the setting and the reader untouched.
        findViewById(R.id.no)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancel();
                    }
                });
    }
}
