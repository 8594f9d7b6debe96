/*
 * Drives SimpleJavaJsBridge with a WebView whose loadUrl only records the URL. The bridge is built
 * with the page's JS function name and the scheme and host of its answers; a call through the
 * IInvokeJS proxy sends xxsyTitleRightClick with a callback. The recorded javascript: URL is
 * parsed back into JSON for the interface name, params and callbackId, and that id is fed to
 * parseJsonFromJs as the page's answer.
 */
package com.nornenix.simplejsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.nornenix.simplejsbridge.annotation.JavaCallback4JS;
import com.nornenix.simplejsbridge.annotation.ParamResponseStatus;
import com.nornenix.simplejsbridge.app.IInvokeJS;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The title-bar click goes to the page as a call of its JS function, and the page's answer reaches the
 * callback handed with it.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleJavaJsBridgeTest {

    @Test
    public void titleClickReachesPageAndAnswerReachesCallback() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] loaded = new String[1];
        // Loads nothing and keeps the last URL, so the test can read what the bridge sent.
        WebView webView = new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                loaded[0] = url;
            }
        };
        SimpleJavaJsBridge bridge = new SimpleJavaJsBridge.Builder().setWebView(webView)
                .setJSMethodName4Java("_JSNativeBridge._handleMessageFromNative")
                .setProtocol("xxsyscheme", "xxsyreceive").create();
        // Arrays because the anonymous callback can only capture effectively final locals.
        final String[] answer = new String[2];
        bridge.createInvokeJSCommand(IInvokeJS.class).xxsyTitleRightClick("0", "share", new IJavaCallback2JS() {
            @JavaCallback4JS
            public void onResult(@ParamResponseStatus("status") String status, @ParamResponseStatus("msg") String msg) {
                answer[0] = status;
                answer[1] = msg;
            }
        });
        // Runs the bridge's posted work so loadUrl has been called before it is read.
        ShadowLooper.idleMainLooper();

        String prefix = "javascript:_JSNativeBridge._handleMessageFromNative(";
        assertTrue(loaded[0], loaded[0].startsWith(prefix));
        // nextValue reads the first JSON value after the prefix and leaves the closing ")";
        // toString turns it into JSON text whether it came back as a string or an object.
        JSONObject call = new JSONObject(new org.json.JSONTokener(loaded[0].substring(prefix.length())).nextValue().toString());
        assertEquals("xxsyTitleRightClick", call.getString("interfaceName"));
        assertEquals("share", call.getJSONObject("params").getString("btnKey"));

        // Without the scheme and host prefix the text is not taken as an answer; with it,
        // parseJsonFromJs returns true and calls the callback.
        assertFalse(bridge.parseJsonFromJs("{\"responseId\":\"" + call.getString("callbackId") + "\"}"));
        assertTrue(bridge.parseJsonFromJs("xxsyscheme://xxsyreceive?{\"responseId\":\"" + call.getString("callbackId")
                + "\",\"params\":{\"status\":1,\"msg\":\"ok\"}}"));
        // The numeric status 1 reaches the String parameter as "1".
        assertEquals("1", answer[0]);
        assertEquals("ok", answer[1]);
    }
}
