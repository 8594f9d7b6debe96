/*
 * Stand-in for HttpHandler of afinal (in the form with a font name and a progress), which no
 * registry serves. One download of a URL into a file, run on its own thread through OkHttp. With
 * resume, a partial file is continued by a range request when the server allows it. Progress
 * (at most once a second), success and failure go to the AjaxCallBack on the main thread; stop()
 * ends the download with the failure "user stop download thread" (errorNo 0).
 */
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpHandler<T> {

    private static final String STOP_MESSAGE = "user stop download thread";
    private static final long PROGRESS_RATE_MILLIS = 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean ended = new AtomicBoolean();
    private final OkHttpClient client;
    private final String url;
    private final File target;
    private final boolean resume;
    private final AjaxCallBack<T> callBack;

    private volatile boolean stopped;
    private volatile Call call;
    private volatile int downloadProgress;
    private String fontShortName;

    public HttpHandler(OkHttpClient client, String url, File target, boolean resume, AjaxCallBack<T> callBack) {
        this.client = client;
        this.url = url;
        this.target = target;
        this.resume = resume;
        this.callBack = callBack;
    }

    /** Starts the download on a thread of its own. */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "afinal-download").start();
    }

    @SuppressWarnings("unchecked")
    private void download() {
        long existing = resume && target.exists() ? target.length() : 0;
        Request.Builder request = new Request.Builder().url(url);
        if (existing > 0) {
            request.header("Range", "bytes=" + existing + "-");
        }
        try {
            Call current = client.newCall(request.build());
            call = current;
            if (stopped) {
                current.cancel();
            }
            try (Response response = current.execute()) {
                if (!response.isSuccessful()) {
                    fail(null, response.code(), response.message());
                    return;
                }
                boolean append = existing > 0 && response.code() == 206;
                long received = append ? existing : 0;
                ResponseBody body = response.body();
                long length = body.contentLength();
                final long count = length >= 0 ? received + length : -1;
                File parent = target.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                long lastReport = SystemClock.uptimeMillis();
                try (InputStream in = body.byteStream();
                        OutputStream out = new FileOutputStream(target, append)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        received += n;
                        if (count > 0) {
                            downloadProgress = (int) (received * 100 / count);
                            long now = SystemClock.uptimeMillis();
                            if (now - lastReport >= PROGRESS_RATE_MILLIS) {
                                lastReport = now;
                                final long loaded = received;
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!ended.get()) {
                                            callBack.onLoading(count, loaded);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            fail(e, 0, e.getMessage());
            return;
        }
        if (ended.compareAndSet(false, true)) {
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess((T) target);
                }
            });
        }
    }

    private void fail(final Throwable t, final int errorNo, final String message) {
        if (ended.compareAndSet(false, true)) {
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(t, errorNo, message);
                }
            });
        }
    }

    private void post(Runnable report) {
        if (callBack != null) {
            mainHandler.post(report);
        }
    }

    public void stop() {
        stopped = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
        fail(null, 0, STOP_MESSAGE);
    }

    public boolean isStop() {
        return stopped;
    }

    /** Percent of the file received so far; 0 while the total length is unknown. */
    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setFontShortName(String fontShortName) {
        this.fontShortName = fontShortName;
    }

    public String getFontShortName() {
        return fontShortName;
    }
}
