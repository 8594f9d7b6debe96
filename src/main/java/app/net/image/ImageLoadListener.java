/*
 * Receives the outcome of one image request and moves delivery onto the ImageLoader's main
 * executor instead of the calling thread. Success runs SuccessCallbackRunnable, which carries the
 * cache key and container. Failure runs ErrorCallbackRunnable, which carries only the cache key.
 */
package app.net.image;

import app.net.core.showBelowDefault;

import android.graphics.Bitmap;

class ImageLoadListener implements showBelowDefault.Listener<Bitmap> {
    final ImageLoader loader;
    final String cacheKey;
    final ImageLoader.ImageContainer container;

    ImageLoadListener(final ImageLoader loader, final String cacheKey, final ImageLoader.ImageContainer container) {
        this.loader = loader;
        this.cacheKey = cacheKey;
        this.container = container;
    }

    @Override
    public void onSuccess(final showBelowDefault<Bitmap> response) {
        ImageLoader.getMainExecutor(this.loader).execute(new SuccessCallbackRunnable(this, response));
    }

    @Override
    public void onError(final showBelowDefault<Bitmap> response) {
        ImageLoader.getMainExecutor(this.loader).execute(new ErrorCallbackRunnable(this, response));
    }
}
