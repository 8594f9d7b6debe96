/*
 * Sends messages to the Android log at five levels, each a bit in a mask, and passes a message on
 * only when both the global enabled flag for its level and the caller's LogConfig mask have that
 * bit set. The level methods use a default config when given null, then hand the message to one of
 * five shared writers. Each writer splits the message into pieces of at most CHUNK_SIZE characters
 * and emits each piece with the matching Log method. The global mask starts with every level on
 * and can be replaced by setLogLevel, or by loadLogLevelFromFile, which reads a "loglevel=" line
 * from a file on external storage. A flag file is deleted when the class is initialized and
 * created just before the file's level is applied, so later calls skip the file while the flag
 * exists.
 */
package com.nornenix;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public final class Logger {

    /**
     * Longest piece sent in one Log call; longer messages go out as several consecutive entries
     * under the same tag.
     */
    private static final int CHUNK_SIZE = 1024;

    /**
     * Each flag is a distinct bit, so masks combine them with OR; all five together give 31
     * (0x1F).
     */
    public static final int FLAG_DEBUG = 1;
    public static final int FLAG_VERBOSE = 2;
    public static final int FLAG_INFO = 4;
    public static final int FLAG_WARN = 8;
    public static final int FLAG_ERROR = 16;

    /**
     * The presence of this file means the level file has already been applied since the class was
     * initialized.
     */
    private static final String FLAG_FILE_PATH = "/mnt/sdcard/com.nornenix.flag";
    /**
     * Scanned line by line for the first "loglevel=" entry, matched case-insensitively.
     */
    private static final String LOG_LEVEL_FILE_PATH = "/mnt/sdcard/com.nornenix.log.level";

    private static final String LOG_TAG = "MY_LOG";

    /**
     * Must stay above the enabled booleans: static fields initialize in textual order, and those
     * booleans read this mask.
     */
    private static int logLevelMask = Logger.FLAG_DEBUG | Logger.FLAG_VERBOSE
            | Logger.FLAG_INFO | Logger.FLAG_WARN | Logger.FLAG_ERROR;

    // Level mask reported by the default config used when no config is given
    public static int currentLevel;

    /**
     * The level mask the classes' own LogConfigs report: every level on. The other names are the
     * same mask under the names the callers use; LEVEL_INFO leaves out debug and verbose.
     */
    public static final int LOG_LEVEL = FLAG_DEBUG | FLAG_VERBOSE | FLAG_INFO | FLAG_WARN | FLAG_ERROR;
    public static final int LEVEL_DEBUG = LOG_LEVEL;
    public static final int DEBUG_LEVEL = LOG_LEVEL;
    public static final int LOG_LEVEL_DEBUG = LOG_LEVEL;
    public static final int DEBUG = LOG_LEVEL;
    public static final int DEFAULT_LEVEL = LOG_LEVEL;
    public static final int DEFAULT_LOG_LEVEL = LOG_LEVEL;
    public static final int LEVEL = LOG_LEVEL;
    public static final int level = LOG_LEVEL;
    public static final int logLevel = LOG_LEVEL;
    /**
     * Equals 0x1C, so a config with this mask passes info, warn and error but drops debug and
     * verbose.
     */
    public static final int LEVEL_INFO = FLAG_INFO | FLAG_WARN | FLAG_ERROR;

    /**
     * These public flags are the first gate in every level method, checked before any config is
     * consulted. setLogLevel recomputes them; assigning one directly changes output without
     * changing logLevelMask.
     */
    public static boolean debugEnabled = (logLevelMask & FLAG_DEBUG) == FLAG_DEBUG;
    public static boolean verboseEnabled = (logLevelMask & FLAG_VERBOSE) == FLAG_VERBOSE;
    public static boolean infoEnabled = (logLevelMask & FLAG_INFO) == FLAG_INFO;
    public static boolean warnEnabled = (logLevelMask & FLAG_WARN) == FLAG_WARN;
    public static boolean errorEnabled = (logLevelMask & FLAG_ERROR) == FLAG_ERROR;

    /**
     * Stands in for a null config. Its mask is read from currentLevel on every call, so a
     * null-config call logs only the levels whose bits are set there at that moment.
     */
    private static final LogConfig defaultConfig = new LogConfig() {
        @Override
        public int logLevel() {
            return Logger.currentLevel;
        }

        @Override
        public String tag() {
            return "NO_TAG_PRESENT";
        }
    };

    static {
        // First delete the flag file if exists
        File flagFile = new File(FLAG_FILE_PATH);
        if (flagFile.exists()) {
            // Runs once per class initialization, so loadLogLevelFromFile can apply the level file
            // again after the class is next loaded.
            flagFile.delete();
        }
    }

    /**
     * One instance per level, shared by all callers; the writers keep no state, so sharing them
     * needs no locking.
     */
    private static final DebugLogger debugWriter = new DebugLogger();
    private static final InfoLogger infoWriter = new InfoLogger();
    private static final VerboseLogger verboseWriter = new VerboseLogger();
    private static final WarnLogger warnWriter = new WarnLogger();
    private static final ErrorLogger errorWriter = new ErrorLogger();

    // Overloading of the debug(...) method
    public static void debug(LogConfig logConfig, String msg) {
        if (!debugEnabled) {
            return; // Do nothing if level D is not enabled
        }

        if (logConfig == null) {
            logConfig = defaultConfig;
        }

        // Both masks must agree: with the global flag on and a config reporting LEVEL_INFO (0x1C),
        // 0x1C & 1 is 0, so nothing is written.
        if ((logConfig.logLevel() & FLAG_DEBUG) == FLAG_DEBUG) {
            debugWriter.writeChunked(logConfig.tag(), msg);
        }
    }

    /**
     * The throwable goes to every chunk, so a 2500-character message prints its stack trace three
     * times; an empty message still prints it once.
     */
    public static void debug(LogConfig logConfig, String msg, Throwable throwable) {
        if (!debugEnabled) {
            return;
        }

        if (logConfig == null) {
            logConfig = defaultConfig;
        }

        if ((logConfig.logLevel() & FLAG_DEBUG) == FLAG_DEBUG) {
            debugWriter.writeChunked(logConfig.tag(), msg, throwable);
        }
    }

    // Overloading of the verbose(...) method
    public static void verbose(LogConfig logConfig, String msg) {
        if (!verboseEnabled) {
            return; // Do nothing if level V is not enabled
        }

        if (logConfig == null) {
            logConfig = defaultConfig;
        }

        if ((logConfig.logLevel() & FLAG_VERBOSE) == FLAG_VERBOSE) {
            verboseWriter.writeChunked(logConfig.tag(), msg);
        }
    }

    public static void verbose(LogConfig logConfig, String msg, Throwable throwable) {
        if (!verboseEnabled) {
            return;
        }

        if (logConfig == null) {
            logConfig = defaultConfig;
        }

        if ((logConfig.logLevel() & FLAG_VERBOSE) == FLAG_VERBOSE) {
            verboseWriter.writeChunked(logConfig.tag(), msg, throwable);
        }
    }

    // Overloading of the info(...) method
    public static void info(LogConfig logConfig, String msg) {
        if (!infoEnabled) {
            return; // Do nothing if level I is not enabled
        }

        if (logConfig == null) {
            logConfig = defaultConfig;
        }

        if ((logConfig.logLevel() & FLAG_INFO) == FLAG_INFO) {
            infoWriter.writeChunked(logConfig.tag(), msg);
        }
    }

    public static void info(LogConfig logConfig, String msg, Throwable throwable) {
        if (!infoEnabled) {
            return;
        }

        if (logConfig == null) {
            logConfig = defaultConfig;
        }

        if ((logConfig.logLevel() & FLAG_INFO) == FLAG_INFO) {
            infoWriter.writeChunked(logConfig.tag(), msg, throwable);
        }
    }

    // Overloading of the warn(...) method
    public static void warn(LogConfig logConfig, String msg) {
        if (!warnEnabled) {
            return; // Do nothing if level W is not enabled
        }

        if (logConfig == null) {
            logConfig = defaultConfig;
        }

        if ((logConfig.logLevel() & FLAG_WARN) == FLAG_WARN) {
            warnWriter.writeChunked(logConfig.tag(), msg);
        }
    }

    public static void warn(LogConfig logConfig, String msg, Throwable throwable) {
        if (!warnEnabled) {
            return;
        }

        if (logConfig == null) {
            logConfig = defaultConfig;
        }

        if ((logConfig.logLevel() & FLAG_WARN) == FLAG_WARN) {
            warnWriter.writeChunked(logConfig.tag(), msg, throwable);
        }
    }

    /**
     * Logs only the throwable, bypassing the writers and chunking entirely.
     */
    public static void warn(LogConfig logConfig, Throwable throwable) {
        if (!warnEnabled) {
            return;
        }

        if (logConfig == null) {
            logConfig = defaultConfig;
        }

        if ((logConfig.logLevel() & FLAG_WARN) == FLAG_WARN) {
            Log.w(logConfig.tag(), throwable);
        }
    }

    // Overloading of the error(...) method
    public static void error(LogConfig logConfig, String msg) {
        if (!errorEnabled) {
            return; // Do nothing if level E is not enabled
        }

        if (logConfig == null) {
            logConfig = defaultConfig;
        }

        if ((logConfig.logLevel() & FLAG_ERROR) == FLAG_ERROR) {
            errorWriter.writeChunked(logConfig.tag(), msg);
        }
    }

    public static void error(LogConfig logConfig, String msg, Throwable throwable) {
        if (!errorEnabled) {
            return;
        }

        if (logConfig == null) {
            logConfig = defaultConfig;
        }

        if ((logConfig.logLevel() & FLAG_ERROR) == FLAG_ERROR) {
            errorWriter.writeChunked(logConfig.tag(), msg, throwable);
        }
    }

    // The short and other names the callers use, each handing on to its level's method
    public static void d(LogConfig logConfig, String msg) {
        debug(logConfig, msg);
    }

    /**
     * These aliases add no checks of their own, so they obey the same two masks as the method they
     * call.
     */
    public static void log(LogConfig logConfig, String msg) {
        debug(logConfig, msg);
    }

    public static void logDebug(LogConfig logConfig, String msg) {
        debug(logConfig, msg);
    }

    public static void print(LogConfig logConfig, String msg) {
        debug(logConfig, msg);
    }

    public static void logResponse(LogConfig logConfig, String msg) {
        debug(logConfig, msg);
    }

    public static void v(LogConfig logConfig, String msg) {
        verbose(logConfig, msg);
    }

    public static void trace(LogConfig logConfig, String msg) {
        verbose(logConfig, msg);
    }

    public static void i(LogConfig logConfig, String msg) {
        info(logConfig, msg);
    }

    public static void logInfo(LogConfig logConfig, String msg) {
        info(logConfig, msg);
    }

    public static void w(LogConfig logConfig, String msg) {
        warn(logConfig, msg);
    }

    public static void logWarn(LogConfig logConfig, String msg) {
        warn(logConfig, msg);
    }

    public static void e(LogConfig logConfig, String msg) {
        error(logConfig, msg);
    }

    public static void logError(LogConfig logConfig, String msg) {
        error(logConfig, msg);
    }

    // Will try to load the log level from the file system
    public static void loadLogLevelFromFile() {
        // Check if flag file already created
        File flagFile = new File(FLAG_FILE_PATH);
        File logLevelFile = new File(LOG_LEVEL_FILE_PATH);
        // Also returns when there is no level file, leaving the current mask untouched.
        if (flagFile.exists() || !logLevelFile.exists()) {
            return; // return if flag file exists or log level file not exists
        }
        Log.i(LOG_TAG, "BEGIN TO SET LOG LEVEL ...");
        BufferedReader reader = null;
        String lineContent;
        try {
            reader = new BufferedReader(new FileReader(logLevelFile));
            // Use the first loglevel= line
            String lowerCaseLine;
            String logLevelStr = null;
            // Only the first matching line counts; later "loglevel=" lines are never read.
            while ((lineContent = reader.readLine()) != null) {
                lowerCaseLine = lineContent.toLowerCase();
                if (lowerCaseLine.startsWith("loglevel=")) {
                    // The value is taken from the lowercased line, so "LogLevel=0X1F" yields
                    // "0x1f" and the prefix test below still matches.
                    logLevelStr = lowerCaseLine.substring("loglevel=".length()).trim();
                    break;
                }
            }
            // Exit if no loglevel= line found
            if (logLevelStr == null) {
                // Returns without creating the flag file, so a later call reads the file again.
                return;
            }
            try {
                // First try to parse the number in decimal
                int logLevel;
                try {
                    // Decimal is tried first, so "10" means 10 (warn and verbose), not 16. A
                    // negative value such as "-1" sets every bit.
                    logLevel = Integer.parseInt(logLevelStr, 10); // From decimal
                } catch (Exception ne) {
                    // Try hexadecimal format
                    // Strip the 0x prefix if present
                    if (logLevelStr.startsWith("0x")) {
                        // Example: "0x1f" fails as decimal, becomes "1f" and parses as 31. A bare
                        // "1f" also reaches here and parses the same way.
                        logLevelStr = logLevelStr.substring(2);
                    }
                    logLevel = Integer.parseInt(logLevelStr, 16); // From hex
                }
                // The flag is created before the level is set, and the level is applied only if
                // creation reports success. A parse failure jumps to the catch below, so no flag
                // is left behind.
                if (flagFile.createNewFile()) { // Create the flag file
                    // Then assign the log level
                    setLogLevel(logLevel);
                } else {
                    Log.w(LOG_TAG, "CREATE FLAG FILE FAILED!");
                }
            } catch (Exception nhe) {
                nhe.printStackTrace();
                Log.w(LOG_TAG, "CAN NOT PARSE LOG LEVEL: " + logLevelStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(LOG_TAG, "CAN NOT READ LOG LEVEL FILE!");
        } finally {
            // Closing happens on every path, including the early return when no matching line was
            // found.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    // Ignored
                }
            }
        }
    }

    /**
     * Takes any int. Bits above 0x1F stay in the mask and show in the logged hex, but they enable
     * nothing. Example: 0xFF turns all five levels on and logs "0xFF".
     */
    public static void setLogLevel(int logLevel) {
        logLevelMask = logLevel;

        debugEnabled = (logLevelMask & FLAG_DEBUG) == FLAG_DEBUG;
        verboseEnabled = (logLevelMask & FLAG_VERBOSE) == FLAG_VERBOSE;
        infoEnabled = (logLevelMask & FLAG_INFO) == FLAG_INFO;
        warnEnabled = (logLevelMask & FLAG_WARN) == FLAG_WARN;
        errorEnabled = (logLevelMask & FLAG_ERROR) == FLAG_ERROR;

        // describeLevels runs while this message is being built, so its per-level lines appear in
        // the log before the success line.
        Log.i(LOG_TAG, "SET LOG LEVEL SUCCESSFULLY: " + String.format("0x%X", Logger.describeLevels()));
    }

    // Logs which levels are enabled and returns the level mask
    public static int describeLevels() {
        if (debugEnabled) {
            Log.i(LOG_TAG, "Level D is set!");
        }
        if (verboseEnabled) {
            Log.i(LOG_TAG, "Level V is set!");
        }
        if (infoEnabled) {
            Log.i(LOG_TAG, "Level I is set!");
        }
        if (warnEnabled) {
            Log.i(LOG_TAG, "Level W is set!");
        }
        if (errorEnabled) {
            Log.i(LOG_TAG, "Level E is set!");
        }
        // Returns the raw mask rather than rebuilding it from the five flags, so any direct edits
        // to those flags are not reflected here.
        return logLevelMask;
    }

    /**
     * Rounds size up to a multiple of align; this works only when align is a power of two.
     * Example: (2500 + 1023) & ~1023 = 3072. A size within align - 1 of Integer.MAX_VALUE
     * overflows.
     */
    public static int alignUp(int size, int align) {
        return (size + align - 1) & ~(align - 1);
    }

    /**
     * logLevel() is queried on every call, so an implementation can change its mask at run time
     * and the change takes effect at once.
     */
    public interface LogConfig {
        String tag();

        int logLevel();
    }

    /**
     * Subclasses supply only the two print methods; the chunking shared by all levels lives here.
     */
    private static abstract class LogWriter {

        abstract void print(String tag, String msg);

        abstract void print(String tag, String msg, Throwable tr);

        void writeChunked(String tag, String msg) {
            // A null message throws NullPointerException here; none of the level methods guard
            // against it.
            int msgLength = msg.length();
            // Example: 2500 characters gives 3072 / 1024 = 3 chunks covering 0-1024, 1024-2048 and
            // 2048-2500. An empty message gives 0 chunks, so nothing is printed.
            int numChunks = alignUp(msgLength, CHUNK_SIZE) / CHUNK_SIZE;
            int start, end;
            String msgChunk;
            for (int i = 0; i < numChunks; i++) {
                start = i * CHUNK_SIZE;
                end = (i + 1) * CHUNK_SIZE;
                // Clamps the last chunk so substring never runs past the end of the message.
                if (end > msgLength) {
                    end = msgLength;
                }
                msgChunk = msg.substring(start, end);
                print(tag, msgChunk);
            }
        }

        void writeChunked(String tag, String msg, Throwable tr) {
            int msgLength = msg.length();
            // The chunk count is as in the two-argument form, but at least one, so an empty
            // message still prints the throwable.
            int numChunks = Math.max(1, alignUp(msgLength, CHUNK_SIZE) / CHUNK_SIZE);
            int start, end;
            String msgChunk;
            for (int i = 0; i < numChunks; i++) {
                start = i * CHUNK_SIZE;
                end = (i + 1) * CHUNK_SIZE;
                if (end > msgLength) {
                    end = msgLength;
                }
                msgChunk = msg.substring(start, end);
                // Each chunk is printed with the same throwable attached.
                print(tag, msgChunk, tr);
            }
        }
    }

    /**
     * Each writer subclass binds both print forms to one Log method, which sets the priority its
     * output carries.
     */
    private static class DebugLogger extends LogWriter {
        @Override
        void print(String tag, String msg) {
            Log.d(tag, msg);
        }

        @Override
        void print(String tag, String msg, Throwable tr) {
            Log.d(tag, msg, tr);
        }
    }

    private static class InfoLogger extends LogWriter {
        @Override
        void print(String tag, String msg) {
            Log.i(tag, msg);
        }

        @Override
        void print(String tag, String msg, Throwable tr) {
            Log.i(tag, msg, tr);
        }
    }

    private static class VerboseLogger extends LogWriter {
        @Override
        void print(String tag, String msg) {
            Log.v(tag, msg);
        }

        @Override
        void print(String tag, String msg, Throwable tr) {
            Log.v(tag, msg, tr);
        }
    }

    private static class WarnLogger extends LogWriter {
        @Override
        void print(String tag, String msg) {
            Log.w(tag, msg);
        }

        @Override
        void print(String tag, String msg, Throwable tr) {
            Log.w(tag, msg, tr);
        }
    }

    private static class ErrorLogger extends LogWriter {
        @Override
        void print(String tag, String msg) {
            Log.e(tag, msg);
        }

        @Override
        void print(String tag, String msg, Throwable tr) {
            Log.e(tag, msg, tr);
        }
    }
}
