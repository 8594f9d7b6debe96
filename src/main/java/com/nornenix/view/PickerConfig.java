package com.nornenix.view;

import android.content.res.Resources;

/**
 * Holds no ScaleHelper until setSize or build is called. Every delegating method throws
 * NullPointerException before that.
 */
public class PickerConfig {

    private ScaleHelper scaleHelper;

    // Default design size
    private int width = 320;
    private int height = 480;

    /**
     * You can set the design size in this method.
     * @param width The design width of UI
     * @param height The design height of UI
     * @return PickerConfig instance.
     */
    public PickerConfig setSize(int width, int height) {
        this.width = width;
        this.height = height;
        scaleHelper = new ScaleHelper(width, height);
        return this;
    }

    /**
     * Uses the 320 x 480 default unless setSize ran first. After setSize it rebuilds a helper for
     * the same size.
     */
    public PickerConfig build() {
        scaleHelper = new ScaleHelper(width, height);
        return this;
    }

    /**
     * calculate height in proportion
     * @param width The width value of design UI.
     * @param pickerWidth The default picker width
     * @param pickerHeight The default picker height
     * @return The height in proportion
     */
    public float ratioHeight(float width, float pickerWidth, float pickerHeight) {
        // Converts a design width to screen pixels, applies the picker's aspect ratio, then
        // converts back to design height units. Example: design 320x480 on a 720x1280 screen,
        // ratioHeight(90, 90, 115) gives 202.5 px wide, 258.75 px high, about 97 design units.
        return unscaleHeight(scaleWidth(width) * pickerHeight / pickerWidth);
    }

    /**
     * calculate width in proportion
     * @param height The height value of design UI.
     * @param pickerWidth The default picker width
     * @param pickerHeight The default picker height
     * @return The width in proportion
     */
    public float ratioWidth(float height, float pickerWidth, float pickerHeight){
        return unscaleWidth(scaleHeight(height) * pickerWidth / pickerHeight);
    }

    public float toHeight(float width) {
        // Same as ratioHeight(width, 90, 115).
        return unscaleHeight(scaleWidth(width) * 115 / 90);
    }

    public float toWidth(float height) {
        // Same as ratioWidth(height, 90, 115).
        return unscaleWidth(scaleHeight(height) * 90 / 115);
    }

    public int scaleWidth(int width) {
        return scaleHelper.scaleWidth(width);
    }

    public float scaleWidth(float width) {
        return scaleHelper.scaleWidth(width);
    }

    public float scaleHeight(float height) {
        return scaleHelper.scaleHeight(height);
    }

    public int scaleWidthInt(int width) {
        return scaleHelper.scaleWidthInt(width);
    }

    public int scaleFont(int size) {
        return scaleHelper.scaleFont(size);
    }

    public int unscaleHeight(int height) {
        return scaleHelper.unscaleHeight(height);
    }

    public int unscaleWidth(int width) {
        return scaleHelper.unscaleWidth(width);
    }

    public float unscaleHeight(float height) {
        return scaleHelper.unscaleHeight(height);
    }

    public float unscaleWidth(float width) {
        return scaleHelper.unscaleWidth(width);
    }

    /**
     * Converts dp to pixels with the screen's density.
     */
    public int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public float getScreenHeight() {
        return scaleHelper.getScreenHeight();
    }

    public float getScreenWidth() {
        return scaleHelper.getScreenWidth();
    }

    public void applyLayoutInfo(LayoutInfo layoutInfo) {
        scaleHelper.applyLayoutInfo(layoutInfo);
    }
}
