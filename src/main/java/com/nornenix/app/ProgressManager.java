/*
 * Connects OkHttp download progress to callbacks registered per URL string. The client's network
 * interceptor wraps every response body in a ProgressResponseBody that is tagged with the request
 * URL and with the shared listener below. As the body is read, updates are posted to the main
 * thread, where the listener looks up the callback for that URL, converts the bytes to a
 * percentage and drops the callback once the download reaches 100. A callback must be registered
 * under exactly the string that request.url().toString() produces.
 */
package com.nornenix.app;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ProgressManager {
    /**
     * The map is synchronized because it is written by callers registering callbacks and by the
     * main-thread listener removing them.
     */
    private static final Map<String, ProgressCallback> listeners =
        Collections.synchronizedMap(new HashMap<String, ProgressCallback>());
    private static OkHttpClient client;

    /**
     * Null or empty URLs and null callbacks are ignored. A second registration for the same URL
     * replaces the first. Registering immediately reports 1% with zero bytes, which gives the
     * caller a started state before any data arrives.
     */
    public static void addListener(String url, ProgressCallback progressCallback) {
        if (!TextUtils.isEmpty(url) && progressCallback != null) {
            listeners.put(url, progressCallback);
            progressCallback.onProgress(false, 1, 0, 0);
        }
    }

    public static void removeListener(String url) {
        if (!TextUtils.isEmpty(url)) {
            listeners.remove(url);
        }
    }

    /**
     * The client is built on first use and reused afterwards, so every request made through it
     * reports progress.
     */
    public static OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().addNetworkInterceptor(new Interceptor() {
                @Override public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    Response response = chain.proceed(request);
                    // Only the body is swapped. Status and headers are copied unchanged by
                    // newBuilder().
                    return response.newBuilder().body(
                        new ProgressResponseBody(
                            request.url()
                                .toString(),
                            ProgressManager.listener,
                            response.body()))
                        .build();
                }
            })
                .build();

        }
        return client;
    }

    /**
     * Runs on the main thread because ProgressNotifier is posted through
     * ProgressResponseBody.mainHandler.
     */
    public static final ProgressResponseBody.Listener listener = new ProgressResponseBody.Listener() {
        @Override public void onProgress(String url, long bytesRead, long totalBytes) {
            final ProgressCallback progressCallback = getCallback(url);
            if (progressCallback != null) {
                // For example, 512 bytes read of 2048 gives 0.25 × 100 = 25.
                final int percentage = (int)((bytesRead * 1.0f / totalBytes) * 100f);
                final boolean isComplete = percentage >= 100;
                progressCallback.onProgress(isComplete, percentage, bytesRead, totalBytes);
                // After completion the callback is removed, so later reads for the same URL find
                // nothing and report nothing.
                if (isComplete) {
                    removeListener(url);
                }
            }
        }
    };

    /**
     * Returns null when the URL is empty or nothing is registered.
     */
    public static ProgressCallback getCallback(String url) {
        if (!TextUtils.isEmpty(url) && listeners != null && listeners.size() != 0) {
            return listeners.get(url);
        }
        return null;
    }

}
