package com.sdk.component.image.loader;

import com.sdk.component.image.loader.request.ImageRequest;

public interface KeyFactory {

    /**
     * Unique key to load source.
     */
    String getLoadKey(ImageRequest request);

    /**
     * Unique key to cache data.
     */
    String getCacheKey(ImageRequest request);

}
