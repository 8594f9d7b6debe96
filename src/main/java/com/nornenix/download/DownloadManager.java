/*
 * Downloads one file at a time into AppConstants.DOWNLOAD_DIR through a shared singleton. download
 * splits a base name and extension, checks that both the temporary and final paths resolve inside
 * that directory, writes to name.tmp and renames it on success. The callbacks report failure,
 * throttled progress and completion to a DownloadListener and clear downloadHandler, the single
 * running transfer. stopDownload mutes progress and halts that handler.
 */
package com.nornenix.download;

import com.nornenix.AppConstants;
import com.nornenix.FileUtils;
import com.nornenix.Logger;
import com.nornenix.ToastUtil;

import java.io.File;
import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

/**
 * 下载管理
 */
public class DownloadManager {
    private static final Logger.LogConfig logger = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LEVEL_DEBUG;
        }

        @Override
        public String tag() {
            return DownloadManager.class.getSimpleName();
        }
    };
    /**
     * fileName, fileExt, stopped and downloadHandler are shared by every caller of getInstance.
     */
    private static DownloadManager instance = null;
    private FinalHttp http = new FinalHttp();
    private boolean stopped = false;
    private HttpHandler<File> downloadHandler = null;
    private String fileName = null,fileExt="";

    public synchronized static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void download(String url, String saveName, DownloadListener downloadListener) {
        final DownloadListener listener = downloadListener;
        try {
            // A null or empty URL fails at once; a call made while downloadHandler is still
            // running returns without any callback.
            if (url == null || url.length() <= 0) {
                ToastUtil.show("下载地址出错");
                if (listener != null) {
                    listener.onFailed();
                }
                return;
            } else if (downloadHandler != null && !downloadHandler.isStop()) {
                // a download is already running
                return;
            }
            if (saveName == null || saveName.length() <= 0) {
                saveName = url.substring(url.lastIndexOf("/") + 1, url.length());//获取文件名
            }
            // Splits at the last dot: a.b.txt gives fileName a.b and fileExt .txt, fields the
            // callbacks read later.
            if (saveName.contains(".")) { //获取文件扩展名
                fileName = saveName.substring(0, saveName.lastIndexOf("."));
                fileExt = saveName.substring(saveName.lastIndexOf("."), saveName.length());
            } else {
                fileName = saveName;//获取文件名
                fileExt = "";
            }
            Logger.debug(logger, "download----expandedName,fileName,url: " + fileExt + ",  " + fileName + ",  " + url);
            // A save name containing .. or separators could place either file outside the
            // directory; this failure, or an IOException from the check, ends in onFailed.
            if (!isInsideDownloadDir(AppConstants.DOWNLOAD_DIR + fileName + ".tmp")
                    || !isInsideDownloadDir(AppConstants.DOWNLOAD_DIR + fileName + fileExt)) {
                ToastUtil.show("下载失败");
                if (listener != null) {
                    listener.onFailed();
                }
                return;
            }
            // Reset so a stop from an earlier download does not mute this one's progress.
            stopped = false;
            final DownloadManager manager = this;
            downloadHandler = http.download(url, AppConstants.DOWNLOAD_DIR + fileName + ".tmp", true,
                new AjaxCallBack<File>() {
                    long startTime = System.currentTimeMillis();

                    @Override
                    public void onSuccess(File file) {
                        if (file != null) {
                            // The transfer lands in the .tmp file and only gets its real name
                            // here; clearing downloadHandler then lets the next download start.
                            file.renameTo(new File(AppConstants.DOWNLOAD_DIR + fileName + fileExt));
                        }
                        if (listener != null) {
                            listener.onFinished();
                        }
                        downloadHandler = null;
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        // A failure with errorNo 0 and this exact message is ignored: no toast, no
                        // onFailed, and downloadHandler keeps its value.
                        if (errorNo == 0 && "user stop download thread".equals(strMsg))
                            return;
                        downloadHandler = null;
                        if (!FileUtils.isExternalStorageMounted()) {
                            ToastUtil.show("下载失败，请先插入SD卡");
                        } else {
                            ToastUtil.show("下载失败");
                        }
                        if (listener != null) {
                            listener.onFailed();
                        }
                    }

                    @Override
                    public void onLoading(long count, long current) {
                        if (manager.stopped) return;
                        // Reports only after more than 1000 ms since the start or the last report,
                        // as a percent: 500 of 2000 bytes gives 25.
                        if (System.currentTimeMillis() - startTime > 1000) {
                            startTime = System.currentTimeMillis();
                            if (listener != null) {
                                listener.onProgress(current * 100 / count);
                            }
                        }
                    }
                });
        } catch (Throwable t) {
            // The inner try keeps an error in the toast or listener from escaping; the original
            // throwable is still printed.
            try {
                ToastUtil.show("下载失败");
                if (listener != null) {
                    listener.onFailed();
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
            t.printStackTrace();
        }
    }

    private static boolean isInsideDownloadDir(String path) throws IOException {
        String base = new File(AppConstants.DOWNLOAD_DIR).getCanonicalPath();
        // The trailing separator stops a sibling such as /sdcard/dl2 from passing a prefix check
        // against /sdcard/dl.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return new File(path).getCanonicalPath().startsWith(base);
    }

    public void stopDownload() {
        try {
            // Set first, so progress stops even when the handler is null or stop throws.
            stopped = true;
            if (downloadHandler != null) {
                downloadHandler.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static interface DownloadListener {
        void onFailed();
        void onProgress(long progress);
        void onFinished();
    }
}
