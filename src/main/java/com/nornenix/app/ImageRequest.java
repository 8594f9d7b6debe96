package com.nornenix.app;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide options whose setters return ImageRequest instead of RequestOptions, so a chain of calls
 * keeps this type. Every override calls the superclass and casts the result. The cast holds
 * because the superclass returns either this instance or a copy made through clone(), and that
 * copy keeps the runtime class.
 */
public class ImageRequest extends RequestOptions implements Cloneable {
    @Override
    @CheckResult @NonNull public ImageRequest optionalCenterCrop() {
        return (ImageRequest) super.optionalCenterCrop();
    }

    @Override
    @CheckResult @NonNull public ImageRequest optionalFitCenter() {
        return (ImageRequest) super.optionalFitCenter();
    }

    @Override
    @CheckResult @NonNull public <T> ImageRequest optionalTransform(@NonNull Class<T> aClass, @NonNull
        Transformation<T> transformation) {
        return (ImageRequest) super.optionalTransform(aClass, transformation);
    }

    @Override
    @CheckResult @NonNull public ImageRequest placeholder(@DrawableRes int resourceId) {
        return (ImageRequest) super.placeholder(resourceId);
    }

    @Override
    @CheckResult @NonNull public ImageRequest priority(@NonNull Priority priority) {
        return (ImageRequest) super.priority(priority);
    }

    @Override
    @CheckResult @NonNull public ImageRequest skipMemoryCache(boolean skip) {
        return (ImageRequest) super.skipMemoryCache(skip);
    }

    /**
     * Timeout in milliseconds; the annotation forbids negative values.
     */
    @Override
    @CheckResult @NonNull public ImageRequest timeout(@IntRange(from = 0L) int timeoutMs) {
        return (ImageRequest) super.timeout(timeoutMs);
    }

    @Override
    @CheckResult @NonNull public <T> ImageRequest transform(@NonNull Class<T> aClass, @NonNull
        Transformation<T> transformation) {
        return (ImageRequest) super.transform(aClass, transformation);
    }

    @Override
    @CheckResult @NonNull public ImageRequest useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (ImageRequest) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    @CheckResult @NonNull public ImageRequest optionalCenterInside() {
        return (ImageRequest) super.optionalCenterInside();
    }

    @Override
    @CheckResult @NonNull public ImageRequest optionalCircleCrop() {
        return (ImageRequest) super.optionalCircleCrop();
    }

    @Override
    @CheckResult @NonNull public ImageRequest optionalTransform(@NonNull
        Transformation<Bitmap> transformation) {
        return (ImageRequest) super.optionalTransform(transformation);
    }

    /**
     * Width first, then height, in pixels.
     */
    @Override
    @CheckResult @NonNull public ImageRequest override(int width, int height) {
        return (ImageRequest) super.override(width, height);
    }

    /**
     * A null drawable is passed through to the superclass as is.
     */
    @Override
    @CheckResult @NonNull public ImageRequest placeholder(@Nullable Drawable drawable) {
        return (ImageRequest) super.placeholder(drawable);
    }

    @Override
    @CheckResult @NonNull public <Y> ImageRequest set(@NonNull Option<Y> option, @NonNull Y value) {
        return (ImageRequest) super.set(option, value);
    }

    @Override
    @CheckResult @NonNull public ImageRequest signature(@NonNull Key key) {
        return (ImageRequest) super.signature(key);
    }

    /**
     * Scales the target size, so 0.5 on a 400x300 target decodes at 200x150. The annotation limits
     * the value to 0 through 1.
     */
    @Override
    @CheckResult @NonNull public ImageRequest sizeMultiplier(
        @FloatRange(from = 0.0D, to = 1.0D) float sizeMultiplier) {
        return (ImageRequest) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult @NonNull public ImageRequest transform(@NonNull
        Transformation<Bitmap> transformation) {
        return (ImageRequest) super.transform(transformation);
    }

    @Override
    @SafeVarargs @CheckResult @NonNull public final ImageRequest transforms(
        @NonNull Transformation<Bitmap>... transformations) {
        return (ImageRequest) super.transforms(transformations);
    }

    @Override
    @CheckResult @NonNull public ImageRequest useAnimationPool(boolean flag) {
        return (ImageRequest) super.useAnimationPool(flag);
    }

    @NonNull @Override public ImageRequest autoClone() {
        return (ImageRequest) super.autoClone();
    }

    @Override @CheckResult @NonNull public ImageRequest centerInside() {
        return (ImageRequest) super.centerInside();
    }

    @Override @CheckResult public ImageRequest clone() {
        return (ImageRequest) super.clone();
    }

    @Override @CheckResult @NonNull public ImageRequest disallowHardwareConfig() {
        return (ImageRequest) super.disallowHardwareConfig();
    }

    @Override @CheckResult @NonNull public ImageRequest dontAnimate() {
        return (ImageRequest) super.dontAnimate();
    }

    /**
     * Compression quality, limited to 0 through 100 by the annotation.
     */
    @Override @CheckResult @NonNull public ImageRequest encodeQuality(
        @IntRange(from = 0L, to = 100L) int quality) {
        return (ImageRequest) super.encodeQuality(quality);
    }

    @Override @CheckResult @NonNull public ImageRequest fallback(@DrawableRes int resourceId) {
        return (ImageRequest) super.fallback(resourceId);
    }

    @Override @CheckResult @NonNull public ImageRequest format(@NonNull DecodeFormat decodeFormat) {
        return (ImageRequest) super.format(decodeFormat);
    }

    @Override @CheckResult @NonNull public ImageRequest onlyRetrieveFromCache(boolean flag) {
        return (ImageRequest) super.onlyRetrieveFromCache(flag);
    }

    @Override @CheckResult @NonNull public ImageRequest centerCrop() {
        return (ImageRequest) super.centerCrop();
    }

    @Override @CheckResult @NonNull public ImageRequest circleCrop() {
        return (ImageRequest) super.circleCrop();
    }

    @Override @CheckResult @NonNull public ImageRequest decode(@NonNull Class<?> aClass) {
        return (ImageRequest) super.decode(aClass);
    }

    @Override @CheckResult @NonNull public ImageRequest diskCacheStrategy(
        @NonNull DiskCacheStrategy diskCacheStrategy) {
        return (ImageRequest) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override @CheckResult @NonNull public ImageRequest downsample(
        @NonNull DownsampleStrategy downsampleStrategy) {
        return (ImageRequest) super.downsample(downsampleStrategy);
    }

    @Override @CheckResult @NonNull public ImageRequest error(@DrawableRes int resourceId) {
        return (ImageRequest) super.error(resourceId);
    }

    @Override @CheckResult @NonNull public ImageRequest error(@Nullable Drawable drawable) {
        return (ImageRequest) super.error(drawable);
    }

    @Override @CheckResult @NonNull public ImageRequest fallback(@Nullable Drawable drawable) {
        return (ImageRequest) super.fallback(drawable);
    }

    @Override @CheckResult @NonNull public ImageRequest fitCenter() {
        return (ImageRequest) super.fitCenter();
    }

    /**
     * Video frame position; the annotation forbids negative values.
     */
    @Override @CheckResult @NonNull public ImageRequest frame(
        @IntRange(from = 0L) long frameTimeMicros) {
        return (ImageRequest) super.frame(frameTimeMicros);
    }

    @Override @NonNull public ImageRequest lock() {
        return (ImageRequest) super.lock();
    }


}
