/*
 * Gathers crash-handling settings into public mutable fields, each with a default set by its
 * initializer: strings, int and long limits, and boolean switches. Field initializers run before
 * any constructor body, so the one-argument constructor changes only appName, and the copy
 * constructor overwrites every field with the source's value. No field is range-checked here, so
 * zero or negative values pass through unchanged.
 */
package com.uc.crashsdk.config;

public class CrashConfig {
    /**
     * 应用程序名称，默认为 "CrashSDK"
     */
    public String appName = "CrashSDK";

    /**
     * 应用程序版本名称（Version Name），例如 "1.0.0"
     */
    public String versionName = null;

    /**
     * Has no initializer, so it is null after the no-argument and name constructors.
     */
    public String buildId = null;

    /**
     * Like buildId, null until assigned.
     */
    public String appKey = null;

    /**
     * tags目录
     */
    public String tagsDir = "crashsdk/tags";

    /**
     * logs目录
     */
    public String logsDir = "crashsdk/logs";

    /**
     * 渠道号
     */
    public String channel = null;

    /**
     * 最大数量
     */
    public int maxTags = 20;

    /**
     * 最大数量
     */
    public int maxLogs = 10;

    /**
     * 连接超时时间（毫秒）
     */
    public int connectTimeout = 1500;

    /**
     * 读取超时时间（毫秒）
     */
    public int readTimeout = 3000;

    /**
     * 重试延迟（毫秒）
     */
    public int retryDelay = 500;

    /**
     * 刷新间隔（毫秒）
     */
    public int flushInterval = 1000;

    /**
     * 会话超时时间（毫秒），默认 1 分钟
     */
    public int sessionTimeout = 60000;

    /**
     * 最大缓冲区大小（字节）
     */
    public int maxBufferSize = 32000;

    /**
     * 是否启用调试模式
     */
    public boolean enableDebug = false;

    /**
     * 是否启用上报
     */
    public boolean enableUpload = true;

    /**
     * 是否启用本地日志
     */
    public boolean enableNative = true;

    /**
     * 是否启用Java日志
     */
    public boolean enableJava = false;

    /**
     * 是否启用anr日志
     */
    public boolean enableAnr = false;

    /**
     * 是否启用压缩日志
     */
    public boolean enableCompress = true;

    /**
     * 是否启用统计数据
     */
    public boolean enableStats = true;

    /**
     * 是否启用回调
     */
    public boolean enableCallback = true;

    /**
     * 压缩日志的后缀名，例如 ".gz"
     */
    public String compressSuffix = ".gz";

    /**
     * 最大日志文件大小（字节）
     */
    public int maxLogSize = 1 * 1024 * 1024;

    /**
     * 日志软大小
     */
    public int maxLogSizeSoft = 200 * 4096;

    /**
     * 最大总大小（字节）
     */
    public long maxTotalSize = 1572864L;

    /**
     * 最大文件数
     */
    public int maxFileCount = 25;

    /**
     * 最大历史数
     */
    public int maxHistory = 20;

    /**
     * 最大重试次数
     */
    public int maxRetries = 6;

    /**
     * 最大线程数
     */
    public int maxThreads = 3;

    /**
     * 线程优先级
     */
    public int priority = -1;

    /**
     * 是否启用压缩
     */
    public boolean enableZip = true;

    /**
     * Defaults to false and is copied as-is by the copy constructor.
     */
    public boolean enableTrace = false;

    /**
     * 是否启用dump
     */
    public boolean enableDump = false;

    /**
     * 是否启用采样
     */
    public boolean enableSample = false;

    /**
     * 采样间隔
     */
    public int sampleRate = 50;

    /**
     * 采样限制
     */
    public int sampleLimit = 3;

    /**
     * 采样窗口
     */
    public int sampleWindow = 15;

    /**
     * 采样批次
     */
    public int sampleBatch = 10;

    /**
     * 时间间隔（秒）
     */
    public int cacheSeconds = 900;

    /**
     * 时间间隔（秒）
     */
    public int refreshSeconds = 300;

    /**
     * 最大缓存数
     */
    public long maxCacheSize = 3145728L;

    /**
     * 最小空闲
     */
    public long minFreeSpace = 0;

    /**
     * 魔术标记
     */
    public long magicFlags = 0x4002;

    /**
     * 是否启用传统模式
     */
    public boolean enableLegacy = false;

    public boolean enableHook = false;

    /**
     * 是否启用服务注册
     */
    public boolean ServiceRegistry = true;

    /**
     * 是否启用配置文件
     */
    public boolean ConfigHandler = true;

    /**
     * Unlike the boolean ...Handler fields around it, this is an int defaulting to 2, so code
     * reading it compares numbers rather than testing true or false.
     */
    public int ReportHandler = 2;

    /**
     * 是否启用错误日志
     */
    public boolean ErrorHandler = false;

    /**
     * 是否启用排空缓冲区
     */
    public boolean FlushHandler = false;

    /**
     * 是否启用上报数据
     */
    public boolean enableReport = true;

    /**
     * Defaults to false; despite the capitalised name it is an ordinary boolean field, not a type.
     */
    public boolean StringDecoder = false;

    public CrashConfig() {

    }

    /**
     * Passing null stores null, replacing the "CrashSDK" default rather than falling back to it.
     */
    public CrashConfig(String appName) {
        this.appName = appName;
    }

    /**
     * Copies every declared field one by one; a field added to the class but not here silently
     * keeps its default in the copy. All fields are primitives or Strings, so the copy shares
     * nothing mutable with the source, and a null config throws NullPointerException.
     */
    public CrashConfig(CrashConfig config) {
        this.appName = config.appName;
        this.versionName = config.versionName;
        this.buildId = config.buildId;
        this.appKey = config.appKey;

        this.tagsDir = config.tagsDir;
        this.logsDir = config.logsDir;
        this.channel = config.channel;
        this.maxTags = config.maxTags;
        this.maxLogs = config.maxLogs;

        this.connectTimeout = config.connectTimeout;
        this.readTimeout = config.readTimeout;
        this.retryDelay = config.retryDelay;
        this.flushInterval = config.flushInterval;
        this.sessionTimeout = config.sessionTimeout;
        this.maxBufferSize = config.maxBufferSize;

        this.enableDebug = config.enableDebug;
        this.enableUpload = config.enableUpload;
        this.enableNative = config.enableNative;
        this.enableJava = config.enableJava;
        this.enableAnr = config.enableAnr;
        this.enableCompress = config.enableCompress;
        this.enableStats = config.enableStats;
        this.enableCallback = config.enableCallback;
        this.compressSuffix = config.compressSuffix;

        // The size defaults copied here work out as maxLogSize 1 × 1024 × 1024 = 1048576 bytes,
        // maxLogSizeSoft 200 × 4096 = 819200 bytes, and maxTotalSize 1572864 = 1.5 × 1048576.
        this.maxLogSize = config.maxLogSize;
        this.maxLogSizeSoft = config.maxLogSizeSoft;
        this.maxTotalSize = config.maxTotalSize;
        this.maxFileCount = config.maxFileCount;
        this.maxHistory = config.maxHistory;

        this.maxRetries = config.maxRetries;
        this.maxThreads = config.maxThreads;
        this.priority = config.priority;
        this.enableZip = config.enableZip;
        this.enableTrace = config.enableTrace;
        this.enableDump = config.enableDump;
        this.enableSample = config.enableSample;

        // These four are copied regardless of enableSample, so the sampling settings carry over
        // even when sampling is off.
        this.sampleRate = config.sampleRate;
        this.sampleLimit = config.sampleLimit;
        this.sampleWindow = config.sampleWindow;
        this.sampleBatch = config.sampleBatch;

        // cacheSeconds defaults to 900 s (15 minutes) and refreshSeconds to 300 s (5 minutes);
        // both are in seconds, while the timeouts above are in milliseconds.
        this.cacheSeconds = config.cacheSeconds;
        this.refreshSeconds = config.refreshSeconds;

        // These three are long; the maxCacheSize default 3145728 is 3 × 1048576, twice the
        // maxTotalSize default.
        this.maxCacheSize = config.maxCacheSize;
        this.minFreeSpace = config.minFreeSpace;
        this.magicFlags = config.magicFlags;

        this.enableLegacy = config.enableLegacy;
        this.enableHook = config.enableHook;
        this.ServiceRegistry = config.ServiceRegistry;
        this.ConfigHandler = config.ConfigHandler;
        this.ReportHandler = config.ReportHandler;
        this.ErrorHandler = config.ErrorHandler;
        this.FlushHandler = config.FlushHandler;

        this.enableReport = config.enableReport;
        this.StringDecoder = config.StringDecoder;
    }
}
