/*
 * Chain step that downloads the request's URL with the shared fetcher and sets the next step from
 * the outcome. Raw requests or GIF bytes go to a byte-array step, other successes go to a bitmap
 * step, and anything else goes to a failed step carrying the status code and message. Successful
 * bytes are cached on the shared executor after the result is already set.
 */
package app.image.sdk.core.loader.chain;

import app.image.sdk.core.loader.Fetcher;
import app.image.sdk.core.loader.ImageType;
import app.image.sdk.core.loader.net.FetchRequest;
import app.image.sdk.core.loader.net.FetchResponse;
import app.image.sdk.core.loader.request.DownloadGlobalUtils;
import app.image.sdk.core.loader.request.ImageRequest;
import app.image.sdk.core.loader.request.ItemAdapter;

public class NetRequestHandler extends ChainHandler {

    private void notifyFailure(int error, String message, Throwable throwable, ImageRequest request) {
        FailedHandler failedHandler = new FailedHandler(error, message, throwable);
        request.setResult(failedHandler);
    }

    /**
     * Checks the three-byte GIF signature; null or shorter input, such as a two-byte array, gives
     * false.
     */
    public static boolean isGif(byte[] data) {
        return data != null && data.length >= 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F';
    }

    @Override
    public void handle(ImageRequest request) {
        ItemAdapter adapter = ItemAdapter.getInstance();
        Fetcher fetcher = adapter.getFetcher();
        // The pending flag is cleared before fetching, so it stays cleared whether the fetch then
        // succeeds or fails.
        request.setPending(false);
        try {
            FetchRequest fetchRequest = new FetchRequest(request.getUrl(), request.getHeaders());
            FetchResponse response = fetcher.fetch(fetchRequest);
            int statusCode = response.getStatusCode();
            if (response.getStatusCode() == 200) {
                final byte[] bytes = (byte[]) response.getData();
                boolean gif = isGif(bytes);
                if (request.getType() == ImageType.RAW || gif) {
                    ByteArrayHandler handler = new ByteArrayHandler(bytes, response, gif);
                    request.setResult(handler);
                } else {
                    BitmapHandler bitmapHandler = new BitmapHandler(bytes, response);
                    request.setResult(bitmapHandler);
                }
                adapter.getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        String s = request.getKey();
                        if (request.getConfig().memoryCacheEnabled) {
                            // Only raw or GIF bytes go to the memory cache, while the disk cache
                            // takes every successful download when enabled.
                            if (gif || request.getType() == ImageType.RAW) {
                                adapter.getMemoryCache().put(s, bytes);
                            }
                        }

                        if (request.getConfig().diskCacheEnabled) {
                            adapter.getDiskCache().put(s, bytes);
                        }
                    }

                });
            } else {
                DownloadGlobalUtils.logError(String.valueOf(response));
                Object data = response.getData();
                // The response data serves as the error cause when it is a Throwable; anything
                // else becomes a null cause.
                Throwable t = data instanceof Throwable ? (Throwable) data : null;
                notifyFailure(statusCode, response.getErrorMessage(), t, request);
            }
        } catch (Throwable e) {
            // Any throw from building the request, fetching or setting a result ends as error code
            // 1004.
            notifyFailure(1004, "net request failed!", e, request);
        }
    }

    @Override
    public String getName() {
        return "net_request";
    }
}
