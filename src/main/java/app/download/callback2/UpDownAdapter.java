/*
 * Is notified with a non-null download entry whenever one is added or removed.
 */
package app.download.callback2;

import androidx.annotation.NonNull;

import app.download.task.DownloadEntry;

public interface UpDownAdapter {

    void onAdded(@NonNull DownloadEntry entry);

    void onRemoved(@NonNull DownloadEntry entry);

}
