/*
 * Robolectric tests of the main screen's bottom edit bar. The first test registers an EventBus
 * listener and records the codes that reach its foreground handler while the bar is shown, a bar
 * button is tapped and back is pressed. The second test sets a selection count and checks the
 * delete label and that the move button is hidden. It also checks that back finishes the screen
 * once the bar is hidden.
 */
package com.nornenix.app;

import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.nornenix.EventBus;
import com.nornenix.MessageListener;
import com.nornenix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XXSYMainActivityTest {

    /** Codes the shelf fragment handles. */
    private static final int HIDE_BOTTOM_LAYOUT = 33619974;
    private static final int MOVE = 33619971;

    @Test
    public void theShelfEditBarSendsItsActionsToTheShelf() {
        // Switching on real view animations before the activity is built makes the bar's
        // animations run in the test rather than being skipped.
        ShadowView.setUseRealViewAnimations(true);
        XXSYMainActivity main = Robolectric.buildActivity(XXSYMainActivity.class).setup().get();
        final List<Integer> sent = new ArrayList<>();
        MessageListener shelf = new MessageListener() {
            @Override
            public boolean onHandleMessageOnBL(Message msg) {
                return false;
            }

            // Only foreground messages are recorded, in arrival order; returning true marks each
            // one handled.
            @Override
            public boolean onHandleMessageOnFL(Message msg) {
                sent.add(msg.what);
                return true;
            }
        };
        EventBus.register(shelf);

        main.showBottomLayout();
        main.setBottomLayoutType(1);
        main.findViewById(R.id.main_move).performClick();
        // While the bar is shown, back is expected to close the bar and tell the shelf so, not
        // finish the screen.
        main.onBackPressed();
        // Idling the main looper delivers any messages posted to the main thread before the
        // listener is removed.
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.unregister(shelf);

        // Order matters: the tap's MOVE must arrive before the hide code that back sends.
        assertEquals(List.of(MOVE, HIDE_BOTTOM_LAYOUT), sent);
        assertFalse(main.isFinishing());
    }

    @Test
    public void theEditBarCountsTheSelectionAndFitsTheShelfPage() {
        ShadowView.setUseRealViewAnimations(true);
        XXSYMainActivity main = Robolectric.buildActivity(XXSYMainActivity.class).setup().get();
        main.showBottomLayout();
        main.setBottomLayoutType(2);
        main.updateSelectedCount(3);
        // After a count of 3, this call is expected to leave 2, so unselecting one item takes one
        // off the count; the label then reads 删除(2).
        main.setBatchSelected(false);

        assertEquals(2, main.getSelectedCount());
        assertEquals("删除(2)", ((TextView) main.findViewById(R.id.main_delete)).getText().toString());
        // With bar type 2, the move button is not shown at all.
        assertEquals(View.GONE, main.findViewById(R.id.main_move).getVisibility());

        main.hideBottomLayout();
        // The bar is hidden first, so back reaches the activity itself and finishes it.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
