/*
 * Holds the memory and disk cache sizes, their on/off flags and the disk directory, and can derive
 * default values from the device. Values are fixed at construction. Through the three-argument
 * constructor, a size of zero turns that cache off.
 */
package com.sdk.component.image.loader;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class CacheConfig {

    private int memorySize;

    private boolean memoryEnabled;

    private long diskSize;

    private boolean diskEnabled;

    private File dir;

    public static CacheConfig createDefault(Context context) {
        // The memory budget is a sixteenth of the VM heap limit, so a 256 MiB maxMemory gives 16
        // MiB.
        int memorySize = Long.valueOf(Runtime.getRuntime().maxMemory()).intValue() / 16/* 1/16 */;
        // The disk budget is a sixteenth of the free space on the data partition, but never below
        // 10 MiB. With 80 MiB free, a sixteenth is 5 MiB, so 10 MiB is used.
        long diskSize = Math.max(getAvailableBytes() / 16/* 1/16 */, 10 * 1024 * 1024/* 最小10M */);
        File dir = new File(context.getFilesDir(), "image");
        return new CacheConfig(memorySize, diskSize, dir);
    }

    private static long getAvailableBytes() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Free bytes are available blocks times block size, so 1000 blocks of 4096 bytes give
        // 4,096,000.
        return availableBlocks * blockSize;
    }

    /**
     * 缓存配置
     * @param memorySize 内存
     * @param diskSize 硬盘
     * @param dir 硬盘
     */
    public CacheConfig(int memorySize, long diskSize, File dir) {
        // The enabled flags are derived from the sizes, so passing 0 for a size disables that
        // cache.
        this(memorySize, diskSize, memorySize != 0, diskSize != 0, dir);
    }
    /**
     * 缓存配置
     * @param memorySize size=0无缓存
     * @param diskSize size=0无缓存
     * @param dir 硬盘
     * @param diskEnabled 启用硬盘
     * @param memoryEnabled 启用内存
     */
    public CacheConfig(int memorySize, long diskSize, boolean memoryEnabled, boolean diskEnabled, File dir) {
        this.diskSize = diskSize;
        this.memorySize = memorySize;
        this.memoryEnabled = memoryEnabled;
        this.diskEnabled = diskEnabled;
        this.dir = dir;
    }

    /**
     * 内存缓存大小
     */
    public int getMemorySize() {
        return memorySize;
    }

    /**
     * 磁盘缓存大小
     */
    public long getDiskSize() {
        return diskSize;
    }

    public File getDir() {
        return dir;
    }
}
