/*
 * When run, passes a successful response, the listener's cache key and its image container to
 * ImageLoader.deliverSuccess; ImageLoadListener queues it on the loader's main executor.
 */
package app.net.image;

import app.net.core.showBelowDefault;

class SuccessCallbackRunnable implements Runnable {
    final ImageLoadListener listener;
    final showBelowDefault response;

    SuccessCallbackRunnable(ImageLoadListener listener, showBelowDefault response) {
        this.listener = listener;
        this.response = response;
    }

    public void run() {
        listener.loader.deliverSuccess(listener.cacheKey, response, listener.container);
    }
}
