/*
 * Holds one view with the numbers ScaleHelper turns into its layout parameters: x, y, width,
 * height, two margins, an optional weight and a layout type. ScaleHelper.applyLayoutInfo reads x
 * as the view's width, y as its height, width as the left margin, height as the top margin,
 * marginTop as the right margin and marginRight as the bottom margin, all in design units. The
 * constructors differ only in whether they fill the margins and the weight; anything left out
 * stays 0, or -1 for the weight.
 */
package com.nornenix.view;

import android.view.View;

public class LayoutInfo {

    /**
     * These values serve as size sentinels that ScaleHelper passes through unscaled, and as layout
     * type selectors: MATCH_PARENT picks RelativeLayout params, WRAP_CONTENT LinearLayout params
     * and FRAME FrameLayout params.
     */
    public static int WRAP_CONTENT=-2;
    public static int MATCH_PARENT=-1;
    public static int FRAME=-3;

    private int layoutType;

    private View view;
    private float x,y,
    height,
    width,
    marginTop,
    marginRight;

    /**
     * -1 marks no weight; ScaleHelper then leaves a LinearLayout weight as it is.
     */
    private float weight=-1;

    public LayoutInfo(View view,float x,float y,float width,float height,int layoutType){
        this.view=view;
        this.x=x;
        this.y=y;
        this.width=width;
        this.height=height;
        this.layoutType=layoutType;
    }
    public LayoutInfo(View view,float x,float y,float width,float height,float marginTop,float marginRight,int layoutType){
        this.view=view;
        this.x=x;
        this.y=y;
        this.width=width;
        this.height=height;
        this.marginTop=marginTop;
        this.marginRight=marginRight;
        this.layoutType=layoutType;
    }

    public LayoutInfo(View view,float x,float y,float width,float height,int weight,int layoutType){
        this.view=view;
        this.x=x;
        this.y=y;
        this.width=width;
        this.height=height;
        this.layoutType=layoutType;
        this.weight=weight;
    }
    public LayoutInfo(View view,float x,float y,float width,float height,float marginTop,float marginRight,int weight,int layoutType){
        this.view=view;
        this.x=x;
        this.y=y;
        this.width=width;
        this.height=height;
        this.marginTop=marginTop;
        this.marginRight=marginRight;
        this.layoutType=layoutType;
        this.weight=weight;
    }

    public int getLayoutType() {
        return layoutType;
    }

    /**
     * Returns this so the call can be chained after a constructor.
     */
    public LayoutInfo setWeight(float weight) {
        this.weight = weight;
        return this;
    }

    public float getWeight() {
        return weight;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public float getMarginRight() {
        return marginRight;
    }

    public float getMarginTop() {
        return marginTop;
    }

    public void setView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setMarginRight(float marginRight) {
        this.marginRight = marginRight;
    }

    public void setMarginTop(float marginTop) {
        this.marginTop = marginTop;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getHeight() {
        return height;
    }

    public float getWidth() {
        return width;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
