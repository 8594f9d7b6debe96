/*
 * Listener for download events: each event carries a type code, the DownloadInfo model, a URL and
 * detail text, with a log tag and an enable switch per category.
 */
package app.download.io.stream.buffer.listener;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface DownloadEventListener2 {

    /**
     * 下载事件log-tag
     */
    public String getTag();

    /**
     * event分类分级
     * @return true-开启相关事件类型的log打印; false-关闭
     */
    public boolean isEnabled(boolean isHttpType);

    public void onEvent(int eventType, DownloadInfo model, String url, String detail);

}
