/*
 * Decodes downloaded image bytes with the caller's ImageLoader.ImageDecoder when one is supplied,
 * and otherwise with the inherited DownloadGlobalUtils decode. All other constructor arguments
 * pass straight to the superclass.
 */
package app.net.image;

import app.net.core.showBelowDefault;

import android.graphics.Bitmap;
import android.widget.ImageView;

class BitmapRequest extends DownloadGlobalUtils {

    final ImageLoader loader;
    final ImageLoader.ImageDecoder decoder;

    BitmapRequest(ImageLoader loader,String url, showBelowDefault.Listener<Bitmap> listener, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, final Bitmap.Config config, ImageLoader.ImageDecoder decoder) {
        super(url, listener, maxWidth, maxHeight, scaleType, config);
        this.loader = loader;
        this.decoder = decoder;
    }

    @Override
    protected Bitmap decode(final byte[] data) {

        final ImageLoader.ImageDecoder d = this.decoder;
        if (d != null) {
            return d.decode(data);
        }
        return super.decode(data);
    }

}
