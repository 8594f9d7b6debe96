/*
 * Row view that paints its TextLine over the LinearLayout's own drawing and opens the paragraph
 * comment screen when the line's comment bubble is tapped. Each dispatchDraw for a line with
 * visible comments installs a fresh listener, so the tap handled in LineBaseView has a target only
 * after such a draw. The listener fills the paragraph from the line, its page info and the
 * optional UpDownCache before starting ParagraphCommentRoundActivity.
 */
package com.nornenix.bookread.view.updown.lineview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentRoundActivity;
import com.nornenix.bookread.view.updown.TextLine;
import com.nornenix.bookread.view.updown.UpDownCache;

public class UpDownLineView extends LineBaseView {
    private UpDownCache upDownCache;

    public UpDownLineView(Context context) {
        super(context);
    }

    public UpDownLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpDownLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (line != null) {
            // drawFromTop runs after the children have been drawn, so the line's text is painted
            // over them.
            line.drawFromTop(canvas);
        }

        if(line != null && line.showComments) {
            Entity.Paragraph paragraph = line.paragraph;
            if(paragraph != null && paragraph.Count > 0) {
                UpDownLineView lineView = UpDownLineView.this;
                this.setCommentBubbleClickListener(new CommentBubbleClickListener() {
                    @Override
                    public void onClick() {
                        if(lineView.getContext() != null) {
                            // The line's paragraph object is changed in place, so the ids written
                            // here stay on it after the screen is launched.
                            lineView.line.paragraph.BookID = lineView.line.getPageInfo().getBookId();
                            lineView.line.paragraph.ChapterID = lineView.line.getPageInfo().getId();
                            if(getUpDownCache(lineView) != null) {
                                // Without a cache, the paragraph keeps whatever content it already
                                // held.
                                lineView.line.paragraph.content = getUpDownCache(lineView).getLineText(lineView.line.lineIndex, lineView.line.pageIndex);
                            }
                            lineView.line.paragraph.index = lineView.line.fontSize;
                            lineView.line.paragraph.groupPosition = lineView.line.lineIndex;
                            lineView.line.paragraph.launchPageType = 0;

                            // The context must be an Activity; any other Context makes this cast
                            // throw ClassCastException.
                            ParagraphCommentRoundActivity.start((Activity) lineView.getContext(), lineView.line.paragraph);
                        }
                    }
                });
            }
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(line != null) {
            line.drawFromTop(canvas);
        }
    }
    public void setUpDownCache(UpDownCache upDownCache) {
        this.upDownCache = upDownCache;
    }

    /**
     * Static accessor that the anonymous listener uses to read the cache when the tap happens, so
     * a cache set after the draw is still used.
     */
    static UpDownCache getUpDownCache(UpDownLineView lineView) {
        return lineView.upDownCache;
    }
}
