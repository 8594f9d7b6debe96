/*
 * Base row view for the up-down reader: a LinearLayout that holds a TextLine and turns taps on
 * that line's comment bubble into a CommentBubbleClickListener callback. onTouchEvent reads the
 * line field directly. Comment handling therefore applies only when that field is set, the line
 * shows comments and its paragraph has a positive Count; every other event goes to LinearLayout.
 */
package com.nornenix.bookread.view.updown.lineview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.view.updown.TextLine;

public class LineBaseView extends LinearLayout {
    public TextLine line;
    /**
     * Set on ACTION_DOWN and read on the next ACTION_UP, so a click counts only when the press
     * began inside the bubble.
     */
    private boolean bubbleTouched;
    protected CommentBubbleClickListener commentBubbleClickListener;

    public LineBaseView(Context context) {
        super(context);
        // Only this constructor makes the view focusable; views built through the XML constructors
        // keep the LinearLayout default.
        setFocusable(true);
    }

    public LineBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TextLine getLine() {
        return line;
    }

    public void setLine(TextLine line) {
        this.line = line;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(line != null&& line.showComments) {
            Entity.Paragraph paragraph = line.paragraph;
            if(paragraph != null && paragraph.Count > 0) {
                // Returning true on a DOWN inside the bubble keeps the rest of the gesture coming
                // to this view; a DOWN outside the bubble goes to super.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        bubbleTouched = false;
                        if(line != null && line.commentBounds != null) {
                            // Decided on the down press only. If commentBounds is null, the press
                            // does not count as a bubble touch.
                            bubbleTouched = line.commentBounds.contains(event.getX(), event.getY());
                        }
                        if(bubbleTouched) return true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if(bubbleTouched) {
                            // With no listener set, a release over the bubble falls through to
                            // super.
                            if(commentBubbleClickListener != null) {
                                commentBubbleClickListener.onClick();
                                return true;
                            }
                        }
                        break;
                    // While comments are active, moves, cancels and any other actions are consumed
                    // here and never reach super.
                    default:
                        return true;
                }
            }
        }

        return super.onTouchEvent(event);
    }

    public void setCommentBubbleClickListener(CommentBubbleClickListener commentBubbleClickListener) {
        this.commentBubbleClickListener = commentBubbleClickListener;
    }

    public interface CommentBubbleClickListener {
        void onClick();
    }
}
