/*
 * Robolectric tests of WebWrapper's network calls against LoopbackServer, a rule that records each
 * request's path, body and headers and answers with set JSON. The call helper runs getBookList and
 * blocks on a latch until the callback has stored errNo and rsp in fields. The tests check how the
 * book-list request is encoded and signed, the error code when nothing listens on the API host,
 * and that a batch download fails when it reaches a chapter whose single fetch is still in flight.
 */
package com.nornenix.app.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.nornenix.AppConstants;
import com.nornenix.app.LoopbackServer;
import com.nornenix.app.ReadApplication;
import com.sun.net.httpserver.Headers;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * WebWrapper calls against a server on loopback that the test starts (AppConstants.BASE_URL is
 * the API host setting).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadApplication.class)
public class WebWrapperTest {

    @Rule
    public final LoopbackServer server = new LoopbackServer();

    /**
     * -1 and a null rsp mean no callback has run yet; call fills both before it returns.
     */
    private int errNo = -1;
    private WebWrapper.GetBookListRsp rsp;

    @Test
    public void getBookListPostsEncodedSignedFieldsAndHandsTheBooksToTheCallback() throws Exception {
        // The server answers this path with a success envelope holding one book.
        server.answer("/AppMember/bookgetlist", "{\"Code\":0,\"Message\":\"\",\"Data\":[{\"Id\":\"12\",\"Title\":\"Moon\"}]}");

        call("12", "7");

        assertEquals(List.of("/AppMember/bookgetlist"), server.paths);
        String body = server.bodies.get("/AppMember/bookgetlist");
        Headers headers = server.headers.get("/AppMember/bookgetlist");
        Map<String, String> form = new HashMap<>();
        // Each pair is split at its first '=', so the name is everything before it and the value
        // everything after it.
        for (String pair : body.split("&")) {
            form.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        // Exactly three fields are expected: ids, userid and sign.
        assertEquals(3, form.size());
        assertEquals("12", decode(form.get("ids")));
        assertEquals("7", decode(form.get("userid")));
        // The decoded sign is the other two fields joined as a query string, ids first, using
        // their encoded values; for ids "12" it holds the encoded form, not "12".
        assertEquals("ids=" + form.get("ids") + "&userid=" + form.get("userid"), decode(form.get("sign")));
        assertEquals("Android", headers.getFirst("xxsysys"));
        assertEquals("6", headers.getFirst("xxsysite"));
        // Only the presence of a time header is checked, since its value changes from run to run.
        assertTrue(headers.getFirst("xxsytime").length() > 0);

        // A success answer gives errNo 0 and a response parsed from Data.
        assertEquals(0, errNo);
        assertEquals(0, rsp.Code);
        assertEquals("Moon", rsp.Data.get(0).Title);
    }

    @Test
    public void noServerOnTheApiHostGivesErrorCode9998AndNoResponse() throws Exception {
        int port;
        // Binding to port 0 takes a free port, and closing the socket releases it, so nothing
        // listens there when the call connects.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // BASE_URL is assigned directly, which points this call away from the rule's server.
        AppConstants.BASE_URL = "http://127.0.0.1:" + port;

        call("12", "7");

        // The failed connection is expected to reach the callback as 9998 with no response.
        assertEquals(9998, errNo);
        assertNull(rsp);
    }

    @Test
    public void aBatchDownloadReachingAChapterStillBeingFetchedEndsWithAFailure() throws Exception {
        // This socket is bound but never accepts, so a connection to it gets no answer and the
        // fetch waits until the socket closes.
        try (ServerSocket silent = new ServerSocket(0)) {
            // The reader's fetch of chapter 31 waits for a server that does not answer yet.
            AppConstants.BASE_URL = "http://127.0.0.1:" + silent.getLocalPort();
            // A single fetch of chapter 31 starts first, so the chapter is already in flight when
            // the batch asks for it.
            WebWrapper.getChapterDetail(new WebWrapper.GetChapteDetailReq("7", "31", null, "0", "0"),
                    new WebWrapper.GetChapteDetailCb() {
                        @Override
                        public void onGetChapteDetail(int errNo, WebWrapper.GetChapteDetailRsp rsp) {
                        }
                    });

            final boolean[] ok = {true};
            final CountDownLatch done = new CountDownLatch(1);
            // The batch asks for chapter 31 only and reports a final result through the first
            // callback.
            WebWrapper.batchDownload(new WebWrapper.GetAllChapteDetailReq("7", "77", new String[] {"31"}, 0),
                    new WebWrapper.GetAllChapteDetailCb() {
                        @Override
                        public void onGetALLChapteDetail(boolean allIsOK, String err) {
                            ok[0] = allIsOK;
                            done.countDown();
                        }
                    }, new WebWrapper.GetChapteDetailCb() {
                        @Override
                        public void onGetChapteDetail(int current, WebWrapper.GetChapteDetailRsp rsp) {
                        }
                    });

            // The batch must end within five seconds, without waiting for the blocked fetch, and
            // report failure.
            assertTrue(done.await(5, TimeUnit.SECONDS));
            assertFalse(ok[0]);
        }
        // Closing the server ends the reader's fetch, which leaves the in-flight map.
        for (int i = 0; i < 100 && !WebWrapper.getChapterDetailThreads.isEmpty(); i++) {
            // The map is polled for up to 5 s (100 × 50 ms) so the pending fetch does not carry
            // into later tests; the loop gives up without failing.
            Thread.sleep(50);
        }
    }

    /**
     * This blocks for up to 20 s; the latch also makes the fields written in the callback visible
     * to the test thread.
     */
    private void call(String ids, String userid) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        WebWrapper.getBookList(new WebWrapper.GetBookListReq(ids, userid), new WebWrapper.GetBookListCb() {
            @Override
            public void onGetBookList(int errNo, WebWrapper.GetBookListRsp rsp) {
                WebWrapperTest.this.errNo = errNo;
                WebWrapperTest.this.rsp = rsp;
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    private static String decode(String value) {
        // Values are expected in the URL-safe Base64 alphabet with no padding or line breaks.
        return new String(Base64.decode(value, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP),
                StandardCharsets.UTF_8);
    }
}
