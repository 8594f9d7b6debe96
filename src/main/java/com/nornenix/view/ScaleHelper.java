/*
 * Maps sizes from a fixed design canvas onto the real screen by multiplying by screen-to-design
 * ratios, then writes the results into a view's layout parameters. The constructor reads the
 * display metrics through AppGlobals' context and fixes scaleX and scaleY. applyLayoutInfo and
 * applyLayoutInfoList copy a LayoutInfo into shared fields, scale them, and let applyLayoutParams
 * build or update Relative, Linear or Frame params from those fields. Each call overwrites the
 * same fields before applying them, so one instance handles one view at a time.
 */
package com.nornenix.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nornenix.app.AppGlobals;

import java.util.List;

public class ScaleHelper {

    /**
     * 160, the baseline density; dividing it by the device dpi gives densityScale, which scaleFont
     * uses.
     */
    public static final float dimBackground=DisplayMetrics.DENSITY_DEFAULT;

    private final int wrapContent = -2;
    private final int matchParent = -1;

    /**
     * Copied from LayoutInfo's non-final statics when the instance is created: -1 selects
     * RelativeLayout params and -2 LinearLayout params.
     */
    private final int relativeType = LayoutInfo.MATCH_PARENT;
    private final int linearType = LayoutInfo.WRAP_CONTENT;

    private float densityScale;
    private float densityDpi;

    public float screenWidth, screenHeight;
    public float designWidth, designHeight;

    private float scaleX, scaleY;
    private float scaledMarginLeft, scaledMarginRight, scaledMarginBottom;
    private float marginTop, scaledMarginTop;
    private float weight, rawWeight;
    private float rawHeight, rawMarginRight;
    private float resultLocation;
    private float rawMarginLeft, scaledHeight;

    private float rootLocation;
    private float resultWidth;

    private View targetView;
    private int layoutType;

    /**
     * Reuses the view's existing params when present, which must already be of the chosen class or
     * the cast throws ClassCastException. A layoutType other than -1, -2 or -3 leaves the view
     * unchanged. Sizes and margins are truncated to int here, so 337.5 becomes 337.
     */
    private void applyLayoutParams() {
        if (layoutType == relativeType) {
            RelativeLayout.LayoutParams layoutParams;
            if (targetView.getLayoutParams() == null)
                layoutParams = new RelativeLayout.LayoutParams((int) resultWidth, (int) scaledHeight);
            else
                layoutParams = (RelativeLayout.LayoutParams) targetView.getLayoutParams();

            layoutParams.width = (int) resultWidth;
            layoutParams.height = (int) scaledHeight;

            layoutParams.setMargins((int) scaledMarginLeft, (int) scaledMarginTop, (int) scaledMarginRight, (int) scaledMarginBottom);
            targetView.setLayoutParams(layoutParams);
        }else if (layoutType == linearType) {
            LinearLayout.LayoutParams layoutParams;
            if (targetView.getLayoutParams() == null)
                layoutParams = new LinearLayout.LayoutParams((int) resultWidth, (int) scaledHeight);
            else
                layoutParams = (LinearLayout.LayoutParams) targetView.getLayoutParams();

            layoutParams.width = (int) resultWidth;
            layoutParams.height = (int) scaledHeight;
            // Skipped for the -1 default so an existing weight is kept.
            if (weight != -1)
                layoutParams.weight = weight;

            layoutParams.setMargins((int) scaledMarginLeft, (int) scaledMarginTop, (int) scaledMarginRight, (int) scaledMarginBottom);
            targetView.setLayoutParams(layoutParams);
        }else if(layoutType==-3){
            FrameLayout.LayoutParams layoutParams;
            if (targetView.getLayoutParams() == null)
                layoutParams = new FrameLayout.LayoutParams((int) resultWidth, (int) scaledHeight);
            else
                layoutParams = (FrameLayout.LayoutParams) targetView.getLayoutParams();

            layoutParams.width = (int) resultWidth;
            layoutParams.height = (int) scaledHeight;

            layoutParams.setMargins((int) scaledMarginLeft, (int) scaledMarginTop, (int) scaledMarginRight, (int) scaledMarginBottom);
            targetView.setLayoutParams(layoutParams);
        }
    }

    private void readScreenMetrics() {
        WindowManager wm = (WindowManager) AppGlobals.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics DM = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(DM);

        screenWidth = DM.widthPixels;
        screenHeight = DM.heightPixels;
        densityDpi = DM.densityDpi;

        // Example: at 480 dpi this is 160/480, about 0.333.
        densityScale = dimBackground / densityDpi;
    }


    private void computeScaledSize() {

        // -2 and -1 are kept as they are so they still mean WRAP_CONTENT and MATCH_PARENT; any
        // other value is scaled, e.g. 100 design units at scaleX 3.375 give 337.5 pixels.
        if (rootLocation != wrapContent && rootLocation != matchParent)
            resultWidth = rootLocation * scaleX;
        else resultWidth = rootLocation;

        if (rawHeight != wrapContent && rawHeight != matchParent)
            scaledHeight = rawHeight * scaleY;
        else scaledHeight = rawHeight;

    }

    /**
     * 初始化参数
     *
     * @param designWidth  设计的宽度
     * @param designHeight 设计的高度
     */
    public ScaleHelper(float designWidth, float designHeight) {
        // Must run before the ratios below, which divide the screen pixels it sets. Example: a
        // 1080-pixel-wide screen and a 320 design width give scaleX 3.375; a zero design size
        // gives an infinite factor.
        readScreenMetrics();

        this.designHeight = designHeight;
        this.designWidth = designWidth;

        scaleX = screenWidth / designWidth;
        scaleY = screenHeight / designHeight;

    }


    public float scaleHeight(float height) {
        return height * scaleY;
    }

    /**
     * Divides by the ratio and truncates, so 100 pixels at scaleY 3.375 give 29 design units.
     */
    public int unscaleHeight(int height) {
        return (int) (height / scaleY);
    }

    public int unscaleWidth(int width) {
        return (int) (width / scaleX);
    }

    public void applyLayoutInfo(LayoutInfo layoutInfo) {
        this.targetView = layoutInfo.getView();

        this.rootLocation = layoutInfo.getX();
        this.rawHeight = layoutInfo.getY();
        this.resultLocation = layoutInfo.getWidth();
        this.rawMarginLeft = layoutInfo.getHeight();
        this.marginTop = layoutInfo.getMarginTop();
        this.rawMarginRight = layoutInfo.getMarginRight();
        this.rawWeight = layoutInfo.getWeight();

        computeScaledSize();

        // Left and right margins follow scaleX and top and bottom margins follow scaleY.
        scaledMarginLeft = resultLocation * scaleX;
        scaledMarginTop = rawMarginLeft * scaleY;
        scaledMarginRight = marginTop * scaleX;
        scaledMarginBottom = rawMarginRight * scaleY;

        weight = rawWeight;
        // Set before applyLayoutParams, which picks the params class from it.
        this.layoutType = layoutInfo.getLayoutType();
        applyLayoutParams();
    }

    public float getScreenWidth() {
        // Queries the display again instead of returning the stored screenWidth, so the result can
        // differ from it if the display changed since construction.
        WindowManager wm = (WindowManager) AppGlobals.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics DM = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(DM);
        return DM.widthPixels;
    }

    public void applyLayoutInfoList(List<LayoutInfo> layoutInfoList) {

        // Each entry goes through the same steps as applyLayoutInfo, in list order, overwriting
        // the shared fields before its own params are applied.
        for (int i = 0; i < layoutInfoList.size(); i++) {
            this.targetView = layoutInfoList.get(i).getView();

            this.rootLocation = layoutInfoList.get(i).getX();
            this.rawHeight = layoutInfoList.get(i).getY();
            this.resultLocation = layoutInfoList.get(i).getWidth();
            this.rawMarginLeft = layoutInfoList.get(i).getHeight();
            this.marginTop = layoutInfoList.get(i).getMarginTop();
            this.rawMarginRight = layoutInfoList.get(i).getMarginRight();
            this.rawWeight = layoutInfoList.get(i).getWeight();

            computeScaledSize();

            scaledMarginLeft = resultLocation * scaleX;
            scaledMarginTop = rawMarginLeft * scaleY;
            scaledMarginRight = marginTop * scaleX;
            scaledMarginBottom = rawMarginRight * scaleY;

            weight = rawWeight;
            this.layoutType = layoutInfoList.get(i).getLayoutType();
            applyLayoutParams();

        }

    }

    /**
     * Truncates toward zero: 10 at scaleX 3.375 gives 33.
     */
    public int scaleWidth(int width) {
        return (int) (width * scaleX);
    }

    public float unscaleHeight(float height) {
        return height / scaleY;
    }

    public float unscaleWidth(float width) {
        return width / scaleX;
    }

    public float scaleWidth(float width) {
        return width * scaleX;
    }

    public int scaleWidthInt(int width) {
        return (int) (width * scaleX);
    }

    public int scaleFont(int size) {
        // Scales by width and then by densityScale: 16 at scaleX 3.375 on a 480 dpi screen gives
        // 16 × 3.375 × 0.333 = 18.
        return (int) (size * scaleX * densityScale);
    }

    /**
     * Like getScreenWidth, reads fresh metrics rather than the stored screenHeight.
     */
    public float getScreenHeight() {
        WindowManager wm = (WindowManager) AppGlobals.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics DM = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(DM);
        return DM.heightPixels;
    }
}
