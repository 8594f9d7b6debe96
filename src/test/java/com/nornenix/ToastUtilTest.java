/*
 * ToastUtil.show strips an "error:" prefix before showing the text. In the second case a leading
 * space before the prefix goes with it, while the space after the colon stays (" busy").
 */
package com.nornenix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilTest {

    @Test
    public void aServerErrorIsShownWithoutItsErrorPrefix() {
        ToastUtil.show("error:Timeout");
        assertEquals("Timeout", ShadowToast.getTextOfLatestToast());

        ToastUtil.show(" error: busy");
        assertEquals(" busy", ShadowToast.getTextOfLatestToast());
    }
}
