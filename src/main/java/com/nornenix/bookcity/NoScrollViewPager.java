/*
 * ViewPager whose swipe paging can be switched off with setScroll; while off it neither intercepts
 * nor handles drags but still consumes the touches.
 */
package com.nornenix.bookcity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {
    private boolean scrollEnabled = true;


    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        try {
            // The short-circuit skips the pager's own interception when disabled; any Throwable
            // from it is printed and treated as not intercepting.
            return scrollEnabled && super.onInterceptTouchEvent(ev);

        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(scrollEnabled) {
        	return super.onTouchEvent(ev);
        }else {
        	return true;
        }
    }

    public void setScroll(boolean scrollEnabled){
        this.scrollEnabled = scrollEnabled;
    }
}
