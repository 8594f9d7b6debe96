/*
 * A FrameLayout whose background is a RoundDrawable built from the XML attributes when the view is
 * constructed, with the view's padding preserved. The color setters act only while the background
 * is still a RoundDrawable: they mutate it and replace its colors. Enabled and pressed changes
 * first go through the normal View handling and are then passed to an AlphaViewHelper. That helper
 * is created on first use and also holds the alpha flags set through the two setChangeAlpha
 * methods.
 */
package com.nornenix.bookread.paragraphcomment.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.nornenix.bookread.paragraphcomment.AlphaViewHelper;
import com.nornenix.view.button.RoundDrawable;

public class RoundFrameLayout extends FrameLayout {

    private AlphaViewHelper alphaViewHelper;
    /**
     * Reused two-slot buffer for solid colors, allocated on the first setBackgroundColor call.
     */
    private int[] gradientColors;

    public RoundFrameLayout(Context context) {
        super(context);
        // Each constructor ends in initAttributes; this one has no XML, so it passes null
        // attributes and style 0.
        initAttributes(context, null, 0);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initAttributes(context, attrs, 0);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        // The RoundDrawable replaces whatever background the superclass set, while the padding
        // read from the attributes is kept.
        setBackgroundKeepPadding(this, RoundDrawable.fromAttributes(context, attrs, defStyle));
    }

    private AlphaViewHelper getAlphaViewHelper() {
        // Lazy creation, so the helper exists only once an alpha setter, setEnabled or setPressed
        // has been called.
        if (alphaViewHelper == null) {
            alphaViewHelper = new AlphaViewHelper(this);
        }
        return alphaViewHelper;
    }


    /**
     * 为 View 设置 background，但保留原有的 padding。避免因为 background 改变而导致 padding 失效
     */
    public void setBackgroundKeepPadding(View v, Drawable d) {
        // Padding must be captured before the background changes, because setting a drawable with
        // its own padding can overwrite the view's padding.
        int[] padding  = new int[]{v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom()};
        setBackgroundCompat(v, d);
        v.setPadding(padding[0], padding[1], padding[2], padding[3]);
    }

    /**
     * 兼容 API 版本的 {@link View#setBackground(Drawable)}
     */
    @TargetApi(16)
    public static void setBackgroundCompat(View v, Drawable d) {
        // API 16 and later use setBackground; older versions fall back to the deprecated
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(d);
        } else {
            v.setBackgroundDrawable(d);
        }
    }

    //  RoundDrawable

    /**
     * 获取 RoundDrawable。background 不是 RoundDrawable 时返回 null
     */
    @Nullable
    public RoundDrawable getRoundDrawable() {
        // Returns null once the background has been replaced by a drawable of another type.
        if (getBackground() instanceof RoundDrawable) {
            return (RoundDrawable) getBackground();
        }
        return null;
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        // This override does not call super, so the call has no effect when the background is not
        // a RoundDrawable.
        RoundDrawable drawable = getRoundDrawable();
        if (drawable != null) {
            // mutate gives this view its own drawable state, so other views sharing the same
            // drawable state keep their colors.
            drawable = (RoundDrawable) drawable.mutate();
            if (gradientColors == null) {
                gradientColors = new int[2];
            }
            // Both stops get the same value, so for example 0xFF00FF00 becomes {0xFF00FF00,
            // 0xFF00FF00}: a gradient whose ends are equal.
            gradientColors[0] = color;
            gradientColors[1] = color;
            drawable.setColors(gradientColors);
        }
    }

    public void setBackgroundGradientColor(@ColorInt int... colors) {
        RoundDrawable drawable = getRoundDrawable();
        if (drawable != null) {
            drawable = (RoundDrawable) drawable.mutate();
            // The colors are passed as given; unlike setBackgroundColor, no shared buffer is used.
            drawable.setColors(colors);
        }
    }

    public void setChangeAlphaWhenDisable(boolean changeAlphaWhenDisable) {
        getAlphaViewHelper().setChangeAlphaWhenDisable(changeAlphaWhenDisable);
    }

    public void setChangeAlphaWhenPress(boolean changeAlphaWhenPress) {
        getAlphaViewHelper().setChangeAlphaWhenPress(changeAlphaWhenPress);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super runs first so the view's enabled state is updated before the helper reacts to it.
        super.setEnabled(enabled);
        getAlphaViewHelper().setEnabled(this, enabled);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        getAlphaViewHelper().setPressed(this, pressed);
    }
}
