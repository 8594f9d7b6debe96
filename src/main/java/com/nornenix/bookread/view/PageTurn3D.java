/*
 * Draws a page-curl turn between page bitmaps supplied by a ReadViewDataAccess, and drives its
 * motion with that access's Scroller. setDataAccess must run first, because it caches the paint,
 * touch point and scroller and builds the paths, color filter and gradient drawables that the draw
 * methods use. onMove, and startAnimation unless it is cancelling, clamp the shared touchPoint and
 * pick the corner (cornerX, cornerY) that the page curls from. Each drawNextPage or drawPrePage
 * call recomputes the curl points in calcPoints and then paints in a fixed order.
 * drawClippedBitmap fills clipPath and drawBackFold sets rotateDegrees, and drawFoldShadow and
 * drawFrontFold reuse both. A flat mode, marked by touch.y equal to viewHeight − edgeOffset,
 * replaces the curves with vertical strips.
 */
package com.nornenix.bookread.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Scroller;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.bookread.view.ReadViewDataAccess;
import com.nornenix.Logger;

/**
 * 3D翻页动画
 */

public class PageTurn3D extends PageAnimation {
    
    /**
     * Log lines from this class use the level Logger.LOG_LEVEL and the simple class name as their
     * tag.
     */
    protected static final Logger.LogConfig LOG_CONFIG = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }
        
        @Override
        public String tag() {
            return PageTurn3D.class.getSimpleName();
        }
    };
    
    /**
     * 动画时长
     */
    private final int duration = 400;
    
    // 边缘偏移量
    private final float edgeOffset = 0.01f;
    
    // 中间区域的上下边界比例
    private final float topRatio = 0.375f;
    /**
     * Both bounds are exclusive, so a press at exactly 0.375 or 0.625 of the height is outside the
     * middle band in onMove and startAnimation.
     */
    private final float bottomRatio = 0.625f;
    
    // 触摸点
    private PointF touchPoint = new PointF();
    
    // 翻页过程参数
    private final PointF pointA = new PointF();
    /**
     * B is the control point of the quadratic curve from A to D, and F is the control point of the
     * curve from H to E; drawClippedBitmap draws both curves.
     */
    private final PointF pointB = new PointF();
    private final PointF pointC = new PointF();
    /**
     * pointD and pointH are not final because calcPoints reassigns them each frame from
     * DisplayUtil.getCrossPoint; stopAnimation resets whichever objects they hold at that moment.
     */
    private PointF pointD = new PointF();
    private final PointF pointE = new PointF();
    private final PointF pointF = new PointF();
    private final PointF pointG = new PointF();
    private PointF pointH = new PointF();
    /**
     * Set from the data access in setDataAccess and startScrollAnimation; a cancelled scroll flips
     * it to the opposite direction.
     */
    private int direction;
    /**
     * True when the corner is on the top edge; it decides on which side of A the fold shades
     * extend and which gradient of each pair draws them.
     */
    private boolean isTopHalf;
    /**
     * Height of the rotated shade rectangles; setDataAccess sets it to the view diagonal, e.g.
     * 2236 px for a 1000×2000 view, which is the longest line the page can hold.
     */
    private float shadowSize = 0;
    
    // 触点与角点的中点
    private float midX;
    private float midY;
    
    // 翻卷长度
    private float foldLength;
    
    /**
     * Written by drawBackFold on each frame and read by drawFoldShadow and drawFrontFold, so
     * drawBackFold has to run before them.
     */
    private float rotateDegrees;
    
    // 裁剪路径与矩阵
    private Path clipPath;
    /**
     * Shared by drawBackFold and drawFrontFold; each resets and rebuilds it before intersecting it
     * with clipPath.
     */
    private Path foldPath;
    private ColorMatrix colorMatrix = null;
    /**
     * Built once in initFilters and set on the paint only while drawFrontFold draws the mirrored
     * flap.
     */
    private ColorMatrixColorFilter colorFilter;
    private Matrix matrix;
    /**
     * Only indices 0, 1, 3 and 4 are rewritten per frame. The translations stay 0 and index 8
     * stays 1, so drawFrontFold adds the shift around B with pre- and post-translation.
     */
    private final float[] matrixValues = {0, 0, 0, 0, 0, 0, 0, 0, 1.0f};
    
    // 阴影相关
    private int[] shadowColors;
    /**
     * Built by setShadowColors from the data access's shadow colors.
     */
    private GradientDrawable shadowDrawable;
    
    // 渐变效果
    private GradientDrawable gradientFoldLeft, gradientFoldRight;
    /**
     * Each Left/Right pair uses the same colors in opposite directions, so a shade can darken
     * toward either side of the fold.
     */
    private GradientDrawable gradientBackLeft, gradientBackRight;
    private GradientDrawable gradientEdgeLeftRight, gradientEdgeRightLeft;
    private GradientDrawable gradientEdgeTopBottom, gradientEdgeBottomTop;
    
    // 绘制工具(来自数据访问)
    private Paint paint;
    
    // 数据访问
    private ReadViewDataAccess dataAccess;
    
    // 滚动器
    private Scroller scroller;
    
    // 角点
    private int cornerX;
    /**
     * updateEdge sets both: cornerX is the right edge minus the book edge width, and cornerY is 0
     * or viewHeight.
     */
    private int cornerY;
    
    /***
     * 计算所有坐标点
     */
    private void calcPoints() {
        // The size is refreshed first because the boundary correction and the clamps compare
        // against viewWidth and viewHeight.
        onSizeChanged();
        
        // 计算触点关键坐标点
        midX = (touchPoint.x + cornerX) / 2;
        midY = (touchPoint.y + cornerY) / 2;
        // B is where the perpendicular bisector of touch→corner meets the corner's horizontal edge
        // (y = cornerY). F is where it meets x = cornerX. Corner (1000, 2000) and touch (600,
        // 1600) give mid (800, 1800), B.x = 600, F.y = 1600, A.x = 400 and later E.y = 1400. The
        // divisions are by zero when touch shares the corner's x or y. The edgeOffset clamps in
        // onMove and startAnimation keep touch.y off 0 and viewHeight.
        pointB.x = midX - (cornerY - midY) * (cornerY - midY) / (cornerX - midX);
        pointB.y = cornerY;
        pointF.x = cornerX;
        pointF.y = midY - (cornerX - midX) * (cornerX - midX) / (cornerY - midY);
        // A lies beyond B by half of B's distance from the corner, so A is 1.5 times as far from
        // the corner as B is.
        pointA.x = pointB.x - (cornerX - pointB.x) / 2;
        pointA.y = cornerY;
        
        // 校正边界情况
        if (touchPoint.x > 0 && touchPoint.x < viewWidth) {
            if (pointA.x < 0 || pointA.x > viewWidth) {
                if (pointA.x < 0) {
                    pointA.x = viewWidth - pointA.x;
                }
                
                // 重新计算翻折角相关参数
                float foldWidth = Math.abs(cornerX - touchPoint.x);
                float bWidth = viewWidth * foldWidth / pointA.x;
                touchPoint.x = Math.abs(cornerX - bWidth);
                float foldHeight = Math.abs(cornerX - touchPoint.x) * Math.abs(cornerY - touchPoint.y) / foldWidth;
                touchPoint.y = Math.abs(cornerY - foldHeight);
                
                // The midpoint, B, F and A are recomputed from the moved touch with the same
                // formulas. A.y and B.y stay on the corner's edge.
                midX = (touchPoint.x + cornerX) / 2;
                midY = (touchPoint.y + cornerY) / 2;
                pointB.x = midX - (cornerY - midY) * (cornerY - midY) / (cornerX - midX);
                pointB.y = cornerY;
                pointF.x = cornerX;
                pointF.y = midY - (cornerX - midX) * (cornerX - midX) / (cornerY - midY);
                pointA.x = pointB.x - (cornerX - pointB.x) / 2;
            }
        }
        
        // 设置E点
        pointE.x = cornerX;
        // E lies beyond F by half of F's distance from the corner, as A does from B. foldLength is
        // the straight touch-to-corner distance, e.g. 565.7 px for touch (600, 1600) and corner
        // (1000, 2000).
        pointE.y = pointF.y - (cornerY - pointF.y) / 2;
        
        // 计算翻卷长度
        foldLength = (float) Math.hypot(touchPoint.x - cornerX, touchPoint.y - cornerY);
        
        // 计算D点和H点
        pointD = DisplayUtil.getCrossPoint(touchPoint, pointB, pointA, pointE);
        pointH = DisplayUtil.getCrossPoint(touchPoint, pointF, pointA, pointE);
        
        // 处理无效点
        if (Float.compare(Float.NaN, pointD.x) == 0) {
            pointD.x = Float.MAX_VALUE;
        }
        if (Float.compare(Float.NaN, pointD.y) == 0) {
            pointD.y = Float.MAX_VALUE;
        }
        if (Float.compare(Float.NaN, pointH.x) == 0) {
            pointH.x = Float.MAX_VALUE;
        }
        if (Float.compare(Float.NaN, pointH.y) == 0) {
            pointH.y = Float.MAX_VALUE;
        }
        
        // 计算C点和G点(由D,H决定)
        pointC.x = (pointA.x + 2 * pointB.x + pointD.x) / 4;
        pointC.y = (pointA.y + 2 * pointB.y + pointD.y) / 4;
        pointG.x = (pointE.x + 2 * pointF.x + pointH.x) / 4;
        pointG.y = (pointE.y + 2 * pointF.y + pointH.y) / 4;
        
        // 处理C点和G点无效值
        if (Float.compare(Float.NaN, pointC.x) == 0) {
            pointC.x = Float.MAX_VALUE;
        }
        if (Float.compare(Float.NaN, pointC.y) == 0) {
            pointC.y = Float.MAX_VALUE;
        }
        if (Float.compare(Float.NaN, pointG.x) == 0) {
            pointG.x = Float.MAX_VALUE;
        }
        if (Float.compare(Float.NaN, pointG.y) == 0) {
            pointG.y = Float.MAX_VALUE;
        }
        
        // 处理中点无效值
        if (Float.compare(Float.NaN, midX) == 0) {
            midX = Float.MAX_VALUE;
        }
        if (Float.compare(Float.NaN, midY) == 0) {
            midY = Float.MAX_VALUE;
        }
        
        // 处理B点无效值
        if (Float.compare(Float.NaN, pointB.x) == 0) {
            pointB.x = Float.MAX_VALUE;
        }
        if (Float.compare(Float.NaN, pointB.y) == 0) {
            pointB.y = Float.MAX_VALUE;
        }
        
        // 处理F点无效值
        if (Float.compare(Float.NaN, pointF.x) == 0) {
            pointF.x = Float.MAX_VALUE;
        }
        if (Float.compare(Float.NaN, pointF.y) == 0) {
            pointF.y = Float.MAX_VALUE;
        }
        
        // 处理A点无效值
        if (Float.compare(Float.NaN, pointA.x) == 0) {
            pointA.x = Float.MAX_VALUE;
        }
        if (Float.compare(Float.NaN, pointA.y) == 0) {
            pointA.y = Float.MAX_VALUE;
        }
        
        // 处理E点无效值
        if (Float.compare(Float.NaN, pointE.x) == 0) {
            pointE.x = Float.MAX_VALUE;
        }
        if (Float.compare(Float.NaN, pointE.y) == 0) {
            pointE.y = Float.MAX_VALUE;
        }
    }
    
    /**
     * A区域(当前页区域)区域绘制
     *
     * @param canvas 画布
     * @param bitmap 要绘制的页面bitmap
     */
    private void drawClippedBitmap(Canvas canvas, Bitmap bitmap) {
        // A null or recycled bitmap returns here, before clipPath is rebuilt for this frame.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        
        canvas.save();
        // 设置裁剪区域
        clipPath.reset();
        
        // Flat mode is detected by exact float equality. It holds because onMove and
        // startAnimation assign this same expression. The excluded area is then the full-height
        // strip from touch.x to the right edge.
        if (touchPoint.y == viewHeight - edgeOffset) {
            clipPath.moveTo(touchPoint.x, 0);
            clipPath.lineTo(viewWidth, 0);
            clipPath.lineTo(viewWidth, viewHeight);
            clipPath.lineTo(touchPoint.x, viewHeight);
        } else {
            // Otherwise the outline runs from A along the curve through B to D, then to touch and
            // H, along the curve through F to E, and closes through the corner.
            clipPath.moveTo(pointA.x, pointA.y);
            clipPath.quadTo(pointB.x, pointB.y, pointD.x, pointD.y);
            clipPath.lineTo(touchPoint.x, touchPoint.y);
            
            clipPath.lineTo(pointH.x, pointH.y);
            clipPath.quadTo(pointF.x, pointF.y, pointE.x, pointE.y);
            clipPath.lineTo(cornerX, cornerY);
        }
        clipPath.close();
        
        // Subtracting from the full canvas clip leaves everything except the curl outline. clipPath
        // stays in a field because drawBackFold and drawFrontFold intersect with this same shape
        // later in the frame, so this method has to run first.
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
    }
    
    /**
     * 初始化相关效果和矩阵
     */
    private void initFilters() {
        // Creates the reusable paths, the front-flap color filter and the reflection matrix;
        // setDataAccess calls it once.
        clipPath = new Path();
        foldPath = new Path();
        
        colorMatrix = new ColorMatrix();
        // In the 4×5 ColorMatrix layout each RGB channel becomes 0.55·c + 80 and alpha becomes
        // 0.15·a. A black opaque pixel therefore turns grey 80 at 15 % opacity, so the mirrored
        // flap looks pale and see-through.
        float[] colorArray = new float[]{
                0.55f, 0, 0, 0, 80.0f,
                0, 0.55f, 0, 0, 80.0f,
                0, 0, 0.55f, 0, 80.0f,
                0, 0, 0, 0.15f, 0};
        colorMatrix.set(colorArray);
        colorFilter = new ColorMatrixColorFilter(colorMatrix);
        
        float[] edgeColorArray = new float[]{
                0.65f, 0, 0, 0, 90.0f,
                0, 0.65f, 0, 0, 90.0f,
                0, 0, 0.65f, 0, 90.0f,
                0, 0, 0, 0.25f, 0};
        colorMatrix.set(edgeColorArray);
        
        matrix = new Matrix();
    }
    
    /**
     * 设置渐变效果
     *
     * @param simulationTheme 当前主题
     * @param isNight         是否夜间模式
     */
    private void setupGradients(String simulationTheme, boolean isNight) {
        // The dark palette is chosen in night mode or for any of the three named themes, compared
        // exactly; any other string, including null, gets the lighter palette unless isNight is
        // set.
        int[] colorsFoldLeft;
        int[] colorsBackLeft;
        int[] colorsEdge;
        
        if ("yamazong".equals(simulationTheme) || "feicuilv".equals(simulationTheme) || "shazhi".equals(simulationTheme) || isNight) {
            // 夜间或特殊主题
            colorsFoldLeft = new int[]{0x1E1E1E, 0xB01E1E1E};
            colorsBackLeft = new int[]{0xFF242424, 0x242424};
            colorsEdge = new int[]{0x7A1E1E1E, 0x1E1E1E};
        } else {
            // 日间主题
            colorsFoldLeft = new int[]{0x6E6E6E, 0xB06E6E6E};
            colorsBackLeft = new int[]{0xFF6E6E6E, 0x6E6E6E};
            colorsEdge = new int[]{0x7A6E6E6E, 0x6E6E6E};
        }
        
        // 折叠区域渐变
        gradientFoldLeft = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colorsFoldLeft);
        gradientFoldLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientFoldRight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colorsFoldLeft);
        gradientFoldRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        
        // 背面渐变
        gradientBackLeft = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colorsBackLeft);
        gradientBackLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientBackRight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colorsBackLeft);
        gradientBackRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        
        // 边缘渐变
        gradientEdgeLeftRight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colorsEdge);
        gradientEdgeLeftRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientEdgeRightLeft = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colorsEdge);
        gradientEdgeRightLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientEdgeTopBottom = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorsEdge);
        gradientEdgeTopBottom.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientEdgeBottomTop = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colorsEdge);
        gradientEdgeBottomTop.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }
    
    /**
     * 根据垂直坐标更新角
     */
    private void updateEdge(float startY) {
        // The corner is at the top when startY is at or above mid-height. On a 2000 px view,
        // startY 1000 picks the top and 1001 the bottom, and the flat-mode value viewHeight −
        // edgeOffset always picks the bottom.
        cornerX = viewWidth - dataAccess.getBookEdgeWidth();
        if (startY <= viewHeight / 2f) {
            cornerY = 0;
            isTopHalf = true;
        } else {
            cornerY = viewHeight;
            isTopHalf = false;
        }
    }
    
    /***
     * 背部绘制
     */
    private void drawBackFold(Canvas canvas, Bitmap bitmap) {
        // Paints the page revealed under the curl, limited to the curl outline in clipPath and to
        // the strip A–C–G–E–corner, then lays a gradient shade along A.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // atan2 takes the x difference first here. For corner (1000, 2000), B.x 600 and F.y 1600
        // this gives atan2(−400, −400) = −135°. The canvas is later turned by this angle around A
        // so the axis-aligned shade rectangle is drawn at that slant.
        rotateDegrees = (float) Math.toDegrees(Math.atan2(pointB.x - cornerX, pointF.y - cornerY));
        float left, right;
        GradientDrawable backShadow = null;
        
        // A top corner extends the shade a quarter of foldLength to the right of A, and a bottom
        // corner extends it the same distance to the left.
        if (isTopHalf) {
            left = pointA.x;
            right = pointA.x + foldLength / 4;
            backShadow = gradientBackRight;
        } else {
            left = pointA.x - foldLength / 4;
            right = pointA.x;
            backShadow = gradientBackLeft;
        }
        
        // 设置背部区域
        foldPath.reset();
        // In flat mode the strip starts beyond A by a third of A's distance from touch, truncated
        // to whole pixels. With A.x 500 and touch.x 300, right = (int)(501 + 201/3) = 568, so the
        // strip covers x 568 to viewWidth.
        if (touchPoint.y == viewHeight - edgeOffset) {
            right = (int) (pointA.x + 1 + (pointA.x + 1 - touchPoint.x) / 3);
            foldPath.moveTo(right, 0);
            foldPath.lineTo(right, viewHeight);
            foldPath.lineTo(viewWidth, viewHeight);
            foldPath.lineTo(viewWidth, 0);
        } else {
            foldPath.moveTo(pointA.x, pointA.y);
            foldPath.lineTo(pointC.x, pointC.y);
            foldPath.lineTo(pointG.x, pointG.y);
            foldPath.lineTo(pointE.x, pointE.y);
            foldPath.lineTo(cornerX, cornerY);
        }
        foldPath.close();
        
        canvas.save();
        // If applying the clips throws, the view switches to a software layer and the same two
        // clips are applied again on this canvas; a second failure propagates.
        try {
            canvas.clipPath(clipPath);
            canvas.clipPath(foldPath, Region.Op.INTERSECT);
        } catch (Exception e) {
            e.printStackTrace();
            dataAccess.setViewLayerType(View.LAYER_TYPE_SOFTWARE);
            canvas.clipPath(clipPath);
            canvas.clipPath(foldPath, Region.Op.INTERSECT);
        }
        
        // The whole bitmap is drawn at the origin, and only the clip decides which part shows.
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.rotate(rotateDegrees, pointA.x, pointA.y);
        backShadow.setBounds((int) left, (int) pointA.y, (int) right, (int) (pointA.y + shadowSize));
        backShadow.draw(canvas);
        canvas.restore();
    }
    
    /***
     * 正面展开部分绘制
     */
    private void drawFrontFold(Canvas canvas, boolean turnLeft, Bitmap bitmap) {
        // Paints the curled-over flap: the same page mirrored across the fold line B–F and tinted
        // by colorFilter, inside the curl outline and the region G–C–D–touch–H, followed by a
        // shade along A.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The shade width is half of the smaller of |A.x − B.x| and |E.y − F.y|. With A.x 400, B.x
        // 600, E.y 1400 and F.y 1600 it is 100 px, and it is widened by 1 px on each side.
        float rightOrLeft = Math.abs((pointA.x + pointB.x) / 2 - pointB.x);
        float bottomOrTop = Math.abs((pointE.y + pointF.y) / 2 - pointF.y);
        float foldWidth = Math.min(rightOrLeft, bottomOrTop);
        float left, right;
        GradientDrawable frontShadow = null;
        
        if (isTopHalf) {
            left = pointA.x - 1;
            right = pointA.x + foldWidth + 1;
            frontShadow = gradientFoldRight;
        } else {
            left = pointA.x - foldWidth - 1;
            right = pointA.x + 1;
            frontShadow = gradientFoldLeft;
        }
        
        // 设置正面区域
        foldPath.reset();
        // Flat mode uses the strip from touch.x to the same right bound that drawBackFold
        // computes, so the front and back strips meet at that bound.
        if (touchPoint.y == viewHeight - edgeOffset) {
            foldPath.moveTo(touchPoint.x, 0);
            foldPath.lineTo(touchPoint.x, viewHeight);
            right = (int) (pointA.x + 1 + (pointA.x + 1 - touchPoint.x) / 3);
            foldPath.lineTo(right, viewHeight);
            foldPath.lineTo(right, 0);
        } else {
            foldPath.moveTo(pointG.x, pointG.y);
            foldPath.lineTo(pointC.x, pointC.y);
            foldPath.lineTo(pointD.x, pointD.y);
            foldPath.lineTo(touchPoint.x, touchPoint.y);
            foldPath.lineTo(pointH.x, pointH.y);
        }
        foldPath.close();
        
        canvas.save();
        try {
            canvas.clipPath(clipPath);
            canvas.clipPath(foldPath, Region.Op.INTERSECT);
        } catch (Exception e) {
            e.printStackTrace();
            dataAccess.setViewLayerType(View.LAYER_TYPE_SOFTWARE);
            canvas.clipPath(clipPath);
            canvas.clipPath(foldPath, Region.Op.INTERSECT);
        }
        
        // 正面翻转矩阵处理
        float dis = (float) Math.hypot(cornerX - pointB.x, pointF.y - cornerY);
        float cosA = (cornerX - pointB.x) / dis;
        float sinA = (pointF.y - cornerY) / dis;
        matrixValues[0] = 1 - 2 * sinA * sinA;
        matrixValues[1] = 2 * sinA * cosA;
        matrixValues[3] = matrixValues[1];
        matrixValues[4] = 1 - 2 * cosA * cosA;
        
        matrix.setValues(matrixValues);
        // B is moved to the origin before the reflection and back after it, so B stays fixed.
        matrix.preTranslate(-pointB.x, -pointB.y);
        matrix.postTranslate(pointB.x, pointB.y);
        
        // The paint comes from the data access, so the filter is set only for this draw and
        // cleared right after it.
        paint.setColorFilter(colorFilter);
        canvas.drawBitmap(bitmap, matrix, paint);
        paint.setColorFilter(null);
        canvas.rotate(rotateDegrees, pointA.x, pointA.y);
        frontShadow.setBounds((int) left, (int) pointA.y, (int) right, (int) (pointA.y + shadowSize));
        frontShadow.draw(canvas);
        canvas.restore();
    }
    
    /**
     * 折面阴影绘制
     */
    private void drawFoldShadow(Canvas canvas) {
        // Draws only in flat mode: a 20 px shade beside A, rotated like the other shades and
        // shifted sideways. For a top corner with A.x 500 and touch.x 300, left 500 and right 520
        // give a shift of 520 − 300 + 20 − 2 = 238 px.
        if (touchPoint.y == viewHeight - edgeOffset) {
            canvas.save();
            canvas.rotate(rotateDegrees, pointA.x, pointA.y);
            int left, right;
            GradientDrawable frontShadow = null;
            
            if (isTopHalf) {
                left = (int) pointA.x;
                right = (int) (pointA.x + 20);
                frontShadow = gradientFoldRight;
            } else {
                left = (int) (pointA.x - 20);
                right = (int) (pointA.x + 1);
                frontShadow = gradientFoldLeft;
            }
            
            canvas.translate(right - touchPoint.x + (right - left) - 2, 0);
            frontShadow.setBounds(left, (int) pointA.y, right, (int) (pointA.y + shadowSize));
            frontShadow.draw(canvas);
            canvas.restore();
        }
    }
    
    /**
     * 阴影颜色设置
     */
    private void setShadowColors(int[] argbColors) {
        // Keeps the given colors and builds a dithered left-to-right gradient from them;
        // setDataAccess calls it once.
        shadowColors = argbColors;
        shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, shadowColors);
        shadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        shadowDrawable.setDither(true);
    }
    
    /**
     * 滚动动画启动
     */
    private void startScrollAnimation(boolean isCancel) {
        // Starts the scroller from touchPoint, truncated to int, over a distance chosen by
        // direction and isCancel. It also rewrites the direction field.
        direction = dataAccess.getDirection();
        int moveX;
        int moveY;
        
        if (direction == ReadView.DIRECTION_NEXT) {
            if (viewHeight - touchPoint.y > 0.01f) {
                // For DIRECTION_NEXT with touch above the bottom row, the scroll may start from where
                // lines B–D and F–H cross. This happens only if that point is on the page, every
                // curve point is non-negative, and neither the crossing nor touch has equal
                // rounded x and y.
                PointF bottomCorner = DisplayUtil.getCrossPoint(pointB, pointD, pointF, pointH);
                if (bottomCorner.x >= 0 && bottomCorner.x <= viewWidth &&
                        bottomCorner.y >= 0 && bottomCorner.y <= viewHeight - edgeOffset) {
                    if (pointB.x >= 0 && pointB.y >= 0 && pointF.x >= 0 && pointF.y >= 0 &&
                            pointD.x >= 0 && pointD.y >= 0 && pointH.x >= 0 && pointH.y >= 0) {
                        int bottomCornerXRound = Math.round(bottomCorner.x);
                        int bottomCornerYRound = Math.round(bottomCorner.y);
                        int touchPointXRound = Math.round(touchPoint.x);
                        int touchPointYRound = Math.round(touchPoint.y);
                        
                        if (bottomCornerXRound != bottomCornerYRound && touchPointXRound != touchPointYRound) {
                            touchPoint.set(bottomCorner);
                        }
                    }
                }
            }
        }
        
        // Cancel runs the turn backwards. A DIRECTION_NEXT drag ends at x = 1.2·viewWidth and any
        // other at x = −viewWidth, with the local direction flipped to match. moveY returns to the
        // corner row.
        if (isCancel) {
            if (direction == ReadView.DIRECTION_NEXT) {
                moveX = (int) (viewWidth * 1.2d - touchPoint.x);
                moveY = (int) (cornerY - touchPoint.y);
                direction = ReadView.DIRECTION_PREVIOUS;
            } else {
                moveX = -(int) (viewWidth + touchPoint.x);
                moveY = (int) (cornerY - touchPoint.y);
                direction = ReadView.DIRECTION_NEXT;
            }
        } else {
            // A completed DIRECTION_NEXT turn ends at x = −viewWidth and any other turn ends at x
            // = 1.2·viewWidth, and y ends edgeOffset inside the corner's edge. With viewWidth
            // 1000, viewHeight 2000 and touch (600, 1500) on a bottom corner, moveX = −1600 and
            // moveY = (int) 499.99 = 499.
            if (direction == ReadView.DIRECTION_NEXT) {
                moveX = -(int) (viewWidth + touchPoint.x);
            } else {
                moveX = (int) (viewWidth * 1.2f - touchPoint.x);
            }
            if (cornerY > 0) {
                moveY = (int) (viewHeight - touchPoint.y - edgeOffset);
            } else {
                moveY = (int) (edgeOffset - touchPoint.y);
            }
        }
        // Leftward scrolls (negative moveX) run 500 ms and all others run 600 ms.
        int duration = moveX < 0 ? 500 : 600;
        scroller.startScroll((int) touchPoint.x, (int) touchPoint.y, moveX, moveY, duration);
    }
    
    public PageTurn3D(Context context) {
        super(context);
    }
    
    /**
     * Scroller.abortAnimation jumps the scroller to its final position. B, D, F and H are then
     * zeroed until calcPoints rebuilds them on the next draw.
     */
    @Override
    public void stopAnimation() {
        if (scroller != null && !scroller.isFinished()) {
            scroller.abortAnimation();
            pointB.set(0, 0);
            pointD.set(0, 0);
            pointF.set(0, 0);
            pointH.set(0, 0);
        }
    }
    
    /**
     * Draws the current page flat at the origin with no curl. It returns without drawing before
     * setDataAccess has run or when the bitmap is missing or recycled.
     */
    @Override
    public void drawCurrentPage(Canvas canvas) {
        Logger.log(LOG_CONFIG, "---PageTurn3D----drawCurrentPage");
        
        if (dataAccess == null || dataAccess.getCurrentBitmap() == null || dataAccess.getCurrentBitmap().isRecycled()) {
            return;
        }
        
        canvas.drawBitmap(dataAccess.getCurrentBitmap(), 0, 0, null);
    }
    
    /**
     * The previous page is the base outside the curl and the mirrored flap, and the current page
     * shows under the curl. The call order is fixed because drawClippedBitmap builds clipPath and
     * drawBackFold sets rotateDegrees before the last two steps use them.
     */
    @Override
    public void drawPrePage(Canvas canvas) {
        Logger.log(LOG_CONFIG, "---PageTurn3D----drawPrePage");
        calcPoints();
        drawClippedBitmap(canvas, dataAccess.getPreBitmap());
        drawBackFold(canvas, dataAccess.getCurrentBitmap());
        drawFoldShadow(canvas);
        drawFrontFold(canvas, false, dataAccess.getPreBitmap());
    }
    
    /**
     * calcPoints calls this on every frame, so the geometry always uses the data access's current
     * size.
     */
    @Override
    public void onSizeChanged() {
        viewWidth = dataAccess.getViewWidth();
        viewHeight = dataAccess.getViewHeight();
    }
    
    /**
     * Takes the data access's touch point for this drag and picks the corner. It then keeps touch
     * inside the page and off the rows y 0 and viewHeight, and in flat mode it pins touch to the
     * bottom row.
     */
    @Override
    public void onMove() {
        float moveX = dataAccess.getMoveX();
        float downY = dataAccess.getDownY();
        int direction = dataAccess.getDirection();
        
        // Flat mode pins touch.y to viewHeight − edgeOffset with the corner at the bottom. It
        // applies to DIRECTION_PREVIOUS, and to DIRECTION_NEXT when the press began between topRatio and
        // bottomRatio of the height (750–1250 on a 2000 px view).
        float adjustedDownY = downY >= viewHeight ? viewHeight - edgeOffset : downY;
        if (direction == ReadView.DIRECTION_PREVIOUS) {
            adjustedDownY = viewHeight - edgeOffset;
        } else if (direction == ReadView.DIRECTION_NEXT) {
            if (downY > viewHeight * topRatio && downY < viewHeight * bottomRatio) {
                adjustedDownY = viewHeight - edgeOffset;
            }
        }
        
        updateEdge(adjustedDownY);
        touchPoint = dataAccess.getTouchPoint();
        
        // Overflow on the right becomes viewWidth − 1 and a non-positive x becomes edgeOffset;
        // with a zero book edge width, touch.x therefore never equals cornerX.
        if (touchPoint.x >= viewWidth) {
            touchPoint.x = viewWidth - 1;
        } else if (touchPoint.x <= 0) {
            touchPoint.x = edgeOffset;
        }
        
        // A y at or past the bottom, or exactly viewHeight − 1, becomes the flat-mode value, and a
        // y at or above the top becomes edgeOffset.
        if (touchPoint.y >= viewHeight || touchPoint.y == viewHeight - 1) {
            touchPoint.y = viewHeight - edgeOffset;
        } else if (touchPoint.y <= 0) {
            touchPoint.y = edgeOffset;
        }
        
        boolean shouldComplete = false;
        if (direction == ReadView.DIRECTION_PREVIOUS ||
                (direction == ReadView.DIRECTION_NEXT && downY > viewHeight * topRatio && downY < viewHeight * bottomRatio)) {
            shouldComplete = true;
        }
        
        if (shouldComplete) {
            if (direction == ReadView.DIRECTION_PREVIOUS) {
                // DIRECTION_PREVIOUS shifts touch left by a third of the distance from moveX to the right
                // edge. With viewWidth 1000 and moveX 700, it moves 100 px.
                touchPoint.x -= (viewWidth - moveX) / 3;
                if (touchPoint.x >= viewWidth) {
                    touchPoint.x = viewWidth;
                }
            }
            touchPoint.y = viewHeight - edgeOffset;
        }
    }
    
    /**
     * Prepares touchPoint for the release, starts the scroller from it, and finally parks it at
     * the corner. The flag passed to startScrollAnimation is dataAccess.isTurnCanceled(); the
     * cancel argument only picks the adjustment branch here.
     */
    @Override
    public void startAnimation(boolean cancel) {
        touchPoint = dataAccess.getTouchPoint();
        float downY = dataAccess.getDownY();
        int direction = dataAccess.getDirection();
        
        if (touchPoint.y >= viewHeight) {
            touchPoint.y = viewHeight - edgeOffset;
        }
        
        boolean needAdjust = direction == ReadView.DIRECTION_PREVIOUS ||
                (direction == ReadView.DIRECTION_NEXT && downY > viewHeight * topRatio && downY < viewHeight * bottomRatio);
        // The cancel branch does not call updateEdge, so cornerY from the last onMove
        // sets the vertical target.
        if (cancel) {
            if (needAdjust) {
                if (direction == ReadView.DIRECTION_PREVIOUS) {
                    touchPoint.x -= (viewWidth - dataAccess.getMoveX()) / 3;
                }
                touchPoint.y = viewHeight - edgeOffset;
            }
        } else {
            // As in onMove, the corner is chosen from the press point, pushed to the bottom row in
            // flat mode.
            float adjustedDownY = downY >= viewHeight ? viewHeight - edgeOffset : downY;
            if (direction == ReadView.DIRECTION_PREVIOUS) {
                adjustedDownY = viewHeight - edgeOffset;
            } else if (direction == ReadView.DIRECTION_NEXT) {
                if (downY > viewHeight * topRatio && downY < viewHeight * bottomRatio) {
                    adjustedDownY = viewHeight - edgeOffset;
                }
            }
            updateEdge(adjustedDownY);
            
            if (needAdjust) {
                if (direction == ReadView.DIRECTION_PREVIOUS) {
                    // A completed flat turn starts DIRECTION_PREVIOUS from the left edge and a
                    // middle-band DIRECTION_NEXT from the right edge.
                    touchPoint.x = 0;
                } else if (direction == ReadView.DIRECTION_NEXT) {
                    if (downY > viewHeight * topRatio && downY < viewHeight * bottomRatio) {
                        touchPoint.x = viewWidth;
                    }
                }
                touchPoint.y = viewHeight - edgeOffset;
            }
        }
        
        // Any running fling is stopped before the scroller receives its new start.
        dataAccess.getFlingRunnable().stop();
        startScrollAnimation(dataAccess.isTurnCanceled());
        
        // The scroller has already taken its start from touchPoint. Only now is touchPoint moved
        // to the corner, nudged off the 0 and viewHeight rows as in onMove.
        touchPoint.x = cornerX;
        touchPoint.y = cornerY;
        
        if (touchPoint.y >= viewHeight) {
            touchPoint.y = viewHeight - edgeOffset;
        } else if (touchPoint.y <= 0) {
            touchPoint.y = edgeOffset + touchPoint.y;
        }
    }
    
    /**
     * Same sequence as drawPrePage, except that the current page is the base and the flap and the
     * next page shows under the curl.
     */
    @Override
    public void drawNextPage(Canvas canvas) {
        Logger.log(LOG_CONFIG, "---PageTurn3D----drawNextPage");
        calcPoints();
        drawClippedBitmap(canvas, dataAccess.getCurrentBitmap());
        drawBackFold(canvas, dataAccess.getNextBitmap());
        drawFoldShadow(canvas);
        drawFrontFold(canvas, true, dataAccess.getCurrentBitmap());
    }
    
    /**
     * Returns the data access's current page bitmap regardless of rectF.
     */
    @Override
    public Bitmap getCurrentBitmap(RectF rectF) {
        return dataAccess.getCurrentBitmap();
    }
    
    /**
     * Must run before any other call: it caches the paint, touch point, direction and scroller,
     * reads the size, and builds the shadow drawable, filters and gradients. cornerX starts at the
     * full width until updateEdge applies the book edge inset.
     */
    @Override
    public void setDataAccess(ReadViewDataAccess dataAccess) {
        this.dataAccess = dataAccess;
        paint = dataAccess.getPaint();
        touchPoint = dataAccess.getTouchPoint();
        direction = dataAccess.getDirection();
        
        onSizeChanged();
        cornerX = viewWidth;
        shadowSize = (float) Math.hypot(cornerX, viewHeight);
        scroller = dataAccess.getScroller();
        setShadowColors(dataAccess.getShadowColor());
        initFilters();
        setupGradients(dataAccess.getCurrentSimulationTheme(), dataAccess.isNightMode());
    }
}
