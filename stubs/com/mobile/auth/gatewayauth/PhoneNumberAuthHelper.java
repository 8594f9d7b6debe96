/*
 * Stand-in for PhoneNumberAuthHelper of Aliyun's one-click number auth SDK, which no registry
 * serves. One-click sign-in is not available: preparing the sign-in page and a token request
 * answer failed through the listener's onTokenFailed, on the main thread, and no sign-in page is
 * ever shown.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PhoneNumberAuthHelper {

    private static final String NOT_AVAILABLE =
            "{\"code\":\"-1\",\"msg\":\"one-click sign-in is not available\"}";

    private static PhoneNumberAuthHelper instance;

    private TokenResultListener authListener;

    private PhoneNumberAuthHelper() {
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.authListener = listener;
        return instance;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.authListener = listener;
    }

    /** No page is shown, so no control is ever clicked. */
    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    public void getLoginToken(Context context, int timeout) {
        final TokenResultListener listener = authListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onTokenFailed(NOT_AVAILABLE);
            }
        });
    }

    public void accelerateLoginPage(int timeout, final PreLoginResultListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onTokenFailed("", NOT_AVAILABLE);
            }
        });
    }

    public void quitLoginPage() {
    }

    public void hideLoginLoading() {
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }
}
