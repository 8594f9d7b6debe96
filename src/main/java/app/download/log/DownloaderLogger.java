/*
 * Routes download log messages at five levels to Android's Log and to an optional listener. One
 * static level shared by every caller filters only the Log output. The listener, when present,
 * receives every non-null message whatever the level. Each method passes its tag through buildTag
 * first, so both outputs get the same prefixed tag. Null messages are dropped before they reach
 * either one.
 */
package app.download.log;

import android.text.TextUtils;
import android.util.Log;

public class DownloaderLogger {
    /**
     * Lowest Android priority written to Log. At the default INFO, info, warn and error pass,
     * while debug and verbose are dropped.
     */
    private static int level = Log.INFO;
    private static LogListener listener;

    /**
     * The field is static, so this changes the threshold for all later calls in the process. For
     * example, Log.ERROR leaves only error output.
     */
    public static void setLevel(int level) {
        DownloaderLogger.level = level;
    }

    /**
     * True when the threshold is DEBUG or lower, such as VERBOSE. At the default INFO it is false.
     */
    public static boolean isDebugEnabled() {
        return level <= Log.DEBUG;
    }

    public static void verbose(String tag, String msg) {
        if (msg == null) {
            return;
        }
        if (level <= Log.VERBOSE) {
            Log.v(buildTag(tag), msg);
        }
        if (listener != null) {
            listener.onVerbose(buildTag(tag), msg);
        }
    }

    public static void error(String tag, String msg) {
        if (msg == null) {
            return;
        }
        if (level <= Log.ERROR) {
            Log.e(buildTag(tag), msg);
        }
        if (listener != null) {
            listener.onError(buildTag(tag), msg);
        }
    }

    /**
     * Returns early only when both the message and the throwable are null, so a throwable with no
     * message is still logged.
     */
    public static void error(String tag, String msg, Throwable tr) {
        if (msg == null && tr == null) {
            return;
        }
        if (level <= Log.ERROR) {
            Log.e(buildTag(tag), msg, tr);
        }
        if (listener != null) {
            listener.onError(buildTag(tag), msg, tr);
        }
    }

    public static void warn(String tag, String msg) {
        if (msg == null) {
            return;
        }
        if (level <= Log.WARN) {
            Log.w(buildTag(tag), msg);
        }
        if (listener != null) {
            listener.onWarn(buildTag(tag), msg);
        }
    }

    public static void info(String tag, String msg) {
        if (msg == null) {
            return;
        }
        if (level <= Log.INFO) {
            Log.i(buildTag(tag), msg);
        }
        if (listener != null) {
            listener.onInfo(buildTag(tag), msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (msg == null) {
            return;
        }
        if (level <= Log.DEBUG) {
            Log.d(buildTag(tag), msg);
        }
        if (listener != null) {
            listener.onDebug(buildTag(tag), msg);
        }
    }

    /**
     * A non-empty tag gets a prefix, so "Net" becomes "Downloader-Net". A null or empty tag falls
     * back to the class's default tag.
     */
    public static String buildTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            return "Downloader-" + tag;
        } else {
            return "DownloaderLogger";
        }
    }

    /**
     * The fixed tag also goes through buildTag, so the output tag is
     * "Downloader-DownloaderLogger".
     */
    public static void warn(String msg) {
        warn("DownloaderLogger", msg);
    }

    public static void debug(String msg) {
        debug("DownloaderLogger", msg);
    }

    /**
     * Every callback is empty, so subclasses override only the levels they need.
     */
    public abstract static class LogListener {
        public void onVerbose(String tag, String msg) {

        }

        public void onDebug(String tag, String msg) {

        }

        public void onInfo(String tag, String msg) {

        }

        public void onWarn(String tag, String msg) {

        }

        public void onError(String tag, String msg) {

        }

        public void onError(String tag, String msg, Throwable tr) {

        }
    }
}
