/*
 * Checks DialogListAdapter.getView on a two-string array: a null convertView yields a TextView row
 * holding the item at that position, and a passed row comes back as the same object with its text
 * reset to the new position.
 */
package com.nornenix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogListAdapterTest {

    @Test
    public void rowsAreInflatedFromTheAaptLayoutAndRecycled() {
        DialogListAdapter adapter = new DialogListAdapter(RuntimeEnvironment.getApplication(),
                new String[]{"Day", "Night"});
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        View row = adapter.getView(1, null, parent);
        assertEquals("Night", ((TextView) row).getText().toString());

        // Reusing the row from position 1 for position 0 must return the same instance, its text
        // switched from Night to Day.
        View recycled = adapter.getView(0, row, parent);
        assertSame(row, recycled);
        assertEquals("Day", ((TextView) recycled).getText().toString());
    }
}
