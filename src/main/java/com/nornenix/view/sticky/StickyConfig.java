package com.nornenix.view.sticky;

/**
 * The two colours of a sticky header: one while it is stuck at the top, one while it scrolls.
 */
public class StickyConfig {

    public final int stickyColor;
    public final int normalColor;

    private StickyConfig(int stickyColor, int normalColor) {
        this.stickyColor = stickyColor;
        this.normalColor = normalColor;
    }

    public static StickyConfig createDefault(int stickyColor, int normalColor) {
        return new StickyConfig(stickyColor, normalColor);
    }
}
