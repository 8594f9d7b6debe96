/*
 * Builds a dialog of equal-height text rows, one per item, in the order the Builder received them.
 * The Builder collects the items and an optional listener, and build() passes them to the
 * constructor, which creates the rows at once and gives each one the same click handling. A click
 * goes to the listener with the row and the dialog. The dialog closes by itself only when no
 * listener was set, in which case the click cancels it.
 */
package com.nornenix.bookread.paragraphcomment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu of report reasons shown at the bottom of the screen. Each row carries its item's tag, so
 * the click listener tells the rows apart by view.getTag().
 */
public class ReportDialog extends Dialog {

    /**
     * The dialog stays open after the callback returns, so the listener must dismiss it if the
     * menu should close.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, ReportDialog dialog);
    }

    /** One row: the text shown and the tag handed back on click. */
    public static class Item {
        final String title;
        final String tag;

        Item(String title, String tag) {
            this.title = title;
            this.tag = tag;
        }
    }

    /**
     * Lets callers outside the package make items, because the Item constructor is
     * package-private.
     */
    public static Item createItem(String title, String tag) {
        return new Item(title, tag);
    }

    /**
     * Package-private, so dialogs are made through Builder.build(). An empty item list gives a
     * dialog with no rows.
     */
    ReportDialog(Context context, List<Item> items, final OnItemClickListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // Converts 48 dp to pixels for the current density. For example, density 3.0 gives rows
        // 144 px tall.
        int rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                context.getResources().getDisplayMetrics());
        for (Item item : items) {
            TextView row = new TextView(context);
            row.setText(item.title);
            row.setTag(item.tag);
            row.setGravity(Gravity.CENTER);
            row.setTextColor(Color.DKGRAY);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, ReportDialog.this);
                    } else {
                        cancel();
                    }
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
        setContentView(list);
        // The window is set up after setContentView. The width spans the screen and the height
        // wraps the rows.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * Items keep their insertion order. Duplicates are kept and give duplicate rows.
         */
        private final List<Item> items = new ArrayList<>();
        private OnItemClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addItem(Item item) {
            items.add(item);
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The constructor reads the list at once, so items added after build() do not change an
         * existing dialog.
         */
        public ReportDialog build() {
            return new ReportDialog(context, items, listener);
        }
    }
}
