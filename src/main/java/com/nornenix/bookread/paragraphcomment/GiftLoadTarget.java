/*
 * Glide target for one barrage's gift image. The loaded drawable's Bitmap becomes the Barrage's
 * giftBitmap, and the activity then redraws the danmaku item so the image replaces the transparent
 * placeholder. The clear and failure callbacks do nothing, so a failed load leaves the placeholder
 * in place.
 */
package com.nornenix.bookread.paragraphcomment;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.nornenix.app.webservice.Entity;

class GiftLoadTarget extends CustomTarget<Drawable> {
    final Entity.Barrage barrage;
    final BaseDanmaku item;
    final BarrageRecyclerAdapter adapter;

    GiftLoadTarget(BarrageRecyclerAdapter that, Entity.Barrage barrage, BaseDanmaku item) {
        super();
        adapter = that;
        this.barrage = barrage;
        this.item = item;
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        // The cast requires the load to produce a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
        barrage.giftBitmap = bitmap;
        adapter.activity.invalidateBarrage(item);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {

    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {

    }
}
