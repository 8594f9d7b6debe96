/*
 * Declares a single check reporting whether the implementer is ready.
 */
package app.download.callback2;

public interface DownloadTaskHandler {

    boolean isReady();

}
