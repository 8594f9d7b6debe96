/*
 * Contract returning an int status for a task id, given its TaskInfo.
 */
package com.ss.android.socialbase.downloader.downloader;

import app.download.io.stream.buffer.model.TaskInfo;

public interface TaskInfoProvider {
    int getTaskStatus(int taskID, TaskInfo taskInfo);
}
