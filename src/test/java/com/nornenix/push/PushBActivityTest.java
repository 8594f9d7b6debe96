/*
 * Starts PushBActivity with the pushType and pushParameter extras of a clicked push and reads the
 * intents it starts. getNextStartedActivity hands out the most recently started intent first, so
 * the type 1 test reads the page before the main screen. The type 3 test saves a reading mark for
 * book 77, answers the book list and chapter list requests, and polls the started intents until a
 * ReadActivity intent appears with the marked chapter.
 */
package com.nornenix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.nornenix.app.AppGlobals;
import com.nornenix.app.LoopbackServer;
import com.nornenix.app.XXSYMainActivity;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.ReadActivity;
import com.nornenix.bookread.ReadParams;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A clicked push names a page: the main screen opens under it and the page opens on top. */
@RunWith(RobolectricTestRunner.class)
public class PushBActivityTest {

    @Rule
    public final LoopbackServer server = new LoopbackServer();

    @Before
    public void newProcess() {
        // mainStarted is static; resetting it before each test keeps a value set by an earlier
        // test from carrying over.
        XXSYMainActivity.mainStarted = false;
    }

    @Test
    public void aPushNamingAPageOpensTheMainScreenAndThePage() {
        // The extras the push SDK hands the notification's activity for a custom push.
        Intent click = new Intent(RuntimeEnvironment.getApplication(), PushBActivity.class);
        click.putExtra("pushType", "1");
        click.putExtra("pushParameter", "http://127.0.0.1/huodong/spring");

        PushBActivity activity = Robolectric.buildActivity(PushBActivity.class, click).setup().get();
        // Runs posted work so every start has happened before the intents are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The page opens last, above the main screen.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(XXSYPushActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/huodong/spring", page.getStringExtra("web_activity_url"));
        assertEquals(XXSYMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The push activity closes itself once it has started the two screens.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPushToReadABookMarkedButNotOnThePhoneFetchesItAndOpensTheMark() throws Exception {
        // The reading position kept for book 77, whose book row is not on the phone.
        Entity.BookMarkInfo read = new Entity.BookMarkInfo();
        read.bookId = "77";
        read.chapterId = "103";
        read.type = "1";
        read.flag = "2";
        read.reaProgress = "0";
        // The mark for book 77 points at chapter 103.
        AppGlobals.getDataManager().saveRecord(read);
        // The book list and chapter list answers give the activity the book 77 data and its
        // chapter 103 entry.
        server.answer("/AppMember/bookgetlist", "{\"Code\":0,\"Data\":[{\"Id\":\"77\",\"Title\":\"Net\"}]}");
        server.answer("/AppMember/getdirectories", "{\"Code\":0,\"Data\":[{\"Id\":\"103\",\"BookId\":\"77\","
                + "\"Title\":\"第三章\",\"VolumeName\":\"正文\",\"UpdateTime\":\"\",\"CheckTime\":\"\"}]}");
        Intent click = new Intent(RuntimeEnvironment.getApplication(), PushBActivity.class);
        click.putExtra("pushType", "3");
        click.putExtra("pushParameter", "http://127.0.0.1/readpage?bookid=77&opentype=1");

        PushBActivity activity = Robolectric.buildActivity(PushBActivity.class, click).setup().get();
        Intent reader = null;
        // Up to 100 rounds of 20 ms sleep plus an idle, about 2 s. Each round drains every started
        // intent and keeps only the ReadActivity one, since other screens can be started too.
        for (int i = 0; i < 100 && reader == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (ReadActivity.class.getName().equals(next.getComponent().getClassName())) {
                    reader = next;
                }
            }
        }

        assertNotNull(reader);
        // The reader must open at chapter 103, the chapter of the saved mark.
        assertEquals("103", ((ReadParams) reader.getSerializableExtra("params")).getChapterId());
    }
}
