/*
 * Builds a horizontal button from a LinearLayout that holds an optional icon view and a
 * single-line text view, styled from XML attributes. Each constructor first runs initAttrs, which
 * reads colors, sizes, corner radii and a text-appearance style into fields and installs a
 * RoundDrawable background. It then runs initViews, which creates the child views from those
 * fields. Later, setButtonState repaints the background, text and icon from the stored normal or
 * gray colors and switches the enabled flag, while pressed and enabled changes go to a lazily
 * created AlphaViewHelper. layoutMode 1 and 2 fix padding, text size and measured size; any other
 * value follows the attributes.
 */
package com.nornenix.view.button;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornenix.R;
import com.nornenix.bookread.paragraphcomment.AlphaViewHelper;
import com.nornenix.view.popupwindow.PopupFonts;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Children are added icon first, then text, so the icon sits to the left of the label. Most color
 * setters only store values, which take effect at the next setButtonState call.
 */
public class XXSYUIButton extends LinearLayout {

    /**
     * Values for setButtonState: NORMAL uses the normal colors and enables the view. The other two
     * both use the gray colors and differ only in whether setEnabled receives true or false.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            State.NORMAL,
            State.TEMP_DISABLE,
            State.FAKE_DISABLE
    })
    private @interface State {
        int NORMAL = 0;
        // 假禁用，视觉效果灰色，逻辑上正常使用
        int TEMP_DISABLE = 1;

        // 真禁用，视觉效果灰色，逻辑上禁用点击
        int FAKE_DISABLE = 2;
    }


    @Retention(RetentionPolicy.SOURCE)
    private @interface GradientOrientation {
    }


    private AppCompatImageView iconView;
    private AppCompatTextView textView;
    /**
     * Text color for NORMAL, also handed to the icon loader. It is read first from the
     * text-appearance style and then overridden by the button's own attribute when present.
     */
    @ColorInt
    private int normalTextColor;
    private int iconWidth;
    private int iconHeight;

    /**
     * Only the default color of these lists is used for the fill, through applyGradient; a null
     * list gives a fill of 0.
     */
    private ColorStateList normalBgColor;
    private ColorStateList normalStrokeColor;
    private int strokeWidth;
    private Drawable icon;
    private Drawable pressedIcon;
    /**
     * Gray colors shared by both non-normal states.
     */
    private ColorStateList grayBgColor;
    private ColorStateList grayStrokeColor;
    @ColorInt
    private int grayTextColor;
    /**
     * Pixel text size, applied only when layoutMode is neither 1 nor 2.
     */
    private int textSize;
    private int textStyle;
    private @State
    int buttonState = State.NORMAL;
    private int iconMarginRight;
    private CharSequence text;
    /**
     * Mapped to a GradientDrawable orientation in applyGradient; 7 and any unlisted value mean
     * LEFT_RIGHT.
     */
    private int gradientOrientation = 7;
    /**
     * Two-slot array reused by setBackgroundColor and created on its first call.
     */
    private int[] backgroundColors;
    /**
     * If either gradient end equals Color.TRANSPARENT (0), no gradient is drawn and a solid fill
     * is used instead, so a fully transparent end color counts as unset.
     */
    private @ColorInt
    int gradientStartColor;
    private @ColorInt
    int gradientEndColor;
    /**
     * 1 and 2 select preset text size, padding, icon size and fixed measured height; other values
     * use the attribute sizes.
     */
    private int layoutMode;
    private AlphaViewHelper alphaViewHelper;


    /**
     * Attributes must be read before views are built, because initViews depends on layoutMode,
     * icon, text, sizes and colors set by initAttrs.
     */
    public XXSYUIButton(Context context) {
        super(context);
        initAttrs(context,null, 0);
        initViews();
    }

    public XXSYUIButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initAttrs(context,attrs, 0);
        initViews();
    }

    public XXSYUIButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context,attrs, defStyle);
        initViews();
    }

    /**
     * Reads in two passes: first the style whose resource id is stored at index 23 (default
     * Button_Button1) for text color, size and style, then the button's own attributes, which
     * override those three when present. It ends by building the background, so the drawable
     * exists before initViews runs.
     */
    private void initAttrs(Context context, AttributeSet attrs, int defStyle) {

        boolean fullRadius = false;

        TypedArray buttonTypedArray = context.obtainStyledAttributes(attrs, R.styleable.XXSYUIButton, defStyle, 0);
        TypedArray typedArray = context.obtainStyledAttributes(
                buttonTypedArray.getResourceId(23, R.style.Button_Button1),
                R.styleable.XXSY_TextAppearance);

        try {
            // Fallbacks apply only when the referenced style lacks these entries: color
            // 0xffe5353e, 42 px and style 1.
            normalTextColor = typedArray.getColor(R.styleable.XXSY_TextAppearance_xtaTextColor, 0xffe5353e);
            textSize = typedArray.getDimensionPixelSize(R.styleable.XXSY_TextAppearance_xtaTextSize, 42);
            textStyle = typedArray.getInteger(R.styleable.XXSY_TextAppearance_xtaTextStyle, 1);
        } finally {
            typedArray.recycle();
        }


        // A missing color list comes back null here; applyGradient and the stroke calls then
        // receive null.
        normalBgColor = buttonTypedArray.getColorStateList(19);
        normalStrokeColor = buttonTypedArray.getColorStateList(20);
        normalTextColor = buttonTypedArray.getColor(21, normalTextColor);
        grayTextColor = buttonTypedArray.getColor(18, 0xff808080);
        grayBgColor = buttonTypedArray.getColorStateList(15);
        grayStrokeColor = buttonTypedArray.getColorStateList(16);
        strokeWidth = buttonTypedArray.getDimensionPixelSize(0, 0);
        iconMarginRight = buttonTypedArray.getDimensionPixelSize(13, context.getResources().getDimensionPixelOffset(R.dimen.dp4));
        // -1 marks an absent resource; in that case icon stays null and initViews creates no icon
        // view at all.
        int iconResourceId = buttonTypedArray.getResourceId(11, -1);
        if (iconResourceId != -1) {
            icon = AppCompatResources.getDrawable(getContext(), iconResourceId);
        }

        int pressedResourceId = buttonTypedArray.getResourceId(17, -1);
        if (pressedResourceId != -1) {
            pressedIcon = AppCompatResources.getDrawable(getContext(), pressedResourceId);
        }


        iconWidth = buttonTypedArray.getDimensionPixelSize(14, 0);
        iconHeight = buttonTypedArray.getDimensionPixelSize(12, 0);
        text = buttonTypedArray.getText(22);


        // The button's own size and style, when given, win over the text-appearance values read
        // above.
        textSize = buttonTypedArray.getDimensionPixelSize(24, textSize);
        textStyle = buttonTypedArray.getInteger(25, textStyle);

        gradientStartColor = buttonTypedArray.getColor(3, Color.TRANSPARENT);
        gradientEndColor = buttonTypedArray.getColor(1, Color.TRANSPARENT);

        gradientOrientation = buttonTypedArray.getInt(2, 7);

        int cropRadius = buttonTypedArray.getDimensionPixelSize(5, 0);


        int topLeftRadius = buttonTypedArray.getDimensionPixelSize(8, 0);
        int topRightRadius = buttonTypedArray.getDimensionPixelSize(9, 0);
        int bottomLeftRadius = buttonTypedArray.getDimensionPixelSize(6, 0);
        int bottomRightRadius = buttonTypedArray.getDimensionPixelSize(7, 0);


        layoutMode = buttonTypedArray.getInteger(10, 0);
        fullRadius = buttonTypedArray.getBoolean(4, false);

        buttonTypedArray.recycle();


        // buttonState is still NORMAL here, so the gradient is used whenever both ends were given.
        RoundDrawable drawable = new RoundDrawable();
        applyGradient(drawable, normalBgColor);
        drawable.setStroke(strokeWidth, normalStrokeColor);

        // Any positive per-corner radius switches to the eight-value array in the order top-left,
        // top-right, bottom-right, bottom-left as x/y pairs. For example, topLeft 8 with the
        // others 0 gives {8,8,0,0,0,0,0,0}.
        if (topLeftRadius > 0 || topRightRadius > 0 || bottomLeftRadius > 0 || bottomRightRadius > 0) {
            float[] pathRadius = new float[8];
            pathRadius[0] = pathRadius[1] = topLeftRadius;
            pathRadius[2] = pathRadius[3] = topRightRadius;
            pathRadius[4] = pathRadius[5] = bottomRightRadius;
            pathRadius[6] = pathRadius[7] = bottomLeftRadius;
            drawable.setCornerRadii(pathRadius);
            // 指定了单独圆角时不使用全圆角
            fullRadius = false;
        } else {
            // Uniform radius path: full rounding survives only when cropRadius is 0. For example,
            // the flag set with cropRadius 0 keeps it, while cropRadius 6 clears it.
            drawable.setCornerRadius(cropRadius);
            if (cropRadius > 0) {
                fullRadius = false;
            }
        }
        drawable.setFullRound(fullRadius);
        // The padding set earlier by LinearLayout's constructor is kept around the new background.
        setBackgroundKeepPadding(this, drawable);
    }


    @TargetApi(16)
    private void setViewBackground(View view, Drawable drawable) {
        // setBackground exists from API 16; older releases use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Sets the orientation and a two-color array on the drawable. Example: start red, end blue,
     * state NORMAL gives {red, blue} along the mapped orientation. In a gray state with a gray
     * default color it gives {gray, gray}, a solid fill.
     */
    private void applyGradient(RoundDrawable drawable, ColorStateList colorStateList) {
        GradientDrawable.Orientation orientationValue = GradientDrawable.Orientation.LEFT_RIGHT;
        switch (this.gradientOrientation) {
            case 1:
                orientationValue = GradientDrawable.Orientation.TOP_BOTTOM;
                break;
            case 2:
                orientationValue = GradientDrawable.Orientation.TR_BL;
                break;
            case 3:
                orientationValue = GradientDrawable.Orientation.RIGHT_LEFT;
                break;
            case 4:
                orientationValue = GradientDrawable.Orientation.BR_TL;
                break;
            case 5:
                orientationValue = GradientDrawable.Orientation.BOTTOM_TOP;
                break;
            case 6:
                orientationValue = GradientDrawable.Orientation.BL_TR;
                break;
            case 8:
                orientationValue = GradientDrawable.Orientation.TL_BR;
                break;
            default:
                orientationValue = GradientDrawable.Orientation.LEFT_RIGHT;
                break;
        }
        // Any non-normal state forces the solid fill, so the gradient shows only in NORMAL.
        if (gradientEndColor == Color.TRANSPARENT || gradientStartColor == Color.TRANSPARENT || this.buttonState != State.NORMAL) {
            int color = 0;
            // With a null list the fill stays 0, a transparent color.
            if (colorStateList != null) {
                color = colorStateList.getDefaultColor();
            }
            drawable.setOrientation(orientationValue);
            drawable.setColors(new int[]{color, color});
        } else {
            drawable.setOrientation(orientationValue);
            // The start color is placed first in the array, so it is drawn at the start of the
            // orientation.
            drawable.setColors(new int[]{this.gradientStartColor, this.gradientEndColor});
        }
    }

    private void initViews() {
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);


        textView = new AppCompatTextView(getContext());
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setId(R.id.button_text_id);
        // These params belong to the icon only; the text view gets fresh WRAP_CONTENT params
        // further down.
        LinearLayout.LayoutParams layoutParams = null;
        switch (layoutMode) {
            case 1: {
                // Mode 1 uses 12dp text, 12dp side padding and a 16dp square icon; mode 2 below
                // uses 14dp, 16dp and 20dp.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                setPadding(getContext().getResources().getDimensionPixelOffset(R.dimen.dp12),
                        0,
                        getContext().getResources().getDimensionPixelOffset(R.dimen.dp12),
                        0);
                layoutParams = new LayoutParams(getContext().getResources().getDimensionPixelOffset(R.dimen.dp16),
                        getContext().getResources().getDimensionPixelOffset(R.dimen.dp16));
                break;
            }
            case 2: {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                setPadding(getContext().getResources().getDimensionPixelOffset(R.dimen.dp16),
                        0,
                        getContext().getResources().getDimensionPixelOffset(R.dimen.dp16),
                        0);
                layoutParams = new LayoutParams(getContext().getResources().getDimensionPixelOffset(R.dimen.dp20),
                        getContext().getResources().getDimensionPixelOffset(R.dimen.dp20));
                break;
            }
            default: {
                // Other modes keep the attribute padding and size the icon to its content.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                break;
            }
        }
        // Without an attribute icon no icon view exists, and setIcon cannot add one later.
        if (icon != null) {
            iconView = new AppCompatImageView(getContext());
            iconView.setId(R.id.img);
            ButtonIconLoader.loadIcon(getContext(), iconView, icon, normalTextColor);

            // Explicit icon dimensions override the mode defaults; a value of 0 keeps them.
            if (iconWidth > 0) {
                layoutParams.width = iconWidth;
            }
            if (iconHeight > 0) {
                layoutParams.height = iconHeight;
            }
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.rightMargin = iconMarginRight;
            addView(iconView, layoutParams);
        }

        Typeface typeface = null;
        // Style 1 takes one typeface from PopupFonts and any other value takes the symbol
        // typeface; a null result leaves the default typeface.
        if (textStyle == 1) {
            typeface = PopupFonts.getTypeface();
            if (typeface != null) {
                textView.setTypeface(typeface);
            }
        } else {
            typeface = PopupFonts.getSymbolTypeface();
            if (typeface != null) {
                textView.setTypeface(typeface);
            }
        }
        //设置控件居中
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(normalTextColor);
        // Empty or missing attribute text leaves the text view unset.
        if (text != null && !TextUtils.isEmpty(text.toString())) {
            textView.setText(text);
        }
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(textView, layoutParams);
    }


    /**
     * Padding is captured first because setting a background can replace a view's padding with the
     * drawable's own padding; restoring it keeps the padding applied earlier.
     */
    private void setBackgroundKeepPadding(View view, Drawable background) {
        int backgroundLeft = view.getPaddingLeft();
        int backgroundTop = view.getPaddingTop();
        int backgroundRight = view.getPaddingRight();
        int backgroundBottom = view.getPaddingBottom();

        setViewBackground(view, background);

        view.setPadding(backgroundLeft, backgroundTop, backgroundRight, backgroundBottom);
    }

    /**
     * Returns null once the background has been replaced by another drawable type, which makes
     * setStroke, setBackgroundColor and the repaint in setButtonState do nothing.
     */
    @Nullable
    public RoundDrawable getRoundButtonDrawable() {
        if (getBackground() instanceof RoundDrawable) {
            return (RoundDrawable) getBackground();
        }
        return null;
    }

    /**
     * Created on first use, so the pressed and enabled calls share one helper.
     */
    private AlphaViewHelper getAlphaViewHelper() {
        if (alphaViewHelper == null) {
            alphaViewHelper = new AlphaViewHelper(this);
        }
        return alphaViewHelper;
    }

    /**
     * Re-applies the current state so the drawable is refilled; outside NORMAL the new gradient
     * shows only after NORMAL is set again.
     */
    public void setGradientColors(@ColorInt int startColor, @ColorInt int endColor) {
        this.gradientStartColor = startColor;
        this.gradientEndColor = endColor;
        setButtonState(this.buttonState);
    }

    /**
     * The width and color given here are not stored in the fields, so the next setButtonState
     * restores the attribute stroke. A positive corner radius is passed along with the stroke.
     */
    public void setStroke(int borderWidth, int color) {
        RoundDrawable drawable = getRoundButtonDrawable();
        if (drawable == null) {
            return;
        }
        if (drawable.getCornerRadius() > 0) {
            drawable.setStrokeWithRadius(borderWidth, ColorStateList.valueOf(color), drawable.getCornerRadius());
        } else {
            drawable.setStroke(borderWidth, ColorStateList.valueOf(color));
        }
    }

    public int getButtonState() {
        return buttonState;
    }

    public ImageView getIconView() {
        return iconView;
    }

    /**
     * Returns an empty string if no text view exists.
     */
    public CharSequence getText() {
        if (textView != null) {
            return textView.getText();
        }
        return "";
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * In modes 1 and 2 the parent's specs are replaced with EXACTLY specs: height is a fixed
     * dimension and width is an icon allowance plus text width plus horizontal padding. Example
     * for mode 1 with an icon and text measuring 60 px: width = dp20 + 60 + dp12 + dp12. Other
     * modes pass the parent's specs through unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

        switch (layoutMode) {
            case 1: {
                int iconWidth = 0;
                // The text view is measured first so getMeasuredWidth reflects the current text.
                textView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                if (iconView != null) {
                    iconWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.dp20);
                }
                widthMode = MeasureSpec.EXACTLY;
                heightMode = MeasureSpec.EXACTLY;
                desiredHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.dp28);
                desiredWidth = iconWidth + textView.getMeasuredWidth() + getPaddingRight() + getPaddingLeft();
                break;
            }
            case 2: {
                int iconWidth = 0;
                textView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                if (iconView != null) {
                    iconWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.dp24);
                }
                widthMode = MeasureSpec.EXACTLY;
                heightMode = MeasureSpec.EXACTLY;
                desiredHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.dp40);
                desiredWidth = iconWidth + textView.getMeasuredWidth() + getPaddingRight() + getPaddingLeft();
                break;
            }
            default:
                break;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(desiredWidth, widthMode)
                , MeasureSpec.makeMeasureSpec(desiredHeight, heightMode));
    }

    /**
     * Replaces only the fill of the existing RoundDrawable with a solid color and leaves
     * normalBgColor unchanged, so a later setButtonState repaints from the stored color lists.
     */
    @Override
    public void setBackgroundColor(@ColorInt int colorInt) {
        RoundDrawable buttonDrawable = getRoundButtonDrawable();
        if (buttonDrawable != null) {
            RoundDrawable newBackground = (RoundDrawable) buttonDrawable.mutate();
            if (backgroundColors == null) {
                backgroundColors = new int[2];
            }
            backgroundColors[0] = backgroundColors[1] = colorInt;
            newBackground.setColors(backgroundColors);
        }
    }

    /**
     * Stores the state, then repaints background, stroke, text color and icon from the matching
     * color set, and finally sets enabled. Each part is skipped when its drawable or view is
     * absent.
     */
    public void setButtonState(@State int buttonState) {
        this.buttonState = buttonState;
        RoundDrawable drawable = getRoundButtonDrawable();
        switch (buttonState) {
            case State.NORMAL:
                if (drawable != null) {
                    applyGradient(drawable, normalBgColor);
                    drawable.setStroke(strokeWidth, normalStrokeColor);
                }
                if (textView != null) {
                    textView.setTextColor(normalTextColor);
                }
                if (iconView != null) {
                    ButtonIconLoader.loadIcon(getContext(), iconView, icon, normalTextColor);
                }
                // Re-enables the view, which also resets the AlphaViewHelper state through
                // setEnabled.
                setEnabled(true);
                break;
            case State.TEMP_DISABLE://假禁用
                if (drawable != null) {
                    applyGradient(drawable, grayBgColor);
                    drawable.setStroke(strokeWidth, grayStrokeColor);
                }
                if (textView != null) {
                    textView.setTextColor(grayTextColor);
                }
                if (iconView != null) {
                    // In gray states the pressed icon, when present, replaces the normal icon.
                    if (pressedIcon != null) {
                        ButtonIconLoader.loadIcon(getContext(), iconView, pressedIcon, grayTextColor);
                    } else {
                        ButtonIconLoader.loadIcon(getContext(), iconView, icon, grayTextColor);
                    }
                }
                // Gray look but still clickable.
                setEnabled(true);
                break;

            case State.FAKE_DISABLE:
                if (drawable != null) {
                    applyGradient(drawable, grayBgColor);
                    drawable.setStroke(strokeWidth, grayStrokeColor);
                }
                if (textView != null) {
                    textView.setTextColor(grayTextColor);
                }
                if (iconView != null) {
                    if (pressedIcon != null) {
                        ButtonIconLoader.loadIcon(getContext(), iconView, pressedIcon, grayTextColor);
                    } else {
                        ButtonIconLoader.loadIcon(getContext(), iconView, icon, grayTextColor);
                    }
                }
                // Same gray look as above, but clicks are blocked.
                setEnabled(false);
                break;
            // An unknown value is stored, but nothing is repainted.
            default:
                break;
        }
    }


    /**
     * 设置禁用时是否使用 alpha 效果
     */
    public void setChangeAlphaWhenDisable(boolean changeAlphaWhenDisable) {
        // The helper is created here if needed.
        getAlphaViewHelper().setChangeAlphaWhenDisable(changeAlphaWhenDisable);
    }

    /**
     * When true, setPressed skips the helper, so pressing causes no alpha change.
     */
    private boolean changeAlphaWhenPressedDisable = false;

    /**
     * 设置是否关闭按下时的 alpha 效果
     */
    public void setChangeAlphaWhenPressedDisable(boolean changeAlphaWhenPressedDisable) {
        this.changeAlphaWhenPressedDisable = changeAlphaWhenPressedDisable;
    }

    /**
     * 如果你既想替换 enable 的逻辑又想使用 AlphaViewHelper，可以在重写 {@link #setEnabled} 方法中手动调用
     * AlphaViewHelper#setEnabled(View, boolean) 相关代码。
     */
    @Override
    public void setEnabled(boolean enabled) {
        // The view's own enabled flag is set before the helper reacts to the new value.
        super.setEnabled(enabled);
        getAlphaViewHelper().setEnabled(this, enabled);
    }

    /**
     * Only stored; it takes effect at the next setButtonState call with a gray state.
     */
    public void setGrayBgColor(ColorStateList grayBgColor) {
        this.grayBgColor = grayBgColor;
    }

    /**
     * Repaints immediately only in TEMP_DISABLE; in FAKE_DISABLE the new color appears at the next
     * setButtonState call.
     */
    public void setGrayTextColor(int grayTextColor) {
        this.grayTextColor = grayTextColor;
        if (buttonState == State.TEMP_DISABLE) {
            if (textView != null) {
                textView.setTextColor(grayTextColor);
            }
            if (iconView != null) {
                ButtonIconLoader.loadIcon(getContext(), iconView, pressedIcon != null ? pressedIcon : icon, grayTextColor);
            }
        }
    }


    /**
     * A non-null icon is stored and shown only if an icon view was built at construction;
     * otherwise it is kept but never displayed.
     */
    public void setIcon(Drawable icon) {
        if (icon != null) {
            this.icon = icon;
            if (iconView != null) {
                iconView.setVisibility(VISIBLE);
                ButtonIconLoader.loadIcon(getContext(), iconView, this.icon, normalTextColor);
            }
        } else if (iconView != null) {

            // Clears and hides the view but keeps the previous drawable in the field, so a later
            // state change reloads it while the view stays GONE.
            iconView.setImageDrawable(null);
            iconView.setVisibility(GONE);
        }
    }

    /**
     * Only stored; it takes effect at the next setButtonState(NORMAL).
     */
    public void setNormalBgColor(ColorStateList normalBgColor) {
        this.normalBgColor = normalBgColor;
    }

    /**
     * Repaints the text and icon immediately only while in NORMAL.
     */
    public void setNormalTextColor(@ColorInt int normalTextColor) {
        this.normalTextColor = normalTextColor;
        if (buttonState == State.NORMAL) {
            if (textView != null) {
                textView.setTextColor(normalTextColor);
            }
            if (iconView != null) {
                ButtonIconLoader.loadIcon(getContext(), iconView, icon, normalTextColor);
            }
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // The pressed flag reaches the helper only when the alpha effect is not turned off.
        if (!changeAlphaWhenPressedDisable)
            getAlphaViewHelper().setPressed(this, pressed);
    }

    /**
     * Changes only the displayed text; the text field read at construction is not updated.
     */
    public void setText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }
}
