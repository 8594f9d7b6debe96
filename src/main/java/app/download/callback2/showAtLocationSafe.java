/*
 * Shows a download task from its info, share settings, options, URL and position.
 */
package app.download.callback2;

import android.content.Context;

import androidx.annotation.Nullable;

import app.download.model.DownloadTaskInfo;
import app.download.model.ShareSettings;
import app.download.model.TaskOptions;

public interface showAtLocationSafe {

    /**
     * Every object argument may be null. Only the int position is a primitive, so a caller must
     * always supply it.
     */
    void showTask(@Nullable Context mContext, @Nullable DownloadTaskInfo taskInfo, @Nullable ShareSettings shareSettings, @Nullable TaskOptions options, @Nullable String url, int position);

}
