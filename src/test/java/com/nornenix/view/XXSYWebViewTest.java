/*
 * Builds an XXSYWebView on a live activity, reaches its private webViewClient and javascriptAction
 * fields by reflection, and calls them as a page would. shouldOverrideUrlLoading on another site's
 * https link must return true and start an ACTION_VIEW intent for that URL; sendSms must start an
 * ACTION_SENDTO intent to smsto: the given number, with the text in sms_body.
 */
package com.nornenix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.nornenix.javascript.JavascriptAction;
import com.tencent.smtt.sdk.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's web view: a link to another site opens in the browser, not in the view with the
 * session headers; a page's SMS opens in the SMS app, for the user to send.
 */
@RunWith(RobolectricTestRunner.class)
public class XXSYWebViewTest {

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XXSYWebView webView = new XXSYWebView(activity);
        WebViewClient client = ReflectionHelpers.getField(webView, "webViewClient");

        // true means the web view does not load the URL itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.example.org/news/1"));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.example.org/news/1", started.getDataString());
    }

    @Test
    public void aPagesSmsOpensTheSmsAppForTheUserToSend() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XXSYWebView webView = new XXSYWebView(activity);
        JavascriptAction bridge = ReflectionHelpers.getField(webView, "javascriptAction");

        // Only the text and the number are checked in the started intent.
        bridge.sendSms(2, "BOOK 1001", "10658", "https://www.example.org/book/1001");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        assertEquals("smsto:10658", started.getDataString());
        // sms_body is the extra from which SMS apps take the prefilled text.
        assertEquals("BOOK 1001", started.getStringExtra("sms_body"));
    }
}
