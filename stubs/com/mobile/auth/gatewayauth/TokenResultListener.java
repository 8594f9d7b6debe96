/*
 * Stand-in for TokenResultListener of Aliyun's one-click number auth SDK, which no registry
 * serves. Each answer is a JSON text with "code" and "msg" (and "token" on success).
 */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
