package com.nornenix.view.sticky;

/**
 * Tells a ScrollableLayout whether the content under its header can still scroll in a direction
 * (negative: up towards the top, positive: down).
 */
public interface CanScrollVerticallyDelegate {

    boolean canScrollVertically(int direction);
}
