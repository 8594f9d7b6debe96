/*
 * Declares one action, execute, that takes no input and returns nothing.
 */
package app.download.callback2;

public interface DownloadGlobalUtils {
    void execute();
}
