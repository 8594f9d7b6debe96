package com.nornenix.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The card container of the book city's overlay and author cards: a CardShadowLayout that draws
 * the shadow around its one child. Callers size that child with ShadowContainer.LayoutParams.
 */
public class ShadowContainer extends CardShadowLayout {
    public ShadowContainer(Context context) {
        super(context);
    }

    public ShadowContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
