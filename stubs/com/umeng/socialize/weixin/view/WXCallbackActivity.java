/*
 * Stand-in for WXCallbackActivity of the Umeng share SDK, which no registry serves: the base of
 * the screen WeChat answers to. The subclass hands the intent to WeChat's own API and takes the
 * answers itself.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public abstract class WXCallbackActivity extends Activity implements IWXAPIEventHandler {
}
