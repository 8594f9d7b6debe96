/*
 * Starts downloads from task info, with an optional context, share settings and task options.
 */
package app.download.callback2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.download.model.DownloadTaskInfo;
import app.download.model.ShareSettings;
import app.download.model.TaskOptions;

public interface ItemAdapter {

    void startDownload(@Nullable Context context,
                       @NonNull DownloadTaskInfo taskInfo,
                       @Nullable ShareSettings shareSettings,
                       @Nullable TaskOptions options);

    /**
     * Takes the same inputs as startDownload plus a mime string and a non-null srcError. The
     * context, share settings and options may still be null here.
     */
    void startDownloadWithName(@Nullable Context context,
                                      @NonNull DownloadTaskInfo taskInfo,
                                      @Nullable ShareSettings shareSettings,
                                      @Nullable TaskOptions options,
                                      String mime,
                                      @NonNull String srcError);

}
