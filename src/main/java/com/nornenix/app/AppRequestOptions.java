/*
 * Wraps Glide's RequestOptions so that setters, transforms and cache choices chain while the
 * static type stays AppRequestOptions. Each method only forwards to the Glide implementation and
 * narrows the return type; this class adds no fields of its own. The usual order is to chain
 * setters first, then call lock or autoClone before the options are shared, since Glide keeps that
 * locked state on the instance.
 */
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
 * Glide options whose setters return AppRequestOptions instead of RequestOptions, so a chain of calls
 * keeps this type. Every override calls the superclass and casts the result. The cast holds
 * because the superclass returns either this instance or a copy made through clone(), and that
 * copy keeps the runtime class.
 */
public class AppRequestOptions extends RequestOptions implements Cloneable {
    /**
     * The optional form leaves resource types that the crop has no transformation for untouched
     * instead of failing; centerCrop further down is the strict counterpart.
     */
    @Override
    @CheckResult @NonNull public AppRequestOptions optionalCenterCrop() {
        return (AppRequestOptions) super.optionalCenterCrop();
    }

    @Override
    @CheckResult @NonNull public AppRequestOptions optionalFitCenter() {
        return (AppRequestOptions) super.optionalFitCenter();
    }

    /**
     * Registers the transformation only for resources of class aClass; other decoded types pass
     * through unchanged.
     */
    @Override
    @CheckResult @NonNull public <T> AppRequestOptions optionalTransform(@NonNull Class<T> aClass, @NonNull
        Transformation<T> transformation) {
        return (AppRequestOptions) super.optionalTransform(aClass, transformation);
    }

    @Override
    @CheckResult @NonNull public AppRequestOptions placeholder(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.placeholder(resourceId);
    }

    @Override
    @CheckResult @NonNull public AppRequestOptions priority(@NonNull Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    /**
     * With skip true, the result is neither read from nor written to the memory cache; the disk
     * cache still follows diskCacheStrategy.
     */
    @Override
    @CheckResult @NonNull public AppRequestOptions skipMemoryCache(boolean skip) {
        return (AppRequestOptions) super.skipMemoryCache(skip);
    }

    /**
     * Timeout in milliseconds; the annotation forbids negative values.
     */
    @Override
    @CheckResult @NonNull public AppRequestOptions timeout(@IntRange(from = 0L) int timeoutMs) {
        return (AppRequestOptions) super.timeout(timeoutMs);
    }

    @Override
    @CheckResult @NonNull public <T> AppRequestOptions transform(@NonNull Class<T> aClass, @NonNull
        Transformation<T> transformation) {
        return (AppRequestOptions) super.transform(aClass, transformation);
    }

    @Override
    @CheckResult @NonNull public AppRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (AppRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    @CheckResult @NonNull public AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions) super.optionalCenterInside();
    }

    @Override
    @CheckResult @NonNull public AppRequestOptions optionalCircleCrop() {
        return (AppRequestOptions) super.optionalCircleCrop();
    }

    /**
     * Applies the bitmap transformation where Glide can; other resource types are left as they are
     * rather than failing.
     */
    @Override
    @CheckResult @NonNull public AppRequestOptions optionalTransform(@NonNull
        Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.optionalTransform(transformation);
    }

    /**
     * Width first, then height, in pixels.
     */
    @Override
    @CheckResult @NonNull public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    /**
     * A null drawable is passed through to the superclass as is.
     */
    @Override
    @CheckResult @NonNull public AppRequestOptions placeholder(@Nullable Drawable drawable) {
        return (AppRequestOptions) super.placeholder(drawable);
    }

    /**
     * Stores a typed value under its Option key; calling again with the same option replaces the
     * earlier value.
     */
    @Override
    @CheckResult @NonNull public <Y> AppRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        return (AppRequestOptions) super.set(option, value);
    }

    /**
     * The key becomes part of the cache key, so changing it, for instance after the image behind a
     * URL changes, makes Glide load anew instead of reusing the cached copy.
     */
    @Override
    @CheckResult @NonNull public AppRequestOptions signature(@NonNull Key key) {
        return (AppRequestOptions) super.signature(key);
    }

    /**
     * Scales the target size, so 0.5 on a 400x300 target decodes at 200x150. The annotation limits
     * the value to 0 through 1.
     */
    @Override
    @CheckResult @NonNull public AppRequestOptions sizeMultiplier(
        @FloatRange(from = 0.0D, to = 1.0D) float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult @NonNull public AppRequestOptions transform(@NonNull
        Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    @Override
    @SafeVarargs @CheckResult @NonNull public final AppRequestOptions transforms(
        @NonNull Transformation<Bitmap>... transformations) {
        return (AppRequestOptions) super.transforms(transformations);
    }

    @Override
    @CheckResult @NonNull public AppRequestOptions useAnimationPool(boolean flag) {
        return (AppRequestOptions) super.useAnimationPool(flag);
    }

    /**
     * After lock, a later setter would otherwise throw; with autoClone such a setter works on a
     * copy instead, so the locked original stays unchanged.
     */
    @NonNull @Override public AppRequestOptions autoClone() {
        return (AppRequestOptions) super.autoClone();
    }

    @Override @CheckResult @NonNull public AppRequestOptions centerInside() {
        return (AppRequestOptions) super.centerInside();
    }

    /**
     * The copy is unlocked, so it can be changed even when this instance is locked.
     */
    @Override @CheckResult public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    /**
     * Keeps Glide from decoding into hardware bitmaps, which matters when the pixels must be read
     * or drawn in software.
     */
    @Override @CheckResult @NonNull public AppRequestOptions disallowHardwareConfig() {
        return (AppRequestOptions) super.disallowHardwareConfig();
    }

    /**
     * Turns off the transition Glide would otherwise play when the image arrives.
     */
    @Override @CheckResult @NonNull public AppRequestOptions dontAnimate() {
        return (AppRequestOptions) super.dontAnimate();
    }

    /**
     * Compression quality, limited to 0 through 100 by the annotation.
     */
    @Override @CheckResult @NonNull public AppRequestOptions encodeQuality(
        @IntRange(from = 0L, to = 100L) int quality) {
        return (AppRequestOptions) super.encodeQuality(quality);
    }

    @Override @CheckResult @NonNull public AppRequestOptions fallback(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.fallback(resourceId);
    }

    /**
     * For example, PREFER_RGB_565 uses two bytes a pixel instead of the four of ARGB_8888 when the
     * image has no alpha.
     */
    @Override @CheckResult @NonNull public AppRequestOptions format(@NonNull DecodeFormat decodeFormat) {
        return (AppRequestOptions) super.format(decodeFormat);
    }

    /**
     * With true, a load whose result is not already cached fails instead of fetching from the
     * source.
     */
    @Override @CheckResult @NonNull public AppRequestOptions onlyRetrieveFromCache(boolean flag) {
        return (AppRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    /**
     * Strict form: the load fails for resource types the crop has no transformation for.
     */
    @Override @CheckResult @NonNull public AppRequestOptions centerCrop() {
        return (AppRequestOptions) super.centerCrop();
    }

    /**
     * Strict like centerCrop; use optionalCircleCrop to skip unsupported types instead.
     */
    @Override @CheckResult @NonNull public AppRequestOptions circleCrop() {
        return (AppRequestOptions) super.circleCrop();
    }

    /**
     * Sets the resource class to decode into, for example Bitmap.class.
     */
    @Override @CheckResult @NonNull public AppRequestOptions decode(@NonNull Class<?> aClass) {
        return (AppRequestOptions) super.decode(aClass);
    }

    /**
     * Chooses which data the disk cache keeps, such as nothing, the source data or the transformed
     * result.
     */
    @Override @CheckResult @NonNull public AppRequestOptions diskCacheStrategy(
        @NonNull DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    /**
     * Decides how the source is scaled down toward the target size while decoding.
     */
    @Override @CheckResult @NonNull public AppRequestOptions downsample(
        @NonNull DownsampleStrategy downsampleStrategy) {
        return (AppRequestOptions) super.downsample(downsampleStrategy);
    }

    @Override @CheckResult @NonNull public AppRequestOptions error(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.error(resourceId);
    }

    @Override @CheckResult @NonNull public AppRequestOptions error(@Nullable Drawable drawable) {
        return (AppRequestOptions) super.error(drawable);
    }

    /**
     * The fallback is shown when the model itself is null, whereas error is shown when a load
     * fails.
     */
    @Override @CheckResult @NonNull public AppRequestOptions fallback(@Nullable Drawable drawable) {
        return (AppRequestOptions) super.fallback(drawable);
    }

    @Override @CheckResult @NonNull public AppRequestOptions fitCenter() {
        return (AppRequestOptions) super.fitCenter();
    }

    /**
     * Video frame position; the annotation forbids negative values.
     */
    @Override @CheckResult @NonNull public AppRequestOptions frame(
        @IntRange(from = 0L) long frameTimeMicros) {
        // The value is in microseconds, so 2000000 takes the frame at two seconds.
        return (AppRequestOptions) super.frame(frameTimeMicros);
    }

    /**
     * After this, setters throw unless autoClone was also called; that lets one instance be shared
     * as a constant.
     */
    @Override @NonNull public AppRequestOptions lock() {
        return (AppRequestOptions) super.lock();
    }


}
