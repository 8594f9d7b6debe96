/*
 * A CompoundButton with label-based constructors and helpers that set its background, text color
 * list and a single side drawable from resource ids. Only the XML attribute constructor starts
 * with the toggle-off background. setBackgroundResourceId stores a new id and applies it through
 * applyBackgroundResource, which ignores 0.
 */
package com.nornenix.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

import com.nornenix.R;

public class CompoundButton_EX extends CompoundButton {
    private int backgroundResourceId;

    public CompoundButton_EX(Context context) {
        super(context);
    }

    public CompoundButton_EX(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundResourceId = R.drawable.btn_toggle_off;
        applyBackgroundResource();
    }

    public CompoundButton_EX(Context context, CharSequence label) {
        super(context, null);
        // A null or empty label leaves the text unset. Either way the text is centered and kept on
        // one line.
        if ((label != null) && !label.equals("")) {
            setText(label);
        }

        this.setGravity(Gravity.CENTER);
        this.setSingleLine();
    }

    public CompoundButton_EX(Context context,
                             CharSequence label,
                             int drawableid) {
        super(context, null);
        if ((label != null) && !label.equals("")) {
            this.setText(label);
        }
        this.setGravity(Gravity.CENTER);
    }

    @Override
    public void setButtonDrawable(Drawable id) {
        super.setButtonDrawable(id);
    }

    @Override
    public void setButtonDrawable(int id) {
        super.setButtonDrawable(id);
    }

    public void applyBackgroundResource() {
        if (backgroundResourceId == 0) return;
        setBackgroundResource(backgroundResourceId);
    }

    // The drawable is loaded from the resource id passed as pos.
    public void applyDrawableGravity(int gravity, int pos) {
        Drawable d = this.getContext().getResources().getDrawable(pos);
        // setCompoundDrawables uses the bounds as they are set, so they are first sized to the
        // drawable's minimum width and height.
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        // Each matching case replaces all four compound drawables and keeps only the new one. Any
        // other value, such as a combined gravity or START, changes nothing.
        switch (gravity) {
            case Gravity.RIGHT:
                this.setCompoundDrawables(null, null, d, null);
                break;
            case Gravity.LEFT:
                this.setCompoundDrawables(d, null, null, null);
                break;
            case Gravity.TOP:
                this.setCompoundDrawables(null, d, null, null);
                break;
            case Gravity.BOTTOM:
                this.setCompoundDrawables(null, null, null, d);
                break;
            default:
                break;
        }
    }

    /**
     * rescolorid must name a color state list, so the text color follows the button's states, such
     * as checked or pressed.
     */
    public void setColorStateList(int rescolorid) {
        ColorStateList color;
        color = this.getContext().getResources().getColorStateList(rescolorid);
        this.setTextColor(color);
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
    }

    public void setBackgroundResourceId(int id) {
        this.backgroundResourceId = id;
        this.applyBackgroundResource();
    }

    /**
     * The int is widened to float and passed to TextView.setTextSize(float), which reads it in sp.
     */
    public void setTextSize(int TEXTsize) {
        super.setTextSize(TEXTsize);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
    }

}
