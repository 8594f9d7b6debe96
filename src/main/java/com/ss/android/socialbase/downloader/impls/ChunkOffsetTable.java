/*
 * Parses a comma-separated list of long offsets once, at construction, and serves them by 1-based
 * chunk number through getOffset. Chunk numbers outside the table are clamped to the first or last
 * entry. A string that is empty or fails to parse leaves the table null, and then every lookup
 * returns 0.
 */
package com.ss.android.socialbase.downloader.impls;

import android.text.TextUtils;

import com.ss.android.socialbase.downloader.downloader.ChunkOffsetProvider;

/**
 * 分块偏移表解析器
 * 负责解析逗号分隔的分块偏移信息（如：0,32,64,96）
 */
public class ChunkOffsetTable implements ChunkOffsetProvider {
    // 分块偏移量数组
    private final long[] chunkOffsets;

    /**
     * 构造函数
     * @param offsetString 偏移量字符串（逗号分隔，如：32,64,96）
     */
    public ChunkOffsetTable(String offsetString) {
        this.chunkOffsets = parseChunkOffsets(offsetString);
    }

    /**
     * 解析分块偏移量字符串
     * @param offsetsString 偏移量字符串
     * @return 偏移量数组，解析失败返回null
     */
    private long[] parseChunkOffsets(String offsetsString) {
        if (TextUtils.isEmpty(offsetsString)) {
            return null;
        }

        try {
            // split drops trailing empty fields, so "32,64," gives two entries, while "," gives
            // none and is rejected by the length check.
            String[] offsets = offsetsString.split(",");
            if (offsets.length == 0) {
                return null;
            }

            long[] result = new long[offsets.length];
            for (int i = 0; i < offsets.length; i++) {
                // An empty middle field or a padded one such as " 32" makes parseLong throw, and
                // the catch discards the whole table.
                result[i] = Long.parseLong(offsets[i]);
            }
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取指定分块的偏移量
     * @param chunkId 分块ID（从1开始，对应第1块、第2块...），超出范围时取最近的一块
     * @param taskId 未使用
     * @return 该分块的偏移量，没有偏移表时返回0
     */
    @Override
    public long getOffset(int chunkId, int taskId) {
        if (chunkOffsets == null || chunkOffsets.length <= 0) {
            return 0;
        }
        // 分块ID从1开始，数组索引从0开始，需要转换
        int chunkIndex = chunkId - 1;
        if (chunkIndex < 0) {
            chunkIndex = 0;
        }
        // With "0,32,64", chunkId 2 maps to index 1 and returns 32, chunkId 5 clamps to index 2
        // and returns 64, and chunkId 0 clamps to index 0.
        if (chunkIndex > chunkOffsets.length - 1) {
            chunkIndex = chunkOffsets.length - 1;
        }
        return chunkOffsets[chunkIndex];
    }
}
