/*
 * Chain step that reports a stored error code, message and throwable to the request's callback.
 * When requests are pending on the same key, each of them is told instead, and that pending group
 * is then dropped.
 */
package app.image.sdk.core.loader.chain;

import app.image.sdk.core.loader.LoadCallback;
import app.image.sdk.core.loader.request.ImageRequest;
import app.image.sdk.core.loader.request.ItemAdapter;
import java.util.List;
import java.util.Map;

public class FailedHandler extends ChainHandler {
    private int code;
    private String message;
    private Throwable throwable;

    private void notifyCallback(ImageRequest request) {
        LoadCallback callback = request.resultLocation();
        // A request without a callback is skipped with no report.
        if (callback != null) {
            callback.onError(code, message, throwable);
        }
    }

    public FailedHandler(int code, String message, Throwable throwable) {
        this.code = code;
        this.message = message;
        this.throwable = throwable;
    }

    @Override
    public void handle(ImageRequest request) {
        String key = request.getPendingKey();
        Map<String, List<ImageRequest>> pendingMap = ItemAdapter.getInstance().getPendingRequests();
        List<ImageRequest> imageRequests = pendingMap.get(key);
        // With no pending group for the key, only this request is notified.
        if (imageRequests == null) {
            notifyCallback(request);
        } else {
            // every request waiting on the same key gets the error
            for (ImageRequest imageRequest : imageRequests) {
                notifyCallback(imageRequest);
            }
            // Clearing and removing the group means a later failure on this key finds no group and
            // notifies only its own request.
            imageRequests.clear();
            pendingMap.remove(key);
        }

    }

    @Override
    public String getName() {
        return "failed";
    }
}
