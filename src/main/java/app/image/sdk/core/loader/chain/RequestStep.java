/*
 * Contract for a request-handling step: it acts on an image request and reports a short name.
 */
package app.image.sdk.core.loader.chain;

import app.image.sdk.core.loader.request.ImageRequest;

public interface RequestStep {

    void handle(ImageRequest imageRequest);

    String getName();
}
