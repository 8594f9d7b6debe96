/*
 * Scrolls a RecyclerView sideways by itself while it is fully on screen. startAutoScroll
 * subscribes to an RxJava timer that calls smoothScrollBy on the main thread; the timer stops
 * itself once the view is no longer visible. stopAutoScroll disposes that subscription. A touch
 * pauses the motion on press and restarts it on release or cancel, and window visibility changes
 * start or stop it too. Every path goes through the single autoScrollDisposable handle.
 */
package com.nornenix.bookcity.data.autoscroll;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.nornenix.app.XXSYMainActivity;

import java.util.concurrent.TimeUnit;

public class AutoScrollRecyclerView extends RecyclerView {

    /**
     * Set while a timer subscription exists; stopAutoScroll clears it and startAutoScroll replaces
     * it.
     */
    private Disposable autoScrollDisposable;

    public AutoScrollRecyclerView(Context context) {
        this(context, null, 0);
    }

    public AutoScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void stopAutoScroll() {
        if (null != autoScrollDisposable && !autoScrollDisposable.isDisposed()) {
            autoScrollDisposable.dispose();
            autoScrollDisposable = null;
        }
    }

    public void startAutoScroll() {
        // Disposing the existing subscription first keeps at most one timer alive. Otherwise
        // repeated starts from binds and touch releases would stack up and multiply the scroll
        // speed.
        if (null != autoScrollDisposable && !autoScrollDisposable.isDisposed()) {
            autoScrollDisposable.dispose();
        }

        final AutoScrollRecyclerView recyclerView = this;
        // The first tick comes after 1000 ms, then one every 100 ms; at 5 px per tick that is 50
        // px of horizontal scroll per second. So after a touch is released, motion resumes only
        // after a one-second pause.
        autoScrollDisposable = Observable.interval(1000, 100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (isViewVisible(recyclerView)) {
                            recyclerView.smoothScrollBy(5, 0);
                        } else {
                            // Each tick checks visibility itself. A start triggered while the view
                            // is hidden, for example by a touch release, therefore ends on its
                            // first tick.
                            stopAutoScroll();
                        }
                    }
                });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        return super.dispatchTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // A press halts scrolling so the user's drag is not fought by the timer; release or cancel
        // starts a fresh timer.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopAutoScroll();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startAutoScroll();
                break;
        }

        return super.onTouchEvent(e);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        switch (visibility) {
            case VISIBLE:
                // Becoming visible in the window is not enough: the view must also pass the full
                // on-screen check before scrolling starts.
                if (isVisibleOnScreen()) {
                    startAutoScroll();
                }
                break;
            case INVISIBLE:
            case GONE:
                stopAutoScroll();
                break;
        }
    }

    static boolean isViewVisible(AutoScrollRecyclerView view) {
        return view.isVisibleOnScreen();
    }

    // Fully visible on screen; inside the main activity only while its first tab is shown.
    private boolean isVisibleOnScreen() {
        try {
            Rect rect = new Rect();
            boolean success = getGlobalVisibleRect(rect);
            if (!success) {
                return false;
            }

            if (getContext() instanceof XXSYMainActivity) {
                boolean isMainTab = ((XXSYMainActivity) getContext()).getCurrentTab() == 0;
                return isMainTab && rect.width() >= getMeasuredWidth() && rect.height() >= getMeasuredHeight();
            }

            return rect.width() >= getMeasuredWidth() && rect.height() >= getMeasuredHeight();
        } catch (Throwable throwable) {
            // Any exception during the check is logged and the view is treated as not visible.
            throwable.printStackTrace();
        }
        return false;
    }
}
