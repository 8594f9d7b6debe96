package com.nornenix.bookread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.nornenix.AppConstants;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A net book opened as the shelf opens one: the reader fetches its catalogue and shows chapter 1. */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityNetBookTest {

    private final String defaultBaseUrl = AppConstants.BASE_URL;
    private HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
        AppConstants.BASE_URL = defaultBaseUrl;
    }

    @Test
    public void opensANetBookAtItsFirstChapterOnceTheCatalogueIsFetched() throws Exception {
        List<String> paths = new CopyOnWriteArrayList<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            paths.add(path);
            String answer = "{\"Code\":1,\"Message\":\"\"}";
            if (path.equals("/AppMember/getdirectories")) {
                answer = "{\"Code\":0,\"Data\":[{\"Id\":\"101\",\"BookId\":\"77\",\"Title\":\"第一章\",\"NextId\":\"102\"},"
                        + "{\"Id\":\"102\",\"BookId\":\"77\",\"Title\":\"第二章\",\"PreviousId\":\"101\"}]}";
            } else if (path.equals("/AppMember/chaptergetdetail")) {
                answer = "{\"Code\":0,\"Data\":{\"Id\":\"101\",\"BookId\":\"77\",\"Title\":\"第一章\","
                        + "\"Content\":\"天色将明\",\"NextId\":\"102\"}}";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        AppConstants.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort();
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

        ReadActivity activity = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
        ReadParams read = ((ReadPresenter) ReflectionHelpers.getField(activity, "readModel")).getReadParams();
        for (int i = 0; i < 100 && read.getState() != 1; i++) {
            Thread.sleep(50);
            ReadActivityLocalBookTest.runFrames(5);
        }

        assertFalse(activity.isFinishing());
        assertTrue(paths.contains("/AppMember/getdirectories"));
        assertEquals(1, read.getState());
        assertEquals("101", read.getChapterId());
        assertTrue(read.getContent().contains("天色将明"));
    }
}
