/*
 * A FrameLayout that detects taps on itself and forwards them to a DoubleClickListener.
 * onTouchEvent passes every event to a GestureDetector before the normal touch handling, and the
 * detector's GestureListener calls the listener, if one is set, on a double tap or on a confirmed
 * single tap. A single tap is reported only after the detector rules out a second tap, so a pair
 * of taps yields onDoubleTap and no single-tap call.
 */
package com.nornenix.bookcity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CityTitleView extends FrameLayout {
    private CityTitleView.DoubleClickListener listener;
    private GestureDetector gestureDetector;

    public CityTitleView(Context context) {
        this(context, (AttributeSet)null);
    }

    public CityTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CityTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.gestureDetector = new GestureDetector(this.getContext(), new CityTitleView.GestureListener());
        // Being clickable lets super.onTouchEvent consume ACTION_DOWN, so the view receives the
        // rest of the gesture; otherwise the detector would see only the down event.
        this.setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        this.gestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    /**
     * A null listener is allowed; taps are then still detected but not forwarded.
     */
    public void setDoubleSingleClickListener(CityTitleView.DoubleClickListener listener) {
        this.listener = listener;
    }

    public interface DoubleClickListener {
        void onDoubleTap(MotionEvent event);

        void onSingleTapConfirmed(MotionEvent event);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private GestureListener() {
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (CityTitleView.this.listener != null) {
                CityTitleView.this.listener.onDoubleTap(e);
            }

            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (CityTitleView.this.listener != null) {
                CityTitleView.this.listener.onSingleTapConfirmed(e);
            }

            return super.onSingleTapConfirmed(e);
        }
    }
}
