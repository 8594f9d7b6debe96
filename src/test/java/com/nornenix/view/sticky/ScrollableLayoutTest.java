/*
 * Tests ScrollableLayout with a header View above a FrameLayout content, laid out at 480 by 800.
 * laidOut adds, measures and lays out the two children; drag sends a DOWN, MOVEs 100 ms apart and
 * an UP 500 ms after the last move, all at x 100. One test checks that scrollTo stays within
 * setMaxScrollY, that a lower max pulls the scroll back, that a hidden header pins it at 0, and
 * that the listener hears each change. The other checks that drags move the header only while the
 * delegate reports the content cannot scroll up.
 */
package com.nornenix.view.sticky;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScrollableLayoutTest {

    private static ScrollableLayout laidOut(int headerHeight) {
        ScrollableLayout layout = new ScrollableLayout(RuntimeEnvironment.getApplication());
        View header = new View(RuntimeEnvironment.getApplication());
        // -1 is MATCH_PARENT: the header is full width and headerHeight tall.
        layout.addView(header, new ScrollableLayout.LayoutParams(-1, headerHeight));
        layout.addView(new FrameLayout(RuntimeEnvironment.getApplication()), new ScrollableLayout.LayoutParams(-1, -1));
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        return layout;
    }

    @Test
    public void headerScrollStaysWithinItsRangeAndIsReported() {
        ScrollableLayout layout = laidOut(300);
        // The content takes the layout's whole height, below the header.
        assertEquals(800, layout.getChildAt(1).getHeight());
        // The content sits right below the 300 px header and is as tall as the layout, so it fills
        // the screen once the header has scrolled away.
        assertEquals(300, layout.getChildAt(1).getTop());

        final List<int[]> steps = new ArrayList<>();
        layout.setOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y, int oldY, int maxY) {
                steps.add(new int[]{y, oldY, maxY});
            }
        });
        layout.setMaxScrollY(250);
        // 400 is past the 250 max, so the scroll stops at 250 and one change is reported, from 0
        // with max 250.
        layout.scrollTo(0, 400);
        assertEquals(250, layout.getScrollY());
        assertEquals(1, steps.size());
        assertEquals(0, steps.get(0)[1]);
        assertEquals(250, steps.get(0)[2]);

        layout.setMaxScrollY(100);
        // Lowering the max below the current 250 pulls the scroll down to 100.
        assertEquals(100, layout.getScrollY());

        layout.setHeaderVisible(false);
        // A hidden header resets the scroll to 0, and a later scrollTo(0, 50) leaves it there.
        assertEquals(0, layout.getScrollY());
        layout.scrollTo(0, 50);
        assertEquals(0, layout.getScrollY());
    }

    @Test
    public void dragMovesTheHeaderOnlyWhileTheContentIsAtItsTop() {
        ScrollableLayout layout = laidOut(300);
        layout.setMaxScrollY(300);
        final boolean[] contentCanScrollUp = {false};
        layout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                // Only upward checks (negative direction) follow the flag; downward always answers
                // false.
                return direction < 0 && contentCanScrollUp[0];
            }
        });

        // The header takes the drag once it passes the touch slop (at 580), as a ScrollView does.
        drag(layout, 600, 580, 380);
        // Dragging from 580 up to 380 moves the header 200 px.
        assertEquals(200, layout.getScrollY());

        // The content has been scrolled: pulling down scrolls it, not the header.
        contentCanScrollUp[0] = true;
        // 320 to 500 pulls down 180 px, but the content can scroll up, so the header stays at 200.
        drag(layout, 300, 320, 500);
        assertEquals(200, layout.getScrollY());

        contentCanScrollUp[0] = false;
        // 320 to 470 pulls down 150 px with the content at its top: 200 minus 150 leaves 50.
        drag(layout, 300, 320, 470);
        assertEquals(50, layout.getScrollY());
    }

    private static void drag(View view, float... ys) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            time += 100;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        // The UP comes at the last y, so the release itself adds no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(time + 500, time + 500, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
    }
}
