/*
 * Checks the animations ActivityHelper sets, as Robolectric's ShadowActivity records them from
 * overridePendingTransition. Opening a screen pairs a slide-in from the right with R.anim.no_anim
 * for the screen underneath. Closing it pairs no enter animation with a slide-out to the right.
 */
package com.nornenix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ActivityHelperTest {

    @Test
    public void anOpenedScreenSlidesInAndAClosedOneSlidesOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(activity);

        ActivityHelper.applyTransition(activity);
        assertEquals(R.anim.from_right_enter, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.no_anim, shadow.getPendingTransitionExitAnimationResourceId());

        // finish is called before applyExitAnimation, as for a closing screen; the expected enter
        // id of 0 means no enter animation at all.
        activity.finish();
        ActivityHelper.applyExitAnimation(activity);
        assertEquals(0, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.from_right_exit, shadow.getPendingTransitionExitAnimationResourceId());
    }
}
