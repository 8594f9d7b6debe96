/*
 * Holds, unchanged after construction, the scale factors and the translations in pixels that an
 * item transformer computed for one child; the fields are package-private, so only this package
 * reads them.
 */
package com.nornenix.view.carousel;

public class CarouselTransformation {
    final float scaleX;
    final float scaleY;
    final float translationX;
    final float translationY;

    public CarouselTransformation(float scaleX, float scaleY, float translationX, float translationY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.translationX = translationX;
        this.translationY = translationY;
    }
}
