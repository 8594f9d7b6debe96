/*
 * A Robolectric test that serves a 20000-byte body from a JDK HttpServer on a free loopback port
 * and downloads it with DownloadManager into a temporary folder. The listener stores the last
 * progress value and the saved file, and the test polls the main looper until onSuccess has run.
 * It then checks the saved file's name without the query string, its exact bytes, a final progress
 * of 100 and that the folder holds exactly one file.
 */
package com.nornenix.download.xx.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aDownloadIsSavedUnderItsNameAndReportedDone() throws Exception {
        final byte[] body = new byte[20000];
        for (int i = 0; i < body.length; i++) {
            // Casting i to byte repeats the values 0 to 255, wrapping to negative numbers, so
            // bytes that are lost or out of order change the content.
            body[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/patch.zip", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // One-element arrays let the anonymous listener write results that the test method
            // reads afterwards.
            final File[] saved = new File[1];
            final int[] lastProgress = {-1};
            // The query string must not end up in the saved name, which is asserted to be
            // "patch.zip".
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/patch.zip?version=2";
            DownloadManager.getInstance(RuntimeEnvironment.getApplication()).startDownload(url,
                    folder.getRoot().getPath(), null, new DownloadProgressListener() {
                        @Override
                        public void onProgress(String filePath, int progress) {
                            lastProgress[0] = progress;
                        }

                        @Override
                        public void onSuccess(File file) {
                            saved[0] = file;
                        }
                    });
            // Up to 200 rounds of 20 ms, about 4 s, idling the main looper each time so callbacks
            // posted there can run.
            for (int i = 0; i < 200 && saved[0] == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }

            assertNotNull(saved[0]);
            assertEquals("patch.zip", saved[0].getName());
            assertArrayEquals(body, Files.readAllBytes(saved[0].toPath()));
            assertEquals(100, lastProgress[0]);
            // Exactly one file means the download left nothing else behind in the folder.
            assertEquals(1, folder.getRoot().list().length);
        } finally {
            // Stopping the server in finally frees its port even when an assertion fails.
            server.stop(0);
        }
    }
}
