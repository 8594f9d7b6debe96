/*
 * Draws an automatic page turn in which the next page shows above a moving scroll offset and the
 * current page shows below it, plus a marker at that offset that depends on the mode. start runs a
 * java.util.Timer that posts the data access's auto-scroll runnable onto the UI thread every 16
 * ms, and stop cancels it. View size, paint and shadow colours are read once from the data access
 * at construction.
 */
package com.nornenix.bookread.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

import com.nornenix.bookread.view.ReadViewDataAccess;
import com.nornenix.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class AutoPageAnimator {

    protected static final Logger.LogConfig LOG_CONFIG = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return AutoPageAnimator.class.getSimpleName();
        }
    };
    private Context context;
    private Paint paint;
    private int viewWidth, viewHeight;
    /**
     * Width divided by height, fixed at construction, so a later size change is not reflected
     * here.
     */
    private float aspectRatio;
    private GradientDrawable shadowDrawable;
    private boolean stopped;
    private Timer timer;
    private TimerTask timerTask;
    private ReadViewDataAccess dataAccess;
    private Runnable autoScrollRunnable;

    public AutoPageAnimator(Context context, ReadViewDataAccess dataAccess) {
        this.context = context;
        this.dataAccess = dataAccess;
        timer = new Timer();
        //初始化变量
        int[] shadowDatas = dataAccess.getShadowColor();
        // The gradient runs top to bottom in the colours the data access supplies; drawAutoEffect
        // sets its bounds again on each frame.
        shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowDatas);
        shadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        shadowDrawable.setDither(true);

        paint = dataAccess.getPaint();

        viewWidth = dataAccess.getViewWidth();
        viewHeight = dataAccess.getViewHeight();
        aspectRatio = (float) viewWidth / viewHeight;
    }

    public void drawCurrentPage(Canvas canvas) {
        canvas.save();
        // Keeps only the band from the scroll offset down to the bottom, so the current page shows
        // below the offset; drawNextPage clips the band above it.
        canvas.clipRect(0, dataAccess.getScrollOffset(), viewWidth, viewHeight);
        drawPageBitmap(canvas, dataAccess.getCurrentBitmap());
        canvas.restore();
    }

    public void stop() {
        setStopped(true);
        if (timerTask != null)
            timerTask.cancel();
        if (timer != null)
            timer.cancel();
        // Both are nulled because a cancelled Timer cannot schedule again; start creates a new
        // Timer when the field is null.
        timerTask = null;
        timer = null;
    }

    //绘制下一页
    public void drawNextPage(Canvas canvas) {
        canvas.save();
        canvas.clipRect(0, 0, viewWidth, dataAccess.getScrollOffset());
        drawPageBitmap(canvas, dataAccess.getNextBitmap());
        canvas.restore();
    }

    private void drawPageBitmap(Canvas canvas, Bitmap bitmap) {
        // A null or recycled bitmap is skipped, which leaves that band undrawn.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }

    public void drawAutoEffect(Canvas canvas, AutoPageMode mode) {
        //覆盖
        if (AutoPageMode.AUTO_MODE_COVER == mode) {
            // Clears any colour and style the 3D branch left on the paint that drawPageBitmap also
            // uses, then draws a 30 px shadow band starting at the offset.
            paint.reset();
            shadowDrawable.setBounds(0, (int) dataAccess.getScrollOffset(), viewWidth, (int) (dataAccess.getScrollOffset() + 30));
            shadowDrawable.draw(canvas);
        }
        //3D翻转
        else if (AutoPageMode.AUTO_MODE_3D == mode) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            if (dataAccess.isNightMode()) {
                paint.setColor(Color.parseColor("#144f38"));
            } else {
                paint.setColor(Color.parseColor("#3bc07a"));
            }
            // The bar grows with the offset at the width-to-height ratio, so it spans the full
            // width when the offset reaches full height: 1080/1920 = 0.5625, and offset 960 gives
            // a 540 px bar.
            canvas.drawRect(0, 0, aspectRatio * dataAccess.getScrollOffset(), 10, paint);
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    private void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public void start(long delayTime) {
        setStopped(false);
        // The runnable is fetched once and reused when the animator is started again.
        if (autoScrollRunnable == null) {
            autoScrollRunnable = dataAccess.getAutoScrollRunnable();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(autoScrollRunnable);
            }
        };
        if (timer == null)
            timer = new Timer();
        // The first run comes after delayTime ms, then every 16 ms (about 60 per second), on the
        // timer's background thread.
        timer.schedule(timerTask, delayTime, 16);
    }

}
