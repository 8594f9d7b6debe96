/*
 * Counts bytes as they are read and posts a main-thread notification whenever the total has
 * changed since the last post.
 */
package com.nornenix.app;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

import androidx.annotation.NonNull;

import java.io.IOException;

class ProgressSource extends ForwardingSource {

    final ProgressResponseBody responseBody;
    long totalBytesRead;
    long lastNotifiedBytes;

    ProgressSource(ProgressResponseBody responseBody, Source delegate) {
        super(delegate);
        this.responseBody = responseBody;
    }

    @Override public long read(@NonNull Buffer sink, long byteCount) throws IOException {
        long bytesRead = super.read(sink, byteCount);

        // read() returns the number of bytes read, or -1 if this source is exhausted.
        totalBytesRead += bytesRead != -1 ? bytesRead : 0;

        // The end-of-stream read adds nothing, so it equals lastNotifiedBytes and posts no
        // duplicate. For example, reads of 8192 and then -1 post once, at 8192.
        if (responseBody.listener != null && lastNotifiedBytes != totalBytesRead) {
            lastNotifiedBytes = totalBytesRead;
            ProgressResponseBody.mainHandler.post(new ProgressNotifier(this));
        }

        return bytesRead;
    }
}
