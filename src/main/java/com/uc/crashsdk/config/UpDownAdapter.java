/*
 * Holds only public static final int constants, each named CODE_ followed by its own value, in the
 * runs 1–6, 11–16, 97–98 and 100–107.
 */
package com.uc.crashsdk.config;

/**
 * Being compile-time constants, these are copied into the classes that read them, so renumbering
 * one requires recompiling its users.
 */
public class UpDownAdapter {
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_11 = 11;
    public static final int CODE_12 = 12;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;
    public static final int CODE_15 = 15;
    public static final int CODE_16 = 16;
    public static final int CODE_97 = 97;
    public static final int CODE_98 = 98;
    public static final int CODE_100 = 100;
    public static final int CODE_101 = 101;
    public static final int CODE_102 = 102;
    public static final int CODE_103 = 103;
    public static final int CODE_104 = 104;
    public static final int CODE_105 = 105;
    public static final int CODE_106 = 106;
    public static final int CODE_107 = 107;
}
