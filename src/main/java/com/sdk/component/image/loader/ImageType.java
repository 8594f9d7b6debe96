/*
 * Two kinds of image result: a decoded bitmap or raw data.
 */
package com.sdk.component.image.loader;

public enum ImageType {
    BITMAP, RAW
}
