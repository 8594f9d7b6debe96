package com.nornenix.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.nornenix.app.AppGlobals;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Request helper. Every value sent to the API is passed through encrypt, and each request carries
 * sign = encrypt(buildSignSource(pairs)) over its already encrypted name=value pairs.
 * <p/>
 * The request body is written as name=value&amp;... without URL encoding, so encrypt turns a value
 * into URL-safe Base64 of its UTF-8 bytes (letters, digits, '-' and '_' only, no padding), which
 * passes through that body unchanged and is decoded by the server.
 */
public class showBelowWithOffset {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    /**
     * A null value is sent as the empty string.
     */
    public static String encrypt(String value) {
        if (value == null) {
            return "";
        }
        return Base64.encodeToString(value.getBytes(UTF_8), FLAGS);
    }

    /**
     * The pairs are sorted by text and joined with '&amp;'. The body lists the fields in no fixed
     * order, so the server rebuilds the same text from what it received in this one order.
     */
    public static String buildSignSource(String[] pairs) {
        String[] sorted = pairs.clone();
        Arrays.sort(sorted);
        StringBuilder sb = new StringBuilder();
        for (String pair : sorted) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(pair);
        }
        return sb.toString();
    }

    /**
     * The chapter id held by a request (its encrypt form), back as plain text for the logs.
     */
    public static String chapterIdOf(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        return new String(Base64.decode(encrypted, FLAGS), UTF_8);
    }

    /**
     * Reports a line of the signature round-trip test (WebWrapper.batchTest).
     */
    public static void log(String msg) {
        Log.i("showBelowWithOffset", msg);
    }

    /**
     * The app's signing certificate as text, or "" when the package has none.
     */
    public static String getSignature() {
        Context context = AppGlobals.getContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            return info.signatures[0].toCharsString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * True when the activity's window hides the status bar: full screen, or an immersive system
     * UI mode.
     */
    public static boolean isImmersive(Activity activity) {
        if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            return true;
        }
        int ui = activity.getWindow().getDecorView().getSystemUiVisibility();
        return (ui & (View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)) != 0;
    }

    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
