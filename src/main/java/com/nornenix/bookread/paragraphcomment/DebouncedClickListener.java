/*
 * Passes a click to onSingleClick only if more than 1000 ms have passed since the last passed
 * click; clicks at t, t+500 and t+1001 pass the first and third.
 */
package com.nornenix.bookread.paragraphcomment;

import android.view.View;

import java.util.Calendar;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime > 1000) {
            lastClickTime = currentTime;
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View v);
}
