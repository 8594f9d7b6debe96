/*
 * Supplies the default Fetcher, a new HttpUrlFetcher on each call.
 */
package lib.media.image.core.loader.net;

import lib.media.image.core.loader.Fetcher;

public class FetcherFactory {

    public static Fetcher create() {
        return new HttpUrlFetcher();
    }
}
