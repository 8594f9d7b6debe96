package com.nornenix.app;

import com.nornenix.AppConstants;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.rules.ExternalResource;

/**
 * A server on a free loopback port for one test (a rule): it answers each path with the JSON the
 * test gave for it (any other with Code 1), keeps the paths, bodies and headers asked, and points
 * AppConstants.BASE_URL at itself until the test ends.
 */
public class LoopbackServer extends ExternalResource {

    private final Map<String, String> answers = new ConcurrentHashMap<>();
    public final List<String> paths = new CopyOnWriteArrayList<>();
    public final Map<String, String> bodies = new ConcurrentHashMap<>();
    public final Map<String, Headers> headers = new ConcurrentHashMap<>();
    private HttpServer server;
    private String defaultBaseUrl;

    public LoopbackServer answer(String path, String json) {
        answers.put(path, json);
        return this;
    }

    @Override
    protected void before() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            headers.put(path, exchange.getRequestHeaders());
            bodies.put(path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            paths.add(path);
            byte[] bytes = answers.getOrDefault(path, "{\"Code\":1,\"Message\":\"\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        defaultBaseUrl = AppConstants.BASE_URL;
        AppConstants.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    protected void after() {
        server.stop(0);
        AppConstants.BASE_URL = defaultBaseUrl;
    }
}
