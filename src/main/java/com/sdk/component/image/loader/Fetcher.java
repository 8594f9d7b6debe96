/*
 * Contract for turning a FetchRequest into a FetchResponse that carries data of type T.
 */
package com.sdk.component.image.loader;

import com.sdk.component.image.loader.net.FetchRequest;
import com.sdk.component.image.loader.net.FetchResponse;

public interface Fetcher<T> {

    FetchResponse<T> fetch(FetchRequest request);

}
