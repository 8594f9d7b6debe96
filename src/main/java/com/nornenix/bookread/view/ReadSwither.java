/*
 * Frame container that each constructor sets up through initView, making it focusable and
 * clickable so it can take focus and tap events, with low cache quality and the drawing cache
 * turned off.
 */
package com.nornenix.bookread.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ReadSwither extends FrameLayout {

	private void initView() {
		setDrawingCacheQuality(DRAWING_CACHE_QUALITY_LOW);
		setFocusable(true);
		setClickable(true);
		setDrawingCacheEnabled(false);
	}

	public ReadSwither(Context context) {
		super(context);
		initView();
	}

	public ReadSwither(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ReadSwither(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
}
