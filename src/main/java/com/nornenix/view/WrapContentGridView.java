/*
 * GridView that, while wrapContent is on (the default), measures its height with a very large
 * AT_MOST bound, so it grows to hold every row instead of scrolling.
 */
package com.nornenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class WrapContentGridView extends GridView
{
    private boolean wrapContent = true;
    /**
     * Set true by each onMeasure and cleared at each onLayout, so isMeasured tells whether a
     * measure pass has happened since the last layout.
     */
    private boolean measured = false;

    public WrapContentGridView(Context context)
    {
        super(context);
    }

    public boolean isMeasured()
    {
        return measured;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        measured = false;
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        measured = true;
        if (wrapContent)
        {
            // Largest size a MeasureSpec can hold, so every row gets laid out
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Takes effect on the next measure pass; this method does not request a layout itself.
     */
    public void setWrapContentEnabled(boolean wrapContent)
    {
        this.wrapContent = wrapContent;
    }

    public WrapContentGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public WrapContentGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
