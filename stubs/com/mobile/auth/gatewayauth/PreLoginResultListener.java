/*
 * Stand-in for PreLoginResultListener of Aliyun's one-click number auth SDK, which no registry
 * serves: the answer of preparing the sign-in page (accelerateLoginPage), with the carrier's name.
 */
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
