package com.nornenix.bookread.paragraphcomment;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Full-window layer of the comment dialog that tells when the soft keyboard opens or closes and
 * how tall it is, from the window's visible frame each time the (resized) window lays it out.
 */
public class SoftInputDetectView extends FrameLayout {

    public interface OnImStateChangedListener {
        void onImStateChanged(boolean visible, int height);
    }

    private OnImStateChangedListener listener;

    public SoftInputDetectView(Context context) {
        super(context);
    }

    public SoftInputDetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnImStateChangedListener(OnImStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener == null) {
            return;
        }
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        int rootHeight = getRootView().getHeight();
        int height = rootHeight - frame.bottom;
        // Less than a fifth of the window is taken to be a navigation bar, not a keyboard.
        boolean visible = height > rootHeight / 5;
        listener.onImStateChanged(visible, visible ? height : 0);
    }
}
