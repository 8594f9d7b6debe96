/*
 * Opens a download connection as a plain HTTP GET. It takes the shared client from
 * DownloaderFactory, adds the caller's headers, executes the call and wraps the response in a
 * ResponseBody. The wrapper reads header values and the content length straight from that
 * response. Its close() cancels the call if it is still unfinished and then closes the response. A
 * missing client or a null response is reported as an IOException instead of a null return.
 */
package com.ss.android.socialbase.downloader.impls;

import app.base.lib.download.common.network.HttpConnectionFactory;
import app.base.lib.download.common.network.ResponseBody;
import app.base.lib.download.common.helper.DownloadSettingsUtils;
import app.base.lib.download.common.helper.ResponseUtils;

import com.ss.android.socialbase.downloader.downloader.DownloaderFactory;
import com.ss.android.socialbase.downloader.model.HttpHeader;

import httplib.HttpCall;
import httplib.HttpClient;
import httplib.HttpResponse;
import httplib.Request;

import java.io.IOException;
import java.util.List;

public class DefaultHttpConnectionFactory implements HttpConnectionFactory {
    @Override
    public ResponseBody openConnection(String urlString, List<HttpHeader> headerList) throws IOException {
        HttpClient client = DownloaderFactory.getHttpClient();
        if (client == null) {
            throw new IOException("can't get httpClient");
        }

        Request.Builder builder = new Request.Builder().url(urlString);
        builder.get();

        // A null or empty header list just sends the request without extra headers; only values go
        // through DownloadSettingsUtils.encodeValue, and names are added unchanged.
        if (headerList != null && headerList.size() > 0) {
            for (HttpHeader header : headerList) {
                builder.addHeader(header.getName(), DownloadSettingsUtils.encodeValue(header.getValue()));
            }
        }
        Request request = builder.build();

        // The call object is captured by the returned body so that close() can cancel it later.
        HttpCall call = client.newCall(request);
        final HttpResponse response = call.execute();

        if (response == null) {
            throw new IOException("can't get response");
        }

        if (ResponseUtils.shouldClose(0x200000)) {
            response.close();
        }

        return new ResponseBody() {
            @Override
            public String getHeader(String name) {
                return response.header(name);
            }

            @Override
            public int getContentLength() throws IOException {
                return response.contentLength();
            }

            // Cancels the call only if it has not finished yet, then releases the response.
            @Override
            public void close() {
                if (call != null && !call.isFinished()) {
                    call.cancel();
                }
                // Any exception from closing is swallowed, so close() never throws.
                try {
                    response.close();
                } catch (Exception ignored) {
                }
            }

        };

    }
}
