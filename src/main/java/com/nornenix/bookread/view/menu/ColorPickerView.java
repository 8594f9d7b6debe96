/*
 * Draws a two-part colour picker for the reader menu and reports picked colours to a listener. A
 * horizontal band shows the full hue circle; touching it maps the touch x to a fraction of the
 * band, samples a hue, stores it as the middle stop of the current shade gradient and reports it.
 * A vertical strip drawn with that white–hue–black gradient lets a touch y pick a lighter or
 * darker shade, which is reported but not stored. One flag chooses whether touches edit the
 * background or the text colour, and each mode keeps its own gradient stops and thumb position,
 * restored from shared preferences and written back by saveThumbPositions. Layout depends on
 * screen orientation and is fixed at construction.
 */
package com.nornenix.bookread.view.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.nornenix.R;
import com.nornenix.bookread.ReadSettings;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.Logger;
import com.nornenix.Logger.LogConfig;
import com.nornenix.view.PickerConfig;

public class ColorPickerView extends View {

    /**
     * Logging settings for this view: the level follows the app-wide Logger level and the tag is
     * the class's simple name.
     */
    private static final LogConfig LOGCFG = new LogConfig() {

        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return ColorPickerView.class.getSimpleName();
        }
    };

    /**
     * Width as passed to the constructor; band, strip and default thumb positions are fractions of
     * it, including the top edges of both bars.
     */
    private int viewWidth;

    /**
     * Share of the available height chosen in the constructor: 40% in portrait, 25% in landscape.
     */
    private int viewHeight;

    // 色板渐变
    private Shader hueShader;

    /**
     * Paint for the vertical shade strip; its shader is rebuilt on every draw from the active
     * mode's colour stops.
     */
    private Paint huePaint;

    // 背景色组
    private int[] backgroundColors;

    // 字色组
    private int[] typefaceColors;

    /**
     * Bounds of the vertical shade strip, set in initPaints; touches between hueTop and hueBottom,
     * with 2 px of slack, map to shade fractions.
     */
    private float hueLeft;

    private float hueTop;

    private float hueRight;

    private float hueBottom;

    // 色板指示杆
    private RectF hueIndicatorRect;

    /**
     * White 5 px stroke that outlines hueIndicatorRect, the marker for the picked position on the
     * shade strip.
     */
    private Paint borderPaint;

    // 色板边框画笔
    private Paint indicatorPaint;

    // 横向色带区域
    private RectF barRect;

    private Paint barPaint;

    // 是否是调整背景色
    private boolean adjustingBackground = true;

    // 背景色指示器坐标
    private PointF backgroundThumbPos = new PointF();

    // 字色指示器坐标
    private PointF typefaceThumbPos = new PointF();

    // 背景色指示器图标
    private Bitmap backgroundButtonBitmap = null;

    // 字色指示器图标
    private Bitmap fontButtonBitmap = null;

    // 背景色指示器矩形
    private RectF backgroundThumbRect;

    // 字色指示器矩形
    private RectF typefaceThumbRect;

    // 指示器半径
    private float thumbRadius = 54f;

    // 监听器
    private OnAdjustColorListener listener = null;

    private PickerConfig pickerConfig = new PickerConfig().build();
    
    /**
     * Holds the four thumb coordinates under the keys backgroundX, backgroundY, typefaceX and
     * typefaceY.
     */
    private SharedPreferences prefs = ReadSettings.getInstance().getPrefs();

    /**
     * 色值分量插值
     */
    private int interpolate(int start, int end, float fraction) {
        // Rounded linear step between two 0–255 channel values; e.g. start 0, end 255, fraction
        // 0.5 gives 0 + round(127.5) = 128.
        return start + Math.round((end - start) * fraction);
    }

    /**
     * 绘制色带及当前指示器
     */
    private void drawBarButton(Canvas canvas) {
        // Only the active mode's thumb is drawn, so switching mode hides the other thumb without
        // moving it.
        canvas.drawRect(barRect, barPaint);
        if (adjustingBackground) {
            canvas.drawBitmap(backgroundButtonBitmap, null, backgroundThumbRect, null);
        } else {
            canvas.drawBitmap(fontButtonBitmap, null, typefaceThumbRect, null);
        }
    }

    /**
     * 初始化色带画笔
     */
    private void initBarPaint() {
        // The portrait gradient covers exactly the band's 16%–78% span; in landscape the band
        // spans 2%–87% while the gradient runs 0–85%, so CLAMP repeats the end colours past 85%.
        LinearGradient linearGradient;
        if (ReadSettings2.getInstance().isScreenOrientationPortrait()) {
            // Set here before initThumbRects sizes the thumbs from it, so the 54 default is
            // replaced before first use.
            thumbRadius = pickerConfig.dpToPx(10);
            barRect = new RectF(viewWidth * 0.16f, viewWidth * 0.01f, viewWidth * 0.78f, viewHeight);
            linearGradient = new LinearGradient(viewWidth * 0.16f, viewHeight, viewWidth * 0.78f,
                    viewHeight, createHueColors(), null, Shader.TileMode.CLAMP);
        } else {
            thumbRadius = pickerConfig.dpToPx(15);
            barRect = new RectF(viewWidth * 0.02f, viewWidth * 0.02f, viewWidth * 0.87f, viewHeight - 10);
            linearGradient = new LinearGradient(0, viewHeight, viewWidth * 0.85f, viewHeight,
                    createHueColors(), null, Shader.TileMode.CLAMP);
        }
        
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setShader(linearGradient);
        barPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        barPaint.setStrokeWidth(5.0f);

        initThumbRects();
        loadBitmaps();
    }

    /**
     * 颜色范围内插值
     */
    private int interpolateColor(int[] colors, float unit) {
        // Fractions at or past the ends return the end colours, which also keeps i + 1 inside the
        // array; e.g. a landscape touch past 85% of the width gives unit above 1 and the last hue.
        if (unit <= 0) {
            return colors[0];
        }
        if (unit >= 1) {
            return colors[colors.length - 1];
        }

        // Splits unit into a segment index and a position within it; with 361 colours and unit
        // 0.5, p = 180, so i = 180 and colors[180] comes back unblended.
        float p = unit * (colors.length - 1);
        int i = (int) p;
        p -= i;

        int c0 = colors[i];
        int c1 = colors[i + 1];
        int a = interpolate(Color.alpha(c0), Color.alpha(c1), p);
        int r = interpolate(Color.red(c0), Color.red(c1), p);
        int g = interpolate(Color.green(c0), Color.green(c1), p);
        int b = interpolate(Color.blue(c0), Color.blue(c1), p);

        return Color.argb(a, r, g, b);
    }

    /**
     * 是否在色板内触控
     */
    private boolean isInHueBar(float x, float y) {
        return x >= hueLeft && y <= hueBottom + 2 && y >= hueTop - 2;
    }

    /**
     * 构造色板渐变色
     */
    private int[] createHueColors() {
        // One entry per whole degree, filled in reverse so hue[k] is hue 360 − k: both ends are
        // red and the band runs red, magenta, blue, cyan, green, yellow, red from left to right.
        int COLORS_NUM = 361;
        int[] hue = new int[COLORS_NUM];
        int count = 0;

        for (int i = hue.length - 1; i >= 0; i--, count++) {
            hue[count] = Color.HSVToColor(new float[]{i, 1f, 1f});
        }
        return hue;
    }

    /**
     * 绘制色板
     */
    private void drawHueBar(Canvas canvas) {
        // The strip reads top to bottom through the active mode's three stops: white, the middle
        // stop, black.
        if (adjustingBackground) {
            hueShader = new LinearGradient(0, hueTop, 0, hueBottom, backgroundColors, null, Shader.TileMode.MIRROR);
        } else {
            hueShader = new LinearGradient(0, hueTop, 0, hueBottom, typefaceColors, null, Shader.TileMode.MIRROR);
        }
        huePaint.setShader(hueShader);
        canvas.drawRect(hueLeft, hueTop, hueRight, hueBottom, huePaint);

        // With the 3 px indicator stroke this gives 1: frame lines sit 1 px outside the strip and
        // overrun each corner by 3 px so the corners close.
        float indicatorWidth = indicatorPaint.getStrokeWidth();
        // 矩形边框线宽
        indicatorWidth /= 3;
        // 左侧线
        canvas.drawLine(hueLeft - indicatorWidth, hueTop - 3 * indicatorWidth, hueLeft - indicatorWidth,
                hueBottom + 3 * indicatorWidth, indicatorPaint);
        // 上横线
        canvas.drawLine(hueLeft - 3 * indicatorWidth, hueTop - indicatorWidth, hueRight + 3 * indicatorWidth,
                hueTop - indicatorWidth, indicatorPaint);
        // 右侧线
        canvas.drawLine(hueRight + indicatorWidth, hueTop - 3 * indicatorWidth, hueRight + indicatorWidth,
                hueBottom + 3 * indicatorWidth, indicatorPaint);
        // 下横线
        canvas.drawLine(hueLeft - 3 * indicatorWidth, hueBottom + indicatorWidth, hueRight + 3 * indicatorWidth,
                hueBottom + indicatorWidth, indicatorPaint);

        canvas.drawRect(hueIndicatorRect, borderPaint);
    }

    /**
     * 初始化色板画笔
     */
    private void initPaints() {
        // Shade bars from white through the colour picked on the hue band (index 1) to black.
        backgroundColors = new int[]{Color.WHITE, Color.GRAY, Color.BLACK};
        // Separate arrays per mode, so picking a text hue leaves the background gradient
        // unchanged.
        typefaceColors = new int[]{Color.WHITE, Color.GRAY, Color.BLACK};

        huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        huePaint.setStrokeWidth(5);

        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(Color.parseColor("#FFFFFFFF"));
        indicatorPaint.setStrokeWidth(3);

        // The strip sits right of the hue band: 80%–85% of the width in portrait, 91%–97.7% in
        // landscape, ending 10 px above the view's bottom.
        if (ReadSettings2.getInstance().isScreenOrientationPortrait()) {
            hueLeft = viewWidth * 0.8f;

            hueTop = viewWidth * 0.01f;

            hueRight = hueLeft + viewWidth * 0.05f;

            hueBottom = viewHeight - 10;
        } else {
            hueLeft = viewWidth * 0.91f;

            hueTop = viewWidth * 0.02f;

            hueRight = hueLeft + viewWidth * 0.067f;

            hueBottom = viewHeight - 10;
        }
        borderPaint = new Paint();
        borderPaint.setColor(0xffffffff);
        borderPaint.setStrokeWidth(5);
        borderPaint.setStyle(Paint.Style.STROKE);

        hueIndicatorRect = new RectF();
        // The marker starts at half the view height (integer division) as a 2 px band 5 px wider
        // than the strip on each side.
        hueIndicatorRect.set(hueLeft - 5, viewHeight / 2, hueRight + 5, viewHeight / 2 - 2);
    }

    /**
     * 加载指示器图片
     */
    private void loadBitmaps() {
        // Decodes only when missing, so after recycleBitmaps the next onDraw loads the icons
        // again.
        if (backgroundButtonBitmap == null) {
            backgroundButtonBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.read_menu_colorpicker_btn_bg);
        }
        if (fontButtonBitmap == null) {
            fontButtonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.read_menu_colorpicker_btn_font);
        }
    }

    /**
     * 初始化色彩指示器
     */
    private void initThumbRects() {
        // Returns once both rectangles exist, so the call from every onDraw never resets a thumb
        // the user has moved.
        if (backgroundThumbRect != null && typefaceThumbRect != null) {
            return;
        }

        // Fallback for both x and y when nothing was saved; e.g. portrait width 1000 puts an
        // unsaved thumb at (200, 200).
        float defaultPos;
        if (ReadSettings2.getInstance().isScreenOrientationPortrait()) {
            defaultPos = viewWidth * 0.2f;
        } else {
            defaultPos = viewWidth * 0.06f;
        }

        if (backgroundThumbRect == null) {
            backgroundThumbRect = new RectF();
            backgroundThumbPos.x = prefs.getFloat("backgroundX", defaultPos);
            backgroundThumbPos.y = prefs.getFloat("backgroundY", defaultPos);
            backgroundThumbRect.set(backgroundThumbPos.x - thumbRadius, backgroundThumbPos.y - thumbRadius,
                    backgroundThumbPos.x + thumbRadius, backgroundThumbPos.y + thumbRadius);
        }
        
        if (typefaceThumbRect == null) {
            typefaceThumbRect = new RectF();
            typefaceThumbPos.x = prefs.getFloat("typefaceX", defaultPos);
            typefaceThumbPos.y = prefs.getFloat("typefaceY", defaultPos);
            typefaceThumbRect.set(typefaceThumbPos.x - thumbRadius, typefaceThumbPos.y - thumbRadius,
                    typefaceThumbPos.x + thumbRadius, typefaceThumbPos.y + thumbRadius);
        }

    }

    /**
     * Same clamped blend as interpolateColor, reading a shade off the gradient stops; e.g. unit
     * 0.75 on three stops gives p = 1.5, halfway between the middle stop and black.
     */
    private int sampleColor(int[] colors, float unit) {
        if (unit <= 0) {
            return colors[0];
        }
        if (unit >= 1) {
            return colors[colors.length - 1];
        }

        float p = unit * (colors.length - 1);
        int i = (int) p;
        p -= i;

        int c0 = colors[i];
        int c1 = colors[i + 1];
        int a = interpolate(Color.alpha(c0), Color.alpha(c1), p);
        int r = interpolate(Color.red(c0), Color.red(c1), p);
        int g = interpolate(Color.green(c0), Color.green(c1), p);
        int b = interpolate(Color.blue(c0), Color.blue(c1), p);

        return Color.argb(a, r, g, b);
    }

    /**
     * Recomputes the same edges as barRect in initBarPaint from width and orientation.
     */
    private boolean isInBarRect(float x, float y) {
        if (ReadSettings2.getInstance().isScreenOrientationPortrait()) {
            return x >= viewWidth * 0.16f && y >= viewWidth * 0.01f && x <= viewWidth * 0.78f && y <= viewHeight;
        } else {
            return x >= viewWidth * 0.02f && y >= viewWidth * 0.02f && x <= viewWidth * 0.87f
                    && y <= viewHeight - 10;
        }
    }

    /**
     * Sizes must be set before initBarPaint (band, thumbs, icons) and initPaints (strip, marker),
     * which both read viewWidth and viewHeight.
     */
    public ColorPickerView(Context context, int availableHeight, int width) {
        super(context);
        if (ReadSettings2.getInstance().isScreenOrientationPortrait()) {
            viewHeight = (int) (availableHeight * 0.40f);
        } else {
            viewHeight = (int) (availableHeight * 0.25f);
        }
        viewWidth = width;
        Logger.log(LOGCFG, "ColorPickerView constructor  mWidth,mHeight: " + viewWidth + ", " + viewHeight);
        // These minimums are what onMeasure ends up reporting.
        setMinimumHeight(viewHeight);

        setMinimumWidth(viewWidth);

        initBarPaint();

        initPaints();
    }

    /**
     * Frees both icons and clears the fields; the next draw reloads them through loadBitmaps.
     */
    public void recycleBitmaps() {
        if (backgroundButtonBitmap != null) {
            backgroundButtonBitmap.recycle();
            backgroundButtonBitmap = null;
        }
        if (fontButtonBitmap != null) {
            fontButtonBitmap.recycle();
            fontButtonBitmap = null;
        }
    }

    public void saveThumbPositions() {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putFloat("typefaceX", typefaceThumbPos.x);
        ed.putFloat("typefaceY", typefaceThumbPos.y);
        ed.putFloat("backgroundX", backgroundThumbPos.x);
        ed.putFloat("backgroundY", backgroundThumbPos.y);
        // commit writes synchronously, so the positions are stored before this returns.
        ed.commit();
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        // Any throwable while drawing is swallowed, leaving that frame partly drawn.
        try {
            initThumbRects();
            loadBitmaps();
            drawBarButton(canvas);
            drawHueBar(canvas);
        } catch (Throwable e) {
            // ignored
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Plain sizes carry no mode bits, which Android reads as UNSPECIFIED, so View's default
        // measuring falls back to the minimum width and height set in the constructor.
        super.onMeasure(viewWidth, viewHeight);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Only down and move are handled; up and cancel change nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The hue band is tested first, so a point inside both regions counts as a band
                // touch.
                if (isInBarRect(x, y)) {
                    // 指示杆复位到中间
                    hueIndicatorRect.set(hueLeft - 5, viewHeight / 2, hueRight + 5, viewHeight / 2 - 2);
                    // 转换为色条定位
                    float unit;
                    if (ReadSettings2.getInstance().isScreenOrientationPortrait()) {
                        // Maps the band's span onto 0–1; e.g. width 1000 and x 470 gives (470 −
                        // 160) / 620 = 0.5.
                        unit = 1.0f / ((viewWidth * 0.78f) - (viewWidth * 0.16f)) * (x - viewWidth * 0.16f);
                    } else {
                        // Maps 0 to 85% of the width onto 0–1, following the landscape gradient
                        // rather than the band edges.
                        unit = 1.0f / (viewWidth * 0.85f) * x;
                    }
                    // 转换为色板颜色值
                    if (adjustingBackground) {
                        backgroundThumbPos.x = x;
                        backgroundThumbPos.y = y;
                        backgroundThumbRect.set(backgroundThumbPos.x - thumbRadius, backgroundThumbPos.y
                                - thumbRadius, backgroundThumbPos.x + thumbRadius, backgroundThumbPos.y
                                + thumbRadius);
                        // The new hue becomes the middle stop; with the marker reset to the
                        // centre, a strip fraction of 0.5 on three stops lands exactly on this
                        // hue.
                        backgroundColors[1] = interpolateColor(createHueColors(), unit);
                        if (listener != null) {
                            listener.onBackgroundColorChanged(backgroundColors[1]);
                        }
                    } else {
                        typefaceThumbPos.x = x;
                        typefaceThumbPos.y = y;
                        typefaceThumbRect.set(typefaceThumbPos.x - thumbRadius, typefaceThumbPos.y - thumbRadius,
                                typefaceThumbPos.x + thumbRadius, typefaceThumbPos.y + thumbRadius);
                        typefaceColors[1] = interpolateColor(createHueColors(), unit);
                        if (listener != null) {
                            listener.onTypefaceColorChanged(typefaceColors[1]);
                        }
                    }
                } else if (isInHueBar(x, y)) {
                    // 调节指示杆
                    hueIndicatorRect.set(hueLeft - 5, y, hueRight + 5, y - 2);
                    // 换算为色板定位
                    float unit = 1.0f / (hueBottom - hueTop) * (y - hueTop);
                    // The 2 px slack in isInHueBar can push unit just past 0 or 1, which
                    // sampleColor clamps; the shade is only reported, the stops stay unchanged.
                    if (adjustingBackground) {
                        if (listener != null) {
                            listener.onBackgroundColorChanged(sampleColor(backgroundColors, unit));
                        }
                    } else {
                        if (listener != null) {
                            listener.onTypefaceColorChanged(sampleColor(typefaceColors, unit));
                        }
                    }
                }
                // Redraws after every down or move, even outside both regions.
                invalidate();
                break;
        }
        // Returning true keeps the gesture, so the following move events arrive.
        return true;
    }

    /**
     * 设置是否调整背景色
     */
    public void setAdjustBackgroundColor(boolean adjustBackground) {
        // The redraw shows the other mode's thumb and gradient; the shade marker stays where it
        // was.
        adjustingBackground = adjustBackground;
        invalidate();
    }

    public void setOnAdjustColorListener(OnAdjustColorListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks receive packed ARGB colours, one for background changes and one for text
     * changes.
     */
    public interface OnAdjustColorListener {

        void onBackgroundColorChanged(int newColor);

        void onTypefaceColorChanged(int newColor);
    }
}
