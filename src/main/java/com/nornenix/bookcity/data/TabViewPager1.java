/*
 * Sizes a ViewPager to its tallest page. onMeasure measures every child with an unbounded height
 * and raises maxHeight to the largest result. It then measures the pager itself with that height
 * as an exact spec.
 */
package com.nornenix.bookcity.data;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class TabViewPager1 extends ViewPager {

    /**
     * Static, so every instance shares one value; it starts at 500 px and only grows. For example,
     * pages of 420 and 640 px leave it at 640 for all pagers.
     */
    private static int maxHeight = 500;

    public TabViewPager1(Context context) {
        super(context);
    }

    public TabViewPager1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = child.getMeasuredHeight();
            if (height > maxHeight) {
                maxHeight = height;
            }
        }

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
    }
}
