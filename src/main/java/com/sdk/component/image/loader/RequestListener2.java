/*
 * Callbacks at the start and finish of a request, given the request key and the request itself.
 */
package com.sdk.component.image.loader;

import com.sdk.component.image.loader.request.ImageRequest;

public interface RequestListener2 {

    void onStart(String requestKey, ImageRequest request);

    void onFinish(String requestKey, ImageRequest request);
}
