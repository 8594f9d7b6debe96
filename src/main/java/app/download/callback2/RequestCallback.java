package app.download.callback2;

/**
 * Results from both ItemProvider.request and ItemProvider.upload arrive through this callback.
 */
public interface RequestCallback {
    void onSuccess(String response);
    void onFailure(Throwable e);
}
