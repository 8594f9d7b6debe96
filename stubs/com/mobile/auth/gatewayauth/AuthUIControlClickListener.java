/*
 * Stand-in for AuthUIControlClickListener of Aliyun's one-click number auth SDK, which no registry
 * serves. No sign-in page is ever shown, so nothing calls it.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, JSONObject jsonObj);
}
