/*
 * A toggle switch drawn from three bitmaps: an off or on background, with a slider drawn on top.
 * onDraw picks the background by comparing slidePosition with half the on-bitmap width, and places
 * the slider according to checked. The view acts as its own touch listener. A touch that goes down
 * inside the background bitmap is accepted, and the touch-up flips checked, moves slidePosition to
 * the matching end, and notifies the listener. Every event it handles triggers a redraw.
 */
package com.nornenix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nornenix.R;

public class XXSYSwitcher extends View implements View.OnTouchListener
{
    private OnChangedListener changedListener;

    private boolean checked = false;

    private Bitmap onBitmap;// sliding bg without btn

    private Bitmap offBitmap;// unsliding bg without btn

    private Bitmap sliderBitmap;// slider

    /**
     * Horizontal position in pixels. Values below half the on-bitmap width draw the off
     * background; higher values draw the on background.
     */
    private float slidePosition;

    private boolean dragging = false;

    private float downX;

    public XXSYSwitcher(Context context)
    {
        super(context);
        loadBitmaps();
    }

    /**
     * Called by both constructors; it also registers the view as its own touch listener.
     */
    public void loadBitmaps()
    {
        onBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switcher_btn_on);// sliding bg
        offBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switcher_btn_off);// unsliding bg
        sliderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switcher_btn_white);// slider
        setOnTouchListener(this);

    }

    public boolean getChecked()
    {
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        float x = 0;

        Matrix matrix = new Matrix();
        Paint paint = new Paint();

        // Example: with a 100 px on bitmap the threshold is 50 (integer division), so a
        // slidePosition of 60 draws the on background.
        if (slidePosition < onBitmap.getWidth() / 2)
        {
            canvas.drawBitmap(offBitmap, matrix, paint);// unsliding bg
        }
        else
        {
            canvas.drawBitmap(onBitmap, matrix, paint);// sliding bg
        }

        if (dragging)
        {
            if (slidePosition >= onBitmap.getWidth())
            {
                x = onBitmap.getWidth() - sliderBitmap.getWidth() / 2;
            }
            else
            {
                x = slidePosition - sliderBitmap.getWidth() / 2;
            }
        }
        else
        {
            // When not dragging, the slider rests at the right end if checked. Example: a 100 px
            // background and a 40 px slider put it at x = 60; otherwise it rests at 0.
            if (checked)
            {
                x = onBitmap.getWidth() - sliderBitmap.getWidth();
            }
            else
            {
                x = 0;
            }
        }


        // Clamps the slider so it always stays inside the background's width.
        if (x < 0)
        {
            x = 0;
        }
        else if (x > onBitmap.getWidth() - sliderBitmap.getWidth())
        {
            x = onBitmap.getWidth() - sliderBitmap.getWidth();
        }

        canvas.drawBitmap(sliderBitmap, x, 0, paint);//slider

    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            // A move resets slidePosition to the current state's resting spot, so the background
            // does not change while the finger moves.
            case MotionEvent.ACTION_MOVE:
                if (checked)
                {
                    slidePosition = onBitmap.getWidth() - sliderBitmap.getWidth();
                }
                else
                {
                    slidePosition = 0;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Touches beyond the bitmap's right or bottom edge return false without a redraw,
                // leaving the event to the view's own touch handling.
                if (event.getX() > offBitmap.getWidth() || event.getY() > offBitmap.getHeight())
                {
                    return false;
                }

                dragging = false;
                downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                // Every touch-up flips the state, wherever the finger is lifted.
                checked = !checked;
                if (checked)
                {
                    slidePosition = onBitmap.getWidth() - sliderBitmap.getWidth();
                }
                else
                {
                    slidePosition = 0;
                }
                // The listener is called after checked and slidePosition are updated, so it sees
                // the new state.
                if (changedListener != null)
                {
                    changedListener.onChanged(this, checked);
                }
                break;
            default:
                break;

        }
        // Redraws for each event handled here; only the early return on an out-of-bounds
        // touch-down skips this.
        invalidate();
        return true;
    }

    public void setChecked(boolean checked)
    {
        if (checked)
        {
            // The off-bitmap width puts the position above the on-background threshold. This
            // method neither redraws nor calls the listener, so the caller must invalidate to show
            // the change.
            slidePosition = offBitmap.getWidth();
        }
        else
        {
            slidePosition = 0;
        }

        this.checked = checked;
    }

    public void setOnChangedListener(OnChangedListener listener)
    {
        changedListener = listener;
    }

    public static interface OnChangedListener
    {
        abstract void onChanged(XXSYSwitcher sh, boolean checkState);
    }

    public XXSYSwitcher(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        loadBitmaps();
    }
}
