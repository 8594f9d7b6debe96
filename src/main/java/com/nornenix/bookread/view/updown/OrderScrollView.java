/*
 * A ScrollView for use inside another scrolling parent: on each move it decides whether the parent
 * may intercept, handing the gesture over only when this view is already at its top or bottom edge
 * and the finger keeps moving past it.
 */
package com.nornenix.bookread.view.updown;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class OrderScrollView extends ScrollView
{
    public OrderScrollView(Context context)
    {
        super(context);
    }

    public OrderScrollView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    public OrderScrollView(Context context, AttributeSet attributeSet, int defStyle)
    {
        super(context, attributeSet, defStyle);
    }

    private float downY;

    private float currentY;

    private void setParentScrollAble(boolean flag)
    {
        // With flag true the parent may intercept; with false this view keeps the gesture.
        getParent().requestDisallowInterceptTouchEvent(!flag);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                downY = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                currentY = event.getY();
                // Measured from the press point, not the previous move, so direction is relative
                // to where the finger went down.
                float deltaY  =  event.getY() - downY;
                Log.w("OrderScrollView", "onInterceptTouchEvent----->dy, scrollY---->" + deltaY + ", " + getScrollY() + ", " + currentY + ", " + downY);
                // For example, with a 1000-pixel child in a 400-pixel view, scrollY 600 is the
                // bottom, and an upward drag there releases the gesture.
                if(getScrollY() == 0 && deltaY > 0 //scrollview滑到顶端
                        ||
                        getChildAt(0).getHeight() - getHeight() == getScrollY() && deltaY < 0 //手指往上滑
                        )
                {
                    setParentScrollAble(true);// 父scrollview允许拦截
                }
                else
                {
                    setParentScrollAble(false);// 自己处理
                }
                break;
            }
        }
        return super.onTouchEvent(event);
    }
}
