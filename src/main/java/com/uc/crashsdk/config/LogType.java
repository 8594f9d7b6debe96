/*
 * Defines four string tags and int bit constants, with static helpers that combine, clear and test
 * flags. The mask 0x100111 is the union of CODE_1, CODE_16, CODE_256 and CODE_1048576, the same
 * four bits the hasBit methods test.
 */
package com.uc.crashsdk.config;

public class LogType {
    public static final String TAG_JAVA = "java";
    public static final String TAG_JNI = "jni";
    public static final String TAG_UNEXP = "unexp";
    public static final String TAG_ANR = "anr";

    public static final int CODE_16 = 0x00000010;
    public static final int CODE_256 = 0x00000100;
    public static final int CODE_768 = 0x00000300;
    public static final int CODE_1280 = 0x00000500;

    public static final int CODE_1048576 = 0x00100000;
    public static final int CODE_1 = 0x00000001;

    public static final int CODE_2304 = 0x00000900;
    public static final int CODE_4352 = 0x00001100;
    public static final int CODE_16640 = 0x00004100;
    public static final int CODE_8448 = 0x00002100;
    public static final int CODE_32512 = 0x00007F00;
    public static final int CODE_32000 = 0x00007D00;

    /**
     * Keeps only those four bits of the result, dropping any other bits of flags too:
     * mergeFlags(0x10, 0x300) gives 0x310 & 0x100111 = 0x110.
     */
    public static int mergeFlags(int flags, int mask) {
        return (flags | mask) & 0x100111;
    }

    public static boolean hasBit0(int flags) {
        return (flags & CODE_1) != 0;
    }

    /**
     * Clears only the mask bits that fall inside the four and keeps all other bits of flags:
     * clearFlags(0x311, 0x201) reduces the mask to 0x1 and returns 0x310.
     */
    public static int clearFlags(int flags, int mask) {
        return flags & (~(mask & 0x100111));
    }

    public static boolean hasBit20(int flags) {
        return (flags & CODE_1048576) != 0;
    }

    public static boolean hasBit4(int flags) {
        return (flags & CODE_16) != 0;
    }

    public static boolean hasBit8(int flags) {
        return (flags & CODE_256) != 0;
    }
}
