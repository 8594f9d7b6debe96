package com.nornenix.view.swipeback;

import android.app.Activity;
import android.view.View;

/**
 * Gives an activity swipe-back: init before the content is built, onPostCreate once it is set,
 * onDestroy when the activity goes.
 */
public class SwipeBackHelper {
    private final Activity activity;
    private SwipeBackLayout layout;

    public SwipeBackHelper(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        layout = new SwipeBackLayout(activity);
    }

    public void onPostCreate() {
        layout.attachToActivity(activity);
    }

    public View findViewById(int id) {
        return layout != null ? layout.findViewById(id) : null;
    }

    public SwipeBackLayout getLayout() {
        return layout;
    }

    public void onDestroy() {
        layout = null;
    }
}
