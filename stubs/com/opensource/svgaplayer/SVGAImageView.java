/*
 * Stand-in for SVGAImageView of SVGAPlayer, which no registry serves.
 * A plain image view: it takes the animation and the calls, and shows nothing moving.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private SVGAVideoEntity videoItem;
    private SVGACallback callback;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    /** There are no frames to play. */
    public void startAnimation() {
    }

    /** There are no frames to step to. */
    public void stepToPercentage(double percentage, boolean andPlay) {
    }
}
