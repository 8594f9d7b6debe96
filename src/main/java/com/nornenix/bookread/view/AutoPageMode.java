package com.nornenix.bookread.view;

public enum AutoPageMode {

    /*模拟覆盖*/
    AUTO_MODE_COVER,
    /*模拟3D*/
    AUTO_MODE_3D,
    AUTO_MODE_SCROLL,;

    private static final AutoPageMode[] MODES = {
             AUTO_MODE_COVER
            , AUTO_MODE_3D
            , AUTO_MODE_SCROLL
    };

    /**
     * index is the declaration position; reordering constants changes what an index maps to.
     */
    public static AutoPageMode fromIndex(int index) {
        return AutoPageMode.values()[index];
    }

    /**
     * The settings store a mode as its ordinal, so a stored value maps back the same way.
     */
    public static AutoPageMode fromValue(int value) {
        return fromIndex(value);
    }
}
