package com.nornenix.bookshelf.local.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Adapter of an AmazingListView: rows grouped in sections. Each row is told whether it is the
 * first of its section, so it can show the section header, and the list's pinned header is
 * filled through setPinnedHeaderAlpha.
 */
public abstract class SectionListAdapter extends BaseAdapter implements SectionIndexer {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = getItemView(position, convertView, parent);
        int section = getSectionForPosition(position);
        bindHeader(view, position, getPositionForSection(section) == position);
        updateDivider(view, position, section);
        return view;
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    /** Shows or hides the section header inside the row at position. */
    protected abstract void bindHeader(View view, int position, boolean displaySectionHeader);

    /** Fills the pinned header for the first visible row; alpha (0-255) fades it as it is pushed out. */
    public abstract void setPinnedHeaderAlpha(View header, int position, int alpha);

    protected void updateDivider(View view, int position, int section) {
    }

    /** The pinned header has left section for another one. */
    protected void onSectionDetached(int section) {
    }
}
