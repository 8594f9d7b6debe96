/*
 * Banner image view for Tangram cells that sizes itself to a width-to-height ratio and draws its
 * bitmap with rounded corners. The ratio comes from the image URL, then from an optional style
 * ratio with higher priority, then from the drawable's intrinsic proportions while the source
 * priority holds. onMeasure applies that ratio after the normal measurement. On each draw, the
 * current bitmap is copied into a rounded, optionally grayscale ARGB_8888 bitmap through the
 * shared paint. The paint is then reset and used to stretch that copy over the whole view.
 */
package com.nornenix.bookcity.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.IntDef;
import androidx.appcompat.widget.AppCompatImageView;

import com.tmall.wireless.tangram.dataparser.concrete.Style;
import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.tmall.wireless.tangram.util.Utils;
import com.nornenix.app.AppGlobals;
import com.nornenix.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BannerRoundImgView extends AppCompatImageView implements ITangramViewLifeCycle {
    private static final Logger.LogConfig LOGGER = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.DEFAULT_LEVEL;
        }

        @Override
        public String tag() {
            return BannerRoundImgView.class.getSimpleName();
        }
    };
    public static final int RATIO_PRIORITY_SRC = 1;
    public static final int RATIO_PRIORITY_STYLE = 2;
    public static final int FIX_BY_WIDTH = 0;
    public static final int FIX_BY_HEIGHT = 1;

    /**
     * NaN means no ratio, which leaves the default measurement. ratioPriority tells whether the
     * ratio came from the source or the style.
     */
    private float ratio = Float.NaN;
    private int fixBy = FIX_BY_WIDTH;
    private int ratioPriority = RATIO_PRIORITY_SRC;

    public BannerRoundImgView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public BannerRoundImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public BannerRoundImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Runs from every constructor, so paint exists before any draw. FIT_XY matches onDraw, which
     * stretches the bitmap over the full view anyway.
     */
    public void init(Context context, AttributeSet attrs, int defStyleAttr) {
        setScaleType(ScaleType.FIT_XY);
        paint = new Paint();
    }

    public void setRatioWithPriority(float ratio, int priority) {
        this.ratio = ratio;
        ratioPriority = priority;
    }

    @Override
    public void cellInited(BaseCell baseCell) {
        setOnClickListener(baseCell);
    }

    /**
     * Shared by roundCorners and onDraw. roundCorners leaves a transfer mode, and possibly a color
     * filter, on it; onDraw clears them with reset before drawing.
     */
    private Paint paint;

    /**
     * Returns a new bitmap the same size as the source, with transparent corners whose radius is
     * given in bitmap pixels.
     */
    private Bitmap roundCorners(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;
        paint.setAntiAlias(true);
        // Clears the output to fully transparent, so everything outside the rounded rectangle
        // stays see-through.
        canvas.drawARGB(0, 0, 0, 0);
        // Only this color's alpha matters: under SRC_IN the source bitmap is kept where the
        // rounded rectangle is opaque, and anti-aliasing softens the curved edge.
        paint.setColor(0xff424242);
        final int x = bitmap.getWidth();
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // draw in grayscale when the app-wide flag is set
        if (AppGlobals.isExposeEnabled()) {
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            paint.setColorFilter(f);
        }

        // The same rect serves as source and destination, so the copy is pixel for pixel, masked
        // by the rounded shape drawn before it.
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a BitmapDrawable can be handled here, since the drawable is cast. With no drawable,
        // the default ImageView drawing runs.
        Drawable drawable = getDrawable();
        if (drawable != null) {

            Bitmap bitmap = ((BitmapDrawable) drawable) // 获取原 drawable
                    .getBitmap(); // 获取原 bitmap

            // The 20 px radius is in bitmap pixels and is rescaled when drawn into the view; a
            // 1000 px wide bitmap shown 500 px wide gets corners about 10 px across.
            bitmap = roundCorners(bitmap, 20);

            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect dst = new Rect(0, 0, getWidth(), getHeight());// 设置绘制大小
            // Without this reset, the SRC_IN mode and any grayscale filter would also apply when
            // drawing onto the view canvas.
            paint.reset();

            // Mapping src onto dst stretches the rounded copy over the whole view, regardless of
            // the scale type.
            canvas.drawBitmap(bitmap, src, dst, paint);
        } else {
            super.onDraw(canvas);
        }

    }

    @Override
    public void postBindView(BaseCell baseCell) {
        // setRatio resets the priority to source first, so a recycled view drops any earlier style
        // ratio before this cell's style is checked.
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
        // With fixBy width, an EXACTLY height is kept. Otherwise height = width / ratio, rounded,
        // so width 1080 with ratio 2.4 gives (int)(450 + 0.5) = 450, capped by the spec size under
        // AT_MOST.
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

    public void setFixBy(int fixBy) {
        this.fixBy = fixBy;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable != null) {
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();
            // Only a source-priority ratio is replaced, and only when the intrinsic height is
            // positive. For example, a 1080×450 bitmap gives 2.4.
            if (intrinsicHeight > 0 && ratioPriority == RATIO_PRIORITY_SRC) {
                setRatio((float) intrinsicWidth / intrinsicHeight);
            }
        }

        super.setImageDrawable(drawable);
    }

    @IntDef({FIX_BY_WIDTH, FIX_BY_HEIGHT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FixBy {}

    @IntDef({RATIO_PRIORITY_SRC, RATIO_PRIORITY_STYLE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RatioPriority {}
}
