/*
 * Robolectric tests that open the reader for a net book against a loopback server which answers
 * the catalogue and chapter-detail paths with fixed JSON. The first test checks that the reader
 * fetches the catalogue and lands on chapter 101 with its text. The second sets a minute of read
 * time, leaves the reader, and checks that a reading time is left stored after the upload. Each
 * test polls the presenter's ReadParams or the data manager, sleeping 50 ms and running frames
 * through ReadActivityLocalBookTest's helpers.
 */
package com.nornenix.bookread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.nornenix.UserSession;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.LoopbackServer;
import com.nornenix.app.webservice.Entity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** A net book opened as the shelf opens one: the reader fetches its catalogue and shows chapter 1. */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityNetBookTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own server, its own
     * answers and its own list of requested paths.
     */
    @Rule
    public final LoopbackServer server = new LoopbackServer();

    @Test
    public void opensANetBookAtItsFirstChapterOnceTheCatalogueIsFetched() throws Exception {
        // The two catalogue entries are linked through NextId and PreviousId. With chapter id "0"
        // in the extras, the test expects the reader to settle on the first entry, 101.
        server.answer("/AppMember/getdirectories", "{\"Code\":0,\"Data\":[{\"Id\":\"101\",\"BookId\":\"77\",\"Title\":"
                + "\"第一章\",\"NextId\":\"102\"},{\"Id\":\"102\",\"BookId\":\"77\",\"Title\":\"第二章\",\"PreviousId\":\"101\"}]}");
        server.answer("/AppMember/chaptergetdetail", "{\"Code\":0,\"Data\":{\"Id\":\"101\",\"BookId\":\"77\",\"Title\":"
                + "\"第一章\",\"Content\":\"天色将明\",\"NextId\":\"102\"}}");
        // The extras the shelf passes for a net book read from its start.
        ReadParams params = new ReadParams();
        params.setBookId("77");
        params.setChapterId("0");
        params.setBookTitle("Net");
        params.setSource("net");
        params.setReadProgress("0");
        params.setChapterLength("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class);
        intent.putExtra("params", params);

        // setup() only brings the activity to resumed. The chapter arrives later, which is why the
        // state is polled afterwards.
        ActivityController<ReadActivity> screen = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        ReadActivity activity = screen.get();
        // readModel is a private field, so it is read by reflection. Its ReadParams is the live
        // object that the loop and the assertions read.
        ReadParams read = ((ReadPresenter) ReflectionHelpers.getField(activity, "readModel")).getReadParams();
        // The loop runs at most 100 rounds of 50 ms, about five seconds. If state 1 never comes,
        // the assertions below fail instead of the test hanging.
        for (int i = 0; i < 100 && read.getState() != 1; i++) {
            Thread.sleep(50);
            ReadActivityLocalBookTest.runFrames(5);
        }

        assertFalse(activity.isFinishing());
        assertTrue(server.paths.contains("/AppMember/getdirectories"));
        assertEquals(1, read.getState());
        assertEquals("101", read.getChapterId());
        assertTrue(read.getContent().contains("天色将明"));
        // Closes the reader so no activity is left running after the test.
        ReadActivityLocalBookTest.leave(screen);
    }

    @Test
    public void readingTimeTheServerRefusesStaysStoredForTheNextUpload() throws Exception {
        // The catalogue has one chapter and no NextId.
        server.answer("/AppMember/getdirectories", "{\"Code\":0,\"Data\":[{\"Id\":\"101\",\"BookId\":\"77\",\"Title\":\"第一章\"}]}");
        server.answer("/AppMember/chaptergetdetail", "{\"Code\":0,\"Data\":{\"Id\":\"101\",\"BookId\":\"77\",\"Title\":"
                + "\"第一章\",\"Content\":\"天色将明\"}}");
        Entity.User user = new Entity.User();
        user.Id = "7";
        // Signs in user 7 before the reader opens, so the reader is opened for a signed-in user.
        UserSession.saveUser(RuntimeEnvironment.getApplication(), user);
        ReadParams params = new ReadParams();
        params.setBookId("77");
        params.setChapterId("0");
        params.setSource("net");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class).putExtra("params", params);
        ActivityController<ReadActivity> screen = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        ReadParams read = ((ReadPresenter) ReflectionHelpers.getField(screen.get(), "readModel")).getReadParams();
        for (int i = 0; i < 100 && read.getState() != 1; i++) {
            Thread.sleep(50);
            ReadActivityLocalBookTest.runFrames(5);
        }

        // a minute read, then the reader is left: the upload of that minute is refused (Code 1)
        ReflectionHelpers.setField(ReflectionHelpers.getField(screen.get(), "readModel"), "totalReadTime", 60_000L);
        ReadActivityLocalBookTest.leave(screen);
        // No frames are run here. The loop only waits for the data manager to hold a list.
        for (int i = 0; i < 100 && AppGlobals.getDataManager().getReadTimes() == null; i++) {
            Thread.sleep(50);
        }

        // The upload path is spelled in lower case and was given no answer on this server.
        assertTrue(server.paths.contains("/appmember/ReadTimeSave"));
        List<Entity.ReadTime> stored = AppGlobals.getDataManager().getReadTimes();
        assertNotNull(stored);
        // The 60 000 ms set on the presenter is stored as 60, in seconds.
        assertEquals(60, stored.get(0).readTimes);
    }
}
