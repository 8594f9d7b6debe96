/*
 * Receives a Throwable along with a tag string, and returns nothing.
 */
package app.download.callback3;

public interface ErrorCallback {

    void onError(Throwable throwable, String tag);
}
