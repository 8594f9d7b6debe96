/*
 * Reports a ReadModel download's outcome: an input stream with its file size, or the failing
 * exception.
 */
package com.nornenix.bookread;

import com.nornenix.bookread.view.updown.UpDownAdapter;

import java.io.InputStream;

public interface DownloadCallback {
    public void onSuccess(final ReadModel task, final InputStream is, final long fileSize);

    public void onError(final ReadModel task, final Exception e);
}
