/*
 * Downloads one APK into the app's download directory and drives a single button label through
 * four states: idle, downloading, paused and ready to install. refreshStatus derives the state
 * from the file on disk and the download library's breakpoint record, and toggleDownload advances
 * it on each tap. The listener built by createTaskListener reports percentages and moves the state
 * on completion or error. Labels go out through StatusListener, so setListener must be called
 * before refreshStatus for the first label to appear; a finished download opens the system
 * installer through installApk.
 */
package com.nornenix.bookread.voice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.liulishuo.okdownload.DownloadTask;
import com.nornenix.app.AppGlobals;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.AppConstants;
import com.nornenix.FileUtils;
import com.nornenix.ToastUtil;

import java.io.File;

public class ApkDownloader {
    private Context context;
    private int state;
    private int progress;
    /**
     * Static, so every instance in the process shares it: -1 until the first toggle, 0 after any
     * toggle, 1 after a manual pause; refreshStatus resumes a partial download by itself only when
     * it is 0.
     */
    private static int autoStart = -1;
    private final int STATE_IDLE = 0;
    private final int STATE_DOWNLOADING = 1;
    private final int STATE_PAUSED = 2;
    private final int STATE_INSTALL = 3;
    private final String url = "https://down.novelapp.example/yuji.apk";
    private final String savePath = AppConstants.DOWNLOAD_DIR;
    private final String fileName = "yuji.apk";
    private DownloadTask downloadTask;
    private StatusListener listener;

    public ApkDownloader(Context context) {
        this.state = STATE_IDLE;
        this.progress = 0;
        this.context = context;
    }

    /**
     * A file with a breakpoint record counts as unfinished and a file without one as complete; the
     * in-memory state is overwritten, so calling this mid-download yields PAUSED and, with
     * autoStart at 0, re-enqueues the task.
     */
    public void refreshStatus () {
        if (FileUtils.fileExists(savePath + fileName)) {
            com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info = com.liulishuo.okdownload.StatusUtil.getCurrentInfo(url, savePath, fileName);
            if (info != null) {
                state = STATE_PAUSED;
                // Multiplies before dividing in long arithmetic, e.g. 5,000,000 of 16,000,000
                // bytes gives 500,000,000 / 16,000,000 = 31 after truncation.
                progress = (int) (info.getTotalOffset() * 100 / info.getTotalLength());
            } else {
                state = STATE_INSTALL;
            }
        } else {
            state = STATE_IDLE;
        }

        String buttonText = "下载(16.8M)";
        switch (state) {
            case STATE_IDLE:
                buttonText = "下载(16.8M)";
                break;
            case STATE_DOWNLOADING:
                buttonText = "已下载：" + progress + "%";
                break;
            case STATE_PAUSED:
                buttonText = "继续下载";
                break;
            case STATE_INSTALL:
                buttonText = "安装";
                break;
        }
        if (listener != null) {
            listener.setText(buttonText);
        }
        if (state == STATE_PAUSED && autoStart == 0) {
            toggleDownload();
        }
    }

    public interface StatusListener {
        void setText(String text);
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    public void toggleDownload() {
        // Records that a toggle has happened so later refreshes may auto-resume; the pause branch
        // below overrides this with 1.
        autoStart = 0;
        switch (state) {
            case STATE_IDLE:
                if (!DisplayUtil.isNetworkAvailable()) {
                    ToastUtil.show("网络异常");
                    return;
                }
                state = STATE_DOWNLOADING;
                if (listener != null) {
                    listener.setText("已下载：" + progress + "%");
                }
                // The task is kept across calls so the library can resume from its stored
                // breakpoint instead of starting over.
                if (downloadTask == null) {
                    downloadTask = buildDownloadTask();
                }
                // Cancelling first stops any earlier run of the same task before it is enqueued
                // again with a fresh listener.
                downloadTask.cancel();
                downloadTask.enqueue(createTaskListener());
                break;
            case STATE_DOWNLOADING:
                state = STATE_PAUSED;
                // Keeps refreshStatus from resuming the download the user just paused.
                autoStart = 1;
                if (listener != null) {
                    listener.setText("继续下载");
                }
                if (downloadTask != null) {
                    downloadTask.cancel();
                }
                break;
            case STATE_PAUSED:
                if (!DisplayUtil.isNetworkAvailable()) {
                    ToastUtil.show("网络异常");
                    return;
                }
                state = STATE_DOWNLOADING;
                if (listener != null) {
                    listener.setText("已下载：" + progress + "%");
                }
                if (downloadTask == null) {
                    downloadTask = buildDownloadTask();
                }
                downloadTask.cancel();
                downloadTask.enqueue(createTaskListener());
                break;
            case STATE_INSTALL:
                if (listener != null) {
                    listener.setText("安装");
                }
                installApk();
                break;
        }
    }

    public void pauseDownload() {
        if (downloadTask != null) {
            downloadTask.cancel();
        }
    }

    private DownloadTask buildDownloadTask() {
        // Progress callbacks are throttled to one per 16 ms, and passIfAlreadyCompleted false
        // makes the task run even when the library considers the file already complete.
        return new DownloadTask.Builder(url, new File(savePath))
                .setFilename(fileName)
                .setMinIntervalMillisCallbackProcess(16)
                .setPassIfAlreadyCompleted(false)
                .build();
    }

    private com.liulishuo.okdownload.core.listener.DownloadListener1 createTaskListener() {
        return new com.liulishuo.okdownload.core.listener.DownloadListener1() {

            @Override
            public void taskEnd(@NonNull DownloadTask task,
                                    @NonNull com.liulishuo.okdownload.core.cause.EndCause cause,
                                    @Nullable Exception realCause,
                                    @NonNull com.liulishuo.okdownload.core.listener.assist.Listener1Assist.Listener1Model model) {
                // 任务结束回调，下载完成后安装
                task.setTag(null);
                // Other end causes, such as the cancel issued by a pause, leave state as the
                // caller already set it.
                if (cause == com.liulishuo.okdownload.core.cause.EndCause.COMPLETED) {
                    if (listener != null) {
                        listener.setText("安装");
                    }
                    state = STATE_INSTALL;
                    installApk();
                } else if (cause == com.liulishuo.okdownload.core.cause.EndCause.ERROR
                        || cause == com.liulishuo.okdownload.core.cause.EndCause.PRE_ALLOCATE_FAILED) {
                    // Errors fall back to paused so the next tap retries from the breakpoint.
                    state = STATE_PAUSED;
                    if (listener != null) {
                        listener.setText("继续下载");
                    }
                }
            }

            @Override
            public void retry(@NonNull DownloadTask task, @NonNull com.liulishuo.okdownload.core.cause.ResumeFailedCause cause) {
            }

            @Override
            public void taskStart(@NonNull DownloadTask task, @NonNull com.liulishuo.okdownload.core.listener.assist.Listener1Assist.Listener1Model model) {
            }

            @Override
            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
                // Shows the resumed offset as soon as the connection opens; the progress field is
                // left for the progress callback to update.
                int subProgress = (int) (((float) currentOffset / (float) totalLength) * 100);
                if (listener != null) {
                    listener.setText("已下载：" + subProgress + "%");
                }
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                // 下载进度回调
                if (state != STATE_PAUSED) {
                    // Float division then scaling, e.g. 8,400,000 of 16,800,000 bytes gives 0.5 ×
                    // 100 = 50.
                    int progress = (int) (((float) currentOffset / (float) totalLength) * 100);
                    if (listener != null) {
                        listener.setText("已下载：" + progress + "%");
                    }
                    ApkDownloader.this.progress = progress;
                } else {
                    // Callbacks can still arrive after a pause, so the task is cancelled again
                    // here instead of updating the label.
                    task.cancel();
                }
            }
        };
    }

    private void installApk() {
        try {
            File downloadDir = new File(savePath);
            File apkFile = new File(downloadDir, fileName);
            if (apkFile.exists()) {
                Intent apkIntent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets the installer start from a context that may not be an Activity.
                apkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Uri contentUri;
                // From Android N on, file URIs may not be exposed to another app, so a content URI
                // comes from the FileProvider registered under the package name plus ".provider",
                // and the installer is granted access to it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // 使用 FileProvider 获取 Uri
                    contentUri = FileProvider.getUriForFile(context, AppGlobals.getApplication().getPackageName() +
                            ".provider", apkFile);
                    apkIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    apkIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    contentUri = Uri.fromFile(apkFile);
                }

                apkIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                context.startActivity(apkIntent);
            } else {
                ToastUtil.show("文件已损坏");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
