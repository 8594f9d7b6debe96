/*
 * Handles a new download task together with its task options and share settings, and returns
 * nothing.
 */
package app.download.callback2;

import app.download.model.DownloadTaskInfo;
import app.download.model.ShareSettings;
import app.download.model.TaskOptions;

public interface showAsDropDownAt {
    void handle(DownloadTaskInfo newTask, TaskOptions options, ShareSettings shareSettings);
}
