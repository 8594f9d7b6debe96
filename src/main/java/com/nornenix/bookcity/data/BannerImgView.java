/*
 * Image view for Tangram banner cells that keeps its measured box at a width-to-height ratio.
 * Binding takes a ratio from the image URL, lets a cell style's aspect ratio override it at higher
 * priority, and then starts loading the URL. A drawable set later replaces the ratio with its own
 * intrinsic proportions only while the priority is still the source one. onMeasure applies the
 * ratio on top of the normal measurement, and a click on the image goes to the bound cell.
 */
package com.nornenix.bookcity.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.IntDef;
import androidx.appcompat.widget.AppCompatImageView;

import com.tmall.wireless.tangram.dataparser.concrete.Style;
import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.tmall.wireless.tangram.util.Utils;
import com.nornenix.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BannerImgView extends AppCompatImageView implements ITangramViewLifeCycle {
    public static final int RATIO_PRIORITY_SRC = 1;
    public static final int RATIO_PRIORITY_STYLE = 2;
    public static final int FIX_BY_WIDTH = 0;
    public static final int FIX_BY_HEIGHT = 1;
    private final Logger.LogConfig logger = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.DEFAULT_LEVEL;
        }

        @Override
        public String tag() {
            return BannerImgView.class.getSimpleName();
        }
    };

    /**
     * NaN means no ratio, and then onMeasure keeps the default measurement. fixBy chooses which
     * side is derived, and ratioPriority records whether the ratio came from the source or from
     * the style.
     */
    private float ratio = Float.NaN;
    private int fixBy = FIX_BY_WIDTH;
    private int ratioPriority = RATIO_PRIORITY_SRC;

    public BannerImgView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public BannerImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public BannerImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public void init(Context context, AttributeSet attrs, int defStyleAttr) {
        setScaleType(ScaleType.FIT_XY);
    }

    /**
     * Stores ratio and priority together; setRatio is the path that sets the priority back to
     * source.
     */
    public void setRatioWithPriority(float ratio, int priority) {
        this.ratio = ratio;
        ratioPriority = priority;
    }

    @Override
    public void cellInited(BaseCell baseCell) {
        // The cell itself is the click listener, and postBindView sets it again on each bind.
        setOnClickListener(baseCell);
    }

    @Override
    public void postBindView(BaseCell baseCell) {
        // setRatio resets the priority to source first, so a recycled view that held a style ratio
        // starts fresh for this cell before any style ratio is applied.
        String url = baseCell.optStringParam("Src");
        setRatio(Utils.getImageRatio(url));
        Style style = baseCell.style;
        if (style != null && !Float.isNaN(style.aspectRatio)) {
            setRatioWithPriority(baseCell.style.aspectRatio, RATIO_PRIORITY_STYLE);
        }
        ImageUtils.doLoadImageUrl(this, url);
        setOnClickListener(baseCell);
    }

    @Override
    public void postUnBindView(BaseCell baseCell) {
    }

    public float getRatio() {
        return ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (Float.isNaN(ratio)) {
            return;
        }
        // With fixBy width, the height spec decides. An EXACTLY height is kept as measured;
        // otherwise height = width / ratio, rounded, so width 720 with ratio 2.4 gives (int)(300 +
        // 0.5) = 300, capped by the spec size under AT_MOST.
        if (fixBy == FIX_BY_WIDTH) {
            int wSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int wSpecSize = MeasureSpec.getSize(heightMeasureSpec);
            if (wSpecMode == MeasureSpec.EXACTLY) {
                return;
            }

            int width = getMeasuredWidth();
            int height;
            if (wSpecMode == MeasureSpec.AT_MOST) {
                height = Math.min(wSpecSize, (int) (width / ratio + 0.5f));
            } else {
                height = (int) (width / ratio + 0.5f);
            }
            setMeasuredDimension(width, height);
        } else if (fixBy == FIX_BY_HEIGHT) {
            int hSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int hSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            if (hSpecMode == MeasureSpec.EXACTLY) {
                return;
            }

            int height = getMeasuredHeight();
            int width;
            if (hSpecMode == MeasureSpec.AT_MOST) {
                width = Math.min(hSpecSize, (int) (height * ratio + 0.5f));
            } else {
                width = (int) (height * ratio + 0.5f);
            }

            setMeasuredDimension(width, height);
        }
    }

    public void setRatio(float ratio) {
        setRatioWithPriority(ratio, RATIO_PRIORITY_SRC);
    }

    /**
     * Takes effect on the next measure pass; a value other than the two FIX_BY constants leaves
     * the super measurement unchanged.
     */
    public void setFixBy(int fixBy) {
        this.fixBy = fixBy;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable != null) {
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();
            // A style-priority ratio is never replaced by the image's own size, and a drawable
            // without a positive intrinsic height keeps the current ratio. For example, a 1080×450
            // bitmap sets 2.4.
            if (intrinsicHeight > 0 && ratioPriority == RATIO_PRIORITY_SRC) {
                setRatio((float) intrinsicWidth / intrinsicHeight);
            }
        }

        super.setImageDrawable(drawable);
    }

    /**
     * Source-only lint markers naming the allowed fixBy and priority values.
     */
    @IntDef({FIX_BY_WIDTH, FIX_BY_HEIGHT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FixBy {}

    @IntDef({RATIO_PRIORITY_SRC, RATIO_PRIORITY_STYLE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RatioPriority {}
}
