/*
 * Bundles the pluggable parts of the image loader: key factory, fetcher, executor, byte and bitmap
 * caches, logger and cache settings. A Builder collects them, and the private constructor reads
 * each one through the Builder's static accessors, so instances come only from build(). The
 * getters return the parts exactly as they were set, and null for any part never supplied.
 */
package com.sdk.component.image.loader;

import android.content.Context;

import java.util.concurrent.ExecutorService;

public class ImageLoaderComponents {

    public static ImageLoaderComponents createDefault(Context context) {
        // Built from an empty Builder, so every getter on the result returns null.
        return new Builder().build();
    }

    /**
     * Setters store the value and return this so calls can be chained. Fields left unset stay null
     * in the built object.
     */
    public static class Builder {
        private KeyFactory keyFactory;

        private Fetcher fetcher;

        private ExecutorService executor;

        private ByteCache byteCache;

        private BitmapCache bitmapCache;

        private CacheConfig cacheConfig;

        private Logger logger;

        private ByteCache2 byteCache2;


        /**
         * Each call makes a new snapshot of the builder's current values, so later setter calls do
         * not change objects already built.
         */
        public ImageLoaderComponents build() {
            return new ImageLoaderComponents(this);
        }

        public Builder fetcher(Fetcher v) {
            this.fetcher = v;
            return this;
        }

        public Builder executor(ExecutorService v) {
            this.executor = v;
            return this;
        }

        /**
         * Static accessors let the outer constructor read the builder's private fields. They
         * return whatever was set, possibly null.
         */
        static KeyFactory getKeyFactory(Builder builder) {
            return builder.keyFactory;
        }

        static Fetcher getFetcher(Builder builder) {
            return builder.fetcher;
        }

        static ByteCache getByteCache(Builder builder) {
            return builder.byteCache;
        }

        static Logger getLogger(Builder builder) {
            return builder.logger;
        }

        static ExecutorService getExecutor(Builder builder) {
            return builder.executor;
        }

        static BitmapCache getBitmapCache(Builder builder) {
            return builder.bitmapCache;
        }

        static ByteCache2 getByteCache2(Builder builder) {
            return builder.byteCache2;
        }

        static CacheConfig getCacheConfig(Builder builder) {
            return builder.cacheConfig;
        }
    }

    /**
     * 获取Key的工厂
     */
    private KeyFactory keyFactory;

    /**
     * 获取图片的工厂
     */
    private Fetcher fetcher;

    /**
     * 执行获取图片
     */
    private ExecutorService executor;

    /**
     * 执行获取字节缓存
     */
    private ByteCache byteCache;

    /**
     * 执行获取字节缓存
     */
    private ByteCache2 byteCache2;

    /**
     * 执行获取Bitmap缓存
     */
    private BitmapCache bitmapCache;

    /**
     * 日志打印
     */
    private Logger logger;

    /**
     * 缓存设置
     */
    private CacheConfig cacheConfig;

    public KeyFactory getKeyFactory() {
        return keyFactory;
    }

    public Fetcher getFetcher() {
        return fetcher;
    }

    public ByteCache2 getByteCache2() {
        return byteCache2;
    }

    public CacheConfig getCacheConfig() {
        return cacheConfig;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public BitmapCache getBitmapCache() {
        return bitmapCache;
    }

    public ByteCache getByteCache() {
        return byteCache;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * Copies each builder field by reference, so the component objects are shared rather than
     * duplicated.
     */
    private ImageLoaderComponents(Builder builder) {
        keyFactory = Builder.getKeyFactory(builder);
        executor = Builder.getExecutor(builder);
        fetcher = Builder.getFetcher(builder);
        bitmapCache = Builder.getBitmapCache(builder);
        byteCache2 = Builder.getByteCache2(builder);
        byteCache = Builder.getByteCache(builder);
        cacheConfig = Builder.getCacheConfig(builder);
        logger = Builder.getLogger(builder);
    }
}
