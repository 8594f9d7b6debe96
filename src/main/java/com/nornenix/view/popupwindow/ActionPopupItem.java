/*
 * Popup row that adds an optional check mark to the base icon-and-title row. createView extends
 * the base lookups with the check-mark view. bindView refreshes the base views, then shows the
 * mark only when the item is both checkable and checked.
 */
package com.nornenix.view.popupwindow;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.nornenix.R;

public class ActionPopupItem extends AbstractPopupItem {

    private boolean checkable;
    private boolean checked;
    private int checkedIconColor;
    private Drawable checkedIcon;
    private ImageView checkedIconView;

    /**
     * checkable is fixed at construction; only checked can change later, through setChecked.
     */
    ActionPopupItem(Drawable icon, CharSequence title, boolean checkable) {
        super(icon, title);
        this.checkable = checkable;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public void bindView() {
        super.updateViews();

        if (!checkable) {
            checkedIconView.setVisibility(View.GONE);
        } else if (checked) {
            checkedIconView.setVisibility(View.VISIBLE);
            // With checkedIcon null the view keeps whatever drawable the layout gave it; with
            // colour 0 its tint stays unchanged.
            if (checkedIcon != null) {
                checkedIconView.setImageDrawable(checkedIcon);
                if (checkedIconColor != 0) {
                    checkedIconView.setColorFilter(checkedIconColor);
                }
            }
        } else {
            checkedIconView.setVisibility(View.GONE);
        }
    }

    @Override
    public View inflateView(ViewGroup viewGroup) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.popup_action_item, viewGroup, false);
    }

    @Override
    public View createView(@NonNull ViewGroup parent, int themeType) {
        // super runs first, so this class's inflateView supplies the layout and the base views are
        // found before the check-mark lookup.
        View view = super.createView(parent, themeType);
        checkedIconView = view.findViewById(R.id.iv_checked_icon);
        return view;
    }
}
