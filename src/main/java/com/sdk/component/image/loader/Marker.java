package com.sdk.component.image.loader;

/**
 * Type with no members that into and execute return to the caller.
 */
public interface Marker {
}
