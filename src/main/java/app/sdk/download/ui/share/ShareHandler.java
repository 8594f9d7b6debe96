package app.sdk.download.ui.share;

import app.sdk.download.core.api.model.DownloadEventListener;
import app.sdk.download.core.api.model.DownloadTaskInfo;
import app.sdk.download.core.api.model.ItemAdapter;
import app.sdk.download.core.api.model.ShareSettings;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;

/**
 * Giao diện xử lý chia sẻ nội dung.
 */
public interface ShareHandler {

    /**
     * Tạo hộp thoại chia sẻ theo đường dẫn.
     */
    Dialog createShareDialog(Context context,
                             String path,
                             boolean hideAll,
                             DownloadTaskInfo task,
                             ItemAdapter item,
                             ShareSettings settings,
                             DownloadEventListener listener,
                             int mode);

    /**
     * Chia sẻ theo mã tác vụ và đường dẫn đích.
     */
    boolean shareFile(Context context,
                      long taskId,
                      String targetPath,
                      DownloadEventListener listener,
                      int mode);

    /**
     * Chia sẻ dựa trên URI.
     */
    boolean shareUri(Context context,
                     Uri uri,
                     DownloadTaskInfo task,
                     ItemAdapter item,
                     ShareSettings settings);
}
