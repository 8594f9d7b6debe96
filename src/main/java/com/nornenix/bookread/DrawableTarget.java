/*
 * Receives a Drawable from Glide, takes its bitmap and posts a BitmapPostRunnable to the UI thread
 * of the Activity given as context; that runnable reads these fields to draw and then fire the
 * callback. Clearing and load failure do nothing, so the callback hears only of success.
 */
package com.nornenix.bookread;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Glide 加载目标，加载完成后在 UI 线程上绘制位图
 */
final class DrawableTarget extends CustomTarget<Drawable> {

    final Context context;
    final Canvas canvas;
    final RectF rect;
    final String key;
    final float scale;
    final BitmapRenderer.ImageLoadCallback callback;

    DrawableTarget(Context context, Canvas canvas, RectF rect, String key, float scale,
                   BitmapRenderer.ImageLoadCallback cb) {
        this.context = context;
        this.canvas = canvas;
        this.rect = rect;
        this.key = key;
        this.scale = scale;
        this.callback = cb;
    }

    @Override
    public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition transition) {
        // The cast requires Glide to deliver a BitmapDrawable; any other Drawable type throws
        // ClassCastException here.
        Bitmap newBitmap = ((BitmapDrawable) drawable).getBitmap();
        if (context != null) {
            // The context must be an Activity to reach runOnUiThread; with a null context the
            // bitmap is dropped undrawn.
            Activity activity = (Activity)context;
            activity.runOnUiThread(new BitmapPostRunnable(this, newBitmap));
        }
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {

    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
    }
}
