/*
 * Entry points for the image loader: init hands the components to ImageLoaderCore, and request
 * starts a request builder for a key.
 */
package com.sdk.component.image.loader;

import com.sdk.component.image.loader.request.ImageLoaderCore;
import com.sdk.component.image.loader.request.ImageRequest;
import com.sdk.component.image.loader.request.Logger;

import android.content.Context;

public class ImageLoaderInit {

    private static volatile boolean initialized = false;

    public static ImageRequestBuilder request(String key) {
        return new ImageRequest.RequestBuilder().key(key);
    }

    /**
     * Do not repeat
     */
    public static void init(Context context, ImageLoaderComponents components) {
        // A repeat call only logs a message and then initialises again. The flag is volatile, so
        // other threads see its latest write.
        if (initialized)
            Logger.log("ImageLoader", "already init!");
        initialized = true;
        if (components == null) {
            components = ImageLoaderComponents.createDefault(context);
        }
        ImageLoaderCore.init(context, components);
    }

}
