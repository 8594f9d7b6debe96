/*
 * Cache contract narrowed to String keys and byte array values.
 */
package com.sdk.component.image.loader;

import com.sdk.component.image.loader.request.Cache;

public interface ByteCache extends Cache<String, byte[]> {
}
