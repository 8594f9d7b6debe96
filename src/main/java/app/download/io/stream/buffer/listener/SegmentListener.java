/*
 * Callbacks for when the numbered index of a task starts and when it finishes.
 */
package app.download.io.stream.buffer.listener;

import com.ss.android.socialbase.downloader.model.$1111111;

public interface SegmentListener {

    public void onStart($1111111 task, int index);

    public void onFinish($1111111 task, int index);
}
