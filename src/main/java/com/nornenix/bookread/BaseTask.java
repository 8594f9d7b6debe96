package com.nornenix.bookread;

/**
 * A unit of background work handed to the reader's task executor.
 */
public abstract class BaseTask implements Runnable {
}
