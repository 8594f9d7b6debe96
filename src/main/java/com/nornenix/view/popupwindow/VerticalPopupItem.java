/*
 * Icon-and-title popup row in a vertical layout that also has a text label view. createView adds
 * the label lookup, and for theme 1 it colours the label white. bindView refreshes the base views,
 * then sets the label text and gives it the same colour rules as the title.
 */
package com.nornenix.view.popupwindow;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.nornenix.R;

public class VerticalPopupItem extends AbstractPopupItem {

    /**
     * Shown in dotView on each bind; a null label shows as empty text.
     */
    private String label;
    private TextView dotView;

    VerticalPopupItem(Drawable icon, CharSequence title) {
        super(icon, title);
    }

    @Override
    public void bindView() {
        super.updateViews();
        if (dotView != null) {
            dotView.setText(label);

            // The label follows the title's rules: titleColor first, then selectedTitleColor for a
            // selected item, so the selected colour wins.
            if (titleColor != 0) {
                dotView.setTextColor(titleColor);
            }

            if (selected && selectedTitleColor != 0) {
                dotView.setTextColor(selectedTitleColor);
            }
        }
    }

    @Override
    public View inflateView(ViewGroup viewGroup) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.popup_action_item_vertical, viewGroup, false);
    }

    @Override
    public View createView(@NonNull ViewGroup parent, int themeType) {
        // super inflates this class's layout, so tvDot must be in popup_action_item_vertical for
        // the lookup below to find it.
        View view = super.createView(parent, themeType);

        dotView = view.findViewById(R.id.tvDot);
        if (themeType == 1) {
            dotView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.white_ff));
        }

        return view;
    }
}
