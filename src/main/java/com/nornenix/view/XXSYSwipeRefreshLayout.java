/*
 * Swipe-to-refresh layout that guards its superclass's touch handling: each of the three touch
 * methods calls the parent implementation and, if that throws an Exception, prints the stack trace
 * and returns false instead of crashing.
 */
package com.nornenix.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class XXSYSwipeRefreshLayout extends SwipeRefreshLayout {

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            context
	 */
	public XXSYSwipeRefreshLayout(Context context) {
		super(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            context
	 * @param attrs
	 *            AttributeSet
	 */
	public XXSYSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returning false after a caught exception means the gesture is not intercepted, so child
	 * views keep receiving it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		try {
			result = super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		try {
			result = super.onTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A false result here tells the parent view the event was not handled.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = false;
		try {
			result = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
