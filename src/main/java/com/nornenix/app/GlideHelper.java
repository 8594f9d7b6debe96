package com.nornenix.app;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * Glide requests as AppRequestManager, bound to the lifecycle of the context or activity given.
 */
public final class GlideHelper {

    private GlideHelper() {
    }

    @NonNull
    public static AppRequestManager withContext(@NonNull Context context) {
        return (AppRequestManager) Glide.with(context);
    }

    @NonNull
    public static AppRequestManager withActivity(@NonNull Activity activity) {
        return (AppRequestManager) Glide.with(activity);
    }
}
