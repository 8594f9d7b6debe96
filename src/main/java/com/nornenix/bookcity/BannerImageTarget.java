/*
 * Receives a banner image once Glide has loaded it, reduces it to a dominant color, and sends that
 * color to the header through the fragment's broadcast message. The color is then stored twice,
 * keyed by the image URL: in the fragment's in-memory color map and in BookCityDatabase, so a
 * later selection of the same banner skips the download.
 */
package com.nornenix.bookcity;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;

class BannerImageTarget extends SimpleTarget<Drawable> {
    final BannerItemListener listener;
    final String url;

    BannerImageTarget(BannerItemListener listener, String url) {
        this.listener = listener;
        this.url = url;
    }

    @Override
    public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
        int color = NetworkUtil.getDominantColor(drawable);
        Logger.debug(listener.fragment.logger2, "-----addBannerSupport2222----->color: " + color);
        listener.fragment.broadcastMessage(50790400, color);
        BookCityDatabase.HeadColorRecord head = new BookCityDatabase.HeadColorRecord();
        head.key = url;
        head.headColor = color;
        listener.fragment.getColorCache().put(url, head);
        BookCityDatabase.getInstance().saveRecord(url, color);
    }
}
