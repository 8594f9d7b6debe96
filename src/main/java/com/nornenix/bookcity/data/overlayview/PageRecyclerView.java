/*
 * A RecyclerView that keeps horizontal drags for itself unless a move is mostly vertical, caps
 * fling speed, and forwards touch events to an optional listener. dispatchTouchEvent decides
 * whether the parent may intercept, measuring from the down point kept in downX/downY. fling
 * clamps both velocities to ±maxFlinVelocity while the limit is enabled. Nothing in this class
 * calls notifyPageSelected, so the PageChangeListener fires only when the code tracking paging
 * invokes it.
 */
package com.nornenix.bookcity.data.overlayview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

public class PageRecyclerView extends RecyclerView {


    /**
     * Down point of the current gesture, rounded to pixels; reset to 0 on UP or CANCEL.
     */
    private int downX;
    private int downY;
    private HashMap<Integer, View> viewCache;
    // 最大惯性速度
    private int maxFlinVelocity = 2000;
    // 是否启用限制惯性速度
    private boolean enableLimitVelocity = true;
    private PageChangeListener pageChangeListener;
    private OnTouchEventListener touchEventDispatch;


    public PageRecyclerView(Context context) {
        this(context, null);
    }

    public PageRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 清理findCachedView使用的HashMap缓存
     */
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    public void notifyPageSelected(int page) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(page);
        }
    }

    /**
     * Looks each id up once and then serves it from the map. A lookup that finds nothing stores
     * null, which reads back as a miss, so that id is searched again on every call.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int mCurrentX;
        int mCurrentY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) (ev.getX()+0.5f);
                downY = (int) (ev.getY()+0.5f);
                // Claims the whole gesture at touch-down; the parent gets it back only if the MOVE
                // check below releases it.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                mCurrentX = (int) (ev.getX()+0.5f);
                mCurrentY = (int) (ev.getY()+0.5f);
                // The move releases the gesture only when it is more than three times as vertical
                // as horizontal: dx = 10, dy = 31 releases it (31 > 30), while dy = 30 keeps it.
                if (Math.abs(mCurrentY - downY) > (Math.abs(mCurrentX - downX) * 3)) {
                    //检测滑动角度，纵向滑动角度，允许父控件拦截相应
                    //防止水平滑动冲突
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                downX = 0;
                downY = 0;
                break;

        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // 如果启用了限制惯性速度，则主动调整velocityX和velocityY
        // 如果不启用，则调用super的方法执行fling
        if (enableLimitVelocity) {
            // Clamps to [-maxFlinVelocity, maxFlinVelocity]: with the default 2000, 3500 becomes
            // 2000 and −5000 becomes −2000.
            velocityX = Math.max(-maxFlinVelocity, Math.min(velocityX, maxFlinVelocity));
            velocityY = Math.max(-maxFlinVelocity, Math.min(velocityY, maxFlinVelocity));
        }
        return super.fling(velocityX, velocityY);
    }

    public boolean getEnableLimitVelocity() {
        return enableLimitVelocity;
    }

    public int getMaxFlinVelocity() {
        return maxFlinVelocity;
    }

    public PageChangeListener getOnPageChangeListener() {
        return pageChangeListener;
    }

    public OnTouchEventListener getTouchEventDispatch() {
        return touchEventDispatch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The listener returns nothing and cannot consume the event; RecyclerView's own handling
        // always runs afterwards.
        if (touchEventDispatch != null) {
            touchEventDispatch.onTouchEvent(e);
        }
        return super.onTouchEvent(e);
    }

    /**
     * 是否启用限制惯性速度。默认为启用。
     */
    public final void setEnableLimitVelocity(boolean enable) {
        enableLimitVelocity = enable;
    }

    /**
     * 如果启用了惯性速度调整，则惯性速度最大值。单位像素/每秒运行像素点数<br>
     * 默认为2000
     */
    public final void setMaxFlinVelocity(int velocity) {
        maxFlinVelocity = velocity;
    }

    /**
     * 切换的页面发生变化时的回调
     */
    public final void setOnPageChangeListener(PageChangeListener listener) {
        pageChangeListener = listener;
    }

    public final void setTouchEventDispatch(OnTouchEventListener touchEventDispatch) {
        this.touchEventDispatch = touchEventDispatch;
    }

    public interface PageChangeListener {
        public void onPageSelected(int index);
    }

    /**
     * Receives touch events passed through onTouchEvent, before RecyclerView handles them.
     */
    public interface OnTouchEventListener {
        public void onTouchEvent(MotionEvent e);
    }
}
