package app.sdk.download.ui.share;

/**
 * Callback nhận một giá trị trạng thái.
 */
public interface ShareListener {
    /**
     * Called with one int status; this interface puts no range on the value.
     */
    void onStatusChanged(int status);
}
