package com.nornenix.bookread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.nornenix.AppConstants;
import com.nornenix.UserSession;
import com.nornenix.app.StubServer;
import com.nornenix.app.webservice.Entity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * A net book from the server's stand-in read in page mode by a signed-in user: the place left is
 * the read-position record the shelf's row reads (阅读至 the chapter, not 未读).
 */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityNetPlaceTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(new File("target/net-place/server.log"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("nornenix.api.host");
    }

    @Test
    public void pageModeLeavesTheChapterReadForTheShelfRow() throws Exception {
        String baseUrl = AppConstants.BASE_URL;
        AppConstants.BASE_URL = server.url;
        try {
            Entity.User user = new Entity.User();
            user.Id = "7";
            UserSession.saveUser(RuntimeEnvironment.getApplication(), user);
            // the extras the shelf passes for a net book, here opened at its chapter 2
            ReadParams params = new ReadParams();
            params.setBookId("1001");
            params.setChapterId("100102");
            params.setBookTitle("The Lamplighter of Vell");
            params.setSource("net");
            params.setReadProgress("0");
            params.setChapterLength("1");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class).putExtra("params", params);
            int asked = server.log().split("chaptergetdetail").length;
            ActivityController<ReadActivity> screen = Robolectric.buildActivity(ReadActivity.class, intent).setup();
            ReadPresenter presenter = ReflectionHelpers.getField(screen.get(), "readModel");
            ReadParams read = presenter.getReadParams();
            // the chapter, the catalogue and the next chapter (preloaded) come from the server
            for (int i = 0; i < 100 && (read.getState() != 1 || presenter.getChapterCount() < 4
                    || server.log().split("chaptergetdetail").length < asked + 2); i++) {
                Thread.sleep(50);
                ReadActivityLocalBookTest.runFrames(5);
            }
            Thread.sleep(200);
            ReadActivityLocalBookTest.runFrames(20);
            screen.pause();

            Entity.BookMarkInfo place = BookMarkController.getBookMarkByArgs("1001", "1", UserSession.getUserId());
            assertNotNull(place);
            assertEquals("100102", place.chapterId);
            ReadActivityLocalBookTest.leave(screen);
        } finally {
            AppConstants.BASE_URL = baseUrl;
        }
    }
}
