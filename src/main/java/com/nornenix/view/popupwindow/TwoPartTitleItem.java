/*
 * Popup row with a cover image, a title, an optional subtitle, a divider and a button, all tinted
 * with one text color. createView inflates the layout, keeps references to its child views in this
 * item and picks a default color if setTextColor was not called. bindView then writes text,
 * colors, visibility and the image into those views, so it must follow createView. Because the
 * views are stored on the item, each instance drives only the view it last created.
 */
package com.nornenix.view.popupwindow;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.GlideHelper;
import com.nornenix.view.button.XXSYUIButton;

public class TwoPartTitleItem extends PopupItem {
    private CharSequence title;
    private CharSequence subtitle;
    private String imageUrl;
    private CharSequence buttonText;
    private Drawable icon;
    /**
     * Records whether setTextColor was called, so that createView leaves an explicit color alone.
     */
    private boolean textColorSet = false;
    private @ColorInt
    int textColor;

    private ImageView coverView;
    private TextView titleView;
    private TextView subtitleView;
    private View dividerView;
    private XXSYUIButton button;

    TwoPartTitleItem(CharSequence title, CharSequence subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public void bindView() {
        // buttonText must be set through setButtonText before binding, since it is dereferenced
        // here.
        button.setText(buttonText.toString());
        titleView.setText(title);
        titleView.setTextColor(textColor);
        subtitleView.setTextColor(textColor);
        button.setNormalTextColor(textColor);
        dividerView.setBackgroundColor(textColor);
        // An empty or null subtitle hides its view.
        if (!TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        } else {
            subtitleView.setVisibility(View.GONE);
            subtitleView.setText(subtitle);
        }
        // A drawable icon takes priority over the image URL, which is loaded with Glide into the
        // cover; with neither, the cover is hidden.
        if (icon != null) {
            coverView.setVisibility(View.VISIBLE);
            coverView.setImageDrawable(icon);
        } else if (!TextUtils.isEmpty(imageUrl)) {
            coverView.setVisibility(View.VISIBLE);
            GlideHelper.withContext(AppGlobals.getApplication()).load(imageUrl).into(coverView);
        } else {
            coverView.setVisibility(View.GONE);
        }
        // Outlines the button with a 1-pixel stroke in the text color when the button has a round
        // drawable.
        if (button.getRoundButtonDrawable() != null) {
            button.getRoundButtonDrawable().setStroke(1, ColorStateList.valueOf(textColor));
        }
    }

    public void setImageUrl(String url) {
        imageUrl = url;
    }


    public void setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
        textColorSet = true;
    }


    @Override
    public View createView(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_two_part_title_item, parent, false);
        coverView = itemView.findViewById(R.id.iv_cover);
        titleView = itemView.findViewById(R.id.tv_title);
        subtitleView = itemView.findViewById(R.id.tv_subtitle);
        button = itemView.findViewById(R.id.button);
        dividerView = itemView.findViewById(R.id.vDivider);

        // Default color by view type: type 1 uses the R.color.white_ff resource, and any other
        // type uses a fixed ARGB value.
        if (!textColorSet) {
            if (viewType == 1) {
                textColor = ContextCompat.getColor(parent.getContext(), R.color.white_ff);
            } else {
                textColor = 0xFF191919;
            }
        }
        return itemView;
    }

    public void setButtonText(CharSequence buttonText) {
        this.buttonText = buttonText;
    }
}
