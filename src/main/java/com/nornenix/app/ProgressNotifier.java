/*
 * Runnable posted to the main thread that passes a source's running byte total and content length
 * to its listener.
 */
package com.nornenix.app;

class ProgressNotifier implements Runnable {

    final ProgressSource source;

    ProgressNotifier(ProgressSource source) {
        this.source = source;
    }

    @Override public void run() {
        source.responseBody.listener.onProgress(source.responseBody.url,
            source.totalBytesRead,
            source.responseBody.contentLength());
    }
}
