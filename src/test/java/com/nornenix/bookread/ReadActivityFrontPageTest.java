package com.nornenix.bookread;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.nornenix.AppConstants;
import com.nornenix.R;
import com.nornenix.UserSession;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.StubServer;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebService;
import com.nornenix.app.webservice.WebWrapper;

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
 * A net book on the shelf never read, opened from its row: the reader shows the book's front page
 * (the catalogue's "-" chapter), and a tap on the page's right side turns to chapter 1.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityFrontPageTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(new File("target/front-page/server.log"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("nornenix.api.host");
    }

    @Test
    public void aTapOnTheFrontPageTurnsToChapterOne() throws Exception {
        String baseUrl = AppConstants.BASE_URL;
        AppConstants.BASE_URL = server.url;
        try {
            Entity.User user = new Entity.User();
            user.Id = "7";
            UserSession.saveUser(RuntimeEnvironment.getApplication(), user);
            // the shelf stores the catalogue of a book it has none of, then opens it with no chapter
            WebService.getBookDirectory(new WebWrapper.GetBookDirectoryReq("1001", null, UserSession.getUserKey()),
                    new WebWrapper.GetBookDirectoryCb() {
                        @Override
                        public void onGetBookDirectory(int result, WebWrapper.GetBookDirectoryRsp rsp) {
                            AppGlobals.getDataManager().clearChapters("1001");
                            AppGlobals.getDataManager().saveChapters(rsp.Data, "1001");
                        }
                    });
            ReadParams params = new ReadParams();
            params.setBookId("1001");
            params.setBookTitle("The Lamplighter of Vell");
            params.setSource("net");
            params.setReadProgress("0");
            params.setChapterLength("1");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class).putExtra("params", params);
            ActivityController<ReadActivity> screen = Robolectric.buildActivity(ReadActivity.class, intent).setup();
            ReadActivity reader = screen.get();
            ReadParams read = ((ReadPresenter) ReflectionHelpers.getField(reader, "readModel")).getReadParams();
            for (int i = 0; i < 100 && read.getState() != -14; i++) {
                Thread.sleep(50);
                ReadActivityLocalBookTest.runFrames(5);
            }
            assertEquals("-100101", read.getChapterId());

            reader.findViewById(R.id.read_view_help).performClick();
            ReadActivityLocalBookTest.tap(ReflectionHelpers.getField(reader, "readView"), 600, 1000);
            assertEquals("100101", read.getChapterId());
            ReadActivityLocalBookTest.leave(screen); // chapter 1's answer is still on its way
        } finally {
            AppConstants.BASE_URL = baseUrl;
        }
    }
}
