/*
 * Checks Logger against Robolectric's ShadowLog, which keeps each android.util.Log call by tag.
 * The config helper supplies a fixed tag and a level value. The tests expect levels outside that
 * value to be filtered and long messages to be split into 1024-character pieces.
 */
package com.nornenix;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    private static Logger.LogConfig config(final int level) {
        return new Logger.LogConfig() {
            @Override
            public String tag() {
                return "LoggerTest";
            }

            @Override
            public int logLevel() {
                return level;
            }
        };
    }

    @Test
    public void aLevelOutsideTheConfigsMaskIsDropped() {
        // With LEVEL_INFO the debug call is dropped and the error call is written, so exactly one
        // ERROR item with text "shown" is expected.
        Logger.LogConfig infoAndUp = config(Logger.LEVEL_INFO);
        Logger.d(infoAndUp, "hidden");
        Logger.e(infoAndUp, "shown");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LoggerTest");
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertEquals("shown", logs.get(0).msg);
    }

    @Test
    public void aLongMessageIsWrittenInPiecesOf1024() {
        StringBuilder msg = new StringBuilder();
        for (int i = 0; i < 1500; i++) {
            msg.append((char) ('a' + i % 26));
        }
        // The message is 1500 letters cycling a to z. With LOG_LEVEL it is not filtered and comes
        // out as two items: characters 0 to 1023, then the remaining 476.
        Logger.log(config(Logger.LOG_LEVEL), msg.toString());

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LoggerTest");
        assertEquals(2, logs.size());
        assertEquals(msg.substring(0, 1024), logs.get(0).msg);
        assertEquals(msg.substring(1024), logs.get(1).msg);
    }
}
