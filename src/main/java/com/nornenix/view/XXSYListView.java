/*
 * ListView that always measures its height with a very large AT_MOST bound, so it sizes itself to
 * all its items instead of to the height its parent offers.
 */
package com.nornenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class XXSYListView extends ListView
{
    public XXSYListView(Context context)
    {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Largest size a MeasureSpec can hold, so every item gets laid out
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public XXSYListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public XXSYListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
