package app.download.callback2;

/**
 * Results from both NetworkClient.request and NetworkClient.upload arrive through this callback.
 */
public interface RequestCallback {
    void onSuccess(String response);
    void onFailure(Throwable e);
}
