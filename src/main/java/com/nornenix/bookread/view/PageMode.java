package com.nornenix.bookread.view;

public enum PageMode {

    /*模拟3D*/
    MODE_3D,
    /*模拟平滑*/
    MODE_SMOOTH,
    /*模拟覆盖*/
    MODE_COVER,
    /*模拟滚动*/
    MODE_SCROLL,
    MODE_NO_EFFECT,
    /*模仿上下*/
    MODE_UPDOWN,;

    private static final PageMode[] MODES = {

            MODE_3D,
            MODE_SMOOTH,
            MODE_COVER,
            MODE_SCROLL,
            MODE_NO_EFFECT,
            MODE_UPDOWN,
    };

    /**
     * index is the declaration position and must be within values(), or this throws; reordering
     * constants changes the mapping.
     */
    public static PageMode fromIndex(int index) {
        return values()[index];
    }

    /**
     * The page mode stored in the settings, which is its position; the same as fromIndex.
     */
    public static PageMode fromValue(int value) {
        return fromIndex(value);
    }
}
