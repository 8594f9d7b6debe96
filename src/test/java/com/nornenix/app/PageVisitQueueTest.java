/*
 * Checks that page visits queued with addInfo(..., false) are uploaded only once UPLOAD_BATCH of
 * them have built up. A local socket set as the JVM's default proxy receives every HTTP request
 * the app makes. serve records only the /Clickdaily request lines and answers each request with
 * "{}". Earlier queued visits are first flushed with addInfo(null, true) and the list is cleared,
 * so the count starts from an empty queue.
 */
package com.nornenix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nornenix.app.webservice.Entity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ReadApplication.class)
public class PageVisitQueueTest {

    /** Every request goes through this proxy, which notes the visits' request lines and answers "{}". */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    /**
     * Runs on its own thread and handles one connection at a time, reading only the request line.
     * Through a proxy that line carries the full URL, so it holds both the host and /Clickdaily.
     * Closing the ServerSocket in the test makes accept throw, which ends the loop.
     */
    private void serve(ServerSocket proxy) {
        while (!proxy.isClosed()) {
            try (Socket s = proxy.accept()) {
                String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
                if (line != null && line.contains("/Clickdaily")) { // not the app's other requests, which may come late
                    requests.add(line);
                }
                OutputStream out = s.getOutputStream();
                // A Content-Length of 2 matches "{}", and Connection: close stops the client from
                // reusing a socket that serve has already finished with.
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\n{}".getBytes(StandardCharsets.UTF_8));
            } catch (Exception closed) {
                return;
            }
        }
    }

    private static Entity.PageInfo visit(int pid) {
        Entity.PageInfo info = new Entity.PageInfo();
        info.PID = pid;
        return info;
    }

    @Test
    public void visitsAreUploadedTenAtATime() throws Exception {
        // The default proxy is JVM-wide, so the old selector is put back in finally.
        ProxySelector old = ProxySelector.getDefault();
        try (ServerSocket proxy = new ServerSocket(0)) {
            new Thread(() -> serve(proxy)).start();
            ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", proxy.getLocalPort())));
            // Flushes any visits left queued from earlier. The sleep lets that upload reach the
            // proxy before the list is cleared.
            ReadApplicationLike.addInfo(null, true);
            Thread.sleep(500);
            requests.clear();

            // Queues UPLOAD_BATCH − 1 visits, for example 9 for a batch of ten, none of which may
            // be sent.
            for (int i = 1; i < ReadApplicationLike.UPLOAD_BATCH; i++) {
                ReadApplicationLike.addInfo(visit(i), false);
            }
            Thread.sleep(500);
            assertEquals(0, requests.size());

            // The visit that completes the batch must trigger exactly one upload, polled for up to
            // 5 s.
            ReadApplicationLike.addInfo(visit(ReadApplicationLike.UPLOAD_BATCH), false);
            for (int i = 0; i < 50 && requests.isEmpty(); i++) {
                Thread.sleep(100);
            }
            assertEquals(1, requests.size());
            assertTrue(requests.get(0), requests.get(0).contains("stats.example/Clickdaily"));
        } finally {
            ProxySelector.setDefault(old);
        }
    }
}
