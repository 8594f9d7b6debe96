/*
 * A TextView that runs a restartable countdown through an inner CountDownTimer subclass and passes
 * each tick to a registered listener as formatted text; it never sets its own text. startCountDown
 * cancels any running ticker and starts a new one. cancelTimer stops it but keeps restMillis, so
 * resumeCountDown can restart from the last reported time with the last interval. The ticker is
 * the only writer of restMillis: it stores it on each tick and zeroes it on finish.
 */
package com.nornenix.bookread.view;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class CountDownView extends TextView {
    /**
     * Tick length in milliseconds, kept so resumeCountDown reuses the interval of the last
     * startCountDown.
     */
    private long interval = 1000;
    private CountDownTicker timer;
    /**
     * Remaining time as of the last tick. It stays 0 until the first tick, so resuming before any
     * tick does nothing.
     */
    private long restMillis;
    private OnCountDownListener listener;

    public CountDownView(Context context) {
        super(context);
    }

    public void setMargins(int left, int top, int right, int bottom) {
        // The cast requires the parent to supply RelativeLayout params; any other parent's params
        // throw ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
        layoutParams.setMargins(left, top, right, bottom);
        this.setLayoutParams(layoutParams);
    }

    public void cancelTimer() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    public void resumeCountDown() {
        // Nothing is left to resume once finished or before any tick, and an existing ticker is
        // kept rather than doubled.
        if (restMillis <= 0 || null != timer) {
            return;
        }

        if (interval <= 0) {
            interval = 1000;
        }
        timer = new CountDownTicker(restMillis, interval);
        timer.start();
    }

    public void startCountDown(long timeInMillis, long intervalInMillis) {
        if (timeInMillis <= 0 || intervalInMillis <= 0) {
            return;
        }

        // The old ticker is cancelled first so it cannot keep overwriting restMillis alongside the
        // new one.
        cancelTimer();
        interval = intervalInMillis;
        timer = new CountDownTicker(timeInMillis, interval);
        timer.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    public long getRestMillis() {
        return restMillis;
    }

    public void setOnCountDownListener(OnCountDownListener listener) {
        this.listener = listener;
    }

    class CountDownTicker extends CountDownTimer {
        public CountDownTicker(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            restMillis = 0;
            if (CountDownView.this.listener != null) {
                CountDownView.this.listener.onFinish();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            restMillis = millisUntilFinished;

            // The cast assumes the view's context is an Activity; once it is finishing, the ticker
            // cancels itself instead of formatting.
            if (null != getContext() &&!((Activity)getContext()).isFinishing()) {
                // Example: 90061000 ms gives 1 day, leaving 3661000 for 1 hour, 61000 for 1 minute
                // and 1000 for 1 second, so the text is "1天1时1分1秒". Zero days, hours or minutes
                // are omitted, but seconds always appear, so 5000 ms gives "5秒".
                long days = millisUntilFinished / (24 * 60 * 60 * 1000);
                long hours = (millisUntilFinished - days * (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
                long minutes = (millisUntilFinished - days * (24 * 60 * 60 * 1000) - hours * (60 * 60 * 1000)) / (60 * 1000);
                long seconds = (millisUntilFinished - days * (24 * 60 * 60 * 1000) - hours * (60 * 60 * 1000) - minutes * (60 * 1000)) / 1000;
                StringBuilder stringBuilder = new StringBuilder();
                if (days > 0) {
                    stringBuilder.append(days).append("天");
                }
                if (hours > 0) {
                    stringBuilder.append(hours).append("时");
                }
                if (minutes > 0) {
                    stringBuilder.append(minutes).append("分");
                }
                if (seconds >= 0) {
                    stringBuilder.append(seconds).append("秒");
                }

                if (CountDownView.this.listener != null) {
                    CountDownView.this.listener.onTick(stringBuilder.toString());
                }
            } else {
                this.cancel();
            }
        }
    }

    public interface OnCountDownListener {
        void onTick(String text);
        void onFinish();
    }

    public CountDownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
