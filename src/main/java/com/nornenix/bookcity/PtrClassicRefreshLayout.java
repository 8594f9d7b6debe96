package com.nornenix.bookcity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class PtrClassicRefreshLayout extends PtrClassicFrameLayout {
    private boolean disallowIntercept = false;

    public PtrClassicRefreshLayout(Context context) {
        super(context);
    }


    public PtrClassicRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrClassicRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Lifting the finger clears the flag, so the next gesture starts with pull-to-refresh
        // handling active again.
        if (e.getAction() == MotionEvent.ACTION_UP) {
            requestDisallowInterceptTouchEvent(false);
        }
        // skip the pull-to-refresh handling while a child disallows interception
        if (disallowIntercept) {
            return dispatchTouchEventSupper(e);
        }

        return super.dispatchTouchEvent(e);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // The flag is kept here for dispatchTouchEvent to read. It is also passed up so ancestors
        // stop intercepting too.
        this.disallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }
}
