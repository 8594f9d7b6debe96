/*
 * Fluent request options that each return the builder, ending in into or execute, which return a
 * Marker.
 */
package com.sdk.component.image.loader;

import android.widget.ImageView;

public interface ImageRequestBuilder {

    ImageRequestBuilder listener(RequestListener2 listener);

    ImageRequestBuilder placeholder(int resId);

    ImageRequestBuilder load(String url);

    ImageRequestBuilder error(int resId);

    Marker into(ImageView imageView);

    Marker execute(LoadCallback callback);

}
