/*
 * Wraps an OkHttp response body so that its bytes are read through a counting ProgressSource,
 * while length and media type come unchanged from the wrapped body.
 */
package com.nornenix.app;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;
import okio.Source;

import android.os.Handler;
import android.os.Looper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProgressResponseBody extends ResponseBody {

    /**
     * Shared by every body, so all progress notifications arrive on the main thread in the order
     * they were posted.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public String url;
    public Listener listener;
    private ResponseBody delegate;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(String url,
        Listener listener,
        ResponseBody delegate) {
        this.url = url;
        this.listener = listener;
        this.delegate = delegate;
    }

    private Source wrapSource(Source source) {
        return new ProgressSource(this, source);
    }

    @Override public long contentLength() {
        return delegate.contentLength();
    }

    @Nullable @Override public MediaType contentType() {
        return delegate.contentType();
    }

    /**
     * The wrapped source is created once and cached, so every read goes through one counter. A
     * fresh wrap on each call would restart the count.
     */
    @NotNull @Override public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(delegate.source()));
        }
        return bufferedSource;
    }

    /**
     * Receives the cumulative byte count and the total length reported by the wrapped body.
     */
    interface Listener {
        void onProgress(String url, long totalBytesRead, long contentLength);
    }
}
