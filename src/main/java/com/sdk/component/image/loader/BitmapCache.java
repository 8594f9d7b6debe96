/*
 * Cache contract narrowed to String keys and Bitmap values.
 */
package com.sdk.component.image.loader;

import com.sdk.component.image.loader.request.Cache;

import android.graphics.Bitmap;

public interface BitmapCache extends Cache<String, Bitmap> {
}
