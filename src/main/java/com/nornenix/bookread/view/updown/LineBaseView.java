/*
 * Base layout for a reading line: setLine attaches a TextLine and setCommentBubbleClickListener a
 * callback. onTouchEvent hit-tests the line's bubbleHitTester on press and fires the callback on
 * release if that press hit; other touches go to LinearLayout.
 */
package com.nornenix.bookread.view.updown;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class LineBaseView extends LinearLayout
{

    public interface CommentBubbleClickListener
    {
        void onBubbleClick();
    }

    public TextLine line;
    protected CommentBubbleClickListener bubbleClickListener;

    /**
     * Set on ACTION_DOWN and read on the following ACTION_UP to decide whether the release belongs
     * to the bubble.
     */
    private boolean bubbleTouched;

    public LineBaseView(Context context)
    {
        super(context);

        setFocusable(true);
    }

    public LineBaseView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public LineBaseView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public TextLine getLine()
    {
        return this.line;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Bubble handling applies only to a clickable line whose paragraph has a positive Count.
        if(this.line != null
                && this.line.clickable
                && this.line.paragraph != null
                && this.line.paragraph.Count > 0)
        {
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    bubbleTouched = false;
                    if(line != null && line.bubbleHitTester != null)
                    {
                        bubbleTouched = line.bubbleHitTester.hitTest(event.getX(), event.getY());
                    }
                    if(!bubbleTouched)
                    {
                        return super.onTouchEvent(event);
                    }
                    // A press on the bubble is consumed by returning true, so the view keeps
                    // receiving the gesture's later events.
                    break;
                case MotionEvent.ACTION_UP:
                    if(bubbleTouched && bubbleClickListener != null)
                    {
                        bubbleClickListener.onBubbleClick();
                    }
                    else
                    {
                        return super.onTouchEvent(event);
                    }
                    break;
            }
            // Any other action, such as a move, is also consumed here without reaching
            // LinearLayout.
            return true;
        }
        else
        {
            return super.onTouchEvent(event);
        }
    }

    public void setCommentBubbleClickListener(CommentBubbleClickListener listener)
    {
        this.bubbleClickListener = listener;
    }

    public void setLine(TextLine line)
    {
        this.line = line;
    }
}
