/*
 * Glide RequestManager whose builders all come out typed as AppRequestBuilder. The as() override
 * is the single place that constructs builders, and the superclass's asDrawable, asBitmap, asGif,
 * asFile, load and download paths reach it, so each cast on the returned builder holds. On the
 * options side, setRequestOptions converts whatever default options arrive, so the stored defaults
 * are always the app's subclass.
 */
package com.nornenix.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * RequestManager whose builders are AppRequestBuilder and whose stored options are AppRequestOptions.
 */
public class AppRequestManager extends RequestManager {

    public AppRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Merges the given options into the current defaults instead of replacing them, and returns
     * this manager for chaining. It is synchronized to match the superclass, because defaults may
     * be changed while other threads build requests.
     */
    @NonNull
    @Override public synchronized AppRequestManager applyDefaultRequestOptions(
        @NonNull RequestOptions requestOptions) {
        return (AppRequestManager) super.applyDefaultRequestOptions(requestOptions);
    }

    /**
     * The casts below rely on as() producing AppRequestBuilder, since the superclass builds these
     * requests from the builder that as() returns.
     */
    @Override @CheckResult @NonNull public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override @CheckResult @NonNull public AppRequestBuilder<GifDrawable> asGif() {
        return (AppRequestBuilder<GifDrawable>) super.asGif();
    }

    @Override @CheckResult @NonNull public AppRequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
        return (AppRequestBuilder<Drawable>) super.load(bitmap);
    }

    @Override @CheckResult @NonNull public AppRequestBuilder<Drawable> load(@Nullable Uri uri) {
        return (AppRequestBuilder<Drawable>) super.load(uri);
    }

    @Override @CheckResult @NonNull public AppRequestBuilder<Drawable> load(@Nullable Object model) {
        return (AppRequestBuilder<Drawable>) super.load(model);
    }

    /**
     * Bytes are decoded as an in-memory image model, and the result is still typed as a Drawable.
     */
    @Override @CheckResult @NonNull public AppRequestBuilder<Drawable> load(@Nullable byte[] bytes) {
        return (AppRequestBuilder<Drawable>) super.load(bytes);
    }

    /**
     * Replaces the defaults outright, and the stored value passes through setRequestOptions below.
     */
    @Override @NonNull
    public synchronized AppRequestManager setDefaultRequestOptions(
        @NonNull RequestOptions requestOptions) {
        return (AppRequestManager) super.setDefaultRequestOptions(requestOptions);
    }

    /**
     * Every typed request starts here. Returning the subclass is what makes the casts in the other
     * overrides valid at run time.
     */
    @Override @CheckResult @NonNull
    public <ResourceType> AppRequestBuilder<ResourceType> as(
        @NonNull Class<ResourceType> resourceClass) {
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override @CheckResult @NonNull public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override @CheckResult @NonNull public AppRequestBuilder<File> asFile() {
        return (AppRequestBuilder<File>) super.asFile();
    }

    /**
     * Starts a file-typed builder for the given model, so the loaded result is the cached file and
     * not a decoded image.
     */
    @Override @CheckResult @NonNull
    public AppRequestBuilder<File> download(@Nullable Object object) {
        return (AppRequestBuilder<File>) super.download(object);
    }

    @Override @CheckResult @NonNull public AppRequestBuilder<File> downloadOnly() {
        return (AppRequestBuilder<File>) super.downloadOnly();
    }

    @Override @CheckResult @NonNull
    public AppRequestBuilder<Drawable> load(@Nullable Drawable drawable) {
        return (AppRequestBuilder<Drawable>) super.load(drawable);
    }

    @Override @CheckResult @NonNull
    public AppRequestBuilder<Drawable> load(
        @DrawableRes @Nullable @RawRes Integer integer) {
        return (AppRequestBuilder<Drawable>) super.load(integer);
    }

    @Override @CheckResult @NonNull
    public AppRequestBuilder<Drawable> load(@Nullable String s) {
        return (AppRequestBuilder<Drawable>) super.load(s);
    }

    /**
     * Kept deprecated to match the superclass, and it still returns the typed builder.
     */
    @Deprecated @Override @CheckResult public AppRequestBuilder<Drawable> load(
        @Nullable URL url) {
        return (AppRequestBuilder<Drawable>) super.load(url);
    }

    /**
     * Whatever passes through here is stored as an AppRequestOptions. Plain RequestOptions are applied
     * onto a new AppRequestOptions, because the superclass returns that same instance from apply().
     */
    @Override protected void setRequestOptions(@NonNull RequestOptions toSet) {
        // An AppRequestOptions is stored as it is. Anything else, for example a plain
        // RequestOptions with a placeholder set, is applied onto a new AppRequestOptions that then
        // carries that placeholder.
        if (toSet instanceof AppRequestOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new AppRequestOptions().apply(toSet));
        }
    }
}
