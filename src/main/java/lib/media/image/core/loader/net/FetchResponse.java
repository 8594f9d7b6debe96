/*
 * Carries a fetch result: status code, a generic body, a message and optional headers. The
 * three-argument constructor leaves headers null, so callers of getHeaders must allow for null.
 */
package lib.media.image.core.loader.net;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * 文件获取结果封装
 */

public class FetchResponse<T> {

    private int status;
    /**
     * Package-private with no setter; only the four-argument constructor assigns it.
     */
    Map<String, String> headers;

    /**
     * HTTP 返回，可能是二进制或者其他，所以用泛型来扩展
     */
    private T body;
    private String message;

    public FetchResponse(int status, T body, @Nullable String message) {
        this.status = status;
        this.body = body;
        this.message = message;
    }

    public FetchResponse(int status, T body, String message, Map<String, String> headers) {
        this(status, body, message);
        this.headers = headers;
    }

    public int getStatus() {
        return status;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public T getBody() {
        return body;
    }

    public String getMessage() {
        return message;
    }
}
