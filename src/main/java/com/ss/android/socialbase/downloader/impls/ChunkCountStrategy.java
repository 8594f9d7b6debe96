/*
 * Supplies the chunk-count policy for multi-threaded downloads: every download gets a single
 * chunk, whatever its content length, including zero or negative values.
 */
package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.ChunkCountPolicy;

/**
 * 多线程下载分片策略回调
 */
public class ChunkCountStrategy implements ChunkCountPolicy {

    /**
     * 根据文件大小确定分片数量，此实现固定返回 1
     *
     * @param contentLength 目标文件大小
     * @return 分片数量
     */
    @Override
    public int getChunkCount(long contentLength) {
        return 1;
    }
}
