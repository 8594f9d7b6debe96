/*
 * Tracks each page for analytics between onResume and onPause, and turns changes to the visibility
 * hint into onVisible and onInvisible calls. onVisible runs the subclass's loadData, so data loads
 * whenever the fragment becomes visible.
 */
package com.nornenix.bookcity;

import android.support.v4.app.Fragment;

import com.nornenix.thirdplatform.AnalyticsTracker;

/**
 * 增加了懒加载功能，在滑动页面的时候只有真正可见的时候才加载
 */
public abstract class BaseFragment extends Fragment {


    protected boolean visible;

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.startPageTracking(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsTracker.endPageTracking(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Every call with a true hint reruns loadData, so a subclass that should load only once
        // needs its own guard.
        if (getUserVisibleHint()) {
            visible = true;
            onVisible();
        } else {
            visible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        loadData();
    }

    protected abstract void loadData();

    protected void onInvisible() {
    }

}
