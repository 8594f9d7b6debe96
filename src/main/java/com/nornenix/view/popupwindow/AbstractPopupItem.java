/*
 * Base for popup rows made of an icon, a title and a "new" badge. createView inflates the subclass
 * layout, finds those three views and picks colours that depend on the theme. updateViews then
 * copies the stored icon, title, colours, selection state and badge flag into the views. Setters
 * only change fields, so changes show up on the next updateViews. updateViews must come after
 * createView, because it uses the view fields.
 */
package com.nornenix.view.popupwindow;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.nornenix.R;

public abstract class AbstractPopupItem extends PopupItem {

    /**
     * With a null icon, HIDE_MODE_GONE removes the icon view from layout; any other mode makes it
     * INVISIBLE, so it keeps its space.
     */
    public static int HIDE_MODE_GONE = 0x1;

    /**
     * Left at 0 unless assigned, which means INVISIBLE; it is copied into hideMode when an item is
     * constructed, so changing it affects only items built afterwards.
     */
    public static int DEFAULT_HIDE_MODE;

    protected boolean autoIconColor = true;
    private int hideMode = DEFAULT_HIDE_MODE;

    /**
     * The colour fields use 0 to mean unset: updateViews skips a zero iconColor or titleColor and
     * leaves the view's current colour.
     */
    protected int iconColor;
    protected int titleColor;
    protected int selectedTitleColor;
    protected Drawable icon;
    protected Drawable selectedIcon;
    protected CharSequence title;
    protected boolean showNewBadge;
    protected ImageView iconView;
    protected ImageView newBadgeView;
    protected TextView titleView;
    protected boolean selected;

    AbstractPopupItem(Drawable icon, CharSequence title) {
        this.icon = icon;
        this.title = title;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setSelectedTitleColor(int selectedTitleColor) {
        this.selectedTitleColor = selectedTitleColor;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public AbstractPopupItem setTitleColor(@ColorInt int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    @Override
    public View createView(@NonNull ViewGroup parent, int themeType) {
        View view = inflateView(parent);
        iconView = view.findViewById(R.id.iv_icon);
        titleView = view.findViewById(R.id.tv_title);
        newBadgeView = view.findViewById(R.id.iv_new);

        // This overwrites iconColor on each createView, white for theme 1 and black_19 for any
        // other theme, unless disableAutoIconColor was called first.
        if (autoIconColor) {
            if (themeType == 1) {
                iconColor = ContextCompat.getColor(parent.getContext(), R.color.white_ff);
            } else {
                iconColor = ContextCompat.getColor(parent.getContext(), R.color.black_19);
            }
        }

        // The view's theme-1 title colour stays until updateViews applies a non-zero titleColor or
        // selected colour.
        if (themeType == 1) {
            titleView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.white_ff));
        }

        return view;
    }

    public void updateViews() {
        if (icon != null) {
            iconView.setVisibility(View.VISIBLE);
            // A selected item with a selected icon is tinted with selectedTitleColor, and unlike
            // for the title, this happens even when that colour is 0.
            if (selected && selectedIcon != null) {
                iconView.setColorFilter(selectedTitleColor);
                iconView.setImageDrawable(selectedIcon);
            } else {
                iconView.setImageDrawable(icon);
                // With iconColor 0, any colour filter already on the view stays as it is.
                if (iconColor != 0) {
                    iconView.setColorFilter(iconColor);
                }
            }
        } else {
            iconView.setVisibility(hideMode == HIDE_MODE_GONE ? View.GONE : View.INVISIBLE);
        }

        if (titleColor != 0) {
            titleView.setTextColor(titleColor);
        }

        // This is applied after titleColor so the selected colour wins for a selected item.
        if (selected && selectedTitleColor != 0) {
            titleView.setTextColor(selectedTitleColor);
        }

        titleView.setText(title);

        int newVisibility = showNewBadge ? View.VISIBLE : View.GONE;
        newBadgeView.setVisibility(newVisibility);
    }

    public void setShowNewBadge(boolean showNewBadge) {
        this.showNewBadge = showNewBadge;
    }

    /**
     * Returns this for chaining; it only matters if called before createView.
     */
    public AbstractPopupItem disableAutoIconColor() {
        autoIconColor = false;
        return this;
    }

    public void setSelectedIcon(Drawable selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public void setHideMode(int hideMode) {
        this.hideMode = hideMode;
    }

    public abstract View inflateView(ViewGroup viewGroup);
}
