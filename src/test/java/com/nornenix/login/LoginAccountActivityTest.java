/*
 * Drives the account sign-in screen under Robolectric while the LoopbackServer rule answers its
 * HTTP requests, and reads the static UserSession afterwards to see who is signed in. The first
 * test clicks the QQ and WeChat buttons and reads each toast. The second types an account and
 * password, clicks login and polls until the expected toast shows. The third lowers SDK_INT below
 * 33, starts a WeChat login through LoginHelper, hands a successful SendAuth response to
 * WXEntryActivity, and waits until the WeChat login request reaches the server.
 */
package com.nornenix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;

import com.nornenix.R;
import com.nornenix.UserSession;
import com.nornenix.app.LoopbackServer;
import com.nornenix.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The account screen's QQ and WeChat buttons (opened as LoginHelper.gotoLoginAccount opens it) run
 * through the app ids of the native library on to their SDKs: QQ Connect's stand-in answers
 * failed, and WeChat is not installed on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAccountActivityTest {

    @Rule
    public final LoopbackServer server = new LoopbackServer();

    @Test
    public void qqAndWeChatSignInAnswerWithTheirToastsAndSignNobodyIn() {
        LoginAccountActivity activity = Robolectric.buildActivity(LoginAccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginAccountActivity.class))
                .setup().get();

        activity.findViewById(R.id.qq_login).performClick();
        // Runs the main-thread work queued by the click so the QQ result toast exists before it is
        // read; the WeChat toast is read straight after its click, with no idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.wx_login).performClick();
        assertEquals("您没有安装微信客户端", ShadowToast.getTextOfLatestToast());

        // Neither button may leave a user signed in or close the screen.
        assertFalse(UserSession.isLogin());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPasswordSignInAnsweredWithoutUserDataShowsTheLostUserToast() throws Exception {
        // Code 0 with a cookie in Attachments but no Data object: the answer the lost-user toast
        // is expected for.
        server.answer("/appmember/LoginByPass", "{\"Code\":0,\"Message\":\"\",\"Attachments\":\"c00kie\"}");
        LoginAccountActivity activity = Robolectric.buildActivity(LoginAccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginAccountActivity.class))
                .setup().get();

        ((EditText) activity.findViewById(R.id.account_name)).setText("reader");
        ((EditText) activity.findViewById(R.id.password_input)).setText("secret1");
        activity.findViewById(R.id.login_btn).performClick();
        String lost = "用户信息丢失，重新登录后重试";
        // At most 80 rounds, about 8 s: the real sleep gives the request thread time to finish,
        // and idleFor delivers its main-thread callback; the loop ends early once the toast
        // matches.
        for (int i = 0; i < 80 && !lost.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertEquals(lost, ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.isLogin());
    }

    /** Below API 33 the WeChat sign-in takes the code from this app's WXEntryActivity. */
    @Test
    public void aWeChatCodeSignsInBelowApi33() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // S_V2 is API 32, one below 33; SDK_INT is a static field, so the finally block puts the
        // real value back for later tests in the same JVM.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            new LoginHelper(Robolectric.setupActivity(Activity.class)).wxLogin();
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = 0;
            resp.code = "own-code";
            // errCode 0 with a code is the response of a granted authorisation.
            Robolectric.buildActivity(WXEntryActivity.class).get().onResp(resp);
            for (int i = 0; i < 80 && !server.paths.contains("/AppMember/WeiXinLogin"); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        // The recorded paths are the failure message, so a failing run shows which requests were
        // made.
        assertTrue(server.paths.toString(), server.paths.contains("/AppMember/WeiXinLogin"));
    }
}
