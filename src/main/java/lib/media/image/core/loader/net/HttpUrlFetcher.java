/*
 * Downloads a URL with a blocking HTTP GET and returns the whole body as a byte array inside a
 * FetchResponse. fetch does not throw on URL or I/O errors: it logs them and returns status 0, a
 * null body and the exception message. Headers are collected only when the request asks for them.
 */
package lib.media.image.core.loader.net;

import lib.media.image.core.loader.Fetcher;
import lib.media.image.core.loader.request.Logger;
import lib.media.image.core.loader.request.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 通过{@link HttpURLConnection}创建的服务端请求
 */

public class HttpUrlFetcher implements Fetcher<byte[]> {

    private Map<String, String> readHeaders(HttpURLConnection connection) {
        Map<String, String> headers = new HashMap<>();
        Map<String, List<String>> headerFields = connection.getHeaderFields();
        Set<String> keySet = headerFields.keySet();
        for (String key : keySet) {
            List<String> value = headerFields.get(key);
            // Keeps only the first value of a header that appears more than once; names with no
            // values are skipped.
            if (value != null && value.size() > 0) {
                headers.put(key, value.get(0));
            }
        }
        return headers;
    }

    @Override
    public FetchResponse<byte[]> fetch(FetchRequest request) {
        HttpURLConnection connection = null;
        ByteArrayOutputStream bos = null;
        InputStream inputStream = null;
        // Stays 0 unless the body is read to its end, so 0 marks a failed fetch.
        int code = 0;
        String message;
        byte[] data = null;
        Map<String, String> headers = null;
        try {
            URL url = new URL(request.getUrl());
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5 * 1000);
            // Connecting and each read wait at most 5 seconds; a timeout is an IOException and
            // goes to the second catch.
            connection.setReadTimeout(5 * 1000);
            connection.connect();
            // HttpURLConnection throws here for HTTP error statuses such as 404, so those also end
            // with status 0.
            inputStream = connection.getInputStream();
            byte[] buf = new byte[1024];
            int len;
            bos = new ByteArrayOutputStream();
            while ((len = inputStream.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            // The response code is not read from the connection; any body read to the end is
            // reported as 200.
            code = 200;
            data = bos.toByteArray(); //一次性读取全部数据到内存
            if (request.isReturnHeaders()) {
                headers = readHeaders(connection);
            }
            message = "success";
        } catch (MalformedURLException e) {
            Logger.error("InternalHttpClient", "MalformedURLException:" + e.getMessage());
            message = e.getMessage();
        } catch (IOException e) {
            Logger.error("InternalHttpClient", "IOException:" + e.getMessage());
            message = e.getMessage();
        } finally {
            // Runs on both success and failure; the streams are closed before the connection is
            // disconnected.
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(bos);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return new FetchResponse<>(code, data, message, headers);
    }
}
