package com.nornenix.download.qq;

/**
 * What a TaskStateChangeException carries about the task whose state change failed.
 */
public class TaskContext {
}
