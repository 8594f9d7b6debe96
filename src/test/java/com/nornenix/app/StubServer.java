package com.nornenix.app;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the server's stand-in (stubs/server/NovelServer.java) as a child process on a free
 * loopback port and points the API host setting (nornenix.api.host) at it. Start it before the
 * app's classes load, as the hosts are read once.
 */
public class StubServer {

    private final Process process;
    private final File log;
    public final String url;

    private StubServer(Process process, File log, String url) {
        this.process = process;
        this.log = log;
        this.url = url;
    }

    public static StubServer start(File log) throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        log.getParentFile().mkdirs();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "stubs/server/NovelServer.java", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        StubServer server = new StubServer(process, log, "http://127.0.0.1:" + port);
        for (int i = 0; i < 240 && server.get("/version") == null; i++) {
            if (!process.isAlive()) {
                throw new IllegalStateException("the server stand-in stopped: " + server.log());
            }
            Thread.sleep(250);
        }
        System.setProperty("nornenix.api.host", server.url);
        return server;
    }

    /** The body of a GET on the server, or null when it does not answer 200. */
    public String get(String pathOrUrl) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(pathOrUrl.startsWith("http") ? pathOrUrl
                    : url + pathOrUrl).openConnection();
            if (conn.getResponseCode() != 200) {
                return null;
            }
            return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public String log() throws IOException {
        return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
    }

    /** The last SMS code the server's console shows for this number. */
    public String smsCode(String mobile) throws IOException {
        Matcher m = Pattern.compile("SMS to " + mobile + ": your code is (\\d+)").matcher(log());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    public void stop() {
        process.destroy();
        System.clearProperty("nornenix.api.host");
    }
}
