/*
 * Asks for confirmation before the fragment moves its selected books. The layout is inflated from
 * the fragment's activity, and both buttons are looked up in onCreate after the superclass call.
 * OK closes the dialog and calls moveSelectedBooks on the fragment; the other button only closes
 * it.
 */
package com.nornenix.bookshelf;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nornenix.R;
import com.nornenix.view.BaseDialog;

class DeleteHintDialog extends BaseDialog{
    final XXSYBookShelfFragmentNew fragment;

    DeleteHintDialog(XXSYBookShelfFragmentNew fragment, Context context)
    {
        super(context);
        this.fragment = fragment;
    }

    @Override
    protected View getContentView()
    {
        return View.inflate(fragment.getActivity(),R.layout.book_delete_hint_dialog,null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        TextView mOkBtn = (TextView) this.findViewById(R.id.delete_ok);
        TextView mNoBtn = (TextView) this.findViewById(R.id.delete_no);
        mOkBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is cancelled first, so it is no longer shown while moveSelectedBooks
                // runs.
                cancel();
                fragment.moveSelectedBooks();

            }
        });

        mNoBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancel();
            }
        });
    }
}
