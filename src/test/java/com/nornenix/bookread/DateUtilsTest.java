/*
 * Checks how DateUtils reads numeric stamps by their digit count, comparing with SimpleDateFormat
 * on the same pattern in the default time zone so the expected text matches wherever the test
 * runs.
 */
package com.nornenix.bookread;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class DateUtilsTest {

    private static String expected(long millis) {
        return new SimpleDateFormat(DateUtils.PATTERN_DASH_FULL).format(new Date(millis));
    }

    @Test
    public void secondsFormattingDropsTheMillisecondsOfA13DigitStamp() {
        // The 13-digit 1700000000999 loses its 999 ms and formats like 1700000000000; a 9-digit
        // stamp gives "0".
        assertEquals(expected(1700000000000L),
                DateUtils.formatSeconds("1700000000999", DateUtils.DateFormatType.FORMAT_7));
        assertEquals("0", DateUtils.formatSeconds("170000000", DateUtils.DateFormatType.FORMAT_7));
    }

    @Test
    public void millisFormattingReadsA10DigitStampAsSeconds() {
        // The 10-digit 1700000000 is taken as seconds, so it formats like 1700000000000 ms; "0"
        // comes back as "0".
        assertEquals(expected(1700000000000L),
                DateUtils.formatMillis("1700000000", DateUtils.DateFormatType.FORMAT_7));
        assertEquals("0", DateUtils.formatMillis("0", DateUtils.DateFormatType.FORMAT_7));
    }
}
