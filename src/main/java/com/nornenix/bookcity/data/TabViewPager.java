/*
 * Sizes a pager to its tallest child by measuring each child with unbounded height and then
 * forcing that height exactly.
 */
package com.nornenix.bookcity.data;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class TabViewPager extends ViewPager {

    /**
     * Static and never reset, so the height only grows and is shared by every instance: after
     * children of 200 and 350 pixels, a later pager with 100-pixel children still gets 350.
     */
    private static int maxChildHeight = 0;

    public TabViewPager(Context context) {
        super(context);
    }

    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (h > maxChildHeight) { maxChildHeight = h; }
        }
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
