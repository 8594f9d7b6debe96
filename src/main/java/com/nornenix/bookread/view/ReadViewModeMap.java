/*
 * Builds a table indexed by PageMode ordinal that maps MODE_3D through MODE_NO_EFFECT to 1 through
 * 5; for example, modeIndex[MODE_COVER.ordinal()] is modeIndex[2], which holds 3.
 */
package com.nornenix.bookread.view;

import com.nornenix.bookread.view.PageMode;

class ReadViewModeMap {
    static final int[] modeIndex;

    static {
        // MODE_UPDOWN gets no value, so its slot stays 0, as does the slot of any constant whose
        // lookup throws NoSuchFieldError.
        int[] iArr = new int[PageMode.values().length];
        modeIndex = iArr;
        try {
            iArr[PageMode.MODE_3D.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            modeIndex[PageMode.MODE_SMOOTH.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            modeIndex[PageMode.MODE_COVER.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            modeIndex[PageMode.MODE_SCROLL.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            modeIndex[PageMode.MODE_NO_EFFECT.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
