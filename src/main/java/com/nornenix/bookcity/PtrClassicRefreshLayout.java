/*
 * Pull-to-refresh frame that remembers whether a child has asked its parents not to intercept
 * touches and, while that holds, passes events through dispatchTouchEventSupper instead of the
 * pull handling. A finger lift clears the flag before the check, so the up event itself always
 * takes the full path. setOnPullListener turns the library's UI-handler callbacks into pull start
 * and end notifications.
 */
package com.nornenix.bookcity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class PtrClassicRefreshLayout extends PtrClassicFrameLayout {
    /**
     * Changed only through requestDisallowInterceptTouchEvent; children set it during a drag, and
     * each ACTION_UP resets it.
     */
    private boolean disallowIntercept = false;

    public interface OnPullListener {
        /** The header is back in place: the pull is over. */
        void onPullEnd();

        /** A pull starts: the header begins to show. */
        void onPullStart();
    }

    private PtrUIHandler pullHandler;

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
        this.disallowIntercept = disallowIntercept;
        // The request is still forwarded so ancestors stop intercepting as well.
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    public void setOnPullListener(final OnPullListener listener) {
        // Removing the previous handler first keeps at most one pull handler registered; passing
        // null just unregisters it.
        if (pullHandler != null) {
            removePtrUIHandler(pullHandler);
            pullHandler = null;
        }
        if (listener == null) {
            return;
        }
        pullHandler = new PtrUIHandler() {
            @Override
            public void onUIReset(PtrFrameLayout frame) {
                listener.onPullEnd();
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {
                listener.onPullStart();
            }

            @Override
            public void onUIRefreshBegin(PtrFrameLayout frame) {
            }

            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
                    PtrIndicator ptrIndicator) {
            }
        };
        addPtrUIHandler(pullHandler);
    }

    /**
     * This layout has no footer (no pull-up): it stays hidden whatever the value.
     */
    public void setFooterViewVisibility(int visibility) {
    }
}
