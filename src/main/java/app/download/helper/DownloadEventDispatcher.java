/*
 * Sends one download event to every listener in a SparseArray and picks the callback from the
 * integer type code. The array is cloned under its own lock and the copy is iterated without the
 * lock, so listener code runs outside the monitor. Unknown type codes are ignored. A Throwable
 * from any callback is printed and stops delivery to the listeners after it.
 */
package app.download.helper;

import app.download.listener.DownloadListener;
import app.download.listener.DownloadRequestKey;
import app.download.listener.ProgressListener;

import android.util.SparseArray;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public class DownloadEventDispatcher {

    public static void dispatch(int type, SparseArray<DownloadRequestKey> list,
                                boolean typeValid, DownloadInfo downloadInfo, BaseException baseException) {

        try {
            // Returns early when the caller marks the type as invalid or no listeners are
            // registered. A null list is accepted.
            if (!typeValid || list == null || list.size() <= 0) {
                return;
            }

            final SparseArray<DownloadRequestKey> tempList;

            synchronized (list) {
                // The clone is taken while holding the list's monitor. Later changes to the list
                // do not affect this pass.
                tempList = list.clone();
            }
            for (int i = 0; i < tempList.size(); i++) {
                int key = tempList.keyAt(i);
                DownloadRequestKey object = tempList.get(key);
                if (object == null) {
                    continue;
                }

                switch (type) {
                    case -6:
                        object.onCancel(downloadInfo);
                        break;
                    case 2:
                        object.onStart(downloadInfo);
                        break;
                    case 4:
                        object.onProgressUpdate(downloadInfo);
                        break;
                    case -3:
                        object.onComplete(downloadInfo);
                        break;
                    // Codes -5 and -2 both end in onPause.
                    case -5:
                    case -2:
                        object.onPause(downloadInfo);
                        break;
                    case -1:
                        object.onFailed(downloadInfo, baseException);
                        break;
                    case 1:
                        object.onFirstStart(downloadInfo);
                        break;
                    case -7:
                        // Codes -7 and 11 reach only listeners that also implement
                        // ProgressListener or DownloadListener. Other listeners are skipped
                        // without notice.
                        if (object instanceof ProgressListener) {
                            ((ProgressListener) object).onProgress(downloadInfo);
                        }
                        break;
                    case 11:
                        if (object instanceof DownloadListener) {
                            ((DownloadListener) object).onEvent(downloadInfo);
                        }
                        break;
                    case 5:
                        // Only codes 5, 7 and -1 forward baseException, so it may be null for
                        // every other code.
                        object.onRetry(downloadInfo, baseException);
                        break;
                    case 7:
                        object.onRetryError(downloadInfo, baseException);
                        break;
                    case -4:
                        object.onFinish(downloadInfo);
                        break;
                    case 6:
                        object.onResume(downloadInfo);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
    }
}
