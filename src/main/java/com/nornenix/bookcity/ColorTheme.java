/*
 * Mutable holder for a style name and six integer colours that callers set and read through
 * accessors. No method checks or converts the values, and nothing here reads one colour from
 * another. A theme that was never configured reports the same default for every colour.
 */
package com.nornenix.bookcity;

public class ColorTheme {

    /**
     * Has no default, so it is null until setStyleName is called.
     */
    private String styleName;

    /**
     * All six colours start at the same value, 0xFF999999, and keep it until their setter is
     * called.
     */
    private int textColor = 0xFF999999;

    private int backgroundColor = 0xFF999999;

    private int borderColor = 0xFF999999;

    private int pressedColor = 0xFF999999;

    private int selectedColor = 0xFF999999;

    private int normalColor = 0xFF999999;

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public int getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public int getBackgroundColor() {
        return selectedColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.selectedColor = backgroundColor;
    }

    public int getSelectedColor() {
        return backgroundColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.backgroundColor = selectedColor;
    }

    public int getPressedColor() {
        return pressedColor;
    }

    public void setPressedColor(int pressedColor) {
        this.pressedColor = pressedColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }
}
