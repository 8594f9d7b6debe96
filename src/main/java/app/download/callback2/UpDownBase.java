/*
 * Shows a message with icons for an optional download task, and builds Android dialogs from a
 * non-null dialog spec.
 */
package app.download.callback2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.download.model.DownloadTaskInfo;
import app.download.task.DialogSpec;

public interface UpDownBase {

    /**
     * The context and task info may be null; the message and icon carry no nullness annotation.
     */
    void show(int direction, @Nullable Context context, @Nullable DownloadTaskInfo taskInfo, String message, Drawable icon, int topIcon);

    Dialog create(@NonNull DialogSpec dialogSpec);
}
