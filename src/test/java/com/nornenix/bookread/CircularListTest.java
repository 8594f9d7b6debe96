/*
 * Checks that a three-slot CircularList wraps: from index 2, moveNext lands on index 0 and
 * movePrevious returns to index 2.
 */
package com.nornenix.bookread;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class CircularListTest {

    @Test
    public void movingPastEitherEndWrapsAroundTheRing() {
        CircularList<String> pages = new CircularList<>(3);
        pages.addAll(Arrays.asList("previous", "current", "next"));
        pages.setIndex(2);

        pages.moveNext();
        assertEquals("previous", pages.current());
        pages.movePrevious();
        assertEquals("next", pages.current());
        // From the last slot, nextList lists the slots after it, wrapping to the ring's start.
        assertEquals(Arrays.asList("previous", "current"), pages.nextList());
    }
}
