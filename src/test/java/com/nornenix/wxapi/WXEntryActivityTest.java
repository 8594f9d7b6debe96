/*
 * Checks under Robolectric which broadcast WXEntryActivity sends for a successful SendAuth
 * response, depending on the static sAuthType. The helper builds an activity, passes it a response
 * with errCode 0, and returns the newest broadcast the application recorded. Each test sets
 * sAuthType before calling the helper, and the @After method puts it back to 0 because the static
 * field outlives a single test.
 */
package com.nornenix.wxapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @After
    public void reset() {
        WXEntryActivity.sAuthType = 0;
    }

    /** The web pages' wxLogin sets sAuthType 1, the sign-in screens set 0. */
    @Test
    public void theCodeGoesToTheWebPagesWhenTheyAskedAndToSignInOtherwise() {
        WXEntryActivity.sAuthType = 1;
        assertEquals("com.nornenix.wx_authorize_code", answer("web-code").getAction());

        WXEntryActivity.sAuthType = 0;
        Intent login = answer("login-code");
        assertEquals("com.nornenix.wx_login_code", login.getAction());
        assertEquals("login-code", login.getStringExtra("code"));
    }

    private static Intent answer(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        Robolectric.buildActivity(WXEntryActivity.class).get().onResp(resp);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The first answer's broadcast is still in the list, so only the last entry is the one
        // this call sent.
        return sent.get(sent.size() - 1);
    }
}
