/*
 * Chain step that looks the request's key up in the shared disk cache and sets the next step as
 * the request's result. GIF or non-bitmap data goes to a byte-array step, other bitmap requests go
 * to a bitmap step, and a missing cache or missing entry goes to a network step.
 */
package app.image.sdk.core.loader.chain;

import app.image.sdk.core.loader.ImageType;
import app.image.sdk.core.loader.request.Cache;
import app.image.sdk.core.loader.request.ImageRequest;
import app.image.sdk.core.loader.request.ItemAdapter;

public class DiskCacheHandler extends ChainHandler {

    @Override
    public void handle(ImageRequest request) {
        String key = request.getKey();
        Cache cache = ItemAdapter.getInstance().getDiskCache();
        if (cache != null) {
            byte[] data = (byte[]) cache.get(key);
            if (data != null) {
                // GIF bytes stay as raw bytes even when a bitmap was asked for, and they are put
                // into the memory cache so a later lookup can find them there.
                if (NetRequestHandler.isGif(data)) {
                    request.setResult(new ByteArrayHandler(data, true));
                    ItemAdapter.getInstance().getMemoryCache().put(key, data);
                } else {
                    if (request.getType() != ImageType.BITMAP) {
                        request.setResult(new ByteArrayHandler(data));
                        ItemAdapter.getInstance().getMemoryCache().put(key, data);
                    } else {
                        // Bitmap hits are handed on without a memory-cache put.
                        request.setResult(new BitmapHandler(data, true));
                    }
                }
            } else {
                request.setResult(new NetRequestHandler());
            }
        } else {
            request.setResult(new NetRequestHandler());
        }
    }

    @Override
    public String getName() {
        return "disk_cache";
    }
}
