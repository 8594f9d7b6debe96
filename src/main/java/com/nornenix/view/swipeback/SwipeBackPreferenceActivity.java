/*
 * Swipe-back support for a preference screen: onCreate builds a SwipeBackActivityHelper, and the
 * other methods hand work to it or to its layout. Because of this, getSwipeBackLayout,
 * setSwipeBackEnabled and scrollToFinishActivity depend on onCreate having run first.
 */
package com.nornenix.view.swipeback;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

public class SwipeBackPreferenceActivity extends PreferenceActivity implements SwipeBackInterface {
    private SwipeBackActivityHelper mHelper;

    /**
     * Looks up the activity's own views first. It asks the helper only when that lookup gives null
     * and the helper exists, so lookups made before onCreate still return the plain result.
     */
    @Override
    public View findViewById(int id) {
        View view = super.findViewById(id);
        if (view == null && mHelper != null)
            return mHelper.findViewById(id);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = new SwipeBackActivityHelper(this);
        mHelper.onActivityCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHelper.onPostCreate();
    }

    @Override
    public void setSwipeBackEnabled(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mHelper.getSwipeBackLayout();
    }

    @Override
    public void scrollToFinishActivity() {
        getSwipeBackLayout().scrollToFinishActivity();
    }
}
