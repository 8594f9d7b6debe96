/*
 * Integer codes for a download task's state, numbered consecutively from idle at 0 up to error at
 * 4.
 */
package com.nornenix.bookread.backround;

public class TaskState {
    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = STATE_IDLE + 1;
    public static final int STATE_PAUSED = STATE_RUNNING + 1;
    public static final int STATE_DONE = STATE_PAUSED + 1;
    public static final int STATE_ERROR = STATE_DONE + 1;
}
