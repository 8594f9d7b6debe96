/*
 * Draws the time and a battery icon along the bottom edge of its area, and redraws when the system
 * reports a battery change or a minute tick. The constructor registers the receiver and builds the
 * icon rectangles; onReceive stores the level as a fraction and posts an invalidate. onDraw reads
 * header visibility and the margin from ReadSettings2 and PageLayout on each frame. Callers must
 * call release to unregister the receiver, and setThemeHelper or refreshTheme to change the
 * default black text colour.
 */
package com.nornenix.bookread.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.View;

import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.backround.ThemeColorProvider;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.bookread.view.updown.PageLayout;

import java.text.SimpleDateFormat;

public class TimeBatteryView extends View {


    private ThemeColorProvider theme;
    private float batteryLevel;
    private Paint paint;
    private Rect textBounds;
    private RectF batteryBody, batteryLevelRect, batteryCap;
    private int batteryWidth = DisplayUtil.dpToPx(17f);
    private int batteryHeight = DisplayUtil.dpToPx(9f);
    private float cornerRadius = DisplayUtil.dpToPx(2f), cornerRadiusY = DisplayUtil.dpToPx(2f);
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private int timePadding = DisplayUtil.dpToPx(4f);
    private int contentPadding = DisplayUtil.dpToPx(1f);
    /**
     * Half of the settings' top padding, recomputed by refreshSize; onMeasure always reserves at
     * least this much height.
     */
    private int barHeight;

    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {

                // Read as a float so the division below is not integer division: level 45 with
                // scale 100 gives 0.45, not 0.
                float level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                // Missing extras come back as -1, and a zero scale would divide by zero, so such
                // intents leave the level unchanged.
                if (level >= 0 && scale > 0) {
                    batteryLevel = level / scale;
                    postInvalidate();
                }
            } else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                // A minute tick only redraws, so the time text moves on each minute.
                postInvalidate();
            }
        }
    };

    public TimeBatteryView(Context context) {
        this(context, null);
    }

    public void release() {
        try {
            // Unregistering a receiver that is no longer registered, such as on a second call,
            // throws; the error is caught and printed.
            getContext().unregisterReceiver(batteryReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public TimeBatteryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeBatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        // Registered on the given context for the life of the view; only release undoes this.
        context.registerReceiver(batteryReceiver, intentFilter);
        int batteryCapHeight = DisplayUtil.dpToPx(3f);
        int batteryPadding = DisplayUtil.dpToPx(1f);
        batteryBody = new RectF(0, 0, batteryWidth, batteryHeight);
        batteryLevelRect = new RectF(batteryPadding, batteryPadding,
                batteryPadding - 2 * batteryPadding + (int) (batteryWidth * batteryLevel),
                batteryHeight + batteryPadding - 2 * batteryPadding);
        // Centres the cap vertically on the body. If 1dp is 3px, a body height of 27 and a cap
        // height of 9 give top 13 - 4 = 9 and bottom 18, and the cap spans x 51 to 57.
        int top = batteryHeight / 2 - batteryCapHeight / 2;
        int right = DisplayUtil.dpToPx(2f) + batteryWidth;
        batteryCap = new RectF(batteryWidth, top, right, top + batteryCapHeight);
        barHeight = (int) (ReadSettings2.getInstance().paddingTop() / 2.0F);
        textBounds = new Rect();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(ReadSettings2.getInstance().getPageTextSize());
        // theme is still null at this point, so the text starts out black.
        paint.setColor(theme != null ? theme.getPageHeaderFontColor() : Color.BLACK);
        paint.setTypeface(ReadSettings2.getInstance().getTypeface());
        // Measures a sample of wide digits once, so onMeasure can reserve enough width for any
        // time.
        paint.getTextBounds("88:88", 0, 5, textBounds);
    }

    public void refreshTheme() {
        paint.setColor(theme != null ? theme.getPageHeaderFontColor() : Color.BLACK);
        paint.setTypeface(ReadSettings2.getInstance().getTypeface());
        postInvalidate();
    }

    public void refreshSize() {
        barHeight = (int) (ReadSettings2.getInstance().paddingTop() / 2.0F);
        // Rerunning layout makes onMeasure use the new barHeight.
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!ReadSettings2.getInstance().isHeaderVisible()) {
            return;
        }
        // The text starts timePadding to the right of the cap, with its baseline margin pixels
        // above the bottom.
        canvas.drawText(timeFormat.format(System.currentTimeMillis()), batteryCap.right + timePadding,
                getHeight() - PageLayout.getInstance().margin, paint);
        paint.setStrokeWidth(1f);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // The rectangles were built at the origin; this shift puts the battery's bottom on the
        // same line as the text baseline.
        canvas.translate(0f, getHeight() - batteryHeight - PageLayout.getInstance().margin);
        canvas.drawRoundRect(batteryBody, cornerRadius, cornerRadiusY, paint);
        paint.setStyle(Paint.Style.FILL);
        // There is no fill while the level is 0, which includes the time before the first battery
        // broadcast.
        if (batteryLevel != 0f) {
            // The fill width follows the level: if 1dp is 3px, width 51 at level 0.45 gives (int)
            // 22.95 = 22, minus 3 = 19.
            batteryLevelRect.right = (int) (batteryWidth * batteryLevel) - DisplayUtil.dpToPx(1f);
            canvas.drawRoundRect(batteryLevelRect, cornerRadius, cornerRadiusY, paint);
        }
        canvas.drawRoundRect(batteryCap, cornerRadius, cornerRadiusY, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int width = widthSize;
        if (widthMode == MeasureSpec.AT_MOST) {
            // With AT_MOST, the width wraps to the sample text width, the icon up to the cap's
            // right edge and both paddings; other modes take the given size.
            width = (int) (textBounds.width() + batteryCap.right + timePadding + contentPadding);
        }

        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.AT_MOST) {
            // With the header shown, the height is text size plus bar height plus margin; with it
            // hidden, it is the bar height alone.
            height = ReadSettings2.getInstance().isHeaderVisible() ?
                    ReadSettings2.getInstance().getPageTextSize() + barHeight + PageLayout.getInstance().margin : barHeight;
        }
        setMeasuredDimension(width, height);
    }

    public void setThemeHelper(ThemeColorProvider theme) {
        // The theme is kept for later refreshTheme calls; passing null brings back black text.
        this.theme = theme;
        paint.setColor(theme != null ? theme.getPageHeaderFontColor() : Color.BLACK);
    }
}
