package app.download.callback2;

import java.util.Map;

public interface NetworkClient {

    /**
     * Both calls return nothing and report their outcome only through the RequestCallback
     * callback.
     */
    void request(String method, String path, Map<String, Object> params, RequestCallback callback);

    void upload(String path, byte[] bytes, String type, int level, RequestCallback callback);

}
