/*
 * Adjusts a retry count by network quality. Qualities declared at or before MODERATE get 1, GOOD
 * gets one fewer (3 becomes 2), and any other quality keeps the given count.
 */
package com.ss.android.socialbase.downloader.impls;

import app.base.lib.download.common.network.NetworkQuality;

import com.ss.android.socialbase.downloader.downloader.TaskInfoProvider;

public class NetworkRetryAdjuster implements TaskInfoProvider {
    @Override
    public int getTaskStatus(int originRetryCount, NetworkQuality quality) {
        int retryCount = originRetryCount;
        if (quality.ordinal() <= NetworkQuality.MODERATE.ordinal()) {
            retryCount = 1; // 网络一般或更差时仅重试 1 次
        } else if (quality == NetworkQuality.GOOD) {
            retryCount--; // 网络较好时减少一次重试
        }
        return retryCount;
    }
}
