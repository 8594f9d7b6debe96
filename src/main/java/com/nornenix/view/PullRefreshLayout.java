package com.nornenix.view;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * PtrClassicFrameLayout with what its callers add: a listener told when a pull starts and when the
 * header is back in place, and the footer setting.
 */
public class PullRefreshLayout extends PtrClassicFrameLayout {

    public interface OnPullListener {
        /** The header is back in place: the pull is over. */
        void onPullEnd();

        /** A pull starts: the header begins to show. */
        void onPullStart();
    }

    private PtrUIHandler pullHandler;

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnPullListener(final OnPullListener listener) {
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
