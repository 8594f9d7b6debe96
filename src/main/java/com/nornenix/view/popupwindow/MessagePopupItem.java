/*
 * Popup row that shows only a text message in a MessageTextView. createView inflates the view and
 * keeps it, giving it white text for theme 1. bindView copies the stored message and styling into
 * it. Setters only store values, so bindView must run after createView, and again after any
 * setter, for changes to appear.
 */
package com.nornenix.view.popupwindow;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.nornenix.R;

public class MessagePopupItem extends PopupItem {

    private MessageTextView messageView;
    /**
     * Must be set before bindView, which calls toString on it; converting to a String also drops
     * any spans.
     */
    private CharSequence message;
    private int textColor;
    private float textSize;
    /**
     * Used only when textSize is non-zero; the default unit is dip.
     */
    private int textSizeUnit = TypedValue.COMPLEX_UNIT_DIP;
    /**
     * Zero leaves the layout's gravity; textColor, textSize and padding use 0 the same way.
     */
    private int gravity = 0;
    /**
     * Unlike the other styling fields, this one is always applied, 2 by default.
     */
    private int maxLines = 2;
    private Typeface typeface;
    private int padding;

    @Override
    public void bindView() {
        messageView.setText(message.toString());
        messageView.setMaxLines(maxLines);

        if (textColor != 0) {
            messageView.setTextColor(textColor);
        }

        if (textSize != 0) {
            messageView.setTextSize(textSizeUnit, textSize);
        }

        if (gravity != 0) {
            messageView.setGravity(gravity);
        }

        if (padding != 0) {
            // The one value is used on all four sides, in pixels.
            messageView.setPadding(padding, padding, padding, padding);
        }

        if (typeface != null) {
            messageView.setTypeface(typeface);
        }
    }

    public void setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public View createView(@NonNull ViewGroup parent, int themeType) {
        messageView = (MessageTextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_text_item, parent, false);
        if (themeType == 1) {
            messageView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.white_ff));
        }
        return messageView;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    /**
     * For example, setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f) stores both values, and the next
     * bindView passes them to the view.
     */
    public void setTextSize(int unit, float textSize) {
        this.textSizeUnit = unit;
        this.textSize = textSize;
    }
}
