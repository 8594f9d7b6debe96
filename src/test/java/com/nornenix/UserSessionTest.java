/*
 * Covers UserSession saving an Entity.User and reading it back: id, login state, name, cookie and
 * the big-gift notice setting. The user helper fills each field these reads use. Each test saves
 * its own user before reading. After clearUserInfo the id reads "0" and the session is logged out.
 */
package com.nornenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nornenix.app.webservice.Entity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    private static Entity.User user(String id, String cookie, int level, int closeGiftNotice) {
        Entity.User user = new Entity.User();
        user.Id = id;
        user.Name = "reader" + id;
        user.bLogin = true;
        user.cookie = cookie;
        user.Level = level;
        user.IsCloseBigGiftNotice = closeGiftNotice;
        return user;
    }

    @Test
    public void aSavedUserIsReadBackUntilTheSessionIsCleared() {
        Context context = RuntimeEnvironment.getApplication();
        UserSession.saveUser(context, user("42", "c-1", 4, 1));

        assertEquals("42", UserSession.getUserId());
        assertTrue(UserSession.isLoggedIn());
        assertEquals("reader42", UserSession.getUser().Name);
        assertEquals("c-1", UserSession.getCookie(context));
        // With level 4 and IsCloseBigGiftNotice 1, getTippingNotify returns 1.
        assertEquals(1, UserSession.getTippingNotify());

        UserSession.clearUserInfo();
        assertEquals("0", UserSession.getUserId());
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void aUserWithoutANewCookieKeepsTheStoredOne() {
        Context context = RuntimeEnvironment.getApplication();
        UserSession.saveUser(context, user("42", "c-1", 4, 0));
        // A cookie of "0" counts as no new cookie, so the stored "c-1" is kept.
        UserSession.saveUser(context, user("42", "0", 4, 0));

        assertEquals("c-1", UserSession.getCookie(context));
    }

    @Test
    public void theBigGiftNoticeCanBeClosedOnlyAboveLevel3() {
        // At level 3 the closing flag is ignored and getTippingNotify reads 0, so closing the
        // notice needs a level above 3.
        UserSession.saveUser(RuntimeEnvironment.getApplication(), user("42", "c-1", 3, 1));

        assertEquals(0, UserSession.getTippingNotify());
    }

    @Test
    public void theMessageCountIsKeptPerUser() {
        Context context = RuntimeEnvironment.getApplication();
        UserSession.saveUser(context, user("5", "c-5", 1, 0));
        GlobalSettings.setMessageCount(3);
        // Saving a different user (6 after 5) leaves user 6 with a count of 0, not the 3 set while
        // user 5 was saved.
        UserSession.saveUser(context, user("6", "c-6", 1, 0));

        assertEquals(0, GlobalSettings.getMessageCount());
    }
}
