/*
 * Holds the URL to fetch and whether the fetcher should also collect response headers; neither
 * value can change after construction.
 */
package lib.media.image.core.loader.net;

/**
 * 网络获取的请求，封装的请求参数
 */

public class FetchRequest {

    private String url; 
    private boolean returnHeaders;

    public FetchRequest(String url, boolean returnHeaders) {
        this.url = url;
        this.returnHeaders = returnHeaders;
    }

    public String getUrl() {
        return url;
    }

    public boolean isReturnHeaders() {
        return returnHeaders;
    }
}
