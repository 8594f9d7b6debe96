/*
 * A RecyclerView nested in a ViewPager that decides, on each intercept check, whether the pager
 * may take the gesture. On first use it walks up its parents to the nearest ViewPager and caches
 * it. While the current item is neither first nor last, the pager is blocked from intercepting; at
 * either end, a drag on X toward the outside releases it. The current index comes only from
 * setCurrentSelectedItem, so callers must keep it updated as the selection changes.
 */
package com.nornenix.bookcity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

public class GalleryRecyclerView extends RecyclerView {
    private int currentItem;
    private ViewParent pagerParent;
    private float downX;
    private float downY;
    private int touchSlop;

    private void initTouchSlop(Context context) {
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public GalleryRecyclerView(Context context) {
        super(context);
        this.initTouchSlop(context);
    }

    public GalleryRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initTouchSlop(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        try {
            // If no ViewPager is found the field stays null, so the search repeats on later events
            // and the view acts as a plain RecyclerView.
            if (this.pagerParent == null) {
                // walk up to the enclosing ViewPager, if any
                for(this.pagerParent = this.getParent(); this.pagerParent != null && !(this.pagerParent instanceof ViewPager); this.pagerParent = this.pagerParent.getParent()) {
                }
            }

            if (this.pagerParent != null) {
                // The block is reapplied on every intercept call, so a release from an earlier
                // gesture does not carry over.
                this.pagerParent.requestDisallowInterceptTouchEvent(true);
                if (this.currentItem == 0 || this.currentItem == this.getAdapter().getItemCount() - 1) {
                    switch(e.getAction()) {
                        // 0 is ACTION_DOWN; the start position is stored so later moves can be
                        // compared with it.
                        case 0:
                            this.downX = e.getX();
                            this.downY = e.getY();
                            break;
                        // 2 is ACTION_MOVE.
                        case 2:
                            // let the pager take over when swiping past the first or last item
                            if (e.getX() - this.downX > 0.0F && this.currentItem == 0 || e.getX() - this.downX < 0.0F && this.currentItem == this.getAdapter().getItemCount() - 1) {
                                this.pagerParent.requestDisallowInterceptTouchEvent(false);
                            }
                            break;
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return super.onInterceptTouchEvent(e);
    }

    public void setCurrentSelectedItem(int item) {
        this.currentItem = item;
    }
}
