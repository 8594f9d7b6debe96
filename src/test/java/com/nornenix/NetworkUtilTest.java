/*
 * Covers NetworkUtil's helpers for times, countdowns, cached JSON and the bookcase sync record.
 * Times use the "yyyy-MM-dd HH:mm:ss" form. inFromNow builds such a string a given number of
 * seconds from the current clock, so the countdown checks allow for a little time passing before
 * the call. The sync test reads the SharedPreferences file "syn_fav_book" directly to see what
 * NetworkUtil stored.
 */
package com.nornenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornenix.app.AppGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    private static String inFromNow(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + seconds * 1000L));
    }

    @Test
    public void compareTimeOrdersStoredTimesAndTreatsNoTimeAsEqual() {
        // compareTime returns 1 when the first time is later and -1 when it is earlier; a time
        // missing its seconds still compares. An empty or null time on either side gives 0.
        assertEquals(1, NetworkUtil.compareTime("2019-05-06 07:08:09", "2019-05-06 07:08:08"));
        assertEquals(-1, NetworkUtil.compareTime("1911-01-01 00:00:00", "2019-05-06 07:08:"));
        assertEquals(0, NetworkUtil.compareTime("2019-05-06 07:08:09", ""));
        assertEquals(0, NetworkUtil.compareTime(null, "2019-05-06 07:08:09"));
    }

    @Test
    public void formatTimeWritesTheStoredFormOrTheCurrentTimeForAPattern() {
        // formatTime accepts several inputs: a stored time missing its seconds is padded with
        // "00", a string of epoch seconds is formatted as a local time, and "" gives "". A pattern
        // gives the current time in that pattern, checked to within 2 s.
        assertEquals("2019-05-06 07:08:00", NetworkUtil.formatTime("2019-05-06 07:08:"));
        // Date(119, 4, 6, 7, 8, 9) counts years from 1900 and months from 0, so it is 2019-05-06
        // 07:08:09 in local time.
        long seconds = new Date(119, 4, 6, 7, 8, 9).getTime() / 1000L;
        assertEquals("2019-05-06 07:08:09", NetworkUtil.formatTime(String.valueOf(seconds)));
        assertEquals("", NetworkUtil.formatTime(""));
        String now = NetworkUtil.formatTime("yyyy-MM-dd HH:mm:ss");
        assertTrue(Math.abs(NetworkUtil.parseTimeMillis(now) - System.currentTimeMillis()) < 2000);
    }

    @Test
    public void countdownGivesDaysHoursMinutesOrZeroWhenOver() {
        // ((24 + 2) * 60 + 3) * 60 + 30 = 93810 s, which is 1 day, 2 h, 3 min and 30 s. The
        // expected "1-2-3" drops the seconds. An end time in the past gives "0", and
        // getRemainingTime gives "0" for the unparseable "soon".
        String end = inFromNow(((24 + 2) * 60 + 3) * 60 + 30);
        assertEquals("1-2-3", NetworkUtil.formatCountdown(end));
        assertEquals("0", NetworkUtil.formatCountdown(inFromNow(-60)));
        assertEquals("0", NetworkUtil.getRemainingTime("soon"));
    }

    @Test
    public void timerLabelAddsSecondsAndTheTotal() {
        // 2 h 5 min 40 s is 7540 s. parseCountdown returns five dash-separated parts: days, hours
        // and minutes first, parts[3] unchecked, and the total seconds last. The total may fall to
        // 7538 while the test runs.
        String[] parts = NetworkUtil.parseCountdown(inFromNow(2 * 3600 + 5 * 60 + 40)).split("-");
        assertEquals(5, parts.length);
        assertEquals("0", parts[0]);
        assertEquals("2", parts[1]);
        assertEquals("5", parts[2]);
        long total = Long.parseLong(parts[4]);
        assertTrue(total <= 2 * 3600 + 5 * 60 + 40 && total >= 2 * 3600 + 5 * 60 + 38);
        assertEquals("0", NetworkUtil.formatLabel(""));
    }

    @Test
    public void daysBetweenCountsCalendarDays() {
        // lastNight is yesterday at 23:59. It counts as 1 because daysBetween goes by calendar
        // date rather than by 24-hour spans; the current time gives 0.
        Calendar lastNight = Calendar.getInstance();
        lastNight.add(Calendar.DAY_OF_MONTH, -1);
        lastNight.set(Calendar.HOUR_OF_DAY, 23);
        lastNight.set(Calendar.MINUTE, 59);
        assertEquals(1, NetworkUtil.daysBetween(null, lastNight.getTimeInMillis() / 1000L));
        assertEquals(0, NetworkUtil.daysBetween(null, System.currentTimeMillis() / 1000L));
    }

    @Test
    public void cacheReadsBackWhatWasWrittenAndNullDeletesIt() {
        // JSON written under id "42" and path "nornenix/sort" reads back unchanged and passes
        // isValidCache. Writing null removes it, after which readCache returns "".
        NetworkUtil.writeCache("[{\"Id\":\"7\"}]", "42", "nornenix/sort");
        assertEquals("[{\"Id\":\"7\"}]", NetworkUtil.readCache("42", "nornenix/sort"));
        assertTrue(NetworkUtil.isValidCache(NetworkUtil.readCache("42", "nornenix/sort")));
        NetworkUtil.writeCache(null, "42", "nornenix/sort");
        assertEquals("", NetworkUtil.readCache("42", "nornenix/sort"));
        assertFalse(NetworkUtil.isValidJson("not json"));
    }

    @Test
    public void bookcaseSyncRecordListsUsersPerBookUntilCleared() {
        // saveBookcaseState and reportAddToBookcase both record a user against a book. "syn_book"
        // lists the books ("7,8"), and each book's own key lists its users ("100,200").
        // clearSynRecord removes one user at a time. When book 7's last user goes, "7" leaves
        // syn_book and its key is removed.
        NetworkUtil.saveBookcaseState("7", "100");
        NetworkUtil.reportAddToBookcase("7", "200");
        NetworkUtil.saveBookcaseState("8", "100");
        SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences("syn_fav_book", Context.MODE_PRIVATE);
        assertEquals("7,8", prefs.getString("syn_book", ""));
        assertEquals("100,200", prefs.getString("7", ""));

        NetworkUtil.clearSynRecord("7", "100");
        assertEquals("200", prefs.getString("7", ""));
        NetworkUtil.clearSynRecord("7", "200");
        assertEquals("8", prefs.getString("syn_book", ""));
        assertFalse(prefs.contains("7"));
    }
}
