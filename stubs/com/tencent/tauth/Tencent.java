/*
 * Stand-in for Tencent, the entry of Tencent's QQ Connect SDK, which no registry serves.
 * QQ sign-in is not available: a login answers failed through the listener's onError, and an
 * activity result handed back answers cancelled. Answers come on the main thread.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError("QQ sign-in is not available"));
            }
        });
        return -1;
    }

    /** No QQ session is ever opened, so there is none to close. */
    public void logout(Context context) {
    }

    /** The stand-in starts no QQ screen, so a result reaching here is a sign-in not made. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
        return listener != null;
    }
}
