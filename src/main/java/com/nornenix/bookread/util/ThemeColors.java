package com.nornenix.bookread.util;

/**
 * Colours the page-turn animations share.
 */
public class ThemeColors {
    /**
     * The gradient along the edge of a turning page, dark at the edge and fading out.
     */
    public static final int[] shadowColors = {0x80111111, 0x00111111};
}
