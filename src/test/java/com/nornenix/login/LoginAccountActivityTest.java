package com.nornenix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.nornenix.R;
import com.nornenix.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The account screen's QQ and WeChat buttons (opened as LoginHelper.gotoLoginAccount opens it) run
 * through the app ids of the native library on to their SDKs: QQ Connect's stand-in answers
 * failed, and WeChat is not installed on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAccountActivityTest {

    @Test
    public void qqAndWeChatSignInAnswerWithTheirToastsAndSignNobodyIn() {
        LoginAccountActivity activity = Robolectric.buildActivity(LoginAccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginAccountActivity.class))
                .setup().get();

        activity.findViewById(R.id.qq_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.wx_login).performClick();
        assertEquals("您没有安装微信客户端", ShadowToast.getTextOfLatestToast());

        assertFalse(UserSession.isLogin());
        assertFalse(activity.isFinishing());
    }
}
