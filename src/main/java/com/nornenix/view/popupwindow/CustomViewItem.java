/*
 * Popup item that shows a caller-supplied view; createView returns that same instance each time
 * and binding does nothing.
 */
package com.nornenix.view.popupwindow;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public class CustomViewItem extends PopupItem {

    private View view;

    CustomViewItem(@NonNull View view) {
        this.view = view;
    }

    @Override
    public void bindView() {
    }

    @Override
    public View createView(@NonNull ViewGroup parent, int viewType) {
        return view;
    }

}
