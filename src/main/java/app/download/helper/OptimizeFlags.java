/*
 * Reads two per-task switches through ConfigReader, using downloadInfo.u() as the task key. A
 * switch is on only when its value is exactly 1. A missing key reads as 0, and a null info reads
 * as off.
 */
package app.download.helper;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

import app.download.settings.ConfigReader;

public class OptimizeFlags {
    /**
     * 判断是否优化HEAD请求
     */
    public static boolean isHeadRequestOptimized(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return false;
        }
        return ConfigReader.forTask(downloadInfo.u()).getInt("optimize_head_request") == 1;
    }

    /**
     * 判断保存路径是否已优化
     */
    public static boolean isSavePathOptimized(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return false;
        }
        return ConfigReader.forTask(downloadInfo.u()).getInt("optimize_save_path") == 1;
    }
}
