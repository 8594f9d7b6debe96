/*
 * When run, passes a failed response and the listener's cache key to ImageLoader.deliverError;
 * ImageLoadListener queues it on the loader's main executor.
 */
package app.net.image;

import app.net.core.showBelowDefault;

class ErrorCallbackRunnable implements Runnable {
    final ImageLoadListener listener;
    final showBelowDefault response;

    ErrorCallbackRunnable(ImageLoadListener listener, showBelowDefault response) {
        this.listener = listener;
        this.response = response;
    }

    public void run() {
        listener.loader.deliverError(listener.cacheKey, response);
    }
}
