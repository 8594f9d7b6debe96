/*
 * Narrows the return types of Glide's RequestBuilder to AppRequestBuilder so that chained calls
 * keep the subclass type. Each override calls the superclass and casts the result, which holds
 * because the superclass returns this builder or a clone of it, and a clone keeps the runtime
 * class. AppRequestManager.as() creates the builders that callers receive.
 */
package com.nornenix.app;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Used by AppRequestManager.as() to bind a new builder to the manager's Glide instance,
     * context and transcode class.
     */
    protected AppRequestBuilder(Glide glide, RequestManager requestManager,
        Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * This does not override apply(); it forwards to it so that callers get an AppRequestBuilder
     * back. The options are merged into this builder's options rather than replacing them.
     */
    @CheckResult @NonNull
    public AppRequestBuilder<TranscodeType> applyOptions(
        @NonNull
            RequestOptions requestOptions) {
        return (AppRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    /**
     * The error builder must produce the same transcode type, because it stands in for this
     * request when this request fails.
     */
    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> error(
        @Nullable
            RequestBuilder<TranscodeType> errorBuilder) {
        return (AppRequestBuilder<TranscodeType>) super.error(errorBuilder);
    }

    /**
     * Each load overload only records the model, and nothing is fetched until the builder is used
     * as a target.
     */
    @Override @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> load(
        @Nullable
            Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.load(drawable);
    }

    @Override @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> load(
        @Nullable
            Object model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    @Override @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> transition(
        @NonNull
            TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (AppRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    /**
     * The clone is what lets one configured builder be reused for several loads without them
     * changing each other's options.
     */
    @Override @CheckResult public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override @CheckResult @NonNull public AppRequestBuilder<TranscodeType> listener(
        @Nullable RequestListener<TranscodeType> requestListener) {
        return (AppRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    /**
     * The resource annotations allow both drawable and raw resource IDs to pass lint checks.
     */
    @Override @CheckResult @NonNull
    public AppRequestBuilder<TranscodeType> load(
        @DrawableRes @Nullable @RawRes Integer integer) {
        return (AppRequestBuilder<TranscodeType>) super.load(integer);
    }

    @Override @CheckResult @NonNull
    public AppRequestBuilder<TranscodeType> load(
        @Nullable String s) {
        return (AppRequestBuilder<TranscodeType>) super.load(s);
    }

    /**
     * The thumbnail builder runs alongside this request, and its result is shown until the main
     * result arrives.
     */
    @Override @CheckResult @NonNull public AppRequestBuilder<TranscodeType> thumbnail(
        @Nullable RequestBuilder<TranscodeType> requestBuilder) {
        return  (AppRequestBuilder<TranscodeType>) super.thumbnail(requestBuilder);
    }

    /**
     * Copies the configuration of another builder while switching to a different transcode class.
     */
    protected AppRequestBuilder(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }
}
