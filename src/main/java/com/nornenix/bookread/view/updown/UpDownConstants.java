/*
 * Defines twelve int state constants whose values equal their suffixes, 0 through 11. A
 * package-private array lists them in the same order, so STATE_VALUES[i] equals i for every index
 * and the array can be iterated to cover every state.
 */
package com.nornenix.bookread.view.updown;

public class UpDownConstants {

    public static final int STATE_0 = 0;
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;
    public static final int STATE_5 = 5;
    public static final int STATE_6 = 6;
    public static final int STATE_7 = 7;
    public static final int STATE_8 = 8;
    public static final int STATE_9 = 9;
    public static final int STATE_10 = 10;
    public static final int STATE_11 = 11;

    /* package */ final static int[] STATE_VALUES = new int[] {
            STATE_0,
            STATE_1,
            STATE_2,
            STATE_3,
            STATE_4,
            STATE_5,
            STATE_6,
            STATE_7,
            STATE_8,
            STATE_9,
            STATE_10,
            STATE_11,
    };
}
