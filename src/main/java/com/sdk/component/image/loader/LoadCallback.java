/*
 * Reports a load as either an error with a code and an optional cause, or as a LoadResult.
 */
package com.sdk.component.image.loader;

import androidx.annotation.Nullable;

public interface LoadCallback<T> {
    void onError(int errorCode, String msg, @Nullable Throwable throwable);
    void onSuccess(LoadResult<T> data);
}
