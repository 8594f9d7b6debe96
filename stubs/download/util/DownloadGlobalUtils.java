/*
 * Stand-in for the global settings of the download library the book city's Tangram pages name
 * (download.util), which no registry serves: it keeps the app's channel, the one member called.
 */
package download.util;

public final class DownloadGlobalUtils {

    private static volatile String channel;

    private DownloadGlobalUtils() {
    }

    public static void setChannel(String value) {
        channel = value;
    }
}
