/*
 * Draws a battery gauge followed by the current 24-hour time on the view's bottom line, styled
 * from ReadConfig. The constructor registers a receiver on the given context for battery changes,
 * which set the fill fraction, and minute ticks; each triggers a redraw, and the owner must later
 * call unregisterBatteryReceiver. Outline, fill and tip rectangles are built once at the origin
 * and onDraw translates the canvas to place them.
 */
package com.nornenix.bookread.view.updown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.nornenix.bookread.ReadConfig;
import com.nornenix.bookread.util.DimenUtil;

import java.text.SimpleDateFormat;

/**
 * 时间电池
 */
public class TimeBatteryView extends View {
    private Paint paint;

    private Rect textBounds;

    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    private int timeBaseline;//时间垂直位置

    private int batteryWidth = DimenUtil.dp(17.0F);//电池图分外框宽度
    private int batteryHeight = DimenUtil.dp(9.0F);//电池图分外框高度
    private float cornerRadiusX = DimenUtil.dp(2.0F);//外框圆角半径
    private float cornerRadiusY = DimenUtil.dp(2.0F);

    private RectF batteryOutline;//电池分外框
    private RectF batteryFill;//电池分内框
    /**
     * Charge as level divided by scale, written by the receiver and read in onDraw; while it is 0
     * no fill is drawn.
     */
    private float batteryLevel;
    private RectF batteryTip;//电池顶部突起

    private int gap = DimenUtil.dp(4.0F);//时间和电量之间的gap
    private int paddingRight = DimenUtil.dp(1.0F);

    public TimeBatteryView(Context context) {
        this(context, null);
    }

    public TimeBatteryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeBatteryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TimeBatteryView self = this;

        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                String action = intent.getAction();

                if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                    float level = intent.getIntExtra("level", -1);
                    int scale = intent.getIntExtra("scale", -1);

                    if (level >= 0 && scale > 0) {
                        // level is a float, so this is a real division: level 45 with scale 100
                        // gives 0.45 rather than 0.
                        batteryLevel = level / scale;
                        self.postInvalidate();
                    }
                }
                else if (action.equals(Intent.ACTION_TIME_TICK)) {
                    // Minute ticks only need a redraw, since onDraw formats the current time each
                    // pass.
                    self.postInvalidate();
                }
            }
        };

        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        // Stays registered until unregisterBatteryReceiver, which unregisters through
        // getContext(), the context passed here.
        context.registerReceiver(batteryReceiver, filter);

        int batteryTipWidth = DimenUtil.dp(2.0F);
        int batteryTipHeight = DimenUtil.dp(3.0F);

        int padding = DimenUtil.dp(1.0F);

        batteryOutline = new RectF(0,
                0,
                0 + batteryWidth,
                0 + batteryHeight);

        // Inset by padding; batteryLevel is still 0 here, so right starts at -padding until onDraw
        // resets it.
        batteryFill = new RectF(0 + padding,
                0 + padding,
                0 + padding + (int) (batteryWidth * batteryLevel) - 2 * padding,
                0 + padding + batteryHeight - 2 * padding);

        // Right of the outline and centered with integer division: height 27, tip 9 give top 13 -
        // 4 = 9, bottom 18.
        batteryTip = new RectF(0 + batteryWidth,
                0 + batteryHeight / 2 - batteryTipHeight / 2,
                0 + batteryWidth + batteryTipWidth,
                0 + batteryHeight / 2 - batteryTipHeight / 2 + batteryTipHeight);

        timeBaseline = (int)(ReadConfig.getInstance().getTextSize() / 2.0f);

        this.textBounds = new Rect();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(ReadConfig.getInstance().getFontSize());
        paint.setColor(ReadConfig.getInstance().getTextColor());
        paint.setTypeface(ReadConfig.getInstance().getTypeface());
        // Bounds of a wide sample time string fix the time width used by onMeasure; they are taken
        // once and not redone by applyTheme.
        paint.getTextBounds("88:88", 0, 5, this.textBounds);
    }

    public void unregisterBatteryReceiver()
    {
        try
        {
            // Throwable is caught so calling this when the receiver is not registered, such as a
            // second call, only prints a stack trace.
            getContext().unregisterReceiver(batteryReceiver);
        }catch (Throwable ex)
        {
            ex.printStackTrace();
        }
    }

    public void applyTheme()
    {
        paint.setColor(ReadConfig.getInstance().getTextColor());
        paint.setTypeface(ReadConfig.getInstance().getTypeface());
        postInvalidate();
    }

    public void updateBaseline()
    {
        timeBaseline = (int)(ReadConfig.getInstance().getTextSize() / 2.0f);
        requestLayout();
    }

    BroadcastReceiver batteryReceiver;

    @Override
    protected void onDraw(Canvas canvas) {
        if(!ReadConfig.getInstance().isShowInfo())
        {
            return;
        }

        String strTime = timeFormat.format(System.currentTimeMillis());

        // The time starts after the battery tip plus gap, so the gauge occupies the left side.
        float timeX = batteryTip.right + gap;

        canvas.drawText(strTime, timeX, (getHeight()- TextMetrics.get().offset), paint);

        paint.setStrokeWidth(1.0f);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        // Shifts the origin so the battery's bottom lines up with the time's baseline at height
        // minus offset.
        canvas.translate(0,
                0 + getHeight() - batteryHeight - TextMetrics.get().offset);
        canvas.drawRoundRect(batteryOutline, cornerRadiusX, cornerRadiusY, paint);

        paint.setStyle(Paint.Style.FILL);

        if(batteryLevel != 0) {
            // Right edge follows the level; e.g. if batteryWidth is 51 and dp(1) is 3, level 0.5
            // gives 25 - 3 = 22.
            batteryFill.right = (int) (batteryWidth * batteryLevel) - DimenUtil.dp(1.0F);
            canvas.drawRoundRect(batteryFill, cornerRadiusX, cornerRadiusY, paint);
        }

        canvas.drawRoundRect(batteryTip, cornerRadiusX, cornerRadiusY, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // width 期望值
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureWidth = specSizeWidth;

        if (specModeWidth == MeasureSpec.AT_MOST) {
            // Wrap width covers the sample time, the battery and tip, the gap and a right padding.
            measureWidth = (int) (this.textBounds.width() + this.batteryTip.right + gap + paddingRight);
        }

        // height 期望值
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int measureHeight = specSizeHeight;

        if (specModeHeight == MeasureSpec.AT_MOST) {
            // Same rule as ProgressView: font size plus timeBaseline plus offset while info is
            // shown, else timeBaseline alone.
            measureHeight = ReadConfig.getInstance().isShowInfo()?(ReadConfig.getInstance().getFontSize() + timeBaseline + TextMetrics.get().offset):timeBaseline;
        }

        this.setMeasuredDimension(measureWidth, measureHeight);
    }

}
