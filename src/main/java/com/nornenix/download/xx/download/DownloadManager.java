/*
 * Runs each download on its own thread and coordinates them through two shared collections keyed
 * by URL: running holds URLs still wanted, owners holds the thread that currently owns each URL.
 * startDownload registers the new thread, save streams the response into the .tmp file while
 * isCurrent stays true, and the thread renames the file and reports success only if it still owns
 * an unstopped URL. All listener calls are posted to the main thread through handler. stopDownload
 * only removes the URL from running; the owning thread notices at its next read and cleans up in
 * its finally block.
 */
package com.nornenix.download.xx.download;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.nornenix.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Downloads a file into a folder on a thread of its own (the update patch, the skins), one
 * download a URL at a time. The file is written as name.tmp and renamed when complete, so a
 * stopped or failed download leaves no file behind.
 */
public class DownloadManager {
    private static final Logger.LogConfig logConfig = new Logger.LogConfig() {
        @Override
        public String tag() {
            return DownloadManager.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }
    };

    /**
     * One shared instance, so running and owners cover every caller's downloads.
     */
    private static DownloadManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> running = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Also guards registration and cleanup: both run under this map's lock so a start and a
     * finishing thread cannot interleave.
     */
    private final Map<String, Thread> owners = Collections.synchronizedMap(new HashMap<String, Thread>());

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /** fileName null takes the last part of the URL's path. */
    public void startDownload(final String url, final String dir, String fileName, final DownloadProgressListener threadInfo) {
        final String name = fileName != null ? fileName : Uri.parse(url).getLastPathSegment();
        // A one-element array lets the runnable, built before registration, read the thread it
        // must wait for, which is filled in under the lock.
        final Thread[] previous = new Thread[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                File target = new File(dir, name);
                File tmp = new File(dir, name + ".tmp");
                try {
                    // After a stop and restart of the same URL, the old thread may still be
                    // running; joining it keeps the two from writing the same .tmp file at once.
                    if (previous[0] != null) {
                        previous[0].join();
                    }
                    save(url, tmp, target.getPath(), threadInfo);
                    // A stop during save ends the read loop without an exception, so this check
                    // skips the rename; a failed rename reports nothing.
                    if (isCurrent(url) && tmp.renameTo(target)) {
                        post(threadInfo, target, 100);
                    }
                } catch (Exception e) {
                    Logger.error(logConfig, "download failed: " + url + " " + e);
                } finally {
                    synchronized (owners) {
                        // A thread replaced by a newer start of the same URL leaves the file and
                        // both entries to the newer thread.
                        if (owners.get(url) == Thread.currentThread()) {
                            tmp.delete();
                            running.remove(url);
                            owners.remove(url);
                        }
                    }
                }
            }
        });
        synchronized (owners) {
            // A second start while the URL is running returns at once, so its listener receives
            // nothing.
            if (!running.add(url)) {
                return;
            }
            // put returns the thread that owned the URL before, or null.
            previous[0] = owners.put(url, thread);
        }
        thread.start();
    }

    public void download(String url, String dir, String fileName, DownloadProgressListener threadInfo) {
        startDownload(url, dir, fileName, threadInfo);
    }

    /** Stops the download of url at its next read; its partial file is deleted. */
    public void stopDownload(String url) {
        running.remove(url);
    }

    private boolean isCurrent(String url) {
        // False once the URL is stopped or a newer thread has taken it over.
        return running.contains(url) && owners.get(url) == Thread.currentThread();
    }

    private void save(String url, File tmp, String filePath, DownloadProgressListener threadInfo) throws Exception {
        tmp.getParentFile().mkdirs();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // -1 when the server sends no length, so every progress report is then 0.
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int n;
                // The check before each read lets a stop take effect within one 8192-byte chunk.
                while (isCurrent(url) && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // For example, 50000 of 200000 bytes gives 25; reports go out only when the
                    // whole percent changes, so at most about 101 per download.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        // The final path is reported, not the .tmp path being written.
                        postProgress(threadInfo, filePath, percent);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private void postProgress(final DownloadProgressListener threadInfo, final String filePath, final int percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                threadInfo.onProgress(filePath, percent);
            }
        });
    }

    private void post(final DownloadProgressListener threadInfo, final File file, final int percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Progress 100 and onSuccess run in the same main-thread task, in that order.
                threadInfo.onProgress(file.getPath(), percent);
                threadInfo.onSuccess(file);
            }
        });
    }
}
