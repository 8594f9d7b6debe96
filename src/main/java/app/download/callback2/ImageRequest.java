/*
 * Implements the download event listener with an empty body for each callback it overrides.
 * Registering it therefore observes a download task's start, preparation, resume, status changes,
 * pause, failure and completion without reacting to any of them.
 */
package app.download.callback2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.download.model.DownloadEventListener;
import app.download.model.DownloadTaskInfo;
import app.download.model.ShareSettings;
import app.download.task.DownloadTask;

public class ImageRequest implements DownloadEventListener {
    @Override
    public void onStart() {
    }

    @Override
    public void onPrepared(@NonNull DownloadTaskInfo taskInfo, @Nullable ShareSettings shareSettings) {

    }

    @Override
    public void onResume(DownloadTask task) {

    }

    @Override
    public void onStatusChanged(DownloadTask task, int mDownStatus) {

    }

    @Override
    public void onPause(DownloadTask task) {

    }

    /**
     * The cancel reason arrives here but is not used, just as the status code is ignored in
     * onStatusChanged.
     */
    @Override
    public void onFailed(DownloadTask task, int cancelReason) {

    }

    @Override
    public void onComplete(DownloadTask task) {

    }
}
